/*
 * Adapts a list of TeamBuddy entries for a list view, using two lists. setBuddies replaces
 * buddies. shownBuddies is a copy taken at construction and at each notify call, and it is what
 * getCount, getItem and getView read. The view therefore keeps a consistent snapshot between
 * notifications. Button and checkbox flags apply to rows built after they are set.
 */
package de.elvevio.android.kickitout.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.model.TeamBuddy;
import de.elvevio.android.kickitout.ui.BuddyViewProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The buddy list. setBuddies may run off the UI thread, so the shown list only takes the new
 * buddies when the list is notified.
 */
public class BuddyAdapter extends BaseAdapter {
	private final BaseKickitoutActivity activity;
	private final int resource;
	private List<TeamBuddy> buddies;
	private List<TeamBuddy> shownBuddies;
	private boolean showButtons;
	private boolean showCheckboxes;

	public BuddyAdapter(BaseKickitoutActivity activity, int resource, List<TeamBuddy> buddies) {
		this.activity = activity;
		this.resource = resource;
		this.buddies = buddies;
		// A copy, so later changes to the caller's list do not reach the shown rows until a notify
		// call.
		this.shownBuddies = new ArrayList<TeamBuddy>(buddies);
	}

	public void setBuddies(List<TeamBuddy> buddies) {
		this.buddies = buddies;
	}

	public void setShowButtons(boolean showButtons) {
		this.showButtons = showButtons;
	}

	public void setShowCheckboxes(boolean showCheckboxes) {
		this.showCheckboxes = showCheckboxes;
	}

	@Override
	public void notifyDataSetChanged() {
		// The copy is taken before the base notify so the view's re-query sees the new count and
		// rows together.
		shownBuddies = new ArrayList<TeamBuddy>(buddies);
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		shownBuddies = new ArrayList<TeamBuddy>(buddies);
		super.notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		return shownBuddies.size();
	}

	@Override
	public TeamBuddy getItem(int position) {
		return shownBuddies.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are buddy ids.
		return getItem(position).getBuddyId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No convertView reuse: each row is inflated fresh and filled by BuddyViewProvider with
		// the current flags.
		View view = LayoutInflater.from(activity).inflate(resource, parent, false);
		new BuddyViewProvider(activity.getTeam(), getItem(position), showCheckboxes, showButtons, null).fillView(view);
		return view;
	}
}
