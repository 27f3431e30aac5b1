package de.elvevio.android.transport;

/**
 * The server could not be reached or answered with an error status. Unchecked: callers catch it
 * where they can show a warning.
 */
public class ConnectivityException extends RuntimeException {

	private final int code;

	/** An HTTP status that is not 2xx. */
	public ConnectivityException(int code, String message) {
		super(message);
		this.code = code;
	}

	/** An I/O error or a timeout: there is no status. */
	public ConnectivityException(String message, Throwable cause) {
		super(message, cause);
		// 0 is never a real HTTP status, so it marks that there is none.
		this.code = 0;
	}

	/**
	 * The HTTP status, or 0 when there is none. 502 sends the app back to its first screen.
	 */
	public int getCode() {
		return code;
	}
}
