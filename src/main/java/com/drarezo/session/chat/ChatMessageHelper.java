package com.drarezo.session.chat;

import android.content.Context;
import android.text.TextUtils;

import com.drarezo.im.api.model.ElementRichText;
import com.drarezo.im.api.model.ElementShareInfo;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.log.MLog;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.connect.R;
import com.google.gson.Gson;

/**
 * What the chat screens and lists make of a message.
 */
public final class ChatMessageHelper {
    private ChatMessageHelper() {
    }

    /**
     * A message as one line of text: a text message's text, a rich-text message's text parts (an
     * embedded picture as "[Image]"), a file's name, and for other kinds a label such as "[Image]"
     * or "[Voice]".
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
            case MESSAGE_CHAT_RED_PACKET:
                return context.getString(R.string.p_session_msg_red_packet, redPacketGreeting(message.getBody()));
            default:
                return context.getString(R.string.p_session_msg_other);
        }
    }

    /**
     * Whether the message is a file: a rich-text message whose body is one element with a file
     * name (the array form is rich text).
     */
    public static boolean isFile(IMMessage message) {
        return message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_RICHTEXT && message.getBody() != null
                && message.getBody().trim().startsWith("{") && ImMessageFileHelper.elementFile(message).fName != null;
    }

    /** A tap on a shared link: its page opens, titled as the share. */
    public static void dealWithShare(Context context, ElementShareInfo share) {
        if (share != null && !TextUtils.isEmpty(share.getUrl())) {
            WebHelper.intent(context).url(share.getUrl()).title(share.getTitle()).from(From.WEB).start();
        }
    }

    /** The greeting in a red packet message's body ({"rid", "type", "greeting", "coverId"}). */
    private static String redPacketGreeting(String body) {
        try {
            com.google.gson.JsonElement greeting = com.google.gson.JsonParser.parseString(body).getAsJsonObject().get("greeting");
            return greeting == null || greeting.isJsonNull() ? "" : greeting.getAsString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static String richText(Context context, String body) {
        StringBuilder text = new StringBuilder();
        try {
            if (body.trim().startsWith("{")) {
                ElementRichText element = new Gson().fromJson(body, ElementRichText.class);
                return element.getFName() != null ? element.getFName() : element.getShowText();
            }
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
    public static void dealWithFile(android.app.Activity activity, IMMessage message, android.os.Bundle extras) {
        com.drarezo.session.utils.ChatHelper.previewFile(message, (com.drarezo.base.BaseActivity<?>) activity, extras);
    }

    /**
     * Opens a red packet message: its detail, grabbing it (the body's "rid") when it was received.
     */
    public static void dealWithLuckMoney(android.app.Activity activity, IMMessage message, String chatName, String sid, String uid, String appKey) {
        try {
            int rid = com.google.gson.JsonParser.parseString(message.getBody()).getAsJsonObject().get("rid").getAsInt();
            activity.startActivity(com.branoro.luckymoney.activity.LMDetailActivity.createIntent(activity, rid, !message.isSender()));
        } catch (RuntimeException e) {
            MLog.e(e);
        }
    }
}
