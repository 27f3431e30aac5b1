package de.elvevio.android.kickitout;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import de.elvevio.android.kickitout.dialog.OfferForPlayerDialog;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.GameManager;
import de.elvevio.android.kickitout.game.GameState;
import de.elvevio.android.kickitout.game.MessagesHolder;
import de.elvevio.android.kickitout.game.MyPlayersHolder;
import de.elvevio.android.kickitout.game.MyTeamHolder;
import de.elvevio.android.kickitout.game.NotificationHandler;
import de.elvevio.android.kickitout.game.TournamentFilter;
import de.elvevio.android.kickitout.game.TournamentState;
import de.elvevio.android.kickitout.model.Clan;
import de.elvevio.android.kickitout.model.ExtensionInfo;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.Match;
import de.elvevio.android.kickitout.model.Message;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.model.TeamInfo;
import de.elvevio.android.kickitout.ui.MatchHistoryEntryViewProvider;
import de.elvevio.android.kickitout.ui.TutorialOverlay;
import de.elvevio.android.kickitout.webservice.PlayerCsvWebservice;
import de.elvevio.android.kickitout.webservice.TeamBannedException;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.kickitout.webservice.TournamentCsvWebservice;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.tools.TutorialManager;
import de.elvevio.android.transport.ConnectivityException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

public abstract class BaseKickitoutActivity extends FragmentActivity implements
		AdapterView.OnItemClickListener {
	public static final String DESIGN_KIO5 = "DESIGN_KIO5";
	public static final String FYBER_LEGAL_HINT_SHOWN = "fyber_legal_hint_shown_2018";
	public static final String HIDE_ANALYSES = "HIDE_ANALYSES";
	public static final String SHOW_TUTORIAL = "SHOW_TUTORIAL";
	public static final int MAX_UC_TOURNAMENTS = 25;
	protected static final long EVENTS_DELAY_MILLIS = 1000;
	public static final long NOTIFICATION_DELAY	= 1000;
	public static final String VIBRATE_BEFORE_MATCH	= "VIBRATE_BEFORE_MATCH";
	public static final int REQUEST_CODE_IAP_PURCHASE	= 3946;
	public static final String CONTINUE_SERVICE_ON_FINISH	= "CONTINUE_SERVICE_ON_FINISH";
	public static final String TOP_CORNER_NAVIGATION = "TOP_CORNER_NAVIGATION";
	public static final int UPDATE_INTERVAL_LAST_MATCHES_MS	= 10000;
	private static long lastRoundtripTest = 0;
	private static final long ROUNDTRIP_TEST_INTERVAL_MS = 90000;
	private static final long MAX_PING_TIME_MS	= 14000;
	private static final long TUTORIAL_DELAY_MS = 1000;
	protected static final String LAST_SLOTMACHINE_MATCH_ID = "LAST_SLOTMACHINE_MATCH_ID";
	private static final int OFFERWALL_REQUEST_CODE = 3756;
	private static final int IMAGECACHE_TTL = 60*60*12;
	private static final long TEAMINFOS_UPDATE_INTERVAL_MS = 30000;
	private static final String STR_MAINSCREEN_PAGE = "MAINSCREEN_PAGE";
	public static final String STR_LOUNGE = "default_lounge";
	public static final String STR_SWITCHED_TO_ADVANCED_VIEW = "switched_to_advanced_view";
	public static final String STR_TRANSFERLIST_MAX_FEE = "tlist_max_fee";
	public static final String STR_TRANSFERLIST_MIN_FEE = "tlist_min_fee";
	public static final String STR_TRANSFERLIST_MAX_AGE = "tlist_max_age";
	public static final String STR_TRANSFERLIST_MIN_AGE = "tlist_min_age";
	public static final String STR_TRANSFERLIST_PLUSSIGNS = "tlist_plussigns";
	public static final String STR_TRANSFERLIST_MIN = "tlist_min";
	public static final String STR_TRANSFERLIST_MAX = "tlist_max";
	public static final String STR_MAINSCREEN_MODE = "mainscreen_mode";
	public static final String STR_SORT = "default_sort";
	private static final int WAKELOCK_MAX_SECONDS	= 60*2+30;
	protected List<ExtensionInfo> extensionInfos;
	private int icu;
	private OnChatMessageListener onChatMessageListener;
	protected Clan myClan;
	private UpdateTransferlistThread asyncUpdateThread;
	protected float scale;
	public static final int MAX_WON_TOURNAMENTS = 200;
	public static final String SETTING_SOUND = "SOUND";
	public static final int MAX_LEAGUES	= 500;
	protected FirebaseAnalytics mFirebaseAnalytics;
	
	protected GameState gameState;

	/**
	 * Placeholder drawable that links an ImageView to the task filling it. The weak reference lets
	 * a finished or abandoned task be collected while the view still shows the placeholder.
	 */
	static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap,
				BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
					bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}
	
	/**
	 * Returns true when the caller should start a new load for this ImageView. A running task for
	 * different data is cancelled first, and a running task for the same data makes the method
	 * return false, so the same image is not loaded twice.
	 */
	public static boolean cancelPotentialWork(int data, ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			final int bitmapData = bitmapWorkerTask.data;
			if (bitmapData != data) {
				// Cancel previous task
				bitmapWorkerTask.cancel(true);
			} else {
				// The same work is already in progress
				return false;
			}
		}
		// No task associated with the ImageView, or an existing task was
		// cancelled
		return true;
	}

	/**
	 * Returns null for a null view and for any drawable that is not an AsyncDrawable, meaning no
	 * load is tracked for that view.
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
	   if (imageView != null) {
	       final Drawable drawable = imageView.getDrawable();
	       if (drawable instanceof AsyncDrawable) {
	           final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
	           return asyncDrawable.getBitmapWorkerTask();
	       }
	    }
	    return null;
	}
	
	protected List<TeamInfo> teamInfos = Collections.emptyList(); 
	Handler handlerB = new Handler();
	protected Random rnd = new Random();
	protected final TournamentState tournamentState = TournamentState.getInstance();
	protected Team team;

	private Bitmap mPlaceHolderBitmap = null;

	private boolean connectivityProblems	= false;
	private boolean optOutEnabled;
	private Map<String, BitmapDrawable> bitmapCache = new HashMap<>();
	private AudioManager audio;
	private int currentTeamInfoIndex = 0;
	private long teamInfosLastUpdate;
	protected ScheduledExecutorService executor;
	private ScheduledFuture<?> scheduledFuture;
	protected BasePaymentManager paymentManager;
	protected View root;
	private boolean roundtripTestInProgress = false;
	private String advertisingId;
	private TutorialManager tutorialManager;
	private TutorialOverlay tutorialOverlay;

	private static int calculateInSampleSize(
		
		BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    // Only images larger than the request in some dimension are subsampled, and a smaller
	    // image keeps inSampleSize 1. Math.round can still return 0 when the short side is under
	    // half the requested size, and BitmapFactory treats values below 1 as 1.
	    if (height > reqHeight || width > reqWidth) {

	        // Despite their names, halfHeight and halfWidth hold the full dimensions, so the ratio
	        // is taken against the whole image and rounded rather than halved step by step.
	        final int halfHeight = height;
	        final int halfWidth = width;

	        // Scale by the ratio of the shorter side to its requested size
	        if (width > height){
	            inSampleSize = Math.round( (float) halfHeight / (float) reqHeight);
	        }
	        else{
	            inSampleSize = Math.round( (float) halfWidth / (float) reqWidth);
	        }
	    }

	    return inSampleSize;
	}
	
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
		        int reqWidth, int reqHeight) {

		    // First decode with inJustDecodeBounds=true to check dimensions
		    final BitmapFactory.Options options = new BitmapFactory.Options();
		    // This first pass decodes only the bounds into options.outWidth and outHeight and
		    // allocates no pixels. The second pass depends on those values being filled in.
		    options.inJustDecodeBounds = true;
		    options.inPreferredConfig = GUITools.preferredBitmapOptions();
		    
		    BitmapFactory.decodeResource(res, resId, options);

		    // Calculate inSampleSize
		    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		    
		    
		    // Must be reset before the second decode, otherwise the call returns no bitmap, only
		    // the bounds again.
		    options.inJustDecodeBounds = false;
		    options.inPurgeable = true;
		    return BitmapFactory.decodeResource(res, resId, options);
	}
	
	private void fillMatchesContainer(List<Match> matches,
			ViewGroup matchContainer, int howMany, long latestMatchId) {
		
		// Views are rebuilt on the UI thread, so the method may be called from a background
		// thread. A null container ends the call silently.
		runOnUiThread(()-> {
			if(null == matchContainer)
				return;
			// Clearing first makes each call, including the delayed re-runs, replace the list
			// instead of appending to it.
			matchContainer.removeAllViews();
			boolean refreshNeeded = false;
			int i = 0;
			
			for(Match match : matches) {
				MatchHistoryEntryViewProvider matchHistoryEntryViewProvider = new MatchHistoryEntryViewProvider(this, match);
				matchHistoryEntryViewProvider.setListener((view) -> {
					GUITools.playButtonAnim(this, view);
					// The 200 ms delay lets the button animation play before the match screen
					// opens. The match is read from the view's tag, not from the loop variable.
					handlerB.postDelayed(() -> showMatch((Match)view.getTag()), 200);
				});
				View matchView = matchHistoryEntryViewProvider.createView(getLayoutInflater());
				
				refreshNeeded |= matchHistoryEntryViewProvider.getRefreshNeeded();
				
				matchContainer.addView(matchView);
				i++;
				// Stops after howMany entries. A howMany of 0 or less still adds the first match,
				// because the check runs after adding.
				if(i >= howMany) {
					break;
				}
			}
			// If any entry still lacks data, the whole fill runs again after
			// UPDATE_INTERVAL_LAST_MATCHES_MS, 10 s. This repeats for as long as some entry
			// reports that a refresh is needed.
			if(refreshNeeded) {
				Log.d("KiO", "rescheduling this function because we have missing team names...");
				handlerB.postDelayed(() ->  this.fillMatchesContainer(matches, matchContainer, howMany, latestMatchId), UPDATE_INTERVAL_LAST_MATCHES_MS);
			}
			
		});
	}
	
	/**
	 * A team with no matches yields 0.0 instead of dividing by zero.
	 */
	private double getPrestigePerMatch() {
		if(team.getMatches() == 0)
			return 0.0;
		// Multiplying by 1.0 forces floating-point division. For example, 7 prestige over 2
		// matches gives 3.5, not 3.
		return team.getPrestige() * 1.0 / team.getMatches();
	}
	
	private void handleActivateExtra(final String activate) {

		this.executeInBackground(new Runnable() {

			@Override
			public void run() {
				Log.d("KiO", "now activating office with QR code: " +activate);

				
				activateInventoryEntity(CachedInventory.getInstance().findOffice(), 0, false, activate);
				pollAndHandleEventsNow();
			}
		});

	}
	
	private void handleBuddyExtra(final String activate) {

		this.executeInBackground(new Runnable() {

			@Override
			public void run() {
				Log.d("KiO", "now adding buddy as desired by extra: " +activate);
				// Long.parseLong throws NumberFormatException on a non-numeric extra, and nothing
				// here catches it.
				if(createNewBuddyInvitation(Long.parseLong(activate))) {
					runOnUiThread(() -> DialogTools.showIconToast(BaseKickitoutActivity.this, getDrawable("R.drawable.menuicon_buddies")));
				}
			}
		});

	}
	
	private void acceptOfferInBackground(final long offerId) {
		try {
			int success = TeamCsvWebservice.getInstance().acceptOffer(
					LoginTokenProvider.get(), offerId);
			// A positive result means accepted, a negative one means refused, and 0 shows nothing.
			// Only on success are the cached team and players expired and the messages refreshed.
			if (success > 0) {
				this.runOnUiThread(()-> {
					DialogTools.showDialog(this, R.string.window_offer_success, R.drawable.icon_smile);
				});
				MyTeamHolder.getInstance().expire();
				MyPlayersHolder.getInstance().expire();
				MessagesHolder.getInstance().update();
			} else if (success < 0) {
				this.runOnUiThread(()-> {
					DialogTools.showDialog(this, R.string.window_offer_failure, R.drawable.icon_gui_mini_cross);
				});
			}
		} catch (ConnectivityException e) {
			this.showConnectivityWarningUsingHandler(e.getCode());
		}
	}
	
	private void runCoachAction() {
		hideTutorialOverlay();
		this.handleTutorial();
	}
	
	private void activateCrystalBallCareerInBackground(final Player player) {
		
		final InventoryEntity entity = CachedInventory.getInstance().findInventoryEntityByType("Crystal Ball", "career");
		if(entity != null) {
			executeInBackground(() -> {
					try {
						int success = TeamCsvWebservice.getInstance().activateEntity(
								LoginTokenProvider.get(), entity.getId(), player.getId(), "");
						if (success > 0) {
							pollAndHandleEventsNow();
						}
					} catch (ConnectivityException e) {
						showConnectivityWarningUsingHandler(e.getCode());
					}
			});
		}
	}
	
	private void activateCrystalBallInBackground(final Player player) {
		
		final InventoryEntity entity = CachedInventory.getInstance().findInventoryEntityByType("Crystal Ball", "");
		if(entity != null) {
			executeInBackground(() -> {
					try {
						int success = TeamCsvWebservice.getInstance().activateEntity(
								LoginTokenProvider.get(), entity.getId(), player.getId(), "");
						if (success > 0) {
							pollAndHandleEventsNow();
						}
					} catch (ConnectivityException e) {
						showConnectivityWarningUsingHandler(e.getCode());
					}
			});
		}
	}
	
	private void activateCrystalBallClicked(Player player, View view) {
		this.activateCrystalBallForPlayer(player);
	}
	
	private void activateCrystalBallCareerClicked(Player player, View view) {
		this.activateCrystalBallCareerForPlayer(player);
	}
	
	
	private void openActivityClass(Class activityClass) {
		Intent intent = new Intent(this, activityClass);
		startActivity(intent);
	}
	

	private void doLoginInBackground(final String trim,
			final String trim2) {

		// The login call blocks, so this method has to run off the UI thread. The result is handed
		// to the UI thread through handlerB.
		final String token = GameManager.login(this, trim, trim2);

		handlerB.post(() -> {
				// A usable token is non-empty, is not the literal "null", does not start with
				// "error", and is exactly 24 characters after trimming. Anything else counts as a
				// failed login.
				if (token == null || token.equals("")
						|| token.equals("null") || token.startsWith("error")
						|| token.trim().length() != 24) {
					DialogTools.showInfoToast(this,
							getString(2131690419), "Secretary");
				} else {
					Log.i("KiO", "successful login for " + trim);
					// The token is saved before the cached team data is cleared and the main
					// activity starts, so the next screen loads with the new session. This
					// activity then finishes so Back does not return to login.
					LoginTokenProvider.saveLoginToken(token);
					saveTokenForScenario("career", token);
					clearInternalTeamData();
					Bundle bundle = new Bundle();
					bundle.putString("method", "login");
					mFirebaseAnalytics.logEvent("login", bundle);
					Intent intent = new Intent(this,
							KickitoutActivity.class);
					startActivity(intent);
					finish();
				}

		});
	}
	

	private static Player findPlayerInfo(int[] playerId) {
		List<Player> players = PlayerCsvWebservice.getInstance().getPlayersInfo(playerId);
		// Returns null when the lookup gives no players. When several are returned, only the first
		// is used.
		if(null == players || players.isEmpty())
			return null;
		Player player = players.get(0);
		return player;
	}
	


	

	private void startKickitoutActivity() {
		Intent intent = new Intent(this, KickitoutActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void loadPlayerAndShowOfferDialogInBackground(final int otherId,
			final long overlayId) {
			try {
				List<Player> players = PlayerCsvWebservice.getInstance().getPlayersInfo(new int[]{otherId});
				// The dialog opens only when exactly one player comes back. Any other count is
				// ignored without a message.
				if(players.size() == 1) {
					runOnUiThread(() -> OfferForPlayerDialog.show(this, players.get(0), overlayId));
				}
			} catch(ConnectivityException exp) {
				showConnectivityWarningUsingHandler(exp.getCode());
			}

	}
	
	private void handleBannedTeam(TeamBannedException e) {
		this.sorryWeAreBanned(e);
	}
	
	private void nextDayInBackground() {
		try {
			TeamCsvWebservice.getInstance().nextDay(LoginTokenProvider.get());
			this.pollAndHandleEventsNow();
		} catch (ConnectivityException e) {
			showConnectivityWarningUsingHandler(e.getCode());
		}
	}
	

	
	private void notifyIncomingMessage(Message m) {
		this.onNotificationMessage(m);
	}
	
	private void activateSecretaryWithCode(String rocketCode) {

		this.activateInventoryEntity(CachedInventory.getInstance().findInventoryEntityByType("Secretary"), 0, false, rocketCode);
	}
	
	private void notifyRegularJobMessage(Message m) {
		this.onNotificationMessage(m);
	}
	
	/**
	 * Connectivity failures are swallowed here, so the sender gets no sign that the message was
	 * not delivered.
	 */
	private static void sendGenericMessageInBackground(long teamId, String type, String text) {
		try {
			TeamCsvWebservice.getInstance().sendGenericMessage(LoginTokenProvider.get(), teamId, type, text);
		} catch (ConnectivityException exp) {
		}
	}
	
	private void showOfferWarning() {
		DialogTools.showWarning(this, this.getString(2131690124));

	}
	
	private void sendPingInBackground() {
		// Pings are sent only with a loaded team and a non-empty login token. The last-ping time
		// is recorded before sending, so a failed send still counts as a ping.
		if(this.getTeam() != null && !TextUtils.isEmpty(LoginTokenProvider.get())) {
			
			try {
				NotificationHandler.notifyLastSentPing();
				TeamCsvWebservice.getInstance().sendGenericMessage(LoginTokenProvider.get(), this.getTeam().getId(), "PING", "ping");
				Log.d("KiOTiming", "sent PING");
			} catch(ConnectivityException e) {
				// nothing to do
			}
		}
	}
	
	 
	private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        // Apply the insets as a margin to the view, setting only the
        // bottom and top dimensions.

		Insets insetss = insets.f(WindowInsetsCompat.Type.c() | WindowInsetsCompat.Type.a());
        // The cast assumes the view's layout params support margins, otherwise a
        // ClassCastException is thrown.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();

        mlp.bottomMargin = insetss.d;
        mlp.topMargin = insetss.b;

        v.setLayoutParams(mlp);

        // Returning CONSUMED keeps the window insets from passing
        // down to descendant views.
        return WindowInsetsCompat.b;
    }
	
	private void showConnectivityToast() {
		Toast.makeText(this, R.string.connection_problem_msg, Toast.LENGTH_SHORT).show();
	}
	
	private void loadLastWonTournaments(final View view) {
		try {
			// The won-tournaments request is capped at MAX_WON_TOURNAMENTS, 200, starting at
			// offset 0.
			final List tournaments = TournamentCsvWebservice.getInstance().getWonTournaments(team.getId(), MAX_WON_TOURNAMENTS, 0);
			
			runOnUiThread(() -> {
				view.findViewById(R.id.ProgressBar).setVisibility(View.INVISIBLE);
				ListView listview = view.findViewById(R.id.Xlv);
				fillWithTournaments(listview, tournaments, R.layout.tournament_won_row);
			});
		} catch (ConnectivityException exp) {
			showConnectivityWarningUsingHandler(exp.getCode());
		}
	}
	
	

	private void loadLeagues(int leagueType, int season, final View view) {
		final List leagues = this.getLeagues(leagueType, "", 0, season);
		// A null league list leaves the progress bar visible and the list unfilled.
		if(null == leagues) return;
		runOnUiThread(() -> {
		
				view.findViewById(R.id.ProgressBar).setVisibility(View.INVISIBLE);
				
				ListView listview = view.findViewById(R.id.Xlv);
				// This layout may have no list view, in which case only the progress bar is
				// hidden.
				if(listview == null) {
					return;
				}
				
				fillWithLeagues(view, leagueType, season, leagues, listview);
		});
	}
	
	private void loadSpecialTournaments(int tournamentType, TournamentFilter filter,
			final View view) {
		try {
			final List tournaments = TournamentCsvWebservice.getInstance().getSpecialTournaments(tournamentType, 0, filter);
			
			runOnUiThread(() -> {
					view.findViewById(R.id.ProgressBar).setVisibility(View.INVISIBLE);
					ListView listview = view.findViewById(R.id.Xlv);
					
					fillWithTournaments(listview, tournaments, R.layout.tournament_special_row);
			});
		} catch (ConnectivityException exp) {
			showConnectivityWarningUsingHandler(exp.getCode());
		}
	}
	
	private void onTeamStatsPlayerClicked(Player payload, View view) {
		this.showPlayerDetail(payload.getId());
		
		
	}
	
	private void onTeamStatsPlayerTapped(Player payload, View view) {
		this.showPlayerDetail(payload.getId());
		
		
	}
	
}
