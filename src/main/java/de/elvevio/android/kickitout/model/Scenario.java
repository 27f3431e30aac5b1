package de.elvevio.android.kickitout.model;

/**
 * A way to start the game (Settings.SCENARIOS): its id, title string, background, difficulty
 * level, the side the player's team plays on, and what may be chosen at registration.
 */
public class Scenario {

	private final String id;
	private final int strResId;
	private final int bgResId;
	private final int level;
	private final Side mySide;
	private final boolean colorsChoice;
	private final boolean countryChoice;
	private final boolean startConditionsChoice;

	public Scenario(String id, int strResId, int bgResId, int level, Side mySide, boolean colorsChoice,
			boolean countryChoice, boolean startConditionsChoice) {
		// Every value is fixed here. mySide picks TEAM1 or TEAM2 for the own team. The three flags
		// decide which choices registration offers, each one separately.
		this.id = id;
		this.strResId = strResId;
		this.bgResId = bgResId;
		this.level = level;
		this.mySide = mySide;
		this.colorsChoice = colorsChoice;
		this.countryChoice = countryChoice;
		this.startConditionsChoice = startConditionsChoice;
	}

	public String getId() {
		return id;
	}

	public int getStrResId() {
		return strResId;
	}

	public int getBgResId() {
		return bgResId;
	}

	public int getLevel() {
		return level;
	}

	public Side getMySide() {
		return mySide;
	}

	public boolean allowsColorsChoice() {
		return colorsChoice;
	}

	public boolean allowsCountryChoice() {
		return countryChoice;
	}

	public boolean allowsStartConditionsChoice() {
		return startConditionsChoice;
	}
}
