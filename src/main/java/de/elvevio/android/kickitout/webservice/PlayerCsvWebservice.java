/*
 * Sends the player calls to the server and turns the answers into model objects or status values.
 * Lookups and the scout list use client; offers, negotiations and squad changes use
 * getSecureClient(). Multi-line answers become one object per line through the shared
 * deserializer. For single answers only the field before the first '|' is read, by isOk, firstInt
 * or a local splitter. Most calls start from the login-token parameters of pToken and add their
 * own keys.
 */
package de.elvevio.android.kickitout.webservice;

import android.text.TextUtils;

import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.PlayerLookVariant;
import de.elvevio.android.kickitout.model.TransferlistEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client for the calls about single players: lookups, the scout list, offers and negotiations, and
 * the player's status in the own squad.
 */
public class PlayerCsvWebservice extends BaseCsvWebservice {

	/**
	 * Created when the class loads, so every getInstance() call returns this same object.
	 */
	private static PlayerCsvWebservice instance = new PlayerCsvWebservice();

	public static PlayerCsvWebservice getInstance() {
		return instance;
	}

	/**
	 * null when the server knows no such player.
	 */
	public Player getPlayer(String pToken, int playerId, boolean full) {
		Map<String, String> params = createLoginTokenOnlyParameters(pToken);
		params.put("id", Integer.toString(playerId));
		// The boolean goes out as "1" or "0", never as "true" or "false".
		params.put("full", full ? "1" : "0");
		String result = client.callSingleResult("getPlayer", params);
		// An empty answer and the literal text "null" both mean the server has no such player.
		if (result.length() == 0 || "null".equals(result)) {
			return null;
		}
		// The line is handed to the deserializer together with a Player over an empty map, and the
		// returned Player is built from what comes back.
		return new Player(deserializer.deserialize(result, new Player(new HashMap<String, String>())));
	}

	/**
	 * One player per known id.
	 */
	public List<Player> getPlayersInfo(int[] playerIds) {
		// The ids are joined with commas and no trailing comma, e.g. {4, 17, 9} gives "4,17,9"; an
		// empty array sends an empty id.
		String idList = "";
		for (int id : playerIds) {
			if (idList.length() != 0) {
				idList += ",";
			}
			idList += Integer.toString(id);
		}
		// No login token is added here, only the id list.
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", idList);
		return parsePlayers(client.callMultiResult("getPlayersInfo", params));
	}

	public List<PlayerLookVariant> getPlayerLookVariants(int playerId, int max) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("playerId", Integer.toString(playerId));
		params.put("max", Integer.toString(max));

		List<PlayerLookVariant> result = new ArrayList<PlayerLookVariant>();
		// Each answer line becomes one look variant, in server order; max is passed to the server
		// unchanged.
		for (String line : client.callMultiResult("lookVariants", params)) {
			result.add(new PlayerLookVariant(deserializer.deserialize(line, new PlayerLookVariant(null))));
		}
		return result;
	}

	/**
	 * The players the scouts found. A team name of ANONYMOUS marks a prospect; opt1 is the ICU
	 * price, opt2 and opt3 the ICU and cash parts of a split price.
	 */
	public List<Player> getScoutListPlayers(String pToken) {
		return parsePlayers(client.callMultiResult("scoutList", createLoginTokenOnlyParameters(pToken)));
	}

	public List<TransferlistEntry> getScoutListEntries(String pToken, long scoutItemId) {
		Map<String, String> params = createLoginTokenOnlyParameters(pToken);
		params.put("scout", Long.toString(scoutItemId));

		List<TransferlistEntry> result = new ArrayList<TransferlistEntry>();
		for (String line : client.callMultiResult("scoutOffers", params)) {
			result.add(new TransferlistEntry(deserializer.deserialize(line, new TransferlistEntry(null))));
		}
		return result;
	}

	public boolean placeOfferForPlayer(String pToken, long playerId, int rounds, long offer, int teamId, String teamName,
			long loanFee, String dateLimit) {
		Map<String, String> params = createLoginTokenOnlyParameters(pToken);
		params.put("playerId", Long.toString(playerId));
		params.put("rounds", Integer.toString(rounds));
		params.put("offer", Long.toString(offer));
		params.put("teamId", Integer.toString(teamId));
		params.put("teamName", teamName);
		params.put("loanFee", Long.toString(loanFee));
		params.put("dateLimit", dateLimit);
		// True only when the first '|' field of the answer is exactly "ok"; e.g. "ok|..." gives
		// true and "error|..." gives false.
		return isOk(getSecureClient().callSingleResult("placeOffer", params));
	}

	public boolean placeCounterOfferForPlayer(String pToken, long offerId, int playerId, long fee, int teamId,
			String teamName, long salary, String comment) {
		Map<String, String> params = createLoginTokenOnlyParameters(pToken);
		params.put("offerId", Long.toString(offerId));
		params.put("playerId", Integer.toString(playerId));
		params.put("fee", Long.toString(fee));
		params.put("teamId", Integer.toString(teamId));
		params.put("teamName", teamName);
		params.put("salary", Long.toString(salary));
		params.put("comment", comment);
		return isOk(getSecureClient().callSingleResult("counterOffer", params));
	}

	public int acceptNegotiationOffer(String pToken, int playerId, long offerId) {
		Map<String, String> params = createLoginTokenOnlyParameters(pToken);
		params.put("playerId", Integer.toString(playerId));
		params.put("offerId", Long.toString(offerId));
		// The number before the first '|' is returned, e.g. "2|..." gives 2.
		return firstInt(getSecureClient().callSingleResult("acceptNegotiationOffer", params));
	}

	public boolean playerNotForSale(String pToken, int playerId, boolean notForSale) {
		Map<String, String> params = createLoginTokenOnlyParameters(pToken);
		params.put("playerId", Integer.toString(playerId));
		params.put("value", notForSale ? "1" : "0");
		String result = getSecureClient().callSingleResult("notForSale", params);
		TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter('|');
		splitter.setString(result);
		// Boolean.parseBoolean accepts only "true" in any case, so "true|x" gives true while "1|x"
		// or "yes|x" give false.
		return Boolean.parseBoolean(splitter.next());
	}

	/**
	 * Releases the player from the squad; greater than 0 when done.
	 */
	public int setFreePlayer(String pToken, int playerId) {
		Map<String, String> params = createLoginTokenOnlyParameters(pToken);
		params.put("playerId", Integer.toString(playerId));
		return firstInt(getSecureClient().callSingleResult("freePlayer", params));
	}

	/**
	 * Shared by getPlayersInfo and getScoutListPlayers; an empty answer gives an empty list.
	 */
	private List<Player> parsePlayers(List<String> lines) {
		List<Player> result = new ArrayList<Player>();
		for (String line : lines) {
			result.add(new Player(deserializer.deserialize(line, new Player(new HashMap<String, String>()))));
		}
		return result;
	}

	/** the first field is "ok" */
	private static boolean isOk(String result) {
		TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter('|');
		splitter.setString(result);
		return "ok".equals(splitter.next());
	}

	/** the first field as a number, 0 when it is none */
	private static int firstInt(String result) {
		TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter('|');
		splitter.setString(result);
		return parseIntSafe(splitter.next(), 0);
	}

}
