/*
 * Carries an event type plus an optional int and object. Each constructor sets what and leaves any
 * field it omits at its default, 0 or null.
 */
package de.elvevio.android.kickitout.model;

import de.elvevio.android.kickitout.game.EventType;

/**
 * An in-app event for the screens, shaped like android.os.Message.
 */
public class Message {

	public EventType what;
	public int arg1;
	public Object obj;

	public Message(EventType what, int arg1) {
		this.what = what;
		this.arg1 = arg1;
	}

	public Message(EventType what, Object obj) {
		this.what = what;
		this.obj = obj;
	}

	public Message(EventType what, int arg1, Object obj) {
		this.what = what;
		this.arg1 = arg1;
		this.obj = obj;
	}
}
