package com.talrevex.common;

import android.app.Activity;

/**
 * Java side of the native code's network state queries; it hands itself to native code when built.
 */
public class InternetStateProxy {

    private Activity mActivity;

    public InternetStateProxy(Activity activity) {
        mActivity = activity;

        JNIInit();
    }

    private native void JNIInit();
}
