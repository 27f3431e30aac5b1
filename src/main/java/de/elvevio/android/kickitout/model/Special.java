package de.elvevio.android.kickitout.model;

import java.util.Map;

/**
 * A limited offer or event (type, opt) that runs from start to end (epoch ms).
 */
public class Special extends MapStoredEntity {

	/**
	 * start and end are read as epoch ms on each call, so the state below follows the clock.
	 */
	private static final String[] KEYS = { "type", "opt", "description", "start", "end" };

	public Special(Map<String, String> values) {
		super(values);
	}

	@Override
	public String[] getSerializationKeys() {
		return KEYS;
	}

	public String getType() {
		return get("type");
	}

	public String getOpt() {
		return get("opt");
	}

	public String getDescription() {
		return get("description");
	}

	public boolean isUpcoming() {
		return System.currentTimeMillis() < getLong("start");
	}

	public boolean isCurrentlyActive() {
		long now = System.currentTimeMillis();
		// A half-open range: active from start itself up to, but not at, end.
		return getLong("start") <= now && now < getLong("end");
	}

	/** seconds until it starts, or while it runs until it ends */
	public int getRemainingSeconds() {
		long now = System.currentTimeMillis();
		// Negative once end has passed. Milliseconds are cut to whole seconds, so 1999 ms left
		// gives 1.
		return (int) (((isUpcoming() ? getLong("start") : getLong("end")) - now) / 1000);
	}
}
