/*
 * Keeps the player's own team in a lazily created shared instance, first reading it from private
 * SharedPreferences and then refreshing it from the webservice. getTeam calls update when
 * shallUpdate reports no team, a reset timestamp, or more than four minutes since the last
 * attempt, and each fetched team is written back with persistLocally. A connectivity failure is
 * rethrown only when no team is held; otherwise the stale team is returned.
 */
package de.elvevio.android.kickitout.game;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import de.elvevio.android.kickitout.KickItOutApplication;
import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.webservice.AgbNotAcceptedException;
import de.elvevio.android.kickitout.webservice.ClientOutdatedException;
import de.elvevio.android.kickitout.webservice.CsvDeserializer;
import de.elvevio.android.kickitout.webservice.TeamBannedException;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.transport.ConnectivityException;

import java.util.Map;

/**
 * this class holds locally the team, not the real players
 */
public class MyTeamHolder {
	
	/**
	 * Seconds; 240 s becomes 240000 ms in shallUpdate.
	 */
	private static final int TEAMUPDATE_INTERVAL = 60 * 4;
	private static MyTeamHolder instance = null;
	private Team team = null;
	private long lastUpdate = 0l;
	
	private static final String MYTEAM = "MYTEAM";

	public static int calcTeamLevel(int teamQ) {
		return (int)Math.round(teamQ * 1.0/10.0);
	}
	
	public static MyTeamHolder getInstance() {
		if(instance ==null) {
			instance = new MyTeamHolder();
		}
		return instance;
	}
	
	
	public MyTeamHolder() {
		SharedPreferences ps = KickItOutApplication.getInstance().getSharedPreferences(MYTEAM, Activity.MODE_PRIVATE);
		String s = ps.getString("t", null);
		
		if(s != null) {
			
			// Parses the stored '|'-separated string against the private serialization keys of a
			// Team built with null data.
			Map<String,String> elements = new CsvDeserializer('|').deserialize(s, new Team(null).getSerializationKeysPrivate());
			Log.d("KiO", "fetched team from preferences");
			team = new Team(elements);
		}
	}
 	
	private synchronized void update() throws AgbNotAcceptedException, ClientOutdatedException, TeamBannedException {
		String loginToken = LoginTokenProvider.get();
		if(!TextUtils.isEmpty(loginToken)) {
			// A null result replaces any team held before, which the else branch logs.
			team = TeamCsvWebservice.getInstance().getTeam(loginToken, KickItOutApplication.getInstance().getClientVersionCode(), 
					KickItOutApplication.getInstance().getAndroidId(), GameState.getInstance().tablet
					, "", "");
			if(team != null) {
				Log.d("KiO", "updated team, id= "+this.team.getId());
				persistLocally();
			} else {
				Log.e("KiO", "team not loaded, loginToken="+loginToken);
			}
		}
		// Stamped even without a token or a team; shallUpdate still asks again while team is null.
		lastUpdate = System.currentTimeMillis();
	}

	/**
	 * Drops only the in-memory team; the stored copy stays until removePersisted.
	 */
	public void clear() {
		team = null;
	}

	/**
	 * forces a reload on the next access
	 */
	public void expire() {
		lastUpdate = 0l;
	}
	
	public Team getCachedTeam() {
		return team;
	}
	
	public synchronized Team getTeam() throws AgbNotAcceptedException, ClientOutdatedException, TeamBannedException, ConnectivityException {
		if(shallUpdate()) {
			Log.d("KiO", "refreshing cached team (lastUpdate="+lastUpdate+")"+(team == null ? " team is null" : ""));
			try {
				update();
			} catch (ConnectivityException e) {
				// With a team already held, the failure is swallowed and the stale team returned;
				// lastUpdate is not advanced, so the next call retries.
				if(team == null) {
					Log.w("KiO", "could not load team due to connectivity exception",e);
					throw e;
				}
			}
		}
		return team;
	}
	
	public void persistLocally() {
		SharedPreferences.Editor e = KickItOutApplication.getInstance().getSharedPreferences(MYTEAM, Activity.MODE_PRIVATE).edit();
		// team must be non-null here, since getCsvSerialized is called on it.
		e.putString("t", team.getCsvSerialized());
		e.commit();
	}
	
	public void removePersisted() {
		SharedPreferences.Editor e = KickItOutApplication.getInstance().getSharedPreferences(MYTEAM, Activity.MODE_PRIVATE).edit();
		// Putting null removes the key, so the constructor finds no stored team on the next start.
		e.putString("t", null);
		e.commit();
	}


	public boolean shallUpdate() {
		return team == null || lastUpdate == 0l || System.currentTimeMillis()-lastUpdate > TEAMUPDATE_INTERVAL*1000;
	}
	
}
