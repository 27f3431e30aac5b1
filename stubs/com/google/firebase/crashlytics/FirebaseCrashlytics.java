// Stand-in for Firebase Crashlytics (a remote crash-report service that cannot run here): reports go to the log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
	private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

	public static FirebaseCrashlytics getInstance() {
		return INSTANCE;
	}

	public void log(String message) {
		Log.i("Crashlytics", message);
	}

	public void recordException(Throwable throwable) {
		Log.w("Crashlytics", "recorded", throwable);
	}

	public void setCustomKey(String key, int value) {
		Log.d("Crashlytics", key + "=" + value);
	}

	public void setCustomKey(String key, String value) {
		Log.d("Crashlytics", key + "=" + value);
	}
}
