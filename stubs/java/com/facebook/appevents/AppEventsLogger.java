/*
 * Stand-in for the Facebook SDK (a sign-in service whose servers can't be reached here).
 * App activation events go to the log, as analytics.
 */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    private static final String LOG_TAG = "AppEventsLogger";

    public static void activateApp(Context context) {
        Log.i(LOG_TAG, "activateApp: " + context.getPackageName());
    }

    public static void deactivateApp(Context context) {
        Log.i(LOG_TAG, "deactivateApp: " + context.getPackageName());
    }
}
