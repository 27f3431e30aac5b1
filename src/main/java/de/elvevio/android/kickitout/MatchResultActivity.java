package de.elvevio.android.kickitout;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.MyTeamHolder;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.Match;
import de.elvevio.android.kickitout.ui.MatchResultViewProvider;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.transport.ConnectivityException;

/**
 * The report of one match: its id comes in the extra "match", or from a status bar notification
 * in "id" with the command "show_match". "show" turns on the animated match action pictures. The
 * current match is replayed minute by minute and ends with the coach's comment after a loss or the
 * won-match dialog.
 */
public class MatchResultActivity extends BaseKickitoutActivity {

	/**
	 * Made with the activity, so its callbacks run on the UI thread. The view provider uses it for
	 * the timed steps of the replay.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_matchresult);

		Intent intent = getIntent();
		// With the command "show_match" the id is read as an int from "id" and widened to long.
		// Otherwise the long extra "match" is read. A missing extra gives 0.
		final long matchId = "show_match".equals(intent.getStringExtra("command"))
				? intent.getIntExtra("id", 0) : intent.getLongExtra("match", 0);
		final boolean showMatchActions = intent.getBooleanExtra("show", false);

		executeInBackground(() -> {
			try {
				final Match match = getWithEvents(matchId);
				cacheTeamsOf(match);
				final InventoryEntity coach = CachedInventory.getInstance().findInventoryEntityByType("Coach");
				runOnUiThread(() -> showMatchResult(match, coach, showMatchActions));
			} catch (ConnectivityException e) {
				showConnectivityWarningUsingHandler(e.getCode());
			}
		});
	}

	private void showMatchResult(final Match match, final InventoryEntity coach, boolean showMatchActions) {
		// Nothing is added to the screen when no match came back.
		if (match == null)
			return;
		// Only the current match is replayed animated, and only then do the dialogs at the end
		// appear.
		final boolean animated = gameState.isCurrentMatchId(match.getId());
		gameState.notifyMatchShown(match.getId());

		final MatchResultViewProvider provider = new MatchResultViewProvider(this, match, coach, animated,
				showMatchActions, handler);
		// Runs on the report thread once all events are shown; the team is reloaded for the new
		// cash and prestige.
		provider.setDisplayCompleteRunnable(() -> {
			// The cached team is expired first so that loadTeam fetches the new cash and prestige
			// instead of the old copy.
			MyTeamHolder.getInstance().expire();
			loadTeam();
			runOnUiThread(() -> {
				// After closing the screen no dialog is shown.
				if (!animated || isFinishing())
					return;
				notifyMatchPlayedToday(match.getId());
				// The difference is counted from our side. For example, we are team 2 and it ends
				// 1:3, so 3 - 1 = 2, a win.
				int goalDifference = team.getId() == match.getTeam1Id() ? match.getGoals1() - match.getGoals2()
						: match.getGoals2() - match.getGoals1();
				// A draw (0) shows no dialog. A win shows its dialog only if it brought prestige
				// or a payout.
				if (goalDifference < 0 && coach != null) {
					DialogTools.showCoachComment(this, coach, match, team);
				} else if (goalDifference > 0 && (provider.getPrestige() > 0 || provider.getPayout() > 0)) {
					showWonMatchDialog(provider);
				}
			});
		});

		View view = provider.createView(getLayoutInflater());
		bindAnimatedButton(view.findViewById(R.id.bClose), () -> finish());
		((ViewGroup) findViewById(R.id.match_result_container)).addView(view);
	}
}
