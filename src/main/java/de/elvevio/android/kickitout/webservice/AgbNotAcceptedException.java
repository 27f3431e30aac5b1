package de.elvevio.android.kickitout.webservice;

/**
 * The team has not accepted the terms and conditions yet.
 */
public class AgbNotAcceptedException extends Exception {

	/**
	 * Fixed, so serialization does not depend on a computed id.
	 */
	private static final long serialVersionUID = 1L;

}
