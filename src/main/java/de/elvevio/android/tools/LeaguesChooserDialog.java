/*
 * Opens a scrollable dialog at once and fills it with league rows from the server in the
 * background. It returns the dialog so the caller can close it.
 */
package de.elvevio.android.tools;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.model.LeagueDefinition;
import de.elvevio.android.kickitout.webservice.TournamentCsvWebservice;
import de.elvevio.android.transport.ConnectivityException;

import java.util.List;

/**
 * Lists every league (country, level and group of each league definition). The rows carry
 * country, level, group number and season as tags and are handed to the listener when tapped.
 */
public class LeaguesChooserDialog {

	public static KioDialog showLeagueDefinitionsDlg(final BaseKickitoutActivity activity, final View.OnClickListener listener) {
		final KioDialog dialog = new KioDialog(activity, DialogTools.DLG_THEME);
		final LinearLayout rows = new LinearLayout(activity);
		rows.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(rows);
		dialog.setContentView(scroll);
		dialog.setCanceledOnTouchOutside(true);
		// The dialog is shown before this task ends, so it starts empty and the rows appear once
		// the definitions arrive.
		activity.executeInBackground(() -> {
			try {
				final List<LeagueDefinition> definitions = TournamentCsvWebservice.getInstance().getLeagueDefinitions();
				// New views are created and added on the UI thread.
				activity.runOnUiThread(() -> {
					for (LeagueDefinition definition : definitions) {
						// At least one row is made for each definition, even when groups is 0 or
						// missing; groups 3 gives rows ending ".1", ".2" and ".3".
						for (int group = 1; group <= Math.max(1, definition.getInt("groups")); group++) {
							TextView row = new TextView(activity);
							row.setPadding(20, 20, 20, 20);
							row.setText(definition.get("country") + " " + definition.getInt("level") + "." + group);
							row.setTag(R.id.tag_country, definition.get("country"));
							row.setTag(R.id.tag_level, definition.getInt("level"));
							row.setTag(R.id.tag_groupno, group);
							row.setTag(R.id.tag_season, definition.getInt("season"));
							// Every row shares one listener, which tells the rows apart by their
							// tags.
							row.setOnClickListener(listener);
							rows.addView(row);
						}
					}
				});
			} catch (ConnectivityException e) {
				// On failure the dialog stays open without rows and the warning is shown.
				activity.showConnectivityWarningUsingHandler(e.getCode());
			}
		});
		dialog.show();
		return dialog;
	}
}
