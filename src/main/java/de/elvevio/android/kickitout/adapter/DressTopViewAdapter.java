package de.elvevio.android.kickitout.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.elvevio.android.kickitout.Settings;
import de.elvevio.android.tools.RGB;

/**
 * The shirt colours Settings.COLORS, each shown as a swatch; the spinner position is the index
 * into Settings.COLORS, and getPosition(colour) finds it back.
 */
public class DressTopViewAdapter extends ArrayAdapter<String> {

	public DressTopViewAdapter(Context context, int resource) {
		super(context, resource, Settings.COLORS);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// null instead of convertView: every swatch gets a fresh view.
		TextView view = (TextView) super.getView(position, null, parent);
		view.setText("");
		// The OR sets full alpha: 0x336699 becomes 0xff336699.
		view.setBackgroundColor(0xff000000 | new RGB(getItem(position)).toInt());
		return view;
	}
}
