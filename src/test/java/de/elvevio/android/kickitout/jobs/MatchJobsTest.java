package de.elvevio.android.kickitout.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.elvevio.android.kickitout.AppDriver;
import de.elvevio.android.kickitout.BeforeMatchActivity;
import de.elvevio.android.kickitout.FriendlyLounges2Activity;
import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.MainMenuActivity;
import de.elvevio.android.kickitout.MatchResultActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.GameState;
import de.elvevio.android.kickitout.game.MyTeamHolder;
import de.elvevio.android.kickitout.game.TeamsCache;
import de.elvevio.android.kickitout.model.FriendlyLounge;
import de.elvevio.android.kickitout.model.Match;
import de.elvevio.android.kickitout.model.ShopItem;
import de.elvevio.android.kickitout.webservice.MatchCsvWebservice;
import de.elvevio.android.kickitout.tablet.FriendlyLoungesFragment;
import de.elvevio.android.kickitout.webservice.ShopCsvWebservice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The match jobs: a friendly from the lounges against a computer team, its preparation and ready
 * declaration, the match report, and the match in the last-matches box; on a phone and a tablet.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchJobsTest {

	/** The home button of the lounge of the given name, or null while it is not shown. */
	private static View loungeButton(AppDriver app, String name) {
		return loungeButton(app, name, R.id.game_friendly_lounge_home_button);
	}

	private static View loungeButton(AppDriver app, String name, int buttonId) {
		ViewGroup lounges = app.current().findViewById(R.id.lounges);
		for (int i = 0; lounges != null && i < lounges.getChildCount(); i++) {
			View button = lounges.getChildAt(i).findViewById(buttonId);
			if (button.getTag() instanceof FriendlyLounge && name.equals(((FriendlyLounge) button.getTag()).get("name")))
				return button;
		}
		return null;
	}

	@Test
	public void friendlyFromTheLoungeIsPreparedDeclaredReadyReportedAndListed() throws Exception {
		AppDriver app = new AppDriver();
		app.startAsNewUser();
		// a slot machine for the team (bought as the shop does), offered once the team is ready
		ShopCsvWebservice shop = ShopCsvWebservice.getInstance();
		ShopItem slotmachine = shop.getShopItems(LoginTokenProvider.get()).stream().filter(i -> "Slotmachine".equals(i.getName())).findFirst().get();
		assertTrue(shop.buyShopItem(LoginTokenProvider.get(), slotmachine.getId()) > 0);
		app.waitUntil("slot machine in the inventory", () -> CachedInventory.getInstance().findInventoryEntityByType("Slotmachine") != null, 15000);
		// main menu -> Friendly -> the computer teams' lounge: an opponent is found
		app.openFromMenu(R.string.friendly);
		app.waitFor(FriendlyLounges2Activity.class, 15000);
		app.waitUntil("lounges shown", () -> loungeButton(app, "bots") != null, 15000);
		app.click(loungeButton(app, "bots"));
		app.waitFor(BeforeMatchActivity.class, 20000);
		// the pending match with both teams
		Match match = GameState.getInstance().getCurrentMatch();
		String opponent = TeamsCache.getInstance().getTeamNow(match.getTeam2Id()).getName();
		app.waitForText(opponent, 10000);
		// declared ready on the server, and the slot machine is offered for this match
		app.click(R.id.declareReadyButton);
		app.waitUntil("declared ready", () -> GameState.getInstance().isDeclaredReady(match.getId()), 10000);
		SharedPreferences settings = app.current().getSharedPreferences("KickItOutPrefs", Context.MODE_PRIVATE);
		assertEquals(match.getId(), settings.getInt("LAST_SLOTMACHINE_MATCH_ID", 0));
		// the report ends with the result the server played
		app.waitFor(MatchResultActivity.class, 20000);
		Match played = MatchCsvWebservice.getInstance().get(match.getId(), false, false);
		assertTrue(played.isPlayed());
		app.waitForText(app.current().getString(R.string.finalwhistle).toUpperCase() + "!", 40000);
		assertEquals(played.getGoals1() + " : " + played.getGoals2(), ((TextView) app.current().findViewById(R.id.result)).getText().toString());
		// the report opens once: no second one follows it
		assertNull(shadowOf(app.current()).peekNextStartedActivity());
		// back on the main menu, the last-matches box lists it
		app.launch();
		app.waitFor(MainMenuActivity.class, 30000);
		ViewGroup last = app.current().findViewById(R.id.LastMatchHolder);
		app.waitUntil("listed", () -> last.getChildCount() > 0 && last.getChildAt(0).getTag() instanceof Match, 15000);
		assertEquals(match.getId(), ((Match) last.getChildAt(0).getTag()).getId());
		// the open challenge, 5 matches to play, counts it
		app.waitForText("1/5", 15000);
	}

	/** A friendly against another user: a team waits at home in the open lounge, a new team takes it as the away side. */
	@Test
	public void friendlyAwayAgainstATeamWaitingInTheOpenLounge() throws Exception {
		AppDriver first = new AppDriver();
		first.startAsNewUser();
		String home = MyTeamHolder.getInstance().getTeam().getName();
		AccountJobsTest.offerInOpenLounge(first);
		first.waitUntil("waiting for an opponent", () -> GameState.getInstance().isCurrentlyOfferingFriendly(), 20000);
		AppDriver app = new AppDriver();
		app.startAsNewUser();
		String away = MyTeamHolder.getInstance().getTeam().getName();
		// the second user's phone has cached no other team
		TeamsCache.getInstance().freeMem();
		app.openFromMenu(R.string.friendly);
		app.waitFor(FriendlyLounges2Activity.class, 20000);
		app.waitForText("Open offers: home 1 / away 0", 20000);
		app.click(app.waitForSettled("lounges shown", () -> loungeButton(app, "open", R.id.game_friendly_lounge_away_button), 20000));
		// the before-match screen waits for the home team, then names both
		app.waitFor(BeforeMatchActivity.class, 20000);
		app.waitForText(home, 20000);
		assertEquals(away, ((TextView) app.current().findViewById(R.id.team2Name)).getText().toString());
		// the report names both teams
		app.click(R.id.declareReadyButton);
		app.waitFor(MatchResultActivity.class, 20000);
		app.waitForText(away, 20000);
		assertEquals(home, ((TextView) app.current().findViewById(R.id.team1)).getText().toString());
	}

	/** A friendly on a tablet: the tablet takes the open lounge as the away side against a team it has not cached. */
	@Test
	@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
	public void tabletFriendlyAwayInTheOpenLoungeIsDeclaredReadyAndReportedInTheEventBox() throws Exception {
		AppDriver first = new AppDriver();
		first.startAsNewUser();
		String home = MyTeamHolder.getInstance().getTeam().getName();
		first.click(first.waitForSettled("menu shown", () -> TabletJobsTest.menuIcon(first.current(), FriendlyLoungesFragment.class), 15000));
		first.click(first.waitForSettled("lounges shown", () -> loungeButton(first, "open"), 20000));
		first.waitUntil("waiting for an opponent", () -> GameState.getInstance().isCurrentlyOfferingFriendly(), 20000);
		AppDriver app = new AppDriver();
		app.startAsNewUser();
		String away = MyTeamHolder.getInstance().getTeam().getName();
		TeamsCache.getInstance().freeMem();
		app.click(app.waitForSettled("menu shown", () -> TabletJobsTest.menuIcon(app.current(), FriendlyLoungesFragment.class), 15000));
		app.waitForText("Open offers: home 1 / away 0", 20000);
		app.click(app.waitForSettled("lounges shown", () -> loungeButton(app, "open", R.id.game_friendly_lounge_away_button), 20000));
		// the event box names both teams once the home team has come, and Ready declares ready
		View eventBox = app.current().findViewById(R.id.eventBox);
		app.waitUntil("the before-match part", () -> eventBox.findViewById(R.id.readyButton) != null, 20000);
		assertEquals(home, ((TextView) eventBox.findViewById(R.id.team1Name)).getText().toString());
		assertEquals(away, ((TextView) eventBox.findViewById(R.id.team2Name)).getText().toString());
		app.click(eventBox.findViewById(R.id.readyButton));
		long matchId = GameState.getInstance().getCurrentMatch().getId();
		app.waitUntil("declared ready", () -> GameState.getInstance().isDeclaredReady(matchId), 10000);
		// the report names both teams and ends with the result the server played
		app.waitForText(app.current().getString(R.string.finalwhistle).toUpperCase() + "!", 60000);
		Match played = MatchCsvWebservice.getInstance().get(matchId, false, false);
		assertEquals(played.getGoals1() + " : " + played.getGoals2(), ((TextView) eventBox.findViewById(R.id.result)).getText().toString());
		assertEquals(home, ((TextView) eventBox.findViewById(R.id.team1)).getText().toString());
		assertEquals(away, ((TextView) eventBox.findViewById(R.id.team2)).getText().toString());
	}
}
