/*
 * Reports either a loaded weather channel object or the exception that stopped loading.
 */
package com.valtatec.duterte.listeners;

import org.json.JSONObject;

public interface ContentListener {
    void onWeatherLoaded(JSONObject channel);

    void onError(Exception e);
}
