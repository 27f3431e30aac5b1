package de.elvevio.android.kickitout.jobs;

import static org.junit.Assert.assertTrue;
import static de.elvevio.android.kickitout.jobs.TransferJobsTest.clickWhenReady;
import static de.elvevio.android.kickitout.jobs.TransferJobsTest.find;
import static de.elvevio.android.kickitout.jobs.TransferJobsTest.waitUntil;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import de.elvevio.android.kickitout.AcademyActivity;
import de.elvevio.android.kickitout.AppDriver;
import de.elvevio.android.kickitout.CoachActivity;
import de.elvevio.android.kickitout.KickItOutApplication;
import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.MatchResultActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.TrainingActivity;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.MyPlayersHolder;
import de.elvevio.android.kickitout.game.MyTeamHolder;
import de.elvevio.android.kickitout.model.League;
import de.elvevio.android.kickitout.model.Match;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.ShopItem;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.model.Vector2;
import de.elvevio.android.kickitout.webservice.PlayerCsvWebservice;
import de.elvevio.android.kickitout.webservice.ShopCsvWebservice;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.kickitout.webservice.TournamentCsvWebservice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Training, coach and academy as the user runs them from the main screen, against the game-server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainingJobsTest {

	/**
	 * A player who can still improve is picked, the mini-game won, and he gains one Q;
	 * the training tired him, and an energy drink gives him his health back.
	 */
	@Test
	public void trainsAPlayerByWinningTheMiniGameThenGivesHimAnEnergyDrink() throws Exception {
		AppDriver app = new AppDriver();
		app.startAsNewUser();
		clickWhenReady(app, R.id.trainButton);
		TrainingActivity training = app.waitFor(TrainingActivity.class, 20000);
		ListView list = training.findViewById(R.id.listview);
		// The row is taken only once the list has children. Its player tag is read before any
		// click.
		View row = waitUntil(() -> list.getChildCount() > 0 ? list.getChildAt(0).findViewById(R.id.listview_item) : null, 20000);
		Player player = (Player) row.getTag(R.id.player_tag);
		int q = player.getQ(); // the training sets the player's new values
		app.click(row);
		View train = training.findViewById(R.id.button_train);
		// The train button gets the player tag only after a row is clicked. Clicking before that
		// trains nobody.
		waitUntil(() -> train.getTag(R.id.player_tag) != null ? true : null, 20000);
		app.click(train);
		FrameLayout field = training.findViewById(R.id.training_minigame);
		// Each pass taps the first ball on the field, and the wait ends when the mini-game has
		// stopped. The 60 s must cover a whole game.
		waitUntil(() -> {
			if (field.getChildCount() > 0) app.click(field.getChildAt(0)); // tap each ball in time
			return training.isMinigameRunning() ? null : true;
		}, 60000);
		// The server is polled because it applies the new Q after the game: q before, q + 1 after.
		waitUntil(() -> PlayerCsvWebservice.getInstance().getPlayer(LoginTokenProvider.get(), player.getId(), false).getQ() == q + 1 ? true : null, 20000);
		// Health under 100 shows the training tired him, so reaching 100 after the drink proves
		// the drink.
		assertTrue(PlayerCsvWebservice.getInstance().getPlayer(LoginTokenProvider.get(), player.getId(), false).getHealth() < 100);

		View drink = training.findViewById(R.id.buy_energy_drink);
		// The drink button is shown and given its listener only after the training. A click before
		// then would do nothing.
		waitUntil(() -> drink.getVisibility() == View.VISIBLE && drink.hasOnClickListeners() ? true : null, 20000);
		app.click(drink);
		app.click(ShadowDialog.getLatestDialog().findViewById(R.id.yesbutton));
		waitUntil(() -> PlayerCsvWebservice.getInstance().getPlayer(LoginTokenProvider.get(), player.getId(), false).getHealth() == 100 ? true : null, 20000);
	}

	/** The coach screen from the menu names each action; a usable action is used at once, and its event is shown. */
	@Test
	public void usesACoachActionFromTheCoachScreen() throws Exception {
		AppDriver app = new AppDriver();
		app.startAsNewUser();
		app.openFromMenu(R.string.coachactivity);
		CoachActivity coach = app.waitFor(CoachActivity.class, 20000);
		app.waitForText(coach.getString(R.string.coachaction_pressing_descr), 20000);
		String activate = coach.getString(R.string.coach_action_activate);
		View use = waitUntil(() -> find(coach.getWindow().getDecorView(), activate), 20000);
		app.click(use);
		// Any toast counts as the shown event.
		waitUntil(() -> ShadowToast.shownToastCount() > 0 ? true : null, 20000);
	}

	/**
	 * The league joined from the launcher plays its match days; the app opens a report of each
	 * of the team's results and replays the one it holds as current, the newest, live; when the
	 * team lost that match to a weaker team (lower Q), the coach's interview follows the report, and
	 * "motivate" raises the team's morale; at the next such interview "pressure" raises the players'
	 * training cap, one more "+" on each. The goals of a match are random, so the team plays seasons
	 * until two end so.
	 */
	@Test
	@Config(qualifiers = "de-rDE")
	public void coachInterviewAfterALostSurpriseMatchRaisesMorale() throws Exception {
		AppDriver app = new AppDriver();
		Team team = LeagueJobsTest.joinTheLeague(app);
		String token = LoginTokenProvider.get();
		boolean motivated = false;
		// There is no bound in the loop itself. The assert after each season ends it, and only the
		// second interview returns.
		for (int season = 1; ; season++) {
			app.waitUntil("season played", () -> LeagueJobsTest.teamsLeague(token).isPlayed(), 30000);
			League league = LeagueJobsTest.teamsLeague(token);
			Match last = null;
			for (Match m : TournamentCsvWebservice.getInstance().getTournamentMatches(league.getId(), true))
				if ((m.getTeam1Id() == team.getId() || m.getTeam2Id() == team.getId()) && (last == null || m.getRound() > last.getRound())) last = m;
			long lastId = last.getId();
			// the stand-in plays a season within seconds: the report of the team's last match is in front, the earlier ones under it
			MatchResultActivity report = app.waitFor(MatchResultActivity.class, r -> r.getIntent().getLongExtra("match", 0) == lastId, 30000);
			Map<Integer, Integer> q = new HashMap<>();
			for (Team t : TeamCsvWebservice.getInstance().getTeamsInfo(league.getTeamIds().toArray(new Long[0]), ""))
				q.put(t.getId(), t.getQ());
			int opponent = last.getTeam1Id() == team.getId() ? last.getTeam2Id() : last.getTeam1Id();
			// Only a loss to a team of lower Q leads to the interview. Draws and losses to equal
			// or stronger teams go on to the next season.
			if (last.getWinnerTeamId() == opponent && q.get(opponent) < q.get(team.getId())) {
				// on this report (one under it may have its own)
				Dialog interview = waitUntil(() -> {
					for (Dialog d : ShadowDialog.getShownDialogs())
						if (d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == report && d.findViewById(R.id.btnMotivate) != null) return d;
					return null;
				}, 60000);
				// At the second interview "pressure" is used instead, and the test ends there.
				if (motivated) {
					Player player = MyPlayersHolder.getInstance().getPlayers().get(0);
					String quality = player.getQuality();
					app.click(interview.findViewById(R.id.btnPressure));
					// The quality ends in one more "+", e.g. "++" becomes "+++".
					app.waitUntil("one more +", () -> (quality + "+").equals(MyPlayersHolder.getInstance().findCachedPlayer(player.getId()).getQuality()), 20000);
					return;
				}
				// Expiring the cache makes the morale read here come fresh from the server, before
				// "motivate".
				MyTeamHolder.getInstance().expire();
				int morale = MyTeamHolder.getInstance().getTeam().getMorale();
				app.click(interview.findViewById(R.id.btnMotivate));
				waitUntil(() -> {
					// The team is expired on every poll. Otherwise the cached morale would never
					// change.
					MyTeamHolder.getInstance().expire();
					try {
						return MyTeamHolder.getInstance().getTeam().getMorale() > morale ? true : null;
					} catch (Exception e) {
						// The supplier cannot throw a checked exception, so it is wrapped.
						throw new AssertionError(e);
					}
				}, 20000);
				motivated = true;
			}
			assertTrue("not two seasons' last matches lost to a weaker team in " + season + " seasons", season < 40);
			// setup: the line-up against the team of the last match day (the same team each season), as strong as may be but at
			// most 5 above it (more than 5 stronger scores a goal more), and the next season joined as the launcher joined the first
			assertTrue("no eleven stronger than the last opponent", lineUp(token, q.get(opponent) + 5) > q.get(opponent));
			League next = TournamentCsvWebservice.getInstance().getLeagues(token, "de", 0, 100, 0).get(0);
			assertTrue(TournamentCsvWebservice.getInstance().registerTeamForTournament(token, next.getId(),
					KickItOutApplication.getInstance().getAndroidId()).getResult() > 0);
		}
	}

	/**
	 * Saves the eleven of the squad with the highest team Q (their mean Q) up to the given one, in
	 * the places of the eleven set up; returns that team Q.
	 */
	private static int lineUp(String token, int maxQ) throws Exception {
		List<Player> squad = TeamCsvWebservice.getInstance().getTeamPlayers(token);
		int eleven = 0, best = -1;
		// All 2^n subsets of the squad are tried, so the cost doubles with each player. The int
		// shift holds for at most 30 players.
		for (int mask = 0; mask < 1 << squad.size(); mask++) {
			int sum = 0;
			for (int i = 0; i < squad.size(); i++)
				if ((mask >> i & 1) == 1) sum += squad.get(i).getQ();
			// The mean is an integer division, e.g. a sum of 605 gives 55. When no eleven fits,
			// best stays -1 and the method returns 0.
			if (Integer.bitCount(mask) == 11 && sum / 11 <= maxQ && sum > best) {
				best = sum;
				eleven = mask;
			}
		}
		List<Vector2> places = new ArrayList<>();
		// First pass: set-up players left out of the eleven leave the field, and their places are
		// kept in order.
		for (int i = 0; i < squad.size(); i++)
			if (squad.get(i).isSetup() && (eleven >> i & 1) == 0) {
				places.add(squad.get(i).getPositionOnField());
				squad.get(i).removeFromField();
			}
		// Second pass: chosen players off the field take those places in order. This needs as many
		// places freed as players added, as with exactly eleven set up.
		for (int i = 0; i < squad.size(); i++)
			if (!squad.get(i).isSetup() && (eleven >> i & 1) == 1) squad.get(i).setPositionOnField(places.remove(0));
		// The team's current tactics are saved unchanged with the squad.
		TeamCsvWebservice.getInstance().saveSquad(token, squad, MyTeamHolder.getInstance().getTeam().get("tactics"));
		return best / 11;
	}

	/** With an academy and a rookie contract bought in the shop, the academy signs a rookie within the contract's range. */
	@Test
	public void academySignsARookieWithAContract() throws Exception {
		AppDriver app = new AppDriver();
		app.startAsNewUser();
		String token = LoginTokenProvider.get();
		// Both items are bought by name, and each purchase must give a positive result.
		for (ShopItem item : ShopCsvWebservice.getInstance().getShopItems(token)) {
			if (item.getName().equals("Academy") || item.getName().equals("Rookie Contract")) {
				assertTrue(ShopCsvWebservice.getInstance().buyShopItem(token, item.getId()) > 0);
			}
		}
		// The inventory is refreshed so the academy screen sees the bought contract.
		CachedInventory.getInstance().updateInventoryFromServer();
		// The squad before signing. The rookie is the one player whose id is not in it.
		List<Player> squad = TeamCsvWebservice.getInstance().getTeamPlayers(token);
		app.openFromMenu(R.string.menu_academy);
		AcademyActivity academy = app.waitFor(AcademyActivity.class, 20000);
		ViewGroup contracts = academy.findViewById(R.id.rookie_contracts_container);
		app.click(waitUntil(() -> contracts.getChildCount() > 0 ? contracts.getChildAt(0) : null, 20000));
		app.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		// Exactly one new player is expected.
		waitUntil(() -> TeamCsvWebservice.getInstance().getTeamPlayers(token).size() == squad.size() + 1 ? true : null, 20000);
		// of the strength that the silver contract names: 41 to 70
		for (Player p : TeamCsvWebservice.getInstance().getTeamPlayers(token))
			if (squad.stream().noneMatch(o -> o.getId() == p.getId())) assertTrue(p.getQ() + "", p.getQ() >= 41 && p.getQ() <= 70);
	}
}
