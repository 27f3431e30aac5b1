/*
 * Declares the transfer market calls: buying, listing and offering players.
 */
package de.elvevio.android.kickitout.webservice;

import de.elvevio.android.kickitout.model.ResultWithDetails;
import de.elvevio.android.kickitout.model.TransferlistEntry;

import java.util.List;

/**
 * Calls of the transfer market.
 */
public interface ITransferWebservice {

	ResultWithDetails buyPlayer(String pToken, int playerId, long fee);

	/**
	 * Filters by position, quality, age, specialist, foot, country and fee, then pages with limit
	 * and offset and orders by sort.
	 */
	List<TransferlistEntry> getTransferList(String pos, int minQ, int maxQ, int minAge, int maxAge, String specialist, String foot, String country, long minFee, long maxFee, int limit, boolean premium, int offset, int sort);

	Integer offerPlayer(String pToken, int playerId, long fee, int days);

}
