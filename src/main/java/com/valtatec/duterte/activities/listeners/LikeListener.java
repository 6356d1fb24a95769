/*
 * Callbacks for caption-article, caption-message and send-caption responses, and for like changes
 * with the button and its new state.
 */
package com.valtatec.duterte.activities.listeners;

import com.like.LikeButton;

public interface LikeListener {
    public void onCaptionArticleResponse(String message);
    public void onLikeChanged(String message, LikeButton likeButton, boolean like);
    public void onCaptionMessagesResponse(String message);
    public void onSendCaptionResponse(String message);
}
