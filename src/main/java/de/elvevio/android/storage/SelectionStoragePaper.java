/*
 * Stores selections with the Paper library, keeping each selection number under two keys in one
 * book: "selection_N" for the SelectionInfo collection and "scheme_N" for the scheme string. The
 * book name depends on the career given to the constructor. Loads fall back to an empty set and
 * "4-4-2" when nothing is stored, and the player check scans every selection key.
 */
package de.elvevio.android.storage;

import android.content.Context;

import de.elvevio.android.kickitout.model.SelectionInfo;

import io.paperdb.Paper;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class SelectionStoragePaper implements ISelectionStorage {

    private final Context context;
    private final String book;

    public SelectionStoragePaper(final Context context, final String career)
    {
        this.context = context;

        // A null, empty or "career" value in any case uses the base book; any other value, such as
        // "Pro", gives "selectionStoragePro".
        if(career == null || career.length() == 0 || career.equalsIgnoreCase("career"))
            this.book = "selectionStorage";
        else
            this.book = "selectionStorage" + career;

        Paper.init(context);
    }

    @Override
    public boolean isPlayerInAnySavedSetup(final long playerId)
    {
        List<String> allKeys = Paper.book(this.book).getAllKeys();
        for(String currentKey : allKeys)
        {
            // Only selection keys hold collections; scheme keys hold strings and are skipped.
            if(currentKey.startsWith("selection_"))
            {
                Collection<SelectionInfo> currentSelectionInfo = Paper.book(this.book).read(currentKey);

                for(SelectionInfo currentSelectionItem: currentSelectionInfo){

                    if(currentSelectionItem.getPlayerId() == playerId){
                        return true;
                    }

                }

            }
        }
        return false;
    }

    @Override
    public Collection<SelectionInfo> loadSelectionInfo(final int selection)
    {
        return Paper.book(book).read("selection_" + selection, Collections.<SelectionInfo>emptySet() );
    }

    @Override
    public String loadSelectionScheme(final int selection)
    {
        return Paper.book(book).read("scheme_" + selection, "4-4-2" );
    }

    @Override
    public void removeSelectionInfo(final int selection)
    {
        // Only the player list is deleted; the scheme key stays, so loadSelectionScheme still
        // returns the old scheme for this number.
        Paper.book(book).delete("selection_" + selection);
    }

    @Override
    public void saveSelectionInfo(final int selection, final Collection<SelectionInfo> selectionInfoList, final String selectionScheme)
    {
        Paper.book(book).write("selection_" + selection, selectionInfoList);
        Paper.book(book).write("scheme_" + selection, selectionScheme);
    }

    @Override
    public void close() {

    }
}
