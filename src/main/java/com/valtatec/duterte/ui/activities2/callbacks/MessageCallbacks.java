/*
 * Declares one callback through which its implementer receives a response as a String.
 */
package com.valtatec.duterte.ui.activities2.callbacks;

public interface MessageCallbacks {
    void onMessagesLoaded(String response);
}
