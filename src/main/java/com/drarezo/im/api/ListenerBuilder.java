package com.drarezo.im.api;

import androidx.lifecycle.Lifecycle;

import com.drarezo.im.api.listener.ImListener;

/**
 * MIMClient.listener(l).lifecycle(lifecycle).register(): registers l, and when a Lifecycle is given
 * lets it observe l too (so an ON_DESTROY remove() unregisters it).
 */
public class ListenerBuilder {

    private final ImListener listener;
    private Lifecycle lifecycle;

    ListenerBuilder(ImListener listener) {
        this.listener = listener;
    }

    public ListenerBuilder lifecycle(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
        return this;
    }

    public void register() {
        MIMClient.registerListener(lifecycle, listener);
    }
}
