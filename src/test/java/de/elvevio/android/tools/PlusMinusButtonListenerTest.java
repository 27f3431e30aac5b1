/*
 * Checks that a PlusMinusButtonListener, when run, adds its delta to the number in its EditText.
 */
package de.elvevio.android.tools;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlusMinusButtonListenerTest {

	@Test
	public void addsItsDeltaToTheNumberInTheField() {
		EditText minQ = new EditText(RuntimeEnvironment.getApplication());
		minQ.setText("40");
		new PlusMinusButtonListener(1, minQ).run();
		new PlusMinusButtonListener(1, minQ).run();
		assertEquals("42", minQ.getText().toString());
		// An empty field counts as 0, so -1 gives "-1", and the value may go below zero.
		minQ.setText("");
		new PlusMinusButtonListener(-1, minQ).run();
		assertEquals("-1", minQ.getText().toString());
	}
}
