/*
 * Stores the activity and public key, then registers itself with native code. init() builds the
 * billing helper from them and starts its setup, only logging the result; deinit() disposes of the
 * helper and clears mHelper.
 */
package com.talrevex.common;

import android.app.Activity;
import android.util.Log;

import com.android.vending.billing.IabHelper;

/**
 * Java side of in-app purchases for native code. The billing helper lives in mHelper between
 * init() and deinit().
 */
public class IAPManagerProxy {

    private static final String LOG_TAG = "IAPManager";
    private Activity mActivity;
    private String mPublicKey;
    public IabHelper mHelper;

    public IAPManagerProxy(Activity activity, String publicKey) {
        mActivity = activity;
        mPublicKey = publicKey;

        JNIInit();
    }

    public void init() {
        mHelper = new IabHelper(mActivity, mPublicKey);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabHelper.IabResult result) {
                Log.d(LOG_TAG, "Setup finished: " + result);
            }
        });
    }

    public void deinit() {
        if (mHelper != null)
            mHelper.dispose();
        // Cleared even when it was already null, so calling deinit() twice, or before init(), does
        // nothing.
        mHelper = null;
    }

    private native void JNIInit();
}
