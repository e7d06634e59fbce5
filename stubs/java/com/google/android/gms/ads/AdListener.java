/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): the listener that a
 * load answers on the main thread.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
