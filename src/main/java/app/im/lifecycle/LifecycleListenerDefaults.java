package app.im.lifecycle;

import com.drarezo.im.api.listener.ImListener;

import app.message.ListenerRegistry;

/**
 * The body of {@link ImListener#remove()}: takes the listener out of the IM listener registry.
 */
public final class LifecycleListenerDefaults {

    private LifecycleListenerDefaults() {
    }

    public static void $default$remove(ImListener listener) {
        ListenerRegistry.getInstance().unregister(listener);
    }
}
