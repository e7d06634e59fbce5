/*
 * Stand-in for the Google Play billing helper: Play's billing service can't be had here. It
 * answers unpaid: setup succeeds, no purchase is ever made, and no activity result is a purchase.
 */
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;

public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public static class IabResult {
        private final int mResponse;
        private final String mMessage;

        IabResult(int response, String message) {
            mResponse = response;
            mMessage = message;
        }

        @Override
        public String toString() {
            return mMessage + " (response " + mResponse + ")";
        }
    }

    private final Context mContext;
    private final String mPublicKey;

    public IabHelper(Context context, String publicKey) {
        mContext = context.getApplicationContext();
        mPublicKey = publicKey;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    /** No result is a purchase here, so none is handled. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
