package de.elvevio.android.kickitout.simulation;

import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.Vector2;

import java.util.Map;

/**
 * The specialist rating (0 to 5) of a line-up: what its specialists add where they stand.
 */
public class SpecialistRating {

	private static final int CATS = 0, HEADERS = 1, CROSSES = 2, MAN_MARKERS = 3, DEFENDERS = 4, COUNTER_ACES = 5,
			PLAYMAKERS = 6;

	/**
	 * The group a specialist counts for at a spot and his rounded game quality there (counter
	 * aces between y 0.25 and 0.5 half, playmakers a half on DEF_MIDFIELD and a half for |x| >
	 * 0.5), or null where his specialism does not count.
	 */
	private static int[] contribution(Player player, Vector2 position) {
		// Rounded once, so every group adds whole numbers: 44.2 counts as 44.
		int q = (int) Math.round(PlayerQCalculator.calculatePlayerGameQuality(null, player, position));
		// Branches are tried in order and the first match wins, so a specialist in two fields
		// counts only for the earlier group.
		if (player.isCatSpecialist() && position.y <= -1 && position.x == 0)
			return new int[] { CATS, q };
		if (player.isHeaderSpecialist() && Math.abs(position.x) <= 0.3f && position.y > -1)
			return new int[] { HEADERS, q };
		if (player.isCrossingSpecialist() && position.x != 0)
			return new int[] { CROSSES, q };
		if (player.isManToManMarkerSpecialist() && position.y < 0)
			return new int[] { MAN_MARKERS, q };
		// Defenders are caught before counter aces and playmakers, whatever their spot.
		if (player.isDefender())
			return new int[] { DEFENDERS, q };
		if (player.isCounterAce() && position.y >= 0.25)
			return new int[] { COUNTER_ACES, position.y >= 0.5 ? q : q / 2 };
		if (player.isPlaymaker() && position.y < 0.5 && position.y > -0.5) {
			if ("DEF_MIDFIELD".equals(player.getPlayerPosition()))
				q /= 2;
			// Both halvings stack, so a defensive midfielder out wide adds a quarter: 45, then 22,
			// then 11.
			if (Math.abs(position.x) > 0.5)
				q /= 2;
			return new int[] { PLAYMAKERS, q };
		}
		return null;
	}

	private static int[] sums(Map<Player, Vector2> positions) {
		int[] sums = new int[7];
		for (Map.Entry<Player, Vector2> e : positions.entrySet()) {
			int[] c = contribution(e.getKey(), e.getValue());
			if (c != null) sums[c[0]] += c[1];
		}
		return sums;
	}

	/**
	 * 50 plus the keepers plus at most 400 from the others, divided by 95, at most 5. Headers and
	 * crosses count only together (the weaker sum, halved, at most 600); man markers only up to
	 * 550 minus the defenders; counter aces at most 200.
	 */
	public static int calculate(Map<Player, Vector2> positions, String tactic) {
		int[] s = sums(positions);
		int q = 50 + s[CATS];
		// The weaker sum decides: headers 300 and crosses 100 give 50.
		int headersAndCrosses = Math.min(Math.min(s[HEADERS], s[CROSSES]) / 2, 600);
		q += Math.min(400, headersAndCrosses + Math.min(s[MAN_MARKERS], Math.max(0, 550 - s[DEFENDERS]))
				+ Math.min(s[COUNTER_ACES], 200) + s[PLAYMAKERS]);
		// Integer division: 50 + 60 from keepers + 400 from the others = 510 gives 5. Any total up
		// to 94 gives 0.
		return Math.min(5, q / 95);
	}

	/**
	 * Whether the player's specialism adds to the rating at this spot of the line-up: defenders
	 * never do (they only lower what man markers may add), headers only with a counting crosser
	 * and crossers only with a counting header, man markers only while the defenders stay below 550.
	 */
	public static boolean isSpecialistEffective(Map<Player, Vector2> setup, String tactic, Player player, Vector2 position) {
		int[] c = contribution(player, position);
		// A group member whose rounded quality is 0 adds nothing, so he does not count as
		// effective.
		if (c == null || c[0] == DEFENDERS || c[1] == 0) return false;
		int[] s = sums(setup);
		if (c[0] == HEADERS) return s[CROSSES] > 0;
		if (c[0] == CROSSES) return s[HEADERS] > 0;
		if (c[0] == MAN_MARKERS) return s[DEFENDERS] < 550;
		return true;
	}
}
