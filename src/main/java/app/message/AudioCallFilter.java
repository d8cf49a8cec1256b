package app.message;

import com.drarezo.im.api.listener.MessageListener;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Takes the audio-call signals of a batch; finish() tells the listeners of the latest one of each
 * session (avNotice), since earlier signals of the same call are stale.
 */
public class AudioCallFilter {

    private final Map<String, IMMessage> latest = new LinkedHashMap<>();

    public boolean accept(IMMessage message) {
        if (message.getMessageSubType() != MessageType.SubType.MESSAGE_OTHER_AUDIO_CALL) {
            return false;
        }
        latest.put(message.getSId(), message);
        return true;
    }

    public void finish() {
        for (IMMessage m : latest.values()) {
            ListenerRegistry.getInstance().get(MessageListener.class).async().forEach(l -> l.avNotice(m));
        }
        latest.clear();
    }
}
