package app.filter;

import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;

import app.core.im.filter.MessageFilter;

/**
 * Drops, among offline messages, the signals that only matter live: ringing a strong audio
 * notice and audio-call signalling.
 */
public class OffMsgFilter implements MessageFilter {

    @Override
    public boolean filter(IMMessage message) {
        if (!message.isOffline()) {
            return false;
        }
        MessageType.SubType subType = message.getMessageSubType();
        return subType == MessageType.SubType.MESSAGE_SYSTEM_NOTIFICATION_AUDIO_STRONG
                || subType == MessageType.SubType.MESSAGE_OTHER_AUDIO_CALL;
    }
}
