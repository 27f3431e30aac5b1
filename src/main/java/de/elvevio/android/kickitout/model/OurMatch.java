package de.elvevio.android.kickitout.model;

import java.util.Date;

/**
 * A match of the head-to-head table of two teams, one per round: the round, the opponent's name
 * and the goals (-1 for a round not played yet). The other values of a row are not kept.
 */
public class OurMatch {

	private final int round;
	private final String name;
	private final int goals1;
	private final int goals2;

	public OurMatch(int round, String name, int goals1, int goals2, String result, Date date, int team1Id,
			int team2Id, int opponentId, int stat1, int stat2, int stat3, int stat4, int stat5, int stat6) {
		// Takes every column of a row, so callers pass it whole. Only round, name and both goal
		// counts are stored. A goal count of -1 means the round is not played.
		this.round = round;
		this.name = name;
		this.goals1 = goals1;
		this.goals2 = goals2;
	}

	public int getRound() {
		return round;
	}

	public String getName() {
		return name;
	}

	public int getGoals1() {
		return goals1;
	}

	public int getGoals2() {
		return goals2;
	}
}
