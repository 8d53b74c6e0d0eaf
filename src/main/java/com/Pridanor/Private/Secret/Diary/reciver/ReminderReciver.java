/*
 * Schedules and delivers a daily diary reminder. scheduleReminder reads the stored hour and minute
 * from the default shared preferences. It then sets a repeating wake-up alarm that broadcasts the
 * REMINDER action back to this receiver. onReceive answers that action by posting a notification
 * that opens MainActivity. On boot completion it schedules the alarm again when the "reminder"
 * preference is on, because AlarmManager alarms do not survive a reboot.
 */
package com.Pridanor.Private.Secret.Diary.reciver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.Pridanor.Private.Secret.Diary.R;
import com.Pridanor.Private.Secret.Diary.activites.MainActivity;

import java.util.Calendar;

public class ReminderReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("reminder",false))
                scheduleReminder(context);
        } else if (intent.getAction().equals("com.Pridanor.Private.Secret.Diary.REMINDER")) {
            showNotification(context);
        }
    }

    private void showNotification(Context context){
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.stat_notify_more)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setCategory(NotificationCompat.CATEGORY_EVENT)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(PendingIntent.getActivity(context,0,new Intent(context, MainActivity.class),0))
                .setContentText("Its time to write diary!")
                .setContentTitle("Hello Dear!")
                .build();
        // A fixed notification id means a new reminder replaces one still showing instead of
        // stacking beside it.
        notificationManager.notify(12,notification);
    }

    public static void scheduleReminder(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The two defaults mark a time that was never stored, so nothing is scheduled unless both
        // keys exist.
        int hour = preferences.getInt("hour", Integer.MIN_VALUE);
        int minute = preferences.getInt("minute", Integer.MAX_VALUE);
        if (hour != Integer.MIN_VALUE && minute != Integer.MAX_VALUE){
             Intent reminderIntent = new Intent(context, ReminderReciver.class);
             reminderIntent.setAction("com.Pridanor.Private.Secret.Diary.REMINDER");
             PendingIntent pendingIntent = PendingIntent.getBroadcast(context,0,reminderIntent, PendingIntent.FLAG_CANCEL_CURRENT);
             Calendar calendar = Calendar.getInstance();
             // Keeps today's date, or tomorrow's once that time has passed today, and the current
             // seconds; only the hour and minute are replaced.
             calendar.set(Calendar.HOUR_OF_DAY, hour);
             calendar.set(Calendar.MINUTE,minute);
             // Example: stored 20:15 and now 21:30, so the set time is already past and moves to
             // tomorrow at 20:15; at 19:00 it stays today.
             if (calendar.before(Calendar.getInstance()))
                 calendar.add(Calendar.DAY_OF_MONTH, 1);
             AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
             // FLAG_CANCEL_CURRENT above replaces any earlier PendingIntent for this broadcast,
             // and this cancel clears an alarm already set with a matching intent before the new
             // one goes in.
             alarmManager.cancel(pendingIntent);
             // RTC_WAKEUP follows wall-clock time and wakes the device; after the first time the
             // alarm repeats every 24 hours.
             alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }
}
