package com.android.billingclient.api;

import java.util.List;

/** Test code only: what the billing stand-in's store account holds (a paying user). */
public final class StoreAccount {

    private StoreAccount() {
    }

    public static Purchase purchase(String productId, String orderId, long purchaseTime) {
        return new Purchase(productId, orderId, purchaseTime);
    }

    /** The purchases the store holds from now on; a purchase flow for one of their products ends with it. */
    public static void hold(List<Purchase> purchases) {
        BillingClient.sHeld.clear();
        BillingClient.sHeld.addAll(purchases);
    }
}
