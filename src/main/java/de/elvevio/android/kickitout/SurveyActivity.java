package de.elvevio.android.kickitout;

import android.os.Bundle;

import de.elvevio.android.kickitout.ui.SurveyController;

/**
 * The server's current survey, one question at a time.
 */
public class SurveyActivity extends BaseKickitoutActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_survey);
		// The controller is kept in no field. It fills the whole content view and loads on its
		// own.
		new SurveyController(this, findViewById(android.R.id.content)).updateAsync();
	}
}
