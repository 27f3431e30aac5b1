/*
 * Receives transferlist entries one by one, can be cleared, and is told about changes and further
 * results.
 */
package de.elvevio.android.kickitout;

import de.elvevio.android.kickitout.model.TransferlistEntry;

public interface PlayerlistUpdater {

	void addPlayer(TransferlistEntry player);

	void clear();

	void notifyChanged();

	void notifyThereIsMore(boolean rs,boolean isFirstPage);

}
