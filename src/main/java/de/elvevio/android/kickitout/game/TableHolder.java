package de.elvevio.android.kickitout.game;

import de.elvevio.android.kickitout.model.TableEntry;
import de.elvevio.android.kickitout.webservice.TournamentCsvWebservice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tables of tournaments, each loaded once until reset.
 */
public class TableHolder {

	private static final TableHolder instance = new TableHolder();

	private final Map<Integer, List<TableEntry>> tables = new HashMap<Integer, List<TableEntry>>();

	public static TableHolder getInstance() {
		return instance;
	}

	/**
	 * The table in rank order, loaded when not held yet.
	 */
	public synchronized List<TableEntry> getForTournament(int tournamentId) {
		List<TableEntry> table = tables.get(tournamentId);
		if (table == null) {
			table = TournamentCsvWebservice.getInstance().getTable(tournamentId);
			// A null reply is stored too, but it reads as missing, so it is asked for again next
			// time.
			tables.put(tournamentId, table);
		}
		// The held list itself, shared by every caller.
		return table;
	}

	/**
	 * Drops every table, e.g. after a match was played.
	 */
	public synchronized void reset() {
		tables.clear();
	}
}
