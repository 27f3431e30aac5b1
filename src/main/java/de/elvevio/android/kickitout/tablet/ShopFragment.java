/*
 * Lists every shop item from ShopHolder and shows the team's cash and the number of "ICU" entities
 * in the inventory. update() reads both and updateUI() passes them to the adapter and the text
 * views. Reload messages for shop, inventory or new items trigger updateAsync().
 */
package de.elvevio.android.kickitout.tablet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.adapter.ShopItemAdapter;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.EventType;
import de.elvevio.android.kickitout.game.ShopHolder;
import de.elvevio.android.kickitout.model.Message;
import de.elvevio.android.kickitout.model.ShopItem;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.transport.ConnectivityException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tablet counterpart of ShopActivity: every shop item in one list. A tap on an item opens its
 * detail dialog, from where it is bought.
 */
public class ShopFragment extends BaseKickitoutFragment {

	private ShopItemAdapter adapter;
	private List<ShopItem> shopItems = Collections.emptyList();
	/**
	 * Count of inventory entities of type "ICU", passed to the adapter and shown in its own
	 * counter.
	 */
	private int icu;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = setupLayout(inflater, R.layout.fragment_shop, container);
		adapter = new ShopItemAdapter(myActivity, R.layout.shop_item, new ArrayList<ShopItem>());
		((ListView) v.findViewById(R.id.listview)).setAdapter(adapter);
		return v;
	}

	@Override
	public void onNotificationMessage(Message message) {
		if (myActivity != null && (message.what == EventType.RELOAD_SHOP || message.what == EventType.RELOAD_INVENTORY
				|| message.what == EventType.NEW_ITEM_EXT))
			updateAsync();
		super.onNotificationMessage(message);
	}

	@Override
	protected void update() {
		// On a ConnectivityException an error is shown and shopItems keeps the previous list,
		// empty at first; icu is still counted.
		try {
			shopItems = ShopHolder.getInstance().get();
		} catch (ConnectivityException e) {
			showError(R.string.error_connectivity);
		}
		icu = CachedInventory.getInstance().countInventoryEntityByType("ICU");
		super.update();
	}

	@Override
	protected void updateUI() {
		adapter.setShopItems(shopItems);
		adapter.setIcu(icu);
		// Cash is read from the team at UI time, not in update().
		fillTextView(R.id.inventory_cash, GUITools.formatPrice(getTeam().getCash()));
		fillTextView(R.id.inventory_icu_count, Integer.toString(icu));
		super.updateUI();
	}
}
