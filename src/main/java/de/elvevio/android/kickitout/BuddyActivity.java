/*
 * Lists the player's buddies, lets the player add one by exact team name or by shaking the phone,
 * and in a selection mode returns the checked buddies to the caller. onCreate picks one of two
 * button layouts from the intent extras, and regularJob refreshes the list at most every five
 * seconds from BuddiesCache. The accelerometer listener is registered only between onResume and
 * onPause. A shake starts a bump invitation only while the search dialog is open, and only once
 * each time that dialog is opened.
 */
package de.elvevio.android.kickitout;

import android.app.Dialog;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.elvevio.android.kickitout.adapter.BuddyAdapter;
import de.elvevio.android.kickitout.game.BuddiesCache;
import de.elvevio.android.kickitout.game.EventType;
import de.elvevio.android.kickitout.game.NotificationHandler;
import de.elvevio.android.kickitout.game.TeamsCache;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.model.TeamBuddy;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.tools.AnimatedButtonListener;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.tools.KioDialog;
import de.elvevio.android.transport.ConnectivityException;

import java.util.ArrayList;

public class BuddyActivity extends BaseKickitoutActivity implements View.OnClickListener {


	/**
	 * Value 1, not read in this file.
	 */
	public static final int RC_INVITE = 1;
	private static final String EXTRA_SHOW_BUTTONS = "showButtons";
	public static final String EXTRA_SELECTED_BUDDIES = "SELECTED_BUDDIES";

	/**
	 * Compared in milliseconds by regularJob, so the list refreshes at most every 5 × 1000 = 5000
	 * ms.
	 */
	public static final int BUDDYLIST_REFRESH_SEC = 5;
	/**
	 * Set by update. It starts at 0, so the first regularJob call always refreshes.
	 */
	protected long lastUpdate;

	private BuddyAdapter adapter;

	// -------- SENSOR RALATED vars
	private SensorManager sensorManager;
	private Sensor sensor;
	protected long lastSensorChange;
	protected boolean searchVisible;
	protected Dialog searchDialog;

	private Team newFriend;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.buddies);

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		// Both flags come from the launching intent. The SELECTED_BUDDIES key is read as a boolean
		// that turns on selection mode. Selection mode forces the management buttons off, so the
		// screen shows either the accept button or the add and remove buttons, never both.
		boolean showButtons = getIntent().getBooleanExtra(EXTRA_SHOW_BUTTONS,
				true);
		boolean selectingBuddies = getIntent().getBooleanExtra(
				EXTRA_SELECTED_BUDDIES, false);
		if (selectingBuddies) {
			showButtons = false;
		}
		 

		adapter = new BuddyAdapter(this, R.layout.row_buddy,
				new ArrayList<TeamBuddy>());

		// BUTTONS
		adapter.setShowButtons(showButtons);
		adapter.setShowCheckboxes(selectingBuddies);

		setListAdapter(adapter);

		Button but = (Button) findViewById(R.id.rowAcceptButton);
		but.setVisibility(selectingBuddies ? View.VISIBLE : View.GONE);
		GUITools.setTypeface(but, getAssets());
		but.setOnClickListener(new AnimatedButtonListener(this, this));
		but = (Button) findViewById(R.id.rowBuddyButton);
		but.setVisibility(showButtons ? View.VISIBLE : View.GONE);
		GUITools.setTypeface(but, getAssets());
		but.setOnClickListener(new AnimatedButtonListener(this, this));

		but = (Button) findViewById(R.id.rowRemoveButton);
		but.setVisibility(showButtons ? View.VISIBLE : View.GONE);
		GUITools.setTypeface(but, getAssets());
		but.setOnClickListener(new AnimatedButtonListener(this, this));
		// /BUTTONS

	}

	@Override
	protected void onPause() {
		// Unregistering here stops accelerometer callbacks while the screen is not in front.
		// onResume registers again.
		sensorManager.unregisterListener(bumpListener);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// SENSOR_DELAY_GAME gives frequent samples, so the speed check in bumpListener measures
		// short intervals.
		sensorManager.registerListener(bumpListener, sensor,
				SensorManager.SENSOR_DELAY_GAME);

		// The progress bar stays visible until updateUI hides it.
		findViewById(R.id.list_progressBar).setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void regularJob() {
		super.regularJob();
		// Example: if lastUpdate is 10,000 ms, the list refreshes on the first tick after 15,000
		// ms.
		if (System.currentTimeMillis() > lastUpdate + BUDDYLIST_REFRESH_SEC * 1000) {
			update();
		}
	}


	@Override
	protected void update() {
		// Queues a team info load for every buddy before the adapter gets the filled list, so
		// missing details can arrive on later refreshes.
		for (TeamBuddy b : BuddiesCache.getInstance().getBuddies()) {
			TeamsCache.getInstance().putTeamInfoIntoCacheLater(b.getBuddyId());
		}
		adapter.setBuddies(BuddiesCache.getInstance().getFilledBuddies());
		lastUpdate=System.currentTimeMillis();
		super.update();
	}

	@Override
	protected void updateUI() {
		findViewById(R.id.list_progressBar).setVisibility(View.GONE);

		super.updateUI();
		adapter.notifyDataSetChanged();
	}


	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.rowAcceptButton) {
			// Queues team info for each checked buddy. The result reuses the launching intent and
			// adds no extras of its own.
			for (Integer id : BuddiesCache.getInstance().getCheckedBuddies()) {
				TeamsCache.getInstance().putTeamInfoIntoCacheLater(id);
			}
			setResult(RESULT_OK, getIntent());
			finish();

		}

		if (view.getId() == R.id.rowRemoveButton) {

			DialogTools.showYesNoDialog(this, getString(R.string.removeAllHint),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Removal runs behind a progress dialog and then rebuilds the list at
							// once, without waiting for the next five-second tick.
							DialogTools.doWithProgressDialog(BuddyActivity.this, getString(R.string.please_wait), new Runnable() {
							
								@Override
								public void run() {
									BuddiesCache.getInstance().removeInactiveBuddies();			
									update();
								}
							});							
						}
					}, null);

		}
		if (view.getId() == R.id.rowBuddyButton) {

			
			
			searchDialog = new KioDialog(BuddyActivity.this, DialogTools.DLG_THEME);
			searchDialog
					.setContentView(R.layout.dialog_search_buddy);
			
			searchDialog.setCanceledOnTouchOutside(true);
			// Touching outside or pressing back also clears searchVisible, so a later shake no
			// longer counts as a bump.
			searchDialog.setOnCancelListener(d -> searchVisible = false);
			TextView tv = (TextView) searchDialog
					.findViewById(R.id.dialog_title_search);
			tv.setText(getResources().getText(R.string.ADD_FRIEND));
			GUITools.setTypefaceRegular(tv, getAssets());

			GUITools.playRoleInAnim(this, searchDialog.findViewById(R.id.dialog_content));

			Button btn = (Button) searchDialog
					.findViewById(R.id.dialog_cancel_button);
			GUITools.setTypeface(btn, getAssets());

			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GUITools.playButtonAnim(BuddyActivity.this, v);

					searchVisible = false;
					searchDialog.cancel();

				}
			});

			btn = (Button) searchDialog.findViewById(R.id.rowAcceptButton);
			GUITools.setTypeface(btn, getAssets());

			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GUITools.playButtonAnim(BuddyActivity.this, v);

					// The dialog is only dismissed, not destroyed, so the background job can still
					// read the search field from it.
					searchDialog.dismiss();
					searchVisible = false;

					executeInBackground(() -> {
						EditText editText = searchDialog.findViewById(R.id.searchfield);
						searchBuddy(editText.getText().toString());
					});

				}
			});
			searchDialog.show();

			// Reopening the dialog resets bumpStarted, which allows one more shake to count.
			searchVisible = true;
			bumpStarted = false;
		}
	}

	/**
	 * Returns null when the lookup fails for lack of connectivity. The warning goes through a
	 * handler because this runs on a background thread.
	 */
	private Team findTeamByName(String teamName) {
		try {
			return TeamCsvWebservice.getInstance().findTeamByName(teamName);
		}
		catch (ConnectivityException e) {
			showConnectivityWarningUsingHandler(e.getCode());
		}
		return null;
	}

	private void searchBuddy(String teamName) {

		// Names shorter than three characters after trimming are ignored with no dialog. For
		// example, " ab " trims to "ab", length 2.
		if (teamName.trim().length() < 3)
			return;

	
		newFriend = findTeamByName(teamName);

		// The comparison is by reference against the current team. A null result, from no match or
		// a failed connection, takes the not-found branch.
		if (newFriend != null && newFriend != team) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					final Dialog dialog = new KioDialog(BuddyActivity.this,
							DialogTools.DLG_THEME);
					dialog.setContentView(R.layout.dialog_confirm_buddy);
					dialog.setCanceledOnTouchOutside(true);
					TextView tv = (TextView) dialog
							.findViewById(R.id.ttitle);
					GUITools.setTypefaceRegular(tv, getAssets());
					tv.setText(getResources()
							.getString(R.string.ba_found)
							.replace("$n", newFriend.getName()));

					GUITools.playRoleInAnim(BuddyActivity.this, dialog.findViewById(R.id.dialog_content));

					Button btn = (Button) dialog.findViewById(R.id.button_accept);
					GUITools.setTypeface(btn, getAssets());
					btn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							GUITools.playButtonAnim(BuddyActivity.this, v);
							dialog.dismiss();

							executeInBackground(new Runnable() {

								@Override
								public void run() {

									// Reads newFriend when the button is tapped, so it uses the
									// latest search result. The success dialog appears only when
									// the invitation call returns true.
									if (createNewBuddyInvitation(newFriend.getId())) {
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												DialogTools.showDialog(
														BuddyActivity.this,
														R.string.invite_sent,
														R.drawable.buddies_invite);
											}
										});
									}									

								}
							});
						}
					});

					btn = (Button) dialog.findViewById(R.id.button_decline);
					GUITools.setTypeface(btn, getAssets());

					btn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							GUITools.playButtonAnim(BuddyActivity.this, v);
							dialog.dismiss();
						}
					});

					dialog.show();

				}
			});

		}

		else {
			runOnUiThread(() -> {
                final Dialog dialog1 = new KioDialog(this,
                        DialogTools.DLG_THEME);
                dialog1.setContentView(R.layout.dialog_simple_okbtn);
                dialog1.setCanceledOnTouchOutside(true);
                TextView tv1 = dialog1
                        .findViewById(R.id.ttitle);
                tv1.setText(getResources()
                        .getString(R.string.ba_not_found)
                        .replace("$n", teamName));

                GUITools.playRoleInAnim(this, dialog1.findViewById(R.id.dialog_content));

                Button btn12 = (Button) dialog1.findViewById(R.id.rowAcceptButton);
                GUITools.setTypeface(btn12, getAssets());
                btn12.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                    }
                });

                dialog1.show();
            });

		}
	}


	// ---------sensor related handlers
	private float lastX = 0.0f;
	/**
	 * Compared against the change in x acceleration per nanosecond of event timestamp. A change of
	 * 5 m/s² over 5 ms (5,000,000 ns) gives 1e-6 and counts as a shake. The same change over 20 ms
	 * gives 2.5e-7 and does not.
	 */
	private static final float SCHWELLWERT = 0.0000005f;
	private Handler handler = new Handler();

	// Führt die Aktion beim Schütteln aus
	private boolean bumpStarted = false;
	/**
	 * Created as a field on the main thread, so handleMessage runs on the UI thread and may
	 * dismiss the dialog directly.
	 */
	private final Handler bumpHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			Log.d("KiO", "bump!");

			if (searchVisible) {

				if (searchDialog != null)
					searchDialog.dismiss();

				executeInBackground(new Runnable() {

					@Override
					public void run() {
						// The current time in milliseconds is sent as the nonce of the bump
						// invitation.
						long nonce = System.currentTimeMillis();

						createBumpBuddyInvitation(nonce);

					}

				});

			}

		}
	};
	private final SensorEventListener bumpListener = new SensorEventListener() {
		// Sensor Verhalten ändert sich

		public void onSensorChanged(SensorEvent event) {
			// Hole , mit wieviel Geschwindigk. das Gerät bewegt wurde
			float x = event.values[0];

			// On the first event no earlier timestamp exists, so the interval is 0.
			long timediff = lastSensorChange != 0 ? event.timestamp
					- lastSensorChange : 0;
			lastSensorChange = event.timestamp;

			float speed = Math.abs(x - lastX) / timediff;

			lastX = event.values[0];

			// Wenn Geschwindigkeit > Schwellwert ist, dann handler-Call
			if (speed > SCHWELLWERT && !bumpStarted) {
				// Setting the flag before sending the message makes sure that a burst of fast
				// samples sends only one message.
				bumpStarted = true;
				bumpHandler.sendEmptyMessage(1);
			}

		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	@Override
	protected void onNotificationMessage(de.elvevio.android.kickitout.model.Message message) {

		// A buddy reload fetches asynchronously, and a new chat message only redraws the rows.
		// Every message is then passed to NotificationHandler.
		if (message.what == EventType.RELOAD_BUDDIES)
			updateAsync();

		else if (message.what == EventType.NEW_CHAT_MESSAGE) {
			adapter.notifyDataSetChanged();
		}

		NotificationHandler.handleNotificationMessage(this, message);

	}

	@Override
	public void handleNewChatMessage(int teamId) {
		super.handleNewChatMessage(teamId);

		// Invalidating, rather than only notifying a change, makes the list rebuild its rows after
		// the base class has handled the chat message.
		adapter.notifyDataSetInvalidated();

	}


}
