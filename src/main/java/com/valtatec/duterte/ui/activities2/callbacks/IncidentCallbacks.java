/*
 * A single callback hands a response String to whatever class implements it.
 */
package com.valtatec.duterte.ui.activities2.callbacks;

public interface IncidentCallbacks {
    void handleResponse(String response);
}
