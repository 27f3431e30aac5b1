package de.elvevio.android.tools;

import de.elvevio.android.kickitout.model.InventoryEntity;

/**
 * Called when the user uses an inventory item. A positive result counts as success.
 */
public interface InventoryEntityUseListener {
	/**
	 * value and text are item-specific. callback is handed to the implementation along with the
	 * item.
	 */
	int use(InventoryEntity entity, int value, String text, Runnable callback);
}
