package com.branoro.job

/**
 * One change of the user's server schedule (MIP): operateType CREATE / MODIFY / DELETE of the
 * event eventId; start and end are epoch milliseconds as text, isAllDayEvent "N" for a timed
 * event, url its recurrence rule, reminder the minutes before the start (see Reminder).
 */
data class CalendarBean(
    val eventId: String?,
    val operateType: String?,
    val subject: String?,
    val body: String?,
    val location: String?,
    val start: String?,
    val end: String?,
    val isAllDayEvent: String?,
    val url: String?,
    val reminder: String?
)

/**
 * One answer of the schedule sync: the changes since the asked syncTime (size of them) and the
 * server's syncTime to ask from next.
 */
data class SyncCalendarResult(val size: Int, val list: List<CalendarBean>?, val syncTime: Long)

/**
 * The reminder of a server event: the minutes before its start (beforeStart null: none).
 */
enum class Reminder(val beforeStart: Int?) {
    NONE(null), AT_START(0), MINUTES_5(5), MINUTES_15(15), MINUTES_30(30), HOUR_1(60), DAY_1(1440);

    companion object {
        @JvmStatic
        fun from(reminder: String?): Reminder {
            val minutes = reminder?.trim()?.toIntOrNull() ?: return NONE
            return values().firstOrNull { it.beforeStart == minutes } ?: NONE
        }
    }
}
