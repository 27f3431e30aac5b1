package de.elvevio.android.kickitout.ui;

import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.tools.GUITools;

/**
 * A tutorial hint laid over the screen: the text (HTML) below the target view, or in the middle of
 * the screen when there is no target. It takes no touches, so the user can still tap the target.
 */
public class TutorialOverlay {
    private final BaseKickitoutActivity activity;
    private final String text;
    private final View root;
    private final View target;
    private TextView hint;

    public TutorialOverlay(BaseKickitoutActivity activity, String text, View root, View target) {
        this.activity = activity;
        this.text = text;
        this.root = root;
        this.target = target;
    }

    public void show() {
        hint = new TextView(activity);
        hint.setText(Html.fromHtml(text));
        hint.setTextColor(Color.WHITE);
        // Black at about 80% opacity, so the screen stays faintly visible behind the hint.
        hint.setBackgroundColor(0xcc000000);
        int padding = activity.scale(10);
        hint.setPadding(padding, padding, padding, padding);
        GUITools.setTypefaceRegular(hint, activity.getAssets());

        // A plain TextView is not clickable, so taps pass through it to the target.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (target == null) {
            params.gravity = Gravity.CENTER_VERTICAL;
        } else {
            int[] targetPos = new int[2];
            int[] rootPos = new int[2];
            // Both positions are in window coordinates, so their difference is the target's offset
            // inside root. This needs a laid-out target; before layout the height is 0.
            target.getLocationInWindow(targetPos);
            root.getLocationInWindow(rootPos);
            // The margin counts from root's top, so it lands right below the target only when root
            // starts where the content frame does. E.g. target at y 300, root at y 50, height 80
            // gives 330.
            params.topMargin = targetPos[1] - rootPos[1] + target.getHeight();
        }
        // The content frame is a FrameLayout, so the FrameLayout parameters above apply.
        activity.addContentView(hint, params);
    }

    public void hide() {
        // Can be called before show or more than once; without a hint or a parent it does nothing.
        if (hint != null && hint.getParent() != null) {
            ((ViewGroup) hint.getParent()).removeView(hint);
        }
    }
}
