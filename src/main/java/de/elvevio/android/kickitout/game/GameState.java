package de.elvevio.android.kickitout.game;

import android.text.TextUtils;
import android.util.Log;

import de.elvevio.android.kickitout.KickItOutApplication;
import de.elvevio.android.kickitout.model.FriendlyLounge;
import de.elvevio.android.kickitout.model.Match;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.model.Vector2;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * An instance of this class keeps track of the data that is needed for various instances of the application.
 * 
 *
 */
public class GameState {
	
	private static final String DBKEY_CURRENTMATCH = "currentMatch";
	private static final int FRIENDLY_OFFER_TIMEOUT_SEC = 120;

	private boolean sendNextResultToWearable;

	private static final int MIN_TRAFFIC_AMOUNT = 10;

	private static GameState instance=new GameState();
	
	public int getTrainingIntervalMatches() {
		return 2;
	}

	/**
	 * this is true if the user has booked an offer for a friendly on the lounge.
	 */
	private boolean currentlyOfferingFriendly = false;

	/** Holds when the last friendly offer to the lounge was sent */
	private long lastSetOfferFriendly = 0;

	/** amounts of used recharges per Team-ID for overwriting values in Team entity */ 
	private Map<Long,Integer> usedCoachActions=new HashMap<Long,Integer>();

	private int unreadMessagesCount=0;

	/**
	 * Never lets the count go below zero.
	 */
	public void notifyReadOneNewMessage() {
		if (unreadMessagesCount>0) unreadMessagesCount--;
	}


	public long lastBuddyInvite=0; // time where last invite was received

	/** difference between server time and local time in ms*/
	private long serverTimeDiff = 0;

	/** if the last attempt to use a KIO extension produced an error, this message describes it */
	public String extensionActivationFailure = "";
	/** if the last attempt to use a KIO extension was successful, this message describes the result */
	public String extensionActivationSuccess="";

	public boolean participatingInLeague = false;
	public String leagueName = "";

	// the team's position which the player will play for
	// values: {GOAL, BACK, MIDFIELD, FORWARD}
	public String playersPosition = "GOAL";

	/** a flag that all challenge related data has been updated */
	private boolean challengeUpdated = false;

	public Vector2 targetPosition = null;
	public Vector2 playerPosTargetPos;
	public int playerPosChange = 0;

	public long lastCoachActionMatchId = 0;

	/** is this device a tablet? */
	public boolean tablet = false;

	/**
	 * Paper must be initialised before the league lock getters and setters read or write its book.
	 */
	private GameState() {
		Paper.init(KickItOutApplication.getInstance().getContext());
	}


	public void addPlayerPosChange(int playerPosChange, Vector2 targetPos) {
		this.playerPosChange = playerPosChange;
		this.playerPosTargetPos = targetPos;
	}

	public void clearAllNewChatMessageNotifications() {
		newChatMessageByChannel.clear();
	}
	public void clearNewChatMessageNotification(String chatChannel) {
		newChatMessageByChannel.remove(chatChannel);
		
	}
	/**
	 * The parameter is added to the stored server-minus-local offset, so passing local epoch ms
	 * yields the estimated server time.
	 */
	public long toServerTimestamp(long localMillis) { return localMillis+serverTimeDiff; }


	public Date getLeagueFriendlyLock() { return Paper.book().read("leagueFriendlyLock", null); }
	public Date getLeagueTournamentLock() { return Paper.book().read("leagueTournamentLock", null); }
	
	public int getCurrentFriendlyLoungeMaxQ() {
		return currentFriendlyLoungeMaxQ;
	}

	public int getCurrentFriendlyLoungeMinQ() {
		return currentFriendlyLoungeMinQ;
	}

	/**
	 * Whole minutes until the lock ends, truncated; a missing or already passed lock gives 0, e.g.
	 * 90 s left gives 1.
	 */
	public int getLeagueFriendlyLockMinutes() {
		if (getLeagueFriendlyLock() == null)
			return 0;
		
		final Date nowTime = new Date();
    	 
		long duration  = (getLeagueFriendlyLock().getTime() - nowTime.getTime());
		long diffInSec = TimeUnit.MILLISECONDS.toSeconds(duration);
		long diffInMins = diffInSec / 60;
		if (diffInMins < 0) return 0;
		return (int) diffInMins;
	}
	
	public int getLeagueTournamentLockMinutes() {
		if (getLeagueTournamentLock() == null)
			return 0;
		
		final Date nowTime = new Date();
    	 
		long duration  = (getLeagueTournamentLock().getTime() - nowTime.getTime());
		long diffInSec = TimeUnit.MILLISECONDS.toSeconds(duration);
		long diffInMins = diffInSec / 60;
		if (diffInMins < 0) return 0;
		return (int) diffInMins;
	}


	/** Holds one entry per chat channel that has a new message */
	private Set<String> newChatMessageByChannel = new HashSet<String>();
	/**
	 * Only channels made purely of digits are treated as buddy IDs; other chat channels are
	 * skipped.
	 */
	public Collection<Long> getNewBuddyChats() {
		Collection<Long> buddyIds = new ArrayList<Long>();
		for (String channel : newChatMessageByChannel) {
			if (TextUtils.isDigitsOnly(channel))
				buddyIds.add(Long.parseLong(channel));
		}
		return buddyIds;
	}

	/** when <= 0, team may train */
	public int getNextTrainingPossibleInMatches(Team team) {
		if (CachedInventory.getInstance().findInventoryEntityByType("Training Field", "2") != null || CachedInventory.getInstance().findInventoryEntityByType("Training Center") != null)
			return 0;
		else // we have basic training field
			return team.getNextTraining();
	}

	public int getFansAmount() {
		return fansAmount;
	}

	/**
	 * An offer counts as active for only 120 s after the last setCurrentlyOfferingFriendly call;
	 * after that the flag is cleared here as a side effect of reading it.
	 */
	public boolean isCurrentlyOfferingFriendly() {
		if (lastSetOfferFriendly + (FRIENDLY_OFFER_TIMEOUT_SEC*1000) < System.currentTimeMillis())
			currentlyOfferingFriendly = false;
		return currentlyOfferingFriendly;
	}
	public int getUnreadMessagesCount() {
		return unreadMessagesCount;
	}

	public Map<Long,Integer> getUsedCoachActions() {
		return usedCoachActions;
	}
	public int getTrafficAmount() {
		return trafficAmount;
	}

	private int fansAmount;
	private int currentFriendlyLoungeMaxQ;
	private int currentFriendlyLoungeMinQ;

	/**
	 * Refused while an offer is still active or a tournament is running; otherwise prestige and
	 * strength must both fall inside the lounge's inclusive ranges.
	 */
	public boolean isFriendlyLoungeAllowed(FriendlyLounge lounge, int trainerPrestige,int squadStrength) {
		if (isCurrentlyOfferingFriendly()) return false;
		if (tournamentState.getCurrentTournament()!=null) return false;
		return true
				&& (trainerPrestige<=lounge.getInt("maxPrestige"))
				&& (trainerPrestige>=lounge.getInt("minPrestige"))
				&& (squadStrength>=lounge.getInt("minQ"))
				&& (squadStrength<=lounge.getInt("maxQ"));
	}

	//between 10 and x
	private int trafficAmount=MIN_TRAFFIC_AMOUNT;

	/** Holds a set of match-IDs for which announcements have been shown, to not show them again when the screen is rotated. */
	private Set<Long> shownMatchIds = new HashSet<Long>();


	public boolean isMatchShown(long matchId) {
		return shownMatchIds.contains(matchId);
	}

	public void notifyMatchShown(long matchId) {
		Log.i(getClass().getSimpleName(), "notify match shown: "+matchId);
		shownMatchIds.add(matchId);
	}

	/** Holds the IDs of challenges that were declared as ready. */
	private Set<Long> declaredReady = new HashSet<Long>();



	public void notifyDeclaredReady(long challengeId) {
		declaredReady.add(challengeId);
	}

	public boolean isDeclaredReady(long challengeId) {
		return declaredReady.contains(challengeId);
	}

	public static GameState getInstance() {
		return instance;
	}

	/**
	 * Squad strength must lie within the running tournament's bounds, and tournaments capped below
	 * 100 also need health of at least 80; an active friendly offer adds the lounge's min/max
	 * bounds.
	 */
	public boolean maySaveSquad(int q, int health) {
		if (tournamentState.getCurrentTournament()!=null) {
			if (q<tournamentState.getCurrentTournament().getMinQ() ||
					q>tournamentState.getCurrentTournament().getMaxQ()) {
				Log.d("KiO", "strength does not fit current tournament restrictions");
				return false;
			}
			if (tournamentState.getCurrentTournament().getMaxQ()<100) {
				if (health<80) {
					Log.d("KiO", "health<80");
					return false;
				}
			}
		}
		if (isCurrentlyOfferingFriendly()) {
			if (q>getCurrentFriendlyLoungeMaxQ() || q<getCurrentFriendlyLoungeMinQ()) {
				Log.d("KiO", "strength does not fit current friendly restrictions");
				return false;
			}
		}
		return true;
	}

	/** currently known match (the one that is about to start next) */
	public Match getCurrentMatch() {
		return PersistedGameState.getInstance().getMatch(DBKEY_CURRENTMATCH);
	}

	/**
	 * Matches by prefix, so a channel argument also reports new messages in any channel whose name
	 * starts with it.
	 */
	public boolean isNewChatMessage(String channel) {
		for (String s : newChatMessageByChannel) {
			if (s.startsWith(channel)) {
				return true;
			}
		}
		return false;
	}

	public boolean isCurrentMatchId(long matchId) {
		Match currentMatch = PersistedGameState.getInstance().getMatch(DBKEY_CURRENTMATCH);
		if (currentMatch == null) return false;
		return currentMatch.getId() == matchId;
	}

	public void notifyNewChatMessage(String channel) {
		newChatMessageByChannel.add(channel);
	}

	private TournamentState tournamentState = TournamentState.getInstance();

	/** returns false if the given match is not played yet and does not start within 180 seconds, otherwise stores it (or clears it when null) and returns true */
	public boolean setCurrentMatch(Match givenMatch) {
		if (givenMatch==null) {
			PersistedGameState.getInstance().remove(DBKEY_CURRENTMATCH);
			return true;
		}
		// A match not yet played is accepted only when fewer than 180 seconds remain before it
		// starts; played matches are always accepted.
		if (!givenMatch.isPlayed() && givenMatch.getCountdownSeconds()>=180) return false;
		Log.v("KiO", "making this the current match because it starts soon: "+givenMatch);
		PersistedGameState.getInstance().remove(DBKEY_CURRENTMATCH);
		PersistedGameState.getInstance().putMatch(DBKEY_CURRENTMATCH, givenMatch);
		return true;
	}

	public void setCurrentFriendlyLoungeMaxQ(int currentFriendlyLoungeMaxQ) {
		this.currentFriendlyLoungeMaxQ = currentFriendlyLoungeMaxQ;
	}

	public void setCurrentFriendlyLoungeMinQ(int currentFriendlyLoungeMinQ) {
		this.currentFriendlyLoungeMinQ = currentFriendlyLoungeMinQ;
	}

	/**
	 * Setting either value restarts the 120 s offer window, so clearing the flag also stamps the
	 * time.
	 */
	public void setCurrentlyOfferingFriendly(boolean currentlyOfferingFriendly) {
		this.currentlyOfferingFriendly = currentlyOfferingFriendly;
		this.lastSetOfferFriendly = System.currentTimeMillis();
	}

	public void setLeagueFriendlyLock(Date leagueFriendlyLock) { Paper.book().write("leagueFriendlyLock", leagueFriendlyLock); }
	public void setLeagueTournamentLock(Date leagueTournamentLock) { Paper.book().write("leagueTournamentLock", leagueTournamentLock); }
	
	/**
	 * Values below 10 are raised to 10; fans are counted only above 50, so 50 gives 0 fans and 51
	 * gives 51.
	 */
	public void setTrafficAmount(int trafficAmount) {
		if (trafficAmount<MIN_TRAFFIC_AMOUNT) trafficAmount=MIN_TRAFFIC_AMOUNT;
		this.trafficAmount = trafficAmount;
		this.fansAmount = trafficAmount>50?trafficAmount:0;
	}

	public void setUnreadMessagesCount(int unreadMessagesCount) {
		this.unreadMessagesCount = unreadMessagesCount;
    	Log.d("KiO", "unread messages count = "+unreadMessagesCount);
	}

	/**
	 * Stores server minus local time; e.g. server 1000500 and local 1000000 give +500 ms, which
	 * toServerTimestamp adds back.
	 */
	public void notifyServerTimestamp(long timestamp) {
		serverTimeDiff = timestamp-System.currentTimeMillis();
	}

	/** Called to reset the number of unread messages. */
	public void resetUnreadMessagesCount() { unreadMessagesCount = 0;}

	public void sendNextResultToWearable() {
		sendNextResultToWearable = true;
	}

	/**
	 * Reading consumes the flag: only the first call after notifyChallengeUpdated returns true, so
	 * one screen refresh sees each update.
	 */
	public boolean isChallengeUpdated() {
		if (challengeUpdated) {
			challengeUpdated = false;
			return true;
		}
		return false;
	}

	/**
	 * Notify that challenge data has changed, so it shall be updated on screens
	 */
	public void notifyChallengeUpdated() { this.challengeUpdated = true; }

	public boolean isSendNextResultToWearable() {
		return sendNextResultToWearable;
	}

	public void sentResultToWearable() {
		sendNextResultToWearable = false;
	}

	public boolean trainingPossible(Team team) {
		return getNextTrainingPossibleInMatches(team)<=0;
	}
}
