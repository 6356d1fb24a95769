package com.valtatec.duterte.activities.listeners;

import com.like.LikeButton;

public interface LikeListener {
    public void onSelect(String message);
    public void onLikeChanged(String message, LikeButton likeButton, boolean like);
    public void onShare(String message);
    public void onReport(String message);
}
