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
public abstract class CaptionAdapter extends RecyclerView.Adapter<CaptionAdapter.CaptionHolder> {

    private Context context;
    private List<Caption> captions;

    public CaptionAdapter(Context context, List<Caption> captions) {
        this.context = context;
        this.captions = captions;
    }

    public abstract void onCaptionLiked(LikeButton likeButton, String id);

    public abstract void onCaptionUnliked(LikeButton likeButton, String id);

    @Override
    public CaptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CaptionHolder(LayoutInflater.from(context).inflate(R.layout.row_caption, parent, false));
    }

    @Override
    public void onBindViewHolder(CaptionHolder holder, int position) {
        final Caption caption = captions.get(position);
        holder.captionText.setText(caption.getCaption());
        holder.upvotesText.setText(caption.getUpvotes());
        holder.likeButton.setLiked(Boolean.parseBoolean(caption.getAlreadyVoted()));
        holder.likeButton.setEnabled(!Boolean.parseBoolean(caption.getVotingClosed()));
        holder.likeButton.setOnLikeListener(new LikeButton.OnLikeListener() {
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

    static class CaptionHolder extends RecyclerView.ViewHolder {
        TextView captionText;
        TextView upvotesText;
        LikeButton likeButton;

        CaptionHolder(View itemView) {
            super(itemView);
            captionText = (TextView) itemView.findViewById(R.id.rowCaptionText);
            upvotesText = (TextView) itemView.findViewById(R.id.rowCaptionUpvotes);
            likeButton = (LikeButton) itemView.findViewById(R.id.rowCaptionLike);
        }
    }
}
