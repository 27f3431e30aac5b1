package de.elvevio.android.kickitout.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.Vector2;
import de.elvevio.android.kickitout.ui.PlayerViewProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The players of one position ("ALL" for every position), in the order of the comparator (the
 * given order without one). setPlayers and setPos may run off the UI thread, so the shown list
 * is only rebuilt when the list is notified.
 * <p>
 * A row carries its player's id (Integer) under R.id.playerId and R.id.player_pos for the click
 * listener; with a training listener, the R.id.listview_item view of the row carries the Player
 * under R.id.player_tag and goes to that listener.
 */
public class PlayerListAdapter extends BaseAdapter {
	private final BaseKickitoutActivity activity;
	private final int resource;
	/**
	 * Built with no argument, it is bound to the looper of the thread that creates the adapter.
	 */
	private final Handler handler = new Handler();
	private List<Player> players;
	private List<Player> shownPlayers = new ArrayList<Player>();
	private String pos = "ALL";
	private Comparator<Player> comparator;
	private Vector2 comparePos;
	private View.OnClickListener clickListener;
	private View.OnClickListener trainingListener;

	public PlayerListAdapter(BaseKickitoutActivity activity, int resource, List<Player> players) {
		this.activity = activity;
		this.resource = resource;
		this.players = players;
		// players must not be null here or at any later notify.
		filter();
	}

	public void setPlayers(List<Player> players) {
		// Only stored; the shown list changes on the next notify.
		this.players = players;
	}

	public void setPos(String pos, Comparator<Player> comparator) {
		this.pos = pos;
		this.comparator = comparator;
	}

	/**
	 * The field position the shown match quality is calculated for.
	 */
	public void setComparePos(Vector2 comparePos) {
		this.comparePos = comparePos;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setTrainingListener(View.OnClickListener trainingListener) {
		this.trainingListener = trainingListener;
	}

	private void filter() {
		// A new list each time, so the list the ListView reads is never changed in place and
		// players keeps its order.
		List<Player> shown = new ArrayList<Player>();
		for (Player player : players) {
			// "ALL" is checked first; pos itself must not be null.
			if ("ALL".equals(pos) || pos.equals(player.getPlayerPosition())) {
				shown.add(player);
			}
		}
		if (comparator != null) {
			Collections.sort(shown, comparator);
		}
		shownPlayers = shown;
	}

	@Override
	public void notifyDataSetChanged() {
		// Filtering here keeps the shown list in step with the count the notify announces.
		filter();
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		filter();
		super.notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		return shownPlayers.size();
	}

	@Override
	public Player getItem(int position) {
		return shownPlayers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Player player = getItem(position);
		View view = LayoutInflater.from(activity).inflate(resource, parent, false);
		fillPlayerIntoListrow(view, player, comparePos);
		view.setTag(R.id.playerId, player.getId());
		// player_pos carries the id too, not the position.
		view.setTag(R.id.player_pos, player.getId());
		view.setOnClickListener(clickListener);
		if (trainingListener != null) {
			// The layout must have R.id.listview_item whenever a training listener is set.
			View item = view.findViewById(R.id.listview_item);
			item.setTag(R.id.player_tag, player);
			item.setOnClickListener(trainingListener);
		}
		return view;
	}

	public void fillPlayerIntoListrow(View view, Player player, Vector2 posForQ) {
		PlayerViewProvider provider = new PlayerViewProvider(activity, activity.getTeam(), player, handler, false);
		provider.setPosForQ(posForQ);
		provider.fillView(view);
	}
}
