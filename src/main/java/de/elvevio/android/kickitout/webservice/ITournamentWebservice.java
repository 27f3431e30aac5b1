/*
 * Declares the calls about tournaments, leagues and league cups. Some take the player's token
 * pToken, and others only ids, paging values or filters.
 */
package de.elvevio.android.kickitout.webservice;

import de.elvevio.android.kickitout.game.TournamentFilter;
import de.elvevio.android.kickitout.model.League;
import de.elvevio.android.kickitout.model.LeagueCup;
import de.elvevio.android.kickitout.model.LeagueDefinition;
import de.elvevio.android.kickitout.model.Match;
import de.elvevio.android.kickitout.model.ResultWithDetails;
import de.elvevio.android.kickitout.model.Scorer;
import de.elvevio.android.kickitout.model.TableEntry;
import de.elvevio.android.kickitout.model.Tournament;

import java.util.List;

/**
 * Calls about tournaments, leagues and league cups.
 */
public interface ITournamentWebservice {

	/**
	 * By token and id; the overload below looks the league up by a long team id.
	 */
	List<League> getLeague(String pToken, int id);

	List<LeagueCup> getLeagueCupsForLeague(long id);

	List<LeagueDefinition> getLeagueDefinitions();

	List<League> getLeagueForLeagueCup(long id);

	/**
	 * Paged through limit and offset, filtered by country and an int mode.
	 */
	List<League> getLeagues(String pToken, String country, int mode, int limit, int offset);

	List<LeagueCup> getMyLeagueCups(String pToken, int limit, int offset);

	List<Scorer> getScorer(int tournamentId);

	List<Tournament> getSpecialTournaments(int limit, int offset, TournamentFilter tournamentFilter);

	List<TableEntry> getTable(int tournamentId);

	Tournament getTournamentById(int tournamentId);

	List<Match> getTournamentMatches(int tournamentId, boolean history);

	/**
	 * The flags choose which tournaments are listed, up to maxCount.
	 */
	List<Tournament> getTournaments(String pToken, int maxCount, boolean registered, boolean running, boolean user, boolean tablet);

	List<Tournament> getWonTournaments(int userId, int limit, int offset);

	/**
	 * Returns a Match for the tournament the team says it is ready for.
	 */
	Match notifyReady(String pToken, long tournamentId);

	ResultWithDetails registerTeamForTournament(String pToken, int id, String registrationId);

	List<League> getLeague(long team);

	/**
	 * Overload that picks leagues by definition, season, division and group instead of by token.
	 */
	List<League> getLeagues(String ld, int season, int division, int group);

}
