/*
 * Caps a ScrollView's height at android:maxHeight: it grows with its content up to that height and
 * scrolls beyond it.
 */
package de.elvevio.android.kickitout.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that grows with its content up to android:maxHeight and scrolls beyond it.
 */
public class ScrollViewWithMaxHeight extends ScrollView {
	private final int maxHeight;

	public ScrollViewWithMaxHeight(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.maxHeight });
		// Without the attribute this is 0, and onMeasure then leaves the spec alone.
		maxHeight = a.getDimensionPixelSize(0, 0);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (maxHeight > 0) {
			int size = MeasureSpec.getSize(heightMeasureSpec);
			// An unbounded or larger size becomes maxHeight; AT_MOST still lets short content be
			// smaller. A parent offering 800 px with maxHeight 300 yields AT_MOST 300.
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || size > maxHeight) {
				size = maxHeight;
			}
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
