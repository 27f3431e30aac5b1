/*
 * Plays back a finished match as a live report: a background thread walks the match's events
 * minute by minute and posts each visible change to the UI thread through the given Handler.
 * fillView binds the views and starts that thread, whose runnable turns each event into an icon
 * and HTML line via getEventInfo and appends it to the event list. When match-action animations
 * are enabled, showMatchActionAnimation schedules picture sequences on the handler and returns how
 * long the thread should sleep so the report waits for them. The runnable and its UI-thread posts
 * share state: the running score text, the report length in minutes, the freekick/penalty markers
 * and the stop flag. Prestige and payout read from the events can be fetched once the optional
 * completion callback fires.
 */
package de.elvevio.android.kickitout.ui;

import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.MyPlayersHolder;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.Match;
import de.elvevio.android.kickitout.model.MatchEvent;
import de.elvevio.android.kickitout.model.MatchEventInfo;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.view.EmblemView;
import de.elvevio.android.kickitout.webservice.PlayerCsvWebservice;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.FaceBitmapProducer;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.tools.SimpleAnimationListener;
import de.elvevio.android.tools.Tools;
import de.elvevio.android.transport.ConnectivityException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class MatchResultViewProvider extends ViewProvider {

	/**
	 * Controls three things: whether the action placeholder is visible, whether action pictures
	 * are scheduled, and whether the report thread waits for them.
	 */
	private final boolean showAnimatedMatchActions;

	/**
	 * Two stacked picture slots; most sequences put the opening scene in the first, cross-fade the
	 * second over it, then show the outcome in the first again.
	 */
	private ImageView matchActionImage1, matchActionImage2;

	/**
	 * Supplies the own team, strings, settings and emblem setup; most event texts and colours are
	 * chosen by comparing ids with activity.getTeam().
	 */
	private final BaseKickitoutActivity activity;

	private TextView tvResult;

	/**
	 * Set in fillView from the match and used to pick which team name a superstars, coach-action
	 * or penalty line shows, by comparing the event's target id with team1 and falling back to
	 * team2.
	 */
	private Team team1, team2;

	private ViewGroup matchEventContainer;

	/**
	 * Every view change is posted through this handler, because the report itself runs on a
	 * separate thread started in fillView.
	 */
	private final Handler handler;

	private View baseView;

	/**
	 * Stored by createView; addMatchEvent and addTacticalSetupButton inflate rows with it, so it
	 * must be set before the report thread posts its first row.
	 */
	private LayoutInflater inflater;

	private ProgressBar progressBar;

	private final Match match;

	/**
	 * Optional callback run on the report thread when the report ends, either normally or after a
	 * stop request, not on the UI thread.
	 */
	private Runnable displayCompleteRunnable;

	/**
	 * Read once from animation resources in the constructor; they turn picture sequences into
	 * delays and wait times for the report thread.
	 */
	private long matchactionFadeMs, matchactionSceneMs,
			matchactionFadeSlowMs;

	/**
	 * Target team id of the last freekick, or 0 for none; the next shot or goal sees it, plays a
	 * short outcome-only sequence and resets it to 0.
	 */
	private long justFreekick;

	/**
	 * Target team id of the last penalty, with the same meaning and reset as justFreekick.
	 */
	private long afterPenalty;

	/**
	 * Image resource ids picked at random with Tools.rndElem when a goal targets the own team.
	 */
	private final static int[] matchaction_goals = { 2131231734, 2131231735 };

	/**
	 * Picked at random for an own-team shot whose outcome is "amiss".
	 */
	private final static int[] matchaction_missed = { 2131231746, 2131231747 };

	/**
	 * Picked at random for an own-team shot whose outcome is "saved".
	 */
	private final static int[] matchaction_saved = { 2131231760, 2131231761, 2131231762 };
	
	// opponent goal
	private final static int[] matchaction_goals_opp = { 2131231736, 2131231737 };
	
	// opponent shot
	private final static int[] matchaction_missed_opp = { R.drawable.matchaction_opp_vict_missed_1,
		R.drawable.matchaction_opp_vict_missed_2, R.drawable.matchaction_opp_vict_missed_3 };

	/**
	 * Picked at random for an opponent shot whose outcome is "saved".
	 */
	private final static int[] matchaction_opp_shot_saved = { R.drawable.matchaction_opp_borrowed,
		R.drawable.matchaction_opp_borrowed_2};

	/**
	 * Stop flag set by stop or stopReportDisplay and checked by the report thread once per minute,
	 * after that minute's events and pause.
	 */
	boolean poisonPill;

	/**
	 * Body of the report thread, one instance per provider; each fillView call runs it again on a
	 * new thread.
	 */
	private final Runnable showMatchEventsRunnable = new Runnable() {

		@Override
		public void run() {
			// Clears the flag at the start, so each run begins unstopped and a stop request counts
			// only once the thread is past this line.
			poisonPill = false;
			// for display synchronization
			if (match.getEvents() == null || match.getEvents().isEmpty())
				return;
			// Fetches foreign players over the network on this background thread before any row is
			// built, so getPlayer can resolve their names.
			preloadPlayersForMatchEvents(match.getEvents());
			// Regular length; raised to 121 when an extra-time event appears, and since the loop
			// condition is checked on every pass, the loop then runs on to minute 121.
			minutesMax = 91;
			// events at "minute 0"
			for (final MatchEvent event : match.getEvents()) {
				// Visitor and tactics lines are shown ahead of the minute-by-minute playback.
				if (event.isVisitors() || event.isTactics()) {
					handler.post(new Runnable() { // do not block UI update
							public void run() {
								addMatchEvent(event);
							}
					});
				}
			}

			// For each minute from 0 to minutesMax inclusive, every event is scanned, so the cost
			// grows with minutes times events.
			for (int i = 0; i <= minutesMax; ++i) {

				// events at current "minute"
				for (int ei = 0; ei < match.getEvents().size(); ++ei) {
					final MatchEvent event = match.getEvents().get(ei);
					if (event.getMinute() == i) {
						// Raises the loop bound as soon as the extra-time event is reached, before
						// getEventInfo on the UI thread also sets it.
						if (event.isExtratime())
							minutesMax = 121;
						if (showAnimatedMatchActions) {
							// The returned milliseconds cover the scheduled picture sequence;
							// kickoff, for example, waits two normal fade lengths, and events
							// without pictures return 0.
							final long sleepTime = showMatchActionAnimation(event);
							try {
								Thread.sleep(sleepTime); // wait for end of
															// animation
							} catch (InterruptedException e) {
							}
						}

						// Posted after the animation's wait, so the row appears once the pictures
						// have played; an interrupt only cuts the wait short.
						handler.post(new Runnable() { // do not block UI update
						public void run() {
							addMatchEvent(event);
						}
						});
						
						// The goal overlay appears only for goals whose target id is the own team,
						// and only when the report is animated.
						if (event.isGoal()
								&& event.getTargetId() == activity.getTeam().getId()) {
							if (animated) {
								handler.post(new Runnable() { // do not block UI update
									public void run() {
										// currentResult is read when this runs on the UI thread;
										// because the handler runs posts in order, the
										// addMatchEvent posted above has already stored this
										// goal's score.
										goalEffect(getPlayer(event.getSourceId()), currentResult);
									}
									});
								try {
									// Covers the overlay's fade-in, its 2000 ms hold in
									// FadeRunnable and its fade-out; the wait happens even when
									// goalEffect returns early for an unknown player.
									Thread.sleep(3000); // wait for end of goal effect
								} catch (InterruptedException e) {
								}
							}
						}
					}
					
				}
				try {
					// slow down the end of a close game's event report
					long delay = 180;
					// currentResult is written on the UI thread by getEventInfo and read here on
					// the report thread.
					if (i > 85 && GUITools.isCloseResult(currentResult))
						delay = 300;
					
					// Captures the minute in a final copy for the posted runnable, since i keeps
					// changing.
					final int iHandler = i;
					
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Integer percent of the current length, e.g. minute 45 of 91 gives
							// 4500 / 91 = 49; at the last minute it reaches 100.
							progressBar.setProgress(iHandler * 100 / minutesMax);
						}
					});
					// Without animation there are no per-minute pauses, so the loop finishes
					// almost at once and only the action-picture waits remain.
					if (animated) 
						Thread.sleep(delay); // actually, this regulates the display speed
					// A stop skips the minute-999 events and the tactical-setup button but still
					// runs the completion callback.
					if (poisonPill) {
						if (displayCompleteRunnable != null) {
							displayCompleteRunnable.run();
						}
						return;
					}

				} catch (InterruptedException e) {
				}

			}

			// Minute 999 marks events shown after the playback; visitor and tactics events were
			// already shown, and analyses are left out when the HIDE_ANALYSES setting is on.
			for (MatchEvent event : match.getEvents()) {
				if (event.getMinute() == 999 && !event.isVisitors()
						&& !event.isTactics() && !(event.isAnalysis() && activity.getBooleanSetting("HIDE_ANALYSES"))) {
					handler.post(new Runnable() { // do not block UI update
							public void run() {
								addMatchEvent(event);
							}
					});
				}

			}
			
			
			// Added last, so the button sits below every event row.
			handler.post(new Runnable() {
				public void run() {
					addTacticalSetupButton();
				}
			});

			// Not reached when the match has no events, because the early return at the top skips
			// it.
			if (displayCompleteRunnable != null) {
				displayCompleteRunnable.run();
			}
		}

		// shows one event line in the report list
		private void addMatchEvent(MatchEvent event) {
			// A null info (no own team) or empty text means the event has no line to show, which
			// is how unmatched event kinds are left out.
			MatchEventInfo info = getEventInfo(event);
			if (info == null || TextUtils.isEmpty(info.getEventString()))
				return;

			// getEventInfo has just stored the goal's score text in currentResult; spaces are
			// added around the colon to fit the "0 : 0" format set in fillView.
			if (event.isGoal()) {
				tvResult.setText(currentResult.replace(":", " : "));
			}
			
			final View eventView = inflater.inflate(
					R.layout.include_match_event, null);
			GUITools.scaleViewAndChildren(eventView);

			ImageView icon = ((ImageView) eventView.findViewById(R.id.icon));
			icon.setImageDrawable(icon.getResources().getDrawable(info.getIconId()));

			// The TextView of the inflated row that receives the HTML text; typefaces are applied
			// to the row before the text is set.
			TextView tvText = ((TextView) eventView.findViewById(2131296603));
			GUITools.setTypefaceByTag(eventView);
			// The text carries font tags from the GUITools helpers, so it is parsed as HTML rather
			// than shown raw.
			tvText.setText(Html.fromHtml(info.getEventString()));

			matchEventContainer.addView(eventView);
			
			// Scrolls only in the animated-action mode; the 100 ms delay lets the new row be laid
			// out first so the scroll reaches it.
			if (showAnimatedMatchActions) {
				scrollViewEvents.postDelayed(new Runnable() {
				     @Override
					public void run() {
				    	 scrollViewEvents.fullScroll(ScrollView.FOCUS_DOWN);        
				     }
				}, 100);
					
			}
		}

		// Shared by the report loop and getEventInfo; 91 for regular time and 121 once extra time
		// appears.
		int minutesMax;
		
		// Score text of the latest goal, header, hammer or finisher event; starts empty before any
		// such event.
		private String currentResult = "";

		// Checks every event kind in turn with independent ifs, so when an event matches several
		// kinds the last matching block sets the text and icon. Text left empty means no row is
		// added. It also stores currentResult, prestige, payout and minutesMax, so it runs on the
		// UI thread in report order.
		public MatchEventInfo getEventInfo(MatchEvent event) {
			// Default icon that goes with the empty text when no kind matches; addMatchEvent then
			// drops the event.
			int iconId = R.drawable.match_event_goal;
			String text = "";

			Team myTeam = activity.getTeam();
			// Without an own team no colours or ownership can be decided, so nothing is shown.
			if (myTeam == null)
				return null;

			if (event.isGoal()) {
				
				Player sourcePlayer = getPlayer(event.getSourceId());
				// For goals the event text holds the score, such as "2:1", which the report reuses
				// for tvResult and the overlay.
				currentResult = event.getText();
				// Builds "GOAL! 23. 2:1 name", with the colour chosen by whether the target is the
				// own team; the name is left out when the player is unknown.
				text = GUITools.addFontTagRedOrGreen(activity
						.getString(R.string.goal).toUpperCase()
						+ "! ", event.getTargetId() != myTeam.getId())
						 + event.getMinute() + ". "
						+ event.getText() + " "
						+ (sourcePlayer == null ? "" : sourcePlayer.getName());

				if (event.getTargetId() == myTeam.getId()) {
					iconId = R.drawable.match_event_goal;
				} else {
					iconId = R.drawable.match_event_goal_opp;
				}
			}
			// Like payout, salary, ticket sales and additional income, shown only when the event's
			// source id is the own team.
			if (event.isPrestige() && event.getSourceId() == myTeam.getId()) {
				text = GUITools.addFontTagHighlight(activity
						.getString(R.string.prestige))
						+ " +" + event.getText();
				iconId = R.drawable.prestige;
				
				// The event text must be a plain integer; the value is kept for getPrestige.
				prestige = Integer.parseInt(event.getText());
			}
			if (event.isClanDuel()) {
				text = getString(R.string.match_clanduel_text);
				iconId = R.drawable.trophy2;
			}
			if (event.isKickoff()) {
				text = GUITools.addFontTagHighlight(activity
						.getString(R.string.kickoff).toUpperCase()
						+ "!");
				// The date is appended only when the match was played more than 24 hours ago, e.g.
				// two days earlier.
				Calendar dayBeforeYest = Calendar.getInstance();
				dayBeforeYest.add(Calendar.HOUR, -24);
				if (match.getPlayedDate() != null
						&& match.getPlayedDate().before(dayBeforeYest.getTime()))
					text += " " + GUITools.formatDateTime(match.getPlayedDate(),
							Locale.getDefault());
				iconId = R.drawable.status_tiny;
			}
			if (event.isNotSetup()) {
				text = GUITools.addFontTagRed(activity.getString(
						R.string.myteam_notsetup).toUpperCase()
						+ "!");
				iconId = R.drawable.status_tiny;
			}

			if (event.isFinalWhistle()) {
				text = GUITools.addFontTagHighlight(activity
						.getString(R.string.finalwhistle).toUpperCase()
						+ "!");
				iconId = R.drawable.status_tiny;
			}
			if (event.isExtratime()) {
				text = GUITools.addFontTagHighlight(activity
						.getString(R.string.extratime));
				iconId = R.drawable.status_tiny;
				// Set here as well as by the report loop, so the progress bar switches to the
				// longer length.
				minutesMax = 121;
			}
			if (event.isPenaltyShootout()) {
				text = GUITools.addFontTagHighlight(activity
						.getString(R.string.match_penaltyshootout));
				iconId = R.drawable.status_tiny;
			}
			if (event.isVisitors()) {
				text = GUITools.addFontTagHighlight(activity
						.getString(R.string.fleafair_visitors))
						+ " "
						+ event.getText();
				iconId = R.drawable.icon;
			}
			if (event.isPayout() && event.getSourceId() == myTeam.getId()) {
				text = GUITools.addFontTagHighlight(activity
						.getString(R.string.payout))
						+ " +" + event.getText();
				iconId = R.drawable.small_round;
				
				// Kept for getPayout; the text must parse as an integer.
				payout = Integer.parseInt(event.getText());
			}
			if (event.isSalary() && event.getSourceId() == myTeam.getId()) {
				text = GUITools.addFontTagHighlight(activity
						.getString(R.string.salary))
						+ " -" + event.getText();
				iconId = R.drawable.small_round;
			}
			// The text is comma-separated entries of name and position joined by a colon; each
			// becomes "name (position)", with the position text looked up under "playerposition_"
			// plus the first two position letters uppercased.
			if (event.isSuperstars()) {
				String[] superstars = event.getText().split(",");
				String superstarStrings = "";
				for (String supers : superstars) {
					String[] splittedSuper = supers.split(":");
					if (superstarStrings.length() != 0)
						superstarStrings += ", ";
					// Each entry needs a colon and at least two letters after it; the team is
					// team1 when its id equals the target id, otherwise team2.
					superstarStrings += splittedSuper[0] + " ("
							+ activity.getString(
									"playerposition_" + splittedSuper[1].substring(0, 2).toUpperCase()) + ")";
				}

				text = GUITools.addFontTagHighlight(activity
						.getString(R.string.superstars))
						+ " "
						+ (team1.getId() == event.getTargetId() ? team1
								: team2).getName() + ": " + superstarStrings;
				iconId = R.drawable.status_attention;
			}
			if (event.isTicketSales() && event.getSourceId() == myTeam.getId()) {
				text = GUITools.addFontTagHighlight(activity
						.getString(R.string.match_revenues))
						+ " +" + event.getText();
				iconId = R.drawable.small_round;
			}
			if (event.isAddIncome() && event.getSourceId() == myTeam.getId()) {
				text = GUITools.addFontTagHighlight(activity
						.getString(R.string.match_addincome))
						+ " +" + event.getText();
				iconId = R.drawable.small_round;
			}
			// Shown only when the bonus targets the own team; the source id names the player,
			// shown as "?" when unknown.
			if (event.isBonus() && event.getTargetId() == myTeam.getId()) {
				Player sourcePlayer = getPlayer(event.getSourceId());
				text = GUITools.addFontTagHighlight(activity
						.getString(R.string.bonusimprovement))
						+ " "
						+ (sourcePlayer == null ? "?" : sourcePlayer.getName()) + " +" + event.getText();
				iconId = R.drawable.match_card_yellow;
			}
			
			// Shown only when the cached inventory has the archivist; the text is
			// semicolon-separated: two team names, two counts, then optionally four more numbers.
			if (event.isStats() && CachedInventory.getInstance().hasArchivist()) {
				String dataString = event.getText();
				TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(';');
				splitter.setString(dataString);

				String teamNameTarget = splitter.next();
				String teamNameSource = splitter.next();
				
				
				int shotsTarget = Integer.parseInt(splitter.next());
				int shotsSource = Integer.parseInt(splitter.next());
				// The first two counts become integer shares of 100, e.g. 3 and 1 give 75% and
				// 25%; 1 and 2 give 33% and 66% because each share is truncated.
				int shotsSum = shotsTarget + shotsSource;
				int shotsTargetHundred = 0;
				int shotsSourceHundred = 0;
				// Both shares stay 0 when both counts are 0, which avoids dividing by zero.
				if (shotsSum > 0) {
					shotsTargetHundred = (100 * shotsTarget / shotsSum);
					shotsSourceHundred = (100 * shotsSource / shotsSum);
				}
				
				text = activity.getString(R.string.match_stats_shots)
						+ " " + teamNameTarget + ":" + teamNameSource + ", " + activity
								.getString(R.string.match_stats_ball_possession)
						+ " " + shotsTargetHundred + "%:" + shotsSourceHundred + "%";
				
				// The optional second group must hold all four numbers, shown as two counts under
				// the on-target label and two percentages under the crossing label.
				if (splitter.hasNext()) {
					int targetShots = Integer.parseInt(splitter.next());
					int sourceShots = Integer.parseInt(splitter.next());
					int targetBallPossession = Integer.parseInt(splitter.next());
					int sourceBallPossession = Integer.parseInt(splitter.next());
					
					text += ", " + activity
							.getString(R.string.match_stats_ontarget)
							+ " " + targetShots + ":" + sourceShots + ", " + activity
									.getString(R.string.match_stats_crossing)
							+ " " + targetBallPossession + "%:" + sourceBallPossession + "%";
				}
				
				iconId = R.drawable.indicator_score;
			}
			
			if (event.isShot()) {
				TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(';');
				splitter.setString(event.getText());
				
				// The first field is skipped; the second, lowercased, picks the "shotinfo_"
				// string, so the text needs at least two fields.
				splitter.next();
				String part2 = splitter.next();
				
				Player sourcePlayer = getPlayer(event.getSourceId());

				text = "" + event.getMinute() + ". "
						+ (sourcePlayer == null ? "" : sourcePlayer.getFirstnameAbbrAndName())
						+ " - " + activity.getString("shotinfo_" + part2.toLowerCase());
				// Icon choice depends on whether the shot targets the own team.
				iconId = event.getTargetId() == myTeam.getId() ? R.drawable.match_event_shot : R.drawable.match_event_shot_miss;
			}

			// Shown only when the cached inventory has the coach; commas in the text are shown as
			// " : ".
			if (event.isTactics() && CachedInventory.getInstance().hasCoach()) {
				text = GUITools.addFontTagHighlight(activity.getString(R.string.coach_match_sceheme)) + " " + event.getText().replace(",", " : ");
				iconId = R.drawable.coach;
			}
			
			// The text holds colon-separated integers in pairs: one pair, then optionally an
			// opponent pair, a counterattack pair and a tactics pair, each read only if the
			// previous pairs were present.
			if (event.isQualities()) {
				text = GUITools.addFontTagHighlight(activity.getString(R.string.team_qualities_long)) + " " + event.getText();
				
				TextUtils.SimpleStringSplitter ssp = new TextUtils.SimpleStringSplitter(':');
				ssp.setString(event.getText());
				int firstValue = Integer.parseInt(ssp.next());
				int secondValue = Integer.parseInt(ssp.next());
				
				if (ssp.hasNext()) {
					int firstValueOpposite = Integer.parseInt(ssp.next());
					int secondValueOpposite = Integer.parseInt(ssp.next());
					text = GUITools.addFontTagHighlight(activity.getString(R.string.team_qualities_long)) + " " + firstValue + ":" + secondValue + ", " + activity.getString(R.string.opponent) + " " + 
							firstValueOpposite + ":" + secondValueOpposite;
					
					if (ssp.hasNext()) {
						int firstPlayers = Integer.parseInt(ssp.next());
						int secondPlayers =Integer.parseInt(ssp.next());
						
						text += ", " + activity.getString(R.string.counterattack) + " " + firstPlayers + ":" + secondPlayers;
					}
					
					if (ssp.hasNext()) {
						int firstPlayers = Integer.parseInt(ssp.next());
						int secondPlayers =Integer.parseInt(ssp.next());
						
						// Tactics values get an explicit sign, e.g. 2 and -1 show as "+2:-1".
						text += ", " + activity.getString(R.string.team_tactics) + " " + String.format("%+d", firstPlayers) + ":" + String.format("%+d", secondPlayers);
					}
				}
				
				iconId = R.drawable.paint_icon_white;
			}	

			if (event.isHeader()) {
				Player sourcePlayer = getPlayer(event.getSourceId());
				// Like goals, these scoring actions carry the score in their text and update
				// currentResult.
				currentResult = event.getText();
				text = "  " + activity.getString(R.string.header) + " - "
						+ (sourcePlayer == null ? "" : sourcePlayer.getName());
				iconId = R.drawable.match_action1_header;
			}
			if (event.isHammer()) {
				Player sourcePlayer = getPlayer(event.getSourceId());
				currentResult = event.getText();
				text = "  " + activity.getString(R.string.hammer) + " - "
						+ (sourcePlayer == null ? "" : sourcePlayer.getName());
				iconId = R.drawable.match_action1_hammer;
			}
			if (event.isFinisher()) {
				Player sourcePlayer = getPlayer(event.getSourceId());
				currentResult = event.getText();
				text = "  " + activity.getString(R.string.finisher) + " - "
						+ (sourcePlayer == null ? "" : sourcePlayer.getName());
				iconId = R.drawable.match_action1_finisher;
			}
			if (event.isPass()) {
				Player sourcePlayer = getPlayer(event.getSourceId());
				text = "  " + activity.getString(R.string.pass) + " - "
						+ (sourcePlayer == null ? "" : sourcePlayer.getName());
				iconId = R.drawable.match_action1_pass;
			}
			if (event.isCounterattack()) {
				Player sourcePlayer = getPlayer(event.getSourceId());
				text = "  " + activity.getString(R.string.counterattack)
						+ " - " + (sourcePlayer == null ? "" : sourcePlayer.getName());
				iconId = R.drawable.match_action1_counter;
			}
			if (event.isCrossing()) {
				Player sourcePlayer = getPlayer(event.getSourceId());
				text = "  " + activity.getString(R.string.crossing) + " - "
						+ (sourcePlayer == null ? "" : sourcePlayer.getName());
				iconId = R.drawable.match_action1_cross;
			}
			if (event.isCatDefends()) {
				Player sourcePlayer = getPlayer(event.getSourceId());
				text = event.getMinute() + ". "
						+ activity.getString(R.string.cat_defends) + " - "
						+ (sourcePlayer == null ? "" : sourcePlayer.getName());
				iconId = event.getTargetId() == myTeam.getId() ? R.drawable.match_event_save : R.drawable.match_event_save_opp;
			}
			if (event.isCorner()) {
				Player sourcePlayer = getPlayer(event.getSourceId());
				text = event.getMinute() + ". "
						+ activity.getString(R.string.corner) + " - "
						+ (sourcePlayer == null ? "" : sourcePlayer.getName());
				iconId = event.getTargetId() == myTeam.getId() ? R.drawable.match_event_corner : R.drawable.match_event_corner_opp;
			}
			if (event.isFreekick()) {
				Player sourcePlayer = getPlayer(event.getSourceId());
				text = event.getMinute() + ". "
						+ activity.getString(R.string.freekick) + " - "
						+ (sourcePlayer == null ? "" : sourcePlayer.getName());
				iconId = event.getTargetId() == myTeam.getId() ? R.drawable.match_event_freekick : R.drawable.match_event_freekick_opp;
			}
			// Injuries are shown only when they target the own team.
			if (event.isInjury() && event.getTargetId() == myTeam.getId()) {
				Player sourcePlayer = getPlayer(event.getSourceId());
				text = event.getMinute() + ". "
						+ activity.getString(R.string.injury) + " - "
						+ (sourcePlayer == null ? "" : sourcePlayer.getName());
				iconId = event.getTargetId() == myTeam.getId() ? R.drawable.match_event_injury : R.drawable.match_event_injury_opp;
			}
			if (event.isHomeFlags()) {
				text = activity.getString(R.string.homeflags) + "!";
				iconId = R.drawable.icon; // team flags
			}

			if (event.isCoachAction()) {
				// Text is the target team's name plus the "coachaction_<code>_descr" string,
				// falling back to the lowercased code when no such string exists.
				text = event.getTargetId() == team1.getId() ? team1.getName()
						+ " - "
						+ activity.getStringDef("coachaction_"
								+ event.getText().toLowerCase()
								+ "_descr", event.getText().toLowerCase())
						: team2.getName()
								+ " - "
								+ activity.getStringDef("coachaction_"
										+ event.getText().toLowerCase()
										+ "_descr", event.getText().toLowerCase());
				iconId = R.drawable.match_tactics;
			}
			// Coach experience is shown only when it targets the own team.
			if (event.isCoachXp() && event.getTargetId() == myTeam.getId()) {
				text = GUITools.addFontTagHighlight(activity.getString(R.string.coach_xp)) + " +" + event.getText();
				iconId = R.drawable.coach;
			}
			
			if (event.isPenalty()) {
				text = activity.getString(R.string.penalty) + " - " +
						 ( event.getTargetId() == team1.getId()  ? team1.getName() : team2.getName());
				
				iconId = event.getTargetId() == myTeam.getId() ? R.drawable.match_event_penalty : R.drawable.match_event_penalty_opp;
			}
			
			if (event.isAnalysis()) {
				// Comma-separated codes, each shown with its "analysis_" string or, if that is
				// missing, the code itself.
				String[] strings = TextUtils.split(event.getText(), ",");
				String analysesString = "";
				for (String analysis : strings) {
					if (!TextUtils.isEmpty(analysesString))
						analysesString += ", ";
					analysesString += activity.getStringDef("analysis_" + analysis.toLowerCase(), analysis);
				}
				
				text = GUITools.addFontTagHighlight(activity.getString(R.string.analysis)) + ": " + analysesString;
				
				iconId = R.drawable.coach;
			}
			
			if (event.isSubstitution()) {
				Player sourcePlayer = getPlayer(event.getSourceId());
				
				// The source player is marked with the red arrow; a non-empty text holds the other
				// player's id and must parse as a long.
				text = GUITools.addFontTagHighlight(activity.getString(R.string.substitution)) +
						": " + GUITools.addFontTagRed("\u2192") + (sourcePlayer == null ? "" : sourcePlayer.getName()) ;
				
				if (!TextUtils.isEmpty(event.getText())) {
					Player sourcePlayer2 = getPlayer(Long.parseLong(event.getText()));
					
					text +=	" " + GUITools.addFontTagRedOrGreen("\u2190", false) + (sourcePlayer2 != null ? sourcePlayer2.getName() : "");
				}
				iconId = event.getTargetId() == myTeam.getId() ? R.drawable.match_substitution : R.drawable.match_substitution_opp;
			}
			
			// A new info with the chosen text, which may be empty, and the chosen icon.
			return new MatchEventInfo(text, iconId);
		}

		// Shows a large face of the scoring player with the score and name over the report;
		// nothing is shown when the player could not be resolved.
		private void goalEffect(Player toFace, final String currentResult) {
			if (toFace == null) {
				return;
			}
			
			baseView.findViewById(R.id.faceBg).setVisibility(View.VISIBLE);
			// Each overlay view fades in, and its FadeRunnable then hides it again after a hold.
			GUITools.playAnimationThenRun(baseView.getContext(), baseView.findViewById(R.id.faceBg), R.anim.fade, new FadeRunnable(
					baseView.findViewById(R.id.faceBg)));
			baseView.findViewById(R.id.face).setVisibility(View.VISIBLE);
			GUITools.playAnimationThenRun(baseView.getContext(), baseView.findViewById(R.id.face), R.anim.fade,
					new FadeRunnable(baseView.findViewById(R.id.face)));

			((ImageView) baseView.findViewById(R.id.face)).setImageBitmap(FaceBitmapProducer
					.faceBig(baseView.getContext(), toFace.getId(), toFace.getFace(), activity
							.getTeam().get("color1"), activity.getTeam()
							.get("color2")));

			// The text shows the score passed in plus the player's name, e.g. "2:1 name".
			baseView.findViewById(R.id.text).setVisibility(View.VISIBLE);
			((TextView) baseView.findViewById(R.id.text))
					.setText(currentResult + " " + toFace.getName());
			GUITools.playAnimationThenRun(baseView.getContext(), baseView.findViewById(R.id.text), R.anim.fade, new FadeRunnable(
					baseView.findViewById(R.id.text)));


		}


		// Runs after a view's fade-in ends; waits 2000 ms, plays the fade-out and then sets the
		// view to GONE so it no longer takes space.
		class FadeRunnable implements Runnable {

			View fade;

			public FadeRunnable(View fade) {
				this.fade = fade;
			}

			@Override
			public void run() {
				if (fade == null)
					return;
				handler.postDelayed(new Runnable() { // do not block GUI update
				public void run() {
						GUITools.playAnimationThenRun(baseView.getContext(),
								fade, R.anim.fadeout, new Runnable() {
									@Override
									public void run() {
										if (fade != null) {
											fade.setVisibility(View.GONE);
										}
									}
								});
					}

				}, 2000);

			}
		};

	};

	/**
	 * Foreign players loaded by preloadPlayersForMatchEvents; stays empty when loading fails, and
	 * getPlayer searches it before the own-player cache.
	 */
	private List<Player> otherPlayers = new ArrayList<Player>();

	/**
	 * Enables the per-minute pauses and the goal overlay; match-action pictures depend on
	 * showAnimatedMatchActions instead.
	 */
	private boolean animated;

	private final InventoryEntity coach;

	private ScrollView scrollViewEvents;

	/**
	 * Filled from own-team prestige and payout events as their rows are built; 0 until then.
	 */
	private int prestige = 0, payout = 0;

	public MatchResultViewProvider(BaseKickitoutActivity activity,
			Match match, InventoryEntity coach, boolean animated, boolean showAnimatedMatchActions, Handler handler) {
		this.match = match;
		this.animated = animated;
		this.activity = activity;
		this.showAnimatedMatchActions = showAnimatedMatchActions;
		this.handler = handler;
		this.coach = coach;

		// Animations are loaded here only to read their durations; e.g. a 500 ms fade gives a
		// scene offset of round(500 * 0.8) = 400 ms.
		Animation animPass = AnimationUtils.loadAnimation(activity,
				R.anim.imageviewtransitionfade);
		matchactionFadeMs = animPass.getDuration();
		matchactionSceneMs = Math.round(matchactionFadeMs * 0.8f);
		animPass = AnimationUtils.loadAnimation(activity,
				R.anim.imageviewtransitionfadeslow);
		matchactionFadeSlowMs = animPass.getDuration();

	}

	/**
	 * Preloads player data for those events that no own player is origin.
	 * @param matchEvents
	 */
	private void preloadPlayersForMatchEvents(
			Collection<MatchEvent> matchEvents) {
		// Collects the source ids of player-action events not aimed at the own team, one entry per
		// event, so the same id can appear more than once.
		List<Integer> otherPlayerIds = new ArrayList<Integer>();
		for (MatchEvent mw : matchEvents) {
			if ((mw.isGoal() || mw.isHeader() || mw.isCatDefends() || mw.isShot()
					|| mw.isCrossing() || mw.isPass() || mw.isHammer())
					&& mw.getTargetId() != activity.getTeam().getId())
				otherPlayerIds.add(mw.getSourceId());
		}

		try {

			int[] ids2 = new int[otherPlayerIds.size()];
			Log.d("KiO", "preloading " + ids2.length
					+ " foreign players");
			for (int i = 0; i < otherPlayerIds.size(); ++i) {
				ids2[i] = otherPlayerIds.get(i);
			}

			// A ConnectivityException leaves the list as it was, so foreign names then show as
			// empty or "?".
			otherPlayers = PlayerCsvWebservice.getInstance().getPlayersInfo(
					ids2);



		} catch (ConnectivityException e) {
		}

	}

	/**
	 * Schedules the pictures for one event on the handler and returns how many milliseconds the
	 * report thread should sleep, so the next row appears after the sequence. Freekicks and
	 * penalties leave a marker that shortens the next shot or goal to its outcome only.
	 */
	private long showMatchActionAnimation(MatchEvent mwEvent) {

		if (mwEvent.isShot()) { // sync with report display
			if (mwEvent.getTargetId() == activity
					.getTeam().getId()) {

				// Right after a freekick or penalty only the outcome picture is shown, and both
				// markers are cleared so later shots play in full.
				if (justFreekick != 0 || afterPenalty != 0) {
					afterPenalty = 0;
					justFreekick = 0;
					if ("amiss".equalsIgnoreCase(mwEvent.getPart2())) {
						handler.post(new MatchActionAnimation(
										matchActionImage1, Tools.rndElem(matchaction_missed),
										R.anim.imageviewtransitionfade));
					} else if ("saved".equalsIgnoreCase(mwEvent.getPart2())) {
						handler.post(new MatchActionAnimation(
										matchActionImage1, Tools.rndElem(matchaction_saved),
										R.anim.imageviewtransitionfade));
						
					}

					return  matchactionFadeMs;
				}
				
				// before own team shot normally:
				// normal shot - display normal shot pic
				handler.post(new MatchActionAnimation(
						matchActionImage1,
						R.drawable.matchaction_shot_1,
						R.anim.imageviewtransitionfade));
				// The second slot fades in at the scene offset, e.g. 400 ms if the fade lasts 500
				// ms, overlapping the first picture.
				handler.postDelayed(new MatchActionAnimation(
						matchActionImage2,
						R.drawable.matchaction_shot_2,
						R.anim.imageviewtransitionfadeslow),
						matchactionSceneMs);

				// The outcome comes from getPart2; values other than "amiss" or "saved" show no
				// outcome picture, yet the full wait is still returned.
				if ("amiss".equalsIgnoreCase(mwEvent.getPart2())) {
					// shot missed - display shot missed pic
					handler.postDelayed(new MatchActionAnimation(
							matchActionImage1, Tools.rndElem(matchaction_missed),
							R.anim.imageviewtransitionfadeslow),
							matchactionFadeSlowMs * 2);

				} else if ("saved".equalsIgnoreCase(mwEvent.getPart2())) {
					// shot saved - display shot saved pic
					handler.postDelayed(new MatchActionAnimation(
							matchActionImage1, Tools.rndElem(matchaction_saved),
							R.anim.imageviewtransitionfadeslow),
							matchactionFadeSlowMs * 2);

				}

				// With a 500 ms fade and a 1000 ms slow fade this waits 500 + 2 * 1000 = 2500 ms,
				// ending after the outcome picture scheduled at 2000 ms.
				return matchactionFadeMs + matchactionFadeSlowMs * 2;

			} else { // opponent team shot
				// Same flow as the own-team branch but with the victim-side pictures.
				if (justFreekick != 0 || afterPenalty != 0) {
					afterPenalty = 0;
					justFreekick = 0;
					if ("amiss".equalsIgnoreCase(mwEvent.getPart2())) {
						handler.post(new MatchActionAnimation(
										matchActionImage1, Tools.rndElem(matchaction_missed_opp),
										R.anim.imageviewtransitionfade));
					} else if ("saved".equalsIgnoreCase(mwEvent.getPart2())) {
						handler.post(new MatchActionAnimation(
										matchActionImage1, Tools.rndElem(matchaction_opp_shot_saved),
										R.anim.imageviewtransitionfade));
					}

					return  matchactionFadeMs;
				}

				// normal shot - display normal shot pic
				handler.post(new MatchActionAnimation(
						matchActionImage1,
						R.drawable.matchaction_vict_shot_prot_1,
						R.anim.imageviewtransitionfade));
				handler.postDelayed(new MatchActionAnimation(
						matchActionImage2,
						R.drawable.matchaction_vict_shot_prot_2,
						R.anim.imageviewtransitionfadeslow),
						matchactionSceneMs);

				if ("amiss".equalsIgnoreCase(mwEvent.getPart2())) {
					// shot missed - display shot missed pic
					handler.postDelayed(new MatchActionAnimation(
							matchActionImage1,
							Tools.rndElem(matchaction_missed_opp),
							R.anim.imageviewtransitionfadeslow),
							matchactionFadeSlowMs * 2);

				} else if ("saved".equalsIgnoreCase(mwEvent.getPart2())) {
					// shot saved - display shot saved pic
					handler.postDelayed(new MatchActionAnimation(
							matchActionImage1,
							Tools.rndElem(matchaction_opp_shot_saved),
							R.anim.imageviewtransitionfadeslow),
							matchactionFadeSlowMs * 2);

				}

				return matchactionFadeMs + matchactionFadeSlowMs * 2;
			}

		}

		if (mwEvent.isGoal()) { // sync with report display
			if (mwEvent.getTargetId() == activity
					.getTeam().getId()) {  // own team		
				
				// A goal right after a freekick or penalty shows only the goal picture and waits
				// one slow fade.
				if (justFreekick != 0 || afterPenalty != 0) {
					afterPenalty = 0;
					justFreekick = 0;
					handler.post(new MatchActionAnimation(matchActionImage1,
							
							Tools.rndElem(matchaction_goals),
							R.anim.imageviewtransitionfadeslow));

					return  matchactionFadeSlowMs;
				}
				
				// before own team shot normally:
				// normal shot - display normal shot pic
				handler.post(new MatchActionAnimation(
						matchActionImage1,
						R.drawable.matchaction_shot_1,
						R.anim.imageviewtransitionfade));
				handler.postDelayed(new MatchActionAnimation(
						matchActionImage2,
						R.drawable.matchaction_shot_2,
						R.anim.imageviewtransitionfadeslow),
						matchactionSceneMs);
				// The goal picture replaces the shot scene at twice the slow fade, matching the
				// outcome timing of a shot.
				handler.postDelayed(new MatchActionAnimation(matchActionImage1, Tools.rndElem(matchaction_goals),
						R.anim.imageviewtransitionfadeslow), matchactionFadeSlowMs * 2);
				return matchactionFadeMs + matchactionFadeSlowMs * 2;
			} else { // opponent team goal
				
				if (justFreekick != 0 || afterPenalty != 0) {
					afterPenalty = 0;
					justFreekick = 0;
					handler.post(new MatchActionAnimation(matchActionImage1,
							Tools.rndElem(matchaction_goals_opp),
							R.anim.imageviewtransitionfadeslow));

					return matchactionFadeSlowMs;
				}
				
				// normal shot - display normal shot pic
				handler.post(new MatchActionAnimation(
						matchActionImage1,
						R.drawable.matchaction_vict_shot_prot_1,
						R.anim.imageviewtransitionfade));
				handler.postDelayed(new MatchActionAnimation(
						matchActionImage2,
						R.drawable.matchaction_vict_shot_prot_2,
						R.anim.imageviewtransitionfadeslow),
						matchactionSceneMs);
				handler.postDelayed(new MatchActionAnimation(
						matchActionImage1,
						Tools.rndElem(matchaction_goals_opp),
						R.anim.imageviewtransitionfadeslow),
						matchactionFadeSlowMs * 2);
				return matchactionFadeMs + matchactionFadeSlowMs * 2;
			}

		}
		// Waits two normal fades, the only case whose wait is tied to the fade rather than the
		// slow fade resource.
		if (mwEvent.isKickoff()) {
			handler.post(new MatchActionAnimation(matchActionImage1,
					R.drawable.matchaction_kickoff, R.anim.imageviewtransitionfadeslowslow));
			return matchactionFadeMs * 2;
		}
		if (mwEvent.isFreekick()) {
			// Stores the target id so the next shot or goal plays only its outcome; a penalty does
			// the same with afterPenalty.
			justFreekick = mwEvent.getTargetId();
			if (mwEvent.getTargetId() == activity.getTeam().getId()) {
				// own team freekick - display own team freekick pic
				handler.post(new MatchActionAnimation(matchActionImage1,
						R.drawable.matchaction_freekick_1,
						R.anim.imageviewtransitionfade));
				handler.postDelayed(new MatchActionAnimation(matchActionImage2,
						R.drawable.matchaction_freekick_2,
						R.anim.imageviewtransitionfade),
						matchactionSceneMs);

				// The third picture starts after the scene offset plus one slow fade, e.g. 400 +
				// 1000 = 1400 ms.
				handler.postDelayed(new MatchActionAnimation(matchActionImage1,
						R.drawable.matchaction_freekick_goal,
						R.anim.imageviewtransitionfadeslow),
						matchactionSceneMs + matchactionFadeSlowMs);

				return matchactionFadeMs + matchactionFadeSlowMs * 2;

			} else {
				// opponent freekick - display own victim freekick pic
				handler.post(new MatchActionAnimation(matchActionImage1,
						R.drawable.matchaction_vict_freekick_1,
						R.anim.imageviewtransitionfade));
				handler.postDelayed(new MatchActionAnimation(matchActionImage2,
						R.drawable.matchaction_vict_freekick_2,
						R.anim.imageviewtransitionfade),
						matchactionSceneMs);

				handler.postDelayed(new MatchActionAnimation(matchActionImage1,
						R.drawable.matchaction_vict_freekick_goal,
						R.anim.imageviewtransitionfadeslow),
						matchactionSceneMs + matchactionFadeSlowMs);

				return matchactionFadeMs + matchactionFadeSlowMs * 2;
			}

		}
		if (mwEvent.isPenalty()) {
			afterPenalty = mwEvent.getTargetId();
			if (mwEvent.getTargetId() == activity.getTeam().getId()) {
				// own penalty
				handler.post(new MatchActionAnimation(matchActionImage1,
						R.drawable.matchaction_penalty,
						R.anim.imageviewtransitionfade));

				return matchactionFadeMs;

			} else {
				// own victim penalty
				handler.post(new MatchActionAnimation(matchActionImage1,
						R.drawable.matchaction_vict_penalty,
						R.anim.imageviewtransitionfade));

				return matchactionFadeMs;
			}

		}
		if (mwEvent.isCorner()) {
			if (mwEvent.getTargetId() == activity.getTeam().getId()) {
				// own corner
				handler.post(new MatchActionAnimation(matchActionImage1,
						R.drawable.matchaction_corner,
						R.anim.imageviewtransitionfade));
				handler.postDelayed(new MatchActionAnimation(matchActionImage2,
						R.drawable.matchaction_corner_2,
						R.anim.imageviewtransitionfade),
						matchactionSceneMs);
				// The corner sequence has no outcome picture, so two normal fades cover it.
				return 2 * matchactionFadeMs;

			} else {
				// opp corner
				handler.post(new MatchActionAnimation(matchActionImage1,
						R.drawable.matchaction_vict_corner,
						R.anim.imageviewtransitionfade));
				handler.postDelayed(new MatchActionAnimation(matchActionImage2,
						R.drawable.matchaction_vict_corner_2,
						R.anim.imageviewtransitionfade),
						matchactionSceneMs);
				return 2 * matchactionFadeMs;
			}
		}
		if (mwEvent.isInjury()) {
			if (mwEvent.getTargetId() == activity.getTeam().getId()) {
				// own injury
				handler.post(new MatchActionAnimation(matchActionImage1,
						R.drawable.matchaction_injury_1,
						R.anim.imageviewtransitionfade));
				handler.postDelayed(new MatchActionAnimation(matchActionImage2,
						R.drawable.matchaction_injury_2,
						R.anim.imageviewtransitionfadeslow),
						matchactionSceneMs);
				// The third injury picture starts at twice the slow fade, like shot outcomes.
				handler.postDelayed(new MatchActionAnimation(matchActionImage1,
						R.drawable.matchaction_injury_3,
						R.anim.imageviewtransitionfadeslow), 2 * matchactionFadeSlowMs);
				return matchactionFadeMs + 2 * matchactionFadeSlowMs;

			} else {
				// own victim injury
				handler.post(new MatchActionAnimation(matchActionImage1,
						R.drawable.matchaction_vict_injury_1,
						R.anim.imageviewtransitionfade));
				handler.postDelayed(new MatchActionAnimation(matchActionImage2,
						R.drawable.matchaction_vict_injury_2,
						R.anim.imageviewtransitionfadeslow),
						matchactionSceneMs);
				handler.postDelayed(new MatchActionAnimation(matchActionImage1,
						R.drawable.matchaction_vict_injury_3,
						R.anim.imageviewtransitionfadeslow), 2 * matchactionFadeSlowMs);

				return matchactionFadeMs + 2 * matchactionFadeSlowMs;
			}

		}
		if (mwEvent.isFinalWhistle()) {

			// A winner id of 0 is treated as a draw; otherwise the win or loss picture depends on
			// whether the winner is the own team.
			if (match.getWinnerTeamId() == 0) {
				// draw
				handler.post(new MatchActionAnimation(matchActionImage1,
						R.drawable.matchaction_draw,
						R.anim.pop_in));

			} else if (match.getWinnerTeamId() == activity.getTeam()
					.getId()) {
				// own win
				handler.post(new MatchActionAnimation(matchActionImage1,
						R.drawable.matchaction_win,
						R.anim.pop_in));
			} else {
				// own loss
				handler.post(new MatchActionAnimation(matchActionImage1,
						R.drawable.matchaction_loss,
						R.anim.pop_in));
			}

		}
		// Final whistle and every other event return 0, so the report does not wait for them.
		return 0;
	}

	@Override
	public View createView(LayoutInflater inflater) {
		// Stored before fillView starts the report thread, whose rows are inflated with it.
		this.inflater = inflater;

		// Inflated with a null parent; the scaling and typefaces are applied by hand afterwards.
		View view = inflater.inflate(R.layout.fragment_match, null);

		GUITools.scaleViewAndChildren(view);

		// Binding the views also starts the report thread.
		fillView(view);

		return view;
	}

	@Override
	public void fillView(View view) {
		GUITools.setTypefaceByTag(view);
		// The goal overlay and the action pictures are looked up from this root later, from the UI
		// thread.
		baseView = view;
		team1 = activity.getTeam1(match);
		team2 = activity.getTeam2(match);

		// The face, background and text overlays start hidden; goalEffect shows them and
		// FadeRunnable hides them again.
		baseView.findViewById(R.id.face).setVisibility(View.GONE);
		baseView.findViewById(R.id.faceBg).setVisibility(View.GONE);
		baseView.findViewById(R.id.text).setVisibility(View.GONE);

		matchActionImage1 = ((ImageView) baseView
				.findViewById(R.id.match_action1));
		matchActionImage2 = ((ImageView) baseView
				.findViewById(R.id.match_action2));
		baseView.findViewById(R.id.action_placeholder).setVisibility(
				showAnimatedMatchActions ? View.VISIBLE : View.GONE);

		// Without both teams the method stops here, so no report thread starts and the completion
		// callback never runs.
		if (team1 == null || team2 == null)
			return;
		((TextView) baseView.findViewById(R.id.team1))
				.setText(team1.getName());
		((TextView) baseView.findViewById(R.id.team2))
				.setText(team2.getName());
		activity
				.initEmblemWithTeam(team1, (EmblemView) baseView.findViewById(R.id.label1), true);
		activity
				.initEmblemWithTeam(team2, (EmblemView) baseView.findViewById(R.id.label2), true);


		tvResult = (TextView) baseView.findViewById(R.id.result);
		// Each goal row replaces this with the score from its event text.
		tvResult.setText("0 : 0");

		// These views are assigned before the thread starts because the runnable's posted work
		// uses all of them.
		matchEventContainer = ((ViewGroup) baseView.findViewById(R.id.events));
		scrollViewEvents = (ScrollView) baseView.findViewById(R.id.scrollViewEvents);
		progressBar = (ProgressBar) baseView.findViewById(R.id.progress);
		// A new thread on every call; the provider gives no way to join or interrupt it, only to
		// ask it to stop with the flag.
		Thread thread = new Thread(showMatchEventsRunnable);
		
		thread.start();
	}

	/**
	 * Parsed from an own-team payout event when its row is built, so it is 0 until then; read it
	 * after the completion callback.
	 */
	public int getPayout() {
		return payout;
	}

	/**
	 * Looks in the preloaded foreign players first, then in the own-player cache with the id cast
	 * to int; returns null when neither has it, and callers show an empty name or "?".
	 */
	protected Player getPlayer(long id) {
		for (Player p : otherPlayers) {
			if (p.getId() == id)
				return p;
		}
		Player ourPlayer = MyPlayersHolder.getInstance().findCachedPlayer((int) id);
		if (ourPlayer != null) {
			return ourPlayer;
		} 
		return null;
	}

	/**
	 * Like getPayout, set only once the own-team prestige row has been built.
	 */
	public int getPrestige() {
		return prestige;
	}

	/**
	 * Must be set before the report ends; it runs on the report thread, so UI work inside it needs
	 * posting to the UI thread.
	 */
	public void setDisplayCompleteRunnable(Runnable displayCompleteRunnable) {
		this.displayCompleteRunnable = displayCompleteRunnable;
	}

	/**
	 * Takes effect at the next minute check, after any sleep in progress, and the thread then runs
	 * the completion callback and ends.
	 */
	public void stop() {
		this.poisonPill = true;
	}

	/**
	 * Sets the same flag as stop.
	 */
	public void stopReportDisplay() {
		if (showMatchEventsRunnable != null) {
			this.poisonPill = true;
		}
	}

	/**
	 * Adds a button row below the events that opens the tactical setup dialog for this match.
	 */
	private void addTacticalSetupButton() {
		final View buttonView = inflater.inflate(R.layout.match_tacticalsetup_button, null);
		GUITools.setTypefaceByTag(buttonView);
		Button button = (Button) buttonView.findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog is opened through a second post rather than directly inside the click
				// handler.
				handler.post(new Runnable() { // do not block UI update
					public void run() {
						DialogTools
								.showTacticalSetup(activity, match.getId());
					}
				});
			}
		});

		matchEventContainer.addView(buttonView);
		
	}
	
	/**
	 * One scheduled picture change: sets the image of a slot and starts the given animation on it;
	 * instances are posted to the handler, some with delays.
	 */
	private class MatchActionAnimation implements Runnable {

		private final ImageView imageView;

		private final int imgResId;

		int animResId;

		public MatchActionAnimation(ImageView imageView, int imgResId,
				int animResId) {
			this.imageView = imageView;
			this.imgResId = imgResId;
			this.animResId = animResId;
		}

		@Override
		public void run() {
			imageView.setImageResource(imgResId);

			Animation anim = AnimationUtils.loadAnimation(activity, animResId);
			// Keeps the last animation frame after it ends, so the picture stays shown until a
			// later MatchActionAnimation replaces it.
			anim.setFillAfter(true);
			anim.setAnimationListener(new SimpleAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			// A new animation on the same slot replaces one still running, which is how later
			// pictures in a sequence take over.
			imageView.startAnimation(anim);

		}
	}

}
