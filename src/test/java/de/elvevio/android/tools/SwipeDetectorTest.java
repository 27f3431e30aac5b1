/*
 * Feeds SwipeDetector a down event and an up event per move and records, in order, which
 * SwipeInterface callback fires.
 */
package de.elvevio.android.tools;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwipeDetectorTest {

	private final StringBuilder seen = new StringBuilder();
	private final SwipeDetector detector = new SwipeDetector(new SwipeDetector.SwipeInterface() {
		public void left2right(View v) { seen.append("L2R "); }
		public void right2left(View v) { seen.append("R2L "); }
		public void top2bottom(View v) { seen.append("T2B "); }
		public void bottom2top(View v) { seen.append("B2T "); }
		public void tap(View v) { seen.append("TAP "); }
	});

	private void move(float dx, float dy) {
		View view = new View(RuntimeEnvironment.getApplication());
		detector.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0));
		// The up event lands dx, dy away from the down point at (300, 300); y grows downward, so a
		// positive dy is top to bottom.
		detector.onTouch(view, MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 300 + dx, 300 + dy, 0));
	}

	@Test
	public void theLongerAxisOfTheMoveGivesTheDirection() {
		// The larger distance decides the axis: 200 against 50 is horizontal, 250 against 30
		// vertical, and 200 against 150 still horizontal.
		move(200, 50);
		move(-200, -150);
		move(30, 250);
		move(-120, -250);
		assertEquals("L2R R2L T2B B2T ", seen.toString());
	}

	@Test
	public void aShortMoveIsATap() {
		// Neither 40 nor 60 is long enough for a swipe, so the move counts as a tap.
		move(40, -60);
		assertEquals("TAP ", seen.toString());
	}
}
