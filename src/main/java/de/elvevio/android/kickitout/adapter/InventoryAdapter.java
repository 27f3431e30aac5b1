/*
 * Lists inventory entities narrowed by an optional category filter. Every setter that changes the
 * source list, the filter key or the InventoryFilter rebuilds filteredEntities at once, and all
 * counts, items and ids come from that list. Each row is filled by an InventoryEntityViewProvider
 * using the team's current cash. The row also carries its entity for the list's item click and can
 * hide its upkeep label.
 */
package de.elvevio.android.kickitout.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.ui.InventoryEntityViewProvider;
import de.elvevio.android.tools.InventoryFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * The inventory entities of the current filter (comma-separated category keys). The rows carry
 * their entity under R.id.item_inventoryentity for the screen's item click.
 */
public class InventoryAdapter extends BaseAdapter {
	private final BaseKickitoutActivity activity;
	private final int resource;
	private List<InventoryEntity> inventoryEntities;
	/**
	 * Cleared and refilled in place by filter(), so it always reflects the latest inputs; it is
	 * never null.
	 */
	private final List<InventoryEntity> filteredEntities = new ArrayList<InventoryEntity>();
	private String currentFilter;
	private InventoryFilter inventoryFilter;
	private boolean showUpkeep = true;

	public InventoryAdapter(BaseKickitoutActivity activity, int resource, List<InventoryEntity> inventoryEntities) {
		this.activity = activity;
		this.resource = resource;
		this.inventoryEntities = inventoryEntities;
		// Filtering in the constructor makes getCount correct before any setter is called.
		filter();
	}

	public void setInventoryEntities(List<InventoryEntity> inventoryEntities) {
		this.inventoryEntities = inventoryEntities;
		filter();
	}

	public void setCurrentFilter(String currentFilter) {
		this.currentFilter = currentFilter;
		filter();
	}

	public void setInventoryFilter(InventoryFilter inventoryFilter) {
		this.inventoryFilter = inventoryFilter;
		filter();
	}

	public void setShowUpkeep(boolean showUpkeep) {
		// Does not refilter or notify; it only affects rows built by later getView calls.
		this.showUpkeep = showUpkeep;
	}

	/**
	 * Without a filter every entity is shown; no inventory yet (null) shows none.
	 */
	private void filter() {
		filteredEntities.clear();
		if (inventoryEntities == null) {
			return;
		}
		for (InventoryEntity ie : inventoryEntities) {
			// Both an InventoryFilter and a filter key are needed before anything is excluded. For
			// example, with a key set but no InventoryFilter, every entity is still shown.
			if (inventoryFilter == null || currentFilter == null
					|| inventoryFilter.acceptsPhysicalEntityType(ie.getPhysicalEntityType(), ie.getSubtype(), currentFilter)) {
				filteredEntities.add(ie);
			}
		}
	}

	@Override
	public int getCount() {
		return filteredEntities.size();
	}

	@Override
	public InventoryEntity getItem(int position) {
		return filteredEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The entity's own id is used, so an entity keeps its id when filtering moves its
		// position.
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InventoryEntity ie = getItem(position);
		View view = LayoutInflater.from(activity).inflate(resource, parent, false);
		// The team's current cash is read each time a row is built, so a redraw picks up cash
		// changes.
		new InventoryEntityViewProvider(activity, ie, resource, 0, activity.getTeam().getCash(), null).fillView(view);
		// the provider makes the row clickable; the list's item click handles it instead
		view.setClickable(false);
		view.setTag(R.id.item_inventoryentity, ie);
		View upkeep = view.findViewById(R.id.item_imie_upkeep_label);
		// Rows whose layout has no upkeep label are left as they are.
		if (!showUpkeep && upkeep != null) {
			upkeep.setVisibility(View.GONE);
		}
		return view;
	}
}
