// Stand-in for Play Billing's BillingClient: no store is reachable here, so it answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects on the next main-loop turn, reads details of any product asked for, finds no purchase, and a
 * purchase flow ends cancelled. Answers arrive on the main thread. Only tests hand it purchases.
 */
public class BillingClient {

	public interface BillingResponseCode { int OK = 0, USER_CANCELED = 1, ITEM_ALREADY_OWNED = 7; }
	public interface ProductType { String SUBS = "subs"; }
	public interface ConnectionState { int DISCONNECTED = 0, CONNECTED = 2; }

	public interface PurchasesResponseListener { void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases); }
	public interface ProductDetailsResponseListener { void onProductDetailsResponse(BillingResult result, List<ProductDetails> details); }
	public interface AcknowledgePurchaseResponseListener { void onAcknowledgePurchaseResponse(BillingResult result); }

	/** The purchases the store account holds: none here; only test code, in this package, adds any. */
	static final List<Purchase> sHeld = new ArrayList<>();

	private final Handler mMain = new Handler(Looper.getMainLooper());
	private PurchasesUpdatedListener mListener;
	private int mState = ConnectionState.DISCONNECTED;

	/** The client is its own builder. */
	public static BillingClient newBuilder(Context context) { return new BillingClient(); }
	public BillingClient setListener(PurchasesUpdatedListener listener) { mListener = listener; return this; }
	public BillingClient enablePendingPurchases() { return this; }
	public BillingClient build() { return this; }

	/** As in Play Billing, the client is ready only once the setup answer arrives. */
	public void startConnection(BillingClientStateListener listener) {
		mMain.post(() -> {
			mState = ConnectionState.CONNECTED;
			listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
		});
	}

	public boolean isReady() { return mState == ConnectionState.CONNECTED; }

	public int getConnectionState() { return mState; }

	public void endConnection() { mState = ConnectionState.DISCONNECTED; }

	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
		List<Purchase> found = new ArrayList<>(sHeld);
		mMain.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), found));
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
		List<ProductDetails> details = new ArrayList<>();
		for (QueryProductDetailsParams.Product p : params.products) details.add(new ProductDetails(p.productId));
		mMain.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		List<Purchase> bought = new ArrayList<>();
		for (BillingFlowParams.ProductDetailsParams p : params.productDetailsParams)
			for (Purchase purchase : sHeld)
				if (purchase.getProducts().contains(p.productDetails.getProductId())) bought.add(purchase);
		mMain.post(() -> mListener.onPurchasesUpdated(bought.isEmpty() ? new BillingResult(BillingResponseCode.USER_CANCELED)
				: new BillingResult(BillingResponseCode.OK), bought.isEmpty() ? null : bought));
		return new BillingResult(BillingResponseCode.OK);
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
		mMain.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
	}
}
