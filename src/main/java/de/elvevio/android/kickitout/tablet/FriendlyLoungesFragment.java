/*
 * Lists the friendly lounges and lets the player offer a friendly match in one of them. update()
 * loads the lounges and the current team quality. updateUI() inflates one view per lounge on the
 * first pass and refills the existing views, matched by lounge name, on later passes, then
 * schedules periodic refreshes. A click sends the offer in the background and marks the game state
 * as offering, which blocks further offers. The NO_FRIENDLY_OPPONENT and MATCH_COMPLETED
 * notifications trigger a reload.
 */
package de.elvevio.android.kickitout.tablet;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.game.EventMessageQueue;
import de.elvevio.android.kickitout.game.EventType;
import de.elvevio.android.kickitout.game.MyPlayersHolder;
import de.elvevio.android.kickitout.model.FriendlyLounge;
import de.elvevio.android.kickitout.model.Message;
import de.elvevio.android.kickitout.ui.FriendlyLoungeViewProvider;
import de.elvevio.android.kickitout.webservice.MatchCsvWebservice;
import de.elvevio.android.tools.AnimatedButtonListener;
import de.elvevio.android.transport.ConnectivityException;

import java.util.Collections;
import java.util.List;

public class FriendlyLoungesFragment extends BaseKickitoutFragment implements View.OnClickListener {

    /**
     * 10000 ms means a refresh every 10 seconds, passed to startRegularUpdates.
     */
    private static final long FRIENDLYLOUNGES_REFRESH_INTERVAL_MS = 10000;

    /**
     * Team quality from the last successful load; it is passed to every lounge view provider.
     */
    private int teamQ;

    /**
     * Starts empty, so a UI pass before the first load draws no lounges.
     */
    private List<FriendlyLounge> lounges = Collections.emptyList();

    /**
     * The no-argument Handler posts to the looper of the thread that created the fragment; it is
     * used to run updateUI after a background offer.
     */
    private Handler handler = new Handler();

    @Override
    public void onClick(final View v) {
        Object tag = v.getTag();
        // Only buttons tagged with a FriendlyLounge react. The instanceof check alone already
        // rejects null.
        if (tag == null || !(tag instanceof FriendlyLounge)) return;

        // While an offer is pending, further clicks are ignored.
        if (myActivity.getGameState().isCurrentlyOfferingFriendly()) return;

        final FriendlyLounge lounge = (FriendlyLounge) tag;

        // This yields three states: btnPlay1Long gives null, btnPlay11 gives true, and any other
        // button gives false.
        final Boolean onePlayerFriendly = v.getId() == R.id.btnPlay1Long ? null : v.getId() == R.id.btnPlay11;

        executeInBackground(() -> {
            // Team quality is recomputed at click time instead of reusing the cached teamQ.
            int currentTeamQ = MyPlayersHolder.getInstance().calcTeamQ();
            try {
                int prestige = team.getPrestige();
                int matchId = MatchCsvWebservice.getInstance().offerLoungeFriendly(lounge, onePlayerFriendly, currentTeamQ, prestige, team.getCountryCode());
                // A matchId above zero means the offer was accepted. Otherwise nothing changes and
                // no message is shown.
                if (matchId > 0) {
                    myActivity.getGameState().setCurrentlyOfferingFriendly(true);
                    // The lounge's maxQ is stored with the pending offer. WAIT_FOR_FRIENDLY is
                    // queued and then polled immediately, so waiting starts without delay.
                    myActivity.getGameState().setCurrentFriendlyLoungeMaxQ(lounge.getInt("maxQ"));
                    EventMessageQueue.getInstance().enqueue(EventType.WAIT_FOR_FRIENDLY);
                    eventListener.pollAndHandleEventsNow();

                    // The view update must run on the UI thread, so it is posted rather than
                    // called from the background task.
                    handler.post(this::updateUI);
                }
            } catch (ConnectivityException e) {
                showError(R.string.error_connectivity);
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return setupLayout(inflater, R.layout.view_friendly_lounges, container);
    }

    @Override
    public void onNotificationMessage(Message msg) {
        // Both messages reload the lounges in the background behind a progress indicator. Any
        // other message is ignored.
        if (msg.what == EventType.NO_FRIENDLY_OPPONENT) {
            showProgress();
            executeInBackground(new Runnable() {
                @Override
                public void run() {
                    update();
                }
            });
        }

        if (msg.what == EventType.MATCH_COMPLETED) {
            showProgress();
            executeInBackground(new Runnable() {
                @Override
                public void run() {
                    update();
                }
            });
        }
    }

    @Override
    protected void update() {


        try {
            myActivity.getEventListener().notifyAnyUserAction();

            lounges = MatchCsvWebservice.getInstance().getFriendlyLounges();

            // teamQ is only updated when the lounge fetch succeeded, because the exception skips
            // this line.
            teamQ = MyPlayersHolder.getInstance().calcTeamQ();
        } catch (ConnectivityException e) {
            Log.d("KiO", "could not load friendly lounges");
            showError(R.string.error_connectivity);
        }

        // The base update still runs after a failure, so the UI pass uses the previous lounges.
        super.update();
    }

    @Override
    protected void updateUI() {

        ViewGroup parent = ((ViewGroup) getFragmentView().findViewById(R.id.lounges));
        // An empty container marks the first render: views are inflated and animated. Otherwise
        // the existing views are refilled in place.
        if (parent.getChildCount() == 0) {

            int animationOffset = 0;
            for (FriendlyLounge lounge : lounges) {
                FriendlyLoungeViewProvider provider = new FriendlyLoungeViewProvider(lounge, R.layout.view_friendly_lounge,
                        team.getPrestige(), teamQ, team.getCash(),
                        team.getDay(), team.getId(), !TextUtils.isEmpty(team.getClan()));
                provider.setListener(new AnimatedButtonListener(myActivity, this));
                View lounge_view = provider.createView(getInflater());

                Animation anim = AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_left);
                // Each lounge starts 50 ms after the previous one; the third lounge, at offset 2,
                // starts after 100 ms.
                anim.setStartOffset(animationOffset * 50);
                animationOffset++;
                lounge_view.startAnimation(anim);

                // The name tag is how later passes find this view again.
                lounge_view.setTag(R.id.friendly_lounge_name, lounge.get("name"));

                parent.addView(lounge_view);
            }
        } else {
            for (FriendlyLounge lounge : lounges) {
                FriendlyLoungeViewProvider provider = new FriendlyLoungeViewProvider(lounge, R.layout.view_friendly_lounge,
                        team.getPrestige(), teamQ, team.getCash(),
                        team.getDay(), team.getId(), !TextUtils.isEmpty(team.getClan()));
                provider.setListener(new AnimatedButtonListener(myActivity, this));

                // A linear search by name per lounge. A lounge whose name matches no child gets no
                // view in this branch.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    if (lounge.get("name").equals(child.getTag(R.id.friendly_lounge_name))) {
                        provider.fillView(child);
                        break;
                    }

                }

            }
        }

        super.updateUI();
        // Regular updates are restarted after every render.
        startRegularUpdates(FRIENDLYLOUNGES_REFRESH_INTERVAL_MS);
    }

}
