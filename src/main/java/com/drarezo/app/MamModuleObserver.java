package com.drarezo.app;

/**
 * Named only by the EventBus index (app.core.AppSubscriberIndex); a bare shell until its area is
 * written.
 */
public class MamModuleObserver {
}
