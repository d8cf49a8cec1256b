package app.analytics.event;

import android.os.Bundle;

import com.drarezo.log.MLog;

/**
 * Records the app's usage events (page views, clicks). The analytics service can't be had, so an
 * event goes to the log.
 */
public final class EventTracker {
    private EventTracker() {
    }

    public static void track(String event, Bundle params) {
        MLog.i("EventTracker", event + (params != null ? " " + params : ""));
    }
}
