package de.elvevio.android.kickitout.game;

import de.elvevio.android.kickitout.model.InventoryEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * Inventory items that are not owned, only shown (e.g. the content of a surprise pack).
 */
public class DummyInventory extends Inventory {

	/**
	 * An item of the given type and subtype; its name is the type.
	 */
	public static InventoryEntity createDummy(String type, String subtype, int count) {
		// All values are strings, the count included; the id is 0 because the item is not owned.
		Map<String, String> values = new HashMap<String, String>();
		values.put("id", "0");
		values.put("pet", type);
		values.put("name", type);
		values.put("subtype", subtype);
		values.put("count", Integer.toString(count));
		return new InventoryEntity(values);
	}
}
