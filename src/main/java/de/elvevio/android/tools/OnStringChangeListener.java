/*
 * Callback that receives a new String value when it changes.
 */
package de.elvevio.android.tools;

public interface OnStringChangeListener {
	void onChangeString(String value);
}
