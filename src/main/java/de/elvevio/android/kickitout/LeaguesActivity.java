/*
 * Shows one league's table, schedule, league cup and scorer list as four swipeable list pages,
 * choosing the league from the launch intent, a chooser dialog or the team's own league. Server
 * work runs through executeInBackground, and results are posted back to the UI thread through
 * handler. The fields leagueId, leagueCupId, division, league and showingMyLeague are shared by
 * the background loaders and the UI code. update runs loadLeague before the superclass update, and
 * firstStart tells updateUI whether to build a new pager or only reload the existing pages.
 * regularJob repeats the update once thirty seconds have passed since the last updateUI.
 */
package de.elvevio.android.kickitout;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import de.elvevio.android.kickitout.adapter.LeagueScheduleCompleteAdapter;
import de.elvevio.android.kickitout.adapter.ScorerListAdapter;
import de.elvevio.android.kickitout.adapter.TableAdapter;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.EventType;
import de.elvevio.android.kickitout.game.GameState;
import de.elvevio.android.kickitout.model.League;
import de.elvevio.android.kickitout.model.LeagueCup;
import de.elvevio.android.kickitout.model.Match;
import de.elvevio.android.kickitout.model.Message;
import de.elvevio.android.kickitout.model.Scorer;
import de.elvevio.android.kickitout.model.TableEntry;
import de.elvevio.android.kickitout.view.FixedTouchEventViewPager;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.tools.KioDialog;
import de.elvevio.android.tools.LeaguesChooserDialog;
import de.elvevio.android.tools.Tools;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class LeaguesActivity extends BaseKickitoutActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Page keys in pager order: the index is the page position handled in instantiateItem, and the
     * text is the key passed to getString for the tab title.
     */
    public static final String[] LEAGUE_PAGES = {"table", "schedule", "leagueCup", "scorer"};
    /**
     * Minimum gap between automatic refreshes in regularJob, in seconds; it is multiplied by 1000
     * to compare with millisecond timestamps.
     */
    private static final long REFRESH_INTERVAL_SEC = 30;
    /**
     * Kept in a field so the item click handler inside the dialog can dismiss it.
     */
    private KioDialog dialog;
    /**
     * Built while the activity is constructed on the UI thread, so runnables posted to it run on
     * the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * True when the shown league was found as the team's own; loadLeagueCup then asks for the
     * team's cup rather than the cup of leagueId.
     */
    private boolean showingMyLeague;
    /**
     * Set only from the launch intent; it makes updateUI open the pager on the league cup page.
     */
    private boolean showingALeagueCup;
    private FixedTouchEventViewPager pager;
    private LeaguePagerAdapter pagerAdapter;
    /**
     * When true, the next updateUI builds a new pager and adapter. It is set at start, after a
     * league is picked in the chooser and after joining a league.
     */
    private boolean firstStart;

    /**
     * Country filter passed to getLeagues when looking up the team's own league.
     */
    protected String country = "";
    private League league;
    /**
     * 0 means no league is known yet, which the page loaders and loadLeague treat as a reason to
     * look one up.
     */
    private int leagueId = 0;
    private int division = 0;

    /**
     * Page adapters keyed by page position, so a notification can refresh the table (0) and
     * schedule (1) lists without going through the pager.
     */
    private Map<Integer, Adapter> adapters = new HashMap<Integer, Adapter>();

    /**
     * Millisecond time of the last updateUI; the start value 0 lets the first regularJob check
     * pass.
     */
    private long lastUpdate = 0;
    /**
     * 0 means no league cup is known; loadLeague uses a non-zero value to find the league when
     * leagueId is 0.
     */
    private int leagueCupId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leagues);

        Intent intent = getIntent();
        // Without extras, every id stays 0 and loadLeague looks up the team's own league.
        if (intent != null && intent.getExtras()!=null) {
            Integer id = (Integer) intent.getExtras().get("id");
            if (id != null) {
                // getInt gives 0 when the leaguecup extra is missing, so the id counts as a league
                // id unless the flag is positive. Example: id 12 with leaguecup 1 sets leagueCupId
                // to 12 and leaves leagueId at 0, so loadLeague later finds the league through the
                // cup.
                if (intent.getExtras().getInt("leaguecup") > 0) {
                    leagueCupId = id;
                    showingALeagueCup = true;
                } else {
                    leagueId = id;
                }
            } else {
                leagueId = 0;
            }

            Integer division = (Integer) intent.getExtras().get("division");
            if (division != null) {
                this.division = division;
            } else {
                this.division = 0;
            }
        }

        PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(R.id.pager_title_strip);

        pagerTabStrip.setTabIndicatorColorResource(R.color.positiv_color);
        ViewPager.LayoutParams params = (ViewPager.LayoutParams) pagerTabStrip.getLayoutParams();
        // Marks the tab strip as a pager decoration, so the ViewPager lays it out as a fixed strip
        // and does not treat it as a page.
        params.isDecor = true;

        View viewById = findViewById(R.id.leaguechooser);
        // Each item view in the chooser dialog carries country, level, group number and season as
        // tags, and the picked item drives the lookup below.
        viewById.setOnClickListener(createAnimatedClickListener(new Runnable() {
            @Override
            public void run() {
                final LeaguesActivity that = LeaguesActivity.this;
                dialog = LeaguesChooserDialog.showLeagueDefinitionsDlg(that, new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // now find ID of division
                        executeInBackground(new Runnable() {
                            @Override
                            public void run() {
                                leagueId = findLeagueIdByDefinition((String) view.getTag(R.id.tag_country),
                                        (Integer) view.getTag(R.id.tag_level),
                                        (Integer) view.getTag(R.id.tag_groupno),
                                        (Integer) view.getTag(R.id.tag_season)
                                );

                                showingMyLeague = false;

                                // The cup is looked up for the new league before the reload, so
                                // the cup page of the rebuilt pager has an id to load.
                                loadLeagueCup();

                                // Forces updateUI to build a new pager, so every page loads again
                                // for the new league.
                                firstStart = true;
                                update();
                            }
                        });
                    }
                });
            }
        }));

        findViewById(R.id.myleaguelink).setOnClickListener(createAnimatedClickListener(new Runnable() {
            @Override
            public void run() {
                executeInBackground(new Runnable() {
                    @Override
                    public void run() {
                        // Leagues for the team's country are fetched in the background, and the
                        // join dialog is then shown from runOnUiThread.
                        final List<League> leagues = getLeagues(0, team.getCountryCode(), 0, 100);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogTools.showJoinLeaguesDialog(LeaguesActivity.this, leagues);
                            }
                        });
                    }
                });
            }
        }));

        // Stays hidden until updateUI finds either no league or a league whose winner is set.
        hideView(R.id.myleaguelink);

        firstStart = true;

    }

    @Override
    protected void onNotificationMessage(Message msg) {

        // After a team cache refresh, the table and schedule rows and the league info panel are
        // redrawn from the data already loaded, without a new server load.
        if (msg.what == EventType.OTHER_TEAMS_CACHE_UPDATED) {
            BaseAdapter adapter = (BaseAdapter) adapters.get(0);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            BaseAdapter scheduleAdapter = (BaseAdapter) adapters.get(1);
            if (scheduleAdapter != null) {
                scheduleAdapter.notifyDataSetChanged();
            }
            DialogTools.fillLeagueInfos(this, league, findViewById(R.id.leagueinfos), null);

        } else
        if (msg.what == EventType.JOINED_LEAGUE) {
            // After joining, both ids are cleared so loadLeague falls through to the team's own
            // league, and firstStart makes the pager rebuild for it.
            firstStart = true;
            leagueId = 0;
            leagueCupId = 0;
            showingMyLeague = true;
            Log.d("KiO","joined league event");
            updateAsync();
        } else
            super.onNotificationMessage(msg);
    }

    /**
     * Sets leagueCupId to the id of the first cup found, or to 0 if there is none. When the own
     * league is not shown and leagueId is 0, leagueCupId keeps its value.
     */
    private void loadLeagueCup() {
        if (showingMyLeague) {
            // check for my team's leaguecup
            List<LeagueCup> cups = getLeagueCups(0, 1);
            if (cups != null && cups.size() > 0) {
                leagueCupId = cups.get(0).getId();
                Log.d("KiO", "found my leagueCup: " + leagueCupId);
            } else {
                leagueCupId = 0;
            }
        } else if (leagueId != 0) {
            List<LeagueCup> cups = getLeagueCupsForLeague(leagueId);
            if (cups != null && cups.size() > 0) {
                leagueCupId = cups.get(0).getId();
                Log.d("KiO", "found leagueCup for league: " + leagueCupId);
            } else {
                leagueCupId = 0;
            }
        }
    }

    /**
     * Resolves league, leagueId and division in this order: through the cup when only a cup id is
     * known, then from leagueId, and last from the team's own league. If the second step finds
     * nothing it falls through to the third; if the third also finds nothing, the fields keep
     * their values and leagueId can stay 0.
     */
    protected void loadLeague() {
        if (leagueId == 0 && leagueCupId != 0) {
            // show league cup details and return
            league = getLeagueForLeagueCup(leagueCupId);

            // A null result leaves leagueId at 0, and the method still returns without trying the
            // team's own league.
            if (league != null) {
                leagueId = league.getId();
                division = league.getLevel();
            }
            showingMyLeague = false;

            Log.d("KiO", "showing a specific leaguecup and appr. league: " + leagueId + ", div " + division);
            return;
        }
        if (leagueId != 0) {
            league = getLeague(leagueId);

            if (league != null) {
                division = league.getLevel();
                showingMyLeague = false;
                Log.d("KiO", "showing a specific league: " + leagueId + ", div " + division);
                return;
            }
        }
        // Only the first result is used, and it is marked as the team's own league, which
        // loadLeagueCup then relies on.
        List<League> leagues = getLeagues(2, country, 0, 1);
        if (leagues != null && leagues.size() > 0) {
            league = leagues.get(0);
            leagueId = leagues.get(0).getId();
            division = leagues.get(0).getLevel();
            showingMyLeague = true;

            Log.d("KiO", "found my league: " + leagueId + ", div " + division);
        }
    }

    @Override
    public void onClick(View v) {
        // Match rows and team rows both come here. A match tag opens the match, passing a starred
        // flag when a tag_starred tag is present; otherwise a team id tag opens that team's page.
        if (v.getTag(R.id.tag_match) != null) {
            showMatch((Long) v.getTag(R.id.tag_match), v.getTag(R.id.tag_starred) != null);
        } else
        if (v.getTag(R.id.tag_teamid) != null) {
            Intent intent = new Intent(this, OtherTeamActivity.class);
            intent.putExtra("teamId", (Integer) v.getTag(R.id.tag_teamid));
            startActivity(intent);
        }
        // Checked apart from the tag chain above. It clears the unread marker for this league's
        // chat, then opens the chat page with the login token, the league id, a URL-encoded label
        // made of division number, name and group, and the first two letters of the locale's
        // language in lower case.
        if (v.getId() == R.id.chatlink) {
            GameState.getInstance().clearNewChatMessageNotification("league_" + leagueId);

            showUrl("https://chat.kickgame.example/leaguechat.html?loginToken=" + LoginTokenProvider.get() +
                    "&league=" + leagueId + "&leagueName=" + URLEncoder.encode(
                    GUITools.formatLeagueDivisionNo(league) + " " +
                            league.getName() + " " + league.getGroupName()
            ) + "&lang=" + getResources().getConfiguration().locale.getLanguage().substring(0, 2).toLowerCase());
        }
    }

    @Override
    protected void updateUI() {
        // The pager is built only once per league change; later updates load its pages again.
        if (firstStart) {
            Log.d("KiO", "updateUI...");
            pager = (FixedTouchEventViewPager) findViewById(R.id.pager);
            pager.setOnPageChangeListener(this);
            pagerAdapter = new LeaguePagerAdapter();
            pager.setAdapter(pagerAdapter);
            if (showingALeagueCup) {
                // Opens on the league cup page, position 2, when the activity was launched for a
                // cup.
                pager.setCurrentItem(2);
            }

            vanishView(R.id.chatlinktext);

            // With a league, the info panel and pager are shown, and the join link appears only if
            // the league has a winner. Without one, the no-league label and join link are shown,
            // and the pager is made invisible but keeps its layout space.
            if (league != null) {
                if (league.getWinner() > 0) {
                    showView(R.id.myleaguelink);
                }
                vanishView(R.id.nodeslabel);
                showView(R.id.leagueinfos);
                pager.setVisibility(View.VISIBLE);
                DialogTools.fillLeagueInfos(this, league, findViewById(R.id.leagueinfos), null);
                vanishView(R.id.spacer);
            } else {
                showView(R.id.myleaguelink);
                hideView(R.id.leagueinfos);
                pager.setVisibility(View.INVISIBLE);
                showView(R.id.nodeslabel);
            }
            vanishView(R.id.chatlink);
            firstStart = false;
        } else {
            // Because getItemPosition returns POSITION_NONE, this makes the pager rebuild every
            // live page, and each rebuilt page starts a fresh background load.
            pagerAdapter.notifyDataSetChanged();
        }
        // Set on both paths, so regularJob measures from the last refresh of either kind.
        lastUpdate = System.currentTimeMillis();
        super.updateUI();
    }

    @Override
    protected void regularJob() {
        // Example: if lastUpdate is 1,000,000 ms, the next refresh runs on the first call after
        // 1,030,000 ms.
        if (System.currentTimeMillis() > lastUpdate + REFRESH_INTERVAL_SEC * 1000) {
            update();
        }
    }

    @Override
    protected void update() {
        // loadLeague runs first so the league fields are already set when the superclass update
        // runs.
        loadLeague();
        // The returned inventory is not used here.
        CachedInventory.getInstance().getInventory();
        super.update();
    }


    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
    }

    /**
     * Builds one ListView per page and starts that page's load; the view itself serves as the
     * page's key object.
     */
    private class LeaguePagerAdapter extends PagerAdapter {

        /**
         * Removes the page view when the pager drops it; no page is kept for reuse.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return LEAGUE_PAGES.length;
        }

        /** Every page is made again on notifyDataSetChanged, and so loads what the server holds now. */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title comes from getString called with the page's key string.
            return getString(LEAGUE_PAGES[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // position: 0-table, 1-schedule, 2-league cup, 3-scorer
            ListView view = new ListView(LeaguesActivity.this);
            // A cache color hint of 0 stops the list from painting a solid color behind its rows
            // while scrolling.
            view.setCacheColorHint(0);
            view.setSelector(getResources().getDrawable(R.drawable.listitem_sel));

            view.setOnItemClickListener(LeaguesActivity.this);
            // Each branch creates the page's adapter, stores it in adapters, loads the data in the
            // background and posts the result to the UI thread.
            if (position == 0) {
                final TableAdapter adapter = new TableAdapter(LeaguesActivity.this, R.layout.listitem_table, LeaguesActivity.this);
                view.setAdapter(adapter);
                adapters.put(0, adapter);
                executeInBackground(new Runnable() {
                    @Override
                    public void run() {
                        // The page can be built before any update has found a league, so it tries
                        // to resolve one here. If that still fails, the page stays empty and the
                        // loading view stays visible.
                        if (leagueId == 0) {
                            loadLeague();
                        }
                        if (leagueId == 0) {
                            // too early, no league found yet
                            return;
                        }

                        Log.d("KiO", "loading table...");

                        final List<TableEntry> table = getTable(leagueId);

                        // A null table posts nothing, so the loading view stays visible.
                        if (table != null) {
                            handler.post(new Runnable() {
                                @SuppressLint("NewApi")
                                @Override
                                public void run() {
                                    adapter.setTable(table);
                                    adapter.notifyDataSetChanged();
                                    vanishView(R.id.list_loading);
                                    // The scroll target is the index of the row whose team id
                                    // matches team.getId(), or 0 if the team is not in the table.
                                    // Example: the team in the third row gives ytop 2.
                                    int ytop = 0;
                                    int i = 0;
                                    for (TableEntry entry : table) {
                                        if (entry.getTeamId() == team.getId()) {
                                            ytop = i;
                                            break;
                                        }
                                        i++;
                                    }
                                    Tools.SmoothScrollMethodHolder.smoothScrollToPosition(view, ytop);
                                }
                            });
                        }
                    }
                });
            } else
            if (position == 1) {
                final LeagueScheduleCompleteAdapter adapter = new LeagueScheduleCompleteAdapter(LeaguesActivity.this, R.layout.listitem_match);
                view.setAdapter(adapter);
                adapters.put(1, adapter);
                adapter.setListener(LeaguesActivity.this);
                executeInBackground(new Runnable() {
                    @Override
                    public void run() {
                        if (leagueId == 0) {
                            loadLeague();
                        }
                        if (leagueId == 0) {
                            // this is too early, no league was found yet. return.
                            return;
                        }
                        // Fixtures for the league are fetched with its id.
                        final List<Match> matches = getTournament(leagueId);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                adapter.setMatches(matches);
                                adapter.notifyDataSetChanged();
                                vanishView(R.id.list_loading);

                                // Counts matches up to and including the first unplayed one, so
                                // the target is one past that match's index. Example: played,
                                // played, unplayed gives ytop 3; if every match is played, ytop
                                // equals the list size.
                                int ytop = 0;
                                for (Match match : matches) {
                                    match.getRound();
                                    ytop++;
                                    if (!match.isPlayed()) {
                                        // we want to scroll to the next match to be played
                                        break;
                                    }
                                }
                                Tools.SmoothScrollMethodHolder.smoothScrollToPosition(view, ytop);
                            }
                        });
                    }
                });
            } else
            if (position == 2) {
                final LeagueScheduleCompleteAdapter adapter = new LeagueScheduleCompleteAdapter(LeaguesActivity.this, R.layout.listitem_match);
                view.setAdapter(adapter);
                adapters.put(2, adapter);
                adapter.setListener(LeaguesActivity.this);
                executeInBackground(new Runnable() {
                    @Override
                    public void run() {
                        // Same pattern as the league pages, but it depends on leagueCupId and
                        // resolves it through loadLeagueCup.
                        if (leagueCupId == 0) {
                            loadLeagueCup();
                        }
                        if (leagueCupId == 0) {
                            // this is too early, no league cup was found yet. return.
                            return;
                        }
                        // Cup fixtures come from the same tournament call, given the cup id
                        // instead of a league id.
                        final List<Match> matches = getTournament(leagueCupId);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                adapter.setMatches(matches);
                                adapter.notifyDataSetChanged();
                                vanishView(R.id.list_loading);

                                for (Match match : matches) {
                                    match.getRound();
                                    if (!match.isPlayed()) {
                                        break;
                                    }
                                }
                            }
                        });
                    }
                });
            } else
            if (position == 3) {
                // Starts with an empty scorer list so the page can render while the load runs.
                final ScorerListAdapter adapter = new ScorerListAdapter(LeaguesActivity.this,0,0,new ArrayList<Scorer>());
                view.setAdapter(adapter);
                adapters.put(2, adapter);
                executeInBackground(new Runnable() {
                    @Override
                    public void run() {
                        if (leagueId == 0) {
                            loadLeague();
                        }
                        if (leagueId == 0) {
                            // this is too early, no league was found yet. return.
                            return;
                        }
                        final List<Scorer> scorer = getScorer(leagueId);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                adapter.setScorer(scorer);
                                adapter.notifyDataSetChanged();
                                vanishView(R.id.list_loading);
                            }
                        });
                    }
                });
            }
            // The adapter adds the view to the pager itself; isViewFromObject later matches it by
            // identity.
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity matching works because instantiateItem returns the page view itself as the
            // key object.
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so restored pages are built and loaded again.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public void finishUpdate(View arg0) {
        }
    }
}
