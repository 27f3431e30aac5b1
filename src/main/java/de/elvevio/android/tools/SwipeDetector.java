package de.elvevio.android.tools;

import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a touch on a view into a swipe in one of four directions, or a tap when the finger moved
 * less than MIN_DISTANCE both ways. The longer axis of the move decides the direction.
 */
public class SwipeDetector implements View.OnTouchListener {

	public interface SwipeInterface {
		void left2right(View v);

		void right2left(View v);

		void top2bottom(View v);

		void bottom2top(View v);

		void tap(View v);
	}

	/**
	 * Measured in the view's pixels, as getX and getY report them.
	 */
	private static final int MIN_DISTANCE = 100;

	private final SwipeInterface activity;
	private float downX, downY;

	public SwipeDetector(SwipeInterface activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			// The DOWN must be consumed, or the view is not sent the UP that ends the gesture.
			return true;
		case MotionEvent.ACTION_UP:
			float deltaX = event.getX() - downX;
			float deltaY = event.getY() - downY;
			// Ties go to the horizontal: a move of (120, 120) is left2right.
			if (Math.abs(deltaX) >= MIN_DISTANCE && Math.abs(deltaX) >= Math.abs(deltaY)) {
				if (deltaX > 0) {
					activity.left2right(v);
				} else {
					activity.right2left(v);
				}
			} else if (Math.abs(deltaY) >= MIN_DISTANCE) {
				if (deltaY > 0) {
					activity.top2bottom(v);
				} else {
					activity.bottom2top(v);
				}
			} else {
				activity.tap(v);
			}
			return true;
		default:
			// MOVE and CANCEL are consumed too. A gesture ended by CANCEL triggers no callback.
			return true;
		}
	}
}
