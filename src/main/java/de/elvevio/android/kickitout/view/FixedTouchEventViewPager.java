package de.elvevio.android.kickitout.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that ignores the "pointer index out of range" error some devices raise during
 * multi-touch instead of crashing.
 */
public class FixedTouchEventViewPager extends ViewPager {

	public FixedTouchEventViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			// IllegalArgumentException is what some devices raise here for an invalid pointer
			// index.
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// false means the event was not consumed and the gesture is dropped.
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
