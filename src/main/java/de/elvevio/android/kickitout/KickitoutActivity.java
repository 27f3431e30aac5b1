/*
 * Launcher screen that shows an animated logo and checks on a background thread whether a
 * logged-in team exists. It then either routes to the registration, update, ban or terms screens,
 * shows a retry button, or prefetches game data and opens the main menu. Control runs from
 * onResume to the end of the logo animation, then tryToStart, initInBackground, prefetchAndStart
 * on the UI thread, a background refresh, and finally a handler post that fades out the logo and
 * starts the next activity. The retry button restarts the same path through tryToStart.
 */
package de.elvevio.android.kickitout;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;

import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.ClansHolder;
import de.elvevio.android.kickitout.game.GameService;
import de.elvevio.android.kickitout.game.GameState;
import de.elvevio.android.kickitout.game.LatestNewsHolder;
import de.elvevio.android.kickitout.game.MyPlayersHolder;
import de.elvevio.android.kickitout.game.MyTeamHolder;
import de.elvevio.android.kickitout.model.Message;
import de.elvevio.android.kickitout.webservice.AgbNotAcceptedException;
import de.elvevio.android.kickitout.webservice.ClientOutdatedException;
import de.elvevio.android.kickitout.webservice.TeamBannedException;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.tools.SimpleAnimationListener;
import de.elvevio.android.transport.ConnectivityException;

/**
 * Launcher-Activity.
 */

public class KickitoutActivity extends BaseKickitoutActivity implements View.OnClickListener {

    private final Handler handler = new Handler();

    /**
     * Runs through executeInBackground, so every screen change is pushed to the UI thread with
     * runOnUiThread; the checks go in the order token, team, terms date, and the first one that
     * fails decides the route.
     */
    private void initInBackground() {
        try {
            if (LoginTokenProvider.get().isEmpty()) {
                Log.d(KickItOutApplication.LOG_TAG, "startup: no login token: need to register or login");
                runOnUiThread(() -> gotoRegistration());
                return;
            }

            if (MyTeamHolder.getInstance().getTeam() == null) {
                Log.d(KickItOutApplication.LOG_TAG, "startup: no team: need to register or login");
                runOnUiThread(() -> gotoRegistration());
                return;
            }

            // A team without an accepted terms date is handled like a connection failure, showing
            // the retry button rather than the registration flow.
            if (MyTeamHolder.getInstance().getTeam().getAcceptedAgbDate() == null) {
                Log.d(KickItOutApplication.LOG_TAG, "startup: team data is garbage");
                runOnUiThread(() -> onBadConnectivity());
                return;
            }

            // team is there, play intro and cache stuff in background

            // prefetchAndStart reads the screen's team, which a failed first load left a placeholder
            team = MyTeamHolder.getInstance().getTeam();
            runOnUiThread( () -> prefetchAndStart());
        }
        catch (ClientOutdatedException coe)
        {
            // Each caught exception maps to one screen: an outdated client forces an update, a
            // connection failure shows retry, a ban shows the ban message with the exception, and
            // missing terms acceptance opens the terms screen.
            Log.e(KickItOutApplication.LOG_TAG, "startup: we need to update!");
            runOnUiThread(() -> forceUpdate());
        }
        catch (ConnectivityException e) {
            Log.d(KickItOutApplication.LOG_TAG, "startup: no connection to server");
            runOnUiThread(() -> onBadConnectivity());
        }
        catch (TeamBannedException tbe)
        {
            Log.d(KickItOutApplication.LOG_TAG, "startup: we are banned");
            runOnUiThread(() -> sorryWeAreBanned(tbe));
        }
        catch (AgbNotAcceptedException agbNota)
        {
            Log.d(KickItOutApplication.LOG_TAG, "startup: agb not accepted");
            runOnUiThread(() -> gotoAcceptAgb());
        }
    }

    public void gotoRegistration() {
        startActivity(new Intent(this, WelcomeActivity.class));
        // finish removes the launcher, so going back from registration does not return to it.
        finish();
    }

    public void onBadConnectivity() {
        showView(R.id.connectionMessage);
        hideView(R.id.loadingStatus);
        // INVISIBLE rather than hidden keeps the spinner's space in the layout.
        findViewById(R.id.loadingProgress).setVisibility(View.INVISIBLE);
        findViewById(R.id.retry).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only the retry button is bound to this listener, so a click resets the screen to its
        // loading state before trying again.
        GUITools.playButtonAnim(this, v);
        showView(R.id.loadingStatus);
        findViewById(R.id.retry).setVisibility(View.INVISIBLE);
        findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
        tryToStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // Stored in the shared GameState singleton before any start attempt.
        GameState.getInstance().tablet = getResources().getBoolean(R.bool.isTablet);

        if (isGoogle())
        {
            // Initialize the Google Mobile Ads SDK.
            MobileAds.initialize(this, (InitializationStatus initializationStatus) -> {
            });
        }
    }


    @Override
    protected void onNotificationMessage(Message message) {
        Log.d(KickItOutApplication.LOG_TAG, "enqueing message " + message.what + " again...");
        // Messages that arrive while the launcher is up are re-queued with a one-second delay
        // instead of being handled here.
        delayMessage(message, 1000L);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The whole sequence below reruns on every resume, so returning to this screen starts
        // another attempt.
        prepareAndBindButton(R.id.retry, this);


        final ProgressBar pb = (ProgressBar) findViewById(R.id.loadingProgress);
        pb.setVisibility(View.INVISIBLE);
        final TextView tv = (TextView) findViewById(R.id.loadingStatus);
        tv.setVisibility(View.INVISIBLE);
        GUITools.setTypefaceRegular(tv, getAssets());
        final ImageView view = (ImageView) findViewById(R.id.logo);
        view.setVisibility(View.INVISIBLE);

        // A delay of 0 still runs only after onResume returns and the current message is done; the
        // start attempt waits for the logo animation to end.
        handler.postDelayed(() -> {
            Animation a = AnimationUtils.loadAnimation(KickitoutActivity.this, de.elvevio.android.kickitout.R.anim.scaleandfadein);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.VISIBLE);
                    tryToStart();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });
            view.startAnimation(a);
        }, 0);

        // Half a second later the spinner and status text fade in, whether or not the start
        // attempt has finished.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                pb.setVisibility(View.VISIBLE);
                tv.setVisibility(View.VISIBLE);
                GUITools.playFadeInAnim(KickitoutActivity.this, pb);
                GUITools.playFadeInAnim(KickitoutActivity.this, tv);
            }
        }, 500);
    }

    public void prefetchAndStart() {

        // Returns silently without a team or terms date, so this does nothing unless
        // initInBackground stored a valid team.
        if (team == null || team.getAcceptedAgbDate() == null)
            return;

        Log.d(KickItOutApplication.LOG_TAG, "starting GameService and init...");

        // The game service is started before the refresh, so it runs even if the prefetch fails.
        startService(new Intent(this, GameService.class));

        executeInBackground(new Runnable() {

            @Override
            public void run() {
                try {
                    // Refreshes run in this order on the background thread; the first
                    // ConnectivityException skips the rest, and no next screen opens.
                    MyPlayersHolder.getInstance().update();
                    rejoinTournament();
                    LatestNewsHolder.getInstance().update();
                    CachedInventory.getInstance().updateInventoryFromServer();
                    ClansHolder.getInstance().update();

                    // Posted to the handler built with the activity, which runs the intent
                    // building and animation on the UI thread.
                    handler.post(() -> {
                        Intent i = new Intent(KickitoutActivity.this, isTablet() ? TabletActivity.class : MainMenuActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        // FIRST_START is forwarded as true whenever the key is present, whatever
                        // value it carried.
                        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("FIRST_START")) {
                            i.putExtra("FIRST_START", true);
                        }
                        // and the office code and buddy id of a link that another app opened
                        for (String extra : new String[] { "activate", "buddy" })
                            if (getIntent().hasExtra(extra)) i.putExtra(extra, getIntent().getStringExtra(extra));
                        // The next activity starts, and this one finishes, only when the fade-out
                        // ends.
                        Animation a = AnimationUtils.loadAnimation(KickitoutActivity.this, de.elvevio.android.kickitout.R.anim.fadeout);
                        a.setAnimationListener(new SimpleAnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                hideView(R.id.logo);
                                KickitoutActivity.this.startActivity(i);
                                KickitoutActivity.this.finish();
                            }
                        });
                        findViewById(R.id.logo).startAnimation(a);
                    });
                } catch (ConnectivityException e) {
                    // Code 502 shows the retry button; any other code goes to the warning helper,
                    // which is called from this background thread.
                    if (e.getCode() == 502) {
                        handler.post(KickitoutActivity.this::onBadConnectivity);
                    } else {
                        showConnectivityWarningUsingHandler(e.getCode());
                    }
                }

            }
        });
    }

    protected void tryToStart() {
        // Tracking runs only on Google builds, before each background start attempt.
        if (isGoogle())
        {
            trackStart();
        }
        executeInBackground(() -> initInBackground());
    }
}
