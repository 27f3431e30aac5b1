/*
 * Shows a read-only profile of another team in a four-page swipeable pager: information, shared
 * match history, trophies and achievements. The activity is started with a "teamId" extra. Each
 * page fragment inflates its layout and calls back into the activity on a background thread, where
 * data is fetched from the caches and web services and stored in activity fields such as
 * otherTeam, inventory and stats. Views are then filled through runOnUiThread. The header bar and
 * the buddy buttons are filled separately in updateUI from otherTeam and the buddy state that
 * update() refreshes. When the team cache changes, the information page is loaded again.
 */
package de.elvevio.android.kickitout;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import de.elvevio.android.kickitout.adapter.InventoryAdapter;
import de.elvevio.android.kickitout.game.BuddiesCache;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.ClansHolder;
import de.elvevio.android.kickitout.game.EventType;
import de.elvevio.android.kickitout.game.TeamsCache;
import de.elvevio.android.kickitout.model.Achievement;
import de.elvevio.android.kickitout.model.Clan;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.League;
import de.elvevio.android.kickitout.model.MatchPairingStats;
import de.elvevio.android.kickitout.model.Message;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.model.TeamBuddy;
import de.elvevio.android.kickitout.ui.PlayerViewProvider;
import de.elvevio.android.kickitout.view.EmblemView;
import de.elvevio.android.kickitout.view.FixedTouchEventViewPager;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.kickitout.webservice.TournamentCsvWebservice;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.tools.InventoryItemVisualizer;
import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.transport.ImageDownloader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OtherTeamActivity extends BaseKickitoutActivity {

    /**
     * Page layouts and their titles share the same index, so FRAGMENT_TITLE_STRINGS must have at
     * least as many entries as FRAGMENT_LAYOUTS, or getPageTitle fails with an index error.
     */
    private static final int[] FRAGMENT_LAYOUTS = Settings.OTHERTEAM_PAGES;
    private static final int[] FRAGMENT_TITLE_STRINGS = {R.string.information, R.string.our_matches, R.string.heroscrafts, R.string.achievements};

    /**
     * Id of the team being shown, read from the intent in onCreate; it stays 0 until then.
     */
    private int teamId = 0;
    private OtherTeamPagerAdapter pagerAdapter;
    /**
     * Written on background threads by updateOtherTeam and read by UI-thread code, which checks it
     * for null before use; it stays null while the team is not in the cache.
     */
    private Team otherTeam;
    private Clan clan;
    private TeamBuddy teamBuddy;
    private FixedTouchEventViewPager pager;
    private List<League> teamLeagues;
    /**
     * Shared by the information and trophies pages; each of them reloads it before building its
     * adapter, so the last finished load wins.
     */
    private List<InventoryEntity> inventory;
    private List<Achievement> achievements;
    private MatchPairingStats stats;
    private InventoryAdapter trophyAdapter, infrastructureAdapter;
    /**
     * Only set when another team is shown; for the user's own team it keeps its default of false.
     */
    private boolean isBuddy;
    private boolean hasBuddy;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread.
     */
    private Handler handler=new Handler();

    /**
     * Page fragments keyed by pager position; filled by the adapter's getItem and read to reach
     * the information page's view (key 0) from notifications.
     */
    private Map<Integer,OtherTeamFragment> fragments=new HashMap<Integer,OtherTeamFragment>();

    /**
     * Returns false when the user has no clan; TextUtils.equals also treats two null abbreviations
     * as equal.
     */
    private boolean isInSameClan(Team otherTeam) {
        if (getMyClan()==null) return false;
        return TextUtils.equals(otherTeam.getClan(), getMyClan().getAbbreviation());
    }

    private void updateAchievements(ViewGroup achievementsContainer, List<Achievement> achievements2) {
        // Cleared first so a reload does not add the same achievements twice.
        achievementsContainer.removeAllViews();
        fillAchievementsInContainer(achievements2, achievementsContainer,false);
    }

    /**
     * Inflates every adapter row with no recycled view and adds it directly, which suits the short
     * inventory lists without a ListView; earlier rows are removed so repeated loads do not stack.
     */
    private void updateContainer(ViewGroup container, InventoryAdapter adapter) {
        container.removeAllViews();
        for (int i=0;i<adapter.getCount();i++){
            container.addView(adapter.getView(i, null, container));
        }
    }

    private void updateFragmentAchievements(View rowView) {
        final View fragmentRoot=rowView;
        try {
            // Blocking network call, so this must run off the UI thread; on a
            // ConnectivityException the page is simply left as it was.
            achievements=TeamCsvWebservice.getInstance().getAchievements(teamId);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    updateAchievements((ViewGroup) fragmentRoot.findViewById(R.id.other_team_achievements), achievements);
                }
            });
        } catch (ConnectivityException e) {
            // no worries
        }
    }

    /**
     * Runs on a background thread. It loads the team and inventory synchronously, then starts two
     * further background tasks (league and top scorer) unless isKng() holds, and finally posts the
     * main UI pass that uses the inventory loaded here.
     */
    private void updateFragmentMain(View rowView) {
        updateOtherTeam();
        updateOtherTeamInventory();

        if(!isKng()) {
            executeInBackground(() -> {
                try {
                    teamLeagues= TournamentCsvWebservice.getInstance().getLeague(teamId);
                    runOnUiThread(() -> {
                        // Only the first league in the list is shown, and it links to
                        // LeaguesActivity with that league's id.
                        if (teamLeagues!=null && teamLeagues.size()>0){
                            TextView leagueTxt=rowView.findViewById(R.id.team_league);

                            final League l=teamLeagues.get(0);
                            if (l!=null) {
                                leagueTxt.setText(
                                        GUITools.formatLeagueDivisionNo(l)+" "+l.getName()+l.getGroupName()+" "+getResources().getString(R.string.season)+" "+l.get("season"));

                                leagueTxt.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(OtherTeamActivity.this, LeaguesActivity.class);
                                        intent.putExtra("id", l.getId());
                                        startActivity(intent);

                                    }
                                });
                            }
                        }

                    });
                } catch (ConnectivityException e) {
                    // no worries
                }
            });
            // team scorer
            executeInBackground(() -> {
                try {
                    // A null scorer, or one without a position, leaves the best-player box
                    // unchanged.
                    final Player teamScorer=TeamCsvWebservice.getInstance().getTeamScorer(LoginTokenProvider.get(),teamId);
                    if (teamScorer==null) return;
                    if (teamScorer.getPlayerPosition()==null) return;
                    // wait for other team
                    int count=5000;
                    while(otherTeam==null)
                        try {
                            Thread.sleep(500);
                            count-=500;
                            if (count<=0) return;
                        } catch (InterruptedException e1) {
                            return;
                        }

                    runOnUiThread(() -> {
                        // Built on the UI thread because it inflates and fills views; the previous
                        // contents of the container are replaced.
                        PlayerViewProvider sp = new PlayerViewProvider(OtherTeamActivity.this, otherTeam, teamScorer, handler, false);
                        sp.setBig(false);
                        View iv=getLayoutInflater().inflate(R.layout.player_form,null);
                        sp.fillView(iv);
                        ViewGroup vg=rowView.findViewById(R.id.best_player_container);
                        vg.removeAllViews();
                        vg.addView(iv);
                    });
                } catch (ConnectivityException e) {
                    // no worries
                }
            });
        }
        // Runs on the current background thread, before the UI pass is posted.
        updateLastMatches((ViewGroup) rowView.findViewById(R.id.last_matches), 5, teamId,null,null);
        runOnUiThread(() -> {
            updateFragmentMainUI(rowView);

        });
    }


    /**
     * Compares the viewed team with the user's own team, so nothing is loaded when that team is
     * not known yet.
     */
    private void updateFragmentOurMatches(View rowView) {
        if (team==null)
            return;
        stats=getHistory(team.getId(), teamId);
        updateOurMatches((ViewGroup) rowView.findViewById(R.id.our_matches), 100, team.getId(), teamId);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                TextView tv=(TextView) rowView.findViewById(R.id.match_info_text);
                // Hidden first so the summary only shows when the archivist item is owned and at
                // least one match exists. For example, with 10 matches (6 won, 1 tied, 3 lost) it
                // reads "10 matches, 6 won, 1 tied, 3 lost", with the win count highlighted and
                // the loss count in red.
                tv.setVisibility(View.GONE);
                if (CachedInventory.getInstance().hasArchivist()) {
                    if (stats!=null && stats.getMatchesCount()>0) {
                        int gamesWon = stats.getWinCount();
                        int gamesLost = stats.getLostCount();
                        String txt=stats.getMatchesCount()+" "+getResources().getString(R.string.matches)+", "; //$NON-NLS-1$
                        txt+=GUITools.addFontTagHighlight(gamesWon+" "+getResources().getString(R.string.gamesWon))+", "; //$NON-NLS-1$
                        txt+=stats.getRemisCount()+" " +getResources().getString(R.string.gamesTied)+", "; //$NON-NLS-1$
                        txt+=GUITools.addFontTagRed(gamesLost+" "+getResources().getString(R.string.gamesLost)); //$NON-NLS-1$
                        tv.setText(Html.fromHtml(txt));

                        tv.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

    }

    /**
     * The inventory is fetched on the background thread and filtered to the "trophies" tag; only
     * the view building is posted to the UI thread.
     */
    private void updateFragmentTrophies(View rowView) {
        updateOtherTeamInventory();
        trophyAdapter=new InventoryAdapter(this, R.layout.inventory_item, null);
        trophyAdapter.setInventoryEntities(inventory);
        applyInventoryFilter(trophyAdapter, "trophies"); //$NON-NLS-1$
        final View fragmentRoot=rowView;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                updateContainer((ViewGroup) fragmentRoot.findViewById(R.id.trophies_container), trophyAdapter);
            }
        });

    }

    /**
     * Only the information page (key 0) has the formation row, and its view exists only while the
     * fragment's view is created, so the update is dropped otherwise.
     */
    private void updateLastPlayedFormation(final String formation) {
        if (fragments!=null && fragments.size()!=0 && fragments.get(0)!=null) {
            View rowView=fragments.get(0).getView();
            if (rowView!=null) {
                TextView tv=rowView.findViewById(R.id.team_formation);
                // The text shows the formation highlighted, followed by the counter tactics that
                // Settings.getCounterTactics gives for that same formation string.
                tv.setText(Html.fromHtml(getString(R.string.lastPlayedFormation)+": "+
                        GUITools.addFontTagHighlight(formation)+", "+
                        getString(R.string.counter)+": "+
                        Settings.getCounterTactics(formation)));
            }
        }

    }

    private void updateOtherTeam() {
        // For the user's own team the in-memory team is reused and no cache lookup happens.
        if (team!=null && teamId==team.getId())
            otherTeam=this.team;
        else {
            // When the team is not cached yet, a later fetch is requested and otherTeam may stay
            // null for now. An OTHER_TEAMS_CACHE_UPDATED notification then triggers a reload.
            if (!TeamsCache.getInstance().isInTeamCache(teamId))
                // put into cache later
                TeamsCache.getInstance().putTeamInfoIntoCacheLater(teamId);
            otherTeam = TeamsCache.getInstance().getCachedTeam(teamId);
            if (otherTeam==null)
                // not in cache
                Log.d("KiO","team not in cache"); //$NON-NLS-1$

            isBuddy=BuddiesCache.getInstance().hasBuddy(teamId);
        }
         // The clan is looked up by the team's clan field; it stays at its previous value when
         // otherTeam is null.
         if (otherTeam!=null)
         clan= ClansHolder.getInstance().findClanById(otherTeam.getClan());
    }

    private void updateOtherTeamInventory() {
        try {
            // On a ConnectivityException the previous inventory, possibly null, is kept.
            inventory=TeamCsvWebservice.getInstance().getOtherTeamInventory(teamId);
        } catch (ConnectivityException e) {
            // ignore
        }
    }

    /**
     * The tag may list several categories separated by commas, as in "infrastructure,fans"; the
     * visualizer is built with two null arguments.
     */
    protected void applyInventoryFilter(InventoryAdapter adapter, String tag) {
        adapter.setCurrentFilter(tag);
        adapter.setInventoryFilter(new InventoryItemVisualizer(null,null));
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);

        setContentView(R.layout.other_team);
        // Throws if the intent has no extras; a missing key gives 0.
        teamId = getIntent().getExtras().getInt("teamId"); //$NON-NLS-1$
        Log.d("KiO", "showing other team info for team "+teamId);

        pagerAdapter = new OtherTeamPagerAdapter(getSupportFragmentManager());
        pager = this.findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        // Bind the title indicator to the adapter
        PagerTabStrip titleIndicator = (PagerTabStrip) findViewById(R.id.pagertitle);
        titleIndicator.setTabIndicatorColorResource(R.color.main_color);
        ViewPager.LayoutParams lp=(ViewPager.LayoutParams) titleIndicator.getLayoutParams();
        // Marking the tab strip as a decor view keeps the ViewPager from treating it as a page.
        lp.isDecor=true;

        // These buttons start hidden; updateUI shows them once the buddy state is known.
        vanishView(R.id.messages_button);
        vanishView(R.id.team_friends_button);
        vanishView(R.id.chat);
    }

    @Override
    protected void onNotificationMessage(Message msg) {

        // After a cache update the whole screen is refreshed and the information page is loaded
        // again in the background, if its fragment view exists.
        if (msg.what== EventType.OTHER_TEAMS_CACHE_UPDATED) {
            updateAsync();
            executeInBackground(new Runnable() {

                @Override
                public void run() {
                    if (fragments==null || fragments.isEmpty() || fragments.get(0)==null)
                        return;
                    View rowView=fragments.get(0).getView();
                    if (rowView==null)
                        return;
                    updateFragmentMain(rowView);
                }
            });
        }
        else if (msg.what==EventType.UPDATE_OTHERTEAM_FORMATION_INFO)
            // put info about last played formation into team info table
        {
            // The payload is "teamId,formation". The first part is parsed as a number and must
            // match teamId, and the formation is used only when a second part is present.
            String txt=(String)msg.obj;
            String[] args=txt.split(",");
            if (Long.parseLong(args[0])==teamId)
                if (args.length>1)
                updateLastPlayedFormation(args[1]);
        }
        else if (msg.what==EventType.GOTO_BEFORE_MATCH)
            return;

        else
            super.onNotificationMessage(msg);
    }

    @Override
    protected void update() {
        // Refreshes the team and buddy fields before the base update runs, so later UI passes see
        // current values.
        updateOtherTeam();
        teamBuddy=BuddiesCache.getInstance().findBuddyById(teamId);
        hasBuddy=BuddiesCache.getInstance().hasBuddy(teamId);
        super.update();

    }

    public void updateFragmentMainUI(View rowView) {
        // A new adapter is built on each call from the current inventory, filtered to
        // infrastructure and fans without upkeep. It is filled before the otherTeam null check, so
        // the buildings still show when the team is not cached.
        infrastructureAdapter=new InventoryAdapter(this, R.layout.inventory_item, null);
        infrastructureAdapter.setInventoryEntities(inventory);
        applyInventoryFilter(infrastructureAdapter, "infrastructure,fans"); //$NON-NLS-1$
        infrastructureAdapter.setShowUpkeep(false);

        ViewGroup stadiumContainer = (ViewGroup) rowView.findViewById(R.id.team_stadium_buildings);
        stadiumContainer.setVisibility(View.VISIBLE);
        updateContainer(stadiumContainer, infrastructureAdapter);

        if (otherTeam==null)
            return;

        ImageView ivStadium=(ImageView) rowView.findViewById(R.id.stadium_image);
        ivStadium.setImageDrawable(getDrawable(otherTeam.getStadiumType()));
        ivStadium.setVisibility(View.VISIBLE);

        TextView nameTxt = (TextView) rowView.findViewById(R.id.team_stadium_name);
        String stadiumName = otherTeam.getStadiumName();
        // A stored name of "stadium_" plus exactly one character counts as a default name and is
        // replaced by the localized stadium-type string.
        if (stadiumName.toLowerCase().startsWith("stadium_") && stadiumName.length()==9) //$NON-NLS-1$
            stadiumName=getString(otherTeam.getStadiumType());
        String stadiumType = getString(otherTeam.getStadiumType());
        // The type is appended in parentheses only when it differs from the name. A name equal to
        // the type is shown once; otherwise the text reads "Name (Type)".
        nameTxt.setText(stadiumType.equals(stadiumName) ? stadiumName : stadiumName +" (" + stadiumType + ")"); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$

        TextView dateTxt = (TextView) rowView.findViewById(R.id.team_last_activity);
        dateTxt.setText(Html.fromHtml(getString(R.string.member)+" "+
                GUITools.addFontTagHighlight(GUITools.formatDate(otherTeam.getRegistrationDate(),getResources().getConfiguration().locale))));

        ImageView iv=(ImageView) rowView.findViewById(R.id.team_years);
        initImageViewWithYears(otherTeam.calcYearsInGame(), iv);

        // hide cards
        if (isKng()) {
            // These rows are hidden when isKng() holds; otherwise the prestige-per-match row is
            // filled in below.
            rowView.findViewById(R.id.team_matches_season).setVisibility(View.GONE);
            rowView.findViewById(R.id.team_pm_season).setVisibility(View.GONE);
            rowView.findViewById(R.id.team_pm_icon).setVisibility(View.GONE);
            rowView.findViewById(R.id.team_prestige_card).setVisibility(View.GONE);
            rowView.findViewById(R.id.team_last_transfer_icon).setVisibility(View.GONE);
            rowView.findViewById(R.id.cards_prestige).setVisibility(View.GONE);
        } else {
            final TextView activity = (TextView) rowView.findViewById(R.id.team_pm_season);
            String pmMask=getString(R.string.pm_per_activity);

            // Prestige is divided by matches as a float; with 0 matches the ternary gives 0.0f,
            // which avoids dividing by zero. For example, prestige 150 over 60 matches is
            // formatted as "2.50".
            pmMask=pmMask.replace("$pm", GUITools.addFontTagHighlight(String.format("%.2f", otherTeam.getMatches()>0? otherTeam.getPrestige()*1f/otherTeam.getMatches() : 0))); //$NON-NLS-1$  //$NON-NLS-2$

            activity.setText(
                    Html.fromHtml(pmMask));
        }
        final TextView ps = (TextView) rowView.findViewById(R.id.team_prestige_season);
        ps.setText(Html.fromHtml(getString(R.string.prestige)+"/"+getString(R.string.season)+": "+
                GUITools.addFontTagHighlight(otherTeam.get("prestigeSeason")))); // $NON-NLS-1$ //$NON-NLS-2$
        final TextView games = (TextView) rowView.findViewById(R.id.team_matches_season);
        games.setText(Html.fromHtml(getString(R.string.matches)+"/"+getString(R.string.season)+": "+
                GUITools.addFontTagHighlight(otherTeam.get("matchesSeason")))); //$NON-NLS-1$ //$NON-NLS-2$
        TextView lastTournamentDate = (TextView) rowView.findViewById(R.id.team_last_tournament_date);
        lastTournamentDate.setText(Html.fromHtml(getString(R.string.lastTournamentDate)+": "+ //$NON-NLS-1$
                GUITools.addFontTagHighlight(GUITools.formatDate(otherTeam.getLastTournamentDate(),getResources().getConfiguration().locale))));
        TextView lastTransferDate = (TextView) rowView.findViewById(R.id.team_last_transfer_date);
        lastTransferDate.setText(Html.fromHtml(getString(R.string.lastTransferMarketDate)+": "+ //$NON-NLS-1$
                GUITools.addFontTagHighlight(GUITools.formatDate(otherTeam.getLastTransferDate(),getResources().getConfiguration().locale))));

        // add stadium capacity
        TextView capacity=(TextView) rowView.findViewById(R.id.stadium_capacity_value);
        capacity.setText(otherTeam.get("stadiumSize"));
    }

    /**
     * Creates one fragment per layout entry, passes the position as "index" and records each
     * created fragment in the fragments map.
     */
    public class OtherTeamPagerAdapter extends FragmentPagerAdapter {
        public OtherTeamPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return FRAGMENT_LAYOUTS.length;
        }

        @Override
        public Fragment getItem(int position) {

            // getItem is only called when the pager has no fragment for a position, so the map
            // holds the instances this adapter created.
            Fragment fragment = Fragment.instantiate(OtherTeamActivity.this, OtherTeamFragment.class.getName());
            // pass current tab index as argument
            Bundle args=new Bundle();
            args.putInt("index", position); //$NON-NLS-1$
            fragment.setArguments(args);
            fragments.put(position, (OtherTeamFragment)fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(FRAGMENT_TITLE_STRINGS[position]);
        }
    }

    /**
     * Static so the framework can re-create it without an outer instance; it casts its host to
     * OtherTeamActivity, so it may only be hosted there.
     */
    public static class OtherTeamFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final Bundle args=getArguments();
            // The "index" argument chooses both the layout and the loader below; the view is
            // returned right away and filled in later.
            final View rowView = inflater.inflate(FRAGMENT_LAYOUTS[args.getInt("index")], container, false); //$NON-NLS-1$


            final OtherTeamActivity activity=(OtherTeamActivity) getActivity();

            // load the page content in the background
            activity.executeInBackground(() -> {
                // Indexes 0 to 3 match the four page titles; any other index inflates its layout
                // but loads nothing.
                switch (args.getInt("index")) {
                    case 0:
                        activity.updateFragmentMain(rowView);
                        break;
                    case 1:
                        activity.updateFragmentOurMatches(rowView);
                        break;
                    case 2:
                        activity.updateFragmentTrophies(rowView);
                        break;
                    case 3:
                        activity.updateFragmentAchievements(rowView);
                        break;
                }

            });


            // type font of all children inside
            GUITools.setTypefaceByTag(rowView);

            return rowView;
        }

    }

    @Override
    protected void updateUI() {

        // other team info
        TextView tv=(TextView) findViewById(R.id.action_main_team_name);
        // Nothing in the header is filled until both the title view and the team exist; a later
        // update fills it.
        if (tv==null || otherTeam ==null)
            return;
        tv.setText(otherTeam.getName());
        tv=(TextView) findViewById(R.id.score_team1);
        tv.setText(otherTeam.getName());
        // power
        tv=(TextView) findViewById(R.id.power_value);
        tv.setText(Integer.toString(otherTeam.getQ()));
        // matches
        tv=(TextView) findViewById(R.id.matches_value);
        tv.setText(Integer.toString(otherTeam.getMatches()));

        // prestige
        if (isKng()) {
            // Prestige and level are hidden when isKng() holds, but the level text is still set
            // below.
            vanishView(R.id.prestige_value);
            vanishView(R.id.team_level_value);
        }
        else {
            tv = (TextView) findViewById(R.id.prestige_value);
            tv.setText(Integer.toString(otherTeam.getPrestige()));
        }

        // level
        tv=(TextView) findViewById(R.id.team_level_value);
        tv.setText(Integer.toString(otherTeam.calcLevel()));

        // ai badge
        if (otherTeam.isAI())
            showView(R.id.ai_badge);
        else
            vanishView(R.id.ai_badge);

        // country flag
        ImageView ivFlag=findViewById(R.id.flag_image);
        String countryCode = otherTeam.get("countryCode"); //$NON-NLS-1$
        if (countryCode!=null) {
            // getIdentifier returns 0 when no drawable has the country-code name, so the flag
            // image is left unchanged then.
            int flagId=getResources().getIdentifier(countryCode, "drawable", "de.elvevio.android.kickitout"); //$NON-NLS-1$  //$NON-NLS-2$
            if (flagId>0)
                ivFlag.setImageResource(flagId);
        }

        EmblemView emblemView = (EmblemView) findViewById(R.id.team_emblem);
        initEmblemWithTeam(otherTeam, emblemView, true);
        // A null listener removes any click handler from the emblem.
        emblemView.setOnClickListener(null);

        Button btnFriendly=(Button) findViewById(R.id.team_friends_button);
        // The team_friends_button sends a buddy invitation. It is shown only when the user's team
        // is known, is a different team, is not already a buddy and is not AI-controlled.
        btnFriendly.setVisibility(team!=null && teamId!=team.getId() && !isBuddy && !otherTeam.isAI() ? View.VISIBLE : View.GONE);
        btnFriendly.setOnClickListener(createAnimatedClickListener(() -> executeInBackground(() -> {
            boolean success=createNewBuddyInvitation(teamId);
            if (success)
                runOnUiThread(() -> DialogTools.showDialog(OtherTeamActivity.this, R.string.buddy_invited, R.drawable.player_icon));

        })));

        tv=(Button) findViewById(R.id.messages_button);
        tv.setVisibility(hasBuddy ? View.VISIBLE : View.GONE);
        // The button is enabled only once 20000 ms have passed since gameState.lastBuddyInvite;
        // for example, an invite at time t enables it from t + 20000 ms.
        tv.setEnabled(gameState.lastBuddyInvite+20000 <=System.currentTimeMillis());
        tv.setOnClickListener(createAnimatedClickListener(new Runnable() {

            @Override
            public void run() {
                executeInBackground(new Runnable() {

                    @Override
                    public void run() {
                        // The invite runs in the background, and the result is shown on the UI
                        // thread through the handler: a positive result opens the invitation
                        // dialog, any other result shows a "try later" warning.
                        final int res=inviteBuddyForFriendly(teamId);
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (res>0)
                                    DialogTools.showBuddyInvitation(OtherTeamActivity.this, otherTeam, true);
                                else
                                    DialogTools.showWarning(OtherTeamActivity.this, getResources().getString(R.string.warnInviteFriendLater));
                            }
                        });
                    }
                });
            }
        }));

        tv=(Button) findViewById(R.id.chat);
        tv.setVisibility(hasBuddy ? View.VISIBLE : View.GONE);
        tv.setOnClickListener(createAnimatedClickListener(new Runnable() {

            @Override
            public void run() {
                showBuddyChat(otherTeam.getId(), otherTeam.getName());
            }
        }));

        final ImageView ivClan=(ImageView) findViewById(R.id.team_clan);
        if (clan!=null && !TextUtils.isEmpty(clan.getImage())) {
            // The ".png" suffix is removed before the lookup. If the image has to be downloaded,
            // the listener replaces the drawable on the UI thread once the download finishes.
            ivClan.setImageDrawable(getDrawable(clan.getImage().replace(".png",""), new ImageDownloader.ImageLoaderListener(){ //$NON-NLS-1$ //$NON-NLS-2$

                @Override
                public void onImageDownloaded(final String url) {
                    runOnUiThread(new Runnable(){

                        @Override
                        public void run() {
                            ivClan.setImageDrawable(ImageDownloader.getDownloadedImage(getResources(), url));
                        }

                    });

                }

            }));
            ivClan.setOnClickListener(createAnimatedClickListener(new Runnable() {

                @Override
                public void run() {
                    // clan is checked again at click time because it is a field that
                    // updateOtherTeam can set again later.
                    if (clan!=null)
                        DialogTools.showClanDetailsDialog(OtherTeamActivity.this, clan);
                }
            }));
        }


        // The base UI pass runs after the team-specific views are set up.
        super.updateUI();
    }
}
