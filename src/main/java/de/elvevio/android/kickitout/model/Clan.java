/*
 * Stores a clan as the columns of a server line and reads them through typed getters; it has a
 * full column layout and a shorter one.
 */
package de.elvevio.android.kickitout.model;

import java.util.Map;

/**
 * A clan; the champion lists come in a short layout.
 */
public class Clan extends MapStoredEntity {

	private static final String[] KEYS = { "abbreviation", "founder", "image", "open", "name" };
	/**
	 * Leaves out founder and open and puts name before image, so a short line has this column
	 * order.
	 */
	private static final String[] KEYS_SHORT = { "abbreviation", "name", "image" };

	public Clan(Map<String, String> values) {
		super(values);
	}

	@Override
	public String[] getSerializationKeys() {
		return KEYS;
	}

	public String[] getSerializationKeysShort() {
		return KEYS_SHORT;
	}

	public String getAbbreviation() {
		return get("abbreviation");
	}

	/**
	 * A missing or malformed founder reads as 0.
	 */
	public long getFounder() {
		return getLong("founder");
	}

	public String getImage() {
		return get("image");
	}

	public boolean isOpen() {
		return getBoolean("open");
	}

	public String getName() {
		return get("name");
	}
}
