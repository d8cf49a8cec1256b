/*
 * Returns true, dropping the message, only for a system notification whose toId is non-empty and
 * differs from the signed-in username; other types and empty toIds pass.
 */
package app.filter;

import android.text.TextUtils;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;

import app.core.im.filter.MessageFilter;

/**
 * Drops system notifications addressed to another user.
 */
public class SystemMessageFilter implements MessageFilter {

    @Override
    public boolean filter(IMMessage message) {
        return message.getMessageType() == MessageType.MESSAGE_SYSTEM_NOTIFICATION
                && !TextUtils.isEmpty(message.getToId())
                && !TextUtils.equals(message.getToId(), MIMClient.getUsername());
    }
}
