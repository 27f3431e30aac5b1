package de.elvevio.android.kickitout.game;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import de.elvevio.android.kickitout.KickItOutApplication;

/**
 * Keeps the event listener of the application running while the game is played.
 */
public class GameService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		KickItOutApplication.getInstance().getEventListener().ensureActive();
		// Android restarts the service after killing it, which calls ensureActive again.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Started only, never bound.
		return null;
	}
}
