package de.elvevio.android.kickitout;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import androidx.fragment.app.FragmentActivity;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.GameState;
import de.elvevio.android.kickitout.game.MyPlayersHolder;
import de.elvevio.android.kickitout.game.MyTeamHolder;
import de.elvevio.android.kickitout.game.TeamsCache;
import de.elvevio.android.kickitout.game.TournamentState;
import de.elvevio.android.kickitout.model.Clan;
import de.elvevio.android.kickitout.model.Extension;
import de.elvevio.android.kickitout.model.League;
import de.elvevio.android.kickitout.model.LeagueCup;
import de.elvevio.android.kickitout.model.Match;
import de.elvevio.android.kickitout.model.MatchPairingStats;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.Scenario;
import de.elvevio.android.kickitout.model.Scorer;
import de.elvevio.android.kickitout.model.TableEntry;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.model.TeamAndPlace;
import de.elvevio.android.kickitout.model.Tournament;
import de.elvevio.android.kickitout.model.TransferlistEntry;
import de.elvevio.android.kickitout.ui.PlayerViewProvider;
import de.elvevio.android.kickitout.ui.TutorialOverlay;
import de.elvevio.android.kickitout.view.EmblemView;
import de.elvevio.android.kickitout.webservice.MatchCsvWebservice;
import de.elvevio.android.kickitout.webservice.PlayerCsvWebservice;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.kickitout.webservice.TournamentCsvWebservice;
import de.elvevio.android.storage.ISelectionStorage;
import de.elvevio.android.storage.SelectionStorageSQLite;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.tools.TutorialManager;
import de.elvevio.android.transport.ConnectivityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

public abstract class BaseKickitoutActivity extends FragmentActivity implements AdapterView.OnItemClickListener {

	
	protected Team team;
	private int icu;
	protected Clan myClan;
	protected GameState gameState;
	protected BasePaymentManager paymentManager;
	protected final TournamentState tournamentState = TournamentState.getInstance();
	
	
	/** tutorial */
	private TutorialManager tutorialManager;
	private TutorialOverlay tutorialOverlay;
	
	Handler handlerB = new Handler();

	protected void hideView(int id) {
		View view = findViewById(id);
		if (view!=null)
			view.setVisibility(View.INVISIBLE);
	
		
	}
	
	public List<Team> getFriendliesFromServer(int friendliesType) {
		List<Team> offeringTeams = new ArrayList<Team>();
		try {
			offeringTeams = MatchCsvWebservice.getInstance().getFriendlies(LoginTokenProvider.get(), MyTeamHolder.calcTeamLevel(MyPlayersHolder.getInstance().calcTeamQ()), friendliesType, team.getCountryCode());

			// Set when the server lists our own team among the offers. Our team is kept out of the
			// cache, and the game state records whether we are currently offering a friendly.
			boolean auto = false; 
			for (Team offeringTeam : offeringTeams) {
				if (offeringTeam.equals(team)) {
					auto = true;
					gameState.setCurrentlyOfferingFriendly(true);
				} else {
					TeamsCache.getInstance().add(offeringTeam);
				}
			}
			// Clearing the flag only after the whole loop means a single matching entry anywhere
			// in the list keeps it true.
			if (!auto) {
				gameState.setCurrentlyOfferingFriendly(false);
			}

			
		
		} catch (ConnectivityException e) {
			showConnectivityWarningUsingHandler(e.getCode());
		}
		// On a connectivity failure the empty list created above is returned, so callers never
		// receive null here.
		return offeringTeams;

	}
	
	public GameState getGameState() {
		return gameState;
	}
	
	
	protected String getHelpText() {
		// Derives the help key from the class name relative to its package: ".MatchActivity"
		// becomes "help_match". An empty string is returned when no such resource exists.
		return getStringDef("help_" + getClass().getName().replace(getClass().getPackage().getName(), "").replace("Activity", "").replace(".", "").toLowerCase(),"");
	}
	
	public MatchPairingStats getHistory(int team1Id, int team2Id) {
		try {
			return MatchCsvWebservice.getInstance().getPairingStats(team1Id, team2Id);
		} catch (ConnectivityException e) {
			showConnectivityWarningUsingHandler(e.getCode());
			return null;
		}
	}
	
	
	public int getIcu() {
		return icu;
	}

	public int getIntSetting(String key) {
		SharedPreferences mgr=getSharedPreferences("KickItOutPrefs", Context.MODE_PRIVATE);
		return mgr.getInt(key, 0);
	}

	protected int getIntSettingDefault(String key, int defaultValue) {
		SharedPreferences mgr=getSharedPreferences("KickItOutPrefs", Context.MODE_PRIVATE);
		return mgr.getInt(key, defaultValue);
	}
	
	public League getLeague(int leagueId) {
		try {
			List<League> leagues = TournamentCsvWebservice.getInstance().getLeague(LoginTokenProvider.get(), leagueId);
			// The webservice returns a list, and only the first element is used. An empty result
			// gives null.
			return leagues.isEmpty() ? null : leagues.get(0);
		} catch (ConnectivityException e) {
			showConnectivityWarningUsingHandler(e.getCode());
			return null;
		}
	} 
	
	public List<LeagueCup> getLeagueCups(int limit, int offset) {
		try {
			return TournamentCsvWebservice.getInstance().getMyLeagueCups(LoginTokenProvider.get(), offset, limit);
		} catch (ConnectivityException e) {
			showConnectivityWarningUsingHandler(e.getCode());
			return Collections.emptyList();
		}
	}
	
	public List<LeagueCup> getLeagueCupsForLeague(long leagueId) {
		try {
			return TournamentCsvWebservice.getInstance().getLeagueCupsForLeague(leagueId);
		} catch (ConnectivityException e) {
			showConnectivityWarningUsingHandler(e.getCode());
			return Collections.emptyList();
		}

	}

	public League getLeagueForLeagueCup(long cupId) {
		try {
			List<League> leagues = TournamentCsvWebservice.getInstance().getLeagueForLeagueCup(cupId);
			return leagues.isEmpty() ? null : leagues.get(0);
		} catch (ConnectivityException e) {
			showConnectivityWarningUsingHandler(e.getCode());
			return null;
		}
		
	}
	
	public List<League> getLeagues(int type, String sort, int limit, int offset ) {
		try {
			List<League> list= TournamentCsvWebservice.getInstance().getLeagues(LoginTokenProvider.get(), sort, type, offset, limit);

			// Only type 0 updates the league participation state. The flag is reset first so that
			// leaving a league is detected, and it ends up true if any listed league contains our
			// team.
			if (type==0) {
				gameState.participatingInLeague = false;
				// put teams into cache to avoid lookups later.
				for (League league : list) {
					List<Long> teamIds = league.getTeamIds();
					// Team details are queued for lazy caching so that later name lookups for
					// these ids avoid extra requests.
					TeamsCache.getInstance().putTeamsInfosIntoCacheLater(teamIds);
					if (teamIds.contains(team.getId())) {
						Log.d("KiO", "participating in league...");
						gameState.participatingInLeague = true;
						gameState.leagueName = GUITools.formatLeagueDivisionNo(league) + " " + league.getName();
					}
				}
				
			}
			
			return list;
		} catch (ConnectivityException e) {
			showConnectivityWarningUsingHandler(e.getCode());
			return Collections.emptyList();
		}
	}
	

	public int getMainScreenPage(SharedPreferences prefs) {
		return prefs.getInt("MAINSCREEN_PAGE", 1);
	}



	public Clan getMyClan() {
		return myClan;
	}
	
	public Match getMyNextMatch(Tournament tournament) {
		Match myNextTmMatch = null;
		if (tournament!=null && tournamentState.getCurrentTournament()!=null) {
			if (tournament.getId() == tournamentState.getCurrentTournament().getId()) {
				myNextTmMatch = tournamentState.findMyNextTournamentMatch(team.getId());
			}			
		}
		return myNextTmMatch;
	}
	
	public List<Tournament> getMyRunningTournaments() {
		List<Tournament> tournaments=new ArrayList<Tournament>();
		
		try {
			 // 999 is passed as the limit in this call.
			 tournaments = TournamentCsvWebservice.getInstance().getTournaments(LoginTokenProvider.get(), 999, true, true, false, gameState.tablet);
		} catch (ConnectivityException e) {
			showConnectivityWarningUsingHandler(e.getCode());
		}
		
		return tournaments;
	}

	
	public String getMyTeamName() {
		if (team==null)
			return "";
		else {
			return team.getName();
		}
	}
	
	public List<Match> getNextLeagueMatches(int matchday) {

		List<Match> matches;
		try {
			// The matchday argument is ignored, and 1 is always requested. Connectivity errors are
			// swallowed here without the usual warning, and both errors and an empty result give
			// an empty list.
			matches= MatchCsvWebservice.getInstance().getNextLeagueMatches(LoginTokenProvider.get(), 1);
			if (matches!=null && matches.size()>0) {
				return matches;
			}
		
		} catch (ConnectivityException e) {
		}
		
		return Collections.emptyList();
	}
	


	public Team getOtherTeam(int otherTeamId) {
		// Our own team is returned directly rather than from the cache, so the live instance is
		// used.
		if (team!=null && otherTeamId==team.getId()) {
			return team;
		} else {
			return TeamsCache.getInstance().getTeam(otherTeamId);
		}	
	}
	
	public String getPairing(Match match) {
		Team team1 = getTeam1(match);
		Team team2 = getTeam2(match);

		return (team1 == null ? "?" : team1.getName()) + " - " + (team2 != null ? team2.getName() : "?");
	}
	
	
	public String getPairingInfo(Match match) {
		Team team1 = getTeam1(match);
		// Our own team shows its exact computed quality. Other teams show their server value
		// prefixed with "~", and an unknown team shows "?".
		String q1 = team1!=null ? (team1.equals(team) ? Integer.toString(MyPlayersHolder.getInstance().calcTeamQ()) : ("~" + team1.getQStr())) : "?";
		Team team2 = getTeam2(match);
		String q2 = team2!=null ? (team2.equals(team) ? Integer.toString(MyPlayersHolder.getInstance().calcTeamQ()) : ("~" + team2.getQStr())) : "?";

		return (team1 == null ? "?" : q1) + " - " + (team2 != null ? q2 : "?");
	}
	
	
	public BasePaymentManager getPaymentManager() {
		return paymentManager;
	}

	public Player getPlayer(long playerId) {
		/** try to get player from cache first **/
		for (Player player : MyPlayersHolder.getInstance().getCachedPlayers()) {
			if (playerId==player.getId())
				return player;
		}
		
		/** fetch unknown player, blocking **/
		final int[] playerId2=new int[1];
		playerId2[0]=(int)playerId;
		
		try {
			// The network call runs on the executor, but future.get() blocks this thread until it
			// finishes. Calling this from the UI thread stalls the UI for the whole request.
			Future<Player> future= getExecutor().submit(()->{
				return PlayerCsvWebservice.getInstance().getPlayer(LoginTokenProvider.get(), playerId2[0], false);});
			Log.d("KiO", "getting unknown player "+ playerId + " (blocking)");
			return future.get();
		} catch (InterruptedException | ExecutionException | RejectedExecutionException e) {
		}
		return null;
	}
	
	
	public String getPlayerSpecialist(Player player) {
		PlayerViewProvider playerTools= new PlayerViewProvider(this, team, player, null, true);
		return playerTools.getPlayerSpecialist();
	}
	
	public String getPlayerSpecialistAbbreviated(Player player) {
		PlayerViewProvider playerTools= new PlayerViewProvider(this, team, player, null, true);
		return playerTools.getPlayerSpecialistAbbreviated();
	}

	
	public int getScenarioScore(String id) {
		return getIntSettingDefault("scenario_score_"+id,0);
	}
	
	public List<Scorer> getScorer(int tournament) {
		try {
			List<Scorer> scorer= TournamentCsvWebservice.getInstance().getScorer(tournament);
			return scorer;
		} catch (ConnectivityException e) {
			showConnectivityWarningUsingHandler(e.getCode());
			return new ArrayList<Scorer>();
		}		
	}
	
	public List<Player> getScoutList() {
		// No request is made unless the inventory holds a scout.
		if (CachedInventory.getInstance().hasScout()) {
			try {
				List<Player> players = PlayerCsvWebservice.getInstance().getScoutListPlayers(LoginTokenProvider.get());
				return players;
			} catch (ConnectivityException e) {
				showConnectivityWarningUsingHandler(e.getCode());
			}
		}
		return Collections.emptyList();
	}
	
	
	public List<TransferlistEntry> getScoutOffers(long playerId) {
		try {
			List<TransferlistEntry> scoutOffers=PlayerCsvWebservice.getInstance().getScoutListEntries(LoginTokenProvider.get(), playerId);
			return scoutOffers;
		} catch (ConnectivityException e) {
			showConnectivityWarningUsingHandler(e.getCode());
			return Collections.emptyList();
		}
	}
		
	
	public ISelectionStorage getSelectionStorage() {
		return new SelectionStorageSQLite(this);
	}

	
	protected String getStrengthString(int strength) {
		// The bands are: below 40 very weak, 40-69 weak, 70-89 ordinary, 90-99 strong, and 100 or
		// more very strong.
		if (strength<40) {
			return getString(R.string.very_weak);
		} else if (strength<70) {
			return getString(R.string.weak);
		} else if (strength<90) {
			return getString(R.string.ordinary);
		} else if (strength<100) {
			return getString(R.string.strong);
		} else {
			return getString(R.string.very_strong);
		}	
	}
	
	public String getString(String key) {
		return getStringDef(key, key);
	}

	
	public String getStringDef(String key, String defaultValue) {
		
		// This remains "?" if the lookup fails after an id was found. A key that does not resolve
		// to an id returns defaultValue instead.
		String s = "?";
		if (key==null)
			return "?";
		
		// The key is resolved by name at runtime, so callers can build keys dynamically.
		// getString(String) falls back to the key itself when no resource matches.
		int resId = getResources().getIdentifier(key, "string", getPackageName());
		if (resId==0)
			return defaultValue;
		
		try {
			s = getResources().getString(resId);
			
		} catch (Resources.NotFoundException e) {
			Log.e("KiO", "resource not found: " + key);
		}
		return s;
	}

	public String getStringSetting(String key, String defaultValue) {
		SharedPreferences mgr=getSharedPreferences("KickItOutPrefs", Context.MODE_PRIVATE);
		return mgr.getString(key, defaultValue);
	}


	/**
	 * Unlike most fetchers here, this returns null rather than an empty list on connectivity
	 * failure.
	 */
	public List<TableEntry> getTable(int my_tournament_id) {
		try {
			Log.d("KiO", "fetching table for league/tournament " + my_tournament_id);
			List<TableEntry> matches= TournamentCsvWebservice.getInstance().getTable(my_tournament_id);
			return matches;
		} catch (ConnectivityException e) {
			showConnectivityWarningUsingHandler(e.getCode());
			return null;
		}
	}
	
	
	public Team getTeam() {
		return team;
	}
	
	
	public Team getTeam1(Match match) {
		// Both getTeam1 and getTeam2 return null until our own team is loaded, even when the match
		// is known.
		if (match != null && team!=null)
			return getOtherTeam(match.getTeam1Id());
		else
			return null;
	}
	public String getTeam1Q(Match match) {
		Team team1 = getTeam1(match);
		String q1 = team1!=null ? (team1.equals(team) ? Integer.toString(MyPlayersHolder.getInstance().calcTeamQ()) : ("~" + team1.getQStr())) : "?";
		return team1 != null ? q1 : "?";
	}

	public Team getTeam2(Match match) {
		if (team!=null && match != null)
			return getOtherTeam(match.getTeam2Id());
		else
			return null;
	}
	
	public String getTeam2Q(Match match) {
		Team team2 = getTeam2(match);
		String q2 = team2!=null ? (team2.equals(team) ? Integer.toString(MyPlayersHolder.getInstance().calcTeamQ()) : ("~" + team2.getQStr())) : "?";
		return team2 != null ? q2 : "?";
	}
	

	protected String getTokenForScenario(String scenarioName) {
		return getStringSetting("token_" + scenarioName, null);
	}
	
	public List<TeamAndPlace> getTopList(String orderBy) {
		return TeamCsvWebservice.getInstance().getTopList(orderBy, LoginTokenProvider.get());
	}
	
	public List<Match> getTournament(int tournamentId) {
		try {
			List<Match> matches= TournamentCsvWebservice.getInstance().getTournamentMatches(tournamentId, true);
			
			// get teams into cache
			Set<Long> teamIds = new HashSet<Long>(); 
				
			for (Match match : matches) {
				teamIds.add((long)match.getTeam1Id());
				teamIds.add((long)match.getTeam2Id());
			}
			TeamsCache.getInstance().putTeamsInfosIntoCacheLater(teamIds);
			
			return matches;
		} catch (ConnectivityException e) {
			showConnectivityWarningUsingHandler(e.getCode());
			return new ArrayList<>();
		}
	}
	
	public Tournament getTournamentById(int tournamentId) {
		Tournament tournament=null;
		try {
			tournament = TournamentCsvWebservice.getInstance().getTournamentById(tournamentId);
		} catch (ConnectivityException e) {
			showConnectivityWarningUsingHandler(e.getCode());
		}
		return tournament;
	}
	
	public TournamentState getTournamentState() {
		return tournamentState;
	}

	
	public List<Tournament> getTournaments() {
		List<Tournament> tournaments=new ArrayList<Tournament>();
		
		try {
			Log.d("KiO", "loading tournaments");
			tournaments=TournamentCsvWebservice.getInstance().getTournaments(LoginTokenProvider.get(), 999, false, true, false, gameState.tablet);
		} catch (ConnectivityException e) {
			showConnectivityWarningUsingHandler(e.getCode());
		}
		
		return tournaments;
	}	
	
	
	public Drawable getTrophyDrawable(String trophyId) {
		 Drawable drawable=getDrawable(trophyId);
		 // Unknown trophy ids show the "trainingball" drawable instead.
		 if (drawable==null) {
			 drawable=getDrawable("trainingball");
		 }
		 return drawable;
	}
	
	public TutorialManager getTutorialManager() {
		if (tutorialManager==null) {
			tutorialManager = TutorialManager.getInstance(this);
		}
		return tutorialManager;
	}
	
	public Match getWithEvents(long matchId) {
		// 0 is treated as "no match" and skips the request.
		if (matchId==0L)
			return null;
		Log.d("KiO", "loading match " + matchId);
		return MatchCsvWebservice.getInstance().get(matchId, true, false);
	}
	
	
	public List<Extension> getYourExtensions() {
		List<Extension> extensions=Collections.emptyList();
		
		try {
			extensions=TeamCsvWebservice.getInstance().getTeamExtensions(LoginTokenProvider.get());
		} catch (ConnectivityException e) {
			showConnectivityWarningUsingHandler(e.getCode());
		}
		return extensions;
	}

	
	public void goToFirstActivity() {
		// Navigation is posted to the handler, so it runs later on the handler's thread rather
		// than inside the caller's stack.
		handlerB.post( () -> {
			if (BuildConfig.isXiaomi()) {
				gotoAcceptAgb();
			} else {
				gotoMainMenu();
			}
		});
	}



	protected void gotoAcceptAgb() {
		// This guard avoids starting AgbActivity on top of itself.
		if (this instanceof AgbActivity)
			return;
		else {
			Intent intent=new Intent(this, AgbActivity.class);
			startActivity(intent);
			finish();
		}
	}


	public void gotoMainMenu() {
		// Team data is cleared before WelcomeActivity starts, so the next screen begins without
		// the previous team state.
		clearInternalTeamData();
		Intent intent=new Intent(this, WelcomeActivity.class);
		startActivity(intent);
        finish();
	}
	

	protected void handleIntentExtras() {
		/** handle extra directions **/
		if (getIntent().getExtras()!=null) {
			if (getIntent().getExtras().containsKey("activate")) {
				// The extra value is trimmed before use. A key that is present but holds a
				// non-string value would yield null here.
				handleActivateExtra(getIntent().getStringExtra("activate").trim());
			}
			if (getIntent().getExtras().containsKey("buddy")) {
				handleBuddyExtra(getIntent().getStringExtra("buddy"));
			}
		}	
	}


	public void handleNewChatMessage(int unread) {
		if (onChatMessageListener!=null) {
			onChatMessageListener.onChatMessage(unread);
		}
	}
	
	
	private OnChatMessageListener onChatMessageListener;
	
	public void handleTutorial() {
		if (this instanceof TabletActivity)
			return; // no tutorial on tablets
		
		SharedPreferences prefs=getSharedPreferences("KickItOutPrefs", Context.MODE_PRIVATE);
		boolean showTutorial = prefs.getBoolean("SHOW_TUTORIAL", true);

		if (!showTutorial)
			return;
		
		// Teams with no tutorial progress but prestige above 1000 skip the tutorial. This requires
		// getTeam() to be non-null.
		if (getTutorialManager().getProgress()<1 && getTeam().getPrestige()>1000) {
			return;
		}
		
		final int resId = getTutorialManager().getNextTutorialResourceIdForActivity(this);
		final int targetButtonResId = getTutorialManager().getNextTutorialTargetButtonIdForActivity(this);
		Log.d("KiO", "next tutorial resId: " + resId + ", target button: " + targetButtonResId);

		if (resId!=0) {											
			// The overlay is shown after a 1 s delay and is skipped if the activity is finishing
			// by then, so it never attaches to a closing activity.
			handlerB.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing())
						showTutorialOverlay(resId, targetButtonResId);
				}
			}, 1000);
		}
	}

	public boolean hasSolvedScenarioWithLevel(int level) {
		for (Scenario scenario : Settings.SCENARIOS) {
			if (getScenarioScore(scenario.getId())>0 && scenario.getLevel()==level) {
				return true;
			}
		}
		return false;
	}
	

	public boolean hideAdvancedFeatures() {
		return getMainScreenMode(getSharedPreferences("KickItOutPrefs", Context.MODE_PRIVATE))==0;
	}
	

	protected void hideTutorialOverlay() {
		if (tutorialOverlay!=null) {
			tutorialOverlay.hide();
			// Progress is counted only when an overlay was actually showing, so repeated calls do
			// not advance the tutorial twice.
			getTutorialManager().doTutorialProgress();
			tutorialOverlay=null;
		}
	}
	
	public boolean homeCountryFits(List<String> countries) {
		// An empty country list means no restriction, so every team fits.
		if (countries.isEmpty())
			return true;
		return countries.contains(team.get("countryCode"));
	}
	
	public void initEmblemWithTeam(final Team otherTeam, final EmblemView emblemView, boolean specialistOnly) {
		emblemView.loadEmblemForTeamAsync(otherTeam.getId());

		emblemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showOtherTeam(otherTeam.getId());
				GUITools.playButtonAnim(BaseKickitoutActivity.this, emblemView);
			}
		});
	}
	
	public void initImageViewWithYears(int age, ImageView starsImage){
		// An age below 1 clears the image, but execution falls through to the lookup below, which
		// may then set an image anyway.
		if (age < 1) {
			starsImage.setImageDrawable(null);
		}
		int yearImgId=age;
		Drawable yearsDrawable = getDrawable("years_" + Integer.toString(yearImgId));
		
		// Ages without a matching "years_N" drawable fall back to the years_17 image.
		if(yearsDrawable == null){
			yearImgId = 17;
			yearsDrawable = getDrawable("years_" + Integer.toString(yearImgId));
		}
		starsImage.setImageDrawable(yearsDrawable);
	}
	
	
	
	public int inviteBuddyForFriendly(long buddyId) {
		try {
			return MatchCsvWebservice.getInstance().inviteBuddy(LoginTokenProvider.get(), buddyId);
		} catch (ConnectivityException e) {
			showConnectivityWarningUsingHandler(e.getCode());
			return 0;
		}
	}
	
	public boolean isAmazon() {
		return getResources().getBoolean(R.bool.isamazon);
	}
	
	public boolean isGoogle() {
		return getResources().getBoolean(R.bool.isgoogle);
	}
	

	
	
	public boolean isNokia() {
		return getResources().getBoolean(R.bool.isnokia);
	}
	

	
}
