/*
 * Holds a friendly-match lounge as fifteen server columns; it has no typed getters, so callers
 * read values from the map by column name.
 */
package de.elvevio.android.kickitout.model;

import java.util.Map;

/**
 * A lounge for friendly matches, read by name.
 */
public class FriendlyLounge extends MapStoredEntity {

	/**
	 * getCsvSerialized joins the values in this order.
	 */
	private static final String[] KEYS = { "name", "cost", "reward", "clanPolicy", "botType", "minPrestige",
			"maxPrestige", "minQ", "maxQ", "offerCountHome", "offerCountAway", "waitTimeHome", "waitTimeAway",
			"onlyHome", "onlyAway" };

	public FriendlyLounge(Map<String, String> values) {
		super(values);
	}

	@Override
	public String[] getSerializationKeys() {
		return KEYS;
	}
}
