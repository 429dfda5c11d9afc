package cache

import android.content.ContentValues
import android.content.Context
import android.provider.CalendarContract
import app.garvarex.util.logError
import java.util.TimeZone

/**
 * The device calendar as the assistant's tools use it: adds events and tells whether a time slot
 * is free. Needs the calendar permissions; without them every call logs and answers false.
 */
class CalendarStore(val context: Context) {

    /** Adds an event; true when the provider stored it. */
    fun insertEvent(calendarId: Int, title: String, start: Long, end: Long, description: String?, location: String?): Boolean {
        return try {
            val values = ContentValues().apply {
                put(CalendarContract.Events.CALENDAR_ID, calendarId.toLong())
                put(CalendarContract.Events.TITLE, title)
                put(CalendarContract.Events.DTSTART, start)
                put(CalendarContract.Events.DTEND, end)
                put(CalendarContract.Events.DESCRIPTION, description)
                put(CalendarContract.Events.EVENT_LOCATION, location)
                put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
            }
            context.contentResolver.insert(CalendarContract.Events.CONTENT_URI, values) != null
        } catch (e: Exception) {
            context.logError(e)
            false
        }
    }

    /** True when no event instance overlaps [start, end). */
    fun isSlotFree(start: Long, end: Long): Boolean {
        return try {
            val uri = CalendarContract.Instances.CONTENT_URI.buildUpon().also {
                android.content.ContentUris.appendId(it, start)
                android.content.ContentUris.appendId(it, end)
            }.build()
            context.contentResolver.query(uri, arrayOf(CalendarContract.Instances.EVENT_ID), null, null, null).use { cursor ->
                cursor == null || cursor.count == 0
            }
        } catch (e: Exception) {
            context.logError(e)
            false
        }
    }
}
