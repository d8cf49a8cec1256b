package com.drarezo.search.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarezo.contacts.activity.V5VCardActivity;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.SidType;
import com.drarezo.im.biz.model.ElementMsgCard;
import com.drarezo.log.MLog;
import com.drarezo.session.chat.ChatMessageHelper;
import com.drarezo.session.chat.V5ChatCellHolder;
import com.branoro.commonui.util.WebHelper;
import com.branoro.connect.R;
import com.branoro.transfer.Transfer;
import com.branoro.transfer.TransferListener;
import com.branoro.transfer.TransferStateInfo;
import com.branoro.transfer.TransferTask;
import com.google.gson.JsonElement;

import app.core.chat.session.sid.SidManager2;
import app.im.transfer.TransferRequest;
import app.search.listeners.ChatItemClickDefaults;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The roaming (server) history of one chat in RoamDetailActivity, oldest first, drawn like the
 * chat's rows (V5ChatCellHolder): a received message at the start, a sent one at the end. A
 * voice, image, video, card or vibrate message gets the holder of its kind (see
 * V5ChatCellHolder.asAudioHolder and the others), which plays or fetches it in place. Taps go to
 * the OnChatItemClickListener: the bubble, its long press, the sender's name and, for a file,
 * onFileRightClick.
 */
public class RoamDetailChatAdapter extends RecyclerView.Adapter<V5ChatCellHolder> {
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_AUDIO = 1;
    private static final int TYPE_IMAGE = 2;
    private static final int TYPE_VIDEO = 3;
    private static final int TYPE_CARD = 4;
    private static final int TYPE_VIBRATE = 5;

    private final Context context;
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
        messages.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * A copy of the rows: callers add to it and then clear() the adapter.
     */
    public List<IMMessage> getMsgList() {
        return new ArrayList<>(messages);
    }

    /**
     * An action button of a card message: its action (a JSON object with "url") opens in the web
     * view, titled with the button's text.
     */
    public void onActionButtonClick(JSONArray actions, JsonElement action, String text, V5ChatCellHolder holder, View view) {
        if (action != null && action.isJsonObject() && action.getAsJsonObject().has("url")) {
            WebHelper.intent(view.getContext()).url(action.getAsJsonObject().get("url").getAsString()).title(text).start();
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        switch (messages.get(position).getMessageSubType()) {
            case MESSAGE_CHAT_AUDIO:
            case MESSAGE_MIXIN_CHAT_VOICE:
                return TYPE_AUDIO;
            case MESSAGE_CHAT_IMAGE:
                return TYPE_IMAGE;
            case MESSAGE_CHAT_VIDEO:
            case MESSAGE_MIXIN_CHAT_VIDEO:
                return TYPE_VIDEO;
            case MESSAGE_CHAT_CARD:
                return TYPE_CARD;
            case MESSAGE_CHAT_VIBRATE:
                return TYPE_VIBRATE;
            default:
                return TYPE_TEXT;
        }
    }

    @NonNull
    @Override
    public V5ChatCellHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_session_recycler_item_chat_message, parent, false);
        switch (viewType) {
            case TYPE_AUDIO:
                return new AudioHolder(view);
            case TYPE_IMAGE:
                return new ImageHolder(view);
            case TYPE_VIDEO:
                return new VideoHolder(view);
            case TYPE_CARD:
                return new CardHolder(view);
            case TYPE_VIBRATE:
                return new VibrateHolder(view);
            default:
                return new V5ChatCellHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull V5ChatCellHolder holder, int position) {
        IMMessage message = messages.get(position);
        boolean sent = message.isSender();
        holder.messageLayout.setGravity(sent ? Gravity.END : Gravity.START);
        boolean showSender = SidManager2.getInstance().getType(message.getSId()) == SidType.GROUPCHAT && !sent;
        holder.sender.setVisibility(showSender && !TextUtils.isEmpty(message.getFName()) ? View.VISIBLE : View.GONE);
        holder.sender.setText(message.getFName());
        holder.bubbleLayout.setBackgroundResource(sent ? R.drawable.p_session_chat_bubble_sent : R.drawable.p_session_chat_bubble_received);
        holder.bubbleLayout.setText(ChatMessageHelper.getCommonText(context, message));
        if (holder instanceof CardHolder) {
            ((CardHolder) holder).msgCardView.message = message;
        }
        holder.sender.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAvatarClick(v, message, holder.getAdapterPosition());
            }
        });
        holder.bubbleLayout.setOnClickListener(v -> {
            if (listener == null) {
                return;
            }
            if (message.getMessageSubType() == com.drarezo.im.api.type.MessageType.SubType.MESSAGE_CHAT_RICHTEXT) {
                listener.onFileRightClick(message);
            } else {
                listener.onBubbleClick(holder, message, holder.getAdapterPosition());
            }
        });
        holder.bubbleLayout.setOnLongClickListener(v -> listener != null && listener.onBubbleLongClick(holder, message, holder.getAdapterPosition()));
    }

    /**
     * What a row of the roaming history can report. Every event has a default (see
     * ChatItemClickDefaults), so a listener overrides only the ones it handles.
     */
    public interface OnChatItemClickListener {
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

    /**
     * Fetches a message's file (Transfer) and hands its path on the main thread; cancel() stops it.
     */
    abstract static class FileFetch {
        private TransferTask task;

        void fetch(View view, IMMessage message) {
            TransferRequest request = Transfer.download(message, null).listener(new TransferListener<TransferRequest, TransferStateInfo>() {
                @Override
                public void onStart(@NonNull TransferRequest request, @Nullable TransferStateInfo info) {
                }

                @Override
                public void onProcess(@NonNull TransferRequest request, @Nullable TransferStateInfo info) {
                }

                @Override
                public void onSuccess(@NonNull TransferRequest request, @Nullable TransferStateInfo info) {
                    task = null;
                    if (info != null) {
                        view.post(() -> fetched(info.getFilePath()));
                    }
                }

                @Override
                public void onFail(@NonNull TransferRequest request, @Nullable Throwable t) {
                    task = null;
                    MLog.e(t);
                }

                @Override
                public void onCancel(@NonNull TransferRequest request) {
                    task = null;
                }
            }).build();
            task = Transfer.execute(request);
        }

        boolean isRunning() {
            return task != null;
        }

        void cancel() {
            if (task != null) {
                task.cancel();
                task = null;
            }
        }

        abstract void fetched(String path);
    }

    public static class AudioHolder extends V5ChatCellHolder {
        public final AudioView audioView = new AudioView(this);

        AudioHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Plays a voice message: its file is fetched, then played; a tap while it plays stops it.
     */
    public static class AudioView extends FileFetch {
        private final V5ChatCellHolder holder;
        private MediaPlayer player;

        AudioView(V5ChatCellHolder holder) {
            this.holder = holder;
        }

        public void play(IMMessage message) {
            if (player != null) {
                player.release();
                player = null;
                return;
            }
            fetch(holder.itemView, message);
        }

        @Override
        void fetched(String path) {
            try {
                player = new MediaPlayer();
                player.setDataSource(path);
                player.setOnCompletionListener(mp -> {
                    mp.release();
                    player = null;
                });
                player.prepare();
                player.start();
            } catch (Exception e) {
                MLog.e(e);
                player = null;
            }
        }
    }

    public static class ImageHolder extends V5ChatCellHolder {
        /** The image's view; tagged R.id.file_expire / R.id.file_bucket_error when the file is gone. */
        public final View image;

        ImageHolder(@NonNull View itemView) {
            super(itemView);
            image = bubbleLayout;
        }
    }

    public static class VideoHolder extends V5ChatCellHolder {
        public final VideoView videoView = new VideoView(this);

        VideoHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * A video message's file: download() fetches it to the device (the row then shows it is
     * there), pause() stops a running fetch.
     */
    public static class VideoView extends FileFetch {
        private final V5ChatCellHolder holder;
        private IMMessage message;

        VideoView(V5ChatCellHolder holder) {
            this.holder = holder;
        }

        public boolean isFileExpire() {
            return Boolean.TRUE.equals(holder.bubbleLayout.getTag(R.id.file_expire));
        }

        public boolean isFileBucketError() {
            return Boolean.TRUE.equals(holder.bubbleLayout.getTag(R.id.file_bucket_error));
        }

        public void download() {
            fetch(holder.itemView, message());
        }

        public void pause() {
            cancel();
        }

        private IMMessage message() {
            if (message == null && holder.getBindingAdapter() instanceof RoamDetailChatAdapter) {
                message = ((RoamDetailChatAdapter) holder.getBindingAdapter()).messages.get(holder.getBindingAdapterPosition());
            }
            return message;
        }

        @Override
        void fetched(String path) {
            holder.bubbleLayout.setText(holder.itemView.getContext().getString(R.string.p_session_msg_video) + "\n" + path);
        }
    }

    public static class CardHolder extends V5ChatCellHolder {
        public final MsgCardView msgCardView = new MsgCardView();

        CardHolder(@NonNull View itemView) {
            super(itemView);
            msgCardView.view = itemView;
        }
    }

    /**
     * A card message: a user's card opens their contact card, a message card its link.
     */
    public static class MsgCardView {
        View view;
        IMMessage message;

        public void performCardClick() {
            Object element = message.getBodyElement();
            com.google.gson.JsonObject body = null;
            try {
                body = com.google.gson.JsonParser.parseString(message.getBody()).getAsJsonObject();
            } catch (RuntimeException ignored) {
                // not a card's JSON: nothing to open
            }
            if (body != null && body.has("uid")) {
                Intent intent = new Intent(view.getContext(), V5VCardActivity.class);
                intent.putExtra("uid", body.get("uid").getAsString());
                intent.putExtra("appkey", body.has("appKey") ? body.get("appKey").getAsString() : null);
                view.getContext().startActivity(intent);
            } else if (element instanceof ElementMsgCard && !TextUtils.isEmpty(((ElementMsgCard) element).getUrl())) {
                WebHelper.intent(view.getContext()).url(((ElementMsgCard) element).getUrl()).title(((ElementMsgCard) element).getTitle()).start();
            }
        }
    }

    public static class VibrateHolder extends V5ChatCellHolder {
        VibrateHolder(@NonNull View itemView) {
            super(itemView);
        }

        /** The vibrate message: the device vibrates once. */
        public void play() {
            Vibrator vibrator = (Vibrator) itemView.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(500);
            }
        }
    }
}
