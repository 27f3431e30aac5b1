/*
 * Wraps the server's reply to activating an item as a one-column entity, which isConsumed reads as
 * a flag.
 */
package de.elvevio.android.kickitout.model;

import java.util.Map;

/**
 * The reply to activating an inventory item.
 */
public class ActivationResult extends MapStoredEntity {

	private static final String[] KEYS = { "consumed" };

	public ActivationResult(Map<String, String> values) {
		super(values);
	}

	@Override
	public String[] getSerializationKeys() {
		return KEYS;
	}

	public boolean isConsumed() {
		// True only for "1" or "true" in any case, so a missing column reads as false.
		return getBoolean("consumed");
	}
}
