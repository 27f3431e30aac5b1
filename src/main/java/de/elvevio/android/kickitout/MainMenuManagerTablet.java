/*
 * Builds the tablet's menu entries, each opening a fragment rather than an activity. A tablet
 * screen's availability is decided by reusing the rules of its phone counterpart. getEntries
 * creates new entry objects on every call, each with its own active icon, and the list is split by
 * position into three menus. A fragment with no phone counterpart in the map counts as available.
 */
package de.elvevio.android.kickitout;

import de.elvevio.android.kickitout.model.PopupMenuEntry;
import de.elvevio.android.kickitout.tablet.AcademyFragment;
import de.elvevio.android.kickitout.tablet.AchievementsFragment;
import de.elvevio.android.kickitout.tablet.BuddyFragment;
import de.elvevio.android.kickitout.tablet.ClansFragment;
import de.elvevio.android.kickitout.tablet.FeedbackFragment;
import de.elvevio.android.kickitout.tablet.FriendlyLoungesFragment;
import de.elvevio.android.kickitout.tablet.GetPacksFragment;
import de.elvevio.android.kickitout.tablet.InventoryFragment;
import de.elvevio.android.kickitout.tablet.LeaguesFragment;
import de.elvevio.android.kickitout.tablet.Main3DFragment;
import de.elvevio.android.kickitout.tablet.MessagesFragment;
import de.elvevio.android.kickitout.tablet.PlayersFragment;
import de.elvevio.android.kickitout.tablet.ProfileFragment;
import de.elvevio.android.kickitout.tablet.PromotionFragment;
import de.elvevio.android.kickitout.tablet.ScoutListFragment;
import de.elvevio.android.kickitout.tablet.SetupSquadFragment;
import de.elvevio.android.kickitout.tablet.ShopFragment;
import de.elvevio.android.kickitout.tablet.StadiumFragment;
import de.elvevio.android.kickitout.tablet.SurveyFragment;
import de.elvevio.android.kickitout.tablet.TeamInfoFragment;
import de.elvevio.android.kickitout.tablet.TopListFragment;
import de.elvevio.android.kickitout.tablet.TournamentFragment;
import de.elvevio.android.kickitout.tablet.TournamentLoungeFragment;
import de.elvevio.android.kickitout.tablet.TrainingFragment;
import de.elvevio.android.tools.DialogTools;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The three menus of the tablet: entries 0-9, 10-17 and 18 on, each opening a fragment.
 */
public class MainMenuManagerTablet implements MainMenuGenerator {

	/** the phone screens whose rules decide whether a tablet screen is available */
	private static final Map<Class<?>, Class<?>> PHONE_SCREENS = new HashMap<Class<?>, Class<?>>();

	static {
		// Only these four fragments map to a phone screen, and theirs are the only tablet entries
		// whose disabled icon differs from the normal one.
		PHONE_SCREENS.put(TrainingFragment.class, TrainingActivity.class);
		PHONE_SCREENS.put(AcademyFragment.class, AcademyActivity.class);
		PHONE_SCREENS.put(ScoutListFragment.class, ScoutListActivity.class);
		PHONE_SCREENS.put(PromotionFragment.class, PromotionActivity.class);
	}

	/**
	 * A fragment missing from the map gives null and counts as available without asking
	 * DialogTools. For example, TrainingFragment looks up TrainingActivity and returns
	 * DialogTools' answer for it, while ShopFragment returns true at once.
	 */
	public static boolean isMenuItemAvailable(TabletActivity activity, Class<?> fragmentClass) {
		Class<?> phoneScreen = PHONE_SCREENS.get(fragmentClass);
		// The null check comes first, so DialogTools is never called with a null screen class.
		return phoneScreen == null || DialogTools.isMenuItemAvailable(activity, phoneScreen, null);
	}

	/**
	 * Several fragments appear twice. PlayersFragment serves both players and transfer list,
	 * TeamInfoFragment serves both team and stats, and TournamentFragment serves both tournament
	 * and cup. Such pairs differ only in caption, button id and icons.
	 */
	@Override
	public List<PopupMenuEntry> getEntries() {
		// The order matters. Indices 0-9 form menu1 (10 entries), 10-17 form menu2 (8 entries) and
		// 18-26 form menu3 (9 entries), 27 in all. Inserting or removing an entry before index 18
		// changes which entries fall into each menu. Unlike the phone entries, the fourth argument
		// here is a distinct active icon. The fifth, the disabled icon, equals the normal one
		// except for training, academy, scout and promotion.
		return Arrays.asList(
				// menu1
				new PopupMenuEntry(R.string.menu_home, R.id.bMain3d, R.drawable.menuicon_home, R.drawable.menuicon_home_active, R.drawable.menuicon_home, Main3DFragment.class, null),
				new PopupMenuEntry(R.string.menu_team, R.id.menu_team, R.drawable.menuicon_team, R.drawable.menuicon_team_active, R.drawable.menuicon_team, TeamInfoFragment.class, null),
				new PopupMenuEntry(R.string.menu_players, R.id.menu_players, R.drawable.menuicon_players, R.drawable.menuicon_players_active, R.drawable.menuicon_players, PlayersFragment.class, null),
				new PopupMenuEntry(R.string.menu_setup_squad, R.id.formationButton, R.drawable.menuicon_setup_squad, R.drawable.menuicon_setup_squad_active, R.drawable.menuicon_setup_squad, SetupSquadFragment.class, null),
				new PopupMenuEntry(R.string.menu_training, R.id.trainButton, R.drawable.menuicon_training, R.drawable.menuicon_training_active, R.drawable.menuicon_training_disabled, TrainingFragment.class, null),
				new PopupMenuEntry(R.string.menu_academy, R.id.menu_academy, R.drawable.menuicon_academy, R.drawable.menuicon_academy_active, R.drawable.menuicon_academy_disabled, AcademyFragment.class, null),
				new PopupMenuEntry(R.string.scout, R.id.menu_scout, R.drawable.menuicon_scout, R.drawable.menuicon_scout_active, R.drawable.menuicon_scout_disabled, ScoutListFragment.class, null),
				// the squad list holds the transfer buttons
				new PopupMenuEntry(R.string.menu_transferlist, R.id.menu_transferlist, R.drawable.menuicon_transferlist, R.drawable.menuicon_transferlist_active, R.drawable.menuicon_transferlist, PlayersFragment.class, null),
				new PopupMenuEntry(R.string.stadium, R.id.stadiumButton, R.drawable.menuicon_stadium, R.drawable.menuicon_stadium_active, R.drawable.menuicon_stadium, StadiumFragment.class, null),
				new PopupMenuEntry(R.string.menu_inventory, R.id.inventoryButton, R.drawable.main_menu_inventory, R.drawable.menuicon_inventory_active, R.drawable.main_menu_inventory, InventoryFragment.class, null),
				// menu2
				new PopupMenuEntry(R.string.menu_shop, R.id.button_shop, R.drawable.main_menu_shop, R.drawable.menuicon_shop_active, R.drawable.main_menu_shop, ShopFragment.class, null),
				new PopupMenuEntry(R.string.menu_get_packs, R.id.menu_get_packs, R.drawable.menuicon_get_packs, R.drawable.menuicon_get_packs_active, R.drawable.menuicon_get_packs, GetPacksFragment.class, null),
				new PopupMenuEntry(R.string.menu_promotion, R.id.menu_promotion, R.drawable.menuicon_promotion, R.drawable.menuicon_promotion_active, R.drawable.menuicon_promotion_disabled, PromotionFragment.class, null),
				new PopupMenuEntry(R.string.league, R.id.menu_leagues, R.drawable.main_menu_league, R.drawable.menuicon_league_active, R.drawable.main_menu_league, LeaguesFragment.class, null),
				new PopupMenuEntry(R.string.menu_tournament, R.id.menu_tournament, R.drawable.main_menu_tournaments, R.drawable.menuicon_tournament_active, R.drawable.main_menu_tournaments, TournamentFragment.class, null),
				new PopupMenuEntry(R.string.cup, R.id.menu_cup, R.drawable.main_menu_cup, R.drawable.menuicon_cup_active, R.drawable.main_menu_cup, TournamentFragment.class, null),
				new PopupMenuEntry(R.string.menu_tournament_lounge, R.id.button_cup_lounge, R.drawable.menuicon_tournament_lounge, R.drawable.menuicon_tournament_lounge_active, R.drawable.menuicon_tournament_lounge, TournamentLoungeFragment.class, null),
				new PopupMenuEntry(R.string.friendly, R.id.button_lounge2, R.drawable.main_menu_friendly_lounge, R.drawable.menuicon_friendly_lounge_active, R.drawable.main_menu_friendly_lounge, FriendlyLoungesFragment.class, null),
				// menu3
				new PopupMenuEntry(R.string.menu_messages, R.id.messages_button, R.drawable.main_menu_messages, R.drawable.menuicon_messages_active, R.drawable.main_menu_messages, MessagesFragment.class, null),
				new PopupMenuEntry(R.string.menu_buddies, R.id.menu_buddies, R.drawable.main_menu_buddies, R.drawable.menuicon_buddies_active, R.drawable.main_menu_buddies, BuddyFragment.class, null),
				new PopupMenuEntry(R.string.menu_clans, R.id.menu_clans, R.drawable.main_menu_clans, R.drawable.menuicon_clans_active, R.drawable.main_menu_clans, ClansFragment.class, null),
				new PopupMenuEntry(R.string.achievements, R.id.menu_achievements, R.drawable.menuicon_achievements, R.drawable.menuicon_achievements_active, R.drawable.menuicon_achievements, AchievementsFragment.class, null),
				// the team page holds the match history and statistics
				new PopupMenuEntry(R.string.menu_stats, R.id.menu_stats, R.drawable.menuicon_stats, R.drawable.menuicon_stats_active, R.drawable.menuicon_stats, TeamInfoFragment.class, null),
				new PopupMenuEntry(R.string.menu_toplist, R.id.menu_toplist, R.drawable.menuicon_toplist, R.drawable.menuicon_toplist_active, R.drawable.menuicon_toplist, TopListFragment.class, null),
				new PopupMenuEntry(R.string.menu_profile, R.id.menu_profile, R.drawable.menuicon_profile, R.drawable.menuicon_profile_active, R.drawable.menuicon_profile, ProfileFragment.class, null),
				new PopupMenuEntry(R.string.menu_feedback, R.id.menu_feedback, R.drawable.menuicon_feedback, R.drawable.menuicon_feedback_active, R.drawable.menuicon_feedback, FeedbackFragment.class, null),
				new PopupMenuEntry(R.string.screen_survey_title, R.id.menu_survey, R.drawable.menuicon_survey, R.drawable.menuicon_survey_active, R.drawable.menuicon_survey, SurveyFragment.class, null));
	}
}
