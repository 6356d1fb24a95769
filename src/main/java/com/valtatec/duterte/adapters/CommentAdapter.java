/*
 * Inflates one row_comment row per comment and caches its three views in CommentHolder once per
 * inflation. Each bind refills those views from the Comment at that position. The list is used by
 * reference, so later changes appear only after the adapter is notified.
 */
package com.valtatec.duterte.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valtatec.duterte.R;
import com.valtatec.duterte.models.Comment;

import java.util.List;

/**
 * One row per comment: the author's picture and name, and the message.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentHolder> {

    private Context context;
    private List<Comment> comments;

    public CommentAdapter(Context context, List<Comment> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentHolder(LayoutInflater.from(context).inflate(R.layout.row_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(CommentHolder holder, int position) {
        Comment comment = comments.get(position);
        holder.nameText.setText(comment.getName());
        holder.messageText.setText(comment.getMessage());
        // Glide ties the load to the context's lifecycle and replaces any load still pending on
        // this recycled ImageView, so a reused row does not end up showing an older picture.
        Glide.with(context).load(comment.getPicture()).into(holder.pictureImage);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    static class CommentHolder extends RecyclerView.ViewHolder {
        ImageView pictureImage;
        TextView nameText;
        TextView messageText;

        /**
         * These lookups run once per created row, not on every bind.
         */
        CommentHolder(View itemView) {
            super(itemView);
            pictureImage = (ImageView) itemView.findViewById(R.id.rowCommentPicture);
            nameText = (TextView) itemView.findViewById(R.id.rowCommentName);
            messageText = (TextView) itemView.findViewById(R.id.rowCommentMessage);
        }
    }
}
