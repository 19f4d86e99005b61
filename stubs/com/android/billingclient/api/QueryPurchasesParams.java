// Stand-in for Play Billing's QueryPurchasesParams (its own builder).
package com.android.billingclient.api;

public class QueryPurchasesParams {
	public static QueryPurchasesParams newBuilder() { return new QueryPurchasesParams(); }
	public QueryPurchasesParams setProductType(String productType) { return this; }
	public QueryPurchasesParams build() { return this; }
}
