/*
 * Wraps a tournament's columns, which are held as strings in the MapStoredEntity map, and reads
 * them through typed getters. The serialized keys are the columns shared with a league plus minQ.
 * The team list is kept as one comma-separated string: getTeamIds parses it and addTeamId appends
 * to it. setCountdown and cancel write back into the same map.
 */
package de.elvevio.android.kickitout.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A tournament; teamIds is a comma list, countdown the seconds until it starts, tactical below 0,
 * 0 or above 0 for its kind of tactics, winner the id of the winning team (0: none yet).
 */
public class Tournament extends MapStoredEntity {

	/** the columns a league has too */
	static final String[] KEYS_COMMON = { "reward1", "season", "group", "id", "name", "type", "teamCount", "teamIds",
			"maxQ", "rounds", "payout", "payoutSecond", "bonus", "trophyName", "winner", "countdown", "tactical", "KO",
			"KORematch", "played", "cancelled" };

	/**
	 * minQ is added after the shared columns, so it is the one serialized column a league does not
	 * have.
	 */
	private static final String[] KEYS = concat(KEYS_COMMON, "minQ");

	public Tournament(Map<String, String> values) {
		super(values);
	}

	@Override
	public String[] getSerializationKeys() {
		return KEYS;
	}

	public int getId() {
		return getInt("id");
	}

	public String getName() {
		return get("name");
	}

	public String getType() {
		return get("type");
	}

	public int getTeamCount() {
		return getInt("teamCount");
	}

	/**
	 * Builds a new list on each call. A null or empty value gives an empty list, and any piece
	 * that does not parse is skipped, so "3, x,5" gives [3, 5].
	 */
	public List<Long> getTeamIds() {
		List<Long> ids = new ArrayList<Long>();
		if (TextUtils.isEmpty(get("teamIds"))) return ids;
		for (String id : get("teamIds").split(",")) {
			try {
				ids.add(Long.parseLong(id.trim()));
			} catch (NumberFormatException e) {
				// not a team id
			}
		}
		return ids;
	}

	public void addTeamId(int teamId) {
		// The first id is stored alone and later ones follow a comma: 7 then 12 gives "7" and then
		// "7,12". An id added twice appears twice.
		put("teamIds", TextUtils.isEmpty(get("teamIds")) ? Integer.toString(teamId) : get("teamIds") + "," + teamId);
	}

	public int getMaxQ() {
		return getInt("maxQ");
	}

	public int getMinQ() {
		return getInt("minQ");
	}

	public int getRounds() {
		return getInt("rounds");
	}

	public long getPayout() {
		return getLong("payout");
	}

	public long getPayoutSecond() {
		return getLong("payoutSecond");
	}

	public int getBonus() {
		return getInt("bonus");
	}

	public String getTrophyName() {
		return get("trophyName");
	}

	public int getWinner() {
		return getInt("winner");
	}

	public int getCountdown() {
		return getInt("countdown");
	}

	/**
	 * Stored as a decimal string so that getCountdown reads it back through getInt.
	 */
	public void setCountdown(int seconds) {
		put("countdown", Integer.toString(seconds));
	}

	public int getTactical() {
		return getInt("tactical");
	}

	public boolean isKO() {
		return getBoolean("KO");
	}

	public boolean isKORematch() {
		return getBoolean("KORematch");
	}

	public boolean isPlayed() {
		return getBoolean("played");
	}

	public boolean isCancelled() {
		return getBoolean("cancelled");
	}

	/**
	 * Sets the flag to "1" for isCancelled to read through getBoolean; nothing in this class
	 * clears it again.
	 */
	public void cancel() {
		put("cancelled", "1");
	}
}
