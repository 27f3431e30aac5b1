/*
 * Shows the team's messages as a list of tiles that animate in one after another. A clear button,
 * after a yes/no confirmation, deletes them all. update() loads the list from MessagesHolder, and
 * updateUI() rebuilds the tiles from it. A NEW_MESSAGE notification runs update() in the
 * background. Deletion calls the web service, reloads the holder, and then animates the affected
 * tiles out through the Handler before removing them.
 */
package de.elvevio.android.kickitout.tablet;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.lifecycle.viewmodel.CreationExtras;

import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.game.EventType;
import de.elvevio.android.kickitout.game.MessagesHolder;
import de.elvevio.android.kickitout.model.Message;
import de.elvevio.android.kickitout.model.TeamMessage;
import de.elvevio.android.kickitout.ui.TeamMessageViewProvider;
import de.elvevio.android.kickitout.webservice.EventsCsvWebService;
import de.elvevio.android.tools.AnimatedButtonListener;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.SimpleAnimationListener;
import de.elvevio.android.transport.ConnectivityException;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MessagesFragment extends BaseKickitoutFragment implements View.OnClickListener {
    /**
     * Starts as an empty list, so a UI pass before the first successful load shows no tiles and
     * hides the clear button.
     */
    private List<TeamMessage> list = Collections.emptyList();
    private ViewGroup container;
    private Handler handler = new Handler();
    private java.util.Date filterFrom = null;
    private Date filterTo = new Date();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = setupLayout(inflater, R.layout.messages_layout, container);
        this.container = (ViewGroup) v.findViewById(R.id.messages_container);

        v.findViewById(R.id.clear_messages).setOnClickListener(new AnimatedButtonListener(myActivity, this));

        return v;
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return super.getDefaultViewModelCreationExtras();
    }

    @Override
    public void onNotificationMessage(Message message) {
        if (myActivity == null)
            return;

        // Only NEW_MESSAGE starts a reload; every message is also passed on to the base class.
        if (message.what == EventType.NEW_MESSAGE) {
            showProgress();
            executeInBackground(new Runnable() {
                @Override
                public void run() {
                    update();
                }
            });
        }
        super.onNotificationMessage(message);

    }

    @Override
    protected void update() {
        try {
            // On a connection error the previous list stays in place.
            list = MessagesHolder.getInstance().get();
        } catch (ConnectivityException e) {
            // ignore
        }
        super.update();
    }

    @Override
    protected void updateUI() {
        // All tiles are rebuilt from scratch on each pass. Each tile's start is delayed 50 ms more
        // than the one before it, so the fourth tile (i = 3) begins 150 ms late.
        container.removeAllViews();
        int i = 0;
        for (TeamMessage m : list) {
            TeamMessageViewProvider v = new TeamMessageViewProvider(myActivity, m, false);
            View view = v.createView(getInflater());
            Animation anim = AnimationUtils.loadAnimation(myActivity, R.anim.item_enter);
            anim.setStartOffset(i * 50);
            i++;
            view.startAnimation(anim);

            container.addView(view);
        }
        // The clear button is shown only when at least one message exists.
        getFragmentView().findViewById(R.id.clear_messages).setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
        super.updateUI();
    }

    /**
     * An id of 0 deletes every message on the server and animates every tile out. Any other id
     * affects only the tile whose TAG_MESSAGE_ID matches.
     */
    private synchronized void deleteMessage(final int id) {

        executeInBackground(new Runnable() {

            @Override
            public void run() {
                try {
                    EventsCsvWebService.getInstance().removeMessage(LoginTokenProvider.get(), id);
                    MessagesHolder.getInstance().update();
                    handler.post(new Runnable() {

                        @Override
                        public void run() {

                            for (int i = 0; i < container.getChildCount(); i++) {
                                final View tile = container.getChildAt(i);
                                // The Long tag is unboxed and compared with the int id. When id is
                                // 0 the second test is false, so no tile is skipped.
                                if (id != (Long) tile.getTag(R.id.TAG_MESSAGE_ID) && id != 0)
                                    continue;

                                Animation anim = AnimationUtils.loadAnimation(tile.getContext(), R.anim.zoom_slide_out_top);
                                anim.setAnimationListener(new SimpleAnimationListener() {

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // Removing the view is posted rather than done inside the
                                        // animation callback, so the child list does not change
                                        // while the animation is still finishing.
                                        handler.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                container.removeView(tile);
                                            }
                                        });
                                    }
                                });
                                tile.startAnimation(anim);
                            }

                        }
                    });
                } catch (ConnectivityException e) {
                    showError(R.string.error_message_connection);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The yes button deletes every message at once by passing id 0.
        if (v.getId() == R.id.clear_messages)
            DialogTools.showYesNoDialog(myActivity, getString(R.string.messages_clear_all), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    deleteMessage(0);
                }
            }, null);

    }

}
