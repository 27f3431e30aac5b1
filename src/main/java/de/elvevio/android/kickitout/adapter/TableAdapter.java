/*
 * Feeds table entries to a list. For each position, a TableEntryViewProvider gets the own team,
 * the position, the entry and the click listener. It then either creates its own row view
 * (resource 0) or fills a row inflated from the given layout. Item ids are team ids.
 */
package de.elvevio.android.kickitout.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.model.TableEntry;
import de.elvevio.android.kickitout.ui.TableEntryViewProvider;

import java.util.Collections;
import java.util.List;

/**
 * The table of a league or tournament, one row per place. Resource 0 takes the rows' own
 * layout. The places are coloured by the server's place type.
 */
public class TableAdapter extends BaseAdapter {
	private final BaseKickitoutActivity activity;
	private final int resource;
	private final View.OnClickListener listener;
	/**
	 * Empty list until setTable is called, so getCount is 0 before any data arrives.
	 */
	private List<TableEntry> table = Collections.emptyList();

	public TableAdapter(BaseKickitoutActivity activity, int resource, View.OnClickListener listener) {
		this.activity = activity;
		this.resource = resource;
		this.listener = listener;
	}

	/**
	 * Replaces the list without notifying observers; a caller that wants the rows redrawn calls
	 * notifyDataSetChanged itself.
	 */
	public void setTable(List<TableEntry> table) {
		this.table = table;
	}

	@Override
	public int getCount() {
		return table.size();
	}

	@Override
	public TableEntry getItem(int position) {
		return table.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getTeamId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TableEntryViewProvider provider = new TableEntryViewProvider(activity.getTeam(), position, 0, 0, getItem(position), listener);
		if (resource == 0) {
			return provider.createView(activity.getLayoutInflater());
		}
		View view = LayoutInflater.from(activity).inflate(resource, parent, false);
		provider.fillView(view);
		return view;
	}
}
