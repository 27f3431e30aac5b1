package de.elvevio.android.kickitout.game;

/**
 * Which special tournaments getSpecialTournaments asks for; the name in lower case is sent as a
 * flag parameter (the same flags getTournaments sends).
 */
public enum TournamentFilter {
	/**
	 * Renaming a constant changes the flag sent to the server.
	 */
	REGISTERED, RUNNING
}
