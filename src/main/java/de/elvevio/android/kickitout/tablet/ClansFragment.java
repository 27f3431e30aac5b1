/*
 * Shows the own clan's status and chat button next to the clan list, whose list type is picked
 * from a row of buttons built from Settings.CLAN_LIST_TYPES. update refreshes the shared
 * ClansHolder off the UI thread and reads the own clan from the activity. updateUI shows either
 * the clan line and chat button or the no-clan hint. A tapped row opens that clan's details.
 */
package de.elvevio.android.kickitout.tablet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.Settings;
import de.elvevio.android.kickitout.adapter.ClansAdapter;
import de.elvevio.android.kickitout.game.ClansHolder;
import de.elvevio.android.kickitout.game.EventType;
import de.elvevio.android.kickitout.game.GameState;
import de.elvevio.android.kickitout.model.Clan;
import de.elvevio.android.kickitout.model.Message;
import de.elvevio.android.tools.AnimatedButtonListener;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.transport.ConnectivityException;

/**
 * Tablet counterpart of ClansActivity: the own clan with its chat, and the clan lists, one list
 * type at a time.
 */
public class ClansFragment extends BaseKickitoutFragment implements AdapterView.OnItemClickListener {

	private ClansAdapter adapter;
	private Clan myClan;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = setupLayout(inflater, R.layout.fragment_clans, container);
		adapter = new ClansAdapter(myActivity, 0, R.layout.row_clan);
		ListView listView = (ListView) v.findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		ViewGroup tabs = (ViewGroup) v.findViewById(R.id.clans_tab_strip);
		for (String type : Settings.CLAN_LIST_TYPES) {
			Button button = new Button(myActivity);
			// The label is looked up by a key built from the lowercased type, so a type named ABC
			// uses clanlisttype_abc.
			button.setText(myActivity.getString("clanlisttype_" + type.toLowerCase()));
			// Each button's lambda captures its own type, so a tap switches the adapter to that
			// list.
			button.setOnClickListener(new AnimatedButtonListener(myActivity, view -> adapter.setMode(type)));
			tabs.addView(button);
		}
		// The first type is set up front so the list has a mode before any tap.
		adapter.setMode(Settings.CLAN_LIST_TYPES[0]);

		v.findViewById(R.id.clan_chat_button).setOnClickListener(new AnimatedButtonListener(myActivity, view -> {
			// The clan abbreviation is the chat key, used both to clear the notification and to
			// open the chat. updateUI only shows this button while myClan is non-null.
			GameState.getInstance().clearNewChatMessageNotification(myClan.getAbbreviation());
			DialogTools.showChatDialog(myActivity, myClan.getAbbreviation(), myClan.getAbbreviation(), true, false, false);
		}));
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter item at the tapped position goes straight to the details dialog.
		DialogTools.showClanDetailsDialog(myActivity, adapter.getItem(position));
	}

	@Override
	public void onNotificationMessage(Message message) {
		// Only RELOAD_TEAM events cause a reload, and only once the fragment is attached.
		if (myActivity != null && message.what == EventType.RELOAD_TEAM)
			updateAsync();
		super.onNotificationMessage(message);
	}

	@Override
	protected void update() {
		try {
			// On a connectivity failure an error is shown, but myClan is still read and the UI is
			// still refreshed.
			ClansHolder.getInstance().update();
		} catch (ConnectivityException e) {
			showError(R.string.error_connectivity);
		}
		myClan = myActivity.getMyClan();
		super.update();
	}

	@Override
	protected void updateUI() {
		if (myClan != null) {
			// The founder sees the boss label with a dash and any other member sees the member
			// label; both end with the abbreviation.
			if (myClan.getFounder() == getTeam().getId())
				fillTextView(R.id.clan_description, getString(R.string.clan_boss_short) + " - " + myClan.getAbbreviation());
			else
				fillTextView(R.id.clan_description, getString(R.string.clan_in_short) + " " + myClan.getAbbreviation());
			showView(R.id.clan_description);
			showView(R.id.clan_chat_button);
			// GONE rather than INVISIBLE, so the hidden hint takes up no space.
			vanishView(R.id.clan_no_clan_hint);
		} else {
			vanishView(R.id.clan_description);
			vanishView(R.id.clan_chat_button);
			showView(R.id.clan_no_clan_hint);
		}
		super.updateUI();
	}
}
