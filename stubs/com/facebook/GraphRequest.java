// Stand-in for the Facebook SDK's graph request: answers from the stand-in's account and objects in standin.json.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final String path;
    private Bundle params;
    private final Callback callback;

    /**
     * Ignores the HttpMethod and cuts slashes at either end of the path, so "/me/" reads the key
     * "me" of standin.json.
     */
    public GraphRequest(AccessToken token, String path, Bundle params, HttpMethod method, Callback callback) {
        this.token = token;
        this.path = path.replaceAll("^/+|/+$", "");
        this.params = params;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, final GraphJSONObjectCallback callback) {
        return new GraphRequest(token, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getError() == null ? response.getJSONObject() : null, response);
            }
        });
    }

    public static GraphRequest newGraphPathRequest(AccessToken token, String path, Callback callback) {
        return new GraphRequest(token, path, null, HttpMethod.GET, callback);
    }

    public void setParameters(Bundle params) {
        this.params = params;
    }

    /**
     * Answers at once on the calling thread and only posts the callback to the main looper; the
     * SDK does the request in the background.
     */
    public void executeAsync() {
        final GraphResponse response = run();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(response);
            }
        });
    }

    private GraphResponse run() {
        try {
            if (token == null)
                return error("An active access token must be used to query information about the current user.", "OAuthException", 2500);
            JSONObject object = load().optJSONObject(path);
            if (object == null)
                return error("Unsupported get request. Object with ID '" + path + "' does not exist.", "GraphMethodException", 100);
            // Modifiers and nested fields are dropped rather than applied:
            // "name,photos.limit(2){id}" keeps id, name and photos whole.
            String fields = params == null ? null : params.getString("fields");
            if (fields == null)
                return new GraphResponse(object, null);
            JSONObject body = new JSONObject();
            body.putOpt("id", object.opt("id"));
            for (String field : topLevelFields(fields))
                body.putOpt(field.trim(), object.opt(field.trim()));
            return new GraphResponse(body, null);
        } catch (IOException | JSONException e) {
            throw new RuntimeException(e);
        }
    }

    // "a,b.limit(2){c,d},e" -> a, b, e
    private static String[] topLevelFields(String fields) {
        StringBuilder names = new StringBuilder();
        int depth = 0;
        boolean inName = true;
        for (char ch : fields.toCharArray()) {
            if (ch == '{' || ch == '(') depth++;
            else if (ch == '}' || ch == ')') depth--;
            if (depth == 0 && ch == ',') {
                names.append(',');
                inName = true;
            } else if (depth > 0 || ch == '.' || ch == '}' || ch == ')') {
                inName = false;
            } else if (inName) {
                names.append(ch);
            }
        }
        return names.toString().split(",");
    }

    private static GraphResponse error(String message, String type, int code) throws JSONException {
        JSONObject error = new JSONObject().put("message", message).put("type", type).put("code", code);
        return new GraphResponse(new JSONObject().put("error", error), error);
    }

    private static JSONObject load() throws IOException, JSONException {
        InputStream in = GraphRequest.class.getResourceAsStream("/com/facebook/standin.json");
        try {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
    }
}
