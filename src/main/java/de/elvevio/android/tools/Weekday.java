package de.elvevio.android.tools;

/**
 * Days of the week; the first three letters of a name pick the "calendar_mon".. drawables.
 */
public enum Weekday {
	/**
	 * Declared from Monday, so ordinal() is 0 for Monday and 6 for Sunday.
	 */
	MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY
}
