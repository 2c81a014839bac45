package com.obvotor.meetup.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import java.util.TimeZone;

/**
 * Adds events to the system calendar through the CalendarContract provider. Needs the
 * READ_CALENDAR and WRITE_CALENDAR permissions.
 */
public class CalendarUtils {

	private static final String TAG = "CalendarUtils";

	private static final String CALENDAR_NAME = "meetup";
	private static final String CALENDAR_ACCOUNT_NAME = "meetup@local";
	private static final String CALENDAR_DISPLAY_NAME = "Meetup";

	/** Minutes before the start at which the reminder goes off. */
	private static final int REMINDER_MINUTES = 60;

	/**
	 * Inserts an event from startMillis to endMillis with a reminder into the first calendar of
	 * the device (a local one is created if there is none).
	 *
	 * @return true when the event was stored
	 */
	public static boolean insertCalendarEvent(Context context, String title, String description,
			String location, long startMillis, long endMillis) {
		try {
			long calendarId = checkCalendarAccount(context);
			if (calendarId < 0) {
				calendarId = addCalendarAccount(context);
			}
			if (calendarId < 0) {
				return false;
			}
			ContentResolver resolver = context.getContentResolver();
			ContentValues event = new ContentValues();
			event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
			event.put(CalendarContract.Events.TITLE, title);
			event.put(CalendarContract.Events.DESCRIPTION, description);
			event.put(CalendarContract.Events.EVENT_LOCATION, location);
			event.put(CalendarContract.Events.DTSTART, startMillis);
			event.put(CalendarContract.Events.DTEND, endMillis);
			event.put(CalendarContract.Events.HAS_ALARM, 1);
			event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
			Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
			if (eventUri == null) {
				return false;
			}
			ContentValues reminder = new ContentValues();
			reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(eventUri.getLastPathSegment()));
			reminder.put(CalendarContract.Reminders.MINUTES, REMINDER_MINUTES);
			reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
			resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
			return true;
		} catch (Exception e) {
			Log.w(TAG, "insert calendar event failed", e);
			return false;
		}
	}

	/** The id of the first calendar of the device, or -1 when there is none. */
	private static long checkCalendarAccount(Context context) {
		Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
				new String[]{CalendarContract.Calendars._ID}, null, null, null);
		if (cursor == null) {
			return -1;
		}
		try {
			if (cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
			return -1;
		} finally {
			cursor.close();
		}
	}

	/** Adds a local calendar and returns its id, or -1 if that fails. */
	private static long addCalendarAccount(Context context) {
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Calendars.NAME, CALENDAR_NAME);
		values.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDAR_ACCOUNT_NAME);
		values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
		values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_DISPLAY_NAME);
		values.put(CalendarContract.Calendars.VISIBLE, 1);
		values.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
		values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
		values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
		values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
		values.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDAR_ACCOUNT_NAME);
		values.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);
		Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
				.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
				.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDAR_ACCOUNT_NAME)
				.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
				.build();
		Uri result = context.getContentResolver().insert(uri, values);
		return result == null ? -1 : Long.parseLong(result.getLastPathSegment());
	}
}
