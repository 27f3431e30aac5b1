/*
 * Shows the buddy list and refreshes it on a timer while resumed, on reload events, and after
 * inactive buddies are removed. update asks the teams cache for each buddy's team info, then takes
 * the filled buddies, which updateUI hands to the adapter. The search button looks a team up by
 * name in the background. After a yes/no dialog on the UI thread it sends an invitation, and the
 * results are reported in the event box.
 */
package de.elvevio.android.kickitout.tablet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import de.elvevio.android.kickitout.BuddyActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.adapter.BuddyAdapter;
import de.elvevio.android.kickitout.game.BuddiesCache;
import de.elvevio.android.kickitout.game.EventType;
import de.elvevio.android.kickitout.game.TeamsCache;
import de.elvevio.android.kickitout.model.Message;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.model.TeamBuddy;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.tools.AnimatedButtonListener;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.transport.ConnectivityException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tablet counterpart of BuddyActivity: the buddy list, inviting a team found by its name, and
 * removing inactive buddies.
 */
public class BuddyFragment extends BaseKickitoutFragment implements View.OnClickListener {

	private BuddyAdapter adapter;
	private List<TeamBuddy> buddies = Collections.emptyList();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = setupLayout(inflater, R.layout.fragment_buddy, container);
		// The adapter starts with an empty list; updateUI swaps in the loaded buddies later.
		adapter = new BuddyAdapter(myActivity, R.layout.row_buddy, new ArrayList<TeamBuddy>());
		adapter.setShowButtons(true);
		adapter.setShowCheckboxes(false);
		((ListView) v.findViewById(R.id.listview)).setAdapter(adapter);
		// Both buttons lead to onClick, which tells them apart by view id.
		v.findViewById(R.id.rowBuddyButton).setOnClickListener(new AnimatedButtonListener(myActivity, this));
		v.findViewById(R.id.rowRemoveButton).setOnClickListener(new AnimatedButtonListener(myActivity, this));
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after super.onResume, which has already started one update. The interval goes from
		// seconds to ms, so a value of 30 gives 30000, and onPause stops the timer.
		startRegularUpdates(BuddyActivity.BUDDYLIST_REFRESH_SEC * 1000L);
	}

	@Override
	public void onNotificationMessage(Message message) {
		// A new chat message only redraws the current rows. A null adapter means the view has not
		// been created yet.
		if (myActivity != null && message.what == EventType.RELOAD_BUDDIES)
			updateAsync();
		else if (adapter != null && message.what == EventType.NEW_CHAT_MESSAGE)
			adapter.notifyDataSetChanged();
		super.onNotificationMessage(message);
	}

	@Override
	protected void update() {
		// Team info is requested for each buddy id before the filled buddies are read.
		for (TeamBuddy b : BuddiesCache.getInstance().getBuddies()) {
			TeamsCache.getInstance().putTeamInfoIntoCacheLater(b.getBuddyId());
		}
		buddies = BuddiesCache.getInstance().getFilledBuddies();
		super.update();
	}

	@Override
	protected void updateUI() {
		adapter.setBuddies(buddies);
		adapter.notifyDataSetChanged();
		super.updateUI();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rowRemoveButton) {
			// On yes, the removal and the reload both run in the background. update is called
			// directly because that code is already off the UI thread.
			DialogTools.showYesNoDialog(myActivity, getString(R.string.removeAllHint), view -> executeInBackground(() -> {
				BuddiesCache.getInstance().removeInactiveBuddies();
				update();
			}), null);
		} else if (v.getId() == R.id.rowBuddyButton) {
			// Read on the UI thread; only the resulting string is passed to the background search.
			String teamName = ((EditText) getFragmentView().findViewById(R.id.searchfield)).getText().toString();
			// names shorter than 3 characters are ignored, as in BuddyActivity
			if (teamName.trim().length() >= 3)
				executeInBackground(() -> searchBuddy(teamName));
		}
	}

	private void searchBuddy(String teamName) {
		Team newFriend = null;
		try {
			// On a connectivity error the warning is shown and newFriend stays null, so the
			// not-found text is shown as well.
			newFriend = TeamCsvWebservice.getInstance().findTeamByName(teamName);
		} catch (ConnectivityException e) {
			myActivity.showConnectivityWarningUsingHandler(e.getCode());
		}
		// The own team is treated as not found, so a team cannot invite itself.
		if (newFriend == null || newFriend.getId() == getTeam().getId()) {
			showTextEvent(getString(R.string.ba_not_found).replace("$n", teamName));
			return;
		}
		final long friendId = newFriend.getId();
		final String question = getString(R.string.ba_found).replace("$n", newFriend.getName());
		// The dialog is shown on the UI thread, while the invitation is sent in the background
		// once the user agrees. The success text appears only when createNewBuddyInvitation
		// returns true.
		myActivity.runOnUiThread(() -> DialogTools.showYesNoDialog(myActivity, question, view -> executeInBackground(() -> {
			if (myActivity.createNewBuddyInvitation(friendId))
				showIconAndTextEvent(R.drawable.buddies_invite, getString(R.string.invite_sent));
		}), null));
	}
}
