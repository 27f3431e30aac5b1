// Stand-in for Google Mobile Ads (a remote ad service that cannot run here).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
	void onInitializationComplete(InitializationStatus status);
}
