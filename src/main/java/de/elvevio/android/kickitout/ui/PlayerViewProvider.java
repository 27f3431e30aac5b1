/*
 * Fills a player card view from one Player and the viewing Team, or draws an empty slot when the
 * player is null. The setters configure layout, face size, field position, click listener and
 * replace button, and must be called before createView, which inflates, fills and then scales the
 * view; fillView can also refill a view that already exists. Besides the player, the card reads
 * team colours, the cached inventory's mascot bonus, the current setup and the saved-setup
 * storage. One shared click listener serves the whole card, finding the player through
 * TAG_PLAYERID and the field slot through TAG_POSITION.
 */
package de.elvevio.android.kickitout.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.Settings;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.CurrentSetupHolder;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.model.Vector2;
import de.elvevio.android.kickitout.simulation.PlayerQCalculator;
import de.elvevio.android.kickitout.view.HealthView;
import de.elvevio.android.kickitout.view.PlayerFaceOverlayView;
import de.elvevio.android.kickitout.view.QCircleView;
import de.elvevio.android.kickitout.view.QualityView;
import de.elvevio.android.storage.ISelectionStorage;
import de.elvevio.android.tools.AnimatedButtonListener;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.FaceBitmapProducer;
import de.elvevio.android.tools.GUITools;

import java.util.Arrays;

public class PlayerViewProvider extends ViewProvider {
    /**
     * Null means an empty slot: fillView then draws a ghost face and tags the view with player id
     * 0.
     */
    private Player player;
    private final BaseKickitoutActivity activity;

    private android.view.View.OnClickListener listener;

    /**
     * Set in the details branch of fillView only when the player's auction factor is positive, so
     * a zero factor keeps the earlier value.
     */
    private int playerAuctionFactor=0;

    // configure the view
    private int layoutResId = R.layout.player_small;
    /**
     * Chooses the big or mini face bitmap. It defaults to true even though the default layout is
     * the small one.
     */
    private boolean big = true;
    /**
     * Field slot the player stands on. When it is null, the Q circle uses the plain formula in
     * updateQCircle instead of the position-aware game quality.
     */
    private Vector2 posForQ = null;
    /**
     * Only controls the replace button; updateReplaceButton also needs a player with no current
     * transfer fee before it enables the button.
     */
    private boolean showReplaceButton = false;

    /**
     * Passed to FaceBitmapProducer so the face bitmap, which is produced asynchronously, can be
     * delivered through this handler.
     */
    private Handler handler;

    /**
     * When true, the name includes the first name, and the dialog fields (position, goals, salary,
     * auction fee, team, class, specialist) are filled.
     */
    private boolean withDetails;
    private final Team team;
    private ISelectionStorage selectionStorage;

    public PlayerViewProvider(BaseKickitoutActivity activity, Team team, Player player, Handler handler, boolean withDetails) {
        this.activity = activity;
        this.player = player;
        this.handler = handler;
        this.withDetails = withDetails;
        this.team = team;

        // Read once here; used later to mark players who belong to any saved setup.
        this.selectionStorage = activity.getSelectionStorage();
    }

    /**
     * Starts loading the face bitmap into R.id.face and tags the image with the player id,
     * presumably so the asynchronous producer can match the image to its player.
     */
    private void fillImageViewWithFace(Player player, View view) {
        ImageView imageView = (ImageView) view.findViewById(R.id.face);
        String shirtColor;
        String pantsColor;

        // A missing color1, or the literal text "null", makes both colours fall back to the
        // team's. Only color1 is checked, so the pair always comes from a single source.
        if(player.get("color1") == null || "null".equals(player.get("color1"))) {
            shirtColor = team.get("color1");
            pantsColor = team.get("color2");
        } else {
            shirtColor = player.get("color1");
            pantsColor = player.get("color2");
        }

        // The player id tag on the ImageView is set before the asynchronous fill starts.
        imageView.setTag(R.id.TAG_PLAYERID, player.getId());
        if(big) {
            // For a "GOAL" player the two colours are passed in the opposite order from field
            // players, so the keeper's outfit differs from the team's.
            if ("GOAL".equals(player.getPlayerPosition())) {
                FaceBitmapProducer.fillFaceAsyncBig(view.getContext(), imageView, handler, player.getId(), player.getFace(), pantsColor, shirtColor);
            } else {
                FaceBitmapProducer.fillFaceAsyncBig(view.getContext(), imageView, handler, player.getId(), player.getFace(), shirtColor, pantsColor);
            }
        } else {
            if ("GOAL".equals(player.getPlayerPosition())) {
                FaceBitmapProducer.fillFaceAsyncMini(view.getContext(), imageView, handler, player.getId(), player.getFace(), pantsColor, shirtColor);
            } else {
                FaceBitmapProducer.fillFaceAsyncMini(view.getContext(), imageView, handler, player.getId(), player.getFace(), shirtColor, pantsColor);
            }
        }
    }


    @Override
    public View createView(LayoutInflater inflater) {
        // Inflated without a parent, so layout params from a container are not applied at this
        // point.
        View view = inflater.inflate(layoutResId, null);
        // The view is filled before it is scaled, so scaling also covers the content that fillView
        // set.
        fillView(view);
        GUITools.scaleViewAndChildren(view);
        return view;
    }

    @Override
    public void fillView(View view) {
        // A null player jumps to the ghost-slot branch at the end of this method.
        if (player != null) {
            GUITools.setTypefaceByTag(view);
            fillImageViewWithFace(player, view);

            QCircleView qCircleView = (QCircleView) view.findViewById(R.id.qcircleview);
            if(qCircleView!=null) {
                // The mascot bonus counts only for superstitious players. The same value feeds
                // both the circle and the match-Q dialog, so the two show the same number.
                int mascot = player.isSuperstitious() ? CachedInventory.getInstance().calcMascotBonus() : 0;
                updateQCircle(qCircleView, posForQ, mascot);
                qCircleView.setOnClickListener(v -> DialogTools.showPlayerMatchQInfo(activity, player, (ImageView) view.findViewById(R.id.face), mascot));
            }

            ImageView foot = (ImageView) view.findViewById(R.id.foot);
            if (foot != null) {
                GUITools.fillImageViewWithFeet(foot, player.getFoot());
            }

            QualityView quality = (QualityView) view.findViewById(R.id.q);
            if (quality != null) {
                // Only a positive boost adds the suffix. Example: boost 3 valid for two more hours
                // gives the quality, the boosted label, "+3" and a timespan of (validity −
                // now)/1000 = 7200 seconds in parentheses.
                if(player.getEffBoost()>0) {
                    quality.setQuality(player.getQuality() + " " + activity.getString(R.string.label_boosted) + " +" + player.getEffBoost()
                            + " (" + GUITools.formatTimespan(activity, (int)((player.getBoostValidity() - System.currentTimeMillis()) / 1000)) + ")"
                    );
                } else {
                    quality.setQuality(player.getQuality());
                }

            }

            HealthView health = (HealthView) view.findViewById(R.id.health);
            if (health != null) {
                health.setHealth(player.getHealth());
            }
            // Without a position the method stops here, so the name, salary, badges, tags and
            // click listener are not set, and a reused view keeps its old values for them.
            if (TextUtils.isEmpty(player.getPlayerPosition())) {
                return;
            }
            // The string key is built from the lower-cased position, for example "GOAL" gives
            // "shortPos_goal".
            String shortPosition = getString("shortPos_" + player.getPlayerPosition().toLowerCase());

            TextView posView = (TextView) view.findViewById(R.id.position);
            if (posView != null) {
                fillTextView(posView, shortPosition);
                // The layout must hold a colour for every position key in POSITION_COLOR_MAP,
                // because the result is unboxed into setTextColor.
                posView.setTextColor(GUITools.POSITION_COLOR_MAP.get(player.getPlayerPosition()));
            }

            TextView goals = (TextView) view.findViewById(R.id.goals);
            if (goals != null) {
                fillTextView(goals, Integer.toString(player.getGoals()));
            }

            String specialistName = getPlayerSpecialist();
            String specialistNameAbr = getPlayerSpecialistAbbreviated();

            View specialist=view.findViewById(R.id.specialist_letter);
            // Unlike most other lookups, this one has no null check; it relies on fillTextView to
            // handle a missing view.
            fillTextView(specialist, specialistNameAbr);

            // The icon is looked up once and shared by the large and the small position icon
            // views.
            BitmapDrawable positionIcon = activity.getBitmapDrawable("position_" + player.getPlayerPosition().toLowerCase());
            ImageView positionView = (ImageView) view.findViewById(R.id.position_icon);
            if (positionView != null) {
                positionView.setImageDrawable(positionIcon);
            }
            ImageView smallPositionView = (ImageView) view.findViewById(R.id.position_icon_small);
            if (smallPositionView != null) {
                smallPositionView.setImageDrawable(positionIcon);
            }

            PlayerFaceOverlayView playerFaceOverlayView = view.findViewById(R.id.playerfaceoverlay);
            if (playerFaceOverlayView != null) {
                playerFaceOverlayView.setPlayer(player);
                playerFaceOverlayView.setPositionOnField(posForQ);
                // The overlay always receives the position-aware quality, rounded to an int, even
                // when posForQ is null.
                double q = PlayerQCalculator.calculatePlayerGameQuality(activity, player, posForQ);
                playerFaceOverlayView.setShowInfo(true);
                playerFaceOverlayView.setShowFlags(true);
                playerFaceOverlayView.setMatchQ((int)Math.round(q));
            }

            if (withDetails) {
                // Example with details: "Name, Firstname (24)"; without details: "Name (24)".
                fillTextView(view.findViewById(R.id.name), player.getName() + ", " + player.getFirstname() + " (" + player.getAge() + ")");
            } else {
                fillTextView(view.findViewById(R.id.name), player.getName() + " (" + player.getAge() + ")");
            }
            int salary = player.getSalary();
            fillTextView(view.findViewById(R.id.salary), getString(R.string.lblSalary) + ": " + GUITools.formatPrice((long) salary));
            // The click listener tells which player was tapped by TAG_PLAYERID; the player
            // button also carries the field position.
            view.setTag(R.id.TAG_PLAYERID, player.getId());
            // The root view and the player button both carry the player id and the same listener,
            // so a tap on either reaches the same handler.
            view.setOnClickListener(listener);

            if (view.findViewById(R.id.playerbutton) != null) {
                view.findViewById(R.id.playerbutton).setTag(R.id.TAG_PLAYERID, player.getId());
                view.findViewById(R.id.playerbutton).setOnClickListener(listener);
                // The player button also carries posForQ; in this branch the root view does not
                // get TAG_POSITION.
                view.findViewById(R.id.playerbutton).setTag(R.id.TAG_POSITION, posForQ);
            }

            ImageView healthIndicator = (ImageView) view.findViewById(R.id.health_indicator);
            if (healthIndicator != null) {
                healthIndicator.setVisibility(View.VISIBLE);
                GUITools.fillHealthIndicator(healthIndicator, player.getHealth());
                TextView minutesText = (TextView) view.findViewById(R.id.minutes);
                if (minutesText != null) {
                    // Only a positive number of minutes is written, so a view for a healthy player
                    // keeps whatever text it held before.
                    int minutes = player.calcMinutesUntilFullHealth();
                    if (minutes > 0) {
                        minutesText.setText(Integer.toString(minutes) + "\n" + "min");
                    }
                }
            }

            updateReplaceButton(view);

            // The flag drawable is looked up by the country code as a resource name. getIdentifier
            // returns 0 when no such drawable exists, and then the flag is skipped.
            int countryFlagResourceId = view.getResources().getIdentifier(player.get("countryCode"), "drawable", "de.elvevio.android.kickitout");
            if (countryFlagResourceId > 0) {
                ImageView image = (ImageView) view.findViewById(R.id.flags);
                if(image!=null) {
                    Bitmap originalBitmap = BaseKickitoutActivity.decodeSampledBitmapFromResource(view.getResources(),  countryFlagResourceId, 32, 24);
                    image.setImageBitmap(originalBitmap);
                    image.setImageResource(countryFlagResourceId);
                    image.setPadding(8, 3, 3, 3);
                }
            }

            // The for-sale badge shows whenever a current transfer fee is set.
            setVisibility(view.findViewById(R.id.for_sale), player.getCurrentTransferFee() > 0 ? View.VISIBLE : View.GONE);

            setVisibility(view.findViewById(R.id.in_setup), CurrentSetupHolder.isPlayerSetup(player.getId()) ? View.VISIBLE : View.GONE);
            // in_other_setup is updated only for players outside the current setup; for players in
            // the setup, its earlier visibility stays as it was.
            if (!CurrentSetupHolder.isPlayerSetup(player.getId())) {
                setVisibility(view.findViewById(R.id.in_other_setup), selectionStorage.isPlayerInAnySavedSetup(player.getId()) ? View.VISIBLE : View.GONE);
            }

            // Marks a player of the viewing team with fewer than 3 in-days, for example inDays 2
            // shows the badge and inDays 3 hides it.
            setVisibility(view.findViewById(R.id.is_transfer), player.getTeamId() == team.getId() && player.getInDays() < 3 ? View.VISIBLE : View.GONE);

            setVisibility(view.findViewById(R.id.resigns), player.resignsNextBirthday() ? View.VISIBLE : View.GONE);
            // The debutant badge is always hidden by this provider.
            setVisibility(view.findViewById(R.id.is_debutant), View.GONE);

            if (withDetails) {
                if (player.getAuctionFactor() > 0) {
                    playerAuctionFactor = player.getAuctionFactor();
                }
                // The full position name comes from the first two characters of the raw
                // playerPosition, for example "GOAL" gives "playerposition_GO", followed by the
                // short form in parentheses.
                String playerPosition = getString("playerposition_" + player.get("playerPosition").substring(0, 2)) + " (" + shortPosition + ")";
                if (!TextUtils.isEmpty(specialistName)) {
                    // The specialist name, which may include a mascot bonus, is highlighted with a
                    // font tag; Html.fromHtml below turns the tag into styling.
                    playerPosition += ", " + GUITools.addFontTagHighlight(specialistName + " (" + getPlayerSpecialistAbbreviated() + ")");
                }

                if (view.findViewById(R.id.dialog_position) != null) {
                    ((TextView) view.findViewById(R.id.dialog_position)).setText(Html.fromHtml(playerPosition));
                    ((TextView) view.findViewById(R.id.dialog_position)).setTextColor(GUITools.POSITION_COLOR_MAP.get(player.getPlayerPosition()));
                }

                // Goals and matches are read as raw string attributes, not through getGoals.
                String general=getString(R.string.lblGoals)+": "+player.get("goals")+", "+getString(R.string.lblMatches)+": "+player.get("matches");
                if (view.findViewById(R.id.dialog_general) != null) {
                    ((TextView) view.findViewById(R.id.dialog_general)).setText(Html.fromHtml(general));
                }

                String salaryInfo;
                // A zero salary shows a "no salary" message instead of an amount per week.
                if (salary == 0) {
                    salaryInfo = getString(R.string.msgNoSalary);
                } else {
                    salaryInfo = getString(R.string.lblSalary) + ": " + GUITools.formatPrice((long) salary) + " " + getString(R.string.label_perweek);
                }
                // The last transfer fee is appended only when it is positive.
                if (player.getLastTransferFee() > 0) {
                    salaryInfo += " " + getString(R.string.label_transferfee) + ": " + GUITools.formatPrice(player.getLastTransferFee());
                }

                if (view.findViewById(R.id.dialog_salary_transferfee) != null) {
                    ((TextView) view.findViewById(R.id.dialog_salary_transferfee)).setText(Html.fromHtml(salaryInfo));
                }

                String auctionFee = "";
                if (player.getCurrentTransferFee() > 0) {
                    auctionFee = getString(R.string.labelAuctionFee) + ": " + GUITools.formatPrice(player.getCurrentTransferFee());
                    // A positive auction factor adds the "for others" label to the fee.
                    if (player.getAuctionFactor() > 0) {
                        auctionFee += " " + getString(R.string.label_for_others);
                    }
                }
                // Not-for-sale overrides any auction fee text, shown in red.
                if (player.isNotForSale()) {
                    auctionFee = GUITools.addFontTagRed(getString(R.string.lblNotForSale));
                }

                if (view.findViewById(R.id.dialog_auction_fee) != null) {
                    ((TextView) view.findViewById(R.id.dialog_auction_fee)).setText(Html.fromHtml(auctionFee));
                }

                String teamDesc = "";
                // For another team's player the line shows that team's name, with a missing name
                // read as empty. For the viewing team's player it shows resigning first, otherwise
                // injured when health is below 90, otherwise nothing.
                if (player.getTeamId() != team.getId()) {
                    teamDesc = player.get("teamName");
                    if (teamDesc == null) {
                        teamDesc = "";
                    }
                } else {
                    if (player.resignsNextBirthday()) {
                        teamDesc = GUITools.addFontTagRed(getString(R.string.lblResigning));
                    } else if (player.getHealth() < 90) {
                        teamDesc = GUITools.addFontTagRed(getString(R.string.msgInjured));
                    }
                }

                if (view.findViewById(R.id.dialog_team) != null) {
                    ((TextView) view.findViewById(R.id.dialog_team)).setText(Html.fromHtml(teamDesc));
                }

                ImageView playerClassView = (ImageView) view.findViewById(R.id.dialog_player_class);
                if (playerClassView != null) {
                    // In KNG mode the class icon is hidden; otherwise a tap opens the class info
                    // dialog.
                    if (activity.isKng()) {
                        playerClassView.setVisibility(View.GONE);
                    } else {
                        playerClassView.setImageDrawable(getDrawable("player_" + player.getPlayerClass()));
                        playerClassView.setOnClickListener(v -> DialogTools.showPlayerClassInfoDialog(v.getContext(), player.getPlayerClass(), getString("playerclass_" + player.getPlayerClass())));
                    }
                }

                // Specialist taps are wired only for a real specialist; an empty value or "NONE"
                // hides the specialist view instead.
                if (!TextUtils.isEmpty(player.getSpecialist()) && !"NONE".equals(player.getSpecialist())) {
                    View.OnClickListener specialistListener = activity.createAnimatedClickListener(new Runnable() {
                        @Override
                        public void run() {
                            DialogTools.showPlayerSpecialistInfo(activity, player, team, (ImageView) view.findViewById(R.id.face));
                        }
                    });
                    if (view.findViewById(R.id.dialog_position) != null) {
                        view.findViewById(R.id.dialog_position).setOnClickListener(specialistListener);
                    }
                    if (view.findViewById(R.id.specialist) != null) {
                        view.findViewById(R.id.specialist).setOnClickListener(specialistListener);
                        view.findViewById(R.id.specialist).setVisibility(View.VISIBLE);
                    }
                } else {
                    setVisibility(view.findViewById(R.id.specialist), View.GONE);
                }
            }
        } else {
            ((ImageView) view.findViewById(R.id.face)).setImageResource(R.drawable.ghost_player);
            hideView(view, R.id.qcircleview);
            hideView(view, R.id.foot);
            hideView(view, R.id.health_indicator);
            setVisibility(view.findViewById(R.id.in_setup), View.GONE);
            setVisibility(view.findViewById(R.id.in_other_setup), View.GONE);
            fillTextView(view.findViewById(R.id.position), "");
            fillTextView(view.findViewById(R.id.specialist_letter),"");
            fillTextView(view.findViewById(R.id.name), "");
            // Player id 0 marks the empty slot for the listener. Here the root view also carries
            // posForQ, so a tap can target that field position.
            view.setTag(R.id.TAG_PLAYERID, 0);
            view.setTag(R.id.TAG_POSITION, posForQ);
            view.setOnClickListener(listener);
            if (view.findViewById(R.id.playerbutton) != null) {
                view.findViewById(R.id.playerbutton).setTag(R.id.TAG_PLAYERID, 0);
                view.findViewById(R.id.playerbutton).setOnClickListener(listener);
                view.findViewById(R.id.playerbutton).setTag(R.id.TAG_POSITION, posForQ);
            }
            // The replace button is always hidden for an empty slot, whatever showReplaceButton
            // says.
            setVisibility(view.findViewById(R.id.replace_button), View.GONE);

        }
    }

    /**
     * Returns the localized specialist name, or "" for a null player or a specialist not in
     * Settings.SPECIALISTS.
     */
    public String getPlayerSpecialist() {
        if (player == null){
            return "";
        }

        // SPECIALISTS is used in parallel with SPECIALIST_RESIDS, so the index of the specialist
        // code selects its string resource; indexOf returns −1 for a null or unknown code.
        int idx = Arrays.asList(Settings.SPECIALISTS).indexOf(player.getSpecialist());
        String skill = "";
        if (idx >= 0) {
            skill += getString(Settings.SPECIALIST_RESIDS[idx]);
        }
        // For a superstitious player a positive mascot bonus is appended, for example bonus 2
        // gives " (+2)". A zero bonus appends nothing, and with no specialist the result can be
        // just " (+2)".
        if(player.isSuperstitious()) {
            int mascotBonus = CachedInventory.getInstance().calcMascotBonus();
            skill+=(mascotBonus>0?" (+"+Integer.toString(mascotBonus)+")":"");
        }
        return skill;
    }

    /**
     * Same lookup through the abbreviation resources, without the mascot suffix.
     */
    public String getPlayerSpecialistAbbreviated() {
        if (player == null){
            return "";
        }

        int idx = Arrays.asList(Settings.SPECIALISTS).indexOf(player.getSpecialist());
        String skill = "";
        if (idx >= 0) {
            skill = getString(Settings.SPECIALIST_ABBR_RESIDS[idx]);
        }
        return skill;
    }
    /**
     * Same lookup through the description resources. It is not called within this class.
     */
    public String getPlayerSpecialistDescription(){
        if (player == null){
            return "";
        }
        int idx = Arrays.asList(Settings.SPECIALISTS).indexOf(player.getSpecialist());
        String skill = "";
        if (idx >= 0) {
            skill = getString(Settings.SPECIALIST_DESCR_RESIDS[idx]);
        }
        return skill;
    }


    public void setBig(boolean big) {
        this.big = big;
    }

    public void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void setPosForQ(Vector2 posForQ) {
        this.posForQ = posForQ;
    }

    public void setShowReplaceButton(boolean showReplaceButton) {
        this.showReplaceButton = showReplaceButton;
    }

    /**
     * Shows the circle and returns the Q it sets. Without a position the value is health-scaled:
     * (Q 60 + boost 5 + mascot 2) × health 80 × 0.01 = 53.6, rounded to 54.
     */
    public int updateQCircle(QCircleView view, Vector2 posForQ, int mascotBonus) {
        if (player == null) {
            return 0;
        }
        view.setVisibility(View.VISIBLE);
        int q = (int)Math.round((player.getQ() + player.getEffBoost() + mascotBonus) * player.getHealth() * 0.01);
        if (posForQ != null) {
            // With a field position, the position-aware game quality replaces the health-scaled
            // value.
            q = (int)Math.round(PlayerQCalculator.calculatePlayerGameQuality(view.getContext(), player, posForQ));
        }
        view.setQ(q);
        // The player Q is passed unscaled and unrounded, 67 in the example above.
        view.setPlayerQ(player.getQ() + player.getEffBoost() + mascotBonus);

        return q;
    }

    public void updateReplaceButton(View view) {
        ImageButton replaceButton = (ImageButton) view.findViewById(R.id.replace_button);
        if (replaceButton != null) {
            // Visibility follows showReplaceButton alone; enabling also needs a player with no
            // current transfer fee.
            replaceButton.setVisibility(showReplaceButton ? View.VISIBLE : View.GONE);
            if (showReplaceButton && player != null && player.getCurrentTransferFee() == 0) {
                replaceButton.setEnabled(true);
                replaceButton.setImageResource(R.drawable.presence_invisible);
                replaceButton.setTag(R.id.TAG_PLAYERID, player.getId());
                // The player id tag and an animated wrapper around the shared listener tell that
                // listener which player to replace.
                replaceButton.setOnClickListener(new AnimatedButtonListener(replaceButton.getContext(), listener));
            } else {
                replaceButton.setEnabled(false);
                // A disabled button shows the tiny ghost icon, including when it is hidden.
                replaceButton.setImageResource(R.drawable.ghost_player_tiny);
            }
        }
    }
}
