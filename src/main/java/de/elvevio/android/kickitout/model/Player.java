package de.elvevio.android.kickitout.model;

import java.util.Arrays;
import java.util.Map;

/**
 * A player. quality is the shown value (Q with a "+" for each step he can still improve), q the
 * number. setup, x, y and z are his place in the line-up; z 0 is the field level.
 */
public class Player extends MapStoredEntity {

	static final String[] KEYS = { "id", "name", "firstname", "age", "countryCode", "color1",
			"color2", "teamName", "salary", "contractLength", "goals", "matches", "playerPosition",
			"quality", "health", "opt1", "opt2", "opt3", "teamId", "q", "face", "foot", "personality",
			"playerClass", "specialist", "transferFee", "currentTransferFee", "auctionFactor",
			"lastTransferFee", "notForSale", "setup", "x", "y", "z", "boost", "inDays", "icuPrice",
			"boostValidity", "money", "itemPrice" };

	/** the lines of the field from the own goal forward (see Vector2.getLine) */
	static final String[] POSITIONS = { "GOAL", "BACK", "DEF_MIDFIELD", "MIDFIELD", "OFF_MIDFIELD",
			"FORWARD" };

	public Player(Map<String, ?> values) {
		super(values);
	}

	@Override
	public String[] getSerializationKeys() {
		return KEYS;
	}

	public int getId() {
		return getInt("id");
	}

	public String getName() {
		return get("name");
	}

	public String getFirstname() {
		return get("firstname");
	}

	/** e.g. "J. Smith"; only the name when there is no first name */
	public String getFirstnameAbbrAndName() {
		String firstname = getFirstname();
		// Covers both a missing and an empty first name. Either one gives the plain name with no
		// leading ". ".
		if (firstname == null || firstname.isEmpty()) return getName();
		return firstname.charAt(0) + ". " + getName();
	}

	public int getAge() {
		return getInt("age");
	}

	public int getTeamId() {
		return getInt("teamId");
	}

	public int getSalary() {
		return getInt("salary");
	}

	public int getGoals() {
		return getInt("goals");
	}

	public String getPlayerPosition() {
		return get("playerPosition");
	}

	public String getQuality() {
		return get("quality");
	}

	public int getQ() {
		return getInt("q");
	}

	public int getHealth() {
		return getInt("health");
	}

	/** health comes back one point a minute */
	public int calcMinutesUntilFullHealth() {
		// A health of 100 or more gives 0, never a negative count. For example, health 70 gives 30
		// minutes.
		return Math.max(0, 100 - getHealth());
	}

	/** from a training reply: the new quality (q is its number) and health */
	public void updateQAndHealth(String quality, String health) {
		// quality must not be null: the q line below calls a method on it.
		put("quality", quality);
		put("health", health);
		// Cuts from the first non-digit on. For example, "45++" stores q "45". A quality that
		// starts with a non-digit stores "".
		put("q", quality.replaceAll("[^0-9].*", ""));
	}

	/** a "+" in the quality means he can still improve */
	public boolean canImprove() {
		// A null quality counts as no room to improve.
		return getQuality() != null && getQuality().contains("+");
	}

	public boolean trainingPossible() {
		return canImprove();
	}

	/** with one year of contract left he resigns at his next birthday */
	public boolean resignsNextBirthday() {
		// Only exactly 1 counts. 0 or a missing value give false.
		return getInt("contractLength") == 1;
	}

	public String getOpt1() {
		return get("opt1");
	}

	public String getOpt2() {
		return get("opt2");
	}

	public String getFace() {
		return get("face");
	}

	public String getFoot() {
		return get("foot");
	}

	public String getPersonality() {
		return get("personality");
	}

	public String getPlayerClass() {
		return get("playerClass");
	}

	public String getSpecialist() {
		return get("specialist");
	}

	public boolean isCatSpecialist() {
		return "CAT".equals(getSpecialist());
	}

	public boolean isHeaderSpecialist() {
		return "HEADER".equals(getSpecialist());
	}

	public boolean isCrossingSpecialist() {
		return "CROSSING".equals(getSpecialist());
	}

	public boolean isManToManMarkerSpecialist() {
		return "MAN_MARKER".equals(getSpecialist());
	}

	public boolean isDefender() {
		return "DEFENDER".equals(getSpecialist());
	}

	public boolean isCounterAce() {
		return "COUNTER_ACE".equals(getSpecialist());
	}

	public boolean isPlaymaker() {
		return "PLAYMAKER".equals(getSpecialist());
	}

	public boolean isInternationalSpecialist() {
		return "INTERNATIONAL".equals(getSpecialist());
	}

	public boolean isSuperstitious() {
		return "SUPERSTITIOUS".equals(getSpecialist());
	}

	/** the market value */
	public long getTransferFee() {
		return getLong("transferFee");
	}

	/** the asking price while he is on the transfer list (negative: ICU), otherwise 0 */
	public int getCurrentTransferFee() {
		// Read as int, while the market value is read as long.
		return getInt("currentTransferFee");
	}

	public void setTransferFee(int fee) {
		// Writes the asking price (currentTransferFee), not the market value that getTransferFee
		// reads.
		put("currentTransferFee", Integer.toString(fee));
	}

	public int getAuctionFactor() {
		return getInt("auctionFactor");
	}

	public void setAuctionFactor(int percent) {
		put("auctionFactor", Integer.toString(percent));
	}

	public long getLastTransferFee() {
		return getLong("lastTransferFee");
	}

	public boolean isNotForSale() {
		return getBoolean("notForSale");
	}

	/** days since he joined the team */
	public int getInDays() {
		return getInt("inDays");
	}

	public long getBoostValidity() {
		return getLong("boostValidity");
	}

	/** the boost while it is valid, else 0 */
	public int getEffBoost() {
		// boostValidity is compared with the clock in epoch ms. Once it has passed, the stored
		// boost is ignored without being cleared.
		return getBoostValidity() > System.currentTimeMillis() ? getInt("boost") : 0;
	}

	public int getMoney() {
		return getInt("money");
	}

	public int getItemPrice() {
		return getInt("itemPrice");
	}

	public void setItemPrice(int price) {
		put("itemPrice", Integer.toString(price));
	}

	public boolean isSetup() {
		return getBoolean("setup");
	}

	public Vector2 getPositionOnField() {
		return new Vector2(getDouble("x"), getDouble("y"));
	}

	public int getPositionZ() {
		return getInt("z");
	}

	public void setPositionOnField(Vector2 pos) {
		// setup and z change together, so a placed player is always on the field level.
		put("setup", "1");
		put("x", Double.toString(pos.x));
		put("y", Double.toString(pos.y));
		put("z", "0");
	}

	/** off the line-up and off the field level */
	public void removeFromField() {
		// x and y stay as they were. toSetupString would still write the old spot.
		put("setup", "0");
		put("z", "1");
	}

	/** "id,x,y" for saveTeamSquad */
	public String toSetupString() {
		// Uses the stored strings for x and y as they are. For example, "12,0.5,0.25".
		return getId() + "," + get("x") + "," + get("y");
	}

	/** the bit of his line in Player.POSITIONS (0 for an unknown position) */
	public int getPosFlags() {
		// For example, MIDFIELD is index 3, which gives 1 << 3 = 8. The bits of several players
		// can be ORed together.
		int line = Arrays.asList(POSITIONS).indexOf(getPlayerPosition());
		return line < 0 ? 0 : 1 << line;
	}

	/**
	 * How well he fits a spot in percent: 100 on his own line, 15 less for each line away; a
	 * keeper in the field or a field player in goal 10; no spot 100.
	 */
	public int getPosRating(Vector2 pos) {
		// The order of the checks matters. A keeper in goal hits own == line and gets 100 before
		// the goal rule gives 10. An unknown position gets 10 in goal, otherwise 50.
		if (pos == null) return 100;
		int own = Arrays.asList(POSITIONS).indexOf(getPlayerPosition());
		int line = pos.getLine();
		if (own == line) return 100;
		if (own == 0 || line == 0) return 10;
		if (own < 0) return 50;
		return 100 - 15 * Math.abs(own - line);
	}
}
