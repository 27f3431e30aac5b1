/*
 * Holds one player's x/y place in a saved line-up. It turns that place into database row values,
 * with the line-up number added, or into a short text.
 */
package de.elvevio.android.kickitout.model;

import android.content.ContentValues;

/**
 * A player's place on the field in a saved selection (line-up).
 */
public class SelectionInfo {

	private final int playerId;
	private final double x;
	private final double y;

	public SelectionInfo(int playerId, double x, double y) {
		this.playerId = playerId;
		this.x = x;
		this.y = y;
	}

	public int getPlayerId() {
		return playerId;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	/**
	 * The selection number is not kept in this object, so the caller passes it for each row, e.g.
	 * selection 3.
	 */
	public ContentValues getAsContentValues(int selection) {
		ContentValues values = new ContentValues();
		values.put("playerId", playerId);
		values.put("x", x);
		values.put("y", y);
		values.put("selection", selection);
		return values;
	}

	@Override
	public String toString() {
		return playerId + "@" + x + "/" + y;
	}
}
