/*
 * Inflates the survey layout and hands it to a SurveyController, which loads and shows the survey
 * asynchronously; the fragment has no update cycle of its own.
 */
package de.elvevio.android.kickitout.tablet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.ui.SurveyController;

/**
 * The server's current survey on the tablet.
 */
public class SurveyFragment extends BaseKickitoutFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = setupLayout(inflater, R.layout.activity_survey, container);
		new SurveyController(myActivity, view).updateAsync();
		return view;
	}
}
