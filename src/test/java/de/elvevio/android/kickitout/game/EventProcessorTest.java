/*
 * Feeds notification names and argument strings to the singleton EventProcessor and checks two
 * things: the resulting GameState, and the EventTypes that reach the message queue's subscriber.
 * The subscriber takes every message and records only its type. The checks then keep only the
 * types a test is about, in arrival order. After each test the subscriber is removed and both
 * league locks are reset, because GameState and the queue are shared singletons.
 */
package de.elvevio.android.kickitout.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.elvevio.android.kickitout.model.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Server events become game state and messages for the screens. */
@RunWith(RobolectricTestRunner.class)
public class EventProcessorTest {

	private final EventProcessor processor = EventProcessor.getInstance();
	/**
	 * A copy-on-write list, so copying it in shown() while messages are still being added does not
	 * fail.
	 */
	private final List<EventType> shown = new CopyOnWriteArrayList<EventType>();

	/** what the screens were sent of these types (the listeners of earlier tests may still post others) */
	private List<EventType> shown(EventType... types) {
		// Copies the recorded types and keeps only the requested ones. Order and duplicates are
		// preserved, so a test can check both order and count.
		List<EventType> list = new ArrayList<EventType>(shown);
		list.retainAll(Arrays.asList(types));
		return list;
	}

	@Before
	public void subscribe() {
		// List.add returns true, so the subscriber takes every message and none is left waiting in
		// the queue.
		EventMessageQueue.getInstance().setSubscriber((Message m) -> shown.add(m.what));
	}

	@After
	public void unsubscribe() {
		EventMessageQueue.getInstance().setSubscriber(null);
		// Date(0) puts the lock end far in the past, which leaves zero lock minutes for the tests
		// that follow.
		GameState.getInstance().setLeagueFriendlyLock(new Date(0));
		GameState.getInstance().setLeagueTournamentLock(new Date(0));
	}

	@Test
	public void lockEventsLockForTheirMinutesAndShowTheLock() {
		processor.handleNotification("LEAGUE_FRIENDLY_LOCK", "15");
		processor.handleNotification("LEAGUE_TOURNAMENT_LOCK", "30");
		int friendly = GameState.getInstance().getLeagueFriendlyLockMinutes();
		// Lock minutes are whole minutes left, rounded down. Fifteen minutes set a few
		// milliseconds earlier already read as 14, so either value is accepted.
		assertTrue(friendly == 14 || friendly == 15);
		int tournament = GameState.getInstance().getLeagueTournamentLockMinutes();
		assertTrue(tournament == 29 || tournament == 30);
		assertEquals(Arrays.asList(EventType.SHOW_FRIENDLY_LOCK, EventType.SHOW_TOURNAMENT_LOCK),
				shown(EventType.SHOW_FRIENDLY_LOCK, EventType.SHOW_TOURNAMENT_LOCK));
	}

	@Test
	public void noOpponentEndsTheFriendlyOffer() {
		GameState.getInstance().setCurrentlyOfferingFriendly(true);
		// This notification carries no argument, so an empty string is passed.
		processor.handleNotification("NO_FRIENDLY_OPPONENT", "");
		assertFalse(GameState.getInstance().isCurrentlyOfferingFriendly());
		assertNull(GameState.getInstance().getCurrentMatch());
		assertEquals(Arrays.asList(EventType.UPDATE_NOTIFICATION_INFO, EventType.NO_FRIENDLY_OPPONENT),
				shown(EventType.UPDATE_NOTIFICATION_INFO, EventType.NO_FRIENDLY_OPPONENT));
	}

	@Test
	public void maintenanceSendsTheScreensToWaitForTheServer() {
		processor.handleNotification("SERVER_MAINTENANCE", "");
		assertEquals(Arrays.asList(EventType.GOTO_WAIT_FOR_SERVER), shown(EventType.GOTO_WAIT_FOR_SERVER));
	}
}
