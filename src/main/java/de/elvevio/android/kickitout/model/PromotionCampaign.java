/*
 * Holds a promotion as string values under three keys. Unlike the int ids of matches and players,
 * its id is read as text.
 */
package de.elvevio.android.kickitout.model;

import java.util.Map;

/**
 * A promotion with the web page it links to.
 */
public class PromotionCampaign extends MapStoredEntity {

	private static final String[] KEYS = { "id", "description", "url" };

	public PromotionCampaign(Map<String, String> values) {
		super(values);
	}

	@Override
	public String[] getSerializationKeys() {
		return KEYS;
	}

	public String getId() {
		return get("id");
	}

	public String getDescription() {
		return get("description");
	}

	public String getUrl() {
		return get("url");
	}
}
