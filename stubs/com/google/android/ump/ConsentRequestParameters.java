// Stand-in for Google's User Messaging Platform consent SDK (a remote service that cannot run here).
package com.google.android.ump;

public class ConsentRequestParameters {
	public static class Builder {
		public ConsentRequestParameters build() {
			return new ConsentRequestParameters();
		}
	}
}
