/*
 * Keeps an in-memory map in front of the inherited storage: reads come from the map when present
 * and are filled from the parent on a miss, while writes and removals go to both.
 */
package de.elvevio.android.storage;

import android.content.Context;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * storage with a write and read cache.
 */
public class CachedStorage
        extends
        LocalMapStorage
{
    private Map<String, Object> cache = new HashMap<String, Object>();

    public CachedStorage(Context context)
    {
        super(context);
    }

    @Override
    public void flush()
    {
        super.flush();
    }

    @Override
    public Object get(final String key)
    {
        // Uses containsKey rather than a null check, so a key put with a null value is answered
        // from the map without asking the parent.
        if (cache.containsKey(key))
        {
            return cache.get(key);
        }
        Object object = super.get(key);
        if (object != null)
        {
            cache.put(key, object);
        }
        return object;
    }

    @Override
    public Collection<String> getAllKeys()
    {
        return super.getAllKeys();
    }

    @Override
    public void put(final String key, final Object value)
    {
        cache.put(key, value);
        super.put(key, value);
    }

    @Override
    public void remove(final String key)
    {
        cache.remove(key);
        super.remove(key);
    }
}
