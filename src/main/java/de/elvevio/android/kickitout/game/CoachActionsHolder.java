package de.elvevio.android.kickitout.game;

import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.model.CoachAction;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;

import java.util.Collections;
import java.util.List;

/**
 * The coach actions of the team, not bound to a match.
 */
public class CoachActionsHolder {

	private static final CoachActionsHolder instance = new CoachActionsHolder();

	/**
	 * Empty, not null, so getCached works before the first get().
	 */
	private List<CoachAction> coachActions = Collections.emptyList();

	public static CoachActionsHolder getInstance() {
		return instance;
	}

	/**
	 * Always asks the server (match id 0: all actions) and keeps the answer.
	 */
	public List<CoachAction> get() {
		// Every call goes to the server, so keep it off the UI thread.
		coachActions = TeamCsvWebservice.getInstance().getAvailableCoachActions(LoginTokenProvider.get(), 0);
		return coachActions;
	}

	public List<CoachAction> getCached() {
		return coachActions;
	}
}
