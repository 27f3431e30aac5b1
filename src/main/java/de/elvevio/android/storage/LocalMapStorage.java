package de.elvevio.android.storage;

import android.content.Context;

import io.paperdb.Book;
import io.paperdb.Paper;

import java.util.Collection;

/**
 * Map storage kept in the app's local files (a Paper book), so values survive a restart.
 */
public class LocalMapStorage
        implements
        MapStorage
{
    private final Book book;

    public LocalMapStorage(Context context)
    {
        // Paper must be initialised before a book is opened.
        Paper.init(context);
        // The book name decides where values are stored. A different name would not find the
        // values already saved.
        this.book = Paper.book("LocalMapStorage");
    }

    @Override
    public void put(final String key, final Object value)
    {
        // Writes the value under the key at once, replacing any earlier value.
        book.write(key, value);
    }

    @Override
    public Object get(final String key)
    {
        return book.read(key);
    }

    @Override
    public Collection<String> getAllKeys()
    {
        return book.getAllKeys();
    }

    @Override
    public void remove(final String key)
    {
        book.delete(key);
    }

    /**
     * Paper writes through at once, so there is nothing pending.
     */
    @Override
    public void flush()
    {
    }
}
