package de.elvevio.android.kickitout.webservice;

import java.util.Date;

/**
 * The team is banned until the given date.
 */
public class TeamBannedException extends Exception {

	/**
	 * Exceptions are Serializable, so a fixed id is declared.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The end of the ban as given by the thrower.
	 */
	private final Date until;

	public TeamBannedException(Date until) {
		this.until = until;
	}

	public Date getUntil() {
		return until;
	}

}
