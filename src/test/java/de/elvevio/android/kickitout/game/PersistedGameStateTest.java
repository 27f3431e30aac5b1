/*
 * Stores a Match under a key through PersistedGameState, which is backed by Paper storage, and
 * reads it back. A removed key must then give null.
 */
package de.elvevio.android.kickitout.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.elvevio.android.kickitout.model.Match;

import io.paperdb.Paper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PersistedGameStateTest {

	@Test
	public void aStoredMatchIsReadBackUntilRemoved() {
		// Paper has to be initialised with a Context before anything can be stored, so the
		// Robolectric application is used for that.
		Paper.init(RuntimeEnvironment.getApplication());
		Map<String, String> values = new HashMap<String, String>();
		values.put("id", "77");
		values.put("team1Id", "5");
		values.put("countdownSeconds", "120");
		PersistedGameState state = PersistedGameState.getInstance();

		// The values read back (id 77, team1Id 5, countdown 120) prove that the fields survive the
		// write and the read.
		state.putMatch("currentMatch", new Match(values));
		Match read = state.getMatch("currentMatch");
		assertEquals(77, read.getId());
		assertEquals(5, read.getTeam1Id());
		assertEquals(120, read.getCountdownSeconds());

		state.remove("currentMatch");
		assertNull(state.getMatch("currentMatch"));
	}
}
