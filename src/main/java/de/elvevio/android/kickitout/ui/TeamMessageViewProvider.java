/*
 * Builds and fills the list row for one team message. The subject, date and localized body go into
 * text views. A row of action buttons is then assembled from the message subject or a crystal_ball
 * tag; the subjects covered are offers, counteroffers, bankruptcy, buddy invitations, tournament
 * results, player news and clan applications. Each button runs a Runnable that calls back into the
 * owning activity, mostly with ids parsed from the comma-separated message body. In collapsed mode
 * a click on the row shows or hides the buttons and records the choice in the shared
 * MessagesHolder, so fillView restores that state when the row is filled again. The paths that
 * remove a message share deleteMessage, which informs the activity and slides the row out.
 */
package de.elvevio.android.kickitout.ui;

import android.text.TextUtils.SimpleStringSplitter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.dialog.CounterOfferForPlayerDialog;
import de.elvevio.android.kickitout.game.MessagesHolder;
import de.elvevio.android.kickitout.model.TeamMessage;
import de.elvevio.android.tools.AnimatedButtonListener;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.tools.SimpleAnimationListener;

public class TeamMessageViewProvider extends ViewProvider {

    /**
     * The message shown; the button handlers read its id, sender, tags or body fields only when
     * clicked.
     */
    private TeamMessage tm;
    private BaseKickitoutActivity activity;
    /**
     * When true, the action row starts hidden unless MessagesHolder marks this message as
     * expanded, and clicks on the row toggle it; when false, the row keeps its layout visibility
     * and no row click listener is set.
     */
    private final boolean collapsed;

    public TeamMessageViewProvider(BaseKickitoutActivity a, TeamMessage tm, boolean collaps) {
        this.tm = tm;
        collapsed = collaps;
        this.activity = a;
    }

    /**
     * Adds one weighted button to the action row unless a button with the same label resource is
     * already there, so filling a reused row again does not duplicate buttons. The first case to
     * add a label wins: an INSIGHT message that also carries the crystal_ball tag gets only the
     * first show button. A non-null confMsg is shown in a yes/no dialog and r runs only on yes;
     * with null, r runs at once.
     */
    private void addActionButton(final ViewGroup linActionButtons, int resString, int color, final String confMsg, final Runnable r) {
        // Any row that receives an action button loses its standalone delete icon.
        linActionButtons.findViewById(R.id.imgDeleteMessage).setVisibility(View.GONE);

        // The duplicate check reads the R.id.resId tag of each child and compares it by value.
        for (int i = 0; i < linActionButtons.getChildCount(); i++)
            if (Integer.valueOf(resString).equals(linActionButtons.getChildAt(i).getTag(R.id.resId)))
                return;

        Button b = new Button(activity);
        // The label id is stored under R.id.resId; it autoboxes to the same Integer value that the
        // duplicate check builds, so equals matches.
        b.setTag(R.id.resId, resString);
        b.setText(resString);
        GUITools.setTypeface(b, activity.getAssets());
        b.setTextColor(color);
        b.setOnClickListener(new AnimatedButtonListener(activity, (viw) -> {
            if (confMsg != null) {
                DialogTools.showYesNoDialog(activity, confMsg, (viewx) -> r.run(), null);
            } else
                r.run();
        }));
        // Inserting at index 0 puts each new button before the earlier ones, so buttons appear in
        // reverse call order; for OFFER the row reads show, counteroffer, deny, accept.
        linActionButtons.addView(b, 0);
        // The cast relies on the row being a LinearLayout, whose addView supplies LinearLayout
        // params. Width 0 with weight 1 splits the width equally among the buttons, and the height
        // is 45 scaled by the activity.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) b.getLayoutParams();
        lp.width = 0;
        lp.height = activity.scale(45);
        lp.weight = 1;
        b.setLayoutParams(lp);
    }

    @Override
    public View createView(LayoutInflater inf) {
        // The row is inflated without a parent and scaled once before its first fill.
        View v = inf.inflate(R.layout.item_team_message, null);
        GUITools.scaleViewAndChildren(v);
        fillView(v);
        return v;
    }

    /**
     * Removes the message through the activity first and then slides the row out. The view is only
     * set to GONE when the animation ends, so it stays in place while moving and is never detached
     * from its parent.
     */
    public void deleteMessage(final View v) {
        activity.deleteMessage(tm.getId());
        Animation a = AnimationUtils.loadAnimation(activity, R.anim.slideout_left_fromcurrentpos);
        v.startAnimation(a);
        a.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void fillView(final View v) {
        GUITools.setTypefaceByTag(v);
        TextView txtSubject = (TextView) v.findViewById(R.id.txtSubject);
        txtSubject.setText(GUITools.getLocalizedMessageSubject(v.getContext(), tm.get("subject")));
        TextView txtDate = (TextView) v.findViewById(R.id.txtDate);
        txtDate.setText(GUITools.formatDateTime(tm.getSentDate(), v.getContext().getResources().getConfiguration().locale));
        TextView txtMessage = (TextView) v.findViewById(R.id.txtMessage);


        String message = tm.get("message");

        txtMessage.setText(GUITools.getLocalizedMessageBody(activity, tm.get("subject"), message));


        v.setTag(R.id.entityId, tm.getId());

        ImageView imgImportant = (ImageView) v.findViewById(R.id.imgImportant);
        // The trimmed subject is compared case-insensitively below; a null subject throws a
        // NullPointerException at trim.
        String subject = tm.get("subject").trim();

        if (imgImportant != null)
            imgImportant.setImageResource(GUITools.getDrawableForMessageTags(tm.getTags()));

        ViewGroup linActionButtons = (ViewGroup) v.findViewById(R.id.linActionButtons);
        // A status above 0 means the user expanded this message earlier: the click listener stores
        // 1 on expand and 0 on collapse. This lets the open state survive refilling.
        if (collapsed) {
            linActionButtons
                    .setVisibility(MessagesHolder.getInstance().getStatus(tm.getId()) > 0 ? View.VISIBLE : View.GONE);
            v.setOnClickListener(collapseUncollapseClickListener);
        }


        // The delete icon is wired even when a later addActionButton call hides it.
        linActionButtons.findViewById(R.id.imgDeleteMessage).setOnClickListener(v1 -> deleteMessage(v));

        // Unlike the other cases, the counteroffer body is parsed while the row is filled, so a
        // non-numeric field makes fillView itself throw NumberFormatException. The splitter only
        // moves forward, so fields 1 to 3 are consumed to reach field 4, the price handed to the
        // offer dialog together with field 0, the player id.
        if ("COUNTEROFFER".equalsIgnoreCase(subject)) {
            SimpleStringSplitter split = new SimpleStringSplitter(',');
            split.setString(message);
            int playerId = Integer.parseInt(split.next());// 0 playerId
            Long.parseLong(split.next());// 1 price
            Integer.parseInt(split.next());// 2 newPrice
            split.next();// 3 playerName
            long newPrice = Long.parseLong(split.next());// 4 newPrice
            split.next();// 5 playerName

            addActionButton(linActionButtons, R.string.accept, GUITools.KIO_TEXTCOLOR_HIGHLIGHT_INT,
                    getString(R.string.counteroffer) + " - " + GUITools.addFontTagHighlight(getString(R.string.accept).toUpperCase()) + "?",
                    () -> activity.acceptOffer(tm.getId()));
            addActionButton(linActionButtons, R.string.makeOffer, GUITools.KIO_YELLOW_INT, null,
                    () -> activity.loadPlayerAndShowOfferDialog(playerId, newPrice));
        }

        // An offer gets four buttons. Accept and deny ask for confirmation, and deny also slides
        // the row away. Counteroffer opens a dialog with values read from the body, and show opens
        // the player.
        if ("OFFER".equalsIgnoreCase(subject)) {
            addActionButton(linActionButtons, R.string.accept, GUITools.KIO_TEXTCOLOR_HIGHLIGHT_INT, getString(R.string.makeOffer) + " - "
                            + GUITools.addFontTagHighlight(getString(R.string.accept).toUpperCase()) + "?",
                    () -> activity.acceptOffer(tm.getId()));
            addActionButton(linActionButtons, R.string.deny, GUITools.KIO_RED_INT,
                    getString(R.string.makeOffer) + " - " + GUITools.addFontTagRed(getString(R.string.deny).toUpperCase()) + "?",
                    () -> {
                        activity.denyOffer(tm.getId());
                        deleteMessage(v);
                    });

            // Fields are parsed only on click, in comma-separated order: player id, minimum price,
            // maximum bid, team name, price and player name; the numeric fields are parsed as int.
            addActionButton(linActionButtons, R.string.counteroffer, GUITools.KIO_YELLOW_INT, null, () -> {
                SimpleStringSplitter split = new SimpleStringSplitter(',');
                split.setString(tm.get("message"));
                int playerId = Integer.parseInt(split.next());// 0 playerId
                int minimumPrice = Integer.parseInt(split.next());// 1 price
                int maxBid = Integer.parseInt(split.next());// 2 newPrice
                String teamName = split.next();// 3 teamName
                int price = Integer.parseInt(split.next());// 4 price
                String playerName = split.next();// 5  playerName

                CounterOfferForPlayerDialog.show(activity, playerId, playerName, price, minimumPrice, maxBid, teamName);
            });

            addActionButton(linActionButtons, R.string.show, GUITools.KIO_TEXTCOLOR_BUTTON_INT, null, () -> {
                SimpleStringSplitter split = new SimpleStringSplitter(',');
                split.setString(tm.get("message"));
                int playerId = Integer.parseInt(split.next());// 0 playerId
                activity.showPlayerDetail(playerId);
            });
        }

        if ("BANKRUPT".equalsIgnoreCase(subject)) {
            // The confirmation is built inside the Runnable rather than passed as confMsg, with a
            // no-op for the negative choice, so startOver runs only after yes.
            addActionButton(linActionButtons, R.string.startOver, GUITools.KIO_TEXTCOLOR_HIGHLIGHT_INT, null, new Runnable() {
                @Override
                public void run() {
                    DialogTools.showYesNoDialog(activity, getString(R.string.wouldYouLikeToReplaceTeam),
                            odl -> activity.startOver(),
                            onCl -> {
                            });

                }
            });

        }

        if ("BUDDY_INVITATION".equalsIgnoreCase(subject)) {
            addActionButton(linActionButtons, R.string.accept, GUITools.KIO_TEXTCOLOR_HIGHLIGHT_INT, null, new Runnable() {
                @Override
                public void run() {
                    SimpleStringSplitter split = new SimpleStringSplitter(',');
                    split.setString(tm.get("message"));
                    int buddyId = Integer.parseInt(split.next());// 0 teamId
                    activity.confirmNewBuddyInvitiation(buddyId);
                    deleteMessage(v);
                }
            });
            addActionButton(linActionButtons, R.string.showTeam, GUITools.KIO_TEXTCOLOR_HIGHLIGHT_INT, null, new Runnable() {
                @Override
                public void run() {
                    SimpleStringSplitter split = new SimpleStringSplitter(',');
                    split.setString(tm.get("message"));
                    int teamId = Integer.parseInt(split.next());// 0 teamId
                    activity.showOtherTeam(teamId);
                }
            });

        }
        // Both results carry sum, trophy and previous trophy before the tournament id, so the id
        // is the fourth comma-separated field; a fifth share-points field may follow.
        if ("TOURNAMENT_WINNER".equalsIgnoreCase(subject) || "TOURNAMENT_SECOND".equalsIgnoreCase(subject)) {
            addActionButton(linActionButtons, R.string.showTournament, GUITools.KIO_TEXTCOLOR_HIGHLIGHT_INT, null, new Runnable() {
                @Override
                public void run() {
                    SimpleStringSplitter split = new SimpleStringSplitter(',');
                    split.setString(tm.get("message"));
                    split.next();// sum
                    split.next();// trophy
                    split.next();// previousTrophy
                    String tournamentId = split.next();// tournamentId
                    if (split.hasNext()) {
                        split.next();// share points
                    }
                    activity.showTournament(Integer.parseInt(tournamentId));
                }
            });
        }


        // Only the leading player id is needed from these bodies; Integer.valueOf throws
        // NumberFormatException on a non-numeric field and is auto-unboxed to int.
        if ("PLAYER_BUYED".equalsIgnoreCase(subject) || "PLAYER_WILL_RESIGN".equalsIgnoreCase(subject)) {
            addActionButton(linActionButtons, R.string.show, GUITools.KIO_TEXTCOLOR_HIGHLIGHT_INT, null, new Runnable() {
                @Override
                public void run() {
                    SimpleStringSplitter split = new SimpleStringSplitter(',');
                    split.setString(tm.get("message"));
                    // 0 playerId
                    int playerId = Integer.valueOf(split.next());
                    activity.showPlayerDetail(playerId);
                }
            });
        }
        // INSIGHT bodies start with a club id, so the player id is the second field.
        if ("INSIGHT".equalsIgnoreCase(subject)) {
            addActionButton(linActionButtons, R.string.show, GUITools.KIO_TEXTCOLOR_HIGHLIGHT_INT, null, new Runnable() {
                @Override
                public void run() {
                    SimpleStringSplitter split = new SimpleStringSplitter(',');
                    split.setString(tm.get("message"));
                    split.next();// 0 clubId

                    int playerId = Integer.valueOf(split.next());// 1 playerId

                    activity.showPlayerDetail(playerId);
                }
            });
        }

        // Matched by tag rather than by subject, so it can apply to a message of any subject. The
        // ids are split from the tags field instead of the body, and the second value is the
        // player id.
        if (tm.getTags().contains("crystal_ball")) {
            addActionButton(linActionButtons, R.string.show, GUITools.KIO_TEXTCOLOR_HIGHLIGHT_INT, null, () -> {
                SimpleStringSplitter split = new SimpleStringSplitter(',');
                split.setString(tm.get("tags"));
                split.next();// 0 clubId

                int playerId = Integer.valueOf(split.next());// 1 playerId

                activity.showPlayerDetail(playerId);
            });
        }

        // Clan applications act on the sender id rather than on parsed body fields; accept and
        // deny both slide the message away afterwards.
        if ("APPLY".equalsIgnoreCase(subject)) {
            addActionButton(linActionButtons, R.string.accept, GUITools.KIO_TEXTCOLOR_HIGHLIGHT_INT, null, new Runnable() {
                @Override
                public void run() {
                    activity.addToMyClan(tm.getSender());
                    deleteMessage(v);
                }
            });
            addActionButton(linActionButtons, R.string.deny, GUITools.KIO_RED_INT, null, () -> {
                activity.denyApply(tm.getSender());
                deleteMessage(v);
            });

            addActionButton(linActionButtons, R.string.showTeam, GUITools.KIO_TEXTCOLOR_HIGHLIGHT_INT, null,
                    () -> activity.showOtherTeam(tm.getSender()));
        }
    }

    /**
     * Toggles the action row of the clicked item. Collapsing plays rotate180, and only at the
     * animation's end hides the row and stores status 0. Expanding makes the row visible first so
     * the reverse animation can be seen, and stores status 1 at once. The stored status lets
     * fillView restore the state for this message id.
     */
    private View.OnClickListener collapseUncollapseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final View linActionButtons = v.findViewById(R.id.linActionButtons);
            if (linActionButtons.getVisibility() == View.VISIBLE) {
                Animation a = AnimationUtils.loadAnimation(activity, R.anim.rotate180);
                linActionButtons.startAnimation(a);
                a.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation ana) {
                        linActionButtons.setVisibility(View.GONE);
                        MessagesHolder.getInstance().setStatus(tm.getId(), 0);
                    }
                });
            } else {
                linActionButtons.setVisibility(View.VISIBLE);
                Animation a = AnimationUtils.loadAnimation(activity, R.anim.rotate180reverse);
                linActionButtons.startAnimation(a);
                MessagesHolder.getInstance().setStatus(tm.getId(), 1);
            }
        }
    };

}
