/*
 * Defines one shared menu entry per phone screen and returns all of them, in display order, as the
 * phone's popup menu. Each entry ties a caption, a button id and icons to the activity it opens.
 * The other phone menus pick subsets of these same constants. Two entry helpers fill the icon
 * slots, so screens without a disabled icon reuse the normal one.
 */
package de.elvevio.android.kickitout;

import de.elvevio.android.kickitout.model.PopupMenuEntry;

import java.util.Arrays;
import java.util.List;

/**
 * The popup menu with every screen of the phone. Its entries are shared by the other phone menus.
 * A screen that may be unavailable (DialogTools.isMenuItemAvailable) has a disabled icon.
 */
public class MainMenuManager implements MainMenuGenerator {

	/**
	 * Package-private, so the horizontal, office and simple menus reuse these very objects instead
	 * of building their own.
	 */
	static final PopupMenuEntry PLAYERS = entry(R.string.menu_players, R.id.menu_players, R.drawable.menuicon_players, PlayersActivity.class);
	static final PopupMenuEntry SETUP_SQUAD = entry(R.string.menu_setup_squad, R.id.formationButton, R.drawable.menuicon_setup_squad, SetupSquadActivity.class);
	/**
	 * Training, scout, academy, coach, stats and promotion are the six entries given a separate
	 * disabled icon. All the others pass only one icon.
	 */
	static final PopupMenuEntry TRAINING = entry(R.string.menu_training, R.id.trainButton, R.drawable.menuicon_training, R.drawable.menuicon_training_disabled, TrainingActivity.class);
	static final PopupMenuEntry TRANSFERLIST = entry(R.string.menu_transferlist, R.id.menu_transferlist, R.drawable.menuicon_transferlist, TransferlistActivity.class);
	static final PopupMenuEntry SCOUT = entry(R.string.scout, R.id.menu_scout, R.drawable.menuicon_scout, R.drawable.menuicon_scout_disabled, ScoutListActivity.class);
	static final PopupMenuEntry ACADEMY = entry(R.string.menu_academy, R.id.menu_academy, R.drawable.menuicon_academy, R.drawable.menuicon_academy_disabled, AcademyActivity.class);
	static final PopupMenuEntry COACH = entry(R.string.coachactivity, R.id.menu_coach, R.drawable.menuicon_coach, R.drawable.menuicon_coach_disabled, CoachActivity.class);
	static final PopupMenuEntry STATS = entry(R.string.menu_stats, R.id.menu_stats, R.drawable.menuicon_stats, R.drawable.menuicon_stats_disabled, StatsActivity.class);
	static final PopupMenuEntry STADIUM = entry(R.string.stadium, R.id.stadiumButton, R.drawable.menuicon_stadium, StadiumActivity.class);
	static final PopupMenuEntry INVENTORY = entry(R.string.menu_inventory, R.id.inventoryButton, R.drawable.main_menu_inventory, InventoryActivity.class);
	static final PopupMenuEntry SHOP = entry(R.string.menu_shop, R.id.button_shop, R.drawable.main_menu_shop, ShopActivity.class);
	static final PopupMenuEntry GET_PACKS = entry(R.string.menu_get_packs, R.id.menu_get_packs, R.drawable.menuicon_get_packs, GetPacksActivity.class);
	static final PopupMenuEntry LEAGUES = entry(R.string.league, R.id.menu_leagues, R.drawable.main_menu_league, LeaguesActivity.class);
	static final PopupMenuEntry TOURNAMENT = entry(R.string.menu_tournament, R.id.menu_tournament, R.drawable.main_menu_tournaments, TournamentActivity.class);
	static final PopupMenuEntry TOURNAMENT_LOUNGE = entry(R.string.menu_tournament_lounge, R.id.button_cup_lounge, R.drawable.menuicon_tournament_lounge, TournamentLoungeActivity.class);
	static final PopupMenuEntry FRIENDLY_LOUNGES = entry(R.string.friendly, R.id.button_lounge2, R.drawable.main_menu_friendly_lounge, FriendlyLounges2Activity.class);
	static final PopupMenuEntry BUDDIES = entry(R.string.menu_buddies, R.id.menu_buddies, R.drawable.main_menu_buddies, BuddyActivity.class);
	static final PopupMenuEntry CLANS = entry(R.string.menu_clans, R.id.menu_clans, R.drawable.main_menu_clans, ClansActivity.class);
	static final PopupMenuEntry MESSAGES = entry(R.string.menu_messages, R.id.messages_button, R.drawable.main_menu_messages, MessagesActivity.class);
	static final PopupMenuEntry ACHIEVEMENTS = entry(R.string.achievements, R.id.menu_achievements, R.drawable.menuicon_achievements, AchievementsActivity.class);
	/**
	 * Magazine and survey appear in none of the horizontal, office or simple menus, only in the
	 * full popup.
	 */
	static final PopupMenuEntry MAGAZINE = entry(R.string.menu_magazine, R.id.menu_magazine, R.drawable.menuicon_magazine, KioMagazineActivity.class);
	static final PopupMenuEntry PROMOTION = entry(R.string.menu_promotion, R.id.menu_promotion, R.drawable.menuicon_promotion, R.drawable.menuicon_promotion_disabled, PromotionActivity.class);
	static final PopupMenuEntry PROFILE = entry(R.string.menu_profile, R.id.menu_profile, R.drawable.menuicon_profile, ProfileActivity.class);
	static final PopupMenuEntry SURVEY = entry(R.string.screen_survey_title, R.id.menu_survey, R.drawable.menuicon_survey, SurveyActivity.class);

	/** an entry of a screen that is always available */
	static PopupMenuEntry entry(int caption, int buttonId, int icon, Class<?> activityClass) {
		// Passing the icon twice makes the disabled icon equal to the normal one, so the entry
		// looks the same whether or not it is available.
		return entry(caption, buttonId, icon, icon, activityClass);
	}

	/** the phone shows no active icon, so it is the normal one */
	static PopupMenuEntry entry(int caption, int buttonId, int icon, int disabledIcon, Class<?> activityClass) {
		// The arguments are caption, button id, normal icon, active icon (again the normal one),
		// disabled icon and target class; the last argument stays null.
		return new PopupMenuEntry(caption, buttonId, icon, icon, disabledIcon, activityClass, null);
	}

	/**
	 * Four in a row; the popup shows at most six rows.
	 */
	@Override
	public List<PopupMenuEntry> getEntries() {
		// The 24 entries, four per row, fill exactly the six rows the popup can show, so one more
		// entry would need a seventh row. Arrays.asList returns a fixed-size list, so callers
		// cannot add or remove entries.
		return Arrays.asList(PLAYERS, SETUP_SQUAD, TRAINING, TRANSFERLIST,
				SCOUT, ACADEMY, COACH, STATS,
				STADIUM, INVENTORY, SHOP, GET_PACKS,
				LEAGUES, TOURNAMENT, TOURNAMENT_LOUNGE, FRIENDLY_LOUNGES,
				BUDDIES, CLANS, MESSAGES, ACHIEVEMENTS,
				MAGAZINE, PROMOTION, PROFILE, SURVEY);
	}
}
