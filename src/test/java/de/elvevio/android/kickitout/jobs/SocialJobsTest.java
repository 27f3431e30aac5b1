package de.elvevio.android.kickitout.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import de.elvevio.android.kickitout.AppDriver;
import de.elvevio.android.kickitout.BeforeMatchActivity;
import de.elvevio.android.kickitout.BuddyActivity;
import de.elvevio.android.kickitout.ClansActivity;
import de.elvevio.android.kickitout.InventoryActivity;
import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.MainMenuActivity;
import de.elvevio.android.kickitout.OtherTeamActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.Settings;
import de.elvevio.android.kickitout.SurveyActivity;
import de.elvevio.android.kickitout.game.MessagesHolder;
import de.elvevio.android.kickitout.game.MyPlayersHolder;
import de.elvevio.android.kickitout.game.MyTeamHolder;
import de.elvevio.android.kickitout.model.Clan;
import de.elvevio.android.kickitout.model.ShopItem;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.model.TeamBuddy;
import de.elvevio.android.kickitout.model.TeamMessage;
import de.elvevio.android.kickitout.tablet.FeedbackFragment;
import de.elvevio.android.kickitout.webservice.EventsCsvWebService;
import de.elvevio.android.kickitout.webservice.ShopCsvWebservice;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;


import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/** Social jobs: buddies, clans, messages, chat, feedback. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Thread.sleep(20);
	}

	/** the first view under root that shows the text */
	private static TextView findText(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return (TextView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	/** taps the messages' button with the text once the messages have settled: they are made anew as they load */
	private static void clickInMessages(AppDriver app, int text) throws InterruptedException {
		app.click(app.waitForSettled("\"" + string(text) + "\" settled", () -> findText(app.current().findViewById(R.id.messages_container), string(text)), 20000));
	}

	/** the app started again with the saved team of that login token */
	static void loginAs(AppDriver app, String token) throws InterruptedException {
		LoginTokenProvider.saveLoginToken(token);
		MyTeamHolder.getInstance().expire();
		MyTeamHolder.getInstance().clear();
		MyPlayersHolder.getInstance().expire();
		// a started app has fetched no messages yet; this process may still hold the team's from before
		MessagesHolder.getInstance().reset();
		app.launch();
		app.waitFor(MainMenuActivity.class, 60000);
	}

	/** the main menu's messages icon, once the menu is filled; the team's messages */
	private static void openMessages(AppDriver app) throws Exception {
		AccountJobsTest.openMessages(app, MyTeamHolder.getInstance().getTeam().getName());
	}

	/** sends the text in the open chat dialog and waits until the chat, read back from the server, shows it */
	private static void chat(AppDriver app, Dialog chat, String text) throws InterruptedException {
		// the chat's first load, started when it opened, ends before the user types
		for (int i = 0; i < 10; i++) idle();
		((EditText) chat.findViewById(R.id.chatInput)).setText(text);
		app.click(chat.findViewById(R.id.btnSend));
		long end = System.currentTimeMillis() + 20000;
		while (findText(chat.findViewById(R.id.itemContainer), text) == null && System.currentTimeMillis() < end) idle();
		assertTrue(findText(chat.findViewById(R.id.itemContainer), text) != null);
	}


	private static boolean hasBuddy(String token, long buddyId) {
		for (TeamBuddy b : TeamCsvWebservice.getInstance().getBuddies(token, 0))
			if (b.getBuddyId() == buddyId) return true;
		return false;
	}

	/** Buys a Clan Foundation (setup), then founds the clan with it in the inventory; returns its abbreviation. */
	private static String foundClan(AppDriver app) throws Exception {
		SquadJobsTest.buy(app, "Clan Foundation");
		String abbreviation = "C" + Long.toString(System.nanoTime() % 46656, 36).toUpperCase() + "X";
		app.openFromMenu(R.string.menu_inventory);
		app.waitFor(InventoryActivity.class, 20000);
		ShopJobsTest.openItem(app, "other", "Clan foundation");
		app.click(ShadowDialog.getLatestDialog().findViewById(R.id.btnUse));
		Dialog foundation = ShadowDialog.getLatestDialog();
		((EditText) foundation.findViewById(R.id.editClanAbbreviation)).setText(abbreviation);
		((EditText) foundation.findViewById(R.id.editClanName)).setText("Clan " + abbreviation);
		((EditText) foundation.findViewById(R.id.editClanDescription)).setText("the jobs test's clan");
		app.click(foundation.findViewById(R.id.btnOk));
		long end = System.currentTimeMillis() + 20000;
		while (!abbreviation.equals(clanOf(LoginTokenProvider.get())) && System.currentTimeMillis() < end) idle();
		assertEquals(abbreviation, clanOf(LoginTokenProvider.get()));
		return abbreviation;
	}

	/** the team's clan on the server, or "" */
	private static String clanOf(String token) {
		for (Clan clan : TeamCsvWebservice.getInstance().getClans(token, "own")) return clan.getAbbreviation();
		return "";
	}

	/** the Clan Foundation item founds a clan, whose boss sees it on the clans screen and chats in it. */
	@Test
	public void clanFoundedWithTheItemShowsItsBossAndChat() throws Exception {
		AppDriver app = new AppDriver();
		app.startAsNewUser();
		String abbreviation = foundClan(app);

		app.openFromMenu(R.string.menu_clans);
		app.waitFor(ClansActivity.class, 20000);
		app.waitForText(string(R.string.clan_boss_short) + " - " + abbreviation, 20000);
		app.click(R.id.clan_chat_button);
		chat(app, ShadowDialog.getLatestDialog(), "hello clan");
	}

	/**
	 * setup for the clan jobs that start from an existing clan: the team buys and uses a Clan Foundation (the UI path of
	 * clanFoundedWithTheItemShowsItsBossAndChat)
	 */
	private static String foundClanOnTheServer(String boss) {
		String abbreviation = "D" + Long.toString(System.nanoTime() % 46656, 36).toUpperCase() + "X";
		for (ShopItem item : ShopCsvWebservice.getInstance().getShopItems(boss))
			if ("Clan Foundation".equals(item.getName()))
				TeamCsvWebservice.getInstance().activateEntity(boss, ShopCsvWebservice.getInstance().buyShopItem(boss, item.getId()), 0,
						"Clan " + abbreviation + "|d|" + abbreviation + "|red|clan_" + abbreviation + "|");
		assertEquals(abbreviation, clanOf(boss));
		return abbreviation;
	}

	/** the boss denies an application in the messages; the applicant is told so. */
	@Test
	public void clanApplicantDeniedByTheBossGetsTheRejection() throws Exception {
		AppDriver app = new AppDriver();
		app.startAsNewUser();
		String boss = LoginTokenProvider.get();
		String abbreviation = foundClanOnTheServer(boss);
		long bossId = MyTeamHolder.getInstance().getTeam().getId();
		app = new AppDriver();
		app.startAsNewUser();
		String applicant = LoginTokenProvider.get();
		Team team = MyTeamHolder.getInstance().getTeam();
		// setup: the application (the UI path is clanApplicantIsAcceptedByTheBossAndLeaves)
		TeamCsvWebservice.getInstance().applyForMembership(applicant, abbreviation, bossId, team.getId(), team.getName(), team.getPrestige());

		loginAs(app, boss);
		openMessages(app);
		app.waitForText(string(R.string.deny), 20000);
		clickInMessages(app, R.string.deny);
		long end = System.currentTimeMillis() + 20000;
		while (!hasMessage(applicant, string(R.string.clan_reject_subject)) && System.currentTimeMillis() < end) idle();
		assertTrue(hasMessage(applicant, string(R.string.clan_reject_subject)));
		assertEquals("", clanOf(applicant));
	}

	private static boolean hasMessage(String token, String subject) {
		for (TeamMessage m : EventsCsvWebService.getInstance().getMessages(token))
			if (subject.equals(m.get("subject"))) return true;
		return false;
	}

	/** a team applies to an open clan from its details, the boss accepts in the messages, the member leaves. */
	@Test
	public void clanApplicantIsAcceptedByTheBossAndLeaves() throws Exception {
		AppDriver app = new AppDriver();
		app.startAsNewUser();
		String boss = LoginTokenProvider.get();
		// setup: the boss founds a clan with a bought Clan Foundation (the UI path is clanFoundedWithTheItemShowsItsBossAndChat)
		String abbreviation = foundClanOnTheServer(boss);
		app = new AppDriver();
		app.startAsNewUser();
		String member = LoginTokenProvider.get();

		app.openFromMenu(R.string.menu_clans);
		app.waitFor(ClansActivity.class, 20000);
		app.waitForText(abbreviation, 20000);
		app.clickRow(ShopJobsTest.row(app, R.id.clan_pager, Settings.CLAN_LIST_TYPES, Settings.CLAN_LIST_TYPES[0], abbreviation));
		app.click(ShadowDialog.getLatestDialog().findViewById(R.id.btnClanApply));
		app.click(ShadowDialog.getLatestDialog().findViewById(R.id.yesbutton));
		idle();

		loginAs(app, boss);
		openMessages(app);
		app.waitForText(string(R.string.accept), 20000);
		clickInMessages(app, R.string.accept);
		long end = System.currentTimeMillis() + 20000;
		while (!abbreviation.equals(clanOf(member)) && System.currentTimeMillis() < end) idle();
		assertEquals(abbreviation, clanOf(member));

		loginAs(app, member);
		app.openFromMenu(R.string.menu_clans);
		app.waitFor(ClansActivity.class, 20000);
		app.waitForText(string(R.string.clan_in_short) + " " + abbreviation, 20000);
		app.click(R.id.clan_description);
		app.click(ShadowDialog.getLatestDialog().findViewById(R.id.btnClanLeave));
		app.click(ShadowDialog.getLatestDialog().findViewById(R.id.yesbutton));
		end = System.currentTimeMillis() + 20000;
		while (!clanOf(member).isEmpty() && System.currentTimeMillis() < end) idle();
		assertEquals("", clanOf(member));
	}

	/** a buddy's team page offers a friendly and the buddy chat; the buddy accepts the friendly. */
	@Test
	public void buddysTeamPageInvitesToAFriendlyAndChats() throws Exception {
		new AppDriver().startAsNewUser();
		String tokenA = LoginTokenProvider.get();
		Team a = MyTeamHolder.getInstance().getTeam();
		AppDriver app = new AppDriver();
		app.startAsNewUser();
		String tokenB = LoginTokenProvider.get();
		Team b = MyTeamHolder.getInstance().getTeam();
		// setup: B invites A, who confirms (the UI path is buddyFoundByNameIsInvitedAndAcceptsInItsMessages)
		TeamCsvWebservice.getInstance().sendBuddyInvitation(tokenB, a.getId());
		TeamCsvWebservice.getInstance().confirmBuddyInvitation(tokenA, b.getId());
		// A's app took the events of that in an earlier run: the buddy comes from the server's list
		EventsCsvWebService.getInstance().getEvents(tokenA);

		loginAs(app, tokenA);
		openMessages(app);
		app.waitForText(string(R.string.showTeam), 20000);
		clickInMessages(app, R.string.showTeam);
		app.waitFor(OtherTeamActivity.class, 20000);
		app.waitUntil("the buddy's friendly button shown", () -> app.current().findViewById(R.id.messages_button).isShown(), 20000);
		app.click(R.id.messages_button);
		app.waitForDialog(string(R.string.invitation_sent).replace("$n", b.getName()));
		app.click(R.id.chat);
		chat(app, ShadowDialog.getLatestDialog(), "hello buddy");

		loginAs(app, tokenB);
		app.click(app.waitForDialog(string(R.string.invitation_received).replace("$n", a.getName())).findViewById(R.id.btnOk));
		app.waitFor(BeforeMatchActivity.class, 30000);
	}

	/** a message without actions is deleted with its row's delete icon. */
	@Test
	public void messageIsDeletedWithItsRowIcon() throws Exception {
		AppDriver app = new AppDriver();
		app.startAsNewUser();
		openMessages(app);
		app.click(app.current().findViewById(R.id.imgDeleteMessage));
		long end = System.currentTimeMillis() + 20000;
		while (hasMessage(LoginTokenProvider.get(), "Welcome to the game") && System.currentTimeMillis() < end) idle();
		assertFalse(hasMessage(LoginTokenProvider.get(), "Welcome to the game"));
	}

	/** the tablet's feedback page sends the text and thanks. */
	@Test
	@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
	public void tabletFeedbackIsSentAndThanked() throws Exception {
		AppDriver app = new AppDriver();
		Activity tablet = app.startAsNewUser();
		// the menus are filled once the team is loaded
		app.click(app.waitForSettled("menu shown", () -> TabletJobsTest.menuIcon(tablet, FeedbackFragment.class), 20000));
		long end = System.currentTimeMillis() + 20000;
		while (tablet.findViewById(R.id.et_feedback) == null && System.currentTimeMillis() < end) idle();
		for (int i = 0; i < 10; i++) idle();
		((EditText) tablet.findViewById(R.id.et_feedback)).setText("a good game");
		app.click(R.id.btn_send);
		app.waitForText(string(R.string.thank_you) + " " + string(R.string.feedback_thanks), 20000);
	}

	/** shaking the phone while the buddy search is open bumps; two teams bumping together become buddies. */
	@Test
	public void bumpWithAnotherTeamMakesBuddies() throws Exception {
		AppDriver app = new AppDriver();
		app.startAsNewUser();
		String tokenA = LoginTokenProvider.get();
		app = new AppDriver();
		app.startAsNewUser();
		long idB = MyTeamHolder.getInstance().getTeam().getId();
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		app.openFromMenu(R.string.menu_buddies);
		app.waitFor(BuddyActivity.class, 20000);
		app.click(R.id.rowBuddyButton);
		// setup: the other team bumps (its phone) just before
		TeamCsvWebservice.getInstance().createBumpBuddyInvitation(tokenA, System.currentTimeMillis());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { 9f, 0f, 0f }).setTimestamp(1000).build());
		long end = System.currentTimeMillis() + 20000;
		while (!hasBuddy(tokenA, idB) && System.currentTimeMillis() < end) idle();
		assertTrue(hasBuddy(tokenA, idB));
	}

	/** a team found by its name is invited; the invited team accepts in its messages. */
	@Test
	public void buddyFoundByNameIsInvitedAndAcceptsInItsMessages() throws Exception {
		AppDriver app = new AppDriver();
		app.startAsNewUser();
		String tokenA = LoginTokenProvider.get();
		Team a = MyTeamHolder.getInstance().getTeam();
		app = new AppDriver();
		app.startAsNewUser();
		long idB = MyTeamHolder.getInstance().getTeam().getId();

		app.openFromMenu(R.string.menu_buddies);
		app.waitFor(BuddyActivity.class, 20000);
		app.click(R.id.rowBuddyButton);
		Dialog search = ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.searchfield)).setText(a.getName());
		app.click(search.findViewById(R.id.rowAcceptButton));
		app.click(app.waitForDialog(a.getName()).findViewById(R.id.button_accept));
		app.waitForDialog(string(R.string.invite_sent));

		loginAs(app, tokenA);
		openMessages(app);
		app.waitForText(string(R.string.accept), 20000);
		clickInMessages(app, R.string.accept);
		long end = System.currentTimeMillis() + 20000;
		while (!hasBuddy(tokenA, idB) && System.currentTimeMillis() < end) idle();
		assertTrue(hasBuddy(tokenA, idB));
	}

	/** a link with a team's id (its QR code), which another app opens, starts the app, which invites that team. */
	@Test
	public void buddyLinkFromAnotherAppInvitesThatTeam() throws Exception {
		new AppDriver().startAsNewUser();
		String tokenA = LoginTokenProvider.get();
		long idA = MyTeamHolder.getInstance().getTeam().getId();
		AppDriver app = new AppDriver();
		app.startAsNewUser();
		app.launch(new Intent().putExtra("buddy", String.valueOf(idA)));
		app.waitFor(MainMenuActivity.class, 60000);
		app.waitUntil("invitation sent", () -> hasMessage(tokenA, "BUDDY_INVITATION"), 20000);
	}

	/** the survey from the menu; a vote with no answer is refused, then one answer, then several */
	@Test
	public void surveyIsAnsweredQuestionByQuestion() throws Exception {
		AppDriver app = new AppDriver();
		app.startAsNewUser();
		app.openFromMenu(R.string.screen_survey_title);
		SurveyActivity survey = app.waitFor(SurveyActivity.class, 20000);
		app.waitForText("How do you like the game?", 20000);
		app.click(R.id.vote);
		app.click(app.waitForDialog("Choose an answer first.").findViewById(R.id.buttonOk));
		app.click(findText(survey.findViewById(R.id.ansgroup), "Very much"));
		app.click(R.id.vote);
		app.waitForText("Which parts of the game do you play most?", 20000);
		app.click(findText(survey.findViewById(R.id.ansgroup), "Squad"));
		app.click(findText(survey.findViewById(R.id.ansgroup), "Leagues"));
		app.click(R.id.vote);
		app.waitForText(string(R.string.screen_survey_done), 20000);
		app.waitForText("Votes so far: 2", 20000);
		app.click(R.id.noinputnotablet);
		app.waitUntil(survey::isFinishing, 5000);
	}
}
