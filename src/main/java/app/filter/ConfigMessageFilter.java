/*
 * Asks each IMReceiveLifecycleListener that ListenerRegistry returns for its custom filters, and
 * drops the message when any one of them returns true.
 */
package app.filter;

import com.drarezo.im.api.listener.IMReceiveLifecycleListener;
import com.drarezo.im.api.model.IMMessage;

import java.util.List;

import app.core.im.filter.MessageFilter;
import app.message.ListenerRegistry;

/**
 * Applies the filters that IMReceiveLifecycleListeners add (getCustomerFilters()).
 */
public class ConfigMessageFilter implements MessageFilter {

    @Override
    public boolean filter(IMMessage message) {
        // A one-element array is used because the lambda can only capture effectively final locals
        // but still has to set the result.
        boolean[] drop = {false};
        ListenerRegistry.getInstance().get(IMReceiveLifecycleListener.class).sync().forEach(l -> {
            List<MessageFilter> filters = l.getCustomerFilters();
            if (filters != null) {
                for (MessageFilter f : filters) {
                    // There is no early exit, so every filter of every listener runs even after
                    // one has asked to drop the message.
                    if (f.filter(message)) {
                        drop[0] = true;
                    }
                }
            }
        });
        return drop[0];
    }
}
