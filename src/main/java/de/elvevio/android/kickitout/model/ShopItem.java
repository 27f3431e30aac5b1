/*
 * Holds a shop article as string values under fixed keys and reads them as typed values. Price,
 * ICU price and upkeep are read as longs, and building time as int hours.
 */
package de.elvevio.android.kickitout.model;

import java.util.Map;

/**
 * An article of the shop, priced in cash and in ICU.
 */
public class ShopItem extends MapStoredEntity {

	private static final String[] KEYS = { "id", "name", "description", "category", "image", "price", "priceICU",
			"upkeep", "buildingTimeHours", "available" };

	public ShopItem(Map<String, String> values) {
		super(values);
	}

	@Override
	public String[] getSerializationKeys() {
		return KEYS;
	}

	public int getId() {
		return getInt("id");
	}

	public String getName() {
		return get("name");
	}

	public String getDescription() {
		return get("description");
	}

	public String getCategory() {
		return get("category");
	}

	public String getImage() {
		return get("image");
	}

	/**
	 * The cash price; getPriceICU reads the ICU price from its own key.
	 */
	public long getPrice() {
		return getLong("price");
	}

	public long getPriceICU() {
		return getLong("priceICU");
	}

	public long getUpkeep() {
		return getLong("upkeep");
	}

	public int getBuildingTimeHours() {
		return getInt("buildingTimeHours");
	}

	/**
	 * Reads the stored text of available through getBoolean.
	 */
	public boolean isAvailable() {
		return getBoolean("available");
	}
}
