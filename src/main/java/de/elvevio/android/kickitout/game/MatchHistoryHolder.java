package de.elvevio.android.kickitout.game;

import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.model.Match;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.webservice.MatchCsvWebservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The own team's last matches, newest first: loaded once per login token, then kept up to date
 * with each match played.
 */
public class MatchHistoryHolder {

	/**
	 * How many matches the first load asks for. Inserted matches can grow the list beyond this.
	 */
	private static final int HISTORY_COUNT = 50;

	private static MatchList history;
	private static String loginToken;

	public static class MatchList extends ArrayList<Match> {
		/**
		 * The newest count matches (all when there are fewer).
		 */
		public List<Match> getMax(int count) {
			// A copy, so callers cannot change the held list through a subList view. With 50 held
			// and count 10, it returns the first 10.
			return new ArrayList<Match>(subList(0, Math.min(count, size())));
		}
	}

	/**
	 * Loads the history when it is not held yet; empty while no team is cached.
	 */
	public static synchronized MatchList get() {
		// A changed login token reloads the history.
		if (history == null || !LoginTokenProvider.get().equals(loginToken)) {
			Team team = MyTeamHolder.getInstance().getCachedTeam();
			// The empty list is not stored, so the next call tries again once the team is cached.
			if (team == null) return new MatchList();
			MatchList list = new MatchList();
			list.addAll(MatchCsvWebservice.getInstance().getHistory(team.getId(), HISTORY_COUNT, null, null));
			history = list;
			// Stored only after the load succeeded.
			loginToken = LoginTokenProvider.get();
		}
		return history;
	}

	public static synchronized void insertMatch(Match match) {
		MatchList list = get();
		// Newest first, so a new match goes in front. Duplicates are found through Match.equals.
		if (!list.contains(match)) list.add(0, match);
	}

	/**
	 * Counts over the held league matches of the team (no loading): "matches", "matches_won",
	 * "matches_tied", "matches_lost", "goals", "goals_taken", "surprises_" and "sensations_" plus
	 * the result, and "ourTactics_theirTactics_" plus the result. Every value is an Integer; a
	 * count that stays 0 is missing.
	 */
	public static synchronized Map<String, Object> calcStats(int teamId) {
		Map<String, Object> stats = new HashMap<String, Object>();
		// Never loads; before the first get() the map is empty.
		if (history == null) return stats;
		for (Match m : history) {
			if (!m.isLeague()) continue;
			boolean team1 = m.getTeam1Id() == teamId;
			if (!team1 && m.getTeam2Id() != teamId) continue;
			int goals = team1 ? m.getGoals1() : m.getGoals2();
			int goalsTaken = team1 ? m.getGoals2() : m.getGoals1();
			String result = goals > goalsTaken ? "won" : goals < goalsTaken ? "lost" : "tied";
			add(stats, "matches", 1);
			add(stats, "matches_" + result, 1);
			add(stats, "goals", goals);
			add(stats, "goals_taken", goalsTaken);
			if (m.getBoolean("surprise")) add(stats, "surprises_" + result, 1);
			if (m.getBoolean("sensation")) add(stats, "sensations_" + result, 1);
			String ours = team1 ? m.getTactics1() : m.getTactics2();
			String theirs = team1 ? m.getTactics2() : m.getTactics1();
			// Key from both tactics and the result, ours first.
			add(stats, ours + "_" + theirs + "_" + result, 1);
		}
		return stats;
	}

	private static void add(Map<String, Object> stats, String key, int value) {
		// Every value is an Integer, so the cast holds. The first add stores the value itself.
		Integer old = (Integer) stats.get(key);
		stats.put(key, old == null ? value : old + value);
	}
}
