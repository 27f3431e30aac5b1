/*
 * Shows one tournament: its header, either the participant list or a league table, and the matches
 * grouped by round, with ways to leave the tournament or open a team or a match. update collects
 * data into the fields tournament, matches, table and participants, and updateUI rebuilds the
 * views from those fields and restarts the 30 second refresh. The preventMatchUpdate flag freezes
 * the match list and the table between a GOTO_BEFORE_MATCH and a MATCH_COMPLETED notification. The
 * participants list is cleared, filled and read only inside blocks synchronized on the list
 * itself.
 */
package de.elvevio.android.kickitout.tablet;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.viewmodel.CreationExtras;

import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.game.EventType;
import de.elvevio.android.kickitout.model.Match;
import de.elvevio.android.kickitout.model.Message;
import de.elvevio.android.kickitout.model.TableEntry;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.model.Tournament;
import de.elvevio.android.kickitout.ui.TableEntryViewProvider;
import de.elvevio.android.kickitout.ui.TournamentInfoViewProvider;
import de.elvevio.android.kickitout.view.EmblemView;
import de.elvevio.android.kickitout.webservice.TournamentCsvWebservice;
import de.elvevio.android.tools.AnimatedButtonListener;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.transport.ConnectivityException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TournamentFragment extends BaseKickitoutFragment implements View.OnClickListener {

	protected static final long TOURNAMENT_REFRESH_INTERVAL_MS = 30000;
	private Tournament tournament;
	private List<Match> matches = new ArrayList<Match>();
	private List<Team> participants = Collections
			.synchronizedList(new ArrayList<Team>());
	private List<TableEntry> table = new ArrayList<TableEntry>();
	private boolean shouldRefreshParticipants;
	private Handler handler = new Handler();
	private int myTeamId;
	private boolean preventMatchUpdate = false;
	
	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return super.getDefaultViewModelCreationExtras();
	}

	@Override
	public void onClick(View v) {
		// Leaving records the tournament as recently left before clearing it, so the lounge opened
		// next has that record available.
		if (v.getId() == R.id.button_leave_tournament) {
			myActivity.getTournamentState().addCurrentAsRecentlyLeftTournament();
			myActivity.getTournamentState().setCurrentTournament(null);
			myActivity.activateFragment(TournamentLoungeFragment.class, null);
			return;
		}
		if(v.getId() == R.id.emblemView){
			// The tag is the team id stored on each participant emblem by fillParticipants, and it
			// is passed on as the "teamId" argument.
			Integer team = (Integer) v.getTag(R.id.TAG_TEAM_ID);
			if(team!=null){
				Bundle args = new Bundle();
				args.putInt("teamId", team);
				myActivity.activateFragment(TeamInfoFragment.class, args);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {
		tournament = myActivity.getTournamentState().getCurrentTournament();
		final View v = setupLayout(inflater, R.layout.fragment_tournament,
				container);

		// Stays hidden until updateUI finds that this team is no longer in the tournament.
		v.findViewById(R.id.button_leave_tournament)
				.setVisibility(View.GONE);

		return v;
	}

	@Override
	public void onNotificationMessage(Message msg) {
		if (myActivity == null)
			return;
		if (msg.what == EventType.OTHER_TEAMS_CACHE_UPDATED)
			updateAsync();
		else if (msg.what == EventType.WARN_TOURNAMENT_CANCELLED)
			updateAsync();
		else if (msg.what == EventType.GOTO_BEFORE_MATCH) {
			// From here on, update keeps the current matches and table unchanged until
			// MATCH_COMPLETED clears the flag and asks for a fresh update.
			preventMatchUpdate=true;
		}
			else if (msg.what == EventType.MATCH_COMPLETED) {
			preventMatchUpdate = false;
			updateAsync();
		}
	}

	@Override
	protected void update() {
		myTeamId = getTeam().getId();
		// Rejoining comes before the refresh so the tournament state is current when it is read
		// below.
		myActivity.rejoinTournament();
		try {
			Tournament current = myActivity.getTournamentState().getCurrentTournament();
			if (current != null) {
				myActivity.getTournamentState().refreshTournament();
				// one left meanwhile stays shown until the lounge replaces this screen
				tournament = myActivity.getTournamentState().getCurrentTournament() != null
						? myActivity.getTournamentState().getCurrentTournament() : current;
			}
			// With no current tournament, the one named by the "tournamentId" argument is loaded
			// straight from the web service, along with its matches. The argument must then hold
			// an Integer.
			if (tournament == null && getArguments() != null) {
				int tournamentId = (Integer) getArguments().get("tournamentId");
				tournament = TournamentCsvWebservice.getInstance().getTournamentById(
						tournamentId);
				matches = TournamentCsvWebservice.getInstance().getTournamentMatches(tournamentId, false);
			} else {				
				if (!preventMatchUpdate) {
					myActivity.updateCurrentTournamentMatches();
					// An empty or null match list from the state leaves the previous matches in
					// place, so a failed refresh does not blank the screen.
					if(myActivity.getTournamentState().getCurrentTournamentMatches() != null
							&& !myActivity.getTournamentState().getCurrentTournamentMatches().isEmpty())
						matches = myActivity.getTournamentState().getCurrentTournamentMatches();
					myActivity.checkForTournamentFinish();
				}
				// Only league-style tournaments have a table, and it is reloaded only while
				// matches are not frozen.
				if (tournament!=null && !tournament.isKO() && !tournament.isKORematch() && !preventMatchUpdate)
					table = myActivity.getTable(tournament.getId());
			}
			synchronized (participants) {
				participants.clear();
				if (tournament != null)
					for (Long teamId : tournament.getTeamIds()) {
						Team otherTeam = myActivity.getOtherTeam(teamId.intValue());
						// A team whose data has not arrived yet is left out, so the participant
						// list is forced to rebuild on the next pass.
						if (otherTeam == null)
							shouldRefreshParticipants = true;
						else
							participants.add(otherTeam);
					}
			}
		} catch (ConnectivityException e1) {
			showError(R.string.error_network);
		}
		// Runs on both paths, including after a connectivity error.
		myActivity.checkForTournamentFinish();
		super.update();
	}

	@Override
	protected void updateUI() {
		if (tournament == null)
			return;
		new TournamentInfoViewProvider(myActivity, getTeam(), tournament)
				.fillView(getFragmentView().findViewById(R.id.localiseHeader));
		fillParticipants();
		fillMatches();
		View leaveButton = getFragmentView().findViewById(
				R.id.button_leave_tournament);
		// The leave button shows only once this team is out of the tournament.
		if (myActivity.getTournamentState().stillInTournament(myTeamId))
			leaveButton.setVisibility(View.GONE);
		else {
			leaveButton.setVisibility(View.VISIBLE);
			leaveButton.setOnClickListener(new AnimatedButtonListener(myActivity, this));
		}
		super.updateUI();
		startRegularUpdates(TOURNAMENT_REFRESH_INTERVAL_MS );
	}
	
	

	private void fillMatches() {
		ViewGroup matchContainer = (ViewGroup) getFragmentView().findViewById(
				R.id.matches);
		matchContainer.removeAllViews();
		// Starting at 0 means the first match gets a header unless its round is 0. The headers
		// only come out right if matches are ordered by round.
		int lastRound = 0;
		for (final Match match : matches) {
			if (match.getRound() != lastRound) {
				lastRound = match.getRound();
				ViewGroup roundView = (ViewGroup) getInflater().inflate(
						R.layout.item_title, null);
				TextView tv = (TextView) roundView.findViewById(R.id.title);

				// roundsCount ends up as the number of matches in this round, which is what the
				// round name is derived from.
				int roundsCount=0;
				for (Match m : matches) {
					if(m.getRound() == lastRound)
						roundsCount++;
				}
				tv.setText(GUITools.getTournamentRoundName(myActivity, roundsCount, lastRound, tournament.isKO() || tournament.isKORematch(), false, tournament.isKORematch()));
				GUITools.setTypefaceByTag(roundView);
				matchContainer.addView(roundView);
			}
			ViewGroup v = (ViewGroup) getInflater().inflate(
				R.layout.item_match_small, null);
			
			TextView team1Tv = (TextView) v.findViewById(R.id.team1);
			// A team id of 0 shows blank and a team that is not cached shows "?".
			if (match.getTeam1Id() == 0)
				team1Tv.setText(" ");
			else if (myActivity.getTeam1(match) == null)
				team1Tv.setText("?");
			else {				
				team1Tv.setText(myActivity.getTeam1(match).getName());
				// Clan mates get green. Your own team is checked afterwards by id, so its
				// highlight colour overrides the green.
				if (myActivity.getTeam1(match) != getTeam()
						&& !TextUtils.isEmpty(getTeam().getClan())
						&& TextUtils.equals(myActivity.getTeam1(match)
								.getClan(), getTeam().getClan()))
					team1Tv.setTextColor(getResources()
							.getColor(R.color.kio_clan_green));
				if (match.getTeam1Id() == getTeam().getId())
					team1Tv.setTextColor(GUITools.KIO_TEXTCOLOR_HIGHLIGHT_INT);
			}
			TextView team2Tv = (TextView) v.findViewById(R.id.team2);
			if (match.getTeam2Id() == 0)
				team2Tv.setText(" ");
			else if (myActivity.getTeam2(match) == null)
				team2Tv.setText("?");
			else {
				team2Tv.setText(myActivity.getTeam2(match).getName());
				if (myActivity.getTeam2(match) != getTeam()
						&& !TextUtils.isEmpty(getTeam().getClan())
						&& TextUtils.equals(myActivity.getTeam2(match)
								.getClan(), getTeam().getClan()))
					team2Tv.setTextColor(getResources()
							.getColor(R.color.kio_clan_green));
				if (match.getTeam2Id() == getTeam().getId())
					team2Tv.setTextColor(GUITools.KIO_TEXTCOLOR_HIGHLIGHT_INT);
			}
			TextView resultTv = (TextView) v.findViewById(R.id.result);
			if (match.isPlayed())
				resultTv.setText(match.getResult());
			else if(match.getCountdownSeconds()<120){
				resultTv.setText((match.getCountdownSeconds() + 59) / 60 + " "+ getString(R.string.minutes_short));
				resultTv.setTextColor(getResources().getColor(
						R.color.kio_textcolor_notice));
			} else
				resultTv.setText(" : ");
			
			GUITools.setTypefaceByTag(v);
			v.setTag(R.id.TAG_MATCH_ID, match.getId());
			v.setOnClickListener(new AnimatedButtonListener(myActivity, new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					myActivity.showMatch(match.getId(), true);
				}
			}));
			matchContainer.addView(v);
		}

	}

	private void fillParticipants() {
		ViewGroup container = (ViewGroup) getFragmentView().findViewById(
				R.id.participants);
		// The plain participant list is used for KO formats, before the tournament starts, or when
		// no table has been loaded. Otherwise each table entry gets its own row.
		if (tournament.isKO() || tournament.isKORematch() || tournament.getCountdown()>0 || table==null) {
			// no table
			if (container.getChildCount() != participants.size() + 1
					|| shouldRefreshParticipants) {

				container.removeAllViews();
				ViewGroup v = (ViewGroup) getInflater().inflate(
						R.layout.item_participant, null);
				GUITools.setTypefaceByTag(v);
				container.addView(v);
				synchronized (participants) {
					for (Team t : participants) {
						v = (ViewGroup) getInflater().inflate(
								R.layout.item_participant, null);
						TextView tv = (TextView) v.findViewById(R.id.name);
						String teamName = t.getName();
						if (t.getId() == getTeam().getId())
							teamName = GUITools.addFontTagHighlight(teamName);
						if (t != getTeam() && !TextUtils.isEmpty(getTeam().getClan()) && TextUtils.equals(t.getClan(), getTeam().getClan()))
							tv.setTextColor(getResources().getColor(R.color.kio_clan_green));
						tv.setText(Html.fromHtml(teamName));

						TextView tvQ = (TextView) v.findViewById(R.id.team_q);
						// The shown Q is capped at the tournament maximum: a team Q of 80 with a
						// maximum of 60 shows 60.
						int Q = t.getQ()>tournament.getMaxQ() ? tournament.getMaxQ() : t.getQ();
						tvQ.setText(Integer.toString(Q));
						EmblemView emblemView = (EmblemView) v.findViewById(R.id.emblemView);
						myActivity.initEmblemWithTeam(t, emblemView, false);
						
						emblemView.setTag(R.id.TAG_TEAM_ID, t.getId());
						// Emblem clicks go to onClick, which reads TAG_TEAM_ID to open the team
						// info.
						emblemView.setOnClickListener(this);
						GUITools.setTypefaceByTag(v);
						
						v.setTag(R.id.TAG_TEAM_ID, t.getId());
						
						container.addView(v);
					}
				}
			}
		} else {
			// The table is rebuilt on every pass, with each entry's index as its position.
			container.removeAllViews();
			for(int i=0;i<table.size();i++) {
				container.addView(new TableEntryViewProvider(getTeam(), i, 0, 0, table.get(i), this)
						.createView(getInflater()));
			}
		}
	}
}
