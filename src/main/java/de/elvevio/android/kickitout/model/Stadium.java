package de.elvevio.android.kickitout.model;

import java.util.Map;

/**
 * The stadium item: subtype is its level, opt1 the seats, opt2 the stands, opt3 and opt4 their
 * ticket prices.
 */
public class Stadium extends InventoryEntity {

	public Stadium(Map<String, String> values) {
		super(values);
	}

	/** the name of its strings and pictures, e.g. "stadium_2" */
	public String getIdentifier() {
		// Built from getSubtype, while getLevel reads the "subtype" value directly.
		return "stadium_" + getSubtype();
	}

	public int getLevel() {
		return getInt("subtype");
	}

	public int getSeats() {
		return getInt("opt1");
	}

	public int getStances() {
		return getInt("opt2");
	}

	public int getPriceSeats() {
		return getInt("opt3");
	}

	public int getPriceStances() {
		return getInt("opt4");
	}
}
