/*
 * Sends a GET for headlines through ApiClient and relays the outcome to a HeadlineCallback.
 * Success and failure each report a finished flag first, then a body string.
 */
package com.valtatec.duterte.network;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valtatec.duterte.listeners.HeadlineCallback;
import com.valtatec.duterte.network2.Constants;
import com.valtatec.duterte.network.api.ApiClient;

public class RestClient {

    // Requests the page for the given id and reports the status and body to the callback.
    public static void fetchPage(Context context, final String id, final HeadlineCallback callback) {
        // The id fills the placeholder in Constants.headlinesPath; onStart logs the same formatted
        // string.
        ApiClient.get(context, String.format(Constants.headlinesPath, id), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.d("RestClient", "Request Starting..");
                Log.d("URL", String.format(Constants.headlinesPath, id));
            }

            @Override
            public void onSuccess(String responseBody) {
                // The finished flag is reported before the body is delivered.
                callback.onRequestFinished(true);
                callback.onHeadlinesLoaded(responseBody);
                Log.d("RestClient", "Onsuccess!");
            }

            @Override
            public void onFailure(Throwable error, String responseBody) {
                callback.onRequestFinished(false);
                // On failure the callback gets the literal text "OnFailure" instead of the server
                // body, so receivers tell the two cases apart by the false flag or by this text.
                callback.onHeadlinesLoaded("OnFailure");
                Log.d("RestClient", "OnFailure");
                error.printStackTrace();
            }

        });

    }
}
