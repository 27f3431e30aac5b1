package de.elvevio.android.tools;

import android.app.Dialog;
import android.content.Context;

/**
 * The game's dialog, shown with the given theme.
 */
public class KioDialog extends Dialog {

	/**
	 * themeResId is a style resource applied to the whole dialog.
	 */
	public KioDialog(Context context, int themeResId) {
		super(context, themeResId);
	}
}
