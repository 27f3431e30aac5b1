/*
 * Callback that receives a notification message together with its id.
 */
package de.elvevio.android.kickitout.game;

public interface NotificationConsumer {

	public void handleNotification(String id, String message);
	
}
