/*
 * Tests SpecialistRating.calculate, which rates the specialists in a map of player to spot for a
 * formation, and isSpecialistEffective, which says whether one specialist counts. The expected
 * ratings are the sums in the comments divided by 95 and rounded down, as 150 / 95 giving 1 shows,
 * with a cap of 5. A keeper counts on the goal spot, a header needs a crosser in the lineup, and
 * enough DEFENDER specialists cancel a man marker.
 */
package de.elvevio.android.kickitout.simulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.Vector2;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class SpecialistRatingTest {

	/**
	 * Health 100 and no boost, so only q and the specialist kind vary between cases.
	 */
	private static Player specialist(String position, String specialist, int q) {
		Player p = PlayerQCalculatorTest.player(position, q, 100, 0, 0);
		p.put("specialist", specialist);
		return p;
	}

	@Test
	public void keeperCountsInGoalAndTheRatingIsCappedAtFive() {
		Map<Player, Vector2> setup = new HashMap<Player, Vector2>();
		// An empty lineup rates 0.
		assertEquals(0, SpecialistRating.calculate(setup, "4-4-2"));
		Player cat = specialist("GOAL", "CAT", 90);
		setup.put(cat, new Vector2(0, -1));
		// (50 + 90) / 95
		assertEquals(1, SpecialistRating.calculate(setup, "4-4-2"));
		assertTrue(SpecialistRating.isSpecialistEffective(setup, "4-4-2", cat, new Vector2(0, -1)));
		// Raising q on a player already in the map changes the next rating: (50 + 900) / 95 = 10,
		// cut to the cap of 5.
		cat.put("q", "900");
		assertEquals(5, SpecialistRating.calculate(setup, "4-4-2"));
	}

	@Test
	public void headersCountOnlyTogetherWithCrossers() {
		Map<Player, Vector2> setup = new HashMap<Player, Vector2>();
		Player header = specialist("FORWARD", "HEADER", 100);
		Vector2 centre = new Vector2(-0.25, 0.5);
		setup.put(header, centre);
		assertFalse(SpecialistRating.isSpecialistEffective(setup, "4-4-2", header, centre));
		assertEquals(0, SpecialistRating.calculate(setup, "4-4-2"));
		// Once a CROSSING midfielder at x 0.6 is in the lineup, the same header becomes effective.
		setup.put(specialist("MIDFIELD", "CROSSING", 100), new Vector2(0.6, 0));
		assertTrue(SpecialistRating.isSpecialistEffective(setup, "4-4-2", header, centre));
		// 50 + min(100, 100) / 2 = 100
		assertEquals(1, SpecialistRating.calculate(setup, "4-4-2"));
	}

	@Test
	public void defendersUseUpWhatManMarkersMayAdd() {
		Map<Player, Vector2> setup = new HashMap<Player, Vector2>();
		Player marker = specialist("BACK", "MAN_MARKER", 100);
		setup.put(marker, new Vector2(-0.6, -0.65));
		// 50 + 100
		assertEquals(1, SpecialistRating.calculate(setup, "4-4-2"));
		// Six DEFENDER specialists at distinct back-line spots use up the man marker's share,
		// bringing the rating to 0 and making him ineffective.
		for (int i = 0; i < 6; i++) setup.put(specialist("BACK", "DEFENDER", 100), new Vector2(i, -0.65));
		assertEquals(0, SpecialistRating.calculate(setup, "4-4-2"));
		assertFalse(SpecialistRating.isSpecialistEffective(setup, "4-4-2", marker, new Vector2(-0.6, -0.65)));
	}
}
