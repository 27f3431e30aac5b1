package de.elvevio.android.kickitout.webservice;

/**
 * The server answered "update": this client version is too old to play.
 */
public class ClientOutdatedException extends Exception {

	/**
	 * Fixed, so serialization does not depend on a computed id.
	 */
	private static final long serialVersionUID = 1L;

}
