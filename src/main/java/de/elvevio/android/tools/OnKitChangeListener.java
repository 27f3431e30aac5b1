package de.elvevio.android.tools;

/**
 * Receives the chosen kit colour names and the emblem code (shape * 100 + picture).
 */
public interface OnKitChangeListener {
	/**
	 * Example: shape 3 with picture 7 gives emblem 307.
	 */
	void onChangeKit(String color1, String color2, int emblem);
}
