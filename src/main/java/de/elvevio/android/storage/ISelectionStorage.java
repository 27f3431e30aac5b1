/*
 * Contract for saving numbered player selections, each a collection of SelectionInfo entries plus
 * a formation scheme string, and for checking whether a player appears in any saved one.
 */
package de.elvevio.android.storage;

import de.elvevio.android.kickitout.model.SelectionInfo;

import java.util.Collection;

public interface ISelectionStorage {

    boolean isPlayerInAnySavedSetup(long playerId);

    Collection<SelectionInfo> loadSelectionInfo(final int selection);

    String loadSelectionScheme(final int selection);

    void removeSelectionInfo(final int selection);

    void saveSelectionInfo(final int selection, final Collection<SelectionInfo> selectionInfoList, final String selectionScheme);

    void close();
}
