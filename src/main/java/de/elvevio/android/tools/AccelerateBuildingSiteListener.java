package de.elvevio.android.tools;

import android.view.View;

import de.elvevio.android.kickitout.model.InventoryEntity;

/**
 * Speeds up a building site through the use listener: with cash when icuCount is null, else by
 * spending that many ICU.
 */
public class AccelerateBuildingSiteListener implements View.OnClickListener {
	private final InventoryEntityUseListener listener;
	private final InventoryEntity entity;
	private final String icuCount;
	private final Runnable callback;

	public AccelerateBuildingSiteListener(InventoryEntityUseListener listener, InventoryEntity entity, String icuCount, Runnable callback) {
		this.listener = listener;
		this.entity = entity;
		this.icuCount = icuCount;
		this.callback = callback;
	}

	/**
	 * An icuCount of 0 means cash, like null in the other constructor.
	 */
	public AccelerateBuildingSiteListener(InventoryEntityUseListener listener, InventoryEntity entity, int icuCount, Runnable callback) {
		// For example, 5 becomes "5". Both 0 and negative counts become null, which means cash.
		this(listener, entity, icuCount > 0 ? Integer.toString(icuCount) : null, callback);
	}

	@Override
	public void onClick(View v) {
		// The value passed is always 0. The ICU count travels as text, or as null for cash.
		listener.use(entity, 0, icuCount, callback);
	}
}
