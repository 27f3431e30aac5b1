package de.elvevio.android.kickitout.game;

import android.util.Log;

import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.transport.ConnectivityException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The public infos of other teams. getTeam never waits for the server: a team not held yet is
 * fetched in the background, and OTHER_TEAMS_CACHE_UPDATED tells the screens when it has come.
 * getTeamNow fetches at once.
 */
public class TeamsCache {

	private static final TeamsCache instance = new TeamsCache();

	/**
	 * Keys are Long; lookups cast the int id to long, since an Integer key never equals a Long
	 * one.
	 */
	private final Map<Long, Team> teams = new ConcurrentHashMap<Long, Team>();
	/**
	 * Ids with a background fetch under way; add() claims an id so only one caller asks for it.
	 */
	private final Set<Long> pending = ConcurrentHashMap.newKeySet();

	public static TeamsCache getInstance() {
		return instance;
	}

	public void add(Team team) {
		teams.put((long) team.getId(), team);
	}

	/**
	 * Called when memory is low.
	 */
	public void freeMem() {
		// Pending ids stay marked; their fetches still fill the map when they come back.
		teams.clear();
	}

	public Team getCachedTeam(long teamId) {
		return teams.get(teamId);
	}

	/**
	 * The cached team; when it is not held, null, and it is fetched in the background.
	 */
	public Team getTeam(int teamId) {
		Team team = teams.get((long) teamId);
		if (team == null) putTeamInfoIntoCacheLater(teamId);
		return team;
	}

	/**
	 * The cached team, or fetched from the server on the calling thread; null when the server
	 * does not know it.
	 */
	public Team getTeamNow(int teamId) {
		Team team = teams.get((long) teamId);
		if (team == null) {
			// A connection problem is passed on to the caller.
			fetch(new Long[] { (long) teamId });
			team = teams.get((long) teamId);
		}
		return team;
	}

	public boolean isInTeamCache(int teamId) {
		return teams.containsKey((long) teamId);
	}

	public void putTeamInfoIntoCacheLater(long teamId) {
		List<Long> ids = new ArrayList<Long>();
		ids.add(teamId);
		putTeamsInfosIntoCacheLater(ids);
	}

	/**
	 * Fetches the teams not held yet in one background request; an id already waiting for one is
	 * not asked for again.
	 */
	public void putTeamsInfosIntoCacheLater(Collection<Long> teamIds) {
		final List<Long> missing = new ArrayList<Long>();
		for (Long id : teamIds) {
			// Ids of 0 or below are never fetched.
			if (id > 0 && !teams.containsKey(id) && pending.add(id)) missing.add(id);
		}
		if (missing.isEmpty()) return;
		new Thread(() -> {
			try {
				fetch(missing.toArray(new Long[0]));
				// Only sent when the fetch succeeded.
				EventMessageQueue.getInstance().enqueue(EventType.OTHER_TEAMS_CACHE_UPDATED);
			} catch (ConnectivityException e) {
				Log.d("KiO", "could not load team infos");
			} finally {
				// Cleared on every way out, so an id that failed can be asked for again.
				pending.removeAll(missing);
			}
		}).start();
	}

	private void fetch(Long[] teamIds) {
		for (Team team : TeamCsvWebservice.getInstance().getTeamsInfo(teamIds, "")) {
			add(team);
		}
	}
}
