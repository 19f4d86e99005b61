// Stand-in for Play Billing's AcknowledgePurchaseParams (its own builder).
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
	public static AcknowledgePurchaseParams newBuilder() { return new AcknowledgePurchaseParams(); }
	public AcknowledgePurchaseParams setPurchaseToken(String purchaseToken) { return this; }
	public AcknowledgePurchaseParams build() { return this; }
}
