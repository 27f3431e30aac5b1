package de.elvevio.android.kickitout.model;

import java.util.Map;

/**
 * An action of the coach; costPlanned is its cost when planned before the match. It is usable
 * unless usable is "0".
 */
public class CoachAction extends MapStoredEntity {

	private static final String[] KEYS = { "id", "cost", "description", "requiresCA", "requiresXp", "scenario",
			"usable", "costPlanned" };

	public CoachAction(Map<String, String> values) {
		super(values);
	}

	@Override
	public String[] getSerializationKeys() {
		return KEYS;
	}

	public String getId() {
		return get("id");
	}

	public int getCost(boolean planned) {
		// A missing costPlanned column reads as 0.
		return getInt(planned ? "costPlanned" : "cost");
	}

	public String getDescription() {
		return get("description");
	}

	public String getRequiresCA() {
		return get("requiresCA");
	}

	public int getRequiresXp() {
		return getInt("requiresXp");
	}

	public String getScenario() {
		return get("scenario");
	}

	public boolean isUsable() {
		// A missing usable column counts as usable; only the exact text "0" blocks it.
		return !"0".equals(get("usable"));
	}

	public void setUnusable() {
		put("usable", "0");
	}
}
