/*
 * Renders a league or tournament schedule from a flat match list that the caller keeps grouped by
 * round. getView decides per row whether it starts a new round. If so, it counts that round's
 * matches and asks GUITools for the round name, using the ko and koRematch flags. Team slots and
 * the row itself get id tags and the shared click listener, so one listener can tell match clicks
 * from team clicks.
 */
package de.elvevio.android.kickitout.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.model.Match;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.tools.GUITools;

import java.util.Collections;
import java.util.List;

/**
 * All matches of a league or tournament in round order, one row each; the first row of a round
 * shows the round's name. A row carries its match id (Long) under R.id.tag_match and
 * R.id.BTN_TAG_START_MATCH, a team name its team id (Integer) under R.id.tag_teamid and
 * R.id.BTN_TAG_CLICK_TEAM, for the listener.
 */
public class LeagueScheduleCompleteAdapter extends BaseAdapter {
	private final BaseKickitoutActivity activity;
	private final int resource;
	private List<Match> matches = Collections.emptyList();
	/**
	 * ko and koRematch only feed the round names; their setters do not notify, so set them before
	 * setMatches or notify afterwards.
	 */
	private boolean ko;
	private boolean koRematch;
	private View.OnClickListener listener;

	public LeagueScheduleCompleteAdapter(BaseKickitoutActivity activity, int resource) {
		this.activity = activity;
		this.resource = resource;
	}

	public void setMatches(List<Match> matches) {
		this.matches = matches;
		// Replaces the list by reference; the caller must not change it afterwards without
		// notifying.
		notifyDataSetChanged();
	}

	public void setKo(boolean ko) {
		this.ko = ko;
	}

	public void setKoRematch(boolean koRematch) {
		this.koRematch = koRematch;
	}

	public void setListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return matches.size();
	}

	@Override
	public Match getItem(int position) {
		return matches.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(activity).inflate(resource, parent, false);
		GUITools.setTypefaceByTag(view);
		Match match = getItem(position);

		TextView title = (TextView) view.findViewById(R.id.title);
		// A header shows only where the round differs from the previous row. With rounds 1, 1, 2,
		// the headers appear at rows 0 and 2, so matches of one round must be adjacent.
		if (position == 0 || getItem(position - 1).getRound() != match.getRound()) {
			// The round size is counted over the whole list; a round with 4 matches gives 4, which
			// GUITools uses to name the round.
			int roundSize = 0;
			for (Match m : matches) {
				if (m.getRound() == match.getRound()) {
					roundSize++;
				}
			}
			title.setText(GUITools.getTournamentRoundName(activity, roundSize, match.getRound(), ko, false, koRematch));
			title.setVisibility(View.VISIBLE);
		} else {
			title.setVisibility(View.GONE);
		}

		fillTeam((TextView) view.findViewById(R.id.team1), match.getTeam1Id(), activity.getTeam1(match));
		fillTeam((TextView) view.findViewById(R.id.team2), match.getTeam2Id(), activity.getTeam2(match));
		((TextView) view.findViewById(R.id.result)).setText(match.isPlayed() ? match.getResult() : " : ");

		// The id is cast to long so the tag is a Long, which is what the listener expects for a
		// match.
		view.setTag(R.id.tag_match, (long) match.getId());
		view.setTag(R.id.BTN_TAG_START_MATCH, (long) match.getId());
		view.setOnClickListener(listener);
		return view;
	}

	/**
	 * Team id 0: the slot is not decided yet.
	 */
	private void fillTeam(TextView view, int teamId, Team team) {
		// Undecided slots get a blank name, no tags and no listener, so clicking them does
		// nothing.
		if (teamId == 0) {
			view.setText(" ");
			return;
		}
		// The id is known but the activity has no Team for it, so "?" is shown; the tags are still
		// set.
		view.setText(team == null ? "?" : team.getName());
		view.setTag(R.id.tag_teamid, teamId);
		view.setTag(R.id.BTN_TAG_CLICK_TEAM, teamId);
		view.setOnClickListener(listener);
	}
}
