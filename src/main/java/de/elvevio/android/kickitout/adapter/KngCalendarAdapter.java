package de.elvevio.android.kickitout.adapter;

import android.content.Context;

import de.elvevio.android.kickitout.game.KngCalendar;

/**
 * The season calendar of the KeepNGo scenarios. The main menu only creates it in its KeepNGo
 * branch, which never shows a calendar.
 */
public class KngCalendarAdapter {

	/**
	 * Keeps nothing from its arguments; the object holds no state.
	 */
	public KngCalendarAdapter(Context context, KngCalendar calendar) {
	}
}
