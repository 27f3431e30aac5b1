/*
 * Builds and refills the row for one clan member. createView inflates the layout, scales it and
 * hands it to fillView, which can also refill a recycled row. fillView sets the typeface,
 * background, name and score, starts the emblem load and shows or hides the boss label. The
 * background colour is read only inside fillView.
 */
package de.elvevio.android.kickitout.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.view.EmblemView;
import de.elvevio.android.tools.GUITools;

/**
 * One member of a clan: emblem, name, clan score and, for the founder, the boss label. Set the
 * background colour before createView.
 */
public class ClanMemberViewProvider extends ViewProvider {
    private final Team team;
    private final boolean founder;
    private final View.OnClickListener listener;
    /**
     * Stays 0 when setBackgroundColor is never called, which is a fully transparent ARGB colour.
     */
    private int backgroundColor;

    public ClanMemberViewProvider(Team team, boolean founder, View.OnClickListener listener) {
        this.team = team;
        this.founder = founder;
        this.listener = listener;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.provider_clan_member, null);
        // Scaling runs once on the fresh view, before filling, so a refill through fillView never
        // scales a view twice.
        GUITools.scaleViewAndChildren(view);
        fillView(view);
        return view;
    }

    @Override
    public void fillView(View view) {
        GUITools.setTypefaceByTag(view);
        view.setBackgroundColor(backgroundColor);
        ((EmblemView) view.findViewById(R.id.emblem)).loadEmblemForTeamAsync(team.getId());
        ((TextView) view.findViewById(R.id.name)).setText(team.getName());
        ((TextView) view.findViewById(R.id.clan_score)).setText(Integer.toString(team.getClanScore()));
        TextView founderView = (TextView) view.findViewById(R.id.founder);
        // The label text is set on every fill and only its visibility depends on founder, so
        // refilling a founder's view for another member hides the label again.
        founderView.setText(R.string.clan_boss_short);
        founderView.setVisibility(founder ? View.VISIBLE : View.GONE);
        // Unlike the clan row, the listener is set even when it is null.
        view.setOnClickListener(listener);
    }
}
