package de.elvevio.android.kickitout.game;

import android.text.TextUtils;
import android.util.Log;

import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's inventory as last loaded from the server; the queries are those of Inventory.
 */
public class CachedInventory extends Inventory {

	/**
	 * Milliseconds, so four minutes, like the team.
	 */
	private static final long INVENTORY_UPDATE_INTERVAL = 4 * 60 * 1000;

	private static final CachedInventory instance = new CachedInventory();

	private long lastUpdate = 0l;

	public static CachedInventory getInstance() {
		return instance;
	}

	/**
	 * Reloads first when nothing was loaded yet or the interval has passed.
	 */
	@Override
	public List<InventoryEntity> getInventory() {
		// Without a login token nothing loads, the time stays 0, and each call tries again.
		if (lastUpdate == 0l || System.currentTimeMillis() - lastUpdate > INVENTORY_UPDATE_INTERVAL) {
			updateInventoryFromServer();
		}
		return inventory;
	}

	/**
	 * Without a login token nothing is fetched.
	 */
	public synchronized void updateInventoryFromServer() {
		String loginToken = LoginTokenProvider.get();
		// Neither the list nor the time changes, so the old inventory stays.
		if (TextUtils.isEmpty(loginToken)) return;
		inventory = TeamCsvWebservice.getInstance().getInventory(loginToken);
		lastUpdate = System.currentTimeMillis();
		Log.d("KiO", "updated inventory, " + inventory.size() + " items");
	}

	/**
	 * Drops an item that the server has consumed, without a reload; the list is replaced, not
	 * changed, so readers iterating the old one are not disturbed.
	 */
	public synchronized void removeLocally(InventoryEntity entity) {
		List<InventoryEntity> items = new ArrayList<InventoryEntity>(inventory);
		// Uses equals and removes only the first equal item.
		items.remove(entity);
		inventory = items;
	}
}
