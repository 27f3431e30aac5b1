/*
 * Lists the team's achievements, fetched from the web service off the UI thread whenever the
 * fragment resumes or an achievement event arrives, and draws one view for each.
 */
package de.elvevio.android.kickitout.tablet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.game.EventType;
import de.elvevio.android.kickitout.model.Achievement;
import de.elvevio.android.kickitout.model.Message;
import de.elvevio.android.kickitout.ui.AchievementViewProvider;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.transport.ConnectivityException;

import java.util.Collections;
import java.util.List;

/**
 * The team's achievements, those reached and those still to reach.
 */
public class AchievementsFragment extends BaseKickitoutFragment {

	private List<Achievement> achievements = Collections.emptyList();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return setupLayout(inflater, R.layout.fragment_achievements, container);
	}

	@Override
	public void onNotificationMessage(Message msg) {
		// Only achievement events cause a reload here; before attach, myActivity is null and the
		// event is ignored.
		if (myActivity != null && msg.what == EventType.ACHIEVEMENT)
			updateAsync();
		super.onNotificationMessage(msg);
	}

	@Override
	protected void update() {
		try {
			// On a connectivity failure the list keeps its previous value, which is empty on the
			// first load. super.update still runs, so the UI is redrawn and the progress is
			// hidden.
			achievements = TeamCsvWebservice.getInstance().getAchievements(getTeam().getId());
		} catch (ConnectivityException e) {
			showError(R.string.error_connectivity);
		}
		super.update();
	}

	@Override
	protected void updateUI() {
		ViewGroup container = (ViewGroup) getFragmentView().findViewById(R.id.achievements_container);
		// Emptied first because each refresh rebuilds every view from the current list.
		container.removeAllViews();
		for (Achievement a : achievements) {
			container.addView(new AchievementViewProvider(a, true).createView(getInflater()));
		}
		super.updateUI();
	}
}
