// Stand-in for Google's User Messaging Platform consent SDK (a remote service that cannot run here).
package com.google.android.ump;

public interface ConsentForm {
	interface OnConsentFormDismissedListener {
		void onConsentFormDismissed(FormError formError);
	}
}
