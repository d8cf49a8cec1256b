package com.drarezo.session.chat;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.bean.ChatBean;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.connect.R;
import com.drarezo.im.api.manager.AudioManager;
import com.drarezo.im.api.model.FileStateInfo;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.im.biz.model.ElementMsgCard;
import com.drarezo.util.ToastUtils;

import java.io.File;

import app.core.sdk.base.manager.FileStateStore;
import app.core.sdk.user.UserHelper;
import app.data.manager.MessageDao;
import io.reactivex.schedulers.Schedulers;

/**
 * One message row of a chat: the sender's name, the bubble (its text, a picture, a card's
 * buttons), the extra bubble (a translation) and the state line (read, countdown). The
 * as...Holder() views act on the row's message by its kind.
 */
public class V5ChatCellHolder extends RecyclerView.ViewHolder {
    /** One voice plays at a time, in any chat. */
    private static final AudioManager PLAYER = new AudioManager();

    public final LinearLayout messageLayout;
    public final TextView sender;
    public final LinearLayout bubbleLayout;
    public final TextView body;
    public final ImageView image;
    public final LinearLayout buttons;
    public final TextView extBubble;
    public final TextView state;
    /** The message the row shows. */
    IMMessage message;

    public V5ChatCellHolder(@NonNull View itemView) {
        super(itemView);
        messageLayout = itemView.findViewById(R.id.chat_message);
        sender = itemView.findViewById(R.id.chat_message_sender);
        bubbleLayout = itemView.findViewById(R.id.chat_message_bubble);
        body = itemView.findViewById(R.id.chat_message_body);
        image = itemView.findViewById(R.id.chat_message_image);
        buttons = itemView.findViewById(R.id.chat_message_buttons);
        extBubble = itemView.findViewById(R.id.chat_message_ext);
        state = itemView.findViewById(R.id.chat_message_state);
    }

    /** The row shows message (a list other than the chat's, such as the roaming history). */
    public void setMessage(IMMessage message) {
        this.message = message;
    }

    public AudioHolder asAudioHolder() {
        return new AudioHolder();
    }

    public ImageHolder asImageHolder() {
        return new ImageHolder();
    }

    public VideoHolder asVideoHolder() {
        return new VideoHolder();
    }

    public CardHolder asCardHolder() {
        return new CardHolder();
    }

    public VibrateHolder asVibrateHolder() {
        return new VibrateHolder();
    }

    /**
     * Where the file of a file message is on this device once complete there (sent from here, or
     * downloaded), else null.
     */
    static String localFile(IMMessage message) {
        String id = ImMessageFileHelper.id(message);
        FileStateInfo info = id == null ? null : FileStateStore.get().fetchFileInfoByTaskId(id);
        return info != null && info.transState == FileStateInfo.TRANS_STATE.DONE && new File(info.filePath).exists() ? info.filePath : null;
    }

    /** A voice row. */
    public class AudioHolder {
        public final AudioView audioView = new AudioView();
    }

    public class AudioView {
        /**
         * Plays the voice message (a second tap stops it); one that is not here yet is downloaded
         * first.
         */
        public void play(IMMessage msg) {
            String path = localFile(msg);
            if (path == null) {
                ChatBean.getInstance().downFile(msg);
                ToastUtils.showShort(itemView.getContext(), R.string.p_session_chat_downloading);
                return;
            }
            if ("0".equals(V5ChatAdapter.localExt(msg, "extra_audio_played"))) {
                msg.setLocalExtValue("extra_audio_played", "1");
                Schedulers.io().scheduleDirect(() -> MessageDao.getInstance().createOrUpdateForNotify(msg));
            }
            body.setSelected(true);
            PLAYER.play(path, () -> body.post(() -> body.setSelected(false)));
        }
    }

    /** A picture row. */
    public class ImageHolder {
        public final ImageView image = V5ChatCellHolder.this.image;
    }

    /** A video row. */
    public class VideoHolder {
        public final VideoView videoView = new VideoView();
    }

    public class VideoView {
        public boolean isFileExpire() {
            return image.getTag(R.id.file_expire) == Boolean.TRUE;
        }

        public boolean isFileBucketError() {
            return image.getTag(R.id.file_bucket_error) == Boolean.TRUE;
        }

        public void download() {
            ChatBean.getInstance().downFile(message);
        }

        /** Stops the download at its part; the next download() goes on from there. */
        public void pause() {
            String id = ImMessageFileHelper.id(message);
            Schedulers.io().scheduleDirect(() -> {
                FileStateInfo info = id == null ? null : FileStateStore.get().fetchFileInfoByTaskId(id);
                if (info != null && info.transState == FileStateInfo.TRANS_STATE.TRANSING) {
                    info.transState = FileStateInfo.TRANS_STATE.PAUSE;
                    UserHelper.get().getFileDao().saveFileInfo(info);
                }
            });
        }
    }

    /** A card row. */
    public class CardHolder {
        public final CardView msgCardView = new CardView();
    }

    public class CardView {
        /** Opens the card's page, when it has one. */
        public void performCardClick() {
            ElementMsgCard card = (ElementMsgCard) message.getBodyElement();
            if (card != null && !TextUtils.isEmpty(card.getUrl())) {
                WebHelper.intent(itemView.getContext()).url(card.getUrl()).from(From.WEB).title(card.getTitle()).start();
            }
        }
    }

    /** A vibration ("nudge") row. */
    public class VibrateHolder {
        public void play() {
            Vibrator vibrator = (Vibrator) itemView.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
            }
        }
    }
}
