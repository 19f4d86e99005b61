// Stand-in for Play Billing's BillingResult.
package com.android.billingclient.api;

public class BillingResult {
	private final int mResponseCode;

	BillingResult(int responseCode) { mResponseCode = responseCode; }

	public int getResponseCode() { return mResponseCode; }
}
