/*
 * Tests the static formation held by CurrentSetupHolder, which maps field positions (Vector2) to
 * player ids. Each position holds at most one player, and placing a player elsewhere moves him.
 * The age counts consider only players placed in the formation. Because the state is static, each
 * test clears it first.
 */
package de.elvevio.android.kickitout.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.Vector2;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CurrentSetupHolderTest {

	/**
	 * Builds a Player from the same string map of values the model is constructed from, here only
	 * id and age.
	 */
	private static Player player(int id, int age) {
		Map<String, String> values = new HashMap<String, String>();
		values.put("id", Integer.toString(id));
		values.put("age", Integer.toString(age));
		return new Player(values);
	}

	@Test
	public void aPositionHoldsOnePlayerAndIdZeroEmptiesIt() {
		CurrentSetupHolder.clearCurrentSetup();
		Vector2 goal = new Vector2(0, -1);
		CurrentSetupHolder.setupPlayerOnPos(1, goal);
		CurrentSetupHolder.setupPlayerOnPos(2, new Vector2(0.5, -0.6));
		// Placing player 2 on the goal pushes player 1 out, and player 2's earlier position
		// becomes empty (id 0).
		CurrentSetupHolder.setupPlayerOnPos(2, goal);

		assertEquals(2, CurrentSetupHolder.findPlayerOnPos(goal));
		assertFalse(CurrentSetupHolder.isPlayerSetup(1));
		assertEquals(0, CurrentSetupHolder.findPlayerOnPos(new Vector2(0.5, -0.6)));

		// Putting id 0 on a position empties it. With the only placed player gone, hasSetup
		// reports no formation.
		CurrentSetupHolder.setupPlayerOnPos(0, goal);
		assertEquals(0, CurrentSetupHolder.findPlayerOnPos(goal));
		assertFalse(CurrentSetupHolder.hasSetup());
	}

	@Test
	public void ageGroupsCountOnlySetUpPlayers() {
		CurrentSetupHolder.clearCurrentSetup();
		// The ages are 20, 19, 33, 32 and 18, and players 1, 3, 4 and 5 are placed. U21 counts 20
		// and 18, giving 2, because 19 belongs to player 2, who is not placed. O32 counts only 33,
		// giving 1, so an age of exactly 32 is not counted.
		List<Player> squad = Arrays.asList(player(1, 20), player(2, 19), player(3, 33), player(4, 32), player(5, 18));
		CurrentSetupHolder.setupPlayerOnPos(1, new Vector2(0, -1));
		CurrentSetupHolder.setupPlayerOnPos(3, new Vector2(0, -0.6));
		CurrentSetupHolder.setupPlayerOnPos(4, new Vector2(0, 0));
		CurrentSetupHolder.setupPlayerOnPos(5, new Vector2(0, 0.5));

		assertTrue(CurrentSetupHolder.isPlayerSetup(5));
		assertEquals(2, CurrentSetupHolder.countSetupU21Players(squad));
		assertEquals(1, CurrentSetupHolder.countSetupO32Players(squad));
	}
}
