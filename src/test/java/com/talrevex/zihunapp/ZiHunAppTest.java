/*
 * Drives ZiHunApp through Robolectric's activity lifecycle and checks three behaviours: which
 * country code the app reports, the exit dialog opened by the back key, and how long the purchase
 * helper lives. Output recorded by the NativeOutput rule is checked as text, for example the
 * locale line written during setup. Telephony codes are changed on Robolectric's shadow
 * TelephonyManager between calls, and dialogs are found through ShadowDialog. Dialog button clicks
 * only take effect once the main looper has been idled.
 */
package com.talrevex.zihunapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;

import com.android.vending.billing.IabHelper;
import com.talrevex.common.IAPManagerProxy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class ZiHunAppTest
{
    @Rule
    public NativeOutput mNative = new NativeOutput();

    @Test
    public void countryIsSimThenNetworkUnlessCdmaThenLocale()
    {
        // The activity's lifecycle does not run until setup, so the shadow's codes can be set
        // before it.
        ActivityController<ZiHunApp> controller = Robolectric.buildActivity(ZiHunApp.class);
        ZiHunApp app = controller.get();
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        telephony.setSimCountryIso("fr");
        telephony.setNetworkCountryIso("de");
        controller.setup();
        // Setup passes the SIM's code, fr, not the network's de, together with the language en.
        mNative.assertLine("ZiHunApp.JNISetLocale(en, fr)");

        telephony.setSimCountryIso("fra");
        // With the SIM code now fra, the network's de is the answer instead.
        assertEquals("de", app.getUserCountry());
        telephony.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        // On a CDMA phone the network code is not used either, so the answer is the locale's
        // country: US under Robolectric's default locale.
        assertEquals("US", app.getUserCountry());
        telephony.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        telephony.setNetworkCountryIso("deu");
        // Back on GSM, the network code deu is not taken either, so the answer stays US.
        assertEquals("US", app.getUserCountry());
    }

    @Test
    public void backOpensExitDialogWhoseYesFinishesAndNoKeeps()
    {
        ZiHunApp app = Robolectric.buildActivity(ZiHunApp.class).setup().get();
        // A key other than back is not consumed and opens no dialog.
        assertFalse(app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertNull(ShadowDialog.getLatestDialog());

        assertTrue(app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.exitgame), shadowOf(dialog).getMessage());
        assertEquals(R.style.Theme_AppCompat_Light_Dialog_Alert, ((ContextThemeWrapper) dialog.getContext()).getThemeResId());
        assertEquals(app.getString(R.string.no), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // AlertDialog posts the listener call and the dismiss as messages, so the main looper must
        // be idled before either is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(app.isFinishing());

        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.yes), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.isFinishing());
    }

    @Test
    public void purchaseHelperIsSetUpOnResumeAnswersUnpaidAndIsDisposedOnDestroy()
    {
        ActivityController<ZiHunApp> controller = Robolectric.buildActivity(ZiHunApp.class).setup();
        // The manager is in a private field, so it is read by reflection.
        IAPManagerProxy purchases = getField(controller.get(), "mIAPManager");
        IabHelper helper = purchases.mHelper;
        assertNotNull(helper);
        // The logged result starts with the billing helper's message, followed by its response
        // code.
        assertTrue(ShadowLog.getLogsForTag("IAPManager").get(0).msg.startsWith("Setup finished: Setup successful."));

        mNative.clear();
        // The helper here does not claim this result, so nothing may reach the native output.
        shadowOf(controller.get()).callOnActivityResult(10001, Activity.RESULT_OK, new Intent());
        assertEquals("", mNative.text());

        // Pausing and resuming keeps both the manager and its helper instance.
        controller.pause().resume();
        assertSame(purchases, getField(controller.get(), "mIAPManager"));
        assertSame(helper, purchases.mHelper);
        controller.pause().stop().destroy();
        assertNull(purchases.mHelper);
    }
}
