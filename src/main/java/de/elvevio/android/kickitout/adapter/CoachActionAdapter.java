package de.elvevio.android.kickitout.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.game.GameState;
import de.elvevio.android.kickitout.model.CoachAction;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.ui.CoachActionViewProvider;
import de.elvevio.android.tools.GUITools;

import java.util.Collections;
import java.util.List;

/**
 * The coach actions the team can use. With a match id (before a match) the actions are planned
 * for that match, and at most totalNumberOfAvailableActions of them may be used for it; the count
 * is kept in GameState.getUsedCoachActions(). Without a match id they are used at once.
 */
public class CoachActionAdapter extends BaseAdapter implements View.OnClickListener {
	private final BaseKickitoutActivity activity;
	private final int resource;
	private InventoryEntity coach;
	private List<CoachAction> coachActions = Collections.emptyList();
	private int cap;
	/**
	 * 0 means no match: actions are then used at once and never counted.
	 */
	private long matchId;
	private int totalNumberOfAvailableActions;

	public CoachActionAdapter(BaseKickitoutActivity activity, int resource) {
		this.activity = activity;
		this.resource = resource;
	}

	public void setCoach(InventoryEntity coach) {
		this.coach = coach;
	}

	public void setCoachActions(List<CoachAction> coachActions) {
		this.coachActions = coachActions;
	}

	/**
	 * The highest cost an action may have to be offered.
	 */
	public void setCap(int cap) {
		this.cap = cap;
	}

	public void setMatchId(long matchId) {
		this.matchId = matchId;
	}

	public void setTotalNumberOfAvailableActions(int totalNumberOfAvailableActions) {
		this.totalNumberOfAvailableActions = totalNumberOfAvailableActions;
	}

	private boolean isPlanned() {
		return matchId != 0;
	}

	private int countUsedActions() {
		// Counts live in GameState per match id, so they outlast this adapter; null means none
		// used yet.
		Integer used = GameState.getInstance().getUsedCoachActions().get(matchId);
		return used == null ? 0 : used;
	}

	@Override
	public int getCount() {
		return coachActions.size();
	}

	@Override
	public CoachAction getItem(int position) {
		return coachActions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(activity).inflate(resource, parent, false);
		// Once all actions for the match are used, a cap of -1 leaves no action affordable.
		int rowCap = isPlanned() && countUsedActions() >= totalNumberOfAvailableActions ? -1 : cap;
		new CoachActionViewProvider(getItem(position), isPlanned(), false, coach, this, rowCap, matchId, 0).fillView(view);
		GUITools.scaleViewAndChildren(view);
		return view;
	}

	/**
	 * The activate button of a row carries its action id under R.id.my_tag.
	 */
	@Override
	public void onClick(View v) {
		// Views without the tag are ignored.
		final String action = (String) v.getTag(R.id.my_tag);
		if (action == null) {
			return;
		}
		activity.executeInBackground(() -> {
			// Runs off the UI thread; only a successful planned activation (result above 0) raises
			// the count.
			if (activity.activateCoachAction(action, matchId, isPlanned()) > 0 && isPlanned()) {
				GameState.getInstance().getUsedCoachActions().put(matchId, countUsedActions() + 1);
			}
			// Redraw on the UI thread so the new count takes effect, e.g. with 2 available the
			// second planned use gives every row a cap of -1.
			activity.runOnUiThread(this::notifyDataSetChanged);
		});
	}
}
