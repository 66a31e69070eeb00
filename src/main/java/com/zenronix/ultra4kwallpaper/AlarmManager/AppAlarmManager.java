package com.zenronix.ultra4kwallpaper.AlarmManager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zenronix.ultra4kwallpaper.Activity.Activity_Auto_Wallpaper_Changer;

/**
 * Arms and cancels the repeating alarm of the auto wallpaper changer.
 */
public class AppAlarmManager {

    /**
     * Fires AutoChangerReceiver every given number of minutes, the first time one interval from
     * now. An alarm armed before is replaced.
     */
    public static void setAlarmForAutoChanger(Context context, int minutes) {
        long interval = minutes * 60 * 1000L;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval,
                pendingIntent(context, Activity_Auto_Wallpaper_Changer.ACTION_APP_ALARM_NOTIFICATION));
    }

    public static void removeAlarm(Context context, String action) {
        PendingIntent pendingIntent = pendingIntent(context, action);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
        pendingIntent.cancel();
    }

    private static PendingIntent pendingIntent(Context context, String action) {
        Intent intent = new Intent(context, AutoChangerReceiver.class).setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
