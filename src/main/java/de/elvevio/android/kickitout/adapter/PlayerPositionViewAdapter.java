package de.elvevio.android.kickitout.adapter;

import android.widget.ArrayAdapter;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.Settings;

/**
 * The first count entries of Settings.PLAYER_POSITIONS by name; the spinner position is the
 * index into Settings.PLAYER_POSITIONS.
 */
public class PlayerPositionViewAdapter extends ArrayAdapter<String> {

	/**
	 * Each of the first count entries of Settings.PLAYER_POSITIONS needs at least two characters;
	 * count above the array length throws ArrayIndexOutOfBoundsException.
	 */
	public PlayerPositionViewAdapter(BaseKickitoutActivity activity, int resource, int count) {
		super(activity, resource);
		for (int i = 0; i < count; i++) {
			// The string is looked up by name, built from the first two characters of the position
			// key.
			add(activity.getString("playerposition_" + Settings.PLAYER_POSITIONS[i].substring(0, 2)));
		}
	}
}
