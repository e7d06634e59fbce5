package com.talrevex.common;

import android.content.Context;

/**
 * Java side of the native code's default font; it hands itself to native code when built.
 */
public class ShapeFontAndroid {

    private Context mContext;

    public ShapeFontAndroid(Context context) {
        mContext = context;

        JNIInit();
    }

    private native void JNIInit();
}
