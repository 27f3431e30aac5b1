package de.elvevio.android.kickitout.game;

import android.util.Log;

import de.elvevio.android.kickitout.Settings;
import de.elvevio.android.kickitout.model.Match;
import de.elvevio.android.kickitout.model.Scenario;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.model.Tournament;
import de.elvevio.android.kickitout.webservice.TournamentCsvWebservice;
import de.elvevio.android.tools.OnLongChangeListener;
import de.elvevio.android.transport.ConnectivityException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The tournament the team plays in now, its matches, and the tournaments it runs in.
 */
public class TournamentState {

	/**
	 * Matched against Tournament.getType by name, ignoring case, so renaming a constant changes
	 * which tournament is found.
	 */
	public enum TournamentType {
		LEAGUE, CUP, EUROCUP
	}

	private static final TournamentState instance = new TournamentState();

	/** the team id of the winner of the tournament last finished */
	public int lastTournamentWinner;

	private Tournament currentTournament;
	private List<Match> currentTournamentMatches = new ArrayList<Match>();
	private List<Tournament> myRunningTournaments = Collections.emptyList();
	/**
	 * Cleared only by reset().
	 */
	private final Set<Integer> recentlyLeftTournaments = new HashSet<Integer>();
	/**
	 * Kept by reset(), so it still names the tournament last made current.
	 */
	private int lastTournamentId;
	private boolean droppedOut;
	private OnLongChangeListener tournamentStatusChangeListener;

	public static TournamentState getInstance() {
		return instance;
	}

	/**
	 * A tournament left by the user is not rejoined while the app runs.
	 */
	public void addCurrentAsRecentlyLeftTournament() {
		// Does nothing without a current tournament.
		if (currentTournament != null) recentlyLeftTournaments.add(currentTournament.getId());
	}

	public int countMatchesInCurrentTournamentRound(int round) {
		int count = 0;
		for (Match m : currentTournamentMatches) {
			if (m.getRound() == round) count++;
		}
		return count;
	}

	/**
	 * The first match of the team in the current tournament that is not played yet.
	 */
	public Match findMyNextTournamentMatch(int teamId) {
		for (Match m : currentTournamentMatches) {
			// The list order decides which unplayed match counts as next.
			if (!m.isPlayed() && (m.getTeam1Id() == teamId || m.getTeam2Id() == teamId)) return m;
		}
		return null;
	}

	public Tournament getCurrentTournament() {
		return currentTournament;
	}

	public List<Match> getCurrentTournamentMatches() {
		return currentTournamentMatches;
	}

	/**
	 * The id of the tournament last made current.
	 */
	public int getLastTournamentId() {
		return lastTournamentId;
	}

	/**
	 * The running tournament of the given type (Tournament.getType, in any case).
	 */
	public Tournament getMyCurrentTournament(TournamentType type) {
		for (Tournament t : myRunningTournaments) {
			// The first tournament of that type in the list is returned.
			if (type.name().equalsIgnoreCase(t.getType())) return t;
		}
		return null;
	}

	/**
	 * The scenario the own team plays (Settings.SCENARIOS), or null.
	 */
	public Scenario getScenario() {
		Team team = MyTeamHolder.getInstance().getCachedTeam();
		if (team == null) return null;
		for (Scenario scenario : Settings.SCENARIOS) {
			if (scenario.getId().equalsIgnoreCase(team.getScenario())) return scenario;
		}
		return null;
	}

	public boolean isTournamentLeftRecently(int tournamentId) {
		return recentlyLeftTournaments.contains(tournamentId);
	}

	/**
	 * Reloads the current tournament; on a connection problem it stays as it is. A tournament left
	 * while it loaded stays left.
	 */
	public void refreshTournament() {
		// Read once so that a change made during the request is noticed below.
		Tournament current = currentTournament;
		if (current == null) return;
		try {
			Tournament t = TournamentCsvWebservice.getInstance().getTournamentById(current.getId());
			// Replaces it only when no other tournament was set while loading; a null reply keeps
			// the old one.
			if (t != null && currentTournament == current) currentTournament = t;
		} catch (ConnectivityException e) {
			Log.d("KiO", "could not refresh tournament " + current.getId());
		}
	}

	public void reset() {
		// Goes through the setter so the listener hears 0.
		setCurrentTournament(null);
		currentTournamentMatches = new ArrayList<Match>();
		myRunningTournaments = Collections.emptyList();
		recentlyLeftTournaments.clear();
		droppedOut = false;
	}

	/**
	 * Tells the listener the id of the new current tournament, or 0 when there is none.
	 */
	public void setCurrentTournament(Tournament tournament) {
		currentTournament = tournament;
		if (tournament != null) {
			lastTournamentId = tournament.getId();
			// Setting any tournament, even the same one again, clears the dropout; setting null
			// keeps it.
			droppedOut = false;
		}
		if (tournamentStatusChangeListener != null) {
			tournamentStatusChangeListener.onChangeLong(tournament == null ? 0 : tournament.getId());
		}
	}

	/**
	 * Null is kept as an empty list.
	 */
	public void setCurrentTournamentMatches(List<Match> matches) {
		// A given list is kept as it is, not copied, so later changes to it show here.
		currentTournamentMatches = matches == null ? new ArrayList<Match>() : matches;
	}

	/**
	 * Set by the server's TOURNAMENT_DROPOUT; the team is then out of the current tournament.
	 */
	public void setDropoutStatus(boolean droppedOut) {
		this.droppedOut = droppedOut;
	}

	public void setMyRunningTournaments(List<Tournament> tournaments) {
		// Must not be null: getMyCurrentTournament loops over it.
		myRunningTournaments = tournaments;
	}

	public void setTournamentStatusChangeListener(OnLongChangeListener listener) {
		tournamentStatusChangeListener = listener;
	}

	/**
	 * Makes the team's next match of the current tournament the current match, if it has one.
	 */
	public void startTournamentMatch(long teamId) {
		// The id is narrowed to int to compare it with the match team ids.
		Match match = findMyNextTournamentMatch((int) teamId);
		if (match != null) GameState.getInstance().setCurrentMatch(match);
	}

	/**
	 * False without a current tournament, after dropping out, or when the team lost a match of a
	 * knockout tournament (one match per pairing).
	 */
	public boolean stillInTournament(int teamId) {
		if (currentTournament == null || droppedOut) return false;
		// Knockout tournaments with rematches skip this check, so there a lost match does not end
		// the run.
		if (currentTournament.isKO() && !currentTournament.isKORematch()) {
			for (Match m : currentTournamentMatches) {
				// Any played match of the team whose winner is another id counts as lost.
				if (m.isPlayed() && (m.getTeam1Id() == teamId || m.getTeam2Id() == teamId)
						&& m.getWinnerTeamId() != teamId) return false;
			}
		}
		return true;
	}
}
