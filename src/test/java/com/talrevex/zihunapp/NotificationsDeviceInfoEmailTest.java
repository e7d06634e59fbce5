/*
 * Checks the app's notification proxy, alarm receiver and email proxy in a Robolectric activity.
 * It covers a posted notification's texts and the screen it opens, and an alarm that posts its
 * notification when fired and is removed on cancel. It also covers a broadcast missing extras, the
 * device name, OS version and device token, and the email chooser whose body gains device lines.
 */
package com.talrevex.zihunapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.talrevex.common.EmailSenderProxy;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class NotificationsDeviceInfoEmailTest
{
    private ZiHunApp mApp;
    private AppNotifProxy mProxy;
    private ShadowNotificationManager mNotifications;

    @Before
    public void start()
    {
        mApp = Robolectric.buildActivity(ZiHunApp.class).setup().get();
        mProxy = getField(mApp, "mAppNotifProxy");
        // Robolectric's notification manager shadow keeps posted notifications by id so they can
        // be looked up.
        mNotifications = shadowOf(mApp.getSystemService(NotificationManager.class));
    }

    @Test
    public void showPostsNotificationThatOpensTheGame()
    {
        mProxy.show(5, "Come back");

        Notification notification = mNotifications.getNotification(5);
        assertEquals("ZiHunApp", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The ticker is the app name, a colon and a space, then the text.
        assertEquals("ZiHunApp: Come back", notification.tickerText.toString());
        // Masking checks only the auto-cancel bit, since other flags may be set as well.
        assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags & Notification.FLAG_AUTO_CANCEL);
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        // Tapping the notification is expected to open the game activity.
        assertEquals(ZiHunApp.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void scheduledAlarmPostsAtTheGivenTimeUntilCancelled() throws Exception
    {
        ShadowAlarmManager alarms = shadowOf(mApp.getSystemService(AlarmManager.class));
        // The arguments after id and text are year, month counted from zero as Calendar does, day,
        // hour, minute and second.
        mProxy.schedule(7, "Your energy is full", 2030, 0, 15, 10, 30, 5);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar expected = Calendar.getInstance();
        // clear() drops the current time, milliseconds included, so only the fields set below
        // count.
        expected.clear();
        expected.set(2030, Calendar.JANUARY, 15, 10, 30, 5);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(expected.getTimeInMillis(), alarm.getTriggerAtMs());
        // Sending the pending intent and then idling delivers the broadcast that posts the
        // notification under the same id.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ZiHunApp: Your energy is full", mNotifications.getNotification(7).tickerText.toString());

        mProxy.cancel(7);
        // Cancelling with the same id is expected to remove the alarm.
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void broadcastMissingAnExtraPostsNothing()
    {
        // The intent carries only title, text and id, and the test expects the receiver to post
        // nothing without the rest.
        new AlarmReceiver().onReceive(mApp, new Intent().putExtra("title", "t").putExtra("text", "x").putExtra("id", 9));
        assertEquals(0, mNotifications.getAllNotifications().size());
    }

    @Test
    public void deviceInfoAndTokenFromAndroidIdElseWifiMac()
    {
        assertEquals(Build.MODEL, mProxy.getDeviceName());
        assertEquals(System.getProperty("os.version"), mProxy.getOSVersion());
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // A set ANDROID_ID is expected to be returned as the device token.
        assertEquals("a1b2c3", mProxy.getDeviceToken());

        // With ANDROID_ID null, the token is expected to fall back to the Wi-Fi MAC address.
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("0a:1b:2c:3d:4e:5f");
        shadowOf(mApp.getApplicationContext().getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        assertEquals("0a:1b:2c:3d:4e:5f", mProxy.getDeviceToken());
    }

    @Test
    public void emailOpensChooserForMessageWithDeviceLines()
    {
        EmailSenderProxy email = getField(mApp, "mEmailSenderProxy");
        email.launch(new String[] { "help@example.com" }, "Bug", "It froze.");

        Intent chooser = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("message/rfc822", send.getType());
        assertArrayEquals(new String[] { "help@example.com" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Bug", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is the message followed by newline-separated key:value lines for OS version,
        // API level, device and model.
        assertEquals("It froze.\nos-version:" + System.getProperty("os.version") + "\napi-level:" + Build.VERSION.SDK
                + "\ndevice:" + Build.DEVICE + "\nmodel-name:" + Build.MODEL, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
