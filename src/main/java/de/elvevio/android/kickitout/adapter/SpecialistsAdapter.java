/*
 * Lists specialist keys but shows their localized names. ArrayAdapter builds the TextView row,
 * then the key's index in Settings.SPECIALISTS picks the string resource at the same index of
 * Settings.SPECIALIST_RESIDS.
 */
package de.elvevio.android.kickitout.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.Settings;

import java.util.Arrays;
import java.util.List;

/**
 * Specialists (keys of Settings.SPECIALISTS) by their names; the row layout is a TextView.
 */
public class SpecialistsAdapter extends ArrayAdapter<String> {
	private final BaseKickitoutActivity activity;

	public SpecialistsAdapter(BaseKickitoutActivity activity, int resource, List<String> specialists) {
		super(activity, resource, specialists);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		int idx = Arrays.asList(Settings.SPECIALISTS).indexOf(getItem(position));
		// A key not found in Settings.SPECIALISTS (index -1) keeps the raw key text that
		// ArrayAdapter set.
		if (idx >= 0) {
			view.setText(activity.getString(Settings.SPECIALIST_RESIDS[idx]));
		}
		return view;
	}
}
