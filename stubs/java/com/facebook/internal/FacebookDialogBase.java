/*
 * Stand-in for the Facebook SDK (a sign-in service whose servers can't be reached here).
 * A dialog starts its screen for a result. Its result: an error extra is an error, RESULT_OK a
 * success, anything else a cancel.
 */
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public abstract class FacebookDialogBase<RESULT> {

    protected final Activity mActivity;
    private final int mRequestCode;

    protected FacebookDialogBase(Activity activity, int requestCode) {
        mActivity = activity;
        mRequestCode = requestCode;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<RESULT> callback) {
        callbackManager.registerCallback(mRequestCode, new CallbackManager.ResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (data != null && data.hasExtra("error"))
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                else if (resultCode == Activity.RESULT_OK)
                    callback.onSuccess(toResult(data != null ? data : new Intent()));
                else
                    callback.onCancel();
            }
        });
    }

    protected void start(Intent intent) {
        mActivity.startActivityForResult(intent, mRequestCode);
    }

    protected abstract RESULT toResult(Intent data);
}
