// Stand-in for the Facebook SDK's graph response: the error (or null) and the JSON body.
package com.facebook;

import org.json.JSONObject;

public class t {
    private final JSONObject body;
    private final JSONObject error;

    t(JSONObject body, JSONObject error) {
        this.body = body;
        this.error = error;
    }

    public JSONObject a() {
        return error;
    }

    public JSONObject b() {
        return body;
    }
}
