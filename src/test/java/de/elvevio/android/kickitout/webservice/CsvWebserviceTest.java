/*
 * Drives the transfer and tournament webservices and CsvDeserializer over HTTP against
 * GameServerStandIn, started once for the class so every test talks to the same server. The
 * helpers register teams and look up ids with raw CsvClient calls, while the tests check that
 * replies come back parsed into TransferlistEntry, ResultWithDetails, League and TableEntry
 * objects.
 */
package de.elvevio.android.kickitout.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.elvevio.android.kickitout.URLSettings;
import de.elvevio.android.kickitout.model.League;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.ResultWithDetails;
import de.elvevio.android.kickitout.model.TableEntry;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.model.TransferlistEntry;
import de.elvevio.android.kickitout.server.GameServerStandIn;
import de.elvevio.android.transport.CsvClient;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The webservices against the game-server stand-in, started in this process on the port
 * URLSettings points at (in Robolectric's sandbox, where the app's tests run it too).
 */
@RunWith(RobolectricTestRunner.class)
public class CsvWebserviceTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// The port comes from URLSettings.BASE_URL, so webservices built on that URL reach this
		// server.
		GameServerStandIn.start(new URL(URLSettings.BASE_URL).getPort());
	}

	/** registers a team and returns its login token */
	private static String register(String name) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("teamName", name);
		params.put("color1", "red");
		params.put("color2", "white");
		params.put("countryCode", "de");
		// agb "1" registers the team with the terms accepted; TeamCsvWebserviceTest shows getTeam
		// refusing a team registered with agb "0".
		params.put("agb", "1");
		return new CsvClient(URLSettings.BASE_URL).callSingleResult("register", params);
	}

	private static int teamId(String name) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("ttf", name);
		String line = new CsvClient(URLSettings.BASE_URL).callSingleResult("findTeamByName", params);
		// CsvDeserializer turns the reply line into the value map a Team is built from, and the id
		// is read from that Team.
		return new Team(new CsvDeserializer().deserialize(line, new Team(null))).getId();
	}

	private static List<TransferlistEntry> forwardsUpTo(long maxFee) {
		// Only the position, maxFee and the last two numbers vary here; the other filters stay 0,
		// null or false.
		return TransferCsvWebservice.getInstance().getTransferList("FORWARD", 0, 0, 0, 0, null, null, null, 1, maxFee,
				0, false, 0, 20);
	}

	@Test
	public void transferListComesBackAsEntries() {
		List<TransferlistEntry> list = forwardsUpTo(10000000);
		assertFalse(list.isEmpty());
		for (TransferlistEntry entry : list) {
			assertTrue(entry.getId() > 0);
			assertEquals("FORWARD", entry.getPlayerPosition());
			// Every entry must match the filter: a positive id, position FORWARD and a fee above 0
			// and at most 10000000.
			assertTrue(entry.getTransferFee() > 0 && entry.getTransferFee() <= 10000000);
		}
	}

	@Test
	public void buyPlayerReplyIsResultWithDetails() {
		String token = register("Buyer FC");
		// With -1 the list must still be non-empty, since get(0) throws otherwise; its first entry
		// is the one bought.
		TransferlistEntry cheapest = forwardsUpTo(-1).get(0);
		TransferCsvWebservice ws = TransferCsvWebservice.getInstance();

		// On success isOkay is true, and getResult carries the bought entry's id.
		ResultWithDetails bought = ws.buyPlayer(token, cheapest.getId(), cheapest.getTransferFee());
		assertTrue(bought.isOkay());
		assertEquals(cheapest.getId(), bought.getResult());

		// A second purchase of the same entry fails with details "not_on_transferlist", showing
		// the first purchase took it off the list.
		ResultWithDetails again = ws.buyPlayer(token, cheapest.getId(), cheapest.getTransferFee());
		assertFalse(again.isOkay());
		assertEquals("not_on_transferlist", again.getDetails());
	}

	@Test
	public void leagueTableParsesIntoEntries() {
		String token = register("Table FC");
		TournamentCsvWebservice ws = TournamentCsvWebservice.getInstance();
		// The first league listed for country "de" is joined, and the registration must report
		// isOkay.
		League league = ws.getLeagues(token, "de", 0, 10, 0).get(0);
		assertTrue(ws.registerTeamForTournament(token, league.getId(), "device").isOkay());

		// at the stand-in's pace the league may have started meanwhile, filled up with computer teams
		List<TableEntry> table = ws.getTable(league.getId());
		// teamId looks the team up with findTeamByName; get() throws if the team is missing, so
		// the test also checks that registration put it in the table.
		TableEntry own = table.stream().filter(e -> e.getTeamId() == teamId("Table FC")).findFirst().get();
		// Points come back as a string of digits, read by key through TableEntry.get.
		assertTrue(own.get("points").matches("[0-9]+"));
	}

	@Test
	public void namedFieldsGoToTheirKeys() {
		// Fields written as name=value and separated by | are stored under their names, with the
		// value text kept as it is, like the + in 55+.
		Map<String, String> values = new CsvDeserializer().deserialize("quality=55+|health=80",
				new Player(new HashMap<String, String>()));
		assertEquals("55+", values.get("quality"));
		assertEquals("80", values.get("health"));
		// A key the line does not name is absent from the map, not filled with a default.
		assertNull(values.get("id"));
	}
}
