package com.drarezo.session.widget;

/**
 * Named only by the EventBus index (app.core.AppSubscriberIndex); a bare shell until its area is
 * written.
 */
public class SessionRefreshHeader {
}
