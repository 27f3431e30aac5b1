package de.elvevio.android.kickitout.model;

import java.util.Map;

/**
 * A challenge: reach target in property; timeout is its end in epoch ms (0: none).
 */
public class Challenge extends MapStoredEntity {

	private static final String[] KEYS = { "id", "level", "value", "target", "timeout", "property", "awardDescr",
			"description" };

	public Challenge(Map<String, String> values) {
		super(values);
	}

	@Override
	public String[] getSerializationKeys() {
		return KEYS;
	}

	public int getId() {
		return getInt("id");
	}

	public int getLevel() {
		return getInt("level");
	}

	public int getValue() {
		return getInt("value");
	}

	/**
	 * Stored as text like every other column.
	 */
	public void setValue(int value) {
		put("value", Integer.toString(value));
	}

	public int getTarget() {
		return getInt("target");
	}

	public long getTimeout() {
		return getLong("timeout");
	}

	public String getProperty() {
		return get("property");
	}

	public String getAwardDescr() {
		return get("awardDescr");
	}

	/** value in percent of target, at most 100; 0 without a target */
	public int calcPercentage() {
		if (getTarget() <= 0) return 0;
		// Multiplies first to keep whole percents: value 3 of target 8 gives 37; a value above
		// target stays at 100.
		return Math.min(100, 100 * getValue() / getTarget());
	}
}
