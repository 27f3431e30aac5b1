/*
 * Shows the scout's search results and lets the user start a scout search or buy its find.
 * update() reads the scout entity, its result list and the ICU count from CachedInventory into
 * fields, and updateUI() renders them: minutes left, the search button and, for a single anonymous
 * result, two ways to buy it. searchRunnable, which onCreate hands to loadSearchParams, checks the
 * scout and saves params under the "scout_" prefix. It then runs the search in the background and
 * refreshes on the UI thread.
 */
package de.elvevio.android.kickitout;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.elvevio.android.kickitout.adapter.PlayerSearchListAdapter;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.MyPlayersHolder;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.PlayerSearchParams;
import de.elvevio.android.kickitout.model.ResultWithDetails;
import de.elvevio.android.kickitout.webservice.TransferCsvWebservice;
import de.elvevio.android.tools.AnimatedButtonListener;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.transport.ConnectivityException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScoutListActivity extends BaseKickitoutActivity implements
		View.OnClickListener {

	PlayerSearchParams params = new PlayerSearchParams();

	private ListView lv;

	private PlayerSearchListAdapter adapter;

	/**
	 * Filled in update(); opt1 holds the search end time in epoch milliseconds, as updateUI
	 * compares it with the clock, and opt2 is "1" when something was found.
	 */
	private InventoryEntity scout;
	private List<Player> scoutList;

	/**
	 * Count of "ICU" inventory entities, compared against the ICU prices of an anonymous offer.
	 */
	private int icu;

	private Runnable searchRunnable = new Runnable() {

		@Override
		public void run() {
			// check scout
			if (scout == null || !"0".equals(scout.get("opt1"))) {
				DialogTools.showWarning(ScoutListActivity.this,
						"you have no scout or he is absent");
				return;
			}

			saveSearchParams("scout_", params);

			executeInBackground(new Runnable() {

				@Override
				public void run() {

					// Blocks the background thread; the dialog and refresh run on the UI thread
					// only after it returns.
					startScoutSearch(params);

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							DialogTools.showDialog(ScoutListActivity.this,
									R.string.scout,
									R.drawable.scout);
							// refresh view to show scout activity
							updateAsync();
						}
					});
				}
			});

		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnStartScoutSearch) {
			DialogTools.showScoutSearchDialog(this, params);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scout);
		GUITools.setTypeface((TextView) findViewById(R.id.txtScoutListHeader),
				getAssets());
		vanishView(R.id.lytIcuTransfer);
		
		lv = (ListView) findViewById(R.id.scoutList);
		adapter = new PlayerSearchListAdapter(this, R.layout.scout_item,
				new ArrayList<Player>());
		adapter.setListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ScoutListActivity.this,
						PlayerDetailActivity.class);
				intent.setAction(PlayerDetailActivity.PlayerDetailMode.PLM_FOREIGN_PLAYER.name());
				// Each row view carries its player id and object as tags, so one listener serves
				// every row.
				intent.putExtra("playerId", (Integer) v.getTag(R.id.tagId));
				intent.putExtra("player", (Player) v.getTag(R.id.tagPlayer));
				startActivity(intent);

			}
		});
		lv.setAdapter(adapter);

		loadSearchParams("scout_", params, searchRunnable);

		// Assigned after loadSearchParams returns, so it overrides whatever that call stored in
		// this field.
		params.allowAnyPosition = false;

		findViewById(R.id.btnStartScoutSearch).setOnClickListener(
				new AnimatedButtonListener(this, this));
		hideView(R.id.btnStartScoutSearch);
	}

	@Override
	protected void onResume() {
		// Shown before each refresh and vanished at the end of updateUI, so it stays visible until
		// new data is rendered.
		showView(R.id.lytRefreshScoutList);
		super.onResume();
	}

	@Override
	protected void update() {
		// Fetched before the lookups below, which read the same cached instance.
		CachedInventory.getInstance().getInventory();
		scout = CachedInventory.getInstance().findInventoryEntityByType(
				"Scout");
		scoutList = getScoutList();
		icu = CachedInventory.getInstance().countInventoryEntityByType(
				"ICU");
		super.update();
	}

	@Override
	protected void updateUI() {
		adapter.setPlayers(scoutList);
		((TextView) findViewById(R.id.txtLastResultCash)).setText(GUITools
				.formatPrice(team.getCash()));
		
		fillTextView(R.id.txtLastResultICU, Integer.toString(icu));
		
		String txtScoutMinutes = getResources().getString(
				R.string.txtScoutMinutes);

		if (scout != null) {
			String executionTime = scout.get("opt1");
			String foundSomething =scout.get("opt2");
			// Integer division truncates: 150000 ms left gives 2 minutes, while 59000 ms gives 0
			// and counts as finished, so the button shows again.
			int minutes = (int) ((Long.parseLong(executionTime) - new Date()
					.getTime()) / (60000));

			TextView txt = (TextView) findViewById(R.id.txtScout);
			txt.setVisibility(View.GONE);
			if (minutes > 0) {
				txt.setText(txtScoutMinutes.replace("$m",
						Integer.toString(minutes)));
				txt.setVisibility(View.VISIBLE);
				hideView(R.id.btnStartScoutSearch);
			} else {
				if("1".equals(foundSomething)){
					txt.setText(Html.fromHtml(GUITools.addFontTagHighlight(getString(R.string.scout_found_something))));
					txt.setVisibility(View.VISIBLE);
				}
				
				// Checked after the found-something text, so this message replaces it when no
				// further player is allowed.
				if (!MyPlayersHolder.getInstance().canHaveAnotherPlayer()) {
					txt.setText(R.string.must_clean_up);
					txt.setVisibility(View.VISIBLE);
				}

				showView(R.id.btnStartScoutSearch);
			}
			// Reset here and shown only for exactly one result whose teamName is "ANONYMOUS".
			vanishView(R.id.lytIcuTransfer);
			if (scoutList.size() == 1) {
				// special layout for anonymous players
				if ("ANONYMOUS".equals(scoutList.get(0).get("teamName"))) {
					showView(R.id.lytIcuTransfer);
					Player p = scoutList.get(0);
					// For this offer, opt1 is the ICU-only price, while opt2 and opt3 are the ICU
					// and cash parts of the mixed price; an opt1 of "0" hides the ICU-only
					// purchase.
					fillTextView(R.id.txtIcuPrice, p.getOpt1());
					fillTextView(R.id.txtAllCash, p.getOpt2());
					fillTextView(R.id.txtCash, GUITools.formatPrice(p.getLong("opt3")));
					if("0".equals(p.get("opt1"))){
						// not for sale with icu
						vanishView(R.id.llIcuTransfer);
					}
					// Enabled only with enough ICU: with 3 ICU and an opt1 of "5" it stays
					// disabled.
					findViewById(R.id.btnBuyWithIcu).setEnabled(icu>=Integer.parseInt(p.getOpt1()));
					findViewById(R.id.btnBuyWithIcu).setOnClickListener(createAnimatedClickListener(()->{
						String msg = getString(R.string.msg_buy_transfer_icu)
								.replace("$n", p.getName())
								.replace("$f",p.get("opt1")+" "+getString(R.string.icu));
						DialogTools.showYesNoDialog(this, msg, v0 -> {
							DialogTools.doWithProgressDialog(this, getString(R.string.loading), ()->{
								// Sends opt1 as the amount. On a ConnectivityException the error
								// is logged and the activity stays open; otherwise the result
								// toast is posted and the activity finishes.
								try {
									ResultWithDetails result = TransferCsvWebservice.getInstance()
											.buyPlayer(LoginTokenProvider.get(),
													p.getId(),
													Long.parseLong(p.get("opt1")));
									runOnUiThread(()->{DialogTools.showTransferResultToast(this, result);});
									
								} catch (ConnectivityException e) {
									Log.e("KiO","error buying player for ICU",e);
									return;
								}
								finish();
							});
						}, v1 -> {});
						
					}));
					
					// Both parts of the mixed price must be covered: ICU of at least opt2 and team
					// cash of at least opt3.
					findViewById(R.id.btnBuy).setEnabled(icu>=Integer.parseInt(p.get("opt2")) && getTeam().getCash()>=Long.parseLong(p.get("opt3")));
					findViewById(R.id.btnBuy).setOnClickListener(createAnimatedClickListener(new Runnable() {
						
						@Override
						public void run() {
							String msg = getString(R.string.msg_buy_transfer_icu)
									.replace("$n", p.getName())
									.replace("$f",GUITools.formatPrice(Long.parseLong(p.get("opt3")))+" + "+p.get("opt2")+" "+getString(R.string.icu));
							DialogTools.showYesNoDialog(ScoutListActivity.this, msg, new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
									DialogTools.doWithProgressDialog(ScoutListActivity.this, getString(R.string.loading), ()->{
										try {
											// Here the amount sent is opt2, the ICU part of the
											// mixed price, not opt1.
											ResultWithDetails result = TransferCsvWebservice.getInstance()
													.buyPlayer(LoginTokenProvider.get(),
															p.getId(),
															Long.parseLong(p.get("opt2")));
											runOnUiThread(()->{DialogTools.showTransferResultToast(ScoutListActivity.this, result);});
											
										} catch (ConnectivityException e) {
											Log.e("KiO","error buying player for ICU",e);
											return;
										}
										finish();
									});
								}
							}, new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
								}
							});
							
						}
					}));
				}
			}

		}
		vanishView(R.id.lytRefreshScoutList);
		super.updateUI();

	}

}
