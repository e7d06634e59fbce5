/*
 * Host stand-in for android.app.NativeActivity.onCreate, which Robolectric can't run (it casts the
 * class loader to BaseDexClassLoader). As NativeActivity does, it loads the library named by the
 * activity's android.app.lib_name meta-data, then runs Activity.onCreate.
 */
package com.talrevex.zihunapp;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {

    @Implementation
    protected void onCreate(Bundle savedInstanceState) throws PackageManager.NameNotFoundException {
        ActivityInfo info = realActivity.getPackageManager()
            .getActivityInfo(realActivity.getComponentName(), PackageManager.GET_META_DATA);
        System.loadLibrary(info.metaData.getString(NativeActivity.META_DATA_LIB_NAME));
        reflector(ActivityReflector.class, realActivity).onCreate(savedInstanceState);
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onCreate(Bundle savedInstanceState);
    }
}
