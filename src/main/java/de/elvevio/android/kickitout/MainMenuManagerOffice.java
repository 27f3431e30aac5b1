package de.elvevio.android.kickitout;

import de.elvevio.android.kickitout.model.PopupMenuEntry;

import java.util.Arrays;
import java.util.List;

/**
 * The office page of the main screen: the screens that manage the team.
 */
public class MainMenuManagerOffice implements MainMenuGenerator {

	@Override
	public List<PopupMenuEntry> getEntries() {
		// Ten entries shared with the popup, so they keep its captions, ids and icons.
		return Arrays.asList(MainMenuManager.SETUP_SQUAD, MainMenuManager.TRANSFERLIST, MainMenuManager.SCOUT,
				MainMenuManager.COACH, MainMenuManager.ACADEMY, MainMenuManager.STATS,
				MainMenuManager.ACHIEVEMENTS, MainMenuManager.GET_PACKS, MainMenuManager.PROMOTION,
				MainMenuManager.PROFILE);
	}
}
