package de.elvevio.android.kickitout.game;

/**
 * Listens for the server's events and hands them to EventProcessor; KickItOutApplication holds one.
 */
public interface EventListener {

	/** starts listening again if it has stopped */
	public void ensureActive();

	/** like ensureActive, and keeps polling at the short interval for the given minutes */
	public void ensureActive(int minutes);

	/**
	 * Whether the last poll reached the server.
	 */
	public boolean isConnected();

	/** this call signalizes that the user has done something */
	public void notifyAnyUserAction();

	/** polls at once, on the calling thread */
	public void pollAndHandleEventsNow();

	/**
	 * Stops listening, then starts a fresh listener.
	 */
	public void restart();

	/**
	 * ensureActive starts listening again.
	 */
	public void stopListening();

}
