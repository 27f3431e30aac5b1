package de.elvevio.android.kickitout.game;

import android.text.TextUtils;

import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.model.Transaction;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The team's latest cash transactions.
 */
public class TransactionsHolder extends CacheableObjectHolder<List<Transaction>> {

	private static final int TRANSACTIONS_COUNT = 50;

	private static final TransactionsHolder instance = new TransactionsHolder();

	public static TransactionsHolder getInstance() {
		return instance;
	}

	@Override
	protected List<Transaction> fetchObject() {
		String loginToken = LoginTokenProvider.get();
		// Without a login token nothing is asked for and the list is empty.
		if (TextUtils.isEmpty(loginToken)) return new ArrayList<Transaction>();
		return TeamCsvWebservice.getInstance().getTeamTransactions(loginToken, 0, TRANSACTIONS_COUNT);
	}

	/**
	 * The cash a match brought on average: the sum of the transactions that belong to a match,
	 * divided by the number of those matches; 0 without any.
	 */
	public long calcCashPerMatch() {
		long sum = 0;
		Set<Long> matchIds = new HashSet<Long>();
		for (Transaction t : get()) {
			// Transactions without a match (id 0 or below) are left out.
			if (t.getMatchId() <= 0) continue;
			sum += t.getAmount();
			matchIds.add(t.getMatchId());
		}
		// Only the last 50 transactions count. Example: 300 and 100 for one match, 200 for
		// another: 600 / 2 = 300.
		return matchIds.isEmpty() ? 0 : sum / matchIds.size();
	}
}
