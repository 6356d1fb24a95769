/*
 * Callbacks that receive the response messages of poll-article and vote requests.
 */
package com.valtatec.duterte.activities.listeners;

public interface ActionListener {
    public void onPollArticleResponse(String message);
    public void onVoteResponse(String message);
}
