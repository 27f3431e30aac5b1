/*
 * Turns each internal event message into a reaction on the given activity: opening a screen,
 * showing a dialog or warning, or collecting a text for one info toast at the end. It also keeps
 * static state that every screen shares: the list behind the main menu's event box, and two
 * timestamps. notifyLastSentPing stamps the time a ping goes out, and a PING event stamps its
 * arrival, so the pair measures one round trip.
 */
package de.elvevio.android.kickitout.game;

import android.content.Intent;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.BeforeMatchActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.model.Message;
import de.elvevio.android.kickitout.model.ShownEvent;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.tools.DialogTools;

import java.util.ArrayList;
import java.util.List;

/**
 * What the phone screens do with an internal event (TabletActivity shows them in its own event
 * box), and the times of the ping round trip that checks the event listener.
 */
public class NotificationHandler {

	/**
	 * getShownEvents hands out this list itself, not a copy, so every caller sees and changes the
	 * same list.
	 */
	private static final List<ShownEvent> shownEvents = new ArrayList<ShownEvent>();
	/**
	 * Both stay 0 until the first ping, so timeSinceLastSentPing before any notifyLastSentPing
	 * returns the whole current epoch time in ms.
	 */
	private static long lastReceivedPing = 0;
	private static long lastSentPing = 0;

	public static long getLastReceivedPing() {
		return lastReceivedPing;
	}

	/**
	 * The events of the main menu's event box.
	 */
	public static List<ShownEvent> getShownEvents() {
		return shownEvents;
	}

	/**
	 * Runs on the UI thread.
	 */
	public static void handleNotificationMessage(BaseKickitoutActivity activity, Message msg) {
		// Cases that show their own dialog leave this null; only the cases that set it end in the
		// toast below.
		String info = null;
		switch (msg.what) {
		case PING:
			lastReceivedPing = System.currentTimeMillis();
			break;
		case GOTO_BEFORE_MATCH:
			// Keeps a second BeforeMatchActivity from being stacked when that screen is already in
			// front.
			if (!(activity instanceof BeforeMatchActivity)) {
				activity.startActivity(new Intent(activity, BeforeMatchActivity.class));
			}
			break;
		case GOTO_MATCH_RESULT:
			// Without a match id (the match could not be loaded) there is nothing to show.
			if (msg.obj != null && !"null".equalsIgnoreCase(msg.obj.toString())) {
				activity.showMatch(Long.parseLong(msg.obj.toString()), false);
			}
			break;
		case BUDDY_FRIENDLY:
			// arg1 carries the buddy's team id; only the cache is asked, so no invitation shows
			// for a team that is not cached.
			Team buddy = TeamsCache.getInstance().getCachedTeam(msg.arg1);
			if (buddy != null) DialogTools.showBuddyInvitation(activity, buddy, false);
			break;
		case WARN_SQUAD_INVALID:
			DialogTools.showWarning(activity, activity.getString(R.string.no_match_because_squad_invalid));
			break;
		case WARN_TOURNAMENT_CANCELLED:
			DialogTools.showWarning(activity, activity.getString(R.string.tournament_cancelled_text));
			break;
		case MATCH_PLAYER_Q_EXCEEDED:
			// The warning is shown only while a tournament is running.
			if (TournamentState.getInstance().getCurrentTournament() != null) {
				DialogTools.showWarning(activity, activity.getString(R.string.unhapppy_with_player_q));
			}
			break;
		case NO_FRIENDLY_OPPONENT:
			DialogTools.showWarning(activity, activity.getString(R.string.no_friendly_opponent));
			break;
		case SHOW_TOURNAMENT_LOCK:
			// "$m" in the text becomes the lock minutes from GameState, e.g. 30 gives "30" in its
			// place.
			DialogTools.showWarning(activity, activity.getString(R.string.event_tournament_lock)
					.replace("$m", Integer.toString(GameState.getInstance().getLeagueTournamentLockMinutes())));
			break;
		case SHOW_FRIENDLY_LOCK:
			DialogTools.showWarning(activity, activity.getString(R.string.event_friendly_lock)
					.replace("$m", Integer.toString(GameState.getInstance().getLeagueFriendlyLockMinutes())));
			break;
		case FRIENDLY_OFFER_DENIED:
			DialogTools.showDialog(activity, R.string.stadiums_dialog_adv_got_denied, R.drawable.refusal);
			break;
		case NEW_MULTIPLE_ITEMS:
			DialogTools.showSurprisePackContent(activity, msg.obj.toString());
			break;
		case LEVEL_UP:
			DialogTools.showLevelUpDialog(activity, Integer.parseInt(msg.obj.toString()));
			break;
		case CHALLENGE_SUCCESS:
			DialogTools.showChallengeSuccessDialog(activity, msg.obj.toString());
			break;
		case COACH_ACTION:
			// The description string is looked up by a composed name, e.g. obj "Shout" gives
			// "coachaction_shout_descr".
			info = activity.getString("coachaction_" + msg.obj.toString().toLowerCase() + "_descr");
			break;
		case CONSUMED_ENERGYDRINK:
		case CONSUMED_ENERGYDRINK_XXL:
			info = activity.getString(R.string.coach_action_energydrink_descr);
			break;
		case PLAYER_HAIRDRESSER:
			info = activity.getString(R.string.event_hairdresser);
			break;
		case CRYSTAL_BALL:
			// the player's id, the Q that he can reach and its player class
			String[] ball = msg.obj.toString().toLowerCase().split(",");
			// After lowercasing, index 1 is parsed as the Q and index 2 is passed on as text, e.g.
			// "12,85,A" gives 85 and "a"; index 0 is not used here.
			DialogTools.showDialogWithWildcard(activity, R.string.crystal_ball_result, R.drawable.crystal_ball, Integer.parseInt(ball[1]), ball[2]);
			break;
		case WON_CLAN_DUEL:
			info = activity.getString(R.string.clan_duel_won);
			break;
		default:
			break;
		}
		if (info != null) {
			DialogTools.showInfoToast(activity, activity.getString(R.string.notification_title), info);
		}
	}

	public static void notifyLastSentPing() {
		lastSentPing = System.currentTimeMillis();
	}

	/**
	 * The result is in ms.
	 */
	public static long timeSinceLastSentPing() {
		return System.currentTimeMillis() - lastSentPing;
	}
}
