/*
 * Shows the academy items, rookie points and rookie contracts from the cached inventory, and
 * reloads when an item arrives or the inventory is reloaded. update runs off the UI thread and
 * stores the inventory list and the rookie point count in fields. updateUI then rebuilds the
 * container from those fields. A tapped tile is looked up by the id in its tag: a rookie contract
 * opens the upgrade dialog with the current point count, and any other item opens a detail dialog.
 */
package de.elvevio.android.kickitout.tablet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.EventType;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.Message;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.RookieContractDialog;

import java.util.Collections;
import java.util.List;

/**
 * The academy with the rookie points and the rookie contracts. A tap on a contract offers to
 * upgrade it with rookie points; a tap on another item shows its details.
 */
public class AcademyFragment extends BaseKickitoutFragment implements View.OnClickListener {

	private List<InventoryEntity> inventory = Collections.emptyList();
	private int rookiePoints;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return setupLayout(inflater, R.layout.fragment_academy, container);
	}

	@Override
	public void onNotificationMessage(Message msg) {
		// myActivity is null before attach, so a notification that arrives then is dropped instead
		// of starting an update.
		if (myActivity != null && (msg.what == EventType.NEW_ITEM || msg.what == EventType.RELOAD_INVENTORY))
			updateAsync();
		super.onNotificationMessage(msg);
	}

	@Override
	protected void update() {
		inventory = CachedInventory.getInstance().getInventory();
		// Counted in the same background pass as the list, so the dialog later gets the count that
		// matches the tiles on screen.
		rookiePoints = CachedInventory.getInstance().countInventoryEntityByType("Rookie Point");
		super.update();
	}

	@Override
	protected void updateUI() {
		ViewGroup container = (ViewGroup) getFragmentView().findViewById(R.id.academy_container);
		// Cleared first because updateUI runs on every refresh and would otherwise add the tiles
		// again. The three calls that follow fix the order: academy, then rookie points, then
		// contracts.
		container.removeAllViews();
		fillInventoryEntities(inventory, container, "Academy", this);
		fillInventoryEntities(inventory, container, "Rookie Point", this);
		fillInventoryEntities(inventory, container, "Rookie Contract", this);
		super.updateUI();
	}

	@Override
	public void onClick(View v) {
		// The tag holds the inventory entity id. A missing tag, or an id no longer in the cache,
		// ends the click without any action.
		Integer id = (Integer) v.getTag(R.id.imie_id);
		InventoryEntity ie = id == null ? null : CachedInventory.getInstance().getInventoryEntityById(id);
		if (ie == null)
			return;
		// The contract dialog gets the point count from the last update, the team's prestige and
		// updateAsync as its callback.
		if ("Rookie Contract".equals(ie.getPhysicalEntityType()))
			RookieContractDialog.showRookieContractDialog(myActivity, ie, rookiePoints, this::updateAsync, getTeam().getPrestige());
		else
			DialogTools.showInventoryDetailDialog(myActivity, ie, null);
	}
}
