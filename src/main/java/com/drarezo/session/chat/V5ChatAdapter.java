package com.drarezo.session.chat;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarezo.im.api.model.IMMessage;
import com.branoro.connect.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of a chat, oldest first: a received message at the start (with its sender's name
 * in a group chat), a sent one at the end.
 */
public class V5ChatAdapter extends RecyclerView.Adapter<V5ChatCellHolder> {
    private final boolean groupChat;
    private final List<IMMessage> messages = new ArrayList<>();

    public V5ChatAdapter(boolean groupChat) {
        this.groupChat = groupChat;
    }

    public void setData(List<IMMessage> list) {
        messages.clear();
        messages.addAll(list);
        notifyDataSetChanged();
    }

    /** The row of the message with this mid, or -1. */
    public int indexOf(String mid) {
        for (int i = 0; i < messages.size(); i++) {
            if (mid != null && mid.equals(messages.get(i).getMid())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @NonNull
    @Override
    public V5ChatCellHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new V5ChatCellHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_session_recycler_item_chat_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull V5ChatCellHolder holder, int position) {
        IMMessage message = messages.get(position);
        boolean sent = message.isSender();
        holder.messageLayout.setGravity(sent ? Gravity.END : Gravity.START);
        boolean showSender = groupChat && !sent && !TextUtils.isEmpty(message.getFName());
        holder.sender.setVisibility(showSender ? View.VISIBLE : View.GONE);
        holder.sender.setText(message.getFName());
        holder.bubbleLayout.setBackgroundResource(sent ? R.drawable.p_session_chat_bubble_sent : R.drawable.p_session_chat_bubble_received);
        holder.bubbleLayout.setText(ChatMessageHelper.getCommonText(holder.itemView.getContext(), message));
    }
}
