package de.elvevio.android.kickitout.game;

import de.elvevio.android.kickitout.model.Message;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Carries the internal events to the screen in front. A message goes to the subscriber at once;
 * when there is none, or it does not take the message, the message waits for poll, oldest first.
 */
public class EventMessageQueue {

	/**
	 * Called on the enqueuing thread, which can be the polling thread rather than the UI thread.
	 */
	public interface Subscriber {
		/** returns true when the message is handled and need not be queued */
		public boolean onMessage(Message message);
	}

	private static final EventMessageQueue instance = new EventMessageQueue();

	/**
	 * Lock-free, because producers such as the polling thread and the screen calling poll run on
	 * different threads.
	 */
	private final Queue<Message> queue = new ConcurrentLinkedQueue<Message>();
	private volatile Subscriber subscriber;

	public static EventMessageQueue getInstance() {
		return instance;
	}

	public void enqueue(EventType what) {
		enqueue(new Message(what, 0));
	}

	public void enqueue(EventType what, int arg1) {
		enqueue(new Message(what, arg1));
	}

	public void enqueue(EventType what, String obj) {
		enqueue(new Message(what, 0, obj));
	}

	public void enqueue(EventType what, int arg1, String obj) {
		enqueue(new Message(what, arg1, obj));
	}

	public void enqueue(Message message) {
		// Read once into a local, so that a concurrent setSubscriber(null) cannot clear it between
		// the check and the call.
		Subscriber s = subscriber;
		if (s != null && s.onMessage(message)) return;
		// Refused or undelivered messages wait here in arrival order.
		queue.add(message);
	}

	/** the oldest waiting message, or null */
	public Message poll() {
		return queue.poll();
	}

	/** null stops the delivery; messages then wait for poll */
	public void setSubscriber(Subscriber subscriber) {
		this.subscriber = subscriber;
	}
}
