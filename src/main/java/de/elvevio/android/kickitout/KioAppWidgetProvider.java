/*
 * Keeps home screen widgets fresh by scheduling a repeating alarm that starts WidgetUpdateService
 * every five minutes, cancelling it when the last widget is removed, and also starting the service
 * directly on a custom update broadcast.
 */
package de.elvevio.android.kickitout;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

/**
 * Configures a repeating alarm that starts the widget update service.
 */

public class KioAppWidgetProvider extends AppWidgetProvider {
    private static final long UPDATE_INTERVAL_MS = 5 * 60 * 1000; // 5 Minutes
    /**
     * Kept per provider object; the system may create a new one per broadcast, so onDisabled can
     * find null and then rebuilds it to cancel the alarm.
     */
    private PendingIntent service = null;

    @Override
    public void onDisabled(Context context) {

        if (service == null) {
            // Request code and target match those used in onUpdate, so the rebuilt intent cancels
            // the same alarm.
            service = PendingIntent.getService(context, 0, new Intent(context, WidgetUpdateService.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        AlarmManager m = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        m.cancel(service);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("de.elvevio.android.kickitout.widget.update".equals(intent.getAction())) {
            context.startService(new Intent(context, WidgetUpdateService.class));
        }

        // The base class still dispatches the standard widget broadcasts to onUpdate and
        // onDisabled.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        AlarmManager m = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar cal = Calendar.getInstance();
        // The first trigger is moved to the start of the current hour, e.g. 14:37 becomes 14:00,
        // which is already past, so the alarm fires right away and then every five minutes.
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Intent i = new Intent(context, WidgetUpdateService.class);

        if (service == null) {
            Log.d(KickItOutApplication.LOG_TAG, "starting widget alarm service");
            service = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        // RTC does not wake a sleeping device; the alarm is delivered when the device next wakes.
        m.setRepeating(AlarmManager.RTC, cal.getTime().getTime(), UPDATE_INTERVAL_MS, service);
    }
}
