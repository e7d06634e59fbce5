/*
 * Stand-in for the Facebook SDK (a sign-in service whose servers can't be reached here).
 * A request is sent over HTTP in its method, with its params and the access token, to
 * <base>/<graph path>; the base is the system property facebook.graph.url, by default the Graph
 * API's address.
 */
package com.facebook;

import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public static final String BASE_URL_PROPERTY = "facebook.graph.url";

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final String mGraphPath;
    private final Bundle mParameters;
    private final HttpMethod mHttpMethod;
    private final Callback mCallback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        mAccessToken = accessToken;
        mGraphPath = graphPath;
        // Null parameters stay null here, so send throws on them; the SDK uses an empty Bundle
        // instead.
        mParameters = parameters;
        mHttpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        mCallback = callback;
    }

    /** Sends each request in turn on this thread, and calls its callback with its answer. */
    public static List<GraphResponse> executeBatchAndWait(GraphRequest... requests) {
        List<GraphResponse> responses = new ArrayList<GraphResponse>();
        // Each request goes out as its own HTTP call in turn, whereas the SDK sends several
        // requests together as one Graph batch call.
        for (GraphRequest request : requests) {
            GraphResponse response = request.send();
            responses.add(response);
            if (request.mCallback != null)
                request.mCallback.onCompleted(response);
        }
        return responses;
    }

    private GraphResponse send() {
        Uri.Builder query = new Uri.Builder();
        for (String key : mParameters.keySet())
            query.appendQueryParameter(key, String.valueOf(mParameters.get(key)));
        query.appendQueryParameter("access_token", mAccessToken.getToken());
        String encodedQuery = query.build().getEncodedQuery();
        String url = System.getProperty(BASE_URL_PROPERTY, "https://graph.facebook.com") + "/" + mGraphPath;
        boolean hasBody = mHttpMethod == HttpMethod.POST;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(hasBody ? url : url + "?" + encodedQuery).openConnection();
            connection.setRequestMethod(mHttpMethod.name());
            if (hasBody) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(encodedQuery.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            connection.disconnect();
            if (status / 100 == 2)
                return new GraphResponse(new JSONObject(text), null);
            return new GraphResponse(null, new FacebookRequestError(errorMessage(text, status)));
        } catch (IOException | JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.toString()));
        }
    }

    /** The message of the answer's {"error": {"message": ...}}, else its HTTP status. */
    private static String errorMessage(String text, int status) {
        try {
            return new JSONObject(text).getJSONObject("error").getString("message");
        } catch (JSONException e) {
            return "HTTP " + status;
        }
    }
}
