package de.elvevio.android.kickitout.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import de.elvevio.android.kickitout.AgbActivity;
import de.elvevio.android.kickitout.AppDriver;
import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.FriendlyLounges2Activity;
import de.elvevio.android.kickitout.LoginActivity;
import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.MainMenuActivity;
import de.elvevio.android.kickitout.MessagesActivity;
import de.elvevio.android.kickitout.ProfileActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.RegisterActivity;
import de.elvevio.android.kickitout.TabletActivity;
import de.elvevio.android.kickitout.URLSettings;
import de.elvevio.android.kickitout.WelcomeActivity;
import de.elvevio.android.kickitout.game.MyTeamHolder;
import de.elvevio.android.kickitout.model.FriendlyLounge;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.model.TeamMessage;
import de.elvevio.android.kickitout.server.GameServerStandIn;
import de.elvevio.android.kickitout.webservice.EventsCsvWebService;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.transport.CsvClient;

import java.net.URI;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Account jobs: register, log in, resend password, terms, update/banned/server down, start over. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Reads a string resource from the Robolectric application, so expected texts match the
	 * resources the screens use.
	 */
	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static void type(AppDriver app, int id, String text) {
		((EditText) app.current().findViewById(id)).setText(text);
	}

	/** the body of the newest inbox message of the team with that subject */
	private static String inbox(String token, String subject) {
		// Goes through all messages and overwrites body on every match, so the last match wins.
		// The result is null when no subject matches.
		String body = null;
		for (TeamMessage m : EventsCsvWebService.getInstance().getMessages(token))
			if (subject.equals(m.get("subject"))) body = m.get("message");
		return body;
	}

	/** the password that the newest inbox message with that subject tells */
	private static String password(String token, String subject) {
		// Keeps the word that follows "password is". If the body has no such phrase, replaceAll
		// returns the body unchanged.
		return inbox(token, subject).replaceAll(".*password is (\\w+).*", "$1");
	}

	/**
	 * Advances the main looper by 200 ms so posted UI work runs, then sleeps briefly so that work
	 * on other threads can move on.
	 */
	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Thread.sleep(20);
	}

	/**
	 * Polls for up to 20 seconds until the view is shown, and fails with the view id if it never
	 * appears.
	 */
	private static void waitUntilShown(Activity screen, int id) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!screen.findViewById(id).isShown()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("view " + id + " not shown");
			idle();
		}
	}

	/**
	 * Depth-first search for the first TextView whose whole text equals the given text. Returns
	 * null if none is found.
	 */
	private static View findByText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findByText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	@Test
	public void manualRegistrationOpensTheNewTeam() throws Exception {
		AppDriver app = new AppDriver();
		app.launch();
		app.waitFor(WelcomeActivity.class, 30000);
		app.click(R.id.button_register);
		app.waitFor(RegisterActivity.class, 20000);
		// nanoTime modulo one million adds a suffix that makes a clash with names registered
		// earlier in the run unlikely.
		String name = "Manual " + System.nanoTime() % 1000000;
		type(app, R.id.edt_team, name);
		app.click(R.id.check_agb);
		app.click(R.id.check_privacy);
		app.click(R.id.btn_register);
		app.waitFor(MainMenuActivity.class, 60000);
		assertEquals(24, LoginTokenProvider.get().trim().length());
		app.waitForText(name, 30000);
	}

	@Test
	public void takenTeamNameOffersASuggestionThatRegisters() throws Exception {
		AppDriver app = new AppDriver();
		app.launch();
		app.waitFor(WelcomeActivity.class, 30000);
		app.click(R.id.button_register);
		app.waitFor(RegisterActivity.class, 20000);
		type(app, R.id.edt_team, "FC Adler");
		app.click(R.id.check_agb);
		app.click(R.id.check_privacy);
		app.click(R.id.btn_register);
		long end = System.currentTimeMillis() + 20000;
		// Waits until the newest dialog is the one that holds the suggestion group.
		while (ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.namesGroup) == null) {
			if (System.currentTimeMillis() > end) throw new AssertionError("no name suggestions");
			idle();
		}
		TextView suggestion = (TextView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.namesGroup)).getChildAt(0);
		String name = suggestion.getText().toString();
		app.click(suggestion);
		idle();
		// Tapping a suggestion copies it into the team field, and registering with that name then
		// succeeds.
		assertEquals(name, ((EditText) app.current().findViewById(R.id.edt_team)).getText().toString());
		app.click(R.id.btn_register);
		app.waitFor(MainMenuActivity.class, 60000);
		app.waitForText(name, 30000);
	}

	/** from the welcome screen: Login, the team's id and password */
	private static void login(AppDriver app, Team team, String password) throws Exception {
		// Expects the welcome screen to be showing, and ends once the main menu has opened.
		app.click(R.id.button_login);
		app.waitFor(LoginActivity.class, 20000);
		type(app, R.id.teamid, String.valueOf(team.getId()));
		type(app, R.id.password, password);
		app.click(R.id.loginlink);
		app.waitFor(MainMenuActivity.class, 60000);
	}

	@Test
	public void loginWithTeamIdAndPasswordOpensThatTeam() throws Exception {
		new AppDriver().startAsNewUser();
		String token = LoginTokenProvider.get();
		Team team = MyTeamHolder.getInstance().getTeam();
		// The welcome message tells the password that was set at registration.
		String password = password(token, "Welcome to the game");

		AppDriver app = new AppDriver();
		app.launch();
		app.waitFor(WelcomeActivity.class, 30000);
		login(app, team, password);
		// Logging in with id and password restores the same token that registration saved.
		assertEquals(token, LoginTokenProvider.get());
		app.waitForText(team.getName(), 30000);
	}

	@Test
	@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
	public void tabletLogsInThroughTheLoginDialog() throws Exception {
		new AppDriver().startAsNewUser();
		String token = LoginTokenProvider.get();
		Team team = MyTeamHolder.getInstance().getTeam();

		AppDriver app = new AppDriver();
		app.launch();
		app.waitFor(WelcomeActivity.class, 30000);
		app.click(R.id.button_register);
		app.waitFor(RegisterActivity.class, 20000);
		// On a tablet the login form is a dialog opened from the registration screen.
		app.click(R.id.logonLink);
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.editName)).setText(String.valueOf(team.getId()));
		((EditText) login.findViewById(R.id.editPassword)).setText(password(token, "Welcome to the game"));
		app.click(login.findViewById(R.id.btn_login));
		app.waitFor(TabletActivity.class, 60000);
		assertEquals(token, LoginTokenProvider.get());
	}

	@Test
	public void resendPutsThePasswordInTheTeamsMail() throws Exception {
		new AppDriver().startAsNewUser();
		String token = LoginTokenProvider.get();
		String name = MyTeamHolder.getInstance().getTeam().getName();

		AppDriver app = new AppDriver();
		app.launch();
		app.waitFor(WelcomeActivity.class, 30000);
		app.click(R.id.button_login);
		app.waitFor(LoginActivity.class, 20000);
		type(app, R.id.teamname, name);
		app.click(R.id.resend);
		app.waitForText(string(R.string.msg_password_resent), 20000);
		// The resent password must be the same one the welcome message gave.
		assertEquals(password(token, "Welcome to the game"), password(token, "Your password"));
	}

	@Test
	public void teamWithoutAcceptedTermsAcceptsThemAndPlays() throws Exception {
		AppDriver app = new AppDriver();
		Map<String, String> params = new HashMap<String, String>();
		// agb "0" registers a team without accepted terms directly through the register call.
		params.put("teamName", "Terms " + System.nanoTime() % 1000000);
		params.put("color1", "red");
		params.put("color2", "white");
		params.put("countryCode", "de");
		params.put("agb", "0");
		// With this token saved, the launch opens the terms screen instead of the main menu.
		LoginTokenProvider.saveLoginToken(new CsvClient(URLSettings.BASE_URL).callSingleResult("register", params));
		app.launch();
		app.waitFor(AgbActivity.class, 30000);
		app.click(R.id.button_accept_agb);
		app.waitFor(MainMenuActivity.class, 60000);
		// After acceptance the team has an acceptance date later than the epoch.
		assertTrue(MyTeamHolder.getInstance().getTeam().getAcceptedAgbDate().getTime() > 0);
	}

	@Test
	public void outdatedClientIsSentToTheStore() throws Exception {
		AppDriver app = new AppDriver();
		app.startAsNewUser();
		GameServerStandIn.answerGetTeam(LoginTokenProvider.get(), "update");
		MyTeamHolder.getInstance().expire();
		Activity splash = app.launch();
		app.waitForText(string(R.string.force_update), 30000);
		app.click(R.id.okButton);
		Intent store = shadowOf(splash).getNextStartedActivity();
		// Skips the other activities the splash started and stops at the first ACTION_VIEW intent.
		while (store != null && !Intent.ACTION_VIEW.equals(store.getAction()))
			store = shadowOf(splash).getNextStartedActivity();
		assertEquals("market", store.getData().getScheme());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void bannedTeamIsToldUntilWhen() throws Exception {
		AppDriver app = new AppDriver();
		app.startAsNewUser();
		long until = System.currentTimeMillis() + 86400000L;
		// The banned answer carries the end time in milliseconds, here one day ahead, after a
		// pipe.
		GameServerStandIn.answerGetTeam(LoginTokenProvider.get(), "banned|" + until);
		MyTeamHolder.getInstance().expire();
		Activity splash = app.launch();
		// The dialog text is the banned message, a space, and that time formatted in the screen's
		// locale.
		app.waitForDialog(string(R.string.banned_error) + " "
				+ GUITools.formatDateTime(new Date(until), splash.getResources().getConfiguration().locale));
	}

	@Test
	public void serverDownOffersRetryWhichStartsAgain() throws Exception {
		AppDriver app = new AppDriver();
		app.startAsNewUser();
		int port = URI.create(URLSettings.BASE_URL).getPort();
		GameServerStandIn.stop();
		try {
			// Expiring and clearing the holder leaves no cached team, so the launch has to reach
			// the stopped server.
			MyTeamHolder.getInstance().expire();
			MyTeamHolder.getInstance().clear();
			Activity splash = app.launch();
			waitUntilShown(splash, R.id.retry);
			GameServerStandIn.start(port);
			app.click(R.id.retry);
			app.waitFor(MainMenuActivity.class, 30000);
		} finally {
			GameServerStandIn.start(port);
		}
	}

	@Test
	public void badGatewaySendsToTheWelcomeScreen() throws Exception {
		AppDriver app = new AppDriver();
		((BaseKickitoutActivity) app.startAsNewUser()).showConnectivityWarningUsingHandler(502);
		app.waitFor(WelcomeActivity.class, 20000);
	}

	/** start over from the profile, then a login with another team: that team's inbox, and its offer in a friendly lounge. */
	@Test
	public void startOverFromTheProfileLeavesTheTeam() throws Exception {
		new AppDriver().startAsNewUser();
		Team other = MyTeamHolder.getInstance().getTeam();
		String password = password(LoginTokenProvider.get(), "Welcome to the game");
		// the row is offered only while fewer than 5 teams are registered on this device
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"jobsA" + System.nanoTime());
		AppDriver app = new AppDriver();
		app.startAsNewUser();
		String name = MyTeamHolder.getInstance().getTeam().getName();
		app.waitForText(name, 30000);
		// this team reads its messages and waits for an opponent in the open lounge
		openMessages(app, name);
		offerInOpenLounge(app);
		app.launch();
		app.waitFor(MainMenuActivity.class, 30000);
		// Waits until the corner button has a click listener, because a click before that would do
		// nothing.
		app.waitUntil("menu ready", () -> app.current().findViewById(R.id.top_corner_nav).hasOnClickListeners(), 20000);
		app.click(R.id.top_corner_nav);
		// Finds the profile entry by its text in the menu dialog, then clicks the button in the
		// same row.
		View entry = findByText(app.waitForDialog(string(R.string.menu_profile)).getWindow().getDecorView(), string(R.string.menu_profile));
		app.click(((View) entry.getParent()).findViewById(R.id.mpwi_button));
		Activity profile = app.waitFor(ProfileActivity.class, 20000);
		waitUntilShown(profile, R.id.ll_startOver);
		app.click(R.id.ll_startOver);
		idle();
		app.click(ShadowDialog.getLatestDialog().findViewById(R.id.yesbutton));
		app.waitFor(WelcomeActivity.class, 20000);
		// Starting over leaves the saved token as "invalid".
		assertEquals("invalid", LoginTokenProvider.get());

		login(app, other, password);
		openMessages(app, other.getName());
		// The other team's inbox must not show the abandoned team's name followed by a comma in
		// the screen description.
		assertFalse(AppDriver.describe(app.current()).contains(name + ","));
		offerInOpenLounge(app);
	}

	/** the main menu's messages icon; the inbox shows the team's welcome message, which names it */
	static void openMessages(AppDriver app, String team) throws Exception {
		// Waits for the messages icon, which the menu adds only once it is filled.
		app.waitUntil("menu filled", () -> app.current().findViewById(R.id.messages_button) != null, 20000);
		app.click(R.id.messages_button);
		app.waitFor(MessagesActivity.class, 20000);
		app.waitForText("Welcome, " + team + "!", 20000);
	}

	/** back to the main menu (the app's icon), Friendly: the open lounge (other users, no computer teams) takes the team's offer */
	static void offerInOpenLounge(AppDriver app) throws Exception {
		app.launch();
		app.waitFor(MainMenuActivity.class, 30000);
		app.openFromMenu(R.string.friendly);
		app.waitFor(FriendlyLounges2Activity.class, 20000);
		// Looks for the visible home button of the lounge whose FriendlyLounge tag is named
		// "open". Returns null while the list is missing or not yet shown.
		java.util.function.Supplier<View> button = () -> {
			ViewGroup lounges = app.current().findViewById(R.id.lounges);
			for (int i = 0; lounges != null && i < lounges.getChildCount(); i++) {
				View home = lounges.getChildAt(i).findViewById(R.id.game_friendly_lounge_home_button);
				if (home.isShown() && "open".equals(((FriendlyLounge) home.getTag()).get("name"))) return home;
			}
			return null;
		};
		app.waitUntil("the open lounge offered", () -> button.get() != null, 20000);
		// Notes the cash before the click, so the lounge's 1000 fee can be checked.
		long cash = MyTeamHolder.getInstance().getTeam().getCash();
		app.click(button.get());
		// Expires the holder on every poll so getTeam fetches fresh cash. A checked exception is
		// wrapped because the condition cannot throw it.
		app.waitUntil("the lounge's fee paid", () -> {
			MyTeamHolder.getInstance().expire();
			try {
				return MyTeamHolder.getInstance().getTeam().getCash() == cash - 1000;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}, 20000);
	}
}
