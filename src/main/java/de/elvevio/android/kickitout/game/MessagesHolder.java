package de.elvevio.android.kickitout.game;

import android.text.TextUtils;

import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.model.TeamMessage;
import de.elvevio.android.kickitout.webservice.EventsCsvWebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The team's inbox. A message counts as unread until get() has handed it out for showing. The
 * status of a message is the state of its row on screen (above 0: expanded).
 */
public class MessagesHolder extends CacheableObjectHolder<List<TeamMessage>> {

	private static final MessagesHolder instance = new MessagesHolder();

	/**
	 * Ids handed out by get(). Kept across refetches, so a message stays read after a reload.
	 */
	private final Set<Long> readIds = new HashSet<Long>();
	/**
	 * Row states outlive reloads of the list; they are keyed by message id.
	 */
	private final Map<Long, Integer> statusById = new HashMap<Long, Integer>();

	public static MessagesHolder getInstance() {
		return instance;
	}

	@Override
	protected List<TeamMessage> fetchObject() {
		String loginToken = LoginTokenProvider.get();
		// Without a login token it returns an empty list instead of asking.
		if (TextUtils.isEmpty(loginToken)) return new ArrayList<TeamMessage>();
		return EventsCsvWebService.getInstance().getMessages(loginToken);
	}

	/**
	 * The messages for showing; from now on they count as read.
	 */
	@Override
	public synchronized List<TeamMessage> get() {
		List<TeamMessage> messages = super.get();
		for (TeamMessage m : messages) readIds.add(m.getId());
		return messages;
	}

	public synchronized int countUnreadMessages() {
		// Only the cached list, so counting never triggers a load. Returns 0 before the first
		// load.
		List<TeamMessage> messages = getCached();
		if (messages == null) return 0;
		int count = 0;
		for (TeamMessage m : messages) {
			if (!readIds.contains(m.getId())) count++;
		}
		return count;
	}

	/**
	 * Drops a message the server has removed from the cached list; id 0 drops them all.
	 */
	public synchronized void remove(long id) {
		if (object == null) return;
		// A new list replaces the cached one, so lists already handed out by get() stay unchanged.
		List<TeamMessage> messages = new ArrayList<TeamMessage>();
		for (TeamMessage m : object) {
			if (id != 0 && m.getId() != id) messages.add(m);
		}
		object = messages;
	}

	public synchronized int getStatus(long id) {
		Integer status = statusById.get(id);
		// Rows never set read 0, which means collapsed.
		return status == null ? 0 : status;
	}

	public synchronized void setStatus(long id, int status) {
		statusById.put(id, status);
	}
}
