package de.elvevio.android.kickitout;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import conversion.ConversionReporter;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.ClansHolder;
import de.elvevio.android.kickitout.game.GameState;
import de.elvevio.android.kickitout.game.MatchHistoryHolder;
import de.elvevio.android.kickitout.game.MyPlayersHolder;
import de.elvevio.android.kickitout.model.Clan;
import de.elvevio.android.kickitout.model.ExtensionInfo;
import de.elvevio.android.kickitout.model.Match;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.PlayerSearchParams;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.ui.MatchResultViewProvider;
import de.elvevio.android.kickitout.webservice.TeamBannedException;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.FaceBitmapProducer;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.tools.Tools;
import de.elvevio.android.transport.ConnectivityException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class BaseKickitoutActivity extends FragmentActivity implements AdapterView.OnItemClickListener {

	Handler uiHandler = new Handler();
	protected Clan myClan;
	protected Team team;
	protected GameState gameState;
	protected List<ExtensionInfo> extensionInfos;
	private int icu;

	protected BasePaymentManager paymentManager;

    protected FirebaseAnalytics mFirebaseAnalytics;

	public void showTeamStats(View statsView) {

		TextView matchesText = (TextView) statsView.findViewById(R.id.matchesValue);
		// Returns early when the stats layout lacks the matches field. In that case none of the
		// other fields are filled either.
		if (matchesText == null) return;
		String matches = team.get("matches");
		matchesText.setText(getResources().getString(R.string.profile_matches) + ": " + (matches == null? "" :matches) + " ");


		// best outfielder

		ImageView bestPlayerFaceView = (ImageView) statsView.findViewById(R.id.faceViewBestPlayerName);
		final Player bestPlayer = MyPlayersHolder.getInstance().getBestPlayer();
		TextView bestPlayerName = (TextView) statsView.findViewById(R.id.bestPlayerName);
		if (bestPlayer == null) {
			bestPlayerName.setText("");
		}
		else {
			bestPlayerFaceView.setTag(R.id.player_id_key, bestPlayer.getId());
			// A goalkeeper's face is drawn with the team colours swapped, so a keeper stands out
			// from the outfield players.
			if ("GOAL".equals(bestPlayer.getPlayerPosition())) {
				FaceBitmapProducer.fillFaceAsyncMini(this, bestPlayerFaceView, uiHandler, bestPlayer.getId(), bestPlayer.getFace(), team.get("color2"), team.get("color1"));
			}
			else {
				FaceBitmapProducer.fillFaceAsyncMini(this, bestPlayerFaceView, uiHandler, bestPlayer.getId(), bestPlayer.getFace(), team.get("color1"), team.get("color2"));
			}
			bestPlayerFaceView.setOnClickListener(view -> onBestPlayerFaceClicked(bestPlayer, view));
			bestPlayerName.setText(getResources().getString(R.string.profile_best_player) + ": " +  bestPlayer.get("firstname") + " " + bestPlayer.getName() + " (" + getString(R.string.profile_strength) + " " + bestPlayer.getQ() + ")");
		}

		// best shooter

		ImageView bestShooterFaceView = (ImageView) statsView.findViewById(R.id.faceViewBestShooterName);
		TextView bestShooterName = (TextView) statsView.findViewById(R.id.bestShooterName);
		final Player bestShooter = MyPlayersHolder.getInstance().getBestGoalgetter();
		if (bestShooter == null) {
			bestShooterName.setText("");
		}
		else {
			bestShooterFaceView.setTag(R.id.player_id_key, bestShooter.getId());
			if ("GOAL".equals(bestShooter.getPlayerPosition())) {
				FaceBitmapProducer.fillFaceAsyncMini(this, bestShooterFaceView, uiHandler, bestShooter.getId(), bestShooter.getFace(), team.get("color2"), team.get("color1"));
			}
			else {
				FaceBitmapProducer.fillFaceAsyncMini(this, bestShooterFaceView, uiHandler, bestShooter.getId(), bestShooter.getFace(), team.get("color1"), team.get("color2"));
			}
			bestShooterName.setText(getResources().getString(R.string.profile_best_shooter) + ": " +  bestShooter.get("firstname") + " " + bestShooter.getName() + " (" + bestShooter.getGoals() + " " + getString(R.string.upstanding_goals) + ")");
			bestShooterFaceView.setOnClickListener(view -> onBestGoalgetterFaceClicked(bestShooter, view));
		}


		// salary

		TextView teamCostNextMatch = (TextView) statsView.findViewById(R.id.teamCost);
		String teamCostNextMatchTemplate = getResources().getString(R.string.profile_salary);
		int cost = MyPlayersHolder.getInstance().calcTeamSalary();
		int costHome = cost;
		// Away cost is 70% of the home salary, rounded to the nearest whole number, e.g. 1000
		// gives 700 and 15 gives 11 (10.5 rounds up).
		int costAway = (int) Math.round(cost * 0.7);
		teamCostNextMatch.setText(teamCostNextMatchTemplate.replace("$s", Integer.toString(costHome)).replace("$f", Integer.toString(costAway)));

		// squad

		TextView teamSquad = (TextView) statsView.findViewById(R.id.teamSquad);
		String teamSquadTemplate = getResources().getString(R.string.profile_num_of_players);
		// The squad maximum shown is a fixed 40, not read from any setting.
		teamSquad.setText(teamSquadTemplate.replace("$p", Integer.toString(MyPlayersHolder.getInstance().countPlayers())).replace("$m", Integer.toString(40)));

		// squad age

		TextView teamAge = (TextView) statsView.findViewById(R.id.teamAge);
		String teamAgeTemplate = getResources().getString(R.string.profile_avg_age);
		teamAge.setText(teamAgeTemplate.replace("$a", Integer.toString(MyPlayersHolder.getInstance().calcAveragePlayerAge())).replace("$y", Integer.toString(MyPlayersHolder.getInstance().getYoungestPlayerAge())).replace("$o", Integer.toString(MyPlayersHolder.getInstance().getOldestPlayerAge())));



		// prestige/match

		TextView prestigePerMatch = (TextView) statsView.findViewById(R.id.prestigePerMatch);
		String prestigePerMatchTemplate = getResources().getString(R.string.profile_prestige_per_match);
		// String.format without a Locale uses the device locale, so the decimal separator may be a
		// comma.
		prestigePerMatch.setText(prestigePerMatchTemplate.replace("$pm", String.format("%.2f", getPrestigePerMatch())));

		// league stats

		TextView leagueStats = (TextView) statsView.findViewById(R.id.leagueStats);
		View leagueStatsButton = statsView.findViewById(R.id.leagueStatsButton);
		leagueStatsButton.setVisibility(View.GONE);
		Map<String, Object> matchStats = MatchHistoryHolder.calcStats(team.getId());
		// A missing count becomes 0 through nullTo0 before parsing. A value that is not numeric
		// would still throw a NumberFormatException here.
		int numberOfMatches = Integer.parseInt(Tools.nullTo0(matchStats.get("matches")));
		if (numberOfMatches == 0) {
			leagueStats.setText(getString(R.string.profile_no_league_matches));
		}
		else {
			int won = Integer.parseInt(Tools.nullTo0(matchStats.get("matches_won")));
			int lost = Integer.parseInt(Tools.nullTo0(matchStats.get("matches_lost")));
			// Whole-number percentages: integer division truncates, e.g. 2 wins of 3 matches gives
			// 66, not 67. The ratios therefore need not sum to 100. The divisor is nonzero,
			// because this branch only runs when numberOfMatches is at least 1.
			int wonRatio = won * 100 /numberOfMatches;
			int lostRatio = lost * 100 /numberOfMatches;
			int goals = Integer.parseInt(Tools.nullTo0(matchStats.get("goals")));
			int goalsAgainst = Integer.parseInt(Tools.nullTo0(matchStats.get("goals_taken")));

			String winsString = getString(R.string.win);
			// Ties are derived as matches minus losses minus wins. This assumes the stats map
			// counts every match as exactly one of won, tied or lost.
			String winningsList = getString(R.string.profile_league_played) + ": " + Integer.toString(numberOfMatches) + " · " + winsString + ": " + GUITools.addFontTagHighlight(Integer.toString(won)) + " (" + GUITools.addFontTagHighlight(Integer.toString(wonRatio) + "%") + ")" + " · " + getString(R.string.tie) + ": " + Integer.toString(numberOfMatches - lost - won) + " · " + getString(R.string.loss) + ": " + GUITools.addFontTagRed(Integer.toString(lost)) + " (" + GUITools.addFontTagRed(Integer.toString(lostRatio) + "%") + ")<br/>";

			winningsList += getString(R.string.upstanding_goals) + ": " + GUITools.addFontTagHighlight(Integer.toString(goals)) + ":" + GUITools.addFontTagRed(Integer.toString(goalsAgainst)) + " (" + GUITools.addFontTagHighlight(String.format("%.1f", goals * 1f / numberOfMatches)) + ":" + GUITools.addFontTagRed(String.format("%.1f", goalsAgainst * 1f / numberOfMatches)) + getString(R.string.goals_per_match) + ")<br/>";

			// The nullTo0 text and the percentage use the same key, but the percentage casts the
			// raw value to Integer. Only a null or Integer value there formats without a
			// ClassCastException. Example: 3 surprise wins in 12 matches shows "3 (25%)".
			winningsList += getString(R.string.upstanding_surprises) + ": " + winsString + ": " + GUITools.addFontTagHighlight(Tools.nullTo0(matchStats.get("surprises_won"))) + " (" + GUITools.addFontTagHighlight(String.format("%.0f%%", 100f * ((matchStats.get("surprises_won") == null ? 0 : ((Integer) matchStats.get("surprises_won")).intValue()) / (float) numberOfMatches))) + ") · " + getString(R.string.tie) + ": " + Tools.nullTo0(matchStats.get("surprises_tied")) + " (" + String.format("%.0f%%", 100f * ((matchStats.get("surprises_tied") == null ? 0 : ((Integer) matchStats.get("surprises_tied")).intValue()) / (float) numberOfMatches)) + ") · " + getString(R.string.loss) + ": " + GUITools.addFontTagRed(Tools.nullTo0(matchStats.get("surprises_lost"))) + " (" + GUITools.addFontTagRed(String.format("%.0f%%", 100f * ((matchStats.get("surprises_lost") == null ? 0 : ((Integer) matchStats.get("surprises_lost")).intValue()) / (float) numberOfMatches))) + ")";
			winningsList += " · ";
			// Same pattern as the surprises line: Integer-or-null values, with percentages taken
			// over all matches rather than over sensations only.
			winningsList += getString(R.string.upstanding_sensations) + ": "  + winsString + ": " + GUITools.addFontTagHighlight(Tools.nullTo0(matchStats.get("sensations_won"))) + " (" + GUITools.addFontTagHighlight(String.format("%.0f%%", 100f * ((matchStats.get("sensations_won") == null? 0 : ((Integer) matchStats.get("sensations_won")).intValue()) / (float) numberOfMatches))) + ") · " + getString(R.string.tie) + ": " + Tools.nullTo0(matchStats.get("sensations_tied")) + " (" + String.format("%.0f%%", 100f * ((matchStats.get("sensations_tied") == null? 0 : ((Integer) matchStats.get("sensations_tied")).intValue()) / (float) numberOfMatches))  + ") · " + getString(R.string.loss) + ": " + GUITools.addFontTagRed(Tools.nullTo0(matchStats.get("sensations_lost"))) + " (" + GUITools.addFontTagRed(String.format("%.0f%%", 100f * ((matchStats.get("sensations_lost") == null? 0 : ((Integer) matchStats.get("sensations_lost")).intValue()) / (float) numberOfMatches))) + ")";
			winningsList += "<br/>";
			winningsList += getString(R.string.profile_league_tactics) + " " + getString(R.string.wins) + ":<br/>";
			String rateTemplate = getString(R.string.profile_league_stat_last_matches_rating);
			winningsList += rateTemplate.replace("$m", Long.toString(100L));
			for (String ourTactic : Settings.TACTICS_FOR_PSR) {
				for (String opponentTactic : Settings.TACTICS_FOR_PSR) {
					int tacticsWon = Integer.parseInt(Tools.nullTo0(matchStats.get(ourTactic + "_" + opponentTactic + "_won")));
					int tacticsTied = Integer.parseInt(Tools.nullTo0(matchStats.get(ourTactic + "_" + opponentTactic + "_tied")));
					int tacticsLost = Integer.parseInt(Tools.nullTo0(matchStats.get(ourTactic + "_" + opponentTactic + "_lost")));
					// Only tactic pairings that actually occurred are listed. This keeps every
					// combination of TACTICS_FOR_PSR from printing a zero row.
					if (tacticsWon + tacticsTied + tacticsLost > 0) {
						winningsList += GUITools.addFontTagHighlight(ourTactic) + " - " + opponentTactic + ": " + winsString + ": " + GUITools.addFontTagHighlight(Integer.toString(tacticsWon)) + ", " + getString(R.string.tie) + ": " + GUITools.addFontTagHighlight(Integer.toString(tacticsTied)) + ", " + getString(R.string.loss) + ": " + GUITools.addFontTagRed(Integer.toString(tacticsLost));
						// ratio
						int decisive = tacticsWon + tacticsLost;
						// The split ignores ties, so won plus lost reads as 100. For example, 3
						// wins, 2 ties and 1 loss gives "75:25". The check prevents division by
						// zero when every match in the pairing was a tie.
						if (decisive > 0) {
							winningsList += " (" + GUITools.addFontTagHighlight(String.format("%.0f", 100f * (tacticsWon / (float) decisive))) + ":" + GUITools.addFontTagRed(String.format("%.0f", 100f * (tacticsLost / (float) decisive))) + ")";
						}
						winningsList += "<br/>";
					}
				}
			}
			leagueStats.setText(Html.fromHtml(winningsList));
		}


	}


	public void showTournament(int clickAction) {
		Intent intent = new Intent(this, TournamentActivity.class);
		intent.putExtra("id", clickAction);
		startActivity(intent);
	}


	public void showUrl(String url) {
		Log.d("KiO", "showing URL: " + url);
		Uri uri = Uri.parse(url);
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}


	protected void showView(int viewId) {
		View v = (View) findViewById(viewId);
		if (v != null) v.setVisibility(View.VISIBLE);
	}

	public void showWonMatchDialog(final MatchResultViewProvider matchResultViewProvider) {
		try {
			String fm = GUITools.addFontTagHighlight(getString(R.string.win).toUpperCase() + "!") + "<br/>";

			// Prestige and income lines are only added when positive, so a win with no reward
			// shows only the headline.
			if (matchResultViewProvider.getPrestige() > 0) {
				fm += getString(R.string.prestige) + " +" + Integer.toString(matchResultViewProvider.getPrestige()) + "<br/>";
			}

			if (matchResultViewProvider.getPayout() > 0) {
				fm += getString(R.string.income) + " +" + Integer.toString(matchResultViewProvider.getPayout());
			}

			DialogTools.showEmblemSuccessDialog(this, fm, getTeam().getEmblemType(), getTeam().get("color1"), getTeam().get("color2"), getTeam().getStars());
		}
		catch (Exception e) {
			// ignore
		}
	}



    public int signupForLeague(int numberOfPlayers, Handler viewHandler) {
        int registrationResultCode = registerForLeague(numberOfPlayers);
        // A result code of 0 means registration failed. Any other value counts as success and is
        // returned unchanged to the caller.
        if (registrationResultCode == 0) {
			viewHandler.post(new Runnable() {
				@Override
				public void run() {
					DialogTools.showWarning(BaseKickitoutActivity.this, getResources().getString(R.string.join_league_failed));
				}
			});
        }
        else {

			// The success dialog is delayed by 2000 ms, while the failure warning is posted
			// immediately.
			viewHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					DialogTools.showSuccessDialog(BaseKickitoutActivity.this, getResources().getString(R.string.join_league_success), R.drawable.ic_play);
				}
			}, 2000);
        }
        return registrationResultCode;
    }

	public void sorryWeAreBanned(TeamBannedException e) {
		DialogTools.showWarning(this, getString(R.string.banned_error) + " " + GUITools.formatDateTime(e.getUntil(), getResources().getConfiguration().locale));
	}



	/**
	 * starts an in-app payment for the product defined by productId
	 */
	public void startInAppPayment(String productId) {
		// The purchase is silently abandoned, with only a log line, if any package listed in
		// FRAUD_APP_PACKAGE_NAMES is installed.
		for (String packageId : Settings.FRAUD_APP_PACKAGE_NAMES) {
			if (isPackageInstalled(packageId)) {
				Log.w("KiO", "found installed fraud package " + packageId);
				return;
			}
		}
		Log.d("KiO", "starting in app payment for product id=" + productId);

		// Only the first extension whose id matches is purchased. If none matches, nothing happens
		// and no error is shown.
		for (ExtensionInfo x : extensionInfos) {
			if (TextUtils.equals(productId, x.get("id"))) {
				paymentManager.purchase(x);
				break;
			}
		}
	}

	public void startKik(String username) {
		Intent i = new Intent();
		i.setClassName("kik.android", "kik.android.chat.activity.KikApiLandingActivity");
	    i.setAction(Intent.ACTION_VIEW);
	    i.setData(Uri.parse("http://kik.com/u/open/" + URLEncoder.encode(username)));
	    // Any failure to start the Kik activity, such as the app not being installed, turns into a
	    // toast instead of a crash.
	    try {
	        startActivity(i);
	    } catch (Exception e) {
	        Toast.makeText(this, R.string.no_kik_installed, Toast.LENGTH_LONG).show();
	    }

	}

    public void startOver() {
        // Order matters here. Listening stops and the login token is overwritten before the team
        // data is cleared. The log line and the scenario-token reset below still read team, so
        // clearInternalTeamData must come after them.
        getEventListener().stopListening();
		LoginTokenProvider.saveLoginToken("invalid");
		Log.i("KiO", "abandoning team for scenario " + team.getScenario());
		// clear saved token for this scenario if any
		saveTokenForScenario(team.getScenario(), null);
		clearInternalTeamData();
		startActivity(new Intent(this, WelcomeActivity.class));
        finish();
    }

	/**
	 * orders a search for players
	 */

	public void startScoutSearch(PlayerSearchParams params) {
		Log.d("KiO", "starting scout search with params: " + params.toString());


		try {
			// assemble the plus signs into a single string
			String plussigns = "";
			// The count of plus signs becomes a string of that many '+' characters, e.g. 3 gives
			// "+++". Zero or a negative count gives an empty string.
			for (int i = 0; i < params.plussigns; i++) {
				plussigns +="+";
			}
			int matchesUsed = TeamCsvWebservice.getInstance().startScoutSearch(LoginTokenProvider.get(), params.position, params.minQ, params.maxQ, params.minAge, params.maxAge, plussigns, params.specialist, params.feet);

			// only update the inventory when the search was actually started
			if (matchesUsed > 0) {
				Map<String, String> scoutInventory = CachedInventory.getInstance().findInventoryEntityByType("Scout");
				scoutInventory.put("opt1", "1");
				CachedInventory.getInstance().updateInventoryFromServer();
			}
		} catch (ConnectivityException e) {
			Log.w("scout", "could not start search");
		}

	}

		/**
		 * checks the stored setting of the advanced view setting
		 */
	protected boolean switchedAdvancedViewSetting() {
		SharedPreferences pref = getSharedPreferences("KickItOutPrefs", 0);
		return pref.getBoolean("switched_to_advanced_view", false);
	}



	/**
	 * Only the first stadium level is reported as a conversion.
	 */
	protected void trackBuildStadium(int level) {
		if (level == 1) {
			ConversionReporter.report(getApplicationContext(), "YOUR_CONVERSION_ID", "CONVERSION_LABEL_BUILD_STADIUM", "", false);
		}
	}

	protected void trackPlayedMatches(int playedMatches) {
		// Reported only at exactly 10 and exactly 100 played matches, so each milestone fires once
		// as the count passes it.
		if (playedMatches == 10) {
			ConversionReporter.report(getApplicationContext(), "YOUR_CONVERSION_ID", "CONVERSION_LABEL_10_MATCHES", "", false);
		}
		else if (playedMatches == 100) {
			ConversionReporter.report(getApplicationContext(), "YOUR_CONVERSION_ID", "CONVERSION_LABEL_100_MATCHES", "", false);
		}
	}

	protected void trackRegistration(String registerLabel) {
		ConversionReporter.report(getApplicationContext(), "YOUR_CONVERSION_ID", "CONVERSION_LABEL_REGISTRATION", registerLabel, false);

		// send firebase event
		if (!isKng()) {
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.METHOD, "kio");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
		}
	}

	protected void trackStart() {
		ConversionReporter.report(getApplicationContext(), "YOUR_CONVERSION_ID", "CONVERSION_LABEL_START", "0.00", false);

		// send analytics event
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.METHOD, "start");
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
	}


	public void tryToRegister(final Button submitButton, final EditText result, final String username, final String mail, final String password, final String team, final int language, final String city, final String country, final String coupon, final String startpack) {
		DialogTools.doWithProgressDialog(this, getResources().getString(R.string.registering),
				() -> registerInBackground(username, mail, password, team, coupon, city, language, startpack, country, result, submitButton));
	}

	/**
	 * This runs off the UI thread because it makes blocking webservice calls. It always ends by
	 * posting refreshAfterUpdate to the UI thread, even when team is null.
	 */
	protected void update() {
		if (this.team != null) {

			FirebaseCrashlytics.getInstance().setCustomKey("teamId", team.getId());
			FirebaseCrashlytics.getInstance().setCustomKey("lang", Locale.getDefault().getLanguage());


			// different treatment when still in onboarding or current match

			if ((! (this instanceof KickitoutActivity))
					&& (! (this instanceof RegisterActivity))
					&& (! (this instanceof LoginActivity))
					) {
				handleTutorial();
			}


			// preload players

			MyPlayersHolder.getInstance().loadIfNeeded();

			// count icu balance

			icu = CachedInventory.getInstance().countInventoryEntityByType("ICU");

			// get clans

			if (ClansHolder.getInstance().getCached().isEmpty()) {
				try {
					ClansHolder.getInstance().update();
				} catch (ConnectivityException e) {
					Log.d("KiO", "could not load clans");
				}
			}

			// my clan

			List<Clan> clans = new ArrayList<>();
			myClan = ClansHolder.getInstance().findClanById(this.team.getClan());
			if (myClan == null) {
                try {
                    clans = TeamCsvWebservice.getInstance().getClans(LoginTokenProvider.get(), "own");
                } catch (ConnectivityException e) {
                    Log.e("KiO", "could not load clan");
                }
                // The own clan is adopted only when exactly one is returned. If the request
                // failed, clans stays as the empty list and myClan remains null.
                if (clans.size() == 1) {
					myClan = clans.get(0);
				}
			}

		}

		runOnUiThread(() -> refreshAfterUpdate());
	}

	/**
	 * if this activity has primary content (not over menu or searched players etc),
	 * this method should execute an update of the involved data asynchronously.
	 */

	public void updateAsync() {
		executeInBackground(() -> updateInBackground());
	}

	/**
	 * checks, updates and returns the current match object as needed
	 * @return the Match that is current or null, if there is none
	 */
	public Match updateCurrentMatch() {
		Match currentMatch = gameState.getCurrentMatch();
		Match result;
		// An unplayed match is replaced by the server copy with events. Traffic is recalculated
		// only when this team is team 1, meaning the home side. If the server returns null, the
		// cached match is returned unchanged.
		if (currentMatch != null) {
			if (!currentMatch.isPlayed()) {
				Match serverMatch = getWithEvents(currentMatch.getId());
				if (serverMatch != null) {
					gameState.setCurrentMatch(serverMatch);
					result = serverMatch;
					if (currentMatch.getTeam1Id() == getTeam().getId()) {
						GameState.getInstance().setTrafficAmount(calcTrafficAmount(currentMatch));
					}
					return result;
				}
			}
			else {
				// A played home match resets the traffic amount to 0.
				if (currentMatch.getTeam1Id() == getTeam().getId()) {
					GameState.getInstance().setTrafficAmount(0);
				}
				// no need to do anything further
				return currentMatch;
			}
		}
		return currentMatch;
	}

	public void updateCurrentMatchIcon() {
		Match currentMatch = GameState.getInstance().getCurrentMatch();
		if (currentMatch != null && !currentMatch.isPlayed() && !(this instanceof MatchResultActivity)) {
			showView(R.id.match_layout);
			int countdownSeconds = currentMatch.getCountdownSeconds();
			// Capped at 100, which is treated as the full circle of the progress bar.
			if (countdownSeconds > 100) countdownSeconds = 100; // won't show higher
			CircularProgressBar circularProgressBar = findViewById(R.id.circularProgressBar);
			if (circularProgressBar != null) {
			    circularProgressBar.setProgressBarColor(ContextCompat.getColor(this, R.color.green));
			    circularProgressBar.setProgress(countdownSeconds);
			    bindActivity(findViewById(R.id.match_layout), BeforeMatchActivity.class);
			}
			// Each call counts down once. The match is stored back only while time remains. Once
			// the countdown reaches zero, the ticked-down object is not written back through
			// setCurrentMatch.
			currentMatch.doCountdown();
			if (currentMatch.getCountdownSeconds() > 0) {
				GameState.getInstance().setCurrentMatch(currentMatch);
			}
		}
		else {
			vanishView(R.id.match_layout);
		}
	}


}
