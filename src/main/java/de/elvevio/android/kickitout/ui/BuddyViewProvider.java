/*
 * Fills a buddy row: emblem, name and strength of the buddy's team from TeamsCache, an optional
 * checkbox and an optional chat button. The checkbox edits the checked-buddies list of
 * BuddiesCache, refusing a check once getMaxCheckCount() is reached. fillView() can be called
 * again on an existing row, so it resets the checkbox listener before setting the state.
 */
package de.elvevio.android.kickitout.ui;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.game.BuddiesCache;
import de.elvevio.android.kickitout.game.TeamsCache;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.model.TeamBuddy;
import de.elvevio.android.kickitout.view.EmblemView;
import de.elvevio.android.tools.GUITools;

import java.util.List;

/**
 * One buddy: emblem, name and strength (red when above the own team's). The checkbox adds the
 * buddy to the selection in BuddiesCache, up to its maximum; the chat button opens the buddy chat.
 */
public class BuddyViewProvider extends ViewProvider {
    private final Team myTeam;
    private final TeamBuddy buddy;
    private final boolean showCheckbox;
    private final boolean showButtons;
    /**
     * Optional row click listener; may be null.
     */
    private final View.OnClickListener listener;

    public BuddyViewProvider(Team myTeam, TeamBuddy buddy, boolean showCheckbox, boolean showButtons, View.OnClickListener listener) {
        this.myTeam = myTeam;
        this.buddy = buddy;
        this.showCheckbox = showCheckbox;
        this.showButtons = showButtons;
        this.listener = listener;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.row_buddy, null);
        GUITools.scaleViewAndChildren(view);
        fillView(view);
        return view;
    }

    @Override
    public void fillView(View view) {
        GUITools.setTypefaceByTag(view);
        final int buddyId = buddy.getBuddyId();
        Team team = TeamsCache.getInstance().getTeam(buddyId);
        // A team missing from TeamsCache shows "?" as name and an empty strength.
        final String name = team == null ? "?" : team.getName();

        ((EmblemView) view.findViewById(R.id.emblem)).loadEmblemForTeamAsync(buddyId);
        ((TextView) view.findViewById(R.id.name)).setText(name);
        ((TextView) view.findViewById(R.id.q)).setText(team == null ? ""
                : Html.fromHtml(GUITools.addFontTagRedOrGreen(Integer.toString(team.getQ()), team.getQ() > myTeam.getQ())));

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.buddy_checkbox);
        checkBox.setVisibility(showCheckbox ? View.VISIBLE : View.GONE);
        // Removed first, since setChecked() on a reused row would otherwise fire the previous
        // listener and change the selection.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(BuddiesCache.getInstance().isBuddyChecked(buddyId));
        checkBox.setOnCheckedChangeListener((button, isChecked) -> {
            // Changes go to the list returned by getCheckedBuddies().
            List<Integer> checked = BuddiesCache.getInstance().getCheckedBuddies();
            if (!isChecked) {
                // Integer.valueOf makes this remove(Object) by value rather than remove(int) by
                // index.
                checked.remove(Integer.valueOf(buddyId));
            } else if (checked.size() < BuddiesCache.getInstance().getMaxCheckCount()) {
                checked.add(buddyId);
            } else {
                // the selection is full
                button.setChecked(false);
            }
        });

        View chatButton = view.findViewById(R.id.buddy_chatButton);
        chatButton.setVisibility(showButtons ? View.VISIBLE : View.GONE);
        // the rows are inflated with the activity as context
        chatButton.setOnClickListener(v -> ((BaseKickitoutActivity) v.getContext()).showBuddyChat(buddyId, name));

        // a click listener, even null, would take the row's clicks from the list
        if (listener != null) {
            view.setOnClickListener(listener);
        }
    }
}
