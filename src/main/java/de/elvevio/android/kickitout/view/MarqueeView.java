package de.elvevio.android.kickitout.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line ticker: the text scrolls while the view is selected.
 */
public class MarqueeView extends TextView {

	public MarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 repeats without end; the text only scrolls while the view is selected.
		setMarqueeRepeatLimit(-1);
	}

	public void stopMove() {
		setSelected(false);
	}
}
