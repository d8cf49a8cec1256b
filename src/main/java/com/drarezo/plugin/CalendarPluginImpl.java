/*
 * A static helper that cannot be instantiated; each call builds a new array, so a caller may
 * change the one it gets.
 */
package com.drarezo.plugin;

import android.provider.CalendarContract;

/**
 * The device calendar's event columns the app reads.
 */
public final class CalendarPluginImpl {
    private CalendarPluginImpl() {
    }

    public static String[] eventProjection() {
        // The order sets the cursor indexes: _ID is 0, TITLE 2, DTSTART 5, DTEND 6, ALL_DAY 7 and
        // CUSTOM_APP_URI 8.
        return new String[]{
                CalendarContract.Events._ID,
                CalendarContract.Events.CALENDAR_ID,
                CalendarContract.Events.TITLE,
                CalendarContract.Events.DESCRIPTION,
                CalendarContract.Events.EVENT_LOCATION,
                CalendarContract.Events.DTSTART,
                CalendarContract.Events.DTEND,
                CalendarContract.Events.ALL_DAY,
                CalendarContract.Events.CUSTOM_APP_URI,
        };
    }
}
