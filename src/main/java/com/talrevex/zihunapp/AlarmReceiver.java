/*
 * Schedules, shows and cancels local notifications. scheduleNotification sets an AlarmManager
 * alarm whose broadcast comes back to this receiver with the text, title, ticker and id as extras.
 * onReceive turns those into a notification through showNotification, which AppNotifProxy also
 * calls directly for immediate ones. The notification id doubles as the alarm's request code, so
 * each id has at most one pending alarm and one visible notification.
 */
package com.talrevex.zihunapp;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            Bundle bundle = intent.getExtras();
            // A missing extra makes toString throw; the catch below swallows it and no
            // notification is shown.
            String text = bundle.get("text").toString();
            String title = bundle.get("title").toString();
            String ticker = bundle.get("ticker").toString();
            int noti_id = bundle.getInt("id");
            showNotification(context, noti_id, title, text, ticker);
        }
        catch(Exception e)
        {
            
        }
    }

    public static void showNotification(Context context, int noti_id, String title, String text, String ticker)
    {
        Intent arriveIntent = new Intent(context, ZiHunApp.class);
        // Tapping the notification opens the main activity; request code 0 is shared by every
        // notification.
        PendingIntent arrivePendingIntent = PendingIntent.getActivity(context, 0, arriveIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder nb = new NotificationCompat.Builder(context);
        Notification notification = nb.setContentTitle(title)
            .setContentText(text)
            .setContentIntent(arrivePendingIntent)
            .setSmallIcon(R.drawable.ic_launcher)
            .setTicker(ticker)
            .setWhen(System.currentTimeMillis())
            .build();
        // Removed from the tray once tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.number = 1;
        NotificationManager notificationMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id already on screen replaces that notification.
        notificationMgr.notify(noti_id, notification);
    }

    public static void scheduleNotification(Context context, int noti_id, String text, Calendar cal)
    {
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.putExtra("text", text);
        alarmIntent.putExtra("title", context.getString(R.string.app_name));
        alarmIntent.putExtra("ticker", context.getString(R.string.app_name)+": "+text);
        alarmIntent.putExtra("id", noti_id);
        // Using noti_id as the request code keeps alarms for different ids apart; scheduling the
        // same id again overwrites the extras, and the new alarm replaces the earlier one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, noti_id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Wall-clock time that wakes the device; a time already in the past fires right away.
        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
    }

    public static void cancelNotification(Context context, int noti_id)
    {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Extras are ignored when PendingIntents are matched, so the component plus noti_id finds
        // the scheduled alarm. A notification already showing is not removed.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, noti_id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
}
