/*
 * Backs a list of players found by a search. getView inflates the given row layout for each
 * position, and a PlayerViewProvider built with the activity's own team fills that row and wires
 * in the listener set beforehand. The player's id and the Player object are stored as view tags,
 * so a click listener can read them from the row. setPlayers swaps the list and notifies the list
 * view, so the rows are rebuilt from the new data.
 */
package de.elvevio.android.kickitout.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.ui.PlayerViewProvider;

import java.util.List;

/**
 * The players a scout search found. A row carries its player's id (Integer) under R.id.tagId
 * and R.id.selectedPlayerId and the Player under R.id.tagPlayer for the listener.
 */
public class PlayerSearchListAdapter extends BaseAdapter {
	private final BaseKickitoutActivity activity;
	private final int resource;
	/**
	 * One Handler, created on the thread that builds the adapter, is shared by every row's
	 * provider.
	 */
	private final Handler handler = new Handler();
	private List<Player> players;
	private View.OnClickListener listener;

	public PlayerSearchListAdapter(BaseKickitoutActivity activity, int resource, List<Player> players) {
		this.activity = activity;
		this.resource = resource;
		this.players = players;
	}

	/**
	 * Read in getView, so it only reaches rows built after this call.
	 */
	public void setListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	public void setPlayers(List<Player> players) {
		this.players = players;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return players.size();
	}

	@Override
	public Player getItem(int position) {
		return players.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Player player = getItem(position);
		View view = LayoutInflater.from(activity).inflate(resource, parent, false);
		PlayerViewProvider provider = new PlayerViewProvider(activity, activity.getTeam(), player, handler, false);
		provider.setListener(listener);
		provider.fillView(view);
		view.setTag(R.id.tagId, player.getId());
		view.setTag(R.id.selectedPlayerId, player.getId());
		view.setTag(R.id.tagPlayer, player);
		return view;
	}
}
