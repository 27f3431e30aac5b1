package de.elvevio.android.kickitout.game;

import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.model.TeamBuddy;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The team's buddies (loaded when asked for), the ones checked in a selection (e.g. the invitees
 * of a tournament), and the teams invited as buddies during this run.
 */
public class BuddiesCache extends CacheableObjectHolder<List<TeamBuddy>> {

	private static final BuddiesCache instance = new BuddiesCache();

	/**
	 * Integer elements: remove(Integer.valueOf(id)) removes by value, but remove(int) removes by
	 * index.
	 */
	private final List<Integer> checkedBuddies = new ArrayList<Integer>();
	/**
	 * Long elements: contains with a boxed Integer never matches, so ids must be passed as long.
	 */
	private final Set<Long> invitedAsBuddy = new HashSet<Long>();
	private int maxCheckCount;

	public static BuddiesCache getInstance() {
		return instance;
	}

	@Override
	protected List<TeamBuddy> fetchObject() {
		// Page 0 of the buddy list.
		return TeamCsvWebservice.getInstance().getBuddies(LoginTokenProvider.get(), 0);
	}

	public TeamBuddy findBuddyById(int teamId) {
		// get() may fetch from the server, so this may block.
		for (TeamBuddy b : get()) {
			if (b.getBuddyId() == teamId) return b;
		}
		return null;
	}

	public List<TeamBuddy> getBuddies() {
		return get();
	}

	/**
	 * The list itself, so the selection can be changed through it.
	 */
	public List<Integer> getCheckedBuddies() {
		return checkedBuddies;
	}

	/**
	 * The buddies whose team infos are known, fetching the missing ones on the calling thread.
	 */
	public List<TeamBuddy> getFilledBuddies() {
		List<TeamBuddy> filled = new ArrayList<TeamBuddy>();
		for (TeamBuddy b : get()) {
			// getTeamNow may ask the server for each buddy, so keep this off the UI thread.
			if (TeamsCache.getInstance().getTeamNow(b.getBuddyId()) != null) filled.add(b);
		}
		return filled;
	}

	public int getMaxCheckCount() {
		return maxCheckCount;
	}

	public boolean hasBuddy(int teamId) {
		return findBuddyById(teamId) != null;
	}

	public boolean hasInvitedAsBuddy(long teamId) {
		return invitedAsBuddy.contains(teamId);
	}

	public boolean isBuddyChecked(int teamId) {
		return checkedBuddies.contains(teamId);
	}

	public void notifyInvitedAsBuddy(long teamId) {
		invitedAsBuddy.add(teamId);
	}

	/**
	 * Removes, on the server too, the buddies whose team no longer exists.
	 */
	public void removeInactiveBuddies() {
		List<TeamBuddy> active = new ArrayList<TeamBuddy>();
		for (TeamBuddy b : get()) {
			if (TeamsCache.getInstance().getTeamNow(b.getBuddyId()) != null) {
				active.add(b);
			} else {
				// One server request for each buddy that is removed.
				TeamCsvWebservice.getInstance().removeBuddy(LoginTokenProvider.get(), b.getBuddyId());
			}
		}
		// Set directly, without touching the fetch time or token, so the trimmed list lasts until
		// the normal expiry.
		object = active;
	}

	/**
	 * How many buddies a selection may hold (see getMaxCheckCount).
	 */
	public void setMaxCheckCount(int maxCheckCount) {
		// 0 until set.
		this.maxCheckCount = maxCheckCount;
	}

	public void updateBuddiesFromServer() {
		update();
	}
}
