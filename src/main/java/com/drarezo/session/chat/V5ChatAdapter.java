/*
 * Keeps its own list of the chat's messages, which V5ChatFragment.loadMessages replaces wholesale
 * through setData, and binds each one into a V5ChatCellHolder row. A bind first clears what a
 * recycled row may still show, then fills in the body text (text(), which can also show a picture
 * or build card buttons), the translation bubble and the state line (state()). Bubble taps go back
 * to the owning fragment, and long presses open the ChatPopupMenuHelper menus. A card's action
 * button goes through ChatAdapterClickListener to onActionButtonClick, which records the action in
 * the message's localExt so that later binds show the card as done. The fragment's one-second
 * timer calls hasCountdown to decide whether to reload.
 */
package com.drarezo.session.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.connect.R;
import com.branoro.utils.FileUtil;
import com.drarezo.im.api.manager.MiXinManager;
import com.drarezo.im.api.manager.MiXinManagerKt;
import com.drarezo.im.api.manager.NonTraceManager;
import com.drarezo.im.api.manager.NonTraceManagerKt;
import com.drarezo.im.api.model.ElementLocation;
import com.drarezo.im.api.model.ElementShareInfo;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.im.biz.model.ElementMsgCard;
import com.drarezo.im.model.IMElementFile;
import com.drarezo.session.activity.MessageReadStateActivityV5;
import com.drarezo.session.activity.MessageReadStateActivityV5Kt;
import com.drarezo.session.utils.ChatPopupMenuHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.chat.listeners.ChatAdapterClickListener;
import app.data.manager.MessageDao;
import io.reactivex.schedulers.Schedulers;

/**
 * The messages of a chat, oldest first: a received message at the start (with its sender's name
 * in a group chat), a sent one at the end with its state (read or not, by how many in a group).
 * Each kind shows its own way: a voice's length, a location's address, a file's name and size, a
 * picture, a card with its action buttons; a burn-after-reading or non-trace message waits for a
 * tap and then counts down.
 */
public class V5ChatAdapter extends RecyclerView.Adapter<V5ChatCellHolder> {
    /** The localExt key of the action a card's user took. */
    private static final String CARD_ACTION = "cardAction";

    /**
     * The fragment that owns the list. Bubble taps, popup menus and card answers are all handed
     * back to it.
     */
    private final V5ChatFragment chat;
    /**
     * Fixed for the adapter's lifetime. It decides whether received messages show a sender name
     * and whether the read state is a count or a read/unread word.
     */
    private final boolean groupChat;
    /**
     * The adapter's own list object. setData empties it and refills it, so the adapter never keeps
     * the caller's list.
     */
    private final List<IMMessage> messages = new ArrayList<>();

    public V5ChatAdapter(V5ChatFragment chat, boolean groupChat) {
        this.chat = chat;
        this.groupChat = groupChat;
    }

    /**
     * Every call is a full replacement with no diffing, so every row is bound again. This is what
     * lets the countdown text change on each reload.
     */
    public void setData(List<IMMessage> list) {
        messages.clear();
        messages.addAll(list);
        notifyDataSetChanged();
    }

    /** The row of the message with this mid, or -1. */
    public int indexOf(String mid) {
        // A linear scan where the first match wins. A null mid always gives -1, even if some
        // messages have no mid.
        for (int i = 0; i < messages.size(); i++) {
            if (mid != null && mid.equals(messages.get(i).getMid())) {
                return i;
            }
        }
        return -1;
    }

    /** Whether a shown message is counting down, or its time is up. */
    boolean hasCountdown() {
        // Any value other than -1 counts, including 0. A message whose time is up therefore still
        // keeps the fragment's timer reloading until it is removed.
        for (IMMessage m : messages) {
            if (countdown(m) != -1) {
                return true;
            }
        }
        return false;
    }

    /** The seconds a burn-after-reading or non-trace message has left (-1: not read yet, or another kind). */
    private static int countdown(IMMessage m) {
        // A burn-after-reading message asks its manager with the whole message. A non-trace
        // message is looked up by mid, so one without a mid (not yet acknowledged) always gives
        // -1.
        if (MiXinManagerKt.isMiXinMsg(m)) {
            return MiXinManager.get().remainingTime(m);
        }
        if (NonTraceManagerKt.isNonTrackMsg(m) && !TextUtils.isEmpty(m.getMid())) {
            return NonTraceManager.get().remainingTime(m.getMid());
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
        // There is a single view type: every kind of message shares one layout and differs only in
        // what the bind makes visible.
        return new V5ChatCellHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_session_recycler_item_chat_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull V5ChatCellHolder holder, int position) {
        IMMessage message = messages.get(position);
        // The holder keeps the bound message so that its as...Holder views and the card click
        // handler act on the row's current message.
        holder.message = message;
        boolean sent = message.isSender();
        holder.messageLayout.setGravity(sent ? Gravity.END : Gravity.START);
        // A sender name is shown only for received messages in a group chat, and only when the
        // name is not empty.
        boolean showSender = groupChat && !sent && !TextUtils.isEmpty(message.getFName());
        holder.sender.setVisibility(showSender ? View.VISIBLE : View.GONE);
        holder.sender.setText(message.getFName());
        holder.bubbleLayout.setBackgroundResource(sent ? R.drawable.p_session_chat_bubble_sent : R.drawable.p_session_chat_bubble_received);
        // Holders are recycled. A row that showed a picture or card buttons for another message
        // must not keep them, so they are hidden here and text() or card() turns them back on.
        holder.image.setVisibility(View.GONE);
        holder.buttons.removeAllViews();
        holder.buttons.setVisibility(View.GONE);
        // text() runs before state(). It can make the picture visible and fill the button row as
        // side effects.
        holder.body.setText(text(holder, message));
        // The translation is stored in localExt under ChatPopupMenuHelper's key. When it is
        // missing, the extra bubble is hidden.
        String ext = localExt(message, ChatPopupMenuHelper.EXT_TRANSLATE);
        holder.extBubble.setVisibility(ext == null ? View.GONE : View.VISIBLE);
        holder.extBubble.setText(ext);
        // The listener is cleared first because state() sets one only for a sent message that has
        // a mid. Otherwise a recycled row would keep the previous message's tap.
        holder.state.setOnClickListener(null);
        String state = state(holder, message);
        holder.state.setVisibility(state == null ? View.GONE : View.VISIBLE);
        holder.state.setText(state);
        // These lambdas capture this bind's holder and message, so a tap acts on the message shown
        // now.
        holder.bubbleLayout.setOnClickListener(v -> chat.onBubbleClick(holder, message));
        holder.bubbleLayout.setOnLongClickListener(v -> {
            ChatPopupMenuHelper.showBubbleMenu(chat, holder, message);
            return true;
        });
        holder.extBubble.setOnLongClickListener(v -> {
            ChatPopupMenuHelper.showExtBubbleMenu(chat, holder, message);
            return true;
        });
    }

    private CharSequence text(V5ChatCellHolder holder, IMMessage m) {
        Context context = holder.itemView.getContext();
        // The content is replaced by the tap prompt until the message is read, so nothing of it
        // shows before that. This check comes before the switch on the message's kind.
        if (NonTraceManagerKt.needHide(m) || MiXinManagerKt.needRead(m)) {
            return context.getString(R.string.p_session_chat_tap_to_read);
        }
        String common = ChatMessageHelper.getCommonText(context, m);
        switch (m.getMessageSubType()) {
            case MESSAGE_CHAT_AUDIO:
            case MESSAGE_MIXIN_CHAT_VOICE:
                JsonObject body = object(m.getBody());
                // The duration comes from the JSON body, and a missing or unparsable body shows 0.
                // Example: body {"duration":7} gives the common text, a space, then 7''.
                return common + " " + (body != null && body.has("duration") ? body.get("duration").getAsInt() : 0) + "''";
            case MESSAGE_CHAT_LOCATION:
                ElementLocation location = (ElementLocation) m.getBodyElement();
                return location == null ? common : common + " " + location.getAddress();
            case MESSAGE_CHAT_IMAGE:
            case MESSAGE_CHAT_NON_TRACE_IMAGE:
            case MESSAGE_MIXIN_CHAT_IMAGE:
            case MESSAGE_MIXIN_CHAT_IMG_FILE:
                // The picture is shown only once its file is complete on this device. Until then
                // the row has only the common text.
                String path = V5ChatCellHolder.localFile(m);
                if (path != null) {
                    holder.image.setVisibility(View.VISIBLE);
                    holder.image.setImageURI(Uri.fromFile(new File(path)));
                }
                return common;
            case MESSAGE_CHAT_VIDEO:
            case MESSAGE_MIXIN_CHAT_VIDEO:
                return common + " " + fileLine(m);
            case MESSAGE_CHAT_RICHTEXT:
                // A rich-text message that carries a file shows its file line, and any other rich
                // text shows the common text.
                return ChatMessageHelper.isFile(m) ? fileLine(m) : common;
            case MESSAGE_CHAT_CARD:
                return card(holder, m);
            case MESSAGE_CHAT_SHARE:
                ElementShareInfo share = (ElementShareInfo) m.getBodyElement();
                // The share's title is used when there is one, else the common text.
                return share == null || share.getTitle() == null ? common : share.getTitle();
            default:
                return common;
        }
    }

    private static String fileLine(IMMessage m) {
        IMElementFile file = ImMessageFileHelper.elementFile(m);
        // The file's name, a line break, then its size as FileUtil formats it.
        return file.fName + "\n" + FileUtil.formatFileSize(file.fSize);
    }

    /** A card's title and text; its actions become buttons (done once one was taken). */
    private CharSequence card(V5ChatCellHolder holder, IMMessage m) {
        ElementMsgCard card = (ElementMsgCard) m.getBodyElement();
        JsonObject body = object(m.getBody());
        // The Gson array used to build the buttons. A body with no "buttons" array, or one that
        // does not parse, gives an empty array, so no buttons are built.
        JsonArray actions = body != null && body.has("buttons") && body.get("buttons").isJsonArray() ? body.getAsJsonArray("buttons") : new JsonArray();
        // The same buttons parsed with fastjson and handed to the click listener. It is parsed
        // only when there is at least one action.
        JSONArray buttons = actions.size() == 0 ? new JSONArray() : JSON.parseObject(m.getBody()).getJSONArray("buttons");
        // Once any action has been recorded under CARD_ACTION, every button of the card is built
        // disabled.
        boolean done = localExt(m, CARD_ACTION) != null;
        for (JsonElement action : actions) {
            // An action that is not an object, or has no "text", gets a button with empty text.
            String text = action.isJsonObject() && action.getAsJsonObject().has("text") ? action.getAsJsonObject().get("text").getAsString() : "";
            Button button = new Button(holder.itemView.getContext());
            button.setText(text);
            button.setEnabled(!done);
            button.setOnClickListener(new ChatAdapterClickListener(this, buttons, action, text, holder));
            holder.buttons.addView(button);
        }
        holder.buttons.setVisibility(actions.size() > 0 ? View.VISIBLE : View.GONE);
        if (card == null) {
            return "";
        }
        // Example: title "Vote" with empty content gives "Vote", and with content "Pick one" gives
        // "Vote", a line break, then "Pick one".
        return TextUtils.isEmpty(card.getContent()) ? card.getTitle() : card.getTitle() + "\n" + card.getContent();
    }

    /**
     * A card's action button was tapped: its page opens, or else its text goes to the chat as the
     * answer; the card's buttons are then done.
     */
    public void onActionButtonClick(JSONArray buttons, JsonElement action, String text, V5ChatCellHolder holder, View view) {
        // An action that is not an object, or whose url is missing, JSON null or empty, sends its
        // text as a chat message instead of opening a page.
        JsonElement url = action.isJsonObject() ? action.getAsJsonObject().get("url") : null;
        if (url != null && !url.isJsonNull() && !TextUtils.isEmpty(url.getAsString())) {
            WebHelper.intent(view.getContext()).url(url.getAsString()).from(From.WEB).title(text).start();
        } else {
            chat.sendText(text);
        }
        IMMessage message = holder.message;
        // The action is recorded and then stored on the io thread, so the next bind (card())
        // builds the buttons disabled.
        message.setLocalExtValue(CARD_ACTION, text);
        Schedulers.io().scheduleDirect(() -> MessageDao.getInstance().createOrUpdateForNotify(message));
        // The row's buttons are disabled at once, without waiting for a reload. The loop is
        // bounded by both the action count and the number of button views.
        for (int i = 0; i < buttons.size() && i < holder.buttons.getChildCount(); i++) {
            holder.buttons.getChildAt(i).setEnabled(false);
        }
    }

    /**
     * The state line: a countdown, a failed send, or a sent message's readers, which a tap on the
     * line lists (MessageReadStateActivityV5).
     */
    private String state(V5ChatCellHolder holder, IMMessage m) {
        Context context = holder.itemView.getContext();
        // A countdown takes precedence over everything else and applies to received messages too.
        int left = countdown(m);
        if (left >= 0) {
            return context.getString(R.string.p_session_chat_countdown, left);
        }
        // A received message with no countdown has no state line.
        if (!m.isSender()) {
            return null;
        }
        if (m.getMsgDeliveryState() == IMMessage.DeliveryState.MSG_SEND_FAILED.getState()) {
            return context.getString(R.string.p_session_chat_send_failed);
        }
        // A sent message that has no mid yet shows no state line and has no tap on it.
        if (TextUtils.isEmpty(m.getMid())) {
            return null;
        }
        // Tapping the line opens the list of readers for this message's mid.
        holder.state.setOnClickListener(v -> context.startActivity(new Intent(context, MessageReadStateActivityV5.class)
                .putExtra(MessageReadStateActivityV5Kt.MSG_ID_EXTRA, m.getMid())));
        int readers = 0;
        try {
            // readIds is read as a JSON array and its size is the count. Example: a JSON array of
            // two ids gives 2, while an empty or unparsable value gives 0.
            readers = TextUtils.isEmpty(m.getReadIds()) ? 0 : JsonParser.parseString(m.getReadIds()).getAsJsonArray().size();
        } catch (RuntimeException ignored) {
            // no readers known
        }
        // A group chat shows the count itself. A one-to-one chat shows only read (at least one
        // reader) or unread.
        if (groupChat) {
            return context.getString(R.string.p_session_chat_read_count, readers);
        }
        return context.getString(readers > 0 ? R.string.p_session_chat_read : R.string.p_session_chat_unread);
    }

    /**
     * Returns null when the text does not parse or is not a JSON object, such as an array or a
     * plain string.
     */
    private static JsonObject object(String json) {
        try {
            JsonElement e = JsonParser.parseString(json);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A value of the message's localExt, or null. */
    static String localExt(IMMessage m, String key) {
        JsonObject ext = object(m.getLocalExt());
        JsonElement value = ext == null ? null : ext.get(key);
        // A missing key and a JSON null both give null. Any other value is returned as its string
        // form.
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
