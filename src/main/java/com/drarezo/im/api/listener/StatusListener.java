package com.drarezo.im.api.listener;

import com.drarezo.im.api.type.StatusCode;

/**
 * Changes of the IM connection status: connecting, logged in, disconnected, login failed, kicked.
 */
public interface StatusListener extends ImListener {

    void onStatus(StatusCode status);
}
