package de.elvevio.android.kickitout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import androidx.fragment.app.FragmentActivity;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.EventMessageQueue;
import de.elvevio.android.kickitout.game.EventType;
import de.elvevio.android.kickitout.game.MatchHistoryHolder;
import de.elvevio.android.kickitout.game.TeamInfoManager;
import de.elvevio.android.kickitout.game.TeamsCache;
import de.elvevio.android.kickitout.game.TournamentState;
import de.elvevio.android.kickitout.model.Achievement;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.KioNews;
import de.elvevio.android.kickitout.model.Match;
import de.elvevio.android.kickitout.model.OurMatch;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.PlayerSearchParams;
import de.elvevio.android.kickitout.model.Scenario;
import de.elvevio.android.kickitout.model.Side;
import de.elvevio.android.kickitout.model.Special;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.model.TeamInfo;
import de.elvevio.android.kickitout.model.Tournament;
import de.elvevio.android.kickitout.model.TransferlistEntry;
import de.elvevio.android.kickitout.ui.TeamInfoViewProvider;
import de.elvevio.android.kickitout.ui.ViewProvider;
import de.elvevio.android.kickitout.webservice.MatchCsvWebservice;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.kickitout.webservice.TransferCsvWebservice;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.tools.SimpleAnimationListener;
import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.transport.ImageDownloader;

import io.paperdb.Paper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public abstract class BaseKickitoutActivity extends FragmentActivity implements AdapterView.OnItemClickListener {


	protected void onListItemClick(ListView l, View v, int position, long id) {

	}

	/**
	 * Background fetch of one transfer-list page. Entries are pushed into the updater one by one,
	 * then notifyThereIsMore and notifyChanged follow; the updater decides what those mean for its
	 * list.
	 */
	private class UpdateTransferlistThread extends Thread {

		private PlayerlistUpdater playerlistUpdateHandler;
		private PlayerSearchParams params;
		private boolean stop = false;
		private int offset;
		private int count;
		
		UpdateTransferlistThread(PlayerSearchParams params, int count, int offset,
				PlayerlistUpdater updateHandler) {
			super();
			this.params = params;
			this.playerlistUpdateHandler = updateHandler;
			this.count = count;
			this.offset = offset;
		}

		@Override
		public void run() {
			try {
				
				
				Log.d("KiO", "getTransferList for " + params);

				// Each flag in this list triggers one separate webservice request. Only false is
				// added, so exactly one request with search_defenders=false is made.
				List<Boolean> searchDefenders = new ArrayList<Boolean>();

				searchDefenders.add(false);

				int total = 0;
				for (Boolean search_defenders : searchDefenders) {
					int added = 0;

					for (TransferlistEntry entry : TransferCsvWebservice
							.getInstance().getTransferList(params.position,
									params.minQ, params.maxQ, params.minAge,
									params.maxAge, params.specialist,
									params.feet, params.country,
									params.minFee, params.maxFee,
									params.plussigns, search_defenders, offset, count))
					{

						playerlistUpdateHandler.addPlayer(entry);
						added++;
						total++;
					}

					// A full page (added == count) is taken as the sign that more entries may
					// exist. Example: count 20 and 20 returned means there may be more; 13
					// returned means this was the last page. A count of 0 always reports more.
					playerlistUpdateHandler.notifyThereIsMore(added == count, search_defenders);

				}

				playerlistUpdateHandler.notifyChanged();

				Log.d("KiO", "gettransferlist found players: " + total);

			} catch (ConnectivityException e) {
				showConnectivityWarningUsingHandler(e.getCode());
			}

		}

		/**
		 * Sets the stop flag only; run() never reads it, so a running request is not interrupted.
		 */
		void stopIt() {
			stop = true;
		}

	}

	private int currentTeamInfoIndex = 0;
	protected List<TeamInfo> teamInfos = Collections.emptyList();
	private long teamInfosLastUpdate;

	protected Team team;
	protected final TournamentState tournamentState = TournamentState.getInstance();

	
	/**
	 * Remembers, via a weak reference, the task decoding the bitmap for an ImageView.
	 * onPostExecute uses it to check that a finished task is still the one bound to the view.
	 */
	static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap,
				BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
					bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	/**
	 * Decodes a drawable resource off the UI thread and puts it into the ImageView only if the
	 * view is still alive and still points at this task.
	 */
	class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
		private int data = 0;
		private final WeakReference<ImageView> imageViewReference;

		public BitmapWorkerTask(ImageView imageView) {
			// Use a WeakReference to ensure the ImageView can be garbage
			// collected
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		// Decode image in background.
		@Override
		protected Bitmap doInBackground(Integer... params) {
			data = params[0];
			try {
				// Tablet activities always decode to 128x128; others use the size from GUITools
				// for both width and height.
				if(BaseKickitoutActivity.this instanceof TabletActivity)
					return decodeSampledBitmapFromResource(
					getResources(), data,
					128, 128);
				else
				return decodeSampledBitmapFromResource(
						getResources(), data,
						GUITools.preferredBitmapSampleSize(), GUITools.preferredBitmapSampleSize());
			} catch (OutOfMemoryError e) {
				Log.w("KiO",
						"OutOfMemoryError when trying to decode bitmap with id "
								+ data);
				// After an OutOfMemoryError the task returns null, so onPostExecute leaves the
				// ImageView unchanged.
				System.gc();
				return null;
			}
		}

		// Once complete, see if ImageView is still around and set bitmap.
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled task must not overwrite the view, so its result is dropped here.
			if (isCancelled()) {
				bitmap = null;
			}

			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
				// The identity check stops a stale task from drawing over a newer image when a
				// recycled view was given a new task.
				if (this == bitmapWorkerTask && imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	protected boolean currentScenarioAllowsIcu() {
		return true;
	}
	
	public int getMainScreenMode(SharedPreferences prefs) {
		
		return 1;
	}

	public boolean isKng() {
		return false;
	}

	/**
	 * Fills matchesContainer in the background. With teamId 0 and no mode, the local
	 * MatchHistoryHolder is used and no formation event is sent. Otherwise history comes from the
	 * webservice; teamId 0 then means our own team, so team must not be null.
	 */
	@SuppressLint("SimpleDateFormat")
	public void updateLastMatches(final ViewGroup matchesContainer,
			final int count, final long teamId, final Boolean selected,
			final String mode) {
		if (matchesContainer == null)
			return;

		// for network stuff in background
		executeInBackground(new Runnable() {
			@Override
			public void run() {

				try {

					if (teamId == 0 && TextUtils.isEmpty(mode)) {
						List<Match> matches = MatchHistoryHolder.get().getMax(
								count);
						fillMatchesContainer(matches, matchesContainer, count,
								teamId);
					} else {
						long theTeamId = teamId == 0 ? team.getId() : teamId;

						Log.d("KiO", "loading matchhistory for " + theTeamId);
						
						List<Match> matches = MatchCsvWebservice.getInstance()
								.getHistory(theTeamId, count, selected, mode);
						fillMatchesContainer(matches, matchesContainer, count,
								theTeamId);
						
						sendFormationInfoEvent(theTeamId, matches);
					}

				} catch (ConnectivityException e) {
					showConnectivityWarningUsingHandler(e.getCode());
				}

			}
			
			// Takes the formation of the newest match from the side teamId played on (team1 or
			// team2). The event payload is "teamId,formation", e.g. "42,4-4-2". Nothing is sent
			// for empty history or an unplayed newest match.
			public void sendFormationInfoEvent(long teamId, List<Match> history) {
				if(!history.isEmpty()) {
					if(history.get(0).getPlayedDate()==null) {
						// no match yet
						return;
					}
					long team1Id = history.get(0).getTeam1Id();
					Match match = history.get(0);
					String formation = team1Id==teamId?match.getTactics1():match.getTactics2();
					Log.d("KiO", "found last played formation for team "+teamId+": "+formation);
					EventMessageQueue.getInstance().enqueue(EventType.UPDATE_OTHERTEAM_FORMATION_INFO, teamId+","+formation);
				}				
			}
			
		});
	}
	
	protected void vanishView(int viewId) {
		View view = findViewById(viewId);
		if (view != null)
			view.setVisibility(View.GONE);
	}

	

	protected void updateUI() {
	}

	/**
	 * Shows at most 10 rounds. Rounds with no real match get a placeholder for the next opponent,
	 * so the table has one row per round from 1 to min(10, limit).
	 */
	public void updateOurMatches(final ViewGroup matchesContainer,
			final int limit, final int mode, final int scenarioId) {
		if (matchesContainer == null)
			return;

		// for network stuff in background
		executeInBackground(new Runnable() {
			@Override
			public void run() {
				try {

					List<OurMatch> matches = TeamCsvWebservice.getInstance()
							.getOurMatches(LoginTokenProvider.get(),
									Math.min(10, limit), mode, scenarioId);

					
					Log.d("KiO", "keks: " + matches);

					// This only sets the initial capacity. If the server returned more matches
					// than rounds, the value is negative and the constructor throws
					// IllegalArgumentException.
					List<OurMatch> dummies = new ArrayList<OurMatch>(Math.min(10, limit)-matches.size());

					// add a placeholder match for every round that has no match yet
					for (int round = 1; round <= Math.min(10, limit); round++) {
						
						boolean foundRound = false;
						for(OurMatch match : matches){
							if(match.getRound()==round) {
								foundRound = true;
								break;
							}
						}
						if(!foundRound) {
							
							// Without a scenario, our side defaults to TEAM1 when finding the
							// opponent.
							Side scenarioSide = tournamentState.getScenario()!=null?tournamentState.getScenario().getMySide():Side.TEAM1;
							
							Team opponent = TeamInfoManager.getInstance().getNextOpponent(team, round, scenarioSide, tournamentState.getScenario());
							// The placeholder uses -1/-1 as its score and the epoch Date(0) as its
							// date; getNextOpponent must return a non-null team for every missing
							// round.
							dummies.add(new OurMatch(round, opponent.getName(),
									-1, -1, "", new Date(0), 0, 0, opponent.getId(),0,0,0,0,0,0));
						}
							
					}
					
					// Placeholders are added after the real matches, not sorted into round order
					// here.
					matches.addAll(dummies);

					fillOurMatchTable(matches, matchesContainer, 0, 0);
				} catch (ConnectivityException e) {
					showConnectivityWarningUsingHandler(e.getCode());
				}

			}
		});

	}

	/**
	 * A tournament that already has at least one match gets its countdown set to 0.
	 */
	public void updateCurrentTournamentMatches() {
		if (tournamentState.getCurrentTournament() != null) {
			tournamentState.setCurrentTournamentMatches(getTournament(tournamentState.getCurrentTournament().getId()));
			if (tournamentState.getCurrentTournament() != null
					&& tournamentState.getCurrentTournamentMatches() != null
					&& tournamentState.getCurrentTournamentMatches().size() > 0) {
				tournamentState.getCurrentTournament().setCountdown(0);
			}
		}
	}

	/**
	 * Shows the team-info entry at currentTeamInfoIndex in the right box. It does nothing if the
	 * frame is missing, the list is empty or the main screen mode is 0 or less. The list is
	 * written to the Paper cache every time it is shown.
	 */
	protected void updateTeamInfos() {
		SharedPreferences prefs = getSharedPreferences("KickItOutPrefs", MODE_PRIVATE);
		int mainScreenMode = getMainScreenMode(prefs);
		final FrameLayout crbfl = (FrameLayout) findViewById(R.id.currentRightBoxFrameLayout);
		if(crbfl==null) {
			return;
		}
		if (teamInfos != null && !teamInfos.isEmpty() && mainScreenMode>0) {
			
			Paper.book().write("teaminfocache", teamInfos);
			
			// show the last index if we came down from last frame or are
			// already in the last frame
			if (currentTeamInfoIndex >= teamInfos.size())
				currentTeamInfoIndex = teamInfos.size() - 1;
			
			final Object key = teamInfos.get(currentTeamInfoIndex).getObject();
			String text =  teamInfos.get(currentTeamInfoIndex).getText();
			final TeamInfoViewProvider pp = new TeamInfoViewProvider(
					key,
					text,
					teamInfos.get(currentTeamInfoIndex).getOpt(),
					new TeamInfoViewProvider.NewsClickedListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onNewsClicked(Object object, long opt) {
					if (object instanceof Player) {
						// Casts the captured key rather than the object argument; this works
						// because the provider was built with that same key.
						Player player = (Player) key;
						Intent i = new Intent(
								BaseKickitoutActivity.this,
								PlayerDetailActivity.class);
						i.setAction(PlayerDetailActivity.PlayerDetailMode.PLM_VIEW.name());
						i.putExtra("playerId",
								player.getId());
						startActivity(i);
					} else if (object instanceof Integer) {
						
						Integer activityId = (Integer) object;
						if(activityId == R.drawable.streetfighter_mail) {
							Intent i = new Intent(
									BaseKickitoutActivity.this,
									MessagesActivity.class);
							startActivity(i);
						} else 
						if(activityId == R.drawable.plus) {
							Intent i = new Intent(
									BaseKickitoutActivity.this,
									FriendlyLounges2Activity.class);
							startActivity(i);
						} else
						if(activityId == R.drawable.tournaments_privatecup) {
							Intent i = new Intent(
									BaseKickitoutActivity.this,
									TournamentActivity.class);							
							startActivity(i);
						} else
						if(activityId == R.drawable.tournaments_trophy) {
							Intent i = new Intent(
									BaseKickitoutActivity.this,
									TournamentActivity.class);
							startActivity(i);
						} else
						if(activityId == R.drawable.trophy) {
							Intent i = new Intent(
									BaseKickitoutActivity.this,
									LeaguesActivity.class);
							startActivity(i);
						} else 
							
						if(activityId == R.drawable.inventory) {
							Intent i = new Intent(
									BaseKickitoutActivity.this,
									InventoryActivity.class);
							startActivity(i);
						} else 
						if(activityId == R.drawable.leguan) {
							Intent i = new Intent(
									BaseKickitoutActivity.this,
									ShopActivity.class);
							startActivity(i);
						} else 
							if(activityId == R.drawable.passcircles) {
								Intent i = new Intent(
										BaseKickitoutActivity.this,
										BuddyActivity.class);
								startActivity(i);
							}
							else
							if(activityId == R.drawable.clan_logo) {
								Intent i = new Intent(
										BaseKickitoutActivity.this,
										ClansActivity.class);
								startActivity(i);
							}
							else
							if(activityId == R.drawable.forum) {
								Team opponent = TeamsCache.getInstance().getCachedTeam(opt);
								showBuddyChat(opt, opponent==null?"":opponent.getName());
							}
						
						
					} else if (object instanceof Achievement) {
						Intent i = new Intent(
								BaseKickitoutActivity.this,
								AchievementsActivity.class);
						startActivity(i);

					} else if (object instanceof Team) {
						showOtherTeam(((Team)object).getId());
					} else if (object instanceof KioNews) {
						KioNews news = (KioNews) object;
						DialogTools.showKioNewsDialog(BaseKickitoutActivity.this, news);
					} else if (object instanceof Special) {
						Special special = (Special) object;
						if(special.isCurrentlyActive()) {
							if("SHOPITEM_DISCOUNT_PERCENT".equalsIgnoreCase(special.getType())) {
								Intent i = new Intent(
										BaseKickitoutActivity.this,
										ShopActivity.class);
								startActivity(i); 
							} else
							if("SHOPITEM_AVAILABILITY".equalsIgnoreCase(special.getType())) {
								Intent i = new Intent(
										BaseKickitoutActivity.this,
										ShopActivity.class);
								startActivity(i); 
							} else
							if("PACK_PURCHASE_REWARD".equalsIgnoreCase(special.getType())) {
								Intent i = new Intent(
										BaseKickitoutActivity.this,
										GetPacksActivity.class);
								startActivity(i);
							} else 
							if("SPECIAL_TOURNAMENT".equalsIgnoreCase(special.getType())) {
								Intent i = new Intent(
										BaseKickitoutActivity.this,
										TournamentLoungeActivity.class);
								startActivity(i);
							} 
						}
					} else if (object instanceof Match) {
						Intent i = new Intent(
								BaseKickitoutActivity.this,
								BeforeMatchActivity.class);
						startActivity(i);				
					} else if (object instanceof Tournament) {
						Intent i = new Intent(
								BaseKickitoutActivity.this,
								TournamentActivity.class);
						i.putExtra("id", ((Tournament)object).getId());
						startActivity(i);
					} else if (object instanceof Scenario) {
						Scenario scenario = (Scenario) object;
						DialogTools.showStartScenarioDialog(BaseKickitoutActivity.this, scenario, true, true);
					}
				}



				// Moves the index by i and wraps at both ends. Example: with 5 entries, index 0
				// and i=-1 goes to 4, and index 4 and i=+1 goes to 0. The view is rebuilt only
				// when the out-animation ends and is then animated back in from the same
				// direction.
				@SuppressWarnings("deprecation")
				@Override
				public void onSwitchedNews(final int i) {
					currentTeamInfoIndex += i;
					if (currentTeamInfoIndex < 0)
						currentTeamInfoIndex = teamInfos.size() - 1;
					if (currentTeamInfoIndex >= teamInfos.size())
						currentTeamInfoIndex = 0;

					Animation rightKickout = AnimationUtils.loadAnimation(
							BaseKickitoutActivity.this,
							i>0?R.anim.kickright_out:R.anim.kickleft_out);
					rightKickout
							.setAnimationListener(new SimpleAnimationListener() {
								@Override
								public void onAnimationEnd(Animation animation) {
									updateTeamInfos();
									
									Animation rightKickin = AnimationUtils
											.loadAnimation(BaseKickitoutActivity.this,
													i>0?R.anim.kickright_in:R.anim.kickleft_in);
									crbfl.findViewById(R.id.currentRightBox)
											.startAnimation(rightKickin);

								}
							});
					crbfl.findViewById(R.id.currentRightBox).startAnimation(
							rightKickout);

				}

			}, BaseKickitoutActivity.this, currentTeamInfoIndex < teamInfos
					.size() - 1, currentTeamInfoIndex > 0);

			
			
			pp.fillView(findViewById(R.id.currentRightBoxFrameLayout));
			
			GUITools.scaleViewAndChildren(findViewById(R.id.currentRightBoxFrameLayout).findViewById(R.id.leftStatsBoxLayout));

		} 
	}

	/**
	 * Loads the cached list first so the UI has data at once. A refresh runs only when forced or
	 * when the last one was over 30 s ago. The timestamp is set before the background job starts,
	 * so calls made while it runs do not start a second one.
	 */
	public void updateTeamInfosAsync(final boolean updateCache, final boolean explicitlyLoaded, boolean forceRefresh) {
		
		try {
			teamInfos = Paper.book().read("teaminfocache", new ArrayList<TeamInfo>());
			
			if (forceRefresh || teamInfosLastUpdate < System.currentTimeMillis() - 30000) {
				
				teamInfosLastUpdate = System.currentTimeMillis();
				
	
				executeInBackground(new Runnable() {
	
					@Override
					public void run() {
	
						_lambda$updateTeamInfosAsync$34(updateCache, explicitlyLoaded);
	
					}
				});
			}
			
		} catch (Exception e) {
			Paper.book().delete("teaminfocache");;
		}

		
	}

	public void sendOfferForPlayer(final Player player, final double percentage) {

		// The offer is the fee times percentage, rounded. Example: fee 100000 at 0.9 gives 90000.
		// Failure handling runs on the UI thread.
		if (!sendOfferForPlayer(player.getId(),
				player.getTeamId(),
				Math.round(player.getTransferFee()*percentage),
				player.getTransferFee(), player.getFirstnameAbbrAndName())) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					_lambda$sendOfferForPlayer$39();
				}
			});
		}
	}


	@SuppressLint("NewApi")
	public void useSecretary(final InventoryEntity secretaryEntity, InventoryEntity booster) {
		String secretaryMessage = getString(R.string.secretarymessage);
		// Above 2,222,222 cash, a message depends on whether a booster was passed. Only in the
		// booster case is the secretary activated in the background, and only if its opt1 is 0.
		// The dialog always appears.
		if(team.getCash()>2222222) {
			if (booster!=null) {
				secretaryMessage = getString(R.string.secretarymessage_boosters);
				executeInBackground(new Runnable() {
					@Override
					public void run() {
						if(secretaryEntity.getInt("opt1")==0) {
							Log.d("KiO", "dating secretary...");
							activateInventoryEntity(secretaryEntity, 0, false, "");
						}
					}
				});
				
				
			} else {
				secretaryMessage = getString(R.string.secretarymessage_money);	
			}
		}
		DialogTools.showSecretaryDialog(this,
				getString(R.string.onemoresecretary), secretaryMessage);
	}

	/**
	 * Returns false for missing data or an empty signature, but throws when a signature is present
	 * and does not match.
	 */
	public boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		if (signedData == null) {
			Log.e(getClass().getSimpleName(), "data is null");
			return false;
		}
		// a purchase without a signature cannot be verified
		if (TextUtils.isEmpty(signature)) {
			Log.e(getClass().getSimpleName(), "signature is empty");
			return false;
		}
		if (!Security.verify(Security.generatePublicKey(base64PublicKey), signedData, signature)) {
			throw new RuntimeException("payment signature does not match data: " + signedData);
		}
		Log.i(getClass().getSimpleName(), "signature check: valid");
		return true;
	}
	
	/**
	 * Returns the server result, or 0 for a null entity or a connectivity error. The entity is
	 * removed from the local inventory cache only when the result is positive and removeFromCache
	 * is set. Events are polled after every server call, whatever the result.
	 */
	public int activateInventoryEntity(InventoryEntity secretaryEntity, long availability, boolean removeFromCache, String surname, String country)
			{
		if (secretaryEntity == null) {
			Log.d("KiO", "cannot activate null inventoryEntity");
			return 0;
		}

		try {

			int result = TeamCsvWebservice.getInstance().activateEntity(
					LoginTokenProvider.get(), secretaryEntity.getId(), availability, surname, country);
			Log.w("KiO", "activated inventory entity "
					+ secretaryEntity.getId()
					+ " ("
					+ secretaryEntity.getPhysicalEntityType()
					+ ")"
					+ ", av="
					+ availability
					+ ", str="
					+ surname
					+ " country= "
					+ country
					+ " with result " + result);

			if (result > 0 && removeFromCache) {
				CachedInventory.getInstance().removeLocally(secretaryEntity);
			}
			pollAndHandleEventsNow();

			return result;
		} catch (ConnectivityException e) {
			showConnectivityWarningUsingHandler(e.getCode());
		}
		return 0;
	}

	private static void _lambda$askIfReallyActivateCrystalBall$49(View view) {
	}

	private static void _lambda$askIfReallyActivateCrystalBallCareer$51(View view) {
	}

	
	

	protected void bindAnimatedButton(int resourceId, final Class<? extends Activity> class_) {
		bindAnimatedButton(resourceId, new Runnable() {
			
			@Override
			public void run() {
				_lambda$bindAnimatedButton$32(class_);
			}
		});
	}


	public void showMatch(long matchId,
			boolean coachActions) {
		// The match id is passed boxed as a Long extra, and coachactions is added only when true.
		Intent matchResultIntent = new Intent(BaseKickitoutActivity.this,
				MatchResultActivity.class);
		matchResultIntent.putExtra("show", false);
		matchResultIntent.putExtra("match", Long.valueOf(matchId));
		if (coachActions)
			matchResultIntent.putExtra("coachactions", true);
		startActivity(matchResultIntent);
	}

	public boolean withSound() {
		return getSharedPreferences("KickItOutPrefs", MODE_PRIVATE).getBoolean("SOUND", true);
	}
	
	public boolean getBooleanSetting(String key, boolean defaultValue) {
		return getSharedPreferences("KickItOutPrefs", MODE_PRIVATE).getBoolean(key, defaultValue);
	}
	
	public Drawable getDrawable(String uri, ImageDownloader.ImageLoaderListener l) {
		return ViewProvider.getDrawable(uri, l);
	}

	public void bindAnimatedButton(View resourceId,
			Runnable runnable) {
		resourceId.setOnClickListener(createAnimatedClickListener(runnable));
	}

	public Drawable getTrophyDrawable(Tournament t) {
		return getTrophyDrawable(t.getTrophyName());
	}

	public void bindAnimatedButton(View btn, final Class<? extends Activity> class_) {	
		bindAnimatedButton(btn, new Runnable() {
			
			@Override
			public void run() {
				Intent q1Intent = new Intent(BaseKickitoutActivity.this,class_);
				startActivity(q1Intent);  

				
			}
		});
		
	}
	
}
