/*
 * Pins down three Tools helpers with fixed expected values.
 */
package de.elvevio.android.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class ToolsTest {

	@Test
	public void md5sumIs32LowercaseHexDigits() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Tools.md5sum("abc"));
		// Leading zeros are kept, so the sum is 32 characters even when it starts with 00.
		assertEquals("00411460f7c92d2124a67ea0f4cb5f85", Tools.md5sum("363"));
	}

	@Test
	public void nullTo0TurnsOnlyNullIntoZero() {
		assertEquals("0", Tools.nullTo0(null));
		// A non-null value comes back in its string form.
		assertEquals("17", Tools.nullTo0(17));
	}

	@Test
	public void rndElemPicksEveryElementAndNothingElse() {
		int[] drawables = { 11, 22, 33 };
		Set<Integer> picked = new HashSet<Integer>();
		// Missing one of three values in 300 draws is practically impossible, and any value
		// outside the array would push the set above 3.
		for (int i = 0; i < 300; i++) {
			picked.add(Tools.rndElem(drawables));
		}
		assertEquals(3, picked.size());
		assertTrue(picked.contains(11) && picked.contains(22) && picked.contains(33));
	}
}
