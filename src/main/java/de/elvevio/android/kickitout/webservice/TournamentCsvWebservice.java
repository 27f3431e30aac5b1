/*
 * Wraps the tournament, league, scorer, table and match queries as named remote actions that take
 * string parameter maps, and turns each returned line into a model object. Most methods build a
 * parameter map, sometimes starting from createLoginTokenOnlyParameters, and call
 * client.callMultiResult. Each line is deserialized against an empty template of the target type,
 * and the resulting value map is passed to that type's constructor. Ready notification and
 * registration use getSecureClient instead, and registration reads its reply as JSON with Gson.
 * The getLeagues action serves several queries, told apart by the parameters sent, most often a
 * mode value.
 */
package de.elvevio.android.kickitout.webservice;

import android.util.Log;

import com.google.gson.Gson;

import de.elvevio.android.kickitout.game.TournamentFilter;
import de.elvevio.android.kickitout.model.League;
import de.elvevio.android.kickitout.model.LeagueCup;
import de.elvevio.android.kickitout.model.LeagueDefinition;
import de.elvevio.android.kickitout.model.Match;
import de.elvevio.android.kickitout.model.ResultWithDetails;
import de.elvevio.android.kickitout.model.Scorer;
import de.elvevio.android.kickitout.model.TableEntry;
import de.elvevio.android.kickitout.model.Tournament;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TournamentCsvWebservice extends BaseCsvWebservice implements ITournamentWebservice {

	/**
	 * Created eagerly. Because there is one instance, the lastCalled field below is shared by
	 * every caller of getInstance.
	 */
	private static TournamentCsvWebservice instance = new TournamentCsvWebservice();

	public static TournamentCsvWebservice getInstance() {
		return instance;
	}

	@Override
	public List<League> getLeague(String pToken, int id) {

		final List<League> result = new ArrayList<League>();
		Map<String, String> params = createLoginTokenOnlyParameters(pToken);
		params.put("id", Integer.toString(id));

		for (String line : client.callMultiResult("getLeagues", params)) {
			Map<String, String> values = deserializer.deserialize(line, new League(null));
			result.add(new League(values));
		}

		return result;

	}

	@Override
	public List<LeagueCup> getLeagueCupsForLeague(long id) {

		final List<LeagueCup> result = new ArrayList<LeagueCup>();
		Map<String, String> params = new HashMap<String, String>();
		// Mode "5" asks getLeagues for the league cups of the given id. Mode "6" in
		// getLeagueForLeagueCup asks the reverse question.
		params.put("mode", "5");
		params.put("id", Long.toString(id));

		for (String line : client.callMultiResult("getLeagues", params)) {
			Map<String, String> values = deserializer.deserialize(line, new LeagueCup(null));
			result.add(new LeagueCup(values));
		}

		return result;

	}

	@Override
	public List<LeagueDefinition> getLeagueDefinitions() {
		final List<LeagueDefinition> result = new ArrayList<LeagueDefinition>();
		Map<String, String> params = new HashMap<String, String>();
		// No parameters are added, so the list holds one definition for every line the
		// leagueDefinitions action returns.
		for (String line : client.callMultiResult("leagueDefinitions", params)) {
			Map<String, String> values = deserializer.deserialize(line, new LeagueDefinition(null));
			result.add(new LeagueDefinition(values));
		}

		return result;

	}

	@Override
	public List<League> getLeagueForLeagueCup(long id) {

		final List<League> result = new ArrayList<League>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("mode", "6");
		params.put("id", Long.toString(id));

		for (String line : client.callMultiResult("getLeagues", params)) {
			// The line is deserialized with a League template, and each entry is built as a
			// League. The template decides how the fields are mapped, so swapping it changes how
			// the result is filled.
			Map<String, String> values = deserializer.deserialize(line, new League(null));
			result.add(new League(values));
		}

		return result;
	}

	@Override
	public List<League> getLeagues(String pToken, String country, int mode, int limit, int offset) {

		final List<League> result = new ArrayList<League>();
		Map<String, String> params = createLoginTokenOnlyParameters(pToken);

		// Unlike the other getLeagues calls, the mode comes from the caller. The country is put
		// exactly as given.
		params.put("leagues", "1");
		params.put("mode", Integer.toString(mode));
		// Limit and offset are passed through unchanged for paging.
		params.put("limit", Integer.toString(limit));
		params.put("offset", Integer.toString(offset));
		params.put("country", country);

		for (String line : client.callMultiResult("getLeagues", params)) {
			Map<String, String> values = deserializer.deserialize(line, new League(null));
			result.add(new League(values));
		}

		return result;
	}

	@Override
	public List<LeagueCup> getMyLeagueCups(String pToken, int limit, int offset) {
		final List<LeagueCup> result = new ArrayList<LeagueCup>();
		Map<String, String> params = createLoginTokenOnlyParameters(pToken);

		params.put("mode", "4");
		params.put("limit", Integer.toString(limit));
		params.put("offset", Integer.toString(offset));

		for (String line : client.callMultiResult("getLeagues", params)) {
			Map<String, String> values = deserializer.deserialize(line, new LeagueCup(null));
			result.add(new LeagueCup(values));
		}

		return result;
	}

	@Override
	public List<Scorer> getScorer(int tournamentId) {
		final List<Scorer> result = new ArrayList<Scorer>();

		Map<String, String> params = new HashMap<String, String>();
		params.put("tournament", Integer.toString(tournamentId));
		// Asks the server for at most 25 scorer rows.
		params.put("max", "25");

		for (String line : client.callMultiResult("scorer", params)) {
			Map<String, String> values = deserializer.deserialize(line, new Scorer(null));
			Scorer scorer = new Scorer(values);

			// Rows with zero goals are dropped, so the list can be shorter than 25. For example,
			// if 25 rows come back and 3 show 0 goals, 22 are returned.
			if (scorer.getScorerGoals() > 0) {
				result.add(scorer);
			}
		}

		return result;
	}

	@Override
	public List<Tournament> getSpecialTournaments(int limit, int offset, TournamentFilter tournamentFilter) {

		final List<Tournament> tournaments = new ArrayList<Tournament>();
		Map<String, String> params = new HashMap<String, String>();

		// The filter's enum constant name, lower-cased, becomes the parameter key with value "1".
		// A constant FOO would send foo=1, so each call carries exactly one filter flag.
		params.put(tournamentFilter.name().toLowerCase(), "1");
		params.put("limit", Integer.toString(limit));
		params.put("offset", Integer.toString(offset));

		for (String line : client.callMultiResult("getTournaments", params)) {

			Map<String, String> values = deserializer.deserialize(line, new Tournament(null));
			Tournament tournament = new Tournament(values);
			tournaments.add(tournament);
		}

		return tournaments;
	}

	@Override
	public List<TableEntry> getTable(int tournamentId) {

		final List<TableEntry> result = new ArrayList<TableEntry>();

		Map<String, String> params = new HashMap<String, String>();
		// The table action expects the tournament id under the key "t", not "id".
		params.put("t", Integer.toString(tournamentId));

		for (String line : client.callMultiResult("table", params)) {
			Map<String, String> values = deserializer.deserialize(line, new TableEntry(null));
			TableEntry table = new TableEntry(values);
			result.add(table);
		}

		return result;

	}

	@Override
	public Tournament getTournamentById(int tournamentId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", Integer.toString(tournamentId));
		// Single-result call. The reply is deserialized directly, with no check for an empty
		// answer.
		final String result = client.callSingleResult("getTournaments", params);
		Map<String, String> values = deserializer.deserialize(result, new Tournament(null));
		return new Tournament(values);
	}

	@Override
	public List<Match> getTournamentMatches(int tournamentId, boolean history) {
		final List<Match> matches = new ArrayList<Match>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", Integer.toString(tournamentId));

		// Matches come from the singular "getTournament" action, whereas the tournament lists here
		// use "getTournaments".
		for (String line : client.callMultiResult("getTournament", params)) {
			Map<String, String> values = deserializer.deserialize(line, new Match(null));
			matches.add(new Match(values));
		}

		return matches;
	}

	/**
	 * Time in milliseconds at which the last getTournaments call finished. A value of 0 means it
	 * has not been called yet.
	 */
	private long lastCalled;

	@Override
	public List<Tournament> getTournaments(String pToken, int maxCount, boolean registered, boolean running, boolean user, boolean tablet) {

		final List<Tournament> tournamentList = new ArrayList<Tournament>();
		Map<String, String> params = createLoginTokenOnlyParameters(pToken);
		params.put("maxCount", Integer.toString(maxCount));
		// Booleans are sent as "1"/"0". The user flag travels under the key "leagues", and the
		// domain is always "Android".
		params.put("registered", registered ? "1" : "0");
		params.put("running", running ? "1" : "0");
		params.put("leagues", user ? "1" : "0");
		params.put("domain", "Android");
		params.put("tablet", tablet ? "1" : "0");

		for (String json : client.callMultiResult("getTournaments", params)) {
			Map<String, String> values = deserializer.deserialize(json, new Tournament(null));
			Tournament tournament = new Tournament(values);
			tournamentList.add(tournament);

		}

		// log the caller's stack when called again within one second
		if (lastCalled != 0 && (System.currentTimeMillis() - lastCalled < 1000)) {
			// The check runs after the remote call, so it compares the end of this call with the
			// end of the previous one. For example, if the previous call ended at 10000 ms and
			// this one at 10600 ms, the gap is 600 < 1000 and the whole stack, joined with spaces,
			// is logged as a warning under "KiO".
			StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
			String s = "";
			for (StackTraceElement e : stackTrace) {
				s += e.toString() + " ";
			}
			Log.w("KiO", "repetitive calls to getTournaments, " + s);
		}
		// Updated on every call, warned or not, so the next call is always measured against this
		// one.
		lastCalled = System.currentTimeMillis();
		return tournamentList;
	}

	@Override
	public List<Tournament> getWonTournaments(int userId, int limit, int offset) {
		final List<Tournament> result = new ArrayList<Tournament>();
		Map<String, String> params = new HashMap<String, String>();
		// The "winner" key restricts the tournaments to those won by this user id, paged by limit
		// and offset.
		params.put("winner", Integer.toString(userId));
		params.put("limit", Integer.toString(limit));
		params.put("offset", Integer.toString(offset));

		for (String line : client.callMultiResult("getTournaments", params)) {
			Map<String, String> values = deserializer.deserialize(line, new Tournament(null));
			Tournament t = new Tournament(values);
			result.add(t);
		}

		return result;

	}

	@Override
	public Match notifyReady(String pToken, long tournamentId) {

		Map<String, String> params = createLoginTokenOnlyParameters(pToken);
		params.put("tournament", Long.toString(tournamentId));

		// Goes through the secure client. Only the first returned line is used, and an empty reply
		// makes the method return null rather than a Match.
		List<String> list = getSecureClient().callMultiResult("notifyReady", params);
		List<Match> result = new ArrayList<Match>();
		if (list.size() == 0) {
			return null;
		}
		Map<String, String> values = deserializer.deserialize(list.get(0), new Match(null));
		return new Match(values);
	}

	@Override
	public ResultWithDetails registerTeamForTournament(String pToken, int id, String registrationId) {
		Map<String, String> params = createLoginTokenOnlyParameters(pToken);
		params.put("tournament", Integer.toString(id));
		params.put("device", registrationId);
		// "json" = "1" is sent so that the single reply can be read by Gson straight into
		// ResultWithDetails.
		params.put("json", "1");

		String result = getSecureClient().callSingleResult("registerForTournament", params);
		ResultWithDetails r = new Gson().fromJson(result, ResultWithDetails.class);
		return r;

	}

	@Override
	public List<League> getLeague(long team) {
		final List<League> result = new ArrayList<League>();
		Map<String, String> params = new HashMap<String, String>();

		params.put("team", Long.toString(team));
		// Mode "3" selects the leagues of the given team. No login token is sent.
		params.put("mode", "3");

		for (String line : client.callMultiResult("getLeagues", params)) {
			Map<String, String> values = deserializer.deserialize(line, new League(null));
			result.add(new League(values));
		}

		return result;

	}

	@Override
	public List<League> getLeagues(String ld, int season, int division, int group) {

		final List<League> result = new ArrayList<League>();
		Map<String, String> params = new HashMap<String, String>();

		// Picks leagues by definition, season, division and group alone. This is the only
		// getLeagues call here that sends neither a mode nor a token.
		params.put("ld", ld);
		params.put("season", Integer.toString(season));
		params.put("division", Integer.toString(division));
		params.put("group", Integer.toString(group));

		for (String line : client.callMultiResult("getLeagues", params)) {
			Map<String, String> values = deserializer.deserialize(line, new League(null));
			result.add(new League(values));
		}

		return result;

	}

}
