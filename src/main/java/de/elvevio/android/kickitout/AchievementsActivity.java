/*
 * Loads the own team's achievements from the team web service in update and lists them in
 * updateUI, replacing the old rows each time.
 */
package de.elvevio.android.kickitout;

import android.os.Bundle;
import android.view.ViewGroup;

import de.elvevio.android.kickitout.model.Achievement;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.transport.ConnectivityException;

import java.util.Collections;
import java.util.List;

/**
 * The achievements of the own team.
 */
public class AchievementsActivity extends BaseKickitoutActivity {

	/**
	 * Empty until the first successful load; when a request fails, a warning is shown and the
	 * previous list is drawn again.
	 */
	private List<Achievement> achievements = Collections.emptyList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_achievements);
	}

	@Override
	protected void update() {
		try {
			achievements = TeamCsvWebservice.getInstance().getAchievements(getTeam().getId());
		} catch (ConnectivityException e) {
			showConnectivityWarningUsingHandler(e.getCode());
		}
		super.update();
	}

	@Override
	protected void updateUI() {
		ViewGroup container = (ViewGroup) findViewById(R.id.achievements_container);
		container.removeAllViews();
		fillAchievementsInContainer(achievements, container, true);
		super.updateUI();
	}
}
