/*
 * Shows tournaments as rows of name and trophy. getView inflates the given layout, then fills
 * tvName with the name and imgTrophy with the drawable the activity picks for that tournament.
 */
package de.elvevio.android.kickitout.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.model.Tournament;

import java.util.ArrayList;
import java.util.List;

/**
 * Tournaments (or leagues) by name and trophy.
 */
public class TournamentTitlesAdapter extends ArrayAdapter<Tournament> {
	private final BaseKickitoutActivity activity;
	private final int resource;

	public TournamentTitlesAdapter(BaseKickitoutActivity activity, int resource, int textViewResourceId,
			List<? extends Tournament> tournaments) {
		// Copying into a new ArrayList lets a list of any Tournament subtype be passed, and keeps
		// ArrayAdapter's add or clear away from the caller's list.
		super(activity, resource, textViewResourceId, new ArrayList<Tournament>(tournaments));
		this.activity = activity;
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Tournament tournament = getItem(position);
		View view = LayoutInflater.from(activity).inflate(resource, parent, false);
		((TextView) view.findViewById(R.id.tvName)).setText(tournament.getName());
		((ImageView) view.findViewById(R.id.imgTrophy)).setImageDrawable(activity.getTrophyDrawable(tournament));
		return view;
	}
}
