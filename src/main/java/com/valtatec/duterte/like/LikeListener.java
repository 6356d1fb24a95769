/*
 * Declares the two callbacks a like button reports, each carrying an id string.
 */
package com.valtatec.duterte.like;

import com.like.LikeButton;

public interface LikeListener {
    void onLiked(LikeButton likeButton, String id);

    void onUnliked(LikeButton likeButton, String id);
}
