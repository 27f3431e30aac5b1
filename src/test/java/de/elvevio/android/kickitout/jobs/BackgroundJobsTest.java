package de.elvevio.android.kickitout.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import de.elvevio.android.kickitout.AppDriver;
import de.elvevio.android.kickitout.KickItOutApplication;
import de.elvevio.android.kickitout.LeaguesActivity;
import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.MatchResultActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.game.MyTeamHolder;
import de.elvevio.android.kickitout.game.NotificationHandler;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The background jobs: the event listener started by GameService polls the server's events and
 * hands them to the screen in front or to the status bar. A server event is raised here as the
 * app's own ping is: a generic message to the own team.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

	/**
	 * Sends the app's generic message to the user's own team, which the server turns into an
	 * event. It needs a login token and a team in MyTeamHolder, so call it only after the app has
	 * started as a user.
	 */
	private static void raiseServerEvent(String name, String detail) throws Exception {
		TeamCsvWebservice.getInstance().sendGenericMessage(LoginTokenProvider.get(),
				MyTeamHolder.getInstance().getTeam().getId(), name, detail);
	}

	/** The ping round trip of the regular job succeeds, and a server event reaches the main screen as a warning. */
	@Test
	public void polledEventsReachTheScreenInFront() throws Exception {
		AppDriver app = new AppDriver();
		app.startAsNewUser();
		// A received ping shows the regular job has completed a round trip, so the event raised
		// next reaches a job that is already polling.
		app.waitUntil("ping received", () -> NotificationHandler.getLastReceivedPing() > 0, 20000);
		raiseServerEvent("NO_FRIENDLY_OPPONENT", "");
		String warning = app.current().getString(R.string.no_friendly_opponent);
		app.waitUntil("warned", () -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// No dialog may be shown yet, so the text view is looked up only on an existing
			// dialog. The wait keeps polling until the warning text shows.
			TextView text = dialog == null ? null : dialog.findViewById(R.id.text);
			return dialog != null && dialog.isShowing() && text != null && warning.contentEquals(text.getText());
		}, 20000);
	}

	/** A server event that the user must see outside the app is posted to the status bar and opens its screen. */
	@Test
	public void seasonEndIsPostedToTheStatusBar() throws Exception {
		AppDriver app = new AppDriver();
		app.startAsNewUser();
		raiseServerEvent("SEASON_FINISHED", "1");
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		String text = app.current().getString(R.string.mesg_new_season_available);
		// The notification is picked by its text, since other notifications may be posted
		// meanwhile. Waiting up to 20 seconds covers the polling interval.
		app.waitUntil("posted", () -> shadowOf(manager).getAllNotifications().stream()
				.anyMatch(n -> text.contentEquals(n.extras.getCharSequence(Notification.EXTRA_TEXT))), 20000);
		// The wait above proved that a matching notification exists, so get() finds one here.
		Notification posted = shadowOf(manager).getAllNotifications().stream()
				.filter(n -> text.contentEquals(n.extras.getCharSequence(Notification.EXTRA_TEXT))).findFirst().get();
		assertEquals(LeaguesActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/** Each match result in the status bar opens its own match, not the latest one. */
	@Test
	public void eachResultNotificationOpensItsOwnMatch() {
		KickItOutApplication app = (KickItOutApplication) RuntimeEnvironment.getApplication();
		// Both notifications use the same command and differ only in id (11 and 12). If they
		// shared one pending intent, notification 11 would open match 12.
		app.displayStatusBarNotification(MatchResultActivity.class, R.drawable.status_match_result, "A - B 1:0", "show_match", 11, 0, 0);
		app.displayStatusBarNotification(MatchResultActivity.class, R.drawable.status_match_result, "A - C 0:1", "show_match", 12, 0, 0);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int id : new int[] { 11, 12 }) {
			Intent opens = shadowOf(shadowOf(manager).getNotification(id).contentIntent).getSavedIntent();
			// The default 0 makes a missing id extra fail against both 11 and 12.
			assertEquals("show_match", opens.getStringExtra("command"));
			assertEquals(id, opens.getIntExtra("id", 0));
		}
	}
}
