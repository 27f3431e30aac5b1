package de.elvevio.android.kickitout.webservice;

import de.elvevio.android.kickitout.model.TeamMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Client for the team's messages and the news lines.
 */
public class EventsCsvWebService extends BaseCsvWebservice {


	/**
	 * One shared instance, created when the class loads.
	 */
	private static EventsCsvWebService instance = new EventsCsvWebService();

	public static EventsCsvWebService getInstance() {
		return instance;
	}

	/**
	 * The events waiting for the team, one "NAME|detail" line each.
	 */
	public List<String> getEvents(String pToken) {
		return client.callMultiResult("getEvents", createLoginTokenOnlyParameters(pToken));
	}

	public List<TeamMessage> getMessages(String pToken) {
		List<TeamMessage> result = new ArrayList<TeamMessage>();
		for (String line : client.callMultiResult("getMessages", createLoginTokenOnlyParameters(pToken))) {
			// new TeamMessage(null) only supplies the column list for the line.
			result.add(new TeamMessage(deserializer.deserialize(line, new TeamMessage(null))));
		}
		return result;
	}

	/**
	 * @param id
	 *            the message, or 0 for all messages
	 */
	public void removeMessage(String pToken, long id) {
		Map<String, String> params = createLoginTokenOnlyParameters(pToken);
		params.put("id", Long.toString(id));
		// The reply is not read.
		getSecureClient().callSingleResult("removeMessage", params);
	}

	/**
	 * The news lines as the server sends them, "news|imgType|opt1|..|opt4"; GUITools splits them.
	 */
	public List<String> getLatestNews(String pToken) {
		return client.callMultiResult("getLatestNews", createLoginTokenOnlyParameters(pToken));
	}

}
