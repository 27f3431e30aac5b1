package de.elvevio.android.kickitout.game;

import android.os.Handler;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.transport.ConnectivityException;

/**
 * Runs actions on the own team in the background and reports through handlers.
 */
public class TeamActionExecutor {

	private final BaseKickitoutActivity activity;
	private final Team team;

	public TeamActionExecutor(BaseKickitoutActivity activity, Team team) {
		this.activity = activity;
		this.team = team;
	}

	/**
	 * Saves the address as the team's "email" setting, then has the password sent there. saved
	 * gets a message once the address is stored; sendError when the mail was not sent.
	 */
	public void saveEmailAddressAndSendPassword(final Handler saved, final Handler sendError, final String email) {
		activity.executeInBackground(() -> {
			try {
				String loginToken = LoginTokenProvider.get();
				// The mail is asked for even when saving failed; saved then gets no message.
				if ("ok".equalsIgnoreCase(TeamCsvWebservice.getInstance().saveTeamSetting(loginToken, "email", email))) {
					saved.sendEmptyMessage(0);
				}
				// Any reply other than ok, in any case, counts as not sent.
				if (!"ok".equalsIgnoreCase(TeamCsvWebservice.getInstance().sendPasswordToEmail(loginToken, email, team.getName()))) {
					sendError.sendEmptyMessage(0);
				}
			} catch (ConnectivityException e) {
				// A connection problem ends both steps, and neither handler gets a message.
				activity.showConnectivityWarningUsingHandler(e.getCode());
			}
		});
	}
}
