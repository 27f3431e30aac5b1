package de.elvevio.android.kickitout;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.ChallengesHolder;
import de.elvevio.android.kickitout.game.CoachActionsHolder;
import de.elvevio.android.kickitout.game.EventType;
import de.elvevio.android.kickitout.game.GameState;
import de.elvevio.android.kickitout.game.MyPlayersHolder;
import de.elvevio.android.kickitout.game.MyTeamHolder;
import de.elvevio.android.kickitout.game.NotificationHandler;
import de.elvevio.android.kickitout.game.ShopHolder;
import de.elvevio.android.kickitout.game.TeamInfoManager;
import de.elvevio.android.kickitout.game.TournamentState;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.MapStoredEntity;
import de.elvevio.android.kickitout.model.Match;
import de.elvevio.android.kickitout.model.Message;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.PlayerSearchParams;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.model.Tournament;
import de.elvevio.android.kickitout.model.Vector2;
import de.elvevio.android.kickitout.simulation.PlayerQCalculator;
import de.elvevio.android.kickitout.simulation.SpecialistRating;
import de.elvevio.android.kickitout.simulation.TacticsSchemeProvider;
import de.elvevio.android.kickitout.ui.TutorialOverlay;
import de.elvevio.android.kickitout.webservice.ShopCsvWebservice;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.kickitout.webservice.TournamentCsvWebservice;
import de.elvevio.android.storage.StatisticsStorage;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.transport.ConnectivityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseKickitoutActivity extends FragmentActivity implements AdapterView.OnItemClickListener {

    protected GameState gameState;
    protected FirebaseAnalytics mFirebaseAnalytics;
    protected View root;
    protected Team team;
    protected final TournamentState tournamentState = TournamentState.getInstance();
    private TutorialOverlay tutorialOverlay;
    private boolean connectivityProblems = false;

    public int calcTrafficAmount(Match m) {
        // Traffic amount is 20 plus 4 times a weighted sum. Match kind weighs 8 (league 1,
        // friendly 0.3, any other 0.5) and stadium capacity weighs 12, scaled so 80000 seats plus
        // stands counts as 1. For example, a league match with 40000 capacity gives 20 + round(4 *
        // (8 + 6)) = 76. Capacity above 80000 is not capped, so the result keeps growing past 116.
        return 20 + Math.round(4 * (8 * (m.isLeague() ? 1f : (m.isFriendly() ? 0.3f : 0.5f)) + 12 * ((CachedInventory.getInstance().getStadiumSeats() + CachedInventory.getInstance().getStadiumStands()) / 80000f)));
    }

    public int calculateNewSpecialistRating(Map<Player, Vector2> positions, String tactic) {
        return SpecialistRating.calculate(positions, tactic);
    }

    protected void bindAnimatedButton(int id, final Runnable action) {
        View button = findViewById(id);
        if (button != null)
            button.setOnClickListener(createAnimatedClickListener(action));
    }

    protected void bindButton(int id, final View.OnClickListener action) {
        // Unlike bindAnimatedButton, a missing view is not tolerated here.
        View button = findViewById(id);
        button.setOnClickListener(action);
    }

    public void bindActivity(View view, final Class<? extends Activity> activityClass) {

        bindClick(view, new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(BaseKickitoutActivity.this, activityClass);
                startActivity(i);

            }
        });

    }

    public void bindClick(View view, final Runnable action) {

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action.run();
            }
        });

    }

    protected String[] availableTacticSchemes() {
        if (!isKng())
            return TacticsSchemeProvider.getTacticsSchemes();
        // kng
        List<String> availableFormations = new ArrayList<>();

        MapStoredEntity coach = CachedInventory.getInstance().findInventoryEntityByType("Coach");

        availableFormations.add("4-4-2");
        availableFormations.add("3-4-3");
        availableFormations.add("5-4-1");

        // Once the coach lists any formations in opt3, only those are offered. The three base
        // formations are added back only when opt3 names none of them, so extra formations never
        // replace all the basic ones.
        if (coach != null && coach.get("opt3") != null) {
            availableFormations.clear();

            if (!coach.get("opt3").contains("kng_formation_442") &&
                !coach.get("opt3").contains("kng_formation_343") &&
                !coach.get("opt3").contains("kng_formation_541")) {
                availableFormations.add("4-4-2");
                availableFormations.add("3-4-3");
                availableFormations.add("5-4-1");
            }
            if (coach.get("opt3").contains("kng_formation_442"))
                availableFormations.add("4-4-2");
            if (coach.get("opt3").contains("kng_formation_541"))
                availableFormations.add("5-4-1");
            if (coach.get("opt3").contains("kng_formation_343"))
                availableFormations.add("3-4-3");

            if (coach.get("opt3").contains("kng_formation_433"))
                availableFormations.add("4-3-3");
            if (coach.get("opt3").contains("kng_formation_4231"))
                availableFormations.add("4-2-3-1");
            if (coach.get("opt3").contains("kng_formation_424"))
                availableFormations.add("4-2-4");
            if (coach.get("opt3").contains("kng_formation_352"))
                availableFormations.add("3-5-2");
        }

        return availableFormations.toArray(new String[0]);
    }

    public void activateCrystalBallForPlayer(final Player player) {

        DialogTools.doWithProgressDialog(this, getResources().getString(R.string.general_please_wait),
                () -> _lambda$activateCrystalBallForPlayer$36(player));
    }

    public void activateCrystalBallCareerForPlayer(final Player player) {

        DialogTools.doWithProgressDialog(this, getResources().getString(R.string.general_please_wait),
                () -> _lambda$activateCrystalBallCareerForPlayer$38(player));
    }

    public int activatePromocode(String promocode) {
        // An empty or null promocode returns 0 without contacting the server. So do connectivity
        // failures, after showing a warning.
        if (TextUtils.isEmpty(promocode))
            return 0;
        try {
            return TeamCsvWebservice.getInstance().activatePromocode(LoginTokenProvider.get(), promocode);
        } catch (ConnectivityException e) {
            showConnectivityWarningUsingHandler(e.getCode());
        }
        return 0;
    }

    public int activateInventoryEntity(InventoryEntity e, long c, boolean a, String query) {
        return activateInventoryEntity(e, c, a, query, "");
    }

    public boolean allowsSeasonChange() {
        // Season change is allowed only for the "career" scenario, compared without regard to
        // case.
        return "career".equalsIgnoreCase(MyTeamHolder.getInstance().getCachedTeam().getScenario());
    }

    /**
     * Checks whether current tournament is finished. If the tournament is finished it saves the winner in
     * TournamentState.
     *
     * @return true if tournament is finished and winner is set AND/OR tournament was already finished previously,
     * false if tournament is still in progress OR if at least one match has not been played OR when some
     * connectivity problem occurred
     */
    public boolean checkForTournamentFinish() {

        Tournament t = tournamentState.getCurrentTournament();
        // With no current tournament, the tournament counts as finished.
        if (t == null) return true;

        // An empty match list is treated as still in progress, not as finished.
        if (tournamentState.getCurrentTournamentMatches().size() == 0)
            return false;

        boolean finished = true;
        for (Match m : tournamentState.getCurrentTournamentMatches()) {
            if (!m.isPlayed()) {
                finished = false;
                break;
            }
        }
        if (finished && tournamentState.getCurrentTournament() != null) {
            try {
                // check if tournament is really finished
                Tournament tt = TournamentCsvWebservice.getInstance().getTournamentById(tournamentState.getCurrentTournament().getId());
                int winner = tt.getWinner();
                if (winner != 0) {
                    Log.d("KiO", "finishing tournament, winner is team id "
                            + winner);
                    tournamentState.lastTournamentWinner = winner;
                    tournamentState.setCurrentTournament(null);
                }
            } catch (ConnectivityException cex) {
                showConnectivityWarningUsingHandler(cex.getCode());
            }
        }
        // On connectivity failure or no winner, the current tournament is unchanged, so this
        // returns false unless it was already cleared.
        return tournamentState.getCurrentTournament() == null;
    }

    /**
     * Removes all stored player parameters and team setup info, also clears internal storage so team is
     * re-loaded from server upon re-login.
     */
    public void clearInternalTeamData() {

        // Both the normal and the scout player search parameters are reset to defaults.
        saveSearchParams("", new PlayerSearchParams());
        saveSearchParams("scout_", new PlayerSearchParams());

        MyTeamHolder.getInstance().expire();
        MyTeamHolder.getInstance().clear();
        MyTeamHolder.getInstance().removePersisted();
        ChallengesHolder.getInstance().reset();
        TournamentState.getInstance().reset();
        MyPlayersHolder.getInstance().expire();

        NotificationHandler.getShownEvents().clear();

        // stop event listening
        KickItOutApplication.getInstance().getEventListener().stopListening();

        if (team != null) {

            StatisticsStorage st = new StatisticsStorage(this, team.getScenario());

            // This clears selection slots 0 to 4. It only happens when a team was loaded, because
            // the statistics storage is keyed by the team's scenario.
            for (int i = 0; i < 5; i++) {
                getSelectionStorage().removeSelectionInfo(i);
            }
            st.clearSeries("cash");
            st.clearSeries("strength");
            team = null;
        }
    }

    private void _lambda$tryToRegister$10(final String teamname, final String loginname,
                                   final String email, final String pass,
                                   final String clan, final String logo, final int teamFigure, final String captain,
                                   final String scenario, final EditText teamNameEditText,
                                   final Button registerButton) {
        // This runs off the UI thread. Every UI change in it goes through runOnUiThread or
        // handlerB.
        try {
            String actualLanguage = getResources().getConfiguration().locale.getLanguage().toLowerCase();
            String token = TeamCsvWebservice.getInstance().registerTeam(teamname.trim(),
                    loginname, email, pass, actualLanguage, clan, logo, teamFigure,
                    captain, scenario);
            // A valid token must be exactly 24 characters after trimming. The TOOMANYTEAMS check
            // below is 12 characters and can never match inside this branch, so that response goes
            // to the error path instead.
            if (token != null && token.trim().length() != 0
                    && !token.toLowerCase().startsWith("error") && token.trim().length() == 24) // ok, we got a token
            {
                if ("TOOMANYTEAMS".equals(token.trim())) {
                    runOnUiThread(() -> _lambda$tryToRegister$7(registerButton));

                } else {

                    //Remove internal team informations from old logins
                    clearInternalTeamData();

                    // save token
                    LoginTokenProvider.saveLoginToken(token);
                    saveTokenForScenario(scenario, token);

                    // start Kickit-Out activity
                    handlerB.post(() -> _lambda$tryToRegister$8(teamname));
                }
            } else {
                // check if we got a suggestion for a team name
                TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
                splitter.setString(token);
                splitter.next(); // ignore anything before first :
                token = splitter.next().toLowerCase();

                if ("nameexists".equalsIgnoreCase(token)) {
                    if (splitter.hasNext()) {
                        String suggestCmd = splitter.next().toLowerCase();
                        if ("suggest".equalsIgnoreCase(suggestCmd)) {
                            final String suggestedName = splitter.next();
                            runOnUiThread(() -> _lambda$tryToRegister$5(suggestedName, teamNameEditText, registerButton));

                        }
                    }
                } else {
                    // show error message
                    final String errorkey = token;
                    runOnUiThread(() -> _lambda$tryToRegister$6(errorkey, registerButton));
                }
            }
        } catch (Exception ex) {
            Log.e("register", "Register exception", ex);
            showConnectivityWarningUsingHandler(0);
            runOnUiThread(() -> _lambda$tryToRegister$9(registerButton));
        }
    }

    private static void _lambda$tryToRegister$4(EditText teamNameEditText, String name) {
        teamNameEditText.setText(name);
    }

    private void _lambda$tryToRegister$5(String suggestedName, EditText teamNameEditText, Button registerButton) {
        DialogTools.showTeamnameSuggestions(this, suggestedName,
                name -> _lambda$tryToRegister$4(teamNameEditText, name));

        // re-enable registration
        registerButton.setEnabled(true);
    }

    private void _lambda$tryToRegister$6(String errorkey, Button registerButton) {
        DialogTools.showWarning(this, getString("registration_error_" + errorkey));
        registerButton.setEnabled(true);
    }

    private void _lambda$tryToRegister$7(Button registerButton) {
        DialogTools.showWarning(this, getString(R.string.registration_error_toomanyteams));
        registerButton.setEnabled(true);
    }

    private void _lambda$tryToRegister$8(String teamname) {
        trackRegistration(teamname);

        startActivity(new Intent(this, KickitoutActivity.class));
        finish();
    }

    private static void _lambda$tryToRegister$9(Button registerButton) {
        // enable button again
        registerButton.setEnabled(true);
    }

    private void _lambda$update$15() {
        if (team == null) {
            // without a team only the registration and login screens may stay open
            if (!(this instanceof RegisterActivity) && !(this instanceof LoginActivity) && !connectivityProblems) {
                Log.e("KiO", "team not loaded, showing registration screen");
                startActivity(new Intent(this, RegisterActivity.class));
                finish();
            }
            return;
        }
        updateUI();
    }

    private void _lambda$updateAsync$3() {
        loadTeam();
        update();
    }

    public void clearNotification(int what) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(what);
    }

    private void _lambda$updateTeamInfosAsync$33(List infos) {
        onNotificationMessage(new Message(EventType.UPDATE_TEAM_INFOS, infos));
    }

    private void _lambda$updateTeamInfosAsync$34(boolean force, final boolean notify) {
        TeamInfoManager manager = new TeamInfoManager(gameState, tournamentState, this);
        final List infos = manager.gatherTeamInfos(team, force);
        if (notify)
            runOnUiThread(() -> _lambda$updateTeamInfosAsync$33(infos));
    }

    private boolean onIncomingMessage(Message message) {
        Log.d("KiO", "handling incoming event " + message.what);
        runOnUiThread(() -> _lambda$onIncomingMessage$2(message));
        return true;
    }

    private void saveSwitchedToAdvancedView() {
        SharedPreferences.Editor e = getSharedPreferences("KickItOutPrefs", MODE_PRIVATE).edit();
        e.putBoolean("switched_to_advanced_view", true);
        e.apply();
    }

    private boolean switchedToAdvancedView() {
        return getSharedPreferences("KickItOutPrefs", MODE_PRIVATE).getBoolean("switched_to_advanced_view", false);
    }

    private void showTutorialOverlay(int textId, int targetViewId) {
        String text = getResources().getString(textId).replace("$n", GUITools.addFontTagHighlight(getTeam().getName()));
        View target;
        // A non-positive id means no target view. A missing target falls back to a fixed default
        // view, and the overlay may still get null if that is absent too.
        if (targetViewId > 0) {
            target = root.findViewById(targetViewId);
            if (target == null) {
                // fall back to a default view
                target = root.findViewById(2131296306);
            }
            if (target != null) {
                target.startAnimation(AnimationUtils.loadAnimation(this, 2130772011));
            }
        } else {
            target = null;
        }
        Log.d("KiO", "showing tutorial: " + text);
        // only one overlay at a time
        if (tutorialOverlay != null) {
            return;
        }
        TutorialOverlay overlay = new TutorialOverlay(this, text, root, target);
        overlay.show();
        setTutorialOverlay(overlay);
    }

    /**
     * This recursively clears ImageView bitmaps in the whole view tree.
     */
    private void unbindDrawables(View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
        }
    }

    Handler handlerB = new Handler();

    public int activateCoachAction(final String coachAction, final long targetTeamId, boolean friendly) {
        try {

            // If the tutorial is waiting on the advanced training coach action button, activating
            // any coach action advances the tutorial.
            if (getTutorialManager().getNextTutorialTargetButtonIdForActivity(this) == R.id.advancedTrainingCoachActionButton) {
                getTutorialManager().doTutorialProgress();
                runOnUiThread(() -> _lambda$activateCoachAction$24());
            }


            Log.d("KiO", "activating coach action " + coachAction + " for match " + targetTeamId + (friendly ? " planned" : ""));
            // request coach action
            int result = TeamCsvWebservice.getInstance().activateCoachAction(LoginTokenProvider.get(), coachAction, targetTeamId, friendly);
            // Only a positive result means success. Coach actions are then refreshed and events
            // polled. Connectivity errors return 0.
            if (result > 0) {
                CoachActionsHolder.getInstance().get();
                pollAndHandleEventsNow();
            }
            return result;
        } catch (ConnectivityException e) {
            showConnectivityWarningUsingHandler(e.getCode());
        }
        return 0;
    }

    public void acceptOffer(final long offerId) {
        executeInBackground(() -> _lambda$acceptOffer$27(offerId));
    }

    public void addToMyClan(final long teamId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogTools.doWithProgressDialog(BaseKickitoutActivity.this, getString(R.string.general_please_wait), new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TeamCsvWebservice.getInstance().addTeamToMyClan(LoginTokenProvider.get(),
                                    getTeam().getClan(), teamId);  // get user's clan

                        } catch (ConnectivityException e) {
                            showConnectivityWarningUsingHandler(e.getCode());
                        }

                    }
                });

            }
        });
    }

    public int activatePlayer(final Player player, int avatar, String promocode) {
        // A null player returns 0. Events are polled after any server answer, whatever its value.
        if (player == null) return 0;
        try {
            Log.d("KiO", "activating player " + player.getId() + ", av=" + avatar + ", str=" + promocode);
            int result = TeamCsvWebservice.getInstance().activateEntity(LoginTokenProvider.get(), player.getId(), avatar, promocode);
            pollAndHandleEventsNow();
            return result;
        } catch (ConnectivityException e) {
            showConnectivityWarningUsingHandler(e.getCode());
        }
        return 0;

    }

    public int buyShopItem(int id, String item, long costs) {
        try {
            int ret = ShopCsvWebservice.getInstance().buyShopItem(LoginTokenProvider.get(), id);
            // After a successful purchase, the shop, inventory and team are refreshed. Analytics
            // is logged only for purchases with positive cost.
            if (ret > 0) {
                ShopHolder.getInstance().update();
                CachedInventory.getInstance().updateInventoryFromServer();
                MyTeamHolder.getInstance().expire();
                pollAndHandleEventsNow();
                // log event for buying an item
                if (costs > 0) {
                    Bundle b = new Bundle();
                    b.putString(FirebaseAnalytics.Param.ITEM_NAME, item);
                    b.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, "ICU");
                    b.putString(FirebaseAnalytics.Param.VALUE, costs + "");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY, b);
                }
            }
            return ret;
        } catch (ConnectivityException e1) {
            showConnectivityWarningUsingHandler(e1.getCode());
        }
        return 0;
    }

    public void askIfReallyActivateCrystalBall(final Player player) {
         DialogTools.showYesNoDialog(this, getString(R.string.crystalball_really),
                 v -> _lambda$askIfReallyActivateCrystalBall$48(player, v),
                 v -> _lambda$askIfReallyActivateCrystalBall$49(v));
     }

    public void askIfReallyActivateCrystalBallCareer(final Player player) {
         DialogTools.showYesNoDialog(this, getString(R.string.crystalball_really_career),
                 v -> _lambda$askIfReallyActivateCrystalBallCareer$50(player, v),
                 v -> _lambda$askIfReallyActivateCrystalBallCareer$51(v));
     }

    public void addBoostOption(final Player p, String boostType, View button) {
        button.setVisibility(View.GONE);
        InventoryEntity ie = CachedInventory.getInstance().findInventoryEntityByType("Boost", boostType);
        // The boost button stays hidden unless the inventory holds this boost and the player
        // cannot improve normally. Silver is refused from Q 60 upward. Enlightenment needs a
        // superstitious player with Q at most PLAYER_MAX_Q.
        if (ie != null && !p.canImprove()) {
            if ("silver".equalsIgnoreCase(boostType) && p.getQ() >= 60) return;
            if ("enlightenment".equalsIgnoreCase(boostType)
                    && (p.getQ() > Settings.PLAYER_MAX_Q || !p.isSuperstitious()))
                return;
            button.setVisibility(View.VISIBLE);
            final InventoryEntity fie = ie;
            button.setOnClickListener(createAnimatedClickListener(new Runnable() {
                @Override
                public void run() {
                    DialogTools.showYesNoDialog(BaseKickitoutActivity.this, getString(R.string.upgrade_really_costs, fie.getIcu()), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogTools.doWithProgressDialog(BaseKickitoutActivity.this, getString(R.string.general_please_wait),
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // This runs inside the progress dialog's runnable.
                                            // Only a positive result shows success and refreshes
                                            // the UI.
                                            int result = activateInventoryEntity(fie, p.getId(), true, "player_id", "promocode");
                                            if (result > 0) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        DialogTools.showInfo(BaseKickitoutActivity.this,
                                                                getString(R.string.upgrade_success, fie.getIcu()));
                                                        updateUI();
                                                    }
                                                });
                                            }
                                        }
                                    });
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
            }));
        }
    }

    @Deprecated
    public int calculateSpecialistRating(Vector2[] playerPositions, String tactic) {
        int cats = 0;
        int playmaker = 0;
        int headers = 0;
        int crosses = 0;
        int counterAces = 0;
        int manMarkers = 0;
        int defenders = 0;
        for (Vector2 position : playerPositions) {
            Player player = findCurrentlySetupPlayer(position);
            if (player != null) {
                int q = (int) Math.round(PlayerQCalculator.calculatePlayerGameQuality(this, player, position));
                // The keeper bonus applies only at y <= -1 and exactly x == 0, so any sideways
                // offset loses it.
                if (player.isCatSpecialist() && position.y <= -1 && position.x == 0)
                    cats += q;
                if (player.isHeaderSpecialist() && Math.abs(position.x) <= 0.3f && position.y > -1)
                    headers += q;
                if (player.isCrossingSpecialist() && position.x != 0)
                    crosses += q;
                if (player.isManToManMarkerSpecialist() && position.y < 0)
                    manMarkers += q;
                if (player.isDefender())
                    defenders += q;
                // Counter aces only count from y >= 0.25. They give full quality from y >= 0.5 and
                // half quality between those two values.
                if (player.isCounterAce() && position.y >= 0.25)
                    if (position.y >= 0.50)
                        counterAces += q;
                    else
                        counterAces += q / 2;
                // Playmakers count only in the central band -0.5 < y < 0.5. Their quality is
                // halved once for a DEF_MIDFIELD position and once more for |x| > 0.5, so both
                // together leave a quarter.
                if (player.isPlaymaker() && position.y < 0.5 && position.y > -0.5) {
                    if ("DEF_MIDFIELD".equals(player.getPlayerPosition()))
                        q /= 2;
                    if (Math.abs(position.x) > 0.5)
                        q /= 2;
                    playmaker += q;
                }
            }
        }

        int q = 50;
        q += cats;
        // Headers and crosses only pay off together: the weaker of the two sums counts, halved and
        // capped at 600. That cap is moot because the combined term below is capped at 400.
        int headersAndCrosses = Math.min(Math.min(headers, crosses) / 2, 600);
        // Man markers count only up to what 550 minus the defenders' total leaves, so a strong
        // back line reduces their value to zero. Counter aces are capped at 200. This whole sum is
        // capped at 400.
        q += Math.min(400, headersAndCrosses + Math.min(manMarkers, Math.max(0, 550 - defenders))
                + Math.min(counterAces, 200) + playmaker);
        // The score starts at 50 plus the keeper bonus plus at most 400 from the other groups,
        // then is divided by 95 and capped at 5. For example, 50 + 120 + 400 = 570 gives 570 / 95
        // = 6, which is capped to 5. Only the cats term is unbounded, so the cap matters only when
        // it is large.
        q = Math.min(5, q / 95);
        return q;
    }
}
