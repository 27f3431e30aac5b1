/*
 * Fills an already inflated tournament-info block for one tournament, as seen by one team. The
 * block shows the name, trophy image, tactical icon and an HTML summary of team count, rounds,
 * type, payouts and rewards. The status line is written in sequence: cancellation, else a
 * registration countdown with a progress bar, else the current match countdown or a
 * no-more-matches note. A winner, when set, is written last and overwrites any earlier status
 * text.
 */
package de.elvevio.android.kickitout.ui;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.game.GameState;
import de.elvevio.android.kickitout.game.TeamsCache;
import de.elvevio.android.kickitout.model.Match;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.model.Tournament;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.GUITools;

public class TournamentInfoViewProvider extends ViewProvider {
    private Tournament tournament;
    private final BaseKickitoutActivity activity;
    private final Team team;

    public TournamentInfoViewProvider(BaseKickitoutActivity activity, Team team, Tournament tournament) {
        this.activity = activity;
        this.tournament = tournament;
        this.team = team;
    }

    /**
     * Only fillView is supported. The caller must inflate include_tournamentinfo itself and pass
     * that view; calling this method always throws IllegalStateException.
     */
    @Override
    public View createView(LayoutInflater inf) {
        throw new IllegalStateException(
                "this provider cannot create a view, use fillView on a include_tournamentinfo instead instead");
    }

    @SuppressLint("StringFormatInvalid")
    @SuppressWarnings("deprecation")
    @Override
    public void fillView(View v) {
        TextView tvName = (TextView) v.findViewById(R.id.tvName);
        tvName.setText(tournament.getName());
        ImageView imgTrophy = (ImageView) v.findViewById(R.id.imgTrophy);
        // Falls back to the generic trophy drawable when no specific drawable is returned for the
        // trophy name.
        Drawable trophy = getTrophyDrawable(tournament.getTrophyName());
        if (trophy != null) {
            imgTrophy.setImageDrawable(trophy);
        } else {
            imgTrophy.setImageResource(R.drawable.trophy);
        }
        imgTrophy.setVisibility(View.VISIBLE);

        ImageView imgTactical = (ImageView) v.findViewById(R.id.imgTacticalIcon);

        DialogTools.initTacticalIcon(activity, imgTactical, tournament.getTactical());

        TextView tvInfo = (TextView) v.findViewById(R.id.tvInfo);

        // Type labels are appended to the round count and end up inside its highlight. For
        // example, a LEAGUE tournament with tactical above 0 shows the rounds value, the season
        // label and the tactical label as one highlighted span.
        String extra = "";
        if ("LEAGUE_SINGLE_MATCH".equals(tournament.getType())) {
            extra += " (" + getString(R.string.singleMatch) + ")";

        }
        if ("LEAGUE".equals(tournament.getType())) {
            extra += " (" + getString(R.string.season2) + ")";
        }

        if ("KO_REMATCH".equals(tournament.getType())) {
            extra += " (" + getString(R.string.koRematch) + ")";
        }
        if (tournament.getTactical() > 0) {
            extra += " " + GUITools.addFontTagHighlight(getString(R.string.tacticalTournament));
        }

        // With no bonus but a reward1 value, extraReward starts with " + " followed by the reward.
        // With bonus 5 it becomes the bonus label, then 5, then " + " and the reward.
        String extraReward = "";
        if (tournament.getBonus() > 0) {
            extraReward = getString(R.string.bonus) + ": " + GUITools.addFontTagHighlight(Integer.toString(tournament.getBonus()));
        }

        if (!TextUtils.isEmpty(tournament.get("reward1"))) {
            extraReward += " + " + GUITools.addFontTagHighlight(tournament.get("reward1"));
        }

        tvInfo.setText(Html
                .fromHtml(getString(R.string.teamCount) + ": " + GUITools.addFontTagHighlight(Integer.toString(tournament.getTeamCount())) + "  "
                        + getString(R.string.rounds) + ": " + GUITools.addFontTagHighlight(Integer.toString(tournament.getRounds()) + extra) + "  "
                        + getString(R.string.payout) + ": " + GUITools.addFontTagHighlight(GUITools.formatPrice(tournament.getPayout())) + "/"
                        + GUITools.addFontTagHighlight(GUITools.formatPrice(tournament.getPayoutSecond())) + " " + extraReward));

        if (tournament.isCancelled()) {
            TextView tvTournamentInfo = (TextView) v.findViewById(R.id.tvTournamentInfo);
            tvTournamentInfo.setText(Html
                    .fromHtml(
                            GUITools
                                    .addFontTagRed(
                                            getString(R.string.tournamentCAncelled))));
        } else if (tournament.getCountdown() > 0) {

            // Open places: 16 required teams with 12 registered gives 4 missing.
            int remain = tournament.getTeamCount() - tournament.getTeamIds().size();

            int countdown = tournament.getCountdown();
            // Under a minute the countdown shows seconds; otherwise it shows minutes rounded to
            // nearest, so 89 s gives 1 minute and 90 s gives 2, because 1.5 rounds up.
            String cd = countdown < 60 ? Integer.toString(countdown) + " " + getString(R.string.seconds)
                    : Long.toString((Math.round(countdown * 1.0 / 60))) + " " + getString(R.string.minutes);
            TextView tvTournamentInfo = (TextView) v.findViewById(R.id.tvTournamentInfo);
            tvTournamentInfo.setText(Html.fromHtml(getString(R.string.start) + ": "
                    + GUITools.addFontTagHighlight(cd) + " "
                    + getString(R.string.missing) + ": "
                    + GUITools.addFontTagHighlight(Integer.toString(remain))));
            ProgressBar prog = (ProgressBar) v.findViewById(R.id.prog);
            // Progress rises as the start nears: countdown/4 is capped at 100 and subtracted from
            // 100. So 400 s or more shows 0, 200 s shows 50, and 1 to 3 s shows 100.
            int progress = countdown / 4;
            if (progress >= 100)
                progress = 100;
            prog.setProgress(100 - progress);
        } else {
            // Outside a countdown, the current match from the shared GameState decides the text. A
            // match with 899 or more seconds left leaves the status text as the view already held
            // it.
            Match lastMatch = GameState.getInstance().getCurrentMatch();
            if (lastMatch != null) {
                if (lastMatch.getCountdownSeconds() < 899) {
                    TextView tvTournamentInfo = (TextView) v.findViewById(R.id.tvTournamentInfo);
                    tvTournamentInfo.setText(Html
                            .fromHtml(getString(R.string.last_match) + ": " + GUITools.addFontTagHighlight(
                                    Integer.toString(lastMatch.getCountdownSeconds()) + " " + getString(R.string.seconds))));
                }
            }
            if (lastMatch == null) {
                TextView tvTournamentInfo = (TextView) v.findViewById(R.id.tvTournamentInfo);
                tvTournamentInfo.setText(R.string.no_more_matches);
            }
        }
        // A winner id above 0 overwrites any status text set above. The own team's name is used
        // directly; other winners are looked up in TeamsCache, and a team missing from the cache
        // leaves the name empty.
        if (tournament.getWinner() > 0) {
            TextView tvTournamentInfo = (TextView) v.findViewById(R.id.tvTournamentInfo);
            String winName = "";
            if (tournament.getWinner() == team.getId()) {
                winName = team.getName();
            } else {
                // other team has won
                Team t = TeamsCache.getInstance().getTeam(tournament.getWinner());
                if (t != null) {
                    winName = t.getName();
                }
            }
            tvTournamentInfo.setText(Html
                    .fromHtml(getString(R.string.winner) + ": " + GUITools.addFontTagHighlight(winName)));
        }

    }

}
