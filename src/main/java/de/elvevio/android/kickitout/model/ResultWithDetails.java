package de.elvevio.android.kickitout.model;

/**
 * A reply read by Gson: whether it worked, a number and a reason.
 */
public class ResultWithDetails {

	private boolean okay;
	private int result;
	/**
	 * Gson keeps this initial value when the reply has no details field.
	 */
	private String details = "";

	public boolean isOkay() {
		return okay;
	}

	public int getResult() {
		return result;
	}

	public String getDetails() {
		return details;
	}
}
