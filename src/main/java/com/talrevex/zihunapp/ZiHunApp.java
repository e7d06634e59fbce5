/*
 * Hosts the native game library in a NativeActivity and builds a set of helper objects: fonts,
 * Facebook friends, in-app billing, HTTP, keyboard, notifications, web view dialogs, connectivity,
 * email and ads. onCreate creates them all, sends the language and country to native code, and
 * starts loading a bottom banner. The lifecycle overrides forward pause, resume, destroy, saved
 * state and activity results to the helpers that need them. The Back key is replaced by an exit
 * confirmation.
 */
package com.talrevex.zihunapp;

import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.talrevex.common.EmailSenderProxy;
import com.talrevex.common.FBFriendFetcherProxy;
import com.talrevex.common.HTTPRequestProxy;
import com.talrevex.common.IAPManagerProxy;
import com.talrevex.common.InternetStateProxy;
import com.talrevex.common.ShapeFontAndroid;
import com.talrevex.common.SoftKeyboardProxy;
import com.talrevex.common.WebViewDialogProxy;

public class ZiHunApp extends NativeActivity
{
    private AdMob mAdMob;
    private ShapeFontAndroid mDefaultShapeFont;
    public FBFriendFetcherProxy mFBFriendFetcher;
    private IAPManagerProxy mIAPManager;
    private HTTPRequestProxy mHttpRequestProxy;
    private SoftKeyboardProxy mSoftKeyboard;
    private AppNotifProxy mAppNotifProxy;
    private WebViewDialogProxy mWebViewDialogProxy;
    private InternetStateProxy mInternetStateProxy;
    private EmailSenderProxy mEmailSenderProxy;

    // *************************************************
    //                  Life cycle
    // *************************************************
    static
    {
        // Loads the library when the class loads, so native methods such as JNISetLocale and the
        // JNIInit calls in AdMob and AppNotifProxy can bind before onCreate runs.
        System.loadLibrary("ZiHunApp");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        mDefaultShapeFont = new ShapeFontAndroid(this);
        mFBFriendFetcher = new FBFriendFetcherProxy(this, savedInstanceState);
        // Built here without init; onResume rebuilds and initialises it whenever its mHelper is
        // null.
        mIAPManager = new IAPManagerProxy(this, getString(R.string.iabPublicKey));
        mHttpRequestProxy = new HTTPRequestProxy();
        mSoftKeyboard = new SoftKeyboardProxy(this);
        mAppNotifProxy = new AppNotifProxy(this);
        mWebViewDialogProxy = new WebViewDialogProxy(this, getString(R.string.webview_loading), getResources().getDrawable(R.drawable.webdialog_close));
        mInternetStateProxy = new InternetStateProxy(this);
        mEmailSenderProxy = new EmailSenderProxy(this);

        String language = getResources().getConfiguration().locale.getLanguage();
        // Country comes from the SIM, then the network, then the locale; see getUserCountry.
        String region = getUserCountry();
        // Locale reaches native code before the banner is created.
        JNISetLocale(language, region);
        
        // The interstitial id is empty, so this object only ever creates the banner; createBanner
        // starts loading it but does not show it.
        mAdMob = new AdMob(this, getString(R.string.adViewId), "");
        mAdMob.createBanner();
    }

    // *************************************************
    //                  Locale Fetcher
    // *************************************************
    public String getUserCountry()
    {
        try
        {
            // Any exception from the telephony calls falls through to the locale country below.
            final TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            // Accepts only a two-letter code: a SIM reporting "us" returns "us", while an empty
            // string moves on to the network check.
            if (simCountry != null && simCountry.length() == 2)
            { // SIM country code is available
                return simCountry;
            }
            else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA)
            { // device is not CDMA
                // The network country is consulted only on non-CDMA phones; a CDMA phone with no
                // usable SIM country goes straight to the locale.
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2)
                { // network country code is available
                    return networkCountry;
                }
            }
        }
        catch (Exception e) {}

        // Last resort; this is an empty string if the locale has no country.
        return getResources().getConfiguration().locale.getCountry();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(mIAPManager != null) mIAPManager.deinit();
        if(mSoftKeyboard != null) mSoftKeyboard.onDestroy();
        mAdMob.onDestroy();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Recreates and initialises the billing helper whenever its mHelper is null; the old proxy
        // is simply replaced.
        if(mIAPManager.mHelper == null)
        {
            mIAPManager = new IAPManagerProxy(this, getString(R.string.iabPublicKey));
            mIAPManager.init();
        }
        // Incoming URL handling runs before the fetcher's resume hook.
        if(mFBFriendFetcher != null) mFBFriendFetcher.handleIncomingURL();
        if(mFBFriendFetcher != null) mFBFriendFetcher.onActivityResume();
        mAdMob.onResume();
    }

    @Override
    public void onPause()
    {
        // Ads and Facebook pause before super.onPause, the reverse of onResume, where super runs
        // first.
        mAdMob.onPause();
        if(mFBFriendFetcher != null) mFBFriendFetcher.onActivityPause();
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result)
    {
        super.onActivityResult(requestCode, resultCode, result);
        if(mFBFriendFetcher != null) mFBFriendFetcher.onActivityResult(requestCode, resultCode, result);
        // Results are also offered to the billing helper when it exists.
        if(mIAPManager.mHelper != null) mIAPManager.mHelper.handleActivityResult(requestCode, resultCode, result);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Lets the Facebook helper save state that onCreate later hands back to it through
        // savedInstanceState.
        if(mFBFriendFetcher != null) mFBFriendFetcher.onSaveInstanceState(outState);
    }

    // *************************************************
    //               BACK Key Handling
    // *************************************************
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // The window's views get the key first; only keys they leave unhandled reach the Back
        // check.
        if (getWindow().superDispatchKeyEvent(event))
        {
            return true;
        }

        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // Reacting only to the down event gives one dialog per press; the matching up event falls
        // through to return false.
        if(action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK)
        {
        	new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setMessage(R.string.exitgame)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Yes closes the activity; No just dismisses the dialog.
                        finish();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
            // Consuming Back stops the default behaviour from closing the activity without
            // confirmation.
            return true;
        }

        // Other unhandled keys are reported as not consumed.
        return false;
    }

    // *************************************************
    //                     JNI
    // *************************************************
    private native void JNISetLocale(String language, String country);
    private native void JNISetTestServer(String server);
}
