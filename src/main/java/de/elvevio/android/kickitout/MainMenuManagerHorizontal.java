/*
 * Picks five of the shared phone entries for the horizontal bar and offers an availability check
 * based on the activity class.
 */
package de.elvevio.android.kickitout;

import de.elvevio.android.kickitout.model.PopupMenuEntry;
import de.elvevio.android.tools.DialogTools;

import java.util.Arrays;
import java.util.List;

/**
 * The icon bar of the main screen's magazine page.
 */
public class MainMenuManagerHorizontal implements MainMenuGenerator {

	/**
	 * Asks DialogTools directly with the activity class and null as the third argument, with no
	 * mapping step.
	 */
	public static boolean isMenuItemAvailable(BaseKickitoutActivity activity, Class<?> activityClass) {
		return DialogTools.isMenuItemAvailable(activity, activityClass, null);
	}

	@Override
	public List<PopupMenuEntry> getEntries() {
		return Arrays.asList(MainMenuManager.PLAYERS, MainMenuManager.TRAINING, MainMenuManager.TOURNAMENT,
				MainMenuManager.SHOP, MainMenuManager.MESSAGES);
	}
}
