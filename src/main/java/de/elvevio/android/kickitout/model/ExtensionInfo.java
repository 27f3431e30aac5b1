/*
 * Describes an extension pack on offer as server columns; its id stays text here, while Extension
 * reads its id as a long.
 */
package de.elvevio.android.kickitout.model;

import java.util.Map;

/**
 * An extension pack on offer.
 */
public class ExtensionInfo extends MapStoredEntity {

	private static final String[] KEYS = { "id", "name", "description", "image", "maxOwn", "maxPerMonth" };

	public ExtensionInfo(Map<String, String> values) {
		super(values);
	}

	@Override
	public String[] getSerializationKeys() {
		return KEYS;
	}

	public String getId() {
		return get("id");
	}

	public String getImage() {
		return get("image");
	}

	/**
	 * maxOwn and maxPerMonth read as 0 when missing or malformed.
	 */
	public int getMaxOwn() {
		return getInt("maxOwn");
	}

	public int getMaxPerMonth() {
		return getInt("maxPerMonth");
	}
}
