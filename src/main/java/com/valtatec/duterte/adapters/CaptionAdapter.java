/*
 * Each RecyclerView row is inflated from row_caption with an empty anonymous holder, then filled
 * by the shared static bindRow, which CommentAdapter2 also calls for its ListView rows.
 * onBindViewHolder attaches a new like listener on every bind, and that listener captures the
 * Caption at that position. The abstract onCaptionLiked and onCaptionUnliked receive the toggled
 * button and the caption's id. The list is held by reference, so the caller owns it and must
 * notify the adapter after changing it.
 */
package com.valtatec.duterte.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.like.LikeButton;
import com.valtatec.duterte.R;
import com.valtatec.duterte.models.Caption;

import java.util.List;

/**
 * One row per caption: its text, its upvotes and a like button that starts in the already-voted
 * state and is disabled while voting is closed. Toggles are reported with the caption's id.
 */
public abstract class CaptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Caption> captions;

    public CaptionAdapter(Context context, List<Caption> captions) {
        this.context = context;
        this.captions = captions;
    }

    public abstract void onCaptionLiked(LikeButton likeButton, String id);

    public abstract void onCaptionUnliked(LikeButton likeButton, String id);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // ViewHolder is abstract, hence the empty subclass. It caches no views, so bindRow looks
        // them up again on every bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_caption, parent, false)) {
        };
    }

    /**
     * Shows the caption in a row_caption row and returns the row's like button.
     */
    static LikeButton bindRow(View row, Caption caption) {
        ((TextView) row.findViewById(R.id.rowCaptionText)).setText(caption.getCaption());
        ((TextView) row.findViewById(R.id.rowCaptionUpvotes)).setText(caption.getUpvotes());
        LikeButton likeButton = (LikeButton) row.findViewById(R.id.rowCaptionLike);
        // Boolean.parseBoolean gives true only for "true" in any case. Null or any other text
        // leaves the button unliked, and the same rule decides whether it is enabled on the next
        // line.
        likeButton.setLiked(Boolean.parseBoolean(caption.getAlreadyVoted()));
        likeButton.setEnabled(!Boolean.parseBoolean(caption.getVotingClosed()));
        return likeButton;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Caption caption = captions.get(position);
        bindRow(holder.itemView, caption).setOnLikeListener(new LikeButton.OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                onCaptionLiked(likeButton, caption.getId());
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                onCaptionUnliked(likeButton, caption.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return captions.size();
    }
}
