/*
 * Tests the singleton EventMessageQueue, which hands each enqueued Message to a subscriber if one
 * is set and otherwise keeps it for poll in first-in, first-out order. The enqueue overloads fill
 * what, arg1 and obj. A subscriber declines a message by returning false, and the declined message
 * then waits in the queue.
 */
package de.elvevio.android.kickitout.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import de.elvevio.android.kickitout.model.Message;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class EventMessageQueueTest {

	/**
	 * getInstance returns one shared queue, so whatever a test leaves behind would be seen by the
	 * next one.
	 */
	private final EventMessageQueue queue = EventMessageQueue.getInstance();

	/**
	 * Removes the subscriber and drains the queue so that every test starts with an empty queue
	 * and no subscriber.
	 */
	@After
	public void clear() {
		queue.setSubscriber(null);
		while (queue.poll() != null);
	}

	@Test
	public void withoutSubscriberMessagesWaitAndComeOutOldestFirst() {
		queue.enqueue(EventType.RELOAD_TEAM);
		queue.enqueue(EventType.CHALLENGE_PROGRESS, 42);
		queue.enqueue(EventType.NEW_PLAYER, "17");
		queue.enqueue(EventType.MORALE_CHANGE, 3, "mascot");

		assertEquals(EventType.RELOAD_TEAM, queue.poll().what);
		assertEquals(42, queue.poll().arg1);
		assertEquals("17", queue.poll().obj);
		Message m = queue.poll();
		assertEquals(EventType.MORALE_CHANGE, m.what);
		assertEquals(3, m.arg1);
		assertEquals("mascot", m.obj);
		assertNull(queue.poll());
	}

	@Test
	public void aSubscriberGetsMessagesAtOnceAndOnlyDeclinedOnesWait() {
		final List<Message> received = new ArrayList<Message>();
		// The subscriber records every message it sees and takes all except PING, which it
		// declines by returning false.
		queue.setSubscriber(message -> {
			received.add(message);
			return message.what != EventType.PING;
		});
		Message taken = new Message(EventType.UPDATE_UI, 0);
		// The subscriber receives the very Message object that was enqueued (assertSame below),
		// not a copy.
		queue.enqueue(taken);
		queue.enqueue(EventType.PING, "x");

		assertEquals(2, received.size());
		assertSame(taken, received.get(0));
		assertEquals(EventType.PING, queue.poll().what);
		assertNull(queue.poll());

		// After the subscriber is removed, the next message is not delivered and waits in the
		// queue instead.
		queue.setSubscriber(null);
		queue.enqueue(EventType.UPDATE_UI);
		assertEquals(2, received.size());
		assertEquals(EventType.UPDATE_UI, queue.poll().what);
	}
}
