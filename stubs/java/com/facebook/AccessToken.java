/*
 * Stand-in for the Facebook SDK (a sign-in service whose servers can't be reached here).
 * The current token is kept in the app's SharedPreferences, so it outlives the activity.
 */
package com.facebook;

import android.content.SharedPreferences;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

    private static final String PREFERENCES = "com.facebook.AccessToken";
    private final String mToken;
    private final Set<String> mPermissions;

    public AccessToken(String token, Collection<String> permissions) {
        mToken = token;
        mPermissions = new HashSet<String>(permissions);
    }

    public String getToken() {
        return mToken;
    }

    public Set<String> getPermissions() {
        return mPermissions;
    }

    /**
     * A stored token never expires here, unlike the SDK's tokens, which carry an expiry date.
     */
    public static AccessToken getCurrentAccessToken() {
        SharedPreferences preferences = preferences();
        String token = preferences.getString("token", null);
        if (token == null)
            return null;
        return new AccessToken(token, preferences.getStringSet("permissions", new HashSet<String>()));
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        SharedPreferences.Editor editor = preferences().edit().clear();
        if (accessToken != null)
            editor.putString("token", accessToken.mToken).putStringSet("permissions", accessToken.mPermissions);
        editor.apply();
    }

    private static SharedPreferences preferences() {
        return FacebookSdk.getApplicationContext().getSharedPreferences(PREFERENCES, 0);
    }
}
