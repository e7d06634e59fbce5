/*
 * Lets callers post, schedule and cancel notifications and read device details. Each notification
 * call builds the title from the app name and delegates to AlarmReceiver, using the stored
 * activity as context; JNIInit runs once the activity is stored.
 */
package com.talrevex.zihunapp;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.util.Calendar;

public class AppNotifProxy
{
    private Activity mActivity;

    public AppNotifProxy(Activity activity)
    {
        mActivity = activity;
        JNIInit();
    }

    public void show(int noti_id, String text)
    {
        String title = mActivity.getString(R.string.app_name);
        // Same ticker format that scheduleNotification builds, so immediate and scheduled
        // notifications look alike.
        String ticker = title+": "+text;
        AlarmReceiver.showNotification(mActivity, noti_id, title, text, ticker);
    }

    public void schedule(int noti_id, String text, int year, int month, int day, int hour, int minute, int second)
    {
        Calendar cal = Calendar.getInstance();
        // Month is passed to Calendar unchanged, so it is zero-based (0 = January). Time is in the
        // default zone, on the whole second.
        cal.set(year, month, day, hour, minute, second);
        // Clears the milliseconds left over from the current time that getInstance filled in.
        cal.set(Calendar.MILLISECOND, 0);
        AlarmReceiver.scheduleNotification(mActivity, noti_id, text, cal);
    }

    public void cancel(int noti_id)
    {
        AlarmReceiver.cancelNotification(mActivity, noti_id);
    }

    // *************************************************
    //                    Device Info
    // *************************************************
    public String getDeviceName()
    {
        return Build.MODEL;
    }

    public String getOSVersion()
    {
        // The os.version system property, not the Android release from Build.VERSION.
        return System.getProperty("os.version");
    }

    public String getDeviceToken()
    {
        // Prefers ANDROID_ID and falls back to the Wi-Fi MAC address only when it is null; either
        // value is printed to standard output.
        String android_id = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if(android_id == null)
        {
            final WifiManager wifiManager = (WifiManager)mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            final String macAddress = wifiInfo.getMacAddress();
            System.out.println("MAC address="+macAddress);
            return macAddress;
        }
        else
        {
            System.out.println("AndroidId="+android_id);
            return android_id;
        }
    }

    // *************************************************
    //                     JNI
    // *************************************************
    private native void JNIInit();
}
