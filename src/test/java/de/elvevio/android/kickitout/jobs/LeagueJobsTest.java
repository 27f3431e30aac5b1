package de.elvevio.android.kickitout.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static de.elvevio.android.kickitout.jobs.TransferJobsTest.waitUntil;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import de.elvevio.android.kickitout.AppDriver;
import de.elvevio.android.kickitout.LeaguesActivity;
import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.InventoryActivity;
import de.elvevio.android.kickitout.MainMenuActivity;
import de.elvevio.android.kickitout.MainMenuManagerTablet;
import de.elvevio.android.kickitout.OrganizeTournamentActivity;
import de.elvevio.android.kickitout.OtherTeamActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.StatsActivity;
import de.elvevio.android.kickitout.TournamentActivity;
import de.elvevio.android.kickitout.TournamentLoungeActivity;
import de.elvevio.android.kickitout.adapter.IntValuesAdapter;
import de.elvevio.android.kickitout.adapter.LeagueScheduleCompleteAdapter;
import de.elvevio.android.kickitout.adapter.ParticipantsAdapter;
import de.elvevio.android.kickitout.adapter.TableAdapter;
import de.elvevio.android.kickitout.game.MyPlayersHolder;
import de.elvevio.android.kickitout.game.MyTeamHolder;
import de.elvevio.android.kickitout.game.TeamsCache;
import de.elvevio.android.kickitout.game.TournamentState;
import de.elvevio.android.kickitout.model.League;
import de.elvevio.android.kickitout.model.Match;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.PopupMenuEntry;
import de.elvevio.android.kickitout.model.TableEntry;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.model.Tournament;
import de.elvevio.android.kickitout.tablet.TeamInfoFragment;
import de.elvevio.android.kickitout.tablet.TopListFragment;
import de.elvevio.android.kickitout.tablet.TournamentFragment;
import de.elvevio.android.kickitout.tablet.TournamentLoungeFragment;
import de.elvevio.android.kickitout.view.FBSpinner;
import de.elvevio.android.kickitout.webservice.MatchCsvWebservice;
import de.elvevio.android.kickitout.webservice.TournamentCsvWebservice;
import de.elvevio.android.tools.GUITools;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Leagues and tournaments as their user runs them from the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LeagueJobsTest {

	/** A German team joins the open German league; its table then lists the team, whose row opens it. */
	@Test
	@Config(qualifiers = "de-rDE")
	public void joinsALeagueAndOpensATeamFromItsTable() throws Exception {
		AppDriver app = new AppDriver();
		Team team = joinTheLeague(app);
		League league = teamsLeague(LoginTokenProvider.get());
		// The league holds its team ids as longs, so the int id is widened. An Integer would never
		// be found in the list.
		assertTrue(league.getTeamIds().contains((long) team.getId()));

		// the league starts with all its teams soon after; the screen's regular refresh shows them and their matches
		app.waitUntil("whole league shown", () -> page(app, TableAdapter.class).getAdapter().getCount() == league.getTeamCount()
				&& page(app, LeagueScheduleCompleteAdapter.class).getAdapter().getCount() > 0, 45000);
		ListView table = page(app, TableAdapter.class);
		while (shadowOf(app.current()).getNextStartedActivity() != null) ;
		// The row is found by the texts of the table's first entry on the table page.
		app.click(ShopJobsTest.row(app, R.id.pager, LeaguesActivity.LEAGUE_PAGES, "table", ShopJobsTest.texts(table.getAdapter().getView(0, null, table))));
		Intent shown = shadowOf(app.current()).peekNextStartedActivity();
		assertEquals(OtherTeamActivity.class.getName(), shown.getComponent().getClassName());
		// The clicked row is the first entry, so the intent must carry that entry's team id.
		assertEquals(((TableEntry) table.getAdapter().getItem(0)).getTeamId(), shown.getIntExtra("teamId", 0));
	}

	/** Once the team's season has ended, the league screen offers the next season, which the team joins as it joined the first. */
	@Test
	@Config(qualifiers = "de-rDE")
	public void joinsTheNextSeasonAfterASeasonEnds() throws Exception {
		AppDriver app = new AppDriver();
		Team team = joinTheLeague(app);
		String token = LoginTokenProvider.get();
		League first = teamsLeague(token);
		// The season has to end on the server before the league screen offers the next one. The
		// test waits up to 30 seconds for that.
		app.waitUntil("season played", () -> teamsLeague(token).isPlayed(), 30000);
		// Relaunching brings back the main screen, whose menu leads to the league screen again.
		app.launch();
		app.waitFor(MainMenuActivity.class, 20000);
		joinFromTheLeagueScreen(app);
		// A different league id means the team now plays in a new league.
		app.waitUntil("next season joined", () -> teamsLeague(token).getId() != first.getId(), 20000);
		League next = teamsLeague(token);
		assertTrue(next.getTeamIds().contains((long) team.getId()));
	}

	/** A new user's team (German, as the open league is) joins the league from the main screen's menu; returns the team. */
	static Team joinTheLeague(AppDriver app) throws Exception {
		ShopJobsTest.startAsNewUser(app);
		Team team = MyTeamHolder.getInstance().getTeam();
		joinFromTheLeagueScreen(app);
		// The team's name on the league screen shows that the join has completed.
		app.waitForText(team.getName(), 20000);
		return team;
	}

	/** Opens the league screen from the main screen's menu and joins the first league that "Join a league" offers. */
	private static void joinFromTheLeagueScreen(AppDriver app) throws InterruptedException {
		app.openFromMenu(R.string.league);
		app.waitFor(LeaguesActivity.class, 20000);
		app.waitUntil("league link", () -> app.current().findViewById(R.id.myleaguelink).isShown(), 20000);
		app.click(R.id.myleaguelink);
		// another dialog of the app (a completed challenge) may come up meanwhile
		app.click(waitUntil(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && d.findViewById(R.id.btnJoin) != null) return d.findViewById(R.id.btnJoin);
			return null;
		}, 20000));
	}

	/** The newest league that the team of the login token plays in, as the server holds it. */
	static League teamsLeague(String token) {
		// get(0) throws when the server lists no league for the token, so call this only once the
		// team has joined one.
		return TournamentCsvWebservice.getInstance().getLeagues(token, "de", 2, 1, 0).get(0);
	}

	/** The league screen's page whose list has the adapter type. */
	private static ListView page(AppDriver app, Class<?> adapter) {
		ViewGroup pager = app.current().findViewById(R.id.pager);
		// Takes the first pager child that is a list with an adapter of that type. Pages the pager
		// has not created yet count as missing.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i) instanceof ListView && adapter.isInstance(((ListView) pager.getChildAt(i)).getAdapter()))
				return (ListView) pager.getChildAt(i);
		// An AssertionError fails the test inside a wait instead of letting a null reach the
		// caller.
		throw new AssertionError("no page with " + adapter.getSimpleName());
	}

	/**
	 * The team registers for the first cup of the tournament lounge and follows it; once
	 * the cup starts, its participants (teams the app has not cached yet) all come with their names.
	 */
	@Test
	public void registersForACupAndFollowsItsParticipants() throws Exception {
		AppDriver app = new AppDriver();
		ShopJobsTest.startAsNewUser(app);
		int teamId = MyTeamHolder.getInstance().getTeam().getId();
		app.openFromMenu(R.string.menu_tournament_lounge);
		app.waitFor(TournamentLoungeActivity.class, 20000);
		app.waitUntil("cups listed", () -> app.current().findViewById(R.id.button_register_tournament) != null, 20000);
		// With the team cache emptied, the participants' names must come from the server. The last
		// wait checks this through isKnown.
		TeamsCache.getInstance().freeMem();
		app.click(R.id.button_register_tournament);
		app.waitFor(TournamentActivity.class, 20000);
		app.waitUntil("cup joined", () -> TournamentState.getInstance().getCurrentTournament() != null, 20000);
		// The cup is read from the server, so the registration is checked there and not only in
		// the app's state.
		Tournament cup = TournamentCsvWebservice.getInstance().getTournamentById(TournamentState.getInstance().getCurrentTournament().getId());
		assertTrue(cup.getTeamIds().contains((long) teamId));

		ViewGroup pager = app.current().findViewById(R.id.listPager);
		ParticipantsAdapter participants = null;
		// If no page has a ParticipantsAdapter, participants stays null and the next line throws.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i) instanceof ListView && ((ListView) pager.getChildAt(i)).getAdapter() instanceof ParticipantsAdapter)
				participants = (ParticipantsAdapter) ((ListView) pager.getChildAt(i)).getAdapter();
		// The wait below can pass only if this is the list the adapter keeps filling as
		// participants arrive.
		List<Team> teams = participants.getParticipants();
		app.waitUntil("participants known", () -> teams.size() == cup.getTeamCount() && teams.stream().allMatch(Team::isKnown), 30000);
	}

	/** Taps the tablet menu icon of the entry with the button id. */
	private static void tabletMenu(AppDriver app, int buttonId) throws Exception {
		app.waitForText(MyTeamHolder.getInstance().getTeam().getName(), 20000);
		List<PopupMenuEntry> entries = new MainMenuManagerTablet().getEntries();
		int i = 0;
		while (entries.get(i).getButtonId() != buttonId) i++;
		// The tablet menu spans three rows: entries 0 to 9 in menu1, 10 to 17 in menu2, and the
		// rest in menu3. For example, entry 12 is child 2 of menu2. These bounds must match the
		// rows the layout holds.
		ViewGroup menu = app.current().findViewById(i < 10 ? R.id.menu1 : i < 18 ? R.id.menu2 : R.id.menu3);
		app.click(menu.getChildAt(i < 10 ? i : i < 18 ? i - 10 : i - 18).findViewById(R.id.imageButton));
	}

	private static Fragment shownFragment(AppDriver app) {
		// Null while no fragment is in the displayer, which makes the instanceof checks in the
		// waits false.
		return ((FragmentActivity) app.current()).getSupportFragmentManager().findFragmentById(R.id.fragmentDisplayer);
	}

	/**
	 * On a tablet, the top lists come from the server, each under its title and ranked by its
	 * own figure, and a team's emblem opens that team.
	 */
	@Test
	@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
	public void showsTopListsOnATablet() throws Exception {
		AppDriver app = new AppDriver();
		app.startAsNewUser();
		// setup: another team plays a friendly against a computer team (its UI path is
		// MatchJobsTest.friendlyFromTheLoungeIsPreparedDeclaredReadyReportedAndListed); the user's team has no match whose
		// kick-off would change the screen meanwhile
		String other = StadiumJobsTest.register();
		// The other team's friendly gets played, so the top lists have content to rank.
		Match friendly = MatchCsvWebservice.getInstance().registerForFriendly(other, 0, 0);
		MatchCsvWebservice.getInstance().notifyReady(other, friendly.getId(), true);
		tabletMenu(app, R.id.menu_toplist);
		app.waitUntil("top list shown", () -> shownFragment(app) instanceof TopListFragment, 20000);
		ListView list = shownFragment(app).getView().findViewById(R.id.topListMO);
		ListView friendlyWins = shownFragment(app).getView().findViewById(R.id.topListFO);
		// The wait requires laid-out children as well as adapter items, because the click below
		// uses child 0 of the list.
		app.waitUntil("top lists filled", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getChildCount() > 0
				&& friendlyWins.getAdapter() != null && friendlyWins.getAdapter().getCount() > 0, 20000);
		app.waitForText(app.current().getString(R.string.frag_top_mo), 5000);
		// the matches list ranks by the teams' matches, the friendly wins list otherwise
		for (int i = 1; i < list.getAdapter().getCount(); i++)
			assertTrue(((Team) list.getAdapter().getItem(i - 1)).getMatches() >= ((Team) list.getAdapter().getItem(i)).getMatches());
		// Different id orders show that the two lists are ranked by different figures.
		assertNotEquals(ids(list), ids(friendlyWins));
		Team first = (Team) list.getAdapter().getItem(0);
		app.click(list.getChildAt(0).findViewById(R.id.teamEmblem));
		app.waitUntil("team shown", () -> shownFragment(app) instanceof TeamInfoFragment, 20000);
		assertEquals(first.getId(), shownFragment(app).getArguments().getInt("teamId"));
	}

	private static List<Integer> ids(ListView list) {
		List<Integer> ids = new java.util.ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			ids.add(((Team) list.getAdapter().getItem(i)).getId());
		return ids;
	}

	/**
	 * On a tablet: the first cup of the lounge is joined and shown; once the team is out of the
	 * cup (at the stand-in's pace it is played within a second), the team leaves it for the lounge.
	 */
	@Test
	@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
	public void joinsACupAndLeavesItOnATablet() throws Exception {
		AppDriver app = newTeamInTheLoungesFirstCup();
		app.waitUntil("leave offered", () -> app.current().findViewById(R.id.button_leave_tournament).isShown(), 30000);
		app.click(R.id.button_leave_tournament);
		app.waitUntil("lounge shown", () -> shownFragment(app) instanceof TournamentLoungeFragment, 20000);
		// Leaving the cup clears the current tournament.
		assertNull(TournamentState.getInstance().getCurrentTournament());
	}

	/** On a tablet, a participant's emblem in the cup joined opens his team. */
	@Test
	@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
	public void aCupParticipantsEmblemOpensHisTeamOnATablet() throws Exception {
		AppDriver app = newTeamInTheLoungesFirstCup();
		ViewGroup participants = app.current().findViewById(R.id.participants);
		// below the heading row
		View first = app.waitForSettled("participants listed", () -> participants.getChildAt(1), 20000);
		// The row's tag holds the team id as an Integer, so the cast fails if the tag is missing.
		int firstId = (Integer) first.getTag(R.id.TAG_TEAM_ID);
		app.click(first.findViewById(R.id.emblemView));
		app.waitUntil("team shown", () -> shownFragment(app) instanceof TeamInfoFragment, 20000);
		assertEquals(firstId, shownFragment(app).getArguments().getInt("teamId"));
	}

	/** a new team on a tablet, which joins the first cup of the lounge and is shown it */
	private static AppDriver newTeamInTheLoungesFirstCup() throws Exception {
		AppDriver app = new AppDriver();
		app.startAsNewUser();
		tabletMenu(app, R.id.button_cup_lounge);
		app.waitUntil("cups listed", () -> shownFragment(app) instanceof TournamentLoungeFragment
				&& ((ViewGroup) app.current().findViewById(R.id.tournaments)).getChildCount() > 0, 20000);
		app.click(((ViewGroup) app.current().findViewById(R.id.tournaments)).getChildAt(0).findViewById(R.id.button_register_tournament));
		app.waitUntil("cup shown", () -> shownFragment(app) instanceof TournamentFragment, 20000);
		return app;
	}

	/**
	 * A tournament ticket bought in the shop is used in the inventory; on the organize screen the
	 * entry fee follows the size chosen, the screen starts the tournament with the ticket, and the
	 * tournament screen follows with the prizes of the payout chosen.
	 */
	@Test
	public void organizesATournamentWithATicket() throws Exception {
		AppDriver app = new AppDriver();
		ShopJobsTest.startAsNewUser(app);
		ShopJobsTest.buyInShop(app, "paperwork", "Tournament Ticket");
		app.launch();
		ShopJobsTest.waitForMainScreen(app);
		app.openFromMenu(R.string.menu_inventory);
		app.waitFor(InventoryActivity.class, 15000);
		ShopJobsTest.openItem(app, "paperwork", "Tournament ticket");
		app.click(ShopJobsTest.dialog().findViewById(2131296371));
		app.waitFor(OrganizeTournamentActivity.class, 15000);
		((CheckBox) app.current().findViewById(R.id.checkBoxJoin)).setChecked(true);
		FBSpinner payout = app.current().findViewById(R.id.spinnerPayout);
		// The prize is the value of the payout currently selected, before the size is changed.
		int prize = ((IntValuesAdapter) payout.getAdapter()).getValue(payout.getSelection());
		// sizes 4, 8, ...: the fee is the payout / 0.6 shared by the 8 teams
		app.click(R.id.spinnerSize);
		assertEquals(GUITools.formatPrice(Math.round(prize / 0.6f / 8)),
				((TextView) app.current().findViewById(R.id.textViewTournamentEntryFee)).getText().toString());
		app.click(R.id.startButton);
		app.waitFor(TournamentActivity.class, 15000);
		// The second prize is half the first, using integer division: a payout of 1200 shows
		// 1200/600, and an odd payout rounds down.
		app.waitForText(app.current().getString(R.string.payout) + ": " + GUITools.formatPrice(prize) + "/" + GUITools.formatPrice(prize / 2), 15000);
		// Starting the tournament uses up the ticket, so none is left on the server.
		assertEquals(0, StadiumJobsTest.countOnServer("Tournament Ticket"));
	}

	/** With an Archivist (setup), the stats entry of the menu opens the new team's figures. */
	@Test
	public void showsTheStatsWithAnArchivist() throws Exception {
		AppDriver app = new AppDriver();
		ShopJobsTest.startAsNewUser(app);
		SquadJobsTest.buy(app, "Archivist");
		app.launch();
		ShopJobsTest.waitForMainScreen(app);
		app.openFromMenu(R.string.menu_stats);
		app.waitFor(StatsActivity.class, 15000);
		Player best = MyPlayersHolder.getInstance().getBestPlayer();
		app.waitForText(best.getFirstname() + " " + best.getName(), 15000);
		// The new team has played no match, so the matches value ends with ": 0 ".
		assertTrue(((TextView) app.current().findViewById(R.id.matchesValue)).getText().toString().endsWith(": 0 "));
	}
}
