/*
 * Mirrors the signed-in user's server schedule into a device calendar that the app creates under
 * its own account type. A periodic WorkManager job, or requestSync from an activity, calls
 * runSync. runSync checks login and calendar permissions, finds or creates the calendar, and asks
 * the server for changes since the stored "syncTime". The reply arrives on an IO thread in
 * CalendarSyncConsumer, which hands each item to syncEvents to create, modify or delete provider
 * rows and to store the new syncTime. Events are matched across runs only by their CUSTOM_APP_URI,
 * and a per-user MMKV flag set by setUserSyncEnabled decides whether requestSync may ask for
 * permissions and sync.
 */
package com.branoro.job

import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Color
import android.os.Build
import android.provider.CalendarContract
import android.text.TextUtils

import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.google.gson.Gson
import com.drarezo.biz.mip.MipClient
import com.drarezo.log.MLog
import com.drarezo.muc.api.MucSdk
import com.drarezo.plugin.CalendarPluginImpl
import com.drarezo.util.AppUtils
import com.drarezo.util.MMKVExtension
import com.tencent.bugly.crashreport.CrashReport

import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * WorkManager builds this worker by class name for each periodic run; all logic and state sit in
 * the companion so activities can trigger the same sync without a worker instance.
 */
class SyncCalendarToPhone(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    /**
     * Runs on WorkManager's background thread; the result only reflects whether the fetch was
     * started, since runSync does not wait for the server reply.
     */
    override fun doWork(): ListenableWorker.Result = runSync(applicationContext)

    companion object {
        // Serves both as the unique work name and as the request tag, so enqueueing twice refers
        // to the same periodic job.
        const val WORK_NAME = "SyncCalendarToPhone"

        // Time of the last requestSync that passed its throttle, held only in memory, so it is 0
        // after process start and the first requestSync always proceeds.
        private var lastSyncTime: Long = 0
        // 1000 * 60 * 10 = 600,000 ms, the ten-minute daytime throttle used by requestSync.
        private const val MIN_SYNC_INTERVAL: Long = 1000L * 60 * 10
        // Prefix of the per-user opt-in key, so uid 42 gives the key
        // "user_tag_SyncCalendarToPhone_42".
        private const val USER_TAG_PREFIX = "user_tag_"+WORK_NAME+"_"
        private var syncTag: String = ""

        // Resets both the in-memory requestSync timestamp and the stored server cursor, so the
        // next runSync sends 0 as the sync time; any exception is swallowed.
        @JvmStatic
        fun clearSyncTime() {
            runCatching {
                lastSyncTime = 0
                MMKVExtension.defaultMMKV().remove("syncTime")
            }
        }

        // Schedules the hourly job, which may only run with a network connection; with KEEP, an
        // already enqueued job of the same name stays and this request is dropped.
        @JvmStatic
        fun enqueueSyncWork(context: Context): LiveData<WorkInfo> {
            // The Duration overload needs java.time from API 26; older devices use the equivalent
            // 60-minute TimeUnit overload.
            val workRequest = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PeriodicWorkRequest.Builder(SyncCalendarToPhone::class.java, Duration.ofMillis(1000L * 60 * 60))
                    .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                    .addTag(WORK_NAME)
                    .build()
            } else {
                PeriodicWorkRequest.Builder(SyncCalendarToPhone::class.java, 60, TimeUnit.MINUTES)
                    .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                    .addTag(WORK_NAME)
                    .build()
            }
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, workRequest)
            return WorkManager.getInstance(context).getWorkInfoByIdLiveData(workRequest.id)
        }

        // Stops the hourly job and forgets the server cursor, when the user signs out.
        @JvmStatic
        fun cancel() {
            WorkManager.getInstance().cancelUniqueWork(WORK_NAME)
            clearSyncTime()
        }

        // Stores the opt-in flag that requestSync reads; does nothing when the user cannot log in
        // or has no uid, and swallows storage errors.
        @JvmStatic
        fun setUserSyncEnabled(enabled: Boolean) {
            runCatching {
                if (MucSdk.canLogin()) {
                    val uid = MucSdk.uid() ?: return
                    MMKVExtension.defaultMMKV().putBoolean(USER_TAG_PREFIX + uid, enabled)
                }
            }
        }


        // Entry point shared by the worker and by requestSync after permission is granted. Returns
        // failure only when no calendar can be found or created; otherwise, including missing
        // permissions or login, it returns success at once while the fetch goes on asynchronously.
        @JvmStatic
        fun runSync(context: Context): ListenableWorker.Result {
            MLog.i("SyncCalendarToPhone doWork")
            if (MucSdk.canLogin() && checkCalendarPermissions(context)) {
                val calendarId = getOrCreateCalendarId(context)
                MLog.i("SyncCalendarToPhone start sync calId:$calendarId")
                if (calendarId < 0) return ListenableWorker.Result.failure()
                // Server cursor written by syncEvents; 0 when never synced or after clearSyncTime.
                val syncTime = MMKVExtension.defaultMMKV().getLong("syncTime", 0)
                MLog.i("SyncCalendarToPhone start syncTime:$syncTime >>>")
                // The fetch runs on an IO thread; replies go to CalendarSyncConsumer bound to this
                // calendar id, errors only to the shared logger, which leaves the stored syncTime
                // unchanged.
                MipClient.Default.api().getUserSync(syncTime)
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        CalendarSyncConsumer(context, calendarId),
                        ERROR_HANDLER
                    )
            } else {
                MLog.e("SyncCalendarToPhone App未开启日历权限")
            }
            return ListenableWorker.Result.success()
        }


        // The lock covers only launching the coroutine; the interval check and the timestamp
        // update run later on the Default dispatcher. force skips the time check but not the
        // login, activity or opt-in checks.
        @JvmStatic
        @Synchronized
        fun requestSync(activity: Activity?, force: Boolean) {
            scope.launch {
                // With lastSyncTime at 0 this is the whole epoch time, so the first call always
                // passes.
                val diffTime = System.currentTimeMillis() - lastSyncTime
                val hour: Int = Calendar.getInstance()[Calendar.HOUR_OF_DAY]
                // Outside the hours 7 to 23 sync at most hourly, otherwise at most every ten minutes
                if ((if (hour < 7 || hour > 23) diffTime > 1000 * 60 * 60 else diffTime > MIN_SYNC_INTERVAL) || force) {
                    MLog.i("SyncCalendarToPhone syncNew diffTime:$diffTime")
                    // Set before the login and opt-in checks, so a call that ends up doing nothing
                    // still restarts the throttle window.
                    lastSyncTime = System.currentTimeMillis()
                    runCatching {
                        if (MucSdk.canLogin()) {
                            val uid = MucSdk.uid() ?: return@runCatching
                            // Without an activity no permission request can be shown, so nothing
                            // further happens.
                            if (activity != null) {
                                val newSyncTag = MMKVExtension.defaultMMKV().getBoolean(USER_TAG_PREFIX + uid, false)
                                MLog.i("SyncCalendarToPhone syncNew newSyncTag:$newSyncTag")
                                if (newSyncTag) {
                                    // The permission request must start on the UI thread and only
                                    // while the activity is alive, hence the switch to the UI
                                    // thread and the finishing and destroyed checks.
                                    activity.runOnUiThread(Runnable {
                                        if (!activity.isFinishing && !activity.isDestroyed) {
                                            RxPermissions(activity)
                                                .request(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
                                                .subscribe { granted ->
                                                    if (granted) {
                                                        // Reached only when both calendar permissions are
                                                        // granted, so runSync's own permission check passes.
                                                        runSync(activity)
                                                    } else {
                                                        MLog.e("SyncCalendarToPhone 缺失日历读写权限")
                                                    }
                                                }
                                        }
                                    })
                                }
                            }
                        }
                    }
                }
            }
        }


        // Applies one server batch to the provider, synchronized on the companion so overlapping
        // fetches don't interleave writes. Each item runs in its own runCatching, so a failing
        // item is reported and the loop moves on. The lastSyncTime parameter is the batch's server
        // time, not the requestSync field of the same name.
        @Synchronized
        private fun syncEvents(context: Context, calendarId: Long, list: List<CalendarBean>, lastSyncTime: Long) {
            dateFormat.timeZone = TimeZone.getTimeZone("GMT")
            list.forEach { calendarData: CalendarBean ->
                runCatching {
                    MLog.i("SyncCalendar calendarData Title：" + calendarData.subject)
                    val title = calendarData.subject
                    val description = calendarData.body
                    // Start and end arrive as strings of epoch milliseconds; null or empty give 0,
                    // and a non-numeric value throws, which skips this item.
                    val dtStart = parseLongOrZero(calendarData.start)
                    val dtEnd = parseLongOrZero(calendarData.end)
                    // This URI is the only key linking a server event to its provider row;
                    // eventExists, updateEvent and the DELETE branch all match on it.
                    val customAppUri = "url_scheme://schedule/eventid={" + calendarData.eventId
                    val rRule = calendarData.url

                    val event = ContentValues().apply {
                        put(CalendarContract.Events.TITLE, title)
                        put(CalendarContract.Events.DESCRIPTION, description)
                        put(CalendarContract.Events.CALENDAR_ID, calendarId)
                        put(CalendarContract.Events.EVENT_LOCATION, calendarData.location)
                        // Only the exact value "N" gives a timed event; any other value, including
                        // null, stores an all-day event.
                        if (calendarData.isAllDayEvent == "N") {
                            put(CalendarContract.Events.ALL_DAY, 0)
                            put(CalendarContract.Events.DTSTART, dtStart)
                            put(CalendarContract.Events.DTEND, dtEnd)
                        } else {
                            put(CalendarContract.Events.DTSTART, dtStart)
                            put(CalendarContract.Events.DTEND, dtEnd)
                            put(CalendarContract.Events.ALL_DAY, 1)
                        }
                        put(CalendarContract.Events.HAS_ALARM, 1)
                        // The provider rejects event inserts without EVENT_TIMEZONE, so it is
                        // always set.
                        put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
                        if (rRule != null) put(CalendarContract.Events.RRULE, rRule)
                        put(CalendarContract.Events.CUSTOM_APP_PACKAGE, context.packageName)
                        put(CalendarContract.Events.CUSTOM_APP_URI, customAppUri)
                    }

                    when {
                        // A CREATE for a URI already present is logged and skipped, so replaying a
                        // batch does not duplicate events.
                        calendarData.operateType == "CREATE" -> {
                            if (!eventExists(context, customAppUri)) {
                                insertEvent(context, calendarId, event, Reminder.from(calendarData.reminder).beforeStart, null)
                            } else {
                                MLog.e("calendar eventId $customAppUri is exist")
                            }
                        }
                        calendarData.operateType == "DELETE" -> {
                            val selection = "?) )"
                            // The bound argument fills the single placeholder, giving "(
                            // custom_app_uri IN ( ?) )"; every row with that URI is removed, and
                            // an unknown URI removes nothing.
                            val result = context.contentResolver.delete(CalendarContract.Events.CONTENT_URI, "( ${CalendarContract.Events.CUSTOM_APP_URI} IN ( $selection", arrayOf(customAppUri))
                            if (result == -1) MLog.e("Delete calendar event failed")
                        }
                        // MODIFY acts as an upsert: a missing event is inserted with its reminder,
                        // and an existing one is updated in place.
                        calendarData.operateType == "MODIFY" -> {
                            if (!eventExists(context, customAppUri)) {
                                insertEvent(context, calendarId, event, Reminder.from(calendarData.reminder).beforeStart, null)
                            } else {
                                syncTag = ""
                                if (!TextUtils.isEmpty(syncTag)) {
                                    val substring = syncTag.substring(0, syncTag.length -1)
                                    event.put(CalendarContract.Events.EXDATE, substring)
                                }
                                updateEvent(context, customAppUri, event, Reminder.from(calendarData.reminder).beforeStart)
                            }
                        }
                    }

                    // Written after every item that did not throw, always with the same batch
                    // value, so a single successful item is enough to move the cursor past the
                    // whole batch.
                    MMKVExtension.defaultMMKV().putLong("syncTime", lastSyncTime)
                }.onFailure {
                    // Failures go to the crash reporter as caught exceptions and never end the
                    // loop.
                    CrashReport.postCatchedException(it)
                    MLog.e(it)
                }
            }
        }



        // Updates the reminder first, then the event rows for an existing URI. The cursor loop
        // walks every match and keeps the last row's _ID; if nothing matches, eventId stays null.
        private fun updateEvent(context: Context, customAppUri: String, event: ContentValues, minutes: Int?) {
            val selection = "(${CalendarContract.Events.CUSTOM_APP_URI} = ? )"
            val eventCursor: Cursor? = context.contentResolver.query(CalendarContract.Events.CONTENT_URI, CalendarPluginImpl.eventProjection(), selection, arrayOf(customAppUri), null)
            var eventId: String? = null
            if (eventCursor != null && eventCursor.moveToFirst()) {
                while (true) {
                    eventId = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events._ID))
                    if (!eventCursor.moveToNext()) break
                }
                eventCursor.close()
            }

            // Only the reminders of that one event are changed; an event without a reminder row
            // gets none added here.
            val selectionReminder = "(${CalendarContract.Reminders.EVENT_ID} = '$eventId' )"
            val reminderUpdate = ContentValues().apply {
                put(CalendarContract.Reminders.EVENT_ID, eventId)
                put(CalendarContract.Reminders.MINUTES, minutes)
                put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
            }
            val reminderUri = context.contentResolver.update(CalendarContract.Reminders.CONTENT_URI, reminderUpdate, selectionReminder, null)
            if (reminderUri == -1) MLog.e("Update calendar event failed")

            // Every event row with this URI receives the same values, including the calendar id.
            val eventUri = context.contentResolver.update(CalendarContract.Events.CONTENT_URI, event, selection, arrayOf(customAppUri))
            if (eventUri == -1) MLog.e("Update calendar event failed")
        }


        // Inserts the event, then a single alert reminder set that many minutes before its start.
        // Callers here pass null for errors, so the insert always runs.
        private fun insertEvent(context: Context, calendarId: Long, event: ContentValues, minutes: Int?, errors: List<Exception>?) {
            if (errors == null || errors.isEmpty()) {
                val eventUri = context.contentResolver.insert(CalendarContract.Events.CONTENT_URI, event)
                if (eventUri == null) {
                    MLog.e("Create calendar event failed")
                    return
                }
                // The new row id is the last path segment of the returned URI and becomes the
                // reminder's EVENT_ID.
                val eventId = ContentUris.parseId(eventUri)
                val reminder = ContentValues().apply {
                    put(CalendarContract.Reminders.EVENT_ID, eventId)
                    put(CalendarContract.Reminders.MINUTES, minutes)
                    put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
                }
                val uri = context.contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder)
                if (uri == null) MLog.e("Create remind event failed")
            }
        }

        // Shared formatter; syncEvents sets its zone to GMT on every call while holding the
        // companion lock.
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")


        // Creates a local calendar owned by the app. Calendars can only be inserted by a sync
        // adapter, so the URI carries CALLER_IS_SYNCADAPTER with the same account name and type as
        // the values. Returns the new id, or -1 when the provider returns no URI.
        private fun createCalendar(context: Context): Long {
            val name = AppUtils.getAppName(context)
            val cv = ContentValues().apply {
                put(CalendarContract.Calendars.NAME, name)
                put(CalendarContract.Calendars.ACCOUNT_NAME, name)
                // The package name serves as account type, tying the calendar to this app instead
                // of a user account.
                put(CalendarContract.Calendars.ACCOUNT_TYPE, context.packageName)
                put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name)
                put(CalendarContract.Calendars.VISIBLE, 1)
                put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE)
                put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER)
                put(CalendarContract.Calendars.SYNC_EVENTS, 1)
                put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().id)
                put(CalendarContract.Calendars.OWNER_ACCOUNT, name)
                put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0)
            }
            val uri = context.contentResolver.insert(
                CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, name)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, context.packageName)
                .build(),
                cv,
            )
            return uri?.let { ContentUris.parseId(it) } ?: -1
        }




        // Returns an existing calendar id or creates one; after creating, it queries again instead
        // of using the returned id, and -1 from either step makes runSync fail.
        private fun getOrCreateCalendarId(context: Context): Long {
            var calId = queryCalendarId(context)
            if (calId < 0) {
                calId = if (createCalendar(context) >= 0) queryCalendarId(context) else -1
            }
            return calId
        }

        // Queries the calendars of the app's own account type, as createCalendar makes them, and
        // takes the _ID of the first row returned. An empty result, a null cursor or any exception
        // gives -1.
        private fun queryCalendarId(context: Context): Long {
            var calId = -1L
            try {
                val cursor = context.contentResolver.query(
                    CalendarContract.Calendars.CONTENT_URI,
                    null,
                    "${CalendarContract.Calendars.ACCOUNT_TYPE} = ?",
                    arrayOf(context.packageName),
                    null
                )
                cursor?.use {
                    if (it.count > 0) {
                        it.moveToFirst()
                        calId = it.getLong(it.getColumnIndex(CalendarContract.Calendars._ID))
                    }
                } ?: return -1
            } catch (e: Throwable) {
                MLog.e("CheckCalendarAccount error:${e.message}")
            }
            return calId
        }

        // True when at least one event carries this custom URI; a null cursor counts as absent.
        private fun eventExists(context: Context, customAppUri: String): Boolean {
            val selection = "(${CalendarContract.Events.CUSTOM_APP_URI} = ? )"
            val eventCursor = context.contentResolver.query(CalendarContract.Events.CONTENT_URI, CalendarPluginImpl.eventProjection(), selection, arrayOf(customAppUri), null)
            return eventCursor?.use { it.count > 0 } == true
        }


        // "12345" gives 12345, "" and null give 0, and "abc" throws NumberFormatException.
        private fun parseLongOrZero(value: String?): Long {
            return value?.takeIf { it.isNotEmpty() }?.toLong() ?: 0
        }

        // Shared error sink for the server fetch; it only logs the message, so a failed fetch
        // leaves syncTime unchanged until the next run.
        private class SyncErrorConsumer : Consumer<Throwable> {
            override fun accept(throwable: Throwable) {
                handleError(throwable)
            }

            private fun handleError(throwable: Throwable) {
                MLog.e("SyncCalendarToPhone error: ${throwable.message}")
            }
        }

        // Receives the server reply on the IO thread and passes a non-empty list to syncEvents
        // together with the batch's syncTime.
        private class CalendarSyncConsumer(
            private val context: Context,
            private val calendarId: Long
        ) : Consumer<com.drarezo.http.result.Result<SyncCalendarResult?>?> {

            override fun accept(result: com.drarezo.http.result.Result<SyncCalendarResult?>?) {
                handleResult(result)
            }

            private fun handleResult(result: com.drarezo.http.result.Result<SyncCalendarResult?>?) {
                // The whole reply is serialised with Gson for the log, so large batches give long
                // log lines.
                MLog.i("SyncCalendarToPhone result: ${Gson().toJson(result)}")
                if (result != null) {
                    // Needs data with size above 0 and a non-null list; a null result, null data
                    // or size 0 leaves the stored syncTime as it was.
                    result.data?.takeIf { it.size > 0 }?.list?.let {
                        syncEvents(context, calendarId, it, result.data!!.syncTime)
                    }
                }
            }
        }


        private val ERROR_HANDLER = SyncErrorConsumer()


        // Lives for the whole process and is never cancelled; requestSync launches onto it so the
        // throttle check runs off the caller's thread.
        private val scope = CoroutineScope(Dispatchers.Default)

        // Both read and write must be granted, since the sync queries as well as inserts, updates
        // and deletes rows.
        private fun checkCalendarPermissions(context: Context): Boolean {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED
        }
    }

}
