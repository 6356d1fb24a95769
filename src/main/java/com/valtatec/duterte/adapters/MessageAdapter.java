/*
 * Rows come from row_message, whose root is cast to RelativeLayout and kept as the holder's row. A
 * click listener is attached once per created holder. On a tap it calls the abstract bindRow with
 * that row and the holder's current adapter position, while onBindViewHolder only refreshes
 * subject, date and text.
 */
package com.valtatec.duterte.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtatec.duterte.R;
import com.valtatec.duterte.models.Message;

import java.util.List;

/**
 * One row per message: subject, date and text. Tapping a row hands it and its position to bindRow.
 */
public abstract class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageHolder> {

    private Context context;
    private List<Message> messages;

    public MessageAdapter(Context context, List<Message> messages) {
        this.context = context;
        this.messages = messages;
    }

    public abstract void bindRow(RelativeLayout row, int position);

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final MessageHolder holder = new MessageHolder(LayoutInflater.from(context).inflate(R.layout.row_message, parent, false));
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at tap time, so it follows items that moved since the
                // bind. It is RecyclerView.NO_POSITION, which is -1, if the item was removed and
                // layout has not caught up, so bindRow must handle -1.
                bindRow(holder.row, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        Message message = messages.get(position);
        holder.subjectText.setText(message.getSubject());
        holder.dateText.setText(message.getDate());
        holder.messageText.setText(message.getMessage());
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        RelativeLayout row;
        TextView subjectText;
        TextView dateText;
        TextView messageText;

        MessageHolder(View itemView) {
            super(itemView);
            // The root of row_message must be a RelativeLayout, or this cast throws
            // ClassCastException when the holder is created.
            row = (RelativeLayout) itemView;
            subjectText = (TextView) itemView.findViewById(R.id.rowMessageSubject);
            dateText = (TextView) itemView.findViewById(R.id.rowMessageDate);
            messageText = (TextView) itemView.findViewById(R.id.rowMessageText);
        }
    }
}
