// Stand-in for the Facebook SDK's graph response: the error (or null) and the JSON body.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject body;
    private final JSONObject error;

    GraphResponse(JSONObject body, JSONObject error) {
        this.body = body;
        this.error = error;
    }

    /**
     * A JSONObject here, not the SDK's FacebookRequestError.
     */
    public JSONObject getError() {
        return error;
    }

    public JSONObject getJSONObject() {
        return body;
    }
}
