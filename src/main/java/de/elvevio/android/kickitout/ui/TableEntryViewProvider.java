/*
 * Builds one league table row: the team name with colour highlighting, its emblem and q value, the
 * place, matches, points, goals and a background colour for the zone the place falls in.
 * createView inflates and scales the row and then fills it; fillView can also be run on its own
 * against a row. The row and the emblem share one click listener and carry the team id as their
 * tag_teamid tag.
 */
package de.elvevio.android.kickitout.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.game.TeamsCache;
import de.elvevio.android.kickitout.model.TableEntry;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.view.EmblemView;
import de.elvevio.android.tools.GUITools;

public class TableEntryViewProvider extends ViewProvider {

    /**
     * position is zero-based; the place shown to the user is position + 1.
     */
    private int position;
    private TableEntry tableEntry;
    private View.OnClickListener listener;
    private int division;
    private Team myTeam;
    /**
     * A one-based place limit, used for the dark green colour only when division is above 1.
     */
    private int lastHigherDivisionQualifierPlace;

    public TableEntryViewProvider(Team myTeam, int position, int division, int lastHigherDivisionQualifierPlace, TableEntry tableEntry, View.OnClickListener listener) {
        this.position=position;
        this.tableEntry=tableEntry;
        this.listener=listener;
        this.division=division;
        this.myTeam=myTeam;
        this.lastHigherDivisionQualifierPlace=lastHigherDivisionQualifierPlace;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View row = inflater.inflate(R.layout.tablerow, null);
        GUITools.scaleViewAndChildren(row);
        fillView(row);
        return row;
    }

    @Override
    public void fillView(View row) {
        GUITools.setTypefaceByTag(row);
        Team team;
        // The own team comes from the Team passed in. Any other team is looked up in TeamsCache,
        // and the code below handles a null result.
        if(tableEntry.getTeamId()==myTeam.getId()){
            team=myTeam;
        }else {
            team = TeamsCache.getInstance().getTeam(tableEntry.getTeamId());
        }

        TextView teamName = (TextView) row.findViewById(R.id.clubname);
        // The colour is reset to the default first, so only a case that matches below changes it.
        teamName.setTextColor(GUITools.KIO_TEXTCOLOR_INT);
        // The own team gets the highlight colour. Another team turns yellow only when the own clan
        // is non-empty, the team is known and both clans are equal.
        if(tableEntry.getTeamId()==myTeam.getId()){
            teamName.setTextColor(GUITools.KIO_TEXTCOLOR_HIGHLIGHT_INT);

        }else
            if(!TextUtils.isEmpty(myTeam.getClan())) {
            if (team != null) {
                if (TextUtils.equals(team.getClan(),myTeam.getClan())) {
                teamName.setTextColor(getColor(R.color.yellow_background_medium));
                }
            }
        }
        // An unknown team shows "?" and gets no emblem, q value or emblem click handler.
        teamName.setText(team==null?"?":team.getName());
        if(team!=null) {
            EmblemView emblem=(EmblemView) row.findViewById(R.id.emblem);
            emblem.loadEmblemForTeamAsync(team.getId());

            row.findViewById(R.id.emblem).setTag(R.id.tag_teamid, team.getId());
            row.findViewById(R.id.emblem).setOnClickListener(listener);
            ((TextView) row.findViewById(R.id.q)).setText(Integer.toString(team.getQ()));
        }
        ((TextView) row.findViewById(R.id.position)).setText(Integer.toString(position+1)+".");

        ((TextView) row.findViewById(R.id.matches)).setText(tableEntry.get("matches"));
        ((TextView) row.findViewById(R.id.points)).setText(tableEntry.get("points"));

        ((TextView) row.findViewById(R.id.goals)).setText(tableEntry.get("goals") + "-" + tableEntry.get("goalsTaken"));

        // The colour rules run in order, and each matching rule overwrites the previous one. For
        // division 2, lastHigherDivisionQualifierPlace 3 and position 0 (place 1): place ≤ 8 gives
        // light green, then place ≤ 3 gives dark green, so the row ends up dark green unless
        // placeType changes it.
        row.setBackgroundColor(row.getResources().getColor(R.color.transparent));
        if (division>0&&position + 1 <= 8)
            row.setBackgroundColor(row.getResources().getColor(R.color.lightgreen_background));
        // Place 1 turns yellow only in divisions 0 and 1.
        if ((division==1||division==0)&& position + 1 == 1)
            row.setBackgroundColor(row.getResources().getColor(R.color.yellow_background));
        // && binds tighter than ||, so this reads as (division > 1 and place ≤ limit) or (division
        // 0 and place 2).
        if (division>1&&position + 1 <= lastHigherDivisionQualifierPlace||division==0&& position + 1 == 2)
            row.setBackgroundColor(row.getResources().getColor(R.color.darkgreen_background));
        if (division>0&&position + 1 >= 13)
            row.setBackgroundColor(row.getResources().getColor(R.color.lightred_background));
        // A placeType from the entry, compared ignoring case, overrides every position-based
        // colour above. NONE resets the row to transparent, and GALAXY and SOLAR share one colour.
        if ("UP".equalsIgnoreCase(tableEntry.get("placeType")))
            row.setBackgroundColor(row.getResources().getColor(R.color.darkgreen_background));
        if ("DOWN".equalsIgnoreCase(tableEntry.get("placeType")))
            row.setBackgroundColor(row.getResources().getColor(R.color.lightred_background));
        if ("FIRST".equalsIgnoreCase(tableEntry.get("placeType")))
            row.setBackgroundColor(row.getResources().getColor(R.color.yellow_background));
        if ("BONUS".equalsIgnoreCase(tableEntry.get("placeType")))
            row.setBackgroundColor(row.getResources().getColor(R.color.lightgreen_background));
        if ("NONE".equalsIgnoreCase(tableEntry.get("placeType")))
            row.setBackgroundColor(row.getResources().getColor(R.color.transparent));
        if ("GALAXY".equalsIgnoreCase(tableEntry.get("placeType")))
            row.setBackgroundColor(row.getResources().getColor(R.color.galaxy_cup_background));
        if ("SOLAR".equalsIgnoreCase(tableEntry.get("placeType")))
            row.setBackgroundColor(row.getResources().getColor(R.color.galaxy_cup_background));
        // The row always carries the entry's team id, even when the team is not in the cache, so
        // the shared listener can tell which team was tapped.
        row.setTag(R.id.tag_teamid,tableEntry.getTeamId());
        row.setOnClickListener(listener);
    }
}
