package de.elvevio.android.kickitout.game;

import android.text.TextUtils;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.model.KioNews;
import de.elvevio.android.kickitout.model.Match;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.Scenario;
import de.elvevio.android.kickitout.model.Side;
import de.elvevio.android.kickitout.model.Special;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.model.TeamInfo;
import de.elvevio.android.kickitout.model.Tournament;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gathers the entries of the team info box (see TeamInfoViewProvider for how each kind of
 * object is shown and what a click on it does).
 */
public class TeamInfoManager {

	/** days of specials asked for */
	private static final int SPECIALS_DAYS = 10;

	/**
	 * Set by each constructor, so getInstance returns the manager made last; it is null before the
	 * first one.
	 */
	private static TeamInfoManager instance;

	private final GameState gameState;
	private final TournamentState tournamentState;
	private final BaseKickitoutActivity activity;

	public TeamInfoManager(GameState gameState, TournamentState tournamentState, BaseKickitoutActivity activity) {
		this.gameState = gameState;
		this.tournamentState = tournamentState;
		this.activity = activity;
		instance = this;
	}

	/**
	 * The manager made last.
	 */
	public static TeamInfoManager getInstance() {
		return instance;
	}

	/**
	 * Runs off the UI thread: the next match, the current tournament, unread messages, new buddy
	 * chats, specials, news and the best player. force reloads the news.
	 */
	public List<TeamInfo> gatherTeamInfos(Team team, boolean force) {
		List<TeamInfo> infos = new ArrayList<TeamInfo>();
		Match match = gameState.getCurrentMatch();
		// A current match that is already played is left out.
		if (match != null && !match.isPlayed()) {
			infos.add(new TeamInfo("", match, match.getId()));
		}
		Tournament tournament = tournamentState.getCurrentTournament();
		if (tournament != null) {
			infos.add(new TeamInfo(tournament.getName(), tournament, tournament.getId()));
		}
		int unread = gameState.getUnreadMessagesCount();
		if (unread > 0) {
			// $n in the text is replaced by the count of unread messages.
			infos.add(new TeamInfo(activity.getString(R.string.new_message_event).replace("$n", Integer.toString(unread)),
					R.drawable.streetfighter_mail, 0));
		}
		for (Long buddyId : gameState.getNewBuddyChats()) {
			// getCachedTeam never fetches, so a buddy not cached yet shows with an empty name.
			Team buddy = TeamsCache.getInstance().getCachedTeam(buddyId);
			infos.add(new TeamInfo(buddy == null ? "" : buddy.getName(), R.drawable.forum, buddyId));
		}
		String loginToken = LoginTokenProvider.get();
		// Without a login token no specials are asked for.
		if (!TextUtils.isEmpty(loginToken)) {
			for (Special special : TeamCsvWebservice.getInstance().getSpecials(loginToken, SPECIALS_DAYS)) {
				if (special.isCurrentlyActive() || special.isUpcoming()) {
					infos.add(new TeamInfo(special.getDescription(), special, 0));
				}
			}
		}
		// With force the news are updated on this thread before they are read.
		if (force) KioNewsHolder.getInstance().update();
		for (KioNews news : KioNewsHolder.getInstance().get()) {
			infos.add(new TeamInfo(news.getTitle(), news, 0));
		}
		Player best = MyPlayersHolder.getInstance().getBestPlayer();
		if (best != null) {
			infos.add(new TeamInfo(best.getName(), best, best.getId()));
		}
		return infos;
	}

	/**
	 * The opponent in the given round of the current tournament, the team playing on the other
	 * side than the given one; a team named "?" when that round has no match of the team yet.
	 */
	public Team getNextOpponent(Team team, int round, Side side, Scenario scenario) {
		// Only matches of the given round count; side says which column holds the own team.
		for (Match m : tournamentState.getCurrentTournamentMatches()) {
			if (m.getRound() != round) continue;
			int opponentId = side == Side.TEAM1 ? m.getTeam2Id() : m.getTeam1Id();
			int ownId = side == Side.TEAM1 ? m.getTeam1Id() : m.getTeam2Id();
			if (ownId == team.getId()) {
				// getTeamNow may ask the server on the calling thread.
				Team opponent = TeamsCache.getInstance().getTeamNow(opponentId);
				// When the server does not know the opponent either, the search goes on with the
				// next match.
				if (opponent != null) return opponent;
			}
		}
		// A fresh placeholder each call; its id 0 is never fetched by TeamsCache, which skips ids
		// below 1.
		Map<String, String> unknown = new HashMap<String, String>();
		unknown.put("id", "0");
		unknown.put("name", "?");
		return new Team(unknown);
	}
}
