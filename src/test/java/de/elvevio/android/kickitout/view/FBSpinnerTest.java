/*
 * Checks that a SmallFBSpinner steps through its adapter's items on each click, shows the selected
 * item's view as its only child and tells its spin listener each time.
 */
package de.elvevio.android.kickitout.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FBSpinnerTest {

	@Test
	public void eachTapShowsTheNextItemAndWrapsAfterTheLast() {
		SmallFBSpinner spinner = new SmallFBSpinner(RuntimeEnvironment.getApplication(), null);
		spinner.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), android.R.layout.simple_spinner_item,
				new String[] { "red", "blue", "green" }));
		// Starting at index 1, two clicks give 2 and then wrap to 0.
		spinner.setSelection(1);
		final List<View> spun = new ArrayList<View>();
		// The listener receives the spinner itself, and the list records one entry per click.
		spinner.setOnSpinListener(spun::add);

		spinner.performClick();
		assertEquals(2, spinner.getSelection());
		assertEquals("green", ((TextView) spinner.getChildAt(0)).getText().toString());
		spinner.performClick();
		assertEquals(0, spinner.getSelection());
		assertEquals("red", ((TextView) spinner.getChildAt(0)).getText().toString());
		// The old item view is replaced, not stacked, so one child remains.
		assertEquals(1, spinner.getChildCount());
		assertEquals(2, spun.size());
		assertSame(spinner, spun.get(0));
	}
}
