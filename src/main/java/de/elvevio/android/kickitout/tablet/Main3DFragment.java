/*
 * Drives the main 3D screen: a landscape view whose buildings open other screens, a rotating
 * team-info news widget, a news ticker, the last three matches and the first active challenge.
 * update() gathers the challenge, ticker text and team infos. updateUI() pushes them into the
 * views and builds the landscape only once. Notification messages refresh parts of the screen.
 * Team-info refreshing runs in two steps: refreshTeamInfos() rebuilds the list and enqueues
 * UPDATE_TEAM_INFOS, and handling that event calls updateTeamInfos() to redraw the widget.
 */
package de.elvevio.android.kickitout.tablet;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.viewmodel.CreationExtras;

import de.elvevio.android.kickitout.KickItOutApplication;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.ChallengesHolder;
import de.elvevio.android.kickitout.game.EventMessageQueue;
import de.elvevio.android.kickitout.game.EventType;
import de.elvevio.android.kickitout.game.GameState;
import de.elvevio.android.kickitout.game.LatestNewsHolder;
import de.elvevio.android.kickitout.game.TeamInfoManager;
import de.elvevio.android.kickitout.game.TeamsCache;
import de.elvevio.android.kickitout.model.Challenge;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.KioNews;
import de.elvevio.android.kickitout.model.Message;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.Special;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.model.TeamInfo;
import de.elvevio.android.kickitout.ui.ChallengeInfoViewProvider;
import de.elvevio.android.kickitout.ui.NewsViewProvider;
import de.elvevio.android.kickitout.view.LandscapeTextureView;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.tools.LandscapeClickListener;
import de.elvevio.android.tools.RGB;
import de.elvevio.android.transport.ConnectivityException;

import java.util.List;

public class Main3DFragment extends BaseKickitoutFragment {
    private LandscapeClickListener landscapeClickListener;
    /**
     * Joined ticker text; it starts empty so that updateUI() shows a blank ticker until update()
     * has filled it.
     */
    private String ticker = "";
    /**
     * Stays null until refreshTeamInfos() first runs; updateTeamInfos() draws nothing while it is
     * null or empty.
     */
    private List<TeamInfo> teamInfos;
    /**
     * Position of the entry the news widget shows; onSwitchedNews moves it and updateTeamInfos()
     * pulls it back into range.
     */
    private int currentTeamInfoIndex = 0;
    /**
     * May be null if no challenge is active; it is passed as is to ChallengeInfoViewProvider.
     */
    private Challenge challenge;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return setupLayout(inflater, R.layout.main3d_layout, container);
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return super.getDefaultViewModelCreationExtras();
    }

    /**
     * The message's what field picks the refresh to run; every branch but CHALLENGE_UPDATED also
     * passes the message on to the base class.
     */
    @Override
    public void onNotificationMessage(Message message) {
        if (myActivity == null)
            return;

        if (message.what == EventType.CHALLENGE_UPDATED) {
            showProgress();
            // The challenge reload needs the network, so it runs off the UI thread; only the view
            // fill and hiding the progress indicator go back onto the UI thread.
            executeInBackground(() -> {
                try {
                    ChallengesHolder.getInstance().update();
                    this.challenge = ChallengesHolder.getInstance().getFirstActiveChallenge();
                    myActivity.runOnUiThread(() -> {
                        new ChallengeInfoViewProvider(myActivity, challenge).fillView(getFragmentView().findViewById(R.id.widgetChallengeInfo));
                        hideProgress();
                    });
                } catch (ConnectivityException e) {
                    showError(R.string.error_message_connection);
                }
            });
            // Returns early, so the base class never receives CHALLENGE_UPDATED from here.
            return;
        } else if (message.what == EventType.MATCH_COMPLETED) {
            // After a match, the history, cash and prestige displays are refreshed. Cash is
            // skipped while team is still null.
            updateMatchHistory();
            if (team != null)
                updateCash(this.team.getCash());

            updatePrestige();

        } else if (message.what == EventType.UPDATE_TEAM_INFOS) {
            updateTeamInfos();
        } else if (message.what == EventType.NEW_CHAT_MESSAGE) {
            // A new chat message can change the team infos. Rebuilding them in the background ends
            // by enqueuing UPDATE_TEAM_INFOS, which redraws the widget.
            executeInBackground(() -> refreshTeamInfos());
        }
        super.onNotificationMessage(message);
    }

    /**
     * Rebuilds the team-info list from the activity's game and tournament state. It is called from
     * update() and from background tasks, so it does no view work itself.
     */
    private void refreshTeamInfos() {
        TeamInfoManager teamInfoManager = new TeamInfoManager(
                myActivity.getGameState(),
                myActivity.getTournamentState(),
                myActivity);

        teamInfos = teamInfoManager.gatherTeamInfos(myActivity.getTeam(), true);
        // Only signals the change; the actual redraw happens when the queued UPDATE_TEAM_INFOS
        // comes back through onNotificationMessage.
        EventMessageQueue.getInstance().enqueue(EventType.UPDATE_TEAM_INFOS);
    }

    private void updateTeamInfos() {
        if (teamInfos == null || teamInfos.isEmpty())
            return;
        // The list can shrink between refreshes, so an index past the end is pulled back to the
        // last entry. For example, index 4 with 3 entries becomes 2.
        if (currentTeamInfoIndex >= teamInfos.size()) {
            currentTeamInfoIndex = teamInfos.size() - 1;
        }

        // An empty teamInfos returns above, so the clamped index is always valid for
        // this get.
        Object key = teamInfos.get(currentTeamInfoIndex).getObject();
        String text = teamInfos.get(currentTeamInfoIndex).getText();
        // The two booleans at the end turn the next and previous controls on and off. With 3
        // entries, index 0 allows only next, index 2 allows only previous, and index 1 allows
        // both.
        NewsViewProvider nvp = new NewsViewProvider(key, text,  teamInfos.get(currentTeamInfoIndex).getOpt(), new NewsViewProvider.NewsClickedListener() {
            @Override
            public void onNewsClicked(Object clicked, long optionalId) {
                // The clicked object picks the target: players open their detail, news opens a
                // dialog, specials open shop, pack or tournament screens, and menu icons open
                // their fragments.
                if (clicked instanceof Player) {
                    Player p = (Player) key;
                    myActivity.showPlayerDetail(p.getId());
                } else if (clicked instanceof InventoryEntity) {
                    // inventory entities trigger no action here
                } else if (clicked instanceof KioNews) {
                    KioNews kioNews = (KioNews) clicked;
                    DialogTools.showKioNewsDialog(myActivity, kioNews);
                } else if (clicked instanceof Special) {
                    Special s = (Special) clicked;
                    // Specials that are no longer active are ignored, and so are types outside the
                    // four listed.
                    if (s.isCurrentlyActive()) {
                        if ("SHOPITEM_DISCOUNT_PERCENT".equalsIgnoreCase(s.getType())) {
                            myActivity.activateFragment(ShopFragment.class, null);
                        } else if ("SHOPITEM_AVAILABILITY".equalsIgnoreCase(s.getType())) {
                            myActivity.activateFragment(ShopFragment.class, null);
                        } else if ("PACK_PURCHASE_REWARD".equalsIgnoreCase(s.getType())) {
                            myActivity.activateFragment(GetPacksFragment.class, null);
                        } else if ("SPECIAL_TOURNAMENT".equalsIgnoreCase(s.getType())) {
                            myActivity.activateFragment(TournamentLoungeFragment.class, null);
                        }
                    }
                } else if (clicked instanceof Integer) {
                    // the integer is a drawable resource id
                    Integer i = (Integer) clicked;
                    // The chat icon carries the buddy's team id in optionalId. The name is looked
                    // up in the team cache and falls back to an empty string when the team is not
                    // cached.
                    if (i == R.drawable.chat_icon) {
                        Team teamInfo = TeamsCache.getInstance().getCachedTeam(optionalId);
                        myActivity.showBuddyChat(optionalId, teamInfo == null ? "" : teamInfo.getName());
                    }
                    if (i == R.drawable.main_menu_messages) {
                        myActivity.activateFragment(MessagesFragment.class, null);
                    } else if (i == R.drawable.main_menu_friendly_lounge) {
                        myActivity.activateFragment(FriendlyLoungesFragment.class, null);
                    } else if (i == R.drawable.main_menu_tournaments) {
                        myActivity.activateFragment(TournamentFragment.class, null);
                    } else if (i == R.drawable.main_menu_cup) {
                        myActivity.activateFragment(TournamentFragment.class, null);
                    } else if (i == R.drawable.main_menu_league) {
                        myActivity.activateFragment(LeaguesFragment.class, null);
                    } else if (i == R.drawable.main_menu_inventory) {
                        myActivity.activateFragment(InventoryFragment.class, null);
                    } else if (i == R.drawable.main_menu_shop) {
                        myActivity.activateFragment(ShopFragment.class, null);
                    } else if (i == R.drawable.main_menu_buddies) {
                        myActivity.activateFragment(BuddyFragment.class, null);
                    } else if (i == R.drawable.main_menu_clans) {
                        myActivity.activateFragment(ClansFragment.class, null);
                    }


                }

            }

            // Moving below zero wraps to the last entry; for example, index 0 with step -1 and 3
            // entries becomes 2. Moving past the end is clamped to the last entry by
            // updateTeamInfos() instead.
            @Override
            public void onSwitchedNews(int i) {
                currentTeamInfoIndex += i;
                if (currentTeamInfoIndex < 0)
                    currentTeamInfoIndex = teamInfos.size() - 1;
                updateTeamInfos();
            }
        }, myActivity, currentTeamInfoIndex<teamInfos.size()-1, currentTeamInfoIndex>0);

        View v = getFragmentView().findViewById(R.id.widgetNews);
        nvp.fillView(v);
    }

    /**
     * Loads the challenge, ticker and team infos before the base update. A connection error skips
     * the rest of the try block, so those fields keep their earlier values.
     */
    @Override
    protected void update() {
        try {
            ChallengesHolder.getInstance().update();
            this.challenge = ChallengesHolder.getInstance().getFirstActiveChallenge();

            this.ticker = GUITools.joinNewsTicker(LatestNewsHolder.getInstance().get());

            refreshTeamInfos();
        } catch (ConnectivityException e) {
            // ignore
        }

        super.update();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    public void updateMatchHistory() {
        // Fills the last-matches container with three entries.
        myActivity.updateLastMatches((ViewGroup) getFragmentView().findViewById(R.id.container_last_matches), 3, 0, null, null);
    }

    /**
     * Refreshes every widget from the fields that update() set, and creates the landscape view if
     * it does not exist yet.
     */
    @Override
    protected void updateUI() {
        ((TextView) getFragmentView().findViewById(R.id.news)).setText(ticker);

        ViewGroup wrapper = (ViewGroup) getFragmentView().findViewById(R.id.landscape);
        // An empty wrapper means the landscape has not been built yet. Later calls keep the
        // existing view and its click listener, so the 3D scene is created only once per view.
        if (wrapper.getChildCount() == 0) {
            // Maps a tapped vehicle or building to an action. The building's physical entity type
            // string selects the screen to open.
            landscapeClickListener = (entity, vehicleType) -> {
                if (vehicleType != null)
                    myActivity.onSpecialVehicleClicked(vehicleType);
                if (entity != null) {
                    if ("Training Field".equals(entity.getPhysicalEntityType()) || "Training Center".equals(entity.getPhysicalEntityType())) {
                        myActivity.activateFragment(TrainingFragment.class, null);
                    }
                    if ("Academy".equals(entity.getPhysicalEntityType()))
                        myActivity.activateFragment(AcademyFragment.class, null);
                    // The office is activated in the background, and its detail dialog opens right
                    // away without waiting for that.
                    if ("Office".equals(entity.getPhysicalEntityType())) {
                        executeInBackground(() -> myActivity.activateInventoryEntity(entity, 0, false, ""));
                        DialogTools.showInventoryDetailDialog(myActivity, entity, null);
                        if (KickItOutApplication.getInstance().isDebugVersion()) {
                            GameState.getInstance().setTrafficAmount(100);
                        }
                    }
                    if ("Stadium".equals(entity.getPhysicalEntityType()))
                        myActivity.activateFragment(StadiumFragment.class, null);
                    if ("Villa".equals(entity.getPhysicalEntityType())) {
                        executeInBackground(() -> myActivity.activateInventoryEntity(entity, 0, false, ""));
                        myActivity.activateFragment(AchievementsFragment.class, null);
                    }
                    // The airport opens the scout list only when the cached inventory holds a
                    // scout; otherwise the tap does nothing.
                    if ("Airport".equals(entity.getPhysicalEntityType()) && CachedInventory.getInstance().hasScout()) {
                        myActivity.activateFragment(ScoutListFragment.class, null);
                    }
                }
            };

            Log.d("KiO", "using LandscapeTextureView");
            // The team's color1 and color2 values are converted to int colors for the landscape.
            LandscapeTextureView v = new LandscapeTextureView(myActivity, myActivity.isTablet(), CachedInventory.getInstance(), landscapeClickListener,
                    new RGB(getTeam().get("color1")).toInt(),
                    new RGB(getTeam().get("color2")).toInt());
            wrapper.addView(v);
            // The winter look is applied only here, when the view is created; later updateUI()
            // calls do not change it.
            v.setWinter(myActivity.isWinter());
        }
        updateMatchHistory();
        updateTeamInfos();

        new ChallengeInfoViewProvider(myActivity, challenge).fillView(getFragmentView().findViewById(R.id.widgetChallengeInfo));

        super.updateUI();
    }
}
