/*
 * Supplies the popup menu entries that make up a main menu.
 */
package de.elvevio.android.kickitout;

import de.elvevio.android.kickitout.model.PopupMenuEntry;

import java.util.List;

interface MainMenuGenerator {
    List<PopupMenuEntry> getEntries();
}
