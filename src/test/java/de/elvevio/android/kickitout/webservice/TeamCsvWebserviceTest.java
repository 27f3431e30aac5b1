/*
 * Exercises TeamCsvWebservice.registerTeam, getTeam and acceptAgb against GameServerStandIn, whose
 * answerGetTeam sets the reply getTeam gets for one token. getTeam turns the reply "update" into
 * ClientOutdatedException and "banned" followed by a millisecond time into TeamBannedException. A
 * team registered without accepted terms gives AgbNotAcceptedException until acceptAgb is called.
 */
package de.elvevio.android.kickitout.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import de.elvevio.android.kickitout.URLSettings;
import de.elvevio.android.kickitout.server.GameServerStandIn;
import de.elvevio.android.transport.CsvClient;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Registration and getTeam's replies, against the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TeamCsvWebserviceTest {

	private final TeamCsvWebservice service = TeamCsvWebservice.getInstance();

	@Before
	public void startServer() throws Exception {
		// Runs before each test, on the port of URLSettings.BASE_URL, which the webservice calls
		// go to.
		GameServerStandIn.start(URI.create(URLSettings.BASE_URL).getPort());
	}

	private String register() {
		// System.nanoTime varies the team name between calls.
		return service.registerTeam("Rule " + System.nanoTime() % 1000000, "red", "white", "de", "de", "aid", "", 4, "", "");
	}

	private void getTeam(String token) throws Exception {
		service.getTeam(token, 1, "aid", false, "", "");
	}

	@Test
	public void registrationGivesATokenWhoseTeamGetTeamReads() throws Exception {
		String name = "Rule " + System.nanoTime() % 1000000;
		String token = service.registerTeam(name, "red", "white", "de", "de", "aid", "", 4, "", "");
		// A login token is 24 characters long, and getTeam with it returns the team under the
		// registered name.
		assertEquals(24, token.length());
		assertEquals(name, service.getTeam(token, 1, "aid", false, "", "").getName());
	}

	@Test(expected = ClientOutdatedException.class)
	public void updateReplyMeansTheClientIsOutdated() throws Exception {
		String token = register();
		// Sets the server's getTeam reply for this token to "update".
		GameServerStandIn.answerGetTeam(token, "update");
		getTeam(token);
	}

	@Test
	public void bannedReplyTellsUntilWhen() throws Exception {
		String token = register();
		GameServerStandIn.answerGetTeam(token, "banned|1893456000000");
		try {
			getTeam(token);
			fail();
		} catch (TeamBannedException e) {
			// getUntil gives a Date holding the milliseconds sent after the |.
			assertEquals(1893456000000L, e.getUntil().getTime());
		}
	}

	@Test
	public void teamWithoutAcceptedTermsIsRefusedUntilItAcceptsThem() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("teamName", "Rule " + System.nanoTime() % 1000000);
		params.put("agb", "0");
		// Registers through CsvClient directly so that agb "0" reaches the server; only the name
		// and agb are sent.
		String token = new CsvClient(URLSettings.BASE_URL).callSingleResult("register", params);
		try {
			getTeam(token);
			fail();
		} catch (AgbNotAcceptedException e) {
			// expected
		}
		service.acceptAgb(token);
		// After acceptAgb the same call goes through without an exception.
		getTeam(token);
	}
}
