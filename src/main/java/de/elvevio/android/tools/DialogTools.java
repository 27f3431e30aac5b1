/*
 * Builds and shows the game's dialogs and toasts: most show methods inflate a layout into a
 * KioDialog themed with DLG_THEME, fill it from the team, cached players, inventory or a server
 * call, wire the buttons and start an entry animation. Server work goes through
 * activity.executeInBackground and comes back to views via runOnUiThread or a Handler made on the
 * calling thread, so callers use the UI thread. The private on…Clicked, load… and add… helpers are
 * the bodies of lambdas wired by the show methods. Static fields share the theme, a Random,
 * coach-comment match ids, the sent buddy invitation, the seek bar value and the last sound
 * player.
 */
package de.elvevio.android.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import de.elvevio.android.kickitout.AcademyActivity;
import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.BeforeMatchActivity;
import de.elvevio.android.kickitout.CoachActivity;
import de.elvevio.android.kickitout.KickItOutApplication;
import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.MainMenuActivity;
import de.elvevio.android.kickitout.MainMenuManager;
import de.elvevio.android.kickitout.PlayerDetailActivity;
import de.elvevio.android.kickitout.PromotionActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.ScoutListActivity;
import de.elvevio.android.kickitout.Settings;
import de.elvevio.android.kickitout.ShopActivity;
import de.elvevio.android.kickitout.StadiumActivity;
import de.elvevio.android.kickitout.StatsActivity;
import de.elvevio.android.kickitout.TournamentActivity;
import de.elvevio.android.kickitout.TrainingActivity;
import de.elvevio.android.kickitout.adapter.CountryImageViewAdapter;
import de.elvevio.android.kickitout.adapter.DressBottomViewAdapter;
import de.elvevio.android.kickitout.adapter.DressTopViewAdapter;
import de.elvevio.android.kickitout.adapter.EmblemViewAdapter;
import de.elvevio.android.kickitout.adapter.PlayerListAdapter;
import de.elvevio.android.kickitout.adapter.PlayerPositionViewAdapter;
import de.elvevio.android.kickitout.adapter.ProspectsAdapter;
import de.elvevio.android.kickitout.adapter.ResourceStringsAdapter;
import de.elvevio.android.kickitout.adapter.SpecialistsAdapter;
import de.elvevio.android.kickitout.adapter.TransferListAdapter;
import de.elvevio.android.kickitout.game.BuddiesCache;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.CurrentSetupHolder;
import de.elvevio.android.kickitout.game.DummyInventory;
import de.elvevio.android.kickitout.game.EventMessageQueue;
import de.elvevio.android.kickitout.game.EventType;
import de.elvevio.android.kickitout.game.GameState;
import de.elvevio.android.kickitout.game.KngCalendar;
import de.elvevio.android.kickitout.game.MyPlayersHolder;
import de.elvevio.android.kickitout.game.OperationsManager;
import de.elvevio.android.kickitout.game.TeamsCache;
import de.elvevio.android.kickitout.game.TournamentState;
import de.elvevio.android.kickitout.model.ChatMessage;
import de.elvevio.android.kickitout.model.Clan;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.KioNews;
import de.elvevio.android.kickitout.model.League;
import de.elvevio.android.kickitout.model.Match;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.PlayerLookVariant;
import de.elvevio.android.kickitout.model.PlayerSearchParams;
import de.elvevio.android.kickitout.model.PopupMenuEntry;
import de.elvevio.android.kickitout.model.ResultWithDetails;
import de.elvevio.android.kickitout.model.Scenario;
import de.elvevio.android.kickitout.model.SelectionInfo;
import de.elvevio.android.kickitout.model.ShopItem;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.model.TeamBuddy;
import de.elvevio.android.kickitout.model.TeamMessage;
import de.elvevio.android.kickitout.model.Vector2;
import de.elvevio.android.kickitout.simulation.PlayerQCalculator;
import de.elvevio.android.kickitout.ui.BuddyViewProvider;
import de.elvevio.android.kickitout.ui.ClanMemberViewProvider;
import de.elvevio.android.kickitout.ui.ClanViewProvider;
import de.elvevio.android.kickitout.ui.InventoryEntityViewProvider;
import de.elvevio.android.kickitout.ui.OrganizeTournamentController;
import de.elvevio.android.kickitout.ui.PlayerViewProvider;
import de.elvevio.android.kickitout.ui.TeamMessageViewProvider;
import de.elvevio.android.kickitout.view.ArrowDrawable;
import de.elvevio.android.kickitout.view.EmblemView;
import de.elvevio.android.kickitout.view.FBSpinner;
import de.elvevio.android.kickitout.view.ParticleView;
import de.elvevio.android.kickitout.view.QCircleView;
import de.elvevio.android.kickitout.view.SmallFBSpinner;
import de.elvevio.android.kickitout.webservice.PlayerCsvWebservice;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.storage.ISelectionStorage;
import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.transport.ImageDownloader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Unchecked and raw-type warnings are silenced for the whole class because helpers such as
 * onSpecialistItemClicked and addLookVariantViews take a raw List and cast its elements, and
 * AdapterView is passed without a type argument.
 */
@SuppressWarnings({"rawtypes","unchecked"})
public class DialogTools {

	// Theme resource passed to every dialog constructor in this class. It is a public mutable
	// static that stays 0 until it is assigned elsewhere; with 0, Android's Dialog falls back to
	// the context's default dialog theme, so it has to be set before the first dialog if the
	// game's own look is wanted.
	public static int DLG_THEME;
	private static final int MAINMENU_FIRST_ROW_OFFSET = 0;
	// Main menu popup limits; showMainMenuPopup uses the same figures as literals, closing a row
	// after 4 icons and stopping once more than 5 rows are full.
	private static final int MAX_MAINMENU_COLUMNS = 4;
	private static final int MAX_MAINMENU_ROWS = 5;
    // Shared Random used to pick a country flag in fillLeagueInfos and the starting shirt colors
    // in showStartScenarioDialog, so those choices differ from one opening to the next.
    public static Random rnd = new Random();
    private static final int COACH_COMMENT_PROPABILITY = 100;
    // Ids of matches that already got a coach comment dialog. showCoachComment adds an id before
    // it builds the dialog and nothing here removes ids, so each match gets at most one comment
    // while the class stays loaded. It is a plain HashSet, read and written only from calls made
    // on the UI thread.
    private static Collection<Integer> shownCoachCommentForMatches = new HashSet<Integer>();
	// The dialog of the buddy invitation most recently sent by this player, kept so
	// closeBuddyFriendlyInvitationDialog can close it; showBuddyInvitation sets it to null when it
	// shows a received invitation instead.
	private static Dialog dlgBuddyInvitation;
    // Last progress of the transfer-list seek bar in showPutPlayerOnTransferlistDialog. It is
    // reset to 0 when that dialog opens, and the yes button reports seekBarValue + 50 as the
    // percentage, so one shared value serves whichever such dialog is open.
    private static int seekBarValue = 0;


    // Holds the most recently created sound player from the emblem success, level-up and success
    // dialogs; each of them replaces this reference with a newly created player.
    private static MediaPlayer mediaPlayer;

	// Dismisses dialog by itself 3500 ms after the call. The Handler is bound to the calling
	// thread's Looper, so this must run on a thread that has one, normally the UI thread. When the
	// delay ends it plays the dlg_auto_close animation on root and dismisses only once that
	// animation ends. Both steps swallow exceptions because the user or the activity may already
	// have closed the dialog by then.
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
				// If startAnimation fails, onAnimationEnd is never called and this timer does not
				// dismiss the dialog.
				try{
				root.startAnimation(animScaleOut);
				}catch(Exception e){}
			}
		}, 3500);
	}

	// Closes the remembered sent invitation, if any. The field is left as it is, so later calls
	// dismiss the same dialog object again; failures are only logged.
	public static void closeBuddyFriendlyInvitationDialog() {
		if (dlgBuddyInvitation!=null) {
			try {
				dlgBuddyInvitation.dismiss();
			}catch (Exception e) {
				Log.w("DialogTools", "Exception during progress searchDialog: "+e.getLocalizedMessage());
			}
		}
	}

	// Creates, but does not show, a small progress dialog with the given drawable resource in its
	// image view; the caller decides when to show and dismiss it. The fade-in on the details view
	// is started right away.
	public static Dialog createCoachActionProgressDialog(final Activity activity, int drawable) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(R.layout.coach_action_progress_dialog);
		// Touching outside closes the dialog, but any work the caller started keeps running; later
		// dismiss calls then act on an already closed dialog.
		dialog.setCanceledOnTouchOutside(true);
		final ImageView ballIcon = (ImageView) dialog.findViewById(R.id.image);
		ballIcon.setImageResource(drawable);
	    Animation fadeIn = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
	    dialog.findViewById(R.id.details).startAnimation(fadeIn);
		
		return dialog;
	}
	
	// Builds the progress dialog used by doWithProgressDialog: the message view gets the regular
	// typeface and the text, and the details view fades in. Like createCoachActionProgressDialog
	// it returns the dialog unshown.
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

	// Convenience wrapper: builds a progress dialog showing text and hands it with task to
	// executeInBackgroundWithDialog, which shows it, runs task in the background and closes it
	// afterwards. Click handlers across this class use it, for example the league join button and
	// the clan apply and leave confirmations.
	public static void doWithProgressDialog(final BaseKickitoutActivity activity, String text, final Runnable task) {
		final Handler handler = new Handler();
		final Dialog dialog = createProgressDialog(activity, text);
		executeInBackgroundWithDialog(activity, dialog, task);
	}

    // Shows dialog, runs task through the activity's background executor and then posts the
    // dismissal to the Handler created here. A no-argument Handler binds to the calling thread's
    // Looper, so this must be called on the UI thread for the dismissal to land there. If task
    // throws, the post is never made and the dialog stays open; if show fails, the task still
    // runs.
    public static void executeInBackgroundWithDialog(final BaseKickitoutActivity activity, final Dialog dialog, final Runnable task) {
        final Handler handler = new Handler();
		try { dialog.show();
		} catch (Exception e) { }
		
		// task runs first and the dismissal is posted only after it returns, so the dialog stays
		// up for the whole task.
		activity.executeInBackground(()-> {
                task.run();
                handler.post(()->{
                // Dismisses only while the dialog still has a window attached to a window manager;
                // once the activity is gone this check skips the call instead of relying on the
                // catch.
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

	// Sends chatMessage on channel with the clan, buddy and league flags, or only reloads when it
	// is null, as showChatDialog and onChatMessageReceived call it, then rebuilds parent from the
	// returned messages. The server call and the JSON parsing run in the background; all view work
	// runs on the UI thread. editTextChatMessage, when given, is cleared only after a successful
	// round trip, so a send that fails on connectivity keeps the typed text.
	public static void fetchChat(BaseKickitoutActivity activity, String channel, boolean clanChat, boolean buddyChat, boolean leagueChat, ViewGroup parent, String chatMessage, EditText editTextChatMessage) {
		activity.executeInBackground(()-> {
			try {
				// The webservice answer is a JSON array of ChatMessage objects that Gson maps
				// directly; Gson returns null for a null or empty answer, which the loops below
				// allow for.
				String response = TeamCsvWebservice.getInstance().chat(LoginTokenProvider.get(), channel, clanChat, buddyChat, leagueChat, chatMessage);
				final ChatMessage[] messages = new Gson().fromJson(response, ChatMessage[].class);
				// the senders' teams, for their emblems
				for (ChatMessage message : messages != null ? messages : new ChatMessage[0])
					if (message.getSenderId() > 0) TeamsCache.getInstance().getTeamNow(message.getSenderId());

				// Everything from here on touches views, so it is posted to the UI thread;
				// messages is final so the lambda can capture it.
				activity.runOnUiThread(()-> {
					// The list is cleared and rebuilt from this answer alone on every fetch.
					parent.removeAllViews();
					if (editTextChatMessage!=null) {
						editTextChatMessage.setText("");
					}
					if (messages!=null) {
						// prevDay starts at 0, which no DAY_OF_YEAR value can equal because they
						// run from 1 to 366, so the first message always gets a date header.
						// Example: messages on day 100 at 23:50 and on day 101 at 00:10 produce
						// two headers, while two messages on day 101 share one. Only the day of
						// year is compared, so the same day in different years counts as one day
						// when those messages follow each other.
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

							// Each message row is inflated without a parent and added to parent at
							// the end of the loop body.
							View listItem = activity.getLayoutInflater().inflate(R.layout.team_chatmessage_listitem, null);
							TextView txtTitle = (TextView) listItem.findViewById(R.id.txtMessage);

							// The nickname is HTML-escaped, and String.valueOf turns a null
							// nickname into the text null; the body goes through
							// ChatMessageFormatter.format and is inserted into the HTML as that
							// method returns it. The time prefix uses the default locale.
							txtTitle.setText(Html.fromHtml("["+GUITools.formatTime(date, Locale.getDefault())+"] <b>"+TextUtils.htmlEncode(String.valueOf(message.getNickname()))+"</b>:<br>"+ChatMessageFormatter.format(message.getMessage())));
							txtTitle.setTypeface(GUITools.typefaceRegular);
							txtTitle.setTextColor(0xFF000000);
							// A message counts as own when its nickname with clan equals the
							// activity's team name. Own rows use the green bubble, show the
							// player's emblem in emblem1 and hide emblem2; other rows use the pink
							// bubble, show the sender's emblem in emblem2 and hide emblem1,
							// leaving it empty when getOtherTeam finds no team.
							if (message.getNicknameWithClan().equals(activity.getMyTeamName())) {
								txtTitle.setBackgroundResource(R.drawable.speech_bubble_green);
								EmblemView emblem = (EmblemView) listItem.findViewById(R.id.emblem1);
								activity.initEmblemWithTeam(activity.getTeam(), emblem, true);
								((EmblemView)listItem.findViewById(R.id.emblem2)).setVisibility(View.GONE);
							} else {
								txtTitle.setBackgroundResource(R.drawable.speech_bubble_pink);
								EmblemView emblem = (EmblemView) listItem.findViewById(R.id.emblem2);
								Team sender = activity.getOtherTeam(message.getSenderId());
								if (sender != null)
									activity.initEmblemWithTeam(sender, emblem, true);
								((EmblemView)listItem.findViewById(R.id.emblem1)).setVisibility(View.GONE);
							}

							// A long press copies the raw message text, not the formatted HTML, to
							// the clipboard under the label Message and confirms it with a toast;
							// returning true consumes the long press.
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
						// parent has to sit directly inside a ScrollView, otherwise the cast
						// fails. Scrolling is posted so it runs after the new rows are laid out,
						// which brings the newest message into view.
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
				// Only connectivity failures are caught; the warning goes through the activity's
				// handler method because this code runs in the background task.
				activity.showConnectivityWarningUsingHandler(e.getCode());
			}
		});
	}

	// Fills a league row in view. When a dialog is given it also wires the join button, which is
	// why showJoinLeaguesDialog passes its dialog; with null the button part is skipped. A null
	// league leaves view untouched.
	public static void fillLeagueInfos(BaseKickitoutActivity activity, final League league, View view, final Dialog dialog) {
		if(league==null) return;
		int myTeamId = activity.getTeam().getId();
		final List<Long> teamIds = league.getTeamIds();
		// The team id is boxed to Long because teamIds holds Long values; contains with an Integer
		// would never match.
		boolean joined = teamIds.contains(Long.valueOf(myTeamId));
		// A league is preparing once its registration countdown is over and it has a start date;
		// while it is preparing, remainingSlots stays 0 and the details line is hidden.
		boolean preparing = league.getCountdown()<=0 && league.getStartDate()!=null;
		ImageView imgCountry = (ImageView) view.findViewById(R.id.img_country);
		List<String> countries = league.getCountries();
		// A league with no country restriction shows a globe; otherwise one of its allowed
		// countries is picked at random on each fill, so a multi-country league can show a
		// different flag each time.
		if (countries.size()==0) {
			imgCountry.setImageResource(R.drawable.globe);
		}else
			imgCountry.setImageDrawable(activity.getDrawable(countries.get(rnd.nextInt(countries.size()))));

		// The free-to-play ticket icon is set only when the league is free to play and the layout
		// contains the icon view.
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
		Date regEnd = new Date(now.getTime()+countdown*1000);
        // The countdown in seconds decides the date text: 0 shows the match result label, under
        // 7200 seconds (two hours) a relative timespan, anything else the absolute end time.
        // Example: 3600 gives a relative timespan, 10000 the date and time of now plus 10000
        // seconds.
        boolean byLicence = countdown==0 ? false : countdown<7200;
		dateText = countdown==0 ? activity.getString(R.string.match_result) : byLicence ? GUITools.formatTimespan(activity,countdown) : GUITools.formatDateTime(regEnd, activity.getResources().getConfiguration().locale);						
		TextView txtSubTitle = (TextView) view.findViewById(R.id.txtSubTitle);

        boolean last_min_signup = league.isLastMinuteRegistration();

		TextView txtDetails= (TextView) view.findViewById(R.id.txtDetails);
		int remainingSlots=0;
		// Open slots are the configured team count minus the registered ids, e.g. 16 teams with 12
		// registered leave 4. The subtitle asks for a league ticket in red only when a pass is
		// needed, last-minute registration is off and slots remain; otherwise it says the league
		// is open.
		if (!preparing) {
			remainingSlots = league.getTeamCount() - league.getTeamIds().size();

			if (league.needsPass() && !last_min_signup && remainingSlots>0) {
				txtSubTitle.setText(Html.fromHtml(GUITools.addFontTagRed(activity.getString(R.string._leagueTicketNeeded))));
			}else {
				txtSubTitle.setText(activity.getString(R.string._leagueOpen));
			}
			// Details line: registration end, number of open slots and, for tactical leagues, the
			// tactical label, with the labels highlighted.
			txtDetails.setText(Html.fromHtml(GUITools.addFontTagHighlight(activity.getString(R.string._registrationEnds)+": ")+dateText +". "+GUITools.addFontTagHighlight(activity.getString(R.string._divisionTeamsLookingFor)+": ")+remainingSlots+""+" "+(league.getTactical()>0?GUITools.addFontTagHighlight(activity.getString(R.string._leagueTactical)):"")));
			txtDetails.setVisibility(View.VISIBLE);
		}else {
			txtDetails.setVisibility(View.GONE);
		}


		TextView txtPayout = (TextView) view.findViewById(R.id.txtPayout);
		String prize="";
		// KO and KO rematch leagues pay only the first 2 places, other leagues 16; each place gets
		// the payout times its LEAGUE_PAYOUT_FACTOR, rounded, and zero amounts are left out.
		// Example: payout 1000 with factors 0.5, 0.3 and 0 gives the amounts 500 and 300 joined by
		// a plus sign. Both factor arrays need at least 16 entries.
		int size = league.isKO() || league.isKORematch() ? 2 : 16;
		for (int i=0; i<size; i++){
			int amount = (int) Math.round(((double)league.getPayout()) * Settings.LEAGUE_PAYOUT_FACTOR[i]);
			if (amount>0) {
				if (prize.length()>0) prize+= " + ";
				prize+=GUITools.formatPrice(amount);
			}		
		}	
		// Team perk bonuses always cover 16 places and are shown as plain integers, not as prices.
		String bonus="";
		for (int i=0; i<16; i++){
			int amount = (int) Math.round(((double)league.getBonus()) * Settings.LEAGUE_BONUS_FACTOR[i]);
			if (amount>0) {
				if (bonus.length()>0) bonus+= " + ";
				bonus+=Integer.toString(amount);
			}
		}	
		txtPayout.setText(Html.fromHtml(GUITools.addFontTagHighlight(activity.getString(R.string._title_payout)+": ")+prize+", "+activity.getString(R.string.header_team_perks)+": "+bonus));
		TextView txtTeams = (TextView) view.findViewById(R.id.txtTeams);
		// Selecting the TextView lets a marquee-ellipsized text scroll; whether it does depends on
		// the layout.
		txtTeams.setSelected(true);
		String teams=GUITools.addFontTagHighlight(activity.getString(R.string.participating_teams)+": ");
		int count=0;
		// Lists cached teams with name and Q, the own team by name when it is not cached, and a
		// question mark for any other unknown team. The list stops after 16 entries for a joined
		// league and 8 otherwise, ending with an ellipsis: with 10 ids and not joined, 8 entries
		// are shown and then the dots.
		for (Long id : teamIds) {
			 Team team = TeamsCache.getInstance().getCachedTeam(id);
			if (team!=null) {
				teams+=TextUtils.htmlEncode(String.valueOf(team.getName()))+" (Q"+Integer.toString(team.getQ())+") \u00B7 ";
			}else if (id.longValue()==activity.getTeam().getId()) {
                teams+=TextUtils.htmlEncode(String.valueOf(activity.getTeam().getName()))+" \u00B7 ";
            }else
				teams+="? \u00B7 ";
			count++;
			if (count>=(joined?16:8)) {
				teams+="...";
				break;
			}
		}
		txtTeams.setText(Html.fromHtml(teams));

		// Final subtitle: open slots plus joined shows the joined note; a full league that is not
		// yet preparing shows the red prepare note; a preparing league, where remainingSlots is 0
		// and so always lands in this else, shows the winner once played and otherwise looks up
		// the next match in the background.
		if (remainingSlots >0) {
			if (joined) {
				txtSubTitle.setText(Html.fromHtml(GUITools.addFontTagHighlight(activity.getString(R.string.league_joined))));
			}
		}else {
			if (!preparing) {
				txtSubTitle.setText(Html.fromHtml(GUITools.addFontTagRed(activity.getString(R.string.league_prepare))));
			}else if (league.isPlayed() && league.getWinner()>0) {
							// The winner's name comes from TeamsCache.getTeam, unlike the
							// getCachedTeam lookups used elsewhere in this method.
							txtSubTitle.setText(Html.fromHtml(GUITools.addFontTagHighlight(activity.getString(R.string.winner))+": "+TextUtils.htmlEncode(String.valueOf(TeamsCache.getInstance().getTeam(league.getWinner()).getName()))));
			}else {
				// The next league match is fetched in the background and the subtitle updated back
				// on the UI thread; with no match, or when this team has not joined, the
				// registration-open text is shown.
				activity.executeInBackground(()-> {
					List<Match> nextLeagueMatches = activity.getNextLeagueMatches(1);
					activity.runOnUiThread(()-> {
						if (!nextLeagueMatches.isEmpty() && joined) {
							final long matchId = nextLeagueMatches.get(0).getId();
							int countdownSeconds = nextLeagueMatches.get(0).getCountdownSeconds();
							Date preStart = new Date();
							Date start = new Date(preStart.getTime()+countdownSeconds*1000);
							// The start time follows the same rule as the registration countdown:
							// under 7200 seconds relative, otherwise absolute date and time.
							String countdownText = GUITools.addFontTagRed(activity.getString(R.string.match_start)+": ")+(countdownSeconds<7200 ? GUITools.formatTimespan(activity,countdownSeconds) : GUITools.formatDateTime(start, activity.getResources().getConfiguration().locale));
							// The opponent is whichever of the two team ids is not this team's id.
							int opponent = nextLeagueMatches.get(0).getTeam1Id()==activity.getTeam().getId() ? nextLeagueMatches.get(0).getTeam2Id() : nextLeagueMatches.get(0).getTeam1Id();
							Team opponentTeam = TeamsCache.getInstance().getCachedTeam(opponent);
							if (opponentTeam!=null) {
								countdownText +=" - "+TextUtils.htmlEncode(String.valueOf(opponentTeam.getName()));
							}
							// Match type P marks a league cup match and appends the localized
							// leagueCup label; tapping the subtitle opens that match.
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
		if (dialog!=null) {
			Button btnJoin = (Button) view.findViewById(R.id.btnJoin);
			GUITools.setTypeface(btnJoin, null);
			// Join is offered only when every condition holds: not preparing, the team is not
			// already in a league, it is premium or the league is free to play, its home country
			// fits, it has not joined, slots remain, and last-minute registration, no pass
			// requirement or an owned license for this level, name and group allows it.
			if (!preparing  && !GameState.getInstance().participatingInLeague && (activity.getTeam().isPremium() || league.isFree2Play())
					&& activity.homeCountryFits(countries) && !joined && remainingSlots >0 && (last_min_signup || !league.needsPass() || CachedInventory.getInstance().hasLeagueLicense(league.getLevel(), league.getName(), league.get("group")))) {
				btnJoin.setEnabled(true);
				final int leagueId = league.getId();
				// Handler made here, on the UI thread, so the background signup can post back to
				// it.
				final Handler handler = new Handler();
				btnJoin.setOnClickListener(activity.createAnimatedClickListener(new Runnable() {

					@Override
					public void run() {
						// The signup runs under a progress dialog; a positive result enqueues
						// JOINED_LEAGUE and closes the league dialog on the UI thread, while zero
						// or negative results leave the dialog open.
						DialogTools.doWithProgressDialog(activity, activity.getResources().getString(R.string.loading_details), new Runnable() {
							
							@Override
							public void run() {
								int result = activity.signupForLeague(leagueId,  handler);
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
				// Reason for a disabled join button, defaulting to reason_not_pass_cat. It is
				// refined only when the team is not already in a league: wrong country first,
				// then, for a league not yet joined, full division, missing pass and otherwise
				// missing premium. Example: country fits, not joined, 0 slots gives
				// reason_full_division; an already joined league keeps the default.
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
				btnJoin.setEnabled(false);
				final int cannotJoinReason = reasonMessageId; 
				// The listener shows the chosen reason as a warning dialog.
				btnJoin.setOnClickListener(activity.createAnimatedClickListener(new Runnable(){

					@Override
					public void run() {
						DialogTools.showWarning(activity, activity.getString(cannotJoinReason));
					}}));
			}
	}

	}

	// tactical 0 hides the icon; positive values show the tactical icon and negative values the
	// strategic one, each opening its description in a dialog when tapped.
	public static void initTacticalIcon(final Activity activity, ImageView imgTactical, int tactical) {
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

	// Decides whether a menu target can be opened: scout list, stats, training, academy and coach
	// need the matching inventory items, promotion needs activity.isGoogle(), and the tournament
	// screen is blocked only for the eurocup event when no EUROCUP tournament is current. Every
	// other class returns true. PopupIconClickListener passes a null eventName, so there the
	// tournament check never blocks.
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
			if ("eurocup".equalsIgnoreCase(eventName) && TournamentState.getInstance().getMyCurrentTournament(TournamentState.TournamentType.EUROCUP)==null)
				return false;
		}
		return true;
	}

    // Send button: an empty field does nothing; otherwise the text is run through
    // ChatMessageFormatter, the keyboard is hidden and fetchChat sends it and reloads the list,
    // clearing the field on success. The field is looked up by its resource id in the dialog.
    private static void onChatSendClicked(Dialog dialog, BaseKickitoutActivity activity, String channel, boolean clanChat,
            boolean buddyChat, boolean leagueChat, ViewGroup chatPanel, View view) {
        EditText sendText = (EditText) dialog.findViewById(2131297204);
        String message = sendText.getText().toString();
        if (!TextUtils.isEmpty(message)) {
            String formattedMessage = ChatMessageFormatter.format(message);
            // input_method is the value of Context.INPUT_METHOD_SERVICE.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService("input_method");
            imm.hideSoftInputFromWindow(sendText.getWindowToken(), 0);
            fetchChat(activity, channel, clanChat, buddyChat, leagueChat, chatPanel, formattedMessage, sendText);
        }
    }

    // Clears the activity's chat listener before closing, so incoming messages stop reloading a
    // dialog that is gone.
    private static void onChatCloseClicked(BaseKickitoutActivity activity, Dialog dialog, View view) {
        activity.setOnChatMessageListener(null);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    // Called through the activity's chat listener: clears the new-message notification, passing
    // the unread count as text, then reloads the chat while the dialog reference exists.
    private static void onChatMessageReceived(Dialog dialog, BaseKickitoutActivity activity, String channel, boolean clanChat,
            boolean buddyChat, boolean leagueChat, ViewGroup chatPanel, int unreadMessages) {
        GameState.getInstance().clearNewChatMessageNotification(Long.toString(unreadMessages));
        if (dialog != null) {
            fetchChat(activity, channel, clanChat, buddyChat, leagueChat, chatPanel, null, null);
        }
    }

    // Passes the tapped specialist name, the list entry at position, to the listener and then
    // closes the dialog; a failing dismiss is only logged.
    private static void onSpecialistItemClicked(OnStringChangeListener listener, List strings,
            KioDialog dialog, AdapterView parent, View view, int position, long id) {
        listener.onChangeString((String) strings.get(position));
        try {
            dialog.dismiss();
        } catch (Exception e) {
            Log.w("DialogTools", "Exception: " + e.getLocalizedMessage());
        }
    }

    // Close button: plays the button animation and closes, logging a failing dismiss.
    private static void onSpecialistCloseClicked(BaseKickitoutActivity activity, KioDialog dialog,
            View view) {
        GUITools.playButtonAnim(activity, view);
        try {
            dialog.dismiss();
        } catch (Exception e) {
            Log.w("DialogTools", "Exception: " + e.getLocalizedMessage());
        }
    }

    private static void onClanDetailsCloseClicked(Dialog dialog, View view) {
        dialog.dismiss();
    }

    // sorts clan members by descending clan score
    private static int compareClanScoreDescending(Team team, Team otherTeam) {
        return otherTeam.getClanScore() - team.getClanScore();
    }

    // A member tap closes the clan dialog and opens that team's profile.
    private static void onClanMemberClicked(Dialog dialog, BaseKickitoutActivity activity, Team team,
            View view) {
        dialog.dismiss();
        activity.showOtherTeam(team.getId());
    }

    // Builds one member row: the founder flag comes from comparing the clan's founder id with the
    // team id, and tapping opens the team. rank counts from 1 in loadClanMembers, so the check
    // covers ranks 1 to 7. The row pops in as it is added.
    private static void addClanMemberView(Team team, Clan clan, Dialog dialog,
            BaseKickitoutActivity activity, int rank, ViewGroup layout) {
        ClanMemberViewProvider provider = new ClanMemberViewProvider(team, clan.getFounder() == team.getId(),
                v -> onClanMemberClicked(dialog, activity, team, v));
        // the first seven members get a different background color
        int colorId;
        if (rank <= 7) {
            colorId = 2131099823;
        } else {
            colorId = 2131099829;
        }
        provider.setBackgroundColor(activity.getResources().getColor(colorId));
        View memberView = provider.createView(activity.getLayoutInflater());
        memberView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.pop_in));
        layout.addView(memberView);
    }

    // Runs in the background: fetches the clan's members, sorts them by descending clan score and
    // posts one UI task per member, in rank order, to add its row. memberRank is copied into a
    // final local because the lambda needs an effectively final value while rank keeps counting. A
    // connectivity failure leaves the member list empty without a message.
    private static void loadClanMembers(Clan clan, BaseKickitoutActivity activity, Dialog dialog,
            ViewGroup layout) {
        try {
            List<Team> clanMembers = TeamCsvWebservice.getInstance()
                    .getClanMembers(LoginTokenProvider.get(), clan.getAbbreviation());
            Collections.sort(clanMembers, (team1, team2) -> compareClanScoreDescending(team1, team2));
            int rank = 1;
            for (Team team : clanMembers) {
                final int memberRank = rank;
                activity.runOnUiThread(() -> addClanMemberView(team, clan, dialog, activity, memberRank,
                        layout));
                rank++;
            }
        } catch (ConnectivityException e) {}
    }

    // Adds one clan inventory row whose click handler does nothing.
    private static void addClanInventoryView(BaseKickitoutActivity activity, InventoryEntity entity,
            ViewGroup layout) {
        View entityView = new InventoryEntityViewProvider(activity, entity, 2131493067, 0, 0L,
                v -> clanDetailsClickNoOp(v)).createView(activity.getLayoutInflater());
        entityView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.pop_in));
        layout.addView(entityView);
    }

    // Background load of the clan's inventory: items are sorted by name and, for equal names, by
    // medal rank, then each is posted to the UI thread as its own row. Connectivity failures are
    // ignored.
    private static void loadClanInventory(Clan clan, BaseKickitoutActivity activity, ViewGroup layout) {
        try {
            List<InventoryEntity> inventory = TeamCsvWebservice.getInstance()
                    .getInventory(LoginTokenProvider.get(), clan.getAbbreviation());
            // sort by name, then by medal rank
            Collections.sort(inventory, new Comparator<InventoryEntity>() {
                final List<String> medalSubtypes = Arrays.asList(new String[]{"platinum", "gold", "silver", "beginner"});

                @Override
                public int compare(InventoryEntity entity, InventoryEntity otherEntity) {
                    int compareTo = entity.getName().compareTo(otherEntity.getName());
                    if (compareTo != 0) {
                        return compareTo;
                    }
                    // Medal order follows the list: for one name, gold at index 1 minus silver at
                    // index 2 gives -1, so gold comes first; a subtype not in the list gets -1 and
                    // sorts before platinum.
                    return medalSubtypes.indexOf(entity.getSubtype()) - medalSubtypes.indexOf(otherEntity.getSubtype());
                }
            });
            for (InventoryEntity entity : inventory) {
                activity.runOnUiThread(() -> addClanInventoryView(activity, entity, layout));
            }
        } catch (ConnectivityException e) {}
    }

    private static void onClanFoundationCancelClicked(Dialog dialog, View view) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    // Validates and sends the clan foundation form. The pipe character is the field separator, so
    // it is stripped from abbreviation and name and turned into a space in the description, where
    // CRLF also becomes a space. Name must be 1 to 30 characters, abbreviation 3 to 5 and
    // description 1 to 255; invalid input returns silently and keeps the dialog open. Example:
    // Lions, Best team and LNS give Lions|Best team|LNS|red|clan_LNS|.
    private static void onClanFoundationConfirmClicked(BaseKickitoutActivity activity, Dialog dialog,
            OnStringChangeListener listener, View view) {
        GUITools.playButtonAnim(activity, view);
        try {
            String abbreviation = ((EditText) dialog.findViewById(2131296852)).getText().toString().trim().replace("|", "");
            String name = ((EditText) dialog.findViewById(2131296860)).getText().toString().trim().replace("|", "");
            String description = ((EditText) dialog.findViewById(2131296853)).getText().toString().replace("\r\n", " ")
                    .replace("|", " ").trim();
            if (name.length() == 0 || name.length() > 30 || abbreviation.length() < 3 || abbreviation.length() > 5
                    || description.length() == 0 || description.length() > 255) {
                return;
            }
            listener.onChangeString(name + "|" + description + "|" + abbreviation + "|red|clan_" + abbreviation + "|");
            dialog.dismiss();
        } catch (Exception e) {
            Log.w("DialogTools", "Exception during progress searchDialog: " + e.getLocalizedMessage());
        }
    }

    // Reports the country at the spinner index in Settings.COUNTRIES, so the spinner adapter has
    // to list countries in that array's order; the listener runs before the dialog closes.
    private static void onCountryChangeConfirmed(SmallFBSpinner spinner, OnStringChangeListener listener,
            Activity activity, Dialog dialog, View view) {
        listener.onChangeString(Settings.COUNTRIES[spinner.getSelection()]);
        try {
            GUITools.playButtonAnim(activity, view);
            dialog.dismiss();
        } catch (Exception e) {
            Log.w("DialogTools", "Exception during countrychange Dialog: " + e.getLocalizedMessage());
        }
    }

    private static void dismissCreditsDialog(Dialog dialog) {
        try {
            dialog.dismiss();
        } catch (Exception e) {}
    }

    // Wildcard dialog OK: animates the button and closes, logging a failing dismiss.
    private static void onWildcardDialogClosed(Activity activity, Dialog dialog, View view) {
        GUITools.playButtonAnim(activity, view);
        try {
            dialog.dismiss();
        } catch (Exception e) {
            Log.w("DialogTools", "Exception during wildcard Dialog: " + e.getLocalizedMessage());
        }
    }

    // The given listener runs before the dialog is dismissed, so it still finds the dialog open;
    // showExitDialog wires its first action button here.
    private static void onExitDialogYesClicked(Activity activity, View.OnClickListener listener, Dialog dialog,
            View view) {
        GUITools.playButtonAnim(activity, view);
        listener.onClick(view);
        try {
            dialog.dismiss();
        } catch (Exception e) {
            Log.w("DialogTools", "Exception during Dialog: " + e.getLocalizedMessage());
        }
    }

    // Same sequence for the second action of the exit dialog: listener first, then dismiss.
    private static void onExitDialogNoClicked(Activity activity, View.OnClickListener listener, Dialog dialog,
            View view) {
        GUITools.playButtonAnim(activity, view);
        listener.onClick(view);
        try {
            dialog.dismiss();
        } catch (Exception e) {
            Log.w("DialogTools", "Exception during Dialog: " + e.getLocalizedMessage());
        }
    }

    // Close view of the exit dialog: closes without calling either listener.
    private static void onExitDialogOkClicked(Activity activity, Dialog dialog, View view) {
        GUITools.playButtonAnim(activity, view);
        try {
            dialog.dismiss();
        } catch (Exception e) {
            Log.w("DialogTools", "Exception during Dialog: " + e.getLocalizedMessage());
        }
    }

    // Closes the detail dialog first, then opens the donation dialog for entity.
    private static void donateInventoryEntity(Dialog dialog, BaseKickitoutActivity activity,
            InventoryEntity entity) {
        try {
            dialog.dismiss();
        } catch (Exception e) {}
        DonateDialog.showDonateDlg(activity, entity);
    }

    private static void onInventoryDetailCloseClicked(Dialog dialog, View view) {
        try {
            dialog.dismiss();
        } catch (Exception e) {}
    }

    // With no listener the button does nothing and the dialog stays; otherwise the entity is used
    // with 0 and two nulls as the extra arguments and the dialog closes.
    private static void onInventoryEntityUseClicked(InventoryEntityUseListener listener, InventoryEntity entity,
            Dialog dialog, View view) {
        if (listener == null) {
            return;
        }
        listener.use(entity, 0, null, null);
        try {
            dialog.dismiss();
        } catch (Exception e) {}
    }

    // Re-reads the entity by id from CachedInventory and refills the views; if the entity no
    // longer exists, the dialog closes instead. The cash acceleration button is enabled from
    // 1,000,000 cash, and the ICU button shows the ICU cost for the building time and is enabled
    // once the ICU count reaches it. Any exception is logged.
    private static void refreshInventoryDetail(int entityId, Dialog dialog, BaseKickitoutActivity activity,
            TextView titleView, ImageView iconView, TextView textView, View detailsView, FBSpinner spinner,
            View cashButton) {
        try {
            InventoryEntity inventoryEntityById = CachedInventory.getInstance().getInventoryEntityById(entityId);
            if (inventoryEntityById == null) {
                dialog.dismiss();
                return;
            }
            new InventoryItemVisualizer(activity, inventoryEntityById)
                    .fillWithInventoryEntity(titleView, iconView, textView, detailsView, spinner, false);
            if (cashButton != null) {
                // Example: cash of 999,999 disables the button, 1,000,000 enables it.
                if (activity.getTeam().getCash() >= 1000000L) {
                    cashButton.setEnabled(true);
                } else {
                    cashButton.setEnabled(false);
                }
            }
            int calcIcuAccelerationCost = Settings.calcIcuAccelerationCost(inventoryEntityById.getBuildingTimeHours());
            View icuButton = dialog.findViewById(2131296261);
            if (icuButton != null) {
                ((Button) icuButton).setText(Integer.toString(calcIcuAccelerationCost));
                // Example: a cost of 3 with 2 ICU items owned leaves the button disabled.
                if (CachedInventory.getInstance().countInventoryEntityByType("ICU") >= calcIcuAccelerationCost) {
                    icuButton.setEnabled(true);
                } else {
                    icuButton.setEnabled(false);
                }
            }
        } catch (Exception e) {
            Log.e("KiO", "exception ", e);
        }
    }

    // Top shirt color change: sets the emblem adapter's first color from the spinner index into
    // Settings.COLORS, then re-applies the current selection of the emblem and shape spinners so
    // they redraw with the new color.
    private static void onKitColor1Changed(EmblemViewAdapter adapter, SmallFBSpinner c1,
            SmallFBSpinner em, SmallFBSpinner c2, View view) {
        adapter.setColor1(Settings.COLORS[c1.getSelection()]);
        em.setSelection(em.getSelection());
        c2.setSelection(c2.getSelection());
    }

    // Bottom color counterpart, setting the adapter's second color and redrawing the same two
    // spinners.
    private static void onKitColor2Changed(EmblemViewAdapter adapter, SmallFBSpinner c2,
            SmallFBSpinner em, SmallFBSpinner c1, View view) {
        adapter.setColor2(Settings.COLORS[c2.getSelection()]);
        em.setSelection(em.getSelection());
        c1.setSelection(c1.getSelection());
    }

    // Closes the dialog, if any, before running the next-day task.
    private static void onLastDayOfSeasonNextDayClicked(KioDialog dialog, Runnable runnable, View view) {
        if (dialog != null) {
            dialog.dismiss();
        }
        runnable.run();
    }

    // Sends the login name lower-cased and the password as typed; the dialog closes right away,
    // whatever the login result.
    private static void onLoginClicked(Dialog dialog, BaseKickitoutActivity activity, View view) {
        EditText loginText = (EditText) dialog.findViewById(2131296402);
        EditText passwordText = (EditText) dialog.findViewById(2131296397);
        activity.doLogin(loginText.getText().toString().toLowerCase(), passwordText.getText().toString());
        dialog.dismiss();
    }

    // Reads the team name, closes the dialog and asks the server in the background to resend the
    // password, then shows a success or failure toast on the UI thread. Connectivity failures show
    // the connectivity warning instead.
    private static void onResendPasswordClicked(Dialog dialog, BaseKickitoutActivity activity, View view) {
        String teamName = ((EditText) dialog.findViewById(2131296403)).getText().toString();
        dialog.dismiss();
        activity.executeInBackground(new Runnable() {
            private void showResendPasswordResult(boolean sent, BaseKickitoutActivity activity) {
                if (sent) {
                    // The second argument of showInfoToast is used as the item type for the toast
                    // icon.
                    DialogTools.showInfoToast(activity, activity.getString(2131690699), "Secretary");
                } else {
                    DialogTools.showInfoToast(activity, activity.getString(2131690698), "Secretary");
                }
            }

            @Override
            public void run() {
                try {
                    boolean resendPassword = activity.resendPassword(teamName);
                    activity.runOnUiThread(() -> showResendPasswordResult(resendPassword, activity));
                } catch (ConnectivityException e) {
                    activity.showConnectivityWarningUsingHandler(e.getCode());
                }
            }
        });
    }

    // Plays popup_close on animatedView and dismisses only after the animation has run.
    private static void onPopupCloseClicked(BaseKickitoutActivity activity, View animatedView, Dialog dialog,
            View view) {
        GUITools.playAnimationThenRun(activity, animatedView, R.anim.popup_close, dialog::dismiss);
    }

    private static void onNewPlayerDialogCloseClicked(Dialog dialog, View view) {
        dialog.dismiss();
    }

    // Opens the player's detail screen with its id as extra, then closes the dialog.
    private static void onNewPlayerDetailsClicked(BaseKickitoutActivity activity, Player player, Dialog dialog,
            View view) {
        activity.startActivity(new Intent(activity, PlayerDetailActivity.class).putExtra("playerId", player.getId()));
        dialog.dismiss();
    }

    private static void onPlayedMatchesTodayHintClosed(Dialog dialog, View view) {
        dialog.dismiss();
    }

    // Reports the chosen look variant number as a string and closes the dialog; exceptions are
    // logged.
    private static void onLookVariantClicked(BaseKickitoutActivity activity,
            PlayerLookVariant variant, OnStringChangeListener listener, Dialog dialog, View view) {
        GUITools.playButtonAnim(activity, view);
        try {
            listener.onChangeString(Integer.toString(variant.getVariant()));
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.w("DialogTools", "Exception during progress dialog: " + e.getLocalizedMessage());
        }
    }

    // Adds one small face picture per variant, drawn for playerId with the team's two colors and
    // sized to the bitmap; tapping a face picks that variant.
    private static void addLookVariantViews(List variants, Dialog dialog, int playerId,
            BaseKickitoutActivity activity, FlowLayout layout, OnStringChangeListener listener) {
        for (PlayerLookVariant variant : (List<PlayerLookVariant>) variants) {
            Bitmap bitmap = FaceBitmapProducer.faceSmallUncached(dialog.getContext(), playerId, variant.getFace(),
                    activity.getTeam().get("color1"), activity.getTeam().get("color2"));
            ImageView faceView = new ImageView(dialog.getContext());
            faceView.setImageBitmap(bitmap);
            layout.addView(faceView, bitmap.getWidth(), bitmap.getHeight());
            faceView.setOnClickListener(v -> onLookVariantClicked(activity, variant, listener,
                    dialog, v));
        }
    }

    // Fetches the look variants for playerId on the calling thread, then posts building the views
    // to the UI thread; a connectivity failure shows the warning instead.
    private static void loadLookVariants(int playerId, BaseKickitoutActivity activity, Dialog dialog,
            FlowLayout layout, OnStringChangeListener listener) {
        try {
            List<PlayerLookVariant> playerLookVariants = PlayerCsvWebservice.getInstance().getPlayerLookVariants(playerId, 24);
            activity.runOnUiThread(() -> addLookVariantViews(playerLookVariants, dialog, playerId,
                    activity, layout, listener));
        } catch (ConnectivityException e) {
            activity.showConnectivityWarningUsingHandler(e.getCode());
        }
    }

    private static void onHairdresserCloseClicked(Dialog dialog, View view) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private static void onRenamePlayerCancelClicked(Dialog dialog, View view) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    // Joins the two trimmed names with a comma; a comma typed inside a name is not escaped, so the
    // listener then sees more than two parts. The dialog closes afterwards.
    private static void onRenamePlayerConfirmClicked(BaseKickitoutActivity activity,
            OnStringChangeListener listener, EditText firstNameText, EditText lastNameText, Dialog dialog, View view) {
        GUITools.playButtonAnim(activity, view);
        try {
            listener.onChangeString(firstNameText.getText().toString().trim() + "," + lastNameText.getText().toString().trim());
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.w("DialogTools", "Exception during progress dialog: " + e.getLocalizedMessage());
        }
    }

    // sorts players by descending game quality at the given position
    private static int compareGameQualityDescending(BaseKickitoutActivity activity, Vector2 position, Player player,
            Player otherPlayer) {
        long offset = 0;
        int quality = (int) (Math.round(PlayerQCalculator.calculatePlayerGameQuality(activity, player, position)) + offset);
        return (int) (offset + Math.round(PlayerQCalculator.calculatePlayerGameQuality(activity, otherPlayer, position))) - quality;
    }

    // Orders by index in Settings.PLAYER_POSITIONS, ascending; a position missing from the array
    // has index -1 and comes first.
    private static int comparePlayerPosition(Player player, Player otherPlayer) {
        String[] positions = Settings.PLAYER_POSITIONS;
        return Arrays.asList(positions).indexOf(player.getPlayerPosition())
                - Arrays.asList(positions).indexOf(otherPlayer.getPlayerPosition());
    }

    // Restarts through the activity, then closes the dialog; exceptions from either step are
    // logged.
    private static void onScenarioStartOver(BaseKickitoutActivity activity, Dialog dialog) {
        try {
            activity.startOver();
            dialog.dismiss();
        } catch (Exception e) {
            Log.w("DialogTools", "Exception during progress searchDialog: " + e.getLocalizedMessage());
        }
    }

    private static void onScoutSearchCloseClicked(KioDialog dialog, View view) {
        try {
            dialog.dismiss();
        } catch (Exception e) {}
    }

    private static void onScoutsOfferListCloseClicked(KioDialog dialog, View view) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private static void onScoutAfterBuy(KioDialog dialog, View view) {
        dialog.dismiss();
    }

    // Player detail for a scout offer: the Player object travels on the view under R.id.playerid,
    // and the detail screen opens in foreign-player mode with its id and auction factor.
    private static void onScoutsOfferPlayerClicked(KioDialog dialog, BaseKickitoutActivity activity,
            View view) {
        if (dialog != null) {
            dialog.dismiss();
        }
        Player player = (Player) view.getTag(R.id.playerid);
        Intent intent = new Intent(activity, PlayerDetailActivity.class);
        intent.setAction(PlayerDetailActivity.PlayerDetailMode.PLM_FOREIGN_PLAYER.name());
        intent.putExtra("playerId", player.getId());
        intent.putExtra("playerAuctionFactor", player.getAuctionFactor());
        activity.startActivity(intent);
    }

    // Hands the fetched offers to the adapter as its master transfer list part.
    private static void updateScoutsTransferList(TransferListAdapter adapter, List players) {
        adapter.setMasterTransferlistPart(players);
    }

    // Runs in the background: fetches the offers of the scout entity and passes them to the
    // adapter on the UI thread.
    private static void loadScoutOffers(final BaseKickitoutActivity activity, InventoryEntity entity, final TransferListAdapter listAdapter) {

        final List result = activity.getScoutOffers(entity.getId());

        activity.runOnUiThread(() -> updateScoutsTransferList(listAdapter, result));

    }

    // Secretary OK: closes the dialog and advances the tutorial, the same step the tutorial
    // dialog's OK button takes.
    private static void finishSecretaryDialog(BaseKickitoutActivity activity, Dialog dlg, View v) {
        GUITools.playButtonAnim(activity, v);
        try {
            dlg.dismiss();
            activity.getTutorialManager().doTutorialProgress();
        } catch (Exception e) {
            Log.w("DialogTools", "Exception during progress tutorialDialog: " + e.getLocalizedMessage());
        }
    }

    private static void dismissScenarioDialog(KioDialog dlg, View v) {
        if (dlg != null) {
            dlg.dismiss();
        }
    }

    // Registers a new scenario team from the start dialog. Disallowed characters are removed from
    // the name field first; a trimmed name under 8 characters shows a warning and keeps the dialog
    // open. color1 comes from spTopColor and color2 from spBottomColor as indices into
    // Settings.COLORS, nationality from spCountry into Settings.COUNTRIES, and difficulty is the
    // start-condition index. The start button is disabled before tryToRegister is called, then the
    // dialog closes.
    private static void registerForScenario(KioDialog dlg, BaseKickitoutActivity activity, Button btnReady, Scenario scenario, View v) {
        EditText editName = (EditText) dlg.findViewById(2131296402);
        GUITools.removeUnallowedChars(editName);
        String name = editName.getText().toString().trim();
        if (name.length() < 8) {
            showWarning(activity, activity.getResources().getString(2131691437));
            return;
        }

        SmallFBSpinner scenarioColor2Spinner = (SmallFBSpinner) dlg.findViewById(R.id.spTopColor);
        String color1 = Settings.COLORS[scenarioColor2Spinner.getSelection()];

        SmallFBSpinner scenarioColor1Spinner = (SmallFBSpinner) dlg.findViewById(R.id.spBottomColor);
        String color2 = Settings.COLORS[scenarioColor1Spinner.getSelection()];

        SmallFBSpinner nationalitySpinner = (SmallFBSpinner) dlg.findViewById(R.id.spCountry);
        String nationality = Settings.COUNTRIES[nationalitySpinner.getSelection()];

        SmallFBSpinner scenarioDifficultySpinner = (SmallFBSpinner) dlg.findViewById(R.id.spStartCondition);
        int difficulty = scenarioDifficultySpinner.getSelection();

        btnReady.setEnabled(false);

        activity.tryToRegister(btnReady, editName, name, color1, color2, nationality, difficulty, "", scenario.getId(), KickItOutApplication.getInstance().getAndroidId(), LoginTokenProvider.get());

        dlg.dismiss();
    }

    private static void dismissSurprisePack(Dialog dlg, View v) {
        dlg.dismiss();
    }

    private static void dismissTacticalSetup(Dialog dlg, View v) {
        dlg.dismiss();
    }

    private static void showTacticalSetupImage(ImageView imageView, BitmapDrawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    // Called by ImageDownloader with url: gets the downloaded drawable for it and sets it on the
    // image view on the UI thread.
    private static void loadTacticalSetupImage(Activity activity, ImageView imageView, String url) {
        BitmapDrawable image = ImageDownloader.getDownloadedImage(activity.getResources(), url);
        activity.runOnUiThread(() -> showTacticalSetupImage(imageView, image));
    }

    // Shows an achievement with its title, image and fireworks in the team colors; the close
    // button animates and dismisses it.
    public static void showAchievementDialog(final BaseKickitoutActivity activity, String title, Drawable image, String topList, String level, long recordId) {
        String[] topListTypes = Settings.TOP_LIST_TYPES;
        activity.getTeam().getId();

        final KioDialog dlg = new KioDialog(activity, DLG_THEME);
        dlg.setContentView(2131493122);
        GUITools.setTypefaceByTag(dlg.findViewById(2131297115));
        dlg.setCanceledOnTouchOutside(true);

        final TextView text = (TextView) dlg.findViewById(2131297483);
        text.setText(title);

        final ImageView thumb = (ImageView) dlg.findViewById(2131297076);
        thumb.setImageDrawable(image);

        ParticleView particleView = (ParticleView) dlg.findViewById(2131297249);

        // Team colors get full alpha by OR-ing 0xff000000 onto the RGB value, so an RGB value such
        // as 0x336699 becomes 0xFF336699.
        int color1 = new RGB(activity.getTeam().get("color1")).toInt() | 0xff000000;
        int color2 = new RGB(activity.getTeam().get("color2")).toInt() | 0xff000000;
        particleView.setColor1(color1);
        particleView.setColor2(color2);

        particleView.fireworks();

        Button closeButton = (Button) dlg.findViewById(2131296308);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GUITools.playButtonAnim(activity, v);
                dlg.dismiss();
            }
        });

        dlg.show();

    }

    // Shows a friendly-match invitation, either sent by this player and waiting, or received. A
    // sent invitation is remembered for closeBuddyFriendlyInvitationDialog and hides both buttons;
    // a received one clears that field and shows play and decline. The dialog closes itself after
    // about 31 seconds.
    public static void showBuddyInvitation(final BaseKickitoutActivity activity, final Team buddy, boolean sent) {

        // A plain Dialog, not KioDialog, with the shared theme.
        final Dialog dialog = new Dialog(activity, DLG_THEME);
        dialog.setContentView(2131492934);

        final TextView title = (TextView) dialog.findViewById(2131297483);

        GUITools.setTypefaceRegular(title, activity.getAssets());
        String format;
        if (sent) {
            format = activity.getResources().getString(2131690477);
            dlgBuddyInvitation = dialog;
        } else {
            format = activity.getResources().getString(2131690475);
            dlgBuddyInvitation = null;
        }

        // $n in the format string is replaced with the buddy's name.
        title.setText(format.replace("$n", buddy.getName()));


        View root = dialog.findViewById(2131297115);
        root.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));

        final ProgressBar pb = (ProgressBar) dialog.findViewById(2131296524);
        // Countdown bar with 30 steps, one per second.
        pb.setMax(30);
        pb.setProgress(0);

        final Handler handler = new Handler();

        // Each tick reads the progress and adds one; tick k reads k - 1, so the read value reaches
        // 30 on the 31st tick, about 31 s after opening, and the dialog closes. The ticks keep
        // running even if a button closed the dialog earlier, ending in a dismiss of the closed
        // dialog. The Handler belongs to the calling thread's Looper.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int progress = pb.getProgress();
                pb.setProgress(progress + 1);
                if (progress >= 30) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        Log.w("DialogTools", "Exception during progress searchDialog: " + e.getLocalizedMessage());
                    }
                    return;
                }
                handler.postDelayed(this, 1000);
            }
        }, 1000);

        final Button btnPlay = (Button) dialog.findViewById(2131296308);
        btnPlay.setVisibility(sent ? View.GONE : View.VISIBLE);
        GUITools.setTypeface(btnPlay, activity.getAssets());
        btnPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                GUITools.playButtonAnim(activity, view);
                // A friendly needs exactly 11 players in the setup; otherwise a warning appears
                // and nothing is sent.
                if (MyPlayersHolder.getInstance().countSetupPlayers() != 11) {
                    showWarning(activity, activity.getString(2131690642));
                    return;
                }
                // Registration for the friendly runs under a progress dialog; afterwards the
                // invitation closes and the pre-match screen starts.
                doWithProgressDialog(activity, activity.getString(2131691422), new Runnable() {
                    @Override
                    public void run() {
                        activity.registerForFriendlyWithBuddy(buddy.getId());
                        Intent intent = new Intent(activity, BeforeMatchActivity.class);
                        dialog.dismiss();
                        activity.startActivity(intent);
                    }
                });
            }
        });

        final Button btnDecline = (Button) dialog.findViewById(2131296278);
        btnDecline.setVisibility(sent ? View.GONE : View.VISIBLE);
        GUITools.setTypeface(btnDecline, activity.getAssets());

        btnDecline.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                GUITools.playButtonAnim(activity, view);
                // Declining is posted to the Handler, so it runs on the UI thread after the click
                // returns: the buddy gets FRIENDLY_OFFER_DENIED and the dialog closes.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            activity.sendGenericMessage(buddy.getId(), "FRIENDLY_OFFER_DENIED", "");
                            dialog.dismiss();
                        } catch (Exception e) {
                            Log.w("DialogTools", "Exception during progress searchDialog: " + e.getLocalizedMessage());
                        }
                    }
                });
            }
        });

        try {
            dialog.show();
        } catch (Exception e) {
            // when this happens during premature closing of the activity, just ignore it
        }

    }

    // Short toast at the bottom with the challenge label and percentage, e.g. 40 gives label: 40%.
    // Any failure is logged instead of shown.
    public static void showChallengeProgressToast(final BaseKickitoutActivity activity, int percentage) {

        try {
            LayoutInflater inflater = activity.getLayoutInflater();
            View layout = inflater.inflate(2131493168,
                    null);

            GUITools.setTypefaceByTag(layout);
            GUITools.scaleViewAndChildren(layout);

            TextView text = (TextView) layout.findViewById(2131297483);
            text.setText(activity.getString(2131689721) + ": " + percentage + "%");


            ImageView image = (ImageView) layout.findViewById(2131297076);
            image.setImageResource(2131231103);

            Toast toast = new Toast(activity);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();

        } catch (Exception e) {
            Log.w("KiO", "could not show icon toast because of exception " + e.getMessage());
        }

    }

    // Success dialog with the tag highlighted after the challenge text.
    public static void showChallengeSuccessDialog(final BaseKickitoutActivity activity, String tag) {

        showSuccessDialog(activity, activity.getString(2131689722) + " " + GUITools.addFontTagHighlight(tag), 2131231103);
    }

    // Chat dialog for channel: adjustResize lets the layout shrink when the keyboard opens, the
    // list loads at once, the send and close buttons are wired, and the activity's chat listener
    // is pointed at this dialog so incoming messages reload it. Only the close button clears that
    // listener again.
    public static void showChatDialog(final BaseKickitoutActivity activity, String partnerName, final String channel, final boolean clanChat, final boolean buddyChat, final boolean leagueChat) {

        final Dialog dialog = new KioDialog(activity, DLG_THEME);
        dialog.setContentView(2131492919);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        GUITools.setTypefaceByTag(dialog.findViewById(2131297115));
        dialog.findViewById(2131297115).requestFocus();

        final android.widget.TextView txtChatPartner = (android.widget.TextView) dialog.findViewById(2131296846);
        final ViewGroup viewContainer = (ViewGroup) dialog.findViewById(2131296885);
        viewContainer.removeAllViews();
        fetchChat(activity, channel, clanChat, buddyChat, leagueChat, viewContainer, null, null);

        txtChatPartner.setText(partnerName);

        dialog.findViewById(2131296348).setOnClickListener(v -> onChatSendClicked(dialog, activity, channel, clanChat, buddyChat, leagueChat, viewContainer, v));
        dialog.findViewById(2131296872).setOnClickListener(v -> onChatCloseClicked(activity, dialog, v));

        activity.setOnChatMessageListener(unreadMessages -> onChatMessageReceived(dialog, activity, channel, clanChat, buddyChat, leagueChat, viewContainer, unreadMessages));

        dialog.show();

    }

    // Lists only the buddies not yet checked in BuddiesCache, each filled by BuddyViewProvider.
    // The continue button runs runnable and then dismisses; showOrganizeTournamentDialog uses it
    // to refill its invited buddies.
    public static void showChooseBuddiesDialog(final BaseKickitoutActivity activity, final Runnable runnable, List<TeamBuddy> buddies) {
        final Dialog dlg = new KioDialog(activity, DLG_THEME);
        dlg.setContentView(2131492920);

        ViewGroup listView = (ViewGroup) dlg.findViewById(2131296885);

        for (TeamBuddy buddy : buddies) {
            if (!BuddiesCache.getInstance().isBuddyChecked(buddy.getBuddyId())) {
                //show in dialog
                View buddyLayout = activity.getLayoutInflater().inflate(2131492903, null);
                new BuddyViewProvider(activity.getTeam(), buddy, true, false, null).fillView(buddyLayout);
                listView.addView(buddyLayout);
            }
        }


        View btnContinue = dlg.findViewById(2131296308);
        btnContinue.setOnClickListener(new AnimatedButtonListener(activity, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runnable.run();
                dlg.dismiss();
            }
        }));


        dlg.show();

    }

    // Lets the user pick one of the cached players that pass filter. With none, a warning reading
    // title - message appears instead, and a null title prints as null. A tap passes the player's
    // list position, read from the row's R.id.player_pos tag, as the id argument of listener with
    // position 0, then closes.
    public static void showChoosePlayerDialog(final BaseKickitoutActivity activity, String title, final AdapterView.OnItemClickListener listener, PlayerFilter filter) {

        List<Player> players = MyPlayersHolder.getInstance().getCachedPlayersFiltered(filter);
        if (players.isEmpty()) {
            showWarning(activity, title + " - " + activity.getString(2131690634));
            return;
        }
        final Dialog dlg = new KioDialog(activity, DLG_THEME);
        dlg.setContentView(2131492922);
        dlg.setCanceledOnTouchOutside(true);
        final View root = dlg.findViewById(2131297115);
        GUITools.setTypefaceByTag(root);

        root.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.pop_in));

        if (title != null) {
            android.widget.TextView txtTitle = (android.widget.TextView) dlg.findViewById(2131297491);
            txtTitle.setText(title);
        }

        final ListView list = (ListView) dlg.findViewById(2131297136);
        final PlayerListAdapter adapter = new PlayerListAdapter(activity, 2131493119, players);
        adapter.setPlayers(players);
        // Sorts by position index descending, then Q descending: indexes 3 and 1 give 1 - 3 = -2,
        // so the index-3 player comes first; with equal positions, Q 80 comes before Q 70.
        adapter.setPos("ALL", new Comparator<Player>() {
            @Override
            public int compare(Player player, Player t1) {
                int p1 = Arrays.asList(Settings.PLAYER_POSITIONS).indexOf(player.getPlayerPosition());
                int p2 = Arrays.asList(Settings.PLAYER_POSITIONS).indexOf(t1.getPlayerPosition());
                return p1 != p2 ? p2 - p1 : t1.getQ() - player.getQ();
            }
        });
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag(R.id.player_pos);
                listener.onItemClick(list, v, 0, pos);
                dlg.dismiss();
            }
        });

        View btn = dlg.findViewById(2131296872);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    dlg.dismiss();
                } catch (Exception e) {
                }

            }
        });


        try {
            dlg.show();
        } catch (Exception e) {
            // when this happens during premature closing of the activity, just ignore it
        }
    }

    // Builds the specialist choices for the player's position: Settings.SPECIALIST_POSITIONS
    // entries have the form position/name, those starting with the player's position contribute
    // the text after the slash, and names in LIMITED_SPECIALISTS are left out. The chosen name
    // goes to listener. The player must be in MyPlayersHolder's cache.
    public static void showChooseSpecialistDialog(final BaseKickitoutActivity activity, long playerId, final OnStringChangeListener listener) {

        Player player = MyPlayersHolder.getInstance().findCachedPlayer((int) playerId);

        final List<String> specialists = new ArrayList<String>();
        for (String spec : Settings.SPECIALIST_POSITIONS) {
            if (spec.startsWith(player.getPlayerPosition())) {
                String positionSpecialist = spec.substring(spec.indexOf('/') + 1);
                if (!Arrays.asList(Settings.LIMITED_SPECIALISTS).contains(positionSpecialist)) {
                    specialists.add(positionSpecialist);
                }
            }
        }


        final KioDialog dialog = new KioDialog(activity, DLG_THEME);
        dialog.setContentView(2131492921);

        ListView list = (ListView) dialog.findViewById(2131297136);
        list.setAdapter(new SpecialistsAdapter(activity, 2131493153, specialists));
        list.setOnItemClickListener((adapterView, view, i, l) -> onSpecialistItemClicked(listener, specialists, dialog, adapterView, view, i, l));

        View root = dialog.findViewById(2131297115);
        root.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
        dialog.show();

        View btnClose = dialog.findViewById(2131296872);
        btnClose.setOnClickListener(v -> onSpecialistCloseClicked(activity, dialog, v));
    }



    // Clan details: ClanViewProvider fills the header, and members and inventory load in two
    // separate background tasks that add rows as they arrive, with no fixed order between the two
    // lists.
    public static void showClanDetailsDialog(final BaseKickitoutActivity activity, final Clan clan) {
        final Dialog dialog = new KioDialog(activity, DLG_THEME);
        dialog.setContentView(2131492923);
        dialog.setCanceledOnTouchOutside(true);
        final View root = dialog.findViewById(2131297115);

        GUITools.setTypefaceByTag(root);

        View btnClose = root.findViewById(2131296872);
        btnClose.setOnClickListener(v -> onClanDetailsCloseClicked(dialog, v));

        ClanViewProvider clanDetailsProvider = new ClanViewProvider(activity, clan, null, 0);
        clanDetailsProvider.fillView(root);

        final ViewGroup members = (ViewGroup) root.findViewById(2131296858);
        members.removeAllViews();
        // Members load in the background; each row reaches the UI thread through loadClanMembers.
        activity.executeInBackground(() -> loadClanMembers(clan, activity, dialog, members));

        final ViewGroup entityContainer = (ViewGroup) root.findViewById(2131296857);
        entityContainer.removeAllViews();
        activity.executeInBackground(() -> loadClanInventory(clan, activity, entityContainer));

        // Visibility rules: one view shows only for closed clans, the view wired below to apply
        // only when this team has no clan and the clan is open, and the view wired to leave only
        // for members who are not the founder.
        root.findViewById(2131296392).setVisibility(clan.isOpen() ? View.GONE : View.VISIBLE);
        root.findViewById(2131296264).setVisibility(
                (TextUtils.isEmpty(activity.getTeam().getClan()) && clan.isOpen()) ? View.VISIBLE : View.GONE);
        root.findViewById(2131296301).setVisibility(
                (clan.getAbbreviation().equals(activity.getTeam().getClan())
                        && clan.getFounder() != activity.getTeam().getId()) ? View.VISIBLE : View.GONE);
        root.findViewById(2131296264).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Applying asks for confirmation, then sends the membership request under a
                // progress dialog; when the server answers true the clan dialog closes and a
                // confirmation dialog appears. A false answer or a connectivity failure shows
                // nothing.
                String message = activity.getString(2131689607) + " - " + clan.getAbbreviation() + "?";
                showYesNoDialog(activity, message, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        doWithProgressDialog(activity, activity.getString(2131689607), () -> {
                            try {
                                if (TeamCsvWebservice.getInstance().applyForMembership(LoginTokenProvider.get(), clan.getAbbreviation(), clan.getFounder(), activity.getTeam().getId(), activity.getMyTeamName(), activity.getTeam().getPrestige())) {
                                    activity.runOnUiThread(() -> {
                                        dialog.dismiss();
                                        DialogTools.showDialog(activity, 2131690509, 2131231122);
                                    });
                                }
                            } catch (ConnectivityException e) {
                            }
                        });

                    }
                }, null);
            }
        });

        root.findViewById(2131296301).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving also asks first; once leaveClan returns, the dialog closes on the UI
                // thread, while a connectivity failure leaves it open without a message.
                String message = activity.getString(2131690408) + ": " + clan.getAbbreviation() + "?";
                showYesNoDialog(activity, message, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        doWithProgressDialog(activity, activity.getString(2131690408) + "...", new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    TeamCsvWebservice.getInstance().leaveClan(LoginTokenProvider.get());
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.dismiss();
                                        }
                                    });
                                } catch (ConnectivityException e) {

                                }

                            }
                        });

                    }
                }, null);


            }
        });

        try {
            dialog.show();
        } catch (Exception e) {
            // when this happens during premature closing of the activity, just ignore it
        }
    }

    // Form for founding a clan: the abbreviation field forces capitals, cancel closes, and confirm
    // validates and reports in onClanFoundationConfirmClicked, which keeps the dialog open on
    // invalid input.
    public static void showClanFoundationDialog(final BaseKickitoutActivity activity, final OnStringChangeListener listener) {
        final Dialog dialog = new KioDialog(activity, DLG_THEME);
        dialog.setContentView(2131492924);
        dialog.setCanceledOnTouchOutside(true);
        final View root = dialog.findViewById(2131297115);
        EditText abbr = (EditText) dialog.findViewById(2131296852);
        abbr.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        GUITools.setTypefaceByTag(root);

        Animation fadeIn = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);

        root.startAnimation(fadeIn);

        Button button = (Button) dialog.findViewById(2131296278);
        GUITools.setTypeface(button, activity.getAssets());
        button.setOnClickListener(v -> onClanFoundationCancelClicked(dialog, v));

        Button btn = (Button) dialog.findViewById(2131296308);
        GUITools.setTypeface(btn, activity.getAssets());
        btn.setOnClickListener(v -> onClanFoundationConfirmClicked(activity, dialog, listener, v));

        try {
            dialog.show();
        } catch (Exception e) {
            // when this happens during premature closing of the activity, just ignore it
        }
    }

	// Offers a coach comment after a league match that had a surprise or sensation, once per match
	// id for as long as shownCoachCommentForMatches keeps it. The id is stored before the dialog
	// is built, so a failing show still counts. Each of the three buttons activates the coach
	// entity in the background with its own action name and closes the dialog without waiting for
	// the result.
	public static void showCoachComment(final BaseKickitoutActivity activity,
			final InventoryEntity coach, Match match,
			Team coachTeam) {
		if (!match.hasSurpriseOrSensation() || !match.isLeague()) {
			return;
		}
		if(shownCoachCommentForMatches.contains(match.getId())) {
			return;
		}
		shownCoachCommentForMatches.add(match.getId());
		
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(2131492925);
		dialog.setCanceledOnTouchOutside(true);
		TextView txt = (TextView) dialog.findViewById(2131297434);
		GUITools.setTypefaceRegular(txt, activity.getAssets());
		
		// show arrow
		ImageView btnUp = (ImageView) dialog.findViewById(2131296873);
		btnUp.setVisibility(View.VISIBLE);
				
		// cheer up
		View btnCheerup = dialog.findViewById(2131296879);
		btnCheerup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.executeInBackground(new Runnable() {
					
					@Override
					public void run() {
						activity.activateInventoryEntity(coach, 0L, false, "interview_add_prestige");
						
					}
				});
				dialog.dismiss();
			}
		});
		
		// motivate
		View btnMotivate = dialog.findViewById(2131296878);
		btnMotivate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.executeInBackground(new Runnable() {
					
					@Override
					public void run() {
						activity.activateInventoryEntity(coach, 0L, false, "interview_add_morale");
					}
				});
				dialog.dismiss();
			}
		});
		
		// pressure
		View btnPressure = dialog.findViewById(2131296877);
		btnPressure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.executeInBackground(new Runnable() {
					
					@Override
					public void run() {
						activity.activateInventoryEntity(coach, 0L, false, "interview_add_cap");
						
					}
				});
				dialog.dismiss();
			}
		});
		
		try {
			dialog.show();
		}
		catch(Exception e) {
		}
	}

	// Country picker: the spinner uses CountryImageViewAdapter's default list, and confirming
	// reports the entry of Settings.COUNTRIES at the spinner index.
	public static void showCountryChangeDialog(Activity activity,
			final OnStringChangeListener listener) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(2131492957);
		GUITools.setTypefaceByTag(dialog.findViewById(2131297115));

		final SmallFBSpinner spSearch = (SmallFBSpinner) dialog
				.findViewById(2131297382);
		CountryImageViewAdapter adapter = new CountryImageViewAdapter(activity,
				android.R.layout.simple_spinner_item);
		spSearch.setAdapter(adapter);

		Button btnSearch = (Button) dialog.findViewById(2131296340);
		btnSearch.setOnClickListener((v) -> onCountryChangeConfirmed(spSearch, listener, activity, dialog, v));
		GUITools.playRoleInAnim(activity, dialog.findViewById(2131297114));
		dialog.show();
	}

	// Credits dialog with confetti in the team colors; OK closes it through the animated click
	// listener.
	public static void showCreditsDialog(BaseKickitoutActivity activity) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(2131492926);
		dialog.setCanceledOnTouchOutside(true);
		// init particle view
		ParticleView particleView = (ParticleView) dialog
				.findViewById(2131297249);
		int color1 = new RGB(activity.getTeam().get("color1")).toInt();
		particleView.setColor1(0xff000000 | color1);
		int color2 = new RGB(activity.getTeam().get("color2")).toInt();
		particleView.setColor2(0xff000000 | color2);
		particleView.confetti();

		TextView tv = (TextView) dialog.findViewById(2131297491);
		GUITools.setTypefaceBoard(tv, activity.getAssets());
		Button btnOK = (Button) dialog.findViewById(2131296308);
		btnOK.setOnClickListener(activity.createAnimatedClickListener(() -> dismissCreditsDialog(dialog)));
		dialog.show();
	}

	// Message with an optional image: imageResId 0 hides the image view, any other value sets and
	// shows it. OK animates and closes.
	public static void showDialog(Activity activity, int msgResId,
			int imageResId) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(2131492971);
		dialog.setCanceledOnTouchOutside(true);
		TextView tv = (TextView) dialog.findViewById(2131297483);
		tv.setText(activity.getString(msgResId));
		GUITools.setTypefaceRegular(tv, activity.getAssets());
		ImageView iv = (ImageView) dialog.findViewById(2131296949);
		if (imageResId == 0) {
			iv.setVisibility(View.GONE);
		} else {
			iv.setImageResource(imageResId);
			iv.setVisibility(View.VISIBLE);
		}
		Animation anim = AnimationUtils.loadAnimation(activity,
				android.R.anim.fade_in);
		dialog.findViewById(2131297115).startAnimation(anim);
		Button btnOK = (Button) dialog.findViewById(2131296308);
		GUITools.setTypeface(btnOK, activity.getAssets());
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GUITools.playButtonAnim(activity, v);
				try {
					dialog.dismiss();
				} catch (Exception e) {
					Log.w("DialogTools", "Exception during Dialog: "
							+ e.getLocalizedMessage());
				}
			}
		});
		try {
			dialog.show();
		} catch (Exception e) {
		}
	}

	// Like showDialog, but $1 in the message becomes neededCash and $2 currencyName: Need $1 $2
	// with 500 and ICU reads Need 500 ICU.
	public static void showDialogWithWildcard(final Activity activity,
			int msgResId, int imageResId, int neededCash, String currencyName) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(2131492971);
		dialog.setCanceledOnTouchOutside(true);
		TextView tv = (TextView) dialog.findViewById(2131297483);
		GUITools.setTypefaceRegular(tv, activity.getAssets());
		tv.setText(activity
				.getString(msgResId)
				.replace("$1", Integer.toString(neededCash))
				.replace("$2", currencyName));
		ImageView iv = (ImageView) dialog.findViewById(2131296949);
		if (imageResId == 0) {
			iv.setVisibility(View.GONE);
		} else {
			iv.setImageResource(imageResId);
			iv.setVisibility(View.VISIBLE);
		}
		Animation anim = AnimationUtils.loadAnimation(activity,
				android.R.anim.fade_in);
		dialog.findViewById(2131297115).startAnimation(anim);
		Button btnOK = (Button) dialog.findViewById(2131296308);
		GUITools.setTypeface(btnOK, activity.getAssets());

		btnOK.setOnClickListener(view -> onWildcardDialogClosed(activity, dialog, view));

		try {
			dialog.show();
		} catch (Exception e) {
		}
	}

	// Celebrates a new emblem: loads and spins it, shows the HTML headline with fireworks, plays a
	// sound when sound is on, and closes itself 3.5 seconds after showing through autoCloseDialog
	// unless OK was pressed first.
	public static void showEmblemSuccessDialog(final BaseKickitoutActivity activity, String headline, int width, String foreground, String background, int emblemType) {
		final KioDialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(2131492930);
		View root = dialog.findViewById(2131297115);
		Animation anim = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
		root.startAnimation(anim);

		EmblemView emblem = (EmblemView) root.findViewById(2131296960);
		emblem.loadEmblem(width, foreground, background, emblemType);
		emblem.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.emblem_spin));

		TextView tv = (TextView) root.findViewById(2131297483);
		tv.setText(Html.fromHtml(headline));

		ParticleView particleView = (ParticleView) root.findViewById(2131297249);
		int color1 = new RGB(activity.getTeam().get("color1")).toInt();
		particleView.setColor1(0xff000000 | color1);
		int color2 = new RGB(activity.getTeam().get("color2")).toInt();
		particleView.setColor2(0xff000000 | color2);
		particleView.fireworks();

		Button btnOK = (Button) dialog.findViewById(2131296308);
		GUITools.setTypeface(btnOK, activity.getAssets());
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GUITools.playButtonAnim(activity, v);
				try {
					dialog.dismiss();
				} catch (Exception e) {
					Log.w("DialogTools",
							"Exception during progress searchDialog: " + e.getLocalizedMessage());
				}
				;
			}
		});
		if (activity.withSound()) {
			// The new player replaces the static reference; the sound plays only when the activity
			// has sound on.
			mediaPlayer = MediaPlayer.create(activity, 2131623942);
			mediaPlayer.start();
		}
		dialog.show();
		autoCloseDialog(activity, dialog, root);
	}

	// Exit choice dialog: the first button runs toApp and the second toWeb, each before
	// dismissing, and the close view only dismisses. Both listeners are called without a null
	// check.
	public static void showExitDialog(Activity activity, String msg,
			android.view.View.OnClickListener toApp,
			android.view.View.OnClickListener toWeb) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(2131492931);
		dialog.setCanceledOnTouchOutside(true);
		GUITools.setTypefaceByTag(dialog.findViewById(2131297115));
		Button btnOK = (Button) dialog.findViewById(2131296304);
		GUITools.setTypeface(btnOK, activity.getAssets());
		btnOK.setOnClickListener(v -> onExitDialogYesClicked(activity, toApp, dialog, v));

		Button btnWeb = (Button) dialog.findViewById(2131296284);
		GUITools.setTypeface(btnWeb, activity.getAssets());
		btnWeb.setOnClickListener(v -> onExitDialogNoClicked(activity, toWeb, dialog, v));
		
		
		View btnExit = dialog.findViewById(2131296872);
		btnExit.setOnClickListener(view -> onExitDialogOkClicked(activity, dialog, view));

		Animation anim = AnimationUtils.loadAnimation(activity,
				android.R.anim.fade_in);
		dialog.findViewById(2131297115).startAnimation(anim);
		dialog.show();
	}

	// Toast whose whole view is a fireworks ParticleView in the team colors, centred, with the
	// emblem dialog's sound when sound is on; this sound player is not stored in mediaPlayer.
	public static void showFireworksToast(BaseKickitoutActivity activity) {
		try {
			ParticleView particleView = new ParticleView(activity);
			int color1 = new RGB(activity.getTeam().get("color1"))
					.toInt();
			particleView.setColor1(0xff000000 | color1);
			int color2 = new RGB(activity.getTeam().get("color2"))
					.toInt();
			particleView.setColor2(0xff000000 | color2);
			particleView.fireworks();

			Toast toast = new Toast(activity);
			toast.setGravity(Gravity.CENTER_VERTICAL
					| Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(particleView);
			toast.show();
			if (activity.withSound()) {
				MediaPlayer.create(activity, 2131623942).start();
			}
		} catch (Exception e) {
			Log.w("KiO", "could not show fireworks toast, exception ", e);
		}
	}

	// The toast text is the tactic, an arrow and the value with a percent sign, e.g. 4-4-2 and 75
	// give 4-4-2 → 75%. DefaultLocale is suppressed because String.format uses the device locale
	// for %d.
	@SuppressLint("DefaultLocale")
	public static void showFormationTrainingToast(BaseKickitoutActivity activity, int value, String tactic) {
		try {
			LayoutInflater inflater = activity.getLayoutInflater();
			View layout = inflater.inflate(2131493168, null);
			GUITools.setTypefaceByTag(layout);
			TextView text = (TextView) layout.findViewById(2131297483);
			text.setText(String.format("%s \u2192 %d%%", tactic, value));
			ImageView icon = (ImageView) layout.findViewById(2131297076);
			icon.setImageResource(2131231032);
			Toast toast = new Toast(activity);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();
		} catch (Exception e) {
			Log.w("KiO", "could not show icon toast because of exception "
					+ e.getMessage());
		}
	}

	// New buddy found: one button only closes, the other closes and passes the new friend's team
	// id to foundClickListener.
	public static void showFoundBuddyDialog(Activity activity,
			final Team newFriend,
			final OnLongChangeListener foundClickListener) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(2131492975);
		dialog.setCanceledOnTouchOutside(true);

		TextView tv = (TextView) dialog.findViewById(2131297483);
		tv.setText(activity.getResources().getString(2131690810)
				.replace("$n", newFriend.getName()));

		dialog.findViewById(2131297114);

		// dismiss only
		Button btnOk = (Button) dialog.findViewById(2131296307);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GUITools.playButtonAnim(activity, v);
				dialog.dismiss();
			}
		});

		// dismiss and notify the listener
		btnOk = (Button) dialog.findViewById(2131296375);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GUITools.playButtonAnim(activity, v);
				dialog.dismiss();
				foundClickListener.onChangeLong(newFriend.getId());
			}
		});

		// show
		dialog.show();
	}

	// Bottom toast with an icon and a line of text; failures are logged instead of shown.
	public static void showIconTextToast(BaseKickitoutActivity activity,
			Drawable icon, String text) {
		try {
			LayoutInflater inflater = activity.getLayoutInflater();
			View layout = inflater.inflate(2131493168,
					null);
			TextView t = (TextView) layout.findViewById(2131297483);
			t.setText(text);
			ImageView iv = (ImageView) layout.findViewById(2131297076);
			iv.setImageDrawable(icon);
			Toast toast = new Toast(activity);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();
		} catch (Exception e) {
			Log.w("KiO", "could not show icon toast because of exception "
					+ e.getMessage());
		}

	}

	// Bottom toast with only an icon; the text view is hidden.
	public static void showIconToast(BaseKickitoutActivity activity,
			Drawable icon) {
		try {
			LayoutInflater inflater = activity.getLayoutInflater();
			View layout = inflater.inflate(2131493168,
					null);
			TextView t = (TextView) layout.findViewById(2131297483);
			t.setVisibility(View.GONE);
			ImageView iv = (ImageView) layout.findViewById(2131297076);
			iv.setImageDrawable(icon);
			Toast toast = new Toast(activity);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();
		} catch (Exception e) {
			Log.w("KiO", "could not show icon toast because of exception "
					+ e.getMessage());
		}

	}

	// Text-only info toast, with no item icon.
	public static void showInfo(BaseKickitoutActivity activity, String message) {
		showInfoToast(activity, message, null);
	}

	// text is passed on as the item type, not as a second line: the toast shows headline and, when
	// text is not empty, the icon for that item type with a null subtype.
	public static void showInfoToast(BaseKickitoutActivity activity,
			String headline, String text) {
		showInfoToast(activity, headline, text, null);
	}

	/**
	 * 
	 * @param activity
	 * @param entity the entity to show
	 * @param invListener the listener to be called when the entity is used or accelerated
	 * @return the runnable, that refreshes the details dialog
	 */
	public static Runnable showInventoryDetailDialog(BaseKickitoutActivity activity, InventoryEntity entity, InventoryEntityUseListener invListener) {
		// Builds the inventory detail dialog, using the building-site layout for Building Site
		// entities. Buttons present in the layout are wired: recycle when the item has a recycling
		// price, donate when donation is allowed, the action button to invListener, and for
		// building sites the two accelerate buttons. The refresh runnable runs once now and is
		// returned so the caller can refresh the open dialog.
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		if (entity.getPhysicalEntityType().equals("Building Site")) {
			dialog.setContentView(2131492917);
		} else {
			dialog.setContentView(2131492933);
		}
		dialog.setCanceledOnTouchOutside(true);
		GUITools.setTypefaceByTag(dialog
				.findViewById(2131297115));
		TextView name = (TextView) dialog.findViewById(2131297434);
		ImageView image = (ImageView) dialog.findViewById(2131296427);
		TextView descr = (TextView) dialog.findViewById(2131297483);

		// recycling
		View btnRecycle = dialog.findViewById(2131296331);
		if (btnRecycle != null) {
			int recyclePrice = Settings.findRecyclingCashForPet(
					entity.getPhysicalEntityType(), entity.getSubtype());
			// A recycling price of 0 hides the button and attaches no listener.
			btnRecycle.setVisibility(recyclePrice > 0 ? View.VISIBLE : View.GONE);
			if (recyclePrice > 0)
				btnRecycle.setOnClickListener(activity.createAnimatedClickListener(new RecycleRunnable(activity, entity, dialog)));
		}

		// donate
		if (dialog.findViewById(2131296285) != null) {

			if (Settings.mayDonatePet(entity.getPhysicalEntityType())) {
				dialog.findViewById(2131296285)
						.setVisibility(View.VISIBLE);
				dialog.findViewById(2131296285)
						.setOnClickListener(activity.createAnimatedClickListener(() -> donateInventoryEntity(dialog,
								activity, entity)));
			} else {
				dialog.findViewById(2131296285)
						.setVisibility(View.GONE);
			}
		}

		// button close
		dialog.findViewById(2131296872).setOnClickListener(view -> onInventoryDetailCloseClicked(dialog, view));

		// progress bar
		final FBSpinner progressBar = (FBSpinner) dialog
				.findViewById(2131297388);

		// active button
		View btnActive = dialog.findViewById(2131296371);
		if (btnActive != null) {
			btnActive.setOnClickListener(view -> onInventoryEntityUseClicked(invListener, entity, dialog, view));
			if(btnActive instanceof TextView) {
				GUITools.setTypeface((TextView) btnActive, activity.getAssets());
			}
		}
		
		// show item info
		GUITools.setTypefaceRegular(name, activity.getAssets());
		GUITools.setTypefaceRegular(descr, activity.getAssets());

		int id = entity.getId();

		View btnAccelerate1m = dialog.findViewById(2131296260);

		// runnable that refreshes the dialog's views
		final Runnable run = () -> refreshInventoryDetail(id, dialog, activity, name, image, descr, btnActive,
				progressBar, btnAccelerate1m);
		// First fill of the views; the same runnable is returned for later refreshes.
		run.run();

		if (entity.getPhysicalEntityType().equals("Building Site")) {
			// The cash accelerate listener is attached only when cash is at least 1,000,000 at
			// opening; refreshInventoryDetail toggles the enabled state later but does not attach
			// it.
			if(activity.getTeam().getCash() >= 1000000L) {
				btnAccelerate1m.setOnClickListener(
						new AnimatedButtonListener(dialog.getContext(), new AccelerateBuildingSiteListener(invListener, entity, null, null)));
			}
			
			// ICU acceleration passes the cost as a string to the listener, where the cash variant
			// passes null; the listener is attached only when enough ICU items are owned at
			// opening.
			int iccusNeeded = Settings.calcIcuAccelerationCost(entity.getBuildingTimeHours());
			((Button)dialog.findViewById(2131296261)).setText(Integer.toString(iccusNeeded));
			if (CachedInventory.getInstance().countInventoryEntityByType("ICU") >= iccusNeeded) {
				dialog.findViewById(2131296261).setOnClickListener(
						new AnimatedButtonListener(dialog.getContext(), new AccelerateBuildingSiteListener(invListener, entity, Integer.toString(iccusNeeded), null)));
			}
		}

		// animation
		GUITools.playRoleInAnim(activity, dialog.findViewById(2131297114));

		// show it
		dialog.show();
		return run;
	}

	// Lists leagues to join: a null list shows nothing, an empty list shows the hint view, and
	// each league is inflated and filled by fillLeagueInfos with this dialog, so its join button
	// works and closes this dialog after a successful signup.
	public static void showJoinLeaguesDialog(BaseKickitoutActivity activity, List<League> leagues) {
		
		if (leagues == null) {
			return;
		}
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(2131492935);
		dialog.setCanceledOnTouchOutside(true);

		View dview = dialog.findViewById(2131297115);
		GUITools.setTypefaceByTag(dview);
		Animation anim = AnimationUtils.loadAnimation(activity,
				android.R.anim.fade_in);
		dview.startAnimation(anim);
		
		if (leagues.size() == 0) {
			dialog.findViewById(2131296642).setVisibility(
					View.VISIBLE);
		} else {
			dialog.findViewById(2131296642).setVisibility(View.GONE);
		}

		ViewGroup buttons = (ViewGroup) dialog
				.findViewById(2131296885);
		LayoutInflater inflater = activity.getLayoutInflater();
		for (final League league : leagues) {
			View v = inflater.inflate(2131493068, null);
			GUITools.setTypefaceByTag(v);
			fillLeagueInfos(activity, league, v, dialog);
			buttons.addView(v);
		}
		// close
		dialog.findViewById(2131296872).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}
			}
		});
		try {
			dialog.show();
		} catch (Exception e) {
		}
		;
	}

	// News dialog: the content is HTML rendered in a WebView with the date appended in small type.
	// Showing it sets read_news_<id> to true, so the news counts as read even if it is closed
	// right away.
	public static void showKioNewsDialog(BaseKickitoutActivity activity, KioNews news) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(2131492936);
		dialog.setCanceledOnTouchOutside(true);
		TextView tv = (TextView) dialog.findViewById(2131297491);
		tv.setText(news.getTitle());
		WebView wv = (WebView) dialog.findViewById(2131296927);
		String content = news.getContent() + "<br/><small>"
				+ GUITools.formatDate(news.getDate(), activity.getResources().getConfiguration().locale)
				+ "</small>";
		// Empty base URL, text/html and utf-8 encoding for the inline content.
		wv.loadDataWithBaseURL("", content, "text/html", "utf-8", "");

		// close
		View v = dialog.findViewById(2131296872);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// fonts
		GUITools.setTypefaceRegular(tv, activity.getAssets());

		// animate
		GUITools.playRoleInAnim(activity, dialog.findViewById(2131297114));

		dialog.show();

		activity.setBooleanSetting("read_news_" + news.getId(), true);
	}

	// Kit and emblem editor. The shape spinner redraws the picture spinner with the new shape,
	// shape 0 resets the picture to 0, and the color spinners recolor both emblem spinners. OK
	// reports top and bottom colors by index into Settings.COLORS and the emblem as shape * 100 +
	// picture, then purges the team's cached emblem image.
	public static void showKitDesignDialog(final BaseKickitoutActivity activity, final OnKitChangeListener useHandler) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);

		dialog.setContentView(R.layout.kitdesign_dialog);
		GUITools.setTypefaceByTag(dialog.findViewById(R.id.layout_root));
		Button ok = (Button) dialog.findViewById(R.id.btn_kd_dialog_ok);
		GUITools.setTypeface(ok, activity.getAssets());

		// the emblem type holds the shape in its hundreds and the picture in the rest
		int emblemType = activity.getTeam().getEmblemType();
		// Example: emblem type 305 gives shape 3 here and picture 5 for the emblem spinner below.
		int shapeType = emblemType / 100;
		final EmblemViewAdapter emblemAdapter = new EmblemViewAdapter(activity, android.R.layout.simple_spinner_item,
				activity.getTeam().get("color1"), activity.getTeam().get("color2"), EmblemViewAdapter.Type.PICS,
				shapeType, activity.getTeam().getStars());
		final SmallFBSpinner spinnerEmblem = (SmallFBSpinner) dialog.findViewById(2131297384);
		spinnerEmblem.setAdapter(emblemAdapter);
		spinnerEmblem.setSelection(emblemType % 100);

		EmblemViewAdapter shapeAdapter = new EmblemViewAdapter(activity, android.R.layout.simple_spinner_item, "white",
				"gray", EmblemViewAdapter.Type.SHAPES, 0, activity.getTeam().getStars());
		final SmallFBSpinner spinnerEmblemForm = (SmallFBSpinner) dialog.findViewById(2131297385);
		spinnerEmblemForm.setAdapter(shapeAdapter);
		spinnerEmblemForm.setSelection(shapeType);
		spinnerEmblemForm.setOnSpinListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The picture adapter is told the new shape, and the picture spinner re-selects
				// its current item so it redraws.
				emblemAdapter.setShapeType(spinnerEmblemForm.getSelection());
				if (spinnerEmblemForm.getSelection() == 0) {
					spinnerEmblem.setSelection(0);
				}
				emblemAdapter.notifyDataSetChanged();
				spinnerEmblem.setSelection(spinnerEmblem.getSelection());
			}
		});

		final SmallFBSpinner colorTopSpinner = (SmallFBSpinner) dialog.findViewById(2131297381);
		// Listeners are set before the adapters and the initial selections, which come from the
		// team's current color names.
		colorTopSpinner.setOnSpinListener(v -> onKitColor1Changed(emblemAdapter, colorTopSpinner,
				spinnerEmblem, spinnerEmblemForm, v));
		DressTopViewAdapter topAdapter = new DressTopViewAdapter(activity, android.R.layout.simple_spinner_item);
		colorTopSpinner.setAdapter(topAdapter);
		colorTopSpinner.setSelection(topAdapter.getPosition(activity.getTeam().get("color1")));

		final SmallFBSpinner colorBottomSpinner = (SmallFBSpinner) dialog.findViewById(2131297380);
		colorBottomSpinner.setOnSpinListener(v -> onKitColor2Changed(emblemAdapter, colorBottomSpinner,
				spinnerEmblem, spinnerEmblemForm, v));
		DressBottomViewAdapter bottomAdapter = new DressBottomViewAdapter(activity, android.R.layout.simple_spinner_item);
		colorBottomSpinner.setAdapter(bottomAdapter);
		colorBottomSpinner.setSelection(bottomAdapter.getPosition(activity.getTeam().get("color2")));

		ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Reassembles the emblem type, so shape 3 and picture 5 give 305. The
						// dress adapters have to list colors in Settings.COLORS order because
						// spinner indices are used on that array.
						useHandler.onChangeKit(Settings.COLORS[colorTopSpinner.getSelection()],
								Settings.COLORS[colorBottomSpinner.getSelection()],
								spinnerEmblemForm.getSelection() * 100 + spinnerEmblem.getSelection());
						try {
							GUITools.playButtonAnim(activity, view);
							dialog.dismiss();
							// The team's cached emblem image is purged after closing so the new
							// design is drawn fresh.
							ImageDownloader.purgeEmblemImage(activity.getTeam().getId());
						} catch (Exception e) {
							Log.w("DialogTools", "Exception during kitdesign searchDialog: " + e.getLocalizedMessage());
						}
					}

				});

		GUITools.playRoleInAnim(activity, dialog.findViewById(2131297114));
		dialog.show();

	}


	// A dialog appears only on the last day of the season, computed from the team's day by
	// KngCalendar; its button closes it and then runs task.
	public static boolean showLastDayOfSeasonNextDayDialog(BaseKickitoutActivity activity, Runnable task) {

		if (!KngCalendar.getInstance().isLastDayOfSeason(activity.getTeam().getDay())) {
			return false;
		}

		KioDialog dialog = new KioDialog(activity, DLG_THEME);

		dialog.setContentView(R.layout.last_day_of_season_next_day_dialog);

		View nextDayButton = dialog.findViewById(2131296308);

		nextDayButton.setOnClickListener(v -> onLastDayOfSeasonNextDayClicked(dialog, task, v));

		dialog.show();

		return false;
	}

	// Level info: prestige, level and a text in which $p becomes the prestige still needed and $l
	// the next level number; e.g. level 4 with 120 missing gives $l 5 and $p 120.
	public static void showLevelDialog(final BaseKickitoutActivity activity) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);

		dialog.setContentView(R.layout.dlg_team_level);
		View root = dialog.findViewById(R.id.layout_root);
		Animation fadeIn = AnimationUtils.loadAnimation(activity,
				android.R.anim.fade_in);
		root.startAnimation(fadeIn);

		TextView infoText = dialog.findViewById(2131297483);
		infoText.setText(Html.fromHtml(""
				+ GUITools.addBoldTag(activity.getString(R.string.prestige) + ": ")
				+ activity.getTeam().getPrestige()
				+ " - "
				+ GUITools.addBoldTag(activity.getString(R.string.level)
				+ ": ")
				+ activity.getTeam().calcLevel()
				+ "<br>" + activity.getString(R.string.leveldialog)
				.replace("$p", Integer.toString(activity.getTeam().calcPrestigeUntilNextLevel()))
				.replace("$l", Integer.toString(activity.getTeam().calcLevel() + 1))));


		ProgressBar progressLevel = dialog.findViewById(R.id.pb_level);
		// Progress is set before the max; ProgressBar's default max is already 100, so values up
		// to 100 are kept.
		progressLevel.setProgress(activity.getTeam().calcNextLevelProgress());
		progressLevel.setMax(100);

		Button ok = dialog.findViewById(2131296308);
		GUITools.setTypeface(ok, activity.getAssets());
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				GUITools.playButtonAnim(activity, view);
				try {
					dialog.dismiss();
				} catch (Exception e) {
					Log.w("DialogTools", "Exception during progress searchDialog: " + e.getLocalizedMessage());
				}
			}
		});


		dialog.show();
	}


	// Level-up celebration: confetti, $l replaced by the new level, a full bar and a whistle sound
	// when sound is on. OK closes it through the animated listener.
	public static void showLevelUpDialog(final BaseKickitoutActivity activity, int level) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);

		dialog.setContentView(R.layout.dlg_team_level);
		dialog.setCanceledOnTouchOutside(true);

		ParticleView confetti = dialog.findViewById(R.id.pv_dialog_confetti);

		// confetti / firework magic
		int c = (new RGB(activity.getTeam().get("color1"))).toInt();
		c = c | 0xFF000000;
		confetti.setColor1(c);
		int c2 = new RGB(activity.getTeam().get("color2")).toInt();
		c2 = c2 | 0xFF000000;
		confetti.setColor2(c2);

		confetti.confetti();

		TextView infoText = dialog.findViewById(2131297483);
		GUITools.setTypefaceRegular(infoText, activity.getAssets());
		infoText.setText(activity.getText(R.string.new_level_info)
				.toString()
				.replace("$l", Integer.toString(level)));

		ProgressBar progressLevel = dialog.findViewById(R.id.pb_level);
		progressLevel.setProgress(100);
		progressLevel.setMax(100);

		View root = dialog.findViewById(R.id.layout_root);
		Animation fadeIn = AnimationUtils.loadAnimation(activity,
				android.R.anim.fade_in);
		root.startAnimation(fadeIn);

		Button ok = dialog.findViewById(2131296308);
		ok.setOnClickListener(activity.createAnimatedClickListener(new Runnable() {

			@Override
			public void run() {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					Log.w("DialogTools", "Exception during progress searchDialog: " + e.getLocalizedMessage());
				}
			}
		}));

		try {
			dialog.show();
		} catch (Exception e) {
			//window has apparently closed
		}

		if (activity.withSound()) {
			mediaPlayer = MediaPlayer.create(activity, R.raw.pfiff_math_out);
			mediaPlayer.start();
		}
	}

	// Login dialog: the login button logs in with the typed name and password, the other button
	// asks the server to resend the password for the entered team.
	public static void showLoginDialog(final BaseKickitoutActivity activity) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);

		dialog.setContentView(R.layout.dlg_login);
		View root = dialog.findViewById(R.id.layout_root);
		Animation fadeIn = AnimationUtils.loadAnimation(activity,
				android.R.anim.fade_in);
		root.startAnimation(fadeIn);

		Button login = dialog.findViewById(R.id.btn_login);

		login.setOnClickListener(new AnimatedButtonListener(activity,
				v -> onLoginClicked(dialog, activity, v)));

		Button register = dialog.findViewById(R.id.btn_register);
		register.setOnClickListener(new AnimatedButtonListener(activity, v -> onResendPasswordClicked(dialog, activity, v)));


		try {
			dialog.show();
		} catch (Exception e) {
			//window has apparently closed
		}
	}

	// Main menu popup: slides up from the bottom on the main menu unless the TOP_CORNER_NAVIGATION
	// setting is on, otherwise uses the other animation. MainMenuManager's entries fill a table 4
	// per row, with the disabled icon for entries isMenuItemAvailable rejects;
	// PopupIconClickListener handles the taps.
	public static void showMainMenuPopup(final BaseKickitoutActivity activity) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);

		dialog.setContentView(R.layout.menu_popup_window);
		dialog.setCanceledOnTouchOutside(true);
		View root = dialog.findViewById(R.id.layout_root);
		Animation animation;
		if (activity instanceof MainMenuActivity && !activity.getBooleanSetting("TOP_CORNER_NAVIGATION")) {
			animation = AnimationUtils.loadAnimation(activity, R.anim.bottom_slideup);
		} else {
			animation = AnimationUtils.loadAnimation(activity, R.anim.equipment_slide_scale);
		}


		root.startAnimation(animation);

		TextView popupMenuTitle = dialog.findViewById(R.id.popup_menu_title);

		dialog.findViewById(2131296872).setOnClickListener(v -> onPopupCloseClicked(activity, root, dialog, v));

		GUITools.setTypeface(popupMenuTitle, activity.getAssets());

		// One Handler shared by all icon listeners for their delayed actions.
		Handler handler = new Handler();
		MainMenuManager mainMenuManager = new MainMenuManager();

		TableRow currentRow;

		TableLayout grid = dialog.findViewById(R.id.popup_menu_table);
		grid.removeAllViews();

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		currentRow = new TableRow(grid.getContext());

		// init keeper
		View item = inflater
				.inflate(R.layout.menu_popup_window_item, null);

		ImageButton logic = item.findViewById(R.id.mpwi_button);
		TextView notification = item.findViewById(2131296516);

		int numPerRow = 0;
		int numRows = 0;
		for (PopupMenuEntry entry : mainMenuManager.getEntries()) {
			isMenuItemAvailable(activity, entry.getActivityClass(), entry.getExtra());
			item = inflater
					.inflate(R.layout.menu_popup_window_item, null);

			TextView v = item.findViewById(2131296516);
			if (v != null) {
				GUITools.setTypefaceRegular(v, activity.getAssets());
				v.setText(entry.getId());
			}

			logic = item.findViewById(R.id.mpwi_button);
			if (isMenuItemAvailable(activity, entry.getActivityClass(), entry.getExtra())) {
				logic.setImageBitmap(BaseKickitoutActivity.decodeSampledBitmapFromResource(activity.getResources(), entry.getIconId(), 72, 72));
			} else {
				logic.setImageBitmap(BaseKickitoutActivity.decodeSampledBitmapFromResource(activity.getResources(), entry.getDisabledIconId(), 72, 72));
			}

			// The listener checks availability again when tapped and shows the missing-item dialog
			// instead of opening the screen.
			logic.setOnClickListener(new PopupIconClickListener(dialog, handler, activity, entry.getActivityClass()));
			currentRow.addView(item);
			numPerRow++;

			// Row bookkeeping: every fourth item closes the row. With 10 entries, rows of 4 and 4
			// are added and the 2 left go into the final row, 3 rows in all; 24 entries fill 6
			// rows, the sixth pushes numRows to 6 and the loop stops, so further entries are not
			// shown.
			if (numPerRow >= 4) {
				grid.addView(currentRow);
				numPerRow = 0;
				currentRow = new TableRow(grid.getContext());
				numRows++;
				if (numRows > 5) // no more than six rows
				{
					break;
				}
			}
		}

		// The partly filled last row is added only when the loop did not stop at the limit; after
		// 6 full rows it would be empty anyway.
		if (numRows <= 5) {
			grid.addView(currentRow);
		}

		try {
			dialog.show();
		} catch (Exception e) {
		}
	}

	// Mascot morale prompt: shows the mascot's image, activates it in the background when OK is
	// tapped, and closes itself after about 11 seconds.
	public static void showMascotMoraleDialog(final BaseKickitoutActivity activity, final InventoryEntity mascot) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);

		dialog.setContentView(R.layout.dlg_mascot_morale);
		GUITools.setTypefaceByTag(dialog
				.findViewById(R.id.layout_root));
		ImageView image = (ImageView) dialog
				.findViewById(2131297076);
		InventoryItemVisualizer visualizer = new InventoryItemVisualizer(
				activity, mascot);
		visualizer.fillWithInventoryEntity(null, image, null, null, null, false);

		View ok = dialog.findViewById(2131296371);
		ok.setOnClickListener(activity.createAnimatedClickListener(new Runnable() {
			@Override
			public void run() {
				activity.executeInBackground(new Runnable() {

					@Override
					public void run() {
						activity.activateInventoryEntity(mascot, 0, false, "");
					}
				});
				dialog.dismiss();
			}
		}));

		final ProgressBar progress = (ProgressBar) dialog
				.findViewById(R.id.pb_mascot_morale_progress);
		progress.setMax(10);
		progress.setProgress(0);
		final Handler h = new Handler();
		// Ticks once per second, adding one each time; tick k reads k - 1, so the read value
		// reaches 10 on the 11th tick and the dialog closes. The Handler belongs to the calling
		// thread's Looper.
		h.postDelayed(new Runnable() {

			@Override
			public void run() {
				int progressic = progress.getProgress();
				progress.setProgress(progressic + 1);
				if (progressic >= 10) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
						Log.w("DialogTools", "Exception during progress searchDialog: " + e.getLocalizedMessage());
					}
					return;
				}
				h.postDelayed(this, 1000);
			}
		}, 1000);

		dialog.show();
	}

	// Shows a team message. Tournament wins and championships become a trophy dialog, pack
	// purchases a pack dialog plus a PACK_PURCHASED event, and anything else the generic message
	// view.
	public static void showMessage(BaseKickitoutActivity activity, TeamMessage message) {
		if ("TOURNAMENT_WINNER".equalsIgnoreCase(message.get("subject").trim())
				|| message.get("subject").trim().contains("$en:CHAMPIONSHIP")) {
			// show the trophy dialog
			final TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(',');
			// Message fields are comma separated: cup id, a skipped field, trophy name, balance
			// and an optional fifth field. The trophy name is replaced either by the fifth field
			// or by the cup id, so c1,x,t,120,gold gives trophy gold and c1,x,t,120 gives trophy
			// c1; 120 is parsed as a long and passed on.
			splitter.setString(message.get("message"));
			String cupId = splitter.next();
			int prize = 0;
			splitter.next();
			String trophyName = splitter.next();
			String balance = splitter.next();
			trophyName = splitter.hasNext() ? splitter.next() : cupId;
			GUITools.getLocalizedMessageSubject(activity, message.get("subject"));
			String theText = GUITools.getLocalizedMessageBody(activity, message.get("subject"), message.get("message"));
			// prize is 0, so showTrophyDialog uses theText as its text.
			showTrophyDialog(activity, prize, theText,
					activity.getTrophyDrawable(trophyName), Long.parseLong(balance));
			return;
		} else if ("PACK_PURCHASED".equals(message.get("subject"))) {
			final TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(',');
			splitter.setString(message.get("message"));

			// Pack messages read the pack id, then the balance: 7,350 shows pack 7 with 350 as the
			// message text.
			int packId = Integer.valueOf(splitter.next());
			String balance = splitter.next();
			showPackOpenedDialog(activity, packId, balance);

			EventMessageQueue.getInstance().enqueue(EventType.PACK_PURCHASED);
			return;
		}

		final KioDialog dialog = new KioDialog(activity, DLG_THEME);

		dialog.setContentView(R.layout.message_dialog);

		TeamMessageViewProvider tmvp = new TeamMessageViewProvider(activity, message, false);
		((ViewGroup) dialog.findViewById(R.id.message_view_layout)).addView(tmvp.createView(activity.getLayoutInflater()));

		dialog.show();

		// OK is wired after show and only closes.
		dialog.findViewById(2131296308).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	// Morale toast: %+d always prints the sign, so 3 shows +3, -2 shows -2 in red, and 0 shows +0.
	public static void showMoraleToast(BaseKickitoutActivity activity, int plusMinus, String message ) {
		try {
			LayoutInflater inflater = (LayoutInflater) activity
					.getLayoutInflater();
			View layout = inflater.inflate(R.layout.morale_icon_toast,
					null);
			GUITools.setTypefaceByTag(layout);
			TextView moraleValue = (TextView) layout
					.findViewById(2131297483);
			if (plusMinus < 0) {
				moraleValue.setTextColor(GUITools.KIO_RED_INT);
			}
			moraleValue.setText(String.format("%+d", plusMinus));

			TextView moraleText = (TextView) layout
					.findViewById(R.id.morale_icon_toast_text);
			moraleText.setText(message);

			Toast toast = new Toast(activity);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();
		} catch (Exception e) {
			Log.w("KiO", "could not show icon toast because of exception " + e.getMessage());
		}
	}

	// Toast for a newly gained item: a minimal InventoryEntity map lets InventoryItemVisualizer
	// draw the icon, shortInfo then replaces the title text, and the title is hidden when
	// shortInfo is 1.
	public static void showNewItemWithSubtypeToast(BaseKickitoutActivity activity, String pet, String subtype, String shortInfo) {
		Log.i("KiO", "new item: " + pet + ", subtype" + subtype);
		try {
			LayoutInflater inflater = (LayoutInflater) activity
					.getLayoutInflater();
			View layout = inflater.inflate(R.layout.new_icon_toast,
					null);
			GUITools.scaleViewAndChildren(layout);
			TextView moraleText = (TextView) layout
					.findViewById(R.id.icon_toast_title);
			GUITools.setTypeface(moraleText, activity.getAssets());
			ImageView icon = (ImageView) layout
					.findViewById(2131297076);

			Map<String, String> itemAttrs = new HashMap<>();
			itemAttrs.put("pet", pet);
			itemAttrs.put("name", pet);
			itemAttrs.put("subtype", subtype);
			itemAttrs.put("opt1", "0");
			itemAttrs.put("opt2", "0");
			itemAttrs.put("opt3", "0");
			itemAttrs.put("opt4", "0");
			itemAttrs.put("opt5", "0");
			itemAttrs.put("count", "1");
			itemAttrs.put("id", "0");
			InventoryEntity item = new InventoryEntity(itemAttrs);
			InventoryItemVisualizer visualizer = new InventoryItemVisualizer(
					activity, item);

			visualizer.fillWithInventoryEntity(moraleText, icon, null, null, null, false);
			moraleText.setText(shortInfo);
			moraleText.setVisibility("1".equalsIgnoreCase(shortInfo) ? View.GONE : View.VISIBLE);

			Toast toast = new Toast(activity);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();
		} catch (Exception e) {
			Log.w("KiO", "could not show new item toast for pet: " + pet + " because of exception " + e.getMessage());
		}
	}

	// New player celebration with long-lived confetti; when the player is cached,
	// PlayerViewProvider fills the card and the buttons close it or open the player's detail
	// screen. A player not in the cache leaves both buttons without listeners.
	public static void showNewPlayerDialog(final BaseKickitoutActivity activity, int playerId) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(R.layout.dlg_new_player);
		dialog.setCanceledOnTouchOutside(true);

		ParticleView confetti = dialog
				.findViewById(R.id.pv_dialog_confetti);

		// confetti / firework magic
		int c = (new RGB(activity.getTeam().get("color1"))).toInt();
		c = c | 0xFF000000;
		confetti.setColor1(c);
		int c2 = new RGB(activity.getTeam().get("color2")).toInt();
		c2 = c2 | 0xFF000000;
		confetti.setColor2(c2);

		confetti.confetti();
		confetti.setLifetime(20000);
		confetti.setRandomStartV(80);

		View root = dialog
				.findViewById(R.id.layout_root);
		GUITools.setTypefaceByTag(root);
		Animation fadeIn = AnimationUtils.loadAnimation(activity,
				android.R.anim.fade_in);
		root.startAnimation(fadeIn);

		Player player = MyPlayersHolder.getInstance().findCachedPlayer(playerId);
		if (player != null) {
			PlayerViewProvider tmvp = new PlayerViewProvider(
					activity, activity.getTeam(), player, new Handler(), false);
			tmvp.fillView(root);

			dialog.findViewById(2131296872)
					.setOnClickListener(v -> onNewPlayerDialogCloseClicked(dialog, v));

			dialog.findViewById(R.id.ndp_action)
					.setOnClickListener(v -> onNewPlayerDetailsClicked(activity, player, dialog, v));
		}

		try {
			dialog.show();
		} catch (Exception e) {
			// window has apparently closed
		}
	}

	public static void showNewPlayerToast(BaseKickitoutActivity activity, int playerId) {
		try {
			LayoutInflater inflater = (LayoutInflater) activity
					.getLayoutInflater();
			View layout = inflater.inflate(R.layout.new_icon_toast,
					null);
			TextView moraleText = (TextView) layout
					.findViewById(R.id.icon_toast_title);
			GUITools.setTypeface(moraleText, activity.getAssets());
			ImageView icon = (ImageView) layout
					.findViewById(2131297076);

			// Goalkeepers get the team colors in swapped order for their face picture.
			Player player = MyPlayersHolder.getInstance().findCachedPlayer(playerId);
			if ("GOAL".equals(player.getPlayerPosition())) {
				icon.setImageBitmap(FaceBitmapProducer.faceMini(activity, playerId, player.getFace(),
						activity.getTeam().get("color2"),
						activity.getTeam().get("color1")));
			} else {
				icon.setImageBitmap(FaceBitmapProducer.faceMini(activity, playerId, player.getFace(),
						activity.getTeam().get("color1"),
						activity.getTeam().get("color2")));
			}
			moraleText.setVisibility(View.GONE);
			Toast toast = new Toast(activity);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(layout);
			Log.d("KiO", "toast: new player - " + playerId);
			toast.show();
		} catch (Exception e) {
			Log.w("KiO", "could not show new player toast for player: " + playerId + " because of exception " + e.getMessage());
		}
	}

    // News message box: title, message and, when playerid is positive and the player is cached,
    // the face loaded asynchronously, goalkeepers with swapped colors. With a handler, OK runs it
    // before closing and cancel is shown; without one, cancel is invisible and OK only closes.
    public static void showNewsInDialog(final Activity activity, String caption, String message, int playerid, final View.OnClickListener handler) {
        final Dialog dialog = new KioDialog(activity, DLG_THEME);
        dialog.setContentView(R.layout.dlg_messagebox);
        dialog.setCanceledOnTouchOutside(true);

        TextView title = (TextView) dialog.findViewById(R.id.tv_create_heading);
        GUITools.setTypefaceRegular(title,activity.getAssets());
        title.setText(caption);

        TextView tv = (TextView) dialog.findViewById(R.id.tv_message);
        GUITools.setTypefaceRegular(tv,activity.getAssets());
        tv.setText(message);

        if(playerid > 0) {
            final Player player = MyPlayersHolder.getInstance().findCachedPlayer(playerid);
            if(player != null) {
                // fill player image
                final ImageView iv = dialog.findViewById(R.id.iv_player2);
                Handler h = new Handler();
                // The player id is stored as a tag on the image view before the face is filled in.
                iv.setTag(2131296548, player.getId());
                if("GOAL".equals(player.getPlayerPosition())) {
                    FaceBitmapProducer.fillFaceAsyncMini(activity,iv,h,player.getId(), player.getFace(),player.get("color2"),player.get("color1"));
                }
                else {
                    FaceBitmapProducer.fillFaceAsyncMini(activity,iv,h,player.getId(), player.getFace(),player.get("color1"),player.get("color2"));
                }

                iv.setVisibility(View.VISIBLE);
            }
        }

        Button b = (Button) dialog.findViewById(R.id.bt_ok);
        GUITools.setTypeface(b,activity.getAssets());
        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(handler!=null)handler.onClick(v);
                try {
                    dialog.dismiss();
                } catch ( Exception e ) {
                    Log.w("DialogTools", "Exception during Dialog: " + e.getLocalizedMessage());
                }
            }
        });
        View cancel = dialog.findViewById(R.id.bt_cancel);
          cancel.setVisibility(handler==null ? View.INVISIBLE : View.VISIBLE);
        if(handler!=null)
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch ( Exception e ) {
                    Log.w("DialogTools", "Exception during Dialog: " + e.getLocalizedMessage());
                }
            }
        });

        View frame = dialog.findViewById(R.id.layout_frame);
        Animation fadeIn = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
        frame.startAnimation(fadeIn);
        try {
            dialog.show();
        } catch ( Exception e ) {
        }
    }


    // Explains why a screen cannot be opened and offers the shop: scout list, coach, stats,
    // academy and training each have their own text and icon when their requirement is missing.
    // The classes differ, so at most one branch applies. For any other class, or when the
    // requirement is met, message stays 0 and nothing is shown; this covers the promotion and
    // tournament screens that isMenuItemAvailable can reject.
    public static void showNotAvailableDueToMissingItemDialog(final BaseKickitoutActivity activity,Class<?> cls){
        int message = 0;
        int icon = 0;
        Intent intent = null;
        if(cls.equals(ScoutListActivity.class) && !CachedInventory.getInstance().hasScout()){
            intent = new Intent(activity, ShopActivity.class);
            message = R.string.not_available_scout_list_hint;
            icon = R.drawable.icon_scout;
        }
        if(cls.equals(CoachActivity.class) && !CachedInventory.getInstance().hasCoach()){
            intent = new Intent(activity, ShopActivity.class);
            message = R.string.not_available_coach_hint;
            icon = R.drawable.icon_boss;
        }
        if(cls.equals(StatsActivity.class) && !CachedInventory.getInstance().hasArchivist()){
            intent = new Intent(activity, ShopActivity.class);
            message = R.string.not_available_coach_stats;
            icon = R.drawable.icon_archivist;
        }
        if(cls.equals(AcademyActivity.class) && (CachedInventory.getInstance().findInventoryEntityByType("Academy") == null)){
            intent = new Intent(activity, ShopActivity.class);
            message = R.string.not_available_coach_academy;
            icon = R.drawable.icon_academy_35x35;
        }
        if(cls.equals(TrainingActivity.class)){
            if(!CachedInventory.getInstance().hasTrainingRequirements()){
                intent = new Intent(activity, ShopActivity.class);
                message = R.string.not_available_coach_training;
                icon = R.drawable.icon_training;
            }
        }
        if(message > 0) {
            final Intent i = intent;
            // OK of this four-argument showDialog dismisses first and then opens the shop.
            showDialog(activity,message,icon,new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    if(i!=null)activity.startActivity(i);
                }
            });
        }
    }



    // Tournament setup dialog driven by OrganizeTournamentController: finish closes it and runs
    // onStart; adding buddies opens the buddy chooser, whose continue button refills the
    // controller's invited buddies.
    public static void showOrganizeTournamentDialog(final BaseKickitoutActivity activity, final Runnable onStart, final List<TeamBuddy> allBuddies) {
        final Dialog dialog = new KioDialog(activity, DLG_THEME);
        dialog.setContentView(R.layout.dlg_create_tournament);
        final OrganizeTournamentController controller = new OrganizeTournamentController(activity, dialog.findViewById(R.id.layout_frame));
        controller.init();
        controller.updateAsync();
        controller.setOnFinish(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                onStart.run();
            }
        });
        controller.setOnAddBuddies(new Runnable() {
            @Override
            public void run() {
                showChooseBuddiesDialog(activity,new Runnable(){
                    @Override
                    public void run() {
                        controller.fillInvitedBuddies();
                    }
                },allBuddies);
            }
        });

        dialog.show();
    }


    // Pack opened dialog: the pack's image is the drawable named pack_<id>, falling back to the
    // empty player picture without the rotate animation when none exists; message is shown as the
    // text.
    private static void showPackOpenedDialog(BaseKickitoutActivity activity,int pack_id, String message) {
        final KioDialog dialog = new KioDialog(activity, DLG_THEME);
        dialog.setContentView(R.layout.dlg_pack_opened);
        dialog.setCanceledOnTouchOutside(true);

        TextView title = (TextView) dialog.findViewById(R.id.tv_create_heading);
        GUITools.setTypefaceRegular(title,activity.getAssets());
        title.setText(activity.getString(R.string.popup_pack_opened_heading));


        TextView tv = (TextView) dialog.findViewById(R.id.tv_message);
        GUITools.setTypefaceRegular(tv,activity.getAssets());
        tv.setText(message);


        ImageView iv = dialog.findViewById(R.id.cupone_item_icon);
        Drawable drawable;
            if((drawable=activity.getDrawable("pack_"+pack_id))!=null){
                iv.setImageDrawable(drawable);
                GUITools.playRotateInAnim(activity,iv);
            }else{
                iv.setImageResource(R.drawable.playerpicture_empty);
            }


        dialog.show();
    }

    // Hint with the number of matches played today in place of $n.
    public static void showPlayedMatchesTodayHint(BaseKickitoutActivity activity, int matchesPlayed, Team myTeam) {
        final Dialog dialog = new KioDialog(activity, DLG_THEME);
        dialog.setContentView(R.layout.popup_played_matches_today);
        TextView tv = dialog.findViewById(R.id.tv_message);
        tv.setText(activity.getText(R.string.popup_played_matches_today_text).toString().replace("$n",Integer.toString(matchesPlayed)));
        dialog.findViewById(R.id.bt_ok).setOnClickListener(view -> {
            dialog.dismiss();
        });
        dialog.setCanceledOnTouchOutside(true);
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    // change is lower-cased into a string resource name, so Injured looks up playerchange_injured.
    // Players not in the cache get no toast.
    public static void showPlayerChangeToast(BaseKickitoutActivity activity, int playerId, String change) {
        Player player = MyPlayersHolder.getInstance().findCachedPlayer(playerId);
        if(player != null) {
            showPlayerChangeToast(activity, player, activity.getString("playerchange_" + change.toLowerCase()));
        }
    }

    // Asks at which fee to list a player. Players who resign at their next birthday, and those
    // under Q 30 without a plus in their quality text, are refused with a warning; && binds
    // tighter than ||, so Q 25 with ++ may be listed. The seek bar runs 0 to 450 for 50 to 500
    // percent of the transfer fee, and yes reports that percent through onYes.
    public static void showPutPlayerOnTransferlistDialog(final Context context, final Player player, final OnLongChangeListener onYes) {
        if(player.resignsNextBirthday() || player.getQ()<30 && !player.getQuality().contains("+")) {
            showWarning(context,context.getResources().getString(R.string.put_on_transferlist_too_bad_warning));
            return;
        }

        final Dialog dialog = new KioDialog(context, DLG_THEME);
        dialog.setContentView(R.layout.dlg_put_on_transferlist);

        TextView tv = dialog.findViewById(R.id.tv_message2);
        tv.setText(Html.fromHtml(GUITools.addFontTagRed(context.getString(R.string.put_on_transferlist_request_confirm)) + " - " + context.getString(R.string.put_on_transferlist_unpayed_fee)));

        SeekBar sb = (SeekBar) dialog.findViewById(R.id.seekBar1);
        sb.setMax(450);
        seekBarValue = 0;
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 150 means 200 percent, factor 2.0; tv_message2 with the red notice is
                // visible from 250 percent.
                seekBarValue = progress;
                // percentage of the transfer fee
                long percent = progress+50L;
                player.getTransferFee();
                dialog.findViewById(R.id.tv_message2).setVisibility(percent>=250L?View.VISIBLE:View.INVISIBLE);
                updateTransferlistDialogText(dialog, player, percent * 0.01f, 2131690816);
            }
        });

        // Outside touches do not close this dialog, so only the two buttons end it.
        dialog.setCanceledOnTouchOutside(false);

        // The initial text matches progress 0, that is 50 percent.
        updateTransferlistDialogText(dialog, player, 0.5, 2131690816);

        GUITools.playRoleInAnim(context, dialog.findViewById(R.id.layout_frame2));
        GUITools.playFadeInAnim(context, dialog.findViewById(R.id.layout_frame));

        Button b = (Button) dialog.findViewById(2131296307);
        GUITools.setTypeface(b, context.getAssets());
        b.setOnClickListener(new AnimatedButtonListener(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GUITools.playButtonAnim(context, v);
                dialog.dismiss();
            }
        }));

        b = (Button) dialog.findViewById(2131296375);
        GUITools.setTypeface(b, context.getAssets());
        b.setOnClickListener(new AnimatedButtonListener(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Reports seekBarValue + 50, the percent; the static value was reset to 0 at
                // opening, so an untouched bar reports 50.
                onYes.onChangeLong(seekBarValue+50);
            }
        }));

        dialog.show();
    }

    // Confirms taking a player off the transfer list; yes runs putPlayerOnTransferlist(0L, 0)
    // under a progress dialog, which requires activity to be a PlayerDetailActivity.
    public static void showRemovePlayerFromTransferListDialog(final BaseKickitoutActivity activity, final Player player) {
        final Dialog dialog = new KioDialog(activity, DLG_THEME);
        dialog.setContentView(2131492975);

        TextView text = (TextView) dialog.findViewById(R.id.tv_message);
        GUITools.setTypefaceRegular(text, activity.getAssets());
        text.setText(activity.getResources().getString(R.string.cancel_transfer_request_message).replace("$n", player.getName()));


        GUITools.playRoleInAnim(activity, dialog.findViewById(R.id.layout_frame2));
        GUITools.playFadeInAnim(activity, dialog.findViewById(R.id.layout_frame));

        Button b = (Button) dialog.findViewById(2131296307);
        GUITools.setTypeface(b, activity.getAssets());
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GUITools.playButtonAnim(activity, v);
                dialog.dismiss();
            }
        });

        b = (Button) dialog.findViewById(2131296375);
        GUITools.setTypeface(b, activity.getAssets());
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                doWithProgressDialog(activity, activity.getResources().getString(R.string.cancel_transferlist_request), new Runnable(){
                    @Override
                    public void run() {
                        ((PlayerDetailActivity) activity).putPlayerOnTransferlist(0L, 0);
                    }
                });
            }
        });

        dialog.show();
    }

    // Generic rename dialog: the listener gets the text exactly as typed, untrimmed.
    public static void showRenameDialog(final BaseKickitoutActivity activity, final OnStringChangeListener onStringChangeListener) {
        final Dialog dialog = new KioDialog(activity, DLG_THEME);
        dialog.setContentView(2131492929);
        dialog.setCanceledOnTouchOutside(true);

        View layoutFrame =  dialog.findViewById(R.id.layout_frame);
        GUITools.setTypefaceByTag(layoutFrame);
        layoutFrame.startAnimation(AnimationUtils.loadAnimation(activity,android.R.anim.fade_in));

        TextView tv = dialog.findViewById(R.id.hairdresser_player_name);
        tv.setText(activity.getResources().getString(2131690872));

        final EditText et = dialog.findViewById(2131297489);

        Button b = (Button) dialog.findViewById(R.id.bt_cancel);
        GUITools.setTypeface(b, activity.getAssets());
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog!=null)dialog.dismiss();
            }
        });

        b = (Button) dialog.findViewById(R.id.bt_ok);
        GUITools.setTypeface(b, activity.getAssets());
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GUITools.playButtonAnim(activity, v);
                try {
                    onStringChangeListener.onChangeString(et.getText().toString());
                    if(dialog!=null)dialog.dismiss();
                } catch ( Exception e ) {
                    Log.w("DialogTools", "Exception during progress searchDialog: " + e.getLocalizedMessage());
                }
            }
        });

        try {
            dialog.show();
        } catch ( Exception e ) {
        }
    }

    // Match Q info for a player: copies the picture, picks a health icon and shows the effective Q
    // in the circle. Health 100 uses the full icon, 95 to 99 the 95 icon, 81 to 94 the 80 icon, 30
    // to 80 the 30 icon and below 30 the 0 icon; e.g. 90 gives the 80 icon.
    public static void showPlayerMatchQInfo(final BaseKickitoutActivity activity,Player player, ImageView playerImg, int bonus) {
        final KioDialog dialog = new KioDialog(activity, DLG_THEME);
        dialog.setContentView(R.layout.dlg_matchplan_player_info);
        View layoutFrame = dialog.findViewById(R.id.layout_frame);
        Animation fadeIn = AnimationUtils.loadAnimation(activity,android.R.anim.fade_in);
        layoutFrame.startAnimation(fadeIn);

        ImageView img = layoutFrame.findViewById(R.id.iv_player2);
        img.setImageDrawable(playerImg.getDrawable());

        img = layoutFrame.findViewById(R.id.iv_health);
        if(img!=null) {
            if(player.getHealth()==100)img.setImageResource(R.drawable.icon_health_100);
            else if(player.getHealth()>94)img.setImageResource(R.drawable.icon_health_95);
            else if(player.getHealth()>80)img.setImageResource(R.drawable.icon_health_80);
            else if(player.getHealth()>29)img.setImageResource(R.drawable.icon_health_30);
            else img.setImageResource(R.drawable.icon_health_0);
        }

        QCircleView qv = layoutFrame.findViewById(R.id.q_view);
        // Effective Q is Q plus bonus, scaled by the health percent and rounded: Q 70, bonus 5 and
        // health 80 give 75 * 0.8 = 60. The Q text adds +bonus only for superstitious players.
        qv.setQ((int)Math.round((player.getQ()+bonus)*(player.getHealth())*0.01));
        qv.setPlayerQ(player.getQ());

        ((TextView)layoutFrame.findViewById(R.id.tv_q)).setText(Integer.toString(player.getQ())+(player.isSuperstitious()?"+"+Integer.toString(bonus):"") );
        ((TextView)layoutFrame.findViewById(R.id.tv_health)).setText(Integer.toString(player.getHealth()));

        TextView tv = layoutFrame.findViewById(R.id.tv_specialist);
        if(player.isSuperstitious())tv.setText(activity.getPlayerSpecialist(player));
        else tv.setText("");

        Button b = (Button) dialog.findViewById(R.id.bt_ok);
        GUITools.setTypeface(b, activity.getAssets());
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GUITools.playButtonAnim(activity, v);
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    Log.w("DialogTools", "Exception: ", e);
                }
            }
        });

        dialog.show();
    }


    // Specialist info from PlayerViewProvider; for international specialists, $b in the
    // description becomes the number of other nations in the current setup, counted over the
    // cached players.
    public static void showPlayerSpecialistInfo(final BaseKickitoutActivity activity, Player player, Team team, ImageView playerImg) {
        final KioDialog dialog = new KioDialog(activity, DLG_THEME);
        dialog.setContentView(R.layout.dlg_player_specialist);
        View layoutFrame = dialog.findViewById(R.id.layout_frame);
        Animation fadeIn = AnimationUtils.loadAnimation(activity,android.R.anim.fade_in);
        layoutFrame.startAnimation(fadeIn);

        ImageView img = layoutFrame.findViewById(R.id.iv_player2);
        img.setImageDrawable(playerImg.getDrawable());

        Handler h = new Handler();
        PlayerViewProvider prov = new PlayerViewProvider(activity,team,player,h,false);

        TextView tv = layoutFrame.findViewById(R.id.tv_specialist_name);
        tv.setText(prov.getPlayerSpecialist());
        tv = layoutFrame.findViewById(R.id.tv_specialist_description);
        String desc=prov.getPlayerSpecialistDescription();
        tv.setText(player.isInternationalSpecialist()?desc.replace("$b",""+CurrentSetupHolder.countOtherNationsInSetup(MyPlayersHolder.getInstance().getCachedPlayers(),player)):desc);
        tv = layoutFrame.findViewById(R.id.tv_specialist_abbr);
        tv.setText(prov.getPlayerSpecialistAbbreviated());

        Button b = (Button) dialog.findViewById(R.id.bt_ok);
        GUITools.setTypeface(b, activity.getAssets());
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GUITools.playButtonAnim(activity, v);
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    Log.w("DialogTools", "Exception: ", e);
                }
            }
        });

        dialog.show();
    }



    // Hairdresser: lists hairstyles with their price and changes the player's face when one is
    // affordable. The chosen style and the listener are stored on the PlayerDetailActivity fields
    // before changePlayerFace runs in the background, so activity must be of that class.
    public static void showPlayerHairdresserDialog(final BaseKickitoutActivity activity, final int myPlayerId, final OnStringChangeListener onStringChangeListener) {
        final Dialog dialog = new KioDialog(activity, DLG_THEME);
        dialog.setContentView(R.layout.dlg_player_emoi);

        dialog.setCanceledOnTouchOutside(true);

        View layoutFrame =  dialog.findViewById(R.id.layout_frame);
        GUITools.setTypefaceByTag(layoutFrame);

        Animation fadeIn = AnimationUtils.loadAnimation(activity,android.R.anim.fade_in);
        layoutFrame.startAnimation(fadeIn);

        final ImageView img = dialog.findViewById(R.id.iv_player_class_medium);
        final Player player =  MyPlayersHolder.getInstance().findCachedPlayer(myPlayerId);
        activity.fillImageViewWithPlayerFaceAsync(img, player);

        TextView tv = dialog.findViewById(R.id.hairdresser_player_name);
        tv.setText(activity.getString(R.string.fast_food_for_players__your_selection) + ": " + player.getName());

        final FlowLayout flow = (FlowLayout) dialog.findViewById(R.id.emoi_set);
        flow.removeAllViews();

        // The hairstyle list is fetched off the UI thread. The failure message goes back through
        // runOnUiThread, while the tiles are filled in this background task (the flow adds them
        // on the UI thread).
        activity.executeInBackground(()->{
            // A null result shows the failure message on the UI thread and ends the task.
            LinkedHashMap<String, Integer> hairStyles = OperationsManager.getOperations().getHairs(activity,myPlayerId);
            if(hairStyles==null) {
                activity.runOnUiThread(()->activity.showMessage(activity.getString(R.string.fast_food_failed)));
                return;
            }
            // The item price is read once for all tiles and then reset to 0 on the player, so
            // every tile shows the same price.
            int price = player.getItemPrice();
            player.setItemPrice(0);
            Iterator<String> it = hairStyles.keySet().iterator();
            while(it.hasNext()) {
                final String hairStyle = it.next();
                final ImageView ivHair = flow.addViewAt(R.layout.layout_hair,8).findViewById(R.id.iv_hair);
                ivHair.setImageBitmap(FaceBitmapProducer.produceFromFeatureStringPlayer(hairStyle,player));
                TextView tv2 = ((View)ivHair.getParent()).findViewById(R.id.tv_hair_price);
                tv2.setText(Integer.toString(price)+" €");
                // Integer resource ids serve only as tag keys: one holds the style string, the
                // other the price checked on tap.
                ivHair.setTag(R.integer.align_left,hairStyle);
                ivHair.setTag(R.integer.align_top,price);
                ivHair.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int priceAsk = (int) view.getTag(R.integer.align_top);
                        // Too little money plays an effect on the tile and keeps the dialog;
                        // otherwise it closes, sets the required funds to the price and starts the
                        // face change.
                        if(player.getMoney()<priceAsk) {
                            GUITools.playMagic(view,activity);
                        }else {
                            dialog.dismiss();
                            activity.setRequiredFunds((priceAsk));
                            ((PlayerDetailActivity) activity).onStringFunction = onStringChangeListener;
                            ((PlayerDetailActivity) activity).onStringFunctionParameter = (String) view.getTag(R.integer.align_left);
                            // The face change reads the style from the activity field set just
                            // above.
                            activity.executeInBackground(() -> OperationsManager.getOperations().changePlayerFace(activity, MyPlayersHolder.getInstance(), -1, null, ((PlayerDetailActivity) activity).onStringFunctionParameter));

                        }
                    }
                });
            }
        });

        dialog.findViewById(2131296872).setOnClickListener(view -> dialog.dismiss());

        try {
            dialog.show();
        } catch ( Exception e ) {
        }
    }

    // Explains a player class: superstar has its own text; others use their index in
    // PLAYER_CLASSES for the stadium level ($l) and the Q range, where $f is the previous class's
    // max Q plus 1 (1 for the first) and $t this class's max. With maxima 40 and 60, index 1 gives
    // 41 to 60. Index 0 uses the _goal text, and $c becomes countryCode.
    public static void showPlayerClassInfoDialog(Context context,String playerClass, String countryCode) {
        final Dialog dialog = new KioDialog(context, DLG_THEME);
        dialog.setContentView(R.layout.dlg_player_class_info);
        dialog.setCanceledOnTouchOutside(true);

        View layoutFrame =  dialog.findViewById(R.id.layout_frame);
        GUITools.setTypefaceByTag(layoutFrame);
        layoutFrame.startAnimation(AnimationUtils.loadAnimation(context,android.R.anim.fade_in));

        TextView tv = (TextView) dialog.findViewById(R.id.tv_message);
        if("superstar".equals(playerClass)){
            tv.setText(R.string.why_to_have_superstar);
        }else {
            int pos = Arrays.asList(Settings.PLAYER_CLASSES).indexOf(playerClass);
            int levelReq = Settings.STADIUM_LEVEL_FOR_PLAYER_CLASSES[pos];
            String s = context.getResources().getString(R.string.why_to_have_player_classes);
            if(pos==0) s=context.getResources().getString(R.string.why_to_have_player_class_goal);
            s = s.replace("$c",countryCode)
                    .replace("$l",Integer.toString(levelReq))
                    .replace("$f",Integer.toString((pos>0?Settings.PLAYER_CLASS_MAX_Q[pos-1]:0)+1))
                    .replace("$t",Integer.toString(Settings.PLAYER_CLASS_MAX_Q[pos]))
            ;
            tv.setText(s);
        }

        ImageView img = dialog.findViewById(R.id.iv_player_class_medium);
        // The image is the drawable named player_<class>; getIdentifier returns 0 when no such
        // drawable exists.
        img.setImageResource(context.getResources().getIdentifier("player_"+playerClass,"drawable","de.elvevio.android.kickitout"));

        Button b  = (Button) dialog.findViewById(R.id.bt_ok);
        GUITools.setTypeface(b, context.getAssets());
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        try {
            dialog.show();
        } catch ( Exception e ) {
        }
    }

	/**
	 * The playerId argument is not used; the listener gets the two names typed in as "first,last".
	 */
	public static void showRenamePlayerDialog(final BaseKickitoutActivity activity, long playerId,
			final OnStringChangeListener listener) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(R.layout.dialog_renameplayer);
		dialog.setCanceledOnTouchOutside(true);
		
    	View v = dialog.findViewById(R.id.dlg_root);
		GUITools.setTypefaceByTag(v);
		v.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
        TextView title = (TextView)dialog.findViewById(R.id.dlgTitle);
        title.setText(activity.getResources().getString(R.string.dlg_rename_player_title));
        final EditText firstname = (EditText) dialog.findViewById(R.id.first_name);
        final EditText lastname = (EditText) dialog.findViewById(R.id.last_name);
        
		Button cancelBtn = (Button)dialog.findViewById(R.id.btnCancel);
		GUITools.setTypeface(cancelBtn, activity.getAssets());
		cancelBtn.setOnClickListener(v1 -> onRenamePlayerCancelClicked(dialog, v1));
		Button okBtn = (Button)dialog.findViewById(R.id.btnOk);
		GUITools.setTypeface(okBtn, activity.getAssets());
		// OK reports the two names; cancel only closes.
		okBtn.setOnClickListener(v12 -> onRenamePlayerConfirmClicked(activity, listener, firstname, lastname, dialog, v12));
		try {
			dialog.show();	
		}catch (Exception e) {		}
	}
	// Rename for a setup slot: prefilled with defaultLabel, limited to 10 characters by the length
	// filter, and the raw text goes to listener.
	public static void showRenameSetupSlotDialog(final BaseKickitoutActivity activity, final String defaultLabel, final OnStringChangeListener listener) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(R.layout.dialog_rename_stadium_teamslot);
		dialog.setCanceledOnTouchOutside(true);

		View v = dialog.findViewById(R.id.dlg_root);
		GUITools.setTypefaceByTag(v);
		v.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));

		TextView title = (TextView)dialog.findViewById(R.id.dlgTitle);
		title.setText(activity.getResources().getString(R.string.dlg_rename_teamslot));

		final EditText et = (EditText) dialog.findViewById(R.id.stadiumName);
		et.setText(defaultLabel);
		et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

		Button cancelBtn = (Button)dialog.findViewById(R.id.btnCancel);
		GUITools.setTypeface(cancelBtn, activity.getAssets());
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(dialog !=null) {
					dialog.dismiss();
				}
			}
		});

		Button okBtn = (Button)dialog.findViewById(R.id.btnOk);
		GUITools.setTypeface(okBtn, activity.getAssets());
		okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GUITools.playButtonAnim(activity, v);
				try {
					listener.onChangeString(et.getText().toString());
					if(dialog !=null) {
						dialog.dismiss();
					}
				} catch (Exception e) {
					Log.w("DialogTools", "Exception during progress searchDialog: "+e.getLocalizedMessage());

				}
			}
		});
		try {
			dialog.show();
		}catch (Exception e) {		}
	}
	// The stadium rename uses the same layout as the slot rename but has no length filter and no
	// prefilled text.
	public static void showRenameStadiumDialog(final BaseKickitoutActivity activity, final OnStringChangeListener listener) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(R.layout.dialog_rename_stadium_teamslot);
		dialog.setCanceledOnTouchOutside(true);

    	View v = dialog.findViewById(R.id.dlg_root);
		GUITools.setTypefaceByTag(v);
		v.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
		
		TextView title = (TextView)dialog.findViewById(R.id.dlgTitle);
		title.setText(activity.getResources().getString(R.string.dlg_rename_stadium_title));
		
        final EditText et = (EditText) dialog.findViewById(R.id.stadiumName);
        
		Button cancelBtn = (Button)dialog.findViewById(R.id.btnCancel);
		GUITools.setTypeface(cancelBtn, activity.getAssets());
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(dialog !=null) {
					dialog.dismiss();
				}
			}
		});
		
		Button okBtn = (Button)dialog.findViewById(R.id.btnOk);
		GUITools.setTypeface(okBtn, activity.getAssets());
		okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GUITools.playButtonAnim(activity, v);
				try {
					listener.onChangeString(et.getText().toString());
					if(dialog !=null) {
						dialog.dismiss();
					}
				} catch (Exception e) {
					Log.w("DialogTools", "Exception during progress searchDialog: "+e.getLocalizedMessage());

				}
			}
		});
		try {
			dialog.show();	
		}catch (Exception e) {		}
	}

	// Replacement picker: lists the cached players except the current one and those with a
	// transfer fee, sorted by the order saved in preferences, and reports the tapped row's player
	// position as the id argument to listener before closing.
	public static void showReplacePlayerDialog(final BaseKickitoutActivity activity, final int curPlayerId, final Vector2 curPlayerPos,
			final OnItemClickListener listener) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(R.layout.dialog_replace_player);
		dialog.setCanceledOnTouchOutside(true);
		
    	View v = dialog.findViewById(R.id.dlg_root);
		GUITools.setTypefaceByTag(v);
		v.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.dialog_enter));
		final ListView lv = (ListView) dialog.findViewById(R.id.listView1);

        String title = activity.getResources().getString(R.string.dlg_replace_header);
        TextView titleTextView = (TextView)dialog.findViewById(R.id.dlgTitle);
		titleTextView.setText(title);

        List<Player> cachedPlayers = new ArrayList<Player>(MyPlayersHolder.getInstance().getCachedPlayers());
        
        // the current player and players with a transfer fee can't be set as replacement
        Iterator<Player> iter = cachedPlayers.iterator();
        while(iter.hasNext()) {
        	Player player = iter.next();
        	if(player.getId() == curPlayerId || player.getCurrentTransferFee()>0) {
        		iter.remove();
        	}
        }
        
     	final PlayerListAdapter adapter =
    			new PlayerListAdapter(activity, R.layout.listrow_player, cachedPlayers);

        // Best rating at the current field position first: ratings 65 and 80 compare as 80 - 65 =
        // 15, so the 80 player comes first.
        final Comparator<Player> comparator2 = (p1, p2) -> p2.getPosRating(curPlayerPos) - p1.getPosRating(curPlayerPos);
        // Players whose position flags match the current position better come first; ties fall
        // back to rating and then to name, so with equal ratings Anna comes before Ben.
        final Comparator<Player> comparator3 = (p1, p2) -> {
			//changed position -> returns 1/-1, equal position -> compares posRating
			int compPos = curPlayerPos.positionIndexCompare(p2.getPosFlags(), p1.getPosFlags());

			if(compPos==0) {
				int pos = p2.getPosRating(curPlayerPos) - p1.getPosRating(curPlayerPos);
				return pos!=0 ? pos : p1.getName().compareTo(p2.getName());
			}
			return compPos;
		};

        FBSpinner order = (FBSpinner) dialog.findViewById(R.id.orderSpinner1);
		final ResourceStringsAdapter spinnerAdapter = new ResourceStringsAdapter(activity,0);
		final int[] stringIds = new int[] {R.string.order_by_favorite_pos, R.string.order_by_current_pos};
		spinnerAdapter.setStringIds(stringIds);

		order.setAdapter(spinnerAdapter);
		spinnerAdapter.notifyDataSetChanged();

		SharedPreferences prefs = activity.getSharedPreferences(
                "KickItOutPrefs", Activity.MODE_PRIVATE);

		// A saved sort of pos selects the position order and spinner entry 1; any other value,
		// including none, selects the rating order and entry 0.
		String defaultSort = activity.getDefaultSort(prefs);
		if("pos".equalsIgnoreCase(defaultSort)) {
			adapter.setPos("ALL", comparator3);
			order.setSelection(1);
		}else {
			adapter.setPos("ALL", comparator2);
			order.setSelection(0);
		}
      
		adapter.setPlayers(cachedPlayers);
        adapter.setComparePos(curPlayerPos);
        lv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
		// Changing the spinner re-sorts the list and saves best or pos as the default.
		order.setOnSpinListener(v1 -> {
            if(stringIds[order.getSelection()] == R.string.order_by_favorite_pos) {
                adapter.setPos("ALL", comparator2);
                adapter.notifyDataSetChanged();
                activity.saveDefaultSort(activity.getSharedPreferences(
                        "KickItOutPrefs", Activity.MODE_PRIVATE), "best");
            } else if (stringIds[order.getSelection()] == R.string.order_by_current_pos) {
                adapter.setPos("ALL", comparator3);
                adapter.notifyDataSetChanged();
                activity.saveDefaultSort(activity.getSharedPreferences(
                        "KickItOutPrefs", Activity.MODE_PRIVATE), "pos");
            }
        });
        
        View currentPlayerRow = dialog.findViewById(R.id.currentPlayer);
        // The current player row is filled when curPlayerId is positive; otherwise it is made
        // invisible but keeps its space.
        if(curPlayerId>0) {
        	Player curPlayer = MyPlayersHolder.getInstance().findCachedPlayer(curPlayerId);
        	adapter.fillPlayerIntoListrow(currentPlayerRow, curPlayer, curPlayerPos);
        }  else {
        	currentPlayerRow.setVisibility(View.INVISIBLE);
        }      
        
		adapter.setClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag(R.id.player_pos);
				listener.onItemClick(lv, v, 0, position);
				dialog.dismiss();
				
			}
		});
		View cancelBtn = dialog.findViewById(R.id.button_close_scout);
		cancelBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					dialog.dismiss();					
				}catch (Exception e) {					
				}
			}
		});
		try {
			dialog.show();	
		}catch (Exception e) {		}	
	}
	
	// Reward dialog: a positive msgId shows that string, otherwise message.
	public static void showRewardDialog(
    		final Activity activity, int msgId, String message) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(R.layout.dialog_scenario_reward);
		dialog.setCanceledOnTouchOutside(true);

		TextView tv = (TextView) dialog.findViewById(R.id.dialogDescription);
		if(msgId>0) {
			tv.setText(activity.getString(msgId));
		}else {
			tv.setText(message);
		}

    	View v = dialog.findViewById(R.id.dlg_root);
		GUITools.setTypefaceByTag(v);

		v.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
		Button okBtn = (Button)dialog.findViewById(R.id.btnOk);
		GUITools.setTypeface(okBtn, activity.getAssets());
		okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GUITools.playButtonAnim(activity, v);
				try {
					dialog.dismiss();					
				}catch (Exception e) {
					Log.w("DialogTools", "Exception during Dialog: "+e.getLocalizedMessage());

				}
			}
		});
		try {
			dialog.show();	
		}catch (Exception e) {		}
	}
	
	// Scenario success with confetti and $n replaced by n; OK opens StadiumActivity and closes.
	public static void showScenarioSuccessDialog(final BaseKickitoutActivity activity, int n) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(R.layout.dialog_scenario_success);
		dialog.setCanceledOnTouchOutside(true);
		ParticleView particleView = (ParticleView) dialog.findViewById(R.id.particle_view);
		RGB clr1 = new RGB(activity.getTeam().get("color1"));
		particleView.setColor1(0xff000000|clr1.toInt());
		RGB clr2 = new RGB(activity.getTeam().get("color2"));
		particleView.setColor2(0xff000000|clr2.toInt());

		particleView.confetti();

    	TextView winText = (TextView) dialog.findViewById(R.id.dialogDescription);
        GUITools.setTypefaceRegular(winText, activity.getAssets());
        winText.setText(activity.getString(R.string.dialog_scenario_military_success).replace("$n",Integer.toString(n)));


		View root = dialog.findViewById(R.id.dlg_root);
		root.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));

		Button okBtn = (Button)dialog.findViewById(R.id.btnOk);
		okBtn.setOnClickListener(activity.createAnimatedClickListener(() -> {
            try {
                Intent i = new Intent(activity, StadiumActivity.class);
                activity.startActivity(i);
                dialog.dismiss();
            } catch (Exception e) {
                Log.w("DialogTools", "Exception during Dialog: " + e.getLocalizedMessage());
            }
        }));
		try {
			dialog.show();	
		}catch (Exception e) {		}
	}
	
	// Scout search form bound to params: it is prefilled from params, and search copies the fields
	// back into params and runs params.onSearch. The dialog closes before parsing, so a
	// non-numeric Q or age ends the search without a message and with the dialog gone.
	public static void showScoutSearchDialog(final BaseKickitoutActivity activity, final PlayerSearchParams params){

		final KioDialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(R.layout.dialog_scout_search_v2);


		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		final EditText etMinQ = (EditText)dialog.findViewById(R.id.min_q_val);
		final EditText etMaxQ = (EditText)dialog.findViewById(R.id.max_q_val);
		final EditText etMinAge = (EditText)dialog.findViewById(R.id.min_age_val);
		final EditText etMaxAge = (EditText)dialog.findViewById(R.id.max_age_val);
		final EditText etMinFee = (EditText)dialog.findViewById(R.id.min_fee_val);
		final EditText etMaxFee = (EditText)dialog.findViewById(R.id.max_fee_val);

		final FBSpinner spinnerPos = (FBSpinner) dialog.findViewById(R.id.spinnerPosition);
		final FBSpinner spinnerSpecialist = (FBSpinner) dialog.findViewById(R.id.spinnerSpecialist);
		final FBSpinner spinnerProspects = (FBSpinner) dialog.findViewById(R.id.spinnerProspects);

		dialog.findViewById(R.id.button_rename_scout).setVisibility(View.GONE);

		// All positions are offered when any position is allowed; otherwise the adapter gets a
		// count one lower.
		int positionsCount=  Settings.PLAYER_POSITIONS.length-(params.allowAnyPosition ?0:1);

		PlayerPositionViewAdapter positionAdapter = new PlayerPositionViewAdapter(activity,android.R.layout.simple_spinner_item, positionsCount);

		spinnerPos.setAdapter(positionAdapter);

		int searchposindex = Arrays.asList(Settings.PLAYER_POSITIONS).indexOf(params.position);
		spinnerPos.setSelection(searchposindex);

		spinnerSpecialist.setAdapter(new ResourceStringsAdapter(activity, 0).setStringIds(Settings.SPECIALIST_STRING_RESIDS));
		int searchstrindex = Settings.SPECIALIST_SEARCHPARAM.indexOf(params.specialist);
		if(searchstrindex>=0)
			spinnerSpecialist.setSelection(searchstrindex);

		spinnerProspects.setAdapter(new ProspectsAdapter(activity,android.R.layout.simple_spinner_item));

		dialog.findViewById(R.id.button_close_scout).setOnClickListener(v -> dialog.dismiss());

		ImageButton ib = (ImageButton) dialog.findViewById(R.id.button_feet);
		ib.setVisibility(View.VISIBLE);
		ib.setOnClickListener(new AnimatedButtonListener(activity, new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The foot filter cycles none, LEFT, RIGHT, BOTH and back to none, each with its
				// own icon.
				if(params.feet==null) {
					ib.setImageResource(R.drawable.ic_foot_l);
					params.feet = "LEFT";
				} else if("LEFT".equals(params.feet)) {
					ib.setImageResource(R.drawable.ic_foot_r);
					params.feet = "RIGHT";
				} else if ("RIGHT".equals(params.feet)) {
					ib.setImageResource(R.drawable.ic_foot_b);
					params.feet = "BOTH";
				} else {
					ib.setImageResource(R.drawable.ic_feet);
					params.feet = null;
				}

			}
		}));
		
        dialog.findViewById(R.id.scoutSearchLayout1).setVisibility(View.VISIBLE);
		
		View btnSearch = dialog.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(
    			new AnimatedClickListener(
    					activity, R.anim.scale_button2, new Runnable() {
    				@Override
    				public void run() {

					dialog.dismiss();
					try {
                        params.minQ = Integer.valueOf(etMinQ.getText().toString());
                        params.maxQ = Integer.valueOf(etMaxQ.getText().toString());
                        params.minAge = Integer.valueOf(etMinAge.getText().toString());
                        params.maxAge = Integer.valueOf(etMaxAge.getText().toString());
                        // Fees go through GUITools.parseIntSafe instead of Integer.valueOf.
                        params.minFee = GUITools.parseIntSafe(etMinFee.getText().toString());
                        params.maxFee = GUITools.parseIntSafe(etMaxFee.getText().toString());
					}catch (NumberFormatException e) {
						return;
					}

					// no maximum fee entered
					if(params.maxFee==0) params.maxFee = -1;

					// Spinner indices map back into the Settings arrays and the prospects
					// adapter's plus signs.
					params.position = Settings.PLAYER_POSITIONS[spinnerPos.getSelection()];
					params.specialist = Settings.SPECIALIST_SEARCHPARAM.get(spinnerSpecialist.getSelection());
					params.plussigns = ((ProspectsAdapter)spinnerProspects.getAdapter()).getPlusSigns(spinnerProspects.getSelection());

					params.onSearch.run();
    				}
    			}
    	));
		
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		etMinQ.setText(Integer.toString(params.minQ));
		etMinQ.setInputType(InputType.TYPE_CLASS_NUMBER);
		etMaxQ.setText(Integer.toString(params.maxQ));
		etMaxQ.setInputType(InputType.TYPE_CLASS_NUMBER);
		etMinAge.setText(Integer.toString(params.minAge));
		etMinAge.setInputType(InputType.TYPE_CLASS_NUMBER);
		etMaxAge.setText(Integer.toString(params.maxAge));
		etMaxAge.setInputType(InputType.TYPE_CLASS_NUMBER);

		etMinFee.setText(Long.toString(params.minFee));
		etMinFee.setInputType(InputType.TYPE_CLASS_NUMBER);
		// A max fee of 0 or below, including -1 for none, shows an empty field.
		etMaxFee.setText(params.maxFee>0? Long.toString(params.maxFee): "");
		etMaxFee.setInputType(InputType.TYPE_CLASS_NUMBER);

		// The keyboard is hidden for the Q and age fields; the window also starts with the
		// keyboard hidden.
		imm.hideSoftInputFromWindow(etMinQ.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(etMaxQ.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(etMinAge.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(etMaxAge.getWindowToken(), 0);

		if(params.feet==null) {
			ib.setImageResource(R.drawable.ic_feet);
		} else if("LEFT".equals(params.feet)) {
			ib.setImageResource(R.drawable.ic_foot_l);
		} else if ("RIGHT".equals(params.feet)) {
			ib.setImageResource(R.drawable.ic_foot_r);
		}  else {
			ib.setImageResource(R.drawable.ic_foot_b);
		}
		
		ImageView ovr_minqinc = (ImageView) dialog.findViewById(R.id.ovr_min_down);
		// W arrows decrease and E arrows increase, matching the -1 and +1 listeners below.
		ovr_minqinc.setImageDrawable(new ArrowDrawable('W'));
		
		ImageView ovr_maxqinc = (ImageView) dialog.findViewById(R.id.ovr_max_down);
		ovr_maxqinc.setImageDrawable(new ArrowDrawable('W'));
		
		ImageView age_maxqinc = (ImageView) dialog.findViewById(R.id.age_max_down);
		age_maxqinc.setImageDrawable(new ArrowDrawable('W'));
		
		ImageView age_minqinc = (ImageView) dialog.findViewById(R.id.age_min_down);
		age_minqinc.setImageDrawable(new ArrowDrawable('W'));
		
		
		ImageView ovr_minqdec = (ImageView) dialog.findViewById(R.id.ovr_min_up);
		ovr_minqdec.setImageDrawable(new ArrowDrawable('E'));
		
		ImageView ovr_maxqdec = (ImageView) dialog.findViewById(R.id.ovr_max_up);
		ovr_maxqdec.setImageDrawable(new ArrowDrawable('E'));
		
		ImageView age_maxqdec = (ImageView) dialog.findViewById(R.id.age_max_up);
		age_maxqdec.setImageDrawable(new ArrowDrawable('E'));
		
		ImageView age_minqdec = (ImageView) dialog.findViewById(R.id.age_min_up);
		age_minqdec.setImageDrawable(new ArrowDrawable('E'));
		
		dialog.findViewById(R.id.ovr_min_down).setOnClickListener(
    			new AnimatedClickListener(
    					activity, R.anim.scale_button2, new PlusMinusButtonListener(-1, etMinQ)
    	        ));
		
		dialog.findViewById(R.id.ovr_min_up).setOnClickListener(
    			new AnimatedClickListener(
    					activity, R.anim.scale_button2, new PlusMinusButtonListener(1, etMinQ)
    	        ));
		
		dialog.findViewById(R.id.ovr_max_down).setOnClickListener(
    			new AnimatedClickListener(
    				activity, R.anim.scale_button2,  new PlusMinusButtonListener(-1, etMaxQ)
    	    ));
		
		dialog.findViewById(R.id.ovr_max_up).setOnClickListener(
    			new AnimatedClickListener(
    					activity, R.anim.scale_button2, new PlusMinusButtonListener(1, etMaxQ)
    	    ));
		
		dialog.findViewById(R.id.age_min_down).setOnClickListener(
    			new AnimatedClickListener(
    					activity, R.anim.scale_button2, new PlusMinusButtonListener(-1, etMinAge)
    	    ));
		
		dialog.findViewById(R.id.age_min_up).setOnClickListener(
    			new AnimatedClickListener(
    					activity, R.anim.scale_button2, new PlusMinusButtonListener(1, etMinAge)
    	    ));
		
		dialog.findViewById(R.id.age_max_down).setOnClickListener(
    			new AnimatedClickListener(
    					activity, R.anim.scale_button2, new PlusMinusButtonListener(-1, etMaxAge)
    	    ));
		
		dialog.findViewById(R.id.age_max_up).setOnClickListener(
    			new AnimatedClickListener(
    					activity, R.anim.scale_button2, new PlusMinusButtonListener(1, etMaxAge)
    	    ));
		
		TextWatcher textChecker = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence str, int arg1, int arg2, int arg3) {
				int value;
				try {
					value = Integer.parseInt(str.toString());
					if(value>199)value=199;
					if(value<1)value=1;
					str= Integer.toString(value);
				} catch (NumberFormatException e) {
				}
				
				
				 
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		};
		
		etMinQ.addTextChangedListener(textChecker);
		etMaxQ.addTextChangedListener(textChecker);
		etMinAge.addTextChangedListener(textChecker);
		etMaxAge.addTextChangedListener(textChecker);
		
		dialog.show();
	}

	// Scout offer list: a header with scout image, cash and ICU; offers load in the background
	// into the adapter, a purchase closes the dialog, and a detail tap opens the player.
	public static void showScoutsPlayerOfferList(final BaseKickitoutActivity act, final InventoryEntity scout) {
		final KioDialog dlg = new KioDialog(act, DLG_THEME); 
		dlg.setContentView(R.layout.dlg_scout_list);
		
		dlg.findViewById(R.id.btnFinish).setOnClickListener(v -> onScoutsOfferListCloseClicked(dlg, v));
		((ImageView)dlg.findViewById(R.id.scoutImage)).setImageDrawable(act.getBitmapDrawable("scout_"+scout.getSubtype()));
		((TextView)dlg.findViewById(R.id.txtCash)).setText(GUITools.formatPrice(act.getTeam().getCash()));
		((TextView)dlg.findViewById(R.id.txtIcu)).setText(GUITools.formatPrice(act.getIcu()));
		 
		ListView transferList = (ListView) dlg.findViewById(R.id.transferList);
		TransferListAdapter adapter = new TransferListAdapter(act, 0, 0, false);
		adapter.setAfterBuyListener(v -> onScoutAfterBuy(dlg, v));
		adapter.setDetailClickListener(v -> onScoutsOfferPlayerClicked(dlg, act, v));
		transferList.setAdapter(adapter); 
		
		act.executeInBackground(() -> loadScoutOffers(act, scout, adapter));
		
		dlg.show();
	}

	// Team name search: cancel uses cancel(), while OK dismisses and then passes the typed text,
	// untrimmed, to listener.
	public static void showSearchTeamDialog(final Activity act, final OnStringChangeListener listener) {
		final KioDialog searchDialog = new KioDialog(act, DLG_THEME); 
		searchDialog.setContentView(R.layout.dlg_search_team);
		searchDialog.setCanceledOnTouchOutside(true);
		
		((TextView)searchDialog.findViewById(R.id.txtDialogHeadline)).setText(act.getResources().getText(R.string.lbl_team_name_header));
		
		((Button)searchDialog.findViewById(R.id.btnCancelSearchTeam)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GUITools.playButtonAnim(act, v);
				searchDialog.cancel();
			} 
		});
		((Button)searchDialog.findViewById(R.id.btnOk)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GUITools.playButtonAnim(act, v);
				searchDialog.dismiss();
				listener.onChangeString(((EditText)searchDialog.findViewById(R.id.edtSearchTeamName)).getText().toString());
			}
		});
		searchDialog.show();
	}

	

	// Secretary message: a non-empty title is added in bold and highlighted before a line break,
	// and text is rendered as HTML.
	public static void showSecretaryDialog(final BaseKickitoutActivity act, final String title, final String text) {
		final Dialog dlg;
		dlg = new KioDialog(act, DLG_THEME); 
		dlg.setContentView(R.layout.dlg_secretary);
		dlg.setCanceledOnTouchOutside(true);
		
		Animation a = AnimationUtils.loadAnimation(act, android.R.anim.fade_in);
		dlg.findViewById(R.id.layout).startAnimation(a);
		 
		TextView tv = ((TextView)dlg.findViewById(R.id.txtText));
		tv.setText(Html.fromHtml((!TextUtils.isEmpty(title) ? "<b>" + GUITools.addFontTagHighlight(title) + "</b><br>" : "")+text));
		GUITools.setTypefaceRegular(tv, act.getAssets());
		
		Button btnOk = ((Button)dlg.findViewById(R.id.btnOk));
		GUITools.setTypeface(btnOk, act.getAssets());
		btnOk.setOnClickListener(v -> finishSecretaryDialog(act, dlg, v));
		try{
		dlg.show();
		}
		catch (Exception e) {
		}
	}

	/**
	 * shows the setup slot selection dialog
	 */
	public static KioDialog showSelectionDlg(final BaseKickitoutActivity act, final ISelectionStorage iStorage,
			final View.OnClickListener selectionListener) {
		
		final KioDialog dlg;
		
		dlg = new KioDialog(act, DLG_THEME);
		dlg.setContentView(R.layout.dlg_selection);
		dlg.setCanceledOnTouchOutside(true);
		
		View layout = dlg.findViewById(R.id.layout);
		 
		// dynamically add all stored slots
		ViewGroup group = (ViewGroup) dlg.findViewById(R.id.slotsGroup);
		
		boolean hasAlmanac = CachedInventory.getInstance().findInventoryEntityByType("Tactics Almanac")!=null;
		
		int numSlots;
		boolean doColors;
		
		// owning the tactics almanac unlocks more slots, coloured in groups
		if (hasAlmanac) {
			numSlots = 16;
			doColors = true;
			((ImageView)layout.findViewById(R.id.headlineView)).setVisibility(View.VISIBLE);
		}
		else {
			numSlots = 5;
			doColors = false;
			((ImageView)layout.findViewById(R.id.headlineView)).setVisibility(View.GONE);
		}
		
		for (int i=0; i<numSlots; i++) {
			
			final int slotIndex = i;
			
			View item = act.getLayoutInflater().inflate(R.layout.view_selection_slot_item, null); 
			GUITools.setTypefaceByTag(item);
			
			View btnSelect = item.findViewById(R.id.buttonSave);
			// All three buttons share one listener and carry the slot index under R.id.TAG_INT, so
			// the listener has to tell them apart by view id and read the slot from the tag.
			btnSelect.setTag(R.id.TAG_INT, i);
			btnSelect.setOnClickListener(selectionListener);
			
			View btnClear = item.findViewById(R.id.buttonRemove);
			btnClear.setOnClickListener(selectionListener);
			btnClear.setTag(R.id.TAG_INT, i);
			
			View btnCopy = item.findViewById(R.id.buttonLoad);
			btnCopy.setOnClickListener(selectionListener);
			btnCopy.setTag(R.id.TAG_INT, i);
			
			// Clear and load buttons are invisible for an empty slot and keep their space; save
			// stays visible.
			Collection<SelectionInfo> infos = iStorage.loadSelectionInfo(i);
			btnClear.setVisibility(infos.isEmpty() ? View.INVISIBLE : View.VISIBLE);
			
			btnCopy.setVisibility(infos.isEmpty() ? View.INVISIBLE : View.VISIBLE);

			TextView slotLabel = (TextView) item.findViewById(R.id.slotLabel);
			// Slot names come from SETUP_SLOT_<i> with a letter as default: slot 0 is A, slot 4 E,
			// slot 15 P.
			final String slotName = act.getStringSetting("SETUP_SLOT_"+slotIndex, ""+((char)((int)'A'+slotIndex)));
			slotLabel.setText(" "+slotName+" ");
			if (doColors) {
				// Integer division groups slots by color: with 16 slots and 4 colors each color
				// covers 4 slots, so slot 9 gets color 9 / 4 = 2.
				slotLabel.setTextColor(GUITools.SELECTION_SLOT_COLORS[slotIndex / (numSlots/GUITools.SELECTION_SLOT_COLORS.length)]);
			}
			
			slotLabel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping a label renames the slot; a non-empty name is cut to 10 characters,
					// stored and shown at once, an empty one is ignored.
					showRenameSetupSlotDialog(act, slotName.trim(), new OnStringChangeListener() {
						@Override
						public void onChangeString(String newSlotName) {
							if (newSlotName!=null && newSlotName.length()>0) {
								newSlotName = newSlotName.substring(0, Math.min(newSlotName.length(), 10));
								act.setStringSetting("SETUP_SLOT_"+slotIndex, newSlotName);
								slotLabel.setText(" "+newSlotName+" ");
							}
						}
					});
				}
			});
			
			group.addView(item);
		}
		
		
		dlg.findViewById(R.id.btnFinish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					dlg.dismiss();
				}
				catch (Exception e) {}
			}
		});

		 
		GUITools.setTypefaceByTag(layout);
		Animation a = AnimationUtils.loadAnimation(act, android.R.anim.fade_in);
		layout.startAnimation(a);
		try {
			dlg.show();
		} catch (Exception e2) {
		}
		// Returns the dialog so the caller can close it after a slot action.
		return dlg;
	
	}

	// Bottom toast confirming that the setup was saved.
	public static void showSetupSavedToast(final BaseKickitoutActivity act) {
		try { 
			View toastView = act.getLayoutInflater().inflate(R.layout.toast_icon, null);
			GUITools.setTypefaceByTag(toastView);
			((TextView)toastView.findViewById(R.id.txtText)).setText(R.string.toast_setup_saved);
			((ImageView)toastView.findViewById(R.id.image)).setImageResource(2131231820);

			Toast toast = new Toast(act);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(toastView);
			toast.show();
		} catch (Exception e) {
			Log.w("KiO", "could not show icon toast because of exception " + e.getMessage());
		}
	}

	// Shop item detail: a regular price shows with its label, otherwise an ICU price with its
	// icon; when both are 0 the layout's defaults remain. Buy is enabled only for available items,
	// closes the dialog and buys under a progress dialog, passing the ICU price.
	public static void showShopItemDetailDialog(final BaseKickitoutActivity activity, final ShopItem si) {
		final KioDialog dlg = new KioDialog(activity, DLG_THEME); 
		dlg.setContentView(R.layout.dlg_shop_item_detail);
		dlg.setCanceledOnTouchOutside(true);
		
		final TextView shopItemName = (TextView)dlg.findViewById(R.id.shopItemName);
		ImageView shopItemImage = (ImageView)dlg.findViewById(R.id.shopItemImage);
		TextView shopItemDescription = (TextView)dlg.findViewById(R.id.txtText);
		dlg.findViewById(R.id.btnFinish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		GUITools.setTypefaceRegular(shopItemName, activity.getAssets());
		GUITools.setTypefaceRegular(shopItemDescription, activity.getAssets());
		
		GUITools.fillWithShopItem(activity, si, shopItemName, shopItemImage, shopItemDescription);

		
		Button btnBuy = ((Button)dlg.findViewById(R.id.btnBuy));
		TextView priceTxt = ((TextView)dlg.findViewById(R.id.txtPrice));
		
		if (si.getPrice()>0) {
			//regular price
			dlg.findViewById(R.id.scoutPriceImg).setVisibility(View.GONE);
			dlg.findViewById(R.id.priceLabel).setVisibility(View.VISIBLE);
			priceTxt.setText(GUITools.formatPrice(si.getPrice()));
		}
		else if (si.getPriceICU()>0) {
			//ICUs
			dlg.findViewById(R.id.scoutPriceImg).setVisibility(View.VISIBLE);
			dlg.findViewById(R.id.priceLabel).setVisibility(View.GONE);
			priceTxt.setText(GUITools.formatPrice(si.getPriceICU()));
		}
		btnBuy.setEnabled(si.isAvailable());
		btnBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				doWithProgressDialog(activity, activity.getResources().getString(R.string.progress_buying_item), 
						() -> activity.buyShopItem(si.getId(), si.getName(), si.getPriceICU()));
			}
		});
		GUITools.playRoleInAnim(activity, dlg.findViewById(R.id.shopItemLayout));
		dlg.show();
	}

	
	// Scenario start form: options are hidden when the player already has an active team, and the
	// color, country and start-condition choices appear only when the scenario allows them. A
	// disabled start button shows the last level label for the top-level scenario, otherwise a
	// message view.
	public static void showStartScenarioDialog(final BaseKickitoutActivity act, final Scenario scn,
			final boolean enableStartBtn,
			final boolean hasActiveTeam) {
		final KioDialog dlg = new KioDialog(act, DLG_THEME); 
		dlg.setContentView(R.layout.dlg_start_scenario);
		
		dlg.findViewById(R.id.btnFinish).setOnClickListener(v -> dismissScenarioDialog(dlg, v));

		dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		if (hasActiveTeam)	dlg.findViewById(R.id.optionsLayout).setVisibility(View.GONE);
				
		((ImageView)dlg.findViewById(R.id.scenario_image)).setImageResource(scn.getBgResId());
		((TextView)dlg.findViewById(R.id.txtDialogHeadline)).setText(scn.getStrResId());
		((TextView)dlg.findViewById(R.id.txtInfoMessage)).setText(
				act.getString("scenario_"+scn.getId()+"_descr")+
					" \u00b7 Highscore: "+act.getScenarioScore(scn.getId()));
		
		if (!scn.allowsColorsChoice()) {
			dlg.findViewById(R.id.shadowView).setVisibility(View.INVISIBLE);
		}
		else {
			SmallFBSpinner spTopColor = ((SmallFBSpinner)dlg.findViewById(R.id.spTopColor));
			spTopColor.setAdapter(new DressTopViewAdapter(act, android.R.layout.simple_spinner_item));
			// Random initial colors, one draw per spinner.
			spTopColor.setSelection(rnd.nextInt(spTopColor.getCount()));
			SmallFBSpinner spBottomColor = ((SmallFBSpinner)dlg.findViewById(R.id.spBottomColor));
			spBottomColor.setAdapter(new DressBottomViewAdapter(act, android.R.layout.simple_spinner_item));
			spBottomColor.setSelection(rnd.nextInt(spBottomColor.getCount()));
		}

		SmallFBSpinner spCountry = ((SmallFBSpinner)dlg.findViewById(R.id.spCountry));
		CountryImageViewAdapter countryAdapter = new CountryImageViewAdapter(act, android.R.layout.simple_spinner_item);
		countryAdapter.setCountries(Settings.TEAM_REGISTRATION_COUNTRIES);
		spCountry.setAdapter(countryAdapter);
		
		String defaultCountry = act.getResources().getConfiguration().locale.getCountry().toLowerCase();
		// The device country, lower-cased, preselects the spinner only when it is in the
		// registration list.
		int idx = Arrays.asList(countryAdapter.getCountries()).indexOf(defaultCountry);
		if (idx>=0) {
			spCountry.setSelection(idx);
		}

		if (!scn.allowsCountryChoice()) {
			dlg.findViewById(R.id.btnCountry).setVisibility(View.INVISIBLE);
			dlg.findViewById(R.id.spCountry).setVisibility(View.INVISIBLE);
		}
		
		if (!scn.allowsStartConditionsChoice()) {
			dlg.findViewById(R.id.btnStartCondition).setVisibility(View.INVISIBLE);
			dlg.findViewById(R.id.spStartCondition).setVisibility(View.INVISIBLE);
		}
		else {
			SmallFBSpinner spStartCondition = ((SmallFBSpinner)dlg.findViewById(R.id.spStartCondition));
			ResourceStringsAdapter startCondAdapter = new ResourceStringsAdapter(act, 0);
			startCondAdapter.setStringIds(new int[]{
					R.string.start_condition_none, R.string.start_conditin_adidas_boots, 
					R.string.start_condition_adidas_ball});
			spStartCondition.setAdapter(startCondAdapter);
		}
		
		
		final Button btnStartScenario = ((Button)dlg.findViewById(R.id.btnStartScenario));
		btnStartScenario.setEnabled(enableStartBtn);
		if (!enableStartBtn) {
			String[] levelStrs =  act.getResources().getStringArray(R.array.scenario_levels_strings); 
			// Example: with four level strings, level 3 puts the fourth label on the button.
			if (scn.getLevel()==levelStrs.length-1) {
				btnStartScenario.setText(levelStrs[levelStrs.length-1]);
			}
			else {
				dlg.findViewById(R.id.messageView).setVisibility(View.VISIBLE);
			}
		}
		btnStartScenario.setOnClickListener(v -> registerForScenario(dlg, act, btnStartScenario, scn, v));
		
		dlg.show();
	}
	
	
	
	
	
	
	
	// Success dialog: rotating image, HTML text, fireworks in the team colors and a sound when
	// sound is on.
	public static void showSuccessDialog(final BaseKickitoutActivity act, final String txt, int imgId) {
		final KioDialog dlg = new KioDialog(act, DLG_THEME); 
		dlg.setContentView(R.layout.dlg_success);
		
		View layout = dlg.findViewById(R.id.layout); 
		Animation a = AnimationUtils.loadAnimation(act, android.R.anim.fade_in);
		layout.startAnimation(a);
		((ImageView)layout.findViewById(R.id.image)).setImageResource(imgId);
		
		((ImageView)layout.findViewById(R.id.image)).startAnimation(AnimationUtils.loadAnimation(act, R.anim.logo_rotate));
 
		final TextView tv = ((TextView)layout.findViewById(R.id.txtText));
		tv.setText(Html.fromHtml(txt));
		
		//put some particles
		ParticleView particles = ((ParticleView)layout.findViewById(R.id.particleView));
		particles.setColor1(new RGB(act.getTeam().get("color1")).toInt() | 0xff000000);
		particles.setColor2(new RGB(act.getTeam().get("color2")).toInt() | 0xff000000);
		particles.fireworks();
		
		
		Button btnOk = ((Button)dlg.findViewById(R.id.btnOk));
		GUITools.setTypeface(btnOk, act.getAssets());
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GUITools.playButtonAnim(act, v);
				try {
					dlg.dismiss();
				}
				catch (Exception e) {
					Log.w("DialogTools", "Exception during progress searchDialog: "+e.getLocalizedMessage());
				}
			} 
		});
		if (act.withSound()) {
			mediaPlayer = MediaPlayer.create(act, R.raw.yay);
			mediaPlayer.start();
		}
		dlg.show();
	}

	// Shows the contents of a surprise pack from comma-separated type;subtype;amount items, adding
	// up the amounts of the same type and subtype. Example: Ball;gold;2,Ball;gold;1 shows one Ball
	// gold entry with amount 3. Items come out in HashMap order, not input order, and the
	// particles start after show.
	public static void showSurprisePackContent(final BaseKickitoutActivity act, final String csvContent) {
		final Dialog dlg = new KioDialog(act, DLG_THEME); 
		dlg.setContentView(R.layout.dlg_surprise_content);
		

		// group items of same type 
		TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(',');
		splitter.setString(csvContent);
		Map<String,Integer> countMap = new HashMap<>();
		// Empty items, such as after a trailing comma, are skipped; an item with fewer than three
		// parts or a non-numeric amount throws.
		while (splitter.hasNext()) {
			String item = splitter.next();
			if (!TextUtils.isEmpty(item)) {
				String[] itemParts = item.split(";");
				String type = itemParts[0]; 
				String subtype = itemParts[1];
				int amount = Integer.parseInt(itemParts[2]);
				
				
				if (countMap.containsKey(type+"_"+subtype)) {
					int oldVal = countMap.get(type+"_"+subtype);
					countMap.put(type+"_"+subtype, oldVal+amount);
				}
				else {
					countMap.put(type+"_"+subtype, amount);
				}
			}
		}

		// dynamically add all items
		ViewGroup group = (LinearLayout) dlg.findViewById(R.id.itemsGroup);
		// Each key is split on the underscore back into type and subtype; a key without one gets
		// an empty subtype.
		for (String itemKey : countMap.keySet()) { 
			String[] itemKeyParts = itemKey.split("_");
			int amount = countMap.get(itemKey); 
			//create dummy
			InventoryEntity entity = DummyInventory.createDummy(itemKeyParts[0],
					itemKeyParts.length>1 ? itemKeyParts[1] : "", amount);
			InventoryEntityViewProvider viewProvider = new InventoryEntityViewProvider(act, entity, R.layout.view_item,
					0, 0L, null);
			View itemView = viewProvider.createView(act.getLayoutInflater());
			// The count text of each item view is hidden.
			itemView.findViewById(R.id.txtCount).setVisibility(View.GONE);
			group.addView(itemView);
		}
		
		dlg.findViewById(R.id.btnFinish).setOnClickListener(v -> dismissSurprisePack(dlg, v));
		
		dlg.show();
		
		ParticleView particles = ((ParticleView)dlg.findViewById(R.id.particleView));
		particles.setColor1(new RGB(act.getTeam().get("color1")).toInt() | 0xff000000);
		particles.setColor2(new RGB(act.getTeam().get("color2")).toInt() | 0xff000000);
		particles.confetti();
		particles.setStartVY(-100);
	}
	
	
	// Asks, in fixed German text, to take part in a survey; yes opens the survey page, no only
	// closes.
	public static void showSurveyInvitation(final BaseKickitoutActivity act) {
		showYesNoDialog(act,
				"Bitte nimm an einer kleinen Umfrage teil und bewerte das Spiel, um uns bei der Weiterentwicklung zu helfen! Vielen Dank im Voraus!", 
				new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						act.showUrl("https://kwiksurveys.com/s/YOUR_SURVEY_ID");
					}
				}, null);
	}
	
	// Tactical setup picture for idx: shows what the downloader has now, and its callback loads
	// the drawable for the url and swaps it in on the UI thread.
	public static void showTacticalSetup(final Activity act, final int idx) {
		final Dialog dlg = new KioDialog(act, DLG_THEME); 
		dlg.setContentView(R.layout.dlg_tactical_setup_picture);
		dlg.findViewById(R.id.btnFinish).setOnClickListener(v -> dismissTacticalSetup(dlg, v));
		ImageView image = (ImageView) dlg.findViewById(R.id.tacticalSetupImage);
		ImageDownloader downloader = new ImageDownloader(act, url -> loadTacticalSetupImage(act, image, url), idx);
		image.setImageDrawable(downloader.getDownloadedImage());
		dlg.show();
	}
	
	
	// Clickable team name suggestions from a comma list; tapping one reports it and closes. The
	// check runs after adding, so the seventh name is added with i at 6, which ends the loop: at
	// most 7 names appear.
	public static void showTeamnameSuggestions(final BaseKickitoutActivity act, final String names, final OnStringChangeListener l) {
		final Dialog dlg = new KioDialog(act, DLG_THEME); 
		dlg.setContentView(R.layout.dlg_suggestions);
		
		View layout = dlg.findViewById(R.id.layout);
		Animation a = AnimationUtils.loadAnimation(act, android.R.anim.fade_in);
		layout.startAnimation(a); 
		
		layout.findViewById(R.id.btnCloseSuggestions).setOnClickListener(act.createAnimatedClickListener(new Runnable() {
			@Override
			public void run() {
				dlg.dismiss();
			}
		})); 
		ViewGroup namesGroup = (ViewGroup) layout.findViewById(R.id.namesGroup);
		
		TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(',');
		splitter.setString(names);
		int i=0;
		while (splitter.hasNext()) {
			final String name = splitter.next();
			TextView tv = new TextView(dlg.getContext());
			GUITools.setTypefaceRegular(tv, act.getAssets());
			tv.setText(name);
			tv.setTextColor(GUITools.KIO_TEXTCOLOR_INT);
			tv.setOnClickListener(act.createAnimatedClickListener(new Runnable() {
				@Override
				public void run() {
					l.onChangeString(name);
					dlg.dismiss();
				}
			}));
			namesGroup.addView(tv);
			
			if (i>5) break;
			i++;
		}

		
		try {
			dlg.show();
		} catch (Exception e) {
		}
		
	}

	// Transfer purchase result toast: the success text, or a failure text chosen by the server's
	// detail code; level_too_low leaves the text empty and unknown codes fall to the general
	// failure.
	public static void showTransferResultToast(final BaseKickitoutActivity activity, final ResultWithDetails result) {
		try {
			LayoutInflater inflater = activity.getLayoutInflater();
			View layout = inflater.inflate(R.layout.toast_layout, null);
			GUITools.setTypefaceByTag(layout);
			TextView text = (TextView) layout.findViewById(R.id.text);

			String message = "";
			if ( result.isOkay() ) {
				message = activity.getString(R.string.processing_transfer_buy_success);
			}
			else {
				switch ( result.getDetails() ) {
					case "not_on_transferlist" :
						message = activity.getString(R.string.processing_transfer_buy_not_on_transferlist);
						break;
					case "recently_sold" :
						message = activity.getString(R.string.processing_transfer_buy_recently_sold);
						break;
					case "already_bought" :
						message = activity.getString(R.string.processing_transfer_buy_already_bought);
						break;
					case "level_too_low" :
						break;
					case "same_ip" :
						message = activity.getString(R.string.processing_transfer_buy_same_ip);
						break;
					case "same_device" :
						message = activity.getString(R.string.processing_transfer_buy_same_device);
						break;
					case "not_enough_icu" :
						message = activity.getString(R.string.processing_transfer_buy_not_enough_icu);
						break;
					case "transfer_fee_mismatch" :
						message = activity.getString(R.string.processing_transfer_buy_fee_mismatch);
						break;
					case "transfer_error" :
					default:
						message = activity.getString(R.string.processing_transfer_buy_failure);
				}
			}
			text.setText(message);

			ImageView infoIcon = (ImageView) layout.findViewById(R.id.infoIcon);
			infoIcon.setImageResource(R.drawable.ic_error_outline_white_24dp);

			Toast toast = new Toast(activity);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();
		}
		catch ( Exception e ) {
			Log.w("KiO", "could not show icon toast because of exception " + e.getMessage());
		}
	}

	// Trophy dialog with confetti: a positive titleRessource shows that string, otherwise title,
	// with drawable as the icon.
	public static void showTrophyDialog(
			final BaseKickitoutActivity activity,
			final int titleRessource,
			final String title,
			final Drawable drawable,
			long seconds) {
		final String[] TOP_LIST_TYPES = Settings.TOP_LIST_TYPES;
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(R.layout.player_gained_trophy_dialog);
		dialog.setCanceledOnTouchOutside(true);

		ParticleView p = (ParticleView) dialog.findViewById(R.id.particle_view);
		p.setColor1(new RGB(activity.getTeam().get("color1")).toInt() | 0xFF000000);
		p.setColor2(new RGB(activity.getTeam().get("color2")).toInt() | 0xFF000000);
		p.confetti();

		TextView content = (TextView) dialog.findViewById(R.id.text);
		GUITools.setTypefaceRegular(content, activity.getAssets());

		if ( titleRessource > 0 )
			content.setText(activity.getString(titleRessource));
		else
			content.setText(title);

		ImageView image = (ImageView) dialog.findViewById(R.id.iconImage);
		image.setImageDrawable(drawable);

		View parent = dialog.findViewById(R.id.layoutRoot);
		Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
		parent.startAnimation(animation);

		Button timeoutButton = (Button) dialog.findViewById(R.id.buttonOk);
		timeoutButton.setOnClickListener(activity.createAnimatedClickListener(new Runnable() {
			@Override
			public void run() {
				try {
					dialog.dismiss();
				}
				catch ( Exception e ) {
					Log.w("DialogTools", "Exception during progress searchDialog: " + e.getLocalizedMessage());
				}
			}
		}));

		try {
			dialog.show();
		}
		catch ( Exception e ) {
		}
	}

	// Tutorial step: $n becomes the team name in the HTML text; OK closes and advances the
	// tutorial.
	public static void showTutorialDialog(final BaseKickitoutActivity activity, int textRes) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(R.layout.tutorial_dialog);
		dialog.setCanceledOnTouchOutside(true);

		View parent = dialog.findViewById(R.id.layoutRoot);
		Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
		parent.startAnimation(animation);

		TextView content = (TextView) dialog.findViewById(R.id.text);
		content.setText(Html.fromHtml(activity.getResources().getString(textRes).replace("$n", activity.getTeam().getName())));
		GUITools.setTypefaceRegular(content, activity.getAssets());

		Button okButton = (Button) dialog.findViewById(R.id.buttonOk);
		GUITools.setTypeface(okButton, activity.getAssets());
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GUITools.playButtonAnim(activity, view);

				try {
					dialog.dismiss();
					activity.getTutorialManager().doTutorialProgress();
				}
				catch ( Exception e ) {
					Log.w("DialogTools", "Exception during progress tutorialDialog: " + e.getLocalizedMessage());
				}
			}
		});

		try {
			dialog.show();
		}
		catch ( Exception e ) {
		}
	}

	// Warning with one OK button; it takes any Context, so it also works outside
	// BaseKickitoutActivity, as showPutPlayerOnTransferlistDialog uses it.
	public static void showWarning(final Context activity, String message) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(R.layout.warning_dialog);
		dialog.setCanceledOnTouchOutside(true);

		TextView content = (TextView) dialog.findViewById(R.id.text);
		GUITools.setTypefaceRegular(content, activity.getAssets());
		content.setText(message);

		View parent = dialog.findViewById(R.id.layoutRoot);
		Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
		parent.startAnimation(animation);

		Button okButton = (Button) dialog.findViewById(R.id.buttonOk);
		GUITools.setTypeface(okButton, activity.getAssets());
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GUITools.playButtonAnim(activity, view);
				try {
					dialog.dismiss();
				}
				catch ( Exception e ) {
					Log.w("DialogTools", "Exception during warning Dialog: " + e.getLocalizedMessage());
				}
			}
		});

		try {
			dialog.show();
		}
		catch ( Exception e ) {
		}
	}

	// Warning whose button, labelled buttonText, opens intentType and then closes.
	public static void showWarningExt(
			final BaseKickitoutActivity activity,
			final String message,
			final String buttonText,
			final Class<? extends BaseKickitoutActivity> intentType) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(R.layout.warning_dialog);
		dialog.setCanceledOnTouchOutside(true);

		TextView content = (TextView) dialog.findViewById(R.id.text);
		GUITools.setTypefaceRegular(content, activity.getAssets());
		content.setText(message);

		View parent = dialog.findViewById(R.id.layoutRoot);
		Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
		parent.startAnimation(animation);

		Button okButton = (Button) dialog.findViewById(R.id.buttonOk);
		okButton.setText(buttonText);
		GUITools.setTypeface(okButton, activity.getAssets());
		okButton.setOnClickListener(
				activity.createAnimatedClickListener(
						new Runnable() {
							@Override
							public void run() {
								try {
									Intent intent = new Intent(activity, intentType);
									activity.startActivity(intent);
									dialog.dismiss();
								}
								catch ( Exception e ) {
									Log.w("DialogTools", "Exception during warning Dialog: " + e.getLocalizedMessage());
								}
							}
						}
				)
		);

		try {
			dialog.show();
		}
		catch ( Exception e ) {
		}
	}

	// Yes/no question with an HTML message: yes runs onClickListenerYes, which must not be null,
	// no runs onClickListenerNo when given; each runs before the dialog closes.
	public static void showYesNoDialog(final Activity activity, final String message, final View.OnClickListener onClickListenerYes, final View.OnClickListener onClickListenerNo) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(R.layout.yes_no_dialog);
		dialog.setCanceledOnTouchOutside(true);
		TextView content = (TextView) dialog.findViewById(R.id.text);
		GUITools.setTypefaceRegular(content, activity.getAssets());
		content.setText(Html.fromHtml(message));

		Button yesbutton = (Button) dialog.findViewById(R.id.yesbutton);
		GUITools.setTypeface(yesbutton, activity.getAssets());
		yesbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GUITools.playButtonAnim(activity, view);
				onClickListenerYes.onClick(view);
				try {
					dialog.dismiss();
				} catch (Exception e) {
					Log.w("DialogTools", "Exception during Dialog: " + e.getLocalizedMessage());
				}
			}
		});

		Button nobutton = (Button) dialog.findViewById(R.id.nobutton);
		GUITools.setTypeface(nobutton, activity.getAssets());
		nobutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GUITools.playButtonAnim(activity, view);
				if (onClickListenerNo != null) onClickListenerNo.onClick(view);
				try {
					dialog.dismiss();
				} catch (Exception e) {
					Log.w("DialogTools", "Exception during Dialog: " + e.getLocalizedMessage());
				}
			}
		});
		View parent = dialog.findViewById(R.id.layoutRoot);
		Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
		parent.startAnimation(animation);
		dialog.show();
	}

	// Fills the transfer text, with $n as the player's name and $c as the rounded fee, and the fee
	// view: fee 10000 and factor 2.5 give 25000.
	public static void updateTransferlistDialogText(final Dialog dialog, final Player player, double factor, int textRes) {
		TextView content = (TextView) dialog.findViewById(R.id.text);
		String text = dialog.getContext().getResources().getString(textRes).replace("$n", player.getName())
				.replace("$c", GUITools.formatPrice(Math.round(player.getTransferFee() * factor)));
		GUITools.setTypefaceRegular(content, dialog.getContext().getAssets());
		content.setText(text);

		TextView fee = (TextView) dialog.findViewById(R.id.transferFee);
		GUITools.setTypefaceRegular(fee, dialog.getContext().getAssets());
		fee.setText(GUITools.formatPrice(Math.round(player.getTransferFee() * factor)));
	}

	// Bottom info toast; a non-empty pet builds a minimal inventory entry so the visualizer draws
	// that item's icon. message is set after the visualizer, so it replaces any title the
	// visualizer wrote.
	public static void showInfoToast(final BaseKickitoutActivity activity, String message, String pet, String subtype) {
		try {
			LayoutInflater inflater = activity.getLayoutInflater();
			View layout = inflater.inflate(R.layout.toast_layout, null);
			TextView text = (TextView) layout.findViewById(R.id.text);
			GUITools.setTypefaceRegular(text, activity.getAssets());
			GUITools.scaleViewAndChildren(text);

			ImageView infoIcon = (ImageView) layout.findViewById(R.id.infoIcon);
			if ( TextUtils.isEmpty(pet) ) {
				infoIcon.setVisibility(View.GONE);
			}
			else {
				// minimal inventory entry so the visualizer can draw the pet icon
				Map<String, String> map = new HashMap<>();
				map.put("pet", pet);
				map.put("subtype", subtype);
				map.put("name", pet);
				map.put("opt1", "0");
				map.put("opt2", "0");
				map.put("opt3", "0");
				map.put("opt4", "0");
				map.put("opt5", "0");
				map.put("count", "1");
				map.put("id", "0");
				new InventoryItemVisualizer(activity, new InventoryEntity(map))
						.fillWithInventoryEntity(text, infoIcon, null, null, null, false);
			}
			text.setText(message);

			Toast toast = new Toast(activity);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();
		}
		catch ( Exception e ) {
			Log.w("KiO", "could not show info toast for pet: " + pet + " because of exception " + e.getMessage());
		}
	}

	// Toast with the player's face and the name followed by the change in bold, built as HTML; a
	// null player shows nothing.
	public static void showPlayerChangeToast(final BaseKickitoutActivity activity, final Player player, String change) {
		if ( player == null ) return;
		try {
			LayoutInflater inflater = activity.getLayoutInflater();
			View layout = inflater.inflate(R.layout.toast_layout, null);
			TextView text = (TextView) layout.findViewById(R.id.text);
			GUITools.setTypeface(text, activity.getAssets());
			GUITools.scaleViewAndChildren(text);

			ImageView infoIcon = (ImageView) layout.findViewById(R.id.infoIcon);
			// goalkeepers wear the team colors swapped
			if ( "GOAL".equals(player.getPlayerPosition()) ) {
				infoIcon.setImageBitmap(FaceBitmapProducer.faceMini(activity, player.getId(), player.getFace(),
						activity.getTeam().get("color2"), activity.getTeam().get("color1")));
			}
			else {
				infoIcon.setImageBitmap(FaceBitmapProducer.faceMini(activity, player.getId(), player.getFace(),
						activity.getTeam().get("color1"), activity.getTeam().get("color2")));
			}
			text.setText(Html.fromHtml(player.getName() + ": <b>" + change + "</b>"));

			Toast toast = new Toast(activity);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(layout);
			Log.d("KiO", "toast: player change - " + player.getId());
			toast.show();
		}
		catch ( Exception e ) {
			Log.w("KiO", "could not show player change toast for player: " + player.getId() + " because of exception " + e.getMessage());
		}
	}

	// Like the two-argument showDialog but with the simple_dialog layout: OK dismisses first and
	// then calls listener when one is given.
	public static void showDialog(final Activity activity, int textRes, int imageRes, final View.OnClickListener listener) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(R.layout.simple_dialog);
		dialog.setCanceledOnTouchOutside(true);

		TextView content = (TextView) dialog.findViewById(R.id.text);
		content.setText(activity.getString(textRes));
		GUITools.setTypefaceRegular(content, activity.getAssets());

		ImageView image = (ImageView) dialog.findViewById(R.id.image);
		if ( imageRes == 0 ) {
			image.setVisibility(View.GONE);
		}
		else {
			image.setImageResource(imageRes);
			image.setVisibility(View.VISIBLE);
		}

		View parent = dialog.findViewById(R.id.layoutRoot);
		Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
		parent.startAnimation(animation);

		Button okButton = (Button) dialog.findViewById(R.id.buttonOk);
		GUITools.setTypeface(okButton, activity.getAssets());
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				if ( listener != null ) listener.onClick(view);
			}
		});

		try {
			dialog.show();
		}
		catch ( Exception e ) {
		}
	}

	// Same as the overload above for a literal HTML message instead of a string resource.
	public static void showDialog(final Activity activity, String message, int imageRes, final View.OnClickListener listener) {
		final Dialog dialog = new KioDialog(activity, DLG_THEME);
		dialog.setContentView(R.layout.simple_dialog);
		dialog.setCanceledOnTouchOutside(true);

		TextView content = (TextView) dialog.findViewById(R.id.text);
		content.setText(Html.fromHtml(message));
		GUITools.setTypefaceRegular(content, activity.getAssets());

		ImageView image = (ImageView) dialog.findViewById(R.id.image);
		if ( imageRes == 0 ) {
			image.setVisibility(View.GONE);
		}
		else {
			image.setImageResource(imageRes);
			image.setVisibility(View.VISIBLE);
		}

		View parent = dialog.findViewById(R.id.layoutRoot);
		Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
		parent.startAnimation(animation);

		Button okButton = (Button) dialog.findViewById(R.id.buttonOk);
		GUITools.setTypeface(okButton, activity.getAssets());
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				if ( listener != null ) listener.onClick(view);
			}
		});

		try {
			dialog.show();
		}
		catch ( Exception e ) {
		}
	}

	// Click listener for the main menu icons. Taps are ignored for 1000 ms after one is accepted,
	// per instance, and the action runs 100 ms after the button animation starts. An unavailable
	// target shows the missing-item dialog, a set webUrl opens in a browser, and otherwise the
	// screen starts, the popup closes and the current activity finishes unless it is the main menu
	// or the pre-match screen.
	public static class PopupIconClickListener implements View.OnClickListener {
		private BaseKickitoutActivity activity;
		private Class<?> clazz;
		private Context context;
		private Handler handler;
		private Dialog dlg;
		private boolean blocked = false;
		private String webUrl = "";

		public PopupIconClickListener(final Dialog dlg, final Handler handler, final BaseKickitoutActivity activity, Class<?> clazz) {
			this.clazz = clazz;
			this.dlg = dlg;
			this.handler = handler;
			this.activity = activity;
			// Intents start from the dialog's context when there is a dialog, otherwise from the
			// activity.
			this.context = dlg == null ? activity : dlg.getContext();
		}

		@Override
		public void onClick(final View view) {
			// blocked is set on the accepted tap and cleared by the second posted runnable 1000 ms
			// later.
			if ( blocked ) return;
			blocked = true;
			GUITools.playButtonAnim(context, view);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// isMenuItemAvailable gets no event name here, so the eurocup check never
					// blocks.
					if ( !isMenuItemAvailable(activity, clazz, null) )
						showNotAvailableDueToMissingItemDialog(activity, clazz);
					else if ( !TextUtils.isEmpty(webUrl) ) {
						if ( dlg != null )
							dlg.dismiss();
						Uri webpage = Uri.parse(webUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
						context.startActivity(intent);
					}
					else {
						// start new activity
						Intent intent = new Intent(context, clazz);
						context.startActivity(intent);
						// close dialog
						if ( dlg != null ) dlg.dismiss();
						// close current activity
						if ( !(activity instanceof MainMenuActivity) && !(activity instanceof BeforeMatchActivity) )
							activity.finish();
					}
				}
			}, 100);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					blocked = false;
				}
			}, 1000);
		}

		/**
		 * An empty webUrl, the default, means the target class is started instead.
		 */
		public void setWebUrl(final String webUrl) {
			this.webUrl = webUrl;
		}
	}

	// click handler that does nothing
	private static void clanDetailsClickNoOp(View v) { return; }
}
