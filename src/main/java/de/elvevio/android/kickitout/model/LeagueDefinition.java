package de.elvevio.android.kickitout.model;

import java.util.Map;

/**
 * The definition a league series is made from.
 */
public class LeagueDefinition extends MapStoredEntity {

	/**
	 * Column order of the CSV line; values are read by column name.
	 */
	private static final String[] KEYS = { "id", "name", "country", "level", "groups", "season" };

	public LeagueDefinition(Map<String, String> values) {
		super(values);
	}

	@Override
	public String[] getSerializationKeys() {
		return KEYS;
	}
}
