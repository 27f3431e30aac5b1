// Stand-in for Google Mobile Ads (a remote ad service that cannot run here).
package com.google.android.gms.ads.rewarded;

public class RewardItem {
	private final String type;
	private final int amount;

	RewardItem(String type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	public String getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}
}
