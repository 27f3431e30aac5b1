package de.elvevio.android.kickitout.simulation;

import android.content.Context;

import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.Vector2;

/**
 * A player's quality in a match.
 */
public class PlayerQCalculator {

	/**
	 * Q plus a valid boost, scaled by health and by how well he fits the spot
	 * (Player.getPosRating), both in percent: Q 60, boost 5, health 80 on his own line give
	 * 65 * 0.8 = 52; one line away 52 * 0.85 = 44.2. Without a spot only health counts.
	 */
	public static double calculatePlayerGameQuality(Context context, Player player, Vector2 pos) {
		// Dividing by 100.0 rather than 100 keeps fractions: 65 * 80 / 100.0 is 52.0, and a rating
		// of 85 then gives 44.2.
		return (player.getQ() + player.getEffBoost()) * player.getHealth() / 100.0 * player.getPosRating(pos) / 100.0;
	}
}
