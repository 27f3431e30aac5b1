/*
 * Registers a new team. onCreate fills the dress, origin, country and, in Kng mode, scenario
 * spinners. onResume clears the two acceptance checkboxes, and onCheckedChanged enables the
 * register button only while both are ticked. A click on that button runs doRegister, which checks
 * the team name, reads each spinner position as an index into the Settings arrays and passes
 * everything to tryToRegister.
 */
package de.elvevio.android.kickitout;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import de.elvevio.android.kickitout.adapter.CountryImageViewAdapter;
import de.elvevio.android.kickitout.adapter.DressBottomViewAdapter;
import de.elvevio.android.kickitout.adapter.DressTopViewAdapter;
import de.elvevio.android.kickitout.adapter.ResourceStringsAdapter;
import de.elvevio.android.kickitout.view.FBSpinner;
import de.elvevio.android.kickitout.view.SmallFBSpinner;
import de.elvevio.android.tools.AnimatedButtonListener;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.GUITools;

import java.util.Arrays;
import java.util.Locale;

public class RegisterActivity extends BaseKickitoutActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private Handler handler = new Handler();

	private boolean acceptedAgb;
	/**
	 * Assigned only in onCreate when isKng() holds, so it stays null otherwise and any code that
	 * reads it must run in that mode.
	 */
	private FBSpinner scenarioSpinner;

	/**
	 * Stays empty unless the starting intent has extras, in which case it takes the "oldTeam"
	 * extra (null when that key is absent); it is passed unchanged to tryToRegister.
	 */
	private String oldTeamLoginToken = "";

	/**
	 * Saves the login token mapped from the selected scenario's id, then opens KickitoutActivity;
	 * finish() keeps this screen off the back stack.
	 */
	private void doContinue() {
		int scenarioIdx = scenarioSpinner.getSelection();
		String loginToken = getTokenForScenario(Settings.SCENARIOS[scenarioIdx].getId());
		LoginTokenProvider.saveLoginToken(loginToken);

		startActivity(new Intent(this, KickitoutActivity.class));
		finish();
	}

	private synchronized void doRegister() {

		// Runs before any validation, so the stored main screen mode is reset to 0 even when the
		// attempt is rejected.
		saveMainScreenMode(getSharedPreferences("KickItOutPrefs", MODE_PRIVATE), 0);

		Button btnRegister = (Button) findViewById(R.id.btn_register);
		EditText edtTeam = (EditText) findViewById(R.id.edt_team);
		GUITools.removeUnallowedChars(edtTeam);
		String team = edtTeam.getText().toString().trim();
		// Checked after removing disallowed characters and trimming: "  Kickers " becomes
		// "Kickers", which has 7 characters, so the warning is shown and nothing is sent.
		if (team.length() < 8) {
			DialogTools.showWarning(this, getResources().getString(
					R.string.invalid_team_name));
			return;
		}
		SmallFBSpinner topSpinner = (SmallFBSpinner) findViewById(R.id.dressRight);
		// Spinner positions index Settings.COLORS directly; the right spinner holds the top colour
		// and the left one the bottom colour.
		String topColor = Settings.COLORS[topSpinner.getSelection()];
		String bottomColor = Settings.COLORS[((SmallFBSpinner) findViewById(R.id.dressLeft))
				.getSelection()];
		SmallFBSpinner teamCountrySpinner = (SmallFBSpinner) findViewById(R.id.regCountry);
		String teamCountry = Settings.TEAM_REGISTRATION_COUNTRIES[teamCountrySpinner
				.getSelection()];
		int origin = ((SmallFBSpinner) findViewById(R.id.origin))
				.getSelection();
		String originTeam = ((EditText) findViewById(R.id.edt_originTeam))
				.getText().toString().trim();
		String scenarioId = "";
		if(isKng()){
			int scenarioIdx = scenarioSpinner.getSelection();
			scenarioId = Settings.SCENARIOS[scenarioIdx].getId();
		}
		// Disabled before the request so the user cannot submit again while tryToRegister runs.
		btnRegister.setEnabled(false);
		tryToRegister(btnRegister, edtTeam, team, topColor, bottomColor, teamCountry, origin, originTeam, scenarioId,
				KickItOutApplication.getInstance().getAndroidId(), oldTeamLoginToken);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		CheckBox checkAgb = (CheckBox) findViewById(R.id.check_agb);
		CheckBox checkPrivacy = (CheckBox) findViewById(R.id.check_privacy);
		Button btnRegister = (Button) findViewById(R.id.btn_register);
		if (checkAgb.isChecked() && checkPrivacy.isChecked()) {
			btnRegister.setEnabled(true);
			acceptedAgb = true;
		} else {
			btnRegister.setEnabled(false);
			acceptedAgb = false;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.logonLink) {
			// Tablets show the login dialog over this screen; other devices switch to
			// LoginActivity.
			if (isTablet()) {
				DialogTools.showLoginDialog(this);
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}

		} else if (v.getId() == R.id.btn_register) {
			doRegister();
		}
	}

	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		if(isTablet()) {
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
		}
		if(getIntent().getExtras()!=null){
			oldTeamLoginToken = getIntent().getStringExtra("oldTeam");
		}
		
		SmallFBSpinner rightSpinner = ((SmallFBSpinner) findViewById(R.id.dressRight));
		rightSpinner.setAdapter(new DressTopViewAdapter(this,
				android.R.layout.simple_spinner_item));
		// Starts on a random shirt: nextInt(count) returns 0 to count-1, so with 5 entries any of
		// positions 0 to 4 can be selected.
		rightSpinner.setSelection(rnd.nextInt(rightSpinner.getCount()));

		SmallFBSpinner leftSpinner = ((SmallFBSpinner) findViewById(R.id.dressLeft));
		leftSpinner.setAdapter(new DressBottomViewAdapter(this,
				android.R.layout.simple_spinner_item));
		leftSpinner.setSelection(rnd.nextInt(leftSpinner.getCount()));

		SmallFBSpinner originSpinner = ((SmallFBSpinner) findViewById(R.id.origin));
		ResourceStringsAdapter originAdapter = new ResourceStringsAdapter(this, 0);
		// doRegister sends the chosen position (0, 1 or 2), not the string id.
		int[] siss = new int[] { R.string.ox1, R.string.ox4, R.string.ox5 };
		originAdapter.setStringIds(siss);
		originSpinner.setAdapter(originAdapter);
		
		if(isKng()){
			scenarioSpinner = (FBSpinner) findViewById(R.id.regScenario);
			ResourceStringsAdapter scenarioAdapter = new ResourceStringsAdapter(this, 0);
			int[] sid = new int[Settings.SCENARIOS.length];
			for(int i=0;i<Settings.SCENARIOS.length;i++){
				sid[i] = Settings.SCENARIOS[i].getStrResId();
			}
			scenarioAdapter.setStringIds(sid);
			scenarioSpinner.setAdapter(scenarioAdapter);
			// Fixed on the first scenario and disabled, so the user cannot pick another one here.
			scenarioSpinner.setSelection(0);
			scenarioSpinner.setEnabled(false);
		}
		
		SmallFBSpinner teamCountrySpinner = ((SmallFBSpinner) findViewById(R.id.regCountry));
		CountryImageViewAdapter ivadapter = new CountryImageViewAdapter(this,
				android.R.layout.simple_spinner_item);
		ivadapter.setCountries(Settings.TEAM_REGISTRATION_COUNTRIES);
		teamCountrySpinner.setAdapter(ivadapter);
		// Preselects the locale's country: a German locale gives "DE", lowered to "de", which is
		// selected if it is in the list; otherwise indexOf returns -1 and the spinner keeps its
		// default.
		Locale locale = getResources().getConfiguration().locale;
		String country = locale.getCountry().toLowerCase();
		int idx = Arrays.asList(ivadapter.getCountries()).indexOf(country);
		if (idx >= 0) {
			teamCountrySpinner.setSelection(idx);
		}
		Button btnRegister = (Button) findViewById(R.id.btn_register);
		btnRegister.setOnClickListener(new AnimatedButtonListener(this, this));
		btnRegister.setEnabled(false);

		findViewById(R.id.logonLink).setOnClickListener(
				new AnimatedButtonListener(this, this));

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the menu key keeps it from reaching the default handling; other keys go to
		// super.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// AGB
		CheckBox checkAgb = (CheckBox) findViewById(R.id.check_agb);
		// Both boxes are cleared on every resume, so the terms must be accepted again after
		// returning to this screen.
		checkAgb.setChecked(false);
		checkAgb.setOnCheckedChangeListener(this);
		
		// Privacy
		CheckBox checkPrivacy = (CheckBox) findViewById(R.id.check_privacy);
		checkPrivacy.setChecked(false);
		// The button is disabled separately below because setChecked(false) on a box that is
		// already unticked fires no callback.
		checkPrivacy.setOnCheckedChangeListener(this);
		
		((Button) findViewById(R.id.btn_register)).setEnabled(false);

		
	}

}
