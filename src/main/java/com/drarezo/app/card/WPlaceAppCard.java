package com.drarezo.app.card;

/**
 * Named only by the EventBus index (app.core.AppSubscriberIndex); a bare shell until its area is
 * written.
 */
public class WPlaceAppCard {
}
