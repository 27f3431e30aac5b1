/*
 * Turns server push events, each an event name plus a text detail, into local state changes and UI
 * messages. handleNotification compares the name against a fixed set of literals. A matching
 * branch refreshes holders and caches, updates GameState or TournamentState, posts status-bar
 * notifications and enqueues EventType messages on the EventMessageQueue for the UI to consume.
 * Details carry numbers or comma-separated fields that are parsed inline without guards, so an
 * unparsable number throws out of the method. Server fetch failures are mostly caught, so the
 * event still reaches the UI with whatever state is cached.
 */
package de.elvevio.android.kickitout.game;

import android.text.TextUtils;
import android.util.Log;

import de.elvevio.android.kickitout.KickItOutApplication;
import de.elvevio.android.kickitout.LeaguesActivity;
import de.elvevio.android.kickitout.MainMenuActivity;
import de.elvevio.android.kickitout.MatchResultActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.model.Challenge;
import de.elvevio.android.kickitout.model.Match;
import de.elvevio.android.kickitout.model.Message;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.model.Tournament;
import de.elvevio.android.kickitout.webservice.AgbNotAcceptedException;
import de.elvevio.android.kickitout.webservice.ClientOutdatedException;
import de.elvevio.android.kickitout.webservice.MatchCsvWebservice;
import de.elvevio.android.kickitout.webservice.TeamBannedException;
import de.elvevio.android.kickitout.webservice.TournamentCsvWebservice;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.FaceBitmapProducer;
import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.transport.ImageDownloader;

import java.util.Date;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Keeps no state of its own apart from the shared instance; every value it reads or writes lives
 * in the application and holder singletons it calls.
 */
public class EventProcessor implements NotificationConsumer {

	private static final String LOG_TAG = "KiO/EventPrcr";

	/**
	 * Created lazily on the first getInstance call and reused afterwards.
	 */
	private static EventProcessor instance;

	public EventProcessor() {}

	/**
	 * A count below 11 from countSetupPlayers posts the invalid-squad notification. A count of 11
	 * or more does nothing, and this method never removes a notification posted earlier.
	 */
	private void checkSetup() {
		if (MyPlayersHolder.getInstance().countSetupPlayers() < 11)
			sendSquadInvalidNotification();
	}

	/**
	 * Synchronized so that two threads calling at the same time cannot each create an instance.
	 */
	public static synchronized EventProcessor getInstance() {
		if (instance == null) {
			instance = new EventProcessor();
		}
		return instance;
	}

	/**
	 * Resolves string resources through the application instance, so it works without an activity
	 * context.
	 */
	private String getString(int resId) {
		return KickItOutApplication.getInstance().getString(resId);
	}

	/**
	 * Shared by checkSetup and the SQUAD_INVALID branch, so both post the same notification
	 * pointing at MainMenuActivity.
	 */
	private void sendSquadInvalidNotification() {
		KickItOutApplication.getInstance().displayStatusBarNotification(
				MainMenuActivity.class,
				R.drawable.status_squad_invalid,
				R.string.status_squad_invalid,
				0,
				0);
	}

	/**
	 * Synchronized, so events are handled one at a time on this instance. The branches are
	 * independent ifs rather than else-ifs: every literal is compared in turn, and each names a
	 * distinct event, so at most one branch does work. The tournament lookup in the middle runs
	 * for every event.
	 */
	@Override
	public synchronized void handleNotification(String eventName,
			String eventDetail) {
		Log.i(LOG_TAG, "incoming event: " + eventName + " - " + eventDetail);

		// There is no return after this branch, but none of the later comparisons can match this
		// name.
		if ("SERVER_MAINTENANCE".equals(eventName)) {
			Log.d(LOG_TAG, "sending GOTO_WAIT_FOR_SERVER");
			EventMessageQueue.getInstance().enqueue(
					EventType.GOTO_WAIT_FOR_SERVER);
		}
		
		if ("FOUND_FRIENDLY_OPPONENT"
				.equals(eventName)) {
			// we want to play friendly mode and found an opponent
			long matchId = Long.parseLong(eventDetail);
			// Stays null when the fetch fails, which sends control to the error log below instead
			// of the match start.
			Match match = null;
			try {
				// try to get the match
				match = MatchCsvWebservice.getInstance().get(matchId, false,
						true);
			} catch (ConnectivityException e) {
				Log.d("KiO", "could not load match " + matchId);
			}
			if (match != null) {
				// The match is stored before the UI is woken and routed, so the pre-match screen
				// can find it in GameState.
				GameState.getInstance().setCurrentMatch(match);

				// start the match up if app is running
				KickItOutApplication.getInstance().getEventListener()
						.notifyAnyUserAction();

				Log.d(LOG_TAG, "sending GOTO_BEFORE_MATCH");
				EventMessageQueue.getInstance().enqueue(
						EventType.GOTO_BEFORE_MATCH);
			} else {
				Log.e("notification",
						"no match found for id " + matchId);
			}
		}
		if ("NO_FRIENDLY_OPPONENT"
				.equals(eventName)) {
			// set state to reflect that the friendly offer is not active
			// any more
			Log.d(LOG_TAG, "sending NO_FRIENDLY_OPPONENT");
			// Both flags are cleared before the messages are enqueued, so UI code reacting to them
			// reads the inactive offer.
			GameState.getInstance().setCurrentMatch(null);
			GameState.getInstance().setCurrentlyOfferingFriendly(false);
			Log.d(LOG_TAG, "sending UPDATE_NOTIFICATION_INFO");
			EventMessageQueue.getInstance().enqueue(
					EventType.UPDATE_NOTIFICATION_INFO);
			EventMessageQueue.getInstance().enqueue(
					EventType.NO_FRIENDLY_OPPONENT);
		}
		if ("LEAGUE_TOURNAMENT_LOCK"
				.equals(eventName)) {
			// The detail is a length in minutes. Unlike the friendly lock, this path neither calls
			// ensureActive nor posts a status-bar notification.
			startLeagueTournamentLock(Integer.parseInt(eventDetail));
			Log.d(LOG_TAG, "sending LEAGUE_TOURNAMENT_LOCK");
			EventMessageQueue.getInstance().enqueue(
					EventType.SHOW_TOURNAMENT_LOCK);
		}
		if ("LEAGUE_FRIENDLY_LOCK".equals(eventName)) {
			// The same minute count sets the lock end and is passed to ensureActive on the event
			// listener.
			int minutes = Integer.parseInt(eventDetail);
			startLeagueFriendlyLock(minutes);
			KickItOutApplication.getInstance().getEventListener()
					.ensureActive(minutes);
			Log.d(LOG_TAG, "sending LEAGUE_FRIENDLY_LOCK");
			EventMessageQueue.getInstance().enqueue(
					EventType.SHOW_FRIENDLY_LOCK);
		}
		if ("CHALLENGE_COMPLETED".equals(eventName)) {
			// reset and update
			try {
				// The order is reset, then players, then challenges. If the player update throws,
				// the challenge update is skipped, but the inventory refresh and both messages
				// below still happen.
				ChallengesHolder.getInstance().reset();
				MyPlayersHolder.getInstance().update();
				ChallengesHolder.getInstance().update();
			} catch (ConnectivityException e) {
				Log.d(LOG_TAG, "could not update challenge or players");
			}
			CachedInventory.getInstance().updateInventoryFromServer();
			Log.d(LOG_TAG, "sending CHALLENGE_COMPLETED");
			EventMessageQueue.getInstance().enqueue(
					EventType.CHALLENGE_UPDATED);
			// The raw detail is forwarded to the UI along with the success message.
			EventMessageQueue.getInstance().enqueue(
					EventType.CHALLENGE_SUCCESS, eventDetail);
		}
		// get current tournament, if available
		Tournament currentTournament = TournamentState.getInstance()
				.getCurrentTournament();
		// currentTournament was read before this check for every event; the TOURNAMENT_CANCEL and
		// BUDDY_FRIENDLY branches below use the same value.
		if ("TOURNAMENT_START".equals(eventName)) {
			int tourneyId = Integer.parseInt(eventDetail);
			// Re-enters when no tournament is current or the current one has a different id, then
			// re-reads it. It stays null when the tournament is already played or cancelled, or
			// when the fetch fails, and then the bracket update is skipped.
			if (currentTournament == null
					|| currentTournament.getId() != tourneyId) {
				Log.d(LOG_TAG, "reentering tournament " + tourneyId);
				reEnterTournament(tourneyId);
				currentTournament = TournamentState.getInstance()
						.getCurrentTournament();
			}
			// time to update the bracket
			if (currentTournament != null) {
				List<Match> matches;
				// Any of the four caught exceptions abandons the remaining steps silently. Matches
				// stored before the failure remain stored.
				try {
					Log.d(LOG_TAG, "fetching tournament matches for "
							+ tourneyId);
					matches = TournamentCsvWebservice.getInstance()
							.getTournamentMatches(tourneyId, true);
					TournamentState.getInstance().setCurrentTournamentMatches(
							matches);
					// The countdown is zeroed only when the server returns at least one match; an
					// empty list keeps it running.
					if (matches.size() > 0)
						currentTournament.setCountdown(0);
					// and share the news if player is part of the pairing
					TournamentState.getInstance().startTournamentMatch(
							MyTeamHolder.getInstance().getTeam().getId());
					// The current match is read after startTournamentMatch, so whatever that call
					// leaves in GameState decides whether the UI is sent to the pre-match screen.
					Match currentMatch = GameState.getInstance()
							.getCurrentMatch();
					if (currentMatch != null) {
						EventMessageQueue.getInstance().enqueue(
								EventType.GOTO_BEFORE_MATCH);
						KickItOutApplication.getInstance().getEventListener()
								.notifyAnyUserAction();
						// Vibration happens only in the first round, while the stadium sound plays
						// in every round.
						if (currentMatch.getRound() == 1) {
							// first round
							KickItOutApplication.getInstance().vibrate();
						}
						KickItOutApplication.getInstance().playSound(
								R.raw.stadium);
					} else {
						Log.d("KiO",
								"got tournament start but no match with our teamId found");
					}
				} catch (ConnectivityException e) {
					// fine, keep countdown then
				} catch (ClientOutdatedException e) {}
				catch (TeamBannedException e) {}
				catch (AgbNotAcceptedException e) {}
			}
		}
		if ("LEAGUE_MATCH_START".equals(eventName)) {
			// got to specific match here!
			int matchId = Integer.parseInt(eventDetail);
			// Built from the match id and enqueued even when the fetch failed, so the UI is still
			// routed to the match and must load it itself.
			Message m = new Message(EventType.GOTO_BEFORE_MATCH, matchId);
			// A repeated start for the match that is already current does nothing at all.
			if (!GameState.getInstance().isCurrentMatchId(matchId)) {
				// we have a new match
				try {
					// If this fetch throws, the wake-up, vibration and sound are skipped, but the
					// message below is still sent.
					makeMatchCurrent(matchId);
					// if app is running
					KickItOutApplication.getInstance().getEventListener()
							.notifyAnyUserAction();
					KickItOutApplication.getInstance().vibrate();
					KickItOutApplication.getInstance().playSound(
							R.raw.stadium);
				} catch (ConnectivityException e) {
					// user has to do it manually
				}
				Log.d(LOG_TAG, "League match start - sending GOTO_BEFORE_MATCH");
				EventMessageQueue.getInstance().enqueue(m);
			}
		}
		if ("ACHIEVEMENT".equals(eventName)) {
			Log.d(LOG_TAG, "Incoming ACHIEVEMENT event: " + eventDetail);
			// Enqueued before the achievement refresh, so the UI gets the event even when that
			// update fails.
			EventMessageQueue.getInstance().enqueue(EventType.ACHIEVEMENT,
					eventDetail);
			try {
				AchievementsHolder.getInstance().update();
			} catch (ConnectivityException e) {}
		}
		if ("SQUAD_INVALID".equals(eventName)) {
			Log.d(LOG_TAG, "sending WARN_SQUAD_INVALID");
			EventMessageQueue.getInstance().enqueue(
					EventType.WARN_SQUAD_INVALID);
			// Raises both the in-app warning and the status-bar notification.
			sendSquadInvalidNotification();
		}
		if ("MATCH_PLAYER_Q_EXCEEDED"
				.equals(eventName)) {
			Log.d(LOG_TAG, "sending MATCH_PLAYER_Q_EXCEEDED");
			EventMessageQueue.getInstance().enqueue(
					EventType.MATCH_PLAYER_Q_EXCEEDED);
		}
		if ("CHALLENGE_PROGRESS".equals(eventName)) {
			Log.d(LOG_TAG, "Incoming CHALLENGE_PROGRESS event: " + eventDetail);
			// The detail is "id,value,complete". For example, "7,3,4" gives 100*3/4 = 75 percent.
			// Integer division truncates, so "7,2,3" gives 66.
			TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(
					',');
			splitter.setString(eventDetail);
			int id = Integer.valueOf(splitter.next());
			int value = Integer.valueOf(splitter.next());
			int complete = Integer.valueOf(splitter.next());
			Challenge challenge = ChallengesHolder.getInstance()
					.getFirstActiveChallenge();
			// Only the first active challenge is updated, and only when its id matches; the
			// progress and update messages are sent in either case.
			if (challenge != null && challenge.getId() == id)
				challenge.setValue(value);
			EventMessageQueue.getInstance().enqueue(
					EventType.CHALLENGE_PROGRESS, (100 * value / complete));
			EventMessageQueue.getInstance().enqueue(
					EventType.CHALLENGE_UPDATED);
		}
		if ("TOURNAMENT_CANCEL".equals(eventName)) {
			// Without a known current tournament the cancel is ignored and the UI gets no warning.
			if (currentTournament != null) {
				currentTournament.cancel();
				TournamentState.getInstance().setCurrentTournament(null);
				EventMessageQueue.getInstance().enqueue(
						EventType.WARN_TOURNAMENT_CANCELLED);
			}
		}
		if ("BUDDY_FRIENDLY".equals(eventName)) {
			// The invitation is dropped silently while a friendly lock has minutes left or while a
			// tournament is current.
			if (GameState.getInstance().getLeagueFriendlyLockMinutes() == 0
					&& currentTournament == null) {
				int buddyTeamId = Integer.parseInt(eventDetail);
				Log.d(LOG_TAG, "Incoming BUDDY_FRIENDLY from team "
						+ buddyTeamId);
				Team buddy = TeamsCache.getInstance().getTeamNow(buddyTeamId);
				EventMessageQueue.getInstance().enqueue(
						EventType.BUDDY_FRIENDLY, buddyTeamId);
				if (KickItOutApplication.getInstance().hasWearable()) {
					// The notification is posted only when a wearable is present, and "$n" in the
					// resource text is replaced by the buddy team's name.
					KickItOutApplication.getInstance()
							.displayStatusBarNotification(
									MainMenuActivity.class,
									R.drawable.status_buddy_friendly,
									getString(
											R.string.msg_buddy_friendly_challenge)
											.replace("$n", buddy.getName()),
									"play_buddy",
									buddyTeamId, 0, 0);
				}
			}
		}
		if ("WON_CLAN_DUEL".equals(eventName)) {
			Log.i(LOG_TAG, "received WON_CLAN_DUEL");
			EventMessageQueue.getInstance().enqueue(EventType.WON_CLAN_DUEL);
		}
		if ("TOURNAMENT_DROPOUT".equals(eventName)) {
			Log.d(LOG_TAG, "received TOURNAMENT_DROPOUT");
			// The dropout flag is set first, then a generic UI refresh is requested.
			TournamentState.getInstance().setDropoutStatus(true);
			EventMessageQueue.getInstance().enqueue(EventType.UPDATE_UI);
		}
		if ("RELOAD_BUDDIES".equals(eventName)) {
			// The buddy cache is refreshed before the UI is told to reload buddies.
			BuddiesCache.getInstance().updateBuddiesFromServer();
			Log.d(LOG_TAG, "sending to UI RELOAD_BUDDIES");
			EventMessageQueue.getInstance().enqueue(EventType.RELOAD_BUDDIES);
		}
		if ("MATCH_PLAYED".equals(eventName)) {
			long matchId = Long.parseLong(eventDetail);
			// Guards against handling the same result twice: a repeated MATCH_PLAYED for a match
			// already shown only logs a warning.
			if (!GameState.getInstance().isMatchShown(matchId)) {
				try {
					Match match = makeMatchCurrent(matchId);
					// makeMatchCurrent returns null when the match cannot be loaded, and then it is
					// handled like a match not yet played.
					if (match != null && match.isPlayed()) {
						Log.i(LOG_TAG, "match played: " + matchId);
						// Clears the friendly-offer flag, because the offer ended with this played
						// match.
						GameState.getInstance().setCurrentlyOfferingFriendly(
								false);
						// The match goes into the history before team, transactions and table
						// caches are invalidated.
						MatchHistoryHolder.insertMatch(match);
						// once a match is played, team, transactions and
						// table need to be updated
						MyTeamHolder.getInstance().expire();
						TransactionsHolder.getInstance().reset();
						TableHolder.getInstance().reset();
						// tell the UI and show results
						EventMessageQueue.getInstance().enqueue(
								EventType.GOTO_MATCH_RESULT, eventDetail);
						// reset the traffic amount according to new match
						GameState.getInstance().setTrafficAmount(0);
						// Sets the launcher icon badge to 1 through ShortcutBadger, whatever it
						// showed before.
						ShortcutBadger.applyCount(KickItOutApplication.getInstance().getContext(), 1);
						// The result is marked as sent before the notification is built. A league
						// match with this flag set leads to two notification calls: this one and
						// the league one below.
						if (GameState.getInstance()
								.isSendNextResultToWearable()) {
							GameState.getInstance().sentResultToWearable();
							// put notification with result in the status bar
							Team team1 = TeamsCache.getInstance().getTeamNow(
									match.getTeam1Id());
							Team team2 = TeamsCache.getInstance().getTeamNow(
									match.getTeam2Id());
							KickItOutApplication
									.getInstance()
									.displayStatusBarNotification(
											MatchResultActivity.class,
											2131231872,
											team1.getName()
													+ " - "
													+ team2.getName()
													+ " "
													+ match.getGoals1()
													+ ":"
													+ match.getGoals2(),
											"show_match",
											match.getId(),
											0,
											System.currentTimeMillis() + 60000);
						}
						// League results always get a status-bar notification. The last argument
						// is a time 60000 ms after now, in the same form as in the wearable
						// branch.
						if (match.isLeague()) {
							// put notification with result in the status bar
							Team team1 = TeamsCache.getInstance().getTeamNow(
									match.getTeam1Id());
							Team team2 = TeamsCache.getInstance().getTeamNow(
									match.getTeam2Id());
							KickItOutApplication
									.getInstance()
									.displayStatusBarNotification(
											MatchResultActivity.class,
											R.drawable.status_match_result,
											team1.getName()
													+ " - "
													+ team2.getName()
													+ " "
													+ match.getGoals1()
													+ ":"
													+ match.getGoals2(),
											"show_match",
											match.getId(),
											0,
											System.currentTimeMillis() + 60000);
						}
					} else {
						// strange!
						Log.w(LOG_TAG, "match not yet played: " + matchId);
					}
				} catch (ConnectivityException e) {
					// retrieval problem
					GameState.getInstance()
							.setCurrentlyOfferingFriendly(false);
					// When the fetch fails, the UI still gets GOTO_MATCH_RESULT, but without a
					// match id in the detail. The match is then neither recorded in the history
					// nor marked as current.
					Log.i(LOG_TAG, "sending GOTO_MATCH_RESULT");
					EventMessageQueue.getInstance().enqueue(
							EventType.GOTO_MATCH_RESULT);
				}
			} else {
				// match already shown
				Log.w(LOG_TAG, "match already shown: " + matchId);
			}
		}
		if ("FORMATION_TRAINING".equals(eventName)) {
			TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(
					',');
			splitter.setString(eventDetail);
			// The detail order is "formation,teamId"; only the second field is parsed as an int.
			String formation = splitter.next();
			String teamId = splitter.next();
			Log.d(LOG_TAG, "sending FORMATION_TRAINING");
			Message m = new Message(EventType.FORMATION_TRAINING, Integer
					.parseInt(teamId), formation);
			EventMessageQueue.getInstance().enqueue(m);
		}
		if ("NEW_ITEMS".equals(eventName)) {
			// Refreshes the inventory, expires the team, then calls getTeam so the team is
			// reloaded at once. Failures of that reload are ignored, and both reload messages go
			// out anyway.
			CachedInventory.getInstance().updateInventoryFromServer();
			// this one sets the teamholder to expired so that on next load it is
			// updated
			MyTeamHolder.getInstance().expire();
			// request the new state and deliver the team to the UI handler
			// directly
			try {
				MyTeamHolder.getInstance().getTeam();
			} catch (ClientOutdatedException e) {}
			catch (ConnectivityException e) {}
			catch (TeamBannedException e) {}
			catch (AgbNotAcceptedException e) {}
			Log.d(LOG_TAG, "sending RELOAD_TEAM");
			EventMessageQueue.getInstance().enqueue(EventType.RELOAD_TEAM);
			// we have also to update the inventory dialog
			EventMessageQueue.getInstance()
					.enqueue(EventType.RELOAD_INVENTORY);
		}
		if ("RELOAD_INVENTORY".equals(eventName)) {
			// just update the inventory cache and let the inventory adapter do
			// its job
			CachedInventory.getInstance().updateInventoryFromServer();
			Log.d(LOG_TAG, "sending RELOAD_INVENTORY");
			EventMessageQueue.getInstance()
					.enqueue(EventType.RELOAD_INVENTORY);
		}
		if ("NEW_ITEM_EXT".equals(eventName)) {
			// The inventory cache is refreshed before the UI is told about the new item; the
			// detail is forwarded unparsed.
			CachedInventory.getInstance().updateInventoryFromServer();
			Log.i(LOG_TAG, "sending NEW_ITEM_EXT - " + eventDetail);
			EventMessageQueue.getInstance().enqueue(EventType.NEW_ITEM_EXT,
					eventDetail);
		}
		if ("NEW_MULTIPLE_ITEMS".equals(eventName)) {
			// Unlike NEW_ITEM_EXT, this branch refreshes no cache and only forwards the detail.
			Log.i(LOG_TAG, "sending NEW_MULTIPLE_ITEMS - " + eventDetail);
			EventMessageQueue.getInstance().enqueue(
					EventType.NEW_MULTIPLE_ITEMS, eventDetail);
		}
		if ("PLAYER_IMPROVED".equals(eventName)) {
			TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(
					',');
			splitter.setString(eventDetail);
			// The detail is "playerId,skillValue". For example, "5,80" sends player 5 with the
			// text " +1 ", then the skill-improved string, then " 80".
			int playerId = Integer.parseInt(splitter.next());
			int skillValue = Integer.parseInt(splitter.next());
			EventMessageQueue.getInstance().enqueue(
					EventType.PLAYER_IMPROVED,
					playerId,
					" +1 "
							+ getString(R.string.msg_skill_improved) + " "
							+ skillValue);
		}
		if ("PLAYER_INJURED".equals(eventName)) {
			TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(
					',');
			splitter.setString(eventDetail);
			int playerId = Integer.parseInt(splitter.next());
			// The club index is parsed to check that it is numeric, then forwarded as a string.
			int clubIndex = Integer.parseInt(splitter.next());
			EventMessageQueue.getInstance().enqueue(EventType.PLAYER_INJURED,
					playerId, "" + clubIndex);
		}
		if ("PROLONGATION".equals(eventName)) {
			TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(
					',');
			splitter.setString(eventDetail);
			// The detail is "playerId,matches". For example, "5,3" sends player 5 with the
			// contract-prolonged text followed by " +3".
			int playerId = Integer.parseInt(splitter.next());
			int prolongedMatches = Integer.parseInt(splitter.next());
			EventMessageQueue.getInstance().enqueue(
					EventType.PLAYER_PROLONGATION,
					playerId,
					getString(R.string.msg_contract_prolonged) + " +"
							+ prolongedMatches);
		}
		if ("RELOAD_SQUAD".equals(eventName)) {
			Log.d(LOG_TAG, "reloading squad by notification");
			try {
				// The squad is updated first. If that throws, nothing else runs, including
				// checkSetup and every UI message.
				MyPlayersHolder.getInstance().update();
				checkSetup();
				EventMessageQueue.getInstance().enqueue(
						EventType.REFRESH_PLAYERS);
				// check if squad has been modified by a consumable
				if ("Energydrink".equalsIgnoreCase(eventDetail))
					EventMessageQueue.getInstance().enqueue(
							EventType.CONSUMED_ENERGYDRINK);
				else if ("Energydrink_xxl"
						.equalsIgnoreCase(eventDetail))
					EventMessageQueue.getInstance().enqueue(
							EventType.CONSUMED_ENERGYDRINK_XXL);
				else if ("Training Camp"
						.equalsIgnoreCase(eventDetail))
					EventMessageQueue.getInstance().enqueue(
							EventType.CONSUMED_TRAINING_CAMP);
				else if (eventDetail.startsWith("PLAYER_BOUGHT")
						|| eventDetail.startsWith("Rookie Contract")) {
					// The detail is "label,playerId"; for example, "PLAYER_BOUGHT,42" yields 42.
					// These prefix checks are case-sensitive, unlike the equalsIgnoreCase checks
					// above.
					MyTeamHolder.getInstance().expire();
					// player was bought
					TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(
							',');
					splitter.setString(eventDetail);
					splitter.next(); // discard string
					int playerId = Integer.valueOf(splitter.next());
					// this one makes sure the image is not stale
					FaceBitmapProducer.removeFromCache(playerId);
					Log.d(LOG_TAG, "sending NEW_PLAYER - " + playerId);
					EventMessageQueue.getInstance().enqueue(
							EventType.NEW_PLAYER, Integer.toString(playerId));
				} else if (eventDetail
						.startsWith("Hairdresser")) {
					EventMessageQueue.getInstance().enqueue(
							EventType.PLAYER_HAIRDRESSER);
				}
			} catch (ConnectivityException e) {
				// ok, never mind then
			}
		}
		if ("BUDDY_INVITATION".equals(eventName)) {
			TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(
					',');
			splitter.setString(eventDetail);
			// The detail is "teamId,message". Only two tokens are read, so any text after a second
			// comma is dropped.
			int teamId = Integer.parseInt(splitter.next());
			String mesg = splitter.next();
			Log.d(LOG_TAG, "sending BUDDY_INVITATION");
			Message m = new Message(EventType.BUDDY_INVITATION, teamId, mesg);
			EventMessageQueue.getInstance().enqueue(m);
		}
		if ("PLAYER_SOLD".equals(eventName)) {
			// The raw detail is appended to the sold text. This notification passes a sound
			// resource and no match id.
			KickItOutApplication
					.getInstance()
					.displayStatusBarNotification(
							MainMenuActivity.class,
							R.drawable.status_player_sold,
							getString(R.string.msg_player_sold) + ": "
									+ eventDetail, "", 0,
							R.raw.stadium_loop, 0);
		}
		if ("PLAYER_OFFER".equals(eventName)) {
			TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(
					',');
			splitter.setString(eventDetail);
			int playerId = Integer.parseInt(splitter.next());
			// A player id of zero or less gives an empty name; otherwise the name comes from the
			// cached players.
			String playerName = playerId > 0 ? MyPlayersHolder.getInstance()
					.findCachedPlayer(playerId).getName() : "";
			// Only the text up to the next comma becomes the offer message.
			String offerMessage = splitter.next();
			KickItOutApplication
					.getInstance()
					.displayStatusBarNotification(
							MainMenuActivity.class,
							R.drawable.status_player_sold,
							getString(R.string.msg_offer_public) + ": "
									+ playerName + ", " + offerMessage, "", 0,
							R.raw.stadium_loop, 0);
		}
		if ("UPDATE_CHALLENGES".equals(eventName)) {
			// new/changed challenge available
			Log.d(LOG_TAG, "updating challenges...");
			try {
				// If the challenge update fails, GameState is not notified and no message is
				// enqueued.
				ChallengesHolder.getInstance().update();
				GameState.getInstance().notifyChallengeUpdated();
				EventMessageQueue.getInstance().enqueue(
						EventType.CHALLENGE_UPDATED);
			} catch (ConnectivityException e) {
				// server might be down
			}
		}
		if ("UPDATE_MESSAGES".equals(eventName)) {
			// new incoming message available
			Log.d(LOG_TAG, "updating messages...");
			try {
				// On failure, the unread count below comes from the cached messages.
				MessagesHolder.getInstance().update();
			} catch (ConnectivityException e) {
				// go on with the cached state
			}
			int unreadCount = MessagesHolder.getInstance().countUnreadMessages();
			// With zero unread messages, the GameState count is left as it was and no message is
			// sent.
			if (unreadCount > 0) {
				GameState.getInstance().setUnreadMessagesCount(unreadCount);
				Message m = new Message(EventType.NEW_MESSAGE, unreadCount,
						eventDetail);
				Log.d(LOG_TAG, "sending NEW_MESSAGE - " + eventDetail);
				EventMessageQueue.getInstance().enqueue(m);
			}
		}
		if ("PRESTIGE_CHANGE".equals(eventName)) {
			// Unlike MORALE_CHANGE, this branch does not expire the team holder before asking the
			// UI to reload the team.
			EventMessageQueue.getInstance().enqueue(EventType.RELOAD_TEAM,
					eventDetail);
		}
		if ("COACH_ACTION".equals(eventName)) {
			Log.d(LOG_TAG, "sending COACH_ACTION - " + eventDetail);
			EventMessageQueue.getInstance().enqueue(EventType.COACH_ACTION,
					eventDetail);
		}
		if ("OPPONENT_COACH_ACTION"
				.equals(eventName)) {
			Log.d(LOG_TAG, "sending OPPONENT_COACH_ACTION - " + eventDetail);
			EventMessageQueue.getInstance().enqueue(
					EventType.OPPONENT_COACH_ACTION, eventDetail);
		}
		if ("MORALE_CHANGE".equals(eventName)) {
			// invalidate team
			MyTeamHolder.getInstance().expire();
			// then enqueue message for UI
			TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(
					',');
			// The detail is "number,text": the first field becomes the message's integer and the
			// second its text.
			splitter.setString(eventDetail);
			Message m = new Message(EventType.MORALE_CHANGE, Integer
					.valueOf(splitter.next()), splitter.next());
			Log.d(LOG_TAG, "sending MORALE_CHANGE - " + eventDetail);
			EventMessageQueue.getInstance().enqueue(m);
		}
		if ("SEASON_FINISHED".equals(eventName)) {
			// Points the notification at LeaguesActivity rather than the main menu.
			KickItOutApplication
					.getInstance()
					.displayStatusBarNotification(
							LeaguesActivity.class,
							R.drawable.status_match_result,
							getString(R.string.mesg_new_season_available), "",
							0, 0, 0);
		}
		if ("UNLOCKED_ITEM".equals(eventName)) {
			Log.d(LOG_TAG, "sending UNLOCKED_ITEM - " + eventDetail);
			EventMessageQueue.getInstance().enqueue(
					EventType.UNLOCKED_ITEM, eventDetail);
		}
		if ("CRYSTAL_BALL".equals(eventName)) {
			Log.d(LOG_TAG, "sending CRYSTAL_BALL - " + eventDetail);
			EventMessageQueue.getInstance().enqueue(
					EventType.CRYSTAL_BALL, eventDetail);
		}
		if ("CRYSTAL_BALL_CAREER".equals(eventName)) {
			Log.d(LOG_TAG, "sending CRYSTAL_BALL_CAREER - " + eventDetail);
			EventMessageQueue.getInstance().enqueue(
					EventType.CRYSTAL_BALL_CAREER, eventDetail);
		}
		if ("BUILDING_SITE_ACCELERATED"
				.equals(eventName)) {
			Log.d(LOG_TAG, "sending BUILDING_SITE_ACCELERATED - "
					+ eventDetail);
			EventMessageQueue.getInstance().enqueue(
					EventType.BUILDING_SITE_ACCELERATED, eventDetail);
		}
		if ("PLAYER_CHANGE".equals(eventName)) {
			TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(
					',');
			splitter.setString(eventDetail);
			// Uses the same "number,text" layout as MORALE_CHANGE, but leaves the team holder
			// unexpired.
			Message m = new Message(EventType.PLAYER_CHANGE, Integer
					.valueOf(splitter.next()), splitter.next());
			Log.d(LOG_TAG, "sending PLAYER_CHANGE - " + eventDetail);
			EventMessageQueue.getInstance().enqueue(m);
		}
		if ("PURGE_EMBLEM".equals(eventName)) {
			// The detail must be a whole number of long range.
			ImageDownloader.purgeEmblemImage(Long.parseLong(eventDetail));
		}
		if ("ASLEEP".equals(eventName)) {
			// clear traffic amount and chat notifications
			GameState.getInstance().setTrafficAmount(0);
			// Both resets happen together when the client reports it is asleep.
			GameState.getInstance().clearAllNewChatMessageNotifications();
		}
		if ("NEW_CHAT_MESSAGE".equals(eventName)) {
			GameState.getInstance().notifyNewChatMessage(eventDetail);
			// A detail made only of digits is treated as a team id, and that team's info is queued
			// for caching.
			if (TextUtils.isDigitsOnly(eventDetail)) {
				// this puts team info into cache if it is not already there
				TeamsCache.getInstance().putTeamInfoIntoCacheLater(
						Long.parseLong(eventDetail));
			}
			EventMessageQueue.getInstance().enqueue(
					EventType.NEW_CHAT_MESSAGE, eventDetail);
		}
		if ("LEVEL_UP".equals(eventName)) {
			// fails on a non-numeric level
			Integer.parseInt(eventDetail);

			// The parse result is discarded. Because a non-numeric detail throws before this line,
			// no LEVEL_UP message is enqueued in that case.
			EventMessageQueue.getInstance().enqueue(EventType.LEVEL_UP,
					eventDetail);
		}
		if ("FRIENDLY_OFFER_DENIED".equals(eventName)) {
			EventMessageQueue.getInstance().enqueue(
					EventType.FRIENDLY_OFFER_DENIED, eventDetail);
			// The denial is enqueued before the buddy invitation dialog is closed.
			DialogTools.closeBuddyFriendlyInvitationDialog();
		}
		if ("PING".equals(eventName)) {
			// just forward the ping info to the UI
			EventMessageQueue.getInstance().enqueue(EventType.PING,
					eventDetail);
		}
	}


	/**
	 * Fetches with both flags true and stores the match as current only when it is non-null, then
	 * returns it, possibly null. Fetch exceptions propagate; the callers in handleNotification
	 * catch ConnectivityException. The FOUND_FRIENDLY_OPPONENT branch fetches with a false first
	 * flag and does not go through here.
	 */
	public Match makeMatchCurrent(long matchId) {
		Match match = MatchCsvWebservice.getInstance().get(matchId, true, true);
		if (match != null)
			GameState.getInstance().setCurrentMatch(match);
		return match;
	}

	/**
	 * Sets the fetched tournament as current only while it is neither played nor cancelled.
	 * Otherwise, or when the fetch fails, the current tournament is left unchanged.
	 */
	public void reEnterTournament(int tournamentId) {
		try {
			Tournament newTournament = TournamentCsvWebservice.getInstance()
					.getTournamentById(tournamentId);
			// if tournament is still pending, set it as current again
			if (!newTournament.isPlayed() && !newTournament.isCancelled()) {
				TournamentState.getInstance().setCurrentTournament(
						newTournament);
			}
		} catch (ConnectivityException e) {
		}
	}

	/**
	 * Starts the lock period for friendlies.
	 * 
	 * @param lockDuration
	 *            length of lock in minutes
	 */
	public void startLeagueFriendlyLock(int lockDuration) {
		// set the lock on
		Date currentTime = new Date();
		// Minutes become milliseconds: 30 minutes is 30*60*1000 = 1,800,000 ms. The product is
		// computed in int before it is added to the long time, so it stays exact only up to 35791
		// minutes.
		Date end = new Date(currentTime.getTime() + 1000 * 60 * lockDuration);
		// The lock end is stored first, then the user is alerted with an info sound.
		GameState.getInstance().setLeagueFriendlyLock(end);
		// alert the user
		KickItOutApplication
				.getInstance()
				.displayStatusBarNotification(MainMenuActivity.class,
						2131231872,
						R.string.noti_lock_friendly, 0,
						R.raw.info);
	}

	/**
	 * Starts the lock period for tournaments.
	 * 
	 * @param lockDuration
	 *            length of lock in minutes
	 */
	public void startLeagueTournamentLock(int lockDuration) {
		// set the lock on
		Date currentTime = new Date();
		// Uses the same end-time arithmetic as the friendly lock, but stores only the end, with no
		// notification.
		Date end = new Date(currentTime.getTime() + 1000 * 60 * lockDuration);
		GameState.getInstance().setLeagueTournamentLock(end);
	}

}
