package de.elvevio.android.kickitout.model;

import java.util.Map;

/**
 * A row of a tournament table; placeType marks promotion or relegation places.
 */
public class TableEntry extends MapStoredEntity {

	/**
	 * Only teamId has a getter. The other columns are kept in the row under these keys.
	 */
	private static final String[] KEYS = { "goals", "goalsTaken", "matches", "points", "placeType", "teamId" };

	public TableEntry(Map<String, String> values) {
		super(values);
	}

	@Override
	public String[] getSerializationKeys() {
		return KEYS;
	}

	public int getTeamId() {
		return getInt("teamId");
	}
}
