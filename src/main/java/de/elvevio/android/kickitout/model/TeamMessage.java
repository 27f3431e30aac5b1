package de.elvevio.android.kickitout.model;

import java.util.Date;
import java.util.Map;

/**
 * A message in the team's inbox; sentDate in epoch ms, sender a team id.
 */
public class TeamMessage extends MapStoredEntity {

	/**
	 * Serialization order. Subject and message have no typed getter here and are read through
	 * get().
	 */
	private static final String[] KEYS = { "subject", "message", "tags", "id", "sender", "sentDate", "highPrio" };

	public TeamMessage(Map<String, String> values) {
		super(values);
	}

	@Override
	public String[] getSerializationKeys() {
		return KEYS;
	}

	public long getId() {
		return getLong("id");
	}

	/**
	 * The sending team's id, read as a long.
	 */
	public long getSender() {
		return getLong("sender");
	}

	public Date getSentDate() {
		return getDate("sentDate");
	}

	public String getTags() {
		return get("tags");
	}

	public boolean isHighPrio() {
		return getBoolean("highPrio");
	}
}
