package de.elvevio.android.kickitout.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import de.elvevio.android.kickitout.AppDriver;
import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.PlayerDetailActivity;
import de.elvevio.android.kickitout.PlayersActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.SetupSquadActivity;
import de.elvevio.android.kickitout.Settings;
import de.elvevio.android.kickitout.game.CurrentSetupHolder;
import de.elvevio.android.kickitout.game.MyPlayersHolder;
import de.elvevio.android.kickitout.game.MyTeamHolder;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.PlayerLookVariant;
import de.elvevio.android.kickitout.model.PopupMenuEntry;
import de.elvevio.android.kickitout.model.ShopItem;
import de.elvevio.android.kickitout.tablet.SetupSquadFragment;
import de.elvevio.android.kickitout.webservice.PlayerCsvWebservice;
import de.elvevio.android.kickitout.webservice.ShopCsvWebservice;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The squad jobs from the main screen: the squad by position, a player's details, the line-up
 * and tactics on phone and tablet, and what the detail screen does with an own player (sell, not
 * for sale, fire, rename with an item).
 */
@RunWith(RobolectricTestRunner.class)
public class SquadJobsTest {

	/** Main screen, players icon, the squad list on its first page (goalkeepers). */
	private static AppDriver openSquad() throws Exception {
		AppDriver app = new AppDriver();
		app.startAsNewUser();
		app.waitForText(MyTeamHolder.getInstance().getTeam().getName(), 30000);
		app.click(R.id.menu_players);
		app.waitFor(PlayersActivity.class, 20000);
		return app;
	}

	/** The first goalkeeper who is not in the line-up (he may be sold or fired). */
	private static Player benchKeeper() {
		// Takes the first match in cache order. Only a bench keeper is used, so listing, firing or
		// renaming him leaves the eleven in the line-up untouched. Throws rather than returning
		// null when the squad has none.
		for (Player p : MyPlayersHolder.getInstance().getCachedPlayers())
			if ("GOAL".equals(p.getPlayerPosition()) && !p.isSetup()) return p;
		throw new AssertionError("no goalkeeper on the bench");
	}

	/** Swipes the squad to the page of the player's position, scrolls its list to him, taps his row and waits for his detail screen. */
	private static void openDetail(AppDriver app, Player p) throws Exception {
		// The row is matched by its label "name (age)" on the page for his position, so two
		// players with the same surname and age would be ambiguous.
		View row = ShopJobsTest.row(app, R.id.pager, Settings.PLAYER_POSITIONS, p.getPlayerPosition(), p.getName() + " (" + p.getAge() + ")");
		// The tap goes to the view inside the row that carries his id under R.id.playerId, not to
		// the row itself.
		app.click(find(row, R.id.playerId, p.getId()));
		app.waitFor(PlayerDetailActivity.class, 20000);
		app.waitForText(p.getName(), 20000);
	}

	private static View find(View view, int key, Object tag) {
		// The tag must not be null. A view with no tag under the key never matches.
		return find(view, v -> tag.equals(v.getTag(key)));
	}

	/**
	 * Depth-first search in pre-order: the view is tested before its children, and the first hit
	 * wins. Returns null when nothing in the tree matches.
	 */
	private static View find(View view, java.util.function.Predicate<View> test) {
		if (test.test(view)) return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), test);
				if (found != null) return found;
			}
		return null;
	}

	private static Player onServer(Player p) {
		// Asks the server on every call, so the polling lambdas in waitUntil see the change and
		// not the cached player.
		return PlayerCsvWebservice.getInstance().getPlayer(LoginTokenProvider.get(), p.getId(), true);
	}

	/** the set-up players and their places, as the server holds them */
	private static String lineupOnServer() {
		// The TreeSet sorts the entries, so two calls compare equal whatever order the server
		// returns the players in.
		java.util.Set<String> lineup = new java.util.TreeSet<String>();
		for (Player p : TeamCsvWebservice.getInstance().getTeamPlayers(LoginTokenProvider.get()))
			if (p.isSetup()) lineup.add(p.toSetupString());
		return lineup.toString();
	}

	/** lets the app run until the current screen closes itself */
	private static void waitForClose(AppDriver app) throws Exception {
		app.waitUntil("closed", () -> app.current().isFinishing(), 20000);
	}

	private static void clickDialog(AppDriver app, int buttonId) throws Exception {
		app.click(ShadowDialog.getLatestDialog().findViewById(buttonId));
	}

	@Test
	public void squadListOpensPlayerDetails() throws Exception {
		AppDriver app = openSquad();
		Player keeper = benchKeeper();
		openDetail(app, keeper);
		app.waitForText(keeper.getFirstname() + " (" + keeper.getAge() + ")", 5000);
		// the player's class explains which players it holds
		app.click(R.id.dialog_player_class);
		app.waitForDialog("with a strength from");
	}

	@Test
	public void playerIsListedForSaleAndWithdrawn() throws Exception {
		AppDriver app = openSquad();
		Player keeper = benchKeeper();
		openDetail(app, keeper);
		app.click(R.id.playerOnTransferlistButton);
		clickDialog(app, 2131296375);
		waitForClose(app);
		// Listing the player gives him a transfer fee above 0.
		assertTrue(onServer(keeper).getCurrentTransferFee() > 0);
		// the same button now offers the withdrawal
		app.click(R.id.playerOnTransferlistButton);
		clickDialog(app, 2131296375);
		// No close is awaited here; the server is polled until the fee is back to 0.
		app.waitUntil("withdrawn", () -> onServer(keeper).getCurrentTransferFee() == 0, 20000);
	}

	@Test
	public void playerIsMarkedNotForSale() throws Exception {
		AppDriver app = openSquad();
		Player keeper = benchKeeper();
		openDetail(app, keeper);
		// Precondition: without it, the wait below could pass without the tap having done
		// anything.
		assertFalse(onServer(keeper).isNotForSale());
		app.click(R.id.playerNotForSaleButton);
		app.waitUntil("marked", () -> onServer(keeper).isNotForSale(), 20000);
	}

	@Test
	public void playerIsFired() throws Exception {
		AppDriver app = openSquad();
		Player keeper = benchKeeper();
		openDetail(app, keeper);
		app.click(R.id.firePlayerButton);
		clickDialog(app, R.id.content_ok);
		waitForClose(app);
		// A fired player is also gone from the local cache, not only from the server.
		assertNull(MyPlayersHolder.getInstance().findCachedPlayer(keeper.getId()));
	}

	@Test
	public void phoneLineupSavesTactics() throws Exception {
		AppDriver app = openSquad();
		app.click(R.id.formationButton);
		app.waitFor(SetupSquadActivity.class, 20000);
		// Read before the tactic is changed, so the save has to change what the server holds.
		String before = lineupOnServer();
		app.waitForText("4-4-2", 20000);
		app.click(R.id.spinnerTacticScheme);
		app.click(R.id.buttonSave);
		waitForClose(app);
		assertNotEquals(before, lineupOnServer());
		// Changing the scheme moves players but keeps exactly eleven set up.
		assertEquals(11, MyPlayersHolder.getInstance().countSetupPlayers());
	}

	@Test
	@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
	public void tabletLineupReplacesAPlayer() throws Exception {
		AppDriver app = new AppDriver();
		// a fresh install holds no line-up of an earlier team
		CurrentSetupHolder.clearCurrentSetup();
		// Under the tablet qualifiers the start screen is a FragmentActivity that hosts the
		// line-up fragment.
		FragmentActivity tablet = (FragmentActivity) app.startAsNewUser();
		app.waitForText(MyTeamHolder.getInstance().getTeam().getName(), 30000);
		// The menu entry is found by the activity class in its tag, not by a view id.
		app.click(find(tablet.getWindow().getDecorView(), v -> v.getTag(R.id.KEY_POPUP_MENU_ENTRY) != null
				&& ((PopupMenuEntry) v.getTag(R.id.KEY_POPUP_MENU_ENTRY)).getActivityClass() == SetupSquadFragment.class));
		app.waitUntil("line-up shown", () -> tablet.getSupportFragmentManager().findFragmentById(R.id.fragmentDisplayer) instanceof SetupSquadFragment
				&& ((ViewGroup) tablet.findViewById(R.id.field)).getChildCount() == 11, 20000);
		Player bench = benchKeeper();
		Player setup = null;
		// Takes the last set-up goalkeeper in the cache. The line-up needs one, or the lookup
		// below fails.
		for (Player p : MyPlayersHolder.getInstance().getCachedPlayers())
			if ("GOAL".equals(p.getPlayerPosition()) && p.isSetup()) setup = p;
		app.click(find(tablet.findViewById(R.id.field), R.id.TAG_PLAYERID, setup.getId()).findViewById(R.id.playerbutton));
		app.click(find(tablet.findViewById(R.id.players_gc), R.id.TAG_PLAYERID, bench.getId()).findViewById(R.id.replace_button));
		app.click(R.id.buttonSavePlayers);
		// The comma after the id keeps, for example, id 12 from matching inside "123,".
		app.waitUntil("saved", () -> lineupOnServer().contains(bench.getId() + ","), 20000);
		assertFalse(lineupOnServer().contains(setup.getId() + ","));
	}

	@Test
	public void playerIsRenamedWithAnItem() throws Exception {
		AppDriver app = openSquad();
		buy(app, "Rename Player");
		Player keeper = benchKeeper();
		openDetail(app, keeper);
		app.click(R.id.buyRenamePlayerButton);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.first_name)).setText("Otto");
		((EditText) dialog.findViewById(R.id.last_name)).setText("Weiland");
		app.click(dialog.findViewById(R.id.btnOk));
		app.waitForText("Weiland", 20000);
		assertEquals("Otto Weiland", onServer(keeper).getFirstname() + " " + onServer(keeper).getName());
	}

	/** Buys the shop item as the shop does (its UI path is ShopJobsTest.shopItemIsBoughtWithCash). */
	static void buy(AppDriver app, String name) {
		// Buys every item with that name, and nothing if there is none. The current screen must be
		// a BaseKickitoutActivity.
		for (ShopItem item : ShopCsvWebservice.getInstance().getShopItems(LoginTokenProvider.get()))
			if (name.equals(item.getName())) ((BaseKickitoutActivity) app.current()).buyShopItem(item.getId(), item.getName(), item.getPriceICU());
	}

	/** the ICU price of the shop item with the description */
	private static long priceIcu(String description) {
		// The first item with that description wins. Throws when there is none.
		for (ShopItem item : ShopCsvWebservice.getInstance().getShopItems(LoginTokenProvider.get()))
			if (description.equals(item.getDescription())) return item.getPriceICU();
		throw new AssertionError("no shop item " + description);
	}

	/** The hairdresser shows the player's hair styles at its price, drawn from faces that exist; the one tapped is his new look. */
	@Test
	public void playerGetsANewLookAtTheHairdresser() throws Exception {
		AppDriver app = openSquad();
		buy(app, "Hairdresser");
		Player keeper = benchKeeper();
		// The face is read before the hairdresser is used, to know which style is his current one.
		String face = onServer(keeper).getFace();
		openDetail(app, keeper);
		app.click(R.id.hairdresserButton);
		ViewGroup styles = ShadowDialog.getLatestDialog().findViewById(R.id.emoi_set);
		java.util.List<PlayerLookVariant> looks = PlayerCsvWebservice.getInstance().getPlayerLookVariants(keeper.getId(), 24);
		int count = looks.size();
		app.waitUntil("hair styles shown", () -> styles.getChildCount() == count
				&& styles.getChildAt(count - 1).findViewById(R.id.iv_hair).hasOnClickListeners(), 20000);
		assertEquals(priceIcu("Hairdresser") + " €", ((TextView) styles.getChildAt(0).findViewById(R.id.tv_hair_price)).getText().toString());
		for (PlayerLookVariant look : looks) {
			// Each comma-separated layer i must name a drawable "face_i_layer". For example "3,7"
			// needs face_0_3 and face_1_7. getIdentifier returns 0 when no such drawable exists.
			String[] layers = look.getFace().split(",");
			for (int i = 0; i < layers.length; i++)
				assertNotEquals(look.getFace(), 0, app.current().getResources().getIdentifier("face_" + i + "_" + layers[i], "drawable", app.current().getPackageName()));
		}
		// Skips the first style when it is already his face, so the tap always changes his look.
		// That case needs at least two styles.
		int k = face.equals(looks.get(0).getFace()) ? 1 : 0;
		app.click(styles.getChildAt(k).findViewById(R.id.iv_hair));
		app.waitUntil("new look", () -> looks.get(k).getFace().equals(onServer(keeper).getFace()), 20000);
	}

	/** A crystal ball used on a player who can still improve shows how far he can get. */
	@Test
	public void crystalBallShowsAPlayersPotential() throws Exception {
		AppDriver app = openSquad();
		buy(app, "Crystal Ball");
		Player player = null;
		for (Player p : MyPlayersHolder.getInstance().getCachedPlayers())
			if (p.canImprove() && ("GOAL".equals(p.getPlayerPosition()) || "BACK".equals(p.getPlayerPosition()))) player = p;
		openDetail(app, player);
		app.click(R.id.buyCrystalBallButton);
		clickDialog(app, R.id.yesbutton);
		// he can reach his Q plus one for each "+" of his quality
		int max = player.getQ() + player.getQuality().replaceAll("[^+]", "").length();
		String shown = app.current().getString(R.string.crystal_ball_result).replace("$1", Integer.toString(max));
		// Only the text before the first "(" is compared. The resource string must contain one, or
		// substring throws.
		app.waitForDialog(shown.substring(0, shown.indexOf('(')));
	}

	/**
	 * A player who cannot improve any more is boosted from his detail screen with bought boosts, each
	 * at its price: the girlfriend boost improves him, the simple boost lets him improve once more.
	 */
	@Test
	public void playerIsBoostedWithAnItem() throws Exception {
		AppDriver app = openSquad();
		buy(app, "Boost"); // one of each kind
		Player keeper = benchKeeper();
		// setup: he is trained until he cannot improve any more (the UI path is
		// TrainingJobsTest.trainsAPlayerByWinningTheMiniGameThenGivesHimAnEnergyDrink)
		while (TeamCsvWebservice.getInstance().training(LoginTokenProvider.get(), keeper, 1, false, 0) > 0);
		// Drops the cached squad so the detail screen reads him after the training and offers the
		// boosts.
		MyPlayersHolder.getInstance().expire();
		openDetail(app, keeper);
		app.waitUntil("boosts offered", () -> app.current().findViewById(R.id.simTrainButton).isShown()
				&& app.current().findViewById(R.id.silverTrainButton).isShown() && app.current().findViewById(R.id.girlfriendTrainButton).isShown(), 20000);
		int q = onServer(keeper).getQ();
		boost(app, R.id.girlfriendTrainButton, "Boost girlfriend");
		boost(app, R.id.simTrainButton, "Boost simple");
		// Only the girlfriend boost raises Q, by one. The simple boost just reopens improvement.
		assertEquals(q + 1, onServer(keeper).getQ());
		assertTrue(onServer(keeper).canImprove());
	}

	/** Taps the boost button, confirms, and waits for the toast naming the boost's price in the shop. */
	private static void boost(AppDriver app, int button, String description) throws Exception {
		app.click(button);
		app.click(ShadowDialog.getLatestDialog().findViewById(R.id.yesbutton));
		// The price is filled into the string's format argument, so the toast names it.
		String done = app.current().getString(R.string.upgrade_success, priceIcu(description));
		app.waitUntil("upgrade done", () -> ShadowToast.getLatestToast() != null
				&& done.contentEquals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText()), 20000);
	}

	/** the line-up on the field, places rounded (the slots store them as floats) */
	private static String setupOnPhone() {
		java.util.Map<Integer, String> setup = new java.util.TreeMap<>();
		// The TreeMap orders by player id. "%.3f" rounds a float such as 0.33333334 to "0.333", so
		// equal places compare equal.
		CurrentSetupHolder.getCurrentSetup().forEach((id, pos) -> setup.put(id, String.format("%.3f/%.3f", pos.x, pos.y)));
		return setup.toString();
	}

	/** Opens the saved line-ups with the assistant coach button and gives the button of slot A. */
	private static View slotAButton(AppDriver app, int buttonId) throws Exception {
		app.click(R.id.buttonAssistantCoach);
		java.util.function.Supplier<View> button = () -> ShadowDialog.getLatestDialog() == null ? null
				: find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v.getId() == buttonId && Integer.valueOf(0).equals(v.getTag(R.id.TAG_INT)));
		app.waitUntil("saved line-ups shown", () -> button.get() != null && ShadowDialog.getLatestDialog().isShowing(), 20000);
		return button.get();
	}

	@Test
	public void phoneLineupIsSavedLoadedAndRemoved() throws Exception {
		AppDriver app = openSquad();
		// the assistant coach unlocks the saved line-ups
		buy(app, "Assistant Coach");
		app.click(R.id.formationButton);
		app.waitFor(SetupSquadActivity.class, 20000);
		app.waitForText("4-4-2", 20000);
		// Taken after the 4-4-2 line-up shows, and before it is saved to slot A.
		String saved = setupOnPhone();
		app.click(slotAButton(app, R.id.buttonSave));
		app.click(R.id.spinnerTacticScheme);
		assertNotEquals(saved, setupOnPhone());
		app.click(slotAButton(app, R.id.buttonLoad));
		assertEquals(saved, setupOnPhone());
		// Loading slot A also restores the scheme, not only the places.
		assertEquals("4-4-2", CurrentSetupHolder.tacticsScheme);
		app.click(slotAButton(app, R.id.buttonRemove));
		clickDialog(app, R.id.yesbutton);
		// a new dialog shows slot A empty: nothing to load
		assertEquals(View.INVISIBLE, slotAButton(app, R.id.buttonLoad).getVisibility());
	}
}
