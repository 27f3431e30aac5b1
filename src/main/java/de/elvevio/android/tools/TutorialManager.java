package de.elvevio.android.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Walks the user through the tutorial steps in order. Each step belongs to one screen, shows the
 * string "tutorial_<step>" and may point at a view. The progress is kept in the preferences.
 */
public class TutorialManager {
	/** screen (simple class name) and target view id name ("" for none) of each step */
	private static final String[][] STEPS = {
			{ "MainMenuActivity", "" },
			{ "TrainingActivity", "advancedTrainingCoachActionButton" } };

	private static TutorialManager instance;

	private final SharedPreferences prefs;
	private final Context context;

	private TutorialManager(Context context) {
		// The application context lets the singleton hold no activity.
		this.context = context.getApplicationContext();
		this.prefs = this.context.getSharedPreferences("KickItOutPrefs", Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so two threads cannot create two instances. The first caller's context is the
	 * one kept.
	 */
	public static synchronized TutorialManager getInstance(Context context) {
		if (instance == null) {
			instance = new TutorialManager(context);
		}
		return instance;
	}

	public int getProgress() {
		return prefs.getInt("TUTORIAL_PROGRESS", 0);
	}

	public void doTutorialProgress() {
		// There is no upper bound: past STEPS.length no screen gets a step any more.
		prefs.edit().putInt("TUTORIAL_PROGRESS", getProgress() + 1).apply();
	}

	public void resetProgress() {
		prefs.edit().putInt("TUTORIAL_PROGRESS", 0).apply();
	}

	/**
	 * The text of the next step when that step belongs to this screen, else 0.
	 */
	public int getNextTutorialResourceIdForActivity(Context activity) {
		if (!isNextStepOn(activity)) {
			return 0;
		}
		// Needs string resources tutorial_0, tutorial_1, ... that match STEPS. A missing one makes
		// getIdentifier return 0.
		return context.getResources().getIdentifier("tutorial_" + getProgress(), "string", context.getPackageName());
	}

	/**
	 * The view the next step points at when that step belongs to this screen, else 0.
	 */
	public int getNextTutorialTargetButtonIdForActivity(Context activity) {
		// isNextStepOn is checked first, which keeps the STEPS index in range.
		if (!isNextStepOn(activity) || STEPS[getProgress()][1].isEmpty()) {
			return 0;
		}
		return context.getResources().getIdentifier(STEPS[getProgress()][1], "id", context.getPackageName());
	}

	private boolean isNextStepOn(Context activity) {
		int progress = getProgress();
		// Only the simple class name is matched, so same-named activities in different packages
		// both match.
		return progress < STEPS.length && STEPS[progress][0].equals(activity.getClass().getSimpleName());
	}
}
