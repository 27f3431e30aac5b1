/*
 * Builds and fills one list row for a coach action: its icon, an HTML caption, its cost and an
 * activate button. In learn mode the row also gets a learned marker and a learn button. createView
 * inflates the row layout, scales it and passes it to fillView, which can also be called again on
 * an existing row. Both buttons report to the same click listener, and each carries the action id
 * under its own tag key. The coach entity's opt3 string is read as the list of learned action ids,
 * and its opt2 value as the XP compared with each requirement.
 */
package de.elvevio.android.kickitout.ui;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvevio.android.kickitout.KickItOutApplication;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.model.CoachAction;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.tools.GUITools;

public class CoachActionViewProvider extends ViewProvider {

    private CoachAction ca;
    /**
     * Passed to getCost to choose which of the action's prices is shown and checked.
     */
    private boolean planned;
    private final boolean learnMode;
    private InventoryEntity coach;
    private View.OnClickListener listener;

    /**
     * Upper limit for the action's cost; an action costing more than this gets no activate button.
     */
    private int cap;
    private long matchId;
    private int availableCourseCount;

    public CoachActionViewProvider(CoachAction ca, boolean planned, boolean learnMode, InventoryEntity coach, View.OnClickListener listener, int cap, long matchId, int availableCourseCount) {
        this.ca = ca;
        this.planned = planned;
        this.learnMode = learnMode;
        this.coach = coach;
        this.listener=listener;
        this.cap = cap;
        this.matchId = matchId;
        this.availableCourseCount = availableCourseCount;
    }

    /**
     * Maps a string holding prematch action markers to a count from 1 to 5. The checks run from
     * the highest marker down, so the largest marker present wins: a string with both the 2nd and
     * 4th markers returns 4, and one with no marker returns 1.
     */
    public static int availablePrematchActions(String s) {
        if (s.contains("kng_5th_prematch_action")) {
            return 5;
        } else if (s.contains("kng_4th_prematch_action")) {
            return 4;
        } else if (s.contains("kng_3rd_prematch_action")) {
            return 3;
        } else if (s.contains("kng_2nd_prematch_action")) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.coach_action_item,null);
        GUITools.scaleViewAndChildren(view);
        fillView(view);
        return view;
    }

    @Override
    public void fillView(View view) {
        // Without a coach the row is left as inflated, because learned state, XP and requirements
        // all come from the coach.
        if (coach==null) return;

        ImageView iconView = (ImageView) view.findViewById(R.id.coach_action_icon_view);
        TextView caText = (TextView) view.findViewById(R.id.coach_action_description_text);
        TextView costText = (TextView) view.findViewById(R.id.coach_action_cost_text);

        // A missing opt3 becomes an empty string, so the contains checks below report nothing as
        // learned.
        String readActions = coach.get("opt3")==null?"":coach.get("opt3");

        View actionLearnedIcon = view.findViewById(R.id.coach_action_learned_icon);
        if (actionLearnedIcon!=null) {
            // Hidden first so a reused row outside learn mode never keeps an old learned marker.
            actionLearnedIcon.setVisibility(View.GONE);

            if (learnMode) {
                boolean learned = readActions.contains(ca.getId());
                actionLearnedIcon.setVisibility(learned?View.VISIBLE:View.GONE);
                // Learning needs a free course, an action not yet learned and enough XP; a
                // prerequisite action missing from the learned list then vetoes it.
                boolean canLearn = availableCourseCount>0 && !learned && coach.getOpt2()>=ca.getRequiresXp();

                if (!TextUtils.isEmpty(ca.getRequiresCA())) {
                    if (!readActions.contains(ca.getRequiresCA())) {
                        canLearn = false;
                    }
                }
                // Learned actions lose the learn button. Unlearned ones show it, disabled unless
                // canLearn holds, and only learnable ones get the id tag, the listener and the
                // shake animation.
                view.findViewById(R.id.coach_action_add_button).setVisibility(learned?View.GONE:View.VISIBLE);
                view.findViewById(R.id.coach_action_add_button).setEnabled(canLearn);
                if (canLearn) {
                    view.findViewById(R.id.coach_action_add_button).setTag(R.id.item_id, ca.getId());
                    view.findViewById(R.id.coach_action_add_button).setOnClickListener(listener);

                    view.findViewById(R.id.coach_action_add_button).startAnimation(AnimationUtils.loadAnimation(KickItOutApplication.getInstance().getContext(),R.anim.shake));
                }
            }


        }

        // Falls back to the generic badge when no drawable named after the action id exists.
        Drawable image = getDrawable("coach_action_"+ca.getId());
        if (image!=null) {
            iconView.setImageDrawable(image);
        } else {
            iconView.setImageResource(R.drawable.coach_activation_badge);
        }

        Button actionButton = (Button) view.findViewById(R.id.coach_action_coach_action_button);
        // Example: "Pep Talk - raises morale" splits into two parts and becomes a highlighted "Pep
        // Talk" followed by " - raises morale "; each later part gets a trailing space.
        String[] parts = TextUtils.split(ca.getDescription()," - ");
        String formattedCaption = GUITools.addFontTagHighlight(parts[0])+" - ";
        for (int i=1;i<parts.length;i++) {
            formattedCaption+=parts[i]+" ";
        }

        if (ca.getRequiresXp()>0 && learnMode) {

            // Appended only in learn mode, and wrapped in red when the coach's opt2 is below the
            // required XP.
            String xp = ", "+getString(R.string.coach_action_requires)+" "+Integer.toString(ca.getRequiresXp())+" "+getString(R.string.xp);
            if (ca.getRequiresXp()>coach.getInt("opt2")) {
                xp = GUITools.addFontTagRed(xp);
            }
            formattedCaption += xp;
        }

        if (!TextUtils.isEmpty(ca.getRequiresCA()) && learnMode) {
            // The prerequisite's display name is the text before the first '-' of its description
            // string. It is shown in bold, green when already learned and red otherwise.
            String descr = getString("coachaction_"+ca.getRequiresCA()+"_descr");
            TextUtils.SimpleStringSplitter sss = new TextUtils.SimpleStringSplitter('-');
            sss.setString(descr);
            String caName = sss.iterator().next();
            String requirement = ", "+getString(R.string.coach_action_requires)+" "+GUITools.addBoldTag(caName);

            if (readActions.contains(ca.getRequiresCA())) {
                requirement = GUITools.addFontTagGreen(requirement);
            } else {
                requirement = GUITools.addFontTagRed(requirement);
            }
            formattedCaption += requirement;
        }

        caText.setText(Html.fromHtml(formattedCaption));
        costText.setText(Integer.toString(ca.getCost(planned)));
        actionButton.setText(R.string.coach_action_activate);

        // Activation is blocked by too little XP, a cost above cap, an unusable action or an
        // unlearned prerequisite. The button then becomes INVISIBLE rather than GONE, so the row
        // keeps its layout.
        if (ca.getRequiresXp()>coach.getInt("opt2") || ca.getCost(planned)>cap || !ca.isUsable() || (!TextUtils.isEmpty(ca.getRequiresCA()) && !readActions.contains(ca.getRequiresCA()) )) {
           actionButton.setEnabled(false);
           actionButton.setVisibility(View.INVISIBLE);
        } else {
           actionButton.setEnabled(true);
           actionButton.setVisibility(View.VISIBLE);
           actionButton.setTag(R.id.my_tag, ca.getId());
           actionButton.setOnClickListener(listener);
        }

        // Cost and its label are shown whatever the button state.
        view.findViewById(R.id.coach_action_cost_text_label).setVisibility(View.VISIBLE);
        costText.setVisibility(View.VISIBLE);



        GUITools.setTypefaceByTag(view);

    }
}
