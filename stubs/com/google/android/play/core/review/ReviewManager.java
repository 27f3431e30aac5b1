// Stand-in for Play In-App Review (a Play Store service that cannot run here): the flow is granted and
// "shown" at once; no review is asked for or sent.
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public class ReviewManager {
	public Task<ReviewInfo> requestReviewFlow() {
		return new Task<>(new ReviewInfo(), true);
	}

	public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
		Log.i("ReviewManager", "review flow launched");
		return new Task<>(null, true);
	}
}
