/*
 * Tests the lock timers, friendly-lounge rules and counters of the singleton GameState. Because
 * the instance is shared, each test puts back the locks and the offering flag it changed.
 */
package de.elvevio.android.kickitout.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.elvevio.android.kickitout.model.FriendlyLounge;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The locks and counters of the game state. */
@RunWith(RobolectricTestRunner.class)
public class GameStateTest {

	private final GameState state = GameState.getInstance();

	@Test
	public void lockMinutesAreWholeMinutesLeftAndNeverBelowZero() {
		// Ninety seconds ahead gives 1 whole minute, rounded down. Ninety seconds in the past
		// gives 0, not a negative count.
		state.setLeagueFriendlyLock(new Date(System.currentTimeMillis() + 90000));
		state.setLeagueTournamentLock(new Date(System.currentTimeMillis() - 90000));
		assertEquals(1, state.getLeagueFriendlyLockMinutes());
		assertEquals(0, state.getLeagueTournamentLockMinutes());
		state.setLeagueFriendlyLock(new Date(0));
	}

	@Test
	public void anOpenFriendlyOfferLocksTheLoungesAndBoundsTheSquad() {
		TournamentState.getInstance().reset();
		Map<String, String> values = new HashMap<String, String>();
		values.put("minPrestige", "0");
		values.put("maxPrestige", "100");
		values.put("minQ", "20");
		values.put("maxQ", "40");
		FriendlyLounge lounge = new FriendlyLounge(values);
		state.setCurrentlyOfferingFriendly(false);
		// Prestige 100 equals maxPrestige and Q 20 equals minQ, so both bounds are inclusive.
		// Prestige 101 lies above the bound and is refused.
		assertTrue(state.isFriendlyLoungeAllowed(lounge, 100, 20));
		assertFalse(state.isFriendlyLoungeAllowed(lounge, 101, 30));
		state.setCurrentFriendlyLoungeMinQ(20);
		state.setCurrentFriendlyLoungeMaxQ(40);
		// While an offer is open, even a lounge whose bounds fit (prestige 50, Q 30) is refused.
		state.setCurrentlyOfferingFriendly(true);
		try {
			assertFalse(state.isFriendlyLoungeAllowed(lounge, 50, 30));
			// The first argument is checked against the current lounge's maxQ of 40: 40 passes and
			// 41 does not.
			assertTrue(state.maySaveSquad(40, 100));
			assertFalse(state.maySaveSquad(41, 100));
		} finally {
			state.setCurrentlyOfferingFriendly(false);
		}
	}

	@Test
	public void unreadMessagesNeverCountBelowZero() {
		// Starting from 1, two reads bring the count to 0 and then leave it at 0.
		state.setUnreadMessagesCount(1);
		state.notifyReadOneNewMessage();
		state.notifyReadOneNewMessage();
		assertEquals(0, state.getUnreadMessagesCount());
	}

	@Test
	public void trafficIsAtLeastTenAndBringsFansOnlyAboveFifty() {
		// A traffic value of 3 is raised to the minimum of 10.
		state.setTrafficAmount(3);
		assertEquals(10, state.getTrafficAmount());
		// At 50 there are no fans. From 51 on, fans equal the traffic value.
		state.setTrafficAmount(50);
		assertEquals(0, state.getFansAmount());
		state.setTrafficAmount(51);
		assertEquals(51, state.getFansAmount());
	}
}
