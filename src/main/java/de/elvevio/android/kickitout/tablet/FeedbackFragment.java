/*
 * Builds the tablet feedback screen: players send written feedback to the server, open a mail
 * draft to support, open the PDF manual in their language, and see a list of mentoring teams.
 * update() fetches buddies and the mentoring teams into mentorTeams and then hands over to the
 * base class. updateUI() reads mentorTeams and binds them to the list through a new adapter.
 */
package de.elvevio.android.kickitout.tablet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import de.elvevio.android.kickitout.KickItOutApplication;
import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.adapter.MentorTeamAdapter;
import de.elvevio.android.kickitout.game.BuddiesCache;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.tools.AnimatedButtonListener;
import de.elvevio.android.transport.ConnectivityException;

import java.util.ArrayList;
import java.util.List;

public class FeedbackFragment extends BaseKickitoutFragment implements View.OnClickListener {

	private EditText etFeedback;
	private ListView mentorList;
	private List<Team> mentorTeams;


	/**
	 * The language code "de" picks the German manual, and any other language picks the English
	 * one. ACTION_VIEW leaves opening the PDF URL to whichever app handles it.
	 */
	private void showManual() {
		String fileName = "de".equals(KickItOutApplication.getInstance().getLanguage()) ? "kio-manual-de.pdf"
				: "kio-manual-en.pdf";
		Uri uri = Uri.parse("https://soccer-game.example/download/" + fileName);
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	private void startWritingEmail() {
		// The subject carries team name and id, for example "Kick it out Feedback - Tigers (42)".
		// The chooser lets the user pick a mail app.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@soccer-game.example", null));
		intent.putExtra(Intent.EXTRA_SUBJECT, "Kick it out Feedback - " + getTeam().getName() + " ("
				+ getTeam().getId() + ")");
		intent.putExtra(Intent.EXTRA_TEXT, "");
		startActivity(Intent.createChooser(intent, null));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_send) {
			final String feedback = etFeedback.getText().toString().trim();
			// Input that is empty or only whitespace is ignored without any message.
			if (feedback.length() == 0) {
				return;
			}

			// Removing the listener stops repeated sends of the same text. The button stays
			// inactive until onCreateView attaches a listener again.
			v.setOnClickListener(null);

			executeInBackground(() -> {
				try {
					// The feedback is sent with platform "Android", a fixed category string and
					// the client version code.
					TeamCsvWebservice.getInstance().sendFeedback(LoginTokenProvider.get(), feedback, "Android",
							"payment problem (Tablet User)",
							KickItOutApplication.getInstance().getClientVersionCode());
				} catch (ConnectivityException e) {
					showError(R.string.error_connectivity);
					Log.e("KiO", "could not send feedback");
				}
				myActivity.runOnUiThread(() -> {
					// The fragment may have been detached while the request ran, and getString
					// needs an attached fragment.
					if (!isAdded()) return;
					showIconAndTextEvent(R.drawable.icon_badge, getString(R.string.thank_you) + " "
							+ getString(R.string.feedback_thanks));
				});


			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = setupLayout(inflater, R.layout.view_send_feedback, container);
		View btn = layout.findViewById(R.id.btn_send);
		btn.setOnClickListener(new AnimatedButtonListener(myActivity, this));
		etFeedback = (EditText) layout.findViewById(R.id.et_feedback);
		// The field starts filled with the hint, rendered from HTML into styled text.
		etFeedback.setText(Html.fromHtml(getString(R.string.feedback_hint_html)));

		layout.findViewById(R.id.writeEmail).setOnClickListener(v -> startWritingEmail());

		layout.findViewById(R.id.manual).setOnClickListener(v -> showManual());

		mentorList = (ListView) layout.findViewById(R.id.mentors);

		return layout;
	}


	@Override
	protected void update() {
		try {
			// Buddies are refreshed before the mentoring teams. A ConnectivityException from
			// either call skips the rest, so mentorTeams keeps its previous value, which is null
			// before the first success.
			BuddiesCache.getInstance().updateBuddiesFromServer();
			mentorTeams = TeamCsvWebservice.getInstance().getTeamsInfo(new Long[0], "mentoring");

		} catch (ConnectivityException e) {
			Log.w(getClass().getSimpleName(), "could not load mentoring teams");
		}

		// The base update runs even after a connectivity failure, so the UI pass still follows.
		super.update();
	}

	@Override
	protected void updateUI() {
		super.updateUI();
		// A new adapter is built on every refresh rather than updating the old one.
		MentorTeamAdapter adapter = new MentorTeamAdapter(getActivity(), new ArrayList<>());
		adapter.setMentors(mentorTeams);
		mentorList.setAdapter(adapter);
	}
}
