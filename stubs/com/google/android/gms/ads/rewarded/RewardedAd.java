// Stand-in for Google Mobile Ads (a remote ad service that cannot run here): an ad "loads" at once (delivered on the main thread) and
// showing it runs the callbacks as a watched ad would, with a reward of one unit; no ad is fetched or drawn.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
	private FullScreenContentCallback callback;

	public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
		// as the real SDK does, the ad arrives later on the main thread, not inside load
		new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new RewardedAd()));
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback) {
		this.callback = callback;
	}

	public void show(Activity activity, OnUserEarnedRewardListener listener) {
		if (callback != null) callback.onAdShowedFullScreenContent();
		listener.onUserEarnedReward(new RewardItem("reward", 1));
		if (callback != null) callback.onAdDismissedFullScreenContent();
	}
}
