package de.elvevio.android.kickitout.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The tactic schemes the team may choose, such as "4-4-2".
 */
public class TacticsSchemeViewAdapter extends ArrayAdapter<String> {

	public TacticsSchemeViewAdapter(Context context, int resource, String[] schemes) {
		// ArrayAdapter keeps the array as a fixed-size list, so add, remove and clear throw
		// UnsupportedOperationException.
		super(context, resource, schemes);
	}
}
