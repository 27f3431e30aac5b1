// Stand-in for Google's User Messaging Platform consent SDK (a remote service that cannot run here).
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
	private static final ConsentInformation INFORMATION = new ConsentInformation();

	public static ConsentInformation getConsentInformation(Context context) {
		return INFORMATION;
	}

	/** No form is required here, so it is dismissed at once without an error. */
	public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
		listener.onConsentFormDismissed(null);
	}
}
