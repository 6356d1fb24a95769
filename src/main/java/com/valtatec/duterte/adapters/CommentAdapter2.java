/*
 * ListView counterpart of CaptionAdapter. getView reuses convertView when one is given and
 * otherwise inflates row_caption. It then fills the row through CaptionAdapter.bindRow and
 * attaches a new like listener that reports through onCommentLiked or onCommentUnliked.
 */
package com.valtatec.duterte.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.like.LikeButton;
import com.valtatec.duterte.R;
import com.valtatec.duterte.models.Caption;

import java.util.List;

/**
 * ListView form of the caption rows: text, upvotes and a like button in the already-voted state,
 * disabled while voting is closed. Toggles are reported with the caption's id.
 */
public abstract class CommentAdapter2 extends BaseAdapter {

    private Context context;
    private List<Caption> captions;

    public CommentAdapter2(Context context, List<Caption> captions) {
        this.context = context;
        this.captions = captions;
    }

    public abstract void onCommentLiked(LikeButton likeButton, String id);

    public abstract void onCommentUnliked(LikeButton likeButton, String id);

    @Override
    public int getCount() {
        return captions.size();
    }

    @Override
    public Object getItem(int position) {
        return captions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id names a slot rather than a caption, and it changes when
        // the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.row_caption, parent, false);
        }
        final Caption caption = captions.get(position);
        // The listener is replaced on every call, so a recycled row always reports the id of the
        // caption it now shows, never the one it held before.
        CaptionAdapter.bindRow(row, caption).setOnLikeListener(new LikeButton.OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                onCommentLiked(likeButton, caption.getId());
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                onCommentUnliked(likeButton, caption.getId());
            }
        });
        return row;
    }
}
