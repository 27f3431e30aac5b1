package de.elvevio.android.kickitout.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The FBSpinner in the small size of the kit, country and emblem pickers.
 */
public class SmallFBSpinner extends FBSpinner {

	/**
	 * Only passes the layout attributes through to FBSpinner.
	 */
	public SmallFBSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
