// Stand-in for the Play billing client (the Play Store's billing service cannot run here).
package com.android.billingclient.api;

import java.util.ArrayList;

public class Purchase {
	private final String orderId;
	private final String sku;
	private final String purchaseToken;
	private final int purchaseState;

	/**
	 * Unlike the library's constructor, which parses purchase JSON, this takes fields directly.
	 */
	Purchase(String orderId, String sku, String purchaseToken, int purchaseState) {
		this.orderId = orderId;
		this.sku = sku;
		this.purchaseToken = purchaseToken;
		this.purchaseState = purchaseState;
	}

	public String getOrderId() {
		return orderId;
	}

	public ArrayList<String> getSkus() {
		ArrayList<String> skus = new ArrayList<>();
		skus.add(sku);
		return skus;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public int getPurchaseState() {
		return purchaseState;
	}
}
