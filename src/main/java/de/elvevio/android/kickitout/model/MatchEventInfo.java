package de.elvevio.android.kickitout.model;

/**
 * The text and icon of a row of the match report.
 */
public class MatchEventInfo {

	private final String eventString;
	private final int iconId;

	public MatchEventInfo(String eventString, int iconId) {
		// Both values are fixed here. iconId is stored as given with no check.
		this.eventString = eventString;
		this.iconId = iconId;
	}

	public String getEventString() {
		return eventString;
	}

	public int getIconId() {
		return iconId;
	}
}
