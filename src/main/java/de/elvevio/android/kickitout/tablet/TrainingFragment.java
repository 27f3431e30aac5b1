/*
 * Lets the user pick a player for training, or takes the one from the "playerId" argument, runs
 * TrainingMinigame in a frame and sends the result through PlayerActionExecutor. minigameHandler
 * receives the minigame's messages, counts balls and ends the training with result 100 on a win or
 * 0 on a loss. While the minigame runs, the selected-player area, the energy drink button and
 * REFRESH_PLAYERS reloads are left alone. After the server's reply, success or failure,
 * afterTraining() clears the player and minigame and reloads. onPause() stops a running minigame.
 */
package de.elvevio.android.kickitout.tablet;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.adapter.PlayerListAdapter;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.EventType;
import de.elvevio.android.kickitout.game.MyPlayersHolder;
import de.elvevio.android.kickitout.game.PlayerActionExecutor;
import de.elvevio.android.kickitout.game.TrainingMinigame;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.tools.AnimatedButtonListener;
import de.elvevio.android.tools.DialogTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Tablet counterpart of TrainingActivity: pick a player (or take the "playerId" argument), play
 * the training minigame, and send its result to the server.
 */
public class TrainingFragment extends BaseKickitoutFragment implements View.OnClickListener {

	private PlayerListAdapter adapter;
	private List<Player> playersForTraining = Collections.emptyList();
	private Player trainedPlayer;
	/**
	 * 0 means no preset; cleared by the back button and when a training finishes.
	 */
	private int prefillPlayerId;
	private boolean trainingPossible;
	private FrameLayout trainingFieldContainer;
	private TrainingMinigame minigame;
	/**
	 * Ball counter shown as n/20; messages 4 and 5 change it, and it never drops below 0.
	 */
	private int balls;

	// 2 = won, 3 = lost, 4 = add ball, 5 = remove ball, as in TrainingActivity
	private final Handler minigameHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2)
				trainingFinished(100);
			else if (msg.what == 3)
				trainingFinished(0);
			else if (msg.what == 4)
				balls++;
			else if (msg.what == 5 && balls > 0)
				balls--;
			fillTextView(R.id.training_counter, balls + "/20");
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = setupLayout(inflater, R.layout.fragment_training, container);
		adapter = new PlayerListAdapter(myActivity, R.layout.listitem_player_training, new ArrayList<Player>());
		((ListView) v.findViewById(R.id.listview)).setAdapter(adapter);
		trainingFieldContainer = (FrameLayout) v.findViewById(R.id.training_minigame);
		v.findViewById(R.id.button_back).setOnClickListener(new AnimatedButtonListener(myActivity, this));
		v.findViewById(R.id.button_train).setOnClickListener(new AnimatedButtonListener(myActivity, this));
		v.findViewById(R.id.buy_energy_drink).setOnClickListener(new AnimatedButtonListener(myActivity, this));
		if (getArguments() != null)
			prefillPlayerId = getArguments().getInt("playerId");
		return v;
	}

	@Override
	protected void update() {
		playersForTraining = MyPlayersHolder.getInstance().findPlayersForTraining();
		trainingPossible = myActivity.getGameState().trainingPossible(getTeam());
		// The preset is applied on every update() until it is cleared; a player missing from the
		// cache leaves trainedPlayer unchanged.
		if (prefillPlayerId != 0) {
			Player p = MyPlayersHolder.getInstance().findCachedPlayer(prefillPlayerId);
			if (p != null)
				trainedPlayer = p;
		}
		super.update();
	}

	@Override
	protected void updateUI() {
		adapter.setPlayers(playersForTraining);
		adapter.setPos("ALL", null);
		// With a null listener, rows get no training click while training is not possible.
		adapter.setTrainingListener(trainingPossible ? this : null);
		adapter.notifyDataSetChanged();

		int next = myActivity.getGameState().getNextTrainingPossibleInMatches(getTeam());
		// next == 0 clears the text; otherwise, for example, interval 3 and next 2 put 3 in place
		// of "$m" and 2 in place of "$n".
		fillTextView(R.id.training_possible, next == 0 ? "" : getString(R.string.training_possible)
				.replace("$m", Integer.toString(myActivity.getGameState().getTrainingIntervalMatches()))
				.replace("$n", Integer.toString(next)));

		// Not rebuilt during a minigame so the chosen player and hidden buttons stay as they are.
		if (!isMinigameRunning()) {
			ViewGroup playerContainer = (ViewGroup) getFragmentView().findViewById(R.id.listitem_player_container);
			playerContainer.removeAllViews();
			if (trainedPlayer != null) {
				// The chosen player replaces the list: the list is hidden and train and back are
				// shown.
				View item = getInflater().inflate(R.layout.listitem_player, null);
				adapter.fillPlayerIntoListrow(item, trainedPlayer, null);
				playerContainer.addView(item);
				vanishView(R.id.listview);
				showView(R.id.button_train);
				showView(R.id.button_back);
			} else {
				showView(R.id.listview);
				vanishView(R.id.button_train);
				vanishView(R.id.button_back);
			}
		}

		// Offered only outside a minigame, with an "Energydrink" in the inventory and at least one
		// tired player.
		if (!isMinigameRunning() && CachedInventory.getInstance().findInventoryEntityByType("Energydrink", "") != null
				&& MyPlayersHolder.getInstance().hasAnyTiredPlayer())
			showView(R.id.buy_energy_drink);
		else
			vanishView(R.id.buy_energy_drink);
		super.updateUI();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.listview_item) {
			// List rows carry their player under player_tag.
			trainedPlayer = (Player) v.getTag(R.id.player_tag);
			updateUI();
		} else if (v.getId() == R.id.button_back) {
			trainedPlayer = null;
			prefillPlayerId = 0;
			updateUI();
		} else if (v.getId() == R.id.button_train && trainedPlayer != null && !isMinigameRunning()) {
			vanishView(R.id.button_train);
			vanishView(R.id.button_back);
			startTraining(trainedPlayer);
		} else if (v.getId() == R.id.buy_energy_drink) {
			DialogTools.showYesNoDialog(myActivity, getString(R.string.really_do_it), view -> executeInBackground(() -> {
				// Activates the "Energydrink" found in the cache with time 0 and flag true, then
				// polls events so the refreshed players arrive.
				myActivity.activateInventoryEntity(CachedInventory.getInstance().findInventoryEntityByType("Energydrink", ""), 0, true, "");
				myActivity.pollAndHandleEventsNow();
			}), null);
		}
	}

	private void startTraining(Player p) {
		int drunkBeer = 0;
		// as in TrainingActivity: with beer in the inventory the player drinks 5..age-6 of it
		if (CachedInventory.getInstance().countInventoryEntityByType("Beer") > 0)
			drunkBeer = new Random().nextInt(p.getAge() - 10) + 5;
		// Counter reset before the new game sends its first message.
		balls = 0;
		fillTextView(R.id.training_counter, "0/20");
		minigame = new TrainingMinigame(trainingFieldContainer, TrainingMinigame.calcInitialBallDelay(p.getQ()), minigameHandler,
				drunkBeer, 30, 40, 0, TrainingMinigame.calcAccel(p.getQ()));
		minigame.start();
	}

	private void trainingFinished(int result) {
		// Ignores a result when afterTraining() has already cleared the state or no player is
		// chosen.
		if (minigame == null || trainedPlayer == null)
			return;
		// Cleared so the next update() does not select the trained player again.
		prefillPlayerId = 0;
		Handler success = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The reply may arrive after the fragment is detached, when getString() would
				// throw.
				if (!isAdded())
					return;
				DialogTools.showSuccessDialog(myActivity, getString(R.string.result_training_success_message), R.drawable.ic_players);
				afterTraining();
			}
		};
		Handler failure = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!isAdded())
					return;
				DialogTools.showSecretaryDialog(myActivity, getString(R.string.report_from_secretary), getString(R.string.player_injured_by_training));
				afterTraining();
			}
		};
		// Uses the beer count the minigame holds, not the local value from startTraining().
		new PlayerActionExecutor(myActivity, trainedPlayer).training(result, false, minigame.getDrunkBeer(), success, failure);
	}

	private void afterTraining() {
		// Clearing both makes the next updateUI() show the list again.
		trainedPlayer = null;
		minigame = null;
		updateAsync();
	}

	private boolean isMinigameRunning() {
		return minigame != null && minigame.isRunning();
	}

	@Override
	public void onNotificationMessage(de.elvevio.android.kickitout.model.Message msg) {
		if (myActivity != null && msg.what == EventType.REFRESH_PLAYERS && !isMinigameRunning())
			updateAsync();
		super.onNotificationMessage(msg);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The minigame field stays set, so isMinigameRunning() then depends on its isRunning().
		if (minigame != null)
			minigame.stop();
	}
}
