package nozero.apps1.utils

import android.content.ContentValues
import android.content.Context
import android.provider.CalendarContract
import java.util.Hashtable
import java.util.TimeZone

/** Reminder events in the device calendar (CalendarContract). */
object CalendarHelper {

    /** The first calendar's id, or null when the device has none (or no permission). */
    private fun calendarId(context: Context): Long? {
        try {
            context.contentResolver.query(
                CalendarContract.Calendars.CONTENT_URI,
                arrayOf(CalendarContract.Calendars._ID), null, null, null
            )?.use { c ->
                if (c.moveToFirst()) return c.getLong(0)
            }
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Adds an event with an alarm. option: 0 daily, 1 weekly on weekdays, 2 weekly on Saturday
     * and Sunday; the repetition ends at until (RRULE UNTIL form, "yyyyMMdd'T'HHmmss'Z'").
     * Returns whether the event was made.
     */
    @JvmStatic
    fun makeNewCalendar(
        context: Context?, title: String?, description: String?,
        begin: Long, end: Long, until: String?, option: Int
    ): Boolean {
        if (context == null) return false
        val calId = calendarId(context) ?: return false
        val rule = when (option) {
            1 -> "FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR"
            2 -> "FREQ=WEEKLY;BYDAY=SA,SU"
            else -> "FREQ=DAILY"
        } + if (until.isNullOrEmpty()) "" else ";UNTIL=$until"
        val values = ContentValues()
        values.put(CalendarContract.Events.CALENDAR_ID, calId)
        values.put(CalendarContract.Events.TITLE, title)
        values.put(CalendarContract.Events.DESCRIPTION, description)
        values.put(CalendarContract.Events.DTSTART, begin)
        values.put(CalendarContract.Events.DURATION, "PT" + ((end - begin).coerceAtLeast(0) / 1000) + "S")
        values.put(CalendarContract.Events.RRULE, rule)
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
        values.put(CalendarContract.Events.HAS_ALARM, 1)
        try {
            val uri = context.contentResolver.insert(CalendarContract.Events.CONTENT_URI, values) ?: return false
            val eventId = uri.lastPathSegment?.toLongOrNull() ?: return false
            val reminder = ContentValues()
            reminder.put(CalendarContract.Reminders.EVENT_ID, eventId)
            reminder.put(CalendarContract.Reminders.MINUTES, 0)
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
            context.contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder)
            return true
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
        return false
    }

    /** Events whose title equals title: event id to title, or null when none can be read. */
    @JvmStatic
    fun listCalendarEvent(context: Context?, title: String): Hashtable<String, String>? {
        if (context == null) return null
        val result = Hashtable<String, String>()
        try {
            context.contentResolver.query(
                CalendarContract.Events.CONTENT_URI,
                arrayOf(CalendarContract.Events._ID, CalendarContract.Events.TITLE),
                CalendarContract.Events.TITLE + " = ?", arrayOf(title), null
            )?.use { c ->
                while (c.moveToNext()) {
                    result[c.getLong(0).toString()] = c.getString(1) ?: ""
                }
            } ?: return null
        } catch (e: SecurityException) {
            e.printStackTrace()
            return null
        }
        return result
    }
}
