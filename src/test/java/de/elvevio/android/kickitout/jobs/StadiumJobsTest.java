package de.elvevio.android.kickitout.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.elvevio.android.kickitout.AppDriver;
import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.MainMenuActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.ScoutListActivity;
import de.elvevio.android.kickitout.StadiumActivity;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.GameState;
import de.elvevio.android.kickitout.game.MyTeamHolder;
import de.elvevio.android.kickitout.model.FriendlyLounge;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.view.LandscapeTextureView;
import de.elvevio.android.kickitout.webservice.EventsCsvWebService;
import de.elvevio.android.kickitout.webservice.MatchCsvWebservice;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.kickitout.webservice.TransferCsvWebservice;
import de.elvevio.android.tools.GUITools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The stadium jobs, reached as the user does: the stadium building on the main screen's landscape. */
@RunWith(RobolectricTestRunner.class)
public class StadiumJobsTest {

	/** Taps the stadium, the first building of the landscape, and waits for the stadium screen. */
	static StadiumActivity openStadium(AppDriver app) throws Exception {
		// the new team has no match yet; a match stored by an earlier test's team would open match preparation
		GameState.getInstance().setCurrentMatch(null);
		// With a count of 1, the tap lands one pixel from the left edge, where the stadium stands.
		tapBuilding(app, 0, 1);
		return app.waitFor(StadiumActivity.class, 15000);
	}

	/** Taps the building at the index of the landscape's count buildings, left to right. */
	static void tapBuilding(AppDriver app, int index, int count) throws Exception {
		app.waitUntil(() -> find(app.current().getWindow().getDecorView(), LandscapeTextureView.class) != null, 15000);
		View landscape = find(app.current().getWindow().getDecorView(), LandscapeTextureView.class);
		// With integer division, width 1000, count 4 and index 2 give x 501. The y value is 60% of
		// the height.
		app.touch(landscape, index * landscape.getWidth() / count + 1, landscape.getHeight() * 0.6f);
	}

	/**
	 * Pre-order search. Returns the first view of the type, or null.
	 */
	static View find(View view, Class<?> type) {
		if (type.isInstance(view)) return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		return null;
	}

	static InventoryEntity serverStadium() {
		// Null when the server holds no stadium for the current login.
		for (InventoryEntity ie : TeamCsvWebservice.getInstance().getInventory(LoginTokenProvider.get()))
			if ("Stadium".equals(ie.getPhysicalEntityType())) return ie;
		return null;
	}

	/** The stadium screen shows the stadium's size, seats and standing places; the ticket prices are saved. */
	@Test
	public void ticketPricesAreSavedOnTheServer() throws Exception {
		AppDriver app = new AppDriver();
		app.startAsNewUser();
		StadiumActivity stadium = openStadium(app);
		// the stadium's figures as the server holds them: seats (opt1), stands (opt2) and their sum
		int seats = serverStadium().getInt("opt1"), stands = serverStadium().getInt("opt2");
		app.waitForText(stadium.getString(R.string.capacity) + ": " + GUITools.formatPrice(seats + stands), 15000);
		app.waitForText(stadium.getString(R.string.seat) + ": " + GUITools.formatPrice(seats), 15000);
		app.waitForText(stadium.getString(R.string.standing) + ": " + GUITools.formatPrice(stands), 15000);
		// The ticket prices as the server holds them: seats (opt3) and stands (opt4).
		int seat = serverStadium().getInt("opt3"), stand = serverStadium().getInt("opt4");
		app.waitUntil(() -> stadium.findViewById(R.id.buttonSaveTicketPrices).hasOnClickListeners(), 15000);
		// Each tap on a price spinner raises its price one step: one for seats and two for stands,
		// as the asserts below expect.
		app.click(R.id.spinnerPriceSeat);
		app.click(R.id.spinnerPriceStand);
		app.click(R.id.spinnerPriceStand);
		app.click(R.id.buttonSaveTicketPrices);
		// The stadium screen closes itself after saving.
		app.waitUntil(stadium::isFinishing, 15000);
		assertEquals(seat + 1, serverStadium().getInt("opt3"));
		assertEquals(stand + 2, serverStadium().getInt("opt4"));
	}

	/** The expansion is bought in the shop dialog, then its building site is finished early with ICU. */
	@Test
	public void stadiumIsExpandedAndItsBuildingSiteSpedUpWithIcu() throws Exception {
		AppDriver app = new AppDriver();
		app.startAsNewUser();
		openStadium(app);
		app.waitUntil(() -> app.current().findViewById(R.id.button_expand).isShown() && app.current().findViewById(R.id.button_expand).hasOnClickListeners(), 15000);
		app.click(R.id.button_expand);
		app.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnBuy) != null, 15000);
		app.click(ShadowDialog.getLatestDialog().findViewById(R.id.btnBuy));
		app.waitForText("Stadium level 2", 15000);
		// The expansion leaves a new team exactly 100,000 cash.
		assertEquals(100000, MyTeamHolder.getInstance().getTeam().getCash());
		int icu = CachedInventory.getInstance().countInventoryEntityByType("ICU");
		app.click(R.id.stadium_update_active_button_accelerate_with_inventory_icu);
		// Subtype "2" is stadium level 2 on the server.
		app.waitUntil(() -> "2".equals(serverStadium().getSubtype()), 15000);
		// Finishing the building site early costs 2 ICU.
		assertEquals(icu - 2, countOnServer("ICU"));
		// the screen shows the finished stadium, and no building site
		app.waitForText("(Stadium level 2)", 15000);
		assertEquals(false, app.current().findViewById(R.id.stadium_update_active).isShown());
	}

	/**
	 * A match day wears the stadium; its heal button shows and heals it for 1,000,000. Setup on the server: a team sells
	 * two players to other teams for 300,000 each (offered for sale, then bought as in
	 * TransferJobsTest.searchesTheTransferListAndBuysAForward) and plays a friendly at home (as in
	 * MatchJobsTest.friendlyFromTheLoungeIsPreparedDeclaredReadyReportedAndListed); then its user opens the app.
	 */
	@Test
	public void wornStadiumIsHealed() throws Exception {
		AppDriver app = new AppDriver();
		String token = register();
		LoginTokenProvider.saveLoginToken(token);
		int sold = 0;
		for (Player p : TeamCsvWebservice.getInstance().getTeamPlayers(token))
			if (!p.isSetup() && sold++ < 2) {
				TransferCsvWebservice.getInstance().offerPlayer(token, p.getId(), 300000, 0);
				// Each buyer is a newly registered team.
				TransferCsvWebservice.getInstance().buyPlayer(register(), p.getId(), 300000);
			}
		for (FriendlyLounge lounge : MatchCsvWebservice.getInstance().getFriendlyLounges())
			if ("bots".equals(lounge.get("name"))) MatchCsvWebservice.getInstance().offerLoungeFriendly(lounge, false, 50, 0, "de");
		// buildingtime above 0 shows the match has worn the stadium.
		app.waitUntil(() -> serverStadium().getInt("buildingtime") > 0, 15000);
		EventsCsvWebService.getInstance().getEvents(token);
		SocialJobsTest.loginAs(app, token);
		StadiumActivity stadium = openStadium(app);
		app.waitUntil(() -> stadium.findViewById(R.id.button_heal).isShown() && stadium.findViewById(R.id.button_heal).isEnabled(), 15000);
		// the seats' wear shows with the seats
		app.waitForText(stadium.getString(R.string.seat) + ": " + GUITools.formatPrice(serverStadium().getInt("opt1")) + "\n"
				+ stadium.getString(R.string.construction_time) + ": " + serverStadium().getInt("buildingtime"), 15000);
		long cash = MyTeamHolder.getInstance().getTeam().getCash();
		app.click(R.id.button_heal);
		app.click(ShadowDialog.getLatestDialog().findViewById(R.id.yesbutton));
		app.waitUntil(() -> !stadium.findViewById(R.id.button_heal).isShown(), 15000);
		// Both buildingtime and workers are checked at once through their sum.
		assertEquals(0, serverStadium().getInt("buildingtime") + serverStadium().getInt("workers"));
		// Drops the cached team so the cash is read from the server again.
		MyTeamHolder.getInstance().expire();
		assertEquals(cash - 1000000, MyTeamHolder.getInstance().getTeam().getCash());
	}

	/**
	 * An office bought in the shop and an airport stand on the landscape; the office shows its details, the airport
	 * opens the scout list, and a link with an office code gives the code's items.
	 */
	@Test
	public void buildingsOfTheLandscapeAndTheOfficeCode() throws Exception {
		AppDriver app = new AppDriver();
		ShopJobsTest.startAsNewUser(app);
		ShopJobsTest.buyInShop(app, "infrastructure", "Office");
		SquadJobsTest.buy(app, "Airport");
		app.launch();
		ShopJobsTest.waitForMainScreen(app);
		// the landscape: stadium, training field, office, airport
		tapBuilding(app, 2, 4);
		String office = app.current().getString(R.string.office);
		assertEquals(office, ((TextView) app.waitForDialog(office).findViewById(R.id.headline)).getText().toString());
		tapBuilding(app, 3, 4);
		app.waitFor(ScoutListActivity.class, 15000);
		int icu = countOnServer("ICU");
		app.launch(new Intent().putExtra("activate", "KICKOFF"));
		app.waitFor(MainMenuActivity.class, 15000);
		assertNotNull(app.waitForDialog("ICU").findViewById(R.id.itemsGroup));
		// The office code gives 10 ICU.
		assertEquals(icu + 10, countOnServer("ICU"));
	}

	/** a new team registered on the server, with no app of its own; its login token */
	static String register() {
		// For example, a nanoTime ending in 123456 gives "Team 123456". A negative nanoTime gives
		// a negative remainder.
		return TeamCsvWebservice.getInstance().registerTeam("Team " + System.nanoTime() % 1000000, "ff0000", "0000ff", "de", "", "", "", 1, "", "");
	}

	static int countOnServer(String type) {
		for (InventoryEntity ie : TeamCsvWebservice.getInstance().getInventory(LoginTokenProvider.get()))
			if (type.equals(ie.getPhysicalEntityType())) return ie.getCount();
		return 0;
	}
}
