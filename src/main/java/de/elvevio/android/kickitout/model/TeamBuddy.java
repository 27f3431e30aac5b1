package de.elvevio.android.kickitout.model;

import java.util.Map;

/**
 * A buddy of the team: who sent the invitation and the buddy's team id.
 */
public class TeamBuddy extends MapStoredEntity {

	private static final String[] KEYS = { "teamIdSender", "buddyId" };

	public TeamBuddy(Map<String, String> values) {
		super(values);
	}

	@Override
	public String[] getSerializationKeys() {
		return KEYS;
	}

	/**
	 * The buddy's team id; BuddyFragment hands it to TeamsCache as a team id.
	 */
	public int getBuddyId() {
		return getInt("buddyId");
	}
}
