package de.elvevio.android.kickitout.model;

import java.util.Map;

/**
 * A look a player may get at the hairdresser: its number and face (comma list).
 */
public class PlayerLookVariant extends MapStoredEntity {

	/**
	 * face stays the raw comma list. Any splitting is left to the reader.
	 */
	private static final String[] KEYS = { "variant", "face" };

	public PlayerLookVariant(Map<String, String> values) {
		super(values);
	}

	@Override
	public String[] getSerializationKeys() {
		return KEYS;
	}

	public int getVariant() {
		return getInt("variant");
	}

	public String getFace() {
		return get("face");
	}
}
