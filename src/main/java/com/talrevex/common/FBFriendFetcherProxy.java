/*
 * Connects native code to Facebook login, profile and friend queries, game requests, link sharing
 * and incoming request links. The constructor initialises the SDK and registers the login, share
 * and request-dialog callbacks on one CallbackManager, so the host activity must forward its
 * results through onActivityResult or none of them fire. Graph queries block through
 * executeBatchAndWait and report through JNI callbacks, passing nulls on failure. updateMe stores
 * the user id in mMeId, and notificationClear needs it, so request links handled before updateMe
 * succeeds are fetched but never cleared.
 */
package com.talrevex.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FBFriendFetcherProxy {

  private static final String LOG_TAG = "FBFriendFetcher";
  private Activity mActivity;
  /**
   * One manager for all three dialogs' callbacks; onActivityResult is its only feed.
   */
  private CallbackManager mCallbackManager;
  private ShareDialog mShareDialog;
  private GameRequestDialog mInviteDialog;
  /**
   * Bound to the looper of the thread that built this object; the request and share dialogs are
   * shown from there.
   */
  private Handler mHandler = new Handler();
  /**
   * Null until updateMe reads an id; notificationClear does nothing while it is null.
   */
  private String mMeId;

  public FBFriendFetcherProxy(Activity activity, Bundle savedInstanceState) {

    mActivity = activity;

    JNIInit();

    FacebookSdk.sdkInitialize(activity.getApplicationContext());

    mCallbackManager = CallbackManager.Factory.create();

    LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {

      @Override
      public void onSuccess(LoginResult result) {
        AccessToken acc = result.getAccessToken();
        // A success without a token reports nothing to native code.
        if (acc != null)
          JNIonLogin(acc.getToken());
      }

      @Override
      public void onCancel() {
        Log.d(LOG_TAG, "LoginResult.onCancel()");
        // Cancel is reported as a login with an empty token, not as a logout. The current token is
        // cleared so a later login() is not skipped.
        JNIonLogin("");
        AccessToken.setCurrentAccessToken(null);
      }

      @Override
      public void onError(FacebookException exception) {
        Log.d(LOG_TAG, "LoginResult.onError()  exception=" + exception.toString());
        // Errors are reported as a logout, and the token is likewise cleared so login() can retry.
        JNIonLogout();
        AccessToken.setCurrentAccessToken(null);
      }
    });

    mShareDialog = new ShareDialog(mActivity);
    mShareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
      @Override
      public void onSuccess(Sharer.Result result) {
        JNIonStoryPosted(true);
      }

      // A cancelled share sends nothing to native code.
      @Override
      public void onCancel() {
      }

      @Override
      public void onError(FacebookException exception) {
        Log.d(LOG_TAG, "ShareDialog.onError()  exception=" + exception.toString());
        JNIonStoryPosted(false);
      }
    });

    mInviteDialog = new GameRequestDialog(mActivity);
    mInviteDialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
      @Override
      public void onSuccess(GameRequestDialog.Result result) {
        List<String> recipients = result.getRequestRecipients();
        // No recipient list is passed on as null rather than as an empty array.
        if (recipients != null) {
          JNIonRequestSent(recipients.toArray(new String[recipients.size()]));
        } else {
          JNIonRequestSent(null);
        }
        Log.d(LOG_TAG, "GameRequestDialog.onSuccess(), requestId=" + result.getRequestId() + " recipient count=" + (recipients != null ? recipients.size() : 0));
      }

      @Override
      public void onCancel() {
        // Cancel reports nothing, unlike onError, which reports a null recipient list.
        Log.d(LOG_TAG, "GameRequestDialog.onCancel()");
      }

      @Override
      public void onError(FacebookException exception) {
        Log.d(LOG_TAG, "GameRequestDialog.onError()  exception=" + exception.toString());
        JNIonRequestSent(null);
      }
    });
  }

  public void onActivityResult(int requestCode, int responseCode, Intent intent) {
    // Forwards every result; each registered callback picks out its own request code.
    if (mCallbackManager != null)
      mCallbackManager.onActivityResult(requestCode, responseCode, intent);
  }

  /**
   * Keeps nothing, so nothing needs restoring.
   */
  public void onSaveInstanceState(Bundle bundle) {
  }

  /**
   * Paired with onActivityPause to bracket the foreground time for app event logging.
   */
  public void onActivityResume() {
    AppEventsLogger.activateApp(mActivity);
  }

  public void onActivityPause() {
    AppEventsLogger.deactivateApp(mActivity);
  }

  public void loginWithCachedToken() {
    Log.d(LOG_TAG, "loginWithCachedToken() called.");
    AccessToken accessToken = AccessToken.getCurrentAccessToken();
    // A cached token counts only if it carries the email permission. Otherwise nothing is
    // reported, and the caller must use login().
    if (accessToken != null && accessToken.getPermissions().contains("email"))
      JNIonLogin(accessToken.getToken());
  }

  public void updateMe() {

    AccessToken accessToken = AccessToken.getCurrentAccessToken();
    // Without a token, JNIonMeUpdate is never called, so native code gets no answer at all.
    if (accessToken == null) return;

    Bundle params = new Bundle();
    params.putString("fields", "name, email, picture, birthday, gender");
    // executeBatchAndWait blocks the calling thread until the request completes.
    GraphRequest.executeBatchAndWait(new GraphRequest(accessToken, "me", params, null, new GraphRequest.Callback() {
      public void onCompleted(GraphResponse response) {
        JSONObject obj = response.getJSONObject();
        FacebookRequestError error = response.getError();
        if (obj != null) {
          String id = null;
          String name = null;
          String email = null;
          String pictureUrl = null;
          String birthday = null;
          String gender = null;
          // Each optional field is read on its own, so a missing one leaves only itself null
          try {
            // id and name share one try: a missing id also leaves name null, while a missing name
            // keeps the id already read.
            id = obj.getString("id");
            name = obj.getString("name");
          } catch (JSONException e) {}
          try { email = obj.getString("email"); } catch (JSONException e) {}
          try { pictureUrl = obj.getJSONObject("picture").getJSONObject("data").getString("url"); } catch (JSONException e) {}
          try { birthday = obj.getString("birthday"); } catch (JSONException e) {}
          try { gender = obj.getString("gender"); } catch (JSONException e) {}
          Log.d(LOG_TAG, "updateMe: id=" + id + " name=" + name +
              " email=" + email + " picture=" + pictureUrl + " birthday=" + birthday + " gender=" + gender);
          // A response without an id resets mMeId to null, which turns notificationClear off
          // again.
          mMeId = id;
          JNIonMeUpdate(id, name, email, pictureUrl, birthday, gender);
        } else if (error != null) {
          Log.d(LOG_TAG, String.format("updateMe Error: %s", error.getErrorMessage()));
          // An error and an empty response both yield all nulls, so native code cannot tell them
          // apart.
          JNIonMeUpdate(null, null, null, null, null, null);
        } else {
          Log.d(LOG_TAG, "updateMe: no response");
          JNIonMeUpdate(null, null, null, null, null, null);
        }
      }
    }));
  }

  public void updateFriendList() {
    AccessToken accessToken = AccessToken.getCurrentAccessToken();
    if (accessToken == null) return;

    Bundle params = new Bundle();
    params.putString("fields", "name, picture, birthday, gender");
    GraphRequest.executeBatchAndWait(new GraphRequest(accessToken, "me/friends", params, null, new GraphRequest.Callback() {
      public void onCompleted(GraphResponse response) {
        JSONObject objects = response.getJSONObject();
        FacebookRequestError error = response.getError();
        if (objects != null) {
          try {
            // The five arrays are parallel, index i describing one friend; three friends give five
            // arrays of length 3.
            JSONArray data = objects.getJSONArray("data");
            Log.d(LOG_TAG, "friends count: " + data.length());
            String[] ids = new String[data.length()];
            String[] names = new String[data.length()];
            String[] pictureUrls = new String[data.length()];
            String[] birthdays = new String[data.length()];
            String[] genders = new String[data.length()];
            for (int i = 0; i < data.length(); i++) {
              JSONObject obj = data.getJSONObject(i);
              // id and name are required: if any entry lacks one, the catch below discards the
              // whole list. The other fields stay null per entry.
              ids[i] = obj.getString("id");
              names[i] = obj.getString("name");
              try { pictureUrls[i] = obj.getJSONObject("picture").getJSONObject("data").getString("url"); } catch (JSONException e) {}
              try { birthdays[i] = obj.getString("birthday"); } catch (JSONException e) {}
              try { genders[i] = obj.getString("gender"); } catch (JSONException e) {}
              Log.d(LOG_TAG, "updateFriendList: id=" + ids[i] + " name=" + names[i] + " picture=" + pictureUrls[i] + " birthday=" + birthdays[i] + " gender=" + genders[i]);
            }
            JNIonFriendsUpdate(ids, names, pictureUrls, birthdays, genders);
          } catch (JSONException e) {
            Log.d(LOG_TAG, "updateFriendList: parsing JSON failed!");
            // A missing "data" array or a bad entry reports five nulls.
            JNIonFriendsUpdate(null, null, null, null, null);
          }
        } else if (error != null) {
          Log.d(LOG_TAG, String.format("updateFriendList Error: %s", error.getErrorMessage()));
          JNIonFriendsUpdate(null, null, null, null, null);
        } else {
          Log.d(LOG_TAG, "updateFriendList: no response");
          JNIonFriendsUpdate(null, null, null, null, null);
        }
      }
    }));
  }

  public void logout() {
    // Native code hears of a logout only when a token existed.
    if (AccessToken.getCurrentAccessToken() != null) {
      LoginManager.getInstance().logOut();
      JNIonLogout();
    }
  }

  public void login() {
    // With a token present, this does nothing; loginWithCachedToken reports an existing session
    // instead.
    if (AccessToken.getCurrentAccessToken() == null) {
      LoginManager.getInstance().logInWithReadPermissions(
          mActivity, Arrays.asList("public_profile", "email"));
    }
  }

  public void sendRequest(String message, String data, String friendId, boolean sendToAppNonUsers) {
    if (AccessToken.getCurrentAccessToken() == null) return;

    // The bundle holds the options until the posted runnable turns them into request content.
    final Bundle params = new Bundle();
    // Empty or null message and data stay out of the bundle, so the builder receives null for
    // them.
    if (message != null && !message.isEmpty())
      params.putString("message", message);
    if (data != null && !data.isEmpty())
      params.putString("data", data);
    // With sendToAppNonUsers set, the non-users filter is used and friendId's value is ignored. A
    // null friendId sets neither, which leaves the recipient choice open.
    if (friendId != null) {
      if (sendToAppNonUsers)
        params.putString("filters", "app_non_users");
      else
        params.putString("to", friendId);
      params.putString("frictionless", "1");
    }

    // If the dialog cannot show, the call ends silently and no request callback fires.
    if (GameRequestDialog.canShow()) {
      mHandler.post(new Runnable() {
        public void run() {
          GameRequestContent.Builder builder = new GameRequestContent.Builder();
          builder.setMessage(params.getString("message"));
          builder.setData(params.getString("data"));
          String filters = params.getString("filters");
          // The filter takes precedence; "to" is only consulted when no filter was stored.
          if (filters != null) {
            builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
          } else {
            String to = params.getString("to");
            if (to != null)
              builder.setTo(to);
          }

          mInviteDialog.show(builder.build());
        }
      });
    }
  }

  public void publishStory(String storyId, String imageUrl, String message, String title, String description, String ogType, boolean allowSharingFromFBVideo) {
    // An empty storyId or imageUrl gives a null URI, so the content has no link or no image.
    final ShareLinkContent linkContent = new ShareLinkContent.Builder()
      .setContentUrl(storyId.length() != 0 ? Uri.parse(storyId) : null)
      .setQuote(message)
      .setImageUrl(imageUrl.length() != 0 ? Uri.parse(imageUrl) : null)
      .setContentTitle(title)
      .setContentDescription(description).build();

    // Uses the native share dialog when possible and falls back to the web dialog; either way it
    // is shown through the handler.
    if (mShareDialog.canShow(linkContent, ShareDialog.Mode.NATIVE)) {
      mHandler.post(new Runnable() {
        public void run() {
          mShareDialog.show(linkContent, ShareDialog.Mode.NATIVE);
        }
      });
    } else {
      mHandler.post(new Runnable() {
        public void run() {
          mShareDialog.show(linkContent, ShareDialog.Mode.WEB);
        }
      });
    }
  }

  public void handleIncomingURL() {

    // Reads the data URI of the intent that launched the activity; with none, nothing happens.
    Intent intent = mActivity.getIntent();
    Uri targetUrl = intent.getData();
    if (targetUrl != null) {
      Log.d(LOG_TAG, String.format("handleIncomingURL: %s", targetUrl));
      // request_ids is comma-separated; "12,34" leads to two notificationGet calls, run one after
      // another.
      String request_ids = targetUrl.getQueryParameter("request_ids");
      if (request_ids != null) {
        String[] ids = request_ids.split(",");
        for (int i = 0; i < ids.length; i++) {
          notificationGet(ids[i]);
        }
      }
    }
  }

  /**
   * Fetches one request by id with a GET. On success it logs the message and clears the request;
   * errors are only logged.
   */
  private void notificationGet(String requestid) {
    final AccessToken accessToken = AccessToken.getCurrentAccessToken();
    if (accessToken == null) return;

    final Bundle params = new Bundle();
    GraphRequest.executeBatchAndWait(new GraphRequest(accessToken, requestid, params, HttpMethod.GET, new GraphRequest.Callback() {
      public void onCompleted(GraphResponse response) {
        JSONObject obj = response.getJSONObject();
        FacebookRequestError error = response.getError();
        if (obj != null) {
          try {
            String id = obj.getString("id");
            Log.d(LOG_TAG, "notificationGet: requestid=" + id + " message=" + obj.getString("message"));
            // Clears using the id the server returned, not the one passed in.
            notificationClear(id);
          } catch (JSONException e) {
            Log.d(LOG_TAG, "notificationGet: parse result error.");
          }
        } else if (error != null) {
          Log.d(LOG_TAG, String.format("notificationGet: %s", error.getErrorMessage()));
        }
      }
    }));
  }

  /**
   * Deletes the per-user copy of a request, named "<requestid>_<meId>"; requestid "12" and mMeId
   * "99" give "12_99".
   */
  private void notificationClear(String requestid) {
    AccessToken accessToken = AccessToken.getCurrentAccessToken();
    if (accessToken == null) return;
    if (mMeId == null) return;

    // Both checks above must pass first, so the id is never built with a null part.
    String id = String.format("%s_%s", requestid, mMeId);
    Bundle params = new Bundle();
    GraphRequest.executeBatchAndWait(new GraphRequest(accessToken, id, params, HttpMethod.DELETE, new GraphRequest.Callback() {
      public void onCompleted(GraphResponse response) {
        FacebookRequestError error = response.getError();
        if (error != null) {
          Log.d(LOG_TAG, String.format("notificationClear: %s", error.getErrorMessage()));
        }
      }
    }));
  }

  private native void JNIInit();

  /**
   * Called with true on a share success and false on an error; never called on cancel.
   */
  private native void JNIonStoryPosted(boolean succ);

  /**
   * Called with six nulls when the query fails or returns nothing.
   */
  private native void JNIonMeUpdate(String id, String name, String email, String picture, String birthday, String gender);

  /**
   * Gets either five parallel arrays of equal length or five nulls.
   */
  private native void JNIonFriendsUpdate(String[] ids, String[] names, String[] pictureUrls, String[] birthdays, String[] genders);

  /**
   * Gets a token string, which is empty when the login dialog was cancelled.
   */
  private native void JNIonLogin(String accessToken);

  /**
   * Called on logout() with a token present and on a login error.
   */
  private native void JNIonLogout();

  /**
   * Gets the recipient ids, or null on error or when none were returned.
   */
  private native void JNIonRequestSent(String[] recipients);
}
