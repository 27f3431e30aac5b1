/*
 * Supplies the shared behaviour of the game's screens. It inflates each layout under a stored
 * theme and wires the common back, help and menu buttons. It wraps server calls so that a
 * ConnectivityException becomes a toast or, for code 502, a return to the first screen, and it
 * offers settings, navigation and list-filling helpers to subclasses. On resume it reloads the
 * cached team, subscribes to EventMessageQueue and schedules regularJob once a second on a
 * one-thread scheduled executor; onPause unsubscribes and shuts that executor down. Network work
 * runs on plain threads from executeInBackground and comes back to the UI through runOnUiThread or
 * handlerB. Most methods read and refresh the team field, filled from MyTeamHolder, and singletons
 * such as GameState, TournamentState and CachedInventory.
 */
package de.elvevio.android.kickitout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import conversion.ConversionReporter;
import de.elvevio.android.kickitout.adapter.TournamentTitlesAdapter;
import de.elvevio.android.kickitout.dialog.OfferForPlayerDialog;
import de.elvevio.android.kickitout.game.BuddiesCache;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.ChallengesHolder;
import de.elvevio.android.kickitout.game.ClansHolder;
import de.elvevio.android.kickitout.game.CoachActionsHolder;
import de.elvevio.android.kickitout.game.CurrentSetupHolder;
import de.elvevio.android.kickitout.game.EventListener;
import de.elvevio.android.kickitout.game.EventMessageQueue;
import de.elvevio.android.kickitout.game.EventType;
import de.elvevio.android.kickitout.game.GameManager;
import de.elvevio.android.kickitout.game.GameState;
import de.elvevio.android.kickitout.game.MatchHistoryHolder;
import de.elvevio.android.kickitout.game.MessagesHolder;
import de.elvevio.android.kickitout.game.MyPlayersHolder;
import de.elvevio.android.kickitout.game.MyTeamHolder;
import de.elvevio.android.kickitout.game.NotificationHandler;
import de.elvevio.android.kickitout.game.ShopHolder;
import de.elvevio.android.kickitout.game.TeamInfoManager;
import de.elvevio.android.kickitout.game.TeamsCache;
import de.elvevio.android.kickitout.game.TournamentFilter;
import de.elvevio.android.kickitout.game.TournamentState;
import de.elvevio.android.kickitout.model.Achievement;
import de.elvevio.android.kickitout.model.Challenge;
import de.elvevio.android.kickitout.model.Clan;
import de.elvevio.android.kickitout.model.CoachAction;
import de.elvevio.android.kickitout.model.Extension;
import de.elvevio.android.kickitout.model.ExtensionInfo;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.KioNews;
import de.elvevio.android.kickitout.model.League;
import de.elvevio.android.kickitout.model.LeagueCup;
import de.elvevio.android.kickitout.model.MapStoredEntity;
import de.elvevio.android.kickitout.model.Match;
import de.elvevio.android.kickitout.model.MatchPairingStats;
import de.elvevio.android.kickitout.model.Message;
import de.elvevio.android.kickitout.model.OurMatch;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.PlayerSearchParams;
import de.elvevio.android.kickitout.model.PromotionCampaign;
import de.elvevio.android.kickitout.model.ResultWithDetails;
import de.elvevio.android.kickitout.model.Scenario;
import de.elvevio.android.kickitout.model.Scorer;
import de.elvevio.android.kickitout.model.ShopItem;
import de.elvevio.android.kickitout.model.Side;
import de.elvevio.android.kickitout.model.Special;
import de.elvevio.android.kickitout.model.TableEntry;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.model.TeamAndPlace;
import de.elvevio.android.kickitout.model.TeamInfo;
import de.elvevio.android.kickitout.model.Tournament;
import de.elvevio.android.kickitout.model.TransferlistEntry;
import de.elvevio.android.kickitout.model.Vector2;
import de.elvevio.android.kickitout.simulation.PlayerQCalculator;
import de.elvevio.android.kickitout.simulation.SpecialistRating;
import de.elvevio.android.kickitout.simulation.TacticsSchemeProvider;
import de.elvevio.android.kickitout.ui.AchievementViewProvider;
import de.elvevio.android.kickitout.ui.MatchHistoryEntryViewProvider;
import de.elvevio.android.kickitout.ui.MatchResultViewProvider;
import de.elvevio.android.kickitout.ui.PlayerViewProvider;
import de.elvevio.android.kickitout.ui.TeamInfoViewProvider;
import de.elvevio.android.kickitout.ui.TutorialOverlay;
import de.elvevio.android.kickitout.ui.ViewProvider;
import de.elvevio.android.kickitout.view.EmblemView;
import de.elvevio.android.kickitout.webservice.AgbNotAcceptedException;
import de.elvevio.android.kickitout.webservice.ClientOutdatedException;
import de.elvevio.android.kickitout.webservice.EventsCsvWebService;
import de.elvevio.android.kickitout.webservice.MatchCsvWebservice;
import de.elvevio.android.kickitout.webservice.PlayerCsvWebservice;
import de.elvevio.android.kickitout.webservice.ShopCsvWebservice;
import de.elvevio.android.kickitout.webservice.TeamBannedException;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.kickitout.webservice.TournamentCsvWebservice;
import de.elvevio.android.kickitout.webservice.TransferCsvWebservice;
import de.elvevio.android.storage.ISelectionStorage;
import de.elvevio.android.storage.SelectionStorageSQLite;
import de.elvevio.android.storage.StatisticsStorage;
import de.elvevio.android.tools.AnimatedClickListener;
import de.elvevio.android.tools.AnimatedParentViewClickListener;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.FaceBitmapProducer;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.tools.SimpleAnimationListener;
import de.elvevio.android.tools.Tools;
import de.elvevio.android.tools.TutorialManager;
import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.transport.ImageDownloader;
import io.paperdb.Paper;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Base for the game's activities: holds the current team and game state, starts server calls off
 * the UI thread and reports connectivity failures through a handler.
 * <p>
 * Shared base for the app's screens: themed content setup, settings stored in "KickItOutPrefs",
 * server calls that turn ConnectivityException into a warning, and navigation helpers. List items
 * clicked in setListAdapter are delivered to this activity's onItemClick.
 */
public abstract class BaseKickitoutActivity extends FragmentActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Preference key read by setContentView: when true the kio5 theme and dialog style are
	 * applied, otherwise the kio2 ones.
	 */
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
	/**
	 * Delay before fillMatchesContainer draws a list again when one of its rows still reported
	 * missing data.
	 */
	public static final int UPDATE_INTERVAL_LAST_MATCHES_MS	= 10000;
	/**
	 * Static, so every activity in the process shares it. It stays 0 until regularJob sees the
	 * first test ping come back and then holds that time; from then on regularJob starts no
	 * further round-trip test.
	 */
	private static long lastRoundtripTest = 0;
	private static final long ROUNDTRIP_TEST_INTERVAL_MS = 90000;
	/**
	 * How long regularJob waits for a sent test ping to come back before it restarts the event
	 * listener.
	 */
	private static final long MAX_PING_TIME_MS	= 14000;
	/**
	 * Pause between handleTutorial choosing a step and the overlay for it appearing.
	 */
	private static final long TUTORIAL_DELAY_MS = 1000;
	protected static final String LAST_SLOTMACHINE_MATCH_ID = "LAST_SLOTMACHINE_MATCH_ID";
	private static final int OFFERWALL_REQUEST_CODE = 3756;
	private static final int IMAGECACHE_TTL = 60*60*12;
	/**
	 * Minimum gap between two background gatherings of team infos started by updateTeamInfosAsync,
	 * unless forceRefresh is set.
	 */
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
	protected int requiredFunds;
	/**
	 * ICU count taken from CachedInventory in update(); findBuyPlayerLockReasons compares negative
	 * transfer fees against it.
	 */
	private int icu;
	private OnChatMessageListener onChatMessageListener;
	protected Clan myClan;
	/**
	 * Latest transfer-list loader. loadTransferlistAsync flags the previous one through stopIt
	 * before it starts a new one.
	 */
	private UpdateTransferlistThread asyncUpdateThread;
	/**
	 * Display density set in onCreate; scale(float) multiplies by it.
	 */
	protected float scale;
	/**
	 * Number of won tournaments loadLastWonTournaments asks the server for.
	 */
	public static final int MAX_WON_TOURNAMENTS = 200;
	public static final String SETTING_SOUND = "SOUND";
	public static final int MAX_LEAGUES	= 500;
	protected FirebaseAnalytics mFirebaseAnalytics;
	
	/**
	 * The GameState singleton, taken in onCreate and taken again in each onResume.
	 */
	protected GameState gameState;

	/**
	 * Placeholder drawable that remembers which BitmapWorkerTask is loading into its ImageView.
	 * The weak reference lets a finished or dropped task be garbage collected while the view still
	 * shows the placeholder.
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
	 * Returns true when a new load of resource data should start. That holds when the view has no
	 * pending task, or when its task loads a different resource, in which case that task is
	 * cancelled here. False means the same resource is already loading, so loadBitmapAsync starts
	 * nothing.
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
	 * Finds the task bound to a view through its AsyncDrawable. A null view gives null, and so
	 * does any other drawable, which includes a view that already shows its final bitmap.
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
	
	/**
	 * Entries for the news box. The list starts empty, is replaced from the Paper cache in
	 * updateTeamInfosAsync and is written back to that cache in updateTeamInfos.
	 */
	protected List<TeamInfo> teamInfos = Collections.emptyList(); 
	/**
	 * Created while the activity is constructed on the main thread, so its posts run on the UI
	 * thread; worker threads use it to reach views.
	 */
	Handler handlerB = new Handler();
	protected Random rnd = new Random();
	protected final TournamentState tournamentState = TournamentState.getInstance();
	protected Team team;

	private Bitmap mPlaceHolderBitmap = null;

	/**
	 * Set by loadTeam when the team could not be fetched for connectivity reasons.
	 * refreshAfterUpdate then keeps the current screen instead of sending the user to
	 * registration.
	 */
	private boolean connectivityProblems	= false;
	private boolean optOutEnabled;
	/**
	 * Per-activity cache for getBitmapDrawable, keyed by drawable name and cleared in onDestroy.
	 */
	private Map<String, BitmapDrawable> bitmapCache = new HashMap<>();
	private AudioManager audio;
	/**
	 * Index of the entry shown in the news box. onSwitchedNews moves it with wrap-around and
	 * updateTeamInfos clamps it to the list size.
	 */
	private int currentTeamInfoIndex = 0;
	/**
	 * Start time of the last gathering from updateTeamInfosAsync. It is 0 at first, so the first
	 * call always gathers.
	 */
	private long teamInfosLastUpdate;
	/**
	 * Runs regularJob and the blocking player lookups of getPlayer. onPause shuts it down and
	 * getExecutor builds a new one on the next use.
	 */
	protected ScheduledExecutorService executor;
	/**
	 * Handle of the repeating regularJob, cancelled in onPause.
	 */
	private ScheduledFuture<?> scheduledFuture;
	protected BasePaymentManager paymentManager;
	/**
	 * Root view inflated by setContentView. Tutorial overlays attach to it and onDestroy clears
	 * its images.
	 */
	protected View root;
	/**
	 * True from sending a test ping until regularJob sees it answered or timed out.
	 */
	private boolean roundtripTestInProgress = false;
	private String advertisingId;
	private TutorialManager tutorialManager;
	/**
	 * The overlay on screen, or null; showTutorialOverlay never shows a second one while this is
	 * set.
	 */
	private TutorialOverlay tutorialOverlay;

	/**
	 * Computes the BitmapFactory inSampleSize from the bounds already read into options. It stays
	 * 1 when the image fits the requested size; otherwise the shorter side is divided by its
	 * requested size and rounded. Example: a 1000x500 image with 128x128 requested is wider than
	 * tall, so 500 / 128 = 3.9 rounds to 4 and the image decodes at 250x125.
	 */
	private static int calculateInSampleSize(
		
		BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) {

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
	
	/**
	 * Decodes a resource in two passes. The first pass, with inJustDecodeBounds, only reads the
	 * size into options; the second decodes with the computed inSampleSize, so a large image is
	 * never held at full size.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
		        int reqWidth, int reqHeight) {

		    // First decode with inJustDecodeBounds=true to check dimensions
		    final BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inJustDecodeBounds = true;
		    options.inPreferredConfig = GUITools.preferredBitmapOptions();
		    
		    BitmapFactory.decodeResource(res, resId, options);

		    // Calculate inSampleSize
		    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		    
		    
		    // Must be reset before the second pass, because with inJustDecodeBounds set
		    // decodeResource returns no bitmap.
		    options.inJustDecodeBounds = false;
		    options.inPurgeable = true;
		    return BitmapFactory.decodeResource(res, resId, options);
	}
	
	/**
	 * Replaces the container's children with up to howMany match rows. The work is posted to the
	 * UI thread, so worker threads may call this. A click plays the button animation and opens the
	 * Match stored in the clicked view's tag 200 ms later. If any row reports missing data, the
	 * whole method runs again after UPDATE_INTERVAL_LAST_MATCHES_MS with the same list;
	 * latestMatchId is only passed along to that retry.
	 */
	private void fillMatchesContainer(List<Match> matches,
			ViewGroup matchContainer, int howMany, long latestMatchId) {
		
		runOnUiThread(()-> {
			if(null == matchContainer)
				return;
			matchContainer.removeAllViews();
			boolean refreshNeeded = false;
			int i = 0;
			
			for(Match match : matches) {
				MatchHistoryEntryViewProvider matchHistoryEntryViewProvider = new MatchHistoryEntryViewProvider(this, match);
				matchHistoryEntryViewProvider.setListener((view) -> {
					GUITools.playButtonAnim(this, view);
					handlerB.postDelayed(() -> showMatch((Match)view.getTag()), 200);
				});
				View matchView = matchHistoryEntryViewProvider.createView(getLayoutInflater());
				
				refreshNeeded |= matchHistoryEntryViewProvider.getRefreshNeeded();
				
				matchContainer.addView(matchView);
				i++;
				// Checked after each row is added, so a long list yields exactly howMany rows. A
				// howMany of 0 still yields one row, because the first check sees i = 1.
				if(i >= howMany) {
					break;
				}
			}
			if(refreshNeeded) {
				Log.d("KiO", "rescheduling this function because we have missing team names...");
				handlerB.postDelayed(() ->  this.fillMatchesContainer(matches, matchContainer, howMany, latestMatchId), UPDATE_INTERVAL_LAST_MATCHES_MS);
			}
			
		});
	}
	
	/**
	 * Average prestige per match. A team without matches gets 0.0 instead of a division by zero.
	 * Example: 1500 prestige over 60 matches gives 25.0.
	 */
	private double getPrestigePerMatch() {
		if(team.getMatches() == 0)
			return 0.0;
		return team.getPrestige() * 1.0 / team.getMatches();
	}
	
	/**
	 * Runs on a new thread. It activates the office found in CachedInventory with the code from
	 * the intent as the query string, then polls events so the result shows up. If findOffice
	 * returns null, activateInventoryEntity returns 0 without contacting the server.
	 */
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
	
	/**
	 * Parses the extra as a team id and sends a buddy invitation on a worker thread. The buddies
	 * icon toast appears only when createNewBuddyInvitation returns true.
	 */
	private void handleBuddyExtra(final String activate) {

		this.executeInBackground(new Runnable() {

			@Override
			public void run() {
				Log.d("KiO", "now adding buddy as desired by extra: " +activate);
				if(createNewBuddyInvitation(Long.parseLong(activate))) {
					runOnUiThread(() -> DialogTools.showIconToast(BaseKickitoutActivity.this, getDrawable("menuicon_buddies")));
				}
			}
		});

	}
	
	/**
	 * Blocking server call meant for a worker thread; acceptOffer wraps it. A positive result
	 * shows the success dialog, expires the team and player holders so both are fetched again, and
	 * refreshes messages. A negative result shows the failure dialog, and 0 shows nothing.
	 */
	private void acceptOfferInBackground(final long offerId) {
		try {
			int success = TeamCsvWebservice.getInstance().acceptOffer(
					LoginTokenProvider.get(), offerId);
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
	
	/**
	 * Closes the current tutorial overlay, which also advances the tutorial, and asks
	 * handleTutorial for the next step.
	 */
	private void runCoachAction() {
		hideTutorialOverlay();
		this.handleTutorial();
	}
	
	/**
	 * Looks up a career crystal ball in the cached inventory on the calling thread. Without one
	 * nothing happens. Otherwise the activation for the player runs on a worker thread, and events
	 * are polled only when the server reports success.
	 */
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
	
	/**
	 * Same flow as the career variant, but for the crystal ball whose subtype is empty.
	 */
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
	

	/**
	 * Blocking login, run inside doLogin's progress dialog. The reply is judged on the main thread
	 * through handlerB. Null, an empty string, the text "null", a reply starting with "error", or
	 * a trimmed length other than LOGIN_TOKEN_LENGTH all count as failure and only show a toast.
	 */
	private void performLogin(final String id,
			final String password) {

		final String token = GameManager.login(this, id, password);

		handlerB.post(() -> {
				if (token == null || token.equals("")
						|| token.equals("null") || token.startsWith("error")
						|| token.trim().length() != KickItOutApplication.LOGIN_TOKEN_LENGTH) {
					DialogTools.showInfoToast(this,
							getString(2131690419), "Secretary");
				} else {
					Log.i("KiO", "successful login for " + id);
					// The token is stored as the current one and as the career scenario's token
					// before the old team data is cleared. clearInternalTeamData leaves the stored
					// tokens alone, so the new token survives.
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
	

	/**
	 * Returns the first player the service reports for the ids, or null when the reply is null or
	 * empty.
	 */
	private static Player findPlayerInfo(int[] playerId) {
		List<Player> players = PlayerCsvWebservice.getInstance().getPlayersInfo(playerId);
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
	
	/**
	 * Fetches one player. The offer dialog opens on the UI thread only when exactly one player
	 * comes back, so an unknown id shows nothing.
	 */
	private void loadPlayerAndShowOfferDialogInBackground(final int playerId,
			final long fee) {
			try {
				List<Player> players = PlayerCsvWebservice.getInstance().getPlayersInfo(new int[]{playerId});
				if(players.size() == 1) {
					runOnUiThread(() -> OfferForPlayerDialog.show(this, players.get(0), fee));
				}
			} catch(ConnectivityException exp) {
				showConnectivityWarningUsingHandler(exp.getCode());
			}

	}
	
	private void handleBannedTeam(TeamBannedException e) {
		this.sorryWeAreBanned(e);
	}
	
	/**
	 * Advances the game day on the server and polls events at once, so the change is picked up
	 * without waiting.
	 */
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
	
	private void activateSecretaryWithCode(String code) {

		this.activateInventoryEntity(CachedInventory.getInstance().findInventoryEntityByType("Secretary"), 0, false, code);
	}
	
	private void notifyRegularJobMessage(Message m) {
		this.onNotificationMessage(m);
	}
	
	/**
	 * Fire-and-forget: a connectivity failure is dropped without a toast.
	 */
	private static void sendGenericMessageInBackground(long teamId, String subject, String body) {
		try {
			TeamCsvWebservice.getInstance().sendGenericMessage(LoginTokenProvider.get(), teamId, subject, body);
		} catch (ConnectivityException exp) {
		}
	}
	
	public void showOfferWarning() {
		DialogTools.showWarning(this, this.getString(2131690124));

	}
	
	/**
	 * Sends a PING message to the own team. The send time is recorded first, so regularJob can
	 * measure how long the ping takes to come back through the event listener. Nothing is sent
	 * without a team or a login token, and a failed send is ignored.
	 */
	private void sendPingInBackground() {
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
	
	 
	/**
	 * Turns the system bar and display cutout insets into the top and bottom margins of the view;
	 * the left and right insets are not applied. The view's layout params must be
	 * MarginLayoutParams, or the cast fails.
	 */
	private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        // Apply the insets as a margin to the view, setting only the
        // bottom and top dimensions.

		Insets barInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();

        mlp.bottomMargin = barInsets.bottom;
        mlp.topMargin = barInsets.top;

        v.setLayoutParams(mlp);

        // Returning CONSUMED keeps the window insets from passing
        // down to descendant views.
        return WindowInsetsCompat.CONSUMED;
    }
	
	private void showConnectivityToast() {
		Toast.makeText(this, R.string.connection_problem_msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Worker-thread part of showLastWonTournaments. It loads up to MAX_WON_TOURNAMENTS won
	 * tournaments of the own team, starting at offset 0, then hides the progress bar and fills the
	 * list on the UI thread.
	 */
	private void loadLastWonTournaments(final View view) {
		try {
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
	
	

	/**
	 * Loads leagues on a worker thread and fills the list on the UI thread. If the view has no
	 * list, only the progress bar is hidden.
	 */
	private void loadLeagues(int leagueType, int season, final View view) {
		final List leagues = this.getLeagues(leagueType, "", 0, season);
		if(null == leagues) return;
		runOnUiThread(() -> {
		
				view.findViewById(R.id.ProgressBar).setVisibility(View.INVISIBLE);
				
				ListView listview = view.findViewById(R.id.Xlv);
				if(listview == null) {
					return;
				}
				
				fillWithLeagues(view, leagueType, season, leagues, listview);
		});
	}
	
	/**
	 * Loads up to limit special tournaments that pass the filter and fills the list on the UI
	 * thread with the special-tournament row layout.
	 */
	private void loadSpecialTournaments(int limit, TournamentFilter filter,
			final View view) {
		try {
			final List tournaments = TournamentCsvWebservice.getInstance().getSpecialTournaments(limit, 0, filter);
			
			runOnUiThread(() -> {
					view.findViewById(R.id.ProgressBar).setVisibility(View.INVISIBLE);
					ListView listview = view.findViewById(R.id.Xlv);
					
					fillWithTournaments(listview, tournaments, R.layout.tournament_special_row);
			});
		} catch (ConnectivityException exp) {
			showConnectivityWarningUsingHandler(exp.getCode());
		}
	}
	
	private void onBestPlayerFaceClicked(Player payload, View view) {
		this.showPlayerDetail(payload.getId());
		
		
	}
	
	private void onBestGoalgetterFaceClicked(Player payload, View view) {
		this.showPlayerDetail(payload.getId());
		
		
	}
	



    /**
     * Traffic for a match is 20 plus 4 times the sum of two parts: 8 times a match-type weight
     * (league 1, friendly 0.3, anything else 0.5), and 12 times the stadium size measured against
     * 80000 seats and stands. Example: a league match with 40000 seats and stands gives 20 +
     * round(4 * (8 + 6)) = 76; the same stadium for a friendly gives 20 + round(4 * (2.4 + 6)) =
     * 54.
     */
    public int calcTrafficAmount(Match m) {
        return 20 + Math.round(4 * (8 * (m.isLeague() ? 1f : (m.isFriendly() ? 0.3f : 0.5f)) + 12 * ((CachedInventory.getInstance().getStadiumSeats() + CachedInventory.getInstance().getStadiumStands()) / 80000f)));
    }

    public int calculateNewSpecialistRating(Map<Player, Vector2> positions, String tactic) {
        return SpecialistRating.calculate(positions, tactic);
    }

    /**
     * Binds the action through the animated click listener. A missing view is skipped here, while
     * bindButton expects its view to exist.
     */
    protected void bindAnimatedButton(int id, final Runnable action) {
        View button = findViewById(id);
        if (button != null)
            button.setOnClickListener(createAnimatedClickListener(action));
    }

    protected void bindButton(int id, final View.OnClickListener action) {
        View button = findViewById(id);
        button.setOnClickListener(action);
    }

    /**
     * Each click starts a new instance of the given activity class.
     */
    public void bindActivity(View view, final Class<? extends Activity> activityClass) {

        bindClick(view, new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(BaseKickitoutActivity.this, activityClass);
                startActivity(i);

            }
        });

    }

    public void bindClick(View view, final Runnable action) {

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action.run();
            }
        });

    }

    /**
     * isKng() returns false in this class, so unless a subclass overrides it the full list from
     * TacticsSchemeProvider is returned. The kng branch starts with 4-4-2, 3-4-3 and 5-4-1 and
     * lets the coach's opt3 replace that list.
     */
    protected String[] availableTacticSchemes() {
        if (!isKng())
            return TacticsSchemeProvider.getTacticsSchemes();
        // kng
        List<String> availableFormations = new ArrayList<>();

        MapStoredEntity coach = CachedInventory.getInstance().findInventoryEntityByType("Coach");

        availableFormations.add("4-4-2");
        availableFormations.add("3-4-3");
        availableFormations.add("5-4-1");

        // The coach's opt3 is searched for formation tokens as substrings. When it holds none of
        // the three base tokens the base three stay, and each token present adds its formation.
        // Example: opt3 "kng_formation_433" gives 4-4-2, 3-4-3, 5-4-1 and 4-3-3; opt3
        // "kng_formation_442,kng_formation_352" gives only 4-4-2 and 3-5-2.
        if (coach != null && coach.get("opt3") != null) {
            availableFormations.clear();

            if (!coach.get("opt3").contains("kng_formation_442") &&
                !coach.get("opt3").contains("kng_formation_343") &&
                !coach.get("opt3").contains("kng_formation_541")) {
                availableFormations.add("4-4-2");
                availableFormations.add("3-4-3");
                availableFormations.add("5-4-1");
            }
            if (coach.get("opt3").contains("kng_formation_442"))
                availableFormations.add("4-4-2");
            if (coach.get("opt3").contains("kng_formation_541"))
                availableFormations.add("5-4-1");
            if (coach.get("opt3").contains("kng_formation_343"))
                availableFormations.add("3-4-3");

            if (coach.get("opt3").contains("kng_formation_433"))
                availableFormations.add("4-3-3");
            if (coach.get("opt3").contains("kng_formation_4231"))
                availableFormations.add("4-2-3-1");
            if (coach.get("opt3").contains("kng_formation_424"))
                availableFormations.add("4-2-4");
            if (coach.get("opt3").contains("kng_formation_352"))
                availableFormations.add("3-5-2");
        }

        return availableFormations.toArray(new String[0]);
    }

    public void activateCrystalBallForPlayer(final Player player) {

        DialogTools.doWithProgressDialog(this, getResources().getString(R.string.general_please_wait),
                () -> activateCrystalBallInBackground(player));
    }

    public void activateCrystalBallCareerForPlayer(final Player player) {

        DialogTools.doWithProgressDialog(this, getResources().getString(R.string.general_please_wait),
                () -> activateCrystalBallCareerInBackground(player));
    }

    /**
     * Returns the server's result. An empty code returns 0 without a request, and a connectivity
     * failure returns 0 after showing the warning.
     */
    public int activatePromocode(String promocode) {
        if (TextUtils.isEmpty(promocode))
            return 0;
        try {
            return TeamCsvWebservice.getInstance().activatePromocode(LoginTokenProvider.get(), promocode);
        } catch (ConnectivityException e) {
            showConnectivityWarningUsingHandler(e.getCode());
        }
        return 0;
    }

    public int activateInventoryEntity(InventoryEntity e, long c, boolean a, String query) {
        return activateInventoryEntity(e, c, a, query, "");
    }

    /**
     * Only the career scenario, compared without regard to case, allows a season change.
     */
    public boolean allowsSeasonChange() {
        return "career".equalsIgnoreCase(MyTeamHolder.getInstance().getCachedTeam().getScenario());
    }

    /**
     * Checks whether current tournament is finished. If the tournament is finished it saves the winner in
     * TournamentState.
     *
     * @return true if tournament is finished and winner is set AND/OR tournament was already finished previously,
     * false if tournament is still in progress OR if at least one match has not been played OR when some
     * connectivity problem occurred
     */
    public boolean checkForTournamentFinish() {

        Tournament t = tournamentState.getCurrentTournament();
        if (t == null) return true;

        // Matches that are not loaded yet count as an unfinished tournament.
        if (tournamentState.getCurrentTournamentMatches().size() == 0)
            return false;

        boolean finished = true;
        for (Match m : tournamentState.getCurrentTournamentMatches()) {
            if (!m.isPlayed()) {
                finished = false;
                break;
            }
        }
        // When every local match is played, the server copy decides: only a non-zero winner
        // records the winner and clears the current tournament. On a connectivity failure the
        // tournament stays current, so the method returns false.
        if (finished && tournamentState.getCurrentTournament() != null) {
            try {
                // check if tournament is really finished
                Tournament tt = TournamentCsvWebservice.getInstance().getTournamentById(tournamentState.getCurrentTournament().getId());
                int winner = tt.getWinner();
                if (winner != 0) {
                    Log.d("KiO", "finishing tournament, winner is team id "
                            + winner);
                    tournamentState.lastTournamentWinner = winner;
                    tournamentState.setCurrentTournament(null);
                }
            } catch (ConnectivityException cex) {
                showConnectivityWarningUsingHandler(cex.getCode());
            }
        }
        return tournamentState.getCurrentTournament() == null;
    }

    /**
     * Removes all stored player parameters and team setup info, also clears internal storage so team is
     * re-loaded from server upon re-login.
     */
    public void clearInternalTeamData() {

        // Resets both stored search filters, the transfer list under the plain prefix and the
        // scout under "scout_", by writing a fresh PlayerSearchParams.
        saveSearchParams("", new PlayerSearchParams());
        saveSearchParams("scout_", new PlayerSearchParams());

        MyTeamHolder.getInstance().expire();
        MyTeamHolder.getInstance().clear();
        MyTeamHolder.getInstance().removePersisted();
        ChallengesHolder.getInstance().reset();
        TournamentState.getInstance().reset();
        MyPlayersHolder.getInstance().expire();
        GameState.getInstance().setCurrentlyOfferingFriendly(false);

        NotificationHandler.getShownEvents().clear();

        // stop event listening
        KickItOutApplication.getInstance().getEventListener().stopListening();

        // Per-team storage is cleared only while a team is loaded, because the statistics storage
        // is keyed by that team's scenario. Selection slots 0 to 4 and the cash and strength
        // series are removed, and team becomes null last.
        if (team != null) {

            StatisticsStorage st = new StatisticsStorage(this, team.getScenario());

            for (int i = 0; i < 5; i++) {
                getSelectionStorage().removeSelectionInfo(i);
            }
            st.clearSeries("cash");
            st.clearSeries("strength");
            team = null;
        }
    }

    /**
     * Blocking registration, run inside tryToRegister's progress dialog. A well-formed token means
     * success. Any other reply is read as colon-separated fields with the second one as the error
     * key. Example: "error:nameexists:suggest:FC Example" offers the name "FC Example", while
     * "error:badcolor" shows the resource "registration_error_badcolor".
     */
    private void registerInBackground(final String teamname, final String color1,
                                   final String color2, final String countryCode,
                                   final String androidId, final String bonusCode, final int difficulty, final String previousTeamLoginToken,
                                   final String scenario, final EditText teamNameEditText,
                                   final Button registerButton) {
        try {
            // The device language, lower-cased, is sent along with the team data.
            String actualLanguage = getResources().getConfiguration().locale.getLanguage().toLowerCase();
            String token = TeamCsvWebservice.getInstance().registerTeam(teamname.trim(),
                    color1, color2, countryCode, actualLanguage, androidId, bonusCode, difficulty,
                    previousTeamLoginToken, scenario);
            if (token != null && token.trim().length() != 0
                    && !token.toLowerCase().startsWith("error") && token.trim().length() == KickItOutApplication.LOGIN_TOKEN_LENGTH) // ok, we got a token
            {
                if ("TOOMANYTEAMS".equals(token.trim())) {
                    runOnUiThread(() -> showTooManyTeamsWarning(registerButton));

                } else {

                    //Remove internal team informations from old logins
                    clearInternalTeamData();

                    // save token
                    LoginTokenProvider.saveLoginToken(token);
                    saveTokenForScenario(scenario, token);

                    // start Kickit-Out activity
                    handlerB.post(() -> startGameAfterRegistration(teamname));
                }
            } else {
                // check if we got a suggestion for a team name
                TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
                splitter.setString(token);
                splitter.next(); // ignore anything before first :
                token = splitter.next().toLowerCase();

                if ("nameexists".equalsIgnoreCase(token)) {
                    if (splitter.hasNext()) {
                        String suggestCmd = splitter.next().toLowerCase();
                        if ("suggest".equalsIgnoreCase(suggestCmd)) {
                            final String suggestedName = splitter.next();
                            runOnUiThread(() -> offerTeamNameSuggestions(suggestedName, teamNameEditText, registerButton));

                        }
                    }
                } else {
                    // show error message
                    final String errorkey = token;
                    runOnUiThread(() -> showRegistrationError(errorkey, registerButton));
                }
            }
        } catch (Exception ex) {
            Log.e("register", "Register exception", ex);
            showConnectivityWarningUsingHandler(0);
            runOnUiThread(() -> enableRegisterButton(registerButton));
        }
    }

    private static void fillTeamName(EditText teamNameEditText, String name) {
        teamNameEditText.setText(name);
    }

    /**
     * The user may pick the suggested name, which fills the team name field. The button is enabled
     * again right away, whether or not a name is picked.
     */
    private void offerTeamNameSuggestions(String suggestedName, EditText teamNameEditText, Button registerButton) {
        DialogTools.showTeamnameSuggestions(this, suggestedName,
                name -> fillTeamName(teamNameEditText, name));

        // re-enable registration
        registerButton.setEnabled(true);
    }

    /**
     * Looks up "registration_error_" plus the server's key. getString(String) returns the key
     * itself when no such resource exists, so an unknown key still shows text.
     */
    private void showRegistrationError(String errorkey, Button registerButton) {
        DialogTools.showWarning(this, getString("registration_error_" + errorkey));
        registerButton.setEnabled(true);
    }

    private void showTooManyTeamsWarning(Button registerButton) {
        DialogTools.showWarning(this, getString(R.string.registration_error_toomanyteams));
        registerButton.setEnabled(true);
    }

    private void startGameAfterRegistration(String teamname) {
        trackRegistration(teamname);

        startActivity(new Intent(this, KickitoutActivity.class));
        finish();
    }

    private static void enableRegisterButton(Button registerButton) {
        // enable button again
        registerButton.setEnabled(true);
    }

    /**
     * Runs on the UI thread after update(). Without a team, every screen except registration and
     * login moves to registration, unless the last load failed for connectivity reasons. With a
     * team, subclasses redraw through updateUI.
     */
    private void refreshAfterUpdate() {
        if (team == null) {
            // without a team only the registration and login screens may stay open
            if (!(this instanceof RegisterActivity) && !(this instanceof LoginActivity) && !connectivityProblems) {
                Log.e("KiO", "team not loaded, showing registration screen");
                startActivity(new Intent(this, RegisterActivity.class));
                finish();
            }
            return;
        }
        updateUI();
    }

    /**
     * Worker-thread body of updateAsync. loadTeam must come first, because update reads the team
     * it sets.
     */
    private void updateInBackground() {
        loadTeam();
        update();
    }

    public void clearNotification(int what) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(what);
    }

    private void notifyTeamInfosUpdated(List infos) {
        onNotificationMessage(new Message(EventType.UPDATE_TEAM_INFOS, infos));
    }

    /**
     * force becomes TeamInfoManager's force flag. The gathered list reaches onNotificationMessage
     * as an UPDATE_TEAM_INFOS message only when notify is set.
     */
    private void gatherTeamInfosInBackground(boolean force, final boolean notify) {
        TeamInfoManager manager = new TeamInfoManager(gameState, tournamentState, this);
        final List infos = manager.gatherTeamInfos(team, force);
        if (notify)
            runOnUiThread(() -> notifyTeamInfosUpdated(infos));
    }

    /**
     * Subscriber given to EventMessageQueue while the activity is resumed. The message is handled
     * on the UI thread, and the method always returns true.
     */
    private boolean onIncomingMessage(Message message) {
        Log.d("KiO", "handling incoming event " + message.what);
        runOnUiThread(() -> notifyIncomingMessage(message));
        return true;
    }

    private void saveSwitchedToAdvancedView() {
        SharedPreferences.Editor e = getSharedPreferences("KickItOutPrefs", MODE_PRIVATE).edit();
        e.putBoolean("switched_to_advanced_view", true);
        e.apply();
    }

    private boolean switchedToAdvancedView() {
        return getSharedPreferences("KickItOutPrefs", MODE_PRIVATE).getBoolean("switched_to_advanced_view", false);
    }

    /**
     * Builds the text with "$n" replaced by the highlighted team name. The target view pulses;
     * when the given id is not in the layout, another fixed view is used, and a non-positive id
     * means no target. If an overlay is already showing nothing new appears, though the target has
     * already started to pulse.
     */
    private void showTutorialOverlay(int textId, int targetViewId) {
        String text = getResources().getString(textId).replace("$n", GUITools.addFontTagHighlight(getTeam().getName()));
        View target;
        if (targetViewId > 0) {
            target = root.findViewById(targetViewId);
            if (target == null) {
                // fall back to a default view
                target = root.findViewById(2131296306);
            }
            if (target != null) {
                target.startAnimation(AnimationUtils.loadAnimation(this, R.anim.tutorial_pulse));
            }
        } else {
            target = null;
        }
        Log.d("KiO", "showing tutorial: " + text);
        // only one overlay at a time
        if (tutorialOverlay != null) {
            return;
        }
        TutorialOverlay overlay = new TutorialOverlay(this, text, root, target);
        overlay.show();
        setTutorialOverlay(overlay);
    }

    /**
     * Walks the view tree and clears the bitmap of each ImageView. A null view fails both
     * instanceof checks, so onDestroy also works when no layout was ever set.
     */
    private void unbindDrawables(View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
        }
    }


    /**
     * Blocking. If the tutorial's next target is the advanced training coach action button, the
     * tutorial advances and the overlay switches on the UI thread before the request goes out. A
     * positive result reloads the coach actions and polls events; a connectivity failure returns
     * 0.
     */
    public int activateCoachAction(final String coachAction, final long targetTeamId, boolean friendly) {
        try {

            if (getTutorialManager().getNextTutorialTargetButtonIdForActivity(this) == R.id.advancedTrainingCoachActionButton) {
                getTutorialManager().doTutorialProgress();
                runOnUiThread(() -> runCoachAction());
            }


            Log.d("KiO", "activating coach action " + coachAction + " for match " + targetTeamId + (friendly ? " planned" : ""));
            // request coach action
            int result = TeamCsvWebservice.getInstance().activateCoachAction(LoginTokenProvider.get(), coachAction, targetTeamId, friendly);
            if (result > 0) {
                CoachActionsHolder.getInstance().get();
                pollAndHandleEventsNow();
            }
            return result;
        } catch (ConnectivityException e) {
            showConnectivityWarningUsingHandler(e.getCode());
        }
        return 0;
    }

    public void acceptOffer(final long offerId) {
        executeInBackground(() -> acceptOfferInBackground(offerId));
    }

    /**
     * Adds a team to the clan stored on the own team. The request runs through
     * doWithProgressDialog, started from the UI thread, so any thread may call this. A
     * connectivity failure shows the usual warning; no result is reported back.
     */
    public void addToMyClan(final long teamId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogTools.doWithProgressDialog(BaseKickitoutActivity.this, getString(R.string.general_please_wait), new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TeamCsvWebservice.getInstance().addTeamToMyClan(LoginTokenProvider.get(),
                                    getTeam().getClan(), teamId);  // get user's clan

                        } catch (ConnectivityException e) {
                            showConnectivityWarningUsingHandler(e.getCode());
                        }

                    }
                });

            }
        });
    }

    /**
     * Sends an activation for the player's id with the avatar and promocode. Events are polled
     * whatever the result. A null player returns 0 without a request.
     */
    public int activatePlayer(final Player player, int avatar, String promocode) {
        if (player == null) return 0;
        try {
            Log.d("KiO", "activating player " + player.getId() + ", av=" + avatar + ", str=" + promocode);
            int result = TeamCsvWebservice.getInstance().activateEntity(LoginTokenProvider.get(), player.getId(), avatar, promocode);
            pollAndHandleEventsNow();
            return result;
        } catch (ConnectivityException e) {
            showConnectivityWarningUsingHandler(e.getCode());
        }
        return 0;

    }

    /**
     * On a positive result the shop list, the inventory and the team are refreshed and events are
     * polled. A purchase with costs above 0 is also logged to analytics as ICU spent. Returns the
     * server's value, or 0 after a connectivity failure.
     */
    public int buyShopItem(int id, String item, long costs) {
        try {
            int ret = ShopCsvWebservice.getInstance().buyShopItem(LoginTokenProvider.get(), id);
            if (ret > 0) {
                ShopHolder.getInstance().update();
                CachedInventory.getInstance().updateInventoryFromServer();
                MyTeamHolder.getInstance().expire();
                pollAndHandleEventsNow();
                // log event for buying an item
                if (costs > 0) {
                    Bundle b = new Bundle();
                    b.putString(FirebaseAnalytics.Param.ITEM_NAME, item);
                    b.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, "ICU");
                    b.putString(FirebaseAnalytics.Param.VALUE, costs + "");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY, b);
                }
            }
            return ret;
        } catch (ConnectivityException e1) {
            showConnectivityWarningUsingHandler(e1.getCode());
        }
        return 0;
    }

    /**
     * Yes activates the crystal ball for the player; no does nothing.
     */
    public void askIfReallyActivateCrystalBall(final Player player) {
         DialogTools.showYesNoDialog(this, getString(R.string.crystalball_really),
                 v -> activateCrystalBallClicked(player, v),
                 v -> ignoreCrystalBallDeclined(v));
     }

    public void askIfReallyActivateCrystalBallCareer(final Player player) {
         DialogTools.showYesNoDialog(this, getString(R.string.crystalball_really_career),
                 v -> activateCrystalBallCareerClicked(player, v),
                 v -> ignoreCrystalBallCareerDeclined(v));
     }

    /**
     * The button stays hidden unless the inventory holds a boost of this type and the player
     * cannot improve otherwise. Silver boosts are also hidden for players at Q 60 or more, and
     * enlightenment for players above PLAYER_MAX_Q or not superstitious. A click asks for
     * confirmation with the item's ICU price, activates it in a progress dialog, and on success
     * shows the upgrade message and calls updateUI.
     */
    public void addBoostOption(final Player p, String boostType, View button) {
        button.setVisibility(View.GONE);
        InventoryEntity ie = CachedInventory.getInstance().findInventoryEntityByType("Boost", boostType);
        if (ie != null && !p.canImprove()) {
            if ("silver".equalsIgnoreCase(boostType) && p.getQ() >= 60) return;
            if ("enlightenment".equalsIgnoreCase(boostType)
                    && (p.getQ() > Settings.PLAYER_MAX_Q || !p.isSuperstitious()))
                return;
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(createAnimatedClickListener(new Runnable() {
                @Override
                public void run() {
                    DialogTools.showYesNoDialog(BaseKickitoutActivity.this, getString(R.string.upgrade_really_costs, ie.getIcu()), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogTools.doWithProgressDialog(BaseKickitoutActivity.this, getString(R.string.general_please_wait),
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            int result = activateInventoryEntity(ie, p.getId(), true, "player_id", "promocode");
                                            if (result > 0) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        DialogTools.showInfo(BaseKickitoutActivity.this,
                                                                getString(R.string.upgrade_success, ie.getIcu()));
                                                        updateUI();
                                                    }
                                                });
                                            }
                                        }
                                    });
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
            }));
        }
    }

    /**
     * Adds the game quality of each set-up player to every specialist role that his position on
     * the pitch allows, then turns the sums into a rating capped at 5.
     */
    @Deprecated
    public int calculateSpecialistRating(Vector2[] playerPositions, String tactic) {
        int cats = 0;
        int playmaker = 0;
        int headers = 0;
        int crosses = 0;
        int counterAces = 0;
        int manMarkers = 0;
        int defenders = 0;
        for (Vector2 position : playerPositions) {
            Player player = findCurrentlySetupPlayer(position);
            if (player != null) {
                int q = (int) Math.round(PlayerQCalculator.calculatePlayerGameQuality(this, player, position));
                if (player.isCatSpecialist() && position.y <= -1 && position.x == 0)
                    cats += q;
                if (player.isHeaderSpecialist() && Math.abs(position.x) <= 0.3f && position.y > -1)
                    headers += q;
                if (player.isCrossingSpecialist() && position.x != 0)
                    crosses += q;
                if (player.isManToManMarkerSpecialist() && position.y < 0)
                    manMarkers += q;
                if (player.isDefender())
                    defenders += q;
                // Counter aces count in full from y 0.5 forward and at half value between 0.25 and
                // 0.5.
                if (player.isCounterAce() && position.y >= 0.25)
                    if (position.y >= 0.50)
                        counterAces += q;
                    else
                        counterAces += q / 2;
                // Playmakers count only in the middle band, between y -0.5 and 0.5. The value is
                // halved for defensive midfielders and halved again for wide positions, so a wide
                // defensive midfielder adds a quarter.
                if (player.isPlaymaker() && position.y < 0.5 && position.y > -0.5) {
                    if ("DEF_MIDFIELD".equals(player.getPlayerPosition()))
                        q /= 2;
                    if (Math.abs(position.x) > 0.5)
                        q /= 2;
                    playmaker += q;
                }
            }
        }

        // The rating starts at 50, adds cats, and adds a bonus capped at 400. The bonus is half
        // the smaller of headers and crosses (at most 600), plus man markers up to 550 minus
        // defenders, plus counter aces up to 200, plus playmakers. The total is divided by 95 and
        // capped at 5. Example: cats 120 and a bonus of 300 give (50 + 120 + 300) / 95 = 4.
        int q = 50;
        q += cats;
        int headersAndCrosses = Math.min(Math.min(headers, crosses) / 2, 600);
        q += Math.min(400, headersAndCrosses + Math.min(manMarkers, Math.max(0, 550 - defenders))
                + Math.min(counterAces, 200) + playmaker);
        q = Math.min(5, q / 95);
        return q;
    }


  


  /**
   * Confirms the invitation on a worker thread and shows a dialog only when the server returns
   * true.
   */
  public void confirmNewBuddyInvitiation(final long teamIdFriend) {
    executeInBackground(new Runnable() {
      @Override
      public void run() {
        try {
          if (TeamCsvWebservice.getInstance().confirmBuddyInvitation(LoginTokenProvider.get(), teamIdFriend)) {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                DialogTools.showDialog(BaseKickitoutActivity.this, 2131690509, 2131231777);
              }
            });
          }
        } catch (ConnectivityException e) {
          showConnectivityWarningUsingHandler(e.getCode());
        }
      }
    });
  }

  /**
   * The optional runnable runs first, on the clicking thread; then the activation runs inside a
   * loading dialog. optionalText becomes the query string of activateInventoryEntity and quantity
   * its second argument.
   */
  public View.OnClickListener createAnimatedActivationListener(
      final InventoryEntity ic, final int quantity, final String optionalText,
      final boolean removeFromInventoryAfterwards, final Runnable onFinishRunnable) {
    return createAnimatedClickListener(new Runnable() {
      @Override
      public void run() {
        if (onFinishRunnable != null)
          onFinishRunnable.run();
        
        DialogTools.doWithProgressDialog(BaseKickitoutActivity.this, getString(R.string.loading),
            new Runnable() {
              @Override
              public void run() {
                activateInventoryEntity(ic, quantity, removeFromInventoryAfterwards, optionalText);
              }
            });
      }
    });
  }

  public View.OnClickListener createAnimatedClickListener(Runnable runnable) {
    return new AnimatedClickListener(this, R.anim.button_click, runnable);
  }
  
  protected View.OnClickListener createAnimatedParentViewClickListener(Runnable runnable) {
    return new AnimatedParentViewClickListener(this, R.anim.button_click, runnable);
  }

  /**
   * The local timestamp is converted with GameState's toServerTimestamp before it is sent.
   */
  protected boolean createBumpBuddyInvitation(long timestamp) {
    try {
      timestamp = gameState.toServerTimestamp(timestamp);
      return TeamCsvWebservice.getInstance().createBumpBuddyInvitation(LoginTokenProvider.get(), timestamp);
    } catch (ConnectivityException e) {
      showConnectivityWarningUsingHandler(e.getCode());
      return true;
    }
  }

  /**
   * The own team and teams already invited return false without a request. A successful invitation
   * is recorded in BuddiesCache, so the next call for that team returns false.
   */
  public boolean createNewBuddyInvitation(long teamId) {
    if (teamId == team.getId() || BuddiesCache.getInstance().hasInvitedAsBuddy(teamId))
      return false;

    boolean success = true;
    try {
      Log.d("KiO", "inviting team as buddy: " + teamId);
      success = TeamCsvWebservice.getInstance().sendBuddyInvitation(LoginTokenProvider.get(), teamId);
      if (success)
        BuddiesCache.getInstance().notifyInvitedAsBuddy(teamId);
    } catch (ConnectivityException e) {
      showConnectivityWarningUsingHandler(e.getCode());
    }
    return success;
  }

  /**
   * Puts the message into EventMessageQueue after the delay, posted on the main thread.
   */
  public void delayMessage(final Message msg, long delay) {
    handlerB.postDelayed(new Runnable() {
      @Override
      public void run() {
        EventMessageQueue.getInstance().enqueue(msg);
      }
    }, delay);
  }

  /**
   * Removes the message on the server and then from MessagesHolder. On a connectivity failure
   * neither happens and no warning is shown.
   */
  public void deleteMessage(final long id) {
    executeInBackground(new Runnable() {
      @Override
      public void run() {
        try {
          EventsCsvWebService.getInstance().removeMessage(LoginTokenProvider.get(), id);
          MessagesHolder.getInstance().remove(id);
        } catch (ConnectivityException e) {
          // ignore
        }
      }
    });
  }

  /**
   * Rejects a clan membership request with a subject and body from resources; "$n" in the body
   * becomes the own clan's name, so getMyClan must not be null here.
   */
  public void denyApply(final long id) {
    executeInBackground(new Runnable() {
      @Override
      public void run() {
        try {
          TeamCsvWebservice.getInstance().rejectMembership(LoginTokenProvider.get(), id,
              getString(2131689803),
              getString(2131689809).replace("$n", getMyClan().getName()));
        } catch (ConnectivityException e) {
          // ignore
        }
      }
    });
  }

  /**
   * Declines the offer on a worker thread and shows a fixed dialog afterwards; a connectivity
   * failure shows the warning instead.
   */
  public void denyOffer(final long id) {
    executeInBackground(new Runnable() {
      @Override
      public void run() {
        try {
          TeamCsvWebservice.getInstance().denyOffer(LoginTokenProvider.get(), id);
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              DialogTools.showDialog(BaseKickitoutActivity.this, 2131690509, 2131231914);
            }
          });
        } catch (ConnectivityException e) {
          showConnectivityWarningUsingHandler(e.getCode());
        }
      }
    });
  }

  public void doLogin(final String id, final String password) {
    DialogTools.doWithProgressDialog(this, getResources().getString(R.string.loading),
        new Runnable() {
          @Override
          public void run() {
            performLogin(id, password);
          }
        });
  }

  /**
   * Alternates between two row layouts, starting with achievement_item, so neighbouring rows
   * differ in background.
   */
  protected void fillAchievementsInContainer(List<Achievement> achievements, ViewGroup container, boolean me) {
    boolean useCellBG = true;
    for (Achievement a : achievements) {
      View achievView;
      if (useCellBG) 
        achievView = getLayoutInflater().inflate(R.layout.achievement_item, null);
      else
        achievView = getLayoutInflater().inflate(R.layout.achievement_item_bg, null);
      ViewProvider vp = new AchievementViewProvider(a,me);
      vp.fillView(achievView);
      container.addView(achievView);
      useCellBG = !useCellBG;
    }
  }

  public boolean getBooleanSetting(String name) {
    return getBooleanSetting(name,false);
  }

  protected void fillEditText(int editTextId, String text) {
    ((EditText) findViewById(editTextId)).setText(text);
  }
  
  /**
   * Goalkeepers get the two team colours swapped compared with field players.
   */
  public void fillImageViewWithPlayerFaceAsync(ImageView view , final Player player) {
    if ("GOAL".equals(player.getPlayerPosition()))
      FaceBitmapProducer.fillFaceAsyncMini(this, view, handlerB, player.getId(), player.getFace(), team.get("color2"), team.get("color1"));
    else
      FaceBitmapProducer.fillFaceAsyncMini(this, view, handlerB, player.getId(), player.getFace(), team.get("color1"), team.get("color2"));
  }
  
  protected void fillPersonalitiesInfo(View myView) {
    ((TextView)myView.findViewById(R.id.coolAsACucumber)).setText(Integer.toString(MyPlayersHolder.getInstance().countPlayersWithPersonality("COOL_AS_A_CUCUMBER")));
    ((TextView)myView.findViewById(R.id.coldAsIce)).setText(Integer.toString(MyPlayersHolder.getInstance().countPlayersWithPersonality("COLD_AS_ICE")));
    ((TextView)myView.findViewById(R.id.jester)).setText(Integer.toString(MyPlayersHolder.getInstance().countPlayersWithPersonality("JESTER")));
    ((TextView)myView.findViewById(R.id.lumberjack)).setText(Integer.toString(MyPlayersHolder.getInstance().countPlayersWithPersonality("LUMBERJACK")));
    ((TextView)myView.findViewById(R.id.skyrocket)).setText(Integer.toString(MyPlayersHolder.getInstance().countPlayersWithPersonality("SKYROCKET")));
    ((TextView)myView.findViewById(R.id.wisenheimer)).setText(Integer.toString(MyPlayersHolder.getInstance().countPlayersWithPersonality("WISENHEIMER")));
    int distinctPersonalities = MyPlayersHolder.getInstance().countDistinctPersonalities();
    ((TextView)myView.findViewById(R.id.summary)).setText(getString(R.string.overall_distinct_personalities).replace("$n", Integer.toString(distinctPersonalities)));
  }

  /**
   * The text is parsed as HTML. A missing view is skipped.
   */
  protected void fillTextView(int textViewId, String text) {
    TextView textView = (TextView) findViewById(textViewId);
    if (textView != null)
      textView.setText(Html.fromHtml(text));
  }

  public void fillWithLeagues(View myView, final int tournamentId_, final int group_, final List<League> leagues,
      ListView leagueListView) {
    if (leagueListView == null)
      return;
    // Only the league list and the list view are used to build the adapter.
    leagueListView.setAdapter(new TournamentTitlesAdapter(this, R.layout.league_item, 0, leagues));
  }

  public void fillWithTournaments(ListView tournamentListView , final List<Tournament> tournaments, int layoutId) {
    tournamentListView.setCacheColorHint(Color.TRANSPARENT);
    tournamentListView.setSelector(getResources().getDrawable(R.drawable.listitem_selector_background));
    tournamentListView.setDivider(null);
    tournamentListView.setAdapter(new TournamentTitlesAdapter(this, layoutId, 0, tournaments));
    
  }
  
  /**
   * Keeps items of the given category and items without any category. When advanced features are
   * hidden, unavailable items are dropped too. Example: for category "boost", an item of "boost"
   * and one with an empty category stay, while one of "coach" is removed.
   */
  protected List<ShopItem> filterShopItems(List<ShopItem> list, String category) {
    List<ShopItem> result = new ArrayList<ShopItem>();
    for (ShopItem si : list) {
      if (!category.equals(si.getCategory()) && !TextUtils.isEmpty(si.getCategory()))
        continue;
      if (hideAdvancedFeatures() && !si.isAvailable())
        continue;
      result.add(si);
    }

    return result;
  }

  /**
   * Collects every reason the player cannot be bought; an empty set means he can be. A fee of
   * exactly 0 counts as a cash lock. Example: a fee of -50 with 30 ICU gives ICU, and a fee of
   * 1000 with 800 cash gives CASH.
   */
  public Set<Settings.BuyPlayerLockReason> findBuyPlayerLockReasons(Player player) {
    Set<Settings.BuyPlayerLockReason> reasons = new HashSet<Settings.BuyPlayerLockReason>();
    // a negative transfer fee is paid in ICU instead of cash
    if (player.getCurrentTransferFee() < 0) {
      if (icu < -player.getCurrentTransferFee())
        reasons.add(Settings.BuyPlayerLockReason.ICU);
    } else if (getTeam().getCash() < player.getCurrentTransferFee() || player.getCurrentTransferFee() == 0) {
      reasons.add(Settings.BuyPlayerLockReason.CASH);
    }
    if (CachedInventory.getInstance().hasDebt())
      reasons.add(Settings.BuyPlayerLockReason.DEBT);
    if (player.getQ() > getTeam().calcMaxPurchasablePlayerStrength())
      reasons.add(Settings.BuyPlayerLockReason.LEVEL);
    // The own-player check compares the team name stored on the player with the own team's name.
    if (player.get("teamName") != null && player.get("teamName").equals(getTeam().getName()))
      reasons.add(Settings.BuyPlayerLockReason.OWN_PLAYER);
    if (!MyPlayersHolder.getInstance().canHaveAnotherPlayer())
      reasons.add(Settings.BuyPlayerLockReason.PLAYERMAX);
    return reasons;
  }

  /**
   * Maps a formation position to the player id that CurrentSetupHolder stores there, then to the
   * cached player. The result may be null.
   */
  protected Player findCurrentlySetupPlayer(Vector2 pos) {
    int playerId = CurrentSetupHolder.findPlayerOnPos(pos);
    return MyPlayersHolder.getInstance().findCachedPlayer(playerId);
  }

  /**
   * Id of the first matching league, or 0 when none matches or the request fails.
   */
  public int findLeagueIdByDefinition(String definition, int level, int group, int season) {
    try {
      List<League> leagues = TournamentCsvWebservice.getInstance().getLeagues(definition, season, level, group);
      if (leagues.size() == 0)
        return 0;
      return leagues.get(0).getId();
    } catch (ConnectivityException e) {
      showConnectivityWarningUsingHandler(e.getCode());
      return 0;
    }
  }

  /**
   * Starts a new thread on each call, without a pool. Callers that touch views must switch back
   * with runOnUiThread or handlerB.
   */
  public Thread executeInBackground(Runnable r) {
    Thread t = new Thread(r);
    t.start();
    return t;
  }

  /**
   * Blocking. Reports the purchase to the server as a "purchase,sku,orderId,time" string and tries
   * up to three times, sleeping 30 seconds after each connectivity failure, so a server that stays
   * unreachable holds the thread for about 90 seconds.
   */
  public boolean finishPaymentOnServer(String orderId, String sku, String time) {
    Log.i("KiO", "activating extension via in app payment: "+sku+", orderId="+orderId);
    
    String inAppData = "purchase,"+sku+","+orderId+","+time;
    
    int result = 0;
    int count = 0;
    do {
      try {
        result = TeamCsvWebservice.getInstance().extend(LoginTokenProvider.get(), inAppData , KickItOutApplication.getInstance().getAndroidId(), getResources().getConfiguration().locale.getCountry());
      } catch (ConnectivityException e) {
        result = -1;
        count++;
        Log.w("KiO", "Connectivity problem, retrying...");
        try {
          Thread.sleep(30000);
        } catch (InterruptedException e1) {
          // ignore
        }
      }
    } while (result == -1 && count < 3);
    
    // A positive result records the order id as successful in GameState and polls events. A
    // negative result, including -1 after three failed attempts, records it as failed and returns
    // false. A result of 0 is logged to Crashlytics, recorded as failed, and returns true.
    if (result > 0) {
      Log.i("KiO", "activating extension: success");
      gameState.extensionActivationSuccess = orderId;
      pollAndHandleEventsNow();
      return true;
    }
    
    if (result < 0) {
      //connectivity error 
      Log.e("KiO", "activating extension: connectivity error. Please contact support@company.example!");
      gameState.extensionActivationFailure = orderId; 
      return false; 
    }
 
    Log.e("KiO", "activating extension: server returned error");
    FirebaseCrashlytics.getInstance().log("could not get activate pack on server with orderId "+orderId);
    FirebaseCrashlytics.getInstance().recordException(new Exception("PaymentException"));
    gameState.extensionActivationFailure = orderId; 
    return true;
  }

  /**
   * Acts only on a layout with R.id.splashText. It shows the force-update text and an OK button
   * that opens the store's search for the app and finishes the activity.
   */
  protected void forceUpdate() {
    TextView splitText = (TextView) findViewById(R.id.splashText);
    if (splitText==null)
      return;
        
    splitText.setText(getResources().getString(R.string.force_update));
    findViewById(R.id.versionText).setVisibility(View.INVISIBLE);
    ((TextView) findViewById(R.id.forceUpdateText)).setVisibility(View.VISIBLE);
    Button ok = (Button) findViewById(R.id.okButton);
    ok.setVisibility(View.VISIBLE);
    GUITools.setTypeface(ok, getAssets());
    ok.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Uri uri = Uri.parse("market://search?q=pname:de.elvevio.android.kickitout");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);

        finish();
      }
    });

    Button later = (Button) findViewById(R.id.laterButton);
    GUITools.setTypeface(later, getAssets());

  }

  /**
   * Create a QR-Code Bitmap from text.
   * 
   * @param inputValue text to be encoded in the QR-Code
   * @return generated Bitmap
   */
  public Bitmap generateBarCode(String inputValue) {
    Writer writer = new QRCodeWriter();

    try {
      BitMatrix bookMatrix = writer.encode(inputValue, BarcodeFormat.QR_CODE, 350, 350);

      Bitmap bookBitmap = Bitmap.createBitmap(350, 350, Bitmap.Config.ARGB_8888);

      // setPixel runs once per module, 350 * 350 = 122500 times: black for set bits, white
      // otherwise.
      for (int i = 0; i < 350; i++) {
        for (int j = 0; j < 350; j++) {
          bookBitmap.setPixel(i, j, bookMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
        }
      }
      return bookBitmap;
    } catch (WriterException e) {
      Log.w("KiO", "could not generate QR code: ", e);
    }
    return null;
  }
  
  /**
   * Removing the listener as well means a button enabled again later does nothing until it is
   * bound anew.
   */
  protected void disableButton(View button) {
    button.setEnabled(false);
    button.setOnClickListener(null);
  }

  public String getAdvertisingId() {
    return advertisingId;
  }
  
  /**
   * Asks for coach actions without a token and keeps those whose scenario is empty or equals the
   * own team's scenario, ignoring case.
   */
  public List<CoachAction> getAllCoachActions() {
    try {
      List<CoachAction> unrestricted = TeamCsvWebservice.getInstance().getAvailableCoachActions("", 0);
      List<CoachAction> result = new ArrayList<CoachAction>();
      for (CoachAction ca : unrestricted) {
        if (ca.getScenario().isEmpty() || ca.getScenario().equalsIgnoreCase(team.getScenario()))
          result.add(ca);
      }
      return result;
    } catch (ConnectivityException e) {
      showConnectivityWarningUsingHandler(e.getCode());
      return Collections.emptyList();
    }
  }

  /**
   * League 0 reads CoachActionsHolder; any other league asks the server with the login token.
   */
  public List<CoachAction> getAvailableCoachActions(long leagueId) {
    try {
      if (leagueId==0)
        return CoachActionsHolder.getInstance().get();
      else
        return TeamCsvWebservice.getInstance().getAvailableCoachActions(LoginTokenProvider.get(), leagueId);
    } catch (ConnectivityException e) {
      showConnectivityWarningUsingHandler(e.getCode());
      return Collections.emptyList();
    }
  }

  public List<PromotionCampaign> getAvailablePromotionCampaigns() {
    try {
      return TeamCsvWebservice.getInstance().getAvailablePromotionCampaigns(LoginTokenProvider.get());
    } catch (ConnectivityException e) {
      showConnectivityWarningUsingHandler(e.getCode());
      return Collections.emptyList();
    }
  }

  protected String getClientVersionName() {
    return KickItOutApplication.getInstance().getClientVersionName();
  }

  /**
   * Falls back to the first entry of Settings.SCENARIOS when the team's scenario id matches none.
   */
  public Scenario getCurrentScenario() {
    for (Scenario scenario : Settings.SCENARIOS) {
      if (scenario.getId().equalsIgnoreCase(team.getScenario()))
        return scenario;
    }
    return Settings.SCENARIOS[0];
  }

  public int getDefaultLounge(SharedPreferences settings) {
    return settings.getInt("default_lounge", 0);
  }

  public String getDefaultSort(SharedPreferences settings) {
    return settings.getString("default_sort", "");
  }

  @Override
  public CreationExtras getDefaultViewModelCreationExtras() {
    return super.getDefaultViewModelCreationExtras();
  }

  public Drawable getDrawable(String name) {
    return ViewProvider.getDrawable(name);
  }

  /**
   * Only BitmapDrawables are cached. Names that resolve to another drawable type, or to nothing,
   * return null and are looked up again on every call.
   */
  public android.graphics.drawable.BitmapDrawable getBitmapDrawable(String name) {
    if (bitmapCache.containsKey(name))
      return bitmapCache.get(name);
    else {
      Drawable drawable = getDrawable(name);
      if (drawable instanceof android.graphics.drawable.BitmapDrawable) {
        bitmapCache.put(name,(android.graphics.drawable.BitmapDrawable) drawable);
        return (BitmapDrawable) drawable;
      }
    }
    return null;
  }
  
  public EventListener getEventListener() {
    return KickItOutApplication.getInstance().getEventListener();
  }

  /**
   * Synchronized and lazy. onPause shuts the executor down, so the next caller, such as onResume,
   * gets a new one-thread scheduled pool.
   */
  public synchronized ScheduledExecutorService getExecutor() {
    if (executor==null || executor.isShutdown()) 
      executor = Executors.newScheduledThreadPool(1);
    return executor;
  }

  /**
   * The cash that the action the user chose needs (the hairdresser's price).
   */
  public void setRequiredFunds(int requiredFunds) {
    this.requiredFunds = requiredFunds;
  }

  public void showMessage(String message) {
    DialogTools.showDialog(this, message, 0, null);
  }

  /**
   * Blocking. On a connectivity failure the empty list replaces any earlier extensionInfos.
   * startInAppPayment searches the list stored here.
   */
  public List<ExtensionInfo> getExtensionInfos() {
    // The field is set once, with the answer, so the shop pages loading at the same time never
    // see it empty in between.
    List<ExtensionInfo> infos = new ArrayList<ExtensionInfo>();

    try {
      infos = TeamCsvWebservice.getInstance().getAvailableExtensions(LoginTokenProvider.get(),KickItOutApplication.getInstance().getLanguage());
    } catch (ConnectivityException e) {
      showConnectivityWarningUsingHandler(e.getCode());
    }
    extensionInfos = infos;
    return extensionInfos;
  }


	
	
	
	

	protected void hideView(int id) {
		View view = findViewById(id);
		if (view!=null)
			view.setVisibility(View.INVISIBLE);
	
		
	}
	
	/**
	 * Asks for friendly offers that match the own team level, derived from the summed player
	 * strength, and the team's country. Other offering teams go into TeamsCache. GameState's
	 * offering flag is true exactly when the own team is in the list. On failure the list is empty
	 * and the flag keeps its old value.
	 */
	public List<Team> getFriendliesFromServer(int friendliesType) {
		List<Team> offeringTeams = new ArrayList<Team>();
		try {
			offeringTeams = MatchCsvWebservice.getInstance().getFriendlies(LoginTokenProvider.get(), MyTeamHolder.calcTeamLevel(MyPlayersHolder.getInstance().calcTeamQ()), friendliesType, team.getCountryCode());

			boolean auto = false; 
			for (Team offeringTeam : offeringTeams) {
				if (offeringTeam.equals(team)) {
					auto = true;
					gameState.setCurrentlyOfferingFriendly(true);
				} else {
					TeamsCache.getInstance().add(offeringTeam);
				}
			}
			if (!auto) {
				gameState.setCurrentlyOfferingFriendly(false);
			}

			
		
		} catch (ConnectivityException e) {
			showConnectivityWarningUsingHandler(e.getCode());
		}
		return offeringTeams;

	}
	
	public GameState getGameState() {
		return gameState;
	}
	
	
	/**
	 * Builds the key from the class name. For a class ShopActivity in this package, removing the
	 * package leaves ".ShopActivity"; every "Activity" and dot is then removed and the rest
	 * lower-cased, giving "help_shop". Returns an empty string when no such string exists.
	 */
	protected String getHelpText() {
		return getStringDef("help_" + getClass().getName().replace(getClass().getPackage().getName(), "").replace("Activity", "").replace(".", "").toLowerCase(),"");
	}
	
	/**
	 * Null after a connectivity failure.
	 */
	public MatchPairingStats getHistory(int team1Id, int team2Id) {
		try {
			return MatchCsvWebservice.getInstance().getPairingStats(team1Id, team2Id);
		} catch (ConnectivityException e) {
			showConnectivityWarningUsingHandler(e.getCode());
			return null;
		}
	}
	
	
	public int getIcu() {
		return icu;
	}

	/**
	 * Reads from "KickItOutPrefs" like every other setting here; a missing key gives 0.
	 */
	public int getIntSetting(String key) {
		SharedPreferences mgr=getSharedPreferences("KickItOutPrefs", Context.MODE_PRIVATE);
		return mgr.getInt(key, 0);
	}

	protected int getIntSettingDefault(String key, int defaultValue) {
		SharedPreferences mgr=getSharedPreferences("KickItOutPrefs", Context.MODE_PRIVATE);
		return mgr.getInt(key, defaultValue);
	}
	
	public League getLeague(int leagueId) {
		try {
			List<League> leagues = TournamentCsvWebservice.getInstance().getLeague(LoginTokenProvider.get(), leagueId);
			return leagues.isEmpty() ? null : leagues.get(0);
		} catch (ConnectivityException e) {
			showConnectivityWarningUsingHandler(e.getCode());
			return null;
		}
	} 
	
	public List<LeagueCup> getLeagueCups(int limit, int offset) {
		try {
			return TournamentCsvWebservice.getInstance().getMyLeagueCups(LoginTokenProvider.get(), offset, limit);
		} catch (ConnectivityException e) {
			showConnectivityWarningUsingHandler(e.getCode());
			return Collections.emptyList();
		}
	}
	
	public List<LeagueCup> getLeagueCupsForLeague(long leagueId) {
		try {
			return TournamentCsvWebservice.getInstance().getLeagueCupsForLeague(leagueId);
		} catch (ConnectivityException e) {
			showConnectivityWarningUsingHandler(e.getCode());
			return Collections.emptyList();
		}

	}

	public League getLeagueForLeagueCup(long cupId) {
		try {
			List<League> leagues = TournamentCsvWebservice.getInstance().getLeagueForLeagueCup(cupId);
			return leagues.isEmpty() ? null : leagues.get(0);
		} catch (ConnectivityException e) {
			showConnectivityWarningUsingHandler(e.getCode());
			return null;
		}
		
	}
	
	/**
	 * For type 0 the team ids of every league are queued for TeamsCache, and GameState records
	 * whether the own team plays in one of them together with its division and league name. If
	 * several leagues match, the last one wins.
	 */
	public List<League> getLeagues(int type, String sort, int limit, int offset ) {
		try {
			List<League> list= TournamentCsvWebservice.getInstance().getLeagues(LoginTokenProvider.get(), sort, type, offset, limit);

			if (type==0) {
				gameState.participatingInLeague = false;
				// put teams into cache to avoid lookups later.
				for (League league : list) {
					List<Long> teamIds = league.getTeamIds();
					TeamsCache.getInstance().putTeamsInfosIntoCacheLater(teamIds);
					if (teamIds.contains(team.getId())) {
						Log.d("KiO", "participating in league...");
						gameState.participatingInLeague = true;
						gameState.leagueName = GUITools.formatLeagueDivisionNo(league) + " " + league.getName();
					}
				}
				
			}
			
			return list;
		} catch (ConnectivityException e) {
			showConnectivityWarningUsingHandler(e.getCode());
			return Collections.emptyList();
		}
	}
	

	/**
	 * Page 1 until a page has been saved with saveMainScreenPage.
	 */
	public int getMainScreenPage(SharedPreferences prefs) {
		return prefs.getInt("MAINSCREEN_PAGE", 1);
	}



	public Clan getMyClan() {
		return myClan;
	}
	
	/**
	 * Only the tournament that is current in TournamentState yields a match; any other tournament
	 * returns null.
	 */
	public Match getMyNextMatch(Tournament tournament) {
		Match myNextTmMatch = null;
		if (tournament!=null && tournamentState.getCurrentTournament()!=null) {
			if (tournament.getId() == tournamentState.getCurrentTournament().getId()) {
				myNextTmMatch = tournamentState.findMyNextTournamentMatch(team.getId());
			}			
		}
		return myNextTmMatch;
	}
	
	public List<Tournament> getMyRunningTournaments() {
		List<Tournament> tournaments=new ArrayList<Tournament>();
		
		try {
			 tournaments = TournamentCsvWebservice.getInstance().getTournaments(LoginTokenProvider.get(), 999, true, true, false, gameState.tablet);
		} catch (ConnectivityException e) {
			showConnectivityWarningUsingHandler(e.getCode());
		}
		
		return tournaments;
	}

	
	public String getMyTeamName() {
		if (team==null)
			return "";
		else {
			return team.getName();
		}
	}
	
	public List<Match> getNextLeagueMatches(int matchday) {

		List<Match> matches;
		try {
			matches= MatchCsvWebservice.getInstance().getNextLeagueMatches(LoginTokenProvider.get(), 1);
			if (matches!=null && matches.size()>0) {
				return matches;
			}
		
		} catch (ConnectivityException e) {
		}
		
		return Collections.emptyList();
	}
	


	public Team getOtherTeam(int otherTeamId) {
		// The own team id returns the loaded team object itself instead of a cached copy.
		if (team!=null && otherTeamId==team.getId()) {
			return team;
		} else {
			// null while the team is not cached; OTHER_TEAMS_CACHE_UPDATED follows when it is.
			return TeamsCache.getInstance().getTeam(otherTeamId);
		}	
	}
	
	/**
	 * Teams not yet known show as "?", e.g. "FC A - ?" while the second team is not cached.
	 */
	public String getPairing(Match match) {
		Team team1 = getTeam1(match);
		Team team2 = getTeam2(match);

		return (team1 == null ? "?" : team1.getName()) + " - " + (team2 != null ? team2.getName() : "?");
	}
	
	
	/**
	 * The own team shows its exact strength calculated from its players; other teams show an
	 * approximate "~" value.
	 */
	public String getPairingInfo(Match match) {
		Team team1 = getTeam1(match);
		String q1 = team1!=null ? (team1.equals(team) ? Integer.toString(MyPlayersHolder.getInstance().calcTeamQ()) : ("~" + team1.getQStr())) : "?";
		Team team2 = getTeam2(match);
		String q2 = team2!=null ? (team2.equals(team) ? Integer.toString(MyPlayersHolder.getInstance().calcTeamQ()) : ("~" + team2.getQStr())) : "?";

		return (team1 == null ? "?" : q1) + " - " + (team2 != null ? q2 : "?");
	}
	
	
	public BasePaymentManager getPaymentManager() {
		return paymentManager;
	}

	/**
	 * Cached players are searched first. An unknown id is fetched on the executor while this
	 * thread waits, so the call blocks. Interruption, a failed fetch or a rejected task all give
	 * null.
	 */
	public Player getPlayer(long playerId) {
		/** try to get player from cache first **/
		for (Player player : MyPlayersHolder.getInstance().getCachedPlayers()) {
			if (playerId==player.getId())
				return player;
		}
		
		/** fetch unknown player, blocking **/
		
		try {
			Future<Player> future= getExecutor().submit(()->{
				return PlayerCsvWebservice.getInstance().getPlayer(LoginTokenProvider.get(), (int) playerId, false);});
			Log.d("KiO", "getting unknown player "+ playerId + " (blocking)");
			return future.get();
		} catch (InterruptedException | ExecutionException | RejectedExecutionException e) {
		}
		return null;
	}
	
	
	public String getPlayerSpecialist(Player player) {
		PlayerViewProvider playerTools= new PlayerViewProvider(this, team, player, null, true);
		return playerTools.getPlayerSpecialist();
	}
	
	public String getPlayerSpecialistAbbreviated(Player player) {
		PlayerViewProvider playerTools= new PlayerViewProvider(this, team, player, null, true);
		return playerTools.getPlayerSpecialistAbbreviated();
	}

	
	public int getScenarioScore(String id) {
		return getIntSettingDefault("scenario_score_"+id,0);
	}
	
	public List<Scorer> getScorer(int tournament) {
		try {
			List<Scorer> scorer= TournamentCsvWebservice.getInstance().getScorer(tournament);
			return scorer;
		} catch (ConnectivityException e) {
			showConnectivityWarningUsingHandler(e.getCode());
			return new ArrayList<Scorer>();
		}		
	}
	
	public List<Player> getScoutList() {
		if (CachedInventory.getInstance().hasScout()) {
			try {
				List<Player> players = PlayerCsvWebservice.getInstance().getScoutListPlayers(LoginTokenProvider.get());
				return players;
			} catch (ConnectivityException e) {
				showConnectivityWarningUsingHandler(e.getCode());
			}
		}
		return Collections.emptyList();
	}
	
	
	public List<TransferlistEntry> getScoutOffers(long playerId) {
		try {
			List<TransferlistEntry> scoutOffers=PlayerCsvWebservice.getInstance().getScoutListEntries(LoginTokenProvider.get(), playerId);
			return scoutOffers;
		} catch (ConnectivityException e) {
			showConnectivityWarningUsingHandler(e.getCode());
			return Collections.emptyList();
		}
	}
		
	
	public ISelectionStorage getSelectionStorage() {
		return new SelectionStorageSQLite(this);
	}

	
	/**
	 * Bands: below 40, 40 to 69, 70 to 89, 90 to 99, and 100 or more.
	 */
	protected String getStrengthString(int strength) {
		if (strength<40) {
			return getString(R.string.very_weak);
		} else if (strength<70) {
			return getString(R.string.weak);
		} else if (strength<90) {
			return getString(R.string.ordinary);
		} else if (strength<100) {
			return getString(R.string.strong);
		} else {
			return getString(R.string.very_strong);
		}	
	}
	
	/**
	 * getString(String) falls back to the key itself, so a missing resource shows its name rather
	 * than nothing.
	 */
	public String getString(String key) {
		return getStringDef(key, key);
	}

	
	/**
	 * Resolves a string resource by name at run time. A null key gives "?", an unknown name gives
	 * defaultValue, and a NotFoundException for a known id also gives "?".
	 */
	public String getStringDef(String key, String defaultValue) {
		
		String s = "?";
		if (key==null)
			return "?";
		
		int resId = getResources().getIdentifier(key, "string", getPackageName());
		if (resId==0)
			return defaultValue;
		
		try {
			s = getResources().getString(resId);
			
		} catch (Resources.NotFoundException e) {
			Log.e("KiO", "resource not found: " + key);
		}
		return s;
	}

	public String getStringSetting(String key, String defaultValue) {
		SharedPreferences mgr=getSharedPreferences("KickItOutPrefs", Context.MODE_PRIVATE);
		return mgr.getString(key, defaultValue);
	}


	/**
	 * Unlike most lookups here, returns null instead of an empty list after a connectivity
	 * failure.
	 */
	public List<TableEntry> getTable(int my_tournament_id) {
		try {
			Log.d("KiO", "fetching table for league/tournament " + my_tournament_id);
			List<TableEntry> matches= TournamentCsvWebservice.getInstance().getTable(my_tournament_id);
			return matches;
		} catch (ConnectivityException e) {
			showConnectivityWarningUsingHandler(e.getCode());
			return null;
		}
	}
	
	
	public Team getTeam() {
		return team;
	}
	
	
	/**
	 * Null when no team is loaded or match is null; otherwise it may still be null while the team
	 * is not cached.
	 */
	public Team getTeam1(Match match) {
		if (match != null && team!=null)
			return getOtherTeam(match.getTeam1Id());
		else
			return null;
	}
	/**
	 * "?" when the first team is unknown; the own team shows its exact strength and others an
	 * approximate value.
	 */
	public String getTeam1Q(Match match) {
		Team team1 = getTeam1(match);
		String q1 = team1!=null ? (team1.equals(team) ? Integer.toString(MyPlayersHolder.getInstance().calcTeamQ()) : ("~" + team1.getQStr())) : "?";
		return team1 != null ? q1 : "?";
	}

	public Team getTeam2(Match match) {
		if (team!=null && match != null)
			return getOtherTeam(match.getTeam2Id());
		else
			return null;
	}
	
	public String getTeam2Q(Match match) {
		Team team2 = getTeam2(match);
		String q2 = team2!=null ? (team2.equals(team) ? Integer.toString(MyPlayersHolder.getInstance().calcTeamQ()) : ("~" + team2.getQStr())) : "?";
		return team2 != null ? q2 : "?";
	}
	

	/**
	 * Tokens are stored per scenario under "token_" plus the scenario name; null when none was
	 * saved.
	 */
	protected String getTokenForScenario(String scenarioName) {
		return getStringSetting("token_" + scenarioName, null);
	}
	
	public List<TeamAndPlace> getTopList(String orderBy) {
		return TeamCsvWebservice.getInstance().getTopList(orderBy, LoginTokenProvider.get());
	}
	
	/**
	 * Loads the matches and queues both team ids of each for TeamsCache. A set is used, so each
	 * team is requested only once.
	 */
	public List<Match> getTournament(int tournamentId) {
		try {
			List<Match> matches= TournamentCsvWebservice.getInstance().getTournamentMatches(tournamentId, true);
			
			// get teams into cache
			Set<Long> teamIds = new HashSet<Long>(); 
				
			for (Match match : matches) {
				teamIds.add((long)match.getTeam1Id());
				teamIds.add((long)match.getTeam2Id());
			}
			TeamsCache.getInstance().putTeamsInfosIntoCacheLater(teamIds);
			
			return matches;
		} catch (ConnectivityException e) {
			showConnectivityWarningUsingHandler(e.getCode());
			return new ArrayList<>();
		}
	}
	
	public Tournament getTournamentById(int tournamentId) {
		Tournament tournament=null;
		try {
			tournament = TournamentCsvWebservice.getInstance().getTournamentById(tournamentId);
		} catch (ConnectivityException e) {
			showConnectivityWarningUsingHandler(e.getCode());
		}
		return tournament;
	}
	
	public TournamentState getTournamentState() {
		return tournamentState;
	}

	
	public List<Tournament> getTournaments() {
		List<Tournament> tournaments=new ArrayList<Tournament>();
		
		try {
			Log.d("KiO", "loading tournaments");
			tournaments=TournamentCsvWebservice.getInstance().getTournaments(LoginTokenProvider.get(), 999, false, true, false, gameState.tablet);
		} catch (ConnectivityException e) {
			showConnectivityWarningUsingHandler(e.getCode());
		}
		
		return tournaments;
	}	
	
	
	/**
	 * Falls back to the "trainingball" drawable when the trophy has no drawable of its own.
	 */
	public Drawable getTrophyDrawable(String trophyId) {
		 Drawable drawable=getDrawable(trophyId);
		 if (drawable==null) {
			 drawable=getDrawable("trainingball");
		 }
		 return drawable;
	}
	
	public TutorialManager getTutorialManager() {
		if (tutorialManager==null) {
			tutorialManager = TutorialManager.getInstance(this);
		}
		return tutorialManager;
	}
	
	/**
	 * Id 0 means no match and returns null without a request.
	 */
	public Match getWithEvents(long matchId) {
		if (matchId==0L)
			return null;
		Log.d("KiO", "loading match " + matchId);
		return MatchCsvWebservice.getInstance().get(matchId, true, false);
	}

	/** Caches both teams of the match before a report that names them is built; null is skipped. */
	public void cacheTeamsOf(Match match) {
		if (match == null)
			return;
		TeamsCache.getInstance().getTeamNow(match.getTeam1Id());
		TeamsCache.getInstance().getTeamNow(match.getTeam2Id());
	}
	
	
	public List<Extension> getYourExtensions() {
		List<Extension> extensions=Collections.emptyList();
		
		try {
			extensions=TeamCsvWebservice.getInstance().getTeamExtensions(LoginTokenProvider.get());
		} catch (ConnectivityException e) {
			showConnectivityWarningUsingHandler(e.getCode());
		}
		return extensions;
	}

	
	/**
	 * Posted through handlerB, so worker threads may call it. Depending on a BuildConfig flag, the
	 * user goes to the terms screen or to gotoMainMenu, which also clears team data.
	 */
	public void goToFirstActivity() {
		handlerB.post( () -> {
			if (BuildConfig.isXiaomi()) {
				gotoAcceptAgb();
			} else {
				gotoMainMenu();
			}
		});
	}



	/**
	 * Does nothing when already on AgbActivity, so repeated calls do not stack the screen.
	 */
	protected void gotoAcceptAgb() {
		if (this instanceof AgbActivity)
			return;
		else {
			Intent intent=new Intent(this, AgbActivity.class);
			startActivity(intent);
			finish();
		}
	}


	/**
	 * Clears all local team data before the welcome screen starts.
	 */
	public void gotoMainMenu() {
		clearInternalTeamData();
		Intent intent=new Intent(this, WelcomeActivity.class);
		startActivity(intent);
        finish();
	}
	

	/**
	 * Two optional extras are read: "activate" carries a code for the office and "buddy" a team id
	 * to invite.
	 */
	protected void handleIntentExtras() {
		/** handle extra directions **/
		if (getIntent().getExtras()!=null) {
			if (getIntent().getExtras().containsKey("activate")) {
				handleActivateExtra(getIntent().getStringExtra("activate").trim());
			}
			if (getIntent().getExtras().containsKey("buddy")) {
				handleBuddyExtra(getIntent().getStringExtra("buddy"));
			}
		}	
	}


	/**
	 * Without a registered listener the unread count is dropped.
	 */
	public void handleNewChatMessage(int unread) {
		if (onChatMessageListener!=null) {
			onChatMessageListener.onChatMessage(unread);
		}
	}
	
	
	
	/**
	 * Skips tablets, users who turned the tutorial off, and teams that never started the tutorial
	 * but already have over 1000 prestige. Otherwise the step for this activity appears after
	 * TUTORIAL_DELAY_MS, unless the activity is finishing by then. A resource id of 0 means no
	 * step on this screen.
	 */
	public void handleTutorial() {
		if (this instanceof TabletActivity)
			return; // no tutorial on tablets
		
		SharedPreferences prefs=getSharedPreferences("KickItOutPrefs", Context.MODE_PRIVATE);
		boolean showTutorial = prefs.getBoolean("SHOW_TUTORIAL", true);

		if (!showTutorial)
			return;
		
		if (getTutorialManager().getProgress()<1 && getTeam().getPrestige()>1000) {
			return;
		}
		
		final int resId = getTutorialManager().getNextTutorialResourceIdForActivity(this);
		final int targetButtonResId = getTutorialManager().getNextTutorialTargetButtonIdForActivity(this);
		Log.d("KiO", "next tutorial resId: " + resId + ", target button: " + targetButtonResId);

		if (resId!=0) {											
			handlerB.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing())
						showTutorialOverlay(resId, targetButtonResId);
				}
			}, TUTORIAL_DELAY_MS);
		}
	}

	/**
	 * A scenario counts as solved when its stored score is above 0.
	 */
	public boolean hasSolvedScenarioWithLevel(int level) {
		for (Scenario scenario : Settings.SCENARIOS) {
			if (getScenarioScore(scenario.getId())>0 && scenario.getLevel()==level) {
				return true;
			}
		}
		return false;
	}
	

	/**
	 * getMainScreenMode returns 1 in this class, so this is false unless a subclass overrides that
	 * method.
	 */
	public boolean hideAdvancedFeatures() {
		return getMainScreenMode(getSharedPreferences("KickItOutPrefs", Context.MODE_PRIVATE))==0;
	}
	

	/**
	 * Hiding an overlay also advances the tutorial, so pausing the activity with an overlay open
	 * counts as doing that step.
	 */
	protected void hideTutorialOverlay() {
		if (tutorialOverlay!=null) {
			tutorialOverlay.hide();
			getTutorialManager().doTutorialProgress();
			tutorialOverlay=null;
		}
	}
	
	/**
	 * An empty list allows any country.
	 */
	public boolean homeCountryFits(List<String> countries) {
		if (countries.isEmpty())
			return true;
		return countries.contains(team.get("countryCode"));
	}
	
	/**
	 * Loads the emblem asynchronously; a click opens the team screen through showOtherTeam, which
	 * starts it 200 ms later.
	 */
	public void initEmblemWithTeam(final Team otherTeam, final EmblemView emblemView, boolean specialistOnly) {
		emblemView.loadEmblemForTeamAsync(otherTeam.getId());

		emblemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showOtherTeam(otherTeam.getId());
				GUITools.playButtonAnim(BaseKickitoutActivity.this, emblemView);
			}
		});
	}
	
	public void initImageViewWithYears(int age, ImageView starsImage){
		if (age < 1) {
			starsImage.setImageDrawable(null);
		}
		int yearImgId=age;
		Drawable yearsDrawable = getDrawable("years_" + Integer.toString(yearImgId));
		
		// Ages without a matching years_ drawable fall back to years_17.
		if(yearsDrawable == null){
			yearImgId = 17;
			yearsDrawable = getDrawable("years_" + Integer.toString(yearImgId));
		}
		starsImage.setImageDrawable(yearsDrawable);
	}
	
	
	
	public int inviteBuddyForFriendly(long buddyId) {
		try {
			return MatchCsvWebservice.getInstance().inviteBuddy(LoginTokenProvider.get(), buddyId);
		} catch (ConnectivityException e) {
			showConnectivityWarningUsingHandler(e.getCode());
			return 0;
		}
	}
	
	public boolean isAmazon() {
		return getResources().getBoolean(R.bool.isAmazon);
	}
	
	public boolean isGoogle() {
		return getResources().getBoolean(R.bool.isGoogle);
	}
	

	
	
	public boolean isNokia() {
		return getResources().getBoolean(R.bool.isNokia);
	}
	

	



	public boolean isTablet() {
		return getResources().getBoolean(R.bool.isTablet);
	}

	public boolean isSamsung() {
		return getResources().getBoolean(R.bool.isSamsung);
	}

	/**
	 * Scans every installed application and compares package names ignoring case.
	 */
	public boolean isPackageInstalled(String packageName) {
		List<ApplicationInfo> list = getPackageManager()
				.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo ai : list) {
			if (packageName.equalsIgnoreCase(ai.packageName))
				return true;
		}
		return false;
	}

	/**
	 * True as soon as one set-up player has health 80 or less.
	 */
	protected boolean isTiredPlayerSetup() {
		for (Player p : MyPlayersHolder.getInstance().getCachedPlayers())
			if (p.isSetup() && p.getHealth() <= 80)
				return true;
		return false;
	}

	public boolean isWinter() {
		Challenge challenge = ChallengesHolder.getInstance()
				.getFirstActiveChallenge();
		return challenge != null && challenge.getLevel() == 902;
	}

	/**
	 * Blocking network call. Nothing happens without a current match or when the own team is not
	 * one of its two teams. A returned match with a positive id replaces the current one and is
	 * recorded as declared ready.
	 */
	public void notifyReadyForCurrentMatch(boolean ready) {
		Match cm = gameState.getCurrentMatch();
		if (cm == null)
			return;
		if (team == null
				|| (cm.getTeam1Id() != team.getId() && cm.getTeam2Id() != team
						.getId()))
			return;
		Match m = MatchCsvWebservice.getInstance().notifyReady(
				LoginTokenProvider.get(), cm.getId(), ready);
		if (m != null && m.getId() > 0) {
			gameState.setCurrentMatch(m);
			gameState.notifyDeclaredReady(m.getId());
		}
	}

	/**
	 * Bridges the listener set in setListAdapter to onListItemClick. The parent is cast to
	 * ListView, which holds for lists bound there.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		onListItemClick((ListView) parent, view, position, id);
	}

	protected String readFromEditText(int id) {
		EditText editText1 = (EditText) findViewById(id);
		return editText1.getText().toString();
	}

	protected void prepareAndBindButton(int id, View.OnClickListener listener) {
		Button button = (Button) findViewById(id);
		GUITools.setTypeface(button, getAssets());
		button.setOnClickListener(listener);
	}


	/**
	 * Decodes a resource into the view off the UI thread. A zero id or a null view is ignored, and
	 * a load of the same id already under way is not restarted. The AsyncDrawable set first ties
	 * the view to the new task, which onPostExecute checks, so a reused view does not receive an
	 * older task's bitmap. If the AsyncTask pool rejects the task, the view keeps the placeholder.
	 */
	public void loadBitmapAsync(int imageResource, ImageView imageView) {

		if (imageResource != 0 && imageView != null) {
			if (cancelPotentialWork(imageResource, imageView)) {
				final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
				final AsyncDrawable asyncDrawable = new AsyncDrawable(
						getResources(), mPlaceHolderBitmap, task);
				imageView.setImageDrawable(asyncDrawable);
				try {
					task.execute(imageResource);
				} catch (RejectedExecutionException e) {
					// thread pool overflow
					return;
				}
			}
		}
	}

	/**
	 * On tablets, every activity outside the listed entry screens redirects. Without a login token
	 * it goes to WelcomeActivity; otherwise it goes to TabletActivity, carrying any promocode
	 * extra. Either way it returns before density, audio and keep-screen-on are set up. Analytics,
	 * game state and the payment manager are created before the redirect, so onDestroy can still
	 * dismiss the payment manager.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		gameState = GameState.getInstance();
		paymentManager = new PaymentManager(this);
		final Intent intent = getIntent();
		if (isTablet()) {
			if (!(this instanceof TabletActivity)
					&& !(this instanceof RegisterActivity)
					&& !(this instanceof WelcomeActivity)
					&& !(this instanceof LoginActivity)
					&& !(this instanceof AgbActivity)
					&& !(this instanceof KickitoutActivity)) {
				if (TextUtils.isEmpty(LoginTokenProvider.get())) {
					Log.d("KiO", "we need to register first...");
					startActivity(new Intent(this, WelcomeActivity.class));
					finish();
				} else {
					Log.d("KiO", "switching to tablet mode...");
					Intent i = new Intent(this, TabletActivity.class);
					if (intent.hasExtra("promocode"))
						i.putExtra("promocode",
								intent.getStringExtra("promocode"));
					startActivity(i);
					finish();
				}
				return;
			}
		}
		scale = getResources().getDisplayMetrics().density;
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Menu opens the main menu popup, the volume keys change the music volume with the system
	 * slider, and search opens the transfer list with its search dialog. On tablets the menu and
	 * search actions are skipped, but the keys are still consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			if (!(this instanceof TabletActivity)) {
				DialogTools.showMainMenuPopup(this);
			}
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			return true;
		case KeyEvent.KEYCODE_SEARCH:
			if (!(this instanceof TabletActivity)) {
				Intent intent = new Intent(this, TransferlistActivity.class);
				intent.putExtra("SHOW_DIALOG", true);
				startActivity(intent);
			}
			return true;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each resume reloads the cached team and game state, clears the app's notifications and
	 * launcher badge, and reports user activity to the event listener, except on the main,
	 * register and login screens. It then updates the current match icon, starts the background
	 * update, takes over EventMessageQueue and schedules regularJob every second after a
	 * one-second delay. If the executor rejects the schedule, no regular job runs until the next
	 * resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		team = MyTeamHolder.getInstance().getCachedTeam();
		gameState = GameState.getInstance();
		clearNotification(KickItOutApplication.NM_LISTENER);
		clearNotification(KickItOutApplication.NM_NOTIF);
		ShortcutBadger
				.removeCount(KickItOutApplication.getInstance()
						.getContext());
		if (!(this instanceof KickitoutActivity)
				&& !(this instanceof RegisterActivity)
				&& !(this instanceof LoginActivity)) {
			KickItOutApplication.getInstance().getEventListener()
					.notifyAnyUserAction();
		}
		updateCurrentMatchIcon();
		updateAsync();
		EventMessageQueue.getInstance()
				.setSubscriber(eventMessage -> onIncomingMessage(eventMessage));
		try {
			scheduledFuture = getExecutor().scheduleAtFixedRate(
					this::regularJob, 1000, 1000, TimeUnit.MILLISECONDS);
		} catch (RejectedExecutionException e) {
			Log.d("KiO", "cannot schedule regular job due to exception ", e);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Undoes onResume: the queue loses its subscriber, the tutorial overlay closes, regularJob is
	 * cancelled, and the executor is shut down, interrupting a job that is running.
	 */
	@Override
	protected void onPause() {
		EventMessageQueue.getInstance().setSubscriber(null);
		hideTutorialOverlay();
		if (scheduledFuture != null) {
			scheduledFuture.cancel(true);
		}
		if(executor != null) {
			executor.shutdownNow();
		}
		super.onPause();
	}

	public void pollAndHandleEventsNow() {
		KickItOutApplication.getInstance().getEventListener()
				.pollAndHandleEventsNow();
	}

	/**
	 * UPDATE_UI first redraws this screen. Every message, that one included, then goes to
	 * NotificationHandler.
	 */
	protected void onNotificationMessage(Message msg) {
		if (msg.what == EventType.UPDATE_UI) {
			updateUI();
		}
		NotificationHandler.handleNotificationMessage(this, msg);
	}

	/**
	 * Runs once a second on the executor thread while the activity is resumed, and only with a
	 * login token and a team. Exceptions are caught and logged, because an exception escaping a
	 * fixed-rate task would end the schedule.
	 */
	protected void regularJob() {
		if (TextUtils.isEmpty(LoginTokenProvider.get()) || team == null)
			return;
		try {
			final EventListener eventListener = KickItOutApplication.getInstance().getEventListener();
			// ensureActive keeps the event listener running before its connection is checked.
			eventListener.ensureActive();
			if (eventListener.isConnected()) {
				long now = System.currentTimeMillis();
				// The round trip is tested only while lastRoundtripTest is 0. The first tick sends
				// a ping. Later ticks see either a received ping, which ends the test and stores
				// the time, or no answer after MAX_PING_TIME_MS, which restarts the listener and
				// lets the next tick send a new ping.
				if (lastRoundtripTest == 0) {
					if (roundtripTestInProgress) {
						if (NotificationHandler.getLastReceivedPing() > lastRoundtripTest) {
							Log.d("KiOTiming", "ping roundtrip: success, " + NotificationHandler.timeSinceLastSentPing() + "ms");
							roundtripTestInProgress = false;
							lastRoundtripTest = now;
						} else if (NotificationHandler.timeSinceLastSentPing() > MAX_PING_TIME_MS) {
							Log.d("KiOTiming", "ping roundtrip: time since last sent ping " + NotificationHandler.timeSinceLastSentPing() + "ms, restarting eventlistener");
							roundtripTestInProgress = false;
							eventListener.restart();
						}
					} else {
						Log.d("KiOTiming", "ping roundtrip: starting test");
						roundtripTestInProgress = true;
						sendPing();
					}
				}
			} else {
				Log.d("KiOTiming", "eventlistener is not connected, no roundtrip test: " + eventListener.toString());
				roundtripTestInProgress = false;
			}
			// The match countdown icon is refreshed each tick, and at most one queued event is
			// handled per tick, on the UI thread.
			runOnUiThread(this::updateCurrentMatchIcon);
			final Message msg = EventMessageQueue.getInstance().poll();
			if (msg != null) {
				Log.d("KiO", "handling queued event " + msg.what);
				runOnUiThread(() -> notifyRegularJobMessage(msg));
			}
		} catch (Exception e) {
			Log.e("KiO", "exception during regularJob", e);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Releases the payment manager, the cached drawables and every ImageView bitmap in the layout.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		paymentManager.dismiss();
		bitmapCache.clear();
		unbindDrawables(root);
		System.gc();
	}

	/**
	 * Blocking. Each failure takes its own route: an outdated client shows the force update, a
	 * connectivity failure sets connectivityProblems, a ban shows the ban warning, and terms not
	 * yet accepted open AgbActivity. A team with matches is passed to trackPlayedMatches, which
	 * reports only at 10 and 100.
	 */
	public void loadTeam() {
		try {
			connectivityProblems = false;
			team = MyTeamHolder.getInstance().getTeam();
			if (team != null && team.getMatches() > 0) {
				trackPlayedMatches(team.getMatches());
			}
		} catch (ClientOutdatedException e) {
			runOnUiThread(this::forceUpdate);
		} catch (ConnectivityException ce) {
			showConnectivityWarningUsingHandler(ce.getCode());
			connectivityProblems = true;
		} catch (TeamBannedException e) {
			runOnUiThread(() -> handleBannedTeam(e));
		} catch (AgbNotAcceptedException e) {
			Log.i("KiO", "AGB not yet accepted, redirecting to AGBActivity");
			runOnUiThread(this::gotoAcceptAgb);
		}
		if (team == null) {
			Log.w("KiO", "couldn't get team from server");
			// placeholder team so that callers never see null
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", "?");
			team = new Team(map);
		}
	}

	public void nextDay() {
		executeInBackground(() -> nextDayInBackground());
	}

	/**
	 * The special's text serves as the activation code for the secretary from the cached
	 * inventory; the call runs on a worker thread.
	 */
	public void onSpecialVehicleClicked(String special) {
		executeInBackground(() -> activateSecretaryWithCode(special));
	}

	public void loadPlayerAndShowOfferDialog(int playerId, long fee) {
		executeInBackground(() -> loadPlayerAndShowOfferDialogInBackground(playerId, fee));
	}

	/**
	 * Returns all currently active specials first, then up to two others in server order. Example:
	 * five specials with one active give that one plus the next two inactive ones.
	 */
	public List<Special> loadSpecials() {
		try {
			List<Special> teamSpecials = new ArrayList<>();
			final List<Special> allSpecials = TeamCsvWebservice.getInstance().getSpecials(LoginTokenProvider.get(), 10);
			// collect active specials
			for (Special s : allSpecials) {
				if (s.isCurrentlyActive()) {
					Log.d("KiO", "adding currently active special: " + s);
					teamSpecials.add(s);
				}
			}
			// collect up to two additional specials
			int additionalSpecials = 0;
			for (Special s : allSpecials) {
				if (!teamSpecials.contains(s)) {
					Log.d("KiO", "adding next special: " + s);
					teamSpecials.add(s);
					if (++additionalSpecials >= 2)
						break;
				}
			}
			return teamSpecials;
		} catch (ConnectivityException ce) {
			showConnectivityWarningUsingHandler(ce.getCode());
		}
		return Collections.emptyList();
	}

	/**
	 * The new loader runs at minimum thread priority, with start as its offset and limit as its
	 * page size.
	 */
	public void loadTransferlistAsync(PlayerSearchParams searchParams,
			int start, int limit, PlayerlistUpdater updater) {
		if (asyncUpdateThread != null) {
			asyncUpdateThread.stopIt();
		}
		asyncUpdateThread = new UpdateTransferlistThread(searchParams, limit,
				start, updater);
		asyncUpdateThread.setPriority(Thread.MIN_PRIORITY);
		asyncUpdateThread.start();
	}

	/**
	 * Fills the params from the settings keys under the prefix, so the transfer list and the scout
	 * keep separate filters. Defaults when unset: strength 0 to 100, position GOAL, age 17 to 40,
	 * fee 0 to -1, plus signs 0, empty country, any position allowed.
	 */
	public void loadSearchParams(String settingsPrefix,
			PlayerSearchParams searchParams, Runnable onSearch) {
		SharedPreferences settings = getSharedPreferences("KickItOutPrefs",
				MODE_PRIVATE);
		searchParams.minQ = settings.getInt(settingsPrefix + "tlist_min", 0);
		searchParams.maxQ = settings.getInt(settingsPrefix + "tlist_max", 100);
		searchParams.position = settings.getString(settingsPrefix
				+ "TRANSFERLIST_POSITION", "GOAL");
		searchParams.specialist = settings.getString(settingsPrefix
				+ "TRANSFERLIST_SPECIALIST", null);
		searchParams.minAge = settings.getInt(settingsPrefix + "tlist_min_age",
				17);
		searchParams.maxAge = settings.getInt(settingsPrefix + "tlist_max_age",
				40);
		searchParams.minFee = settings.getLong(
				settingsPrefix + "tlist_min_fee", 0);
		searchParams.maxFee = settings.getLong(
				settingsPrefix + "tlist_max_fee", -1);
		searchParams.plussigns = settings.getInt(settingsPrefix
				+ "tlist_plussigns", 0);
		searchParams.onSearch = onSearch;
		searchParams.country = settings.getString(settingsPrefix
				+ "TRANSFERLIST_COUNTRY", "");
		searchParams.allowAnyPosition = settings.getBoolean(settingsPrefix
				+ "SEARCHPARAM_ALLOWANY", true);
	}

	/**
	 * False after a connectivity failure, which also shows the warning.
	 */
	public boolean placeCounterOfferForPlayer(long offerId, int playerId,
			long fee, long salary, String comment) {
		try {
			return PlayerCsvWebservice.getInstance().placeCounterOfferForPlayer(
					LoginTokenProvider.get(), offerId, playerId, fee,
					team.getId(), team.getName(), salary, comment);
		} catch (ConnectivityException ce) {
			showConnectivityWarningUsingHandler(ce.getCode());
		}
		return false;
	}

	/**
	 * Plays only when sound is on. A new MediaPlayer is created for each whistle, and any playback
	 * error is ignored.
	 */
	public void playWhistle() {
		if (withSound()) {
			MediaPlayer mp = MediaPlayer.create(this, 2131623943);
			try {
				if (mp.isPlaying())
					mp.pause();
				mp.seekTo(0);
				mp.start();
			} catch (Exception e) {
				// sound is optional
			}
		}
	}

	/**
	 * The player holder is refreshed after the call whether or not the server accepted it.
	 */
	protected boolean playerNotForSale(int playerId, boolean notForSale) {
		try {
			Log.d("KiO", "marking player " + playerId + " "
					+ (notForSale ? "notforsale" : "now for sale") + "...");
			boolean result = PlayerCsvWebservice.getInstance()
					.playerNotForSale(LoginTokenProvider.get(), playerId,
							notForSale);
			MyPlayersHolder.getInstance().update();
			return result;
		} catch (ConnectivityException ce) {
			showConnectivityWarningUsingHandler(ce.getCode());
		}
		return false;
	}

	/**
	 * Success only when the server answers exactly "ok".
	 */
	public boolean registerEmailAddress(String email) {
		return "ok".equals(TeamCsvWebservice.getInstance()
				.sendPasswordToEmail(LoginTokenProvider.get(), email, ""));
	}

	/**
	 * The server's match becomes the current match. Success means a current match exists
	 * afterwards, which after a failed call may still be one set earlier.
	 */
	public boolean registerForFriendlyWithBuddy(long buddyId) {
		try {
			gameState.setCurrentMatch(MatchCsvWebservice.getInstance()
					.registerForFriendly(LoginTokenProvider.get(), 0, buddyId));
		} catch (ConnectivityException ce) {
			showConnectivityWarningUsingHandler(ce.getCode());
		}
		return gameState.getCurrentMatch() != null;
	}

	@Deprecated
	public boolean registerForFriendly(int teamId) {
		try {
			gameState.setCurrentMatch(MatchCsvWebservice.getInstance()
					.registerForFriendly(LoginTokenProvider.get(), teamId, 0));
		} catch (ConnectivityException ce) {
			showConnectivityWarningUsingHandler(ce.getCode());
		}
		return gameState.getCurrentMatch() != null;
	}

	/**
	 * A result above 1024 is taken as the id of the tournament actually joined: a result of 5000
	 * loads tournament 5000 instead of the requested one. The loaded tournament becomes current,
	 * with its match list cleared and the own team id added if missing; a result that is not okay
	 * clears the current tournament. After a connectivity failure an empty ResultWithDetails is
	 * returned.
	 */
	public ResultWithDetails registerForTournament(int tournamentId) {
		try {
			ResultWithDetails resultWithDetails = TournamentCsvWebservice
					.getInstance().registerTeamForTournament(
							LoginTokenProvider.get(), tournamentId,
							KickItOutApplication.getInstance().getAndroidId());
			if (resultWithDetails.isOkay()) {
				if (resultWithDetails.getResult() > 1024) {
					tournamentId = resultWithDetails.getResult();
				}
				Tournament t = TournamentCsvWebservice
						.getInstance().getTournamentById(tournamentId);
				if (t != null) {
					tournamentState.setCurrentTournament(t);
					// clear out tournament matches, will be reloaded later
					tournamentState.getCurrentTournamentMatches().clear();
					if(!t.getTeamIds().contains((long) team.getId())) {
						t.addTeamId(team.getId());
					}
					Log.d("KiO", "now registered for tournament " + tournamentId);
				} else {
					Log.d("KiO", "tournament not loaded: " + tournamentId);
				}
			} else {
				tournamentState.setCurrentTournament(null);
			}
			return resultWithDetails;
		} catch (ConnectivityException ce) {
			showConnectivityWarningUsingHandler(ce.getCode());
		}
		return new ResultWithDetails();
	}

	/**
	 * Uses the tournament registration call with the league id. 0 means failure, and a
	 * connectivity failure also returns 0.
	 */
	public int registerForLeague(int league) {
		try {
			ResultWithDetails result = TournamentCsvWebservice
					.getInstance()
					.registerTeamForTournament(LoginTokenProvider.get(), league,
							KickItOutApplication.getInstance().getAndroidId());
			return result.getResult();
		} catch (ConnectivityException ce) {
			showConnectivityWarningUsingHandler(ce.getCode());
		}
		return 0;
	}

	/**
	 * Counts matches per calendar day in settings. A new date resets the list to this match id and
	 * re-arms the hint; otherwise the id is appended. Example: the stored "5,7" and match 9 give
	 * "5,7,9" and a count of 3. At 100 matches in one day the hint is shown once. The date text
	 * follows the device's default locale.
	 */
	public void notifyMatchPlayedToday(int matchId) {
		String today = DateFormat.getDateInstance().format(new Date());
		if (!TextUtils.equals(today, getStringSetting("countingDailyMatchesFor", ""))) {
			Log.i(getClass().getSimpleName(), "resetting matches counter date to " + today);
			setStringSetting("countingDailyMatchesFor", today);
			setStringSetting("countedMatchesToday", Integer.toString(matchId));
			setBooleanSetting("dailyMatchesHintShown", false);
		} else {
			final String playedToday = getStringSetting("countedMatchesToday", "");
			setStringSetting("countedMatchesToday", playedToday + "," + Integer.toString(matchId));
			int nrPlayedToday = TextUtils.split(playedToday, ",").length + 1;
			Log.i(getClass().getSimpleName(), "played matches today: " + nrPlayedToday);
			if (nrPlayedToday >= 100 && !getBooleanSetting("dailyMatchesHintShown")) {
				setBooleanSetting("dailyMatchesHintShown", true);
				DialogTools.showPlayedMatchesTodayHint(this, nrPlayedToday, team);
			}
		}
	}





    /**
     * Walks the running tournaments and skips those left recently. A cancelled one clears the
     * current tournament. One becomes current when it is the only running tournament, or a 16-team
     * tournament that is not KO; later entries override earlier ones. The list is stored in
     * TournamentState only when not empty. Returns true when a tournament is current afterwards.
     */
    public boolean rejoinTournament() {
        List<Tournament> runningTournaments = getMyRunningTournaments();
        for (Tournament t : runningTournaments) {
            if (t != null && !tournamentState.isTournamentLeftRecently(t.getId())) {
                if (t.isCancelled()) {
                    Log.d("KiO", "leaving cancelled tournament: " + t.getId());
                    tournamentState.setCurrentTournament(null);
                } else if (runningTournaments.size() == 1 || (t.getTeamCount() == 16 && !t.isKO()))
                {
                    Log.d("KiO", "rejoining tournament: " + t.getId());
                    tournamentState.setCurrentTournament(t);
                }
            }
        }
        Log.i("KiO", "running tournaments " + runningTournaments.size());
        if (!runningTournaments.isEmpty()) {
            tournamentState.setMyRunningTournaments(runningTournaments);
        }
        return tournamentState.getCurrentTournament() != null;
    }

    protected void removeMessage(long id) {
        try {
            EventsCsvWebService.getInstance().removeMessage(LoginTokenProvider.get(), id);
        } catch (ConnectivityException e) {
            showConnectivityWarningUsingHandler(e.getCode());
        }
    }

    /**
     * Asks for the password by team name, with empty token and email; success only on "ok".
     */
    public boolean resendPassword(String teamname) {
        Log.d("KiO", "password send to email for team " + teamname);
        return "ok".equals(TeamCsvWebservice.getInstance().sendPasswordToEmail("", "",
                teamname));
    }

    /**
     * Same key that getDefaultLounge reads, with 0 as its default.
     */
    public void saveDefaultLounge(SharedPreferences settings, int lounge) {
        SharedPreferences.Editor ed = settings.edit();
        ed.putInt("default_lounge", lounge);
        ed.apply();
    }

    public void saveDefaultSort(SharedPreferences settings, String sort) {
        SharedPreferences.Editor ed = settings.edit();
        ed.putString("default_sort", sort);
        ed.apply();
    }

    public void saveMainScreenMode(SharedPreferences settings, int mode) {
        SharedPreferences.Editor ed = settings.edit();
        ed.putInt("mainscreen_mode", mode);
        ed.apply();

    }

    /**
     * Read back by getMainScreenPage, which defaults to 1.
     */
    public void saveMainScreenPage(SharedPreferences settings, int currentFragmentIndex) {
        SharedPreferences.Editor ed = settings.edit();
        ed.putInt("MAINSCREEN_PAGE", currentFragmentIndex);
        ed.apply();
    }

    /**
     * Stores the score only when it beats the old high score, so a stored score never goes down.
     */
    public void saveScenarioScore(Scenario scenario, int score) {
        int oldHighscore = getScenarioScore(scenario.getId());
        if (score > oldHighscore) {
            Log.i("KiO", "new highscore for scenario " + scenario.getId() + ": " +
                    score);
            setIntSetting("scenario_score_" + scenario.getId(), score);
        }
    }

    /**
     * Writes every filter field under the prefix in one apply, so loadSearchParams with the same
     * prefix reads them back.
     */
    public void saveSearchParams(String pref, PlayerSearchParams psp) {
        SharedPreferences settings = getSharedPreferences("KickItOutPrefs", 0);
        SharedPreferences.Editor ed = settings.edit();
        ed.putInt(pref + "tlist_min", psp.minQ);
        ed.putInt(pref + "tlist_max", psp.maxQ);
        ed.putString(pref + "TRANSFERLIST_POSITION", psp.position);
        ed.putString(pref + "TRANSFERLIST_SPECIALIST", psp.specialist);
        ed.putString(pref + "TRANSFERLIST_FEET", psp.feet);
        ed.putString(pref + "TRANSFERLIST_COUNTRY", psp.country);
        ed.putInt(pref + "tlist_min_age", psp.minAge);
        ed.putInt(pref + "tlist_max_age", psp.maxAge);
        ed.putLong(pref + "tlist_min_fee", psp.minFee);
        ed.putLong(pref + "tlist_max_fee", psp.maxFee);
        ed.putInt(pref + "tlist_plussigns", psp.plussigns);
        ed.putBoolean(pref + "SEARCHPARAM_ALLOWANY", psp.allowAnyPosition);
        ed.apply();
    }

    protected void saveSwitchedAdvancedViewSetting() {
        SharedPreferences settings = getSharedPreferences("KickItOutPrefs", 0);
        SharedPreferences.Editor ed = settings.edit();
        ed.putBoolean("switched_to_advanced_view", true);
        ed.apply();
    }

    public boolean saveTeamSetting(String key, String val) {
        try {
            return "ok".equalsIgnoreCase(TeamCsvWebservice.getInstance().saveTeamSetting(LoginTokenProvider.get(), key, val));
        } catch (ConnectivityException e) {
            showConnectivityWarningUsingHandler(e.getCode());
            return false;
        }
    }

    /**
     * The stadium's opt3 and opt4 change in the cache before the server call, so screens see the
     * new prices at once; after a successful call the inventory is reloaded. findStadium must not
     * return null here.
     */
    public void saveTicketPrices(int price3, int price4) {
        InventoryEntity stadium = CachedInventory.getInstance().findStadium();
        stadium.put("opt3", Integer.toString(price3));
        stadium.put("opt4", Integer.toString(price4));

        try {
            TeamCsvWebservice.getInstance().setTicketPrices(LoginTokenProvider.get(), price3, price4);
            CachedInventory.getInstance().updateInventoryFromServer();
        } catch (ConnectivityException e) {
            showConnectivityWarningUsingHandler(e.getCode());
        }
    }

    protected void saveTokenForScenario(String scenario_name, String token) {
        setStringSetting("token_" + scenario_name, token);
    }

    /**
     * Converts density-independent units to pixels: at density 2.0, 16 becomes 32.
     */
    public int scale(float f) {
        return Math.round(scale * f);
    }

    public void sendGenericMessage(long teamId, String subject, String body) {
        Runnable runnable = () -> sendGenericMessageInBackground(teamId, subject, body);

        executeInBackground(runnable);
    }

    /**
     * Sends only when cash covers the offer. Otherwise, or after a connectivity failure, it
     * returns false.
     */
    public boolean sendOfferForPlayer(long playerId, int rounds, long offer, long loan_fee,
                                      String dateLimit) {
        try {
            if (this.team.getCash() >= offer) {
                return PlayerCsvWebservice.getInstance()
                        .placeOfferForPlayer(LoginTokenProvider.get(), playerId, rounds, offer,
                                this.team.getId(), this.team.getName(), loan_fee,
                                dateLimit);
            }

        } catch (ConnectivityException e) {
            showConnectivityWarningUsingHandler(e.getCode());
        }
        return false;
    }

    public void sendPing() {
        Runnable runnable = () -> sendPingInBackground();
        executeInBackground(runnable);
    }

    /**
     * commit writes to disk before returning, unlike the apply used by the save methods;
     * setIntSetting, setStringSetting and setWithSound also commit.
     */
    public void setBooleanSetting(String key, boolean value) {
        SharedPreferences settings = getSharedPreferences("KickItOutPrefs", 0);
        SharedPreferences.Editor ed = settings.edit();
        ed.putBoolean(key, value);
        ed.commit();
    }

    /**
     * Every layout passes through here. The theme and dialog style are chosen from DESIGN_KIO5
     * before inflating, three theme text colours are cached in GUITools, the layout is inflated
     * into root, and the common back, help and menu buttons are bound.
     */
    public void setContentView(int layout) {
        if (getBooleanSetting("DESIGN_KIO5")) {
            setTheme(R.style.fixed_kio5_styles);
            DialogTools.DLG_THEME = R.style.dialog_kio5;
        } else {
            setTheme(R.style.fixed_kio2_styles);
            DialogTools.DLG_THEME = R.style.dialog_kio2;
        }
        // The colours are static and filled only while still 0, so the theme of the first activity
        // that sets a layout decides them for the whole process.
        if (GUITools.KIO_TEXTCOLOR_HIGHLIGHT_INT == 0) {
            final TypedValue typedValue = new TypedValue();
            final Resources.Theme currentTheme = getTheme();
            if (currentTheme.resolveAttribute(R.attr.textColorHighlightKio, typedValue, true)) {
                GUITools.KIO_TEXTCOLOR_HIGHLIGHT_INT = KickItOutApplication.getInstance().getResources()
                        .getColor(typedValue.resourceId);
            }
        }
        if (GUITools.KIO_TEXTCOLOR_INT == 0) {
            final TypedValue typedValue = new TypedValue();
            final Resources.Theme currentTheme = getTheme();
            if (currentTheme.resolveAttribute(R.attr.textColorKio, typedValue, true)) {
                GUITools.KIO_TEXTCOLOR_INT = KickItOutApplication.getInstance().getResources()
                        .getColor(typedValue.resourceId);
            }
        }
        if (GUITools.KIO_TEXTCOLOR_BUTTON_INT == 0) {
            final TypedValue typedValue = new TypedValue();
            final Resources.Theme currentTheme = getTheme();
            if (currentTheme.resolveAttribute(R.attr.textColorButtonKio, typedValue, true)) {
                GUITools.KIO_TEXTCOLOR_BUTTON_INT = KickItOutApplication.getInstance().getResources()
                        .getColor(typedValue.resourceId);
            }
        }


        // A NotFoundException is reported and leaves the activity without content. Any other
        // inflation error triggers a garbage collection and one more attempt, which may itself
        // throw.
        try {
            root = getLayoutInflater().inflate(layout, null);
        } catch (Resources.NotFoundException e) {
            FirebaseCrashlytics.getInstance().log("could not inflate layout due to NotFoundException, lang is " + Locale.getDefault().getLanguage());
            FirebaseCrashlytics.getInstance().recordException(e);
            return;
        } catch (Exception e) {
            Log.e("KiO", "could not inflate layout due to exception, trying again after gc", e);
            // free memory and retry once
            System.gc();
            root = getLayoutInflater().inflate(layout, null);

        }
        super.setContentView(root);
        // Insets become root's margins through applyWindowInsets.
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> applyWindowInsets(v, insets));
        GUITools.setTypefaceByTag(root);

        View back = findViewById(R.id.backButton);
        if (back != null) {
            bindAnimatedButton(back, new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        // The help button shows only when a help string for this class exists, found with the same
        // key rule as getHelpText. A click opens a secretary dialog titled with the screen title.
        View help = findViewById(R.id.helpButton);
        if (help != null) {
            String idLayoutHelp = this.getClass().getName().replace(this.getClass().getPackage().getName(), "").replace(
                    "Activity", "").replace(".", "").toLowerCase();
            String idStringHelp = "help_" + idLayoutHelp;
            // check directly if there is a help string resource available
            // to decide about showing the button
            String tempIdStringHelp = getStringDef(idStringHelp, "");
            if (TextUtils.isEmpty(tempIdStringHelp)) {
                help.setVisibility(View.GONE);
            } else {
                final String helpText = tempIdStringHelp;
                help.setOnClickListener(createAnimatedClickListener(new Runnable() {
                    @Override
                    public void run() {
                        String subject = getString(R.string.video_help);
                        TextView tTitle = (TextView) findViewById(R.id.title);
                        if (tTitle != null) {
                            subject += ": " + tTitle.getText();
                        }
                        if (!TextUtils.isEmpty(helpText)) {
                            DialogTools.showSecretaryDialog(BaseKickitoutActivity.this, subject, helpText);
                        }
                    }
                }));
            }
        }


        View menu = findViewById(R.id.menuButton);
        if (menu != null) {
            menu.setOnClickListener(createAnimatedClickListener(new Runnable() {
                @Override
                public void run() {
                    DialogTools.showMainMenuPopup(BaseKickitoutActivity.this);
                }
            }));
        }
    }

    public void setIntSetting(String key, int value) {
        SharedPreferences settings = getSharedPreferences("KickItOutPrefs", 0);
        SharedPreferences.Editor ed = settings.edit();
        ed.putInt(key, value);
        ed.commit();
    }

    /**
     * Clicks on the list reach onItemClick of this activity and then onListItemClick.
     */
    protected void setListAdapter(ListAdapter adapter) {
        ListView lv = (ListView) this.findViewById(R.id.list);
        if (lv != null) {
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(this);
        } else {
            Log.e("KickItOut", "no list found for activity " + getClass().getName());
        }
    }

    public void setOnChatMessageListener(OnChatMessageListener onChatMessageListener) {
        this.onChatMessageListener = onChatMessageListener;
    }

    public void setStringSetting(String key, String val) {
        SharedPreferences settings = getSharedPreferences("KickItOutPrefs", 0);
        SharedPreferences.Editor ed = settings.edit();
        ed.putString(key, val);
        ed.commit();
    }

    public void setTutorialOverlay(TutorialOverlay tutorialOverlay) {
        this.tutorialOverlay = tutorialOverlay;
    }

    public void setWithSound(boolean b) {
        SharedPreferences settings = getSharedPreferences("KickItOutPrefs", 0);
        SharedPreferences.Editor ed = settings.edit();
        ed.putBoolean("SOUND", b);
        ed.commit();
    }

    /**
     * Clears that buddy's chat notification and forces a team info refresh before opening the
     * chat.
     */
    public void showBuddyChat(final long buddyId, final String teamname) {
        GameState.getInstance().clearNewChatMessageNotification(Long.toString(buddyId));

        updateTeamInfosAsync(false, true, true);

        DialogTools.showChatDialog(BaseKickitoutActivity.this, teamname, "" + buddyId, false, true, false);
    }

    /**
     * Callable from worker threads, since both paths post to the main thread. Code 502 sends the
     * user back through goToFirstActivity; every other code, including 0 for failures without a
     * code, shows a short toast.
     */
    public void showConnectivityWarningUsingHandler(final int errorCode) {
        if (errorCode == 502) {
            goToFirstActivity();
        } else {
            handlerB.post(() -> showConnectivityToast());
        }
    }

    protected void showFireworksToast() {
        DialogTools.showFireworksToast(this);
    }

    protected void showHelp(String message) {
        String subject = getString(R.string.video_help);
        TextView tTitle = (TextView) findViewById(R.id.title);
        if (tTitle != null) {
            subject += ": " + tTitle.getText();
        }
        if (!TextUtils.isEmpty(message)) {
            DialogTools.showSecretaryDialog(this, subject, message);
        }
    }

    /**
     * Fills eight boxes with the single highest win or loss, overall and in leagues. The boolean
     * picks one box of each pair and is sent to the server as selected.
     */
    public void showHighestResults(final View dialogView) {
        updateLastMatches((ViewGroup) dialogView.findViewById(2131296486), 1, 0, true,
                "all_highwin");
        updateLastMatches((ViewGroup) dialogView.findViewById(2131296485), 1, 0,
                false, "all_highwin");
        updateLastMatches((ViewGroup) dialogView.findViewById(2131296482), 1, 0,
                true, "all_highloss");
        updateLastMatches((ViewGroup) dialogView.findViewById(2131296481), 1, 0,
                false, "all_highloss");
        updateLastMatches((ViewGroup) dialogView.findViewById(2131296488), 1, 0,
                true, "league" + "_" + "highwin");
        updateLastMatches((ViewGroup) dialogView.findViewById(2131296487), 1, 0,
                false, "league" + "_" + "highwin");
        updateLastMatches((ViewGroup) dialogView.findViewById(2131296484), 1, 0,
                true, "league" + "_" + "highloss");
        updateLastMatches((ViewGroup) dialogView.findViewById(2131296483), 1, 0,
                false, "league" + "_" + "highloss");
    }

    /**
     * Up to 100 entries of the local match history, since teamId 0 with a null mode takes that
     * path in updateLastMatches.
     */
    public void showLastMatches(final View dialog) {
        updateLastMatches((ViewGroup) dialog.findViewById(R.id.content), 100, 0,
                null, null);
    }

    public void showLastWonTournaments(final View layout) {
        layout.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        executeInBackground(() -> loadLastWonTournaments(layout));
    }

    public void showLeague(final int leagueId, final int division) {
        Intent intent = new Intent(this, LeaguesActivity.class);
        intent.putExtra("id", leagueId);
        intent.putExtra("division", division);
        startActivity(intent);
    }

    public void showLeagueCup(int leagueId, int division) {
        Intent intent = new Intent(this, LeaguesActivity.class);
        intent.putExtra("id", leagueId);
        intent.putExtra("division", division);
        intent.putExtra("leaguecup", 1);
        startActivity(intent);
    }

    protected void showMatch(Match match) {
        showMatch(match.getId(), false);
    }

    public void showMyLeagues(final View layout, int leagueId, int division) {
        layout.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        executeInBackground(() -> loadLeagues(leagueId, division, layout));
    }

    /**
     * Starts the team screen 200 ms later through handlerB. The id is cast to int for the "teamId"
     * extra.
     */
    public void showOtherTeam(final long teamId) {
        handlerB.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(BaseKickitoutActivity.this, OtherTeamActivity.class);
                i.putExtra("teamId", (int) teamId);
                startActivity(i);
            }
        }, 200);
    }

    /**
     * Starts the detail screen in view mode 10 ms later through handlerB.
     */
    public void showPlayerDetail(final int playerId) {
        handlerB.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(BaseKickitoutActivity.this, PlayerDetailActivity.class);
                i.setAction(PlayerDetailActivity.PlayerDetailMode.PLM_VIEW.name());
                i.putExtra("playerId", playerId);
                startActivity(i);
            }
        }, 10);
    }

    public void showSpecialTournaments(final View layout, final TournamentFilter tf, final int count) {
        layout.findViewById(R.id.progress).setVisibility(View.VISIBLE);

        TextView txtInfo = (TextView) layout.findViewById(R.id.txtInfo);
        if (txtInfo != null) {
            // "$m" in the template is replaced by count; for example, 5 turns "$m tournaments"
            // into "5 tournaments".
            txtInfo.setText(getString(R.string.txt_tournament_number).replace("$m", Integer.toString(count)));
        }

        // The count also serves as the number of tournaments to load.
        executeInBackground(() -> loadSpecialTournaments(count, tf, layout));
    }


	/**
	 * A second main-thread handler, used for face loading in showTeamStats.
	 */
	Handler uiHandler = new Handler();



	/**
	 * Fills the profile statistics. Nothing happens when the view has no matches field.
	 */
	public void showTeamStats(View statsView) {

		TextView matchesText = (TextView) statsView.findViewById(R.id.matchesValue);
		if (matchesText == null) return;
		String matches = team.get("matches");
		matchesText.setText(getResources().getString(R.string.profile_matches) + ": " + (matches == null? "" :matches) + " ");


		// best outfielder

		ImageView bestPlayerFaceView = (ImageView) statsView.findViewById(R.id.faceViewBestPlayerName);
		final Player bestPlayer = MyPlayersHolder.getInstance().getBestPlayer();
		TextView bestPlayerName = (TextView) statsView.findViewById(R.id.bestPlayerName);
		if (bestPlayer == null) {
			bestPlayerName.setText("");
		}
		else {
			bestPlayerFaceView.setTag(R.id.player_id_key, bestPlayer.getId());
			if ("GOAL".equals(bestPlayer.getPlayerPosition())) {
				FaceBitmapProducer.fillFaceAsyncMini(this, bestPlayerFaceView, uiHandler, bestPlayer.getId(), bestPlayer.getFace(), team.get("color2"), team.get("color1"));
			}
			else {
				FaceBitmapProducer.fillFaceAsyncMini(this, bestPlayerFaceView, uiHandler, bestPlayer.getId(), bestPlayer.getFace(), team.get("color1"), team.get("color2"));
			}
			bestPlayerFaceView.setOnClickListener(view -> onBestPlayerFaceClicked(bestPlayer, view));
			bestPlayerName.setText(getResources().getString(R.string.profile_best_player) + ": " +  bestPlayer.get("firstname") + " " + bestPlayer.getName() + " (" + getString(R.string.profile_strength) + " " + bestPlayer.getQ() + ")");
		}

		// best shooter

		ImageView bestShooterFaceView = (ImageView) statsView.findViewById(R.id.faceViewBestShooterName);
		TextView bestShooterName = (TextView) statsView.findViewById(R.id.bestShooterName);
		final Player bestShooter = MyPlayersHolder.getInstance().getBestGoalgetter();
		if (bestShooter == null) {
			bestShooterName.setText("");
		}
		else {
			bestShooterFaceView.setTag(R.id.player_id_key, bestShooter.getId());
			if ("GOAL".equals(bestShooter.getPlayerPosition())) {
				FaceBitmapProducer.fillFaceAsyncMini(this, bestShooterFaceView, uiHandler, bestShooter.getId(), bestShooter.getFace(), team.get("color2"), team.get("color1"));
			}
			else {
				FaceBitmapProducer.fillFaceAsyncMini(this, bestShooterFaceView, uiHandler, bestShooter.getId(), bestShooter.getFace(), team.get("color1"), team.get("color2"));
			}
			bestShooterName.setText(getResources().getString(R.string.profile_best_shooter) + ": " +  bestShooter.get("firstname") + " " + bestShooter.getName() + " (" + bestShooter.getGoals() + " " + getString(R.string.upstanding_goals) + ")");
			bestShooterFaceView.setOnClickListener(view -> onBestGoalgetterFaceClicked(bestShooter, view));
		}


		// salary

		TextView teamCostNextMatch = (TextView) statsView.findViewById(R.id.teamCost);
		String teamCostNextMatchTemplate = getResources().getString(R.string.profile_salary);
		int cost = MyPlayersHolder.getInstance().calcTeamSalary();
		int costHome = cost;
		// Away matches cost 70 percent of the home salary, rounded: 1000 at home gives 700 away.
		int costAway = (int) Math.round(cost * 0.7);
		teamCostNextMatch.setText(teamCostNextMatchTemplate.replace("$s", Integer.toString(costHome)).replace("$f", Integer.toString(costAway)));

		// squad

		TextView teamSquad = (TextView) statsView.findViewById(R.id.teamSquad);
		String teamSquadTemplate = getResources().getString(R.string.profile_num_of_players);
		teamSquad.setText(teamSquadTemplate.replace("$p", Integer.toString(MyPlayersHolder.getInstance().countPlayers())).replace("$m", Integer.toString(40)));

		// squad age

		TextView teamAge = (TextView) statsView.findViewById(R.id.teamAge);
		String teamAgeTemplate = getResources().getString(R.string.profile_avg_age);
		teamAge.setText(teamAgeTemplate.replace("$a", Integer.toString(MyPlayersHolder.getInstance().calcAveragePlayerAge())).replace("$y", Integer.toString(MyPlayersHolder.getInstance().getYoungestPlayerAge())).replace("$o", Integer.toString(MyPlayersHolder.getInstance().getOldestPlayerAge())));



		// prestige/match

		TextView prestigePerMatch = (TextView) statsView.findViewById(R.id.prestigePerMatch);
		String prestigePerMatchTemplate = getResources().getString(R.string.profile_prestige_per_match);
		prestigePerMatch.setText(prestigePerMatchTemplate.replace("$pm", String.format("%.2f", getPrestigePerMatch())));

		// league stats

		TextView leagueStats = (TextView) statsView.findViewById(R.id.leagueStats);
		View leagueStatsButton = statsView.findViewById(R.id.leagueStatsButton);
		leagueStatsButton.setVisibility(View.GONE);
		Map<String, Object> matchStats = MatchHistoryHolder.calcStats(team.getId());
		int numberOfMatches = Integer.parseInt(Tools.nullTo0(matchStats.get("matches")));
		if (numberOfMatches == 0) {
			leagueStats.setText(getString(R.string.profile_no_league_matches));
		}
		else {
			int won = Integer.parseInt(Tools.nullTo0(matchStats.get("matches_won")));
			int lost = Integer.parseInt(Tools.nullTo0(matchStats.get("matches_lost")));
			// Integer percentages: 7 wins in 9 matches show 77%. Ties are derived as matches minus
			// wins minus losses.
			int wonRatio = won * 100 /numberOfMatches;
			int lostRatio = lost * 100 /numberOfMatches;
			int goals = Integer.parseInt(Tools.nullTo0(matchStats.get("goals")));
			int goalsAgainst = Integer.parseInt(Tools.nullTo0(matchStats.get("goals_taken")));

			String winsString = getString(R.string.win);
			String winningsList = getString(R.string.profile_league_played) + ": " + Integer.toString(numberOfMatches) + " · " + winsString + ": " + GUITools.addFontTagHighlight(Integer.toString(won)) + " (" + GUITools.addFontTagHighlight(Integer.toString(wonRatio) + "%") + ")" + " · " + getString(R.string.tie) + ": " + Integer.toString(numberOfMatches - lost - won) + " · " + getString(R.string.loss) + ": " + GUITools.addFontTagRed(Integer.toString(lost)) + " (" + GUITools.addFontTagRed(Integer.toString(lostRatio) + "%") + ")<br/>";

			winningsList += getString(R.string.upstanding_goals) + ": " + GUITools.addFontTagHighlight(Integer.toString(goals)) + ":" + GUITools.addFontTagRed(Integer.toString(goalsAgainst)) + " (" + GUITools.addFontTagHighlight(String.format("%.1f", goals * 1f / numberOfMatches)) + ":" + GUITools.addFontTagRed(String.format("%.1f", goalsAgainst * 1f / numberOfMatches)) + getString(R.string.goals_per_match) + ")<br/>";

			winningsList += getString(R.string.upstanding_surprises) + ": " + winsString + ": " + GUITools.addFontTagHighlight(Tools.nullTo0(matchStats.get("surprises_won"))) + " (" + GUITools.addFontTagHighlight(String.format("%.0f%%", 100f * ((matchStats.get("surprises_won") == null ? 0 : ((Integer) matchStats.get("surprises_won")).intValue()) / (float) numberOfMatches))) + ") · " + getString(R.string.tie) + ": " + Tools.nullTo0(matchStats.get("surprises_tied")) + " (" + String.format("%.0f%%", 100f * ((matchStats.get("surprises_tied") == null ? 0 : ((Integer) matchStats.get("surprises_tied")).intValue()) / (float) numberOfMatches)) + ") · " + getString(R.string.loss) + ": " + GUITools.addFontTagRed(Tools.nullTo0(matchStats.get("surprises_lost"))) + " (" + GUITools.addFontTagRed(String.format("%.0f%%", 100f * ((matchStats.get("surprises_lost") == null ? 0 : ((Integer) matchStats.get("surprises_lost")).intValue()) / (float) numberOfMatches))) + ")";
			winningsList += " · ";
			winningsList += getString(R.string.upstanding_sensations) + ": "  + winsString + ": " + GUITools.addFontTagHighlight(Tools.nullTo0(matchStats.get("sensations_won"))) + " (" + GUITools.addFontTagHighlight(String.format("%.0f%%", 100f * ((matchStats.get("sensations_won") == null? 0 : ((Integer) matchStats.get("sensations_won")).intValue()) / (float) numberOfMatches))) + ") · " + getString(R.string.tie) + ": " + Tools.nullTo0(matchStats.get("sensations_tied")) + " (" + String.format("%.0f%%", 100f * ((matchStats.get("sensations_tied") == null? 0 : ((Integer) matchStats.get("sensations_tied")).intValue()) / (float) numberOfMatches))  + ") · " + getString(R.string.loss) + ": " + GUITools.addFontTagRed(Tools.nullTo0(matchStats.get("sensations_lost"))) + " (" + GUITools.addFontTagRed(String.format("%.0f%%", 100f * ((matchStats.get("sensations_lost") == null? 0 : ((Integer) matchStats.get("sensations_lost")).intValue()) / (float) numberOfMatches))) + ")";
			winningsList += "<br/>";
			winningsList += getString(R.string.profile_league_tactics) + " " + getString(R.string.wins) + ":<br/>";
			String rateTemplate = getString(R.string.profile_league_stat_last_matches_rating);
			winningsList += rateTemplate.replace("$m", Long.toString(100L));
			for (String ourTactic : Settings.TACTICS_FOR_PSR) {
				for (String opponentTactic : Settings.TACTICS_FOR_PSR) {
					int tacticsWon = Integer.parseInt(Tools.nullTo0(matchStats.get(ourTactic + "_" + opponentTactic + "_won")));
					int tacticsTied = Integer.parseInt(Tools.nullTo0(matchStats.get(ourTactic + "_" + opponentTactic + "_tied")));
					int tacticsLost = Integer.parseInt(Tools.nullTo0(matchStats.get(ourTactic + "_" + opponentTactic + "_lost")));
					if (tacticsWon + tacticsTied + tacticsLost > 0) {
						winningsList += GUITools.addFontTagHighlight(ourTactic) + " - " + opponentTactic + ": " + winsString + ": " + GUITools.addFontTagHighlight(Integer.toString(tacticsWon)) + ", " + getString(R.string.tie) + ": " + GUITools.addFontTagHighlight(Integer.toString(tacticsTied)) + ", " + getString(R.string.loss) + ": " + GUITools.addFontTagRed(Integer.toString(tacticsLost));
						// ratio
						int decisive = tacticsWon + tacticsLost;
						if (decisive > 0) {
							winningsList += " (" + GUITools.addFontTagHighlight(String.format("%.0f", 100f * (tacticsWon / (float) decisive))) + ":" + GUITools.addFontTagRed(String.format("%.0f", 100f * (tacticsLost / (float) decisive))) + ")";
						}
						winningsList += "<br/>";
					}
				}
			}
			leagueStats.setText(Html.fromHtml(winningsList));
		}


	}


	public void showTournament(int clickAction) {
		Intent intent = new Intent(this, TournamentActivity.class);
		intent.putExtra("id", clickAction);
		startActivity(intent);
	}


	public void showUrl(String url) {
		Log.d("KiO", "showing URL: " + url);
		Uri uri = Uri.parse(url);
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}


	protected void showView(int viewId) {
		View v = findViewById(viewId);
		if (v != null) v.setVisibility(View.VISIBLE);
	}

	/**
	 * The prestige and income lines appear only when positive. Any exception while the dialog is
	 * built is dropped.
	 */
	public void showWonMatchDialog(final MatchResultViewProvider matchResultViewProvider) {
		try {
			String fm = GUITools.addFontTagHighlight(getString(R.string.win).toUpperCase() + "!") + "<br/>";

			if (matchResultViewProvider.getPrestige() > 0) {
				fm += getString(R.string.prestige) + " +" + Integer.toString(matchResultViewProvider.getPrestige()) + "<br/>";
			}

			if (matchResultViewProvider.getPayout() > 0) {
				fm += getString(R.string.income) + " +" + Integer.toString(matchResultViewProvider.getPayout());
			}

			DialogTools.showEmblemSuccessDialog(this, fm, getTeam().getEmblemType(), getTeam().get("color1"), getTeam().get("color2"), getTeam().getStars());
		}
		catch (Exception e) {
			// ignore
		}
	}



    /**
     * Blocking registration. On failure the warning is posted at once; on success the dialog
     * follows 2000 ms later. Both go through the given handler, and the registration result is
     * returned.
     */
    public int signupForLeague(int leagueId, Handler viewHandler) {
        int registrationResultCode = registerForLeague(leagueId);
        if (registrationResultCode == 0) {
			viewHandler.post(new Runnable() {
				@Override
				public void run() {
					DialogTools.showWarning(BaseKickitoutActivity.this, getResources().getString(R.string.join_league_failed));
				}
			});
        }
        else {

			viewHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					DialogTools.showSuccessDialog(BaseKickitoutActivity.this, getResources().getString(R.string.join_league_success), R.drawable.ic_play);
				}
			}, 2000);
        }
        return registrationResultCode;
    }

	public void sorryWeAreBanned(TeamBannedException e) {
		DialogTools.showWarning(this, getString(R.string.banned_error) + " " + GUITools.formatDateTime(e.getUntil(), getResources().getConfiguration().locale));
	}



	/**
	 * starts an in-app payment for the product defined by productId
	 */
	public void startInAppPayment(String productId) {
		// Returns without a word if any package from Settings.FRAUD_APP_PACKAGE_NAMES is
		// installed. Otherwise it purchases the first extension whose "id" equals productId.
		// extensionInfos must already be filled by getExtensionInfos, and an unknown id starts
		// nothing.
		for (String packageId : Settings.FRAUD_APP_PACKAGE_NAMES) {
			if (isPackageInstalled(packageId)) {
				Log.w("KiO", "found installed fraud package " + packageId);
				return;
			}
		}
		Log.d("KiO", "starting in app payment for product id=" + productId);

		for (ExtensionInfo x : extensionInfos) {
			if (TextUtils.equals(productId, x.get("id"))) {
				paymentManager.purchase(x);
				break;
			}
		}
	}

	/**
	 * Opens a fixed external chat activity with the URL-encoded user name. If starting it fails, a
	 * toast says the app is not installed.
	 */
	public void startKik(String username) {
		Intent i = new Intent();
		i.setClassName("kik.android", "kik.android.chat.activity.KikApiLandingActivity");
	    i.setAction(Intent.ACTION_VIEW);
	    i.setData(Uri.parse("http://kik.com/u/open/" + URLEncoder.encode(username)));
	    try {
	        startActivity(i);
	    } catch (Exception e) {
	        Toast.makeText(this, R.string.no_kik_installed, Toast.LENGTH_LONG).show();
	    }

	}

    /**
     * Stops event listening and invalidates the login token, then drops the token saved for this
     * team's scenario. clearInternalTeamData sets team to null, so the scenario has to be read
     * before that call.
     */
    public void startOver() {
        getEventListener().stopListening();
		LoginTokenProvider.saveLoginToken("invalid");
		Log.i("KiO", "abandoning team for scenario " + team.getScenario());
		// clear saved token for this scenario if any
		saveTokenForScenario(team.getScenario(), null);
		clearInternalTeamData();
		startActivity(new Intent(this, WelcomeActivity.class));
        finish();
    }

	/**
	 * orders a search for players
	 */

	public void startScoutSearch(PlayerSearchParams params) {
		Log.d("KiO", "starting scout search with params: " + params.toString());


		try {
			// assemble the plus signs into a single string
			String plussigns = "";
			for (int i = 0; i < params.plussigns; i++) {
				plussigns +="+";
			}
			int matchesUsed = TeamCsvWebservice.getInstance().startScoutSearch(LoginTokenProvider.get(), params.position, params.minQ, params.maxQ, params.minAge, params.maxAge, plussigns, params.specialist, params.feet);

			// only update the inventory when the search was actually started
			if (matchesUsed > 0) {
				Map<String, String> scoutInventory = CachedInventory.getInstance().findInventoryEntityByType("Scout");
				// The scout's opt1 is set to "1" in the cache before the inventory is reloaded
				// from the server.
				scoutInventory.put("opt1", "1");
				CachedInventory.getInstance().updateInventoryFromServer();
			}
		} catch (ConnectivityException e) {
			Log.w("scout", "could not start search");
		}

	}

		/**
		 * checks the stored setting of the advanced view setting
		 */
	protected boolean switchedAdvancedViewSetting() {
		SharedPreferences pref = getSharedPreferences("KickItOutPrefs", 0);
		return pref.getBoolean("switched_to_advanced_view", false);
	}



	protected void trackBuildStadium(int level) {
		// Only the first stadium level is reported.
		if (level == 1) {
			ConversionReporter.report(getApplicationContext(), "YOUR_CONVERSION_ID", "CONVERSION_LABEL_BUILD_STADIUM", "", false);
		}
	}

	protected void trackPlayedMatches(int playedMatches) {
		// Reports only at exactly 10 and 100 played matches.
		if (playedMatches == 10) {
			ConversionReporter.report(getApplicationContext(), "YOUR_CONVERSION_ID", "CONVERSION_LABEL_10_MATCHES", "", false);
		}
		else if (playedMatches == 100) {
			ConversionReporter.report(getApplicationContext(), "YOUR_CONVERSION_ID", "CONVERSION_LABEL_100_MATCHES", "", false);
		}
	}

	protected void trackRegistration(String registerLabel) {
		ConversionReporter.report(getApplicationContext(), "YOUR_CONVERSION_ID", "CONVERSION_LABEL_REGISTRATION", registerLabel, false);

		// send firebase event
		if (!isKng()) {
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.METHOD, "kio");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
		}
	}

	protected void trackStart() {
		ConversionReporter.report(getApplicationContext(), "YOUR_CONVERSION_ID", "CONVERSION_LABEL_START", "0.00", false);

		// send analytics event
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.METHOD, "start");
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
	}


	public void tryToRegister(final Button submitButton, final EditText teamNameEditText, final String teamName, final String color1, final String color2, final String countryCode, final int origin, final String originTeam, final String scenarioId, final String androidId, final String previousTeamLoginToken) {
		// Runs registerInBackground inside a progress dialog with the registering text.
		DialogTools.doWithProgressDialog(this, getResources().getString(R.string.registering),
				() -> registerInBackground(teamName, color1, color2, countryCode, androidId, originTeam, origin, previousTeamLoginToken, scenarioId, teamNameEditText, submitButton));
	}

	protected void update() {
		// Worker-thread refresh after loadTeam. It sets Crashlytics keys, runs the tutorial on
		// secondary screens, preloads players and counts ICU. It loads clans when the cache is
		// empty and finds the own clan, falling back to the server's "own" list when that has
		// exactly one entry. refreshAfterUpdate then runs on the UI thread, even without a team.
		if (this.team != null) {

			FirebaseCrashlytics.getInstance().setCustomKey("teamId", team.getId());
			FirebaseCrashlytics.getInstance().setCustomKey("lang", Locale.getDefault().getLanguage());


			// different treatment when still in onboarding or current match

			if ((! (this instanceof KickitoutActivity))
					&& (! (this instanceof RegisterActivity))
					&& (! (this instanceof LoginActivity))
					) {
				handleTutorial();
			}


			// preload players

			MyPlayersHolder.getInstance().loadIfNeeded();

			// count icu balance

			icu = CachedInventory.getInstance().countInventoryEntityByType("ICU");

			// get clans

			if (ClansHolder.getInstance().getCached().isEmpty()) {
				try {
					ClansHolder.getInstance().update();
				} catch (ConnectivityException e) {
					Log.d("KiO", "could not load clans");
				}
			}

			// my clan

			List<Clan> clans = new ArrayList<>();
			myClan = ClansHolder.getInstance().findClanById(this.team.getClan());
			if (myClan == null) {
                try {
                    clans = TeamCsvWebservice.getInstance().getClans(LoginTokenProvider.get(), "own");
                } catch (ConnectivityException e) {
                    Log.e("KiO", "could not load clan");
                }
                if (clans.size() == 1) {
					myClan = clans.get(0);
				}
			}

		}

		runOnUiThread(() -> refreshAfterUpdate());
	}

	/**
	 * if this activity has primary content (not over menu or searched players etc),
	 * this method should execute an update of the involved data asynchronously.
	 */

	public void updateAsync() {
		executeInBackground(() -> updateInBackground());
	}

	/**
	 * checks, updates and returns the current match object as needed
	 * @return the Match that is current or null, if there is none
	 */
	public Match updateCurrentMatch() {
		// An unplayed current match is reloaded with its events, and when the own team is team 1
		// the traffic amount is recalculated. For a played match, traffic is reset to 0 when the
		// own team is team 1. If the reload returns null, the old match is returned unchanged.
		Match currentMatch = gameState.getCurrentMatch();
		Match result;
		if (currentMatch != null) {
			if (!currentMatch.isPlayed()) {
				Match serverMatch = getWithEvents(currentMatch.getId());
				if (serverMatch != null) {
					gameState.setCurrentMatch(serverMatch);
					result = serverMatch;
					if (currentMatch.getTeam1Id() == getTeam().getId()) {
						GameState.getInstance().setTrafficAmount(calcTrafficAmount(currentMatch));
					}
					return result;
				}
			}
			else {
				if (currentMatch.getTeam1Id() == getTeam().getId()) {
					GameState.getInstance().setTrafficAmount(0);
				}
				// no need to do anything further
				return currentMatch;
			}
		}
		return currentMatch;
	}

	/**
	 * Called each second by regularJob. It shows the countdown circle for an unplayed current
	 * match, except on the match result screen. Progress is capped at 100 seconds, so 240 shows as
	 * 100. doCountdown then advances the countdown, and the match is stored back only while
	 * seconds remain.
	 */
	public void updateCurrentMatchIcon() {
		Match currentMatch = GameState.getInstance().getCurrentMatch();
		if (currentMatch != null && !currentMatch.isPlayed() && !(this instanceof MatchResultActivity)) {
			showView(R.id.match_layout);
			int countdownSeconds = currentMatch.getCountdownSeconds();
			if (countdownSeconds > 100) countdownSeconds = 100; // won't show higher
			CircularProgressBar circularProgressBar = findViewById(R.id.circularProgressBar);
			if (circularProgressBar != null) {
			    circularProgressBar.setProgressBarColor(ContextCompat.getColor(this, R.color.green));
			    circularProgressBar.setProgress(countdownSeconds);
			    bindActivity(findViewById(R.id.match_layout), BeforeMatchActivity.class);
			}
			currentMatch.doCountdown();
			if (currentMatch.getCountdownSeconds() > 0) {
				GameState.getInstance().setCurrentMatch(currentMatch);
			}
		}
		else {
			vanishView(R.id.match_layout);
		}
	}





	/**
	 * Empty hook for subclasses that use setListAdapter.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {

	}

	/**
	 * Loads one page of the transfer list and passes each entry to the updater. It then tells the
	 * updater whether a full page came back and that the list changed.
	 */
	private class UpdateTransferlistThread extends Thread {

		private PlayerlistUpdater playerlistUpdateHandler;
		private PlayerSearchParams params;
		private boolean stop = false;
		private int offset;
		private int count;
		
		UpdateTransferlistThread(PlayerSearchParams params, int count, int offset,
				PlayerlistUpdater updateHandler) {
			super();
			this.params = params;
			this.playerlistUpdateHandler = updateHandler;
			this.count = count;
			this.offset = offset;
		}

		@Override
		public void run() {
			try {
				
				
				Log.d("KiO", "getTransferList for " + params);

				// Only one search pass is made, with search_defenders false.
				List<Boolean> searchDefenders = new ArrayList<Boolean>();

				searchDefenders.add(false);

				int total = 0;
				for (Boolean search_defenders : searchDefenders) {
					int added = 0;

					for (TransferlistEntry entry : TransferCsvWebservice
							.getInstance().getTransferList(params.position,
									params.minQ, params.maxQ, params.minAge,
									params.maxAge, params.specialist,
									params.feet, params.country,
									params.minFee, params.maxFee,
									params.plussigns, search_defenders, offset, count))
					{

						playerlistUpdateHandler.addPlayer(entry);
						added++;
						total++;
					}

					// A full page (added == count) is taken as the sign that more entries may
					// exist.
					playerlistUpdateHandler.notifyThereIsMore(added == count, search_defenders);

				}

				playerlistUpdateHandler.notifyChanged();

				Log.d("KiO", "gettransferlist found players: " + total);

			} catch (ConnectivityException e) {
				showConnectivityWarningUsingHandler(e.getCode());
			}

		}

		void stopIt() {
			stop = true;
		}

	}



	

	/**
	 * Decodes a resource id on AsyncTask's pool, aiming at 128x128 on tablets and at GUITools'
	 * preferred size elsewhere.
	 */
	class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
		private int data = 0;
		private final WeakReference<ImageView> imageViewReference;

		public BitmapWorkerTask(ImageView imageView) {
			// Use a WeakReference to ensure the ImageView can be garbage
			// collected
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		// Decode image in background.
		@Override
		protected Bitmap doInBackground(Integer... params) {
			// The id is stored so cancelPotentialWork can compare it with a later request for the
			// same view.
			data = params[0];
			try {
				if(BaseKickitoutActivity.this instanceof TabletActivity)
					return decodeSampledBitmapFromResource(
					getResources(), data,
					128, 128);
				else
				return decodeSampledBitmapFromResource(
						getResources(), data,
						GUITools.preferredBitmapSampleSize(), GUITools.preferredBitmapSampleSize());
			} catch (OutOfMemoryError e) {
				Log.w("KiO",
						"OutOfMemoryError when trying to decode bitmap with id "
								+ data);
				// Out of memory gives null after a garbage collection request, so the view keeps
				// its placeholder.
				System.gc();
				return null;
			}
		}

		// Once complete, see if ImageView is still around and set bitmap.
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled task sets no bitmap, and only the task still bound to the view may set
			// one, so a recycled view keeps its newest image.
			if (isCancelled()) {
				bitmap = null;
			}

			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
				if (this == bitmapWorkerTask && imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	protected boolean currentScenarioAllowsIcu() {
		return true;
	}
	
	/**
	 * Returns 1 here, which makes hideAdvancedFeatures false and lets updateTeamInfos show
	 * entries.
	 */
	public int getMainScreenMode(SharedPreferences prefs) {
		
		return 1;
	}

	/**
	 * False in this class, which keeps availableTacticSchemes on the full scheme list and lets
	 * trackRegistration log the sign-up.
	 */
	public boolean isKng() {
		return false;
	}

	/**
	 * teamId 0 with an empty mode shows the local match history. Anything else asks the server for
	 * the given team, or for the own team when teamId is 0, and afterwards queues the formation of
	 * the latest played match.
	 */
	@SuppressLint("SimpleDateFormat")
	public void updateLastMatches(final ViewGroup matchesContainer,
			final int count, final long teamId, final Boolean selected,
			final String mode) {
		if (matchesContainer == null)
			return;

		// for network stuff in background
		executeInBackground(new Runnable() {
			@Override
			public void run() {

				try {

					if (teamId == 0 && TextUtils.isEmpty(mode)) {
						List<Match> matches = MatchHistoryHolder.get().getMax(
								count);
						fillMatchesContainer(matches, matchesContainer, count,
								teamId);
					} else {
						long theTeamId = teamId == 0 ? team.getId() : teamId;

						Log.d("KiO", "loading matchhistory for " + theTeamId);
						
						List<Match> matches = MatchCsvWebservice.getInstance()
								.getHistory(theTeamId, count, selected, mode);
						fillMatchesContainer(matches, matchesContainer, count,
								theTeamId);
						
						sendFormationInfoEvent(theTeamId, matches);
					}

				} catch (ConnectivityException e) {
					showConnectivityWarningUsingHandler(e.getCode());
				}

			}
			
			// The first history entry is taken as the latest; without a played date nothing is
			// sent. The formation is the one of the side matching teamId, queued as teamId, a
			// comma, and that formation.
			public void sendFormationInfoEvent(long teamId, List<Match> history) {
				if(!history.isEmpty()) {
					if(history.get(0).getPlayedDate()==null) {
						// no match yet
						return;
					}
					long team1Id = history.get(0).getTeam1Id();
					Match match = history.get(0);
					String formation = team1Id==teamId?match.getTactics1():match.getTactics2();
					Log.d("KiO", "found last played formation for team "+teamId+": "+formation);
					EventMessageQueue.getInstance().enqueue(EventType.UPDATE_OTHERTEAM_FORMATION_INFO, teamId+","+formation);
				}				
			}
			
		});
	}
	
	protected void vanishView(int viewId) {
		View view = findViewById(viewId);
		if (view != null)
			view.setVisibility(View.GONE);
	}

	

	/**
	 * Empty hook. Subclasses redraw here after refreshAfterUpdate, after UPDATE_UI messages and
	 * after boost upgrades.
	 */
	protected void updateUI() {
	}

	/**
	 * Loads at most 10 of the own matches and adds a placeholder with the next opponent for each
	 * round from 1 to min(10, limit) the server did not return. Example: limit 15 with rounds 1, 2
	 * and 4 returned adds placeholders for rounds 3 and 5 to 10. Placeholders carry -1 goals,
	 * which fillOurMatchTable shows as "-:-".
	 */
	public void updateOurMatches(final ViewGroup matchesContainer,
			final int limit, final int mode, final int scenarioId) {
		if (matchesContainer == null)
			return;

		// for network stuff in background
		executeInBackground(new Runnable() {
			@Override
			public void run() {
				try {

					List<OurMatch> matches = TeamCsvWebservice.getInstance()
							.getOurMatches(LoginTokenProvider.get(),
									Math.min(10, limit), mode, scenarioId);

					
					Log.d("KiO", "keks: " + matches);

					List<OurMatch> dummies = new ArrayList<OurMatch>(Math.min(10, limit)-matches.size());

					// add a placeholder match for every round that has no match yet
					for (int round = 1; round <= Math.min(10, limit); round++) {
						
						boolean foundRound = false;
						for(OurMatch match : matches){
							if(match.getRound()==round) {
								foundRound = true;
								break;
							}
						}
						if(!foundRound) {
							
							// The own side comes from the running scenario; TEAM1 when there is
							// none.
							Side scenarioSide = tournamentState.getScenario()!=null?tournamentState.getScenario().getMySide():Side.TEAM1;
							
							Team opponent = TeamInfoManager.getInstance().getNextOpponent(team, round, scenarioSide, tournamentState.getScenario());
							dummies.add(new OurMatch(round, opponent.getName(),
									-1, -1, "", new Date(0), 0, 0, opponent.getId(),0,0,0,0,0,0));
						}
							
					}
					
					matches.addAll(dummies);

					fillOurMatchTable(matches, matchesContainer, 0, 0);
				} catch (ConnectivityException e) {
					showConnectivityWarningUsingHandler(e.getCode());
				}

			}
		});

	}

	/**
	 * Lists the matches in round order, one row per round with the opponent and the score, or
	 * "-:-" for a placeholder. Rows are built on the UI thread, so the method may be called from a
	 * background thread. The two ints are 0 at the only call and are not read.
	 */
	private void fillOurMatchTable(List<OurMatch> matches, ViewGroup matchesContainer,
			int unused1, int unused2) {
		// Sorting by round interleaves the placeholders with the real matches before the rows are
		// built.
		Collections.sort(matches, (m1, m2) -> m1.getRound() - m2.getRound());
		runOnUiThread(() -> {
			matchesContainer.removeAllViews();
			for (OurMatch match : matches) {
				TextView row = new TextView(this);
				row.setText(match.getRound() + ". " + match.getName() + "  "
						+ (match.getGoals1() < 0 ? "-:-" : match.getGoals1() + ":" + match.getGoals2()));
				matchesContainer.addView(row);
			}
		});
	}

	/**
	 * Reloads the matches of the current tournament; once any exist, its countdown is set to 0.
	 */
	public void updateCurrentTournamentMatches() {
		if (tournamentState.getCurrentTournament() != null) {
			tournamentState.setCurrentTournamentMatches(getTournament(tournamentState.getCurrentTournament().getId()));
			if (tournamentState.getCurrentTournament() != null
					&& tournamentState.getCurrentTournamentMatches() != null
					&& tournamentState.getCurrentTournamentMatches().size() > 0) {
				tournamentState.getCurrentTournament().setCountdown(0);
			}
		}
	}

	/**
	 * Draws the news box from teamInfos. Nothing happens without the frame layout, and nothing is
	 * shown when the list is empty or the main screen mode is 0. The list is also written to the
	 * Paper cache that updateTeamInfosAsync reads on its next call.
	 */
	protected void updateTeamInfos() {
		SharedPreferences prefs = getSharedPreferences("KickItOutPrefs", MODE_PRIVATE);
		int mainScreenMode = getMainScreenMode(prefs);
		final FrameLayout crbfl = (FrameLayout) findViewById(R.id.currentRightBoxFrameLayout);
		if(crbfl==null) {
			return;
		}
		if (teamInfos != null && !teamInfos.isEmpty() && mainScreenMode>0) {
			
			Paper.book().write("teaminfocache", teamInfos);
			
			// show the last index if we came down from last frame or are
			// already in the last frame
			if (currentTeamInfoIndex >= teamInfos.size())
				currentTeamInfoIndex = teamInfos.size() - 1;
			
			final Object key = teamInfos.get(currentTeamInfoIndex).getObject();
			String text =  teamInfos.get(currentTeamInfoIndex).getText();
			// The provider also learns whether entries exist after and before the current index,
			// via the last two arguments.
			final TeamInfoViewProvider pp = new TeamInfoViewProvider(
					key,
					text,
					teamInfos.get(currentTeamInfoIndex).getOpt(),
					new TeamInfoViewProvider.NewsClickedListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onNewsClicked(Object object, long opt) {
					// Routes a click by the kind of object behind the entry. Players open their
					// details, and resource ids open the screen tied to that icon. Achievements,
					// teams, news, active specials, matches, tournaments and scenarios each open
					// their own screen or dialog. Unknown ids and inactive specials do nothing.
					if (object instanceof Player) {
						Player player = (Player) key;
						Intent i = new Intent(
								BaseKickitoutActivity.this,
								PlayerDetailActivity.class);
						i.setAction(PlayerDetailActivity.PlayerDetailMode.PLM_VIEW.name());
						i.putExtra("playerId",
								player.getId());
						startActivity(i);
					} else if (object instanceof Integer) {
						
						Integer activityId = (Integer) object;
						if(activityId == R.drawable.streetfighter_mail) {
							Intent i = new Intent(
									BaseKickitoutActivity.this,
									MessagesActivity.class);
							startActivity(i);
						} else 
						if(activityId == R.drawable.plus) {
							Intent i = new Intent(
									BaseKickitoutActivity.this,
									FriendlyLounges2Activity.class);
							startActivity(i);
						} else
						if(activityId == R.drawable.tournaments_privatecup) {
							Intent i = new Intent(
									BaseKickitoutActivity.this,
									TournamentActivity.class);							
							startActivity(i);
						} else
						if(activityId == R.drawable.tournaments_trophy) {
							Intent i = new Intent(
									BaseKickitoutActivity.this,
									TournamentActivity.class);
							startActivity(i);
						} else
						if(activityId == R.drawable.trophy) {
							Intent i = new Intent(
									BaseKickitoutActivity.this,
									LeaguesActivity.class);
							startActivity(i);
						} else 
							
						if(activityId == R.drawable.inventory) {
							Intent i = new Intent(
									BaseKickitoutActivity.this,
									InventoryActivity.class);
							startActivity(i);
						} else 
						if(activityId == R.drawable.leguan) {
							Intent i = new Intent(
									BaseKickitoutActivity.this,
									ShopActivity.class);
							startActivity(i);
						} else 
							if(activityId == R.drawable.passcircles) {
								Intent i = new Intent(
										BaseKickitoutActivity.this,
										BuddyActivity.class);
								startActivity(i);
							}
							else
							if(activityId == R.drawable.clan_logo) {
								Intent i = new Intent(
										BaseKickitoutActivity.this,
										ClansActivity.class);
								startActivity(i);
							}
							else
							if(activityId == R.drawable.forum) {
								// For the forum icon, opt holds the buddy's team id; a team not in
								// the cache opens the chat with an empty name.
								Team opponent = TeamsCache.getInstance().getCachedTeam(opt);
								showBuddyChat(opt, opponent==null?"":opponent.getName());
							}
						
						
					} else if (object instanceof Achievement) {
						Intent i = new Intent(
								BaseKickitoutActivity.this,
								AchievementsActivity.class);
						startActivity(i);

					} else if (object instanceof Team) {
						showOtherTeam(((Team)object).getId());
					} else if (object instanceof KioNews) {
						KioNews news = (KioNews) object;
						DialogTools.showKioNewsDialog(BaseKickitoutActivity.this, news);
					} else if (object instanceof Special) {
						Special special = (Special) object;
						if(special.isCurrentlyActive()) {
							if("SHOPITEM_DISCOUNT_PERCENT".equalsIgnoreCase(special.getType())) {
								Intent i = new Intent(
										BaseKickitoutActivity.this,
										ShopActivity.class);
								startActivity(i); 
							} else
							if("SHOPITEM_AVAILABILITY".equalsIgnoreCase(special.getType())) {
								Intent i = new Intent(
										BaseKickitoutActivity.this,
										ShopActivity.class);
								startActivity(i); 
							} else
							if("PACK_PURCHASE_REWARD".equalsIgnoreCase(special.getType())) {
								Intent i = new Intent(
										BaseKickitoutActivity.this,
										GetPacksActivity.class);
								startActivity(i);
							} else 
							if("SPECIAL_TOURNAMENT".equalsIgnoreCase(special.getType())) {
								Intent i = new Intent(
										BaseKickitoutActivity.this,
										TournamentLoungeActivity.class);
								startActivity(i);
							} 
						}
					} else if (object instanceof Match) {
						Intent i = new Intent(
								BaseKickitoutActivity.this,
								BeforeMatchActivity.class);
						startActivity(i);				
					} else if (object instanceof Tournament) {
						Intent i = new Intent(
								BaseKickitoutActivity.this,
								TournamentActivity.class);
						i.putExtra("id", ((Tournament)object).getId());
						startActivity(i);
					} else if (object instanceof Scenario) {
						Scenario scenario = (Scenario) object;
						DialogTools.showStartScenarioDialog(BaseKickitoutActivity.this, scenario, true, true);
					}
				}



				@SuppressWarnings("deprecation")
				@Override
				public void onSwitchedNews(final int i) {
					// Moves the index by i with wrap-around: with three entries, +1 from 2 goes to
					// 0 and -1 from 0 goes to 2. It then plays the out animation, and when that
					// ends redraws the box and plays the in animation.
					currentTeamInfoIndex += i;
					if (currentTeamInfoIndex < 0)
						currentTeamInfoIndex = teamInfos.size() - 1;
					if (currentTeamInfoIndex >= teamInfos.size())
						currentTeamInfoIndex = 0;

					Animation rightKickout = AnimationUtils.loadAnimation(
							BaseKickitoutActivity.this,
							i>0?R.anim.kickright_out:R.anim.kickleft_out);
					rightKickout
							.setAnimationListener(new SimpleAnimationListener() {
								@Override
								public void onAnimationEnd(Animation animation) {
									updateTeamInfos();
									
									Animation rightKickin = AnimationUtils
											.loadAnimation(BaseKickitoutActivity.this,
													i>0?R.anim.kickright_in:R.anim.kickleft_in);
									crbfl.findViewById(R.id.currentRightBox)
											.startAnimation(rightKickin);

								}
							});
					crbfl.findViewById(R.id.currentRightBox).startAnimation(
							rightKickout);

				}

			}, BaseKickitoutActivity.this, currentTeamInfoIndex < teamInfos
					.size() - 1, currentTeamInfoIndex > 0);

			
			
			pp.fillView(findViewById(R.id.currentRightBoxFrameLayout));
			
			GUITools.scaleViewAndChildren(findViewById(R.id.currentRightBoxFrameLayout).findViewById(R.id.leftStatsBoxLayout));

		} 
	}

	/**
	 * Takes the cached list from Paper at once, and starts a background gathering only when forced
	 * or when more than TEAMINFOS_UPDATE_INTERVAL_MS have passed since the last one. Any
	 * exception, such as an unreadable cache, deletes the cache entry. updateCache becomes the
	 * gathering's force flag, and explicitlyLoaded decides whether listeners are notified.
	 */
	public void updateTeamInfosAsync(final boolean updateCache, final boolean explicitlyLoaded, boolean forceRefresh) {
		
		try {
			teamInfos = Paper.book().read("teaminfocache", new ArrayList<TeamInfo>());
			
			if (forceRefresh || teamInfosLastUpdate < System.currentTimeMillis() - TEAMINFOS_UPDATE_INTERVAL_MS) {
				
				teamInfosLastUpdate = System.currentTimeMillis();
				
	
				executeInBackground(new Runnable() {
	
					@Override
					public void run() {
	
						gatherTeamInfosInBackground(updateCache, explicitlyLoaded);
	
					}
				});
			}
			
		} catch (Exception e) {
			Paper.book().delete("teaminfocache");;
		}

		
	}

	/**
	 * Blocking; the offer warning appears on the UI thread when the offer is not sent.
	 */
	public void sendOfferForPlayer(final Player player, final double percentage) {

		if (!sendOfferForPlayer(player.getId(),
				player.getTeamId(),
				Math.round(player.getTransferFee()*percentage),
				player.getTransferFee(), player.getFirstnameAbbrAndName())) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showOfferWarning();
				}
			});
		}
	}


	/**
	 * Above 2222222 cash, the message depends on whether a booster exists; with a booster, a
	 * secretary whose opt1 is 0 is also activated on a worker thread. At or below that cash, the
	 * default message is shown.
	 */
	@SuppressLint("NewApi")
	public void useSecretary(final InventoryEntity secretaryEntity, InventoryEntity booster) {
		String secretaryMessage = getString(R.string.secretarymessage);
		if(team.getCash()>2222222) {
			if (booster!=null) {
				secretaryMessage = getString(R.string.secretarymessage_boosters);
				executeInBackground(new Runnable() {
					@Override
					public void run() {
						if(secretaryEntity.getInt("opt1")==0) {
							Log.d("KiO", "dating secretary...");
							activateInventoryEntity(secretaryEntity, 0, false, "");
						}
					}
				});
				
				
			} else {
				secretaryMessage = getString(R.string.secretarymessage_money);	
			}
		}
		DialogTools.showSecretaryDialog(this,
				getString(R.string.onemoresecretary), secretaryMessage);
	}

	/**
	 * Null data or an empty signature returns false. A signature that does not verify throws a
	 * RuntimeException carrying the data instead of returning false.
	 */
	public boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		if (signedData == null) {
			Log.e(getClass().getSimpleName(), "data is null");
			return false;
		}
		// a purchase without a signature cannot be verified
		if (TextUtils.isEmpty(signature)) {
			Log.e(getClass().getSimpleName(), "signature is empty");
			return false;
		}
		if (!Security.verify(Security.generatePublicKey(base64PublicKey), signedData, signature)) {
			throw new RuntimeException("payment signature does not match data: " + signedData);
		}
		Log.i(getClass().getSimpleName(), "signature check: valid");
		return true;
	}
	
	/**
	 * Central activation call behind the shorter overloads. A null entity returns 0 without a
	 * request. Otherwise the server result is returned, the entity leaves the cache only when the
	 * result is positive and removeFromCache is set, and events are polled after every answered
	 * request. A connectivity failure returns 0.
	 */
	public int activateInventoryEntity(InventoryEntity secretaryEntity, long availability, boolean removeFromCache, String surname, String country)
			{
		if (secretaryEntity == null) {
			Log.d("KiO", "cannot activate null inventoryEntity");
			return 0;
		}

		try {

			int result = TeamCsvWebservice.getInstance().activateEntity(
					LoginTokenProvider.get(), secretaryEntity.getId(), availability, surname, country);
			Log.w("KiO", "activated inventory entity "
					+ secretaryEntity.getId()
					+ " ("
					+ secretaryEntity.getPhysicalEntityType()
					+ ")"
					+ ", av="
					+ availability
					+ ", str="
					+ surname
					+ " country= "
					+ country
					+ " with result " + result);

			if (result > 0 && removeFromCache) {
				CachedInventory.getInstance().removeLocally(secretaryEntity);
			}
			pollAndHandleEventsNow();

			return result;
		} catch (ConnectivityException e) {
			showConnectivityWarningUsingHandler(e.getCode());
		}
		return 0;
	}

	private static void ignoreCrystalBallDeclined(View view) {
	}

	private static void ignoreCrystalBallCareerDeclined(View view) {
	}

	
	

	protected void bindAnimatedButton(int resourceId, final Class<? extends Activity> activityClass) {
		bindAnimatedButton(resourceId, new Runnable() {
			
			@Override
			public void run() {
				openActivityClass(activityClass);
			}
		});
	}


	/**
	 * Opens the match result screen for the id with show set to false; coachActions adds the
	 * coachactions extra.
	 */
	public void showMatch(long matchId,
			boolean coachActions) {
		Intent matchResultIntent = new Intent(BaseKickitoutActivity.this,
				MatchResultActivity.class);
		matchResultIntent.putExtra("show", false);
		matchResultIntent.putExtra("match", Long.valueOf(matchId));
		if (coachActions)
			matchResultIntent.putExtra("coachactions", true);
		startActivity(matchResultIntent);
	}

	/**
	 * Sound is on until it is switched off with setWithSound.
	 */
	public boolean withSound() {
		return getSharedPreferences("KickItOutPrefs", MODE_PRIVATE).getBoolean("SOUND", true);
	}
	
	public boolean getBooleanSetting(String key, boolean defaultValue) {
		return getSharedPreferences("KickItOutPrefs", MODE_PRIVATE).getBoolean(key, defaultValue);
	}
	
	public Drawable getDrawable(String uri, ImageDownloader.ImageLoaderListener l) {
		return ViewProvider.getDrawable(uri, l);
	}

	public void bindAnimatedButton(View resourceId,
			Runnable runnable) {
		resourceId.setOnClickListener(createAnimatedClickListener(runnable));
	}

	public Drawable getTrophyDrawable(Tournament t) {
		return getTrophyDrawable(t.getTrophyName());
	}

	public void bindAnimatedButton(View btn, final Class<? extends Activity> activityClass) {	
		bindAnimatedButton(btn, new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent(BaseKickitoutActivity.this,activityClass);
				startActivity(intent);  

				
			}
		});
		
	}
}
