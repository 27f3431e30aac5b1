/*
 * Shows table, schedule and scorers of one league in three lists, plus a link to join a league
 * when none is running. update() resolves the league, either the one with id leagueId or, when
 * that id is 0 or the lookup fails, the first entry of getLeagues(2, "", 0, 1), and loads its
 * three lists. updateUI() hands them to the adapters. A JOINED_LEAGUE message resets leagueId to 0
 * and reloads. Clicks from table and schedule rows reach onClick, which dispatches on the view's
 * tags.
 */
package de.elvevio.android.kickitout.tablet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.adapter.LeagueScheduleCompleteAdapter;
import de.elvevio.android.kickitout.adapter.ScorerListAdapter;
import de.elvevio.android.kickitout.adapter.TableAdapter;
import de.elvevio.android.kickitout.game.EventType;
import de.elvevio.android.kickitout.model.League;
import de.elvevio.android.kickitout.model.Match;
import de.elvevio.android.kickitout.model.Message;
import de.elvevio.android.kickitout.model.Scorer;
import de.elvevio.android.kickitout.model.TableEntry;
import de.elvevio.android.tools.AnimatedButtonListener;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.GUITools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tablet counterpart of LeaguesActivity: table, schedule and scorers of the league given by the
 * "leagueId" argument, or of the team's own league. Without a league, or when it is over, a
 * link offers to join one.
 */
public class LeaguesFragment extends BaseKickitoutFragment implements View.OnClickListener {

	/**
	 * 0 stands for no particular league.
	 */
	private int leagueId;
	private League league;
	private List<TableEntry> table = Collections.emptyList();
	private List<Match> matches = Collections.emptyList();
	private List<Scorer> scorer = Collections.emptyList();
	private TableAdapter tableAdapter;
	private LeagueScheduleCompleteAdapter scheduleAdapter;
	private ScorerListAdapter scorerAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = setupLayout(inflater, R.layout.fragment_leagues, container);
		// Bundle.getInt returns 0 for a missing key, so no argument and no "leagueId" both mean 0.
		if (getArguments() != null)
			leagueId = getArguments().getInt("leagueId");
		tableAdapter = new TableAdapter(myActivity, R.layout.listitem_table, this);
		((ListView) v.findViewById(R.id.table)).setAdapter(tableAdapter);
		scheduleAdapter = new LeagueScheduleCompleteAdapter(myActivity, R.layout.listitem_match);
		scheduleAdapter.setListener(this);
		((ListView) v.findViewById(R.id.schedule)).setAdapter(scheduleAdapter);
		scorerAdapter = new ScorerListAdapter(myActivity, 0, 0, new ArrayList<Scorer>());
		((ListView) v.findViewById(R.id.scorer)).setAdapter(scorerAdapter);
		// Loads up to 100 leagues of the team's country off the UI thread, then opens the join
		// dialog on the UI thread.
		v.findViewById(R.id.myleaguelink).setOnClickListener(new AnimatedButtonListener(myActivity, view -> executeInBackground(() -> {
			final List<League> leagues = myActivity.getLeagues(0, getTeam().getCountryCode(), 0, 100);
			myActivity.runOnUiThread(() -> DialogTools.showJoinLeaguesDialog(myActivity, leagues));
		})));
		return v;
	}

	@Override
	public void onNotificationMessage(Message msg) {
		if (myActivity != null && msg.what == EventType.JOINED_LEAGUE) {
			// after joining, the own league is shown
			leagueId = 0;
			updateAsync();
		}
		super.onNotificationMessage(msg);
	}

	@Override
	protected void update() {
		league = leagueId != 0 ? myActivity.getLeague(leagueId) : null;
		if (league == null) {
			List<League> leagues = myActivity.getLeagues(2, "", 0, 1);
			if (leagues != null && !leagues.isEmpty())
				league = leagues.get(0);
		}
		// With no league found, the three lists keep their last values and updateUI() skips them.
		if (league != null) {
			// A null table keeps the previous one, while matches and scorers are taken as
			// returned, null included.
			List<TableEntry> loadedTable = myActivity.getTable(league.getId());
			if (loadedTable != null)
				table = loadedTable;
			matches = myActivity.getTournament(league.getId());
			scorer = myActivity.getScorer(league.getId());
		}
		super.update();
	}

	@Override
	protected void updateUI() {
		if (league != null) {
			// The group name follows the league name without a space.
			fillTextView(R.id.txtTitle, GUITools.formatLeagueDivisionNo(league) + " " + league.getName() + league.getGroupName());
			tableAdapter.setTable(table);
			tableAdapter.notifyDataSetChanged();
			scheduleAdapter.setMatches(matches);
			scheduleAdapter.notifyDataSetChanged();
			scorerAdapter.setScorer(scorer);
			scorerAdapter.notifyDataSetChanged();
		}
		// a league with a winner is over, so joining another is offered
		if (league == null || league.getWinner() > 0)
			showView(R.id.myleaguelink);
		else
			vanishView(R.id.myleaguelink);
		super.updateUI();
	}

	@Override
	public void onClick(View v) {
		// A match tag wins over a team tag; tag_starred counts only by being present, and a view
		// with neither tag does nothing.
		if (v.getTag(R.id.tag_match) != null)
			myActivity.showMatch((Long) v.getTag(R.id.tag_match), v.getTag(R.id.tag_starred) != null);
		else if (v.getTag(R.id.tag_teamid) != null)
			myActivity.showOtherTeam((Integer) v.getTag(R.id.tag_teamid));
	}
}
