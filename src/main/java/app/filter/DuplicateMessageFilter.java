package app.filter;

import android.text.TextUtils;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.ImBizMessage;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import app.core.im.filter.MessageFilter;

/**
 * Drops a message whose mid came in shortly before (the same delivery pushed twice before it was
 * stored). Remembers the last 500 mids of the signed-in user; the server's history
 * (ImBizMessage, see RoamDataUtils) is neither checked nor remembered.
 */
public class DuplicateMessageFilter implements MessageFilter {

    private static final int REMEMBERED = 500;

    private final Set<String> recent = Collections.newSetFromMap(new LinkedHashMap<String, Boolean>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Boolean> eldest) {
            return size() > REMEMBERED;
        }
    });

    @Override
    public synchronized boolean filter(IMMessage message) {
        return !(message instanceof ImBizMessage) && !TextUtils.isEmpty(message.getMid()) && !recent.add(MIMClient.getUsername() + "/" + message.getMid());
    }
}
