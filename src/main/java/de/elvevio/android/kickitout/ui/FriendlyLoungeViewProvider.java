/*
 * Builds and fills a list row for one friendly-match lounge. The row shows the lounge's name and
 * icon, its prestige and Q requirements, and either bot cost, reward and info, or home and away
 * offer counts and wait times. Three buttons follow: home, away and request. The team's prestige,
 * Q, cash and clan membership are captured at construction and decide through allowed() whether
 * those buttons appear. Each button carries the lounge object as its tag and reports to the
 * listener given to setListener; the constructor leaves that listener null, so setListener must
 * run before createView or fillView for clicks to reach it.
 */
package de.elvevio.android.kickitout.ui;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.game.GameState;
import de.elvevio.android.kickitout.game.MyPlayersHolder;
import de.elvevio.android.kickitout.model.FriendlyLounge;
import de.elvevio.android.tools.GUITools;

import java.util.Locale;

public class FriendlyLoungeViewProvider extends ViewProvider {

    private final int teamQ;
    private final long teamCash;
    private final int teamDay;
    private final int teamId;
    private final boolean isInClan;
    private FriendlyLounge lounge;
    private View.OnClickListener listener;
    /**
     * Layout resource inflated by createView; it must contain every view id that fillView looks
     * up.
     */
    private int layoutId;
    private int prestige;

    public FriendlyLoungeViewProvider(FriendlyLounge lounge, int layout, int prestige, int teamQ, long teamCash, int day, int teamId, boolean isInClan) {
        this.lounge = lounge;
        this.layoutId=layout;
        this.prestige = prestige;
        this.teamQ = teamQ;
        this.teamCash = teamCash;
        this.teamDay = day;
        this.teamId = teamId;
        this.isInClan=isInClan;
    }

    /**
     * A lounge is usable only when all of these hold: exactly 11 players are set up, the cost is
     * within the team's cash, the team is in a clan whenever the clan policy is anything but NONE,
     * and GameState's check with prestige and Q passes. A missing clanPolicy fails the
     * equalsIgnoreCase test and is treated like a clan-only lounge.
     */
    private boolean allowed(FriendlyLounge lounge) {
        if (MyPlayersHolder.getInstance().countSetupPlayers()!=11) return false;

        if (lounge.getInt("cost")>teamCash) return false;

        if (!"NONE".equalsIgnoreCase(lounge.get("clanPolicy"))) {
            if (!isInClan) {
                return false;
            }
        }

        return GameState.getInstance().isFriendlyLoungeAllowed(lounge, prestige, teamQ);
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View item = inflater.inflate(layoutId,null);
        fillView(item);
        return item;

    }

    @Override
    public void fillView(View item) {
        ((TextView)item.findViewById(R.id.friendly_lounge_name)).setText(getString("lounge_"+lounge.get("name")));
        ((ImageView) item.findViewById(R.id.stadium_icon_view)).setImageDrawable(getDrawable("lounge_"+ lounge.get("name").toLowerCase(Locale.ENGLISH)));

        TextView tv = ((TextView)item.findViewById(R.id.friendly_lounge_requirements_prestige));
        int minPrestige = lounge.getInt("minPrestige");
        int maxPrestige = lounge.getInt("maxPrestige");
        // A minimum of 0 or a maximum above 99999 counts as no bound and is left out. The flag
        // passed with each shown number is true when the team's prestige lies outside that bound.
        tv.setText(Html.fromHtml((minPrestige==0?"":getString(R.string.min_prestige)+": "+ GUITools.addFontTagRedOrGreen(Integer.toString(minPrestige), prestige<minPrestige))+" "+(maxPrestige>99999?"":getString(R.string.max_prestige)+": "+ GUITools.addFontTagRedOrGreen(Integer.toString(maxPrestige), prestige>maxPrestige))));

        tv = ((TextView)item.findViewById(R.id.friendly_lounge_requirements_q));
        int minQ = lounge.getInt("minQ");
        int maxQ = lounge.getInt("maxQ");
        // Q uses the same scheme, except that a minimum of 1 or less and a maximum above 100 are
        // left out. Example: minQ 1, maxQ 50 and teamQ 60 give only the max part, flagged as out
        // of range.
        tv.setText(Html.fromHtml((minQ<=1?"":getString(R.string.min_q)+": "+ GUITools.addFontTagRedOrGreen(Integer.toString(minQ), teamQ<minQ))+" "+(maxQ>100?"":getString(R.string.max_q)+": "+ GUITools.addFontTagRedOrGreen(Integer.toString(maxQ), teamQ>maxQ))));

        // Lounges with a bot type show money and bot info; all others show offer counts and wait
        // times for home and away.
        if (!TextUtils.isEmpty(lounge.get("botType"))) {
            ((TextView) item.findViewById(R.id.friendly_lounge_ap_label)).setText("");
            // The label is cleared first so a reused row keeps no old text. When both cost and
            // reward are positive, the reward text, written last, is what remains.
            if (lounge.getInt("cost")>0) {
                ((TextView) item.findViewById(R.id.friendly_lounge_ap_label)).setText(Html.fromHtml(getString(R.string.lounge_cost) + ": " + GUITools.addFontTagRed(GUITools.formatPrice(lounge.getInt("cost")))));
            }
            if (lounge.getInt("reward")>0) {
                ((TextView) item.findViewById(R.id.friendly_lounge_ap_label)).setText(Html.fromHtml(getString(R.string.lounge_reward) + ": " + GUITools.addFontTagRedOrGreen(GUITools.formatPrice(lounge.getInt("reward")), false)));
            }
            ((TextView) item.findViewById(R.id.friendly_lounge_reward_label)).setText("");
            // The bot type is lower-cased to build the string resource name of its info text.
            if (!TextUtils.isEmpty(lounge.get("botType"))) {
                ((TextView) item.findViewById(R.id.friendly_lounge_reward_label)).setText(getString("lounge_bottype_info_" + lounge.get("botType").toLowerCase()));
            }
        } else {
            tv = ((TextView)item.findViewById(R.id.friendly_lounge_ap_label));
            tv.setText(Html.fromHtml(getString(R.string.friendly_lounge_ap_label) + ": " + getString(R.string.friendly_lounge_ap_label_home)+ " "+
                GUITools.addFontTagHighlight(lounge.get("offerCountHome"))+" "+getString(R.string.friendly_lounge_ap_label_home_2)+" "+
                GUITools.addFontTagHighlight(lounge.get("offerCountAway"))));

            tv = ((TextView)item.findViewById(R.id.friendly_lounge_reward_label));
            // Wait times are shown as raw values with an "s" suffix, so 30 becomes "30s".
            tv.setText(Html.fromHtml(getString(R.string.friendly_lounge_reward_label) + ": "+getString(R.string.friendly_lounge_ap_label_home)+" "+
                    GUITools.addFontTagHighlight(lounge.get("waitTimeHome")+"s")+" "+getString(R.string.friendly_lounge_ap_label_home_2)+" "+
                    GUITools.addFontTagHighlight(lounge.get("waitTimeAway")+"s")));
        }

        // Buttons are re-enabled on every fill and hidden with INVISIBLE so the row layout stays
        // stable; allowed() is evaluated afresh for each button.
        item.findViewById(R.id.game_friendly_lounge_home_button).setEnabled(true);
        item.findViewById(R.id.game_friendly_lounge_home_button).setTag(lounge);
        item.findViewById(R.id.game_friendly_lounge_home_button).setOnClickListener(listener);
        // The home button is hidden when the lounge is not allowed or carries onlyHome. The away
        // button is hidden likewise with onlyAway, and the request button when either flag is set.
        item.findViewById(R.id.game_friendly_lounge_home_button).setVisibility(!allowed(lounge) || lounge.getBoolean("onlyHome")?View.INVISIBLE:View.VISIBLE);

        item.findViewById(R.id.game_friendly_lounge_away_button).setEnabled(true);
        item.findViewById(R.id.game_friendly_lounge_away_button).setTag(lounge);
        item.findViewById(R.id.game_friendly_lounge_away_button).setOnClickListener(listener);
        item.findViewById(R.id.game_friendly_lounge_away_button).setVisibility(!allowed(lounge) || lounge.getBoolean("onlyAway")?View.INVISIBLE:View.VISIBLE);

        item.findViewById(R.id.game_friendly_lounge_request_button).setEnabled(true);
        item.findViewById(R.id.game_friendly_lounge_request_button).setTag(lounge);
        item.findViewById(R.id.game_friendly_lounge_request_button).setOnClickListener(listener);
        item.findViewById(R.id.game_friendly_lounge_request_button).setVisibility(!allowed(lounge)||lounge.getBoolean("onlyAway")||lounge.getBoolean("onlyHome")?View.INVISIBLE:View.VISIBLE);

        GUITools.setTypefaceByTag(item);
    }

    public void setListener(View.OnClickListener listener) {
        this.listener=listener;
    }
}
