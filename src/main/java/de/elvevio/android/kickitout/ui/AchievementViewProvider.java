package de.elvevio.android.kickitout.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.model.Achievement;
import de.elvevio.android.tools.GUITools;

/**
 * One achievement with the image of the tier reached (status silver, gold or platinum). An
 * achievement not reached yet is shown dimmed as a goal to the own team (me) and hidden for others.
 */
public class AchievementViewProvider extends ViewProvider {
    private final Achievement achievement;
    private final boolean me;

    public AchievementViewProvider(Achievement achievement, boolean me) {
        this.achievement = achievement;
        this.me = me;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.achievement_item, null);
        GUITools.scaleViewAndChildren(view);
        fillView(view);
        return view;
    }

    @Override
    public void fillView(View view) {
        GUITools.setTypefaceByTag(view);
        // Resource names are built from the lowercased id. For example, id "Goals" with status
        // "Gold" gives "achievement_goals_title" and "achievement_goals_gold".
        String id = achievement.get("id").toLowerCase();
        String status = achievement.get("status");
        // A null or empty status means the achievement is not reached.
        boolean reached = !TextUtils.isEmpty(status);
        // Achievements not yet reached are hidden from other teams but shown to the own team.
        view.setVisibility(reached || me ? View.VISIBLE : View.GONE);

        ((TextView) view.findViewById(R.id.achievement_title)).setText(getString("achievement_" + id + "_title"));
        ImageView image = (ImageView) view.findViewById(R.id.achievement_image);
        // the first tier stands for the goal while nothing is reached
        image.setImageDrawable(getDrawable("achievement_" + id + "_" + (reached ? status.toLowerCase() : "silver")));
        image.setAlpha(reached ? 1f : 0.3f);
    }
}
