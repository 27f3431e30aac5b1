package de.elvevio.android.tools;

import android.widget.EditText;

/**
 * Adds delta to the number in the edit field; text that is no number counts as 0.
 */
public class PlusMinusButtonListener implements Runnable {
	private final int delta;
	private final EditText editText;

	public PlusMinusButtonListener(int delta, EditText editText) {
		this.delta = delta;
		this.editText = editText;
	}

	@Override
	public void run() {
		int value;
		try {
			// trim lets " 5 " count as 5. An empty field or a number beyond int range gives 0.
			value = Integer.parseInt(editText.getText().toString().trim());
		} catch (NumberFormatException e) {
			value = 0;
		}
		// The sum wraps on int overflow, e.g. Integer.MAX_VALUE + 1 gives Integer.MIN_VALUE.
		editText.setText(Integer.toString(value + delta));
	}
}
