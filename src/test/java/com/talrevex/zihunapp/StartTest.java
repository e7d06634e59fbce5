/*
 * Builds the activity once and checks that its window is shown and that the locale reaches native
 * code as language and country. It also checks that each listed proxy registered itself with
 * native code during startup.
 */
package com.talrevex.zihunapp;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Rule
    public NativeOutput mNative = new NativeOutput();

    @Test
    public void startBuildsEveryProxyAndSetsTheLocale()
    {
        ZiHunApp app = Robolectric.buildActivity(ZiHunApp.class).setup().get();

        assertTrue(app.getWindow().getDecorView().isShown());
        mNative.assertLine("ZiHunApp.JNISetLocale(en, US)");
        // Order is not checked; each line only has to appear somewhere in the output.
        for (String proxy : new String[] { "ShapeFontAndroid", "FBFriendFetcherProxy", "IAPManagerProxy",
                "HTTPRequestProxy", "SoftKeyboardProxy", "AppNotifProxy", "WebViewDialogProxy",
                "InternetStateProxy", "EmailSenderProxy", "AdMob" })
        {
            mNative.assertLine(proxy + ".JNIInit()");
        }
    }
}
