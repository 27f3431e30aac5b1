package de.elvevio.android.kickitout.model;

import java.util.Map;

/**
 * A booking on the team's account: when (epoch ms), how much, the match it belongs to (0: none)
 * and why.
 */
public class Transaction extends MapStoredEntity {

	/**
	 * Serialization order. Date and reason have no typed getter here.
	 */
	private static final String[] KEYS = { "id", "date", "amount", "matchId", "reason" };

	public Transaction(Map<String, String> values) {
		super(values);
	}

	@Override
	public String[] getSerializationKeys() {
		return KEYS;
	}

	public long getAmount() {
		return getLong("amount");
	}

	/**
	 * 0 when the booking belongs to no match.
	 */
	public long getMatchId() {
		return getLong("matchId");
	}
}
