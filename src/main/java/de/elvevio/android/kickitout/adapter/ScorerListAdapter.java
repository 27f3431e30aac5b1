/*
 * Shows scorers as player rows. Each Scorer is passed to a PlayerViewProvider, which creates the
 * row with the activity's inflater, and the goals TextView, if the layout has one, gets the
 * scorer's goal count. setScorer replaces the contents through clear and addAll, which let
 * ArrayAdapter notify the list.
 */
package de.elvevio.android.kickitout.adapter;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.model.Scorer;
import de.elvevio.android.kickitout.ui.PlayerViewProvider;

import java.util.List;

/**
 * The scorer list of a league or tournament: the player rows with the goals scored there.
 */
public class ScorerListAdapter extends ArrayAdapter<Scorer> {
	private final BaseKickitoutActivity activity;
	private final Handler handler = new Handler();

	public ScorerListAdapter(BaseKickitoutActivity activity, int resource, int textViewResourceId, List<Scorer> scorer) {
		super(activity, resource, textViewResourceId, scorer);
		this.activity = activity;
	}

	public void setScorer(List<Scorer> scorer) {
		clear();
		addAll(scorer);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Scorer scorer = getItem(position);
		View view = new PlayerViewProvider(activity, activity.getTeam(), scorer, handler, false)
				.createView(activity.getLayoutInflater());
		TextView goals = (TextView) view.findViewById(R.id.goals);
		// Layouts without R.id.goals still work; the count is then not shown.
		if (goals != null) {
			goals.setText(Integer.toString(scorer.getScorerGoals()));
		}
		return view;
	}
}
