/*
 * A single callback that receives the response message of a rate request.
 */
package com.valtatec.duterte.activities.listeners;

public interface ItemListener {
    public void onRateResponse(String message);
}
