/*
 * Runs the app's friend-fetcher proxy against a local HTTP server that plays the Graph API, and
 * checks the native calls the proxy prints. Each test puts canned answers in mAnswers and calls
 * the proxy. For screens started for a result, answer() returns what the sign-in, request or share
 * screen would. The server records every request, so order and parameters can be checked.
 * restart() builds a new activity, so state that outlives an activity, such as the cached token,
 * can be tested.
 */
package com.talrevex.zihunapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.sun.net.httpserver.HttpServer;
import com.talrevex.common.FBFriendFetcherProxy;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FBFriendFetcherProxyTest
{
    /**
     * Captures standard output for each test so the printed native calls can be matched.
     */
    @Rule
    public NativeOutput mNative = new NativeOutput();

    /** Graph answers by "METHOD /path", as "status body"; each request is kept as "METHOD /path?query". */
    private final Map<String, String> mAnswers = new HashMap<String, String>();
    /**
     * Synchronized because the server's handler adds to it on a server thread while the test
     * thread reads it.
     */
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer mServer;
    private ActivityController<ZiHunApp> mController;
    private ZiHunApp mApp;
    private FBFriendFetcherProxy mFacebook;

    @Before
    public void start() throws Exception
    {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            String key = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A request with a body, such as a form POST, is recorded with that body in place of
            // the query, so parameters can be found either way.
            mRequests.add(key + "?" + (body.isEmpty() ? exchange.getRequestURI().getRawQuery() : body));
            // Unlisted routes answer 404 with an empty JSON object. Each answer is a three-digit
            // status, one separator character, then the body, so "200 {}" sends status 200 with
            // body {}.
            String answer = mAnswers.getOrDefault(key, "404 {}");
            byte[] bytes = answer.substring(4).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(Integer.parseInt(answer.substring(0, 3)), bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        mServer.start();
        // The test relies on this property to send the proxy's Graph requests to the local server;
        // stop() clears it again.
        System.setProperty(GraphRequest.BASE_URL_PROPERTY, "http://127.0.0.1:" + mServer.getAddress().getPort());
        restart();
    }

    @After
    public void stop()
    {
        mServer.stop(0);
        System.clearProperty(GraphRequest.BASE_URL_PROPERTY);
    }

    private void restart()
    {
        // setup() takes the activity through create, start and resume, so the proxy exists and is
        // initialised before a test uses it.
        mController = Robolectric.buildActivity(ZiHunApp.class).setup();
        mApp = mController.get();
        mFacebook = mApp.mFBFriendFetcher;
    }

    /** Answers the screen that was started last, as the sign-in or dialog screen would. */
    private Intent answer(int resultCode, Intent data)
    {
        // Queued work runs first so that the login or dialog call has actually started its screen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(mApp).getNextStartedActivityForResult().intent;
        // Output is cleared just before the result is delivered, so only lines caused by the
        // result are checked.
        mNative.clear();
        shadowOf(mApp).receiveResult(started, resultCode, data);
        return started;
    }

    private void signIn()
    {
        // Sets a signed-in token directly, with the same permissions the login asks for, so no
        // login screen is needed.
        AccessToken.setCurrentAccessToken(new AccessToken("tok", Arrays.asList("public_profile", "email")));
    }

    @Test
    public void loginCancelFailureLogoutCachedTokenAndActivation()
    {
        mFacebook.login();
        Intent login = answer(Activity.RESULT_OK, new Intent().putExtra("access_token", "tok1"));
        assertArrayEquals(new String[] { "public_profile", "email" }, login.getStringArrayExtra("permissions"));
        // A successful result carrying a token is expected to report that token to native code.
        mNative.assertLine("FBFriendFetcherProxy.JNIonLogin(tok1)");
        mFacebook.logout();
        mNative.assertLine("FBFriendFetcherProxy.JNIonLogout()");

        mFacebook.login();
        answer(Activity.RESULT_CANCELED, null);
        // A cancelled login is expected to report a login with no token and to leave no current
        // token.
        mNative.assertLine("FBFriendFetcherProxy.JNIonLogin()");
        assertNull(AccessToken.getCurrentAccessToken());
        mFacebook.login();
        answer(Activity.RESULT_OK, new Intent());
        // A successful result without a token is expected to be reported as a logout.
        mNative.assertLine("FBFriendFetcherProxy.JNIonLogout()");

        mFacebook.login();
        answer(Activity.RESULT_OK, new Intent().putExtra("access_token", "tok2"));
        mController.pause().stop().destroy();
        // After a full destroy and a new activity, the token from the last login is expected to be
        // cached and reported again.
        restart();
        mNative.clear();
        mFacebook.loginWithCachedToken();
        mNative.assertLine("FBFriendFetcherProxy.JNIonLogin(tok2)");
        // A cached token that lacks the email permission is expected to report nothing at all.
        AccessToken.setCurrentAccessToken(new AccessToken("tok3", Arrays.asList("public_profile")));
        mNative.clear();
        mFacebook.loginWithCachedToken();
        assertEquals("", mNative.text());

        ShadowLog.clear();
        mController.pause().resume();
        // A pause plus a resume are expected to add exactly two AppEventsLogger lines.
        assertEquals(2, ShadowLog.getLogsForTag("AppEventsLogger").size());
    }

    @Test
    public void profileAndFriendsFromTheGraphOrNullsOnError()
    {
        signIn();
        mAnswers.put("GET /me", "200 {\"id\":\"42\",\"name\":\"Ann\",\"email\":\"ann@example.com\","
                + "\"picture\":{\"data\":{\"url\":\"http://pic/42\"}},\"gender\":\"female\"}");
        // The second friend has only an id and a name, so each of its missing fields is expected
        // as null.
        mAnswers.put("GET /me/friends", "200 {\"data\":[{\"id\":\"7\",\"name\":\"Bo\",\"picture\":{\"data\":{\"url\":\"http://pic/7\"}},"
                + "\"birthday\":\"01/02/2000\",\"gender\":\"male\"},{\"id\":\"9\",\"name\":\"Cy\"}]}");
        mFacebook.updateMe();
        mFacebook.updateFriendList();
        // Arguments are id, name, email, picture URL, birthday and gender; this answer has no
        // birthday, so that argument is null.
        mNative.assertLine("FBFriendFetcherProxy.JNIonMeUpdate(42, Ann, ann@example.com, http://pic/42, null, female)");
        // Friends arrive as parallel arrays, one per field, with entries in the order of the
        // response.
        mNative.assertLine("FBFriendFetcherProxy.JNIonFriendsUpdate([7, 9], [Bo, Cy], [http://pic/7, null], [01/02/2000, null], [male, null])");
        // The first recorded request is the profile fetch, and it must carry the signed-in token.
        assertTrue(mRequests.get(0).contains("access_token=tok"));
        mAnswers.put("GET /me", "200 {\"id\":\"42\",\"name\":\"Ann\",\"birthday\":\"03/04/1990\",\"gender\":\"female\"}");
        mFacebook.updateMe();
        mNative.assertLine("FBFriendFetcherProxy.JNIonMeUpdate(42, Ann, null, null, 03/04/1990, female)");

        // An error status for /me and a friend entry without an id are each expected to produce
        // all-null callbacks.
        mAnswers.put("GET /me", "400 {\"error\":{\"message\":\"Invalid token\"}}");
        mAnswers.put("GET /me/friends", "200 {\"data\":[{\"name\":\"no id\"}]}");
        mFacebook.updateMe();
        mFacebook.updateFriendList();
        mNative.assertLine("FBFriendFetcherProxy.JNIonMeUpdate(null, null, null, null, null, null)");
        mNative.assertLine("FBFriendFetcherProxy.JNIonFriendsUpdate(null, null, null, null, null)");
    }

    @Test
    public void requestsAreSentAndIncomingOnesReadThenDeleted()
    {
        signIn();
        mFacebook.sendRequest("Join me", "level5", "77", false);
        // The request dialog's result lists recipient ids under "to", and these ids are reported
        // to native code.
        Intent request = answer(Activity.RESULT_OK, new Intent().putExtra("request_id", "r0").putExtra("to", new String[] { "77" }));
        assertEquals("Join me", request.getStringExtra("message"));
        assertEquals("level5", request.getStringExtra("data"));
        assertEquals("77", request.getStringExtra("to"));
        mNative.assertLine("FBFriendFetcherProxy.JNIonRequestSent([77])");
        // An empty recipient with the last flag set is expected to target app non-users and to set
        // no "to" extra; the error result reports null.
        mFacebook.sendRequest("Join me", null, "", true);
        request = answer(Activity.RESULT_OK, new Intent().putExtra("error", "Dialog failed"));
        assertEquals("APP_NON_USERS", request.getStringExtra("filters"));
        assertNull(request.getStringExtra("to"));
        mNative.assertLine("FBFriendFetcherProxy.JNIonRequestSent(null)");

        // Own id 42 is needed because each request is deleted under the request id, an underscore,
        // then the user id, as in r1_42.
        mAnswers.put("GET /me", "200 {\"id\":\"42\"}");
        mAnswers.put("GET /r1", "200 {\"id\":\"r1\",\"message\":\"Join me\"}");
        mAnswers.put("GET /r2", "200 {\"id\":\"r2\",\"message\":\"Join me\"}");
        mFacebook.updateMe();
        // Request ids come comma-separated in the launch intent's request_ids parameter; resuming
        // is expected to process them.
        mApp.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.example.com/game?request_ids=r1,r2")));
        mRequests.clear();
        mController.pause().resume();
        // Each request is fetched and then deleted before the next one is handled; only the method
        // and path are compared.
        assertEquals(Arrays.asList("GET /r1", "DELETE /r1_42", "GET /r2", "DELETE /r2_42"),
                Arrays.asList(mRequests.stream().map(r -> r.substring(0, r.indexOf('?'))).toArray()));
    }

    @Test
    public void storyIsPostedThroughTheWebShareDialog()
    {
        signIn();
        // The first argument is expected to become the share link and the fourth its title, shared
        // in web mode.
        mFacebook.publishStory("https://game.example.com/story", "https://game.example.com/story.png", "Beat it", "Level 5", "Done", "game", false);
        Intent share = answer(Activity.RESULT_OK, new Intent().putExtra("post_id", "p1"));
        assertEquals("WEB", share.getStringExtra("mode"));
        assertEquals("https://game.example.com/story", share.getStringExtra("contentUrl"));
        assertEquals("Level 5", share.getStringExtra("title"));
        mNative.assertLine("FBFriendFetcherProxy.JNIonStoryPosted(true)");

        mFacebook.publishStory("", "", "Beat it", "Level 5", "Done", "game", false);
        answer(Activity.RESULT_OK, new Intent().putExtra("error", "Share failed"));
        mNative.assertLine("FBFriendFetcherProxy.JNIonStoryPosted(false)");
        // Because answer() cleared the output, this confirms that the failed share reported no
        // success.
        assertFalse(mNative.text().contains("StoryPosted(true)"));
    }
}
