package com.branoro.job;

import static com.drarezo.muc.StandInLogin.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import com.branoro.ConnectApplication;
import com.drarezo.util.MMKVExtension;
import com.drarezo.util.McPreferences;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import standin.server.StandInServer;

/**
 * The server schedule mirrored into the device calendar by SyncCalendarToPhone.runSync against
 * the stand-in server: created, moved and deleted events end as one moved event with its new
 * reminder, and the sync cursor moves to the server's time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class SyncCalendarToPhoneTest {

    /** The device's calendar provider, as far as the sync uses it: three tables in memory. */
    public static class CalendarProvider extends ContentProvider {
        /**
         * Each provider instance gets its own database, created in onCreate.
         * SQLiteDatabase.create(null) makes it in-memory, so nothing survives between setups.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Declares only the columns the sync writes or the tests read. Apart from the ids and
            // the reminder fields, the columns carry no declared SQLite type.
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name, account_name, account_type, calendar_displayName,"
                    + " visible, calendar_color, calendar_access_level, sync_events, calendar_timezone, ownerAccount, canOrganizerRespond)");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id, title, description, eventLocation, allDay,"
                    + " dtstart, dtend, hasAlarm, eventTimezone, rrule, exdate, customAppPackage, customAppUri)");
            db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER, method INTEGER)");
            return true;
        }

        /**
         * The first path segment names the table. Events.CONTENT_URI, whose path is events, maps
         * to the events table, and Reminders.CONTENT_URI to reminders.
         */
        private static String table(Uri uri) {
            return uri.getPathSegments().get(0);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Selection and args go straight to SQLite; GROUP BY and HAVING are always null.
            return db.query(table(uri), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Drops any query parameters the caller put on the URI, then appends the new row id
            // for ContentUris.parseId to read back. A failed insert yields an id of -1.
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), db.insert(table(uri), null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, selection, args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(table(uri), selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /**
     * Held so that anAllDayEventKeepsItsFirstDay can edit the running server's seed data.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("connect.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
        System.clearProperty("connect.server");
    }

    /** The app with the device's calendar provider and its permissions, preferences set up as the app's Application does at start. */
    private static Application deviceWithCalendar() {
        Application app = RuntimeEnvironment.getApplication();
        McPreferences.init(app);
        // Registers the in-memory provider under the calendar authority, so the app's
        // ContentResolver calls reach it.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        return app;
    }

    /**
     * True once the events table holds exactly one row titled with the moved title. This is how
     * each test judges that the sync has ended.
     */
    private static boolean synced(Application app) {
        try (Cursor events = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{"title"}, null, null, null)) {
            return events != null && events.getCount() == 1 && events.moveToFirst()
                    && "Design review (moved)".equals(events.getString(0));
        }
    }

    @Test
    public void scheduleChangesReachTheDeviceCalendar() throws Exception {
        Application app = deviceWithCalendar();
        login("alice", "alice-pw-1");
        // Cleared so that no sync time left behind by an earlier test carries into this run.
        SyncCalendarToPhone.clearSyncTime();

        SyncCalendarToPhone.runSync(app);
        // the cursor moves with the batch's first item, the batch goes on after it: wait for its end
        for (int i = 0; i < 200 && !synced(app); i++) {
            Thread.sleep(50);
        }
        // The stored syncTime is the server's change time, 2001, not the device clock.
        assertEquals(2001, MMKVExtension.Companion.defaultMMKV().getLong("syncTime", 0));

        try (Cursor events = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{"_id", "title", "eventLocation", "dtstart", "customAppUri"}, null, null, null)) {
            assertEquals(1, events.getCount());
            events.moveToFirst();
            assertEquals("Design review (moved)", events.getString(1));
            assertEquals("B2-305", events.getString(2));
            // dtstart is in epoch milliseconds and holds the moved start.
            assertEquals(1767232800000L, events.getLong(3));
            long eventId = events.getLong(0);
            try (Cursor reminders = app.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI,
                    new String[]{"minutes"}, "event_id = ?", new String[]{String.valueOf(eventId)}, null)) {
                assertTrue(reminders.moveToFirst());
                // The event's single reminder is 30 minutes, the value from the move.
                assertEquals(30, reminders.getInt(0));
            }
        }
    }

    @Test
    public void aCalendarOfAnotherAccountGetsNoServerEvents() throws Exception {
        Application app = deviceWithCalendar();
        // Inserts a calendar of a different account before the sync runs.
        ContentValues personal = new ContentValues();
        personal.put("account_name", "alice@example.com");
        personal.put("account_type", "com.google");
        long personalId = ContentUris.parseId(app.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, personal));
        login("alice", "alice-pw-1");
        SyncCalendarToPhone.clearSyncTime();

        SyncCalendarToPhone.runSync(app);
        for (int i = 0; i < 200 && !synced(app); i++) {
            Thread.sleep(50);
        }

        assertTrue(synced(app));
        try (Cursor events = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{"calendar_id"}, null, null, null)) {
            events.moveToFirst();
            // The synced event landed in some calendar other than that personal one.
            assertNotEquals(personalId, events.getLong(0));
        }
    }

    @Test
    public void anAllDayEventKeepsItsFirstDay() throws Exception {
        Application app = deviceWithCalendar();
        // Bob's schedule is a single all-day CREATE with change time 1000. Start and end are given
        // as millisecond strings, and the item is added to the live seed under mip.schedules.
        JsonArray bobs = new JsonArray();
        // from 2026-01-01 to 2026-01-03, UTC midnights
        bobs.add(new Gson().fromJson("{\"changeTime\": 1000, \"eventId\": \"e3\", \"operateType\": \"CREATE\", \"subject\": \"Offsite\","
                + " \"start\": \"1767225600000\", \"end\": \"1767398400000\", \"isAllDayEvent\": \"Y\"}", JsonObject.class));
        JsonObject schedules = server.seed().json().getAsJsonObject("mip").getAsJsonObject("schedules");
        schedules.add("bob", bobs);
        try {
            login("bob", "bob-pw-2");
            SyncCalendarToPhone.clearSyncTime();

            SyncCalendarToPhone.runSync(app);
            // Waits until syncTime reaches this item's change time, 1000, which marks the sync as
            // done.
            for (int i = 0; i < 200 && MMKVExtension.Companion.defaultMMKV().getLong("syncTime", 0) != 1000; i++) {
                Thread.sleep(50);
            }

            try (Cursor events = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                    new String[]{"dtstart"}, null, null, null)) {
                assertTrue(events.moveToFirst());
                // dtstart is exactly the UTC midnight given as start, so the first day has not
                // moved.
                assertEquals(1767225600000L, events.getLong(0));
            }
        } finally {
            // Removed in finally so that later tests see bob with no schedule, even if an
            // assertion failed.
            schedules.remove("bob");
        }
    }
}
