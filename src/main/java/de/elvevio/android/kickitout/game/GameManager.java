package de.elvevio.android.kickitout.game;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.KickItOutApplication;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.transport.ConnectivityException;

/**
 * Account actions that are not bound to one screen.
 */
public class GameManager {

	/**
	 * Blocks, so it must run off the UI thread. Returns the login token, or null when the server
	 * refused it or could not be reached (the activity then shows its connection warning).
	 */
	public static String login(BaseKickitoutActivity activity, String team, String password) {
		try {
			// The device's Android id goes with the credentials.
			return TeamCsvWebservice.getInstance().login(team, password, KickItOutApplication.getInstance().getAndroidId());
		} catch (ConnectivityException e) {
			// This runs off the UI thread, so the warning is posted through the activity's
			// handler.
			activity.showConnectivityWarningUsingHandler(e.getCode());
			return null;
		}
	}
}
