// Stand-in for Play Billing's BillingFlowParams (each class its own builder).
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {
	List<ProductDetailsParams> productDetailsParams;

	public static BillingFlowParams newBuilder() { return new BillingFlowParams(); }
	public BillingFlowParams setProductDetailsParamsList(List<ProductDetailsParams> list) { productDetailsParams = list; return this; }
	public BillingFlowParams build() { return this; }

	public static class ProductDetailsParams {
		ProductDetails productDetails;

		public static ProductDetailsParams newBuilder() { return new ProductDetailsParams(); }
		public ProductDetailsParams setProductDetails(ProductDetails details) { productDetails = details; return this; }
		/**
		 * The offer token is ignored here; Play Billing uses it to pick the offer.
		 */
		public ProductDetailsParams setOfferToken(String offerToken) { return this; }
		public ProductDetailsParams build() { return this; }
	}
}
