package de.elvevio.android.tools;

/**
 * Tells whether an inventory item type belongs to one of the given categories.
 */
public interface InventoryFilter {

	/**
	 * @param categories comma-separated category keys
	 */
	boolean acceptsPhysicalEntityType(String entityType, String subtype, String categories);
}
