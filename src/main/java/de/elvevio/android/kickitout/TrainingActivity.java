/*
 * Runs the training screen, where the user picks one of their players, plays a minigame for that
 * player and submits the result. update() reads inventory counts and the trainable players from
 * the CachedInventory and MyPlayersHolder singletons, and updateUI() switches the layout between
 * the player list (no trainedPlayer) and the training view (trainedPlayer set). Clicks set or
 * clear trainedPlayer and call updateAsync(). The running TrainingMinigame reports back through
 * minigameHandler, which grows or shrinks the row of ball icons and, on win or loss, calls
 * trainingFinished(). That method passes the score to PlayerActionExecutor, whose callback
 * handlers reset the screen state.
 */
package de.elvevio.android.kickitout;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.elvevio.android.kickitout.adapter.PlayerListAdapter;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.EventType;
import de.elvevio.android.kickitout.game.MyPlayersHolder;
import de.elvevio.android.kickitout.game.PlayerActionExecutor;
import de.elvevio.android.kickitout.game.TrainingMinigame;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.tools.AnimatedButtonListener;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.GUITools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrainingActivity extends BaseKickitoutActivity implements View.OnClickListener {

	private List<InventoryEntity> inventory;
	
	private PlayerListAdapter adapter;
	

	/**
	 * When both a training field and a training center are owned, updateUI() shows the center's
	 * picture and text because that branch runs second.
	 */
	private InventoryEntity trainingField;
	private InventoryEntity trainingCenter;
	private List<Player> possiblePlayers = Collections.emptyList();

	private List<Player> playersForTraining = Collections.emptyList();
	private Player trainedPlayer;
	/**
	 * Number of Wondersocks owned; the use_wondersocks button is enabled only when this is above
	 * 0.
	 */
	private int socks;
	/**
	 * Reset to false on every update(); while true, startTraining() seeds the minigame with 11
	 * balls.
	 */
	private boolean useSocks;
	/**
	 * The adapter gets this activity as its training listener only when this is true, so list rows
	 * can start training only then.
	 */
	private boolean trainingPossible;
	private FrameLayout trainingFieldContainer;
	private ViewGroup trainingResult;
	private TextView trainingCounter;
	private TrainingMinigame minigame;

	/**
	 * Player id from the "player" intent extra, where 0 means none; update() keeps reselecting
	 * this player until the back button or a finished training sets it to 0.
	 */
	private int prefillPlayerId;

    /**
     * Opens the inventory detail dialog for the entity whose id is stored under TAG_TAG on the
     * clicked view; a view without that tag does nothing.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			Integer province = (Integer) v.getTag(R.id.TAG_TAG);
    			if (province!=null) {
    				InventoryEntity entity = CachedInventory.getInstance().getInventoryEntityById(province);
    				DialogTools.showInventoryDetailDialog(TrainingActivity.this, entity, null);
    			}
    		}
    	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.screen_training);
	    
	    adapter = new PlayerListAdapter(this, R.layout.listitem_player_training, new ArrayList<Player>());
		ListView lv = (ListView) findViewById(R.id.listview);
		lv.setAdapter(adapter);
		trainingFieldContainer = ((FrameLayout)findViewById(R.id.training_minigame));
		trainingResult = ((ViewGroup)findViewById(R.id.training_result));
		trainingCounter = ((TextView)findViewById(R.id.training_counter));
		
		findViewById(R.id.button_back).setOnClickListener(new AnimatedButtonListener(TrainingActivity.this, this));
		
		// Sets the starting visibility before any data has loaded; updateUI() sets the final
		// state.
		showView(R.id.listview);
		vanishView(R.id.listitem_player);
		vanishView(R.id.button_back);
		vanishView(R.id.use_wondersocks);
		vanishView(R.id.buy_energy_drink);
		vanishView(R.id.buy_energy_drinkxxl);
		if (getIntent().getExtras()!=null && getIntent().getExtras().containsKey("player")) {
			prefillPlayerId = getIntent().getExtras().getInt("player");
		}
	    
	}

	@Override
	protected void update() {
		inventory = CachedInventory.getInstance().getInventory();
		trainingField = CachedInventory.getInstance().findInventoryEntityByType("Training Field");
		trainingCenter = CachedInventory.getInstance().findInventoryEntityByType("Training Center");
		socks = CachedInventory.getInstance().countInventoryEntityByType("Wondersocks");
		
		useSocks = false;
		
		playersForTraining = MyPlayersHolder.getInstance().findPlayersForTraining();
		adapter.setPlayers(playersForTraining);
		adapter.setPos("ALL", null);
		
		trainingPossible = gameState.trainingPossible(getTeam());
		adapter.setTrainingListener(trainingPossible?this:null);
		
		// If the prefilled player is not in the cache, the earlier trainedPlayer stays selected.
		if (prefillPlayerId!=0) {
			Player p = MyPlayersHolder.getInstance().findCachedPlayer(prefillPlayerId);
			if (p!=null) {
				trainedPlayer = p;
			}
		}

		super.update();
	}


	@Override
	protected void updateUI() {
		
		ImageView minigamePic = (ImageView) findViewById(R.id.minigame_pic);
		String title="";
		String descr="";
		if (trainingField!=null) {
			minigamePic.setImageDrawable(getBitmapDrawable("training_field_"+trainingField.getSubtype()));
			minigamePic.setTag(R.id.TAG_TAG, trainingField.getId());
			minigamePic.setOnClickListener(listener);
			title = getString("training_field_"+trainingField.getSubtype());
			descr = getString("training_field_"+trainingField.getSubtype()+"_descr");
		}
		if (trainingCenter!=null) {
			minigamePic.setImageDrawable(getBitmapDrawable("training_center_"+trainingCenter.getSubtype()));
			minigamePic.setTag(R.id.TAG_TAG, trainingCenter.getId());
			minigamePic.setOnClickListener(listener);
			title = getString("training_center_"+trainingCenter.getSubtype());
			descr = getString("training_center_"+trainingCenter.getSubtype()+"_descr");
		}
		// Empty strings stay empty when neither a training field nor a training center is owned.
		fillTextView(R.id.minigame_title, getString(title));
		fillTextView(R.id.minigame_description, getString(descr));
		
		if (playersForTraining.isEmpty()) {
			showView(R.id.text_no_one_to_train);
		} else {
			vanishView(R.id.text_no_one_to_train);
		}
		showPlayerToTrain(trainedPlayer);
		
		
		// With interval 3 and 2 matches to go, "$m" becomes "3" and "$n" becomes "2"; with 0
		// matches to go the notice is blank.
		TextView roundText = (TextView) findViewById(R.id.training_possible);
		String t = getResources().getString(R.string.training_possible);
		if (gameState.getNextTrainingPossibleInMatches(getTeam())==0) {
			t = "";
		} else {
			t = t.replace("$m", Integer.toString(gameState.getTrainingIntervalMatches()));
			t = t.replace("$n", Integer.toString(gameState.getNextTrainingPossibleInMatches(getTeam())));
		}
		roundText.setText(t);
		// The listener is cleared first so that a disabled socks button keeps no toggle from an
		// earlier pass; it is set again only when socks > 0.
		findViewById(R.id.use_wondersocks).setOnClickListener(null);
		if (trainedPlayer!=null) {
			showView(R.id.button_back);
			showView(R.id.training_minigame);
			showView(R.id.button_wonderbox);
			vanishView(R.id.listview);
			showView(R.id.listitem_player);
			vanishView(R.id.no_training_possible_header);
			showView(R.id.button_train);
			findViewById(R.id.button_train).setOnClickListener(new AnimatedButtonListener(TrainingActivity.this, this));
			showView(R.id.use_wondersocks);
			if (socks>0) {
				findViewById(R.id.use_wondersocks).setEnabled(true);
				findViewById(R.id.use_wondersocks).setOnClickListener(new AnimatedButtonListener(TrainingActivity.this, this));
			} else {
				findViewById(R.id.use_wondersocks).setEnabled(false);
			}
		} else {
			vanishView(R.id.button_back);
			vanishView(R.id.training_minigame);
			vanishView(R.id.button_wonderbox);
			showView(R.id.listview);
			vanishView(R.id.listitem_player);
			showView(R.id.no_training_possible_header);
			hideView(R.id.button_train);
			vanishView(R.id.use_wondersocks);
		}
		
		// Both drink buttons lose their listeners first and get new ones only in the branch that
		// shows them.
		findViewById(R.id.buy_energy_drink).setOnClickListener(null);
		findViewById(R.id.buy_energy_drinkxxl).setOnClickListener(null);
		// An Energydrink offer appears only outside a running minigame, when the plain drink is in
		// inventory and at least one player is tired.
		if (!isMinigameRunning() && CachedInventory.getInstance().findInventoryEntityByType("Energydrink", "")!=null && MyPlayersHolder.getInstance().hasAnyTiredPlayer()) {
			showView(R.id.buy_energy_drink);
			findViewById(R.id.buy_energy_drink).setOnClickListener(new AnimatedButtonListener(this, new View.OnClickListener() {
				@Override public void onClick(View v) {
					DialogTools.showYesNoDialog(TrainingActivity.this, getString(R.string.really_do_it), new View.OnClickListener() {
						@Override public void onClick(View v) {
							// Activation runs off the UI thread, and events are polled straight
							// after so the new state shows without waiting for the next scheduled
							// poll.
							executeInBackground(new Runnable() {
								@Override
								public void run() {
									activateInventoryEntity(CachedInventory.getInstance().findInventoryEntityByType("Energydrink", ""), 0, true, "");
									pollAndHandleEventsNow();
								}
							});
						}
					}, null);
				}
			}));
		} else {
			vanishView(R.id.buy_energy_drink);
		}
		// Same as the plain drink, but for the "xxl" subtype.
		if (!isMinigameRunning() && CachedInventory.getInstance().findInventoryEntityByType("Energydrink", "xxl")!=null && MyPlayersHolder.getInstance().hasAnyTiredPlayer()) {
			showView(R.id.buy_energy_drinkxxl);
			findViewById(R.id.buy_energy_drinkxxl).setOnClickListener(new AnimatedButtonListener(this, new View.OnClickListener() {
				@Override public void onClick(View v) {
					DialogTools.showYesNoDialog(TrainingActivity.this, getString(R.string.really_do_it), new View.OnClickListener() {
						@Override public void onClick(View v) {
							executeInBackground(new Runnable() {
								@Override
								public void run() {
									activateInventoryEntity(CachedInventory.getInstance().findInventoryEntityByType("Energydrink", "xxl"), 0, true, "");
									pollAndHandleEventsNow();
								}
							});
						}
					}, null);
				}
			}));
		} else {
			vanishView(R.id.buy_energy_drinkxxl);
		}
		
		adapter.notifyDataSetChanged();
	}
	
	
	private void showPlayerToTrain(Player p) {
		hideTutorialOverlay();
		
		ViewGroup container = (ViewGroup) findViewById(R.id.listitem_player_container);
		// The container is cleared on every call, so it holds at most one row, and a null player
		// leaves it empty.
		container.removeAllViews();
		if (p!=null) {
			View item = getLayoutInflater().inflate(R.layout.listitem_player, null);
			GUITools.setTypefaceByTag(item);
			adapter.fillPlayerIntoListrow(item, p, null);
			container.addView(item);
			
			Animation hyperspaceJump = AnimationUtils.loadAnimation(this, R.anim.hyperspace_fadein);
			item.startAnimation(hyperspaceJump);
			
			View trainBtn = findViewById(R.id.button_train);
			trainBtn.setEnabled(true);
			// The player is stored on the button so onClick() can read it back when training
			// starts.
			trainBtn.setTag(R.id.player_tag, p);
			trainBtn.setOnClickListener(new AnimatedButtonListener(TrainingActivity.this, this));
		}
		
	}
	
	
	
	@Override
	public void onClick(final View v) {
		
		// The checks are independent ifs that match on the clicked view's id. Back clears
		// prefillPlayerId as well, or the next update() would select the prefilled player again.
		if (v.getId() == R.id.button_back) {
			trainedPlayer = null;
			prefillPlayerId = 0;
			updateAsync();
		}
		if (v.getId() == R.id.listview_item) {
			hideTutorialOverlay();
			trainedPlayer = (Player) v.getTag(R.id.player_tag);
			updateAsync();
		}
		
		// The train button is disabled, back is hidden and the socks button is locked, so the
		// player and the socks choice stay fixed while the minigame runs.
		if (v.getId() == R.id.button_train) {
			hideTutorialOverlay();
			disableButton(v);
			vanishView(R.id.button_back);
			trainedPlayer = (Player) v.getTag(R.id.player_tag);
			findViewById(R.id.use_wondersocks).setOnClickListener(null);
			findViewById(R.id.use_wondersocks).setEnabled(false);
			startTraining(trainedPlayer);
			
		}
		if (v.getId() == R.id.use_wondersocks) {
			toggleUseSocks();
		}
		
	}
	
	

	private void startTraining(Player p) {
		hideTutorialOverlay();
		
		// The player's getQ() value sets the minigame's starting ball delay and its acceleration.
		int q = p.getQ();
		int qDelay = TrainingMinigame.calcInitialBallDelay(q);
		int qAccel = TrainingMinigame.calcAccel(q);
		
		
		// With any Beer owned, drunkBeer is random in [5, age-6]; for age 25, nextInt(15)+5 gives
		// 5 to 19. This needs getAge() above 10, because nextInt rejects a bound of zero or less.
		int beer = CachedInventory.getInstance().countInventoryEntityByType("Beer"); 
		int drunkBeer = 0;
		if (beer>0) {
			drunkBeer = rnd.nextInt(p.getAge()-10)+5;
		}
		
		// Clears the ball row, so the counter starts at 0/20 unless socks add balls.
		trainingResult.removeAllViews();
		updateCounter();
		
		int initialBalls = 0;
		// With socks, 11 balls are placed at once and initialBalls tells the minigame to start
		// from 11.
		if(useSocks) {
			for (int i=0;i<11;i++) {
				addResultBall();
				initialBalls++;
			}
		} 
			
		
		minigame = new TrainingMinigame(trainingFieldContainer, qDelay, minigameHandler, drunkBeer, 30, 40, initialBalls, qAccel);
		minigame.start();
		
	}

	private void toggleUseSocks() {
		// Turning socks on shows the 11 prefilled balls as a preview; turning them off leaves the
		// row empty.
		trainingResult.removeAllViews();
		if (!useSocks) {
			
			for (int i=0;i<11;i++) {
				addResultBall();
			}
			
		}
		useSocks = !useSocks;
	}
	
	
	// 2 = won, 3 = lost, 4 = add ball, 5 = remove ball
	private Handler minigameHandler = new Handler() {
		// Created as a field with the no-argument Handler constructor, so messages are handled on
		// the thread that built the activity. Win scores 100, loss scores 0, and unknown codes
		// fall through to the default handling.
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				trainingFinished(100);
			} else if (msg.what == 3) {
				trainingFinished(0);
			} else if (msg.what == 4) {
				addResultBall();
			} else if (msg.what == 5) {
				removeBall();
			} else {
				super.handleMessage(msg);
			}
		}
	};
	
	/**
	 * Adds one ball icon, 12 scaled units square, to the end of the result row and refreshes the
	 * counter.
	 */
	protected void addResultBall() {
		ImageView iv = new ImageView(this);
		iv.setImageResource(R.drawable.soccer_ball);
		iv.setLayoutParams(new ViewGroup.LayoutParams(scale(12), scale(12)));
		trainingResult.addView(iv);
		updateCounter();
	}

	protected void removeBall() {
		// Removing from an empty row does nothing, so extra remove messages cannot fail.
		if (trainingResult.getChildCount()>0) {
			trainingResult.removeViewAt(trainingResult.getChildCount()-1);
			updateCounter();
		}
	}

	protected void trainingFinished(int i) {
		// Does nothing unless a minigame and a player are both set; the callbacks below set both
		// to null.
		if (minigame!=null && trainedPlayer!=null) {
			prefillPlayerId = 0;
			// Success callback: clears the player row and the minigame area, shows the success
			// dialog, resets state and refreshes.
			Handler h = new Handler() {
				public void handleMessage(android.os.Message msg) {
					((ViewGroup) findViewById(R.id.listitem_player_container)).removeAllViews();
					DialogTools.showSuccessDialog(TrainingActivity.this,
							getString(R.string.result_training_success_message), R.drawable.ic_players);
					trainingFieldContainer.removeAllViews();
					trainedPlayer = null;
					minigame = null;
					updateAsync();
				};
			};
			
			// Failure callback: does the same reset but reports through the secretary dialog that
			// the player was injured.
			Handler hfail = new Handler() {
				public void handleMessage(android.os.Message msg) {
					((ViewGroup) findViewById(R.id.listitem_player_container)).removeAllViews();
					
					DialogTools.showSecretaryDialog(TrainingActivity.this, getString(R.string.report_from_secretary), getString(R.string.player_injured_by_training));
					trainingFieldContainer.removeAllViews();
					trainedPlayer = null;
					minigame = null;
					updateAsync();
				};
			};
			
			// Sends the score, the socks flag and the minigame's beer amount; the executor later
			// calls h or hfail.
			new PlayerActionExecutor(this, trainedPlayer).training(i, useSocks, minigame.getDrunkBeer(), h, hfail);
		}
	}
	
	public void updateCounter() {
		// Shows the number of balls in the row against a fixed 20; 11 socks balls show as "11/20".
		trainingCounter.setText(Integer.toString(trainingResult.getChildCount())+"/"+Integer.toString(20));
	}	
	
	public boolean isMinigameRunning() {
		return minigame!=null && minigame.isRunning();
	}


	@Override
	protected void onNotificationMessage(de.elvevio.android.kickitout.model.Message notificationMessage) {
		// Player refreshes are skipped during a minigame so the layout is not rebuilt under the
		// running game.
		if (notificationMessage.what == EventType.REFRESH_PLAYERS && !isMinigameRunning()) {
			updateAsync();
		}
		super.onNotificationMessage(notificationMessage);
	}

	@Override
	protected void regularJob() {
		// During a minigame only the match icon is refreshed, on the UI thread; otherwise the base
		// periodic job runs.
		if (isMinigameRunning()) {
			runOnUiThread(this::updateCurrentMatchIcon);
		} else {
			super.regularJob();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the game on pause. The minigame field is not set to null here, so
		// isMinigameRunning() then depends on minigame.isRunning().
		if (minigame!=null) {
			minigame.stop();
		}
		
	}

	

}
