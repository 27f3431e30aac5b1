package de.elvevio.android.kickitout.webservice;

import de.elvevio.android.kickitout.model.ExtNewsInfo;
import de.elvevio.android.kickitout.model.TeamMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Client for the team's messages and the news lines.
 */
public class EventsCsvWebService extends BaseCsvWebservice {

	private static final String[] NEWS_KEYS = { "news", "imgType", "opt1", "opt2", "opt3", "opt4" };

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
		getSecureClient().callSingleResult("removeMessage", params);
	}

	public List<ExtNewsInfo> getLatestNews(String pToken) {
		List<ExtNewsInfo> result = new ArrayList<ExtNewsInfo>();
		for (String line : client.callMultiResult("getLatestNews", createLoginTokenOnlyParameters(pToken))) {
			Map<String, String> values = deserializer.deserialize(line, NEWS_KEYS);
			ExtNewsInfo news = new ExtNewsInfo();
			news.news = values.get("news");
			news.imgType = values.get("imgType");
			news.opt1 = values.get("opt1");
			news.opt2 = values.get("opt2");
			news.opt3 = values.get("opt3");
			news.opt4 = values.get("opt4");
			result.add(news);
		}
		return result;
	}

}
