package de.elvevio.android.kickitout.game;

import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.model.Tournament;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;

/**
 * The season calendar of the KeepNGo scenarios: the server's "calendar" is one tournament type
 * (see TournamentState.TournamentType) per day of the season, separated by commas, e.g.
 * "league,league,cup,league,eurocup". Days count from 1; the season repeats.
 */
public class KngCalendar {

	private static KngCalendar instance;

	private final TournamentState tournamentState;
	private String[] days;

	public KngCalendar(TournamentState tournamentState) {
		this.tournamentState = tournamentState;
	}

	public static synchronized KngCalendar getInstance() {
		if (instance == null) {
			instance = new KngCalendar(TournamentState.getInstance());
		}
		return instance;
	}

	private String[] getDays() {
		if (days == null) {
			// Loaded on first use, then kept for the life of this instance.
			days = TeamCsvWebservice.getInstance().getKngCalendar(LoginTokenProvider.get()).split(",");
		}
		return days;
	}

	/**
	 * The running tournament of the team that the calendar names for the day, or null.
	 */
	public Tournament getTodaysTournament(int day, int teamId) {
		// Day 1 reads index 0 and the season wraps. With 5 days, day 7 reads index 1.
		String type = getDays()[(day - 1) % getDays().length].trim();
		for (TournamentState.TournamentType t : TournamentState.TournamentType.values()) {
			if (t.name().equalsIgnoreCase(type)) {
				Tournament tournament = tournamentState.getMyCurrentTournament(t);
				// Only a tournament the team takes part in counts. Otherwise the result is null.
				if (tournament != null && tournament.getTeamIds().contains((long) teamId)) return tournament;
			}
		}
		return null;
	}

	public boolean isLastDayOfSeason(int day) {
		// With 5 days, days 5, 10 and 15 each close a season.
		return day % getDays().length == 0;
	}
}
