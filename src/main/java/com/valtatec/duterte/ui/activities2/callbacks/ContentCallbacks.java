/*
 * Declares three callbacks, each passing a response String to the implementing class.
 */
package com.valtatec.duterte.ui.activities2.callbacks;

public interface ContentCallbacks {
    void onRateLoaded(String response);

    void onCaptionLoaded(String response);

    void onPollLoaded(String response);
}
