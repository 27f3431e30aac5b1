/*
 * Caches the team's challenges through CacheableObjectHolder, so get() fetches again after the age
 * limit or a login change. getFirstActiveChallenge only reads what is already cached.
 */
package de.elvevio.android.kickitout.game;

import android.text.TextUtils;

import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.model.Challenge;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;

import java.util.ArrayList;
import java.util.List;

/**
 * The team's challenges.
 */
public class ChallengesHolder extends CacheableObjectHolder<List<Challenge>> {

	private static final ChallengesHolder instance = new ChallengesHolder();

	public static ChallengesHolder getInstance() {
		return instance;
	}

	@Override
	protected List<Challenge> fetchObject() {
		String loginToken = LoginTokenProvider.get();
		// Without a login token, an empty list is cached instead of asking the server, so readers
		// get no challenges rather than null.
		if (TextUtils.isEmpty(loginToken)) return new ArrayList<Challenge>();
		return TeamCsvWebservice.getInstance().getChallenges(loginToken);
	}

	/**
	 * The first cached challenge whose value has not reached its target yet; never fetches.
	 */
	public Challenge getFirstActiveChallenge() {
		List<Challenge> challenges = getCached();
		if (challenges == null) return null;
		for (Challenge c : challenges) {
			// Example: value 3 with target 5 is active; value 5 with target 5 is not.
			if (c.getValue() < c.getTarget()) return c;
		}
		return null;
	}
}
