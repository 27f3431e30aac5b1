package de.elvevio.android.kickitout.model;

import java.util.Map;

/**
 * A team on a top list: its place, then the team columns.
 */
public class TeamAndPlace extends Team {

	/**
	 * The place column comes first, then every Team column in Team's own order.
	 */
	private static final String[] KEYS = concat(new String[] { "place" }, Team.KEYS);

	public TeamAndPlace(Map<String, String> values) {
		super(values);
	}

	@Override
	public String[] getSerializationKeys() {
		return KEYS;
	}
}
