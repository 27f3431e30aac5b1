/*
 * Wraps a match row held as string values under fixed keys and turns them into typed values on
 * each call. The events list sits beside that map and is not among the keys; whoever holds the
 * match fills it through getEvents. isPlayed and doCountdown read and write the same map the other
 * getters see.
 */
package de.elvevio.android.kickitout.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A match; result is the shown score, playedDate in epoch ms (0 or missing: not played yet),
 * matchType "P" for a league cup match. getEvents() holds the events that came with it.
 */
public class Match extends MapStoredEntity {

	/**
	 * The keys that getSerializationKeys hands out, as this same shared array; the events are not
	 * among them.
	 */
	private static final String[] KEYS = { "id", "team1Id", "team2Id", "goals1", "goals2", "result", "round",
			"matchType", "playedDate", "countdownSeconds", "tactics1", "tactics2", "winnerTeamId", "friendly", "league",
			"surprise", "sensation" };

	/**
	 * getEvents returns this list itself, so callers add to and read the same list.
	 */
	private final List<MatchEvent> events = new ArrayList<MatchEvent>();

	public Match(Map<String, String> values) {
		super(values);
	}

	@Override
	public String[] getSerializationKeys() {
		return KEYS;
	}

	public List<MatchEvent> getEvents() {
		return events;
	}

	public int getId() {
		return getInt("id");
	}

	public int getTeam1Id() {
		return getInt("team1Id");
	}

	public int getTeam2Id() {
		return getInt("team2Id");
	}

	public int getGoals1() {
		return getInt("goals1");
	}

	public int getGoals2() {
		return getInt("goals2");
	}

	public String getResult() {
		return get("result");
	}

	public int getRound() {
		return getInt("round");
	}

	public String getMatchType() {
		return get("matchType");
	}

	public Date getPlayedDate() {
		// A stored 0 counts as not played and gives null instead of a date at epoch 0; isPlayed
		// relies on this null.
		return getLong("playedDate") == 0 ? null : getDate("playedDate");
	}

	public boolean isPlayed() {
		return getPlayedDate() != null;
	}

	public int getCountdownSeconds() {
		return getInt("countdownSeconds");
	}

	/** one second less to go */
	public void doCountdown() {
		// Reads the current value, lowers it by one and stores it back as text, e.g. 30 becomes
		// "29".
		put("countdownSeconds", Integer.toString(getCountdownSeconds() - 1));
	}

	public String getTactics1() {
		return get("tactics1");
	}

	public String getTactics2() {
		return get("tactics2");
	}

	public int getWinnerTeamId() {
		return getInt("winnerTeamId");
	}

	public boolean isFriendly() {
		return getBoolean("friendly");
	}

	public boolean isLeague() {
		return getBoolean("league");
	}

	public boolean hasSurpriseOrSensation() {
		return getBoolean("surprise");
	}
}
