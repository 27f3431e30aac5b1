/*
 * Holds two teams' head-to-head record as string values and reads the match, win, loss and draw
 * counts as ints from their keys.
 */
package de.elvevio.android.kickitout.model;

import java.util.Map;

/**
 * The record of two teams against each other.
 */
public class MatchPairingStats extends MapStoredEntity {

	/**
	 * remis holds the draws that getRemisCount reads.
	 */
	private static final String[] KEYS = { "matches", "won", "lost", "remis" };

	public MatchPairingStats(Map<String, String> values) {
		super(values);
	}

	@Override
	public String[] getSerializationKeys() {
		return KEYS;
	}

	public int getMatchesCount() {
		return getInt("matches");
	}

	public int getWinCount() {
		return getInt("won");
	}

	public int getLostCount() {
		return getInt("lost");
	}

	public int getRemisCount() {
		return getInt("remis");
	}
}
