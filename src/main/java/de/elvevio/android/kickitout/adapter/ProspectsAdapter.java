package de.elvevio.android.kickitout.adapter;

import android.content.Context;

import de.elvevio.android.tools.GUITools;

/**
 * The number of plus signs (prospects) a scout search asks for, shown as "+", "++", ...; the
 * first entry (none) asks for any player.
 */
public class ProspectsAdapter extends IntValuesAdapter {

	public ProspectsAdapter(Context context, int resource) {
		super(context, resource);
		// The position equals the number of plus signs, 0 to 3.
		setValues(new int[] { 0, 1, 2, 3 });
	}

	public int getPlusSigns(int position) {
		return getValue(position);
	}

	@Override
	public String getItem(int position) {
		// E.g. position 2 shows "++".
		return GUITools.multipleChars('+', getValue(position));
	}
}
