/*
 * Polls the server's events on one background thread at a time, which this listener creates lazily
 * and replaces when it is aborted or dead. Every public method except pollAndHandleEventsNow and
 * toString holds the listener's lock. The thread loops: it polls, then sleeps 2 s while the user
 * is active or 60 s once he is idle. A user action or a requested active period interrupts the
 * long sleep. A change of the connection state is posted once to EventMessageQueue as
 * CONNECTION_ESTABLISHED or CONNECTION_LOST.
 */
package de.elvevio.android.kickitout.game;

import android.text.TextUtils;
import android.util.Log;

import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.webservice.EventsCsvWebService;
import de.elvevio.android.transport.ConnectivityException;

/**
 * Polls the server's events in a background thread and hands each to EventProcessor: often
 * while the user is active, seldom while he is not.
 */
public class PollingEventListener implements EventListener {

	private IEventPullingThread thread;

	@Override
	public synchronized void ensureActive() {
		// Because a new thread replaces a missing, aborted or finished one, any later call brings
		// polling back even after stopListening.
		if (thread == null || thread.isAborted() || !thread.isAlive()) {
			thread = new EventPullingThread();
			thread.start();
		}
	}

	@Override
	public synchronized void ensureActive(int minutes) {
		ensureActive();
		// E.g. 3 minutes sets now + 180000 ms; setDontSleepUntil also interrupts, so a thread in
		// its 60 s sleep polls again at once.
		thread.setDontSleepUntil(System.currentTimeMillis() + minutes * 60 * 1000L);
	}

	@Override
	public synchronized boolean isConnected() {
		return thread != null && thread.isConnected();
	}

	@Override
	public synchronized void notifyAnyUserAction() {
		ensureActive();
		thread.notifyAnyUserAction();
	}

	@Override
	public void pollAndHandleEventsNow() {
		IEventPullingThread t;
		// The lock is held only to get the thread; the blocking poll runs outside it, so other
		// listener calls are not held up by the network. The poll itself is synchronized on the
		// thread, so it never overlaps the thread's own poll.
		synchronized (this) {
			ensureActive();
			t = thread;
		}
		t.pollAndHandleEvents();
	}

	@Override
	public synchronized void restart() {
		stopListening();
		ensureActive();
	}

	@Override
	public synchronized void stopListening() {
		if (thread != null) {
			// abort only sets a flag and interrupts; a poll already running still finishes.
			thread.abort();
			thread = null;
		}
	}

	@Override
	public String toString() {
		return "PollingEventListener[" + (thread == null ? "stopped" : (thread.isSleeping() ? "sleeping" : "active")
				+ (thread.isConnected() ? ", connected" : ", not connected")) + "]";
	}

	private static class EventPullingThread extends Thread implements IEventPullingThread {

		/** ms between polls while the user is active */
		private static final long ACTIVE_INTERVAL = 2000;
		/** ms between polls after USER_IDLE_AFTER without a user action */
		private static final long SLEEPING_INTERVAL = 60 * 1000;
		private static final long USER_IDLE_AFTER = 5 * 60 * 1000;

		private volatile boolean aborted = false;
		private volatile boolean connected = false;
		/**
		 * Starts at creation, so a new thread polls at the short interval for its first five
		 * minutes.
		 */
		private volatile long lastUserAction = System.currentTimeMillis();
		private volatile long dontSleepUntil = 0;

		EventPullingThread() {
			super("EventPullingThread");
			setDaemon(true);
		}

		@Override
		public boolean isConnected() {
			return connected;
		}

		@Override
		public boolean isSleeping() {
			long now = System.currentTimeMillis();
			// Both must hold: more than five minutes without a user action, and the end of any
			// requested active period has passed.
			return now - lastUserAction > USER_IDLE_AFTER && now > dontSleepUntil;
		}

		@Override
		public void run() {
			while (!aborted) {
				pollAndHandleEvents();
				try {
					// The interval is chosen anew each round, so a user action takes effect after
					// the current sleep.
					Thread.sleep(isSleeping() ? SLEEPING_INTERVAL : ACTIVE_INTERVAL);
				} catch (InterruptedException e) {
					// woken up by a user action or abort
				}
			}
		}

		/**
		 * Each line of the reply is "EVENT|detail". A failing event is logged and the others are
		 * still handled. Without a login token nothing is asked.
		 */
		@Override
		public synchronized void pollAndHandleEvents() {
			String loginToken = LoginTokenProvider.get();
			if (TextUtils.isEmpty(loginToken)) return;
			try {
				for (String line : EventsCsvWebService.getInstance().getEvents(loginToken)) {
					// Splits at the first '|', e.g. "LEVEL_UP|7" gives name "LEVEL_UP" and detail
					// "7"; a line without '|' gets an empty detail.
					int sep = line.indexOf('|');
					String name = sep < 0 ? line : line.substring(0, sep);
					String detail = sep < 0 ? "" : line.substring(sep + 1);
					try {
						EventProcessor.getInstance().handleNotification(name, detail);
					} catch (RuntimeException e) {
						Log.e("KiO", "could not handle event " + line, e);
					}
				}
				// Connected is set only after the whole reply was handled.
				setConnected(true);
			} catch (ConnectivityException e) {
				setConnected(false);
			}
		}

		private void setConnected(boolean connected) {
			// A message is posted only on a change, not after every poll.
			if (this.connected == connected) return;
			this.connected = connected;
			EventMessageQueue.getInstance().enqueue(connected ? EventType.CONNECTION_ESTABLISHED : EventType.CONNECTION_LOST);
		}

		@Override
		public void abort() {
			aborted = true;
			interrupt();
		}

		@Override
		public boolean isAborted() {
			return aborted;
		}

		@Override
		public void setDontSleepUntil(long msec) {
			dontSleepUntil = msec;
			interrupt();
		}

		@Override
		public void notifyAnyUserAction() {
			boolean wasSleeping = isSleeping();
			lastUserAction = System.currentTimeMillis();
			// Only the long sleep is cut short; the 2 s sleep ends soon anyway.
			if (wasSleeping) interrupt();
		}
	}
}
