/*
 * Stand-in for the Facebook SDK (a sign-in service whose servers can't be reached here).
 * Sign-in starts the sign-in screen for a result: an intent with the permissions asked for. Its
 * result: RESULT_OK with the access_token extra makes that token current, with those permissions;
 * RESULT_CANCELED cancels; RESULT_OK without a token is an error.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    private static LoginManager sInstance;
    private List<String> mPermissions = new ArrayList<String>();

    public static synchronized LoginManager getInstance() {
        if (sInstance == null)
            sInstance = new LoginManager();
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(CallbackManager.LOGIN_REQUEST_CODE, new CallbackManager.ResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String token = data != null ? data.getStringExtra("access_token") : null;
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (token == null) {
                    callback.onError(new FacebookException("Login failed: no access token"));
                } else {
                    AccessToken accessToken = new AccessToken(token, mPermissions);
                    AccessToken.setCurrentAccessToken(accessToken);
                    callback.onSuccess(new LoginResult(accessToken));
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        mPermissions = new ArrayList<String>(permissions);
        Intent intent = new Intent(ACTION_LOGIN).putExtra("permissions", mPermissions.toArray(new String[0]));
        activity.startActivityForResult(intent, CallbackManager.LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
