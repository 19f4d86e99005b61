// Stand-in for Play Billing's Purchase (kept as JSON by Gson, so plain fields).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
	public interface PurchaseState { int PURCHASED = 1; }

	private List<String> products;
	private String orderId;
	private String purchaseToken;
	private long purchaseTime;
	private int purchaseState;
	private boolean acknowledged;

	/** Made only by test code in this package. */
	Purchase(String productId, String orderId, long purchaseTime) {
		this.products = Collections.singletonList(productId);
		this.orderId = orderId;
		this.purchaseToken = "token." + orderId;
		this.purchaseTime = purchaseTime;
		this.purchaseState = PurchaseState.PURCHASED;
	}

	public List<String> getProducts() { return products; }
	public String getOrderId() { return orderId; }
	public String getPurchaseToken() { return purchaseToken; }
	public long getPurchaseTime() { return purchaseTime; }
	public int getPurchaseState() { return purchaseState; }
	public boolean isAcknowledged() { return acknowledged; }
}
