/*
 * Tests Inventory's static upgrade-cost table and the lookups it runs over its inventory list of
 * InventoryEntity items. Each item is built from a string map of pet, count and opt1.
 */
package de.elvevio.android.kickitout.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.elvevio.android.kickitout.model.InventoryEntity;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class InventoryTest {

	private static InventoryEntity item(String pet, int count, String opt1) {
		Map<String, String> values = new HashMap<String, String>();
		values.put("pet", pet);
		values.put("count", Integer.toString(count));
		values.put("opt1", opt1);
		return new InventoryEntity(values);
	}

	@Test
	public void rookieContractUpgradeCostsByContractAndFourteenWithTheFlag() {
		// The type is matched without regard to case ("SILVER" gives 7). Gold specialist gives 14,
		// platinum specialist 58, and bronze 0.
		assertEquals(7, Inventory.calcRookieContractUpgradeCost("SILVER", false));
		assertEquals(14, Inventory.calcRookieContractUpgradeCost("gold_specialist", false));
		assertEquals(58, Inventory.calcRookieContractUpgradeCost("platinum_specialist", false));
		assertEquals(0, Inventory.calcRookieContractUpgradeCost("bronze", false));
		// With the flag set the cost is 14, even for silver, whose own cost is 7.
		assertEquals(14, Inventory.calcRookieContractUpgradeCost("silver", true));
	}

	@Test
	public void lookUpsFindStadiumSeatsCoachAndCountsByType() {
		// An empty anonymous subclass gives an instance whose list starts empty. The test then
		// fills that list directly.
		Inventory inventory = new Inventory() {};
		assertEquals(0, inventory.getStadiumSeats());
		// With no Stadium item there are 0 seats, and the stands still read 1000.
		assertEquals(1000, inventory.getStadiumStands());
		assertFalse(inventory.hasCoach());
		// The seat count comes from the Stadium item's opt1, 5000 here.
		inventory.inventory.add(item("Stadium", 1, "5000"));
		inventory.inventory.add(item("Coach", 1, "0"));
		inventory.inventory.add(item("Beer", 3, "0"));
		inventory.inventory.add(item("Beer", 2, "0"));
		assertEquals(5000, inventory.getStadiumSeats());
		assertTrue(inventory.hasCoach());
		// Counts are summed over all items of a type, so the two Beer items give 3 + 2 = 5. A type
		// that is absent gives 0.
		assertEquals(5, inventory.countInventoryEntityByType("Beer"));
		assertEquals(0, inventory.countInventoryEntityByType("Scout"));
	}
}
