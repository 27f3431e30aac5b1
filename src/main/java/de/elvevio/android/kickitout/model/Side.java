package de.elvevio.android.kickitout.model;

/**
 * The side of a match a team plays on.
 */
public enum Side {
	/**
	 * Named like team1Id and team2Id of Match. There is no third value.
	 */
	TEAM1, TEAM2
}
