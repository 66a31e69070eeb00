/*
 * Broadcast receiver that restores or removes the auto wallpaper-change alarm from saved
 * preferences. When the stored flag is "true" and the broadcast is BOOT_COMPLETED, it maps the
 * stored interval label to minutes and schedules the alarm. For any other non-empty flag value it
 * cancels the alarm, whatever the broadcast action.
 */
package com.zenronix.ultra4kwallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenronix.ultra4kwallpaper.AlarmManager.AppAlarmManager;
import com.zenronix.ultra4kwallpaper.Common.SharedPreferenceManager;

public class AutoStart extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        SharedPreferenceManager sharedPreferenceManager = SharedPreferenceManager.getInstance(context);
        String str_enable_disable = sharedPreferenceManager.getValueFromPref(SharedPreferenceManager.KEY_ENABLE_DISABLE);
        // An empty or never-written flag leaves the alarm state untouched.
        if (!TextUtils.isEmpty(str_enable_disable)) {
            if (str_enable_disable.equals("true") || str_enable_disable.equals(true)) {
                // With the flag set to "true", only the boot broadcast reschedules; any other
                // action does nothing.
                if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
                    String str_interval = sharedPreferenceManager.getValueFromPref(SharedPreferenceManager.KEY_INTERVAL);
                    // An empty label keeps 5 minutes, and any non-empty label not listed maps to
                    // 720, matching the chain in Activity_Auto_Wallpaper_Changer.
                    int minutes = 5;
                    if (!TextUtils.isEmpty(str_interval)) {
                        if (str_interval.equals("5 Minutes")) {
                            minutes = 5;
                        } else if (str_interval.equals("10 Minutes")) {
                            minutes = 10;
                        } else if (str_interval.equals("15 Minutes")) {
                            minutes = 15;
                        } else if (str_interval.equals("30 Minutes")) {
                            minutes = 30;
                        } else if (str_interval.equals("1 Hours")) {
                            minutes = 60;
                        } else if (str_interval.equals("2 Hours")) {
                            minutes = 120;
                        } else if (str_interval.equals("6 Hours")) {
                            minutes = 6 * 60;
                        } else {
                            minutes = 12 * 60;
                        }
                    }
                    AppAlarmManager.setAlarmForAutoChanger(context, minutes);

                }
            }else {
                // This literal must match
                // Activity_Auto_Wallpaper_Changer.ACTION_APP_ALARM_NOTIFICATION, or the cancel
                // will not find the alarm.
                AppAlarmManager.removeAlarm(context, "com.app.4khdwallpaper.ALARM_AUTO_CHANGER");
            }
        }
    }
}
