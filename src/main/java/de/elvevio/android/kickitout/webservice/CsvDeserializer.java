package de.elvevio.android.kickitout.webservice;

import de.elvevio.android.kickitout.model.MapStoredEntity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns one reply line into a value map. Field i of the line goes to key i of the column list; a
 * field of the form name=value whose name is one of the keys goes to that key instead. Missing
 * trailing fields leave their keys out, extra fields are ignored, and a trailing separator is
 * allowed.
 */
public class CsvDeserializer {

	private final char separator;

	public CsvDeserializer() {
		this('|');
	}

	public CsvDeserializer(char separator) {
		this.separator = separator;
	}

	/**
	 * The template only chooses the column list.
	 */
	public Map<String, String> deserialize(String line, MapStoredEntity template) {
		return deserialize(line, template.getSerializationKeys());
	}

	public Map<String, String> deserialize(String line, String[] keys) {
		Map<String, String> values = new HashMap<String, String>();
		List<String> keyList = Arrays.asList(keys);
		int start = 0;
		int i = 0;
		// An empty line yields an empty map; a trailing separator ends the loop without an extra
		// empty field.
		while (start < line.length()) {
			int end = line.indexOf(separator, start);
			if (end < 0) {
				end = line.length();
			}
			String field = line.substring(start, end);
			int eq = field.indexOf('=');
			// eq > 0 keeps a field that starts with '=' positional. A named field still uses up
			// its position: with keys {x, y}, "x=1|2" gives x=1 and y=2.
			if (eq > 0 && keyList.contains(field.substring(0, eq))) {
				values.put(field.substring(0, eq), field.substring(eq + 1));
			} else if (i < keys.length) {
				values.put(keys[i], field);
			}
			i++;
			start = end + 1;
		}
		return values;
	}

}
