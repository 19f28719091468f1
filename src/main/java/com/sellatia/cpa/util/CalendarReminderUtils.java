/*
 * Writes an event and an alert reminder through the calendar content provider. addCalendarEvent
 * first asks findCalendarId for an existing calendar and only calls createCalendar when that gives
 * -1; -1 from both ends with false. The event insert returns a uri whose last path segment is the
 * new event id, and the reminder row points at that id, so the event must be written first. Any
 * exception is printed and reported as false.
 */
package com.sellatia.cpa.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

/**
 * Puts an event with a reminder into the system calendar (mock race dates). Needs the
 * READ_CALENDAR and WRITE_CALENDAR permissions, which the caller asks for first.
 */
public class CalendarReminderUtils {

    /**
     * Used as the account name, the owner account and a query parameter of the insert uri, so all
     * three stay the same.
     */
    private static final String ACCOUNT_NAME = "sellatia_cpa";
    private static final String CALENDAR_NAME = "CPA";
    /** Minutes before the start at which the reminder fires. */
    private static final int REMIND_MINUTES = 60;

    /**
     * Adds the event to the first calendar on the device (creating a local one if there is none)
     * with a reminder REMIND_MINUTES before it starts. Returns whether the event was written.
     */
    public static boolean addCalendarEvent(Context context, String title, String description,
                                           long beginTime, long endTime) {
        try {
            long calendarId = findCalendarId(context);
            // -1 is the "no calendar" signal from findCalendarId, and createCalendar uses the same
            // value for a failed insert.
            if (calendarId < 0) {
                calendarId = createCalendar(context);
            }
            if (calendarId < 0) {
                return false;
            }
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.TITLE, title);
            event.put(CalendarContract.Events.DESCRIPTION, description);
            event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            // DTSTART and DTEND are epoch milliseconds, as the provider expects.
            event.put(CalendarContract.Events.DTSTART, beginTime);
            event.put(CalendarContract.Events.DTEND, endTime);
            event.put(CalendarContract.Events.HAS_ALARM, 1);
            // The calendar provider refuses events without a time zone, so the device default is
            // used.
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            Uri eventUri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
            if (eventUri == null) {
                return false;
            }
            ContentValues reminder = new ContentValues();
            // The id is read from the end of the event uri, e.g. a uri ending in /events/42 gives
            // event id 42.
            reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(eventUri.getLastPathSegment()));
            reminder.put(CalendarContract.Reminders.MINUTES, REMIND_MINUTES);
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            return context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder) != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static long findCalendarId(Context context) {
        // Only the _ID column is asked for, so it sits at index 0; try-with-resources closes the
        // cursor on every path.
        try (Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        return -1;
    }

    private static long createCalendar(Context context) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.NAME, CALENDAR_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_NAME);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        // The provider only accepts new calendars from a caller marked as a sync adapter with a
        // matching account name and type in the uri.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        Uri result = context.getContentResolver().insert(uri, values);
        // A null uri means the insert failed and becomes -1.
        return result == null ? -1 : Long.parseLong(result.getLastPathSegment());
    }
}
