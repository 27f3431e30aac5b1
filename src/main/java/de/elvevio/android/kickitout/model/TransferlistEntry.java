package de.elvevio.android.kickitout.model;

import java.util.Map;

/**
 * A player offered on the transfer list or by a scout; icuPrice is his price in ICU.
 */
public class TransferlistEntry extends Player {

	public TransferlistEntry(Map<String, String> values) {
		super(values);
	}

	public int getIcuPrice() {
		// The price in ICU, read as an int from the entity's values.
		return getInt("icuPrice");
	}
}
