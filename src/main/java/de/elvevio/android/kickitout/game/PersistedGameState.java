package de.elvevio.android.kickitout.game;

import de.elvevio.android.kickitout.model.Match;

import io.paperdb.Paper;

/**
 * The part of the game state that outlives the process, kept in the Paper book "gamestate".
 * Paper must have been initialised (GameState does so).
 */
public class PersistedGameState {

	private static final String BOOK = "gamestate";

	private static final PersistedGameState instance = new PersistedGameState();

	public static PersistedGameState getInstance() {
		return instance;
	}

	public Match getMatch(String key) {
		// null when nothing is stored under the key.
		return Paper.book(BOOK).read(key, null);
	}

	public void putMatch(String key, Match match) {
		// Writes synchronously and replaces anything stored under the key.
		Paper.book(BOOK).write(key, match);
	}

	public void remove(String key) {
		Paper.book(BOOK).delete(key);
	}
}
