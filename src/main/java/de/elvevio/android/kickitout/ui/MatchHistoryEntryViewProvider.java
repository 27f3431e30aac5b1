package de.elvevio.android.kickitout.ui;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.game.TeamsCache;
import de.elvevio.android.kickitout.model.Match;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.tools.GUITools;

/**
 * One played match of the history: both team names and the result, green when the own team won
 * and red when it lost. The view carries the match as its tag for the listener. A team not in the
 * cache yet shows as "?" and is fetched, and getRefreshNeeded() tells the caller to fill again.
 */
public class MatchHistoryEntryViewProvider extends ViewProvider {
    private final BaseKickitoutActivity activity;
    private final Match match;
    private View.OnClickListener listener;
    /**
     * Set once any of the two teams was missing from the cache; nothing here sets it back to
     * false.
     */
    private boolean refreshNeeded = false;

    public MatchHistoryEntryViewProvider(BaseKickitoutActivity activity, Match match) {
        this.activity = activity;
        this.match = match;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public boolean getRefreshNeeded() {
        return refreshNeeded;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.provider_match_history_entry, null);
        GUITools.scaleViewAndChildren(view);
        fillView(view);
        return view;
    }

    @Override
    public void fillView(View view) {
        GUITools.setTypefaceByTag(view);
        ((TextView) view.findViewById(R.id.team1Name)).setText(getTeamName(match.getTeam1Id()));
        ((TextView) view.findViewById(R.id.team2Name)).setText(getTeamName(match.getTeam2Id()));

        int myTeamId = activity.getTeam().getId();
        String result = match.getResult();
        // A winner id of 0 means no winner, so the result stays uncoloured; any other id that is
        // not ours is a loss.
        if (match.getWinnerTeamId() == myTeamId) {
            result = GUITools.addFontTagGreen(result);
        } else if (match.getWinnerTeamId() != 0) {
            result = GUITools.addFontTagRed(result);
        }
        ((TextView) view.findViewById(R.id.result)).setText(Html.fromHtml(result));

        // The listener gets the match from the clicked view's tag, so one listener can serve every
        // row.
        view.setTag(match);
        view.setOnClickListener(listener);
    }

    private String getTeamName(int teamId) {
        // A missing team turns the name into "?" and marks the row for another fill.
        Team team = TeamsCache.getInstance().getTeam(teamId);
        if (team == null) {
            refreshNeeded = true;
            return "?";
        }
        return team.getName();
    }
}
