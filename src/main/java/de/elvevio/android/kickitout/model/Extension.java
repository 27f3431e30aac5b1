/*
 * Stores an owned extension pack as server columns read through typed getters;
 * isMonthCountExceeded checks this month's purchases against a limit the caller passes in.
 */
package de.elvevio.android.kickitout.model;

import java.util.Map;

/**
 * An extension pack the team owns: count bought, monthCount of them this month.
 */
public class Extension extends MapStoredEntity {

	private static final String[] KEYS = { "id", "name", "count", "maxAllowed", "monthCount" };

	public Extension(Map<String, String> values) {
		super(values);
	}

	@Override
	public String[] getSerializationKeys() {
		return KEYS;
	}

	public long getId() {
		return getLong("id");
	}

	public String getName() {
		return get("name");
	}

	public int getCount() {
		return getInt("count");
	}

	public int getMaxAllowed() {
		return getInt("maxAllowed");
	}

	public int getMonthCount() {
		return getInt("monthCount");
	}

	/**
	 * Reaching the limit already counts as exceeded: maxPerMonth 3 with monthCount 3 gives true,
	 * and a missing monthCount reads as 0.
	 */
	public boolean isMonthCountExceeded(int maxPerMonth) {
		return getMonthCount() >= maxPerMonth;
	}
}
