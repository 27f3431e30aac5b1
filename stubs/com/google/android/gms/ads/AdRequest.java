// Stand-in for Google Mobile Ads (a remote ad service that cannot run here).
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
