// Stand-in for the Play billing client (the Play Store's billing service cannot run here). It answers
// unpaid: it connects, but knows no products and no purchases, and a billing flow cannot start. Only a
// test's own call to completePurchaseForTest delivers a purchase to the listener.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;
import java.util.List;

public class BillingClient {
	private static final int OK = 0;
	private static final int ITEM_UNAVAILABLE = 4;

	private final PurchasesUpdatedListener listener;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases(PendingPurchasesParams params) {
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	public void startConnection(BillingClientStateListener stateListener) {
		stateListener.onBillingSetupFinished(new BillingResult(OK, ""));
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
		responseListener.onSkuDetailsResponse(new BillingResult(OK, ""), Collections.<SkuDetails>emptyList());
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
		responseListener.onQueryPurchasesResponse(new BillingResult(OK, ""), Collections.<Purchase>emptyList());
	}

	/**
	 * Always answers item-unavailable here; the Play client would open its purchase screen.
	 */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		return new BillingResult(ITEM_UNAVAILABLE, "no products in this stand-in");
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
		responseListener.onConsumeResponse(new BillingResult(OK, ""), params.purchaseToken);
	}

	/** For tests only: delivers a completed purchase of the product to the listener. */
	public void completePurchaseForTest(String sku, String orderId, String purchaseToken) {
		List<Purchase> purchases = Collections.singletonList(new Purchase(orderId, sku, purchaseToken, 1));
		listener.onPurchasesUpdated(new BillingResult(OK, ""), purchases);
	}
}
