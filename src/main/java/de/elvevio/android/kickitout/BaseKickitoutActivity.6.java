package de.elvevio.android.kickitout;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import androidx.core.view.z_2;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.GameState;
import de.elvevio.android.kickitout.game.TournamentFilter;
import de.elvevio.android.kickitout.game.TournamentState;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.Match;
import de.elvevio.android.kickitout.model.PlayerSearchParams;
import de.elvevio.android.kickitout.model.Scenario;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.model.Tournament;
import de.elvevio.android.kickitout.ui.TutorialOverlay;
import de.elvevio.android.kickitout.webservice.EventsCsvWebService;
import de.elvevio.android.kickitout.webservice.PlayerCsvWebservice;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.transport.ConnectivityException;
import java.util.List;
import java.util.Locale;

/**
 * Shared base for the app's screens: themed content setup, settings stored in "KickItOutPrefs",
 * server calls that turn ConnectivityException into a warning, and navigation helpers. List items
 * clicked in setListAdapter are delivered to this activity's onItemClick.
 */
public abstract class BaseKickitoutActivity extends androidx.fragment.app.e_2 implements AdapterView.OnItemClickListener {

    protected View root;
    protected float scale;
    Handler handlerB = new Handler();
    private OnChatMessageListener onChatMessageListener;
    private TutorialOverlay tutorialOverlay;
    protected Team team;
    protected final TournamentState tournamentState = TournamentState.getInstance();

    /**
     * Picks the tournament to resume from the running ones and returns whether one is now current.
     * A tournament left recently is skipped entirely, so it can neither clear nor set the current
     * one.
     */
    public boolean rejoinTournament() {
        List<Tournament> runningTournaments = getMyRunningTournaments();
        for (Tournament t : runningTournaments) {
            if (t != null && !tournamentState.isTournamentLeftRecently(t.getId())) {
                // A cancelled tournament clears the current tournament even if an earlier loop
                // pass had set one, so the order of the list matters.
                if (t.isCancelled()) {
                    Log.d("KiO", "leaving cancelled tournament: " + t.getId());
                    tournamentState.setCurrentTournament(null);
                } else if (runningTournaments.size() == 1 || (t.getTeamCount() == 16 && !t.isKO()))
                {
                    Log.d("KiO", "rejoining tournament: " + t.getId());
                    tournamentState.setCurrentTournament(t);
                }
            }
        }
        Log.i("KiO", "running tournaments " + runningTournaments.size());
        // An empty result leaves the previously stored running list untouched instead of clearing
        // it.
        if (!runningTournaments.isEmpty()) {
            tournamentState.setMyRunningTournaments(runningTournaments);
        }
        // The current tournament may also come from earlier state, because nothing here clears it
        // when no tournament matches.
        return tournamentState.getCurrentTournament() != null;
    }

    protected void removeMessage(long id) {
        try {
            EventsCsvWebService.getInstance().removeMessage(LoginTokenProvider.get(), id);
        } catch (ConnectivityException e) {
            showConnectivityWarningUsingHandler(e.getCode());
        }
    }

    public boolean resendPassword(String teamname) {
        Log.d("KiO", "password send to email for team " + teamname);
        // Only an exact, case-sensitive "ok" counts as success. Any other reply, including null,
        // gives false.
        return "ok".equals(TeamCsvWebservice.getInstance().sendPasswordToEmail("", "",
                teamname));
    }

    public void saveDefaultLounge(SharedPreferences settings, int lounge) {
        SharedPreferences.Editor ed = settings.edit();
        ed.putInt("default_lounge", lounge);
        ed.apply();
    }

    public void saveDefaultSort(SharedPreferences settings, String sort) {
        SharedPreferences.Editor ed = settings.edit();
        ed.putString("default_sort", sort);
        ed.apply();
    }

    public void saveMainScreenMode(SharedPreferences settings, int mode) {
        SharedPreferences.Editor ed = settings.edit();
        ed.putInt("mainscreen_mode", mode);
        ed.apply();

    }

    public void saveMainScreenPage(SharedPreferences settings, int currentFragmentIndex) {
        SharedPreferences.Editor ed = settings.edit();
        ed.putInt("MAINSCREEN_PAGE", currentFragmentIndex);
        ed.apply();
    }

    public void saveScenarioScore(Scenario scenario, int score) {
        // The stored score is replaced only when it is strictly higher; an equal score writes
        // nothing.
        int oldHighscore = getScenarioScore(scenario.getId());
        if (score > oldHighscore) {
            Log.i("KiO", "new highscore for scenario " + scenario.getId() + ": " +
                    score);
            setIntSetting("scenario_score_" + scenario.getId(), score);
        }
    }

    /**
     * Every key is prefixed with pref, so separate search screens keep separate parameter sets.
     * The same prefix must be used when reading them back.
     */
    public void saveSearchParams(String pref, PlayerSearchParams psp) {
        SharedPreferences settings = getSharedPreferences("KickItOutPrefs", 0);
        SharedPreferences.Editor ed = settings.edit();
        ed.putInt(pref + "tlist_min", psp.minQ);
        ed.putInt(pref + "tlist_max", psp.maxQ);
        ed.putString(pref + "TRANSFERLIST_POSITION", psp.position);
        ed.putString(pref + "TRANSFERLIST_SPECIALIST", psp.specialist);
        ed.putString(pref + "TRANSFERLIST_FEET", psp.feet);
        ed.putString(pref + "TRANSFERLIST_COUNTRY", psp.country);
        ed.putInt(pref + "tlist_min_age", psp.minAge);
        ed.putInt(pref + "tlist_max_age", psp.maxAge);
        ed.putLong(pref + "tlist_min_fee", psp.minFee);
        ed.putLong(pref + "tlist_max_fee", psp.maxFee);
        ed.putInt(pref + "tlist_plussigns", psp.plussigns);
        ed.putBoolean(pref + "SEARCHPARAM_ALLOWANY", psp.allowAnyPosition);
        ed.apply();
    }

    protected void saveSwitchedAdvancedViewSetting() {
        SharedPreferences settings = getSharedPreferences("KickItOutPrefs", 0);
        SharedPreferences.Editor ed = settings.edit();
        ed.putBoolean("switched_to_advanced_view", true);
        ed.apply();
    }

    public boolean saveTeamSetting(String key, String val) {
        try {
            // Case-insensitive "ok" counts as success. A connectivity failure shows the warning
            // and reports false.
            return "ok".equalsIgnoreCase(TeamCsvWebservice.getInstance().saveTeamSetting(LoginTokenProvider.get(), key, val));
        } catch (ConnectivityException e) {
            showConnectivityWarningUsingHandler(e.getCode());
            return false;
        }
    }

    public void saveTicketPrices(int price3, int price4) {
        // The cached stadium is updated before the server call. If the call fails, the cache keeps
        // the new prices until the next inventory refresh.
        InventoryEntity stadium = CachedInventory.getInstance().findStadium();
        stadium.put("opt3", Integer.toString(price3));
        stadium.put("opt4", Integer.toString(price4));

        try {
            TeamCsvWebservice.getInstance().setTicketPrices(LoginTokenProvider.get(), price3, price4);
            CachedInventory.getInstance().updateInventoryFromServer();
        } catch (ConnectivityException e) {
            showConnectivityWarningUsingHandler(e.getCode());
        }
    }

    protected void saveTokenForScenario(String scenario_name, String token) {
        setStringSetting("token_" + scenario_name, token);
    }

    public int scale(float f) {
        return Math.round(scale * f);
    }

    public void sendGenericMessage(long userId, String message, String subject) {
        Runnable runnable = () -> _lambda$sendGenericMessage$16(userId, message, subject);

        executeInBackground(runnable);
    }

    public boolean sendOfferForPlayer(long playerId, int rounds, long offer, long loan_fee,
                                      String dateLimit) {
        try {
            // No offer is sent when it exceeds the team's cash; the method then returns false
            // without any warning.
            if (this.team.getCash() >= offer) {
                return PlayerCsvWebservice.getInstance()
                        .placeOfferForPlayer(LoginTokenProvider.get(), playerId, rounds, offer,
                                this.team.getId(), this.team.getName(), loan_fee,
                                dateLimit);
            }

        } catch (ConnectivityException e) {
            showConnectivityWarningUsingHandler(e.getCode());
        }
        return false;
    }

    public void sendPing() {
        Runnable runnable = () -> _lambda$sendPing$17();
        executeInBackground(runnable);
    }

    public void setBooleanSetting(String key, boolean value) {
        SharedPreferences settings = getSharedPreferences("KickItOutPrefs", 0);
        SharedPreferences.Editor ed = settings.edit();
        ed.putBoolean(key, value);
        // This uses commit, which writes synchronously and blocks until stored, unlike the apply
        // calls in the save* helpers above.
        ed.commit();
    }

    /**
     * The theme must be set before inflating so the layout picks up the kio5 or kio2 styles. The
     * dialog theme is switched alongside so dialogs match.
     */
    public void setContentView(int layout) {
        if (getBooleanSetting("DESIGN_KIO5")) {
            setTheme(R.style.fixed_kio5_styles);
            DialogTools.DLG_THEME = R.style.dialog_kio5;
        } else {
            setTheme(R.style.fixed_kio2_styles);
            DialogTools.DLG_THEME = R.style.dialog_kio2;
        }
        // These colours are resolved once and kept in static fields. Zero means not yet resolved,
        // so the theme in effect at the first call decides them for the rest of the process.
        if (GUITools.KIO_TEXTCOLOR_HIGHLIGHT_INT == 0) {
            final TypedValue typedValue = new TypedValue();
            final Resources.Theme currentTheme = getTheme();
            if (currentTheme.resolveAttribute(R.attr.textColorHighlightKio, typedValue, true)) {
                GUITools.KIO_TEXTCOLOR_HIGHLIGHT_INT = KickItOutApplication.getInstance().getResources()
                        .getColor(typedValue.resourceId);
            }
        }
        if (GUITools.KIO_TEXTCOLOR_INT == 0) {
            final TypedValue typedValue = new TypedValue();
            final Resources.Theme currentTheme = getTheme();
            if (currentTheme.resolveAttribute(R.attr.textColorKio, typedValue, true)) {
                GUITools.KIO_TEXTCOLOR_INT = KickItOutApplication.getInstance().getResources()
                        .getColor(typedValue.resourceId);
            }
        }
        if (GUITools.KIO_TEXTCOLOR_BUTTON_INT == 0) {
            final TypedValue typedValue = new TypedValue();
            final Resources.Theme currentTheme = getTheme();
            if (currentTheme.resolveAttribute(R.attr.textColorButtonKio, typedValue, true)) {
                GUITools.KIO_TEXTCOLOR_BUTTON_INT = KickItOutApplication.getInstance().getResources()
                        .getColor(typedValue.resourceId);
            }
        }


        try {
            root = getLayoutInflater().inflate(layout, null);
        } catch (Resources.NotFoundException e) {
            // A missing resource is reported with the current language and the screen is left
            // without content. There is no retry, since inflating again would fail the same way.
            com.google.firebase.crashlytics.a_2.b().e("could not inflate layout due to NotFoundException, lang is " + Locale.getDefault().getLanguage());
            com.google.firebase.crashlytics.a_2.b().f(e);
            return;
        } catch (Exception e) {
            Log.e("KiO", "could not inflate layout due to exception, trying again after gc", e);
            // free memory and retry once
            System.gc();
            // The retry is not guarded, so a second failure propagates to the caller.
            root = getLayoutInflater().inflate(layout, null);

        }
        super.setContentView(root);
        // The insets listener is attached after the root is set as the content view.
        z_2.L(root, (v, insets) -> _lambda$setContentView$1(v, insets));
        GUITools.setTypefaceByTag(root);

        View back = findViewById(R.id.backButton);
        if (back != null) {
            bindAnimatedButton(back, new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        View help = findViewById(R.id.helpButton);
        if (help != null) {
            // The help key is derived from the class name: for example, a class MatchActivity in
            // this package gives "help_match".
            String idLayoutHelp = this.getClass().getName().replace(this.getClass().getPackage().getName(), "").replace(
                    "Activity", "").replace(".", "").toLowerCase();
            String idStringHelp = "help_" + idLayoutHelp;
            // check directly if there is a help string resource available
            // to decide about showing the button
            String tempIdStringHelp = getStringDef(idStringHelp, "");
            // The button is hidden when no help string exists for the key, checked by its default
            // value coming back empty.
            if (TextUtils.isEmpty(tempIdStringHelp)) {
                help.setVisibility(View.GONE);
            } else {
                final String helpText = tempIdStringHelp;
                help.setOnClickListener(createAnimatedClickListener(new Runnable() {
                    @Override
                    public void run() {
                        String subject = getString(R.string.video_help);
                        TextView tTitle = (TextView) findViewById(R.id.title);
                        if (tTitle != null) {
                            subject += ": " + tTitle.getText();
                        }
                        // This guard is redundant at this point, because an empty text already hid
                        // the button.
                        if (!TextUtils.isEmpty(helpText)) {
                            DialogTools.showSecretaryDialog(BaseKickitoutActivity.this, subject, helpText);
                        }
                    }
                }));
            }
        }


        View menu = findViewById(R.id.menuButton);
        if (menu != null) {
            menu.setOnClickListener(createAnimatedClickListener(new Runnable() {
                @Override
                public void run() {
                    DialogTools.showMainMenuPopup(BaseKickitoutActivity.this);
                }
            }));
        }
    }

    public void setIntSetting(String key, int value) {
        SharedPreferences settings = getSharedPreferences("KickItOutPrefs", 0);
        SharedPreferences.Editor ed = settings.edit();
        ed.putInt(key, value);
        ed.commit();
    }

    protected void setListAdapter(ListAdapter adapter) {
        ListView lv = (ListView) this.findViewById(R.id.list);
        if (lv != null) {
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(this);
        } else {
            Log.e("KickItOut", "no list found for activity " + getClass().getName());
        }
    }

    public void setOnChatMessageListener(OnChatMessageListener onChatMessageListener) {
        this.onChatMessageListener = onChatMessageListener;
    }

    public void setStringSetting(String key, String val) {
        SharedPreferences settings = getSharedPreferences("KickItOutPrefs", 0);
        SharedPreferences.Editor ed = settings.edit();
        ed.putString(key, val);
        ed.commit();
    }

    public void setTutorialOverlay(TutorialOverlay tutorialOverlay) {
        this.tutorialOverlay = tutorialOverlay;
    }

    public void setWithSound(boolean b) {
        SharedPreferences settings = getSharedPreferences("KickItOutPrefs", 0);
        SharedPreferences.Editor ed = settings.edit();
        ed.putBoolean("SOUND", b);
        ed.commit();
    }

    public void showBuddyChat(final long buddyId, final String teamname) {
        GameState.getInstance().clearNewChatMessageNotification(Long.toString(buddyId));

        updateTeamInfosAsync(false, true, true);

        DialogTools.showChatDialog(BaseKickitoutActivity.this, teamname, "" + buddyId, false, true, false);
    }

    public void showConnectivityWarningUsingHandler(final int errorCode) {
        // Error code 502 returns to the first screen instead of showing a warning. Other codes are
        // posted to the main thread, so this method may be called from background threads.
        if (errorCode == 502) {
            goToFirstActivity();
        } else {
            handlerB.post(() -> _lambda$showConnectivityWarningUsingHandler$22());
        }
    }

    protected void showFireworksToast() {
        DialogTools.showFireworksToast(this);
    }

    protected void showHelp(String message) {
        String subject = getString(R.string.video_help);
        TextView tTitle = (TextView) findViewById(R.id.title);
        if (tTitle != null) {
            subject += ": " + tTitle.getText();
        }
        if (!TextUtils.isEmpty(message)) {
            DialogTools.showSecretaryDialog(this, subject, message);
        }
    }

    public void showHighestResults(final View dialogView) {
        // Each pair fills a home and an away container (true and false) with one match for the
        // given ranking key.
        updateLastMatches((ViewGroup) dialogView.findViewById(2131296486), 1, 0, true,
                "all_highwin");
        updateLastMatches((ViewGroup) dialogView.findViewById(2131296485), 1, 0,
                false, "all_highwin");
        updateLastMatches((ViewGroup) dialogView.findViewById(2131296482), 1, 0,
                true, "all_highloss");
        updateLastMatches((ViewGroup) dialogView.findViewById(2131296481), 1, 0,
                false, "all_highloss");
        updateLastMatches((ViewGroup) dialogView.findViewById(2131296488), 1, 0,
                true, "league" + "_" + "highwin");
        updateLastMatches((ViewGroup) dialogView.findViewById(2131296487), 1, 0,
                false, "league" + "_" + "highwin");
        updateLastMatches((ViewGroup) dialogView.findViewById(2131296484), 1, 0,
                true, "league" + "_" + "highloss");
        updateLastMatches((ViewGroup) dialogView.findViewById(2131296483), 1, 0,
                false, "league" + "_" + "highloss");
    }

    public void showLastMatches(final View dialog) {
        // This shows up to 100 recent matches with no side or ranking filter.
        updateLastMatches((ViewGroup) dialog.findViewById(R.id.content), 100, 0,
                null, null);
    }

    public void showLastWonTournaments(final View layout) {
        layout.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        executeInBackground(() -> _lambda$showLastWonTournaments$43(layout));
    }

    public void showLeague(final int leagueId, final int division) {
        Intent intent = new Intent(this, LeaguesActivity.class);
        intent.putExtra("id", leagueId);
        intent.putExtra("division", division);
        startActivity(intent);
    }

    public void showLeagueCup(int leagueId, int division) {
        Intent intent = new Intent(this, LeaguesActivity.class);
        intent.putExtra("id", leagueId);
        intent.putExtra("division", division);
        intent.putExtra("leaguecup", 1);
        startActivity(intent);
    }

    protected void showMatch(Match match) {
        showMatch(match.getId(), false);
    }

    public void showMyLeagues(final View layout, int leagueId, int division) {
        layout.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        executeInBackground(() -> _lambda$showMyLeagues$45(leagueId, division, layout));
    }

    public void showOtherTeam(final long teamId) {
        // The short delay lets the click animation play before the new screen opens. The team id
        // is narrowed to int, so ids beyond the int range would wrap.
        handlerB.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(BaseKickitoutActivity.this, OtherTeamActivity.class);
                i.putExtra("teamId", (int) teamId);
                startActivity(i);
            }
        }, 200);
    }

    public void showPlayerDetail(final int playerId) {
        handlerB.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(BaseKickitoutActivity.this, PlayerDetailActivity.class);
                i.setAction(PlayerDetailActivity.PlayerDetailMode.PLM_VIEW.name());
                i.putExtra("playerId", playerId);
                startActivity(i);
            }
        }, 10);
    }

    public void showSpecialTournaments(final View layout, final TournamentFilter tf, final int content) {
        layout.findViewById(R.id.progress).setVisibility(View.VISIBLE);

        TextView txtInfo = (TextView) layout.findViewById(R.id.txtInfo);
        if (txtInfo != null) {
            // "$m" in the template is replaced by content; for example, 5 turns "$m tournaments"
            // into "5 tournaments".
            txtInfo.setText(getString(R.string.txt_tournament_number).replace("$m", Integer.toString(content)));
        }

        executeInBackground(() -> _lambda$showSpecialTournaments$41(content, tf, layout));
    }
}
