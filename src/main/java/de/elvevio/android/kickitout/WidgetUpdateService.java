/*
 * Fills the home-screen widget for KickitoutActivity's game. onStart starts a new thread for each
 * request, and that thread calls buildUpdate. buildUpdate reads the player's team, team quality,
 * league table place, next league match countdown, latest match, unread messages and news ticker
 * into one RemoteViews. The finished views are posted back through the service's Handler and
 * pushed to AppWidgetManager for KioAppWidgetProvider. The helper lookups turn connectivity
 * failures into empty or null results, so parts of the widget are left out instead of failing. The
 * status line shows the team name, or an error text when the team cannot be read.
 */
package de.elvevio.android.kickitout;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import de.elvevio.android.kickitout.game.GameState;
import de.elvevio.android.kickitout.game.LatestNewsHolder;
import de.elvevio.android.kickitout.game.MatchHistoryHolder;
import de.elvevio.android.kickitout.game.MyPlayersHolder;
import de.elvevio.android.kickitout.game.MyTeamHolder;
import de.elvevio.android.kickitout.game.TeamsCache;
import de.elvevio.android.kickitout.model.League;
import de.elvevio.android.kickitout.model.Match;
import de.elvevio.android.kickitout.model.TableEntry;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.model.Tournament;
import de.elvevio.android.kickitout.webservice.ClientOutdatedException;
import de.elvevio.android.kickitout.webservice.MatchCsvWebservice;
import de.elvevio.android.kickitout.webservice.TournamentCsvWebservice;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.transport.ImageDownloader;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class WidgetUpdateService extends Service {
    /**
     * Created when the service is constructed, so posts run on that thread's looper; the worker
     * thread uses it to hand the finished views back.
     */
    Handler handler = new Handler();

    /**
     * Returns at most the requested matches as the server sends them; a null or empty reply or a
     * ConnectivityException gives an empty list, never null.
     */
    private List<Match> getNextLeagueMatches(int count) {
        try {
            List<Match> rs = MatchCsvWebservice.getInstance()
                    .getNextLeagueMatches(LoginTokenProvider.get(),
                            count);
            if (rs != null && rs.size() > 0)
                return rs;
        } catch (ConnectivityException e) {
        }
        return Collections.emptyList();
    }

    public RemoteViews buildUpdate(Context context) {
        Log.d("KiO", "updating widget...");
        RemoteViews updateViews = null;

        Resources res = context.getResources();

        // An intent to launch the activity
        Intent launchActivity = new Intent(context, KickitoutActivity.class);
        // Tapping anywhere on the widget opens KickitoutActivity; FLAG_IMMUTABLE keeps the wrapped
        // intent from being changed by the launcher.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0, launchActivity, PendingIntent.FLAG_IMMUTABLE);

        // Widget views:
        updateViews = new RemoteViews(context.getPackageName(), R.layout.widget);
        updateViews.setOnClickPendingIntent(R.id.widget, pendingIntent);

        // status
        Team myTeam = null;
        // The error text stays in place when the team is null or a ConnectivityException occurs;
        // only a found team or the other caught exceptions replace it.
        String status = res.getString(R.string.common_error);
        try {
            myTeam = MyTeamHolder.getInstance().getTeam();
            if (myTeam != null) {

                status = myTeam.getName();

                // The medium emblem for the team id is downloaded to a per-team file path and then
                // read back from that file as a Drawable.
                String baseDir = ImageDownloader.getDefaultFilePath("emblem_" + myTeam.getId());
                String url = ImageDownloader.BASE_URL + "?emblem=" + myTeam.getId()+ "&size=medium";

                ImageDownloader.downloadFileTo(url, baseDir);

                Drawable myDrawable = ImageDownloader
                        .getDownloadedImage(context.getResources(), baseDir);

                MyPlayersHolder.getInstance()
                        .getPlayers();
                int teamQ = MyPlayersHolder.getInstance().calcTeamQ();

                // set team quality
                updateViews.setTextViewText(R.id.teamqual,
                        Integer.toString(teamQ));

                // set team level
                int prestige = myTeam.getPrestige();
                int level = myTeam.calcLevel();
                // Level and prestige share one label, e.g. level 3 with prestige 120 reads "L3
                // (120)".
                updateViews.setTextViewText(R.id.team_level, "L" + level
                        + " (" + Integer.toString(prestige) + ")");

                // emblem2
                if (myDrawable != null) {
                    // The emblem is cast to BitmapDrawable and its bitmap copied into three views;
                    // a different Drawable type throws and ends in the generic catch below.
                    updateViews.setImageViewBitmap(R.id.widget_emblem,  ((BitmapDrawable) myDrawable)
                            .getBitmap());
                    updateViews.setImageViewBitmap(R.id.emblem1,  ((BitmapDrawable) myDrawable)
                            .getBitmap());
                    updateViews.setImageViewBitmap(R.id.emblem2,  ((BitmapDrawable) myDrawable)
                            .getBitmap());
                }

                // Both next-match views start hidden and are shown only when a next league match
                // is returned.
                updateViews.setViewVisibility(R.id.nextCup, View.GONE);
                updateViews.setViewVisibility(R.id.next, View.GONE);

                // next league game
                Tournament league = getMyLeague();
                if (league != null) {
                    List<TableEntry> table = getTable(league.getId());
                    if(table!=null) {
                        // Counts 1-based up to the team's row, e.g. third row gives "3."; if the
                        // team is missing, the count ends at the table size, and an empty table
                        // gives "0.".
                        int position = 0;
                        for (TableEntry entry : table) {
                            position++;
                            if (entry.getTeamId() == myTeam.getId()) break;
                        }
                        updateViews.setTextViewText(R.id.place, Integer.toString(position) + ".");

                    }
                    // These are shown whenever a league exists, even when the table lookup
                    // returned null and the place text was not set.
                    updateViews.setViewVisibility(R.id.nextlabel, View.VISIBLE);
                    updateViews.setViewVisibility(R.id.place, View.VISIBLE);

                    updateViews.setTextViewText(R.id.next, "");
                    // The server takes the league from the login token; only the next match is asked for.
                    List<Match> matches = getNextLeagueMatches(1);
                    // The countdown seconds of the first match are formatted by
                    // GUITools.formatTimespan into the next-match text.
                    if (matches != null && matches.size() > 0) {
                        updateViews.setTextViewText(R.id.next, GUITools.formatTimespan(this,
                                matches.get(0).getCountdownSeconds()));
                        updateViews.setViewVisibility(R.id.nextCup, View.VISIBLE);
                        updateViews.setViewVisibility(R.id.next, View.VISIBLE);
                    }
                } else {
                    updateViews.setViewVisibility(R.id.nextlabel, View.GONE);
                    updateViews.setViewVisibility(R.id.place, View.GONE);
                }

                // last game
                List<Match> history = MatchHistoryHolder.get();
                // Only element 0 of the match history is shown; an empty history leaves the
                // last-game views as they were.
                if (history.size()>0) {
                    Match match = history.get(0);
                    // The score always reads goals1:goals2, so the opponent's name goes after the
                    // dash when the player's team is team1 and before it otherwise. Matching
                    // emblem pairs are shown: 2 and 4 in the first case, 1 and 3 in the second.
                    if (match.getTeam1Id() == myTeam.getId()) {
                        Team team2 = TeamsCache.getInstance().getTeamNow(match.getTeam2Id());
                        updateViews.setTextViewText(R.id.history_opponent,  " - " + team2.getName());

                        Drawable d = new ImageDownloader(context, team2.getId(), null).getDownloadedImage();
                        // Without an opponent emblem the image view keeps whatever bitmap it had,
                        // while its visibility is still switched.
                        if (d!=null) {
                            updateViews.setImageViewBitmap(R.id.emblem4,  ((BitmapDrawable) d)
                                    .getBitmap());
                        }
                        updateViews.setViewVisibility(R.id.emblem2, View.VISIBLE);
                        updateViews.setViewVisibility(R.id.emblem1, View.GONE);


                        updateViews.setViewVisibility(R.id.emblem3, View.GONE);
                        updateViews.setViewVisibility(R.id.emblem4, View.VISIBLE);

                    } else {
                        Team team1 = TeamsCache.getInstance().getTeamNow(match.getTeam1Id());
                        updateViews.setTextViewText(R.id.history_opponent,  team1.getName() + " - ");

                        Drawable d = new ImageDownloader(context, team1.getId(), null).getDownloadedImage();
                        if (d!=null) {
                            updateViews.setImageViewBitmap(R.id.emblem3,  ((BitmapDrawable) d)
                                    .getBitmap());
                        }

                        updateViews.setViewVisibility(R.id.emblem2, View.GONE);
                        updateViews.setViewVisibility(R.id.emblem1, View.VISIBLE);
                        updateViews.setViewVisibility(R.id.emblem3, View.VISIBLE);
                        updateViews.setViewVisibility(R.id.emblem4, View.GONE);
                    }
                    updateViews.setTextViewText(R.id.score, match.getGoals1()+":"+match.getGoals2());
                }

                // The star is visible only while the unread message count is above zero.
                updateViews.setViewVisibility(R.id.message_star, GameState.getInstance().getUnreadMessagesCount()>0?View.VISIBLE:View.GONE);

                // Stays empty when fetching news throws a ConnectivityException, which clears the
                // ticker instead of keeping old news.
                String newsText = "";
                try {
                    List news = (List) LatestNewsHolder.getInstance().get();
                    newsText = GUITools.joinNewsTicker(news);
                } catch (ConnectivityException e) {}

                updateViews.setTextViewText(R.id.newsticker,  newsText);

            }

        } catch (ClientOutdatedException e) {
            status = res.getString(R.string.common_client_outdated);
        } catch (ConnectivityException e) {
            Log.w("KiO", "cannot get team:", e);
        } catch (Exception e) {
            status = "Exception "+e.getMessage();
            Log.e("KiO", "exception ", e);
        }

        // The version view doubles as the status line and is set on every path, including
        // failures.
        updateViews.setTextViewText(R.id.version,  status);

        return updateViews;
    }


    /**
     * Starts a new unnamed thread for every call and returns it already running.
     */
    public Thread executeInBackground(Runnable runnable) {
        Thread t = new Thread(runnable);
        t.start();
        return t;
    }
    
    public League getMyLeague() {
        try {
            // Returns the first league the server lists for the login token; an empty or null
            // reply, or a ConnectivityException, gives null.
            List<League> leagues = TournamentCsvWebservice
                    .getInstance()
                    .getLeagues(LoginTokenProvider.get(), "",
                            2, 1, 0);
            if (leagues != null && leagues.size() > 0)
                return leagues.get(0);
        } catch (ConnectivityException e) {
        }
        return null;
    }

    /**
     * Returns null on a ConnectivityException, which buildUpdate checks before using the table.
     */
    public List<TableEntry> getTable(int tId) {
        try {
            return TournamentCsvWebservice.getInstance().getTable(tId);
        } catch (ConnectivityException e) {
            return null;
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Each start request builds the views on its own new thread, so overlapping requests can
        // run buildUpdate at the same time.
        Thread t = executeInBackground(new Runnable() {
            @Override
            public void run() {

                // Build the widget update
                final RemoteViews updateViews = buildUpdate(WidgetUpdateService.this);

                // Only the push to AppWidgetManager is posted back to the handler's thread;
                // building the views stays on the worker thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {


                        // Push update for this widget to the home screen
                        ComponentName thisWidget = new ComponentName(WidgetUpdateService.this,
                                KioAppWidgetProvider.class);

                        AppWidgetManager manager = AppWidgetManager.getInstance(WidgetUpdateService.this);
                        // Updating by ComponentName replaces the views of every widget instance of
                        // KioAppWidgetProvider with the same content.
                        manager.updateAppWidget(thisWidget, updateViews);
                    }
                });
            }
        });

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only used through start requests.
        return null;
    }


}
