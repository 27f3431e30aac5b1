/*
 * Shows the team's messages and lets the user clear them all. update() reads the list from
 * MessagesHolder into the messages field, and updateUI() rebuilds the container from that field
 * with one TeamMessageViewProvider view per message. A NEW_MESSAGE notification and a finished
 * clear both call updateAsync, so the list is reloaded the same way in both cases.
 */
package de.elvevio.android.kickitout;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import de.elvevio.android.kickitout.game.EventType;
import de.elvevio.android.kickitout.game.MessagesHolder;
import de.elvevio.android.kickitout.model.Message;
import de.elvevio.android.kickitout.model.TeamMessage;
import de.elvevio.android.kickitout.ui.TeamMessageViewProvider;
import de.elvevio.android.kickitout.webservice.EventsCsvWebService;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.transport.ConnectivityException;

import java.util.Collections;
import java.util.List;

/**
 * The team's messages, each with its own actions, and a button that clears all of them.
 */
public class MessagesActivity extends BaseKickitoutActivity {

	/**
	 * Starts empty so updateUI can run before the first load; when a load fails, the previous list
	 * stays.
	 */
	private List<TeamMessage> messages = Collections.emptyList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messages);

		bindAnimatedButton(R.id.clear_messages, () -> DialogTools.showYesNoDialog(this,
				getString(R.string.messages_clear_all), v -> clearMessages(), null));
	}

	@Override
	protected void onNotificationMessage(Message message) {
		// Other notification types only go on to the base class.
		if (message.what == EventType.NEW_MESSAGE)
			updateAsync();
		super.onNotificationMessage(message);
	}

	/**
	 * The id 0 removes every message on the server.
	 */
	private void clearMessages() {
		executeInBackground(() -> {
			try {
				EventsCsvWebService.getInstance().removeMessage(LoginTokenProvider.get(), 0);
				// MessagesHolder.update runs before updateAsync, whose update() reads
				// MessagesHolder.get(), so the reload sees the messages after the removal.
				MessagesHolder.getInstance().update();
				updateAsync();
			} catch (ConnectivityException e) {
				showConnectivityWarningUsingHandler(e.getCode());
			}
		});
	}

	@Override
	protected void update() {
		try {
			messages = MessagesHolder.getInstance().get();
		} catch (ConnectivityException e) {
			showConnectivityWarningUsingHandler(e.getCode());
		}
		super.update();
	}

	@Override
	protected void updateUI() {
		ViewGroup container = (ViewGroup) findViewById(R.id.messages_container);
		// Rows are removed first so each refresh rebuilds the list instead of appending to it.
		container.removeAllViews();
		for (TeamMessage m : messages) {
			container.addView(new TeamMessageViewProvider(this, m, false).createView(getLayoutInflater()));
		}
		// The clear button is hidden when there is nothing to clear.
		findViewById(R.id.clear_messages).setVisibility(messages.isEmpty() ? View.GONE : View.VISIBLE);
		super.updateUI();
	}
}
