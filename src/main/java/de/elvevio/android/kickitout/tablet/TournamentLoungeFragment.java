/*
 * Lists up to 25 open tournaments and lets the team register for one. Refreshing every 20 seconds
 * starts in onResume. update fetches the tournament list and the team Q. updateUI then animates
 * the old rows out with a stagger, and the last row to finish triggers updateContainer, which
 * inserts the new rows with their own staggered animation. Registration runs in the background and
 * its result is handled through the handler, either by opening the tournament screen or by
 * offering to watch the tournament instead.
 */
package de.elvevio.android.kickitout.tablet;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.lifecycle.viewmodel.CreationExtras;

import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.game.EventMessageQueue;
import de.elvevio.android.kickitout.game.EventType;
import de.elvevio.android.kickitout.game.MyPlayersHolder;
import de.elvevio.android.kickitout.model.ResultWithDetails;
import de.elvevio.android.kickitout.model.Tournament;
import de.elvevio.android.kickitout.ui.TournamentsViewProvider;
import de.elvevio.android.kickitout.webservice.TournamentCsvWebservice;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.SimpleAnimationListener;
import de.elvevio.android.transport.ConnectivityException;

import java.util.Collections;
import java.util.List;

public class TournamentLoungeFragment extends BaseKickitoutFragment implements
		View.OnClickListener {
	private List<Tournament> tournaments = Collections.emptyList();
	private Handler handler = new Handler();
	private static final int TOURNAMENT_MAX_COUNT = 25;
	protected static final long TOURNAMENT_REFRESH_INTERVAL_MS = 20000;

	private int teamQ;
	
	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return super.getDefaultViewModelCreationExtras();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_register_tournament) {
			// The register button carries the tournament id in its TAG_ID tag.
			final int tournamentId = (Integer) v.getTag(R.id.TAG_ID);
			executeInBackground(() -> {
					final ResultWithDetails res = myActivity.registerForTournament(tournamentId);
					handler.post(() -> {
							if (res.isOkay())
								myActivity.activateFragment(TournamentFragment.class, null);
							else {
								// Spaces in the failure details become underscores to form a
								// string key. For example, details "team too weak" look up
								// "register_tournament_team_too_weak", which replaces $r in the
								// message.
								String details = res.getDetails().replace(" ", "_");
								String msg = myActivity.getResources().getString(R.string.register_for_tournament_failed).replace("$r", myActivity.getString("register_tournament_"+details));
								// Answering yes queues a WATCH_TOURNAMENT event with the id as
								// text, and answering no does nothing.
								View.OnClickListener onYes = view -> EventMessageQueue.getInstance().enqueue(EventType.WATCH_TOURNAMENT, ""+tournamentId);
								View.OnClickListener onNo = view -> { };
								DialogTools.showYesNoDialog(myActivity, msg, onYes, onNo );
							}
					});				
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = setupLayout(inflater, R.layout.fragment_tournament_lounge, container);
		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();		
		startRegularUpdates( TOURNAMENT_REFRESH_INTERVAL_MS );
	}

	@Override
	protected void update() {
		try {
			myActivity.getEventListener().notifyAnyUserAction();
			tournaments = TournamentCsvWebservice.getInstance().getTournaments(
					LoginTokenProvider.get(), TOURNAMENT_MAX_COUNT, false, true, false, myActivity.getGameState().tablet);
			// The team Q is passed to every row provider in updateContainer.
			teamQ = MyPlayersHolder.getInstance().calcTeamQ();
		} catch (final ConnectivityException e) {
			Log.d("KiO", "could not load tournament lounge");
			// On failure, the previous tournaments and teamQ stay in place, and super.update still
			// runs.
			showError(R.string.error_network);
		}
		super.update();
	}

	protected void updateContainer() {
		ViewGroup container = (ViewGroup) getFragmentView().findViewById(
				R.id.tournaments);
		// Old rows are removed here, after their delete animation has ended.
		container.removeAllViews();
		int counter = 0;
		
		for (final Tournament t : tournaments) {
			final TournamentsViewProvider tournamentViewProvider = new TournamentsViewProvider(
					myActivity,  getTeam(), t, R.layout.item_tournament_row, teamQ);
			tournamentViewProvider.setListener(this);
			final View itemView = tournamentViewProvider.createView(getInflater());
			Animation anim = AnimationUtils.loadAnimation(myActivity, R.anim.insert);
			// Each row starts 50 ms after the one before, so the third row starts at 100 ms.
			anim.setStartOffset(50*counter);
			counter++;
			itemView.startAnimation(anim);
			container.addView(itemView);
			
		}
	}

	@Override
	protected void updateUI() {
		ViewGroup container = (ViewGroup) getFragmentView().findViewById(
				R.id.tournaments);
		// When the container is empty, no animation end would ever fire, so the list is rebuilt
		// directly.
		if(container.getChildCount() >0) {
			// animate the old rows out; the last one rebuilds the list when done
			for(int i=0;i<container.getChildCount();i++) { 
				final View child = container.getChildAt(i);
				Animation anim = AnimationUtils.loadAnimation(myActivity, R.anim.delete);
				anim.setStartOffset(50*i);
				// Only the last row, which has the largest start offset, rebuilds the list when
				// its animation ends. Attaching the rebuild to every row would run updateContainer
				// once per row.
				if(i==container.getChildCount()-1)
					anim.setAnimationListener(new SimpleAnimationListener() {									
						@Override
						public void onAnimationEnd(Animation animation) {
							// Keeps each row hidden after its animation ends, until
							// updateContainer removes it.
							child.setVisibility(View.INVISIBLE);
							updateContainer();
						}
					});
				else
					anim.setAnimationListener(new SimpleAnimationListener() {									
						@Override
						public void onAnimationEnd(Animation animation) {
							child.setVisibility(View.INVISIBLE);
						}
					});
				child.startAnimation(anim);
				
			}
		} else {
			updateContainer();
		}		
		super.updateUI();
	}
}
