/*
 * Binds messages from several chats to the session-row layout: the sender's name (or the sender id
 * if there is no name), the sender's head, the message as one line from
 * ChatMessageHelper.getCommonText, and its formatted time. setData replaces the list and redraws
 * every row. A tap works out the chat's peer from the message and opens V5ChatActivity on the
 * message's session.
 */
package com.drarezo.session.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.session.chat.ChatMessageHelper;
import com.drarezo.session.chat.V5ChatActivity;
import com.drarezo.util.TimeUtil;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages of several chats in one list (the @-me and to-do lists): sender, text and time; a tap
 * opens the message in its chat.
 */
public class MessageRowAdapter extends RecyclerView.Adapter<MessageRowAdapter.Holder> {
    /**
     * The adapter's own copy of the list; setData is the only place it changes.
     */
    private final List<IMMessage> messages = new ArrayList<>();

    public void setData(List<IMMessage> list) {
        messages.clear();
        messages.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_session_recycler_item_session, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        IMMessage m = messages.get(position);
        holder.name.setText(TextUtils.isEmpty(m.getFName()) ? m.getFId() : m.getFName());
        // The head is keyed by the sender's id and the sender's app.
        GlideUtil.createContactHead(holder.avatar, m.getFId(), m.getfApp());
        holder.content.setText(ChatMessageHelper.getCommonText(holder.itemView.getContext(), m));
        holder.time.setText(TimeUtil.transformMessageTime2(holder.itemView.getContext(), m.getTimestamp()));
        // a group message's peer is its team (toId); a one-to-one message's the other user
        String peer = TextUtils.equals(m.getToId(), MIMClient.getUsername()) ? m.getFId() : m.getToId();
        // Example: a message sent by A whose toId is the signed-in user opens with peer A, and a
        // group message to team T opens with peer T. The app key passed is the client's own, and
        // the message itself goes to the chat screen as well.
        holder.itemView.setOnClickListener(v -> V5ChatActivity.intent(v.getContext()).sid(m.getSId()).uid(peer)
                .appkey(MIMClient.getAppKey()).msg(m).start());
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView content;
        final TextView time;

        Holder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.session_avatar);
            name = itemView.findViewById(R.id.session_name);
            content = itemView.findViewById(R.id.session_content);
            time = itemView.findViewById(R.id.session_time);
        }
    }
}
