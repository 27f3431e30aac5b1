package de.elvevio.android.kickitout;

/**
 * Told by BaseKickitoutActivity.handleNewChatMessage when a chat message arrives.
 */
public interface OnChatMessageListener {

	/**
	 * unread is the count of unread chat messages at the time of the call.
	 */
	void onChatMessage(int unread);

}
