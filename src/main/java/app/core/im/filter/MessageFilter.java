package app.core.im.filter;

import com.drarezo.im.api.model.IMMessage;

/**
 * One step of MessageReceiver's intake: true drops the message.
 */
public interface MessageFilter {

    boolean filter(IMMessage message);
}
