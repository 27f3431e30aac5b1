/*
 * Shows one tournament and keeps it refreshed while the player waits for it or plays in it.
 * update() decides which tournament to show, in this order: the "id" intent extra, the current
 * tournament, a rejoin, or the last tournament id. It then loads scorers and the table on
 * background threads, and updateUI() redraws the header, countdown, buttons and before-match box.
 * regularJob() calls update() once lastUpdate is more than UPDATE_INTERVAL seconds old, and
 * between updates it counts a local copy of the countdown down. In updateMatches, an unplayed
 * match that involves the player's team becomes the game state's current match, which opens the
 * inline before-match box or BeforeMatchActivity. While the tournament fills up, joined teams are
 * animated one at a time.
 */
package de.elvevio.android.kickitout;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import de.elvevio.android.kickitout.adapter.LeagueScheduleCompleteAdapter;
import de.elvevio.android.kickitout.adapter.ListPagerAdapter;
import de.elvevio.android.kickitout.adapter.ParticipantsAdapter;
import de.elvevio.android.kickitout.adapter.ScorerListAdapter;
import de.elvevio.android.kickitout.adapter.TableAdapter;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.EventType;
import de.elvevio.android.kickitout.game.KngCalendar;
import de.elvevio.android.kickitout.game.TableHolder;
import de.elvevio.android.kickitout.game.TeamsCache;
import de.elvevio.android.kickitout.game.TournamentState;
import de.elvevio.android.kickitout.model.Match;
import de.elvevio.android.kickitout.model.Message;
import de.elvevio.android.kickitout.model.TableEntry;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.model.Tournament;
import de.elvevio.android.kickitout.view.EmblemView;
import de.elvevio.android.kickitout.webservice.TournamentCsvWebservice;
import de.elvevio.android.tools.AnimatedButtonListener;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.tools.SimpleAnimationListener;
import de.elvevio.android.transport.ConnectivityException;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks both for its own buttons and for match list items. Fields used here without a
 * declaration, such as team, gameState, tournamentState, rnd and teamInfos, come from the base
 * class.
 */
public class TournamentActivity extends BaseKickitoutActivity implements View.OnClickListener {

	private ViewPager pager;
	private ScorerListAdapter scorerListAdapter;
	private ParticipantsAdapter participantsAdapter;
	private LeagueScheduleCompleteAdapter matchesAdapter;
	private TableAdapter tableAdapter;
	private ListPagerAdapter pagerAdapter;
	private Tournament tournament;
	/**
	 * The value is in seconds; regularJob multiplies it by 1000 to compare it with the millisecond
	 * timestamp in lastUpdate.
	 */
	protected int UPDATE_INTERVAL = 10; // only update if older than 10 seconds
	/**
	 * Millisecond timestamp that onResume and the end of update() set; regularJob measures the
	 * refresh interval from it.
	 */
	private long lastUpdate;
	/**
	 * Zero means no tournament was passed in the intent; update() then takes the id from the
	 * current tournament or from the last tournament.
	 */
	private int tournamentId;
	/**
	 * Holds the last server countdown in seconds. regularJob lowers it by one per call so the
	 * display moves between server updates, and a started tournament resets it to 0.
	 */
	private int shadowTimer;
	/**
	 * Number of free places that goes with shadowTimer, so that local ticks can redraw the
	 * countdown text without a server call.
	 */
	private int shadowVac;
	private Handler handler = new Handler();
	/**
	 * matchTeam1, matchTeam2 and currentMatch are filled together by updateForBeforeMatch;
	 * showNextMatch shows the box only when all three are non-null.
	 */
	private Team matchTeam1;
	private Team matchTeam2;
	private Match currentMatch;
	private long myTeamId;
	/**
	 * Holds the result of checkForTournamentFinish, which is only read outside KNG. When true, the
	 * before-match box stays hidden.
	 */
	private boolean finished;
	/**
	 * Set by the matches page's view callback; updateMatches uses it to scroll once, on the first
	 * load.
	 */
	private ListView listViewWithMatchAdapter;
	/**
	 * Time the joined-team box stays up, counted from the end of the scale-in until the scale-out
	 * starts.
	 */
	private static final long SHOW_JOINED_TEAM_FOR_MS = 7000;
	/**
	 * Ids already animated, so each team is shown at most once; nothing in this class empties the
	 * list.
	 */
	private List<Long> alreadyShownJoinedTeams = new ArrayList<Long>();
	private List<TableEntry> table = new ArrayList<TableEntry>();
	
	/* helper method: counts the matches up to and including the first one not yet played
	 * (the whole list size if all are played)
	 */
	private int findFirstRoundWithUnplayedMatch(List<Match> tmpMatches) {
		// For played, played, unplayed the result is 3. If all 5 matches are played it is 5, and
		// for an empty list it is 0. The result is used as a list position.
		int cnt = 0;
		for (Match tmpMatch : tmpMatches) {
			int round = tmpMatch.getRound(); 
			cnt++;
			if (!tmpMatch.isPlayed()) {
				break;
			}

		}
		return cnt;
	}

	/**
	 * Counts the matches that come before the round holding the first unplayed match. For rounds
	 * [1,1,2,2] where only the last is unplayed: retVal becomes 0 at round 1 and 2 at round 2, so
	 * the result is 2. If every match is played, or the list is empty, it returns 0.
	 */
	private int findLastRoundWithPlayedMatch(List<Match> tmpMatches) {
		int retVal = 0;
		int cnt = 0;
		int lastRound = 0;
		for (Match tmpMatch : tmpMatches) {
			int round = tmpMatch.getRound(); 
			if (lastRound != round) {
				retVal = cnt;
			}
			lastRound = round;
			//the first unplayed match ends the search; matches are expected in round order
			cnt++;
			if (!tmpMatch.isPlayed()) {
				return retVal;
			}

		}
		return 0;
	}

	@Override
	public void onClick(View v) {
		// The id chain runs first; the tag checks below run whatever the id is, so tagged list
		// items are handled too.
		if (v.getId() == R.id.stadiumButton) {
			startActivity(new Intent(this, StadiumActivity.class));
		} else if (v.getId() == R.id.setupTeamsButton) {
			startActivity(new Intent(this, SetupSquadActivity.class));
		} else if (v.getId() == R.id.inventoryButton) {
			Intent intentInventory = new Intent(this, InventoryActivity.class); 
			startActivity(intentInventory);
		} else if (v.getId() == R.id.continueButton) {
			// Once the team is out, the current tournament is cleared and the screen closes; while
			// it is still in, the button is only hidden.
			if (!tournamentState.stillInTournament(team.getId())) {
				tournamentState.setCurrentTournament(null);
				finish();
			} else {
				hideView(R.id.continueButton);
			}
		} else if (v.getId() == R.id.tableButton && tournament != null) {
			Intent intentTable = new Intent(this, TableActivity.class);
			intentTable.putExtra("id",tournament.getId());
			startActivity(intentTable);
		}
		
		// Match rows carry their match id as a Long tag; MatchResultActivity is opened with show
		// set to false.
		if (v.getTag(R.id.BTN_TAG_START_MATCH) != null) {
			Intent intentStartMatch = new Intent(this, MatchResultActivity.class);
			intentStartMatch.putExtra("show", false);
			intentStartMatch.putExtra("match",(Long)v.getTag(R.id.BTN_TAG_START_MATCH));
			startActivity(intentStartMatch);
		}
		if (v.getTag(R.id.tag_teamid) != null) {
			// Team rows carry the team id as an Integer tag.
			showOtherTeam(((Integer) v.getTag(R.id.tag_teamid)).intValue());
		}
		if (v.getId()==R.id.btnGotoBeforeMatch) {
			// With no current match there is nothing to open, so the inline box is refreshed
			// instead.
			if(gameState.getCurrentMatch()== null) {
				showNextMatch();
			} else {
				gotoBeforeMatch();
			}
		}
		if (v.getId()==R.id.readyButton) {
			// The button is disabled before the network call so it cannot be pressed again. The
			// toast appears at once and does not wait for the server.
			v.setEnabled(false);
			executeInBackground(() -> notifyReadyTournament());
			DialogTools.showIconToast(this, getDrawable(2131231309));
		}
	}

	/**
	 * In KNG, for a 16-team tournament that is not KO, this screen finishes after starting
	 * BeforeMatchActivity, so Back does not come back here.
	 */
	private void gotoBeforeMatch() {
		Match curMatch = gameState.getCurrentMatch();
		if(curMatch == null) {
			return;
		}
		Intent intentGotoBeforeMatch = new Intent(this, BeforeMatchActivity.class);
		intentGotoBeforeMatch.putExtra("matchId",curMatch.getId());
		startActivity(intentGotoBeforeMatch);
		if(isKng()) {
			if(tournament != null && tournament.getTeamCount() == 16 && !tournament.isKO()) {
				finish();				
			}
		}

	}

	/**
	 * Runs on a background thread. It takes today's tournament from KngCalendar for the team's day
	 * and tells the server the team is ready. A returned match becomes the current match and leads
	 * to the before-match screen. A connectivity failure is only logged, and the ready button
	 * stays disabled.
	 */
	private void notifyReadyTournament() {
		try {
			Tournament todaysTournament = new KngCalendar(tournamentState).getTodaysTournament(team.getDay(), team.getId());
			Match match = TournamentCsvWebservice.getInstance().notifyReady(LoginTokenProvider.get(),todaysTournament.getId());
			if(match!=null) {
				gameState.setCurrentMatch(match);
				updateForBeforeMatch(match.getId());
			}
		} catch (ConnectivityException e) {
			Log.d("KiO", "could not notify ready for tournament");
		}
	}

	/**
	 * The swap happens at most once: it is skipped when the table page already exists or the
	 * participants page is missing. It applies only to tournaments that are neither KO nor KNG.
	 */
	private void replaceParticipantsWithTable() {
		if (! pagerAdapter.containsPageWithAdapter(tableAdapter)) {
			if (pagerAdapter.containsPageWithAdapter(participantsAdapter)) {
				if (! tournament.isKO() && !isKng()) {
					pagerAdapter.replaceListPageAdapter(participantsAdapter, tableAdapter, getString(R.string.table));
				}
			}
		}
	}

	private void saveListViewWithMatchesAdapter(ListView listView) {
		this.listViewWithMatchAdapter = listView;
	}

	//shows a team shortly
	private void showAJoinedTeam() {
		// Chains itself through showJoinedTeam's scale-out listener, so teams appear one after
		// another until every participant has been shown.
		if (tournament == null)
			return;
		if (matchesAdapter.getCount()>0) {
			return; //no joined teams are shown once matches are listed
		}

		List<Long> tmpTeamIds = tournament.getTeamIds();
		if (tmpTeamIds.isEmpty()) {
			return;
		}
		// Only one random team is tried per call, so a call that draws a shown team, the own team
		// or an unknown team shows nothing.
		Long rndTeamId = tmpTeamIds.get(rnd.nextInt(tmpTeamIds.size()));

		//if next team has already been shown or it is our team or an animation (joined team) is currently showing
		//don't show a team
		if (alreadyShownJoinedTeams.contains(rndTeamId) || rndTeamId.longValue() == getTeam().getId() 
				|| findViewById(R.id.joinedOpponentBox).getVisibility() != View.GONE) {
			return;
		}

		Team otherTeam = getOtherTeam(rndTeamId.intValue());
		if (otherTeam == null || otherTeam.getName().startsWith("?")){
			return; //team not known yet --> return
		}
		showJoinedTeam(otherTeam);

		alreadyShownJoinedTeams.add(rndTeamId);
	}

	/**
	 * In KNG the ready button is enabled only when t is today's tournament according to
	 * KngCalendar. If t is the current tournament, its matches are taken from tournamentState at
	 * once. For any other tournament, the team buttons are hidden and the matches are fetched in
	 * the background.
	 */
	private void updateButtons(Tournament t) {
		View btnAfterMatch = findViewById(R.id.readyButton);
		if(isKng() && t != null) {
			btnAfterMatch.setVisibility(View.VISIBLE);
			Tournament todaysTournament = new KngCalendar(tournamentState).getTodaysTournament(team.getDay(), team.getId());
			btnAfterMatch.setEnabled(todaysTournament != null && todaysTournament.getId() == t.getId());
			if(t.getWinner()!=0) {
				showView(R.id.continueButton);
			}
		} else {
			btnAfterMatch.setVisibility(View.GONE);
		}

		if (t != null && tournamentState.getCurrentTournament() != null && t.getId() == tournamentState.getCurrentTournament().getId()) {
			// Copied into a new list so the adapter gets its own list and not the state's.
			updateMatches(new ArrayList<Match>(tournamentState.getCurrentTournamentMatches()), myTeamId);
			if (tournamentState.stillInTournament(team.getId())) {
				vanishView(R.id.continueButton);
				showView(R.id.setupTeamsButton);
				showView(R.id.stadiumButton);
			} else {
				if (!isKng()) {
					showView(R.id.continueButton);
				}
			}
			return;
		}

		vanishView(R.id.continueButton);
		vanishView(R.id.setupTeamsButton);
		vanishView(R.id.stadiumButton);

		if (t == null)
			return;
		// The webservice call runs off the UI thread; the result is posted back through handler.
		executeInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					final List<Match> matches = TournamentCsvWebservice.getInstance().getTournamentMatches(t.getId(), true);
					handler.post(new Runnable() {
						@Override
						public void run() {
							updateMatches(matches, myTeamId);
							vanishView(R.id.tournamentLoadingBar);
							// update a second time after 5 seconds
							handler.postDelayed(new Runnable(){
								@Override
								public void run() {
									updateMatches(matches, myTeamId);
								}}, 5000);
						}
					});
				} catch (ConnectivityException e) {
					showConnectivityWarningUsingHandler(e.getCode());
				}
			}
		});
	}

	/**
	 * A positive countdown means the tournament is still waiting for teams. For example, 16 places
	 * with 11 teams joined gives vac 5. Both values are stored in the shadow fields for
	 * regularJob. A countdown of zero or less means the tournament has started.
	 */
	private void updateCountdown(Tournament t) {
		updateParticipants();

		if (t.getCountdown() > 0) {
			int vac = t.getTeamCount() - t.getTeamIds().size();
			int timer = t.getCountdown();

			shadowTimer = timer;
			shadowVac = vac;

			updateCountdown(vac,timer);

			updateProgressBar(timer);

			// Passing false marks the team as still waiting, so it is not counted as dropped out.
			tournamentState.setDropoutStatus(false); //still waiting
		} else {
			shadowTimer = 0;
			Match cm = gameState.getCurrentMatch();
			// 15*60-1 is 899 seconds; the match start time is shown only below that, and a value
			// of 0 clears the text.
			if(cm!=null && cm.getCountdownSeconds() < 15*60-1) {
				TextView tv = (TextView)findViewById(R.id.tournamentText2);
				if(cm.getCountdownSeconds()==0) {
					tv.setText("");
				} else {
					tv.setText(Html.fromHtml(getString(R.string.starting_at)+": "+GUITools.addFontTagRed(Integer.toString(cm.getCountdownSeconds())+" "+getString(R.string.seconds))));
				}
			}
			if(cm==null) {
				((TextView)findViewById(R.id.tournamentText2)).setText(R.string.tour_has_ended_by_now);
			}
			replaceParticipantsWithTable();
		}
	}

	/**
	 * Below 60 seconds the text shows seconds. From 60 on it shows rounded minutes: 89 gives 1.48,
	 * shown as 1 minute, and 90 gives 1.5, shown as 2 minutes.
	 */
	private void updateCountdown(int vac, int timer) {
		String timeStr;
		if (timer < 60) {
			timeStr = Integer.toString(timer)+" "+getString(R.string.seconds);
		} else {
			timeStr = Long.toString(Math.round((timer*1.0/60)))+" "+getString(R.string.minutes);
		}

		((TextView)findViewById(R.id.tournamentText2)).setText(Html.fromHtml(getString(R.string.remaining)+": "+GUITools.addFontTagHighlight(timeStr)+" "+getString(R.string.free)+": "+GUITools.addFontTagHighlight(Integer.toString(vac))));
	}

	/**
	 * May be called from background threads (notifyReadyTournament, GOTO_BEFORE_MATCH), so the
	 * view work goes through runOnUiThread. matchId is only logged; the teams come from the game
	 * state's current match.
	 */
	private void updateForBeforeMatch(int matchId) {
		currentMatch = gameState.getCurrentMatch();
		Log.d("KiO", "update for before match, matchId "+matchId);
		matchTeam1 = getTeam1(currentMatch);
		matchTeam2 = getTeam2(currentMatch);
		// Only in KNG only the beforeMatchActivity is being shown
		if(isKng()) {
			runOnUiThread(() -> gotoBeforeMatch());
		} else {
			runOnUiThread(this::showNextMatch);			
		}

	}

	/**
	 * Resets the passing UI (before-match box, trophy, joined box) and shows the loading bar until
	 * updateUI hides it. The saved page is restored only if it exists, because the number of pages
	 * depends on the mode.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		lastUpdate = System.currentTimeMillis();
		vanishView(R.id.beforeMatchBox);
		teamInfos.clear();
		if (gameState.getCurrentMatch() != null) {
			currentMatch = gameState.getCurrentMatch();
		}
		showNextMatch();
		showView(R.id.tournamentLoadingBar);
		((ImageView)findViewById(R.id.tournamentTrophy)).setVisibility(View.INVISIBLE);
		vanishView(R.id.joinedOpponentBox);
		updateButtons(tournament);
		int lastPage = getIntSettingDefault("tournament_last_page", 0);
		if (lastPage < pager.getAdapter().getCount()) {
			pager.setCurrentItem(lastPage);
		}
	}

	/**
	 * The pages depend on the mode. Outside KNG they are participants, matches and scorers. In KNG
	 * the "extra" value "cup" or "euroCup" gives a single matches page, and anything else gives
	 * table, matches and scorers.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tournament);

		pager = (ViewPager) findViewById(R.id.listPager);
		scorerListAdapter = new ScorerListAdapter(this, 0, 0, new ArrayList<>());
		participantsAdapter = new ParticipantsAdapter(this, R.layout.team_list_item, new ArrayList<Team>(),0);
		tableAdapter = new TableAdapter(this, 0, this);
		matchesAdapter = new LeagueScheduleCompleteAdapter(this, R.layout.match_list_item);
		pagerAdapter = new ListPagerAdapter(this, this);
		if(!isKng()) {
			pagerAdapter.addPage(participantsAdapter, getString(R.string.participants),null);
			pagerAdapter.addPage(matchesAdapter, getString(R.string.matches),view -> saveListViewWithMatchesAdapter(view));
			pagerAdapter.addPage(scorerListAdapter, getString(R.string.scorerlist),null);
		} else if("cup".equals(getIntent().getStringExtra("extra"))) {
			pagerAdapter.addPage(matchesAdapter, getString(R.string.cup),view -> saveListViewWithMatchesAdapter(view));	 	
		} else if("euroCup".equalsIgnoreCase(getIntent().getStringExtra("extra"))) {
			pagerAdapter.addPage(matchesAdapter, getString(R.string.eurocup),view -> saveListViewWithMatchesAdapter(view));			
		} else { //league
			pagerAdapter.addPage(tableAdapter, getString(R.string.table),null);
			pagerAdapter.addPage(matchesAdapter, getString(R.string.matches),view -> saveListViewWithMatchesAdapter(view));
			pagerAdapter.addPage(scorerListAdapter, getString(R.string.scorerlist),null);
		}

		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The page is saved here so onResume can reopen it.
				setIntSetting("tournament_last_page", pager.getCurrentItem());
			}
		});

		// style the strip
		PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(R.id.pagerstrip);
		pagerTabStrip.setTabIndicatorColorResource(R.color.man_utd_red);
		((ViewPager.LayoutParams) pagerTabStrip.getLayoutParams()).isDecor = true;

		findViewById(R.id.setupTeamsButton).setOnClickListener(new AnimatedButtonListener(this, this));
		findViewById(R.id.stadiumButton).setOnClickListener(new AnimatedButtonListener(this, this));
		findViewById(R.id.inventoryButton).setOnClickListener(new AnimatedButtonListener(this, this));
		Button continueButton = (Button) findViewById(R.id.continueButton);
		vanishView(R.id.continueButton);
		GUITools.setTypeface(continueButton, getAssets());
		continueButton.setOnClickListener(new AnimatedButtonListener(this, this));

		vanishView(R.id.tableButton);
		findViewById(R.id.btnGotoBeforeMatch).setOnClickListener(new AnimatedButtonListener(this, this));

		View btnReadyButton = findViewById(R.id.readyButton);
		if(isKng()) {
			// Starts disabled; updateButtons enables it once the tournament shown is today's.
			btnReadyButton.setEnabled(false);
			btnReadyButton.setOnClickListener(new AnimatedButtonListener(this, this));
		} else {
			btnReadyButton.setVisibility(View.GONE);
		}

		Intent intent = getIntent();
		if (intent!=null && intent.getExtras()!=null) {
			if (intent.getExtras().get("id")!=null) {
				// The "id" extra is cast to Integer, so it must be stored as an int.
				int id = (Integer) intent.getExtras().get("id");
				tournamentId = id;
				Log.d("KiO", "tournament id is "+tournamentId);
			}

		}



	}

	/**
	 * Adds cached teams that are not yet in the list and replaces entries that are not known with
	 * the cached team; indexOf depends on Team equality. The joined-team animation and the adapter
	 * refresh run only when something changed.
	 */
	private void updateParticipants() {
		if (tournament == null)
			return;
		boolean updated = false;
		for (Long teamId : tournament.getTeamIds()) {
			Team team = getOtherTeam(teamId.intValue());
			if (team == null)
				continue; // added when OTHER_TEAMS_CACHE_UPDATED tells that it is cached
			int pIndex = participantsAdapter.getParticipants().indexOf(team);
			if (pIndex<0) {
				participantsAdapter.getParticipants().add(team);
				updated = true;
			} else {
				if (!participantsAdapter.getParticipants().get(pIndex).isKnown()) {
					Log.d("KiO", "replace ? team by "+team.getName());
					participantsAdapter.getParticipants().set(pIndex, team);
					updated = true;
				}
			}
		}

		if (updated) {
			showAJoinedTeam();
			participantsAdapter.notifyDataSetChanged();
		}


	}

	/**
	 * Progress is 100 minus timer/4, with timer/4 capped at 100. A timer of 400 or more gives 0,
	 * 200 gives 50, 203 gives 50 (integer division) and 0 gives 100.
	 */
	private void updateProgressBar(int timer) {
		ProgressBar pg = ((ProgressBar)findViewById(R.id.progressBar));
		int width = timer/4;
		pg.setProgress(100-(width>=100? 100 :width));
	}

	/**
	 * Fills the header. A tactical value of 0 hides the context icon, a negative value sets its
	 * image, and a positive value keeps the layout's default image.
	 */
	private void updateTournamentInfos(Tournament t) {
		vanishView(R.id.continueButton);
		showView(R.id.setupTeamsButton);
		showView(R.id.stadiumButton);

		((TextView)findViewById(R.id.tournamentName)).setText(t.getName());
		ImageView trophy = ((ImageView)findViewById(R.id.tournamentTrophy));
		Drawable trophyDrawable = getTrophyDrawable(t);
		if (trophyDrawable != null) {
			trophy.setImageDrawable(trophyDrawable);
		} else {
			trophy.setImageResource(R.drawable.ic_no_trophy);
		}
		trophy.setVisibility(View.VISIBLE);

		ImageView context = ((ImageView)findViewById(R.id.tournamentContext));
		context.setVisibility( ( t.getTactical()==0  ) ? View.GONE : View.VISIBLE );
		if (t.getTactical()<0) {
			context.setImageResource(R.drawable.bondage);
		}

		context.setOnClickListener(view -> DialogTools.showDialog(TournamentActivity.this, R.string.context_help, 2131232154));

		TextView tourinfo = ((TextView)findViewById(R.id.tournamentText));		

		/**
		 * Begin to calculate the match types
		 */
		String mt = "";
		// Only these three types add a suffix to the rounds value; any other type adds nothing.
		if ("LEAGUE_SINGLE_MATCH".equals(t.getType())) {
			mt += " ("+getString(R.string.single_match)+")";
		}
		if ("LEAGUE".equals(t.getType())) {
			mt += " ("+getString(R.string.league)+")";
		}
		if ("KO_REMATCH".equals(t.getType())) {
			mt += " ("+getString(R.string.rematch)+")";
		}


		// The values inside this HTML string are highlighted. Prestige appears only when the bonus
		// is positive.
		String tourStringBuilder = 
				getString(R.string.stadium)+": "+GUITools.addFontTagHighlight(Integer.toString(t.getTeamCount()))+"  "+
					
				getString(R.string.rounds)+": "+GUITools.addFontTagHighlight(Integer.toString(t.getRounds()) + mt)+"  "+
					
				getString(R.string.payout)+": "+GUITools.addFontTagHighlight(GUITools.formatPrice(t.getPayout()))+"/"+GUITools.addFontTagHighlight(GUITools.formatPrice(t.getPayoutSecond()))+" "+
			
					(t.getBonus() > 0 ? getString(R.string.prestige)+": "+GUITools.addFontTagHighlight(Integer.toString(t.getBonus())) : "");

		tourinfo.setText(Html.fromHtml( tourStringBuilder.toString() ));

		updateCountdown(t);

		if (t.getCountdown() <= 0) {
			updateButtons(t);
		}

		//detect winner
		if (t.getWinner() > 0) {
			int teamId = t.getWinner();
			String teamName = "";
			if (teamId == team.getId()) {
				teamName = team.getName();
			} else {
				Team opponent = TeamsCache.getInstance().getTeam(teamId);
				if (opponent != null) {
					teamName = opponent.getName();
				}
			}
			((TextView)findViewById(R.id.tournamentText2)).setText(Html.fromHtml(getResources().getString(R.string.winner)+": "+GUITools.addFontTagHighlight(teamName)));
		}

	}

	private void updateMatches(List<Match> matches, long myTeamId) {
		if (tournament == null)
			return;
		ListView listFiltered = new ListView(this);
		listFiltered.setCacheColorHint(0);
		listFiltered.setSelector(getResources().getDrawable(R.drawable.btn_list_item_background));
		listFiltered.setOnItemClickListener(this);
		// A KO rematch is treated as KO for the adapter's layout, with the rematch flag set on its
		// own.
		boolean isKo = tournament.isKO() || tournament.isKORematch();
		
		// first load: the adapter holds no matches yet
		boolean initialLoad = matchesAdapter.getCount()==0;

		scorerListAdapter.notifyDataSetChanged();
		matchesAdapter.setMatches(matches);
		matchesAdapter.setKo(isKo);
		matchesAdapter.setKoRematch(tournament.isKORematch());
		matchesAdapter.setListener(this::onClick);

		//scroll to display that part of the list that playable matches lie in
		if (listViewWithMatchAdapter != null && initialLoad) {
			// If the first unplayed match is at index 3, the count is 4 and the list scrolls to
			// position 2. The scroll is posted with a 200 ms delay instead of running at once.
			final int firstRoundWithUnplayedMatch = findFirstRoundWithUnplayedMatch(matches);
			handler.postDelayed(() -> listViewWithMatchAdapter.setSelectionFromTop(firstRoundWithUnplayedMatch - 2/*2 entries before*/, 0/*offset*/), 200 /*ms*/);
		}
		//set to match page
		if (!isKng() && ! matches.isEmpty() && pager.getCurrentItem() == 0) {
			if (initialLoad) {
				pager.setCurrentItem(1, true);
			}
		}
		// Looks for an unplayed match that involves the own team.
		for (Match match : matches) {
			//match is not played and our team takes part in it
			if (!match.isPlayed() &&
					(match.getTeam1Id() == myTeamId || match.getTeam2Id() == myTeamId)) {
				Match curMatch = gameState.getCurrentMatch();
				// If the game state already has an unplayed match, the before-match view is
				// refreshed only when the local copy differs or its teams are missing, and the
				// loop stops. Otherwise the match found is offered to the game state, and the view
				// updates only when setCurrentMatch returns true.
				if (curMatch != null && ! curMatch.isPlayed()) {
					// the current match is not played yet: keep it instead of replacing it
					Log.d("KiO", "current match is: "+curMatch+", played: "+curMatch.isPlayed());
					if (currentMatch == null || currentMatch.getId() != curMatch.getId() || matchTeam1 == null || matchTeam2 == null) {
						updateForBeforeMatch(curMatch.getId());
					}
					break;
				} else {
					if (gameState.setCurrentMatch(match)) {
						updateForBeforeMatch(match.getId());
					}
				}
			}
		}
	}

	@Override
	protected void regularJob() {
		super.regularJob();

		// With UPDATE_INTERVAL at 10, a full refresh runs once lastUpdate is more than 10000 ms
		// old.
		if (System.currentTimeMillis()>lastUpdate+UPDATE_INTERVAL*1000) {
			this.update();
		}

		// count down the shadow timer
		if (shadowTimer>1) {
			shadowTimer--;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateProgressBar(shadowTimer);
					updateCountdown(shadowVac,shadowTimer);
				}
			});

		}

	}

	/**
	 * The scale-in runs first. When it ends, the box becomes visible, and after
	 * SHOW_JOINED_TEAM_FOR_MS the scale-out hides it and asks showAJoinedTeam for the next team.
	 * showAJoinedTeam skips while the box is not GONE.
	 */
	public void showJoinedTeam(Team t) {
		if (isKng())
			return;
		fillTextView(R.id.opponentName, t.getName());
		if (isKng()) {
			vanishView(R.id.opponentDifficulty);
		} else {
			fillTextView(R.id.opponentDifficulty, getString(R.string.prestige)+": "+t.getPrestige()+" "+getString(R.string.level)+": "+t.calcLevel());
		}
		fillTextView(R.id.opponentTacticsName, getString(R.string.tactical)+": "+t.get("tactics"));
		EmblemView emblem = (EmblemView) findViewById(R.id.opponentEmblem);
		initEmblemWithTeam(t, emblem, true);
		((ImageView)findViewById(R.id.opponentStadiumIcon)).setImageDrawable(getBitmapDrawable(t.getStadiumType()));
		Animation scaleIn = AnimationUtils.loadAnimation(this, R.anim.scale_in);
		scaleIn.setAnimationListener(new SimpleAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				showView(R.id.joinedOpponentBox);
				handler.postDelayed(new Runnable() {
					public void run() {
						Animation scaleOut = AnimationUtils.loadAnimation(TournamentActivity.this, R.anim.scale_out);
						scaleOut.setAnimationListener(new SimpleAnimationListener() {
							@Override
							public void onAnimationEnd(Animation animation) {
								vanishView(R.id.joinedOpponentBox);
								showAJoinedTeam(); // show another team after this one
							}
						});

						findViewById(R.id.joinedOpponentBox).startAnimation(scaleOut);
					}

				}, SHOW_JOINED_TEAM_FOR_MS);
			}
		});
		findViewById(R.id.joinedOpponentBox).startAnimation(scaleIn);
	}

	/**
	 * The box is shown only when the current match is unplayed, both teams are loaded, the team is
	 * still in the tournament and finished is false. The reason string is only for the log.
	 */
	public void showNextMatch() {
		if (currentMatch != null && !finished && matchTeam1 != null && matchTeam2 != null && tournamentState.stillInTournament(team.getId()) && !currentMatch.isPlayed()) {
			String reason ="";
			if (currentMatch!=null) {
				reason+="cm!=null ";
			}
			if (!finished) {
				reason+="!finished ";
			}
			if (matchTeam1!=null) {
				reason+="mt1!=null ";
			}
			if (matchTeam2!=null) {
				reason+="mt2!=null ";
			}
			if (team!=null && tournamentState.stillInTournament(team.getId())) {
				reason+="inT ";
			}
			if (currentMatch!=null && !currentMatch.isPlayed()) {
				reason="!played ";
			}

			Log.d("ta", "showing beforeMatchBox because: "+reason);
			showView(R.id.beforeMatchBox);
			fillTextView(R.id.team1Name, matchTeam1.getName());
			fillTextView(R.id.team2Name, matchTeam2.getName());
			EmblemView badge1 = (EmblemView)findViewById(R.id.team1Badge);
			initEmblemWithTeam(matchTeam1, badge1, true);
			EmblemView badge2 = (EmblemView)findViewById(R.id.team2Badge);
			initEmblemWithTeam(matchTeam2, badge2, true);
			ImageView emblem1 = (ImageView)findViewById(R.id.beforeMatchFlag1);
			String country = matchTeam1.get("countryCode");
			// countryCode is used as a drawable name. getIdentifier returns 0 when no such
			// drawable exists, and then the flag image is left as it is.
			if(country!=null) { // try to load the country flag for team 1
				int resId = getResources().getIdentifier(country, "drawable", "de.elvevio.android.kickitout");
				if(resId>0) {
					emblem1.setImageResource(resId);
				}
			}
			ImageView emblem2 = (ImageView)findViewById(R.id.beforeMatchFlag2);
			country = matchTeam2.get("countryCode");
			if(country!=null) { // try to load the country flag for team 2
				int resId = getResources().getIdentifier(country, "drawable", "de.elvevio.android.kickitout");
				if(resId>0) {
					emblem2.setImageResource(resId);
				}
			}
			View v = findViewById(R.id.beforeMatchBox);
			if (v.getVisibility() == View.GONE) {
				Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
				v.startAnimation(anim);
			}
		} else {
			vanishView(R.id.beforeMatchBox);
		}
	}

	@Override
	protected void update() {

		// Without a team nothing is resolved, but lastUpdate is still stamped below, so the next
		// try waits a full interval.
		if (team != null) {
			CachedInventory.getInstance().getInventory(); //ensures that inventory is loaded
			myTeamId = team.getId();



			// No explicit tournament and no current one: the code tries to rejoin, and if that
			// fails it opens the lounge and closes this screen.
			if (tournamentId == 0 && tournamentState.getCurrentTournament()==null) {

				// if not explicitly given which tournament to show, go to the one we're involved in
				//if necessary rejoin
				if (!rejoinTournament()) {
					startActivity(new Intent(this, TournamentLoungeActivity.class));
					finish();
					return;
				} else {
					if (tournamentState.getCurrentTournament()!=null) {
						tournamentId = tournamentState.getCurrentTournament().getId();
					}
				}
			}

			// The team is not taking part in a tournament, so the code shows the explicit
			// tournament, or else the last one it took part in.
			if (tournamentState.getCurrentTournament()==null && tournamentId>0) {
				tournament = getTournamentById(tournamentId);
				if (tournament != null) {
					participantsAdapter.setTournamentMaxStrength(tournament.getMaxQ());

				}
			} else if(tournamentState.getCurrentTournament()==null && tournamentId <= 0) {
				tournamentId = tournamentState.getLastTournamentId();
				tournament = getTournamentById(tournamentId);
				if (tournament != null) {
					participantsAdapter.setTournamentMaxStrength(tournament.getMaxQ());
				}

			} else if(tournamentState.getCurrentTournament()!=null){
				tournamentState.refreshTournament();
				if(isKng()) {
					if(tournamentId > 0) {
						tournament = getTournamentById(tournamentId);
					} else if("cup".equalsIgnoreCase(getIntent().getStringExtra("extra"))) {
						tournament = tournamentState.getMyCurrentTournament(TournamentState.TournamentType.CUP);
					} else if("eurocup".equalsIgnoreCase(getIntent().getStringExtra("extra"))) {
						tournament = tournamentState.getMyCurrentTournament(TournamentState.TournamentType.EUROCUP);
					} else if("league".equalsIgnoreCase(getIntent().getStringExtra("extra"))) {
						tournament = tournamentState.getMyCurrentTournament(TournamentState.TournamentType.LEAGUE);
					} else {
						tournament = tournamentState.getMyCurrentTournament(TournamentState.TournamentType.LEAGUE); //fallback
					}
				} else {
					tournament = tournamentState.getCurrentTournament();
				}
				getEventListener().notifyAnyUserAction();
				updateCurrentTournamentMatches();

				// A countdown of exactly 0 on the current tournament starts the team's tournament
				// match.
				if (tournamentState.getCurrentTournament()!=null &&
						tournamentState.getCurrentTournament().getCountdown()==0) {

					tournamentState.startTournamentMatch(myTeamId);
				}
				if (tournament != null) {
					participantsAdapter.setTournamentMaxStrength(tournament.getMaxQ());
					// Scorers load in the background and are handed to the adapter on the UI
					// thread.
					executeInBackground(() -> {
						List scorer = getScorer(tournament.getId());
						runOnUiThread(() -> {
							scorerListAdapter.setScorer(scorer);
							pagerAdapter.notifyDataSetChanged();
						});
					});
					// A table exists only for formats that are not KO; the holder is reset before
					// the read so the tournament's table is fetched again.
					if (!tournament.isKORematch() && !tournament.isKO()) {
						executeInBackground(() -> {
							if(tournament == null)
								return;
							try {
								TableHolder.getInstance().reset();
								table = TableHolder.getInstance().getForTournament(tournament.getId());
								runOnUiThread(() -> {
									tableAdapter.setTable(table);
									tableAdapter.notifyDataSetChanged();
								});
							} catch (ConnectivityException e) {
								showConnectivityWarningUsingHandler(e.getCode());
							}
						});
					}
				}
				if(!isKng())
					finished = this.checkForTournamentFinish();
			}
		}
		lastUpdate = System.currentTimeMillis();
		super.update();
	}

	@Override
	protected void updateUI() {
		// The loading bar is hidden even when no tournament was resolved.
		vanishView(R.id.tournamentLoadingBar);
		if (tournament == null)
			return;
		updateTournamentInfos(tournament);
		updateButtons(tournament);
		showNextMatch();
		super.updateUI();
	}

	@Override
	protected void onNotificationMessage(Message message) {
		EventType type = message.what;

		// New cached teams let updateParticipants fill in unknown entries, so the whole UI is
		// redrawn.
		if (type == EventType.OTHER_TEAMS_CACHE_UPDATED) {
			updateUI();
			participantsAdapter.notifyDataSetChanged();

		} else if (type == EventType.GOTO_BEFORE_MATCH) {
			// Runs in the background because updateForBeforeMatch posts its own UI work; arg1 is
			// used as the match id and is only logged.
			executeInBackground(() -> {
				this.updateForBeforeMatch(message.arg1);
			});
		} else {
			super.onNotificationMessage(message);
		}

	}

}
