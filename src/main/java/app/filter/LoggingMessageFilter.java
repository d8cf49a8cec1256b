package app.filter;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.IMMessage;

import app.core.im.filter.MessageFilter;
import app.data.manager.LogRecorder;

/**
 * Drops nothing: records each message in the IM log in debug builds.
 */
public class LoggingMessageFilter implements MessageFilter {

    @Override
    public boolean filter(IMMessage message) {
        if (MIMClient.isDebug()) {
            LogRecorder.getInstance().i("message(mid:%s,sId:%s,type:%d,subType:%d)", message.getMid(), message.getSId(), message.getType(), message.getSubType());
        }
        return false;
    }
}
