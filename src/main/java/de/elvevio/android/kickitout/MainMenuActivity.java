/*
 * Drives the game's main menu screen: a header showing the team's name, emblem, cash, quality,
 * health, morale and level or season, above a content area that shows one page at a time. update()
 * loads the team, inventory, players, transactions, challenges and coach actions in a fixed order,
 * and updateUI() then fills the header and renders the page that Settings.PAGES[currentPageIndex]
 * selects. Horizontal swipes move that index with wrap-around and re-render when the slide
 * animation ends. updateRegularly() re-posts itself through the shared handler every 60 seconds
 * until onPause removes it, and onPause also saves which info boxes are collapsed. Incoming
 * notification messages trigger only the partial refresh each one needs.
 */
package de.elvevio.android.kickitout;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import android.app.ActivityOptions;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import de.elvevio.android.kickitout.adapter.ChallengesAdapter;
import de.elvevio.android.kickitout.adapter.CoachActionAdapter;
import de.elvevio.android.kickitout.adapter.ContainerPagerAdapter;
import de.elvevio.android.kickitout.adapter.KngCalendarAdapter;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.ChallengesHolder;
import de.elvevio.android.kickitout.game.CoachActionsHolder;
import de.elvevio.android.kickitout.game.CurrentSetupHolder;
import de.elvevio.android.kickitout.game.EventType;
import de.elvevio.android.kickitout.game.GameState;
import de.elvevio.android.kickitout.game.KngCalendar;
import de.elvevio.android.kickitout.game.LatestNewsHolder;
import de.elvevio.android.kickitout.game.MyPlayersHolder;
import de.elvevio.android.kickitout.game.MyTeamHolder;
import de.elvevio.android.kickitout.game.NotificationHandler;
import de.elvevio.android.kickitout.game.TournamentState;
import de.elvevio.android.kickitout.game.TransactionsHolder;
import de.elvevio.android.kickitout.model.Challenge;
import de.elvevio.android.kickitout.model.CoachAction;
import de.elvevio.android.kickitout.model.ExtNewsInfo;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.Message;
import de.elvevio.android.kickitout.model.PopupMenuEntry;
import de.elvevio.android.kickitout.model.ShownEvent;
import de.elvevio.android.kickitout.model.TeamInfo;
import de.elvevio.android.kickitout.model.Tournament;
import de.elvevio.android.kickitout.ui.InventoryEntityViewProvider;
import de.elvevio.android.kickitout.view.CollapseRoundBoxFrameLayout;
import de.elvevio.android.kickitout.view.EmblemView;
import de.elvevio.android.kickitout.view.LandscapeTextureView;
import de.elvevio.android.kickitout.view.MarqueeView;
import de.elvevio.android.kickitout.view.ScrollViewWithMaxHeight;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.FaceBitmapProducer;
import de.elvevio.android.tools.FlowLayout;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.tools.LandscapeClickListener;
import de.elvevio.android.tools.RGB;
import de.elvevio.android.tools.SimpleAnimationListener;
import de.elvevio.android.tools.SwipeDetector;
import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.transport.ImageDownloader;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MainMenuActivity extends BaseKickitoutActivity implements SwipeDetector.SwipeInterface, View.OnClickListener {
	/**
	 * The event box is cut back to this many rows: when addEventToBox adds the 16th row, the
	 * oldest row (child 0) is removed.
	 */
	private static final int EVENTBOX_MAX_ENTRIES = 15;
	private static final int EVENTBOX_SCROLL_MIN = 5;
	/**
	 * Period of the self-rescheduling refresh in seconds; updateRegularly multiplies it by 1000,
	 * which gives a 60000 ms delay.
	 */
	private static final int PAGEUPDATE_INTERVAL = 60;
	/**
	 * A Handler built with no arguments uses the Looper of the thread that creates the activity.
	 * It carries the periodic refresh, the delayed event-box scroll and the async face drawing in
	 * the magazine.
	 */
	Handler handler = new Handler();
	/**
	 * The page renderers read this container's first child id to decide whether the page currently
	 * shown can be kept or must be inflated again.
	 */
	private ViewGroup contentView;
	/**
	 * Index into Settings.PAGES. The swipe handlers keep it between 0 and PAGES.length-1 by
	 * wrapping at both ends.
	 */
	private int currentPageIndex = 0;
	private SwipeDetector swipeDetector;
	/**
	 * Number of inventory entities of type "ICU". update() computes it and updateUI() displays it.
	 */
	private int icu;
	private LandscapeClickListener landscapeClickListener;
	private boolean emailHintShown;
	/**
	 * Starts as an empty list so the first fillCoachActions has something to bind. The background
	 * reload in that method then replaces it.
	 */
	private List<CoachAction> availableActions = Collections.emptyList();
	/**
	 * Reloads the game data in a fixed order: the team first, then the inventory, the players and
	 * the setup built from them, the transactions, and the challenges. A ConnectivityException
	 * from any of these shows a warning and returns before super.update(). A failure to load coach
	 * actions is only logged.
	 */
	@Override
	protected void update() {
		try {
			long start = System.currentTimeMillis();
			loadTeam();
			// The inventory is requested before the ICU count is taken from the same
			// CachedInventory instance.
			CachedInventory.getInstance().getInventory();
			icu = CachedInventory.getInstance().countInventoryEntityByType("ICU");
			MyPlayersHolder.getInstance().getPlayers();
			// Rebuilds the current setup from the player list loaded on the line above.
			CurrentSetupHolder.loadSetupFromPlayers(MyPlayersHolder.getInstance().getPlayers());
			TransactionsHolder.getInstance().get();
			// The cash per match is calculated after the transactions have been fetched.
			TransactionsHolder.getInstance().calcCashPerMatch();
			ChallengesHolder.getInstance().get();
			updateTeamInfosAsync(false,true,false);

			// When the current tournament has been played, the current match is always cleared.
			// The tournament itself is cleared only when isKng() is false.
			if (tournamentState.getCurrentTournament()!=null&&tournamentState.getCurrentTournament().isPlayed()) {
				if(!isKng()) {
					tournamentState.setCurrentTournament(null);
				}
				gameState.setCurrentMatch(null);
			}
			// This call has its own try block, so a failure to load coach actions does not stop
			// super.update() from running.
			try {
				CoachActionsHolder.getInstance().get();
			} catch (ConnectivityException e) {
				Log.w("KiO", "could not reload coachactions");
			}
			long end = System.currentTimeMillis();
			Log.i("KiOTiming","update done after t="+(end-start));
		} catch (ConnectivityException e) {
			showConnectivityWarningUsingHandler(e.getCode());
			return;
		}
		super.update();
	}


	/**
	 * Returns at once while no team is loaded. Otherwise it handles intent commands, shows any
	 * pending extension messages, fills the header views, renders the current page, may request a
	 * store review, and scrolls the menu on short screens.
	 */
	@Override
	protected void updateUI() {
		
		if (team==null) return;
		
		handleIntentExtras();
		
		// The play_buddy command is removed from the intent once handled, so later updateUI
		// calls do not register with the buddy or open the match screen again.
		if ("play_buddy".equals(getIntent().getStringExtra("command"))) {
			final long buddyId = getIntent().getLongExtra("id", 0);
			getIntent().removeExtra("command");
			DialogTools.doWithProgressDialog(this, getString(R.string.waiting_for_buddy), new Runnable() {
				
				@Override
				public void run() {
					registerForFriendlyWithBuddy(buddyId);
					startActivity(new Intent(MainMenuActivity.this, BeforeMatchActivity.class));
				}
			});
		}
		// The success text is only reset. A failure text is put in place of "$n" in the
		// explanation and shown once in a dialog, then reset so a later updateUI does not show it
		// again.
		if (gameState.extensionActivationSuccess.length()>0) {
			gameState.extensionActivationSuccess = "";
		}
		if (gameState.extensionActivationFailure.length()>0) {
			String text = getResources().getString(R.string.extension_activation_failure_explanation).replace("$n",gameState.extensionActivationFailure);
			DialogTools.showNewsInDialog(this, getResources().getString(R.string.error_occured), text,0,null);

			gameState.extensionActivationFailure = "";
		}

		TextView viewById = (TextView)findViewById(R.id.TeamName);
		GUITools.setTypefaceRegular(viewById,getAssets());
		viewById.setText(getMyTeamName());
		
		// The setting is read with a default of true. When it is on and isKng() is false, the
		// large emblem and the corner button that opens the main-menu popup are shown. Otherwise
		// the small emblem and the back button are shown.
		if (getBooleanSetting("TOP_CORNER_NAVIGATION",true) && !isKng()) {
			EmblemView emblem = (EmblemView)findViewById(R.id.TeamEmblemLarge);
			initEmblemWithTeam(team, emblem,true);
			vanishView(R.id.TeamEmblem);
			showView(R.id.TeamEmblemLarge);
			
			vanishView(R.id.BackButton);
			showView(R.id.top_corner_nav);
			findViewById(R.id.top_corner_nav).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getEventListener().notifyAnyUserAction();
					DialogTools.showMainMenuPopup(MainMenuActivity.this);
				}
			});
		} else {
			EmblemView emblem = (EmblemView)findViewById(R.id.TeamEmblem);
			initEmblemWithTeam(team, emblem,true);
			vanishView(R.id.TeamEmblemLarge);
			showView(R.id.TeamEmblem);

			if(isKng()) {
				((ImageView)findViewById(R.id.BackButton)).setImageResource(R.drawable.ic_exit_yellow);
			}
			showView(R.id.BackButton);
			vanishView(R.id.top_corner_nav);

			findViewById(R.id.BackButton).setOnClickListener(v -> {
				if(isKng()) {
					// The exit dialog's first choice goes to the main menu. The second asks for
					// confirmation before startOver().
					DialogTools.showExitDialog(MainMenuActivity.this, team.getScenario(), v1 -> gotoMainMenu(), v1 -> {
						DialogTools.showYesNoDialog(MainMenuActivity.this, getString(R.string.really_start_over_question), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								startOver();
							}
						}, null);
					});
				} else {
					// Outside isKng(), the back button opens the credits dialog instead.
					DialogTools.showCreditsDialog(MainMenuActivity.this);
				}
			});
		}
		
		// The country code is used as a drawable name. getIdentifier returns 0 when no such
		// drawable exists, and the flag image is then left unchanged.
		String countryCode = team.get("countryCode");
		if (countryCode!=null) {
			int drawableId = getResources().getIdentifier(countryCode, "drawable", "de.elvevio.android.kickitout");
			if (drawableId>0) {
				ImageView iv = (ImageView)findViewById(R.id.TeamCountry);
				if (iv!=null) iv.setImageResource(drawableId);
			}
		}

		fillTextView(R.id.VersionInfo, getClientVersionName());
		// In debug builds, tapping the version text sends a ping.
		if (KickItOutApplication.getInstance().isDebugVersion()) {
			bindAnimatedButton(findViewById(R.id.VersionInfo), this::sendPing);
		}
		TextView tv = (TextView)findViewById(R.id.TeamCash);
		tv.setText(GUITools.formatPrice(team.getCash()));
		// Both branches set the colour, so a reused view that was red for debt goes back to the
		// normal text colour once the debt is gone.
		if (CachedInventory.getInstance().hasDebt()) {
			tv.setTextColor(getResources().getColor(R.color.red));
		} else {
			tv.setTextColor(GUITools.KIO_TEXTCOLOR_INT);
		}
		initImageViewWithYears(team.calcYearsInGame(), (ImageView)findViewById(R.id.TeamStars));

		((TextView)findViewById(R.id.TeamQuality)).setText(Integer.toString(MyPlayersHolder.getInstance().calcTeamQ()));
		ImageView imageTeamHealth = (ImageView) findViewById(R.id.TeamHealth);
		tv = (TextView) findViewById(R.id.TeamHealthNumber);
		// The average health is shown only when exactly 11 players are in the setup. With any
		// other count the number is hidden and the i_07 drawable is shown instead.
		if (MyPlayersHolder.getInstance().countSetupPlayers()==11) {
			int teamMedicalDepartmentHealthAvg = MyPlayersHolder.getInstance().calcSetupPlayersAverageHealth();
			tv.setText(Integer.toString(teamMedicalDepartmentHealthAvg));
			tv.setVisibility(View.VISIBLE);
			GUITools.fillHealthIndicator(imageTeamHealth,teamMedicalDepartmentHealthAvg);
		} else {
			tv.setVisibility(View.GONE);
			imageTeamHealth.setImageResource(R.drawable.i_07);
		}
		// Under isKng(), morale is shown as "morale/(11 - distinct personalities)". For example,
		// morale 7 with 4 distinct personalities gives "7/7".
		if(isKng()) {
			((TextView)findViewById(R.id.TeamMorale)).setText(String.format("%d/%d", team.getMorale(), 11 - MyPlayersHolder.getInstance().countDistinctPersonalities()));
		} else {
			((TextView) findViewById(R.id.TeamMorale)).setText(String.format("%d", team.getMorale()));
		}

		TextView icuTextView= (TextView) findViewById(R.id.TeamICU);
		icuTextView.setText(Integer.toString(icu));
		icuTextView.setOnClickListener(this);

		// Under isKng(), the header shows the season and the scenario name. The current league
		// name follows after a middle dot, or an empty string when there is no league. Otherwise
		// the header shows the level, the prestige and a progress bar, and all three open the
		// level dialog through onClick.
		if (isKng()) {
			tv = (TextView) findViewById(R.id.TeamSeason);
			tv.setText(getString(R.string.season) + " " + team.getSeason());
			tv.setVisibility(View.VISIBLE);
			TextView tvLevel = (TextView)findViewById(R.id.TeamPrestige);
			Tournament kngLeague = TournamentState.getInstance().getMyCurrentTournament(TournamentState.TournamentType.LEAGUE);
			String s = kngLeague!=null?kngLeague.getName():"";
			tvLevel.setText(getString(getCurrentScenario().getStrResId())+" \u00b7 "+s);
		} else {

			tv = (TextView) findViewById(R.id.TeamLevel);
			tv.setText(Integer.toString(team.calcLevel()));
			tv.setOnClickListener(this);

			tv = (TextView) findViewById(R.id.TeamPrestige);
			// Shows the level, then the current prestige over the prestige needed for the next
			// level, both formatted with formatPrice.
			tv.setText(getString(R.string.prestige)+": "+Integer.toString(team.calcLevel()) + " (" + GUITools.formatPrice(team.getPrestige()) + "/" + GUITools.formatPrice(team.calcPrestigeForNextLevel()) + " " + getString(R.string.next_level) + ")");
			tv.setOnClickListener(this);
			ProgressBar progressBar = ((ProgressBar) findViewById(R.id.LevelProgressBar));

			// The maximum is 100, which is also the ProgressBar default, so calcNextLevelProgress
			// is read as a percentage.
			progressBar.setProgress(team.calcNextLevelProgress());
			progressBar.setMax(100);
			progressBar.setOnClickListener(this);
		}
		updateOnlineStatus();
		
		updateUICurrentPage();

		// Asks for a review at most once: only when the team has played 100 to 999 matches and the
		// flag is not yet set. The flag is stored right after the request, whether or not the flow
		// succeeds.
		if (team.getMatches()>=100 && team.getMatches()<1000 && !getBooleanSetting("pleaseRateShown10")) {
			ReviewManager reviewManager = ReviewManagerFactory.create(this);
			// requestReviewFlow completes asynchronously. The review is launched only when that
			// task succeeds, and a failure is silently ignored.
			reviewManager.requestReviewFlow().addOnCompleteListener(task -> {
				if (task.isSuccessful()) {
					reviewManager.launchReviewFlow(MainMenuActivity.this, (ReviewInfo) task.getResult()).addOnCompleteListener(task2 -> {
						// The flow has finished. The API does not indicate whether the user
						// reviewed or not, so the app flow continues regardless.
					});
				}
			});

			setBooleanSetting("pleaseRateShown10",true);
		}

		// if you have less than 480 pixels, move scree up to use space
		if(getResources().getDisplayMetrics().heightPixels<=480) {
			ScrollView sv = (ScrollView) findViewById(R.id.menu_scroll_view);
			// Scrolls down by 100 multiplied by scale, rounded to whole pixels.
			if (sv!=null) sv.scrollBy(0,Math.round(100*scale));
		}

		super.updateUI();
	}

	/**
	 * Empties the group and adds the magazine layout at once. The news entries are fetched in the
	 * background and appended on the UI thread, so the page first appears empty. Exceptions while
	 * fetching are only logged. The icon bar is refreshed as well.
	 */
	private void fillMagazine(ViewGroup viewGroup) {
		viewGroup.removeAllViews();
		
		ViewGroup magazineView = (ViewGroup)getLayoutInflater().inflate(R.layout.pager_magazine,null);
		GUITools.setTypefaceByTag(magazineView);
		
		executeInBackground(() -> {
			try {
				List<String> extNews = LatestNewsHolder.getInstance().get();
				final List<ExtNewsInfo> list = GUITools.splitExtNews(extNews);
				runOnUiThread(() -> {
					int index = 0;
					for(ExtNewsInfo extNewsInfo : list) {
						// Layouts alternate by position: entries 0, 2 and 4 use the left layout,
						// entries 1 and 3 the right layout.
						View newsEntryView = getLayoutInflater().inflate((index%2)==0?R.layout.item_pager_magazine_left:R.layout.item_pager_magazine_right,null);
						
						TextView textView = newsEntryView.findViewById(R.id.news_text);
						textView.setText(Html.fromHtml(extNewsInfo.news));
						
						ImageView imageView = (ImageView) newsEntryView.findViewById(R.id.ShownEventIcon);
						imageView.setVisibility(View.VISIBLE);
						// imgType chooses the picture. "player" draws a face from opt2 split at
						// commas, together with opt3 and opt4. "emblem" downloads with opt1 and
						// opt4 parsed as integers. "drawable" looks up a drawable by the name in
						// opt1. Any other value leaves the icon empty.
						if (!TextUtils.isEmpty(extNewsInfo.imgType)) {
							if ("player".equalsIgnoreCase(extNewsInfo.imgType)) {
								imageView.setTag(R.id.player,0);

								FaceBitmapProducer.fillFaceAsyncMini(MainMenuActivity.this,imageView,handler,0, TextUtils.split(extNewsInfo.opt2,","),extNewsInfo.opt3,extNewsInfo.opt4);
							} else if("emblem".equalsIgnoreCase(extNewsInfo.imgType)) {
								// Whatever getDownloadedImage returns now is shown first. The
								// download callback later replaces it with the image for the
								// returned url, on the UI thread.
								ImageDownloader imageDownloader = new ImageDownloader(MainMenuActivity.this,Integer.parseInt(extNewsInfo.opt1),extNewsInfo.opt2,extNewsInfo.opt3,Integer.parseInt(extNewsInfo.opt4), url -> {
									runOnUiThread(() -> {
										imageView.setImageDrawable(ImageDownloader.getDownloadedImage(getResources(),url));
									});
								});
								imageView.setImageDrawable(imageDownloader.getDownloadedImage());
							} else if("drawable".equalsIgnoreCase(extNewsInfo.imgType)) {
								imageView.setImageDrawable(getDrawable(extNewsInfo.opt1));
								imageView.setVisibility(View.VISIBLE);
							}
						}

						ViewGroup target = magazineView.findViewById(R.id.magazine_container);
						target.addView(newsEntryView);
						
						index++;
					}
				});
			} catch(Exception ex) {
				Log.e("KiO","exception",ex);
			}
		});
		// The magazine view is attached before the background fetch ends, and entries are added to
		// it as they arrive.
		viewGroup.addView(magazineView);

		fillIconBar();
	}

	/**
	 * Renders the page that currentPageIndex selects, then calls updateRegularly, which also posts
	 * the next periodic run.
	 */
	private void updateUICurrentPage() {
		switch(Settings.PAGES[currentPageIndex]) {
		case LANDSCAPE:
			fillLandscape();
			break;
		case MENU:
			fillMenu();
			break;
		case MAGAZINE:
			fillMagazine(contentView);
			break;
		case PAGER:
			updateOrCreatePager();
			break;
		}

		updateRegularly();
	}

	private void updateOrCreatePager() {
		// The pager is recognised by comparing the first child's id with the "PagerMain" id looked
		// up by name. If it matches, the pager and its pages are kept.
		if (contentView.getChildCount()!=0 && contentView.getChildAt(0).getId()==getResources().getIdentifier("PagerMain", "id", "de.elvevio.android.kickitout")) {
			// the pager is already there and keeps its pages
			return;
		}
		contentView.removeAllViews();
		// With a non-null root, inflate attaches the layout to contentView and returns contentView
		// itself. The pager is then found inside it.
		View pagerView = getLayoutInflater().inflate(R.layout.main_pager, contentView);
		GUITools.setTypefaceByTag(pagerView);

		// Four pages are added: tactics, menu, office and challenges. Tactics and challenges also
		// get an update callback that refreshes their existing list.
		ContainerPagerAdapter adapter = new ContainerPagerAdapter(this, this);
		adapter.addPage(getString(R.string.tactics), viewGroup -> fillCoachActions(viewGroup), view -> updateCoachActions(view));
		adapter.addPage(getString(R.string.menu), viewGroup -> fillMenu(viewGroup), null);
		adapter.addPage(getString(R.string.office), viewGroup -> fillTeamManagementMenu(viewGroup), null);
		adapter.addPage(getString(R.string.challenges), viewGroup -> fillChallengesMenu(viewGroup), view -> updateChallengesMenu(view));

		ViewPager pager = (ViewPager) pagerView.findViewById(R.id.pager);
		if (pager.getAdapter()==null) {
			pager.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// Opens the page saved in preferences, and every later page change is saved back, so the
		// pager reopens on the last page viewed.
		pager.setCurrentItem(getMainScreenPage(getSharedPreferences("KickItOutPrefs", MODE_PRIVATE)));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				saveMainScreenPage(getSharedPreferences("KickItOutPrefs", MODE_PRIVATE), position);
			}
		});

		if (isKng()) {
			// the calendar of the KeepNGo season
			new KngCalendarAdapter(this, KngCalendar.getInstance());
		}
	}

	/**
	 * True when the device locale's country, in lower case, is in Settings.AD_COUNTRIES. For
	 * example, "DE" is checked as "de".
	 */
	private boolean showAds() {
		return Settings.AD_COUNTRIES.contains(getResources().getConfiguration().locale.getCountry().toLowerCase());
	}

	/**
	 * Returns early when the current page has no challenge views. Otherwise it fills the
	 * description, progress and percentage of the first active challenge, then sets the collapse
	 * state of the challenge box.
	 */
	private void updateChallengeInfo() {
		Challenge c = ChallengesHolder.getInstance().getFirstActiveChallenge();
		SharedPreferences sharedSettings = getSharedPreferences("KickItOutPrefs", MODE_PRIVATE);
		int mainScreenMode = getMainScreenMode(sharedSettings);

		TextView tvChallengeDescription = (TextView)findViewById(R.id.ChallengeDescription);
		if (tvChallengeDescription==null) {// in PagerMain
			return;
		}
		tvChallengeDescription.setText("");
		TextView tvChallengeProgress = (TextView)findViewById(R.id.ChallengeProgress);
		TextView tvChallengePercent = (TextView)findViewById(R.id.ChallengePercent);
		ProgressBar pb = (ProgressBar)findViewById(R.id.ChallengeProgressBar);

		// A challenge counts as active when it exists and its timeout is either 0 (no deadline) or
		// still in the future. A challenge whose timeout has passed is treated like none.
		boolean hasActiveChallenge = c!=null&&(c.getTimeout()==0||c.getTimeout()>System.currentTimeMillis());
		if (hasActiveChallenge) {
			// The "active until" suffix is added only for a nonzero timeout and is formatted with
			// the device locale.
			String timeoutString = c.getTimeout()==0?"":(" ("+getResources().getString(R.string.active_until)+" "+GUITools.formatDateTime(new Date(c.getTimeout()),getResources().getConfiguration().locale)+")");
			String s = c.get("description")+" "+timeoutString+" <b>"+ getString(R.string.reward)+"</b>: "+GUITools.getLocalizedChallengeAwardDescription(this,c)+" ";
			tvChallengeDescription.setText(Html.fromHtml(s));
			tvChallengeProgress.setText(Integer.toString(c.getValue())+"/"+Integer.toString(c.getTarget()));
			tvChallengePercent.setText(Integer.toString(c.calcPercentage())+"%");
			pb.setVisibility(View.VISIBLE);
			pb.setProgress(c.calcPercentage());
		}
		boolean challengeInfoExpandable = hasActiveChallenge;

		// if challenge is just updated, we always expand the challenge section
		if (gameState.isChallengeUpdated()) {
			setBooleanSetting("infobox_challenge_collapsed",false);
			challengeInfoExpandable = true;
		}

			final CollapseRoundBoxFrameLayout challengeLayout = findViewById(R.id.CollapseRoundBoxFrameLayoutChallenge);
			if(challengeLayout!=null) {
				// With no active challenge and no recent update, a placeholder is shown and the
				// box collapses. Otherwise the box opens only when the user has not collapsed it
				// and mainScreenMode is nonzero. In every other case it stays collapsed.
				if (!challengeInfoExpandable) {
					pb.setVisibility(View.INVISIBLE);
					tvChallengeDescription.setText(R.string.no_challenge_currently);
					tvChallengeProgress.setText("");
					tvChallengePercent.setText("");
					challengeLayout.collapse();
				} else if(!getBooleanSetting("infobox_challenge_collapsed")&&mainScreenMode!=0) {
					challengeLayout.unCollapse();
				} else {
					challengeLayout.collapse();
				}
			}
		isKng();
	}

	
	/**
	 * The list adapter may not be bound yet, so it is refreshed only when present, using the
	 * cached coach actions. The coach card is filled again only when the inventory holds a Coach
	 * entity.
	 */
	private void updateCoachActions(View coachActionList) {
		CoachActionAdapter adapter = ((CoachActionAdapter)((ListView)coachActionList.findViewById(R.id.CoachActionList)).getAdapter());

		if(adapter!=null) {
			adapter.setCoachActions(CoachActionsHolder.getInstance().getCached());
			adapter.notifyDataSetChanged();
		}
		
		InventoryEntity coach = CachedInventory.getInstance().findInventoryEntityByType("Coach");
		if (coach==null) return;

		View view = coachActionList.findViewById(R.id.coach_container);
		new InventoryEntityViewProvider(this, coach, 0, 0, 0, null).fillView(view);
	}

	/**
	 * Refreshes the list bound by fillChallengesMenu.
	 */
	private void updateChallengesMenu(View challengeList) {
		ChallengesAdapter adapter = ((ChallengesAdapter)((ListView)challengeList.findViewById(R.id.ChallengesList)).getAdapter());
		adapter.notifyDataSetChanged();
	}

	
	/**
	 * Inflates the tactics page and a clickable coach card that opens CoachActivity. It returns
	 * before binding any list when there is no Coach entity. The previous actions are shown at
	 * first, and a background task then reloads the coach actions and replaces the list on the UI
	 * thread.
	 */
	private void fillCoachActions(final ViewGroup viewGroup) {
		Log.i("KiOTiming", "fillCoachActions");
		viewGroup.addView(getLayoutInflater().inflate(R.layout.pager_coach_tactics,null));
		
		ViewGroup coachContainer = (ViewGroup) viewGroup.findViewById(R.id.coach_container);
		coachContainer.setBackgroundColor(Color.TRANSPARENT);
		
		final InventoryEntity coach = CachedInventory.getInstance().findInventoryEntityByType("Coach");
		if (coach==null) return;
		View view = getLayoutInflater().inflate(R.layout.item_inventory_entity_horizontal,null);
		new InventoryEntityViewProvider(this, coach, 0, 0, 0, null).fillView(view);
		view.setOnClickListener((v) -> {
			startActivity(new Intent(MainMenuActivity.this, CoachActivity.class));
		});
		coachContainer.addView(view);
		GUITools.scaleViewAndChildren(view);

		final CoachActionAdapter adapter = new CoachActionAdapter(this, R.layout.item_pager_coach_action);
		adapter.setCoach(coach);
		// Each previously loaded action is marked unusable before the list is shown. The task
		// below then puts the freshly computed list in its place.
		for (CoachAction a : availableActions) {
			a.setUnusable(); // will be used on update
		}
		adapter.setCoachActions(availableActions);
		
		ListView lv = (ListView)viewGroup.findViewById(R.id.CoachActionList);
		lv.setAdapter(adapter);
		
		// Under isKng(), tournament matches are refreshed first. A connectivity failure while
		// reloading coach actions is ignored, and the actions are then computed from whatever is
		// cached.
		executeInBackground(() -> {
			if(isKng()) {
				updateCurrentTournamentMatches();
			}
			try {
				CoachActionsHolder.getInstance().get();
			} catch (ConnectivityException e) {
			}
			availableActions = getAvailableCoachActions(0);
			runOnUiThread(() -> {
				adapter.setCoach(coach);
				adapter.setCap(1);
				adapter.setCoachActions(availableActions);
				adapter.notifyDataSetChanged();
			});
		});
	}

	/**
	 * Rebuilds the icon bar from MainMenuManagerHorizontal's entries. Each available entry gets
	 * its full icon and opens its activity. Each unavailable entry gets the disabled icon and a
	 * dialog explaining why it is unavailable. Icons are decoded for a 72 by 72 target size.
	 */
	private void fillIconBar() {
		ViewGroup iconBar = (ViewGroup)findViewById(R.id.iconBar);
		iconBar.removeAllViews();

		int iconResId,disabledIconResId;
		MainMenuGenerator[] menuGenerators = {
				new MainMenuManagerHorizontal(),
		};
		for(MainMenuGenerator mainMenuGenerator : menuGenerators) {
			for(PopupMenuEntry pme : mainMenuGenerator.getEntries()) {
				View item = getLayoutInflater().inflate(R.layout.item_pager_simple_menu,null);
				TextView tv = (TextView)item.findViewById(R.id.caption);
				if (tv!=null) {
					GUITools.setTypefaceRegular(tv,getAssets());
					tv.setText(pme.getId());
				}

				iconResId = pme.getIconId();
				disabledIconResId = pme.getDisabledIconId();
				final ImageButton imageButton = (ImageButton) item.findViewById(R.id.ImageButton1);
				imageButton.setId(pme.getButtonId());
				if (MainMenuManagerHorizontal.isMenuItemAvailable(this, pme.getActivityClass())) {
					imageButton.setImageBitmap(decodeSampledBitmapFromResource(getResources(), iconResId, 72, 72));
					imageButton.setOnClickListener(createAnimatedClickListener(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(MainMenuActivity.this, pme.getActivityClass());
							// The new activity scales up from the full bounds of the tapped
							// button.
							ActivityOptions options = ActivityOptions.makeScaleUpAnimation(imageButton, 0, 0, imageButton.getWidth(), imageButton.getHeight());
							startActivity(intent, options.toBundle());
						}
					}));
				} else {
					imageButton.setImageBitmap(decodeSampledBitmapFromResource(getResources(), disabledIconResId, 72, 72));
					imageButton.setOnClickListener(createAnimatedClickListener(new Runnable() {
						@Override
						public void run() {
							DialogTools.showNotAvailableDueToMissingItemDialog(MainMenuActivity.this, pme.getActivityClass());
						}
					}));
				}

				iconBar.addView(item);
			}
		}

		// calendar
		View view = findViewById(R.id.calendar_container);
		// The calendar container is hidden when TOP_CORNER_NAVIGATION is on, and in that case the
		// corner button opens the popup instead.
		if(getBooleanSetting("TOP_CORNER_NAVIGATION")) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						getEventListener().notifyAnyUserAction();
						DialogTools.showMainMenuPopup(MainMenuActivity.this);
				}
			});
		}

		// Restores the collapse state that onPause saved under the same key.
		final CollapseRoundBoxFrameLayout iconBarLayout = findViewById(R.id.CollapseRoundBoxFrameLayoutIconbar);
		if(getBooleanSetting("infobox_iconbar_collapsed")) {
			iconBarLayout.collapse();
		} else {
			iconBarLayout.unCollapse();
		}
	}

	/**
	 * The menu layout is inflated again only when the first child is not menu_scroll_view. The
	 * news ticker is refreshed in both cases.
	 */
	private void fillMenu() {
		if (contentView.getChildCount()==0||contentView.getChildAt(0).getId()!=R.id.menu_scroll_view) {
			contentView.removeAllViews();
			View menuView = getLayoutInflater().inflate(R.layout.main_simple_menu, contentView);
			GUITools.setTypefaceByTag(menuView);
			fillSimpleMenu((ViewGroup) contentView.findViewById(R.id.content_card), new MainMenuManagerSimple());
		}

		updateNewsticker();
	}
	/**
	 * Pager version of the menu page: adds the layout to the given page group and fills its card
	 * with the simple menu entries.
	 */
	private void fillMenu(ViewGroup viewGroup) {
		viewGroup.addView(getLayoutInflater().inflate(R.layout.pager_simple_menu,null));

		ViewGroup target = (ViewGroup)viewGroup.findViewById(R.id.content_card);
		fillSimpleMenu(target,new MainMenuManagerSimple());
	}

	/**
	 * Office page of the pager, filled from MainMenuManagerOffice.
	 */
	private void fillTeamManagementMenu(ViewGroup viewGroup) {
		viewGroup.addView(getLayoutInflater().inflate(R.layout.pager_office_menu,null));

		ViewGroup target = (ViewGroup)viewGroup.findViewById(R.id.content_card);
		fillSimpleMenu(target,new MainMenuManagerOffice());
	}

	/**
	 * Replaces the group's content with a new FlowLayout holding one icon button per entry. An
	 * available entry launches its activity and passes a non-empty extra under the key "extra". An
	 * unavailable entry only shows its disabled icon and gets no click listener. Scaling runs
	 * once, after all items have been added.
	 */
	private void fillSimpleMenu(ViewGroup viewGroup, MainMenuGenerator menuGenerator) {
		ViewGroup flowLayout = new FlowLayout(this);
		viewGroup.removeAllViews();
		viewGroup.addView(flowLayout, new FlowLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		for(PopupMenuEntry entry : menuGenerator.getEntries()) {
			View item = getLayoutInflater().inflate(R.layout.item_simple_menu_entry,null);
			TextView tv = (TextView)item.findViewById(R.id.caption);
			if (tv!=null) {
				GUITools.setTypefaceRegular(tv,getAssets());
				tv.setText(entry.getId());
			}

			final ImageButton imageButton = (ImageButton) item.findViewById(R.id.ImageButton1);
			if (DialogTools.isMenuItemAvailable(this, entry.getActivityClass(), entry.getExtra())) {
				imageButton.setImageBitmap(decodeSampledBitmapFromResource(getResources(), entry.getIconId(), 72, 72));
				imageButton.setOnClickListener(createAnimatedClickListener(() -> {
					Intent intent = new Intent(MainMenuActivity.this, entry.getActivityClass());
					ActivityOptions options = ActivityOptions.makeScaleUpAnimation(imageButton, 0, 0, imageButton.getWidth(), imageButton.getHeight());
					if (!TextUtils.isEmpty(entry.getExtra())) {
						intent.putExtra("extra", entry.getExtra());
					}
					startActivity(intent, options.toBundle());
				}));
			} else {
				imageButton.setImageBitmap(decodeSampledBitmapFromResource(getResources(), entry.getDisabledIconId(), 72, 72));
			}

			flowLayout.addView(item);
		}
		GUITools.scaleViewAndChildren(flowLayout);
	}

	/**
	 * Vertical swipes and taps do nothing on this screen.
	 */
	@Override
	public void bottom2top(View v) {
	}
	/**
	 * Steps back one page, wrapping to the last page from index 0. For example, with three pages,
	 * index 0 goes to 2.
	 */
	@Override
	public void left2right(View v) {
		if (currentPageIndex>0) {
			currentPageIndex--;
			moveToPage(currentPageIndex, AnimationUtils.loadAnimation(this, R.anim.map_right_enter));
			
		} else {
			moveToPage(Settings.PAGES.length-1, AnimationUtils.loadAnimation(this, R.anim.map_right_enter));
		}
		
	}
	/**
	 * Sets the index right away, but the page is drawn again only when the animation ends. Both
	 * callers pass a non-null animation.
	 */
	private void moveToPage(int pIndex, Animation animLeftToRight) {
		currentPageIndex = pIndex;
		if (animLeftToRight!=null) {
			contentView.startAnimation(animLeftToRight);
			animLeftToRight.setAnimationListener(new SimpleAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					updateUICurrentPage();
				}
			});
		}
	}
	/**
	 * Steps forward one page, wrapping from the last index back to 0.
	 */
	@Override
	public void right2left(View v) {
		if (currentPageIndex<Settings.PAGES.length-1) {
			currentPageIndex++;
			moveToPage(currentPageIndex, AnimationUtils.loadAnimation(this, R.anim.map_left_enter));
		} else {
			moveToPage(0, AnimationUtils.loadAnimation(this, R.anim.map_left_enter));
		}
	}
	@Override
	public void tap(View v) {
		
	}
	@Override
	public void top2bottom(View v) {
	}
	/** Every touch of the screen also goes to the swipe detector, which turns the pages. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		swipeDetector.onTouch(contentView, ev);
		return super.dispatchTouchEvent(ev);
	}
	/**
	 * contentView and the swipe detector are set up here, before any page rendering that uses
	 * them. The league info box is hidden unless isKng(), and the level views are hidden under
	 * isKng().
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_menu);

		bindAnimatedButton(R.id.secretary_information,() -> {
			DialogTools.showSecretaryDialog(this,getString(R.string.help),getString(R.string.help_main));
		});

		TextView tvHeaderText2 = (TextView) findViewById(R.id.HeaderBoxText2);
		// LinkMovementMethod makes the links in the HTML header text clickable.
		tvHeaderText2.setText(Html.fromHtml(getString(R.string.check_website)));
		tvHeaderText2.setMovementMethod(LinkMovementMethod.getInstance());

		swipeDetector = new SwipeDetector(this);

		contentView = (ViewGroup)findViewById(R.id.content_container);

		if (!isKng()) {
			vanishView(R.id.leagueInfoBox);
		} else {
			// for KeepNGo
			vanishView(R.id.TeamLevel);
			vanishView(R.id.LevelProgressBar);

		}
	}
	
	
	
	
	
	/**
	 * A single Runnable instance is kept so that onPause can cancel the pending run through
	 * removeCallbacks.
	 */
	Runnable updateRegularlyRunnable = () -> updateRegularly();

	/**
	 * Posts its own next run first, 60000 ms later. Under isKng(), when the team is due for an
	 * update, it reloads the team in the background and then runs updateUI. It always refreshes
	 * the news ticker. On the landscape page it shows the last 3 matches and collapses that box
	 * when the user collapsed it or mainScreenMode is 0.
	 */
	private void updateRegularly() {
		SharedPreferences sharedSettings = getSharedPreferences("KickItOutPrefs", MODE_PRIVATE);
		int mainScreenMode = getMainScreenMode(sharedSettings);

		handler.postDelayed(updateRegularlyRunnable, 1000*PAGEUPDATE_INTERVAL);
		if(isKng() && MyTeamHolder.getInstance().shallUpdate()) {
			executeInBackground(() -> {
				loadTeam();
				runOnUiThread(() -> {
					updateUI();
				});
			});
		}
		
		updateNewsticker();

		if (Settings.PAGES[currentPageIndex]==Settings.MainPage.LANDSCAPE) {
			updateLastMatches((ViewGroup)root.findViewById(R.id.LastMatchHolder),3, 0, null,null);
			final CollapseRoundBoxFrameLayout lastMatchesLayout = findViewById(R.id.CollapseRoundBoxFrameLayoutLastMatches);
			if(lastMatchesLayout!=null) {
				if (getBooleanSetting("infobox_lastmatches_collapsed") || mainScreenMode == 0) {
					lastMatchesLayout.collapse();
				} else {
					lastMatchesLayout.unCollapse();
				}
			}
		}
	}

	/**
	 * Returns when the current layout has no news ticker. A tap on the ticker opens the magazine
	 * through onClick. News is fetched in the background, and a connectivity failure shows a
	 * warning.
	 */
	public void updateNewsticker() {
		final TextView tvNewsTicker = (TextView)findViewById(R.id.NewsTicker);

		if (tvNewsTicker==null) {// in PagerMain
			return;
		}
		tvNewsTicker.setOnClickListener(this);
		executeInBackground(() -> {
			try {
				final List<String> extNews = LatestNewsHolder.getInstance().get();
				runOnUiThread(() -> {
					String s = GUITools.joinNewsTicker(extNews);
					// A TextView marquee scrolls only while the view is selected.
					tvNewsTicker.setSelected(true);
					tvNewsTicker.setMovementMethod(LinkMovementMethod.getInstance());
					tvNewsTicker.setText(Html.fromHtml(s));
				});
			} catch (ConnectivityException e1) {
				showConnectivityWarningUsingHandler(e1.getCode());
			}
		});
	}

	/**
	 * Stops the ticker and cancels the pending periodic run. On the landscape page it saves the
	 * collapse state of the challenge, last-matches and icon-bar boxes, which updateChallengeInfo,
	 * updateRegularly and fillIconBar read back.
	 */
	@Override
	protected void onPause() {
		MarqueeView tvNewsTicker = (MarqueeView)findViewById(R.id.NewsTicker);
		if (tvNewsTicker!=null) tvNewsTicker.stopMove();
		handler.removeCallbacks(updateRegularlyRunnable);

		if (Settings.PAGES[currentPageIndex]==Settings.MainPage.LANDSCAPE) {
			final CollapseRoundBoxFrameLayout challengeLayout = findViewById(R.id.CollapseRoundBoxFrameLayoutChallenge);
			if(challengeLayout!=null) {
				setBooleanSetting("infobox_challenge_collapsed", challengeLayout.isCollapsed());
			}
			final CollapseRoundBoxFrameLayout lastMatchesLayout = findViewById(R.id.CollapseRoundBoxFrameLayoutLastMatches);
			if(lastMatchesLayout!=null) {
				setBooleanSetting("infobox_lastmatches_collapsed", lastMatchesLayout.isCollapsed());
			}
			final CollapseRoundBoxFrameLayout iconBarLayout = findViewById(R.id.CollapseRoundBoxFrameLayoutIconbar);
			if(iconBarLayout!=null) {
				setBooleanSetting("infobox_iconbar_collapsed", iconBarLayout.isCollapsed());
			}
		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * When CONTINUE_SERVICE_ON_FINISH is off, the back key asks for confirmation and is consumed.
	 * Confirming finishes the activity and stops the event listener, and declining does nothing.
	 * With the setting on, the default back handling applies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && !getBooleanSetting("CONTINUE_SERVICE_ON_FINISH")) {
			DialogTools.showYesNoDialog(this, getString(R.string.leave_kickitout_question), view -> {
				finish();
				KickItOutApplication.getInstance().getEventListener().stopListening();
			}, view -> {

			});
		    return true;
		}
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Sends each event type to the smallest refresh it needs. A morale change reloads everything
	 * only when isKng() is false. UPDATE_TEAM_INFOS expects msg.obj to be a List of TeamInfo.
	 * Connection changes update the status icon on the UI thread.
	 */
	@Override
	protected void onNotificationMessage(Message msg) {
		super.onNotificationMessage(msg);
		final EventType what = msg.what;
		if(what == EventType.UPDATE_NOTIFICATION_INFO) {
			updateNewsticker();
		} else if(what==EventType.CHALLENGE_UPDATED) {
			updateChallengeInfo();
		} else if (what==EventType.MORALE_CHANGE) {
			if(!isKng()) {
				Log.i("KiOTiming","updating due to MORALE_CHANGE");
				updateAsync();
			}
		} else if (what==EventType.NEW_MESSAGE) {
			updateTeamInfosAsync(false, true, true);
		} else if(what==EventType.MATCH_COMPLETED) {
			updateEventBox();
		} else if(what==EventType.RELOAD_TEAM) {
			Log.i("KiOTiming","updating due to RELOAD_TEAM");
			updateAsync();
		} else if(what==EventType.UPDATE_TEAM_INFOS) {
			teamInfos = (List<TeamInfo>)msg.obj;
			updateTeamInfos();
		} else if(what==EventType.CONNECTION_ESTABLISHED || what==EventType.CONNECTION_LOST) {
			runOnUiThread(() -> {
				updateOnlineStatus();
			});
		}
	}

	/**
	 * Used only under isKng(). It rebuilds the event box from NotificationHandler's shown events,
	 * then scrolls to the bottom after 500 ms, which gives the newly added rows time to be laid
	 * out.
	 */
	private void updateEventBox() {
		if(isKng()) {
			ViewGroup eventBox = (ViewGroup)findViewById(R.id.eventBox);
			if (eventBox==null) return;
			eventBox.removeAllViews();
			List<ShownEvent> shownEvents = NotificationHandler.getShownEvents();
			for(ShownEvent se : shownEvents) {
				addEventToBox(se);
			}
			final ScrollViewWithMaxHeight sc = (ScrollViewWithMaxHeight) findViewById(R.id.scrollview_recent_events);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					sc.fullScroll(View.FOCUS_DOWN);
				}
			},500);
		}

	}

	/**
	 * The delete button removes the row and also removes the event from the shared list, so the
	 * next rebuild leaves it out. Adding a row beyond the limit drops the oldest row from the
	 * view.
	 */
	private void addEventToBox(final ShownEvent se) {
		final ViewGroup eventBox = (ViewGroup)findViewById(R.id.eventBox);
		final View view = getLayoutInflater().inflate(R.layout.item_event,null);
		
		ImageView icon = (ImageView)view.findViewById(R.id.ShownEventIcon);
		icon.setImageDrawable(se.getDrawable());
		TextView text = (TextView)view.findViewById(R.id.ShownEventText);
		text.setText(Html.fromHtml(se.getText()));

		view.setOnClickListener(se.getOnClickListener());
		
		final View deleteButton = view.findViewById(R.id.ShownEventDeleteButton);
		deleteButton.setOnClickListener((v) -> {
			eventBox.removeView(view);
			NotificationHandler.getShownEvents().remove(se);
		});
		
		GUITools.setTypefaceByTag(view);
		GUITools.scaleViewAndChildren(view);
		eventBox.addView(view);
		if(eventBox.getChildCount()>EVENTBOX_MAX_ENTRIES) {
			eventBox.removeViewAt(0);
		}
	}
	
	/**
	 * Green when the event listener is connected, red otherwise.
	 */
	private void updateOnlineStatus() {
		ImageView iv = (ImageView)findViewById(R.id.OnlineStatus);
		if(getEventListener().isConnected()) {
			iv.setImageResource(R.drawable.green);
		} else {
			iv.setImageResource(R.drawable.red);
		}
	}

	@Override
	public void handleNewChatMessage(int activityDuration) {
		super.handleNewChatMessage(activityDuration);
		// Refreshes the team info after the base class has handled the chat message.
		updateTeamInfos();
	}
	
	
	// status icons
	@Override
	public void onClick(View v) {
		// The level number, the progress bar and the prestige text all open the same level dialog.
		if (v.getId()==R.id.NewsTicker) {
			startActivity(new Intent(this,KioMagazineActivity.class));
		} else if (v.getId()==R.id.TeamICU) {
			startActivity(new Intent(this,PromotionActivity.class));
		} else if (v.getId()==R.id.TeamLevel) {
			DialogTools.showLevelDialog(this);
		} else if (v.getId()==R.id.LevelProgressBar) {
			DialogTools.showLevelDialog(this);
		} else if (v.getId()==R.id.TeamPrestige) {
			DialogTools.showLevelDialog(this);
		}
	}
	
	
	// landscape
	
	private void fillLandscape(View landscapeView) {
		// Returns when the landscape view already holds a child, so the texture view is created
		// only once for each inflated page.
		ViewGroup landscapeContainer = (ViewGroup)landscapeView.findViewById(R.id.landscape_view);
		if (landscapeContainer.getChildCount()!=0) {
			return;
		}

		landscapeClickListener = new LandscapeClickListener() {
			@Override
			public void onClickEntity(final InventoryEntity ie, final String staffName) {
				getEventListener().notifyAnyUserAction();
				if (staffName!=null) {
					onSpecialVehicleClicked(staffName);
				}
				if(ie!=null) {
					if("Training Field".equals(ie.getPhysicalEntityType())||"Training Center".equals(ie.getPhysicalEntityType())) {
						startActivity(new Intent(MainMenuActivity.this, TrainingActivity.class));
					}
					if("Academy".equals(ie.getPhysicalEntityType())) {
						startActivity(new Intent(MainMenuActivity.this, AcademyActivity.class));
					}
					if("Villa".equals(ie.getPhysicalEntityType())) {
						executeInBackground(() -> {
							activateInventoryEntity(ie, 0, false, "");
						});
						DialogTools.showInventoryDetailDialog(MainMenuActivity.this, ie, null);
					}
					if("Office".equals(ie.getPhysicalEntityType())) {
						executeInBackground(() -> {
							activateInventoryEntity(ie, 0, false, "");
						});
						DialogTools.showInventoryDetailDialog(MainMenuActivity.this, ie, null);
						if(KickItOutApplication.getInstance().isDebugVersion()) {
							// In debug builds, clicking the office also sets the traffic amount to
							// 100.
							GameState.getInstance().setTrafficAmount(100);
						}
					}
					if("Stadium".equals(ie.getPhysicalEntityType())) {
						if (GameState.getInstance().getCurrentMatch()!=null&&!GameState.getInstance().getCurrentMatch().isPlayed()) {
							startActivity(new Intent(MainMenuActivity.this, BeforeMatchActivity.class));
						} else {
							startActivity(new Intent(MainMenuActivity.this, StadiumActivity.class));
						}
					}
					if("Airport".equals(ie.getPhysicalEntityType()) && CachedInventory.getInstance().hasScout()) {
						startActivity(new Intent(MainMenuActivity.this, ScoutListActivity.class));
					}
				}
			}
		};

		// The team's "color1" and "color2" strings are parsed by RGB into int colours for the
		// landscape.
		final int color1 = new RGB(getTeam().get("color1")).toInt();
		final int color2 = new RGB(getTeam().get("color2")).toInt();
		final LandscapeTextureView landscapeTextureView = new LandscapeTextureView(this, false, CachedInventory.getInstance(), landscapeClickListener, color1, color2);
		landscapeContainer.addView(landscapeTextureView);
		landscapeTextureView.setWinter(isWinter());
	}
	/**
	 * Inflates the landscape page only when the first child is not landscape_container, and
	 * otherwise reuses it. Team and challenge info are filled after the layout exists, then the
	 * landscape itself and the icon bar.
	 */
	private void fillLandscape() {
		View landscapeView;

		if (contentView.getChildCount()==0||contentView.getChildAt(0).getId()!=R.id.landscape_container) {
			contentView.removeAllViews();
			landscapeView = getLayoutInflater().inflate(R.layout.pager_main_menu, null);
			contentView.addView(landscapeView);
			GUITools.setTypefaceByTag(landscapeView);
			Log.d("KiO","inflated 3d mainpage");
		} else {
			landscapeView = contentView.getChildAt(0);
			// already created
		}
		updateTeamInfos();
		updateChallengeInfo();
		fillLandscape(landscapeView);

		fillIconBar();
	}

	/**
	 * Binds a new adapter with the cached challenges. updateChallengesMenu later refreshes this
	 * same adapter.
	 */
	private void fillChallengesMenu(ViewGroup viewGroup) {
		viewGroup.addView(getLayoutInflater().inflate(R.layout.pager_challenges,null));

		ChallengesAdapter adapter = new ChallengesAdapter(this,R.layout.item_pager_challenge);
		adapter.setChallenges(ChallengesHolder.getInstance().getCached());
		ListView lv = (ListView)viewGroup.findViewById(R.id.ChallengesList);
		lv.setAdapter(adapter);
	}
}
