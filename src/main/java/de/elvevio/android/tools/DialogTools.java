package de.elvevio.android.tools;

import formatting.ChatMessageFormatter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;

import de.elvevio.android.kickitout.AcademyActivity;
import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.CoachActivity;
import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.PromotionActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.ScoutListActivity;
import de.elvevio.android.kickitout.Settings;
import de.elvevio.android.kickitout.StatsActivity;
import de.elvevio.android.kickitout.TournamentActivity;
import de.elvevio.android.kickitout.TrainingActivity;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.EventMessageQueue;
import de.elvevio.android.kickitout.game.EventType;
import de.elvevio.android.kickitout.game.GameState;
import de.elvevio.android.kickitout.game.TeamsCache;
import de.elvevio.android.kickitout.game.TournamentState;
import de.elvevio.android.kickitout.model.ChatMessage;
import de.elvevio.android.kickitout.model.League;
import de.elvevio.android.kickitout.model.Match;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.view.EmblemView;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.transport.ConnectivityException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class DialogTools {

	public static int DLG_THEME;
	private static final int MAINMENU_FIRST_ROW_OFFSET = 0;
	private static final int MAX_MAINMENU_COLUMNS = 4;
	private static final int MAX_MAINMENU_ROWS = 5;
    public static Random rnd = new Random();
    private static final int COACH_COMMENT_PROPABILITY = 100;
    private static Collection<Integer> shownCoachCommentForMatches = new HashSet<Integer>();
	private static Dialog dlgBuddyInvitation;
    private static int seekBarValue = 0;


    private static MediaPlayer mediaPlayer;

	/**
	 * Fades out and dismisses the dialog 3.5 seconds after it is called. Exceptions are swallowed
	 * because the activity or window may already be gone by then.
	 */
	private static void autoCloseDialog(final BaseKickitoutActivity act, final KioDialog dialog, final View root) {
		new Handler().postDelayed(new Runnable(){
			
			@Override
			public void run() {
				final Animation animScaleOut = AnimationUtils.loadAnimation(act, R.anim.dlg_auto_close);
				animScaleOut.setAnimationListener(new SimpleAnimationListener(){
					@Override
					public void onAnimationEnd(Animation animation) {
						try{
							dialog.dismiss();
						}catch (Exception e) { }
					}
				});
				try{
				root.startAnimation(animScaleOut);
				}catch(Exception e){}
			}
		}, 3500);
	}

	public static void closeBuddyFriendlyInvitationDialog() {
		if (dlgBuddyInvitation!=null) {
			try {
				dlgBuddyInvitation.dismiss();
			}catch (Exception e) {
				Log.w("DialogTools", "Exception during progress searchDialog: "+e.getLocalizedMessage());
			}
		}
	}

	public static Dialog createCoachActionProgressDialog(final Activity activity, int drawable) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(R.layout.coach_action_progress_dialog);
		dialog.setCanceledOnTouchOutside(true);
		final ImageView ballIcon = (ImageView) dialog.findViewById(R.id.image);
		ballIcon.setImageResource(drawable);
	    Animation fadeIn = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
	    dialog.findViewById(R.id.details).startAnimation(fadeIn);
		
		return dialog;
	}
	
	public static Dialog createProgressDialog(final Activity activity, String text) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(R.layout.progress_dialog);
		dialog.setCanceledOnTouchOutside(true);
		TextView txt = (TextView) dialog.findViewById(R.id.txtMessage);
		GUITools.setTypefaceRegular(txt,activity.getAssets());
		txt.setText(text);
		
		Animation fadeIn = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
		dialog.findViewById(R.id.details).startAnimation(fadeIn);
		        
		return dialog;
	}

	public static void doWithProgressDialog(final BaseKickitoutActivity activity, String text, final Runnable task) {
		final Handler handler = new Handler();
		final Dialog dialog = createProgressDialog(activity, text);
		executeInBackgroundWithDialog(activity, dialog, task);
	}

    public static void executeInBackgroundWithDialog(final BaseKickitoutActivity activity, final Dialog dialog, final Runnable task) {
        final Handler handler = new Handler();
		// show() can fail if the activity is finishing; the task still runs.
		try { dialog.show();
		} catch (Exception e) { }
		
		// The task runs off the UI thread. The dialog is dismissed afterwards on the thread that
		// called this method, because the Handler is bound to that thread's looper.
		activity.executeInBackground(()-> {
                task.run();
                handler.post(()->{
                // Skips the dismiss when the dialog's window is already detached, for example
                // after the activity has finished.
                if (dialog.getWindow()!=null && dialog.getWindow().getWindowManager() != null) {
                    try {
                        dialog.dismiss();
                    }catch (Exception e) {
                        Log.w("DialogTools", "Exception during executeInBackgroundWithDialog: "+e.getLocalizedMessage());
                    }
                }
            });

        });
    }

	/**
	 * Fetches chat messages in the background and rebuilds the parent view with them on the UI
	 * thread. A connectivity failure shows a warning instead and leaves the current list
	 * untouched.
	 */
	public static void fetchChat(BaseKickitoutActivity activity, String chatId, boolean own, boolean load, boolean bonus, ViewGroup parent, String pattern, EditText editTextChatMessage) {
		activity.executeInBackground(()-> {
			try {
				String response = TeamCsvWebservice.getInstance().chat(LoginTokenProvider.get(), chatId, own, load, bonus, pattern);
				final ChatMessage[] messages = new Gson().fromJson(response, ChatMessage[].class);

				activity.runOnUiThread(()-> {
					// Old entries are removed before the response is checked, so a null result
					// leaves the list empty.
					parent.removeAllViews();
					if (editTextChatMessage!=null) {
						editTextChatMessage.setText("");
					}
					if (messages!=null) {
						// A date header is inserted whenever the day of the year changes between
						// consecutive messages. The comparison ignores the year, so two messages
						// exactly one year apart get no header.
						int prevDay = 0;
						for (ChatMessage message : messages) {
							final Date date = new Date(message.getTimestamp());
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(date);
							int day = calendar.get(Calendar.DAY_OF_YEAR);
							if (day!=prevDay) {
								TextView txtDate = new TextView(activity);
								txtDate.setText("["+GUITools.formatDate(date, Locale.getDefault())+"]");
								txtDate.setTypeface(GUITools.typefaceRegular);
								txtDate.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
								parent.addView(txtDate);
								prevDay = day;
							}

							View listItem = activity.getLayoutInflater().inflate(R.layout.team_chatmessage_listitem, null);
							TextView txtTitle = (TextView) listItem.findViewById(R.id.txtMessage);

							// The nickname is HTML-encoded; message text goes through
							// ChatMessageFormatter, whose output is rendered as HTML.
							txtTitle.setText(Html.fromHtml("["+GUITools.formatTime(date, Locale.getDefault())+"] <b>"+TextUtils.htmlEncode(String.valueOf(message.getNickname()))+"</b>:<br>"+ChatMessageFormatter.format(message.getMessage())));
							txtTitle.setTypeface(GUITools.typefaceRegular);
							txtTitle.setTextColor(0xFF000000);
							// Own messages get a green bubble and the emblem on one side, others a
							// pink bubble and the emblem on the other side.
							if (message.getNicknameWithClan().equals(activity.getMyTeamName())) {
								txtTitle.setBackgroundResource(R.drawable.speech_bubble_green);
								EmblemView emblem = (EmblemView) listItem.findViewById(R.id.emblem1);
								activity.initEmblemWithTeam(activity.getTeam(), emblem, true);
								((EmblemView)listItem.findViewById(R.id.emblem2)).setVisibility(View.GONE);
							} else {
								txtTitle.setBackgroundResource(R.drawable.speech_bubble_pink);
								EmblemView emblem = (EmblemView) listItem.findViewById(R.id.emblem2);
								activity.initEmblemWithTeam(activity.getOtherTeam(message.getSenderId()), emblem, true);
								((EmblemView)listItem.findViewById(R.id.emblem1)).setVisibility(View.GONE);
							}

							txtTitle.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
									ClipData clip = ClipData.newPlainText("Message", message.getMessage());
									clipboard.setPrimaryClip(clip);
									showInfoToast(activity, activity.getString(R.string.text_copied), null);
									return true;
								}
							});
							parent.addView(listItem);
						}
						// This assumes the parent sits directly inside a ScrollView. Scrolling is
						// posted so it happens after layout, which puts the newest message in
						// view.
						final ScrollView scrollView = (ScrollView) parent.getParent();
						scrollView.post(new Runnable() {
							
							@Override
							public void run() {
								scrollView.fullScroll(View.FOCUS_DOWN);								
							}
						});
					}
				});
			} catch (ConnectivityException e) {
				activity.showConnectivityWarningUsingHandler(e.getCode());
			}
		});
	}

	public static void fillLeagueInfos(BaseKickitoutActivity activity, final League league, View view, final Dialog dialog) {
		if(league==null) return;
		int myTeamId = activity.getTeam().getId();
		final List<Long> teamIds = league.getTeamIds();
		boolean joined = teamIds.contains(Long.valueOf(myTeamId));
		// A league counts as preparing once its registration countdown has run out and a start
		// date is set. Preparing leagues hide the details and never enable joining.
		boolean preparing = league.getCountdown()<=0 && league.getStartDate()!=null;
		ImageView imgCountry = (ImageView) view.findViewById(R.id.img_country);
		List<String> countries = league.getCountries();
		if (countries.size()==0) {
			imgCountry.setImageResource(R.drawable.globe);
		}else
			imgCountry.setImageDrawable(activity.getDrawable(countries.get(rnd.nextInt(countries.size()))));

		if (league.isFree2Play()) {
			ImageView iconFree2Play= (ImageView) view.findViewById(R.id.icon_free2play);
			if (iconFree2Play!=null) {
				iconFree2Play.setImageResource(R.drawable.ticket_gold);
			}
		}

		ImageView imgTactical = (ImageView) view.findViewById(R.id.img_tactical);
		int tactical = league.getTactical();
		initTacticalIcon(activity, imgTactical, tactical);

		((TextView)view.findViewById(R.id.txtTitle)).setText(GUITools.formatLeagueDivisionNo(league)+" "+league.getName() + league.getGroupName() +" "+activity.getResources().getString(R.string._season)+" "+league.get("season"));
		String dateText;
		int countdown = league.getCountdown();

		Date now = new Date();
		// countdown is in seconds. countdown*1000 is int arithmetic, so it overflows after about
		// 24.8 days (2,147,483 seconds) and gives a registration end in the past.
		Date regEnd = new Date(now.getTime()+countdown*1000);
        // Under two hours (7200 s) the remaining time is shown as a timespan, otherwise as an
        // absolute date. A countdown of 0 shows the match result text instead.
        boolean byLicence = countdown==0 ? false : countdown<7200;
		dateText = countdown==0 ? activity.getString(R.string.match_result) : byLicence ? GUITools.formatTimespan(activity,countdown) : GUITools.formatDateTime(regEnd, activity.getResources().getConfiguration().locale);						
		TextView txtSubTitle = (TextView) view.findViewById(R.id.txtSubTitle);

        boolean last_min_signup = league.isLastMinuteRegistration();

		TextView txtDetails= (TextView) view.findViewById(R.id.txtDetails);
		int remainingSlots=0;
		if (!preparing) {
			// This can go negative if the league lists more teams than its team count. Every later
			// check only tests for > 0, so it behaves like 0.
			remainingSlots = league.getTeamCount() - league.getTeamIds().size();

			if (league.needsPass() && !last_min_signup && remainingSlots>0) {
				txtSubTitle.setText(Html.fromHtml(GUITools.addFontTagRed(activity.getString(R.string._leagueTicketNeeded))));
			}else {
				txtSubTitle.setText(activity.getString(R.string._leagueOpen));
			}
			txtDetails.setText(Html.fromHtml(GUITools.addFontTagHighlight(activity.getString(R.string._registrationEnds)+": ")+dateText +". "+GUITools.addFontTagHighlight(activity.getString(R.string._divisionTeamsLookingFor)+": ")+remainingSlots+""+" "+(league.getTactical()>0?GUITools.addFontTagHighlight(activity.getString(R.string._leagueTactical)):"")));
			txtDetails.setVisibility(View.VISIBLE);
		}else {
			txtDetails.setVisibility(View.GONE);
		}


		TextView txtPayout = (TextView) view.findViewById(R.id.txtPayout);
		String prize="";
		int size = league.isKO() || league.isKORematch() ? 2 : 16;
		for (int i=0; i<size; i++){
			// Only the first entries of LEAGUE_PAYOUT_FACTOR are read: 2 for knockout leagues, 16
			// otherwise. Shares that round to 0 are left out, so a payout of 1000 with factors
			// 0.5, 0.3, 0.0004 shows "500 + 300".
			int amount = (int) Math.round(((double)league.getPayout()) * Settings.LEAGUE_PAYOUT_FACTOR[i]);
			if (amount>0) {
				if (prize.length()>0) prize+= " + ";
				prize+=GUITools.formatPrice(amount);
			}		
		}	
		String bonus="";
		// The bonus always reads 16 factors, even for knockout leagues. Unlike the payout, amounts
		// are shown as plain integers, not formatted as a price.
		for (int i=0; i<16; i++){
			int amount = (int) Math.round(((double)league.getBonus()) * Settings.LEAGUE_BONUS_FACTOR[i]);
			if (amount>0) {
				if (bonus.length()>0) bonus+= " + ";
				bonus+=Integer.toString(amount);
			}
		}	
		txtPayout.setText(Html.fromHtml(GUITools.addFontTagHighlight(activity.getString(R.string._title_payout)+": ")+prize+", "+activity.getString(R.string.header_team_perks)+": "+bonus));
		TextView txtTeams = (TextView) view.findViewById(R.id.txtTeams);
		txtTeams.setSelected(true);
		String teams=GUITools.addFontTagHighlight(activity.getString(R.string.participating_teams)+": ");
		int count=0;
		for (Long id : teamIds) {
			 Team team = TeamsCache.getInstance().getCachedTeam(id);
			if (team!=null) {
				// Names are HTML-encoded because the whole string is passed through Html.fromHtml.
				teams+=TextUtils.htmlEncode(String.valueOf(team.getName()))+" (Q"+Integer.toString(team.getQ())+") \u00B7 ";
			}else if (id.longValue()==activity.getTeam().getId()) {
                teams+=TextUtils.htmlEncode(String.valueOf(activity.getTeam().getName()))+" \u00B7 ";
            }else
				teams+="? \u00B7 ";
			count++;
			// A member of the league sees up to 16 team names, anyone else up to 8, followed by
			// "...".
			if (count>=(joined?16:8)) {
				teams+="...";
				break;
			}
		}
		txtTeams.setText(Html.fromHtml(teams));

		if (remainingSlots >0) {
			if (joined) {
				txtSubTitle.setText(Html.fromHtml(GUITools.addFontTagHighlight(activity.getString(R.string.league_joined))));
			}
		}else {
			if (!preparing) {
				txtSubTitle.setText(Html.fromHtml(GUITools.addFontTagRed(activity.getString(R.string.league_prepare))));
			}else if (league.isPlayed() && league.getWinner()>0) {
							txtSubTitle.setText(Html.fromHtml(GUITools.addFontTagHighlight(activity.getString(R.string.winner))+": "+TextUtils.htmlEncode(String.valueOf(TeamsCache.getInstance().getTeam(league.getWinner()).getName()))));
			}else {
				// Loading the next match runs in the background, then the subtitle is updated on
				// the UI thread. The view may already be gone when that happens.
				activity.executeInBackground(()-> {
					List<Match> nextLeagueMatches = activity.getNextLeagueMatches(1);
					activity.runOnUiThread(()-> {
						// The next match is only shown to members. Otherwise registration is shown
						// as open, even though the league has no free slots.
						if (!nextLeagueMatches.isEmpty() && joined) {
							final long matchId = nextLeagueMatches.get(0).getId();
							int countdownSeconds = nextLeagueMatches.get(0).getCountdownSeconds();
							Date preStart = new Date();
							// countdownSeconds*1000 is also int arithmetic, with the same overflow
							// limit of about 24.8 days.
							Date start = new Date(preStart.getTime()+countdownSeconds*1000);
							String countdownText = GUITools.addFontTagRed(activity.getString(R.string.match_start)+": ")+(countdownSeconds<7200 ? GUITools.formatTimespan(activity,countdownSeconds) : GUITools.formatDateTime(start, activity.getResources().getConfiguration().locale));
							int opponent = nextLeagueMatches.get(0).getTeam1Id()==activity.getTeam().getId() ? nextLeagueMatches.get(0).getTeam2Id() : nextLeagueMatches.get(0).getTeam1Id();
							Team opponentTeam = TeamsCache.getInstance().getCachedTeam(opponent);
							if (opponentTeam!=null) {
								countdownText +=" - "+TextUtils.htmlEncode(String.valueOf(opponentTeam.getName()));
							}
							// Match type "P" gets a league cup suffix.
							txtSubTitle.setText(Html.fromHtml("P".equals(nextLeagueMatches.get(0).getMatchType()) ? countdownText +" ("+activity.getString("leagueCup")+")" : countdownText));
							txtSubTitle.setOnClickListener(new AnimatedButtonListener(activity, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									activity.showMatch(matchId, true);
								}
							}));
						}else{
							txtSubTitle.setText(Html.fromHtml(GUITools.addFontTagHighlight(activity.getString(R.string.league_registration_open))));
						}
					});
				});
			}
		}
		// The join button is only set up when the info is shown inside a dialog, because a
		// successful signup dismisses that dialog.
		if (dialog!=null) {
			Button btnJoin = (Button) view.findViewById(R.id.btnJoin);
			GUITools.setTypeface(btnJoin, null);
			// Joining needs all of these: not preparing, not already in a league, premium or
			// free-to-play, a matching home country, not joined yet, a free slot, and a pass
			// unless last-minute signup or no pass is needed.
			if (!preparing  && !GameState.getInstance().participatingInLeague && (activity.getTeam().isPremium() || league.isFree2Play())
					&& activity.homeCountryFits(countries) && !joined && remainingSlots >0 && (last_min_signup || !league.needsPass() || CachedInventory.getInstance().hasLeagueLicense(league.getLevel(), league.getName(), league.get("group")))) {
				btnJoin.setEnabled(true);
				final int leagueId = league.getId();
				final Handler handler = new Handler();
				btnJoin.setOnClickListener(activity.createAnimatedClickListener(new Runnable() {

					@Override
					public void run() {
						DialogTools.doWithProgressDialog(activity, activity.getResources().getString(R.string.loading_details), new Runnable() {
							
							@Override
							public void run() {
								int result = activity.signupForLeague(leagueId,  handler);
								// A positive result means the signup worked. The event is queued
								// and the dialog closed on the handler's thread, and any exception
								// there is swallowed.
								if (result>0) {
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											try {
												EventMessageQueue.getInstance().enqueue(EventType.JOINED_LEAGUE);
												dialog.dismiss();
											}catch (Exception e) {}
										}
									});
								}
							}
						});
					}

				}));
			}
			else {
				// The default reason covers the case where the player is already in a league or
				// has already joined this one. The checks below give more specific reasons in the
				// order country, full division, pass, premium.
				int reasonMessageId = R.string.reason_not_pass_cat;
				// reason if not joined
				if(!GameState.getInstance().participatingInLeague){
					if(!activity.homeCountryFits(countries))
						reasonMessageId = R.string.reason_not_your_country;
					else if(joined == false){
						if(remainingSlots<=0)
							reasonMessageId = R.string.reason_full_division;
						else {
							// determine reason for fail
							if((last_min_signup || !league.needsPass() || CachedInventory.getInstance().hasLeagueLicense(league.getLevel(), league.getName(), league.get("group")))==false)
								reasonMessageId = R.string.reason_no_pass;
							else
								reasonMessageId = R.string.reason_premium;
						}
					}
				}
				// Even when disabled, the button gets a listener that explains why joining is not
				// possible.
				btnJoin.setEnabled(false);
				final int cannotJoinReason = reasonMessageId; 
				btnJoin.setOnClickListener(activity.createAnimatedClickListener(new Runnable(){

					@Override
					public void run() {
						DialogTools.showWarning(activity, activity.getString(cannotJoinReason));
					}}));
			}
	}

	}

	public static void initTacticalIcon(final Activity activity, ImageView imgTactical, int tactical) {
		// 0 hides the icon, positive values mean tactical and negative values mean strategic.
		// Tapping the icon shows the matching description.
		if (tactical==0) {
			imgTactical.setVisibility(View.GONE);
		}else if (tactical>0){
			imgTactical.setVisibility(View.VISIBLE);
			imgTactical.setImageResource(R.drawable.tactical);
			imgTactical.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(activity, R.string._leagueTacticalDescription, R.drawable.tactical);
				}
			});
		}else {
			imgTactical.setVisibility(View.VISIBLE);
			imgTactical.setImageResource(R.drawable.strategic);
			imgTactical.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(activity, R.string._leagueStrategicDescription, R.drawable.strategic);
				}
			});
		}
	}

	/**
	 * Returns false when the menu target needs an item, a service or an event the player does not
	 * have. Classes not listed here are always available.
	 */
	public static boolean isMenuItemAvailable(BaseKickitoutActivity activity, Class<?> activityClass, String eventName) {
		if (activityClass.equals(ScoutListActivity.class) && !CachedInventory.getInstance().hasScout()) {
			return false;
		}else if (activityClass.equals(StatsActivity.class) && !CachedInventory.getInstance().hasArchivist()) {
			return false;
		}else if (activityClass.equals(TrainingActivity.class)) {
				if (!CachedInventory.getInstance().hasTrainingRequirements())
					return false;
		}else if (activityClass.equals(AcademyActivity.class)) {
			if (CachedInventory.getInstance().findInventoryEntityByType("Academy") == null )
				return false;
		}else if (activityClass.equals(CoachActivity.class)) {
			if (!CachedInventory.getInstance().hasCoach())
				return false;
		}else if (activityClass.equals(PromotionActivity.class)) {
			if (!activity.isGoogle()) {
				return false;
			}
		}else if (activityClass.equals(TournamentActivity.class)) {
			// A tournament entry counts as unavailable only for the "eurocup" event when the
			// player has no current EUROCUP tournament. Other event names always pass.
			if ("eurocup".equalsIgnoreCase(eventName) && TournamentState.getInstance().getMyCurrentTournament(TournamentState.TournamentType.EUROCUP)==null)
				return false;
		}
		return true;
	}

}
