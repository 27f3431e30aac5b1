// Stand-in for Google Mobile Ads (a remote ad service that cannot run here).
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
	public void onAdLoaded(RewardedAd ad) {
	}
}
