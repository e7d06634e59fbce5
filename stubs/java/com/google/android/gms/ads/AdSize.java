/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): the banner size.
 */
package com.google.android.gms.ads;

public final class AdSize {

    /** The full width of the screen; the app sizes the banner's window itself. */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
