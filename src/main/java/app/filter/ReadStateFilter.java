package app.filter;

import com.drarezo.im.api.model.IMMessage;

import app.core.im.filter.MessageFilter;

/**
 * Drops nothing: a message the signed-in user sent (from another device) starts out read.
 */
public class ReadStateFilter implements MessageFilter {

    @Override
    public boolean filter(IMMessage message) {
        if (message.isSender()) {
            message.setIsLocalRead(1);
        }
        return false;
    }
}
