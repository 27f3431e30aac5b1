/*
 * Two server environments; is() reports whether the given value is LIVE.
 */
package de.elvevio.android.kickitout;

public enum ServerEnvironment {
	DEV,LIVE;
	
	static boolean is(ServerEnvironment env) {
		return ServerEnvironment.LIVE.equals(env);
	}
}
