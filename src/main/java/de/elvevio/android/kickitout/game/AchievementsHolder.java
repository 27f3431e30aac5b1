package de.elvevio.android.kickitout.game;

import de.elvevio.android.kickitout.model.Achievement;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;

import java.util.ArrayList;
import java.util.List;

/**
 * The achievements of the own team.
 */
public class AchievementsHolder extends CacheableObjectHolder<List<Achievement>> {

	private static final AchievementsHolder instance = new AchievementsHolder();

	public static AchievementsHolder getInstance() {
		return instance;
	}

	/**
	 * Without a cached team there is nothing to ask for.
	 */
	@Override
	protected List<Achievement> fetchObject() {
		// Only the cached team is used; it is never fetched here.
		Team team = MyTeamHolder.getInstance().getCachedTeam();
		// The empty list is stored like any answer and kept until it expires or update() runs.
		if (team == null) return new ArrayList<Achievement>();
		return TeamCsvWebservice.getInstance().getAchievements(team.getId());
	}
}
