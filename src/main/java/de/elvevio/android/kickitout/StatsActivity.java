package de.elvevio.android.kickitout;

import android.os.Bundle;

/**
 * The archivist's statistics: team figures, the highest wins and losses and the last matches.
 */
public class StatsActivity extends BaseKickitoutActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stats);
	}

	@Override
	protected void updateUI() {
		// All three sections are rebuilt on every update, before the base class runs its own
		// update.
		showTeamStats(root);
		showHighestResults(root);
		showLastMatches(root);
		super.updateUI();
	}
}
