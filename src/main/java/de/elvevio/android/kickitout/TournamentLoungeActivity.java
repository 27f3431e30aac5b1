/*
 * Shows open tournaments and registers the team for one. update() fetches up to
 * TOURNAMENT_MAX_COUNT tournaments and the team's Q. updateUI() then rebuilds the container with
 * one row per tournament, each row using this activity as its click listener. A register click
 * sends the request in the background and handles the answer on the UI thread.
 */
package de.elvevio.android.kickitout;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import de.elvevio.android.kickitout.game.MyPlayersHolder;
import de.elvevio.android.kickitout.model.ResultWithDetails;
import de.elvevio.android.kickitout.model.Tournament;
import de.elvevio.android.kickitout.ui.TournamentsViewProvider;
import de.elvevio.android.kickitout.webservice.TournamentCsvWebservice;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.transport.ConnectivityException;

import java.util.Collections;
import java.util.List;

/**
 * Lists up to 25 open tournaments with register buttons. After registering, the tournament screen
 * opens; when registering fails, the tournament can be watched instead.
 */
public class TournamentLoungeActivity extends BaseKickitoutActivity implements View.OnClickListener {

	/**
	 * Passed to the server as the number of tournaments to fetch.
	 */
	private static final int TOURNAMENT_MAX_COUNT = 25;

	/**
	 * Starts empty so updateUI shows no rows before the first load; after a connectivity failure
	 * the previous list stays.
	 */
	private List<Tournament> tournaments = Collections.emptyList();
	private int teamQ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tournamentlounge);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_register_tournament) {
			// Each register button carries its tournament id under TAG_ID.
			final int tournamentId = (Integer) v.getTag(R.id.TAG_ID);
			executeInBackground(() -> {
				final ResultWithDetails res = registerForTournament(tournamentId);
				runOnUiThread(() -> {
					if (res.isOkay()) {
						startActivity(new Intent(this, TournamentActivity.class));
						finish();
					} else {
						// The server detail, with spaces as underscores, names the reason string.
						String details = res.getDetails().replace(" ", "_");
						// The looked-up reason replaces "$r" in the failure text; for example, a
						// detail "too weak" selects register_tournament_too_weak.
						String msg = getString(R.string.register_for_tournament_failed).replace("$r",
								getString("register_tournament_" + details));
						// Confirming opens the tournament to watch it instead.
						DialogTools.showYesNoDialog(this, msg, view -> showTournament(tournamentId), null);
					}
				});
			});
		}
	}

	@Override
	protected void update() {
		try {
			tournaments = TournamentCsvWebservice.getInstance().getTournaments(LoginTokenProvider.get(),
					TOURNAMENT_MAX_COUNT, false, true, false, gameState.tablet);
			// Each row provider gets this Q along with the tournament.
			teamQ = MyPlayersHolder.getInstance().calcTeamQ();
		} catch (ConnectivityException e) {
			Log.d("KiO", "could not load tournament lounge");
			showConnectivityWarningUsingHandler(e.getCode());
		}
		super.update();
	}

	@Override
	protected void updateUI() {
		ViewGroup container = (ViewGroup) findViewById(R.id.tournaments);
		container.removeAllViews();
		for (Tournament t : tournaments) {
			TournamentsViewProvider provider = new TournamentsViewProvider(this, team, t,
					R.layout.item_tournament_row, teamQ);
			provider.setListener(this);
			container.addView(provider.createView(getLayoutInflater()));
		}
		super.updateUI();
	}
}
