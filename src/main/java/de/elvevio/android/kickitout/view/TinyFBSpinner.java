package de.elvevio.android.kickitout.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The FBSpinner in the tiny size of the ticket price pickers.
 */
public class TinyFBSpinner extends FBSpinner {

	/**
	 * Only passes the layout attributes through to FBSpinner.
	 */
	public TinyFBSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
