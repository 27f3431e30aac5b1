/*
 * Holds the text, picture and click handler of one entry in the main menu's event box, set once in
 * the constructor; all three fields are final.
 */
package de.elvevio.android.kickitout.model;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * An event shown in the event box of the main menu.
 */
public class ShownEvent {

	private final String text;
	private final Drawable drawable;
	/**
	 * Passed on unchanged for the view that shows the event to attach.
	 */
	private final View.OnClickListener onClickListener;

	public ShownEvent(String text, Drawable drawable, View.OnClickListener onClickListener) {
		this.text = text;
		this.drawable = drawable;
		this.onClickListener = onClickListener;
	}

	public String getText() {
		return text;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}
}
