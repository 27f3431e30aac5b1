/*
 * Runs the tablet squad setup screen. It draws eleven badges on a pitch at the positions of the
 * active tactics scheme, and lists the players who are not on the pitch in one container per
 * position. Tapping a pitch badge selects it and colours every Q circle for that position, with
 * the best one flashing. A replace button then either swaps two pitch badges with an animation or
 * brings a listed player onto the pitch. CurrentSetupHolder's player-to-position map and scheme
 * name are the shared state that views are redrawn from. onSetupChanged recomputes team figures
 * and decides whether the squad may be saved, and saving uploads it in the background.
 */
package de.elvevio.android.kickitout.tablet;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.viewmodel.CreationExtras;

import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.Settings;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.CurrentSetupHolder;
import de.elvevio.android.kickitout.game.EventType;
import de.elvevio.android.kickitout.game.MyPlayersHolder;
import de.elvevio.android.kickitout.model.Message;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.SelectionInfo;
import de.elvevio.android.kickitout.model.Vector2;
import de.elvevio.android.kickitout.simulation.PlayerQCalculator;
import de.elvevio.android.kickitout.simulation.SpecialistRating;
import de.elvevio.android.kickitout.simulation.TacticsSchemeProvider;
import de.elvevio.android.kickitout.ui.PlayerViewProvider;
import de.elvevio.android.kickitout.view.FootballfieldDrawable;
import de.elvevio.android.kickitout.view.PlayerFaceOverlayView;
import de.elvevio.android.kickitout.view.QCircleView;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.storage.ISelectionStorage;
import de.elvevio.android.tools.AnimatedButtonListener;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.tools.KioDialog;
import de.elvevio.android.tools.SimpleAnimationListener;
import de.elvevio.android.transport.ConnectivityException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * fragment to setup team
 * 
 */
public class SetupSquadFragment extends BaseKickitoutFragment implements View.OnClickListener {
	
	/**
	 * Duration of both translate animations in swapTilesAnimated, so the two tiles arrive at the
	 * same moment.
	 */
	private static final long SWAP_ANIMATION_DURATION_MS = 300;
	
	/**
	 * Maps the first six entries of Settings.PLAYER_POSITIONS to their list containers.
	 * fillNotSetupPlayers walks its keys, and replacePlayerOnFieldFromList looks up a player's own
	 * position here to return them to the right list.
	 */
	private static Map<String,Integer> POSITION_LISTCONTAINER = new HashMap<String, Integer>();
	/**
	 * Maps a scheme name to its button. The key is copied into each button's TAG_SCHEME tag so
	 * that onClick can tell tactics buttons apart, and updateTacticsButtons uses it to flash the
	 * active scheme.
	 */
	private static Map<String,Integer> TACTICS_BUTTONS;
	static {
		String[] pos = Settings.PLAYER_POSITIONS;
		POSITION_LISTCONTAINER.put(pos[0], R.id.players_gc);
		POSITION_LISTCONTAINER.put(pos[1], R.id.players_gk);
		POSITION_LISTCONTAINER.put(pos[2], R.id.players_lm);
		POSITION_LISTCONTAINER.put(pos[3], R.id.players_ld);
		POSITION_LISTCONTAINER.put(pos[4], R.id.players_zm);
		POSITION_LISTCONTAINER.put(pos[5], R.id.players_ad);
	
		TACTICS_BUTTONS = new HashMap<String, Integer>();
		TACTICS_BUTTONS.put("4-4-2", R.id.Button_442);
		TACTICS_BUTTONS.put("4-3-3", R.id.Button_433);
		TACTICS_BUTTONS.put("4-2-4", R.id.Button_424);
		TACTICS_BUTTONS.put("3-5-2", R.id.Button_352);
		TACTICS_BUTTONS.put("3-4-3", R.id.Button_343);
		TACTICS_BUTTONS.put("4-2-3-1", R.id.Button_4231);
		TACTICS_BUTTONS.put("5-4-1", R.id.Button_541);
	}
	
	/**
	 * Starts empty so fillNotSetupPlayers adds no tiles until update() has loaded the cached
	 * players.
	 */
	private List<Player> players = Collections.emptyList();
    /**
     * Index into TacticsSchemeProvider.getTacticsSchemes() for the scheme shown on the pitch. It
     * is set by fillFieldWithPlayers, tactics clicks and loadSelection, and read by
     * onSetupChanged, savePlayers and movePlayersOnField.
     */
    private int currentSchemeIndex;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment. It
	 * is used to post tile removal after an animation and is handed to every PlayerViewProvider.
	 */
	private Handler handler = new Handler();

	/**
	 * Kept so that a load or save click from inside the selection dialog can dismiss it first.
	 */
	private KioDialog dialog;

	/**
	 * Null when the storage could not be created; each selection method then returns without doing
	 * anything.
	 */
	private ISelectionStorage selectionStorage;

	/** holds all player views on field */
	private View[] playerView = new View[11];
	/** hash to find player on pitch */
	private Map<Player, View> playerViewMap = new HashMap<Player, View>();
    
	  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// A failing storage is only logged, so the screen still works with the selection features
		// switched off.
		try {
			selectionStorage = myActivity.getSelectionStorage();
		} catch (Exception e) {
			Log.w("KiO", "SelectionStorage won't be available because cannot create it",e);
			selectionStorage = null;
		}
		
		View root = setupLayout(inflater, R.layout.setup_fragment_tablet, container);
		
	
		
		View savePlayers = root.findViewById(R.id.buttonSavePlayers);
		// Every button routes back into this fragment's onClick, which tells the buttons apart by
		// id or tag.
		savePlayers.setOnClickListener(new AnimatedButtonListener(myActivity, this));
		
		// set tacticsbutton
		for(Map.Entry<String, Integer> e : TACTICS_BUTTONS.entrySet()) {
			View btn = root.findViewById(e.getValue());
			btn.setOnClickListener(new AnimatedButtonListener(myActivity, this));
			btn.setEnabled(true);
			// The scheme name in TAG_SCHEME is what onClick checks first to recognise a tactics
			// button, ahead of any id check.
			btn.setTag(R.id.TAG_SCHEME,e.getKey());
		}

        // Button_432 has no entry in TACTICS_BUTTONS, so it gets no listener and is hidden here.
        vanishView(R.id.Button_432);

		
		// A tap on empty pitch reaches onClick as R.id.field; if a badge is selected, that tap
		// deselects it.
		root.findViewById(R.id.field).setOnClickListener(this);
		root.findViewById(R.id.field).setBackgroundDrawable(new FootballfieldDrawable());
		
	
		return root;
	}
	
	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return super.getDefaultViewModelCreationExtras();
	}
	
	/**
	 * Collects the players that CurrentSetupHolder does not place on the pitch. It then passes
	 * that same list, with each position key, to fillContainerWithPlayers for the matching
	 * container.
	 */
	public void fillNotSetupPlayers() {
	
		
		List<Player> filteredPlayers = new ArrayList<Player>();
		for(Player p : players) {
			if (!CurrentSetupHolder.isPlayerSetup(p.getId())) {
				filteredPlayers.add(p);
			}
		}
		
		for(String pos : POSITION_LISTCONTAINER.keySet()) {
			ViewGroup container = (ViewGroup) getFragmentView().findViewById(POSITION_LISTCONTAINER.get(pos));
			fillContainerWithPlayers(container, pos, filteredPlayers, handler, this);
		}
		
	}
	
	/**
	 * Resets the mark circle of every pitch child to red, which removes both the green selection
	 * mark and the blue specialist marks until onSetupChanged repaints them. Every child of the
	 * field must contain a markBestPlayer view.
	 */
	private void clearAllMarkers() {
		ViewGroup field = (ViewGroup) getFragmentView().findViewById(R.id.field);
		for(int i = 0; i < field.getChildCount();i++) {
			View playerOnField = field.getChildAt(i);
			playerOnField.findViewById(R.id.markBestPlayer).setBackgroundResource(R.drawable.circle_red);
		}
	}
	/**
	 * Clearing the field first keeps repeated updateUI calls from stacking a second set of eleven
	 * badges.
	 */
	private void fillFieldWithPlayers(ViewGroup field) {
		field.removeAllViews();
		
		currentSchemeIndex = 0;
		
		// Linear search for the active scheme name. If no name matches, the index stays 0 and the
		// first scheme's positions are used.
		for (int i = 0; i < TacticsSchemeProvider.getTacticsSchemes().length;i++) {
			if (CurrentSetupHolder.tacticsScheme.equals(TacticsSchemeProvider.getTacticsSchemes()[i])) {
				currentSchemeIndex = i;
				break;
			}
		}
		
        for(int i = 0 ; i < 11; i++){            
            	
            // Slot i of the scheme's position array is paired with slot i of the setup, so both
            // lists must share the same order.
            Vector2 pos = TacticsSchemeProvider.getPlayerPositions(TacticsSchemeProvider.getTacticsSchemes()[currentSchemeIndex])[i];
            int playerId = CurrentSetupHolder.getPlayerOnPosNo(i);
            
            Player player = MyPlayersHolder.getInstance().findCachedPlayer(playerId);
            
            PlayerViewProvider pvp = new PlayerViewProvider(myActivity, getTeam(), player, handler, false);
            pvp.setPosForQ(pos);
            pvp.setLayoutResId(R.layout.player_badge_layout_small);
            
            pvp.setListener(this);
            pvp.setBig(false);
            View playerOnField = pvp.createView(getInflater());
            
            // Kept by slot so that movePlayersOnField can refill and move these same views without
            // recreating them.
            playerView[i]= playerOnField; 
            playerViewMap.put(player, playerOnField);
            
            // move player to position 
            movePlayerOnFieldToPos(field, pos, playerOnField);
            
            // Layout params are set before the view is added, so the badge is placed at its margin
            // from the start.
            field.addView(playerOnField);
        }
	}
	/**
	 * Resolves the player id stored at a position, then the cached Player for that id.
	 */
	private Player findCurrentlySetupPlayer(Vector2 pos) {
		int id = CurrentSetupHolder.findPlayerOnPos(pos);
		return MyPlayersHolder.getInstance().findCachedPlayer(id);
	}
	
	/**
	 * The tag is the id of the player on the badge; an id of 0 is still accepted as a selectable
	 * tile.
	 */
	public void clickedPlayerTile(View v) {
		Integer playerId = (Integer)v.getTag(R.id.TAG_PLAYERID);
		 
		// A non-zero id that is not in the setup belongs to a list tile, and list tiles cannot be
		// selected.
		if (playerId != 0 && !CurrentSetupHolder.isPlayerSetup(playerId)) {
			return;
		}
		
		clearAllMarkers();
		
		
		// Tapping the selected tile a second time deselects it, so a badge toggles between
		// selected and not selected.
		if (selectedPlayerTile != v) {
			selectedPlayerTile = v;
			selectedPlayerOnField = playerId;
			Log.d("KiO", "player selected: "+ selectedPlayerOnField);

			
			v.findViewById(R.id.markBestPlayer).setBackgroundResource(R.drawable.circle_green);
			
		} else {
			selectedPlayerOnField = 0;
			selectedPlayerTile = null;
			
		}			
		
		// Stops the flash on the previous best circle before a new best is searched for.
		if (bestPlayerQCircleView!=null && bestPlayerQCircleView.getAnimation() != null) {
			bestPlayerQCircleView.getAnimation().reset();
			bestPlayerQCircleView.setAnimation(null);
		};
		// Resets the best-player tracking so that updatePlayers finds a fresh maximum for the new
		// position.
		bestPlayerId=0;
		bestPlayerQ=0;
		bestPlayerQCircleView = null;
		
		// When the tile is being deselected, updatePlayersQ ignores this position because
		// selectedPlayerTile is null.
		Vector2 posOnField = (Vector2) v.getTag(R.id.TAG_POSITION);
		
		updatePlayers(posOnField);
		
		
		// Flashes only if some circle beat 0. For example, with Qs of 55, 71 and 63, bestPlayerQ
		// goes 0→55→71 and the 71 circle flashes.
		if (bestPlayerId!=0 && bestPlayerQCircleView!=null) {
			bestPlayerQCircleView.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.anim_flash_list_item));
		}
	}
	/**
	 * The pitch is scanned before the lists, and the comparison is strictly greater, so on a tie a
	 * pitch badge stays best over a listed player.
	 */
	private void updatePlayers(Vector2 posOnField) {
        
        updatePlayersQ(R.id.field,posOnField);
        
		updatePlayersQ(R.id.players_ad,posOnField); // box to manipulate AD

		updatePlayersQ(R.id.players_zm,posOnField); // box to manipulate ZM
		
		updatePlayersQ(R.id.players_ld,posOnField); // box to manipulate Ld
		updatePlayersQ(R.id.players_lm,posOnField); // box to manipulate Lm
    
		updatePlayersQ(R.id.players_gk,posOnField); // box to manipulate GK
		updatePlayersQ(R.id.players_gc,posOnField); // box to manipulate GC
		
	}
	/**
	 * Best-Q search state shared across all updatePlayersQ calls of one clickedPlayerTile; it is
	 * reset there before each search.
	 */
	private int bestPlayerId=0;
	private int bestPlayerQ=0;
	private View bestPlayerQCircleView=null;
	
	/**
	 * Refreshes every badge in one panel that has a player id tag, setting its replace button and
	 * its Q circle.
	 */
	@SuppressWarnings("unchecked")
	private void updatePlayersQ(int viewId, Vector2 posOnField) {
		ViewGroup playerPanel = (ViewGroup) getFragmentView().findViewById(viewId);
	
		for(int i = 0; i < playerPanel.getChildCount(); i++) {
			View playerBadge = playerPanel.getChildAt(i);
			if (playerBadge.getTag(R.id.TAG_PLAYERID) != null) {
			
				int playerId = (Integer)playerBadge.getTag(R.id.TAG_PLAYERID);
				Player p = MyPlayersHolder.getInstance().findCachedPlayer(playerId);
                PlayerViewProvider pvp = new PlayerViewProvider(myActivity, getTeam(), p, handler, false);
                pvp.setListener(this);
                // While a badge is selected, every other badge offers a replace button; without a
                // selection all replace buttons are hidden.
                pvp.setShowReplaceButton(selectedPlayerTile != null && playerId != selectedPlayerOnField);
                pvp.updateReplaceButton(playerBadge);
                
				                
                // Only superstitious players get the inventory's mascot bonus added to their Q.
                int mascotBonus = (p!=null && p.isSuperstitious()) ? 
                        CachedInventory.getInstance().calcMascotBonus() : 0;
                
				QCircleView q = (QCircleView) playerBadge.findViewById(R.id.PlayerQ);
			
				// With a selection, Q is computed for the selected position and compared against
				// the best so far; otherwise it is computed with no position.
				if (selectedPlayerTile != null) {
			       pvp.updateQCircle(q, posOnField, mascotBonus);
			       q.setAnimation(null);
			       if (q.getQ() > bestPlayerQ) {
			       	bestPlayerQ = q.getQ();
			       	bestPlayerId = playerId;
			       	bestPlayerQCircleView = q;
			       }
				} else {
					pvp.updateQCircle(q, null, mascotBonus);
				}
				
			}
		}
	}
	
	/**
	 * The replace button sits two levels below its tile, so the grandparent is the tile to move or
	 * remove.
	 */
	public void clickedReplaceButton(View v) {
		View playerTile = (View) v.getParent().getParent();
		int currentPlayerId = (Integer) v.getTag(R.id.TAG_PLAYERID);
		int replacedPlayer = selectedPlayerOnField;
		Log.d("KiO", "replacing " + replacedPlayer + " with " + currentPlayerId);
		
		Vector2 replacedPos = (Vector2) selectedPlayerTile.getTag(R.id.TAG_POSITION);
		// Having a setup position means the player is already on the pitch, so the two badges are
		// swapped; no position means the player comes from a list.
		Vector2 currentPos = CurrentSetupHolder.getCurrentSetup().get(currentPlayerId);
		if (currentPos != null) {
			// swap players on the field
			swapPlayersOnField(playerTile, currentPlayerId, replacedPos, currentPos);
		} else {
			// replace player from list without swap
			replacePlayerOnFieldFromList(playerTile, currentPlayerId, replacedPos);
		}
		
		
		// Runs after the selection has been cleared, so every circle falls back to the no-position
		// Q and all replace buttons are hidden.
		updatePlayers(null);

		onSetupChanged();
	}
	/**
	 * Moves a listed player onto the selected pitch slot, redraws that badge, animates the list
	 * tile away and returns the replaced player to their own list.
	 */
	public void replacePlayerOnFieldFromList(final View otherTile, int currentPlayer, Vector2 replacedPos) {
		
		// The old occupant is removed before the newcomer is placed, so only one id is held for
		// that position.
		CurrentSetupHolder.removePlayerFrom(selectedPlayerOnField);
		CurrentSetupHolder.setupPlayerOnPos(currentPlayer,replacedPos);
		
		// update selected player-field (unselect)
		selectedPlayerTile.findViewById(R.id.markBestPlayer).setBackgroundResource(R.drawable.circle_red);

		// current badge must be redrawn with new player
        Player player = MyPlayersHolder.getInstance().findCachedPlayer(currentPlayer);
        PlayerViewProvider pvp = new PlayerViewProvider(myActivity, getTeam(), player, handler, false);
        pvp.setListener(this);
        pvp.setBig(false);
        pvp.setPosForQ(replacedPos);
        // The parent of the selected tile is the badge view, which is refilled with the newcomer
        // and Q for the same position.
        pvp.fillView((View) selectedPlayerTile.getParent());
        
        Animation outAnim = AnimationUtils.loadAnimation(myActivity, R.anim.swap_list_sick_player_out);
        
        selectedPlayerTile.startAnimation(outAnim);
        
        // player picked from list must be removed from there
        Animation inAnim = AnimationUtils.loadAnimation(myActivity, R.anim.swap_list_sick_player_in);
        
        // Removal is posted through the handler, so the list tile is detached after the animation
        // callback returns rather than inside it.
        inAnim.setAnimationListener(new SimpleAnimationListener() {
        	public void onAnimationEnd(Animation animation) {
        		handler.post(new Runnable() {
        			public void run() {
        		        ((ViewGroup)otherTile.getParent()).removeView(otherTile);
        				onSetupChanged();
        			};
        		});
        	}
        });
        
        otherTile.startAnimation(inAnim);
        
		// An id of 0 means the slot was empty, so no player goes back to a list.
		if (selectedPlayerOnField != 0) {
			Player replacedP = MyPlayersHolder.getInstance().findCachedPlayer(selectedPlayerOnField);
			// The replaced player returns to the container that matches their own position.
			ViewGroup container = (ViewGroup) getFragmentView().findViewById(POSITION_LISTCONTAINER.get(replacedP.getPlayerPosition()));
			
			addPlayerTileToContainer(container, handler, this, replacedP);
		}
		
		// Clears the selection so the next onClick no longer treats a replace button as active.
		selectedPlayerOnField = 0;
		selectedPlayerTile = null;
		
		clearAllMarkers();
		
		// Stops any flashing best-player circle left over from the selection.
		if (bestPlayerQCircleView!=null && bestPlayerQCircleView.getAnimation() != null) {
			bestPlayerQCircleView.getAnimation().reset();
			bestPlayerQCircleView.setAnimation(null);
		};
	}
	


	/**
	 * Swaps two pitch players. Each badge view keeps its player but is refilled with Q for the
	 * position it is moving to, and then the two views trade places in an animation.
	 */
	public void swapPlayersOnField(View tileToSwap, int currentPlayer, Vector2 replacedPos, Vector2 currentPos) {
		// current player becomes replaced player and vice-versa
		// from tags of player field
		
		CurrentSetupHolder.setupPlayerOnPos(currentPlayer,replacedPos);
		// The id at currentPos is overwritten with the selected player, completing the exchange in
		// the shared setup.
		CurrentSetupHolder.setupPlayerOnPos(selectedPlayerOnField,currentPos);

		selectedPlayerTile.findViewById(R.id.markBestPlayer).setBackgroundResource(R.drawable.circle_red);

		// current badge must be redrawn with new player
        Player player = MyPlayersHolder.getInstance().findCachedPlayer(selectedPlayerOnField);
        PlayerViewProvider pvp = new PlayerViewProvider(myActivity, getTeam(), player, handler, false);
        pvp.setListener(this);
        pvp.setBig(false);
        pvp.setPosForQ(currentPos);
        pvp.fillView((View) selectedPlayerTile.getParent());
        
        player = MyPlayersHolder.getInstance().findCachedPlayer(currentPlayer);
        pvp = new PlayerViewProvider(myActivity, getTeam(), player, handler, false);
        pvp.setListener(this);
        pvp.setBig(false);
        pvp.setPosForQ(replacedPos);
        pvp.fillView(tileToSwap);
        
		

		// The views are moved only after both are refilled, so each shows its new Q while it
		// travels.
		swapTilesAnimated(tileToSwap, (View) selectedPlayerTile.getParent());
		
		selectedPlayerOnField = 0;
		selectedPlayerTile = null;
		
		clearAllMarkers();
	}
	
	/**
	 * TranslateAnimation moves a view only on screen, so on end each listener writes the other
	 * tile's margins into its own params to make the move stick. For example, with tile1 at
	 * (100,200) and tile2 at (300,50), tile1 shifts by (200,-150) and ends at (300,50), while
	 * tile2 ends at (100,200). Both listeners call onSetupChanged, so it runs twice.
	 */
	private void swapTilesAnimated(final View tile1, final View tile2) {
		final int x1 =  ((FrameLayout.LayoutParams)tile1.getLayoutParams()).leftMargin;
		final int x2 =  ((FrameLayout.LayoutParams)tile2.getLayoutParams()).leftMargin;
		final int y1 =  ((FrameLayout.LayoutParams)tile1.getLayoutParams()).topMargin;
		final int y2 =  ((FrameLayout.LayoutParams)tile2.getLayoutParams()).topMargin;
		
		Animation translateOutDolly = new TranslateAnimation(0, x1-x2, 0, y1-y2);
		translateOutDolly.setDuration(SWAP_ANIMATION_DURATION_MS);
		translateOutDolly.setAnimationListener(new SimpleAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tile2.getLayoutParams();
                params.leftMargin=x1;
                params.topMargin=y1;
                ((FrameLayout)tile2).setLayoutParams(params);
                tile2.setAnimation(null);
				
				onSetupChanged();
			}
		});
		
		Animation translateOut = new TranslateAnimation(0, x2-x1, 0, y2-y1);
		translateOut.setDuration(SWAP_ANIMATION_DURATION_MS);
		translateOut.setAnimationListener(new SimpleAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tile1.getLayoutParams();
                params.leftMargin=x2;
                params.topMargin=y2;
                ((FrameLayout)tile1).setLayoutParams(params);
                
                tile1.setAnimation(null);
				onSetupChanged();
			}
		});
        
        
        tile1.startAnimation(translateOut);
        tile2.startAnimation(translateOutDolly);
	}
	
	/**
	 * Compares players by reference, so it finds only the exact cached instance that is shown on a
	 * face.
	 */
	private View findFaceWithPlayer(Player p) {
		
			for(View playerOnField : playerView) {
				PlayerFaceOverlayView f = (PlayerFaceOverlayView) playerOnField.findViewById(R.id.faceImage);
				if (f != null && f.getPlayer() == p) {
					return f;
				}
			}
		
		
		return null;
	}
	/**
	 * Selection state: the selected tile, and the id of its player, where 0 means an empty slot or
	 * no selection.
	 */
	private View selectedPlayerTile;
	private int selectedPlayerOnField;
	
	/**
	 * The order of checks matters: tactics tags are tested before ids, and the replace button
	 * counts only while a tile is selected. A tap that carries a position tag selects, while a tap
	 * on bare pitch during a selection goes back through clickedPlayerTile to deselect.
	 */
	@Override
	public void onClick(final View v) {
		
		if (v.getId() == R.id.buttonSelection) {
			if (CachedInventory.getInstance().hasAssistantCoach() && selectionStorage != null) {
				dialog = DialogTools.showSelectionDlg(myActivity, selectionStorage, this);
			}
			return;
		}
		
		if (v.getTag(R.id.TAG_SCHEME) != null) { // tactics scheme button was pressed
			int before = currentSchemeIndex; 
			String schemeName = (String) v.getTag(R.id.TAG_SCHEME);
			int after = TacticsSchemeProvider.getTacticsSchemeIndex(schemeName);
			// Passes the old and new scheme names with the current setup to
			// TacticsSchemeProvider.switchScheme before the index and scheme name are updated.
			TacticsSchemeProvider.switchScheme(TacticsSchemeProvider.getTacticsSchemes()[before], TacticsSchemeProvider.getTacticsSchemes()[after], CurrentSetupHolder.getCurrentSetup());
			currentSchemeIndex = after;
			CurrentSetupHolder.tacticsScheme = schemeName;
	
			// Refills the existing badges in place for the new scheme instead of rebuilding the
			// field.
			movePlayersOnField();
			updateTacticsButtons();
			onSetupChanged();
			showTextEvent(getString(R.string.ChangeTactics)+": "+schemeName);
			return;
		}
		
		if (v.getId() == R.id.buttonLoad) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// TAG_INT holds the slot number of the dialog row that was pressed.
			int i = (Integer) v.getTag(R.id.TAG_INT);
			loadSelection(i);
			updateUI();
			return;
		}
		
		if (v.getId() == R.id.buttonSave) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			int i = (Integer) v.getTag(R.id.TAG_INT);
			saveSelection(i);
			return;
		}
		
		if (v.getId() == R.id.buttonRemove) {
			// Removal waits for a yes answer; the row's load and remove buttons are then hidden,
			// because that slot is now empty.
			DialogTools.showYesNoDialog(myActivity, getString(R.string.removeSelection), new View.OnClickListener() {
			
				public void onClick(View view) {
					int i = (Integer) v.getTag(R.id.TAG_INT);
					removeSelection(i);
					View dlg = (View)v.getParent();
					dlg.findViewById(R.id.buttonLoad).setVisibility(View.INVISIBLE);
					dlg.findViewById(R.id.buttonRemove).setVisibility(View.INVISIBLE);
					
				}
			}, null);
			return;
		}
		
		if (v.getId() == R.id.buttonSavePlayers) {
			savePlayers();
			return;
		}
		
		if (v.getId() == R.id.replace_button && selectedPlayerTile != null) {
			clickedReplaceButton(v);
			return;
		}
		
		if (v.getTag(R.id.TAG_POSITION) != null) {
			clickedPlayerTile(v);
		} else if (v.getId() == R.id.field) {
			if (selectedPlayerTile != null) {
				clickedPlayerTile(selectedPlayerTile);
			}
		}
	}

	
	/**
	 * Flashes the button of the active scheme and stops the animation on every other tactics
	 * button.
	 */
	private void updateTacticsButtons() {
		for(Map.Entry<String,Integer> tacticsEntry : TACTICS_BUTTONS.entrySet()) {
			View b = getFragmentView().findViewById(tacticsEntry.getValue());
			if (tacticsEntry.getKey().equals(CurrentSetupHolder.tacticsScheme)) {
				b.startAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.anim_flash_list_item));
			} else {
				b.setAnimation(null);
			}
		}
	}

	/**
	 * Recomputes team Q, health, specialist marks and counters from the positions of the active
	 * scheme, then shows the save button or hides it.
	 */
	protected void onSetupChanged() {
		
		String[] schemes = TacticsSchemeProvider.getTacticsSchemes();
		
		int qSum = 0;
		
		Map<Player,Vector2> currentSetup = new HashMap<Player, Vector2>();
		
		int healthSum = 0;
		int playersNum = 0;
		
		
		for(Vector2 pos : TacticsSchemeProvider.getPlayerPositions(schemes[currentSchemeIndex])) {
			Player p = findCurrentlySetupPlayer(pos);
			
			if (p != null) {
				// Each player's Q is rounded before it is summed, so the team figure is built from
				// whole numbers.
				int playerQ = (int) Math.round(PlayerQCalculator.calculatePlayerGameQuality(myActivity, p, pos));
				playersNum++;
				qSum += playerQ;
				healthSum += p.getHealth();
				
				currentSetup.put(p, pos);
			}
			
		}
		
		// Divides by 11 however many slots are filled, so empty slots count as zero. For example,
		// 10 players summing 700 give round(63.6) = 64.
		final int TEAM_Q = (int) Math.round(qSum / 11.);
		// Health is averaged the same way: 10 players with 90 health each give round(900/11) = 82.
		final int TEAM_HEALTH = Math.round((healthSum * 1.f /11f));
		
		myActivity.updateTeamQ(TEAM_Q);
		
		// mark effective specialists on field
		Vector2[] pos = TacticsSchemeProvider.getPlayerPositions(schemes[currentSchemeIndex]);
		for(Vector2 schemePos : pos) {
			Player p = findCurrentlySetupPlayer(schemePos);
			if (p != null) {
				View v = playerViewMap.get(p);
				if (v != null) {
					View markView = v.findViewById(R.id.markBestPlayer);
					// Each mark is reset to red first, so a player who is no longer an effective
					// specialist loses the blue mark.
					markView.setBackgroundResource(R.drawable.circle_red);
		            if (SpecialistRating.isSpecialistEffective(currentSetup, schemes[currentSchemeIndex], p, schemePos)) {
		            	markView.setBackgroundResource(R.drawable.circle_blue);
		            }
				}
			}
		}
		
		updateSpecialistRating(currentSetup);
		
		// check u21,o32,superstars
		updateU21Info(currentSetup);
		updateO32Info(currentSetup);
		updateSuperstarsInfo(currentSetup);
		
		// Saving is offered only when the game state allows it for this Q and health, Q is not 0,
		// and all 11 positions are filled.
		if (myActivity.getGameState().maySaveSquad(TEAM_Q, TEAM_HEALTH) && TEAM_Q!=0 && playersNum == 11) {
			showView(R.id.buttonSavePlayers);
		} else {
			hideView(R.id.buttonSavePlayers);
		}
	}
	
	
	/**
	 * The box is looked up in the activity and may be absent. Six or more over-32 players show
	 * blue, fewer show yellow.
	 */
	private void updateO32Info(Map<Player, Vector2> currentSetup) {
		TextView o32Box = (TextView) myActivity.findViewById(R.id.TextO32);
		if (o32Box != null) {
			int numO32Players = CurrentSetupHolder.countSetupO32Players(currentSetup.keySet());
			
			o32Box.setText(getString(R.string.o32)+": " + numO32Players);
			o32Box.setTextColor(numO32Players >= 6 ? GUITools.KIO_BLUE_INT : GUITools.KIO_YELLOW_INT);
		}
	}

	/**
	 * Same lookup as the over-32 box; six or more under-21 players show blue, fewer show yellow.
	 */
	private void updateU21Info(Map<Player, Vector2> currentSetup) {
		TextView u21Box = (TextView) myActivity.findViewById(R.id.TextU21);
        if(u21Box!=null){
            int numU21Players = CurrentSetupHolder.countSetupU21Players(currentSetup.keySet());
            u21Box.setText("U21: " + numU21Players);
            u21Box.setTextColor(numU21Players >= 6 ? GUITools.KIO_BLUE_INT : GUITools.KIO_YELLOW_INT);
        }
	}

	/**
	 * More than three superstars turn the count red; three or fewer show green.
	 */
	private void updateSuperstarsInfo(Map<Player, Vector2> currentSetup) {
		// check number of superstars
		TextView superstarBox = (TextView) myActivity.findViewById(R.id.TextSuperstar);
		if (superstarBox != null) {
			int superstars = CurrentSetupHolder.countSetupSuperstars(currentSetup.keySet());
			
			superstarBox.setText(""+superstars);
			superstarBox.setTextColor(superstars > 3 ? GUITools.KIO_RED_INT : GUITools.KIO_GREEN_INT);
		}
	}

	
	/**
	 * Shows the activity's specialist rating for this setup under the active scheme.
	 */
	private void updateSpecialistRating(Map<Player, Vector2> currentSetup) {
		String[] schemes = TacticsSchemeProvider.getTacticsSchemes();
		TextView tf = (TextView) getFragmentView().findViewById(R.id.TextSpecialistRating);
		final int SPEC_RATING = myActivity.calculateNewSpecialistRating(currentSetup, schemes[currentSchemeIndex]);
		tf.setText(Integer.toString(SPEC_RATING));
	}
	
	
	
	 /**
	  * Runs in the background. Every cached player's field position is cleared, then rewritten
	  * from the current setup, so only placed players carry a position when the whole roster is
	  * uploaded.
	  */
	 private void savePlayers() {
	    	executeInBackground(new Runnable() {
				
				public void run() {
					try {
							// set currently setup position to current team
							Collection<Player> newSetup = new HashSet<Player>();
							
							// Stores the scheme on screen as the one sent with the squad.
							CurrentSetupHolder.tacticsScheme = TacticsSchemeProvider.getTacticsSchemes()[currentSchemeIndex];
							
							// load new positions
							for (Vector2 pos : TacticsSchemeProvider.getPlayerPositions(CurrentSetupHolder.tacticsScheme)) {
								Player p = findCurrentlySetupPlayer(pos);
								if (p != null) {
									newSetup.add(p);
								}
							}
							
							// Clearing every player first keeps players who were dropped from
							// uploading a stale position.
							for(Player p : MyPlayersHolder.getInstance().getCachedPlayers()) {
								p.removeFromField();
							}
						    
							for(Map.Entry<Integer, Vector2> e: CurrentSetupHolder.getCurrentSetup().entrySet()) {
					    			Player p = MyPlayersHolder.getInstance().findCachedPlayer(e.getKey());
					    			if (p != null) {
					    				p.setPositionOnField(e.getValue());
					    			}
					    	}
					    	
					    
							// save team via web service
							List<Player> players = TeamCsvWebservice.getInstance().saveSquad(LoginTokenProvider.get(), MyPlayersHolder.getInstance().getCachedPlayers(), CurrentSetupHolder.tacticsScheme);
							
							// The cache is replaced only when the service returns a non-empty
							// list; otherwise the local players are kept.
							if (players != null && players.size() > 0) {
								MyPlayersHolder.getInstance().setPlayers(players);
							}
					    	
					    	// The fragment may have been detached while the request ran, so
					    	// nothing that needs it is touched after that.
					    	if (!isAdded()) return;
					    
					    	// display error or success
							int count = MyPlayersHolder.getInstance().countSetupPlayers();
							// Success needs both a response and exactly 11 setup players counted
							// after the cache update.
							if (count == 11 && players != null) {
								showTextEvent(getString(R.string.setup_successful));
								
							} else {
								Log.w("KiO", "bad setup: "+count);
								showError(R.string.setup_not_successful);
							}
				        
					} catch (ConnectivityException e) {
						Log.e("exception", e.getLocalizedMessage());
						// A connectivity failure shows its own error text, distinct from a bad
						// setup.
						showError(R.string.setup_not_successful_exception);
						return;
					}
				}
			});
	    	
	    }
	

	/**
	 * Reuses the eleven views from fillFieldWithPlayers, so that method must have run first;
	 * playerViewMap is not updated here.
	 */
	private void movePlayersOnField() {
		final ViewGroup field = (ViewGroup) getFragmentView().findViewById(R.id.field);
        
        for(int i = 0 ; i < 11; i++){            
            	
        	Vector2 pos = TacticsSchemeProvider.getPlayerPositions(TacticsSchemeProvider.getTacticsSchemes()[currentSchemeIndex])[i];
        	
        	int playerId = CurrentSetupHolder.getPlayerOnPosNo(i);
        	Player p = MyPlayersHolder.getInstance().findCachedPlayer(playerId);
        	PlayerViewProvider pvp = new PlayerViewProvider(myActivity, getTeam(), p, handler, false);
        	pvp.setPosForQ(pos);
        	pvp.setLayoutResId(R.layout.player_badge_layout_small);
        	pvp.setListener(this);
        	pvp.setBig(false);
        	pvp.fillView(playerView[i]);
        		
        	movePlayerOnFieldToPos(field, pos, playerView[i]);
        	
        }
	}
	/**
	 * Maps scheme coordinates to margins on the field: x = width·(pos.x+0.8)/2 + scale(15), and y
	 * = height·(0.6−pos.y)/1.9 − scale(10). For example, with a width of 1000 and pos.x 0, the
	 * left margin is 400 plus scale(15); a larger pos.y places the badge higher.
	 */
	private void movePlayerOnFieldToPos(ViewGroup field, Vector2 pos, View playerOnField) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(scale(80),scale(80));
		int width = field.getWidth();
		int height = field.getHeight();
	    int x = (int) Math.round(width * ((pos.x + 1. - .2) / 2.)) + scale(15);
	    int y = (int) Math.round(height * ((1. - pos.y - .4) / 1.9)) - scale(10);
	
	    lp.leftMargin = x;
	    lp.topMargin = y;
	    lp.gravity = Gravity.TOP;
	    playerOnField.setLayoutParams(lp);
	}
    
    /**
     * The setup is built from the players only when none exists, so edits made on this screen
     * survive later updates.
     */
    @Override
    protected void update() {
    	players = MyPlayersHolder.getInstance().getCachedPlayers();
    
    	if (!CurrentSetupHolder.hasSetup()) {
    		CurrentSetupHolder.loadSetupFromPlayers(players);
    	}
    	super.update();
    }
    
    
	/**
	 * The lists are filled before the field. The field rebuild must precede onSetupChanged, which
	 * finds badges through playerViewMap.
	 */
	@Override
	protected void updateUI() {
	       // fill not-part of field players
        fillNotSetupPlayers();
    
        fillFieldWithPlayers((ViewGroup)getFragmentView().findViewById(R.id.field));
	      
        
        // tactics
        updateTacticsButtons();
        
	        // if user cached inventory has assistant coach buy selections
	        View load = getFragmentView().findViewById(R.id.buttonSelection);
	        // The selection button appears only with an assistant coach; otherwise it is removed
	        // from layout.
	        if (CachedInventory.getInstance().hasAssistantCoach()) {
	        	load.setVisibility(View.VISIBLE);
	        	load.setOnClickListener(new AnimatedButtonListener(myActivity, this));
	        } else {
	        	load.setVisibility(View.GONE);
	        }
	        
	        
	        myActivity.hideBeforeMatchEventBox();
	        
	    	onSetupChanged();
			
			// Warns if fewer than 11 players count as set up; the counter Q has already been
			// shown.
			if (MyPlayersHolder.getInstance().countSetupPlayers() < 11) {
				Log.w(getClass().getSimpleName(), "not 11 players but "+ MyPlayersHolder.getInstance().countSetupPlayers());
				DialogTools.showSecretaryDialog(myActivity, getString(R.string.bad_setup), getString(R.string.okminuscolon));
			}
			super.updateUI();
	}
	
	@Override
    public void onNotificationMessage(Message msg) {
        // Messages can arrive after the fragment has detached from its activity.
        if (myActivity == null) return;
        
        // GOTO_BEFORE_MATCH is only logged here, so the base handling is skipped while this screen
        // is shown.
        if (msg.what == EventType.GOTO_BEFORE_MATCH) {
            Log.d("KiO", "before match on setup fragment: registering own update handler");
        } else {
            super.onNotificationMessage(msg);
        }
    }
    
	@Override
	public void onPause() {
		// Restores the before-match event box that updateUI hid.
		myActivity.showBeforeMatchInEventBox();
		super.onPause();
	}
	
	/**
	 * Closes the storage opened in onCreateView, if it was created.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (selectionStorage != null) {
			selectionStorage.close();
		}
	}
	
	private void removeSelection(int i) {
		if (selectionStorage == null) return;
		
		selectionStorage.removeSelectionInfo(i);
	}



	/**
	 * Stores the current id-to-position map and scheme under slot i; ids missing from the cache
	 * are skipped.
	 */
	private void saveSelection(int i) {	
		if (selectionStorage == null) return;
		
		Collection<SelectionInfo> szs = new HashSet<SelectionInfo>();
		
		Log.d("KiO", "saving selection " +i);
		
		for(Map.Entry<Integer, Vector2> e : CurrentSetupHolder.getCurrentSetup().entrySet()) {
			Player p = MyPlayersHolder.getInstance().findCachedPlayer(e.getKey());
			if (p != null) {
				szs.add(new SelectionInfo(p.getId(), e.getValue().x, e.getValue().y));
			}
		}
		
		selectionStorage.saveSelectionInfo(i, szs, CurrentSetupHolder.tacticsScheme);
	}

	/**
	 * An empty slot returns before the current setup is cleared, so loading nothing changes
	 * nothing.
	 */
	private void loadSelection(int i) {
		if (selectionStorage == null) return;
		
		Collection<SelectionInfo> szs = selectionStorage.loadSelectionInfo(i);
		if (szs.isEmpty()) return;
	
   	 	CurrentSetupHolder.clearCurrentSetup();
   	 	
   	 	Log.d("KiO", "loading selection " +i);
   		CurrentSetupHolder.tacticsScheme = selectionStorage.loadSelectionScheme(i);
   		
   	     String[] schemes = TacticsSchemeProvider.getTacticsSchemes();
   	     // If the saved scheme is not found, currentSchemeIndex keeps its previous value.
   	     for (int ii = 0; ii < schemes.length;ii++) {
   	    	 if (CurrentSetupHolder.tacticsScheme.equals(schemes[ii])) {
   	    		 currentSchemeIndex = ii;
   	    		 break;
   	    	 }
   	     }
   	     
   	     
		for(SelectionInfo sz : szs) {
			Player p = MyPlayersHolder.getInstance().findCachedPlayer(sz.getPlayerId());
			if (p != null) {
				// Only players with a transfer fee of 0 are placed at their saved position.
				if (p.getCurrentTransferFee() == 0) {
					p.setPositionOnField(new Vector2(sz.getX(), sz.getY()));
					CurrentSetupHolder.setupPlayerOnPos(p.getId(), p.getPositionOnField());
					Log.d("KiO", "set player " + p + " to " + sz.getX() + "/" + sz.getY());
				} else {
					// For other players, id 0 is registered at their existing field position
					// instead of the saved one.
					CurrentSetupHolder.setupPlayerOnPos(0, p.getPositionOnField());
					
				}
				
			}
		}
		
		// Recomputes the figures only; onClick calls updateUI afterwards to redraw the views.
		onSetupChanged();
	}



}
