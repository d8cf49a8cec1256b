/*
 * Keeps its own message list, which addAll extends and clear empties, each redrawing every row.
 * All rows use one chat-message layout. onBindViewHolder sets side, bubble background, sender line
 * and text from the message, gives the holder the message, and wires the sender name, bubble tap
 * and bubble long press to the listener. The listener interface lists every chat-row event, each
 * with a default that delegates to ChatItemClickDefaults, of which binding here raises four. Card
 * action buttons open the action's "url" through WebHelper.
 */
package com.drarezo.search.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.SidType;
import com.drarezo.im.biz.model.ElementMsgCard;
import com.drarezo.session.chat.ChatMessageHelper;
import com.drarezo.session.chat.V5ChatCellHolder;
import com.branoro.commonui.util.WebHelper;
import com.branoro.connect.R;
import com.google.gson.JsonElement;

import app.core.chat.session.sid.SidManager2;
import app.search.listeners.ChatItemClickDefaults;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The roaming (server) history of one chat in RoamDetailActivity, oldest first, drawn like the
 * chat's rows (V5ChatCellHolder): a received message at the start, a sent one at the end; a
 * voice, image, video, card or vibrate row acts through the holder's views of its kind (see
 * V5ChatCellHolder.asAudioHolder and the others). Taps go to
 * the OnChatItemClickListener: the bubble, its long press, the sender's name and, for a file,
 * onFileRightClick.
 */
public class RoamDetailChatAdapter extends RecyclerView.Adapter<V5ChatCellHolder> {
    /**
     * Used to format each row's text in ChatMessageHelper.getCommonText.
     */
    private final Context context;
    /**
     * addAll copies the given elements in, so later changes to the caller's list don't reach the
     * rows.
     */
    private final List<IMMessage> messages = new ArrayList<>();
    private OnChatItemClickListener listener;

    public RoamDetailChatAdapter(Context context, Activity activity) {
        this.context = context;
    }

    public void setOnChatItemClickListener(OnChatItemClickListener listener) {
        this.listener = listener;
    }

    public void clear() {
        messages.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<IMMessage> list) {
        // Appends at the end only; to put older messages first, a caller combines getMsgList with
        // the new page, then clears and adds the result.
        messages.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * A copy of the rows: callers add to it and then clear() the adapter.
     */
    public List<IMMessage> getMsgList() {
        // Because this is a new list, clearing the adapter afterwards leaves the caller's copy
        // intact.
        return new ArrayList<>(messages);
    }

    /**
     * An action button of a card message: its action (a JSON object with "url") opens in the web
     * view, titled with the button's text.
     */
    public void onActionButtonClick(JSONArray actions, JsonElement action, String text, V5ChatCellHolder holder, View view) {
        // An action that is null, not a JSON object, or has no "url" key does nothing.
        if (action != null && action.isJsonObject() && action.getAsJsonObject().has("url")) {
            WebHelper.intent(view.getContext()).url(action.getAsJsonObject().get("url").getAsString()).title(text).start();
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @NonNull
    @Override
    public V5ChatCellHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType is not overridden, so every row has type 0 and this one layout.
        return new V5ChatCellHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_session_recycler_item_chat_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull V5ChatCellHolder holder, int position) {
        IMMessage message = messages.get(position);
        // isSender decides both the side (end for sent, start for received) and the bubble
        // drawable.
        boolean sent = message.isSender();
        holder.messageLayout.setGravity(sent ? Gravity.END : Gravity.START);
        // The sender's name shows only on received messages in a group chat and only when the name
        // is non-empty; one-to-one chats and the user's own messages hide it.
        boolean showSender = SidManager2.getInstance().getType(message.getSId()) == SidType.GROUPCHAT && !sent;
        holder.sender.setVisibility(showSender && !TextUtils.isEmpty(message.getFName()) ? View.VISIBLE : View.GONE);
        holder.sender.setText(message.getFName());
        holder.bubbleLayout.setBackgroundResource(sent ? R.drawable.p_session_chat_bubble_sent : R.drawable.p_session_chat_bubble_received);
        // The body text is set before setMessage, which lets the holder fill the views of the
        // message's kind.
        holder.body.setText(ChatMessageHelper.getCommonText(context, message));
        holder.setMessage(message);
        // Listeners are set on each bind because holders are recycled; each lambda captures this
        // row's message. getAdapterPosition is read at click time, so it reflects rows added since
        // binding, or is -1 once the row is gone.
        holder.sender.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAvatarClick(v, message, holder.getAdapterPosition());
            }
        });
        holder.bubbleLayout.setOnClickListener(v -> {
            if (listener == null) {
                return;
            }
            // File messages go to onFileRightClick instead of onBubbleClick.
            if (ChatMessageHelper.isFile(message)) {
                listener.onFileRightClick(message);
            } else {
                listener.onBubbleClick(holder, message, holder.getAdapterPosition());
            }
        });
        // With no listener the long press returns false and is not consumed.
        holder.bubbleLayout.setOnLongClickListener(v -> listener != null && listener.onBubbleLongClick(holder, message, holder.getAdapterPosition()));
    }

    /**
     * What a row of the roaming history can report. Every event has a default (see
     * ChatItemClickDefaults), so a listener overrides only the ones it handles.
     */
    public interface OnChatItemClickListener {
        /**
         * Each default passes this listener and the event's arguments to ChatItemClickDefaults;
         * overriding a method replaces that handling.
         */
        default boolean onAvatarLongClick(View view, IMMessage message, int position) {
            return ChatItemClickDefaults.$default$onAvatarLongClick(this, view, message, position);
        }

        default void onFileLeftClick(IMMessage message) {
            ChatItemClickDefaults.$default$onFileLeftClick(this, message);
        }

        default void onFileRightClick(IMMessage message) {
            ChatItemClickDefaults.$default$onFileRightClick(this, message);
        }

        default void onBubbleClick(V5ChatCellHolder holder, IMMessage message, int position) {
            ChatItemClickDefaults.$default$onBubbleClick(this, holder, message, position);
        }

        default boolean onBubbleLongClick(V5ChatCellHolder holder, IMMessage message, int position) {
            return ChatItemClickDefaults.$default$onBubbleLongClick(this, holder, message, position);
        }

        default void onExtBubbleClick(V5ChatCellHolder holder, IMMessage message, int position) {
            ChatItemClickDefaults.$default$onExtBubbleClick(this, holder, message, position);
        }

        default boolean onExtBubbleLongClick(V5ChatCellHolder holder, IMMessage message, int position) {
            return ChatItemClickDefaults.$default$onExtBubbleLongClick(this, holder, message, position);
        }

        default void onMineAvatarClick() {
            ChatItemClickDefaults.$default$onMineAvatarClick(this);
        }

        default void onOppositeAvatarClick() {
            ChatItemClickDefaults.$default$onOppositeAvatarClick(this);
        }

        default void onAvatarClick(View view, IMMessage message, int position) {
            ChatItemClickDefaults.$default$onAvatarClick(this, view, message, position);
        }

        default void onMsgCardClick(View view, IMMessage message, ElementMsgCard card) {
            ChatItemClickDefaults.$default$onMsgCardClick(this, view, message, card);
        }

        default void onNetDiskLeftClick(String sid, String appKey, int position, JSONObject resultMessage) {
            ChatItemClickDefaults.$default$onNetDiskLeftClick(this, sid, appKey, position, resultMessage);
        }

        default void onNetDiskRightClick(IMMessage message, String appKey, String resultMessage) {
            ChatItemClickDefaults.$default$onNetDiskRightClick(this, message, appKey, resultMessage);
        }

        default void onReadStateClick(int read, int unread, IMMessage message) {
            ChatItemClickDefaults.$default$onReadStateClick(this, read, unread, message);
        }

        default void onHasRead(IMMessage message, int position) {
            ChatItemClickDefaults.$default$onHasRead(this, message, position);
        }

        default void onNoticeClick(View view, IMMessage message) {
            ChatItemClickDefaults.$default$onNoticeClick(this, view, message);
        }

        default void onCheckChange(Set set, boolean checked) {
            ChatItemClickDefaults.$default$onCheckChange(this, set, checked);
        }

        default void onTipsBtnClick(V5ChatCellHolder holder, IMMessage message, int position) {
            ChatItemClickDefaults.$default$onTipsBtnClick(this, holder, message, position);
        }

        default void onOnLineWpsLeftClick(@NonNull IMMessage message, String from) {
            ChatItemClickDefaults.$default$onOnLineWpsLeftClick(this, message, from);
        }

        default void onOnLineWpsRightClick(@NonNull IMMessage message, String from) {
            ChatItemClickDefaults.$default$onOnLineWpsRightClick(this, message, from);
        }

        default void onRichTextClick(View view, IMMessage message, int position) {
            ChatItemClickDefaults.$default$onRichTextClick(this, view, message, position);
        }
    }
}
