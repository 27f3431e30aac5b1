package de.elvevio.android.tools;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the game's typefaces by role: "buttons", "board" and "regular". The old design uses
 * the system typefaces, the new one the fonts in assets/fonts.
 */
public class FontManager {
	/**
	 * Null until init is called, and again after reset.
	 */
	private static FontManager instance;

	private final boolean oldDesign;
	private final AssetManager assets;
	/**
	 * Typefaces cached by role name.
	 */
	private final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

	private FontManager(boolean oldDesign, AssetManager assets) {
		this.oldDesign = oldDesign;
		this.assets = assets;
	}

	/**
	 * Starts over for the given design; typefaces loaded before are dropped.
	 */
	public static void init(boolean oldDesign, AssetManager assets) {
		instance = new FontManager(oldDesign, assets);
	}

	public static FontManager getInstance() {
		return instance;
	}

	public static void reset() {
		instance = null;
	}

	/**
	 * Loaded once per role. A font missing from assets gives the system typeface.
	 */
	public Typeface getTypeface(String name) {
		Typeface typeface = typefaces.get(name);
		if (typeface == null) {
			// Every role other than "regular", including "buttons" and "board", gets the bold
			// face.
			boolean regular = "regular".equals(name);
			if (oldDesign) {
				typeface = regular ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD;
			} else {
				try {
					typeface = Typeface.createFromAsset(assets, regular ? "fonts/DejaVuSansCondensed.ttf" : "fonts/DejaVuSansCondensed-Bold.ttf");
				} catch (RuntimeException e) {
					typeface = regular ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD;
				}
			}
			// The fallback is cached as well, so a missing font is tried only once.
			typefaces.put(name, typeface);
		}
		return typeface;
	}
}
