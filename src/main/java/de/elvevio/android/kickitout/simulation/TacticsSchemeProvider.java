package de.elvevio.android.kickitout.simulation;

import de.elvevio.android.kickitout.model.Vector2;

import java.util.Arrays;
import java.util.Map;

/**
 * The formations and the 11 spots of each, keeper first. Spots with the same index in two
 * formations are the same role, so switching keeps each player in his role.
 */
public class TacticsSchemeProvider {

	/**
	 * Same order as LINES, where a formation's index picks its rows. Each formation must give
	 * exactly 10 spots besides the keeper.
	 */
	private static final String[] SCHEMES = { "4-4-2", "4-3-3", "4-2-4", "3-5-2", "3-4-3", "4-2-3-1", "5-4-1" };

	private static final double GOAL = -1, DEFENSE = -0.65, DEF_MIDFIELD = -0.3, MIDFIELD = 0, OFF_MIDFIELD = 0.25,
			FORWARD = 0.5;

	/** per formation: the y of each line and the x of its spots */
	private static final double[][][] LINES = {
			{ { DEFENSE, -0.6, -0.2, 0.2, 0.6 }, { MIDFIELD, -0.6, -0.2, 0.2, 0.6 }, { FORWARD, -0.25, 0.25 } },
			{ { DEFENSE, -0.6, -0.2, 0.2, 0.6 }, { MIDFIELD, -0.5, 0, 0.5 }, { FORWARD, -0.5, 0, 0.5 } },
			{ { DEFENSE, -0.6, -0.2, 0.2, 0.6 }, { MIDFIELD, -0.25, 0.25 }, { FORWARD, -0.6, -0.2, 0.2, 0.6 } },
			{ { DEFENSE, -0.5, 0, 0.5 }, { MIDFIELD, -0.6, -0.3, 0, 0.3, 0.6 }, { FORWARD, -0.25, 0.25 } },
			{ { DEFENSE, -0.5, 0, 0.5 }, { MIDFIELD, -0.6, -0.2, 0.2, 0.6 }, { FORWARD, -0.5, 0, 0.5 } },
			{ { DEFENSE, -0.6, -0.2, 0.2, 0.6 }, { DEF_MIDFIELD, -0.25, 0.25 }, { OFF_MIDFIELD, -0.5, 0, 0.5 },
					{ FORWARD, 0 } },
			{ { DEFENSE, -0.6, -0.3, 0, 0.3, 0.6 }, { MIDFIELD, -0.6, -0.2, 0.2, 0.6 }, { FORWARD, 0 } } };

	public static String[] getTacticsSchemes() {
		return SCHEMES;
	}

	/** -1 for an unknown formation */
	public static int getTacticsSchemeIndex(String scheme) {
		return Arrays.asList(SCHEMES).indexOf(scheme);
	}

	/** a new array of new spots; an unknown formation gives those of 4-4-2 */
	public static Vector2[] getPlayerPositions(String scheme) {
		Vector2[] result = new Vector2[11];
		result[0] = new Vector2(0, GOAL);
		int i = 1;
		// An unknown formation's index -1 is raised to 0, which is 4-4-2.
		for (double[] line : LINES[Math.max(0, getTacticsSchemeIndex(scheme))]) {
			for (int j = 1; j < line.length; j++) {
				// The first value of a row is its y; the rest are the x values of its spots, in
				// the listed order.
				result[i++] = new Vector2(line[j], line[0]);
			}
		}
		return result;
	}

	/** moves every player of the set-up (player id to spot) from his spot in one formation to the same one in the other */
	public static void switchScheme(String from, String to, Map<Integer, Vector2> setup) {
		Vector2[] before = getPlayerPositions(from);
		Vector2[] after = getPlayerPositions(to);
		for (Map.Entry<Integer, Vector2> e : setup.entrySet()) {
			// Found by exact equality with the formation's spots. A player standing anywhere else
			// keeps his spot.
			int i = Arrays.asList(before).indexOf(e.getValue());
			if (i >= 0) e.setValue(after[i]);
		}
	}
}
