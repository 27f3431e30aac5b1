/*
 * Adapts a list of Challenge objects for a list view, one newly inflated row each. setChallenges
 * swaps the list and notifies the view itself, so callers need no separate notify. Each row shows
 * the localized subject with a bold reward label and the award description, parsed as HTML. It
 * also shows the progress as value/target and the calcPercentage result as both text and progress
 * bar.
 */
package de.elvevio.android.kickitout.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.model.Challenge;
import de.elvevio.android.tools.GUITools;

import java.util.Collections;
import java.util.List;

/**
 * The challenges page of the main pager: one row per challenge with its reward and progress.
 */
public class ChallengesAdapter extends BaseAdapter {
	private final BaseKickitoutActivity activity;
	private final int resource;
	/**
	 * Starts empty so getCount is 0 before the first setChallenges.
	 */
	private List<Challenge> challenges = Collections.emptyList();

	public ChallengesAdapter(BaseKickitoutActivity activity, int resource) {
		this.activity = activity;
		this.resource = resource;
	}

	/**
	 * A null list (nothing loaded yet) shows no rows.
	 */
	public void setChallenges(List<Challenge> challenges) {
		this.challenges = challenges == null ? Collections.<Challenge>emptyList() : challenges;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return challenges.size();
	}

	@Override
	public Challenge getItem(int position) {
		return challenges.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are challenge ids.
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row without reusing convertView; typefaces are applied by tag
		// before filling.
		View view = LayoutInflater.from(activity).inflate(resource, parent, false);
		GUITools.setTypefaceByTag(view);
		// For example, a value of 3 and a target of 10 show "3/10", while the percentage text and
		// bar both use calcPercentage.
		Challenge c = getItem(position);
		((TextView) view.findViewById(R.id.ChallengeDescription)).setText(Html.fromHtml(
				GUITools.getLocalizedChallengeSubject(activity, c) + " <b>" + activity.getString(R.string.reward) + "</b>: "
						+ GUITools.getLocalizedChallengeAwardDescription(activity, c)));
		((TextView) view.findViewById(R.id.ChallengeProgress)).setText(c.getValue() + "/" + c.getTarget());
		((TextView) view.findViewById(R.id.ChallengePercent)).setText(c.calcPercentage() + "%");
		((ProgressBar) view.findViewById(R.id.ChallengeProgressBar)).setProgress(c.calcPercentage());
		return view;
	}
}
