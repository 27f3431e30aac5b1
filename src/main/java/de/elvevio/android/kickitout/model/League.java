package de.elvevio.android.kickitout.model;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A league: a tournament with a division (level), a group name, the countries (comma list) that
 * may join and a start date.
 */
public class League extends Tournament {

	/**
	 * Package-visible so LeagueCup uses the same columns; the common tournament columns come
	 * first.
	 */
	static final String[] KEYS = concat(Tournament.KEYS_COMMON, "groupName", "level", "countries",
			"startDate", "free2Play", "lastMinuteRegistration", "needsPass", "minQ");

	public League(Map<String, String> values) {
		super(values);
	}

	@Override
	public String[] getSerializationKeys() {
		return KEYS;
	}

	public String getGroupName() {
		return get("groupName");
	}

	public int getLevel() {
		return getInt("level");
	}

	public List<String> getCountries() {
		// A missing column gives an empty list; parts are not trimmed, so "A, B" keeps the space.
		// The list cannot grow.
		return Arrays.asList(get("countries") == null ? new String[0] : get("countries").split(","));
	}

	public Date getStartDate() {
		return getDate("startDate");
	}

	public boolean isFree2Play() {
		return getBoolean("free2Play");
	}

	public boolean isLastMinuteRegistration() {
		return getBoolean("lastMinuteRegistration");
	}

	public boolean needsPass() {
		return getBoolean("needsPass");
	}
}
