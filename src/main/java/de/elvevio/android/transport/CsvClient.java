package de.elvevio.android.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Client of the game server's CSV endpoint. A call is a form-encoded UTF-8 POST to
 * baseUrl?f=&lt;call&gt; with the call's parameters; the reply is text, one result per line.
 * Every failure, an HTTP status that is not 2xx included, throws ConnectivityException.
 */
public class CsvClient {

	/**
	 * In milliseconds, used for both connect and read, so one call can take about twice this long.
	 */
	private static final int DEFAULT_TIMEOUT = 20000;

	private final String baseUrl;

	public CsvClient(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String callSingleResult(String f, Map<String, String> params) {
		return callSingleResultWithTimeout(f, params, DEFAULT_TIMEOUT);
	}

	/**
	 * The first line of the reply without surrounding white space; never null.
	 */
	public String callSingleResultWithTimeout(String f, Map<String, String> params, int timeoutMs) {
		// The whole body is trimmed first, so leading blank lines are skipped. Example: "\n ok
		// \r\nnext" gives "ok".
		String body = call(f, params, timeoutMs).trim();
		int nl = body.indexOf('\n');
		return nl < 0 ? body : body.substring(0, nl).trim();
	}

	/**
	 * The lines of the reply without CR, blank lines left out; never null.
	 */
	public List<String> callMultiResult(String f, Map<String, String> params) {
		List<String> lines = new ArrayList<String>();
		// CR is removed per line, so LF and CRLF replies give the same lines. Other spaces in a
		// line stay.
		for (String line : call(f, params, DEFAULT_TIMEOUT).split("\n")) {
			line = line.replace("\r", "");
			if (!line.trim().isEmpty())
				lines.add(line);
		}
		return lines;
	}

	private String call(String f, Map<String, String> params, int timeoutMs) {
		// f goes in the query and the parameters in the body. form never returns null, so every
		// call is a POST, even with no parameters.
		byte[] reply = request(baseUrl + "?f=" + encode(f), form(params), timeoutMs);
		return new String(reply, StandardCharsets.UTF_8);
	}

	/** name=value pairs joined by '&amp;'; null values are left out */
	static String form(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			// A null value drops the whole pair, while an empty string is still sent as "name=".
			if (e.getValue() == null)
				continue;
			if (sb.length() > 0)
				sb.append('&');
			sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
		}
		return sb.toString();
	}

	static String encode(String s) {
		try {
			// URLEncoder writes a space as '+', as form encoding expects.
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Fetches url: a POST of the form when it is not null, else a GET. Returns the body.
	 */
	static byte[] request(String url, String form, int timeoutMs) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(timeoutMs);
			con.setReadTimeout(timeoutMs);
			if (form != null) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = con.getOutputStream();
				out.write(form.getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			int status = con.getResponseCode();
			// This is checked before the body is read, so an error reply's body is never read.
			// ConnectivityException is no IOException, so it passes the catch below with its
			// status.
			if (status < 200 || status > 299)
				throw new ConnectivityException(status, "HTTP " + status + " from " + url);
			InputStream in = con.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; )
				body.write(buffer, 0, n);
			in.close();
			return body.toByteArray();
		} catch (IOException e) {
			throw new ConnectivityException("no reply from " + url, e);
		} finally {
			// Runs after failures as well, so no connection stays open.
			if (con != null)
				con.disconnect();
		}
	}
}
