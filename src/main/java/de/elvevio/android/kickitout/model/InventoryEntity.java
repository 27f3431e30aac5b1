package de.elvevio.android.kickitout.model;

import java.util.Map;

/**
 * An item of an inventory; pet is its type ("Stadium", "Scout", "Coach", ...), opt1 to opt5
 * depend on the type, buildingtime is in seconds, validity in epoch ms.
 */
public class InventoryEntity extends MapStoredEntity {

	private static final String[] KEYS = { "id", "pet", "name", "subtype", "count", "opt1", "opt2", "opt3", "opt4",
			"opt5", "upkeep", "workers", "buildingtime", "icu", "code", "validity" };

	/**
	 * Accepts any value type; each is turned into text with String.valueOf.
	 */
	public InventoryEntity(Map<String, ?> values) {
		super(values);
	}

	@Override
	public String[] getSerializationKeys() {
		return KEYS;
	}

	public int getId() {
		return getInt("id");
	}

	public String getPhysicalEntityType() {
		return get("pet");
	}

	public String getName() {
		return get("name");
	}

	public String getSubtype() {
		return get("subtype");
	}

	public int getCount() {
		return getInt("count");
	}

	public int getOpt1() {
		return getInt("opt1");
	}

	public long getOpt2() {
		// opt2 is read as a long, unlike the other opt columns here.
		return getLong("opt2");
	}

	public int getOpt3() {
		return getInt("opt3");
	}

	public long getUpkeep() {
		return getLong("upkeep");
	}

	/** seconds left */
	public int getBuildingTime() {
		return getInt("buildingtime");
	}

	/** hours left, rounded up */
	public int getBuildingTimeHours() {
		// Rounds up: 3600 s gives 1, 3601 s gives 2, 0 gives 0.
		return (getBuildingTime() + 3599) / 3600;
	}

	public int getIcu() {
		return getInt("icu");
	}

	public long getValidity() {
		return getLong("validity");
	}
}
