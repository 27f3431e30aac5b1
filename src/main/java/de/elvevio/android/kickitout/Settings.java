package de.elvevio.android.kickitout;

import de.elvevio.android.kickitout.model.Scenario;
import de.elvevio.android.kickitout.model.Side;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The game's constant tables. Arrays that are read side by side (SPECIALISTS with the
 * SPECIALIST_*_RESIDS, PLAYER_CLASSES with PLAYER_CLASS_MAX_Q and
 * STADIUM_LEVEL_FOR_PLAYER_CLASSES, SPECIALIST_SEARCHPARAM with SPECIALIST_STRING_RESIDS) share
 * their order.
 */
public class Settings {

	/** the pages of the main menu */
	public enum MainPage {
		/**
		 * PAGER is not part of PAGES.
		 */
		LANDSCAPE, MENU, MAGAZINE, PAGER
	}

	/** why a player on the transfer list cannot be bought */
	public enum BuyPlayerLockReason {
		ICU, CASH, DEBT, LEVEL, OWN_PLAYER, PLAYERMAX
	}

	/**
	 * The main menu pages in their order. PAGER is not among them.
	 */
	public static final MainPage[] PAGES = { MainPage.LANDSCAPE, MainPage.MENU, MainPage.MAGAZINE };

	/** the layouts of the pages of another team: main, our matches, trophies, achievements */
	public static final int[] OTHERTEAM_PAGES = { R.layout.otherteam_main, R.layout.otherteam_ourmatches,
			R.layout.otherteam_trophies, R.layout.otherteam_achievements };

	/** country codes as the flag drawables are named */
	public static final String[] COUNTRIES = { "de", "at", "ch", "gb", "ie", "fr", "be", "nl", "lu", "it", "es",
			"pt", "dk", "se", "no", "fi", "pl", "cz", "sk", "hu", "si", "hr", "rs", "ro", "bg", "gr", "tr", "ru", "ua",
			"us", "ca", "mx", "br", "ar", "au" };

	/**
	 * The same array instance as COUNTRIES. A change to one shows in the other.
	 */
	public static final String[] TEAM_REGISTRATION_COUNTRIES = COUNTRIES;

	/** countries whose players see ads */
	public static final List<String> AD_COUNTRIES = Arrays.asList("us", "ca", "gb", "au");

	/** apps that tamper with in-app payments; no payment is started while one is installed */
	public static final List<String> FRAUD_APP_PACKAGE_NAMES = Arrays.asList("com.chelpus.lackypatch",
			"com.dimonvideo.luckypatcher", "com.forpda.lp", "cc.madkite.freedom");

	/** kit colours, by the names RGB knows */
	public static final String[] COLORS = { "white", "black", "red", "darkred", "blue", "lightblue", "darkblue",
			"green", "darkgreen", "yellow", "orange", "purple", "pink", "brown", "gray", "gold", "silver",
			"turquoise" };

	/** the lines of the field from the goal forward; the last entry stands for any position */
	public static final String[] PLAYER_POSITIONS = { "GOAL", "BACK", "DEF_MIDFIELD", "MIDFIELD",
			"OFF_MIDFIELD", "FORWARD", "ALL" };

	/**
	 * The order shared with the SPECIALIST_*_RESIDS arrays. SPECIALIST_SEARCHPARAM repeats it one
	 * index later, after its null entry.
	 */
	public static final String[] SPECIALISTS = { "CAT", "HEADER", "CROSSING", "MAN_MARKER", "DEFENDER",
			"COUNTER_ACE", "PLAYMAKER", "INTERNATIONAL", "SUPERSTITIOUS" };

	/** names of the strings of SPECIALISTS */
	public static final String[] SPECIALIST_RESIDS = { "specialist_cat", "specialist_header",
			"specialist_crossing", "specialist_man_marker", "specialist_defender", "specialist_counter_ace",
			"specialist_playmaker", "specialist_international", "specialist_superstitious" };

	/**
	 * One entry per SPECIALISTS entry, in the same order.
	 */
	public static final String[] SPECIALIST_ABBR_RESIDS = { "specialist_abbr_cat", "specialist_abbr_header",
			"specialist_abbr_crossing", "specialist_abbr_man_marker", "specialist_abbr_defender",
			"specialist_abbr_counter_ace", "specialist_abbr_playmaker", "specialist_abbr_international",
			"specialist_abbr_superstitious" };

	/**
	 * One entry per SPECIALISTS entry, in the same order.
	 */
	public static final String[] SPECIALIST_DESCR_RESIDS = { "specialist_descr_cat", "specialist_descr_header",
			"specialist_descr_crossing", "specialist_descr_man_marker", "specialist_descr_defender",
			"specialist_descr_counter_ace", "specialist_descr_playmaker", "specialist_descr_international",
			"specialist_descr_superstitious" };

	/** "POSITION/SPECIALIST": the specialists a player of a position can be trained to */
	public static final List<String> SPECIALIST_POSITIONS = Arrays.asList("GOAL/CAT", "BACK/HEADER",
			"BACK/MAN_MARKER", "BACK/DEFENDER", "DEF_MIDFIELD/DEFENDER", "DEF_MIDFIELD/PLAYMAKER",
			"MIDFIELD/PLAYMAKER", "MIDFIELD/CROSSING", "MIDFIELD/INTERNATIONAL", "OFF_MIDFIELD/CROSSING",
			"OFF_MIDFIELD/COUNTER_ACE", "FORWARD/HEADER", "FORWARD/COUNTER_ACE", "FORWARD/SUPERSTITIOUS");

	/** specialists that cannot be chosen freely */
	public static final String[] LIMITED_SPECIALISTS = { "INTERNATIONAL", "SUPERSTITIOUS" };

	/** the specialist filter of the searches; null for any */
	public static final List<String> SPECIALIST_SEARCHPARAM = Arrays.asList(null, "CAT", "HEADER", "CROSSING",
			"MAN_MARKER", "DEFENDER", "COUNTER_ACE", "PLAYMAKER", "INTERNATIONAL", "SUPERSTITIOUS");

	/**
	 * Index i names the string of SPECIALIST_SEARCHPARAM index i. Index 0, "any", stands for the
	 * null filter.
	 */
	public static final int[] SPECIALIST_STRING_RESIDS = { R.string.specialist_any, R.string.specialist_cat,
			R.string.specialist_header, R.string.specialist_crossing, R.string.specialist_man_marker,
			R.string.specialist_defender, R.string.specialist_counter_ace, R.string.specialist_playmaker,
			R.string.specialist_international, R.string.specialist_superstitious };

	/** the highest Q a player can reach */
	public static final int PLAYER_MAX_Q = 99;

	/** player classes from the lowest up; the first one is the class of goalkeepers */
	public static final String[] PLAYER_CLASSES = { "regional", "national", "international", "worldclass" };

	/** the highest Q of each player class */
	public static final int[] PLAYER_CLASS_MAX_Q = { 50, 70, 85, PLAYER_MAX_Q };

	/** the stadium level a team needs for a player of each class */
	public static final int[] STADIUM_LEVEL_FOR_PLAYER_CLASSES = { 1, 3, 5, 8 };

	/** the formations */
	public static final List<String> TACTICS_FOR_PSR = Arrays.asList("4-4-2", "4-3-3", "3-5-2", "3-4-3", "4-2-4",
			"5-4-1", "4-2-3-1");

	/** the formations that beat a formation */
	private static final Map<String, String> COUNTER_TACTICS = new HashMap<String, String>();
	static {
		// Each of the seven formations is a key once and a value once. Following the values runs
		// through all of them and back: 4-4-2, 3-5-2, 4-3-3, 5-4-1, 4-2-4, 4-2-3-1, 3-4-3.
		COUNTER_TACTICS.put("4-4-2", "3-5-2");
		COUNTER_TACTICS.put("4-3-3", "5-4-1");
		COUNTER_TACTICS.put("3-5-2", "4-3-3");
		COUNTER_TACTICS.put("3-4-3", "4-4-2");
		COUNTER_TACTICS.put("4-2-4", "4-2-3-1");
		COUNTER_TACTICS.put("5-4-1", "4-2-4");
		COUNTER_TACTICS.put("4-2-3-1", "3-4-3");
	}

	/** the lists of the best-of pages, in the order of their list views (overall and weekly) */
	public static final String[] TOP_LIST_TYPES = { "mo", "mw", "so", "sw", "ko", "kw", "to", "tw", "do", "dw",
			"fo", "fw", "tactico", "tacticw", "divo", "divw", "acho", "achw", "topscorero", "topscorerw" };

	/** the clan lists, one page each */
	public static final String[] CLAN_LIST_TYPES = { "top", "open", "new", "clanchampions", "clan_master_cup" };

	/** the modes of the transfer list */
	public static final String[] TRANSFERLIST_MODES = { "tlist_type_all", "tlist_type_auctions_only",
			"tlist_type_without_auctions", "tlist_type_premium" };

	/** the pages of the inventory, by item category */
	public static final String[] INVENTORY_TYPES = { "infrastructure", "personell", "stadium", "fans", "trophies",
			"paperwork", "boosts", "sponsoring", "contracts", "helper", "rare", "other" };

	/** the pages of the shop, by item category; "packs" sells extension packs */
	public static final String[] SHOP_PAGES = { "packs", "infrastructure", "personell", "stadium", "fans",
			"paperwork", "boosts", "contracts", "helper" };

	/** the shop pages of scenarios without ICU */
	public static final String[] SHOP_PAGES_NON_PREMIUM = { "infrastructure", "personell", "stadium", "fans",
			"paperwork", "boosts", "contracts", "helper" };

	/** the item types that can be activated */
	public static final Set<String> ACTIVATABLE_TYPES = new HashSet<String>(Arrays.asList("Kit Design",
			"Relocation", "Rename", "Rename Stadium", "Secretary", "Tournament Ticket", "Building Site",
			"Crystal Ball", "Specialist Eraser", "Prolongation", "Magic Shoes", "Boost", "Hairdresser",
			"Rename Player", "Specialist Training", "Clan Foundation", "Rookie Contract", "Energydrink",
			"Training Camp"));

	/** the share of a league's payout for each place */
	public static final double[] LEAGUE_PAYOUT_FACTOR = { 0.25, 0.15, 0.1, 0.08, 0.07, 0.06, 0.05, 0.045, 0.04,
			0.035, 0.03, 0.025, 0.02, 0.02, 0.015, 0.01 };

	/** the share of a league's bonus for each place */
	public static final double[] LEAGUE_BONUS_FACTOR = { 1, 0.8, 0.6, 0.5, 0.4, 0.3, 0.25, 0.2, 0.15, 0.1, 0.1,
			0.05, 0.05, 0, 0, 0 };

	/** the payouts a team can offer for a tournament it organizes */
	public static final int[] TOURNAMENT_PAYOUTS = { 600, 1200, 3000, 6000, 12000, 30000, 60000, 120000 };

	public static final Scenario[] SCENARIOS = {
			new Scenario("classic", R.string.scenario_classic, R.drawable.bg_scenario_classic, 0, Side.TEAM1, true,
					true, true),
			new Scenario("military", R.string.scenario_military, R.drawable.bg_scenario_military, 1, Side.TEAM2,
					false, false, false) };

	/** the cash an item brings when recycled, by type */
	private static final Map<String, Integer> RECYCLING_CASH = new HashMap<String, Integer>();
	static {
		// Only these types can be recycled or donated. Any other type gives 0 cash.
		RECYCLING_CASH.put("Sausagestand", 5000);
		RECYCLING_CASH.put("Beerstand", 5000);
		RECYCLING_CASH.put("Chipsstand", 5000);
		RECYCLING_CASH.put("Fanshop", 20000);
		RECYCLING_CASH.put("Restaurant", 40000);
		RECYCLING_CASH.put("Slotmachine", 10000);
		RECYCLING_CASH.put("VIP Box", 50000);
		RECYCLING_CASH.put("Carpark", 20000);
		RECYCLING_CASH.put("Parking Deck", 60000);
	}

	public static String getCounterTactics(String formation) {
		String counter = COUNTER_TACTICS.get(formation);
		// An unknown or null formation gives "-".
		return counter == null ? "-" : counter;
	}

	/** one ICU for every started 12 hours of building time, at least one */
	public static int calcIcuAccelerationCost(int buildingTimeHours) {
		// Rounds up to whole 12-hour blocks. 1 to 12 hours cost 1, 13 cost 2, 25 cost 3. 0 or
		// negative hours still cost 1.
		return Math.max(1, (buildingTimeHours + 11) / 12);
	}

	/**
	 * The lowest team level that may buy a player of strength q: the inverse of
	 * Team.calcMaxPurchasablePlayerStrength (40 + 5 per level).
	 */
	public static int calcMinLevelForPurchaseOfPlayerStrength(int q) {
		// Rounds up. q 60 gives (24)/5 = 4, and level 4 allows 40 + 20 = 60. q 61 gives 5. Any q
		// up to 40 gives level 1.
		return Math.max(1, (q - 40 + 4) / 5);
	}

	/** 0 when the item cannot be recycled; the subtype does not change the price */
	public static int findRecyclingCashForPet(String type, String subtype) {
		// The subtype is never read, which is why mayDonatePet can pass null.
		Integer cash = RECYCLING_CASH.get(type);
		return cash == null ? 0 : cash;
	}

	/** items that can be recycled can be donated */
	public static boolean mayDonatePet(String type) {
		// The null subtype is allowed because the price does not depend on it.
		return findRecyclingCashForPet(type, null) > 0;
	}

}
