/*
 * Lists mentor teams by name in plain one-line rows, on top of ArrayAdapter's own storage.
 */
package de.elvevio.android.kickitout.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.elvevio.android.kickitout.model.Team;

import java.util.List;

/**
 * The teams that offer mentoring, by name.
 */
public class MentorTeamAdapter extends ArrayAdapter<Team> {

	public MentorTeamAdapter(Context context, List<Team> mentors) {
		super(context, android.R.layout.simple_list_item_1, mentors);
	}

	/**
	 * A null list (not loaded) shows no teams.
	 */
	public void setMentors(List<Team> mentors) {
		// Clearing first means a null list leaves the adapter empty rather than keeping old teams.
		clear();
		if (mentors != null) {
			addAll(mentors);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		// The row text is set to the team's name, not the ArrayAdapter default of toString.
		view.setText(getItem(position).getName());
		return view;
	}
}
