// Stand-in for Play Billing's ProductDetails: one offer per subscription.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class ProductDetails {
	private final String mProductId;

	ProductDetails(String productId) { mProductId = productId; }

	public String getProductId() { return mProductId; }

	public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
		// One made-up offer per call; Play Billing returns the store's real offers.
		return Collections.singletonList(new SubscriptionOfferDetails("offer." + mProductId));
	}

	public static class SubscriptionOfferDetails {
		private final String mOfferToken;

		SubscriptionOfferDetails(String offerToken) { mOfferToken = offerToken; }

		public String getOfferToken() { return mOfferToken; }
	}
}
