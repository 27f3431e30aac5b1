/*
 * Key-value store contract with string keys, arbitrary object values and an explicit flush.
 */
package de.elvevio.android.storage;

import java.util.Collection;

public interface MapStorage {
    void put(final String key, final Object value);

    Object get(final String key);

    Collection<String> getAllKeys();

    void remove(final String key);

    void flush();
}
