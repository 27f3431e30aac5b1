/*
 * Fills the existing challenge widget with the challenge given to the constructor: description
 * with optional end time and reward, value/target text, and a percentage in text and progress bar.
 * A null challenge or one whose non-zero timeout has passed shows the no-challenge text, clears
 * the numbers and hides the bar. createView() throws, so the provider works only through
 * fillView().
 */
package de.elvevio.android.kickitout.ui;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.TabletActivity;
import de.elvevio.android.kickitout.model.Challenge;
import de.elvevio.android.tools.GUITools;

import java.util.Date;

/**
 * Fills the challenge widget of the tablet home with the active challenge: description, reward
 * and progress. A missing or timed-out challenge shows the no-challenge text.
 */
public class ChallengeInfoViewProvider extends ViewProvider {
    private final TabletActivity activity;
    private final Challenge challenge;

    public ChallengeInfoViewProvider(TabletActivity activity, Challenge challenge) {
        this.activity = activity;
        this.challenge = challenge;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        throw new IllegalStateException("this provider cannot create a view, use fillView on the challenge widget instead");
    }

    @Override
    public void fillView(View view) {
        TextView description = (TextView) view.findViewById(R.id.ChallengeDescription);
        TextView progress = (TextView) view.findViewById(R.id.ChallengeProgress);
        TextView percent = (TextView) view.findViewById(R.id.ChallengePercent);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.ChallengeProgressBar);

        // a timeout of 0 means the challenge never ends
        if (challenge == null || (challenge.getTimeout() != 0 && challenge.getTimeout() <= System.currentTimeMillis())) {
            description.setText(R.string.no_challenge_currently);
            progress.setText("");
            percent.setText("");
            progressBar.setVisibility(View.INVISIBLE);
            return;
        }
        // The end time is added only for a non-zero timeout, formatted in the locale of the
        // activity's configuration.
        String timeout = challenge.getTimeout() == 0 ? "" : " (" + getString(R.string.active_until) + " "
                + GUITools.formatDateTime(new Date(challenge.getTimeout()), activity.getResources().getConfiguration().locale) + ")";
        // Built as HTML so the reward label is bold.
        description.setText(Html.fromHtml(GUITools.getLocalizedChallengeSubject(activity, challenge) + timeout + " <b>"
                + getString(R.string.reward) + "</b>: " + GUITools.getLocalizedChallengeAwardDescription(activity, challenge)));
        // For example value 3 and target 10 give "3/10"; calcPercentage() feeds both the percent
        // text and the bar.
        progress.setText(challenge.getValue() + "/" + challenge.getTarget());
        percent.setText(challenge.calcPercentage() + "%");
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(challenge.calcPercentage());
    }
}
