package de.elvevio.android.kickitout.game;

import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.Settings;
import de.elvevio.android.kickitout.model.Clan;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The clans of every list in Settings.CLAN_LIST_TYPES, in one list.
 */
public class ClansHolder extends CacheableObjectHolder<List<Clan>> {

	private static final ClansHolder instance = new ClansHolder();

	/**
	 * Starts with an empty list, so getCached() can be asked before the first load.
	 */
	private ClansHolder() {
		object = Collections.emptyList();
	}

	public static ClansHolder getInstance() {
		return instance;
	}

	@Override
	protected List<Clan> fetchObject() {
		List<Clan> clans = new ArrayList<Clan>();
		for (String mode : Settings.CLAN_LIST_TYPES) {
			// One request per list type; a clan on several lists appears once for each.
			clans.addAll(TeamCsvWebservice.getInstance().getClans(LoginTokenProvider.get(), mode));
		}
		return clans;
	}

	/**
	 * A team's clan field holds the clan's abbreviation; null when no cached clan has it.
	 */
	public Clan findClanById(String abbreviation) {
		// Never fetches; the list is empty until get() or update() runs.
		for (Clan clan : getCached()) {
			// Returns the first clan with that abbreviation.
			if (clan.getAbbreviation().equals(abbreviation)) return clan;
		}
		return null;
	}
}
