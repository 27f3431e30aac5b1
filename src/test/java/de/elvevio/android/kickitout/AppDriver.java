package de.elvevio.android.kickitout;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import de.elvevio.android.kickitout.game.IEventPullingThread;
import de.elvevio.android.kickitout.game.MyPlayersHolder;
import de.elvevio.android.kickitout.game.MyTeamHolder;
import de.elvevio.android.kickitout.game.GameState;
import de.elvevio.android.kickitout.game.TournamentState;
import de.elvevio.android.kickitout.server.GameServerStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs the app as its user does, in Robolectric against the game-server stand-in on this machine:
 * starts the launcher, follows every screen and service the app starts, and prints each screen
 * with its visible texts.
 */
public class AppDriver {

	private Activity current;

	/** every screen that the apps of this test opened */
	private static final List<Activity> SHOWN = new ArrayList<Activity>();

	/**
	 * Quiets the app of the test before, when Robolectric begins to set up the next one: the
	 * regular jobs of the screens that it left open, its background work and its event polls.
	 * While Robolectric sets up a test, it runs what a thread posted to the main looper before
	 * the test's application exists, where the app's code fails (no current application), and
	 * that failure is the test's. Registered in META-INF/services.
	 */
	public static class EarlierAppStopper implements TestEnvironmentLifecyclePlugin {
		@Override
		public void onSetupApplicationState() {
			try {
				for (Activity screen : SHOWN)
					if (screen instanceof BaseKickitoutActivity && ((BaseKickitoutActivity) screen).executor != null) {
						ExecutorService executor = ((BaseKickitoutActivity) screen).executor;
						executor.shutdownNow();
						executor.awaitTermination(5, TimeUnit.SECONDS);
					}
				SHOWN.clear();
				awaitEarlierBackgroundWork(Thread.State.RUNNABLE, 5000);
				// a match report still shown sleeps between its steps and ends at its own pace, within seconds
				awaitEarlierBackgroundWork(Thread.State.TIMED_WAITING, 30000);
				stopEarlierEventListeners();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public AppDriver() throws Exception {
		GameServerStandIn.start(URI.create(URLSettings.BASE_URL).getPort());
		// Robolectric gives each test new preferences, but the app's singletons live on: drop the
		// team of an earlier test, as a fresh install has none. Its token goes first, so that no
		// event poll of an earlier test's app begins with it once its listeners are stopped.
		LoginTokenProvider.saveLoginToken("invalid");
		stopEarlierEventListeners();
		awaitEarlierBackgroundWork(Thread.State.RUNNABLE, 5000);
		MyTeamHolder.getInstance().expire();
		MyTeamHolder.getInstance().clear();
		MyPlayersHolder.getInstance().expire();
		TournamentState.getInstance().reset();
		GameState.getInstance().setCurrentlyOfferingFriendly(false);
		// the app plays sounds (MediaPlayer.create), which Robolectric can only do with media info
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	/** Starts the launcher as the home screen does. */
	public Activity launch() {
		return show(Robolectric.buildActivity(KickitoutActivity.class).setup().get());
	}

	/** Starts the launcher with the extras of a link that another app opens. */
	public Activity launch(Intent link) {
		return show(Robolectric.buildActivity(KickitoutActivity.class, link).setup().get());
	}

	/**
	 * A new user's start: launcher, welcome screen, "start now" (automatic registration), then the
	 * main screen of the new team (MainMenuActivity on a phone, TabletActivity on a tablet).
	 */
	public Activity startAsNewUser() throws Exception {
		launch();
		waitFor(WelcomeActivity.class, 30000);
		click(R.id.button_autoregister);
		Class<? extends Activity> main = RuntimeEnvironment.getApplication().getResources().getBoolean(R.bool.isTablet) ? TabletActivity.class : MainMenuActivity.class;
		return waitFor(main, 60000);
	}

	public Activity current() {
		return current;
	}

	/**
	 * Lets the app run (its main looper, its background threads and the services it starts) until
	 * it opens a screen of the given class, which is then shown and returned.
	 */
	public <T extends Activity> T waitFor(Class<T> screen, long timeoutMs) throws InterruptedException {
		return waitFor(screen, shown -> true, timeoutMs);
	}

	/** Lets the app run, as waitFor does, until it shows a screen of the given class that passes the check. */
	public <T extends Activity> T waitFor(Class<T> screen, java.util.function.Predicate<T> check, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			if (screen.isInstance(current) && check.test(screen.cast(current))) return screen.cast(current);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			startServices();
			Intent next = shadowOf(current).getNextStartedActivity();
			if (next != null) {
				show(start(next));
			} else {
				Thread.sleep(20);
			}
		}
		throw new AssertionError("no " + screen.getSimpleName() + " within " + timeoutMs + " ms; last screen: " + describe(current));
	}

	/** Lets the app run until the current screen shows the text. */
	public void waitForText(String text, long timeoutMs) throws InterruptedException {
		waitUntil("\"" + text + "\"", () -> describe(current).contains(text), timeoutMs);
		System.out.println("screen: " + describe(current));
	}

	/**
	 * Lets the background work in that state that earlier tests' apps are doing end (within the
	 * time given): a call still under way would put its answer, such as the old team's cup, in the
	 * new app's state.
	 */
	private static void awaitEarlierBackgroundWork(Thread.State state, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getClass() == Thread.class && thread.getName().startsWith("Thread-") && thread.getState() == state)
				thread.join(Math.max(1, end - System.currentTimeMillis()));
	}

	/** Lets the app run until the condition holds. */
	public void waitUntil(java.util.function.BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		waitUntil("condition met", condition, timeoutMs);
	}

	/**
	 * Lets the app run until the finder gives the same view on two polls in a row (a list made anew
	 * as it loads has settled), and still after what the app posted meanwhile has run, as it runs
	 * before a tap; returns that view.
	 */
	public View waitForSettled(String what, java.util.function.Supplier<View> finder, long timeoutMs) throws InterruptedException {
		View[] found = new View[1];
		waitUntil(what, () -> {
			View view = finder.get();
			boolean settled = view != null && view == found[0];
			found[0] = view;
			if (settled) {
				shadowOf(Looper.getMainLooper()).idle();
				settled = finder.get() == view;
			}
			return settled;
		}, timeoutMs);
		return found[0];
	}

	/**
	 * Stops the event polling threads that earlier tests' apps left running: they poll with the
	 * current login token and would take the new team's events. Each may end its poll under way
	 * (for a few seconds at most), as it would put the old team's events, such as its cup, in the
	 * new app's state. An event of that poll may start a new thread, which the next round stops.
	 */
	private static void stopEarlierEventListeners() throws InterruptedException {
		for (int round = 0; round < 3; round++)
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread instanceof IEventPullingThread) {
					((IEventPullingThread) thread).abort();
					thread.join(5000);
				}
			}
	}

	/** Lets the app run until the condition holds; fails with the message after the timeout. */
	public void waitUntil(String what, java.util.function.BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("not " + what + " within " + timeoutMs + " ms on " + describe(current));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			startServices();
			Thread.sleep(20);
		}
	}

	/** Opens a screen from the main menu popup (every screen's menu button) by its entry's caption. */
	public void openFromMenu(int caption) throws InterruptedException {
		waitUntil("menu button ready", () -> current.findViewById(R.id.menuButton) != null && current.findViewById(R.id.menuButton).hasOnClickListeners(), 20000);
		click(R.id.menuButton);
		waitUntil("menu shown", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
		String text = current.getString(caption);
		ViewGroup table = ShadowDialog.getLatestDialog().findViewById(R.id.popup_menu_table);
		for (int r = 0; r < table.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) table.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				TextView label = row.getChildAt(c).findViewById(R.id.mpwi_notification);
				if (label != null && text.contentEquals(label.getText())) {
					click(row.getChildAt(c).findViewById(R.id.mpwi_button));
					return;
				}
			}
		}
		throw new AssertionError("no menu entry " + text);
	}

	/** Lets the app run until the latest dialog shows the text; returns that dialog. */
	public Dialog waitForDialog(String text) throws InterruptedException {
		waitUntil("a dialog with \"" + text + "\"", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && describeView(d.getWindow().getDecorView()).contains(text);
		}, 20000);
		return ShadowDialog.getLatestDialog();
	}

	public void click(int viewId) {
		View view = current.findViewById(viewId);
		if (view == null) throw new AssertionError("no view " + viewId + " on " + current.getClass().getSimpleName());
		click(view);
	}

	/** Taps the view as its user does. */
	public void click(View view) {
		assertTappable(view);
		view.performClick();
	}

	/** Touches the view at the point (x, y) of its own, as a finger does. */
	public void touch(View view, float x, float y) {
		assertTappable(view);
		if (x < 0 || y < 0 || x >= view.getWidth() || y >= view.getHeight())
			throw new AssertionError("(" + x + ", " + y + ") lies outside the " + view.getWidth() + "x" + view.getHeight() + " " + view.getClass().getSimpleName());
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Taps a row that its list shows, as its user does. */
	public void clickRow(View row) {
		AbsListView list = (AbsListView) row.getParent();
		String texts = describeView(row);
		shadowOf(Looper.getMainLooper()).idle();
		// a list that has loaded again meanwhile shows the row anew, perhaps at another position
		View shown = null;
		for (int i = 0; i < list.getChildCount() && shown == null; i++)
			if (describeView(list.getChildAt(i)).equals(texts)) shown = list.getChildAt(i);
		assertTappable(shown);
		int position = list.getPositionForView(shown);
		list.performItemClick(shown, position, list.getItemIdAtPosition(position));
	}

	/**
	 * A user can tap only a view that is shown, enabled, laid out with a size, and inside its window
	 * (a ScrollView around it scrolls it into view first).
	 */
	private void assertTappable(View view) {
		if (view == null) throw new AssertionError("no view to tap on " + describe(current));
		shadowOf(Looper.getMainLooper()).idle();
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		if (!view.isShown() || !view.isEnabled() || view.getWidth() <= 0 || view.getHeight() <= 0 || !view.getGlobalVisibleRect(new Rect()))
			throw new AssertionError("a user cannot tap " + view.getClass().getSimpleName() + " 0x" + Integer.toHexString(view.getId())
					+ (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "")
					+ " (shown " + view.isShown() + ", enabled " + view.isEnabled() + ", " + view.getWidth() + "x" + view.getHeight() + ") on " + describe(current));
	}

	@SuppressWarnings("unchecked")
	private Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings("unchecked")
	private void startServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			try {
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
				Robolectric.buildService(type, service).create().startCommand(0, 1);
				System.out.println("service started: " + type.getSimpleName());
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
	}

	private Activity show(Activity activity) {
		current = activity;
		SHOWN.add(activity);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("screen: " + describe(activity));
		return activity;
	}

	/** The screen's class and the texts a user sees on it. */
	public static String describe(Activity activity) {
		return activity.getClass().getSimpleName() + " " + describeView(activity.getWindow().getDecorView());
	}

	/** The texts a user sees in the view. */
	public static String describeView(View view) {
		List<String> texts = new ArrayList<String>();
		collectTexts(view, texts);
		return texts.toString();
	}

	private static void collectTexts(View view, List<String> texts) {
		if (!view.isShown()) return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
		}
	}
}
