package de.elvevio.android.kickitout.webservice;

import de.elvevio.android.kickitout.URLSettings;
import de.elvevio.android.transport.CsvClient;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Base of the webservices: the client of the server's CSV endpoint, the line deserializer and the
 * parameter helpers.
 */
public abstract class BaseCsvWebservice {

	/**
	 * Each service builds its own client on the same base URL.
	 */
	protected final CsvClient client = new CsvClient(URLSettings.BASE_URL);

	protected final CsvDeserializer deserializer = new CsvDeserializer();

	/**
	 * The client for calls that carry credentials or change the team. The server address in
	 * URLSettings decides the scheme, so this is the same endpoint as client.
	 */
	protected CsvClient getSecureClient() {
		return client;
	}

	/**
	 * A new map, so callers can add their own parameters.
	 */
	protected Map<String, String> createLoginTokenOnlyParameters(String loginToken) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginToken", loginToken);
		return params;
	}

	/**
	 * Adds the two-letter language of the device locale.
	 */
	protected Map<String, String> createLoginTokenAndLangParameters(String loginToken) {
		Map<String, String> params = createLoginTokenOnlyParameters(loginToken);
		// getLanguage gives the lowercase code, such as "de" for German.
		params.put("lang", Locale.getDefault().getLanguage());
		return params;
	}

	/**
	 * The number, or def when s is null or not a number ("5|" gives def).
	 */
	protected static int parseIntSafe(String s, int def) {
		try {
			// Integer.parseInt throws NumberFormatException for null too, so null also yields def.
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

}
