package de.elvevio.android.kickitout.tablet;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.TabletActivity;
import de.elvevio.android.kickitout.game.EventListener;
import de.elvevio.android.kickitout.game.MyPlayersHolder;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.Message;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.ui.InventoryEntityViewProvider;
import de.elvevio.android.kickitout.ui.PlayerViewProvider;
import de.elvevio.android.tools.GUITools;

import java.util.List;

/**
 * Base of every fragment that TabletActivity shows. As in BaseKickitoutActivity, update() loads
 * data off the UI thread and ends by posting updateUI(); most other members pass on to the
 * activity, and the view helpers work on the fragment's own layout.
 */
public class BaseKickitoutFragment extends Fragment {

	/**
	 * Null until the fragment is attached; TabletActivity may forward notifications before that.
	 */
	protected TabletActivity myActivity;
	protected Team team;
	protected EventListener eventListener;
	/**
	 * Bound to the looper of the thread that creates the fragment. update() relies on that being
	 * the UI thread.
	 */
	protected Handler handler = new Handler();

	private View fragmentView;
	private long regularUpdateIntervalMs;
	private final Runnable regularUpdate = new Runnable() {
		@Override
		public void run() {
			updateAsync();
			// Reschedules itself, so it keeps running until onPause removes it.
			handler.postDelayed(this, regularUpdateIntervalMs);
		}
	};

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast fails for any host other than TabletActivity.
		myActivity = (TabletActivity) context;
		eventListener = myActivity.getEventListener();
		team = myActivity.getTeam();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads. Regular updates are not restarted here; subclasses such as
		// BuddyFragment start them in their own onResume.
		updateAsync();
	}

	@Override
	public void onPause() {
		// Stops the periodic refresh. An updateUI that is already posted is not removed.
		handler.removeCallbacks(regularUpdate);
		super.onPause();
	}

	protected View setupLayout(LayoutInflater inflater, int layoutId, ViewGroup container) {
		// attachToRoot is false because the fragment manager adds the view itself.
		fragmentView = inflater.inflate(layoutId, container, false);
		GUITools.setTypefaceByTag(fragmentView);
		return fragmentView;
	}

	public View getFragmentView() {
		return fragmentView;
	}

	public LayoutInflater getInflater() {
		// Needs an attached fragment, since myActivity is null before onAttach.
		return myActivity.getLayoutInflater();
	}

	public Team getTeam() {
		return myActivity.getTeam();
	}

	/**
	 * Runs off the UI thread; subclasses load their data first and then call super.update().
	 */
	protected void update() {
		team = getTeam();
		// The UI part goes through the handler. isAdded() skips it if the fragment was detached in
		// the meantime.
		handler.post(() -> {
			if (isAdded())
				updateUI();
		});
	}

	protected void updateUI() {
		hideProgress();
	}

	public void updateAsync() {
		// The whole update() runs off the UI thread, so overrides must not touch views there.
		executeInBackground(this::update);
	}

	/**
	 * Refreshes every intervalMs until the fragment pauses. A new call replaces the pending one.
	 */
	protected void startRegularUpdates(long intervalMs) {
		regularUpdateIntervalMs = intervalMs;
		handler.removeCallbacks(regularUpdate);
		handler.postDelayed(regularUpdate, intervalMs);
	}

	public void onNotificationMessage(Message msg) {
	}

	public Thread executeInBackground(Runnable r) {
		return myActivity.executeInBackground(r);
	}

	public void showProgress() {
		myActivity.showProgress();
	}

	public void hideProgress() {
		myActivity.hideProgress();
	}

	public void showError(int errText) {
		myActivity.showError(errText);
	}

	public void showTextEvent(String text) {
		// Posted to the UI thread because callers such as searchBuddy run in the background.
		myActivity.runOnUiThread(() -> myActivity.showTextInEventBox(text, false));
	}

	public void showIconAndTextEvent(int icon, String text) {
		myActivity.runOnUiThread(() -> myActivity.showIconAndTextInEventBox(icon, text, false));
	}

	public void updateCash(long cash) {
		myActivity.updateCash(cash);
	}

	public void updatePrestige() {
		myActivity.updatePrestige();
	}

	public void askIfReallyActivateCrystalBall(Player player) {
		myActivity.askIfReallyActivateCrystalBall(player);
	}

	public int scale(int size) {
		return myActivity.scale(size);
	}

	protected void showView(int id) {
		setVisibility(id, View.VISIBLE);
	}

	protected void hideView(int id) {
		setVisibility(id, View.INVISIBLE);
	}

	protected void vanishView(int id) {
		setVisibility(id, View.GONE);
	}

	private void setVisibility(int id, int visibility) {
		// A layout without that id is skipped silently.
		View view = fragmentView.findViewById(id);
		if (view != null)
			view.setVisibility(visibility);
	}

	protected void fillTextView(int textViewId, String text) {
		TextView textView = (TextView) fragmentView.findViewById(textViewId);
		// The text is read as HTML, so tags in it are rendered rather than shown.
		if (textView != null)
			textView.setText(Html.fromHtml(text));
	}

	protected void disableButton(View button) {
		button.setEnabled(false);
		button.setOnClickListener(null);
	}

	/**
	 * Same rule as PlayerDetailActivity.canBuy: a player of another team, and room in the squad.
	 */
	protected boolean canBuy(Player player) {
		// Always false while myActivity.isKng() holds.
		return !myActivity.isKng() && player.getTeamId() != getTeam().getId() && MyPlayersHolder.getInstance().canHaveAnotherPlayer();
	}

	/**
	 * Fills the container with a tile for each player of the given position.
	 */
	protected void fillContainerWithPlayers(ViewGroup container, String position, List<Player> players, Handler handler, View.OnClickListener listener) {
		container.removeAllViews();
		for (Player p : players) {
			// Only an exact match of the position string counts, so a player without a position is
			// never shown.
			if (position.equals(p.getPlayerPosition()))
				addPlayerTileToContainer(container, handler, listener, p);
		}
	}

	/**
	 * The tile carries the player id under TAG_PLAYERID, and its marker under player_id_tag, so
	 * the listener can tell which player was tapped.
	 */
	protected void addPlayerTileToContainer(ViewGroup container, Handler handler, View.OnClickListener listener, Player p) {
		PlayerViewProvider pvp = new PlayerViewProvider(myActivity, getTeam(), p, handler, false);
		pvp.setListener(listener);
		pvp.setBig(false);
		View tile = pvp.createView(getInflater());
		tile.setTag(R.id.TAG_PLAYERID, p.getId());
		View marker = tile.findViewById(R.id.playermarker);
		if (marker != null) {
			marker.setTag(R.id.player_id_tag, p.getId());
			marker.setOnClickListener(listener);
		}
		container.addView(tile);
	}

	/**
	 * Adds a tile for each inventory entity of the given physical type.
	 */
	protected void fillInventoryEntities(List<InventoryEntity> inventory, ViewGroup container, String physicalEntityType, View.OnClickListener listener) {
		// Each tile gets the team's cash as it stands when the tile is built.
		for (InventoryEntity ie : inventory) {
			if (physicalEntityType.equals(ie.getPhysicalEntityType()))
				container.addView(new InventoryEntityViewProvider(myActivity, ie, R.layout.view_outfit_item, 0, getTeam().getCash(), listener).createView(getInflater()));
		}
	}
}
