package de.elvevio.android.kickitout.game;

import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.Vector2;
import de.elvevio.android.kickitout.simulation.TacticsSchemeProvider;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The line-up being edited: the position of each set-up player by his id, and the tactics scheme.
 * Player id 0 stands for "nobody".
 */
public class CurrentSetupHolder {

	/**
	 * Null until a scheme is found or set; check with hasScheme.
	 */
	public static String tacticsScheme;

	/**
	 * Keyed by player id, so a player stands on at most one position; setupPlayerOnPos keeps each
	 * position to one player.
	 */
	private static final Map<Integer, Vector2> currentSetup = new HashMap<Integer, Vector2>();

	public static void clearCurrentSetup() {
		currentSetup.clear();
	}

	/**
	 * How many set-up players come from another country than the given one.
	 */
	public static int countOtherNationsInSetup(List<Player> players, Player player) {
		int count = 0;
		for (Player p : players) {
			// The given player, if set up, has his own country and is not counted.
			if (isPlayerSetup(p.getId()) && !player.get("countryCode").equals(p.get("countryCode"))) count++;
		}
		return count;
	}

	/** set-up players older than 32 */
	public static int countSetupO32Players(Collection<Player> players) {
		int count = 0;
		for (Player p : players) {
			// A player of exactly 32 is not counted.
			if (isPlayerSetup(p.getId()) && p.getAge() > 32) count++;
		}
		return count;
	}

	/** set-up players of the player class "superstar" */
	public static int countSetupSuperstars(Collection<Player> players) {
		int count = 0;
		for (Player p : players) {
			if (isPlayerSetup(p.getId()) && "superstar".equalsIgnoreCase(p.getPlayerClass())) count++;
		}
		return count;
	}

	/** set-up players younger than 21 */
	public static int countSetupU21Players(Collection<Player> players) {
		int count = 0;
		for (Player p : players) {
			// A player of exactly 21 is not counted.
			if (isPlayerSetup(p.getId()) && p.getAge() < 21) count++;
		}
		return count;
	}

	/**
	 * The id of the player on the position, 0 when it is empty.
	 */
	public static int findPlayerOnPos(Vector2 pos) {
		for (Map.Entry<Integer, Vector2> e : currentSetup.entrySet()) {
			// Compares positions with Vector2.equals.
			if (e.getValue().equals(pos)) return e.getKey();
		}
		return 0;
	}

	/**
	 * Takes the first scheme whose positions hold every set-up player of the list.
	 */
	public static void findTacticsScheme(List<Player> players) {
		for (String scheme : TacticsSchemeProvider.getTacticsSchemes()) {
			// Checks each player's own saved position, not the map.
			List<Vector2> positions = Arrays.asList(TacticsSchemeProvider.getPlayerPositions(scheme));
			boolean fits = true;
			for (Player p : players) {
				if (p.isSetup() && !positions.contains(p.getPositionOnField())) fits = false;
			}
			// When no scheme fits, tacticsScheme keeps its old value, which may be null.
			if (fits) {
				tacticsScheme = scheme;
				return;
			}
		}
	}

	/**
	 * The map itself, so changes to it change the setup.
	 */
	public static Map<Integer, Vector2> getCurrentSetup() {
		return currentSetup;
	}

	/**
	 * The player on the given position (0 to 10) of the tactics scheme, 0 when it is empty.
	 */
	public static int getPlayerOnPosNo(int posNo) {
		// Needs a scheme first; a posNo outside the scheme's positions throws.
		return findPlayerOnPos(TacticsSchemeProvider.getPlayerPositions(tacticsScheme)[posNo]);
	}

	public static boolean hasScheme() {
		return tacticsScheme != null;
	}

	public static boolean hasSetup() {
		return !currentSetup.isEmpty();
	}

	public static boolean isPlayerSetup(int playerId) {
		return currentSetup.containsKey(playerId);
	}

	/**
	 * The setup the players were saved with, and its tactics scheme.
	 */
	public static void loadSetupFromPlayers(List<Player> players) {
		// Cleared first, so players no longer set up drop out.
		currentSetup.clear();
		for (Player p : players) {
			if (p.isSetup()) currentSetup.put(p.getId(), p.getPositionOnField());
		}
		// The scheme is taken from the players' saved positions, the same ones the map was filled
		// from.
		findTacticsScheme(players);
	}

	public static void removePlayerFrom(int playerId) {
		currentSetup.remove(playerId);
	}

	/**
	 * Puts the player on the position, taking off whoever stood there; with id 0 the position is
	 * only cleared.
	 */
	public static void setupPlayerOnPos(int playerId, Vector2 pos) {
		// Removes through the iterator; removing from the map in this loop would throw
		// ConcurrentModificationException.
		for (Iterator<Vector2> it = currentSetup.values().iterator(); it.hasNext();) {
			if (it.next().equals(pos)) it.remove();
		}
		// Id 0 is never stored, so findPlayerOnPos's 0 keeps meaning "nobody"; a player set up
		// elsewhere moves here, since put replaces his old position.
		if (playerId != 0) currentSetup.put(playerId, pos);
	}
}
