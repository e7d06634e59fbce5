/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): a banner view. It has
 * no ad to draw; a load answers through the listener as AdRequest describes.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    private static final String LOG_TAG = "Ads";
    private String mAdUnitId;
    private AdSize mAdSize;
    private AdListener mAdListener;
    private boolean mDestroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.load(getContext(), new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mAdListener != null)
                    mAdListener.onAdLoaded();
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mAdListener != null)
                    mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
            }
        });
    }

    public void pause() {
        Log.d(LOG_TAG, "AdView paused: " + mAdUnitId);
    }

    public void resume() {
        Log.d(LOG_TAG, "AdView resumed: " + mAdUnitId);
    }

    /** A destroyed view gives no more answers. */
    public void destroy() {
        mDestroyed = true;
        Log.d(LOG_TAG, "AdView destroyed: " + mAdUnitId);
    }
}
