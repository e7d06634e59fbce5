/*
 * Drives the app's AdMob object inside a Robolectric activity and reads its private fields by
 * reflection. The tests check the banner dialog's default placement, showing, moving and hiding
 * it, and how it reacts to pause, resume and destroy. They also check a banner load that fails
 * without a network, and interstitials that start their show activity only when allowed. Each call
 * that posts work is followed by idle() before anything is asserted.
 */
package com.talrevex.zihunapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdMobTest
{
    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * With no active network, ad loads fail in the tests that call this.
     */
    private static void disconnect(ZiHunApp app)
    {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    @Test
    public void bannerSitsFullWidthAtTheBottomShowsMovesAndFollowsTheActivity()
    {
        ActivityController<ZiHunApp> controller = Robolectric.buildActivity(ZiHunApp.class).setup();
        AdMob adMob = getField(controller.get(), "mAdMob");
        Dialog banner = getField(adMob, "mDialog");
        WindowManager.LayoutParams params = banner.getWindow().getAttributes();
        DisplayMetrics metrics = new DisplayMetrics();
        controller.get().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
        assertEquals(metrics.widthPixels, params.width);
        // Height is the width scaled by 50/320 and rounded up: a screen 720 pixels wide gives
        // 112.5, so 113.
        assertEquals((int) Math.ceil(metrics.widthPixels * 50 / 320.0), params.height);

        adMob.displayBanner(true);
        idle();
        assertTrue(banner.isShowing());
        // Moving the banner switches gravity to top-left, so x and y become offsets from that
        // corner.
        assertTrue(adMob.setBannerPosition(12, 34));
        params = banner.getWindow().getAttributes();
        assertEquals(Gravity.TOP | Gravity.LEFT, params.gravity);
        assertEquals(12, params.x);
        assertEquals(34, params.y);

        ShadowLog.clear();
        controller.pause().resume();
        // Clearing first keeps setup's logs out of the count; a pause plus a resume must add
        // exactly two lines under the Ads tag.
        assertEquals(2, ShadowLog.getLogsForTag("Ads").size());
        adMob.displayBanner(false);
        idle();
        assertFalse(banner.isShowing());

        controller.pause().stop().destroy();
        assertNull(getField(adMob, "mDialog"));
        // A fresh AdMob is expected to report false here, as it has no banner to move.
        assertFalse(new AdMob(controller.get(), "", "").setBannerPosition(0, 0));
    }

    @Test
    public void failedLoadHidesTheBanner()
    {
        ZiHunApp app = Robolectric.buildActivity(ZiHunApp.class).setup().get();
        AdMob adMob = getField(app, "mAdMob");
        // createBanner is called with no network, so its load fails and the banner stays hidden
        // despite the display request.
        disconnect(app);
        adMob.createBanner();
        adMob.displayBanner(true);
        idle();
        assertFalse(((Dialog) getField(adMob, "mDialog")).isShowing());
    }

    @Test
    public void interstitialShowsOnlyOnceLoadedAndNotWithTheAppsEmptyId()
    {
        ZiHunApp app = Robolectric.buildActivity(ZiHunApp.class).setup().get();
        AdMob appAdMob = getField(app, "mAdMob");
        Dialog banner = getField(appAdMob, "mDialog");
        appAdMob.createInterstitial(true);
        idle();
        // The app's own interstitial id is empty, so nothing starts and the banner dialog stays
        // the same object.
        assertSame(banner, getField(appAdMob, "mDialog"));
        assertNull(shadowOf(app).getNextStartedActivity());

        AdMob adMob = new AdMob(app, "", "interstitial-1");
        adMob.createInterstitial(true);
        idle();
        assertEquals("interstitial-1", shadowOf(app).getNextStartedActivity().getStringExtra(InterstitialAd.EXTRA_AD_UNIT_ID));

        adMob.createInterstitial(false);
        idle();
        // With false the ad only loads; the show action starts only when displayInterstitial() is
        // called.
        assertNull(shadowOf(app).getNextStartedActivity());
        adMob.displayInterstitial();
        idle();
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(InterstitialAd.ACTION_SHOW, shown.getAction());

        // This load fails offline, so the display request that follows starts nothing.
        disconnect(app);
        adMob.createInterstitial(false);
        adMob.displayInterstitial();
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
