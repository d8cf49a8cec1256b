package com.drarezo.im.api.listener;

/**
 * A heartbeat was sent on the IM connection; interval is the heartbeat period in seconds.
 */
public interface HeartBeatListener extends ImListener {

    void beat(int interval);
}
