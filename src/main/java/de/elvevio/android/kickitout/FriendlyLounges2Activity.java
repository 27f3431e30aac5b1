package de.elvevio.android.kickitout;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import de.elvevio.android.kickitout.game.EventMessageQueue;
import de.elvevio.android.kickitout.game.EventType;
import de.elvevio.android.kickitout.game.MyPlayersHolder;
import de.elvevio.android.kickitout.model.FriendlyLounge;
import de.elvevio.android.kickitout.model.Message;
import de.elvevio.android.kickitout.ui.FriendlyLoungeViewProvider;
import de.elvevio.android.kickitout.webservice.MatchCsvWebservice;
import de.elvevio.android.tools.AnimatedButtonListener;
import de.elvevio.android.transport.ConnectivityException;

import java.util.Collections;
import java.util.List;

/**
 * The friendly lounges: a lounge button offers a friendly there, and the events that follow lead
 * to the match.
 */
public class FriendlyLounges2Activity extends BaseKickitoutActivity implements View.OnClickListener {

	private List<FriendlyLounge> lounges = Collections.emptyList();
	private int teamQ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friendlylounges2);
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		// Only views tagged with a lounge start an offer; other clicks are ignored.
		if (!(tag instanceof FriendlyLounge)) return;

		// Only one friendly offer may be open at a time.
		if (gameState.isCurrentlyOfferingFriendly()) return;

		final FriendlyLounge lounge = (FriendlyLounge) tag;
		// null for the long single-player button, true for btnPlay11, false for any other button
		final Boolean onePlayerFriendly = v.getId() == R.id.btnPlay1Long ? null : v.getId() == R.id.btnPlay11;

		executeInBackground(() -> {
			// The team strength is computed at click time rather than taken from teamQ of the last
			// update, so the offer matches the current squad.
			int currentTeamQ = MyPlayersHolder.getInstance().calcTeamQ();
			try {
				int matchId = MatchCsvWebservice.getInstance().offerLoungeFriendly(lounge, onePlayerFriendly, currentTeamQ,
						team.getPrestige(), team.getCountryCode());
				// A non-positive match id means the server did not take the offer.
				if (matchId > 0) {
					// The offer flag and the lounge's maxQ are set before the wait event is queued
					// and handled, so the handlers already see the running offer.
					gameState.setCurrentlyOfferingFriendly(true);
					gameState.setCurrentFriendlyLoungeMaxQ(lounge.getInt("maxQ"));
					EventMessageQueue.getInstance().enqueue(EventType.WAIT_FOR_FRIENDLY);
					pollAndHandleEventsNow();
					// Reached only after an accepted offer; updateUI touches views, hence the UI
					// thread.
					runOnUiThread(this::updateUI);
				}
			} catch (ConnectivityException e) {
				showConnectivityWarningUsingHandler(e.getCode());
			}
		});
	}

	@Override
	protected void onNotificationMessage(Message msg) {
		// Both end the current offer, so the lounges are loaded again.
		if (msg.what == EventType.NO_FRIENDLY_OPPONENT || msg.what == EventType.MATCH_COMPLETED) {
			updateAsync();
		}
		super.onNotificationMessage(msg);
	}

	@Override
	protected void update() {
		try {
			lounges = MatchCsvWebservice.getInstance().getFriendlyLounges();
			// Both fields keep their earlier values when loading fails; teamQ is only refreshed
			// together with the lounges.
			teamQ = MyPlayersHolder.getInstance().calcTeamQ();
		} catch (ConnectivityException e) {
			Log.d("KiO", "could not load friendly lounges");
			showConnectivityWarningUsingHandler(e.getCode());
		}
		super.update();
	}

	@Override
	protected void updateUI() {
		ViewGroup parent = (ViewGroup) findViewById(R.id.lounges);
		parent.removeAllViews();
		for (FriendlyLounge lounge : lounges) {
			// The last argument is true when the team belongs to a clan, that is, when its clan
			// name is not empty.
			FriendlyLoungeViewProvider provider = new FriendlyLoungeViewProvider(lounge, R.layout.view_friendly_lounge,
					team.getPrestige(), teamQ, team.getCash(), team.getDay(), team.getId(),
					!TextUtils.isEmpty(team.getClan()));
			// This activity handles the clicks of every lounge's buttons in onClick.
			provider.setListener(new AnimatedButtonListener(this, this));
			parent.addView(provider.createView(getLayoutInflater()));
		}
		super.updateUI();
	}
}
