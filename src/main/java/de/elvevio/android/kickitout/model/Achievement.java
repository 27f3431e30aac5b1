package de.elvevio.android.kickitout.model;

import java.util.Map;

/**
 * An achievement of a team; status is empty while it is not reached.
 */
public class Achievement extends MapStoredEntity {

	/**
	 * The order is the column order getCsvSerialized writes.
	 */
	private static final String[] KEYS = { "id", "status" };

	public Achievement(Map<String, String> values) {
		super(values);
	}

	@Override
	public String[] getSerializationKeys() {
		return KEYS;
	}
}
