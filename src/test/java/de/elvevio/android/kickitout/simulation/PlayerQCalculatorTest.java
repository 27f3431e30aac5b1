/*
 * Checks PlayerQCalculator.calculatePlayerGameQuality against hand-worked numbers: q plus a boost
 * that has not expired, scaled by health as a percentage and then by how well the given spot suits
 * the player's position.
 */
package de.elvevio.android.kickitout.simulation;

import static org.junit.Assert.assertEquals;

import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.Vector2;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class PlayerQCalculatorTest {

	/**
	 * Builds a Player from the string map it is read from; SpecialistRatingTest reuses this
	 * helper, so its keys and argument order are shared.
	 */
	static Player player(String position, int q, int health, int boost, long boostValidity) {
		Map<String, String> values = new HashMap<String, String>();
		values.put("playerPosition", position);
		values.put("q", Integer.toString(q));
		values.put("health", Integer.toString(health));
		values.put("boost", Integer.toString(boost));
		values.put("boostValidity", Long.toString(boostValidity));
		return new Player(values);
	}

	@Test
	public void qualityIsQPlusValidBoostScaledByHealthAndFitOfTheSpot() {
		// One minute ahead keeps the boost valid for the whole run.
		long future = System.currentTimeMillis() + 60000;
		Player defender = player("BACK", 60, 80, 5, future);
		Vector2 defense = new Vector2(-0.2, -0.65);
		// (60 + 5) * 80 / 100 = 52 on a back-line spot; the null spot on the next line must count
		// as a full fit too.
		assertEquals(52, PlayerQCalculator.calculatePlayerGameQuality(null, defender, defense), 1e-9);
		assertEquals(52, PlayerQCalculator.calculatePlayerGameQuality(null, defender, null), 1e-9);
		// one line forward (defensive midfield): 85 %
		assertEquals(44.2, PlayerQCalculator.calculatePlayerGameQuality(null, defender, new Vector2(0, -0.3)), 1e-9);
		// a field player in goal: 10 %
		assertEquals(5.2, PlayerQCalculator.calculatePlayerGameQuality(null, defender, new Vector2(0, -1)), 1e-9);
		// an expired boost does not count
		Player expired = player("BACK", 60, 80, 5, System.currentTimeMillis() - 1000);
		// 60 * 80 / 100 = 48, the earlier 52 minus the 5 * 0.8 the boost added.
		assertEquals(48, PlayerQCalculator.calculatePlayerGameQuality(null, expired, defense), 1e-9);
	}
}
