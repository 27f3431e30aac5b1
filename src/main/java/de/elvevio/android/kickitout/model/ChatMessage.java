/*
 * Holds one chat line as private fields with getters and no setters, so only Gson fills them; the
 * field names must match the JSON keys.
 */
package de.elvevio.android.kickitout.model;

/**
 * A chat line, read by Gson.
 */
public class ChatMessage {

	private long timestamp;
	private String nickname;
	private String nicknameWithClan;
	private String message;
	private int senderId;

	public long getTimestamp() {
		return timestamp;
	}

	public String getNickname() {
		return nickname;
	}

	public String getNicknameWithClan() {
		return nicknameWithClan;
	}

	public String getMessage() {
		return message;
	}

	public int getSenderId() {
		return senderId;
	}
}
