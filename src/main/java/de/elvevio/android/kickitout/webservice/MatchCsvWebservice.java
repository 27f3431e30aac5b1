package de.elvevio.android.kickitout.webservice;

import android.text.TextUtils;

import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.model.FriendlyLounge;
import de.elvevio.android.kickitout.model.Match;
import de.elvevio.android.kickitout.model.MatchEvent;
import de.elvevio.android.kickitout.model.MatchPairingStats;
import de.elvevio.android.kickitout.model.Team;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client for the match calls: single matches, friendlies, the match history and the next league
 * matches. A reply of "null" stands for no match.
 */
public class MatchCsvWebservice extends BaseCsvWebservice {

	/**
	 * One shared instance, created when the class loads.
	 */
	private static MatchCsvWebservice instance = new MatchCsvWebservice();

	public static MatchCsvWebservice getInstance() {
		return instance;
	}

	/**
	 * With events, the match line is followed by one line per match event.
	 */
	public Match get(long matchId, boolean withEvents, boolean current) {
		// getMatch is sent without a login token.
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", Long.toString(matchId));
		params.put("events", withEvents ? "1" : "0");
		params.put("current", current ? "1" : "0");

		List<String> lines = client.callMultiResult("getMatch", params);
		// An empty reply and "null" both mean no match.
		if (lines.size() == 0 || "null".equals(lines.get(0))) {
			return null;
		}
		Match match = new Match(deserializer.deserialize(lines.get(0), new Match(null)));
		// Empty when only the match line came back.
		for (String line : lines.subList(1, lines.size())) {
			match.getEvents().add(new MatchEvent(deserializer.deserialize(line, new MatchEvent(null))));
		}
		return match;
	}

	/**
	 * The teams offering a friendly; the own team is among them while it offers one itself.
	 */
	public List<Team> getFriendlies(String pToken, int teamLevel, int type, String country) {
		Map<String, String> params = createLoginTokenOnlyParameters(pToken);
		params.put("level", Integer.toString(teamLevel));
		params.put("type", Integer.toString(type));
		params.put("country", country);

		List<Team> result = new ArrayList<Team>();
		for (String line : client.callMultiResult("getFriendlies", params)) {
			result.add(new Team(deserializer.deserialize(line, new Team(null))));
		}
		return result;
	}

	public List<FriendlyLounge> getFriendlyLounges() {
		List<FriendlyLounge> result = new ArrayList<FriendlyLounge>();
		for (String line : client.callMultiResult("friendlyLounges", new HashMap<String, String>())) {
			result.add(new FriendlyLounge(deserializer.deserialize(line, new FriendlyLounge(null))));
		}
		return result;
	}

	/**
	 * Offers a friendly in the lounge. onePlayer null means the long single-player mode, true the
	 * one-player and false the eleven-player mode. Returns the match id, or 0 or less when the offer
	 * was refused; the opponent is announced later by an event.
	 */
	public int offerLoungeFriendly(FriendlyLounge lounge, Boolean onePlayer, int teamQ, int prestige, String country) {
		// The token comes from LoginTokenProvider, not from a parameter as in the other calls.
		Map<String, String> params = createLoginTokenOnlyParameters(LoginTokenProvider.get());
		params.put("lounge", lounge.get("name"));
		params.put("mode", onePlayer == null ? "long" : onePlayer ? "1" : "11");
		params.put("q", Integer.toString(teamQ));
		params.put("prestige", Integer.toString(prestige));
		params.put("country", country);

		String result = getSecureClient().callSingleResult("offerFriendly", params);
		// Only the part before the first '|' counts: "12|x" gives 12, and a non-number gives 0.
		TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter('|');
		splitter.setString(result);
		return parseIntSafe(splitter.next(), 0);
	}

	/**
	 * Newest first. home and mode are sent only when given.
	 */
	public List<Match> getHistory(long teamId, int count, Boolean home, String mode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("team", Long.toString(teamId));
		params.put("count", Integer.toString(count));
		// null leaves the filter out instead of sending a default.
		if (home != null) {
			params.put("home", home ? "1" : "0");
		}
		// null and "" are both left out.
		if (!TextUtils.isEmpty(mode)) {
			params.put("mode", mode);
		}
		return parseMatches(client.callMultiResult("matchHistory", params));
	}

	public List<Match> getNextLeagueMatches(String pToken, int count) {
		Map<String, String> params = createLoginTokenOnlyParameters(pToken);
		params.put("count", Integer.toString(count));
		return parseMatches(client.callMultiResult("nextLeagueMatches", params));
	}

	public MatchPairingStats getPairingStats(int team1Id, int team2Id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("team1", Integer.toString(team1Id));
		params.put("team2", Integer.toString(team2Id));
		// A one-line reply; unlike the match replies, it is not checked for "null".
		String result = client.callSingleResult("pairingStats", params);
		return new MatchPairingStats(deserializer.deserialize(result, new MatchPairingStats(null)));
	}

	public int inviteBuddy(String pToken, long buddyId) {
		Map<String, String> params = createLoginTokenOnlyParameters(pToken);
		params.put("buddy", Long.toString(buddyId));
		String result = getSecureClient().callSingleResult("inviteBuddy", params);
		// Read as in offerLoungeFriendly: the number before the first '|', else 0.
		TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter('|');
		splitter.setString(result);
		return parseIntSafe(splitter.next(), 0);
	}

	public Match notifyReady(String pToken, long matchId, boolean ready) {
		Map<String, String> params = createLoginTokenOnlyParameters(pToken);
		params.put("match", Long.toString(matchId));
		params.put("ready", ready ? "1" : "0");
		// The reply goes through parseMatch, so no match gives null.
		return parseMatch(getSecureClient().callSingleResult("notifyReady", params));
	}

	/**
	 * A team id or a buddy id of 0 means none.
	 */
	public Match registerForFriendly(String pToken, int teamId, long buddyId) {
		Map<String, String> params = createLoginTokenOnlyParameters(pToken);
		params.put("team", Integer.toString(teamId));
		params.put("buddy", Long.toString(buddyId));
		return parseMatch(getSecureClient().callSingleResult("registerForFriendly", params));
	}

	/** null for an empty reply or "null" */
	private Match parseMatch(String line) {
		if (line.length() == 0 || "null".equals(line)) {
			return null;
		}
		return new Match(deserializer.deserialize(line, new Match(null)));
	}

	/**
	 * One match per line; no lines give an empty list.
	 */
	private List<Match> parseMatches(List<String> lines) {
		List<Match> result = new ArrayList<Match>();
		for (String line : lines) {
			result.add(new Match(deserializer.deserialize(line, new Match(null))));
		}
		return result;
	}

}
