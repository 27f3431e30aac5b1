package de.elvevio.android.kickitout.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.elvevio.android.kickitout.AppDriver;
import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.MessagesActivity;
import de.elvevio.android.kickitout.PlayerDetailActivity;
import de.elvevio.android.kickitout.PlayersActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.ScoutListActivity;
import de.elvevio.android.kickitout.Settings;
import de.elvevio.android.kickitout.TransferlistActivity;
import de.elvevio.android.kickitout.game.MyPlayersHolder;
import de.elvevio.android.kickitout.game.MyTeamHolder;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.model.TeamMessage;
import de.elvevio.android.kickitout.view.FBSpinner;
import de.elvevio.android.kickitout.webservice.EventsCsvWebService;
import de.elvevio.android.kickitout.webservice.PlayerCsvWebservice;
import de.elvevio.android.tools.GUITools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Transfers and scouting as the user runs them from the main screen, against the game-server
 * stand-in: the transfer list, offers, and the scout.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferJobsTest {

	/** Lets the app run until the supplier gives a value. */
	static <T> T waitUntil(Supplier<T> found, long timeoutMs) throws InterruptedException {
		// The deadline is real time, while the looper's clock moves 200 ms per poll. Delayed tasks
		// of the app therefore run faster than real time.
		long end = System.currentTimeMillis() + timeoutMs;
		T value;
		// Only null means "not yet". A Boolean false would count as found, which is why callers
		// return true or null.
		while ((value = found.get()) == null) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			// Main-looper tasks run here. The short sleep gives other threads real time to finish
			// their work.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(20);
		}
		return value;
	}

	/** Clicks the view once the screen has filled it and set its listener. */
	static void clickWhenReady(AppDriver app, int id) throws InterruptedException {
		app.click(waitUntil(() -> {
			// app.current() is read on each poll, so a screen that opens meanwhile is searched.
			View view = app.current().findViewById(id);
			return view != null && view.hasOnClickListeners() ? view : null;
		}, 20000));
	}

	/** The text view (or button) with the text, below the view. */
	static View find(View view, String text) {
		// contentEquals compares the whole text of any CharSequence, styled text too. A part of
		// the text does not match.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
		// Depth first: the first match in child order is returned.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The scout searches and finds one anonymous prospect, who is bought for ICU. */
	@Test
	public void scoutFindsAProspectWhoIsBoughtForIcu() throws Exception {
		AppDriver app = new AppDriver();
		app.startAsNewUser();
		app.openFromMenu(R.string.scout);
		ScoutListActivity scout = app.waitFor(ScoutListActivity.class, 20000);
		waitUntil(() -> scout.findViewById(R.id.btnStartScoutSearch).getVisibility() == View.VISIBLE ? true : null, 20000);
		app.click(R.id.btnStartScoutSearch);
		app.click(ShadowDialog.getLatestDialog().findViewById(R.id.btnSearch));
		waitUntil(() -> scout.findViewById(R.id.lytIcuTransfer).getVisibility() == View.VISIBLE ? true : null, 20000);
		// The shown price must equal opt1 of the first prospect of the server's scout list.
		String icuPrice = ((TextView) scout.findViewById(R.id.txtIcuPrice)).getText().toString();
		List<Player> prospects = PlayerCsvWebservice.getInstance().getScoutListPlayers(LoginTokenProvider.get());
		assertEquals(icuPrice, prospects.get(0).getOpt1());
		app.click(R.id.btnBuyWithIcu);
		app.click(ShadowDialog.getLatestDialog().findViewById(R.id.yesbutton));
		waitForOwner(prospects.get(0).getId(), MyTeamHolder.getInstance().getTeam().getId());
	}

	/** Main screen, players, transfer list, searched for forwards: the list with its first row. */
	private static ListView searchForwards(AppDriver app) throws Exception {
		app.startAsNewUser();
		clickWhenReady(app, R.id.menu_players);
		app.waitFor(PlayersActivity.class, 20000);
		app.click(R.id.btnTransferlist);
		app.waitFor(TransferlistActivity.class, 20000);
		app.click(R.id.button_search);
		Dialog search = ShadowDialog.getLatestDialog();
		((FBSpinner) search.findViewById(R.id.spinnerPosition)).setSelection(5); // FORWARD
		app.click(search.findViewById(R.id.btnSearch));
		ListView list = app.current().findViewById(R.id.list);
		// the list shows the search's result once it holds forwards only (before, it shows every position)
		waitUntil(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.buy) != null && positions(list).equals(Set.of("FORWARD")) ? list : null, 20000);
		return list;
	}

	private static Set<String> positions(ListView list) {
		Set<String> positions = new HashSet<>();
		// The adapter's items are read, not the visible rows, so every result is checked.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			positions.add(((Player) list.getAdapter().getItem(i)).getPlayerPosition());
		return positions;
	}

	private static void waitForOwner(int playerId, int teamId) throws InterruptedException {
		waitUntil(() -> PlayerCsvWebservice.getInstance().getPlayer(LoginTokenProvider.get(), playerId, false).getTeamId() == teamId ? true : null, 20000);
	}

	/**
	 * A forward found is bought; a search for midfielders finds only midfielders; a search by the
	 * foot and the specialist of another forward found then finds only forwards with both, each shown
	 * with the boot of that foot.
	 */
	@Test
	public void searchesTheTransferListAndBuysAForward() throws Exception {
		AppDriver app = new AppDriver();
		ListView list = searchForwards(app);
		View buy = list.getChildAt(0).findViewById(R.id.buy);
		Player player = (Player) buy.getTag();
		assertEquals("FORWARD", player.getPlayerPosition());
		Player like = null;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (!((Player) list.getAdapter().getItem(i)).getSpecialist().isEmpty() && ((Player) list.getAdapter().getItem(i)).getId() != player.getId())
				like = (Player) list.getAdapter().getItem(i);
		app.click(buy);
		app.click(ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn));
		waitForOwner(player.getId(), MyTeamHolder.getInstance().getTeam().getId());

		app.click(R.id.button_search);
		Dialog search = ShadowDialog.getLatestDialog();
		((FBSpinner) search.findViewById(R.id.spinnerPosition)).setSelection(3); // MIDFIELD
		app.click(search.findViewById(R.id.btnSearch));
		waitUntil(() -> list.getChildCount() > 0 && positions(list).equals(Set.of("MIDFIELD")) ? true : null, 20000);

		String foot = like.getFoot(), specialist = like.getSpecialist();
		app.click(R.id.button_search);
		search = ShadowDialog.getLatestDialog();
		((FBSpinner) search.findViewById(R.id.spinnerPosition)).setSelection(5); // FORWARD
		// The button is tapped index + 1 times: once for LEFT, twice for RIGHT, three times for
		// BOTH. An unknown foot gives no tap.
		for (int k = 0; k <= java.util.Arrays.asList("LEFT", "RIGHT", "BOTH").indexOf(foot); k++)
			app.click(search.findViewById(R.id.button_feet)); // each tap goes on to the next foot
		((FBSpinner) search.findViewById(R.id.spinnerSpecialist)).setSelection(Settings.SPECIALIST_SEARCHPARAM.indexOf(specialist));
		app.click(search.findViewById(R.id.btnSearch));
		// Every item must have both the foot and the specialist. The first row must also carry a
		// player of that foot before its boot is checked.
		waitUntil(() -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				if (!foot.equals(((Player) list.getAdapter().getItem(i)).getFoot()) || !specialist.equals(((Player) list.getAdapter().getItem(i)).getSpecialist())) return null;
			return list.getChildCount() > 0 && foot.equals(((Player) list.getChildAt(0).getTag(R.id.playerid)).getFoot()) ? true : null;
		}, 20000);
		// Any foot other than LEFT or RIGHT expects boot_sideway.
		int boot = foot.equals("LEFT") ? R.drawable.boot_left : foot.equals("RIGHT") ? R.drawable.boot_right : R.drawable.boot_sideway;
		assertEquals(boot, shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.foot)).getDrawable()).getCreatedFromResId());
	}

	/** The computer team that owns him takes an offer of his transfer fee at once. */
	@Test
	public void offersForAComputerTeamsPlayerFromHisDetails() throws Exception {
		AppDriver app = new AppDriver();
		View row = searchForwards(app).getChildAt(0);
		Player player = (Player) row.getTag(R.id.playerid);
		app.click(row);
		PlayerDetailActivity detail = app.waitFor(PlayerDetailActivity.class, 20000);
		// The buy button gets its listener only once the details have loaded.
		waitUntil(() -> detail.findViewById(R.id.buyButton).hasOnClickListeners() ? true : null, 20000);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.buyButton).getVisibility());
		app.click(R.id.buyButton);
		app.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		waitForOwner(player.getId(), MyTeamHolder.getInstance().getTeam().getId());
	}

	/**
	 * Other users, one a bid, offer for a player of the new user's team; the new user opens the
	 * messages. Returns the new user's driver, the last buyer's login token, that buyer, the player
	 * and the first buyer's login token.
	 */
	private static Object[] offerFromOtherUsers(long... bids) throws Exception {
		// Each bidder is a new user. The login token is read right after each start, since the
		// next start replaces it.
		String[] tokens = new String[bids.length];
		Team[] buyers = new Team[bids.length];
		for (int i = 0; i < bids.length; i++) {
			new AppDriver().startAsNewUser();
			tokens[i] = LoginTokenProvider.get();
			buyers[i] = MyTeamHolder.getInstance().getTeam();
		}
		// The seller starts last, so the current login, team and players are the seller's.
		AppDriver app = new AppDriver();
		app.startAsNewUser();
		Player player = MyPlayersHolder.getInstance().getPlayers().get(0);
		for (int i = 0; i < bids.length; i++)
			assertTrue(PlayerCsvWebservice.getInstance().placeOfferForPlayer(tokens[i], player.getId(), 0, bids[i], buyers[i].getId(), buyers[i].getName(), 0, ""));
		clickWhenReady(app, R.id.messages_button);
		app.waitFor(MessagesActivity.class, 20000);
		// Order: driver, last bidder's token, last bidder, player, first bidder's token.
		return new Object[] { app, tokens[bids.length - 1], buyers[bids.length - 1], player, tokens[0] };
	}

	private static void clickButton(AppDriver app, int text) throws InterruptedException {
		app.click(waitUntil(() -> find(app.current().getWindow().getDecorView(), app.current().getString(text)), 20000));
	}

	/** Another user's offer for one of our players comes as a message naming his bid, which we accept. */
	@Test
	public void acceptsAnotherUsersOfferFromTheMessages() throws Exception {
		Object[] offer = offerFromOtherUsers(100000);
		AppDriver app = (AppDriver) offer[0];
		Player player = (Player) offer[3];
		// The message must read exactly so, with both amounts formatted by formatPrice.
		app.waitForText(((Team) offer[2]).getName() + " offers " + GUITools.formatPrice(100000) + " for your player " + player.getName()
				+ " (market value " + GUITools.formatPrice(player.getTransferFee()) + ")", 20000);
		clickButton(app, R.string.accept);
		app.click(ShadowDialog.getLatestDialog().findViewById(R.id.yesbutton));
		waitForOwner(((Player) offer[3]).getId(), ((Team) offer[2]).getId());
		app.waitForDialog(app.current().getString(R.string.window_offer_success));
	}

	/**
	 * A counter-offer names our fee; of two bidders, the one whose offer is countered gets it as a
	 * COUNTEROFFER message, which his messages word.
	 */
	@Test
	public void countersOneOfTwoOffers() throws Exception {
		Object[] offer = offerFromOtherUsers(50000, 100000);
		AppDriver app = (AppDriver) offer[0];
		String seller = MyTeamHolder.getInstance().getTeam().getName();
		Supplier<View> counterButton = () -> {
			ViewGroup rows = app.current().findViewById(R.id.messages_container);
			for (int i = 0; i < rows.getChildCount(); i++)
				if (AppDriver.describeView(rows.getChildAt(i)).contains(((Team) offer[2]).getName() + " offers"))
					return find(rows.getChildAt(i), app.current().getString(R.string.counteroffer));
			return null;
		};
		app.click(waitUntil(counterButton, 20000));
		AlertDialog counter = ShadowAlertDialog.getLatestAlertDialog();
		// the bid and the market value
		assertEquals(((Team) offer[2]).getName() + ": " + ((Player) offer[3]).getName() + " (" + GUITools.formatPrice(100000) + " - "
				+ GUITools.formatPrice(((Player) offer[3]).getTransferFee()) + ")", shadowOf(counter).getMessage().toString());
		// an empty amount is refused with a warning, and the bidder gets no counter-offer
		((EditText) shadowOf(counter).getView()).setText("");
		// The empty amount is sent, which must bring the error dialog.
		app.click(counter.getButton(DialogInterface.BUTTON_POSITIVE));
		app.click(app.waitForDialog(app.current().getString(R.string.error_offer)).findViewById(R.id.buttonOk));
		// The refused amount must not reach the last bidder.
		assertTrue(EventsCsvWebService.getInstance().getMessages((String) offer[1]).stream().noneMatch(m -> "COUNTEROFFER".equals(m.get("subject"))));
		app.click(waitUntil(counterButton, 20000));
		counter = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(counter).getView()).setText("150000");
		app.click(counter.getButton(DialogInterface.BUTTON_POSITIVE));
		// The body holds the amount as a comma-separated field.
		waitForMessage((String) offer[1], "COUNTEROFFER", ",150000,");
		// The first bidder, whose offer was not countered, gets no COUNTEROFFER.
		assertTrue(EventsCsvWebService.getInstance().getMessages((String) offer[4]).stream().noneMatch(m -> "COUNTEROFFER".equals(m.get("subject"))));
		// The wording is checked from the last bidder's messages, so the app logs in as him.
		SocialJobsTest.loginAs(app, (String) offer[1]);
		AccountJobsTest.openMessages(app, ((Team) offer[2]).getName());
		app.waitForText(seller + " asks " + GUITools.formatPrice(150000) + " for " + ((Player) offer[3]).getName() + " instead of your offer of "
				+ GUITools.formatPrice(100000) + ".", 20000);
	}

	/** A denied offer reaches the bidder as a REFUSAL message. */
	@Test
	public void deniesAnotherUsersOffer() throws Exception {
		Object[] offer = offerFromOtherUsers(100000);
		AppDriver app = (AppDriver) offer[0];
		clickButton(app, R.string.deny);
		app.click(ShadowDialog.getLatestDialog().findViewById(R.id.yesbutton));
		// The body of the REFUSAL message holds the player's id followed by a comma.
		waitForMessage((String) offer[1], "REFUSAL", ((Player) offer[3]).getId() + ",");
	}

	/** Waits until the team of the login token has a message of the subject whose body holds the text. */
	private static void waitForMessage(String loginToken, String subject, String text) throws InterruptedException {
		waitUntil(() -> {
			for (TeamMessage m : EventsCsvWebService.getInstance().getMessages(loginToken))
				if (subject.equals(m.get("subject")) && m.get("message").contains(text)) return true;
			return null;
		}, 20000);
	}
}
