package de.elvevio.android.tools;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

/**
 * A kit colour, given by name (as in Settings.COLORS) or as hex "#rrggbb". toInt() carries no
 * alpha, so callers OR in 0xff000000 for an opaque colour. An unknown name gives gray.
 */
public class RGB {
	/**
	 * Looked up after trim and lower-casing; "gray" and "grey" both name the same colour.
	 */
	private static final Map<String, Integer> NAMED = new HashMap<String, Integer>();
	static {
		NAMED.put("white", 0xffffff);
		NAMED.put("black", 0x000000);
		NAMED.put("red", 0xd01010);
		NAMED.put("darkred", 0x8b0000);
		NAMED.put("blue", 0x1040d0);
		NAMED.put("lightblue", 0x80c0ff);
		NAMED.put("darkblue", 0x00208b);
		NAMED.put("green", 0x10a030);
		NAMED.put("darkgreen", 0x006400);
		NAMED.put("yellow", 0xffe000);
		NAMED.put("orange", 0xff8000);
		NAMED.put("purple", 0x8020a0);
		NAMED.put("pink", 0xff80c0);
		NAMED.put("brown", 0x8b4513);
		NAMED.put("gray", 0x808080);
		NAMED.put("grey", 0x808080);
		NAMED.put("gold", 0xd4af37);
		NAMED.put("silver", 0xc0c0c0);
		NAMED.put("turquoise", 0x40e0d0);
	}

	private final int rgb;

	public RGB(String color) {
		// Gray stays for null, for an unknown name and for text that parseColor rejects.
		int c = 0x808080;
		if (color != null) {
			String name = color.trim().toLowerCase();
			if (NAMED.containsKey(name)) {
				c = NAMED.get(name);
			} else {
				try {
					// Six bare hex digits get a '#' so parseColor accepts them. The mask drops
					// alpha, so "#80ff0000" gives 0xff0000.
					c = Color.parseColor(name.matches("[0-9a-f]{6}") ? "#" + name : name) & 0xffffff;
				} catch (IllegalArgumentException e) {
					// unknown colour: gray
				}
			}
		}
		rgb = c;
	}

	public int toInt() {
		return rgb;
	}
}
