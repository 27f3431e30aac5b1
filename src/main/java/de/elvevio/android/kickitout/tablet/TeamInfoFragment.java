/*
 * Shows the profile of one team, either the team named by the "teamId" argument or the player's
 * own team, on a tablet screen. update() resolves that team, fetches its achievements, inventory
 * and leagues into fields, and posts the league label to the UI thread. updateUI() then builds the
 * rest of the screen from a local copy of otherTeam. It fills stat labels, inventory, trophy and
 * achievement tiles with staggered pop-in animations, buddy buttons and head-to-head history, and
 * it loads the top scorer in the background. Notification messages trigger a refresh or patch the
 * last-played formation line directly.
 */
package de.elvevio.android.kickitout.tablet;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.viewmodel.CreationExtras;

import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.Settings;
import de.elvevio.android.kickitout.game.BuddiesCache;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.EventType;
import de.elvevio.android.kickitout.model.Achievement;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.League;
import de.elvevio.android.kickitout.model.MatchPairingStats;
import de.elvevio.android.kickitout.model.Message;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.model.TeamBuddy;
import de.elvevio.android.kickitout.ui.AchievementViewProvider;
import de.elvevio.android.kickitout.ui.InventoryEntityViewProvider;
import de.elvevio.android.kickitout.ui.PlayerViewProvider;
import de.elvevio.android.kickitout.view.EmblemView;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.kickitout.webservice.TournamentCsvWebservice;
import de.elvevio.android.tools.AnimatedButtonListener;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.tools.InventoryItemVisualizer;
import de.elvevio.android.transport.ConnectivityException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamInfoFragment extends BaseKickitoutFragment implements View.OnClickListener {

	/**
	 * Team being displayed; set by update() and read by updateUI(), click handlers and message
	 * handling.
	 */
	private Team otherTeam;
	private TeamBuddy teamBuddy;
	/**
	 * Head-to-head record between the own team and otherTeam, only fetched when they differ.
	 */
	private MatchPairingStats stats;

	/**
	 * Start empty so updateUI() can iterate before the first update() has loaded anything.
	 */
	private List<Achievement> achievements = Collections.emptyList();
	private List<InventoryEntity> inventory = Collections.emptyList();
	private List<League> teamLeagues = Collections.emptyList();

	
	
	/**
	 * Inflates one inventory tile and appends it to the container. Its pop-in animation is delayed
	 * 60 ms for each tile already shown, so with itemsVisibleCount 2 it starts after 120 ms.
	 * Returns the count plus one, and callers feed that back in to keep the stagger running.
	 */
	private int fillContainerWithInventoryTiles(ViewGroup containerView, int itemsVisibleCount, InventoryEntity entity) {
		InventoryEntityViewProvider inventoryViewProvider = 
				new InventoryEntityViewProvider(myActivity, entity, R.layout.view_outfit_item, 0, getTeam().getCash(), null);
		
		// Tiles are shown with the provider's image filter turned on.
		inventoryViewProvider.setImageFilter(true);
		
		View outfitView = inventoryViewProvider.createView(getInflater());
		
		Animation anim = AnimationUtils.loadAnimation(myActivity, R.anim.animation_popupmenu);
		anim.setStartOffset(itemsVisibleCount*60);
		outfitView.startAnimation(anim);
		containerView.addView(outfitView);
		itemsVisibleCount++;
		
		return itemsVisibleCount;
	}

	/**
	 * Only delegates to the superclass.
	 */
	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return super.getDefaultViewModelCreationExtras();
	}

	public void onClick(View v) {
		if(v.getId()==R.id.buddyInviteButton) {
			// The invitation request runs in the background, and the confirmation box is shown
			// right away without waiting for its outcome.
			executeInBackground(() -> {
				myActivity.createNewBuddyInvitation(otherTeam.getId());
			});
			myActivity.showIconAndTextInEventBox(R.drawable.invite_buddy_big, getString(R.string.view_teamInfo_buddyInviteSent), false);
		}
		if(v.getId()==R.id.buddy_chatButton) {
			myActivity.showBuddyChat(otherTeam.getId(), otherTeam.getName());
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Both buttons route through AnimatedButtonListener, which is given this fragment as the
		// click target.
		View playmakerInfoFragment = setupLayout(inflater, R.layout.teamfragment_main, container);
		playmakerInfoFragment.findViewById(R.id.buddyInviteButton).setOnClickListener(new AnimatedButtonListener(myActivity, this));
		playmakerInfoFragment.findViewById(R.id.buddy_chatButton).setOnClickListener(new AnimatedButtonListener(myActivity, this));
		
		return playmakerInfoFragment;

	}

	@Override
	public void onNotificationMessage(Message msg) {
		// Without an attached activity the message is dropped entirely, including the superclass
		// handling.
		if(myActivity==null) return;
		
		if(msg.what==EventType.OTHER_TEAMS_CACHE_UPDATED) {
			updateAsync();
		}
		
		else if(msg.what==EventType.UPDATE_OTHERTEAM_FORMATION_INFO) {
			// The payload is "teamId,formation", for example "42,abc". It updates the label only
			// when 42 equals the shown team's id and a second field is present.
			String[] posInfo = ((String)msg.obj).split(",");
			
			if(Long.parseLong(posInfo[0])==otherTeam.getId() && posInfo.length > 1)
				updateLastPlayedFormation(posInfo[1]);
		}
		
		// Runs for every message once the local handling is done.
		super.onNotificationMessage(msg);
		
		
	}

	private void updateLastPlayedFormation(String form) {
		TextView lastFormationView = (TextView) getFragmentView().findViewById(R.id.team_lastTPlayedFormation);
		// Builds HTML text with the formation highlighted, followed by the counter tactics that
		// Settings derives from it.
		lastFormationView.setText(Html.fromHtml(getString(R.string.view_teamInfo_lastPlayedTactics)+": "+
				GUITools.addFontTagHighlight(form)+", "+getString(R.string.field_counter)+": "+
				Settings.getCounterTactics(form)));
	}

	@Override
	protected void update() {
		if(!isDetached()) {
			// Cleared first so that a missing, zero or unknown teamId falls back to the own team
			// below.
			otherTeam=null;

			Bundle bundle = getArguments();

			if(bundle!=null) {
				int teamIdToShow = bundle.getInt("teamId",0);

				if(teamIdToShow!=0) {
					otherTeam = myActivity.getOtherTeam(teamIdToShow);
					Team ownTeam = getTeam();
					// No history is fetched when the argument names the player's own team.
					if(otherTeam!=null && teamIdToShow!=ownTeam.getId()) {
						stats = myActivity.getHistory(ownTeam.getId(), otherTeam.getId());

					}
					
				}
			}
			if(otherTeam==null) {
				otherTeam = getTeam();
			}
			
			// Looks up the buddy entry for whichever team ended up being shown.
			teamBuddy = BuddiesCache.getInstance().findBuddyById(otherTeam.getId());
			


			try {

				Team team = new Team(otherTeam.getMapCopy());

				this.achievements = TeamCsvWebservice.getInstance().getAchievements(team.getId());

				// filled before it is shown: the UI thread may be showing the list of an earlier update
				List<InventoryEntity> inventory = TeamCsvWebservice.getInstance().getOtherTeamInventory(team.getId());

				// add tacticsfield if available
				if(team.get("tactics")!=null) {
					// Wraps the last played tactics and their counter in a synthetic inventory
					// entry with pet "Tactics", so they travel with the other items.
					Map<String,Object> dto = new HashMap<String,Object>();
					dto.put("pet", "Tactics");
					dto.put("name", myActivity.getString(R.string.view_teamInfo_lastPlayedTactics)+": "+team.get("tactics")+
							", "+myActivity.getString(R.string.field_counter)+": "+Settings.getCounterTactics(team.get("tactics")));
					InventoryEntity tacticsVirtualItem = new InventoryEntity(dto);
					inventory.add(tacticsVirtualItem);
				}
				// The field is replaced only after the list is complete.
				this.inventory = inventory;

				teamLeagues = TournamentCsvWebservice.getInstance().getLeague(team.getId());

				// The league label is a view, so it is set on the UI thread; only the first league
				// in the result is shown.
				myActivity.runOnUiThread(() -> {
					if(getContext()==null) return;

					if(teamLeagues!=null && teamLeagues.size()>0) {
						TextView leagueTV = (TextView) getFragmentView().findViewById(R.id.labelTeamLeague);
						Resources res = getResources();
						League league = teamLeagues.get(0);
						leagueTV.setText(GUITools.formatLeagueDivisionNo(league)+" "+league.getName()+league.getGroupName()+" "+res.getString(R.string.tournamentSeason)+" "+league.get("season"));
						// Tapping the label opens that league with argument 1.
						leagueTV.setOnClickListener(v -> {
							myActivity.showLeague(league.getId(), 1);
						});
					}
				});



			} catch (Exception e) {
			}
		}


		// Called even when the fragment is detached.
		super.update();
	}


	@Override
	protected void updateUI() {

		// local copy, so a concurrent update() cannot swap the team while the UI is built
		Team otherTeam = this.otherTeam;
		// Nothing is shown until update() has chosen a team.
		if(otherTeam==null) return;

		if(getContext() == null) return;


		TextView nameView = (TextView)getFragmentView().findViewById(R.id.teamName);
		// A missing name view means the layout is not in place yet, so the whole rebuild is
		// skipped.
		if(nameView==null) return;
		nameView.setText(otherTeam.getName());
		ImageView flagView = (ImageView)getFragmentView().findViewById(R.id.countryFlagImageView);

		((TextView)getFragmentView().findViewById(R.id.team_q)).setText(Integer.toString(otherTeam.getQ()));
		((TextView)getFragmentView().findViewById(R.id.team_matches)).setText(Integer.toString(otherTeam.getMatches()));

		((TextView)getFragmentView().findViewById(R.id.team_prestige)).setText(Integer.toString(otherTeam.getPrestige()));

		((TextView)getFragmentView().findViewById(R.id.team_teamLevel)).setText(Integer.toString(otherTeam.calcLevel()));

		int flagResId = 0;

		String countryCodeForFlag = otherTeam.get("countryCode");
		if(countryCodeForFlag!=null) {
			// Resolves a drawable named after the country code. A result of 0 means no such image,
			// and the flag view is left as it is.
			flagResId = getResources().getIdentifier(countryCodeForFlag, "drawable", "de.elvevio.android.kickitout");
			if(flagResId>0)
				flagView.setImageResource(flagResId);
		}


		EmblemView emblemView = (EmblemView) getFragmentView().findViewById(R.id.teamEmblem);
		myActivity.initEmblemWithTeam(otherTeam, emblemView, true);

		

		emblemView.setOnClickListener(this);

		ViewGroup lastMatchesContainer = (ViewGroup) getFragmentView().findViewById(R.id.matchResultsContainer);
		myActivity.updateLastMatches(lastMatchesContainer, 5, otherTeam.getId(), null, null);

		// One counter spans both the infrastructure and the trophy containers, so the animation
		// stagger continues from one to the other.
		int infraDisplayedCount = 0;


		InventoryItemVisualizer itemsHelper = new InventoryItemVisualizer(null, null);


		ViewGroup cupContainer = (ViewGroup) getFragmentView().findViewById(R.id.cup_container);
		// Containers are cleared because updateUI() can run many times; without this the tiles
		// would pile up.
		cupContainer.removeAllViews();

		ViewGroup infrastructureContainer = getFragmentView().findViewById(R.id.outfit_container);
		infrastructureContainer.removeAllViews();

		for(InventoryEntity entity : inventory) {

			// An entity accepted by both filters gets a tile in both containers.
			if(itemsHelper.acceptsPhysicalEntityType(entity.getPhysicalEntityType(), entity.getSubtype(),"infrastructure,stadium"))
				infraDisplayedCount = fillContainerWithInventoryTiles(infrastructureContainer, infraDisplayedCount, entity);
			if(itemsHelper.acceptsPhysicalEntityType(entity.getPhysicalEntityType(), entity.getSubtype(),"trophies"))
				infraDisplayedCount = fillContainerWithInventoryTiles(cupContainer, infraDisplayedCount, entity);


		}



		ViewGroup achievementsContainer = (ViewGroup) getFragmentView().findViewById(R.id.achievements_container);
		achievementsContainer.removeAllViews();

		View achievementView;
		// the animation offsets continue after the inventory tiles
		int achievementsVisibleCount = infraDisplayedCount;
		// Only achievements with a non-empty status get a view. Their delay is 50 ms per view,
		// counted after the inventory tiles, so with 3 tiles the first achievement starts at 150
		// ms.
		for(Achievement achievement:achievements) {
			if (!TextUtils.isEmpty(achievement.get("status"))) {

				achievementView = getInflater().inflate(R.layout.view_achievement, null);

				AchievementViewProvider provider = new AchievementViewProvider(achievement, false);
				provider.fillView(achievementView);

				Animation anim = AnimationUtils.loadAnimation(myActivity, R.anim.animation_popupmenu);
				anim.setStartOffset(achievementsVisibleCount * 50);
				achievementsVisibleCount++;
				achievementView.startAnimation(anim);
				achievementsContainer.addView(achievementView);
			}


		}


		// The invite button appears only for a foreign team that is not yet a buddy. The chat
		// button appears only for buddies.
		if(otherTeam.getId()!=team.getId() && !BuddiesCache.getInstance().hasBuddy(otherTeam.getId()))
			showView(R.id.buddyInviteButton);
		else
			vanishView(R.id.buddyInviteButton);
		if(BuddiesCache.getInstance().hasBuddy(otherTeam.getId()))
			showView(R.id.buddy_chatButton);
		else
			vanishView(R.id.buddy_chatButton);

		

		TextView historyInfo = (TextView) getFragmentView().findViewById(R.id.history_info);
		// Hidden by default, and made visible only when the history block below is filled.
		historyInfo.setVisibility(View.GONE);

		// Head-to-head history needs both the archivist item in the cached inventory and fetched
		// stats.
		if(CachedInventory.getInstance().hasArchivist() && stats!=null) {

			int wins = stats.getWinCount();
			int losts = stats.getLostCount();
			String tmp = Integer.toString(stats.getMatchesCount())+" "+getResources().getString(R.string.game_Matches)+", "
					+GUITools.addFontTagHighlight(Integer.toString(wins)+" "+getResources().getString(R.string.game_Matches_Won))+", "
					+GUITools.addFontTagRed(Integer.toString(losts)+" "+getResources().getString(R.string.game_Matches_Lost))+", "
					+Integer.toString(stats.getRemisCount())+" "+getResources().getString(R.string.game_Matches_Tied);
			historyInfo.setText(Html.fromHtml(tmp));
			historyInfo.setVisibility(View.VISIBLE);

			myActivity.updateOurMatches(
					(ViewGroup) getFragmentView().findViewById(R.id.history_matchesContainer),
					Math.min(50, stats.getMatchesCount()), 
					team.getId(), 
					this.otherTeam.getId());
		} 


		TextView registrationInfo = (TextView)getFragmentView().findViewById(R.id.registration_info);
		registrationInfo.setText(Html.fromHtml(getString(R.string.prefix_registered) + " "+GUITools.addFontTagHighlight(GUITools.formatDate(otherTeam.getRegistrationDate(), getResources().getConfiguration().locale))));




		ImageView iconForLastYears = (ImageView) getFragmentView().findViewById(R.id.lastYearsIcon);

		myActivity.initImageViewWithYears(otherTeam.calcYearsInGame(), iconForLastYears);

		TextView textForProductivity = (TextView)getFragmentView().findViewById(R.id.productivity);
		// Prestige per match with two decimals, for example 250 prestige over 100 matches gives
		// 2.50. With zero matches it shows 0.00 and never divides.
		textForProductivity.setText(Html.fromHtml(getString(R.string.team_prestige_per_match).replace("$pm", GUITools.addFontTagHighlight(String.format("%.2f",(otherTeam.getMatches()>0 ? (((float)otherTeam.getPrestige())*1f/otherTeam.getMatches()) : 0))))));

		TextView textForSeasonPrestigeAverage = (TextView)getFragmentView().findViewById(R.id.team_prestige_season_information);
		textForSeasonPrestigeAverage.setText(Html.fromHtml(getString(R.string.team_prestige)+"/"+getString(R.string.tournamentSeason)+": "+GUITools.addFontTagHighlight(otherTeam.get("prestigeSeason"))));

		TextView textForSeasonMatches = (TextView)getFragmentView().findViewById(R.id.season_matches_information);
		textForSeasonMatches.setText(Html.fromHtml(getString(R.string.game_Matches)+"/"+getString(R.string.tournamentSeason)+": "+GUITools.addFontTagHighlight(otherTeam.get("matchesSeason"))));

		TextView lastTournamentDateTextView = (TextView)getFragmentView().findViewById(R.id.team_lastTournamentDate);
		lastTournamentDateTextView.setText(Html.fromHtml(getString(R.string.view_teamInfo_tournamentDate)+": "+GUITools.addFontTagHighlight(GUITools.formatDate(otherTeam.getLastTournamentDate(), getResources().getConfiguration().locale))));

		TextView lastTransferDateTextView = (TextView)getFragmentView().findViewById(R.id.team_lastTransferDate);
		lastTransferDateTextView.setText(Html.fromHtml(getString(R.string.label_transferDate)+": "+GUITools.addFontTagHighlight(GUITools.formatDate(otherTeam.getLastTransferDate(), getResources().getConfiguration().locale))));

		// The top scorer is fetched off the UI thread. On a connectivity failure, or a scorer
		// without a position, the container keeps its previous content.
		executeInBackground(() -> {
			try {
				Player scorer = TeamCsvWebservice.getInstance().getTeamScorer(LoginTokenProvider.get(), otherTeam.getId());
				if(scorer!=null && scorer.getPlayerPosition()!=null) {

					// Views are touched only on the UI thread and only while the fragment still
					// has a context.
					myActivity.runOnUiThread(() -> {
						if(getContext()==null) return;

						PlayerViewProvider scorerExpVP  =new PlayerViewProvider(myActivity, otherTeam,scorer,handler,false);
						scorerExpVP.setBig(false);
						View view = getLayoutInflater().inflate(R.layout.view_player_exp, null);
						scorerExpVP.fillView(view);
						ViewGroup topScorerContainer = (ViewGroup) getFragmentView().findViewById(R.id.topScorer);
						topScorerContainer.removeAllViews();
						topScorerContainer.addView(view);
					});

				}
			}
			catch(ConnectivityException cex) {
			}
		});



		super.updateUI();
	}



}
