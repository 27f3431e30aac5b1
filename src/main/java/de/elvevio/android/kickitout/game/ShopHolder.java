package de.elvevio.android.kickitout.game;

import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.model.ShopItem;
import de.elvevio.android.kickitout.webservice.ShopCsvWebservice;

import java.util.List;

/**
 * The items of the shop.
 */
public class ShopHolder extends CacheableObjectHolder<List<ShopItem>> {

	private static final ShopHolder instance = new ShopHolder();

	public static ShopHolder getInstance() {
		return instance;
	}

	@Override
	protected List<ShopItem> fetchObject() {
		return ShopCsvWebservice.getInstance().getShopItems(LoginTokenProvider.get());
	}

	/**
	 * Whether the shop offers a stadium after the one the team has.
	 */
	public boolean canExpandStadium() {
		// Needs the team's stadium in CachedInventory; its subtype picks the next stadium.
		return getNextStadium(CachedInventory.getInstance().findStadium().getSubtype()) != null;
	}

	/**
	 * Stadiums are named "stadium_" plus their subtype; the next one has the subtype plus one.
	 * Null when the shop was not loaded or has no such stadium.
	 */
	public ShopItem getNextStadium(String subtype) {
		List<ShopItem> items = getCached();
		// Never loads the shop; before the first load there is no next stadium.
		if (items == null) return null;
		String name;
		try {
			// Subtype "3" looks for "stadium_4". A non-numeric subtype has no next stadium.
			name = "stadium_" + (Integer.parseInt(subtype) + 1);
		} catch (NumberFormatException e) {
			return null;
		}
		for (ShopItem item : items) {
			if (name.equals(item.getName())) return item;
		}
		return null;
	}
}
