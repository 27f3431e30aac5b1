package de.elvevio.android.tools;

/**
 * Prepares chat text for Html.fromHtml. Angle brackets become entities, so a message can carry no
 * markup of its own; '&' is left alone, so a message formatted before sending comes back unchanged
 * when it is formatted again for display.
 */
public class ChatMessageFormatter {

	public static String format(String message) {
		// String.valueOf turns a null message into "null". For example, "a<b>" becomes
		// "a&lt;b&gt;".
		return String.valueOf(message).replace("<", "&lt;").replace(">", "&gt;");
	}
}
