package de.elvevio.android.kickitout.model;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the entities read from the server: the values of one CSV line, stored under the
 * column names of getSerializationKeys(). A missing or malformed number reads as 0.
 * Two entities are equal when they are of the same class and have the same id; entities
 * without an id are equal only to themselves, so a changed value never moves them in a hash.
 */
public abstract class MapStoredEntity extends HashMap<String, String> {

	public MapStoredEntity(Map<String, ?> values) {
		// Null gives an empty entity; other values are stored as text, and null values stay null.
		if (values == null) return;
		for (Map.Entry<String, ?> e : values.entrySet()) {
			put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
		}
	}

	/** a column list with more columns at its end */
	static String[] concat(String[] keys, String... more) {
		// E.g. {a, b} with c gives {a, b, c}.
		String[] result = new String[keys.length + more.length];
		System.arraycopy(keys, 0, result, 0, keys.length);
		System.arraycopy(more, 0, result, keys.length, more.length);
		return result;
	}

	/** the column names of a CSV line, in order */
	public abstract String[] getSerializationKeys();

	public int getInt(String key) {
		try {
			// Surrounding blanks are allowed; "1.5" or a number out of int range reads 0.
			return Integer.parseInt(get(key).trim());
		} catch (NullPointerException | NumberFormatException e) {
			return 0;
		}
	}

	public long getLong(String key) {
		try {
			return Long.parseLong(get(key).trim());
		} catch (NullPointerException | NumberFormatException e) {
			return 0;
		}
	}

	public double getDouble(String key) {
		try {
			return Double.parseDouble(get(key).trim());
		} catch (NullPointerException | NumberFormatException e) {
			return 0;
		}
	}

	/** a date from epoch ms; null when the column is missing or not a number */
	public Date getDate(String key) {
		try {
			return new Date(Long.parseLong(get(key).trim()));
		} catch (NullPointerException | NumberFormatException e) {
			return null;
		}
	}

	/** "1" and "true" (any case) are true */
	public boolean getBoolean(String key) {
		String v = get(key);
		// Missing, "yes" or "0" read false.
		return "1".equals(v) || "true".equalsIgnoreCase(v);
	}

	public Map<String, String> getMapCopy() {
		// A new map; changing it leaves this entity alone.
		return new HashMap<String, String>(this);
	}

	/** the values in the order of getSerializationKeys(), joined by '|'; a missing value is empty */
	public String getCsvSerialized() {
		return join(getSerializationKeys());
	}

	protected String join(String[] keys) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < keys.length; i++) {
			if (i > 0) sb.append('|');
			String v = get(keys[i]);
			// A missing value leaves an empty field so later columns keep their place: id 5 with
			// no status gives "5|".
			if (v != null) sb.append(v);
		}
		return sb.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Entities of different classes are never equal, even with the same id.
		if (o == null || o.getClass() != getClass() || get("id") == null) return false;
		return get("id").equals(((MapStoredEntity) o).get("id"));
	}

	@Override
	public int hashCode() {
		// Must agree with equals: by id when there is one, else by identity.
		return get("id") == null ? System.identityHashCode(this) : get("id").hashCode();
	}
}
