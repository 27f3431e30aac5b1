/*
 * Keeps the team's players in one eagerly built shared instance and derives team statistics from
 * them. getPlayers and loadIfNeeded fetch through update only when no players are held, expire has
 * reset the timestamp, or ten minutes have passed. The statistics and finder methods read
 * getCachedPlayers, a fresh copy of whatever list is held, and never fetch. update replaces the
 * list only with a non-empty response, then prefills face bitmaps in the background using the two
 * colours of the team from MyTeamHolder.
 */
package de.elvevio.android.kickitout.game;

import android.text.TextUtils;
import android.util.Log;

import de.elvevio.android.kickitout.KickItOutApplication;
import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.model.MapStoredEntity;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.Vector2;
import de.elvevio.android.kickitout.simulation.PlayerQCalculator;
import de.elvevio.android.kickitout.webservice.AgbNotAcceptedException;
import de.elvevio.android.kickitout.webservice.ClientOutdatedException;
import de.elvevio.android.kickitout.webservice.TeamBannedException;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.tools.FaceBitmapProducer;
import de.elvevio.android.tools.PlayerFilter;
import de.elvevio.android.transport.ConnectivityException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * holds all players for my team and caches them
 */
public class MyPlayersHolder {
	
	/**
	 * Refresh age in seconds; getPlayers multiplies by 1000, so 600 s becomes 600000 ms.
	 */
	private static final int PLAYERUPDATE_INTERVAL = 10 * 60;
	/**
	 * Checked by canHaveAnotherPlayer: with 39 players it returns true, with 40 false.
	 */
	private static final int MAX_PLAYER_COUNT = 40;

	/**
	 * Starts as an immutable empty list, so counting works before the first fetch; update and
	 * setPlayers replace it by reference.
	 */
	private List<Player> players = Collections.emptyList();
	
	private static final MyPlayersHolder instance = new MyPlayersHolder();
	
	/**
	 * Milliseconds of the last update that got past the token check; 0 marks the cache stale.
	 */
	private long lastUpdate = 0l;
	
	public static MyPlayersHolder getInstance() {
		return instance;
	}
	
	public int calcAveragePlayerAge() {
		List<Player> p = getCachedPlayers();
		if(p.size() == 0) return 0;
		int age = 0;
		for(Player player : p) age += player.getAge();
		// Integer division truncates: ages 20, 21, 22 and 22 sum to 85, giving 21.
		return age/p.size();
	}
	
	public int calcAveragePlayerQ() {
		List<Player> p = getCachedPlayers();
		if(p.size() == 0) return 0;
		int q = 0;
		for(Player player : p) q += player.getQ();
		return q/p.size();
	}
	
	public int calcMascotMoralePropability() {
		int avg = calcAveragePlayerQ();
		// Guards the division below; an empty team or an average Q of 0 yields 0.
		if(avg == 0) return 0;
		int moraleProp = 0;
		// Each superstitious player in the setup adds Q*5/avg, truncated; with avg 50, a Q 60
		// player adds 6 and a Q 40 player adds 4.
		for(Player p : getCachedPlayers()) {
			if(p.isSetup() && p.isSuperstitious())
				moraleProp += p.getQ() * 5 / avg;
		}
		return moraleProp;
	}
	
	public Player getBestGoalgetter() {
		Player best = null;
		for(Player player : getCachedPlayers()) {
			
			// The first player seeds best and later ones replace it only with strictly more goals,
			// so ties keep the earlier player and a team without goals returns its first player;
			// null only when empty.
			if(best == null || (player.getGoals() > best.getGoals() && player.getGoals() > 0))
				best = player;
		}
		return best;
	}
	
	public int calcSetupPlayersAverageHealth() {
		int health = 0;
		int count = 0;
		for(Player player : getCachedPlayers()) {
			// Setup state comes from CurrentSetupHolder by id here, while countSetupPlayers asks
			// the player itself.
			if(CurrentSetupHolder.isPlayerSetup(player.getId())) {
				health += player.getHealth();
				++count;
			}
		}
		if(count == 0) return 0;
		return health / count;
	}
	
	public int calcTeamQ() {
		List<Player> players = new ArrayList<Player>();
		players.addAll(getCachedPlayers());
		if(players.size() == 0) return 0;
		double q = 0;
		int count = 0;
		for(Player p : players) {
			// only players on the field level count
			if(p.getPositionZ() != 0) continue;
			// Field qualities are summed as doubles and the mean rounded: 71.4 and 72.0 average
			// 71.7, returned as 72.
			q += PlayerQCalculator.calculatePlayerGameQuality(KickItOutApplication.getInstance().getContext(), p, p.getPositionOnField());
			count++;
		}
		if(count == 0) return 0;
		return (int)Math.round(q/count);
	}
	
	public int calcTeamSalary() {
		List<Player> p = getCachedPlayers();
		if(p.size() == 0) return 0;
		int salary = 0;
		int count = 0;
		for(Player player : p) {
			salary += player.getSalary();
			count++;
		}
		if(count == 0) return 0;
		// Returns the total salary, not an average.
		return salary;
	}
	
	public boolean canHaveAnotherPlayer() {
		return countPlayers() < MAX_PLAYER_COUNT;
	}
	
	/**
	 * Set only as a side effect of countDistinctPersonalities; null until it runs on at least one
	 * non-null personality.
	 */
	private String bestPersonality;
	
	public int countDistinctPersonalities() {
		Map<String, Integer> count = new HashMap<String, Integer>();
		for(Player player : getCachedPlayers()) {
			// A null personality is never put, so containsKey fails for it and the null check
			// below skips it.
			if(count.containsKey(player.getPersonality())) {
				count.put(player.getPersonality(), count.get(player.getPersonality())
						+1);
				continue;
			}
			if(player.getPersonality() != null ) 
				count.put(player.getPersonality(), 1);
		}
		int bestCount = 0;
		// Keeps the personality with the highest count; on a tie the first key met in HashMap
		// iteration order wins.
		for(String key : count.keySet()) {
			if(count.get(key) > bestCount) {
				bestCount = count.get(key);
				bestPersonality = key;
			}
		}
		
		return count.keySet().size();
	}

	public int countPlayers() {
		return players.size();
 	}
	
	public int countPlayersWithPersonality(String pers) {
		int count = 0;
		for(Player player : getCachedPlayers()) {
			// Called on pers, so pers must be non-null, while player personalities may be null;
			// case is ignored.
			if(pers.equalsIgnoreCase(player.getPersonality())) count++;
		}
		return count;
	}
	
	public int countSetupPlayers() {
		int count = 0;
		for(Player player : getCachedPlayers()) {
			if(player.isSetup()) count++;
		}
		return count;
	}

	/**
	 * forces a reload on the next access
	 */
	public void expire() {
		lastUpdate = 0l;
	}
	
	public Player findCachedPlayer(int id) {
		for(Player player : getCachedPlayers())
			if(player.getId() == id) return player;
		return null;
	}
	
	public Player findPlayerOnPosition(Vector2 vector) {
		Player result = null;
		for(Player p : getCachedPlayers()) {
			// Only players on field level 0 match; if several share the square, each earlier match
			// is taken off the field and the last one found is returned.
			if(vector.equals(p.getPositionOnField()) && p.getPositionZ()==0) {
				if(result != null)
					result.removeFromField();
				result = p;
			}
		}
		return result;
	}
	
	public List<Player> findPlayersForTraining() {
		List<Player> players = getCachedPlayers();
		List<Player> result = new ArrayList<Player>();
		
		for(Player player : players) {
			if(player.trainingPossible())
				result.add(player);
		}
		Log.d("KiO", "found "+result.size()+" possible players for training");
		
		return result;
	}
	
	public Player getBestPlayer() {
		Player best = null;
		for(Player player : getCachedPlayers()) {
			// Ties keep the earlier player; null only for an empty cache.
			if(best == null || (player.getQ() > best.getQ()))
				best = player;
		}
		return best;
	}
	
	public List<Player> getCachedPlayers() {
		List<Player> result = new ArrayList<Player>();
		// Callers can sort or remove from the copy without changing the held list; the Player
		// objects are shared.
		result.addAll(players);
		return result;
	}
	
	public List<Player> getCachedPlayersFiltered(PlayerFilter filter) {
		List<Player> result = new ArrayList<Player>(getCachedPlayers());
		
		for(Iterator<Player> it = result.iterator();it.hasNext();) {
			Player p = it.next();
			// A null filter keeps every player.
			if(filter !=null && !filter.visible(p)) it.remove();
		}
		
		return result;
	}
	
	public int getOldestPlayerAge() {
		List<Player> p = getCachedPlayers();
		if(p.size() == 0) return 0;
		int age = 0;
		for(Player player : p) {
			if(age < player.getAge()) age = player.getAge();
		}
		return age;
	}
	
	public String getBestPersonality() {
		return bestPersonality;
	}
	
	public List<Player> getPlayers() throws ConnectivityException {
		// Fetches when no players are held, after expire, or past the interval; if update keeps
		// the old list, that list is returned.
		if(players.isEmpty() || lastUpdate == 0l || System.currentTimeMillis()-lastUpdate > PLAYERUPDATE_INTERVAL*1000) {
			Log.d("KiO", "refreshing cached players (lastUpdate="+lastUpdate+")"+(players.isEmpty() ? " players empty" : ""));
			update();
		}
		return players;
	}
	
	public int getYoungestPlayerAge() {
		List<Player> p = getCachedPlayers();
		if(p.size() == 0) return 0;
		// 99 is the starting minimum; the empty check above keeps it from being returned for no
		// players.
		int age = 99;
		for(Player player : p) {
			if(age > player.getAge()) age = player.getAge();
		}
		return age;
	}

	public boolean hasAnyTiredPlayer() {
		for(Player player : getCachedPlayers()) {
			// Any player under 100 health counts as tired.
			if(player.getHealth() < 100) return true;
		}
		return false;
	}
	
	public void loadIfNeeded() {
		// A ConnectivityException is swallowed, leaving the cached list unchanged.
		try {
			getPlayers();
		} catch (ConnectivityException e) {
			
		}
	}

	public void setPlayers(List<Player> players) {
		this.players = players;
	}
	
	public void update() throws ConnectivityException {
		String loginToken = LoginTokenProvider.get();
		// Without a login token nothing is fetched and lastUpdate is left as it was.
		if(TextUtils.isEmpty(loginToken)) return;
		
		List<Player> players = TeamCsvWebservice.getInstance().getTeamPlayers(loginToken);
		// A null or empty response keeps the previous list; lastUpdate still advances below, but
		// getPlayers retries anyway while the list is empty.
		if(players != null && !players.isEmpty()) {
			this.players = players;

			try {
				// getTeam may fetch the team itself; its account-state exceptions are caught so
				// they don't stop the player update, while a ConnectivityException propagates
				// before lastUpdate is set.
				MapStoredEntity t = MyTeamHolder.getInstance().getTeam();
				if(t != null) {
					FaceBitmapProducer.prefillFaceCacheAsyncMini(KickItOutApplication.getInstance().getContext(), players, 
							t.get("color1"), t.get("color2"));
				}
			} catch (ClientOutdatedException | TeamBannedException
					| AgbNotAcceptedException e) {
				// fail silently
			}
		}
		
		// Logs the fetched list; a null response is logged as zero players.
		Log.d("KiO", "updated players, we have "+(players == null ? 0 : players.size())+" players");
		lastUpdate = System.currentTimeMillis();
	}
	
}
