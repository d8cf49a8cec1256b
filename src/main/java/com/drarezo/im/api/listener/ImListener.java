package com.drarezo.im.api.listener;

import androidx.lifecycle.LifecycleObserver;

import app.im.lifecycle.LifecycleListenerDefaults;

/**
 * Base of every IM listener. A listener registered with a Lifecycle is also observed by it, so an
 * implementation that marks {@link #remove()} with ON_DESTROY leaves the registry with its screen.
 */
public interface ImListener extends LifecycleObserver {

    /**
     * Unregisters this listener.
     */
    default void remove() {
        LifecycleListenerDefaults.$default$remove(this);
    }
}
