/*
 * Callback that receives a new long value when it changes.
 */
package de.elvevio.android.tools;

public interface OnLongChangeListener {
	void onChangeLong(long value);
}
