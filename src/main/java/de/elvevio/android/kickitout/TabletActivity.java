/*
 * Runs the landscape tablet screen of the game. The screen has a header with team figures, three
 * rows of menu icons that swap fragments into one display area, and an event box for short
 * notices, friendly invitations, the pre-match panel and match results. Server events arrive in
 * onNotificationMessage, which turns each one into an event-box entry, a dialog or a header
 * refresh, then passes it to the current fragment. update loads players, team strength, ICU
 * balance and the slot-machine item, and updateUI writes them into the header. The matchInProgress
 * and beforeMatchWaitsForTeam flags link the pre-match panel, deferred notices and the result
 * view.
 */
package de.elvevio.android.kickitout;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.ChallengesHolder;
import de.elvevio.android.kickitout.game.EventMessageQueue;
import de.elvevio.android.kickitout.game.EventType;
import de.elvevio.android.kickitout.game.GameState;
import de.elvevio.android.kickitout.game.MessagesHolder;
import de.elvevio.android.kickitout.game.MyPlayersHolder;
import de.elvevio.android.kickitout.game.MyTeamHolder;
import de.elvevio.android.kickitout.game.ShownMatchReportsHolder;
import de.elvevio.android.kickitout.game.TeamsCache;
import de.elvevio.android.kickitout.game.TransactionsHolder;
import de.elvevio.android.kickitout.model.Challenge;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.Match;
import de.elvevio.android.kickitout.model.Message;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.PopupMenuEntry;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.model.TeamMessage;
import de.elvevio.android.kickitout.tablet.BaseKickitoutFragment;
import de.elvevio.android.kickitout.tablet.FriendlyLoungesFragment;
import de.elvevio.android.kickitout.tablet.LeaguesFragment;
import de.elvevio.android.kickitout.tablet.Main3DFragment;
import de.elvevio.android.kickitout.tablet.MessagesFragment;
import de.elvevio.android.kickitout.tablet.PlayersFragment;
import de.elvevio.android.kickitout.tablet.PromotionFragment;
import de.elvevio.android.kickitout.tablet.SetupSquadFragment;
import de.elvevio.android.kickitout.tablet.TeamInfoFragment;
import de.elvevio.android.kickitout.tablet.TournamentFragment;
import de.elvevio.android.kickitout.tablet.TournamentLoungeFragment;
import de.elvevio.android.kickitout.ui.MatchResultViewProvider;
import de.elvevio.android.kickitout.view.EmblemView;
import de.elvevio.android.kickitout.view.SlotmachineView;
import de.elvevio.android.kickitout.webservice.MatchCsvWebservice;
import de.elvevio.android.tools.AnimatedButtonListener;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.FaceBitmapProducer;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.tools.InventoryItemVisualizer;
import de.elvevio.android.tools.OnLongChangeListener;
import de.elvevio.android.tools.SimpleAnimationListener;
import de.elvevio.android.transport.ConnectivityException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens for tournament status changes through onChangeLong. It is the click listener for team
 * emblems and opens the clicked team's info in the display area.
 */
public class TabletActivity extends BaseKickitoutActivity implements OnLongChangeListener, OnClickListener {

	/**
	 * Builds the header prestige label from the current team. For example, prestige 120 with 200
	 * needed for the next level gives "(120/200 " followed by the prestige string and ")".
	 */
	private String prestigeAsText() {
		return "(" + Integer.toString(team.getPrestige()) + "/" + Integer.toString(team.calcPrestigeForNextLevel()) + " " + getString(R.string.prestige) + ")";
	}

	/**
	 * Fades out one event-box entry when it runs. It is posted with a delay so that notices clear
	 * themselves.
	 */
	public class VanishViewRunnable implements Runnable {
		private View view;

		public VanishViewRunnable(View view) {
			this.view = view;
		}

		@Override
		public void run() {
			removeViewFromEventBoxAnimated(view);
		}
	}

	/**
	 * Time in milliseconds that a vanishing event-box entry stays before its fade-out starts, so
	 * 10 seconds.
	 */
	public static final int CLEAR_EVENT_AFTER_MS = 10000;

	/**
	 * Created while the activity is constructed, so posted runnables run on that thread. Used for
	 * timed entry removal, removal after a fade-out and tournament status updates.
	 */
	private Handler handler = new Handler();


	/**
	 * Stays true until the first updateUI pass that has both team and players, which opens the 3D
	 * main view once.
	 */
	private boolean firstRun = true;

	/**
	 * Loaded in update. updateUI only fills the header once this and team are non-null.
	 */
	private List<Player> players;
	/**
	 * Team strength computed in update and shown in the teamQ header field.
	 */
	private int teamStrength;
	/**
	 * Set when the ready button reveals the slot machine. A tap clears it and starts the machine,
	 * so each reveal allows one spin.
	 */
	private boolean mayStartSlotmachine;
	/**
	 * Slot-machine inventory item found in update. If it is null, the slot machine is never
	 * revealed, and it is the item activated after a winning spin.
	 */
	private InventoryEntity slotmachineIE;
	/**
	 * Local ICU count. It is loaded in update and then changed by deltas from item events, without
	 * reloading.
	 */
	private int icuBalance;

	/**
	 * Container for all notices. Entries are added here and removed again, and the box is made
	 * invisible when it empties after a fade-out.
	 */
	private ViewGroup eventBox;

	private SlotmachineView slotmachineView;

	/**
	 * The fragment last created by activateFragment. Notifications are forwarded to it, and some
	 * paths behave differently while it is a SetupSquadFragment.
	 */
	protected BaseKickitoutFragment fragment;

	/**
	 * The pre-match panel currently in the event box. It is kept so hideBeforeMatchEventBox can
	 * remove exactly this view.
	 */
	private View beforeMatchView;

	/**
	 * True from the moment the pre-match panel is built until the result display completes or is
	 * closed. While it is set, several notices are deferred.
	 */
	private boolean matchInProgress = false;
	/**
	 * True when the pre-match panel was started but a team was missing from the cache. The next
	 * OTHER_TEAMS_CACHE_UPDATED then rebuilds the panel.
	 */
	private boolean beforeMatchWaitsForTeam = false;

	/**
	 * Shows a friendly-match invitation from a buddy with Play and Deny buttons and a 30-step
	 * countdown bar. The invitation is dropped without a trace if the buddy's team is not in
	 * TeamsCache.
	 */
	private void showBuddyInvitationInEventBox(final int buddyId) {
		final View v = getLayoutInflater().inflate(R.layout.event_friendly_invite, null);
		GUITools.setTypefaceByTag(v);
		String template = getResources().getString(R.string.buddy_invite_event);
		Team team = TeamsCache.getInstance().getTeam(buddyId);
		if (team == null) {
			Log.d("KiO", "buddy team not found: " + buddyId);
			return;
		}
		String text = template.replace("$n", GUITools.addFontTagHighlight(team.getName()));
		TextView tvMessage = (TextView) v.findViewById(R.id.textView1);
		tvMessage.setText(Html.fromHtml(text));
		final View bPlay = v.findViewById(R.id.bPlay);
		final View bDeny = v.findViewById(R.id.bDeny);
		final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progressBarInvitation);
		// A local handler, separate from the field. It drives only this invitation's countdown, so
		// Deny can cancel it without touching other posted work.
		final Handler handler = new Handler();
		final Runnable progressCountdownRunnable = new Runnable() {

			@Override
			public void run() {
				// Ticks once per second and reads the value before incrementing. Starting from 0,
				// the 30th tick sets 30 and the 31st tick sees 30 and removes the invitation,
				// about 31 seconds after it appeared.
				int progress = progressBar.getProgress();
				if (progress < progressBar.getMax()) {
					progressBar.setProgress(progress + 1);
				}
				if (progress >= 30) {
					// The invitation may already have been removed by Deny or by an earlier path,
					// so any failure while tearing it down is ignored.
					try {
						bPlay.setOnClickListener(null);
						bPlay.setEnabled(false);
						eventBox.removeView(v);
					} catch (Exception ex) {
					}
				} else {
					handler.postDelayed(this, 1000);
				}
			}
		};
		progressBar.setMax(30);
		progressBar.setProgress(0);
		bDeny.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Both buttons are disabled first so a second tap cannot send the denial twice.
				// The buddy is then told, and the countdown is cancelled before the view goes.
				bDeny.setOnClickListener(null);
				bDeny.setEnabled(false);
				bPlay.setOnClickListener(null);
				bPlay.setEnabled(false);
				sendGenericMessage(buddyId, "FRIENDLY_OFFER_DENIED", "");
				handler.removeCallbacks(progressCountdownRunnable);
				eventBox.removeView(v);
			}
		});
		bPlay.setOnClickListener(createAnimatedClickListener(new Runnable() {

			@Override
			public void run() {
				// Playing needs exactly 11 players in the squad setup. Otherwise only an error
				// notice appears, and the invitation stays with its buttons still active.
				if (MyPlayersHolder.getInstance().countSetupPlayers() != 11) {
					showError(R.string.not_11_setup_error);
					return;
				}
				bDeny.setOnClickListener(null);
				bDeny.setEnabled(false);
				bPlay.setOnClickListener(null);
				bPlay.setEnabled(false);
				executeInBackground(new Runnable() {
					@Override
					public void run() {
						try {
							// Registering with the server is network work, so it runs in the
							// background. The match it returns becomes the current match, and the
							// pre-match panel is then built on the UI thread.
							gameState.setCurrentMatch(MatchCsvWebservice.getInstance().registerForFriendly(LoginTokenProvider.get(), 0, buddyId));
							if (gameState.getCurrentMatch() == null) {
								// showError posts itself to the UI thread, so it can be called
								// directly from this background runnable.
								showError(R.string.no_match);
							} else {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										showBeforeMatchInEventBox();
									}
								});
							}
						} catch (ConnectivityException e) {
							showError(R.string.problem_server);
						}

					}
				});
				// Setting the bar to its maximum makes the next countdown tick remove the
				// invitation, about one second after Play.
				progressBar.setProgress(progressBar.getMax());
			}
		}));
		handler.postDelayed(progressCountdownRunnable, 1000);
		eventBox.addView(v);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.fadein_500);
		eventBox.startAnimation(anim);
		eventBox.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows a "+ N x item" notice for a newly received item. For example, count "3" and a filled
	 * text "Coach" become "+ 3x Coach".
	 */
	private void showInventoryEntityInEventbox(String objectType, String type, String count) {
		View view = getLayoutInflater().inflate(R.layout.event_icon_and_text, null);
		TextView textView = (TextView) view.findViewById(R.id.textView1);
		GUITools.setTypefaceRegular(textView, getAssets());
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
		if (objectType.equalsIgnoreCase("Building Site")) {
			textView.setText(getString(R.string.item_description_no_building_site));
			imageView.setImageResource(R.drawable.food_sandwich);
		} else {
			// Builds a stand-alone InventoryEntity with neutral options, count 1 and id 0. Its
			// only purpose is to let InventoryItemVisualizer fill in the item's name and icon.
			Map<String, String> map = new HashMap<String, String>();
			map.put("pet", objectType);
			map.put("name", objectType);
			map.put("subtype", type);
			map.put("opt1", "0");
			map.put("opt2", "0");
			map.put("opt3", "0");
			map.put("opt4", "0");
			map.put("opt5", "0");
			map.put("count", "1");
			map.put("id", "0");
			InventoryEntity ie = new InventoryEntity(map);
			new InventoryItemVisualizer(this, ie).fillWithInventoryEntity(textView, imageView, null, null, null, false);
		}
		textView.setText("+ " + count + "x " + textView.getText());
		addToEventboxVanishing(view);
	}

	/**
	 * Replaces the display area with a new instance of the given fragment class, made through its
	 * no-argument constructor, with the bundle as its arguments. The field is reassigned before
	 * the commit, so notifications go to the new fragment at once. If instantiation or the cast
	 * fails, the error is logged and the previous fragment stays displayed and referenced.
	 */
	public void activateFragment(Class<?> cls, Bundle bundle) {
		// Every navigation counts as user activity for the event listener.
		KickItOutApplication.getInstance().getEventListener().notifyAnyUserAction();
		try {
			fragment = (BaseKickitoutFragment) cls.newInstance();
			fragment.setArguments(bundle);
			Log.d("KiO", "created fragment " + fragment.getClass().getSimpleName());
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			fragmentTransaction.replace(R.id.fragmentDisplayer, fragment);
			fragmentTransaction.commit();
		} catch (Exception ex) {
			Log.w("KiO", "could not instantiate fragment", ex);
		}

		System.gc();
	}

	/**
	 * Adds one menu icon to a row. The entry is stored in the button's tag so resetAllMenuIcons
	 * can restore its normal or disabled image later.
	 */
	public void addMenuIcon(ViewGroup parent, final PopupMenuEntry entry) {
		View ll = getLayoutInflater().inflate(R.layout.row_menuicon, null);
		final ImageButton imageButton = (ImageButton) ll.findViewById(R.id.imageButton);
		((TextView) ll.findViewById(R.id.menuIconCaption)).setText(entry.getId());
		// Whether the entry is available is decided by MainMenuManagerTablet for its target class.
		// Unavailable entries show the disabled image and ignore taps.
		if (MainMenuManagerTablet.isMenuItemAvailable(this, entry.getActivityClass()))
			imageButton.setImageResource(entry.getIconId());
		else
			imageButton.setImageResource(entry.getDisabledIconId());
		imageButton.setTag(R.id.KEY_POPUP_MENU_ENTRY, entry);
		imageButton.setOnClickListener(createAnimatedClickListener(new Runnable() {

			@Override
			public void run() {
				if (!MainMenuManagerTablet.isMenuItemAvailable(TabletActivity.this, entry.getActivityClass())) {
					return;
				}
				// All three rows are reset before this icon is marked active, so only one icon
				// shows the active image and pulses at a time.
				resetAllMenuIcons((ViewGroup) findViewById(R.id.menu1));
				resetAllMenuIcons((ViewGroup) findViewById(R.id.menu2));
				resetAllMenuIcons((ViewGroup) findViewById(R.id.menu3));
				imageButton.setImageResource(entry.getActiveIconId());
				imageButton.startAnimation(AnimationUtils.loadAnimation(TabletActivity.this, R.anim.pulsate_guibutton));
				Log.d("KiO", "activating fragment, iconid=" + entry.getActiveIconId());
				// The target class passes through redirectOnStatus, so lounge icons can lead to
				// the tournament or friendly view, depending on the current state.
				activateFragment(redirectOnStatus(entry.getActivityClass()), null);
			}
		}));
		parent.addView(ll);
	}

	/**
	 * Adds a notice, fades the whole box in, and schedules the notice's fade-out after
	 * CLEAR_EVENT_AFTER_MS.
	 */
	public void addToEventboxVanishing(View view) {
		eventBox.addView(view);
		Animation anim = AnimationUtils.loadAnimation(TabletActivity.this, R.anim.fadein_200);
		eventBox.startAnimation(anim);
		eventBox.setVisibility(View.VISIBLE);
		handler.postDelayed(new VanishViewRunnable(view), CLEAR_EVENT_AFTER_MS);
	}

	/**
	 * Fills names, emblems and flags of both teams into a view that holds the pre-match layout. If
	 * the view is null or has no team1Name field, it returns without doing anything, so callers
	 * may pass any root view.
	 */
	public void fillBeforeMatchTeamInfos(View view, Team team1, Team team2) {
		if (view == null) {
			return;
		}
		TextView textView = (TextView) view.findViewById(R.id.team1Name);
		if (textView == null) {
			return;
		}
		textView.setText(team1.getName());
		((TextView) view.findViewById(R.id.team2Name)).setText(team2.getName());
		initEmblemWithTeam(team1, (EmblemView) view.findViewById(R.id.emblem1), true);
		initEmblemWithTeam(team2, (EmblemView) view.findViewById(R.id.emblem2), true);

		ImageView imageView1 = (ImageView) view.findViewById(R.id.flag1);
		String countryCode = team1.get("countryCode");
		if (countryCode != null) {
			// The country code is used as a drawable resource name. getIdentifier returns 0 when
			// there is no such drawable, and the flag then keeps its current image.
			int resId = getResources().getIdentifier(countryCode, "drawable", "de.elvevio.android.kickitout");
			if (resId > 0) {
				imageView1.setImageResource(resId);
			}
		}

		ImageView imageView2 = (ImageView) view.findViewById(R.id.flag2);
		String countryCode2 = team2.get("countryCode");
		if (countryCode2 != null) {
			int resId = getResources().getIdentifier(countryCode2, "drawable", "de.elvevio.android.kickitout");
			if (resId > 0) {
				imageView2.setImageResource(resId);
			}
		}
	}

	@Override
	protected void forceUpdate() {
		// Shows a blocking hint. Its button opens the store search for this app's package and then
		// closes the activity.
		DialogTools.showDialog(this, R.string.force_update_hint, R.drawable.hooligan_fighting, new OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("market://search?q=pname:de.elvevio.android.kickitout");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Removes only the stored pre-match panel, found by identity. Other notices stay, and the
	 * method does nothing if the panel is not in the box.
	 */
	public void hideBeforeMatchEventBox() {
		for (int i = 0; i < eventBox.getChildCount(); i++) {
			if (eventBox.getChildAt(i) == beforeMatchView) {
				eventBox.removeViewAt(i);
				return;
			}
		}
	}

	public void hideProgress() {
		vanishView(R.id.ll_progress);
	}

	@Override
	public void initEmblemWithTeam(Team team, EmblemView emblemView, boolean large) {
		super.initEmblemWithTeam(team, emblemView, large);
		// The team id in the tag is what onClick reads to open that team's info view.
		emblemView.setTag(R.id.KEY_TEAM_ID, team.getId());
		emblemView.setOnClickListener(new AnimatedButtonListener(TabletActivity.this, this));
	}

	/**
	 * Tournament status callback, registered in onResume. The value is posted through the handler
	 * so the tournament badge is changed on the activity's thread, and any positive value shows
	 * it.
	 */
	@Override
	public void onChangeLong(final long jumpOutAt) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				showInTournament(jumpOutAt > 0);
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Only emblems tagged by initEmblemWithTeam carry a team id. Other clicks routed here are
		// ignored.
		if (v instanceof EmblemView) {
			Integer teamId = (Integer) v.getTag(R.id.KEY_TEAM_ID);
			if (teamId != null) {
				showOtherTeam(teamId);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Landscape orientation is requested before super.onCreate, so the layout is built in
		// landscape.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onCreate(savedInstanceState);
		// On devices that are not tablets, the phone activity is started and this one finishes
		// before any layout is set.
		if (!isTablet()) {
			startActivity(new Intent(this, KickitoutActivity.class));
			finish();
			return;
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.activity_tablet);
		// On this device model, the background of the player area is removed.
		if ("KFTT".equals(Build.MODEL)) {
			findViewById(R.id.sl_player).setBackgroundDrawable(null);
		}
		eventBox = (ViewGroup) findViewById(R.id.eventBox);

		bindAnimatedButton(R.id.imageInTournament, new Runnable() {

			@Override
			public void run() {
				activateFragment(TournamentFragment.class, null);
			}
		});

		bindAnimatedButton(R.id.iv_secretary, new Runnable() {

			@Override
			public void run() {
				DialogTools.showSecretaryDialog(TabletActivity.this, getString(R.string.secretary_dialog_title), getString(R.string.secretary_dialog_text));
			}
		});

		if (isAmazon()) {
			vanishView(R.id.twitter);
		}

		bindAnimatedButton(R.id.bMain3d, new Runnable() {

			@Override
			public void run() {
				activateFragment(Main3DFragment.class, null);
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation unless the CONTINUE_SERVICE_ON_FINISH setting is on, in which
		// case the default back handling runs. Confirming also stops the event listener, so no
		// further events are received.
		if (keyCode == KeyEvent.KEYCODE_BACK && !getBooleanSetting("CONTINUE_SERVICE_ON_FINISH")) {		
			DialogTools.showYesNoDialog(this, getString(R.string.really_quit_hint), new OnClickListener() {

				@Override
				public void onClick(View v) {
					TabletActivity.this.finish();
					KickItOutApplication.getInstance().getEventListener().stopListening();
				}
			}, new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onNotificationMessage(Message msg) {		
		Log.d("KiO", "tablet event receiver: " + msg.what + ", " + msg.obj);
		// One splitter is shared by the cases below that parse comma-separated payloads.
		TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(',');
		switch (msg.what) {

		case WAIT_FOR_FRIENDLY:
			showIconAndTextInEventBox(R.drawable.search, getString(R.string.wait_for_friendly), false);
			break;
		case NO_FRIENDLY_OPPONENT:
			showIconAndTextInEventBox(R.drawable.error, getString(R.string.no_friendly_opponent), false);
			break;
		case GOTO_BEFORE_MATCH:
			// A squad setup screen handles the pre-match step itself. Otherwise the panel is shown
			// in the event box.
			if (fragment instanceof SetupSquadFragment) {
				((SetupSquadFragment) fragment).onNotificationMessage(msg);
			} else {
				showBeforeMatchInEventBox();
			}
			break;

		case GOTO_MATCH_RESULT:
			// The payload is a match id as text. A null payload or the literal "null" shows
			// nothing.
			if (msg.obj != null && !"null".equalsIgnoreCase((String) msg.obj)) {
				long matchId = Long.parseLong((String) msg.obj);
				if (gameState.getCurrentMatch() != null && matchId == gameState.getCurrentMatch().getId()) {
					showMatch(gameState.getCurrentMatch().getId(), false);
				} else {
					showMatch(matchId, false);
				}
			}
			break;

		case BUDDY_FRIENDLY:
			showBuddyInvitationInEventBox(msg.arg1);
			break;

		case WARN_SQUAD_INVALID:
			showError(R.string.no_match_because_squad_invalid);
			break;

		case WARN_TOURNAMENT_CANCELLED:
			showError(R.string.tournament_cancelled_text);
			break;

		case SHOW_TOURNAMENT_LOCK:
			String text = getString(R.string.event_tournament_lock).replace("$m", Integer.toString(gameState.getLeagueTournamentLockMinutes()));
			showIconAndTextInEventBox(R.drawable.lock24, text, false);
			break;

		case SHOW_FRIENDLY_LOCK:
			text = getString(R.string.event_friendly_lock).replace("$m", Integer.toString(gameState.getLeagueFriendlyLockMinutes()));
			showIconAndTextInEventBox(R.drawable.search, text, false);
			break;

		case RELOAD_TEAM:
			executeInBackground(new Runnable() {

				@Override
				public void run() {
					MyTeamHolder.getInstance().expire();
					loadTeam();
					runOnUiThread(() -> {
						updateCash(team.getCash());
						updatePrestige();
						updateMenuIcons();
					});
				}
			});
			break;
		case RELOAD_INVENTORY:
			updateMenuIcons();
			break;
		case CONSUMED_ENERGYDRINK:
			showIconAndTextInEventBox(R.drawable.energy_drink, getString(R.string.coachactivity) + " - " + getString(R.string.coach_action_energydrink_descr), false);
			break;
		case PLAYER_HAIRDRESSER:
			showIconAndTextInEventBox(R.drawable.hair_dryer, getString(R.string.event_hairdresser), false);
			break;
		case CONSUMED_ENERGYDRINK_XXL:
			showIconAndTextInEventBox(R.drawable.energy_drink_xxl, getString(R.string.coachactivity) + " - " + getString(R.string.coach_action_energydrink_descr), false);
			break;
		case FRIENDLY_OFFER_DENIED:
			DialogTools.showDialog(this, R.string.stadiums_dialog_adv_got_denied, R.drawable.refusal);
			break;
		case CONSUMED_TRAINING_CAMP:
			String s = getString(R.string.training_camp_decision_question);
			s = s.replace("$q", "?");
			showIconAndTextInEventBox(R.drawable.training_camp_logo, getString(R.string.coachactivity) + " - " + s, false);
			break;
		case MATCH_PLAYER_Q_EXCEEDED:
			if (tournamentState.getCurrentTournament() != null) {
				showError(R.string.unhapppy_with_player_q);
			}
			break;
		case NEW_ITEM_EXT:
			// The payload has three comma-separated fields: object type, subtype and count. For
			// example, "Scout,Gold Level,2" gives type "Scout", subtype "gold_level" and count
			// "2".
			splitter.setString((String) msg.obj);
			String objectType = splitter.next();
			String type = splitter.next().toLowerCase().replace(' ', '_');
			String count = splitter.next();
			showInventoryEntityInEventbox(objectType, type, count);
			// These item types change which menu entries are available, so the icons are rebuilt.
			if (objectType.equalsIgnoreCase("Coach") || objectType.equalsIgnoreCase("Training Field") || objectType.equalsIgnoreCase("Scout") || objectType.equalsIgnoreCase("Academy")
					|| objectType.equalsIgnoreCase("Archivist")) {
				updateMenuIcons();
			}
			// For ICU, the count is added to the local balance instead of reloading the inventory.
			if (objectType.equalsIgnoreCase("ICU")) {
				updateIcu(Integer.valueOf(count));
			}
			break;
		case NEW_MULTIPLE_ITEMS:
			DialogTools.showSurprisePackContent(this, (String) msg.obj);
			break;

		case NEW_MESSAGE:
			// While a match is pending or running, the notice is re-sent one second later through
			// delayMessage and is shown after the match.
			if (matchInProgress || gameState.getCurrentMatch() != null) {
				delayMessage(msg, 1000);
				break;
			}
			// The first cached message decides whether a high-priority dialog appears. The notice
			// shows the unread count and opens the messages view when tapped.
			if (MessagesHolder.getInstance().getCached() != null && MessagesHolder.getInstance().getCached().size() > 0) {
				final TeamMessage tmsg = MessagesHolder.getInstance().getCached().get(0);
				text = getString(R.string.new_message_event).replace("$n", Integer.toString(MessagesHolder.getInstance().countUnreadMessages()));
				showIconAndTextInEventBoxClickable(R.drawable.icon_secretary, text, false, new OnClickListener() {

					@Override
					public void onClick(View v) {
						activateFragment(MessagesFragment.class, null);
					}
				});
				if (tmsg.isHighPrio()) {
					DialogTools.showMessage(this, tmsg);
				}
				gameState.resetUnreadMessagesCount();
			}
			break;

		case NEW_PLAYER:
			showNewPlayerEventInBox(Integer.valueOf((String) msg.obj));
			break;
		case MORALE_CHANGE:
			// The reason in the payload selects a string resource by name. The %+d format signs
			// the change, so arg1 -3 gives "-3 reason" and 2 gives "+2 reason". The header morale
			// is set to the team's morale plus that change.
			text = ("morale_change_reason_" + msg.obj.toString().toLowerCase());
			String s2 = getString(text);
			showIconAndTextInEventBox(R.drawable.team, String.format("%+d %s", msg.arg1, s2), false);
			updateMorale(getTeam().getMorale() + msg.arg1);
			break;
		case LEVEL_UP:
			updateUI();
			DialogTools.showLevelUpDialog(this, Integer.parseInt(msg.obj.toString()));
			break;
		case WON_CLAN_DUEL:
			showIconAndTextInEventBox(R.drawable.hooligan_hit, getString(R.string.clan_duel_won), false);
			break;
		case COACH_ACTION:
			String action = msg.obj.toString().toLowerCase();
			// The action name, lowercased, selects both the icon "coach_action_<action>" and the
			// text "coachaction_<action>_descr".
			showIconAndTextInEventBox(getDrawable("coach_action_" + action), getString(R.string.coachactivity) + " - " + getString("coachaction_" + action + "_descr"), false);
			break;
		case ACHIEVEMENT:
			if (matchInProgress || gameState.getCurrentMatch() != null) {
				delayMessage(msg, 1000);
				break;
			}
			{
				// The payload is lowercased and split into group, type and count. The icon is
				// "achievement_<group>_<type>", and "$c" in the group's text is replaced by the
				// count.
				splitter.setString(msg.obj.toString().toLowerCase());
				String group = splitter.next();
				String type2 = splitter.next();
				long count2 = Long.parseLong(splitter.next());
				showIconAndTextInEventBox(getDrawable("achievement_" + group + '_' + type2), getString("achievement_" + group).replace("$c", Long.toString(count2)), false);
			}
			break;
		case UPDATE_UI:
			updateUI();
			break;
		case OTHER_TEAMS_CACHE_UPDATED:
			// Only rebuilds the pre-match panel when an earlier attempt stopped for a missing
			// team.
			if (beforeMatchWaitsForTeam) {
				showBeforeMatchInEventBox();
			}
			break;
		case CHALLENGE_SUCCESS:
			// Unlike the other deferred notices, this one checks only matchInProgress. It is put
			// back into EventMessageQueue after one second.
			if (matchInProgress) {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						EventMessageQueue.getInstance().enqueue(msg);
					}
				}, 1000);
				break;
			}
			DialogTools.showChallengeSuccessDialog(this, msg.obj.toString());
			break;
		case CHALLENGE_UPDATED:
			if (matchInProgress || gameState.getCurrentMatch() != null) {
				delayMessage(msg, 1000);
				break;
			}
			// Shows the progress of the first active challenge as a percentage. Nothing appears
			// when there is none.
			Challenge challenge = ChallengesHolder.getInstance().getFirstActiveChallenge();
			if (challenge != null) {
				text = getString(R.string.current_challenge) + ": " + challenge.calcPercentage() + "%";
				showTextInEventBox(text, false);
			}
			break;
		case CRYSTAL_BALL:
			// The first field of the lowercased payload is skipped. The second is parsed as an
			// integer and the third is passed as text to the dialog.
			splitter.setString(msg.obj.toString().toLowerCase());
			splitter.next();
			DialogTools.showDialogWithWildcard(this, R.string.crystal_ball_result, R.drawable.crystal_ball, Integer.valueOf(splitter.next()), splitter.next());
			break;
		}

		// Every message, including those deferred or handled above, is also passed to the current
		// fragment.
		if (fragment != null) {
			fragment.onNotificationMessage(msg);
		}
	}

	@Override
	protected void onResume() {
		// Progress is shown and the event box hidden before the base resume, and updateUI hides
		// the progress again once data is shown.
		showProgress();
		vanishView(R.id.eventBox);
		tournamentState.setTournamentStatusChangeListener(this);
		super.onResume();
	}

	/**
	 * Nothing is written to the bundle and the superclass is not called, so no instance state,
	 * including the framework's own, is saved here.
	 */
	@SuppressLint("MissingSuperCall")
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Maps a menu target to the view that fits the current state. While in a tournament, both
	 * lounges lead to TournamentFragment. Otherwise, while offering a friendly, the tournament
	 * lounge leads to FriendlyLoungesFragment, and any other class is returned unchanged.
	 */
	protected Class<?> redirectOnStatus(Class<?> activityClass) {
		if (tournamentState.getCurrentTournament() != null && (activityClass == TournamentLoungeFragment.class || activityClass == FriendlyLoungesFragment.class)) {
			return TournamentFragment.class;
		} else if (gameState.isCurrentlyOfferingFriendly() && activityClass == TournamentLoungeFragment.class) {
			return FriendlyLoungesFragment.class;
		}
		return activityClass;
	}

	/**
	 * Fades a single entry out over the fadeout_500 animation, then removes it.
	 */
	protected void removeViewFromEventBoxAnimated(final View view) {
		Animation fadeOutAnimation = AnimationUtils.loadAnimation(TabletActivity.this, R.anim.fadeout_500);
		fadeOutAnimation.setAnimationListener(new SimpleAnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// The removal is posted rather than done inside the animation callback, so the
				// view leaves its parent after the callback has returned. An empty box becomes
				// INVISIBLE and keeps its layout space.
				handler.post(new Runnable() {

					@Override
					public void run() {
						eventBox.removeView(view);
						if (eventBox.getChildCount() == 0) {
							eventBox.setVisibility(View.INVISIBLE);
						}
					}
				});
			}
		});
		view.startAnimation(fadeOutAnimation);
	}

	/**
	 * Walks nested groups recursively and restores every tagged menu button to its normal or
	 * disabled image. Clearing the animation stops the pulse started on activation.
	 */
	protected void resetAllMenuIcons(ViewGroup layout) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			View v = layout.getChildAt(i);
			if (v instanceof ViewGroup) {
				resetAllMenuIcons((ViewGroup) v);
			} else if (v.getId() == R.id.imageButton) {
				PopupMenuEntry entry = (PopupMenuEntry) v.getTag(R.id.KEY_POPUP_MENU_ENTRY);
				if (entry == null)
					continue;
				ImageButton imageButton = (ImageButton) v;
				if (MainMenuManagerTablet.isMenuItemAvailable(this, entry.getActivityClass()))
					imageButton.setImageResource(entry.getIconId());
				else
					imageButton.setImageResource(entry.getDisabledIconId());
				if (imageButton.getAnimation() != null) {
					imageButton.getAnimation().setAnimationListener(null);
					imageButton.setAnimation(null);
				}
			}
		}
	}

	/**
	 * Builds the pre-match panel for the current match and replaces everything in the event box
	 * with it. It does nothing while a squad setup screen is shown, without an event box, or
	 * without a current match, and it sets matchInProgress so that notices are deferred.
	 */
	public void showBeforeMatchInEventBox() {
		if (fragment instanceof SetupSquadFragment) {
			return;
		}

		if (eventBox == null)
			return;
		final Match currentMatch = gameState.getCurrentMatch();

		if (currentMatch != null) {
			eventBox.removeAllViews();
			matchInProgress = true;
			beforeMatchView = getLayoutInflater().inflate(R.layout.event_memo_matchbegin_tablet, null);

			GUITools.setTypefaceByTag(beforeMatchView);

			slotmachineView = (SlotmachineView) beforeMatchView.findViewById(R.id.slotMachine);
			// The slot machine is drawn on top and hidden until the ready button reveals it.
			slotmachineView.setZOrderOnTop(true);
			slotmachineView.setVisibility(View.GONE);
			slotmachineView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each reveal permits one spin. The flag is cleared before starting so
					// repeated taps do nothing.
					if (mayStartSlotmachine) {
						mayStartSlotmachine = false;
						slotmachineView.start();
					}

				}
			});
			slotmachineView.setFinishedListener(new SlotmachineView.OnFinishedListener() {

				@Override
				public void onFinished(final String what) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Log.d("KiO", "slotmachine finished");
							// A null result means no win. Otherwise the slot-machine item is
							// activated in the background with the result, and events are polled
							// so the reward shows up.
							if (what != null) {
								showFireworksToast();
								executeInBackground(new Runnable() {

									@Override
									public void run() {
										activateInventoryEntity(slotmachineIE, 0, false, what);
										pollAndHandleEventsNow();
									}
								});
							}
							// After a spin the flag stays false unless a later reveal reset it, so
							// the machine is hidden again.
							if (!mayStartSlotmachine) {
								Log.d("KiO", "may not start slotmachine again");
								slotmachineView.setVisibility(View.GONE);
							}
						};
					});

				}
			});
			TextView textView = (TextView) beforeMatchView.findViewById(R.id.matchLabel);
			GUITools.setTypefaceBoard(textView, getAssets());
			// League matches show "#" and the round number, tournament matches show the tournament
			// name and round name, and other matches are labelled friendly.
			if (currentMatch.isLeague()) {
				textView.setText(getResources().getString(R.string.league_match_label) + " #" + Integer.toString(currentMatch.getRound()));
			} else {
				if (tournamentState.getCurrentTournament() != null) {
					textView.setText(tournamentState.getCurrentTournament().getName() + " "
							+ GUITools.getTournamentRoundName(
									this,
									tournamentState.countMatchesInCurrentTournamentRound(currentMatch.getRound()),
									currentMatch.getRound(),
									tournamentState.getCurrentTournament().isKO() || tournamentState.getCurrentTournament().isKORematch(), true,
									tournamentState.getCurrentTournament().isKORematch()));
				} else {
					textView.setText(getString(R.string.friendly));
				}
			}
			Team team1 = getTeam1(currentMatch);
			Team team2 = getTeam2(currentMatch);
			// A team not cached yet is fetched in the background; the part is drawn on OTHER_TEAMS_CACHE_UPDATED.
			beforeMatchWaitsForTeam = team1 == null || team2 == null;
			if (beforeMatchWaitsForTeam) {
				return;
			}
			final View readyButton = beforeMatchView.findViewById(R.id.readyButton);
			// The button stays hidden if readiness was already declared for this match, for
			// example when the panel is rebuilt.
			readyButton.setVisibility(gameState.isDeclaredReady(currentMatch.getId()) ? View.INVISIBLE : View.VISIBLE);
			readyButton.setOnClickListener(createAnimatedClickListener(new Runnable() {

				@Override
				public void run() {
					readyButton.setVisibility(View.INVISIBLE);
					if (currentMatch != null) {
						executeInBackground(new Runnable() {

							@Override
							public void run() {
								try {
									notifyReadyForCurrentMatch(false);
								} catch (ConnectivityException e) {
									showError(R.string.problem_server);
								}
							}
						});
						// The slot machine appears only if the player owns the item and it was not
						// already used for this match, going by the stored
						// LAST_SLOTMACHINE_MATCH_ID.
						if (slotmachineIE != null && getIntSettingDefault("LAST_SLOTMACHINE_MATCH_ID", 0) != currentMatch.getId()) {
							beforeMatchView.findViewById(R.id.slotMachine).setVisibility(View.VISIBLE);
							mayStartSlotmachine = true;
						}
					}
				}
			}));

			fillBeforeMatchTeamInfos(beforeMatchView, team1, team2);

			((TextView) beforeMatchView.findViewById(R.id.country1name)).setText(getTeam1Q(currentMatch));
			((TextView) beforeMatchView.findViewById(R.id.country2name)).setText(getTeam2Q(currentMatch));

			((TextView) beforeMatchView.findViewById(R.id.team1Prestige)).setText("(" + getTeam1(currentMatch).get("prestige") + ")");
			((TextView) beforeMatchView.findViewById(R.id.team2Prestige)).setText("(" + getTeam2(currentMatch).get("prestige") + ")");

			((TextView) beforeMatchView.findViewById(R.id.team1Level)).setText(Integer.toString(getTeam1(currentMatch).calcLevel()));
			((TextView) beforeMatchView.findViewById(R.id.team2Level)).setText(Integer.toString(getTeam2(currentMatch).calcLevel()));

			((TextView) beforeMatchView.findViewById(R.id.countdown)).setText("");
			((ProgressBar) beforeMatchView.findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
			eventBox.addView(beforeMatchView);
			Animation anim = AnimationUtils.loadAnimation(TabletActivity.this, R.anim.fadein_200);
			eventBox.startAnimation(anim);
			eventBox.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void showConnectivityWarningUsingHandler(int code) {
		showError(R.string.problem_server);
	}

	/**
	 * Can be called from any thread, because it posts to the UI thread. The error is shown as red
	 * text and the progress indicator is hidden.
	 */
	public void showError(final int errText) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showTextInEventBox(GUITools.addFontTagRed(getString(errText)), false);
				hideProgress();
			}
		});

	}

	public void showIconAndTextInEventBox(int icon, String text, boolean clearArea) {
		showIconAndTextInEventBoxClickable(icon, text, clearArea, null);
	}

	/**
	 * Text is parsed as HTML. clearArea also removes a pre-match panel or result view, and a null
	 * listener leaves the notice not clickable.
	 */
	public void showIconAndTextInEventBoxClickable(int icon, String text, boolean clearArea, OnClickListener l) {
		View view = getLayoutInflater().inflate(R.layout.event_icon_and_text, null);
		TextView textView = (TextView) view.findViewById(R.id.textView1);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
		textView.setText(Html.fromHtml(text));
		imageView.setImageResource(icon);
		GUITools.setTypefaceRegular(textView, getAssets());
		if (clearArea) {
			eventBox.removeAllViews();
		}
		addToEventboxVanishing(view);
		view.setOnClickListener(l);
	}

	/**
	 * Same as the resource variant but takes a ready drawable. The notice is never clickable.
	 */
	private void showIconAndTextInEventBox(Drawable drawable, String text, boolean clearArea) {
		View view = getLayoutInflater().inflate(R.layout.event_icon_and_text, null);
		TextView textView = (TextView) view.findViewById(R.id.textView1);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
		textView.setText(Html.fromHtml(text));
		imageView.setImageDrawable(drawable);
		GUITools.setTypefaceRegular(textView, getAssets());
		if (clearArea) {
			eventBox.removeAllViews();
		}
		addToEventboxVanishing(view);
	}

	public void showInTournament(boolean show) {
		if (show) {
			showView(R.id.imageInTournament);
		} else
			hideView(R.id.imageInTournament);
	}

	@Override
	public void showLeague(int leagueId, int round) {
		Bundle bundle = new Bundle();
		bundle.putInt("leagueId", leagueId);
		activateFragment(LeaguesFragment.class, bundle);
	}

	@Override
	public void showMatch(final long matchId, final boolean jumpInTournament) {		
		executeInBackground(()->{
			try {
				Match m;
				if (gameState.isCurrentMatchId(matchId) && gameState.getCurrentMatch() != null && gameState.getCurrentMatch().getEvents() != null && gameState.getCurrentMatch().getEvents().size() > 0) {
					m = gameState.getCurrentMatch();
				} else {
					m = getWithEvents(matchId);
				}
				final InventoryEntity coach = CachedInventory.getInstance().findInventoryEntityByType("Coach");
				cacheTeamsOf(m);
				final Match m2 = m;
				runOnUiThread(()->{
					showMatchResultInEventBox(m2, coach, gameState.isCurrentMatchId(matchId));					
				});
			} catch (ConnectivityException e) {
				showConnectivityWarningUsingHandler(e.getCode());
			}
		}	);
	}

	/**
	 * Replaces the event box with the result view. A null match shows nothing. Clearing
	 * beforeMatchWaitsForTeam stops a late cache update from bringing back the pre-match panel.
	 */
	private void showMatchResultInEventBox(final Match match, final InventoryEntity coach, final boolean withAnimation) {
		if (match == null) {
			return;
		}
		eventBox.removeAllViews();
		beforeMatchWaitsForTeam = false;
		gameState.notifyMatchShown(match.getId());

		final MatchResultViewProvider matchResultView = new MatchResultViewProvider(TabletActivity.this, match, coach, withAnimation, false, handler);
		matchResultView.setDisplayCompleteRunnable(new Runnable() {

			// The outcome is judged from the side our team played on. For example, as team2 with
			// goals 1:2 the match is won, and a draw counts as neither won nor lost.
			private boolean lostMatch() {
				if (team.getId() == match.getTeam1Id() && match.getGoals1() < match.getGoals2()) {
					return true;
				}
				if (team.getId() == match.getTeam2Id() && match.getGoals1() > match.getGoals2()) {
					return true;
				}
				return false;
			}

			private boolean wonMatch() {
				if (team.getId() == match.getTeam1Id() && match.getGoals1() > match.getGoals2()) {
					return true;
				}
				if (team.getId() == match.getTeam2Id() && match.getGoals1() < match.getGoals2()) {
					return true;
				}
				return false;
			}

			@Override
			public void run() {
				// Runs after the result display finishes. The team is reloaded first so cash and
				// prestige show the match's effects before matchInProgress is cleared.
				MyTeamHolder.getInstance().expire();
				loadTeam();
				runOnUiThread(
					()->{
						matchInProgress = false;
						EventMessageQueue.getInstance().enqueue(EventType.MATCH_COMPLETED);
						updateCash(team.getCash());
						updatePrestige();
						if (withAnimation) {
							if (coach != null && lostMatch()) {
								DialogTools.showCoachComment(TabletActivity.this, coach, match, team);
							}
							if (wonMatch()) {
								InventoryEntity mascot = CachedInventory.getInstance().findRandomMascot();
								// The mascot dialog appears only on the first display of this
								// report, and with the given chance in percent. For example, a
								// probability of 25 passes for draws 0 to 24 of 0 to 99.
								if (mascot != null && !ShownMatchReportsHolder.getInstance().alreadyShown(match.getId()) && rnd.nextInt(100) < MyPlayersHolder.getInstance().calcMascotMoralePropability()) {
									try {
										DialogTools.showMascotMoraleDialog(TabletActivity.this, mascot);
									} catch (Exception ex) {
									}
								} else if (matchResultView.getPrestige() > 0 || matchResultView.getPayout() > 0) {
									// The won-match dialog is shown only while prestige is below
									// 1000, and only when the match brought prestige or payout.
									if (team.getPrestige() < 1000) {
										showWonMatchDialog(matchResultView);
									}
								}
							}
						}
						// Recorded last, so the alreadyShown check above still sees the report as
						// new on its first display.
						ShownMatchReportsHolder.getInstance().notifyShownReport(match.getId());
					});	
			}
		});

		final View view = matchResultView.createView(getLayoutInflater());

		View closeButton = view.findViewById(R.id.bClose);
		closeButton.setOnClickListener(createAnimatedClickListener(new Runnable() {

			@Override
			public void run() {
				// Closing ends the match state and forgets the current match, so deferred notices
				// and a new pre-match panel can appear.
				matchInProgress = false;
				EventMessageQueue.getInstance().enqueue(EventType.MATCH_COMPLETED);
				gameState.setCurrentMatch(null);
				removeViewFromEventBoxAnimated(view);
			}
		}));
		eventBox.addView(view);
		Animation anim = AnimationUtils.loadAnimation(TabletActivity.this, R.anim.fadein_200);
		eventBox.startAnimation(anim);
		eventBox.setVisibility(View.VISIBLE);
	}

	private void showNewPlayerEventInBox(int playerId) {
		View view = getLayoutInflater().inflate(R.layout.event_icon_and_text, null);
		TextView textView = (TextView) view.findViewById(R.id.textView1);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
		GUITools.setTypefaceByTag(view);

		// A player not in the cache shows nothing.
		Player player = MyPlayersHolder.getInstance().findCachedPlayer(playerId);
		if (player == null) {
			return;
		}

		// Goalkeepers get the team colours swapped when their face is drawn.
		if ("GOAL".equals(player.getPlayerPosition())) {
			imageView.setImageBitmap(FaceBitmapProducer.faceMini(this, playerId, player.getFace(), team.get("color2"), team.get("color1")));
		} else {
			imageView.setImageBitmap(FaceBitmapProducer.faceMini(this, playerId, player.getFace(), team.get("color1"), team.get("color2")));
		}
		textView.setText(getString(R.string.new_player) + " - " + player.getFirstnameAbbrAndName());
		addToEventboxVanishing(view);
	}

	@Override
	public void showOtherTeam(long teamId) {
		Bundle bundle = new Bundle();
		bundle.putInt("teamId", (int) teamId);
		activateFragment(TeamInfoFragment.class, bundle);
	}

	@Override
	public void showPlayerDetail(int playerID) {
		Bundle bundle = new Bundle();
		bundle.putInt("playerId", playerID);
		activateFragment(PlayersFragment.class, bundle);
	}

	public void showProgress() {
		showView(R.id.ll_progress);
	}


	/**
	 * Adds a plain HTML text notice that clears itself after CLEAR_EVENT_AFTER_MS. clearEventBox
	 * removes all other entries first.
	 */
	public void showTextInEventBox(String text, boolean clearEventBox) {
		TextView textView = new TextView(this);
		textView.setText(Html.fromHtml(text));
		textView.setTextColor(GUITools.KIO_TEXTCOLOR_INT);
		GUITools.setTypefaceRegular(textView, getAssets());
		if (clearEventBox) {
			eventBox.removeAllViews();
		}
		if (eventBox != null) {
			eventBox.addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			Animation anim = AnimationUtils.loadAnimation(TabletActivity.this, R.anim.fadein_200);
			eventBox.startAnimation(anim);
			eventBox.setVisibility(View.VISIBLE);
			handler.postDelayed(new VanishViewRunnable(textView), CLEAR_EVENT_AFTER_MS);
		}
	}

	@Override
	public void showTournament(int tournamentId) {
		Bundle bundle = new Bundle();
		bundle.putInt("tournamentId", tournamentId);
		activateFragment(TournamentFragment.class, bundle);
	}

	@Override
	public void update() {
		try {
			players = MyPlayersHolder.getInstance().getPlayers();
			teamStrength = MyPlayersHolder.getInstance().calcTeamQ();
			CachedInventory.getInstance().updateInventoryFromServer();
			TransactionsHolder.getInstance().update();

			icuBalance = CachedInventory.getInstance().countInventoryEntityByType("ICU");

			slotmachineIE = CachedInventory.getInstance().findInventoryEntityByType("Slotmachine");
			rejoinTournament();
		} catch (ConnectivityException e) {
			showConnectivityWarningUsingHandler(e.getCode());
		}
		super.update();
	}

	/**
	 * Updates the pre-match panel from seconds left. At 1 or less it shows "match starting" and
	 * hides the button and bar. Otherwise the bar shows 100 minus the count capped at 100, so 40
	 * gives 60 and 250 gives 0. Counts of 879 and above are shown as "?".
	 */
	protected void updateBeforeMatchCountdown(int counter) {
		ProgressBar progress = (ProgressBar) findViewById(R.id.progressBar);
		if (progress == null) {
			return;
		}
		if (counter <= 1) {
			TextView text = (TextView) findViewById(R.id.countdown);
			if (text == null) {
				return;
			}
			text.setText(getString(R.string.match_starting));
			hideView(R.id.readyButton);
			progress.setVisibility(View.INVISIBLE);
		} else {
			Match match = gameState.getCurrentMatch();
			if (match == null)
				return;
			Team team1 = getTeam1(match);
			Team team2 = getTeam2(match);
			if (team1 == null || team2 == null) {
				return;
			}
			// Refills team details on the whole screen. fillBeforeMatchTeamInfos returns early if
			// the pre-match layout is not present.
			fillBeforeMatchTeamInfos(root, team1, team2);

			TextView text = (TextView) findViewById(R.id.countdown);
			if (text == null) {
				return;
			}
			String startText = getString(R.string.match_countdown);
			String missingPlayersText = getString(R.string.missing_players);
			text.setText(startText + ": " + (counter < 879 ? Integer.toString(counter) : "?") + " " + missingPlayersText);
			progress.setProgress(100 - (counter < 100 ? counter : 100));
		}

	}

	/**
	 * Changes and pulses the cash field only when the formatted text differs, so repeated calls
	 * with the same value do not animate.
	 */
	public void updateCash(long cash) {
		String newCash = GUITools.formatPrice(cash);
		if (!((TextView) findViewById(R.id.cashField)).getText().toString().equals(newCash)) {
			fillTextView(R.id.cashField, newCash);
			Animation anim = AnimationUtils.loadAnimation(TabletActivity.this, R.anim.pulsate_onetime);
			findViewById(R.id.cashField).startAnimation(anim);
		}

	}

	@Override
	public void updateCurrentMatchIcon() {
		super.updateCurrentMatchIcon();
		Match m = GameState.getInstance().getCurrentMatch();
		// The countdown only applies to a match that has not been played yet.
		if(m!=null && !m.isPlayed()) {
			updateBeforeMatchCountdown(m.getCountdownSeconds());
		}
	}

	/**
	 * Adds a delta to the local ICU count and shows the new total.
	 */
	public void updateIcu(Integer count) {
		icuBalance += count;
		fillTextView(R.id.icuBalance, Integer.toString(icuBalance));
	}

	/**
	 * Refreshes the inventory in the background only. The ICU field is not updated here.
	 */
	public void updateIcuAsync() {
		executeInBackground(new Runnable() {

			@Override
			public void run() {
				CachedInventory.getInstance().updateInventoryFromServer();
			}
		});
	}

	public void updateMorale(int moraleValue) {
		// Signed display, so 5 gives "+5", -2 gives "-2" and 0 gives "+0". Like cash, it pulses
		// only on change.
		String newMorale = String.format("%+d", moraleValue);
		if (!((TextView) findViewById(R.id.moraleValue)).getText().toString().equals(newMorale)) {
			fillTextView(R.id.moraleValue, newMorale);
			Animation anim = AnimationUtils.loadAnimation(TabletActivity.this, R.anim.pulsate_onetime);
			findViewById(R.id.moraleValue).startAnimation(anim);
		}
	}

	public void updatePrestige() {
		String newPrestige = prestigeAsText();
		if (!((TextView) findViewById(R.id.tvPrestige)).getText().toString().equals(newPrestige)) {
			fillTextView(R.id.tvPrestige, newPrestige);
			Animation anim = AnimationUtils.loadAnimation(TabletActivity.this, R.anim.pulsate_onetime);
			findViewById(R.id.tvPrestige).startAnimation(anim);
		}
	}

	/**
	 * Always rewrites and pulses, even when the strength has not changed.
	 */
	public void updateTeamQ(int strength) {
		fillTextView(R.id.teamQ, Integer.toString(strength));
		Animation anim = AnimationUtils.loadAnimation(TabletActivity.this, R.anim.pulsate_onetime);
		findViewById(R.id.teamQ).startAnimation(anim);
	}

	@Override
	protected void updateUI() {
		if (!isTablet())
			return;
		if (team != null && players != null) {

			fillTextView(R.id.idTeamname, team.getName());
			bindAnimatedButton(R.id.idTeamname, new Runnable() {

				@Override
				public void run() {
					activateFragment(TeamInfoFragment.class, null);
				}
			});
			fillTextView(R.id.teamQ, Integer.toString(teamStrength));
			fillTextView(R.id.cashField, GUITools.formatPrice(team.getCash()));
			fillTextView(R.id.tvPrestige, prestigeAsText());
			fillTextView(R.id.moraleValue, String.format("%+d", team.getMorale()));
			fillTextView(R.id.icuBalance, Integer.toString(icuBalance));

			fillTextView(R.id.team1Level, Integer.toString(team.calcLevel()));
			bindAnimatedButton(R.id.team1Level, new Runnable() {

				@Override
				public void run() {
					DialogTools.showLevelDialog(TabletActivity.this);
				}
			});

			String countryCode = team.get("countryCode");
			if (countryCode != null) {
				int resId = getResources().getIdentifier(countryCode, "drawable", "de.elvevio.android.kickitout");
				if (resId > 0) {
					ImageView ivFlag = (ImageView) findViewById(R.id.ivFlag);
					if (ivFlag != null) {
						ivFlag.setImageResource(resId);
					}
				}
			}

			EmblemView ev = (EmblemView) findViewById(R.id.myTeamEmblem);
			if (ev != null && team != null) {
				initEmblemWithTeam(team, ev, true);
				ev.setOnClickListener(createAnimatedClickListener(new Runnable() {

					@Override
					public void run() {
						activateFragment(Main3DFragment.class, null);
					}
				}));
			}

			updateMenuIcons();

			if (firstRun) {
				activateFragment(Main3DFragment.class, null);
				firstRun = false;
			}
			handleIntentExtras();
		}

		TextView tvChangelog = (TextView) findViewById(R.id.tvChangelog);
		if (tvChangelog != null) {
			String versionName = getClientVersionName();
			tvChangelog.setText(Html.fromHtml(getString(R.string.changelog_header) + " + Version: " + versionName));

			// LinkMovementMethod makes links in the HTML changelog tappable.
			tvChangelog.setMovementMethod(LinkMovementMethod.getInstance());
		}

		Intent intent = getIntent();

		// The promotion code is removed from the intent so later passes do not reopen the view.
		// This pass returns early, so progress stays visible and super.updateUI is not called.
		if (intent.hasExtra("promocode")) {
			Bundle b = new Bundle();
			b.putString("promocode", intent.getStringExtra("promocode"));
			intent.removeExtra("promocode");
			activateFragment(PromotionFragment.class, b);
			return;
		}

		hideProgress();
		super.updateUI();
	}

	/**
	 * Rebuilds all three menu rows from scratch on every call, so item and availability changes
	 * are reflected.
	 */
	private void updateMenuIcons() {
		List<PopupMenuEntry> popupEntries = (new MainMenuManagerTablet()).getEntries();
		ViewGroup menu0 = (ViewGroup) findViewById(R.id.menu1);
		if (menu0 == null)
			return;
		menu0.removeAllViews();
		// The menus expect at least 26 entries: indices 0-9 go to menu1, 10-17 to menu2 and the rest
		// to menu3. If any menu container is missing, the rest are skipped.
		for (int i = 0; i < 10; i++) {
			addMenuIcon(menu0, popupEntries.get(i));
		}
		ViewGroup menu1 = (ViewGroup) findViewById(R.id.menu2);
		if (menu1 == null)
			return;
		menu1.removeAllViews();
		for (int i = 0; i < 8; i++) {
			addMenuIcon(menu1, popupEntries.get(i + 10));
		}

		ViewGroup menu2 = (ViewGroup) findViewById(R.id.menu3);
		if (menu2 == null)
			return;
		menu2.removeAllViews();
		// The third row takes every entry from index 18 on. For example, 24 entries give it six
		// icons.
		for (int i = 0; i < popupEntries.size() - 18; i++) {
			addMenuIcon(menu2, popupEntries.get(i + 18));
		}

	}

}
