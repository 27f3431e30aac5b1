/*
 * Holds app-wide runtime state and settings for the game client: a static instance set in
 * onCreate, version and language values, a lazily created event listener, and helpers for sound,
 * vibration, toasts and status bar notifications. onCreate must run before the version, language
 * and resource-based helpers give their real values; until then language stays "en". The sound and
 * vibration helpers read switches from the shared preferences file named by PREFS_NAME.
 * Notifications route taps back to a chosen activity through a PendingIntent keyed by the
 * notification id.
 */
package de.elvevio.android.kickitout;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import de.elvevio.android.kickitout.game.EventListener;
import de.elvevio.android.kickitout.game.PollingEventListener;
import de.elvevio.android.kickitout.game.TeamsCache;
import de.elvevio.android.tools.GUITools;

import java.util.Calendar;

/**
 * Runtime and configuration.
 */

public class KickItOutApplication extends Application {

    public static final int NM_NOTIF = 548945;
    public static final int NM_LISTENER = 1234;

    public static final String LOG_TAG = "KiO";
    public static final String LOG_TAG_TIMING = "KiOTiming";

    public static final int LOGIN_TOKEN_LENGTH = 24;

    public static final int GET_LEAGUES_MODE_UPCOMING = 0;
    public static final int GET_LEAGUES_MODE_MY = 2;
    public static final int GET_LEAGUECUPS_MODE_MY = 4;
    public static final String GOOGLE_PLAY_URI = "market://search?q=pname:de.elvevio.android.kickitout";
    public static final String PREFS_NAME = "KickItOutPrefs";

    private static final int PROD_SIGNATURE_HASHVALUE = -451783971;
    private static KickItOutApplication instance;
    private Bitmap wearableBackground;
    private int clientVersionCode;
    private String clientVersionName;
    /**
     * Default used until onCreate reads the device locale.
     */
    private String language = "en";
    private EventListener eventListener;
    private boolean isXmas = false;
    private LocationManager locationManager;
    /**
     * Created with the object, so it posts to the Looper of the thread that constructed it; this
     * lets background code show toasts through showConnectivityWarningUsingHandler.
     */
    private Handler handler = new Handler();
    private Boolean debugVersion = null;
    private static final long BEFORE_MATCH_VIBRATE_MS = 222;

    public KickItOutApplication() {
        super();
        Calendar cal = Calendar.getInstance();
        // Checked once at construction and true only from December 23 to 26 inclusive: a process
        // started on December 26 keeps the flag after midnight, while one started on December 27
        // gets false.
        if (cal.get(Calendar.MONTH) == Calendar.DECEMBER
                && cal.get(Calendar.DAY_OF_MONTH) >= 23 && cal.get(Calendar.DAY_OF_MONTH) <= 26) {
            isXmas = true;
        }
    }

    private void gatherVersion() {
        // Both values are fixed here; the name changes only by the "d" suffix when the installed
        // package is marked debuggable.
        clientVersionCode = 2509060;
        clientVersionName = "2025.9.6";

        if (isDebuggable()) {
            clientVersionName += "d";
        }
    }

    public static synchronized KickItOutApplication getInstance() {
        if (instance == null) {
            instance = new KickItOutApplication();
        }
        return instance;
    }

    public static long getUsedMemorySize() {
        long freeSize = 0L;
        long totalSize = 0L;
        // Stays -1 if reading the runtime fails; otherwise it is the heap currently claimed minus
        // its free part, e.g. 64 MB total with 16 MB free gives 48 MB, in bytes.
        long usedSize = -1L;
        try {
            Runtime info = Runtime.getRuntime();
            freeSize = info.freeMemory();
            totalSize = info.totalMemory();
            usedSize = totalSize - freeSize;
        } catch (Exception e) {
        }
        return usedSize;
    }

    private Bitmap getWearablebackground() {
        if (wearableBackground == null) {
            wearableBackground = ((BitmapDrawable) (getResources().getDrawable(R.drawable.notification_bg))).getBitmap();
        }
        return wearableBackground;
    }

    public static boolean hasLowHeap() {
        // Integer division truncates to whole megabytes, so a limit of 32.9 MB counts as 32 and is
        // low, while 33 MB is not.
        return Runtime.getRuntime().maxMemory() / 1024 / 1024 <= 32;
    }

    /**
     * The notification id is the request code, so each notification keeps its own id and command.
     */
    private PendingIntent makeStatusBarIntent(Class<?> destinationActivity, int notificationId, String command) {
        // With FLAG_UPDATE_CURRENT, a later call with the same notification id reuses the pending
        // intent and replaces its extras, so a tap delivers the newest command; the activity flags
        // bring an existing instance to the front instead of stacking a new one.
        Intent i = new Intent(this, destinationActivity).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra("id", notificationId).putExtra("command", command);
        return PendingIntent.getActivity(this, notificationId, i, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void displayStatusBarNotification(Class<?> destinationActivity, int icon, int messageId, int notifyId, int sound) {
        // Passes an empty command and a date of 0, which the full overload turns into the current
        // time.
        displayStatusBarNotification(destinationActivity, icon, getText(messageId).toString(), "", notifyId, sound, 0);
    }


    public String getAndroidId() {
        String androidId = android.provider.Settings.Secure.getString(getContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // Falls back to "emu" when the system returns no id.
        return (androidId != null) ? androidId : "emu";
    }

    public int getClientVersionCode() {
        // Zero means the values were not gathered yet; gatherVersion fills both fields at once.
        if (clientVersionCode == 0) {
            gatherVersion();
        }
        return clientVersionCode;
    }

    public String getClientVersionName() {
        if (TextUtils.isEmpty(clientVersionName)) {
            gatherVersion();
        }
        return clientVersionName;
    }

    public Context getContext() {
        return getApplicationContext();
    }


    public synchronized EventListener getEventListener() {
        if (eventListener == null) {
            // Synchronized, so concurrent first callers share one PollingEventListener instead of
            // each creating one.
            renewEventListener();
        }
        return eventListener;
    }

    public String getLanguage() {
        return language;
    }

    public long getMaxMem() {
        return Runtime.getRuntime().maxMemory();
    }

    public synchronized boolean isDebugVersion() {
        // Always false here, so the startup log reports "live".
        return false;
    }

    public boolean isDebuggable() {
        return (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    public boolean isXmas() { return isXmas; }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(LOG_TAG, "creating KickItOutApplication");
        // Publishes this framework-created object as the instance that getInstance hands out.
        instance = this;
        gatherVersion();

        // get locale
        String lang = getContext().getResources().getConfiguration().locale.getLanguage();
        // Keeps the first two letters in lower case; substring(0, 2) needs a language code of at
        // least two characters.
        language = lang.substring(0, 2).toLowerCase();

        int sdkVersion = Build.VERSION.SDK_INT;

        Log.i(KickItOutApplication.LOG_TAG,
                "init complete, version=" + clientVersionCode +
                        ", language=" + lang +
                        ", " + (isDebugVersion() ? "debug" : "live") +
                        ", game=" + "kio" +
                        ", server address: " + URLSettings.BASE_URL
        );
        Log.i(KickItOutApplication.LOG_TAG,
                "system info: Android API Version " +
                        sdkVersion + " " + Build.VERSION.CODENAME +
                        ", Bitmap config: " + GUITools.preferredBitmapOptions() +
                        ", max memory: " + (Runtime.getRuntime().maxMemory() / 1024) + "K" +
                        ", " + (getResources().getBoolean(R.bool.isAmazon) ? "isAmazon" : "") +
                        (getResources().getBoolean(R.bool.isGoogle) ? "isGoogle" : "") +
                        (getResources().getBoolean(R.bool.isSamsung) ? "isSamsung" : "") +
                        ", scaling factor: " + GUITools.calcScalingFactor()
        );
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d(KickItOutApplication.LOG_TAG, "low memory, clearing caches...");
        // Frees the team cache, the only cache released here.
        TeamsCache.getInstance().freeMem();
    }

    @Override
    public void onTerminate() {
        Log.d(KickItOutApplication.LOG_TAG, "app is being terminated");
        // Stops the listener only if one was ever created by getEventListener or
        // renewEventListener.
        if (eventListener != null) {
            eventListener.stopListening();
        }
        super.onTerminate();
    }

    public void playSound(int sound) {
        // Sound defaults to off when the preference was never written.
        if (getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getBoolean("SOUND", false)) {
            MediaPlayer player = MediaPlayer.create(this, sound);
            // Any failure, including a null player from MediaPlayer.create, lands in the empty
            // catch, so no sound plays and no error is raised.
            try {
                if (player.isPlaying()) //stop any sound before playing
                    player.pause();
                player.seekTo(0);
                player.start();
            } catch (Exception e) {
            }
        }
    }

    public void renewEventListener() {
        // Always assigns a fresh PollingEventListener; getEventListener calls this only while the
        // field is null.
        eventListener = new PollingEventListener();
    }

    public void showConnectivityWarningUsingHandler() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(KickItOutApplication.this.getContext(), R.string.connection_alert, Toast.LENGTH_SHORT).show();
            }
        });
    }


    public void vibrate() {
        // Vibration before a match defaults to on; the hasVibrator check skips devices without a
        // vibration motor.
        if (getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getBoolean("VIBRATE_BEFORE_MATCH", true)) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator.hasVibrator()) {
                vibrator.vibrate(BEFORE_MATCH_VIBRATE_MS);
            }
        }
    }

    public boolean withSound() {
        // Same key and default as playSound, so both agree on whether sound is enabled.
        return getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getBoolean("SOUND", false);
    }

    public void displayStatusBarNotification(Class<?> destinationActivity, int icon, String contentText, String command, int notifyId, int sound, long date) {
        // The date ends up as the notification's shown time through setWhen, so callers without a
        // timestamp pass 0.
        if (date == 0) {
            date = System.currentTimeMillis();
        }

        // Builds the extender and the notification, then posts it under notifyId.
        NotificationCompat.WearableExtender wext = new NotificationCompat.WearableExtender().setContentIcon(icon).setHintHideIcon(true).setBackground(getWearablebackground());
        Log.i(KickItOutApplication.LOG_TAG, "creating notification...");
        // The title is always the notification_title string; only icon, text, time and tap target
        // vary per call, and the wearable background is loaded once and cached in
        // wearableBackground.
        NotificationCompat.Builder b = new NotificationCompat.Builder(this).setSmallIcon(icon).setContentTitle(getText(R.string.notification_title)).setContentText(contentText).setWhen(date).extend(wext).setContentIntent(makeStatusBarIntent(destinationActivity, notifyId, command));

        // A custom sound is attached only for a positive resource id with sound enabled, addressed
        // as an android.resource URI of this package plus the id, e.g. id 123 ends in "/123";
        // posting under an id already in use replaces that notification.
        if (sound > 0 && withSound()) b.setSound(Uri.parse("android.resource://de.elvevio.android.kickitout/" + sound));
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(notifyId, b.build());
    }

    public boolean hasWearable() {
        // Always false.
        return false;
    }
}
