package de.elvevio.android.kickitout.game;

import de.elvevio.android.kickitout.LoginTokenProvider;

/**
 * Keeps one object fetched from the server. get() fetches it when there is none yet, it is
 * older than MAX_AGE or it was fetched with another login token; update() always fetches. A
 * failed fetch keeps the old object and time, so the next get() tries again.
 */
public abstract class CacheableObjectHolder<T> {

	/**
	 * Milliseconds, so ten minutes.
	 */
	private static final long MAX_AGE = 10 * 60 * 1000;

	protected T object;
	private long lastUpdate = 0l;
	private String loginToken;

	protected abstract T fetchObject();

	public synchronized T get() {
		// A token change forces a fetch, so one login's data is never served to another.
		if (lastUpdate == 0l || System.currentTimeMillis() - lastUpdate > MAX_AGE || !LoginTokenProvider.get().equals(loginToken)) {
			update();
		}
		return object;
	}

	/**
	 * Never fetches; null before the first fetch and after reset.
	 */
	public T getCached() {
		return object;
	}

	public synchronized void update() {
		// The token is read before the fetch, so the object is stored with the token it was
		// fetched under, even if the login changes meanwhile.
		String token = LoginTokenProvider.get();
		object = fetchObject();
		loginToken = token;
		lastUpdate = System.currentTimeMillis();
	}

	/**
	 * Drops the object, so the next get() fetches it again.
	 */
	public synchronized void reset() {
		object = null;
		// The stored token is kept; a time of 0 alone forces the next fetch.
		lastUpdate = 0l;
	}
}
