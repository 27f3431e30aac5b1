/*
 * Loads the shop's articles, one ShopItem per answer line, and buys one article by id through the
 * secure client.
 */
package de.elvevio.android.kickitout.webservice;

import android.text.TextUtils;

import de.elvevio.android.kickitout.model.ShopItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Client for the shop: its articles and buying one.
 */
public class ShopCsvWebservice extends BaseCsvWebservice {

	private static ShopCsvWebservice instance = new ShopCsvWebservice();

	public static ShopCsvWebservice getInstance() {
		return instance;
	}

	public List<ShopItem> getShopItems(String pToken) {
		List<ShopItem> result = new ArrayList<ShopItem>();
		// The articles keep the order of the server's lines; no lines give an empty list.
		for (String line : client.callMultiResult("shopItems", createLoginTokenOnlyParameters(pToken))) {
			result.add(new ShopItem(deserializer.deserialize(line, new ShopItem(null))));
		}
		return result;
	}

	/**
	 * Greater than 0 when the article was bought.
	 */
	public int buyShopItem(String pToken, int id) {
		Map<String, String> params = createLoginTokenOnlyParameters(pToken);
		params.put("id", Integer.toString(id));
		String result = getSecureClient().callSingleResult("buyShopItem", params);
		TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter('|');
		splitter.setString(result);
		// Only the text before the first '|' is parsed, with 0 as the fallback; e.g. "1|..." gives
		// 1.
		return parseIntSafe(splitter.next(), 0);
	}

}
