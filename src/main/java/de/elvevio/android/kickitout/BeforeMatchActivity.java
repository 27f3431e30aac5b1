/*
 * Drives the pre-match screen for the current match, showing both teams, flags, stadium, pairing
 * history, a countdown and buttons to edit the squad, run pre-game actions, open the inventory or
 * declare ready. update() refreshes the match and ends the screen once the match is gone or
 * played, and updateUI()/updateUIPartly() then render that state. Incoming events are filtered: a
 * fixed set goes to the base class and any other event is re-queued after a second. Declaring
 * ready hides the controls, notifies the server in the background and may reveal a slot machine
 * once per match. waitingForOpponent ties the slot machine to the match-result event so a running
 * spin can finish first.
 */
package de.elvevio.android.kickitout;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import de.elvevio.android.kickitout.adapter.CoachActionAdapter;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.EventType;
import de.elvevio.android.kickitout.game.GameState;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.Match;
import de.elvevio.android.kickitout.model.MatchPairingStats;
import de.elvevio.android.kickitout.model.Message;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.ui.CoachActionViewProvider;
import de.elvevio.android.kickitout.view.EmblemView;
import de.elvevio.android.kickitout.view.SlotmachineView;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.tools.SimpleAnimationListener;
import de.elvevio.android.transport.ConnectivityException;

import java.util.List;

public class BeforeMatchActivity extends BaseKickitoutActivity {

  /**
   * Set by showSetupWarning and not cleared in this class; while true, the countdown text is
   * prefixed with the invalid-squad warning.
   */
  private boolean squad_invalid;
  private SlotmachineView slotmachineView;
  /**
   * Looked up again on every update(); null means the player owns no slot machine, so declaring
   * ready never reveals it.
   */
  private InventoryEntity slotmachineIE;
  /**
   * True from onCreate until the match result arrives or stopCountdown runs; while true, taps
   * start a spin, and once false a finished spin hides the machine.
   */
  private boolean waitingForOpponent;
  private int usedPrematchActions;
  /**
   * Fetched once in update() while still null, then kept for the life of this activity.
   */
  private MatchPairingStats stats = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Integer matchId = null;
    Intent intent = getIntent();
    if (intent != null && intent.getExtras() != null) {
      matchId = ((Integer) intent.getExtras().get("matchId"));
    }

    squad_invalid = false;
    waitingForOpponent = true;
    setContentView(R.layout.beforematch);

    // Three buttons open other screens, and the ready button runs declareReadyRunnable instead.
    bindAnimatedButton(R.id.squadButton, SetupSquadActivity.class);
    bindAnimatedButton(R.id.preGameActionsButton, StadiumActivity.class);
    bindAnimatedButton(R.id.optionsButton, InventoryActivity.class);
    bindAnimatedButton(R.id.declareReadyButton, declareReadyRunnable);

    // Stays hidden until updateUIPartly shows it for the home team that has not yet declared
    // ready.
    hideView(R.id.preGameActionsButton);

    slotmachineView = (SlotmachineView) findViewById(R.id.slotmachineView);
    // Draws the slot machine surface above the rest of the window; it stays GONE until
    // declareReadyRunnable reveals it.
    slotmachineView.setZOrderOnTop(true);
    slotmachineView.setVisibility(View.GONE);
    // Taps after the match result has arrived are ignored, so no new spin can start once the match
    // is decided.
    slotmachineView.setOnClickListener((v) -> {
      if (waitingForOpponent) {
        slotmachineView.start();
      }
    });
    // The finished callback is wrapped in runOnUiThread because it touches views and starts
    // animations.
    slotmachineView.setFinishedListener((prizeId) -> runOnUiThread(() -> {

        // A null prizeId means the spin won nothing; a prize is redeemed with the slot machine
        // item off the UI thread, then events are polled at once so the reward shows without
        // waiting for the next poll.
        if (prizeId != null) {
          showFireworksToast();
          executeInBackground(() -> {
              activateInventoryEntity(slotmachineIE, 0, false, prizeId);
              pollAndHandleEventsNow();
            });
        }
        // Covers the case where the match result came in during the spin: the machine is hidden
        // only now that the spin has ended.
        if (!waitingForOpponent) {
          hideSlotmachine();
        }
      }));
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Log.d("KiO", "BMA onDestroy");
    if (slotmachineView != null) {
      slotmachineView.cleanup();
    }
  }

  @Override
  protected void onNotificationMessage(Message message) {
    if (message.what == EventType.GOTO_MATCH_RESULT) {
      Log.i("KiO", "matchresult event");
      waitingForOpponent = false;
      
      // A running spin is not cut off: the result event is pushed back by 1000 ms, the controls
      // are hidden and the machine is blocked. The return skips the base handling, so navigation
      // happens on a later delivery once isRunning() is false.
      if (slotmachineView.isRunning()) {
        Log.i("KiO", "slotmachine is running, delaying event and stopping slotmachine...");
        delayMessage(message, 1000);
        stopCountdown();
        slotmachineView.block();
        return;
      } else {
        hideSlotmachine();
      }
    } else if (message.what == EventType.OTHER_TEAMS_CACHE_UPDATED) {
      updateUIPartly();
    } else if (message.what == EventType.UPDATE_TEAM_INFOS) {
      // The payload is used as a raw List and stored in the inherited teamInfos before the team
      // display is refreshed.
      teamInfos = (List) message.obj;
      updateTeamInfos();
    }

    // Only these events reach the base class. GOTO_BEFORE_MATCH is accepted but swallowed, since
    // this screen is already showing. Every other event is re-queued with a 1000 ms delay and
    // keeps cycling while this screen handles messages.
    if (message.what == EventType.GOTO_MATCH_RESULT || message.what == EventType.COACH_ACTION
        || message.what == EventType.CONSUMED_ENERGYDRINK || message.what == EventType.NEW_ITEM_EXT
        || message.what == EventType.MATCH_PLAYER_Q_EXCEEDED
        || message.what == EventType.OTHER_TEAMS_CACHE_UPDATED
        || message.what == EventType.REFRESH_PLAYERS || message.what == EventType.UPDATE_TEAM_INFOS
        || message.what == EventType.GOTO_BEFORE_MATCH) {
      if (message.what != EventType.GOTO_BEFORE_MATCH) {
        super.onNotificationMessage(message);
      }
    } else {
      Log.v("KiO", "enqueing message " + message.what + " again...");
      delayMessage(message, 1000);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    vanishView(R.id.menuTabBeforeMatch);
  }

  /**
   * The view becomes INVISIBLE only when the slide-out ends, so the animation plays on a visible
   * view and the machine keeps its layout space afterwards.
   */
  private void hideSlotmachine() {
    Animation anim = AnimationUtils.loadAnimation(this, R.anim.slideout);
    Animation.AnimationListener animlistener = new SimpleAnimationListener() {
      @Override
      public void onAnimationEnd(Animation animation) {
        slotmachineView.setVisibility(View.INVISIBLE);
      }
    };
    anim.setAnimationListener(animlistener);
    slotmachineView.startAnimation(anim);
  }

  /**
   * Used when the result arrives mid-spin: the header switches to the "vs" text and all four
   * action buttons are hidden so nothing else can be started.
   */
  private void stopCountdown() {
    waitingForOpponent = false;
    ((TextView) findViewById(R.id.screenName)).setText(getResources().getString(R.string.vs));
    hideView(R.id.declareReadyButton);
    hideView(R.id.squadButton);
    hideView(R.id.preGameActionsButton);
    hideView(R.id.optionsButton);
  }

  /**
   * Returns early without a current match or own team, and again after the title if either team
   * cannot be resolved; everything else is redrawn on each call.
   */
  private void updateUIPartly() {
    Match m = gameState.getCurrentMatch();
    if (m == null)
      return;
    if (team == null)
      return;

    String matchCaption = "???";

    TextView titleCaption = (TextView) findViewById(R.id.title);

    // League matches of type "P" use the repr caption and others the league caption, both followed
    // by the round, so round 5 gives "<caption> #5". If a non-league, non-friendly match has no
    // current tournament, the title is left as it was.
    if (m.isLeague()) {
      if ("P".equals(m.getMatchType())) {
        matchCaption = getResources().getString(R.string.repr_match);
        matchCaption = matchCaption + " #" + Integer.toString(m.getRound());
        titleCaption.setText(matchCaption);
      } else {
        matchCaption = getResources().getString(R.string.league_match);
        matchCaption = matchCaption + " #" + Integer.toString(m.getRound());
        titleCaption.setText(matchCaption);
      }
    } else if (m.isFriendly()) {
      titleCaption.setText(getResources().getText(R.string.rematch));
    } else {
      if (tournamentState.getCurrentTournament() != null) {
        titleCaption.setText(tournamentState.getCurrentTournament().getName() + " "
            + GUITools.getTournamentRoundName(this,
                tournamentState.countMatchesInCurrentTournamentRound(m.getRound()), m.getRound(),
                tournamentState.getCurrentTournament().isKO()
                    || tournamentState.getCurrentTournament().isKORematch(),
                false, tournamentState.getCurrentTournament().isKORematch()));
      }
    }

    Team t1 = getTeam1(m);
    Team t2 = getTeam2(m);
    String pairingInfo = getPairingInfo(m);
    if (t1 == null || t2 == null)
      return;

    // Home means our team is team1. Pre-game actions need both home and not-ready; the squad,
    // options and ready buttons depend only on the ready flag.
    boolean homeGame = (t1.getId() == team.getId());
    boolean declareReady = gameState.isDeclaredReady(m.getId());
    if (homeGame && !declareReady) {
      showView(R.id.preGameActionsButton);
    } else {
      hideView(R.id.preGameActionsButton);
    }
    if (!declareReady) {
      showView(R.id.declareReadyButton);
    } else {
      hideView(R.id.declareReadyButton);
    }
    if (!declareReady) {
      showView(R.id.squadButton);
    } else {
      hideView(R.id.squadButton);
    }
    if (!declareReady) {
      showView(R.id.optionsButton);
    } else {
      hideView(R.id.optionsButton);
    }

    ((TextView) findViewById(R.id.team1Name)).setText(t1.getName());
    ((TextView) findViewById(R.id.team2Name)).setText(t2.getName());

    initEmblemWithTeam(t1, (EmblemView) findViewById(R.id.team1Emblem), true);
    initEmblemWithTeam(t2, (EmblemView) findViewById(R.id.team2Emblem), true);

    ImageView team1Flag = (ImageView) findViewById(R.id.team1Flag);
    String cc1 = t1.get("countryCode");
    if (cc1 != null) {
      // The flag drawable is looked up by a name equal to the country code; getIdentifier returns
      // 0 when none exists, and the image is then left unchanged.
      int flagId = getResources().getIdentifier(cc1, "drawable", getClass().getPackage().getName());
      if (flagId > 0) {
        team1Flag.setImageResource(flagId);
      }
    }

    ImageView team2Flag = (ImageView) findViewById(R.id.team2Flag);
    String cc2 = t2.get("countryCode");
    if (cc2 != null) {
      int flagId = getResources().getIdentifier(cc2, "drawable", getClass().getPackage().getName());
      if (flagId > 0) {
        team2Flag.setImageResource(flagId);
      }
    }

    ((TextView) findViewById(R.id.matchCaption))
        .setText(getResources().getText(R.string.pairing) + ": " + pairingInfo);

    TextView team1Q = ((TextView) findViewById(R.id.team1Q));
    team1Q.setText(getTeam1Q(m));
    TextView team2Q = ((TextView) findViewById(R.id.team2Q));
    team2Q.setText(getTeam2Q(m));

    // In Kng mode the coach name views are removed; otherwise each team's prestige and computed
    // level are shown.
    if (isKng()) {
      vanishView(R.id.coach1Name); 
      vanishView(R.id.coach2Name);
    } else {
      ((TextView) findViewById(R.id.prestige1)).setText(
          "(" + getTeam1(m).get("prestige") + ")");
      ((TextView) findViewById(R.id.prestige2)).setText(
          "(" + getTeam2(m).get("prestige") + ")");
      ((TextView) findViewById(R.id.level1)).setText(Integer.toString(getTeam1(m).calcLevel()));
      ((TextView) findViewById(R.id.level2)).setText(Integer.toString(getTeam2(m).calcLevel()));
    }

    TextView matchStats = ((TextView) findViewById(R.id.statistics));
    matchStats.setVisibility(View.GONE);

    // History needs the Archivist item or Kng mode and at least one earlier match. The counts come
    // from getHistory(team1, team2), so wins and losses are swapped for the away side: 3 wins and
    // 1 loss stored read as 1 won and 3 lost when we are team2.
    if (CachedInventory.getInstance().hasArchivist() || isKng()) {
      if (stats != null && stats.getMatchesCount() > 0) {
        int won = stats.getWinCount();
        int lose = stats.getLostCount();
        if (!homeGame) {
          won = lose;
          lose = stats.getWinCount();
        }
        matchStats.setText(
            getResources().getString(R.string.stats_matches) + ": " + stats.getMatchesCount() + " "
                + getResources().getString(R.string.matches) + ", " + won + " "
                + getResources().getString(R.string.won) + ", " + stats.getRemisCount() + " "
                + getResources().getString(R.string.remis) + ", " + lose + " "
                + getResources().getString(R.string.lost));
        matchStats.setVisibility(View.VISIBLE);

      }
    }

    ImageView stadiumImage = ((ImageView) findViewById(R.id.stadiumImage));
    stadiumImage.setImageDrawable(getBitmapDrawable("bg_" + t1.getStadiumType()));

    TextView stadiumNameTextView = ((TextView) findViewById(R.id.stadiumName));
    String stadiumName = t1.getStadiumName();
    // A name made of "stadium_" plus one character, nine characters in all, is replaced by the
    // localized stadium type name. The type is appended in parentheses only when it differs from
    // the shown name, e.g. "Arena" with type "Bowl" gives "Arena (Bowl)", while a replaced name
    // gets no suffix.
    if (stadiumName.toLowerCase().startsWith("stadium_")) {
      if (stadiumName.length() == 9) {
        stadiumName = getString(t1.getStadiumType());
      }
    }
    String stadiumTypeName = getString(t1.getStadiumType());

    if (!stadiumTypeName.equals(stadiumName)) {
      stadiumTypeName = " (" + stadiumTypeName + ")";
    } else {
      stadiumTypeName = "";
    }
    stadiumNameTextView.setText(stadiumName + stadiumTypeName);

    TextView fields = ((TextView) findViewById(R.id.communities));
    fields.setText(t1.get("stadiumSize"));
  }

  /**
   * Called when the squad setup fails validation: the toast appears once, but the flag keeps the
   * warning in the countdown text on every later refresh.
   */
  protected void showSetupWarning() {
    Toast toast = Toast.makeText(this, R.string.squad_invalid, Toast.LENGTH_SHORT);
    toast.show();

    squad_invalid = true;
  }

  @Override
  protected void update() {
    Match sm = null;
    // On a connectivity error sm stays null without finishing the activity; the warning is shown
    // and the rest of update() still runs on cached data.
    try {
      sm = updateCurrentMatch();
      // The screen closes when there is no match or it has been played. History is requested only
      // while stats is null, so a null result is retried on the next update.
      if (sm == null || sm.isPlayed()) {
        Log.d("KiO", "finishing beforematch, currentmatch is " + (sm == null ? "null" : "played"));
        finish();
      } else if (stats == null) {
        stats = getHistory(sm.getTeam1Id(), sm.getTeam2Id());
      }
    } catch (ConnectivityException e) {
      showConnectivityWarningUsingHandler(e.getCode());
    }
    
    slotmachineIE = CachedInventory.getInstance().findInventoryEntityByType("Slotmachine");
    
    // The refresh of team infos and the base update run after the match check, even when finish()
    // has just been called.
    updateTeamInfosAsync(true, true, false);
    super.update();
  }

  @Override
  public void updateCurrentMatchIcon() {
    super.updateCurrentMatchIcon();
    GameState gs = GameState.getInstance();
    Match m = gs.getCurrentMatch();

    View currentMatchIcon = findViewById(R.id.menuTabResult);
    View countDownButton = currentMatchIcon.findViewById(R.id.menuTabBeforeMatch);
    TextView countDownText = (TextView) findViewById(R.id.screenName);

    // For an unplayed match the progress bar is set to the remaining seconds, and the text caps at
    // ">100": 42 shows "42" and 150 shows ">100".
    if (m != null && !m.isPlayed()) {
      countDownButton.setVisibility(View.VISIBLE);
      int sec = m.getCountdownSeconds();
      CircularProgressBar c = (CircularProgressBar) currentMatchIcon
          .findViewById(R.id.countDownProgress);
      String countDownTime = sec <= 100 ? Integer.toString(sec) : ">100";

      if (c != null) {
        c.setProgressBarColor(androidx.core.content.ContextCompat.getColor(this,
            R.color.bloody));
        c.setProgress(sec);
        // The countdown tab is bound to reopen this screen only when the progress bar exists in
        // the layout.
        bindActivity(findViewById(R.id.menuTabBeforeMatch), BeforeMatchActivity.class);
      }

      String message = "";
      if (squad_invalid) {
        message += getResources().getString(R.string.squad_invalid) + " - ";
      }
      countDownText.setText(message + getResources().getString(R.string.new_match_in) + ": "
          + countDownTime + " " + getResources().getString(R.string.rounds));
    } else {
      countDownButton.setVisibility(View.GONE);
    }
  }

  @Override
  protected void updateUI() {
    GUITools.playRollDownAnim(this, findViewById(R.id.headerTacho));
    updateUIPartly();
    ((TextView) findViewById(R.id.screenName)).setText("");

    showView(R.id.menuTabBeforeMatch);
    TextView tiredPlayersWarning = ((TextView) findViewById(R.id.tiredplayers));
    tiredPlayersWarning.setVisibility(isTiredPlayerSetup() ? View.VISIBLE : View.GONE);

    Match m = gameState.getCurrentMatch();
    // finish() does not stop this method; the later null checks on m keep the coach list from
    // being built without a match.
    if (m == null) {
      Log.d("KiO", "no match currently...");
      finish();
    }

    // In Kng mode with an unplayed match and a coach item, the number of pre-match coach actions
    // comes from the coach's "opt3" value. The actions are fetched off the UI thread and handed to
    // the adapter on the UI thread.
    if (isKng() && m != null && !m.isPlayed()) {
      InventoryEntity coach = CachedInventory.getInstance().findInventoryEntityByType("Coach");
      if (coach != null) {
        final int totalCountActions =
            CoachActionViewProvider.availablePrematchActions(coach.get("opt3"));
        final CoachActionAdapter adapter = new CoachActionAdapter(this, R.layout.prematchcoach_item);
        adapter.setTotalNumberOfAvailableActions(totalCountActions);
        adapter.setCoach(coach);
        adapter.setMatchId(m.getId());

        final ListView listView = (ListView) findViewById(R.id.coachList);
        listView.setAdapter(adapter);

        executeInBackground(() -> {
            final List availableCoachActions = getAvailableCoachActions(m.getId());

            runOnUiThread(() -> {
                adapter.setCap(1);
                adapter.setCoachActions(availableCoachActions);
                adapter.notifyDataSetChanged();
              });
          });
      }
    }
    // Team infos are redrawn from the current teamInfos before the base class finishes the update.
    updateTeamInfos();
    super.updateUI();
  }

  /**
   * The controls and coach list are hidden at once, before the server call. A failed ready
   * notification is only logged, so the screen stays in the ready state.
   */
  private Runnable declareReadyRunnable = new Runnable() {

    @Override
    public void run() {
      hideView(R.id.preGameActionsButton);
      hideView(R.id.declareReadyButton);
      hideView(R.id.squadButton);
      hideView(R.id.optionsButton);
      hideView(R.id.coachList);
      hideTutorialOverlay();
      executeInBackground(new Runnable() {

        @Override
        public void run() {
          try {
            notifyReadyForCurrentMatch(false);
          } catch (ConnectivityException e) {
            Log.e("KiO", "could not notify ready");
          }
        }
      });

      // show the slot machine at most once per match
      Match m = gameState.getCurrentMatch();
      // The slot machine is revealed only if the player owns one and the stored match id differs
      // from the current match. Storing the id right away keeps it from reappearing for the same
      // match, even after the activity is recreated.
      if (m != null
          && slotmachineIE != null
          && getIntSettingDefault("LAST_SLOTMACHINE_MATCH_ID", 0) != m.getId()) {

        slotmachineView.setVisibility(View.VISIBLE);
        setIntSetting("LAST_SLOTMACHINE_MATCH_ID", m.getId());
      }
    }
  };
}
