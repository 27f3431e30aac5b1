package de.elvevio.android.tools;

import android.widget.ListView;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * Small helpers without UI.
 */
public class Tools {
	private static final Random rnd = new Random();

	/**
	 * MD5 of the UTF-8 bytes as 32 lowercase hex digits.
	 */
	public static String md5sum(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			// Signum 1 keeps the number positive. %032x restores the leading zero digits that
			// BigInteger drops.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			// Java platforms are required to provide MD5, so this path is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * "0" for null, otherwise the value as text.
	 */
	public static String nullTo0(Object value) {
		return value == null ? "0" : value.toString();
	}

	/**
	 * One element of the array, picked at random.
	 */
	public static int rndElem(int[] elements) {
		// An empty array throws IllegalArgumentException from nextInt(0).
		return elements[rnd.nextInt(elements.length)];
	}

	public static class SmoothScrollMethodHolder {
		public static void smoothScrollToPosition(ListView view, int position) {
			view.smoothScrollToPosition(position);
		}
	}
}
