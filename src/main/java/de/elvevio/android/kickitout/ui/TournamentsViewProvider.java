/*
 * Fills a tournament lounge row. createView inflates the given layout, scales it and fills it.
 * fillView first lets the parent fill the shared tournament info, then writes the min and max
 * strength bounds as HTML, each red or green, and tags the register button with the tournament id.
 * The listener on that button is whatever was set before fillView ran.
 */
package de.elvevio.android.kickitout.ui;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.model.Tournament;
import de.elvevio.android.tools.GUITools;

/**
 * A row of the tournament lounge: the tournament info, its strength bounds (red where the team's
 * strength breaks them) and the register button, which carries the tournament id in TAG_ID.
 * Set the listener before createView.
 */
public class TournamentsViewProvider extends TournamentInfoViewProvider {
    private final Tournament tournament;
    private final int layoutResId;
    /**
     * The team's strength, compared against the tournament's bounds.
     */
    private final int teamQ;
    /**
     * When still null at fillView, the register button gets no handler.
     */
    private View.OnClickListener listener;

    public TournamentsViewProvider(BaseKickitoutActivity activity, Team team, Tournament tournament, int layoutResId, int teamQ) {
        super(activity, team, tournament);
        this.tournament = tournament;
        this.layoutResId = layoutResId;
        this.teamQ = teamQ;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(layoutResId, null);
        GUITools.scaleViewAndChildren(view);
        fillView(view);
        return view;
    }

    @Override
    public void fillView(View view) {
        GUITools.setTypefaceByTag(view);
        // The typeface is set first, and the parent then fills the common tournament fields.
        super.fillView(view);
        int minQ = tournament.getMinQ();
        // With minQ 40, maxQ 60 and teamQ 35, the min value is red because 35 < 40, and the max
        // value is green because 35 is not above 60.
        int maxQ = tournament.getMaxQ();
        ((TextView) view.findViewById(R.id.tournament_requirements_q)).setText(Html.fromHtml(
                getString(R.string.min_q) + ": " + GUITools.addFontTagRedOrGreen(Integer.toString(minQ), teamQ < minQ) + " "
                        + getString(R.string.max_q) + ": " + GUITools.addFontTagRedOrGreen(Integer.toString(maxQ), teamQ > maxQ)));
        View register = view.findViewById(R.id.button_register_tournament);
        // The listener reads the tournament id back from this tag rather than from the provider.
        register.setTag(R.id.TAG_ID, tournament.getId());
        register.setOnClickListener(listener);
    }
}
