/*
 * ChatMessageFormatter.format must turn < and > into entities and leave already escaped text as it
 * is.
 */
package de.elvevio.android.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChatMessageFormatterTest {

	@Test
	public void markupIsEscapedOnceWhenSentAndShown() {
		String sent = ChatMessageFormatter.format("<b>hi</b> <3");
		assertEquals("&lt;b&gt;hi&lt;/b&gt; &lt;3", sent);
		assertEquals(sent, ChatMessageFormatter.format(sent));
	}
}
