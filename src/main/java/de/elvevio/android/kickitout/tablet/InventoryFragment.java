/*
 * Shows the team's inventory from CachedInventory as a list, with a no-result hint when it is
 * empty and the total daily upkeep below it. update() copies the cached inventory into a field
 * that updateUI() hands to the adapter. Messages about new items, team reloads or inventory
 * reloads trigger updateAsync(). A tap opens a detail dialog whose use action goes through
 * listener; on success that listener polls events and reloads, and the refresh runnable the dialog
 * returned is run by each updateUI() so the open dialog follows the reload.
 */
package de.elvevio.android.kickitout.tablet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import de.elvevio.android.kickitout.InventoryEntityActivator;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.adapter.InventoryAdapter;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.EventType;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.Message;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.tools.InventoryEntityUseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tablet counterpart of InventoryActivity: the team's items in one list. A tap opens the item's
 * detail dialog, whose use button activates the item.
 */
public class InventoryFragment extends BaseKickitoutFragment implements AdapterView.OnItemClickListener {

	private InventoryAdapter adapter;
	/**
	 * Starts as an empty list so that isEmpty() in updateUI() works before the first update().
	 */
	private List<InventoryEntity> inventory = Collections.emptyList();
	private InventoryEntityActivator activator;
	/**
	 * Set by each item click and never cleared here, so updateUI() always runs the runnable of the
	 * most recently opened dialog.
	 */
	private Runnable updateDlgRunnable;

	/**
	 * Returns 1 at once, before the activation result is known; the outcome only shows through the
	 * reload and the callback.
	 */
	private final InventoryEntityUseListener listener = (entity, cost, reason, callback) -> {
		activator.activate(entity, (e, ret) -> {
			if (ret > 0) {
				// Only a positive result counts as success; events are polled first so the reload
				// sees the server's new state.
				myActivity.pollAndHandleEventsNow();
				updateAsync();
			}
			// The dialog's callback runs on the UI thread whether or not the activation succeeded.
			if (callback != null)
				myActivity.runOnUiThread(callback);
		}, cost, reason);
		return 1;
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = setupLayout(inflater, R.layout.fragment_inventory, container);
		adapter = new InventoryAdapter(myActivity, R.layout.inventoryitemlistitem, new ArrayList<InventoryEntity>());
		ListView listView = (ListView) v.findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// listener uses activator, so item use works only once the view has been created.
		activator = new InventoryEntityActivator(myActivity);
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		updateDlgRunnable = DialogTools.showInventoryDetailDialog(myActivity, adapter.getItem(position), listener);
	}

	@Override
	public void onNotificationMessage(Message message) {
		if (myActivity != null && (message.what == EventType.NEW_ITEM || message.what == EventType.NEW_ITEM_EXT
				|| message.what == EventType.RELOAD_TEAM || message.what == EventType.RELOAD_INVENTORY))
			updateAsync();
		super.onNotificationMessage(message);
	}

	@Override
	protected void update() {
		inventory = CachedInventory.getInstance().getInventory();
		super.update();
	}

	@Override
	protected void updateUI() {
		adapter.setInventoryEntities(inventory);
		adapter.notifyDataSetChanged();
		if (inventory.isEmpty())
			showView(R.id.inventory_no_result);
		else
			vanishView(R.id.inventory_no_result);
		fillTextView(R.id.inventory_daily_upkeep, getString(R.string.games_dailyupkeep) + ": "
				+ GUITools.formatPrice(CachedInventory.getInstance().calcTotalUpkeep()));
		// an open detail dialog shows the reloaded item
		if (updateDlgRunnable != null)
			updateDlgRunnable.run();
		super.updateUI();
	}
}
