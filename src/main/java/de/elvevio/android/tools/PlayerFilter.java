package de.elvevio.android.tools;

import de.elvevio.android.kickitout.model.Player;

/**
 * Chooses the players a dialog lists (visible) and which of them may be picked (available).
 */
public interface PlayerFilter {
	boolean visible(Player p);

	/**
	 * This check concerns listed players: false keeps a player listed but not pickable.
	 */
	boolean available(Player p);
}
