/*
 * Lets the user place eleven players on a football-field layout and save the result. The shared
 * CurrentSetupHolder map from player id to field position holds the setup. updateUI seeds it from
 * the cached players, and setupGrid, through checkWidthAndLayout, builds one draggable tile per
 * scheme slot from it. Dragging, the replace-player dialog, scheme switches and stored selections
 * all edit that map and then call updateAfterChange, which recomputes strength, health and labels.
 * Saving copies the map onto the Player objects and sends the squad to the server on a background
 * thread, posting results back through the Handler.
 */
package de.elvevio.android.kickitout;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvevio.android.kickitout.adapter.TacticsSchemeViewAdapter;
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
import de.elvevio.android.kickitout.view.FootballfieldDrawable;
import de.elvevio.android.kickitout.view.PlayerFaceOverlayView;
import de.elvevio.android.kickitout.view.SmallFBSpinner;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.storage.ISelectionStorage;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.FaceBitmapProducer;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.transport.ConnectivityException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Activity for placing the players of the squad on the field
 * according to a tactics scheme and saving the setup.
 */
public class SetupSquadActivity extends BaseKickitoutActivity implements OnClickListener, OnLongClickListener, OnTouchListener, OnItemClickListener {

	/**
	 * Keys are the PlayerFaceOverlayView of each tile and values the inflated tile that contains
	 * it; the map is cleared and refilled on every layout pass, and the listeners receive the key
	 * view, so it maps an event back to its tile.
	 */
	private Map<View, View> draggableViews=new HashMap<View, View>();
	/**
	 * Rounded average match quality over eleven slots, recomputed in updateAfterChange and checked
	 * before saving.
	 */
	private int currentStrength=0;
	/**
	 * Index into availableTacticSchemes; several methods call get with it, so it must stay inside
	 * the list's range.
	 */
	private int currentSchemeIndex=0;
	
	private SmallFBSpinner spinnerTacticScheme;
    protected ImageButton buttonSave;
    private ImageButton buttonAssistantCoach;
    public int seconds;
	/**
	 * Created with the activity, so its posts run on the thread that built it; background code
	 * uses it to show dialogs and toasts, and setupGrid uses it to defer the layout.
	 */
	private Handler handler=new Handler();
	/**
	 * Tile armed by onLongClick and cleared on touch up or cancel; onTouch acts only on events for
	 * this tile.
	 */
	private View draggingView;
	/**
	 * Tile position when the drag started; after a drop the tile returns here, because a drop
	 * swaps players between tiles rather than moving tiles.
	 */
	private int startX,startY;
	private ISelectionStorage selectionStorage;
	/**
	 * Rounded average health over eleven slots, passed with currentStrength to maySaveSquad.
	 */
	private int averageHealth;
	/**
	 * Empty until onCreate or update fills it; every scheme index and the spinner adapter read
	 * from it.
	 */
	private List<String> availableTacticSchemes=new ArrayList<String>();

	/**
	 * Compares players by reference, not equals, and returns null when no tile shows the given
	 * player.
	 */
	private PlayerFaceOverlayView findOverlayForPlayer(Player player) {
	    PlayerFaceOverlayView result=null;
	    for (View overlayView : draggableViews.keySet()) {
	        PlayerFaceOverlayView o=(PlayerFaceOverlayView) overlayView;
	        if (player==o.getPlayer()) {
	            result=o;
	            break;
	        }
        }
	    return result;
	}
	
	private void loadSelection(int selectionNumber) {
		if (selectionStorage==null) return;
		Collection<SelectionInfo> selection=selectionStorage.loadSelectionInfo(selectionNumber);
		// An empty stored selection returns before anything is cleared, so the current setup stays
		// as it was.
		if (selection.isEmpty()) return;
	
		// Every cached player leaves the field and the setup is cleared first, so players missing
		// from the stored selection end up unplaced.
		for (Player player: MyPlayersHolder.getInstance().getCachedPlayers()) {
			player.removeFromField();
		}
		CurrentSetupHolder.clearCurrentSetup();
		Log.d("KiO","loading selection "+selectionNumber);
		CurrentSetupHolder.tacticsScheme=selectionStorage.loadSelectionScheme(selectionNumber);
		for (SelectionInfo selectionInfo : selection) {
			Player p=MyPlayersHolder.getInstance().findCachedPlayer(selectionInfo.getPlayerId());
			if (p==null) continue;
			
			// Only players with a zero transfer fee and health of at least 29 go to their stored
			// coordinates; any other stored player registers id 0, which this class also uses for
			// an empty slot, at the position getPositionOnField reports.
			if (p.getCurrentTransferFee()==0 && p.getHealth()>=29) {
				p.setPositionOnField(new Vector2(selectionInfo.getX(),selectionInfo.getY()));
				CurrentSetupHolder.setupPlayerOnPos(p.getId(),p.getPositionOnField());
				Log.d("KiO","set player "+p+" to "+selectionInfo.getX()+"/"+selectionInfo.getY());
			} else {
				CurrentSetupHolder.setupPlayerOnPos(0,p.getPositionOnField());
			}
		}
		
	}

	private boolean moveToPosition(View dragging, LayoutParams params) {
		// Hit testing uses the centre of the dragged tile: with leftMargin 100 and width 66,
		// xCenter is 133, which lies inside a tile whose leftMargin is 120 and width 66 (120 to
		// 186, both ends excluded).
		int xCenter=params.leftMargin+dragging.getWidth()/2;
		int yCenter=params.topMargin+dragging.getHeight()/2;
		// The first tile containing the centre wins and only one swap happens per drop.
		for (View t : draggableViews.values()) {
			if (t==dragging) continue;
			LayoutParams ptop=(LayoutParams)t.getLayoutParams();
			if (xCenter>ptop.leftMargin && xCenter<ptop.leftMargin+t.getWidth()) {
				if (yCenter>ptop.topMargin && yCenter<ptop.topMargin+t.getHeight()) {
					PlayerFaceOverlayView pic=(PlayerFaceOverlayView) t.findViewById(R.id.faceOverlay);
					
					if (pic!=null && pic.getPlayer()!=null) {
						// The target's player is removed before the dragged player takes the
						// target's position, so no id is left on two positions.
						CurrentSetupHolder.removePlayerFrom(pic.getPlayer().getId());
					}
					PlayerFaceOverlayView draggingLayer=(PlayerFaceOverlayView) dragging.findViewById(R.id.faceOverlay);
					if (draggingLayer!=null && draggingLayer.getPlayer()!=null) {
						// The two players trade field positions; an empty target passes id 0 back
						// to the dragged tile's slot.
						CurrentSetupHolder.setupPlayerOnPos(draggingLayer.getPlayer().getId(), pic.getPositionOnField());
						
						Player tmppl=pic.getPlayer();
						if (tmppl!=null) {
							CurrentSetupHolder.setupPlayerOnPos(tmppl.getId(),new Vector2(draggingLayer.getPositionOnField().x,draggingLayer.getPositionOnField().y));
						} else {
							CurrentSetupHolder.setupPlayerOnPos(0,new Vector2(draggingLayer.getPositionOnField().x,draggingLayer.getPositionOnField().y));
						}
						// Overlay players, faces and tile backgrounds are swapped too, while the
						// tiles themselves keep their screen positions.
						pic.setPlayer(draggingLayer.getPlayer());
						fillImageViewWithFace(draggingLayer.getPlayer(), t);
						if (isKng()) {
							setBackgroundForTile(draggingLayer.getPlayer(),t);
						}
						draggingLayer.setPlayer(tmppl);
						fillImageViewWithFace(tmppl, dragging);
						if (isKng()) {
							setBackgroundForTile(tmppl,dragging);
						}
						
						draggingLayer.setBackgroundColor(getResources().getColor(R.color.kio_yellow));
						pic.setBackgroundColor(getResources().getColor(R.color.kio_yellow));
						
						if (tmppl!=null) {
							// Match quality is recomputed from the updated setup map; an overlay
							// left without a player keeps its previous value.
							draggingLayer.setMatchQ((int) Math.round(PlayerQCalculator.calculatePlayerGameQuality(this, tmppl, CurrentSetupHolder.getCurrentSetup().get(tmppl.getId()))));
						}
						pic.setMatchQ((int) Math.round(PlayerQCalculator.calculatePlayerGameQuality(this, pic.getPlayer(), CurrentSetupHolder.getCurrentSetup().get(pic.getPlayer().getId()))));
						
						
						updateAfterChange();
						return true;
					}									
				}
			}
		}
		// False when the centre lands on no other tile or the dragged overlay has no player.
		return false;
	}


	private void removeSelection(int number) {
		// Without selection storage there is nothing to remove.
		if (selectionStorage==null) return;
		selectionStorage.removeSelectionInfo(number);
	}
	
	private void saveSelection(int number) {
		if (selectionStorage==null) return;
		Collection<SelectionInfo> selection=new HashSet<SelectionInfo>();
		Log.d("KiO","saving selection "+number);
		// Each setup entry whose id matches a cached player becomes a SelectionInfo; empty slots
		// with id 0 and unknown ids are skipped.
		for (Map.Entry<Integer, Vector2> entry : CurrentSetupHolder.getCurrentSetup().entrySet()) {
			Player player=MyPlayersHolder.getInstance().findCachedPlayer(entry.getKey());
			if (player==null) continue;
			selection.add(new SelectionInfo(player.getId(),
					entry.getValue().x,
					entry.getValue().y));
		}
		// The selection is stored together with the current scheme name, which loadSelection
		// restores.
		selectionStorage.saveSelectionInfo(number, selection, CurrentSetupHolder.tacticsScheme);
	}

	private void saveSetupToPlayers() {
		Log.d("KiO","saving setup to players");
		// All players are cleared first so that anyone absent from the setup map ends up off the
		// field; the players updated here are the ones saveSetupOnServer sends.
		for (Player player : MyPlayersHolder.getInstance().getCachedPlayers()) {
			player.removeFromField();
		}
		for (Map.Entry<Integer, Vector2> entry : CurrentSetupHolder.getCurrentSetup().entrySet()) {
			Player player=MyPlayersHolder.getInstance().findCachedPlayer(entry.getKey());
			if (player==null) continue;
			player.setPositionOnField(entry.getValue());
		}
	}

	/**
	 * sets background and visiblility of face depending
	 * on whether player is set up on that tile.
	 */
	private void setBackgroundForTile(Player player, View tile) {
		if (player!=null) {
	    	tile.findViewById(R.id.barBackground).setBackgroundResource(R.drawable.panel_barbackground);
	    	tile.findViewById(R.id.playerFaceView).setVisibility(View.VISIBLE);
		} else {
	    	tile.findViewById(R.id.barBackground).setBackgroundResource(R.drawable.rahmen_feld);
	    	tile.findViewById(R.id.playerFaceView).setVisibility(View.GONE);
		}
	}

	private void setupPlayersInLayout() {
	    // A scheme that is not in the list falls back to the first entry, as in updateUI.
	    currentSchemeIndex=availableTacticSchemes.indexOf(CurrentSetupHolder.tacticsScheme);
	    if (currentSchemeIndex==-1) {
	        currentSchemeIndex=0;
	    }
		Log.i("KiO","tactics scheme is: "+currentSchemeIndex + "=" + CurrentSetupHolder.tacticsScheme);

		FrameLayout root = (FrameLayout) findViewById(R.id.rootContainer);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		root.removeAllViews();
		draggableViews.clear();
		// Builds exactly eleven tiles, taking slot i's position from the scheme and its player
		// from getPlayerOnPosNo(i).
		for (int i=0;i<11;i++) {
			Vector2 pos=TacticsSchemeProvider.getPlayerPositions(CurrentSetupHolder.tacticsScheme)[i];
			int playerId=CurrentSetupHolder.getPlayerOnPosNo(i);
			// A slot without a matching cached player gets a null player and is shown as an empty
			// tile.
			Player player = MyPlayersHolder.getInstance().findCachedPlayer(playerId);
						
			// add a player picture
			View tile = inflater.inflate(R.layout.layout_player_picture, null);

			fillImageViewWithFace(player, tile);

			PlayerFaceOverlayView faceView=(PlayerFaceOverlayView) tile.findViewById(R.id.faceOverlay);

			faceView.setPlayer(player);
			faceView.setShowFlags(true);

			faceView.setPositionOnField(pos);
			if (isKng()) {
				faceView.setDrawSpecialistAbbr(false);
				if (player!=null && player.isSuperstitious()) {
					tile.findViewById(R.id.iconSuperstitious).setVisibility(View.VISIBLE);
				} else {
					tile.findViewById(R.id.iconSuperstitious).setVisibility(View.GONE);
				}
			} else {
				faceView.setDrawSpecialistAbbr(true);
			}
			
			if (player!=null) {
				faceView.setMatchQ((int) Math.round(PlayerQCalculator.calculatePlayerGameQuality(this, player, pos)));
			} else {
				Log.d("KiO","no player found for pos "+pos);
			}
			
			setBackgroundForTile(player, tile);
			
			// The overlay, not the tile, receives click, long-click and touch events, which is why
			// draggableViews is keyed by overlay.
			faceView.setLongClickable(true);
			faceView.setHapticFeedbackEnabled(true);
			faceView.setOnClickListener(this);
			faceView.setOnLongClickListener(this);
			faceView.setOnTouchListener(this);
			faceView.setShowName(true);
			
			// Positions depend on the container's size, which is why checkWidthAndLayout waits for
			// a non-zero width.
			int fmWidth=root.getWidth();
			int fmHeight=root.getHeight();
			int imageSize = scale(66);
			// With width 1000, imageSize 66 and pos.x 0: (0+1)*1000*0.45 - 16.5 = 433.5, rounded
			// to 434. For y, pos.y 1 gives a top margin of 0, while pos.y 0 with height 800 gives
			// 734*0.45 = 330.3, so 330; larger y sits higher on screen.
			int startX = (int) Math.round((pos.x+1.0)*fmWidth*.45-imageSize*.25);
			int startY = (int) Math.round((1.0-pos.y)*(fmHeight-imageSize)*.45);
			
			LayoutParams layoutParams=new LayoutParams(imageSize, imageSize);
			layoutParams.leftMargin=startX;
			layoutParams.topMargin=startY;
			root.addView(tile, layoutParams);
			
			GUITools.scaleViewAndChildren(tile);

			draggableViews.put(faceView, tile);
		}

        // Keeps the spinner in step with the scheme index computed above.
        spinnerTacticScheme.setSelection(currentSchemeIndex);

        TextView tv=(TextView) findViewById(R.id.gameStrength);
        GUITools.setTypeface(tv, getAssets());
        GUITools.playMoveInRightAnim(this, tv);

		tv = (TextView) findViewById(R.id.labelU21);
		GUITools.setTypeface(tv, getAssets());
        
		tv = (TextView) findViewById(R.id.labelO32);
		GUITools.setTypeface(tv, getAssets());

		tv = (TextView) findViewById(R.id.labelSuperstar);
		GUITools.setTypeface(tv, getAssets());

		tv = (TextView) findViewById(R.id.labelSpecialism);
		GUITools.setTypeface(tv, getAssets());
		
		tv = (TextView) findViewById(R.id.labelFormationKnowledge);
		GUITools.setTypeface(tv, getAssets());
		
        // Statistics and the save button are refreshed once all tiles exist.
        updateAfterChange();
	}

	public void checkWidthAndLayout() {
		FrameLayout root = (FrameLayout) findViewById(R.id.rootContainer);
		// Before the first layout pass the width is 0 and nothing is built; no retry is scheduled
		// here.
		if (root.getWidth()>0) {
			setupPlayersInLayout();
		}
	}

    /**
     * copy face picture to imageview.
     * 
     * The face is generated asynchronously and set
     * as the image when ready.
     */
    public void fillImageViewWithFace(final Player player, View playerView) {
    	// Without team colours the image is left untouched.
    	if (team==null) return;
        ImageView img = (ImageView)playerView.findViewById(R.id.playerFaceView);
        String leftColor = team.get("color1");
        String rightColor = team.get("color2");
    	if (player!=null) {
    		// this is used to make sure only the latest image
    		// set to an image view is the one that is rendered
    		// after the async job.
    		img.setTag(R.id.tag_id, player.getId());
    		// Players whose position is GOAL get the two team colours in reverse order.
    		if ("GOAL".equals(player.getPlayerPosition())) {
    		    FaceBitmapProducer.fillFaceAsyncMini(this,img, handler, player.getId(), player.getFace(), 
    		        rightColor,leftColor);    
    		} else {
    		    FaceBitmapProducer.fillFaceAsyncMini(this,img, handler, player.getId(), player.getFace(), 
                    leftColor,rightColor);
    		}            
        } else {
            img.setImageResource(R.drawable.default_player_image);
        }
    }

	@Override
	public void onClick(View v) {
	    // The spinner reports changes through setOnSpinListener(this), so the spinner itself
	    // arrives here.
	    if (v.equals(spinnerTacticScheme)) {
	    	int newSchemeIndex=spinnerTacticScheme.getSelection();
	    	
	    	// switchScheme must run while currentSchemeIndex still names the old scheme, so the
	    	// index is updated only afterwards.
	    	TacticsSchemeProvider.switchScheme(availableTacticSchemes.get(currentSchemeIndex), availableTacticSchemes.get(newSchemeIndex) , CurrentSetupHolder.getCurrentSetup());
	    	currentSchemeIndex=newSchemeIndex;
	    	CurrentSetupHolder.tacticsScheme=availableTacticSchemes.get(newSchemeIndex);
	        setupPlayersInLayout();
	    } else if (v.getId()==R.id.buttonLoad) {
	    	if (dialog!=null && dialog.isShowing()) dialog.dismiss();
	        // Load and save buttons carry the selection number in the TAG_INT tag; loading
	        // rebuilds the tiles immediately.
	        loadSelection((Integer) v.getTag(R.id.TAG_INT));
	        setupPlayersInLayout();
	    } else if (v.getId()==R.id.buttonSave) {
	    	if (dialog!=null && dialog.isShowing()) dialog.dismiss();
	        saveSelection((Integer) v.getTag(R.id.TAG_INT));
	    } else if (v.getId()==R.id.buttonRemove) {
	        final int number=(Integer) v.getTag(R.id.TAG_INT);
	        
	        // The load button next to the remove button in the same parent is hidden together with
	        // it once the selection is deleted.
	        final View loadSave=((View) v.getParent()).findViewById(R.id.buttonLoad);
	        DialogTools.showYesNoDialog(this, getString(R.string.formation_save_delete_question), 
	                new OnClickListener() {
	                @Override
	                public void onClick(View button) {
	                    removeSelection(number);
	                    loadSave.setVisibility(View.INVISIBLE);
	                    v.setVisibility(View.INVISIBLE);
	                }
	        }, null);
	    } else {
			// Any other view, such as a face overlay, opens the replace-player dialog through an
			// animated wrapper that is triggered at once with the clicked view.
			hideTutorialOverlay();
			OnClickListener replaceListener=createAnimatedParentViewClickListener(new Runnable() {
				@Override
				public void run() {
					if (v instanceof PlayerFaceOverlayView) {
						PlayerFaceOverlayView playerFaceOverlayView = (PlayerFaceOverlayView) v;
						if (playerFaceOverlayView.getPlayer() != null) {
							// The target position stays in gameState so onItemClick or a later
							// updateUI can place the chosen player there; an occupied slot takes
							// its position from the setup map, an empty one from the overlay, with
							// id 0.
							gameState.targetPosition = CurrentSetupHolder.getCurrentSetup().get(playerFaceOverlayView.getPlayer().getId());
							DialogTools.showReplacePlayerDialog(SetupSquadActivity.this, playerFaceOverlayView.getPlayer().getId(), gameState.targetPosition, SetupSquadActivity.this);
						} else {
							gameState.targetPosition = playerFaceOverlayView.getPositionOnField();
							DialogTools.showReplacePlayerDialog(SetupSquadActivity.this, 0, gameState.targetPosition, SetupSquadActivity.this);
						}
					}
				}
			});
			replaceListener.onClick(v);
		}
	}
	
	public void onClickSave(View view) {
		// The button stays disabled until updateUI re-enables it, also when the save check below
		// fails.
		view.setEnabled(false);
		hideTutorialOverlay();

		GUITools.playButtonAnim(getBaseContext(), view);
		// Saving needs maySaveSquad to accept the current strength and health and a non-zero
		// strength.
		if (gameState.maySaveSquad(currentStrength, averageHealth) && currentStrength!=0) {
			DialogTools.doWithProgressDialog(this, getResources().getString(R.string.msg_saving), (Runnable)() -> saveSetup());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.playerpositionsonfield);
	    
	    FrameLayout root = (FrameLayout) findViewById(R.id.rootContainer);
	    root.setBackgroundDrawable(new FootballfieldDrawable());
	    // May be null; every selection method checks for that before using it.
	    selectionStorage=getSelectionStorage();
	    
        spinnerTacticScheme = (SmallFBSpinner) findViewById(R.id.spinnerTacticScheme);
		spinnerTacticScheme.setOnSpinListener(this);
		
		buttonSave = (ImageButton) findViewById(R.id.buttonSave);
		// Hidden until updateAfterChange finds eleven placed players and an accepted squad.
		buttonSave.setVisibility(View.INVISIBLE);
		buttonSave.setOnClickListener(SetupSquadActivity.this::onClickSave);

		
		buttonAssistantCoach = (ImageButton) findViewById(R.id.buttonAssistantCoach);
		// Shown when an assistant coach is owned or isKng is true, the same gate showSelectionDlg
		// checks.
		buttonAssistantCoach.setVisibility(CachedInventory.getInstance().hasAssistantCoach() || isKng() ? View.VISIBLE : View.GONE);
		buttonAssistantCoach.setOnClickListener(createAnimatedClickListener(this::showSelectionDlg));


        if (isKng()) {
        	hideView(R.id.layoutSpecMaraMax);
        	showView(R.id.layoutSpecKng);
        } else {
        	showView(R.id.layoutSpecMaraMax);
        	hideView(R.id.layoutSpecKng);
        	// Outside the isKng case the scheme list is set right away from the provider;
        	// otherwise it stays empty until update fills it.
        	availableTacticSchemes=Arrays.asList(TacticsSchemeProvider.getTacticsSchemes());
        }

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (selectionStorage!=null) selectionStorage.close();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
		// A positive id is the player picked in the replace dialog; nothing changes unless a
		// target was stored by onClick.
		if (id>0 && gameState.targetPosition!=null) {
			int itemId=(int) id;
			// The chosen player and whoever holds the target are both removed before the chosen
			// player is placed, so neither id is listed twice.
			CurrentSetupHolder.removePlayerFrom(itemId);
			Log.d("KiO","processing playerposchange for player "+id+" to "+gameState.targetPosition);
    		Player replacePlayer=findCurrentlySetupPlayer(gameState.targetPosition);
    		if (replacePlayer!=null) {
    			Log.d("KiO","removing player from setup: "+replacePlayer.getId());
    			CurrentSetupHolder.removePlayerFrom(replacePlayer.getId());
    		}
			CurrentSetupHolder.setupPlayerOnPos(itemId,new Vector2(gameState.targetPosition.x,gameState.targetPosition.y));
			// Clearing the pending change stops updateUI from applying it again.
			gameState.playerPosChange=0;
		}
		// The tiles are rebuilt even when nothing changed, 50 ms later.
		setupGrid();
	}

	@Override
	public boolean onLongClick(View v) {
		if (v instanceof PlayerFaceOverlayView) {
			PlayerFaceOverlayView playerFaceOverlayView = (PlayerFaceOverlayView) v;
			Player p=playerFaceOverlayView.getPlayer();
			// Empty tiles cannot be dragged, but the event is still consumed.
			if (p==null) return true;
			View dragging=draggableViews.get(v);
			if (dragging!=null) {
				draggingView=dragging;
				// Stored so onTouch can put the tile back after the drop.
				startX=dragging.getLeft();
				startY=dragging.getTop();
			}
		}
		return true;
	}
	
	@Override
	protected void onNotificationMessage(Message msg) {
		// GOTO_BEFORE_MATCH messages are ignored here; all others go to the base class.
		if (msg.what!=EventType.GOTO_BEFORE_MATCH) {
			super.onNotificationMessage(msg);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		View ptv=draggableViews.get(v);
		// Only touches on the armed tile are handled; returning false for others leaves click and
		// long-click detection working.
		if (ptv==draggingView) {
			int action=event.getAction();
			float fX=event.getX();
			float fY=event.getY();
			switch (action) {
		    case MotionEvent.ACTION_DOWN: 
		    	break;
			case MotionEvent.ACTION_MOVE:
				LayoutParams layoutParams=(LayoutParams)ptv.getLayoutParams();
				// Touch coordinates are relative to the overlay, so subtracting half its size
				// keeps the tile centred under the finger: fX 50 on a width of 66 moves it 17
				// pixels right.
				layoutParams.leftMargin+=(int)fX-v.getWidth()/2;
				layoutParams.topMargin+=(int)fY-v.getHeight()/2;
				ptv.setLayoutParams(layoutParams);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: 
				draggingView=null;

				layoutParams=(LayoutParams)ptv.getLayoutParams();
				// A hit swaps players through moveToPosition; either way the tile is then reset to
				// its start position.
				moveToPosition(ptv,layoutParams);
				layoutParams.leftMargin=startX;
				layoutParams.topMargin=startY;
				ptv.setLayoutParams(layoutParams);
				break;
			}
			return true;
		}
		return false;
	}

	public void saveSetup() {
		Collection<Player> setupPlayers = new HashSet<Player>();
		String schemeKey=availableTacticSchemes.get(currentSchemeIndex);
		// The scheme chosen in the spinner is written into the holder before the players are
		// saved.
		CurrentSetupHolder.tacticsScheme=schemeKey;
	    for (Vector2 pos : TacticsSchemeProvider.getPlayerPositions(schemeKey)) {
			Player p=SetupSquadActivity.this.findCurrentlySetupPlayer(pos);
			if (p!=null) {
				setupPlayers.add(p);
			}
		}
		// Player positions are updated on the calling thread, while the server request runs in the
		// background.
		saveSetupToPlayers();
		executeInBackground((Runnable)() -> saveSetupOnServer());
	}

	public void saveSetupOnServer() {
		try {
			// Sends every cached player, with the positions saveSetupToPlayers wrote, together
			// with the scheme.
			List<Player> newList = TeamCsvWebservice.getInstance().saveSquad(LoginTokenProvider.get(),MyPlayersHolder.getInstance().getCachedPlayers(),CurrentSetupHolder.tacticsScheme);
			// A null or empty reply shows a warning and leaves the activity open; the Handler is
			// needed because this runs off the UI thread.
			if (newList==null || newList.size()<=0) {
				Log.d("KiO","bad setup");
				// bad setup detected by response
		    	handler.post((Runnable)() -> DialogTools.showWarning(SetupSquadActivity.this, getResources().getString(R.string.msg_bad_setup)));
		    	return;
			}
			// The server's list replaces the cached players and must place exactly eleven of them.
			MyPlayersHolder.getInstance().setPlayers(newList);
			int countsetup = MyPlayersHolder.getInstance().countSetupPlayers();
			if (countsetup!=11) {
				Log.d("KiO","bad setup: "+countsetup);
				// bad setup if we do not have exactly 11 players
		    	handler.post((Runnable)() -> DialogTools.showWarning(SetupSquadActivity.this, getResources().getString(R.string.msg_bad_setup)));
				return;
			}
			
			// The toast is delayed by 500 ms while finish runs at once; only the success path
			// reaches finish.
			handler.postDelayed((Runnable)() -> DialogTools.showSetupSavedToast(SetupSquadActivity.this), 500);
		} catch (ConnectivityException e) {
			Log.e("exception", e.getLocalizedMessage());
	    	handler.post((Runnable)() -> DialogTools.showWarning(SetupSquadActivity.this, getResources().getString(R.string.msg_connectivity_warning)));
			return;
		}
    	finish();
	}

		
	protected void setupGrid() {
		// The 50 ms delay gives the container time to be measured; checkWidthAndLayout does
		// nothing while the width is still 0.
		handler.postDelayed(SetupSquadActivity.this::checkWidthAndLayout, 50);
	}

	/** contains a dialog if a dialog is currently showing */
	private Dialog dialog;
	public void showSelectionDlg() {
		if (!CachedInventory.getInstance().hasAssistantCoach() && !isKng()) {
			return;
		}
		if (selectionStorage==null) return;
		// The dialog is kept so the load and save branches of onClick can dismiss it; this
		// activity is passed as its click listener.
		dialog= DialogTools.showSelectionDlg(this, selectionStorage, this);

	}

    @Override
    protected void update() {
    	try {
    		// Return values are unused here; later code reads the players through getCachedPlayers
    		// and the inventory through CachedInventory.
    		MyPlayersHolder.getInstance().getPlayers();
			CachedInventory.getInstance().getInventory();
			// A new list replaces the old one; after a ConnectivityException the previous list
			// stays and super.update still runs.
			availableTacticSchemes=new ArrayList<String>();
			availableTacticSchemes.addAll(Arrays.asList(availableTacticSchemes()));
		} catch (ConnectivityException e) {
			showConnectivityWarningUsingHandler(e.getCode());
		}
    	super.update();
    }
	
	/**
	 * refreshes all the statistics,
	 * the player images, background, etc.
	 * basically all the setup relevant UI
	 * is updated here
	 */
	@SuppressLint("SuspiciousIndentation") protected void updateAfterChange() {
    	
        int sum=0;
        int sumHealth=0;
        int n=0;
        
        Map<Player,Vector2> setup=new HashMap<Player,Vector2>();
        Vector2[] positions=TacticsSchemeProvider.getPlayerPositions(availableTacticSchemes.get(currentSchemeIndex));
        
        // Iterates the scheme's positions and counts only the slots that have a player.
        for (Vector2 pos : positions) {
        	Player player = findCurrentlySetupPlayer(pos);
        	if (player!=null) {
        		int playerQ = (int) Math.round(PlayerQCalculator.calculatePlayerGameQuality(this, player, pos));
        		n++;
        		sum += playerQ;
        		sumHealth += player.getHealth();
        		setup.put(player, pos);
        	}
        }
        
        // The divisor is always 11, so missing players lower the average: a sum of 660 from ten
        // players gives 60, not 66.
        currentStrength=(int) Math.round(sum / 11.0);
        averageHealth = Math.round(sumHealth * 1.0f / 11);
        
        {
	        TextView strengthTextView=(TextView) findViewById(R.id.gameStrength);
	        String newStrength = Integer.toString(currentStrength);
	        // The pulse animation plays only when the displayed value actually changes.
	        if (!strengthTextView.getText().toString().equals(newStrength)) {
				strengthTextView.setText(newStrength);
				strengthTextView.startAnimation(AnimationUtils.loadAnimation(
						this, R.anim.pulse));
	        }
        }
        
        {
        	TextView u21=(TextView) findViewById(R.id.labelU21);
        	if (u21!=null) {
        		int num = CurrentSetupHolder.countSetupU21Players(MyPlayersHolder.getInstance().getCachedPlayers());
        		u21.setText("U21: "+num);
        		// Six or more shows blue, fewer shows yellow; the O32 label below uses the same
        		// rule.
        		u21.setTextColor(num>=6 ? GUITools.KIO_BLUE_INT:GUITools.KIO_YELLOW_INT);
        	}
        }

        {
        	TextView o32=(TextView) findViewById(R.id.labelO32);
        	if (o32!=null) {
        		int num = CurrentSetupHolder.countSetupO32Players(MyPlayersHolder.getInstance().getCachedPlayers());
        		o32.setText(getString(R.string.labelO32)+": "+num);
        		o32.setTextColor(num>=6 ? GUITools.KIO_BLUE_INT:GUITools.KIO_YELLOW_INT);
        	}
        }
        
        {
        	TextView sstar=(TextView) findViewById(R.id.labelSuperstar);
        	if (sstar!=null) {
        		int num = CurrentSetupHolder.countSetupSuperstars(MyPlayersHolder.getInstance().getCachedPlayers());
        		sstar.setText(""+num);
        		// More than three turns the count red.
        		sstar.setTextColor(num>3 ? GUITools.KIO_RED_INT:GUITools.KIO_GREEN_INT);
        	}
        }
        
        if (isKng()) {
	        TextView tv = (TextView) findViewById(R.id.labelFormationKnowledge);
	        // Shows the team's formation knowledge for the current scheme as a percentage.
	        tv.setText(Integer.toString(team.getFormationKnowledge(availableTacticSchemes.get(currentSchemeIndex)))+"%");
        } else {
	        {
	            TextView specialismTV=(TextView) findViewById(R.id.labelSpecialism);
	            View specialismLayout=findViewById(R.id.layoutSpecMaraMax);
	            // The rating uses the player-to-position map built above; the panel slides in only
	            // when it goes from GONE to visible.
	            int specialismRating=calculateNewSpecialistRating(setup, availableTacticSchemes.get(currentSchemeIndex));
	            if (specialismRating>0) {
	            	specialismTV.setText(Integer.toString(specialismRating));
	            	if (specialismLayout.getVisibility()==View.GONE) {
	            		specialismLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_down_top));
	            	}
	            	specialismLayout.setVisibility(View.VISIBLE);
	            } else {
	            	specialismLayout.setVisibility(View.GONE);
	            }
	        }
        
	        for (Vector2 pos : TacticsSchemeProvider.getPlayerPositions(availableTacticSchemes.get(currentSchemeIndex))) {
	
	        	Player player = findCurrentlySetupPlayer(pos);
	        	if (player!=null && !isKng()) {
	                // make it green if we have specialism effect
	                // for this player
	                boolean isEffective = SpecialistRating.isSpecialistEffective(setup, availableTacticSchemes.get(currentSchemeIndex), player, pos);
	                View overlay = findOverlayForPlayer(player);
	                if (overlay!=null) {
	                	View backgroundPicture = (View) overlay.getParent();
	                    // Players for whom the specialism takes effect get a green frame around
	                    // their tile, the others a blue one.
	                    backgroundPicture.setBackgroundResource(isEffective ? R.drawable.gruener_rahmen:R.drawable.blauer_rahmen);
	                }
	            }		
		    }
        }
        // Saving also needs all eleven slots filled (n == 11), not only an accepted strength and
        // health.
        buttonSave.setVisibility(gameState.maySaveSquad(currentStrength, averageHealth) && n==11 ? View.VISIBLE : View.INVISIBLE);
	}

    @Override
    protected void updateUI() {
    	// The adapter is rebuilt from the current scheme list on each call.
    	spinnerTacticScheme.setAdapter(new TacticsSchemeViewAdapter(this, android.R.layout.simple_spinner_item, availableTacticSchemes.toArray(new String[0])));
		        
		// Scheme and setup are derived from the players only when the holder is empty, so earlier
		// edits survive.
		if (!CurrentSetupHolder.hasScheme()) {
			CurrentSetupHolder.findTacticsScheme(MyPlayersHolder.getInstance().getCachedPlayers());
		}

		if (!CurrentSetupHolder.hasSetup()) {
			CurrentSetupHolder.loadSetupFromPlayers(MyPlayersHolder.getInstance().getCachedPlayers());
		}
        
        // A pending replacement stored in gameState is applied before the tiles are rebuilt.
        int itemId=gameState.playerPosChange;
		if (itemId>0) {
			Log.d("KiO","processing playerposchange for player "+itemId+" to "+gameState.targetPosition);
    		Player replacePlayer=findCurrentlySetupPlayer(gameState.targetPosition);
    		if (replacePlayer!=null) {
    			Log.d("KiO","removing player from setup: "+replacePlayer.getId());
    			CurrentSetupHolder.removePlayerFrom(replacePlayer.getId());
    		}
			CurrentSetupHolder.setupPlayerOnPos(itemId,new Vector2(gameState.targetPosition.x,gameState.targetPosition.y));
			gameState.playerPosChange=0;
		}
		
		// The tile rebuild is deferred, while the scheme index and the spinner are set right away
		// below.
		setupGrid();

        spinnerTacticScheme.setVisibility(View.VISIBLE);
		currentSchemeIndex=availableTacticSchemes.indexOf(CurrentSetupHolder.tacticsScheme);
		if (currentSchemeIndex==-1) {
			currentSchemeIndex=0;
		}
        spinnerTacticScheme.setSelection(currentSchemeIndex);

        vanishView(R.id.grid_progress);
        // Re-enables the save button that onClickSave disabled.
        buttonSave.setEnabled(true);
        
    	super.updateUI();
    }
	
}
