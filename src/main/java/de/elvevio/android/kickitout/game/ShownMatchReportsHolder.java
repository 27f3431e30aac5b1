package de.elvevio.android.kickitout.game;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers the matches whose report was shown, so the extras that go with a report come once.
 */
public class ShownMatchReportsHolder {

	private static final ShownMatchReportsHolder instance = new ShownMatchReportsHolder();

	/**
	 * Kept only in memory, so after the process restarts every report counts as not shown.
	 */
	private final Set<Integer> shownMatchIds = new HashSet<Integer>();

	public static ShownMatchReportsHolder getInstance() {
		return instance;
	}

	public synchronized boolean alreadyShown(int matchId) {
		return shownMatchIds.contains(matchId);
	}

	public synchronized void notifyShownReport(int matchId) {
		shownMatchIds.add(matchId);
	}
}
