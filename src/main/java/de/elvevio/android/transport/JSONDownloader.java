package de.elvevio.android.transport;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fetches a JSON array with a GET.
 */
public class JSONDownloader {

	private static final int TIMEOUT = 20000;

	/**
	 * params are added to the query when there are any. Returns null when the reply is not a
	 * JSON array; throws ConnectivityException when there is no reply.
	 */
	public JSONArray makeHttpRequest(String url, Map<String, String> params) {
		if (!params.isEmpty())
			url += (url.indexOf('?') < 0 ? "?" : "&") + CsvClient.form(params);
		String body = new String(CsvClient.request(url, null, TIMEOUT), StandardCharsets.UTF_8);
		try {
			return new JSONArray(body);
		} catch (JSONException e) {
			return null;
		}
	}
}
