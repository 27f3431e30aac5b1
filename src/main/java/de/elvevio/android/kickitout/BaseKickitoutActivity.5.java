package de.elvevio.android.kickitout;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import de.elvevio.android.kickitout.game.ChallengesHolder;
import de.elvevio.android.kickitout.game.EventListener;
import de.elvevio.android.kickitout.game.EventMessageQueue;
import de.elvevio.android.kickitout.game.EventType;
import de.elvevio.android.kickitout.game.GameState;
import de.elvevio.android.kickitout.game.MyPlayersHolder;
import de.elvevio.android.kickitout.game.MyTeamHolder;
import de.elvevio.android.kickitout.game.NotificationHandler;
import de.elvevio.android.kickitout.game.TournamentState;
import de.elvevio.android.kickitout.model.Challenge;
import de.elvevio.android.kickitout.model.Match;
import de.elvevio.android.kickitout.model.Message;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.PlayerSearchParams;
import de.elvevio.android.kickitout.model.ResultWithDetails;
import de.elvevio.android.kickitout.model.Special;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.model.Tournament;
import de.elvevio.android.kickitout.webservice.AgbNotAcceptedException;
import de.elvevio.android.kickitout.webservice.ClientOutdatedException;
import de.elvevio.android.kickitout.webservice.MatchCsvWebservice;
import de.elvevio.android.kickitout.webservice.PlayerCsvWebservice;
import de.elvevio.android.kickitout.webservice.TeamBannedException;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.kickitout.webservice.TournamentCsvWebservice;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.transport.ConnectivityException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public abstract class BaseKickitoutActivity extends FragmentActivity implements
		AdapterView.OnItemClickListener {

	protected final TournamentState tournamentState = TournamentState
			.getInstance();
	protected Team team;
	protected GameState gameState;
	protected View root;
	private Bitmap mPlaceHolderBitmap = null;
	private Map<String, BitmapDrawable> bitmapCache = new HashMap<String, BitmapDrawable>();
	private UpdateTransferlistThread asyncUpdateThread;
	protected float scale;
	private AudioManager audio;
	private boolean connectivityProblems = false;
	protected BasePaymentManager paymentManager;
	protected ScheduledExecutorService executor;
	private ScheduledFuture<?> scheduledFuture;
	private boolean roundtripTestInProgress = false;
	private static long lastRoundtripTest = 0;
	protected FirebaseAnalytics mFirebaseAnalytics;

	public boolean isTablet() {
		return getResources().getBoolean(R.bool.tablet);
	}

	public boolean isSamsung() {
		return getResources().getBoolean(R.bool.samsung);
	}

	/**
	 * Compares package names case-insensitively against every installed application.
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
	 * True when any set-up player has health of 80 or less.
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
	 * Only sends the ready state when the current match involves this team. The stored match is
	 * replaced only when the server returns a match with a positive id.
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
	 * The weak reference lets a finished or discarded task be collected while the drawable is
	 * still shown.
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
	 * A zero resource or a null view is ignored. The placeholder drawable keeps a weak reference
	 * to its task, so cancelPotentialWork can find and cancel an older load for the same view. If
	 * the pool rejects the task, the placeholder stays in place.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		K.a_2.f(new J.a_2(this));
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		gameState = GameState.getInstance();
		paymentManager = new PaymentManager(this);
		final Intent intent = getIntent();
		// On tablets, any activity not in this list is replaced. It goes to WelcomeActivity
		// without a login token, otherwise to TabletActivity, and the promocode extra is passed
		// on. The early return skips the rest of setup, so scale and audio stay unset in the
		// finishing instance.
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
	 * Menu and search are consumed even on TabletActivity, where they do nothing. Volume keys
	 * always adjust the music stream and show the system volume UI.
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

	@Override
	protected void onResume() {
		super.onResume();
		team = MyTeamHolder.getInstance().getCachedTeam();
		gameState = GameState.getInstance();
		// Clears two notification ids whenever any activity comes to the front.
		clearNotification(1234);
		clearNotification(548945);
		B2.c_2
				.d(KickItOutApplication.getInstance()
						.getContext());
		// The login and registration screens and KickitoutActivity do not count as user actions
		// for the event listener.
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
		// The first run comes after 1 second, then one run every second. If the executor rejects
		// the task, only a log line is written and no regular job runs while resumed.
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
	 * The subscriber is removed first so that no events reach a paused activity. The executor is
	 * shut down, not just the task cancelled, so getExecutor() must supply a new one on the next
	 * onResume.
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

	protected void onNotificationMessage(Message msg) {
		if (msg.what == EventType.UPDATE_UI) {
			updateUI();
		}
		NotificationHandler.handleNotificationMessage(this, msg);
	}

	/**
	 * Runs once per second on the executor thread, so UI work goes through runOnUiThread. It does
	 * nothing until a login token exists and a team has been cached in onResume.
	 */
	protected void regularJob() {
		if (TextUtils.isEmpty(LoginTokenProvider.get()) || team == null)
			return;
		try {
			final EventListener eventListener = KickItOutApplication.getInstance().getEventListener();
			eventListener.ensureActive();
			if (eventListener.isConnected()) {
				long now = System.currentTimeMillis();
				// lastRoundtripTest is static and set only on success, so once one ping roundtrip
				// succeeds no further tests run for the life of the process, across all
				// activities. A failed test leaves it at 0, so the test repeats.
				if (lastRoundtripTest == 0) {
					if (roundtripTestInProgress) {
						// A ping received after the test began (any received ping is newer than 0)
						// counts as the roundtrip succeeding.
						if (NotificationHandler.getLastReceivedPing() > lastRoundtripTest) {
							Log.d("KiOTiming", "ping roundtrip: success, " + NotificationHandler.timeSinceLastSentPing() + "ms");
							roundtripTestInProgress = false;
							lastRoundtripTest = now;
						} else if (NotificationHandler.timeSinceLastSentPing() > 14 * DateUtils.SECOND_IN_MILLIS) {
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
				// Clearing the flag means a test interrupted by a disconnect starts over with a
				// new ping once the listener reconnects.
				Log.d("KiOTiming", "eventlistener is not connected, no roundtrip test: " + eventListener.toString());
				roundtripTestInProgress = false;
			}
			runOnUiThread(this::updateCurrentMatchIcon);
			// At most one queued event is handled per tick, so a backlog drains at one message per
			// second.
			final Message msg = EventMessageQueue.getInstance().poll();
			if (msg != null) {
				Log.d("KiO", "handling queued event " + msg.what);
				runOnUiThread(() -> _lambda$regularJob$0(msg));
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
	 * The cache is cleared and the drawables are unbound to release bitmaps held by this
	 * activity's views.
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
	 * This is a blocking server call, so it must run off the UI thread. UI reactions to failures
	 * are posted with runOnUiThread. Callers always end up with a non-null team: if loading
	 * failed, a placeholder named "?" is used.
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
			runOnUiThread(() -> _lambda$loadTeam$20(e));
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
		executeInBackground(() -> _lambda$nextDay$11());
	}

	public void onSpecialVehicleClicked(String special) {
		executeInBackground(() -> _lambda$onSpecialVehicleClicked$12(special));
	}

	public void loadPlayerAndShowOfferDialog(int playerId, long fee) {
		executeInBackground(() -> _lambda$loadPlayerAndShowOfferDialog$19(playerId, fee));
	}

	/**
	 * Returns every currently active special, then at most two others in server order. On
	 * connectivity failure it returns an empty immutable list.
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
				// contains relies on Special equality to skip the specials already taken in the
				// first pass.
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
	 * Only one transferlist load runs at a time. A new request stops the previous thread before
	 * starting its own at minimum priority.
	 */
	public void loadTransferlistAsync(PlayerSearchParams searchParams,
			int start, int limit, PlayerlistUpdater updater) {
		if (asyncUpdateThread != null) {
			asyncUpdateThread.stopIt();
		}
		asyncUpdateThread = new UpdateTransferlistThread(searchParams, start,
				limit, updater);
		asyncUpdateThread.setPriority(Thread.MIN_PRIORITY);
		asyncUpdateThread.start();
	}

	/**
	 * Each preference key is prefixed with settingsPrefix so that different screens keep separate
	 * search settings. Missing keys fall back to the defaults shown, for example quality 0 to 100
	 * and age 17 to 40.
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
	 * Any playback exception is ignored. A new MediaPlayer is created on each call.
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

	public boolean registerEmailAddress(String email) {
		return "ok".equals(TeamCsvWebservice.getInstance()
				.sendPasswordToEmail(LoginTokenProvider.get(), email, ""));
	}

	/**
	 * Success is judged by whether a current match is set afterwards. A connectivity failure
	 * leaves any previous current match in place, which then also counts as success.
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

	public ResultWithDetails registerForTournament(int tournamentId) {
		try {
			ResultWithDetails resultWithDetails = TournamentCsvWebservice
					.getInstance().registerTeamForTournament(
							LoginTokenProvider.get(), tournamentId,
							KickItOutApplication.getInstance().getAndroidId());
			// A result above 1024 is taken as the id of the tournament actually joined, replacing
			// the requested id before it is loaded.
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
					// The team id is added locally so that the membership shows before the
					// tournament is reloaded. The check avoids adding it twice.
					if(!t.getTeamIds().contains((long) team.getId())) {
						t.addTeamId(team.getId());
					}
					Log.d("KiO", "now registered for tournament " + tournamentId);
				} else {
					Log.d("KiO", "tournament not loaded: " + tournamentId);
				}
			} else {
				// A failed registration clears the current tournament.
				tournamentState.setCurrentTournament(null);
			}
			return resultWithDetails;
		} catch (ConnectivityException ce) {
			showConnectivityWarningUsingHandler(ce.getCode());
		}
		// On connectivity failure an empty result is returned instead of null.
		return new ResultWithDetails();
	}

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
	 * Tracks the matches played today in preferences, keyed by the locale's date string. A new
	 * date resets the list to just this match and re-arms the hint.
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
			// The count is the number of ids stored before this match, plus one. For example,
			// stored "5,9" plus this match gives 3.
			int nrPlayedToday = TextUtils.split(playedToday, ",").length + 1;
			Log.i(getClass().getSimpleName(), "played matches today: " + nrPlayedToday);
			// The hint is shown at most once per day, the first time the count reaches 100.
			if (nrPlayedToday >= 100 && !getBooleanSetting("dailyMatchesHintShown")) {
				setBooleanSetting("dailyMatchesHintShown", true);
				DialogTools.showPlayedMatchesTodayHint(this, nrPlayedToday, team);
			}
		}
	}


}
