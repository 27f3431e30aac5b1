/*
 * Shows one list of clans fetched from the team web service. setMode fetches the list on the
 * activity's background executor using the current login token, then hands the result to the UI
 * thread, which swaps the list in, redraws it and hides the screen's progress bar. The list stays
 * empty until that first load finishes. Each row is inflated from the row layout and filled by a
 * ClanViewProvider.
 */
package de.elvevio.android.kickitout.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.model.Clan;
import de.elvevio.android.kickitout.ui.ClanViewProvider;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.transport.ConnectivityException;

import java.util.Collections;
import java.util.List;

/**
 * One clan list (a page of the clans screen). The rows carry their Clan under R.id.tag_clan
 * for the screen's item click.
 */
public class ClansAdapter extends BaseAdapter {
	private final BaseKickitoutActivity activity;
	private final int rowResource;
	/**
	 * Starts as an empty immutable list, so getCount is 0 before the first load; it is only
	 * replaced, never changed in place.
	 */
	private List<Clan> clans = Collections.emptyList();

	public ClansAdapter(BaseKickitoutActivity activity, int resource, int rowResource) {
		this.activity = activity;
		this.rowResource = rowResource;
	}

	/**
	 * Loads the clans of the list type (one of Settings.CLAN_LIST_TYPES) in the background and
	 * then hides the screen's progress bar.
	 */
	public void setMode(final String mode) {
		activity.executeInBackground(() -> {
			try {
				final List<Clan> loaded = TeamCsvWebservice.getInstance().getClans(LoginTokenProvider.get(), mode);
				// The list field and notifyDataSetChanged are only touched on the UI thread, so
				// the ListView never sees the count change mid-layout.
				activity.runOnUiThread(() -> {
					clans = loaded;
					notifyDataSetChanged();
					View progressBar = activity.findViewById(R.id.list_progressBar);
					// The progress bar is optional, so screens whose layout lacks it still work.
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
				});
			} catch (ConnectivityException e) {
				// On a connectivity failure the previous list stays as it was and the activity
				// shows the warning for the error code.
				activity.showConnectivityWarningUsingHandler(e.getCode());
			}
		});
	}

	@Override
	public int getCount() {
		return clans.size();
	}

	@Override
	public Clan getItem(int position) {
		return clans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(activity).inflate(rowResource, parent, false);
		// The last argument is the 1-based row number, so position 0 is passed as 1.
		new ClanViewProvider(activity, getItem(position), null, position + 1).fillView(view);
		view.setTag(R.id.tag_clan, getItem(position));
		return view;
	}
}
