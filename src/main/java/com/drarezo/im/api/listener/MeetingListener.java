package com.drarezo.im.api.listener;

import com.drarezo.im.api.model.IMMessage;

/**
 * Video meeting notices: a meeting started or ended.
 */
public interface MeetingListener extends ImListener {

    void start(IMMessage notice);

    void end(IMMessage notice);
}
