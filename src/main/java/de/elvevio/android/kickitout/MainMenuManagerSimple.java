package de.elvevio.android.kickitout;

import de.elvevio.android.kickitout.model.PopupMenuEntry;

import java.util.Arrays;
import java.util.List;

/**
 * The menu page of the main screen: the screens of the daily play.
 */
public class MainMenuManagerSimple implements MainMenuGenerator {

	@Override
	public List<PopupMenuEntry> getEntries() {
		// Twelve shared entries; PLAYERS, TRAINING, SHOP and MESSAGES also sit in the icon bar.
		return Arrays.asList(MainMenuManager.PLAYERS, MainMenuManager.TRAINING, MainMenuManager.STADIUM,
				MainMenuManager.TOURNAMENT, MainMenuManager.TOURNAMENT_LOUNGE, MainMenuManager.FRIENDLY_LOUNGES,
				MainMenuManager.LEAGUES, MainMenuManager.SHOP, MainMenuManager.INVENTORY,
				MainMenuManager.BUDDIES, MainMenuManager.CLANS, MainMenuManager.MESSAGES);
	}
}
