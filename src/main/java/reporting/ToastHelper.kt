package reporting

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.CalendarContract
import com.zm.common.util.ToastUtils
import timber.log.Timber
import java.util.Calendar
import java.util.TimeZone

/**
 * The reminders the task page leaves in the phone's calendar (the calendar provider shows each as a
 * notification at its time): a reminder is an event with an alert, found again by its title. Each
 * calendar call needs the calendar permissions; without them (or without a calendar) it does nothing.
 * [show] is the plain toast the reminder handlers show.
 */
object ToastHelper {
    private const val TAG = "ToastHelper"
    private const val ACCOUNT = "task_reminder"

    /** Adds the event [title] at [startMillis] with an alert [remindMinutes] before it; false when it could not. */
    fun addCalendarEvent(context: Context?, title: String, description: String, startMillis: Long, remindMinutes: Int): Boolean {
        context ?: return false
        return try {
            val calendarId = calendarId(context) ?: return false
            val event = ContentValues().apply {
                put(CalendarContract.Events.CALENDAR_ID, calendarId)
                put(CalendarContract.Events.TITLE, title)
                put(CalendarContract.Events.DESCRIPTION, description)
                put(CalendarContract.Events.DTSTART, startMillis)
                put(CalendarContract.Events.DTEND, startMillis + 10 * 60 * 1000L)
                put(CalendarContract.Events.HAS_ALARM, 1)
                put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
            }
            val eventUri = context.contentResolver.insert(CalendarContract.Events.CONTENT_URI, event) ?: return false
            val reminder = ContentValues().apply {
                put(CalendarContract.Reminders.EVENT_ID, eventUri.lastPathSegment?.toLong())
                put(CalendarContract.Reminders.MINUTES, remindMinutes)
                put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
            }
            context.contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder) != null
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
            false
        }
    }

    /** Shows [text] in a toast. */
    fun show(context: Context?, text: String) = ToastUtils.show(text)

    /** Takes the reminders titled [title] out of the calendar, so that setting them again leaves one each. */
    fun showToast(context: Context?, title: String) {
        removeCalendarEvents(context, title, 0, Long.MAX_VALUE)
    }

    /** Puts the reminder [title] at [hour]:30 on each of the coming seven days that lacks it. */
    fun showToastAt(context: Context?, title: String, hour: Int) {
        context ?: return
        for (day in 0..6) {
            val start = Calendar.getInstance().apply {
                add(Calendar.DAY_OF_MONTH, day)
                set(Calendar.HOUR_OF_DAY, hour)
                set(Calendar.MINUTE, 30)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }.timeInMillis
            if (start > System.currentTimeMillis() && countEvents(context, title, start, start + 1) == 0) {
                addCalendarEvent(context, title, title, start, 10)
            }
        }
    }

    /** Takes the reminders titled [title] that start in [from, to) out of the calendar. */
    fun removeCalendarEvents(context: Context?, title: String, from: Long, to: Long) {
        context ?: return
        try {
            context.contentResolver.delete(CalendarContract.Events.CONTENT_URI, WHERE, arrayOf(title, from.toString(), to.toString()))
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
        }
    }

    private const val WHERE = "${CalendarContract.Events.TITLE}=? AND ${CalendarContract.Events.DTSTART}>=? AND ${CalendarContract.Events.DTSTART}<?"

    private fun countEvents(context: Context, title: String, from: Long, to: Long): Int = try {
        context.contentResolver.query(CalendarContract.Events.CONTENT_URI, arrayOf(CalendarContract.Events._ID), WHERE,
            arrayOf(title, from.toString(), to.toString()), null)?.use { it.count } ?: 0
    } catch (e: Exception) {
        Timber.tag(TAG).e(e)
        0
    }

    /** The first calendar of the phone; with none, a local one is made for the reminders. */
    private fun calendarId(context: Context): Long? {
        context.contentResolver.query(CalendarContract.Calendars.CONTENT_URI, arrayOf(CalendarContract.Calendars._ID),
            null, null, null)?.use { if (it.moveToFirst()) return it.getLong(0) }
        val calendar = ContentValues().apply {
            put(CalendarContract.Calendars.NAME, ACCOUNT)
            put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT)
            put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, ACCOUNT)
            put(CalendarContract.Calendars.VISIBLE, 1)
            put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER)
            put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT)
            put(CalendarContract.Calendars.SYNC_EVENTS, 1)
            put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().id)
        }
        val uri: Uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT)
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            .build()
        return context.contentResolver.insert(uri, calendar)?.lastPathSegment?.toLong()
    }
}
