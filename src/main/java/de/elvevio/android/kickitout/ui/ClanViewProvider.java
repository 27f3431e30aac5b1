package de.elvevio.android.kickitout.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.model.Clan;
import de.elvevio.android.tools.GUITools;

/**
 * A clan's name, abbreviation and logo, for a list row or the clan details. A place above 0 is
 * shown in front of the name.
 */
public class ClanViewProvider extends ViewProvider {
    private final BaseKickitoutActivity activity;
    private final Clan clan;
    private final View.OnClickListener listener;
    /**
     * Values of 0 or below show the name without a place, e.g. 3 gives "3. Name (ABC)" and 0 gives
     * "Name (ABC)".
     */
    private final int place;

    public ClanViewProvider(BaseKickitoutActivity activity, Clan clan, View.OnClickListener listener, int place) {
        this.activity = activity;
        this.clan = clan;
        this.listener = listener;
        this.place = place;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.row_clan, null);
        GUITools.scaleViewAndChildren(view);
        fillView(view);
        return view;
    }

    @Override
    public void fillView(View view) {
        GUITools.setTypefaceByTag(view);
        ((TextView) view.findViewById(R.id.clan_name)).setText((place > 0 ? place + ". " : "")
                + clan.getName() + " (" + clan.getAbbreviation() + ")");
        ImageView logo = (ImageView) view.findViewById(R.id.clan_logo);
        // TextUtils.isEmpty is also true for null, so a clan without an image falls back to the
        // bundled logo.
        if (TextUtils.isEmpty(clan.getImage())) {
            logo.setImageResource(R.drawable.clan_logo);
        } else {
            // This may show nothing at first and set the logo later from the UI thread once the
            // download ends.
            fillWithDrawable(activity, logo, clan.getImage());
        }
        // a click listener, even null, would take the row's clicks from the list
        if (listener != null) {
            view.setOnClickListener(listener);
        }
    }
}
