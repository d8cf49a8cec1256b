package com.drarezo.aop.checker;

import com.branoro.event.MucServerListOkEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A subscriber of the EventBus index (app.core.AppSubscriberIndex) that hears when the MUC
 * server list is ready; nothing in the app registers it or needs more from it yet.
 */
public class MucChecker {

    @Subscribe(threadMode = ThreadMode.POSTING, sticky = true)
    public void onEvent(MucServerListOkEvent event) {
    }
}
