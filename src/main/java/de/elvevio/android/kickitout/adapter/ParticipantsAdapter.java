/*
 * Shows a tournament's teams from a list shared with the caller, who edits it in place and then
 * notifies. Each row shows the name, with the user's own team highlighted through HTML font
 * markup, then the Q value capped at the tournament maximum and the team emblem.
 */
package de.elvevio.android.kickitout.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.view.EmblemView;
import de.elvevio.android.tools.GUITools;

import java.util.List;

/**
 * The teams of a tournament. The caller changes getParticipants() in place and then notifies.
 * A team's Q is shown capped at the tournament's maximum strength.
 */
public class ParticipantsAdapter extends BaseAdapter {
	private final BaseKickitoutActivity activity;
	private final int resource;
	/**
	 * The caller's list is kept by reference, not copied; edits through getParticipants show on
	 * the next notify.
	 */
	private final List<Team> participants;
	private int tournamentMaxStrength;

	public ParticipantsAdapter(BaseKickitoutActivity activity, int resource, List<Team> participants,
			int tournamentMaxStrength) {
		this.activity = activity;
		this.resource = resource;
		this.participants = participants;
		this.tournamentMaxStrength = tournamentMaxStrength;
	}

	public List<Team> getParticipants() {
		return participants;
	}

	/**
	 * Does not notify; the new cap applies when rows are next built. For example, a team with Q 85
	 * under a cap of 80 shows 80.
	 */
	public void setTournamentMaxStrength(int tournamentMaxStrength) {
		this.tournamentMaxStrength = tournamentMaxStrength;
	}

	@Override
	public int getCount() {
		return participants.size();
	}

	@Override
	public Team getItem(int position) {
		return participants.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(activity).inflate(resource, parent, false);
		Team team = getItem(position);
		String name = team.getName();
		// Matching by id, not by object, lets the user's team be highlighted even when the list
		// holds a different Team instance.
		if (team.getId() == activity.getTeam().getId()) {
			name = GUITools.addFontTagHighlight(name);
		}
		((TextView) view.findViewById(R.id.name)).setText(Html.fromHtml(name));
		((TextView) view.findViewById(R.id.team_q)).setText(Integer.toString(Math.min(team.getQ(), tournamentMaxStrength)));
		// The last argument is false for every row.
		activity.initEmblemWithTeam(team, (EmblemView) view.findViewById(R.id.emblemView), false);
		GUITools.setTypefaceByTag(view);
		return view;
	}
}
