/*
 * Checks the formations TacticsSchemeProvider lists: each gives 11 spots, with the keeper first at
 * (0, -1) and then one line per number in the name. It also checks that switchScheme moves a
 * lineup map onto the new formation's spots index by index, editing the map in place.
 */
package de.elvevio.android.kickitout.simulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.elvevio.android.kickitout.model.Vector2;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class TacticsSchemeProviderTest {

	@Test
	public void everyFormationHasAKeeperAndItsNumberOfPlayersPerLine() {
		for (String scheme : TacticsSchemeProvider.getTacticsSchemes()) {
			Vector2[] spots = TacticsSchemeProvider.getPlayerPositions(scheme);
			assertEquals(11, spots.length);
			assertEquals(new Vector2(0, -1), spots[0]);
			// "4-2-3-1": 4 spots on one line behind the keeper, then lines of 2, 3 and 1, each further forward
			int i = 1;
			for (String count : scheme.split("-")) {
				int n = Integer.parseInt(count);
				// Each new line starts strictly further forward, at a higher y, than the last spot
				// of the line before.
				assertTrue(scheme, spots[i].y > spots[i - 1].y);
				// The rest of the line shares its first spot's y exactly.
				for (int j = 1; j < n; j++) assertEquals(scheme, spots[i].y, spots[i + j].y, 0);
				i += n;
			}
			// The numbers in the name add up to 10 field players, plus the keeper.
			assertEquals(11, i);
		}
	}

	@Test
	public void switchingTheFormationKeepsEveryPlayerInHisRole() {
		Vector2[] before = TacticsSchemeProvider.getPlayerPositions("4-4-2");
		Vector2[] after = TacticsSchemeProvider.getPlayerPositions("3-5-2");
		Map<Integer, Vector2> setup = new HashMap<Integer, Vector2>();
		// Keys 100 to 110 stand for players; spot i of "4-4-2" must become spot i of "3-5-2".
		for (int i = 0; i < 11; i++) setup.put(100 + i, before[i]);
		TacticsSchemeProvider.switchScheme("4-4-2", "3-5-2", setup);
		for (int i = 0; i < 11; i++) assertEquals(after[i], setup.get(100 + i));
	}
}
