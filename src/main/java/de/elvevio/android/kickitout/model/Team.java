package de.elvevio.android.kickitout.model;

import java.util.Date;
import java.util.Map;

/**
 * A team. Other teams come in the public layout; the own team (getTeam, local cache) in the
 * private layout, which adds the columns only its owner sees.
 */
public class Team extends MapStoredEntity {

	/**
	 * The public layout. Its order is the column order of a row, so new keys go at the end.
	 */
	static final String[] KEYS = { "id", "name", "color1", "color2", "countryCode", "matches",
			"matchesSeason", "prestigeSeason", "stadiumSize", "tactics", "bonusCode", "clan", "prestige",
			"cash", "morale", "day", "scenario", "clanScore", "q", "stadiumName", "stadiumType",
			"registrationDate", "lastTournamentDate", "lastTransferDate", "nextTraining",
			"acceptedAgbDate", "ai", "emblem", "stars" };

	/** season and premium flag; formations is "scheme:percent,..." (formation knowledge) */
	private static final String[] KEYS_PRIVATE = concat(KEYS, "premium", "season", "formations");

	/** one year in ms */
	private static final long YEAR = 365L * 24 * 60 * 60 * 1000;

	public Team(Map<String, String> values) {
		super(values);
	}

	@Override
	public String[] getSerializationKeys() {
		// The public layout, while getCsvSerialized writes the private one. The two must stay in
		// step with KEYS_PRIVATE.
		return KEYS;
	}

	public String[] getSerializationKeysPrivate() {
		return KEYS_PRIVATE;
	}

	/** the private layout, which MyTeamHolder reads back */
	@Override
	public String getCsvSerialized() {
		return join(KEYS_PRIVATE);
	}

	/**
	 * Prestige needed for a level: 50 * level * (level - 1), so level 2 starts at 100, level 3
	 * at 300, level 4 at 600.
	 */
	private static int prestigeForLevel(int level) {
		return 50 * level * (level - 1);
	}

	public int calcLevel() {
		int level = 1;
		while (getPrestige() >= prestigeForLevel(level + 1)) level++;
		return level;
	}

	public int calcPrestigeForNextLevel() {
		return prestigeForLevel(calcLevel() + 1);
	}

	public int calcPrestigeUntilNextLevel() {
		return calcPrestigeForNextLevel() - getPrestige();
	}

	/** percent of the way from the current level to the next */
	public int calcNextLevelProgress() {
		int level = calcLevel();
		int from = prestigeForLevel(level);
		// Integer division rounds down. For example, prestige 350 on level 3 (300 to 600) gives
		// 100 * 50 / 300 = 16.
		return 100 * (getPrestige() - from) / (prestigeForLevel(level + 1) - from);
	}

	/** 40 + 5 per level: level 1 may buy players up to Q 45, level 10 up to Q 90 */
	public int calcMaxPurchasablePlayerStrength() {
		return 40 + 5 * calcLevel();
	}

	/** full years since registration; 0 without a registration date */
	public int calcYearsInGame() {
		Date registered = getRegistrationDate();
		if (registered == null) return 0;
		// Rounds down to whole years of 365 days. Leap days are not counted.
		return (int) ((System.currentTimeMillis() - registered.getTime()) / YEAR);
	}

	public int getId() {
		return getInt("id");
	}

	public String getName() {
		return get("name");
	}

	/**
	 * false for a placeholder that holds only the id, before the server's data came
	 */
	public boolean isKnown() {
		// Only the name decides. A team with a name but no other values still counts as known.
		return get("name") != null;
	}

	public String getCountryCode() {
		return get("countryCode");
	}

	public String getClan() {
		return get("clan");
	}

	public int getClanScore() {
		return getInt("clanScore");
	}

	public int getMatches() {
		return getInt("matches");
	}

	public int getPrestige() {
		return getInt("prestige");
	}

	public long getCash() {
		return getLong("cash");
	}

	public int getMorale() {
		return getInt("morale");
	}

	public int getDay() {
		return getInt("day");
	}

	public String getScenario() {
		return get("scenario");
	}

	public int getQ() {
		return getInt("q");
	}

	public String getQStr() {
		return get("q");
	}

	public String getStadiumName() {
		return get("stadiumName");
	}

	public String getStadiumType() {
		return get("stadiumType");
	}

	public Date getRegistrationDate() {
		return getDate("registrationDate");
	}

	public Date getLastTournamentDate() {
		return getDate("lastTournamentDate");
	}

	public Date getLastTransferDate() {
		return getDate("lastTransferDate");
	}

	public int getNextTraining() {
		return getInt("nextTraining");
	}

	public Date getAcceptedAgbDate() {
		return getDate("acceptedAgbDate");
	}

	public boolean isAI() {
		return getBoolean("ai");
	}

	/** shape * 100 + picture */
	public int getEmblemType() {
		// For example, 305 is shape 3 with picture 5.
		return getInt("emblem");
	}

	public int getStars() {
		return getInt("stars");
	}

	public boolean isPremium() {
		return getBoolean("premium");
	}

	public int getSeason() {
		return getInt("season");
	}

	/** percent of knowledge of a formation, 0 when it is not listed */
	public int getFormationKnowledge(String scheme) {
		String formations = get("formations");
		if (formations == null) return 0;
		for (String f : formations.split(",")) {
			// lastIndexOf splits at the last colon. colon > 0 rules out an empty scheme. The first
			// entry that matches wins.
			int colon = f.lastIndexOf(':');
			if (colon > 0 && f.substring(0, colon).equals(scheme)) {
				try {
					return Integer.parseInt(f.substring(colon + 1).trim());
				} catch (NumberFormatException e) {
					// A bad percent on the matching entry gives 0. Later entries are not tried.
					return 0;
				}
			}
		}
		return 0;
	}
}
