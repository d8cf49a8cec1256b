package com.drarezo.session.chat;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.connect.R;
import com.drarezo.search.adapter.RoamDetailChatAdapter;

/**
 * One message row of a chat: the sender's name and the bubble with the message.
 */
public class V5ChatCellHolder extends RecyclerView.ViewHolder {
    public final LinearLayout messageLayout;
    public final TextView sender;
    public final TextView bubbleLayout;

    public V5ChatCellHolder(@NonNull View itemView) {
        super(itemView);
        messageLayout = itemView.findViewById(R.id.chat_message);
        sender = itemView.findViewById(R.id.chat_message_sender);
        bubbleLayout = itemView.findViewById(R.id.chat_message_body);
    }

    // The rows of the roaming history (RoamDetailChatAdapter) by kind.

    public RoamDetailChatAdapter.AudioHolder asAudioHolder() {
        return (RoamDetailChatAdapter.AudioHolder) this;
    }

    public RoamDetailChatAdapter.ImageHolder asImageHolder() {
        return (RoamDetailChatAdapter.ImageHolder) this;
    }

    public RoamDetailChatAdapter.VideoHolder asVideoHolder() {
        return (RoamDetailChatAdapter.VideoHolder) this;
    }

    public RoamDetailChatAdapter.CardHolder asCardHolder() {
        return (RoamDetailChatAdapter.CardHolder) this;
    }

    public RoamDetailChatAdapter.VibrateHolder asVibrateHolder() {
        return (RoamDetailChatAdapter.VibrateHolder) this;
    }
}
