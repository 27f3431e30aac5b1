/*
 * RGB must read colour names, including a capitalised one such as Orange, and #rrggbb hex, fall
 * back to grey 0x808080 for unknown text, and give toInt without an alpha byte.
 */
package de.elvevio.android.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RGBTest {

	@Test
	public void kitColourNamesAndHexGiveRgbWithoutAlpha() {
		assertEquals(0xffffff, new RGB("white").toInt());
		assertEquals(0xff8000, new RGB("Orange").toInt());
		assertEquals(0x3366cc, new RGB("#3366cc").toInt());
		assertEquals(0x808080, new RGB("no colour").toInt());
	}
}
