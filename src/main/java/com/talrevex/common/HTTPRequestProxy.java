package com.talrevex.common;

/**
 * Java side of the native code's HTTP requests; it hands itself to native code when built.
 */
public class HTTPRequestProxy {

    public HTTPRequestProxy() {
        JNIInit();
    }

    private native void JNIInit();
}
