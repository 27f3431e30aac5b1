// Stand-in for the Play billing client (the Play Store's billing service cannot run here).
package com.android.billingclient.api;

public class BillingFlowParams {
	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		/**
		 * Ignores its argument, unlike the Play client.
		 */
		public Builder setSkuDetails(SkuDetails skuDetails) {
			return this;
		}

		public Builder setObfuscatedAccountId(String accountId) {
			return this;
		}

		public BillingFlowParams build() {
			return new BillingFlowParams();
		}
	}
}
