package com.drarezo.app.adapter;

/**
 * Named only by the EventBus index (app.core.AppSubscriberIndex); a bare shell until its area is
 * written.
 */
public class V5AppCenterAdapter {

    /** EventBus event that carries nothing. */
    public static class FavEditEvent {
    }
}
