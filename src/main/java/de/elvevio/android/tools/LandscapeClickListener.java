package de.elvevio.android.tools;

import de.elvevio.android.kickitout.model.InventoryEntity;

/**
 * Receives taps on the landscape: a building (entity) or a special vehicle (staffName).
 */
public interface LandscapeClickListener {
	/**
	 * One of the two is normally given, to tell a building tap from a vehicle tap.
	 */
	void onClickEntity(InventoryEntity entity, String staffName);
}
