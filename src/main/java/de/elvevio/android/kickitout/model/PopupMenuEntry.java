/*
 * Holds one menu entry's ids, icons and target screen, all set once in the constructor. Every
 * field is final, and each getter returns its field as it was given.
 */
package de.elvevio.android.kickitout.model;

/**
 * An entry of a main menu: the screen it opens (with an optional extra) and its icons.
 */
public class PopupMenuEntry {

	private final int id;
	private final int buttonId;
	private final int iconId;
	/**
	 * Three icon ids, one each for the normal, active and disabled look.
	 */
	private final int activeIconId;
	private final int disabledIconId;
	/**
	 * The screen class to open; extra is the value that goes with it.
	 */
	private final Class<?> activityClass;
	private final String extra;

	public PopupMenuEntry(int id, int buttonId, int iconId, int activeIconId, int disabledIconId, Class<?> activityClass, String extra) {
		this.id = id;
		this.buttonId = buttonId;
		this.iconId = iconId;
		this.activeIconId = activeIconId;
		this.disabledIconId = disabledIconId;
		this.activityClass = activityClass;
		this.extra = extra;
	}

	public int getId() {
		return id;
	}

	public int getButtonId() {
		return buttonId;
	}

	public int getIconId() {
		return iconId;
	}

	public int getActiveIconId() {
		return activeIconId;
	}

	public int getDisabledIconId() {
		return disabledIconId;
	}

	public Class<?> getActivityClass() {
		return activityClass;
	}

	public String getExtra() {
		return extra;
	}
}
