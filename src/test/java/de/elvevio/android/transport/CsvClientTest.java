/*
 * Tests CsvClient's HTTP calls against GameServerStandIn, started on a free port for this class
 * and stopped after it. callSingleResult returns one reply line and callMultiResult a list of
 * lines. Failures come as ConnectivityException with the HTTP status as code, or 0 when no status
 * arrived because the connection was refused or timed out.
 */
package de.elvevio.android.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.elvevio.android.kickitout.server.GameServerStandIn;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The client against the game-server stand-in, started in this process.
 */
public class CsvClientTest {

	private static CsvClient client;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets GameServerStandIn pick a free port, which start returns and the client URL
		// is built around.
		client = new CsvClient("http://127.0.0.1:" + GameServerStandIn.start(0) + "/kio/csv");
	}

	@AfterClass
	public static void stopServer() {
		GameServerStandIn.stop();
	}

	private static String register(String name) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("teamName", name);
		params.put("color1", "#ff0000");
		params.put("color2", "#ffffff");
		params.put("countryCode", "de");
		params.put("agb", "1");
		// Registration goes through the call with a timeout of 60000 ms.
		return client.callSingleResultWithTimeout("register", params, 60000);
	}

	@Test
	public void singleResultIsTheReplyLineWithTheParametersSentIntact() {
		// The name holds ü, & and =, which must survive the parameter encoding in both directions.
		String token = register("Müller & Co=1");
		assertEquals(24, token.length());

		Map<String, String> params = new HashMap<String, String>();
		params.put("ttf", "Müller & Co=1");
		// findTeamByName answers one |-separated line whose second field is the team name.
		assertEquals("Müller & Co=1", client.callSingleResult("findTeamByName", params).split("\\|")[1]);

		params = new HashMap<String, String>();
		params.put("loginToken", token);
		// A call's single result equals the first line of its multi-line result.
		assertEquals(client.callMultiResult("getInventory", params).get(0), client.callSingleResult("getInventory", params));
	}

	@Test
	public void multiResultGivesOneEntryPerLine() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginToken", register("Multi Line"));
		List<String> lines = client.callMultiResult("getInventory", params);
		assertTrue(lines.size() > 1);
		for (String line : lines) {
			assertFalse(line.isEmpty() || line.contains("\n") || line.contains("\r"));
			// Limit -1 keeps empty trailing fields, so every line must have the same field count.
			assertEquals(lines.get(0).split("\\|", -1).length, line.split("\\|", -1).length);
		}
	}

	@Test
	public void errorStatusGivesItsCode() {
		try {
			client.callSingleResult("noSuchCall", new HashMap<String, String>());
			fail();
		} catch (ConnectivityException e) {
			// An unknown call name gets status 404, passed on as the exception's code.
			assertEquals(404, e.getCode());
		}
	}

	@Test
	public void unreachableServerGivesCodeZero() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		// Closing the socket frees its port, so a connection to it is refused.
		socket.close();
		try {
			new CsvClient("http://127.0.0.1:" + port + "/kio/csv").callMultiResult("getTeam", new HashMap<String, String>());
			fail();
		} catch (ConnectivityException e) {
			// No HTTP status arrives, so the code is 0.
			assertEquals(0, e.getCode());
		}
	}

	@Test
	public void silentServerTimesOutAfterTheGivenTime() throws Exception {
		// the socket accepts connections but never answers
		try (ServerSocket socket = new ServerSocket(0)) {
			long start = System.currentTimeMillis();
			try {
				// The 300 ms timeout must end the call with code 0 well within the 5 seconds
				// checked below.
				new CsvClient("http://127.0.0.1:" + socket.getLocalPort() + "/kio/csv")
						.callSingleResultWithTimeout("login", new HashMap<String, String>(), 300);
				fail();
			} catch (ConnectivityException e) {
				assertEquals(0, e.getCode());
			}
			assertTrue(System.currentTimeMillis() - start < 5000);
		}
	}
}
