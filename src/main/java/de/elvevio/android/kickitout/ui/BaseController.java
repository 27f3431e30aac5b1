package de.elvevio.android.kickitout.ui;

import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.elvevio.android.kickitout.BaseKickitoutActivity;

/**
 * Drives a part of a screen (a dialog or an included layout) under root: update() loads data off
 * the UI thread, updateUI() shows it; updateAsync() runs the one after the other.
 */
public class BaseController {
    protected final BaseKickitoutActivity activity;
    protected final View root;
    /**
     * new Handler() binds to the Looper of the constructing thread, so a controller is built on
     * the UI thread.
     */
    protected final Handler handler = new Handler();
    /** run on the UI thread when the controller's job is done */
    protected Runnable onFinish;

    public BaseController(BaseKickitoutActivity activity, View root) {
        this.activity = activity;
        this.root = root;
    }

    public void setOnFinish(Runnable onFinish) {
        this.onFinish = onFinish;
    }

    /**
     * Runs off the UI thread.
     */
    public void update() {
    }

    public void updateUI() {
    }

    /**
     * update() finishes before updateUI() is posted, so updateUI always sees the freshly loaded
     * data.
     */
    public void updateAsync() {
        executeInBackground(() -> {
            update();
            runOnUiThread(() -> updateUI());
        });
    }

    protected void executeInBackground(Runnable runnable) {
        activity.executeInBackground(runnable);
    }

    protected void runOnUiThread(Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    /**
     * Every view lookup searches under root only, so the ids must belong to the controller's own
     * layout.
     */
    protected void fillTextView(int viewId, String text) {
        ((TextView) root.findViewById(viewId)).setText(text);
    }

    protected void fillEditText(int viewId, String text) {
        ((EditText) root.findViewById(viewId)).setText(text);
    }

    protected String readFromEditText(int viewId) {
        return ((EditText) root.findViewById(viewId)).getText().toString();
    }

    protected void showView(int viewId) {
        root.findViewById(viewId).setVisibility(View.VISIBLE);
    }

    protected void vanishView(int viewId) {
        root.findViewById(viewId).setVisibility(View.GONE);
    }
}
