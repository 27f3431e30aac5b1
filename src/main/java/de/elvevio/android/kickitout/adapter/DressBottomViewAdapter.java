package de.elvevio.android.kickitout.adapter;

import android.content.Context;

/**
 * The shorts colours: the same Settings.COLORS swatches as the shirt.
 */
public class DressBottomViewAdapter extends DressTopViewAdapter {

	/**
	 * Nothing is overridden, so positions match DressTopViewAdapter's.
	 */
	public DressBottomViewAdapter(Context context, int resource) {
		super(context, resource);
	}
}
