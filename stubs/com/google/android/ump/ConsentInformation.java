// Stand-in for Google's User Messaging Platform consent SDK (a remote service that cannot run here):
// no consent form is required here, so ads may be requested once the information was updated.
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {
	public interface OnConsentInfoUpdateSuccessListener {
		void onConsentInfoUpdateSuccess();
	}

	public interface OnConsentInfoUpdateFailureListener {
		void onConsentInfoUpdateFailure(FormError formError);
	}

	private boolean updated;

	public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params, OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
		updated = true;
		success.onConsentInfoUpdateSuccess();
	}

	public boolean canRequestAds() {
		return updated;
	}
}
