package com.drarezo.session.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.drarezo.base.BaseActivity;
import com.drarezo.im.api.model.ElementRichText;
import com.drarezo.im.api.model.ElementShareInfo;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.log.MLog;
import com.drarezo.session.utils.ChatHelper;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.connect.R;
import com.branoro.luckymoney.activity.LMDetailActivity;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

/**
 * What the chat screens and lists make of a message.
 */
public final class ChatMessageHelper {
    private ChatMessageHelper() {
    }

    /**
     * A message as one line of text: a text message's text, a rich-text message's text parts (an
     * embedded picture as "[Image]"), and for other kinds a label such as "[Image]" or "[Voice]".
     */
    public static String getCommonText(Context context, IMMessage message) {
        MessageType.SubType subType = message.getMessageSubType();
        switch (subType) {
            case MESSAGE_CHAT_COMMON:
            case MESSAGE_CHAT_NON_TRACE_TEXT:
            case MESSAGE_CHAT_TOMAN:
            case MESSAGE_CHAT_BULLETIN:
            case MESSAGE_MIXIN_CHAT_TEXT:
                return message.getBody();
            case MESSAGE_CHAT_RICHTEXT:
                return richText(context, message.getBody());
            case MESSAGE_CHAT_IMAGE:
            case MESSAGE_CHAT_NON_TRACE_IMAGE:
            case MESSAGE_MIXIN_CHAT_IMAGE:
            case MESSAGE_MIXIN_CHAT_IMG_FILE:
                return context.getString(R.string.p_session_msg_image);
            case MESSAGE_CHAT_AUDIO:
            case MESSAGE_MIXIN_CHAT_VOICE:
                return context.getString(R.string.p_session_msg_voice);
            case MESSAGE_CHAT_VIDEO:
            case MESSAGE_MIXIN_CHAT_VIDEO:
                return context.getString(R.string.p_session_msg_video);
            case MESSAGE_CHAT_LOCATION:
                return context.getString(R.string.p_session_msg_location);
            case MESSAGE_CHAT_NON_TRACE_STICKER:
            case MESSAGE_MIXIN_CHAT_STICKER:
                return context.getString(R.string.p_session_msg_sticker);
            default:
                return context.getString(R.string.p_session_msg_other);
        }
    }

    private static String richText(Context context, String body) {
        StringBuilder text = new StringBuilder();
        try {
            ElementRichText[] parts = new Gson().fromJson(body, ElementRichText[].class);
            if (parts != null) {
                for (ElementRichText part : parts) {
                    if (ElementRichText.TYPE_IMAGE.equals(part.getType())) {
                        text.append(context.getString(R.string.p_session_msg_image));
                    } else if (part.getShowText() != null) {
                        text.append(part.getShowText());
                    }
                }
            }
        } catch (Exception e) {
            MLog.e(e);
            return body;
        }
        return text.toString();
    }

    /**
     * Opens a file message (an online document opens in its editor, see ChatHelper.previewFile).
     */
    public static void dealWithFile(Activity activity, IMMessage message, Bundle extras) {
        ChatHelper.previewFile(message, (BaseActivity<?>) activity, extras);
    }

    /**
     * Opens a shared link in the web view.
     */
    public static void dealWithShare(Activity activity, ElementShareInfo share) {
        if (share != null && !TextUtils.isEmpty(share.getUrl())) {
            WebHelper.intent(activity).url(share.getUrl()).title(share.getTitle()).from(From.WEB).start();
        }
    }

    /**
     * Opens a red packet message: its detail, grabbing it (the body's "rid") when it can still be
     * grabbed.
     */
    public static void dealWithLuckMoney(Activity activity, IMMessage message, String chatName, String sid, String uid, String appKey) {
        try {
            int rid = JsonParser.parseString(message.getBody()).getAsJsonObject().get("rid").getAsInt();
            activity.startActivity(LMDetailActivity.Companion.createIntent(activity, rid, !message.isSender()));
        } catch (RuntimeException e) {
            MLog.e(e);
        }
    }
}
