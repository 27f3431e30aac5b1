// Stand-in for the Play billing client (the Play Store's billing service cannot run here).
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		public Builder setSkusList(List<String> skus) {
			return this;
		}

		public Builder setType(String type) {
			return this;
		}

		public SkuDetailsParams build() {
			return new SkuDetailsParams();
		}
	}
}
