/*
 * Signals the request outcome and passes raw headline text for a boolean reply.
 */
package com.valtatec.duterte.listeners;

public interface HeadlineCallback {
    void onRequestFinished(boolean succeeded);

    boolean onHeadlinesLoaded(String response);
}
