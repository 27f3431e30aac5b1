package de.elvevio.android.kickitout.model;

import java.util.Map;

/**
 * A player on a tournament's scorer list: his goals there, then the player columns.
 */
public class Scorer extends Player {

	/**
	 * scorerGoals comes first, so every player column sits one place later than in Player's row.
	 */
	private static final String[] KEYS = concat(new String[] { "scorerGoals" }, Player.KEYS);

	public Scorer(Map<String, String> values) {
		super(values);
	}

	@Override
	public String[] getSerializationKeys() {
		return KEYS;
	}

	public int getScorerGoals() {
		return getInt("scorerGoals");
	}
}
