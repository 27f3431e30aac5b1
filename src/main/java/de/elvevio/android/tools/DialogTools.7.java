package de.elvevio.android.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.Settings;
import de.elvevio.android.kickitout.StadiumActivity;
import de.elvevio.android.kickitout.adapter.PlayerListAdapter;
import de.elvevio.android.kickitout.adapter.PlayerPositionViewAdapter;
import de.elvevio.android.kickitout.adapter.ProspectsAdapter;
import de.elvevio.android.kickitout.adapter.ResourceStringsAdapter;
import de.elvevio.android.kickitout.game.MyPlayersHolder;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.PlayerSearchParams;
import de.elvevio.android.kickitout.model.Vector2;
import de.elvevio.android.kickitout.view.ArrowDrawable;
import de.elvevio.android.kickitout.view.FBSpinner;
import de.elvevio.android.kickitout.view.ParticleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * These are static helpers that build, wire up and show the game's modal dialogs. Each call
 * creates a new dialog, and results are reported through the given listeners or parameter objects.
 */
public class DialogTools {


	/**
	 * This is the theme id passed to every KioDialog created here. It must be set before any of
	 * these dialogs is shown.
	 */
	public static int DLG_THEME;


	/**
	 * The playerId argument is not used; the listener only gets the two names typed in.
	 */
	public static void showRenamePlayerDialog(final BaseKickitoutActivity activity, long playerId,
			final OnStringChangeListener listener) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(R.layout.dialog_renameplayer);
		dialog.setCanceledOnTouchOutside(true);
		
    	View v = dialog.findViewById(R.id.dlg_root);
		GUITools.setTypefaceByTag(v);
		v.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
        TextView title = (TextView)dialog.findViewById(R.id.dlgTitle);
        title.setText(activity.getResources().getString(R.string.dlg_rename_player_title));
        final EditText firstname = (EditText) dialog.findViewById(R.id.first_name);
        final EditText lastname = (EditText) dialog.findViewById(R.id.last_name);
        
		Button cancelBtn = (Button)dialog.findViewById(R.id.btnCancel);
		GUITools.setTypeface(cancelBtn, activity.getAssets());
		cancelBtn.setOnClickListener(v1 -> dialog.dismiss());
		Button okBtn = (Button)dialog.findViewById(R.id.btnOk);
		GUITools.setTypeface(okBtn, activity.getAssets());
		okBtn.setOnClickListener(v12 -> {
            try {
                Log.i("KIO", "listener.onChangeString("+lastname.getText().toString()+","+firstname.getText().toString()+")");
                // The listener gets the first name first and the last name second. The log line
                // above prints them in the reverse order.
                listener.onChangeString(firstname.getText().toString(),
                        lastname.getText().toString());
                // The dialog only closes if the listener returns without throwing; an exception is
                // logged and the dialog stays open.
                dialog.dismiss();
            } catch (Exception e) {
                Log.w("DialogTools", "Exception during progress searchDialog: " + e.getLocalizedMessage());
            }
        });
		// Failures from show(), for example when the activity is already finishing, are silently
		// ignored, and the same holds for the other dialogs here. The scout search dialog is the
		// exception: there show() is not wrapped.
		try {
			dialog.show();	
		}catch (Exception e) {		}
	}
	public static void showRenameSetupSlotDialog(final BaseKickitoutActivity activity, final String defaultLabel, final OnStringChangeListener listener) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(R.layout.dialog_rename_stadium_teamslot);
		dialog.setCanceledOnTouchOutside(true);

		View v = dialog.findViewById(R.id.dlg_root);
		GUITools.setTypefaceByTag(v);
		v.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));

		TextView title = (TextView)dialog.findViewById(R.id.dlgTitle);
		title.setText(activity.getResources().getString(R.string.dlg_rename_teamslot));

		final EditText et = (EditText) dialog.findViewById(R.id.stadiumName);
		et.setText(defaultLabel);
		// Input is limited to 10 characters. The filter only applies to typing, and a longer
		// defaultLabel set on the line above is not shortened.
		et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

		Button cancelBtn = (Button)dialog.findViewById(R.id.btnCancel);
		GUITools.setTypeface(cancelBtn, activity.getAssets());
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(dialog !=null) {
					dialog.dismiss();
				}
			}
		});

		Button okBtn = (Button)dialog.findViewById(R.id.btnOk);
		GUITools.setTypeface(okBtn, activity.getAssets());
		okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GUITools.playButtonAnim(activity, v);
				try {
					listener.onChangeString(et.getText().toString());
					if(dialog !=null) {
						dialog.dismiss();
					}
				} catch (Exception e) {
					Log.w("DialogTools", "Exception during progress searchDialog: "+e.getLocalizedMessage());

				}
			}
		});
		try {
			dialog.show();
		}catch (Exception e) {		}
	}
	public static void showRenameStadiumDialog(final BaseKickitoutActivity activity, final OnStringChangeListener listener) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(R.layout.dialog_rename_stadium_teamslot);
		dialog.setCanceledOnTouchOutside(true);

    	View v = dialog.findViewById(R.id.dlg_root);
		GUITools.setTypefaceByTag(v);
		v.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
		
		TextView title = (TextView)dialog.findViewById(R.id.dlgTitle);
		title.setText(activity.getResources().getString(R.string.dlg_rename_stadium_title));
		
        final EditText et = (EditText) dialog.findViewById(R.id.stadiumName);
        
		Button cancelBtn = (Button)dialog.findViewById(R.id.btnCancel);
		GUITools.setTypeface(cancelBtn, activity.getAssets());
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(dialog !=null) {
					dialog.dismiss();
				}
			}
		});
		
		Button okBtn = (Button)dialog.findViewById(R.id.btnOk);
		GUITools.setTypeface(okBtn, activity.getAssets());
		okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GUITools.playButtonAnim(activity, v);
				try {
					listener.onChangeString(et.getText().toString());
					if(dialog !=null) {
						dialog.dismiss();
					}
				} catch (Exception e) {
					Log.w("DialogTools", "Exception during progress searchDialog: "+e.getLocalizedMessage());

				}
			}
		});
		try {
			dialog.show();	
		}catch (Exception e) {		}
	}

	public static void showReplacePlayerDialog(final BaseKickitoutActivity activity, final int curPlayerId, final Vector2 curPlayerPos,
			final OnItemClickListener listener) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(R.layout.dialog_replace_player);
		dialog.setCanceledOnTouchOutside(true);
		
    	View v = dialog.findViewById(R.id.dlg_root);
		GUITools.setTypefaceByTag(v);
		v.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.dialog_enter));
		final ListView lv = (ListView) dialog.findViewById(R.id.listView1);

        String title = activity.getResources().getString(R.string.dlg_replace_header);
        TextView titleTextView = (TextView)dialog.findViewById(R.id.dlgTitle);
		titleTextView.setText(title);

        List<Player> cachedPlayers = new ArrayList<Player>(MyPlayersHolder.getInstance().getCachedPlayers());
        
        // the current player and players with a transfer fee can't be set as replacement
        Iterator<Player> iter = cachedPlayers.iterator();
        while(iter.hasNext()) {
        	Player player = iter.next();
        	// Players are dropped from a copy of the cached list, so MyPlayersHolder's own list is
        	// left unchanged. The current player and anyone with a transfer fee above 0 are
        	// excluded.
        	if(player.getId() == curPlayerId || player.getCurrentTransferFee()>0) {
        		iter.remove();
        	}
        }
        
     	final PlayerListAdapter adapter =
    			new PlayerListAdapter(activity, R.layout.listrow_player, cachedPlayers);

        // This puts higher position ratings for curPlayerPos first. Equal ratings have no
        // tie-break, so their order is up to the sort.
        final Comparator<Player> comparator2 = (p1, p2) -> p2.getPosRating(curPlayerPos) - p1.getPosRating(curPlayerPos);
        // Players are first ordered by positionIndexCompare on their position flags. Among equal
        // positions, the higher position rating comes first, and then names in ascending order.
        final Comparator<Player> comparator3 = (p1, p2) -> {
			//changed position -> returns 1/-1, equal position -> compares posRating
			int compPos = curPlayerPos.positionIndexCompare(p2.getPosFlags(), p1.getPosFlags());

			if(compPos==0) {
				int pos = p2.getPosRating(curPlayerPos) - p1.getPosRating(curPlayerPos);
				return pos!=0 ? pos : p1.getName().compareTo(p2.getName());
			}
			return compPos;
		};

        FBSpinner order = (FBSpinner) dialog.findViewById(R.id.orderSpinner1);
		final ResourceStringsAdapter spinnerAdapter = new ResourceStringsAdapter(activity,0);
		final int[] stringIds = new int[] {R.string.order_by_favorite_pos, R.string.order_by_current_pos};
		spinnerAdapter.setStringIds(stringIds);

		order.setAdapter(spinnerAdapter);
		spinnerAdapter.notifyDataSetChanged();

		SharedPreferences prefs = activity.getSharedPreferences(
                "KickItOutPrefs", Activity.MODE_PRIVATE);

		// The stored sort "pos" selects the current-position order (spinner index 1). Any other
		// value, including "best", selects the favourite-position order (index 0).
		String defaultSort = activity.getDefaultSort(prefs);
		if("pos".equalsIgnoreCase(defaultSort)) {
			adapter.setPos("ALL", comparator3);
			order.setSelection(1);
		}else {
			adapter.setPos("ALL", comparator2);
			order.setSelection(0);
		}
      
		adapter.setPlayers(cachedPlayers);
        adapter.setComparePos(curPlayerPos);
        lv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
		order.setOnSpinListener(v1 -> {
            // The selection is matched by string id rather than by index, so reordering stringIds
            // keeps each choice tied to its comparator and the saved preference.
            if(stringIds[order.getSelection()] == R.string.order_by_favorite_pos) {
                adapter.setPos("ALL", comparator2);
                adapter.notifyDataSetChanged();
                activity.saveDefaultSort(activity.getSharedPreferences(
                        "KickItOutPrefs", Activity.MODE_PRIVATE), "best");
            } else if (stringIds[order.getSelection()] == R.string.order_by_current_pos) {
                adapter.setPos("ALL", comparator3);
                adapter.notifyDataSetChanged();
                activity.saveDefaultSort(activity.getSharedPreferences(
                        "KickItOutPrefs", Activity.MODE_PRIVATE), "pos");
            }
        });
        
        View currentPlayerRow = dialog.findViewById(R.id.currentPlayer);
        // Only ids above 0 count as a real current player. Otherwise the row is made INVISIBLE
        // rather than GONE, so the layout keeps its space.
        if(curPlayerId>0) {
        	Player curPlayer = MyPlayersHolder.getInstance().findCachedPlayer(curPlayerId);
        	adapter.fillPlayerIntoListrow(currentPlayerRow, curPlayer, curPlayerPos);
        }  else {
        	currentPlayerRow.setVisibility(View.INVISIBLE);
        }      
        
		adapter.setClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The list position is read from the clicked row's tag. It is passed as the
				// listener's id argument, while the position argument is always 0.
				int position = (Integer) v.getTag(R.id.player_pos);
				listener.onItemClick(lv, v, 0, position);
				dialog.dismiss();
				
			}
		});
		View cancelBtn = dialog.findViewById(R.id.button_close_scout);
		cancelBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					dialog.dismiss();					
				}catch (Exception e) {					
				}
			}
		});
		try {
			dialog.show();	
		}catch (Exception e) {		}	
	}
	
	public static void showRewardDialog(
    		final Activity activity, int msgId, String message) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(R.layout.dialog_scenario_reward);
		dialog.setCanceledOnTouchOutside(true);

		TextView tv = (TextView) dialog.findViewById(R.id.dialogDescription);
		// A msgId above 0 takes priority. The plain message is used only when msgId is 0 or
		// negative.
		if(msgId>0) {
			tv.setText(activity.getString(msgId));
		}else {
			tv.setText(message);
		}

    	View v = dialog.findViewById(R.id.dlg_root);
		GUITools.setTypefaceByTag(v);

		v.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
		Button okBtn = (Button)dialog.findViewById(R.id.btnOk);
		GUITools.setTypeface(okBtn, activity.getAssets());
		okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GUITools.playButtonAnim(activity, v);
				try {
					dialog.dismiss();					
				}catch (Exception e) {
					Log.w("DialogTools", "Exception during Dialog: "+e.getLocalizedMessage());

				}
			}
		});
		try {
			dialog.show();	
		}catch (Exception e) {		}
	}
	
	public static void showScenarioSuccessDialog(final BaseKickitoutActivity activity, int n) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(R.layout.dialog_scenario_success);
		dialog.setCanceledOnTouchOutside(true);
		ParticleView particleView = (ParticleView) dialog.findViewById(R.id.particle_view);
		RGB clr1 = new RGB(activity.getTeam().get("color1"));
		// The team colour is forced to full opacity by setting the alpha byte; for example
		// 0x3366cc becomes 0xff3366cc.
		particleView.setColor1(0xff000000|clr1.toInt());
		RGB clr2 = new RGB(activity.getTeam().get("color2"));
		particleView.setColor2(0xff000000|clr2.toInt());

		particleView.confetti();

    	TextView winText = (TextView) dialog.findViewById(R.id.dialogDescription);
        GUITools.setTypefaceRegular(winText, activity.getAssets());
        // Every "$n" in the success text is replaced with the scenario count n.
        winText.setText(activity.getString(R.string.dialog_scenario_military_success).replace("$n",Integer.toString(n)));


		View root = dialog.findViewById(R.id.dlg_root);
		root.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));

		Button okBtn = (Button)dialog.findViewById(R.id.btnOk);
		okBtn.setOnClickListener(activity.createAnimatedClickListener(() -> {
            try {
                // The stadium screen is started before the dialog is dismissed. If starting it
                // throws, the dialog stays open.
                Intent i = new Intent(activity, StadiumActivity.class);
                activity.startActivity(i);
                dialog.dismiss();
            } catch (Exception e) {
                Log.w("DialogTools", "Exception during Dialog: " + e.getLocalizedMessage());
            }
        }));
		try {
			dialog.show();	
		}catch (Exception e) {		}
	}
	
	public static void showScoutSearchDialog(final BaseKickitoutActivity activity, final PlayerSearchParams params){

		final KioDialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(R.layout.dialog_scout_search_v2);


		// The soft keyboard stays hidden when the dialog opens. The hideSoftInputFromWindow calls
		// further down hide it again for the quality and age fields.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		final EditText etMinQ = (EditText)dialog.findViewById(R.id.min_q_val);
		final EditText etMaxQ = (EditText)dialog.findViewById(R.id.max_q_val);
		final EditText etMinAge = (EditText)dialog.findViewById(R.id.min_age_val);
		final EditText etMaxAge = (EditText)dialog.findViewById(R.id.max_age_val);
		final EditText etMinFee = (EditText)dialog.findViewById(R.id.min_fee_val);
		final EditText etMaxFee = (EditText)dialog.findViewById(R.id.max_fee_val);

		final FBSpinner spinnerPos = (FBSpinner) dialog.findViewById(R.id.spinnerPosition);
		final FBSpinner spinnerSpecialist = (FBSpinner) dialog.findViewById(R.id.spinnerSpecialist);
		final FBSpinner spinnerProspects = (FBSpinner) dialog.findViewById(R.id.spinnerProspects);

		dialog.findViewById(R.id.button_rename_scout).setVisibility(View.GONE);

		// For example, with 6 entries in PLAYER_POSITIONS, the spinner offers 6 choices when any
		// position is allowed and 5 otherwise.
		int positionsCount=  Settings.PLAYER_POSITIONS.length-(params.allowAnyPosition ?0:1);

		PlayerPositionViewAdapter positionAdapter = new PlayerPositionViewAdapter(activity,android.R.layout.simple_spinner_item, positionsCount);

		spinnerPos.setAdapter(positionAdapter);

		// indexOf returns -1 when params.position is not in PLAYER_POSITIONS. Unlike the
		// specialist selection below, this value is passed to setSelection without a check.
		int searchposindex = Arrays.asList(Settings.PLAYER_POSITIONS).indexOf(params.position);
		spinnerPos.setSelection(searchposindex);

		spinnerSpecialist.setAdapter(new ResourceStringsAdapter(activity, 0).setStringIds(Settings.SPECIALIST_STRING_RESIDS));
		int searchstrindex = Settings.SPECIALIST_SEARCHPARAM.indexOf(params.specialist);
		// The selection is only set when the stored specialist is found in SPECIALIST_SEARCHPARAM;
		// otherwise the spinner keeps its default.
		if(searchstrindex>=0)
			spinnerSpecialist.setSelection(searchstrindex);

		spinnerProspects.setAdapter(new ProspectsAdapter(activity,android.R.layout.simple_spinner_item));

		dialog.findViewById(R.id.button_close_scout).setOnClickListener(v -> dialog.dismiss());

		ImageButton ib = (ImageButton) dialog.findViewById(R.id.button_feet);
		ib.setVisibility(View.VISIBLE);
		ib.setOnClickListener(new AnimatedButtonListener(activity, new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap cycles the foot filter null -> LEFT -> RIGHT -> BOTH -> null, and the
				// icon changes with it. Any other stored value counts as BOTH and goes back to
				// null.
				if(params.feet==null) {
					ib.setImageResource(R.drawable.ic_foot_l);
					params.feet = "LEFT";
				} else if("LEFT".equals(params.feet)) {
					ib.setImageResource(R.drawable.ic_foot_r);
					params.feet = "RIGHT";
				} else if ("RIGHT".equals(params.feet)) {
					ib.setImageResource(R.drawable.ic_foot_b);
					params.feet = "BOTH";
				} else {
					ib.setImageResource(R.drawable.ic_feet);
					params.feet = null;
				}

			}
		}));
		
        dialog.findViewById(R.id.scoutSearchLayout1).setVisibility(View.VISIBLE);
		
		View btnSearch = dialog.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(
    			new AnimatedClickListener(
    					activity, R.anim.scale_button2, new Runnable() {
    				@Override
    				public void run() {

					// The dialog is dismissed before parsing, so an unparsable quality or age
					// field closes it without running the search and leaves params only partly
					// updated: fields assigned before the failing one keep their new values.
					dialog.dismiss();
					try {
                        // Integer.valueOf throws NumberFormatException on an empty or non-numeric
                        // quality or age field, which ends the search early. The fee fields go
                        // through parseIntSafe instead and do not abort it.
                        params.minQ = Integer.valueOf(etMinQ.getText().toString());
                        params.maxQ = Integer.valueOf(etMaxQ.getText().toString());
                        params.minAge = Integer.valueOf(etMinAge.getText().toString());
                        params.maxAge = Integer.valueOf(etMaxAge.getText().toString());
                        params.minFee = GUITools.parseIntSafe(etMinFee.getText().toString());
                        params.maxFee = GUITools.parseIntSafe(etMaxFee.getText().toString());
					}catch (NumberFormatException e) {
						return;
					}

					// no maximum fee entered
					if(params.maxFee==0) params.maxFee = -1;

					// The spinner index maps straight into PLAYER_POSITIONS. The adapter shows one
					// position fewer when allowAnyPosition is false, so the last array entry can't
					// be picked in that case.
					params.position = Settings.PLAYER_POSITIONS[spinnerPos.getSelection()];
					params.specialist = Settings.SPECIALIST_SEARCHPARAM.get(spinnerSpecialist.getSelection());
					params.plussigns = ((ProspectsAdapter)spinnerProspects.getAdapter()).getPlusSigns(spinnerProspects.getSelection());

					params.onSearch.run();
    				}
    			}
    	));
		
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		etMinQ.setText(Integer.toString(params.minQ));
		etMinQ.setInputType(InputType.TYPE_CLASS_NUMBER);
		etMaxQ.setText(Integer.toString(params.maxQ));
		etMaxQ.setInputType(InputType.TYPE_CLASS_NUMBER);
		etMinAge.setText(Integer.toString(params.minAge));
		etMinAge.setInputType(InputType.TYPE_CLASS_NUMBER);
		etMaxAge.setText(Integer.toString(params.maxAge));
		etMaxAge.setInputType(InputType.TYPE_CLASS_NUMBER);

		etMinFee.setText(Long.toString(params.minFee));
		etMinFee.setInputType(InputType.TYPE_CLASS_NUMBER);
		// A maxFee of 0 or less means no limit and is shown as an empty field. The search handler
		// turns an empty or zero entry back into -1.
		etMaxFee.setText(params.maxFee>0? Long.toString(params.maxFee): "");
		etMaxFee.setInputType(InputType.TYPE_CLASS_NUMBER);

		imm.hideSoftInputFromWindow(etMinQ.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(etMaxQ.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(etMinAge.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(etMaxAge.getWindowToken(), 0);

		// The initial icon follows the same mapping as the click cycle, so any unknown feet value
		// shows the "both" icon.
		if(params.feet==null) {
			ib.setImageResource(R.drawable.ic_feet);
		} else if("LEFT".equals(params.feet)) {
			ib.setImageResource(R.drawable.ic_foot_l);
		} else if ("RIGHT".equals(params.feet)) {
			ib.setImageResource(R.drawable.ic_foot_r);
		}  else {
			ib.setImageResource(R.drawable.ic_foot_b);
		}
		
		ImageView ovr_minqinc = (ImageView) dialog.findViewById(R.id.ovr_min_down);
		// The 'W' arrows go on the *_down views and the 'E' arrows on the *_up views. The click
		// handlers below bind down to -1 and up to +1.
		ovr_minqinc.setImageDrawable(new ArrowDrawable('W'));
		
		ImageView ovr_maxqinc = (ImageView) dialog.findViewById(R.id.ovr_max_down);
		ovr_maxqinc.setImageDrawable(new ArrowDrawable('W'));
		
		ImageView age_maxqinc = (ImageView) dialog.findViewById(R.id.age_max_down);
		age_maxqinc.setImageDrawable(new ArrowDrawable('W'));
		
		ImageView age_minqinc = (ImageView) dialog.findViewById(R.id.age_min_down);
		age_minqinc.setImageDrawable(new ArrowDrawable('W'));
		
		
		ImageView ovr_minqdec = (ImageView) dialog.findViewById(R.id.ovr_min_up);
		ovr_minqdec.setImageDrawable(new ArrowDrawable('E'));
		
		ImageView ovr_maxqdec = (ImageView) dialog.findViewById(R.id.ovr_max_up);
		ovr_maxqdec.setImageDrawable(new ArrowDrawable('E'));
		
		ImageView age_maxqdec = (ImageView) dialog.findViewById(R.id.age_max_up);
		age_maxqdec.setImageDrawable(new ArrowDrawable('E'));
		
		ImageView age_minqdec = (ImageView) dialog.findViewById(R.id.age_min_up);
		age_minqdec.setImageDrawable(new ArrowDrawable('E'));
		
		dialog.findViewById(R.id.ovr_min_down).setOnClickListener(
    			new AnimatedClickListener(
    					activity, R.anim.scale_button2, new PlusMinusButtonListener(-1, etMinQ)
    	        ));
		
		dialog.findViewById(R.id.ovr_min_up).setOnClickListener(
    			new AnimatedClickListener(
    					activity, R.anim.scale_button2, new PlusMinusButtonListener(1, etMinQ)
    	        ));
		
		dialog.findViewById(R.id.ovr_max_down).setOnClickListener(
    			new AnimatedClickListener(
    				activity, R.anim.scale_button2,  new PlusMinusButtonListener(-1, etMaxQ)
    	    ));
		
		dialog.findViewById(R.id.ovr_max_up).setOnClickListener(
    			new AnimatedClickListener(
    					activity, R.anim.scale_button2, new PlusMinusButtonListener(1, etMaxQ)
    	    ));
		
		dialog.findViewById(R.id.age_min_down).setOnClickListener(
    			new AnimatedClickListener(
    					activity, R.anim.scale_button2, new PlusMinusButtonListener(-1, etMinAge)
    	    ));
		
		dialog.findViewById(R.id.age_min_up).setOnClickListener(
    			new AnimatedClickListener(
    					activity, R.anim.scale_button2, new PlusMinusButtonListener(1, etMinAge)
    	    ));
		
		dialog.findViewById(R.id.age_max_down).setOnClickListener(
    			new AnimatedClickListener(
    					activity, R.anim.scale_button2, new PlusMinusButtonListener(-1, etMaxAge)
    	    ));
		
		dialog.findViewById(R.id.age_max_up).setOnClickListener(
    			new AnimatedClickListener(
    					activity, R.anim.scale_button2, new PlusMinusButtonListener(1, etMaxAge)
    	    ));
		
		TextWatcher textChecker = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence str, int arg1, int arg2, int arg3) {
				// The parsed value is clamped to 1..199, but the result only goes into the local
				// str and is never written back to the field. The field text stays as typed.
				int value;
				try {
					value = Integer.parseInt(str.toString());
					if(value>199)value=199;
					if(value<1)value=1;
					str= Integer.toString(value);
				} catch (NumberFormatException e) {
				}
				
				
				 
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		};
		
		// The same watcher instance is shared by all four quality and age fields.
		etMinQ.addTextChangedListener(textChecker);
		etMaxQ.addTextChangedListener(textChecker);
		etMinAge.addTextChangedListener(textChecker);
		etMaxAge.addTextChangedListener(textChecker);
		
		dialog.show();
	}
	
	
	
	
	
}
