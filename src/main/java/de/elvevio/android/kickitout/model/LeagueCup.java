package de.elvevio.android.kickitout.model;

import java.util.Map;

/**
 * The cup of a league; its lines have the league columns (getLeagueForLeagueCup reads leagues with them).
 */
public class LeagueCup extends MapStoredEntity {

	public LeagueCup(Map<String, String> values) {
		super(values);
	}

	@Override
	public String[] getSerializationKeys() {
		// Changing League.KEYS changes the layout of the cup's line too.
		return League.KEYS;
	}

	public int getId() {
		return getInt("id");
	}
}
