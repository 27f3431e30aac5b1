package de.elvevio.android.kickitout.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import de.elvevio.android.kickitout.AppDriver;
import de.elvevio.android.kickitout.KioAppWidgetProvider;
import de.elvevio.android.kickitout.KioMagazineActivity;
import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.MessagesActivity;
import de.elvevio.android.kickitout.PlayersActivity;
import de.elvevio.android.kickitout.ProfileActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.WidgetUpdateService;
import de.elvevio.android.kickitout.game.ChallengesHolder;
import de.elvevio.android.kickitout.game.LatestNewsHolder;
import de.elvevio.android.kickitout.game.MyTeamHolder;
import de.elvevio.android.kickitout.model.Challenge;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.webservice.MatchCsvWebservice;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/**
 * The jobs of the phone's main screen: its pages, menus, news, team-info box, challenges, prompts
 * and the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

	/** a finger moving over the screen from fromX to toX */
	static void swipe(Activity activity, float fromX, float toX) {
		// A down at time 0 and an up 100 ms later at toX, with no move events between; swipe(main,
		// 300, 100) drags 200 px to the left, which these tests use to go to the next page.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	/**
	 * Advances the main looper's clock by ms and runs the main-thread work that falls due in that
	 * time.
	 */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** lets the app run until the condition holds */
	static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// At most 100 rounds, so up to 20 s of looper time; the 20 ms real sleep in each round
		// gives threads off the main looper time to answer.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			idle(200);
			Thread.sleep(20);
		}
		// Fails the test if the condition still does not hold after the last round.
		assertTrue(condition.getAsBoolean());
	}

	/** the button of the popup menu's entry with this caption */
	static View popupEntry(Dialog popup, String caption) {
		// The popup is a table of rows, each holding several entries; an entry is matched by its
		// mpwi_notification caption, but the click goes to its mpwi_button.
		ViewGroup table = popup.findViewById(R.id.popup_menu_table);
		for (int r = 0; r < table.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) table.getChildAt(r);
			for (int i = 0; i < row.getChildCount(); i++) {
				View item = row.getChildAt(i);
				if (caption.equals(((TextView) item.findViewById(R.id.mpwi_notification)).getText().toString())) return item.findViewById(R.id.mpwi_button);
			}
		}
		// A missing caption fails the test and names the caption.
		throw new AssertionError("no popup entry " + caption);
	}

	static Dialog openPopupMenu(AppDriver app) throws InterruptedException {
		// The corner gets its click listener only once the screen is ready, and a click before
		// that opens nothing.
		until(() -> app.current().findViewById(R.id.top_corner_nav).hasOnClickListeners());
		app.click(R.id.top_corner_nav);
		idle(500);
		// The latest dialog is the popup only because nothing else opened a dialog in the 500 ms
		// since the click.
		return ShadowDialog.getLatestDialog();
	}

	static String dialogText(Dialog dialog) {
		StringBuilder texts = new StringBuilder();
		collect(dialog.getWindow().getDecorView(), texts);
		return texts.toString();
	}

	private static void collect(View view, StringBuilder texts) {
		// Each text is followed by '|' so the texts of neighbouring views do not run together;
		// buttons are TextViews too, so their captions count.
		if (view instanceof TextView) texts.append(((TextView) view).getText()).append('|');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
	}

	/** swiping the main screen moves from the landscape to the menu page and on to the magazine */
	@Test
	public void homeScreenSwipesThroughItsPages() throws Exception {
		AppDriver app = new AppDriver();
		Activity main = app.startAsNewUser();
		until(() -> main.findViewById(R.id.landscape_view) != null);
		// The first swipe leaves the landscape page, which takes the landscape view out of the
		// screen.
		swipe(main, 300, 100);
		app.waitForText(main.getString(R.string.menu_inventory), 10000);
		assertNull(main.findViewById(R.id.landscape_view));
		swipe(main, 300, 100);
		idle(1000);
		assertNotNull(main.findViewById(R.id.magazine_container));
	}

	/** the popup menu of the top corner opens a screen that only the menus reach */
	@Test
	public void popupMenuOpensTheSquad() throws Exception {
		AppDriver app = new AppDriver();
		Activity main = app.startAsNewUser();
		app.click(popupEntry(openPopupMenu(app), main.getString(R.string.menu_players)));
		PlayersActivity squad = app.waitFor(PlayersActivity.class, 10000);
		// each position's page has a title of its own
		PagerAdapter pages = ((ViewPager) squad.findViewById(R.id.pager)).getAdapter();
		Set<String> titles = new HashSet<String>();
		// The set drops repeated titles, so its size equals the page count only if every title
		// differs.
		for (int i = 0; i < pages.getCount(); i++) titles.add(pages.getPageTitle(i).toString());
		assertEquals(pages.getCount(), titles.size());
	}

	/** the popup menu's rule: an entry whose item is missing (no archivist yet) explains itself and opens nothing */
	@Test
	public void unavailableMenuEntryExplainsWhatIsMissing() throws Exception {
		AppDriver app = new AppDriver();
		Activity main = app.startAsNewUser();
		Dialog popup = openPopupMenu(app);
		app.click(popupEntry(popup, main.getString(R.string.menu_stats)));
		idle(500);
		// The explanation is the newest dialog, and no activity may have been started for the
		// entry.
		assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains(main.getString(R.string.not_available_coach_stats)));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** a match of another team makes news; the ticker opens the magazine, which shows it */
	@Test
	public void newsTickerOpensTheMagazineWithTheLatestNews() throws Exception {
		AppDriver app = new AppDriver();
		app.startAsNewUser();
		// nanoTime makes the team name new on each run, so the news that is found comes from this
		// test.
		String other = "News " + System.nanoTime();
		String token = TeamCsvWebservice.getInstance().registerTeam(other, "ff0000", "0000ff", "de", "", "", "", 1, "", "");
		MatchCsvWebservice.getInstance().registerForFriendly(token, 0, 0);
		// Gives the server real time to record the match before the news holder is reset.
		Thread.sleep(500);
		LatestNewsHolder.getInstance().reset();
		until(() -> app.current().findViewById(R.id.NewsTicker).hasOnClickListeners());
		app.click(R.id.NewsTicker);
		app.waitFor(KioMagazineActivity.class, 10000);
		app.waitForText(other, 10000);
	}

	/** a tap on the team-info box's message entry opens the messages */
	@Test
	public void teamInfoBoxJumpsToTheMessages() throws Exception {
		AppDriver app = new AppDriver();
		Activity main = app.startAsNewUser();
		// A new team starts with one message, so $n is filled with "1".
		app.waitForText(main.getString(R.string.new_message_event).replace("$n", "1"), 10000);
		// The touch lands 5 px in from the top-left corner of the team-info text.
		app.touch(main.findViewById(R.id.teaminfo_text), 5, 5);
		app.waitFor(MessagesActivity.class, 10000);
	}

	/** the main screen shows the team's first open challenge with its progress and its reward, 10 ICU */
	@Test
	public void homeScreenShowsTheOpenChallenge() throws Exception {
		AppDriver app = new AppDriver();
		Activity main = app.startAsNewUser();
		Challenge c = ChallengesHolder.getInstance().getFirstActiveChallenge();
		// The progress appears as value/target, e.g. "0/3".
		app.waitForText(c.getValue() + "/" + c.getTarget(), 10000);
		String shown = ((TextView) main.findViewById(R.id.ChallengeDescription)).getText().toString();
		// The shown text is the failure message, so a mismatch prints what the screen held.
		assertTrue(shown, shown.contains(c.get("description")) && shown.contains(main.getString(R.string.reward) + ": 10x ICU"));
	}

	/** the level opens the level dialog, the secretary the help; the tutorial greets a new team; Back asks before leaving */
	@Test
	public void levelDialogTutorialAndQuit() throws Exception {
		AppDriver app = new AppDriver();
		Activity main = app.startAsNewUser();
		app.waitForText(main.getString(R.string.tutorial_0).replace("$n", MyTeamHolder.getInstance().getTeam().getName()), 10000);
		app.click(R.id.TeamLevel);
		idle(500);
		Team team = MyTeamHolder.getInstance().getTeam();
		// $p is filled with the prestige still needed and $l with the next level, calcLevel() + 1;
		// a team on level 1 shows 2.
		assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains(main.getString(R.string.leveldialog)
				.replace("$p", Integer.toString(team.calcPrestigeUntilNextLevel())).replace("$l", Integer.toString(team.calcLevel() + 1))));
		// The level dialog is dismissed so that the next latest dialog is the help.
		ShadowDialog.getLatestDialog().dismiss();
		app.click(R.id.secretary_information);
		idle(500);
		assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains(main.getString(R.string.help_main)));
		ShadowDialog.getLatestDialog().dismiss();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(500);
		Dialog quit = ShadowDialog.getLatestDialog();
		assertTrue(dialogText(quit).contains(main.getString(R.string.leave_kickitout_question)));
		// Only the yes button finishes the main screen.
		app.click(quit.findViewById(R.id.yesbutton));
		until(main::isFinishing);
	}

	/** the profile, reached through the popup menu, saves the kik name on the server */
	@Test
	public void profileSavesTheKikName() throws Exception {
		AppDriver app = new AppDriver();
		Activity main = app.startAsNewUser();
		app.click(popupEntry(openPopupMenu(app), main.getString(R.string.menu_profile)));
		Activity profile = app.waitFor(ProfileActivity.class, 10000);
		((EditText) profile.findViewById(R.id.edKikUsername)).setText("kikjobs");
		app.click(R.id.btSend);
		until(profile::isFinishing);
		// The name is read back from the server under the team's token, not from the screen.
		assertEquals("kikjobs", TeamCsvWebservice.getInstance().getTeamSetting(LoginTokenProvider.get(), "kikUsername"));
	}

	/** the home-screen widget's alarm starts the update service, which shows the team on the widget */
	@Test
	public void widgetShowsTheTeam() throws Exception {
		new AppDriver().startAsNewUser();
		Application context = RuntimeEnvironment.getApplication();
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		shadowOf(manager).createWidget(KioAppWidgetProvider.class, R.layout.widget);
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Creating the widget must have scheduled an alarm; with none, getNextScheduledAlarm is
		// null and this line throws.
		Intent update = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(WidgetUpdateService.class.getName(), update.getComponent().getClassName());
		// the widget host of the test does not take updates by provider, so the views are taken from the service
		WidgetUpdateService service = Robolectric.buildService(WidgetUpdateService.class, update).create().get();
		// apply inflates the service's RemoteViews without a parent, so their views can be read
		// here.
		View shown = service.buildUpdate(context).apply(context, null);
		assertEquals(MyTeamHolder.getInstance().getTeam().getName(), ((TextView) shown.findViewById(R.id.version)).getText().toString());
	}
}
