/*
 * Maps transfer-market actions to remote calls on a single eagerly created instance. Buying and
 * offering a player start from the login-token parameters and go through getSecureClient. The
 * transfer-list search uses the plain client with no token and builds one TransferlistEntry per
 * returned line. A purchase reply is read as JSON with Gson, while an offer reply is split on '|'
 * and only its first field is parsed as an int.
 */
package de.elvevio.android.kickitout.webservice;

import android.text.TextUtils;

import com.google.gson.Gson;

import de.elvevio.android.kickitout.model.ResultWithDetails;
import de.elvevio.android.kickitout.model.TransferlistEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransferCsvWebservice extends BaseCsvWebservice implements ITransferWebservice {

	private static TransferCsvWebservice instance = new TransferCsvWebservice();

	public static TransferCsvWebservice getInstance() {
		return instance;
	}

	@Override
	public ResultWithDetails buyPlayer(String pToken, int playerId, long fee) {
		Map<String, String> params = createLoginTokenOnlyParameters(pToken);
		params.put("playerId", Integer.toString(playerId));
		params.put("fee", Long.toString(fee));
		// Asking for JSON lets Gson parse the single reply into ResultWithDetails.
		params.put("json", "1");

		String result = getSecureClient().callSingleResult("buyPlayer", params);
		ResultWithDetails r = new Gson().fromJson(result, ResultWithDetails.class);
		return r;

	}

	@Override
	public List<TransferlistEntry> getTransferList(String pos, int minQ, int maxQ, int minAge, int maxAge, String specialist, String foot,
			String country, long minFee, long maxFee, int limit, boolean premium, int offset, int sort) {
		final List<TransferlistEntry> result = new ArrayList<TransferlistEntry>();

		Map<String, String> params = new HashMap<String, String>();
		params.put("pos", pos);
		params.put("minQ", Integer.toString(minQ));
		params.put("maxQ", Integer.toString(maxQ));
		params.put("minAge", Integer.toString(minAge));
		params.put("maxAge", Integer.toString(maxAge));
		params.put("minFee", Long.toString(minFee));
		params.put("maxFee", Long.toString(maxFee));
		params.put("offset", Integer.toString(offset));
		params.put("count", Integer.toString(sort));
		params.put("country", country);
		params.put("premium", premium ? "1" : "0");

		// Specialist and foot are added only when non-null, so passing null leaves that filter out
		// of the request. Pos and country are put whatever their value.
		if (specialist != null) {
			params.put("specialist", specialist);
		}
		if (foot != null) {
			params.put("foot", foot);
		}
		params.put("plusSigns", Integer.toString(limit));

		for (String line : client.callMultiResult("getTransferList", params)) {
			Map<String, String> values = deserializer.deserialize(line, new TransferlistEntry(null));
			TransferlistEntry entry = new TransferlistEntry(values);
			result.add(entry);
		}

		return result;

	}

	@Override
	public Integer offerPlayer(String pToken, int playerId, long fee, int days) {
		Map<String, String> params = createLoginTokenOnlyParameters(pToken);
		params.put("playerId", Integer.toString(playerId));
		params.put("fee", Long.toString(fee));
		// The number of days is sent under the key "auction".
		params.put("auction", Integer.toString(days));

		String result = getSecureClient().callSingleResult("offerPlayer", params);
		// Only the first '|'-separated field is read and parsed, with 0 handed to parseIntSafe as
		// the fallback. A reply "42|ok" gives 42.
		TextUtils.SimpleStringSplitter splitter2 = new TextUtils.SimpleStringSplitter('|');
		splitter2.setString(result);
		return parseIntSafe(splitter2.next(), 0);

	}

}
