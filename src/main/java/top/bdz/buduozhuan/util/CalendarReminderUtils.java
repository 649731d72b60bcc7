/*
 * Adds a daily 20:00 reminder to the device calendar through the CalendarContract provider. The
 * method first checks calendar permissions. It then finds a calendar with getCalendarId, which
 * takes the first calendar row or creates a local one. Next it inserts the repeating event, and
 * finally it attaches an alert reminder to the new event id. A missing permission or any failed
 * insert ends the call with false.
 */
package top.bdz.buduozhuan.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import androidx.core.app.ActivityCompat;

import java.util.Calendar;
import java.util.TimeZone;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * @Description: 日历提醒：每天 20:00 提醒领金币
 */
public class CalendarReminderUtils {

    private static final String[] PERMISSIONS = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};

    private static final String ACCOUNT_NAME = "buduozhuan";

    /**
     * 添加每日提醒，成功返回 true；没有日历权限时先申请权限并返回 false
     */
    public static boolean addCalendarEventMore(Activity activity) {
        if (!EasyPermissions.hasPermissions(activity, PERMISSIONS)) {
            // The permission result goes back to the activity with request code 10012. Nothing
            // here waits for the answer, so the caller must call this method again after a grant.
            ActivityCompat.requestPermissions(activity, PERMISSIONS, 10012);
            return false;
        }
        ContentResolver resolver = activity.getContentResolver();
        long calendarId = getCalendarId(resolver);
        // A negative id means no calendar could be found or created, so no event is written.
        if (calendarId < 0) {
            return false;
        }
        // The event starts today at 20:00:00 local time. Milliseconds keep their current value,
        // and the date is not moved forward even if 20:00 has already passed.
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 20);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.TITLE, "走路就能赚钱");
        event.put(CalendarContract.Events.DESCRIPTION, "今天的金币领了吗？快来走路赚钱吧~");
        event.put(CalendarContract.Events.DTSTART, start.getTimeInMillis());
        // A repeating event uses DURATION (10 minutes, in duration notation) instead of DTEND, and
        // the RRULE repeats it every day with no end date.
        event.put(CalendarContract.Events.DURATION, "PT10M");
        event.put(CalendarContract.Events.RRULE, "FREQ=DAILY");
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
        if (eventUri == null) {
            return false;
        }
        ContentValues reminder = new ContentValues();
        // The provider returns the new event's URI with its row id as the last path segment; that
        // id links the reminder to the event.
        reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(eventUri.getLastPathSegment()));
        // Zero minutes makes the alert fire at the event's start time.
        reminder.put(CalendarContract.Reminders.MINUTES, 0);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        return resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder) != null;
    }

    /**
     * 第一个日历账户，没有则新建本应用的本地账户
     */
    private static long getCalendarId(ContentResolver resolver) {
        Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null);
        if (cursor != null) {
            try {
                // Takes whichever calendar row the provider returns first, which need not be one
                // this app created.
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.NAME, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "走路就能赚钱");
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        // Creating a calendar requires acting as a sync adapter, so the URI carries the caller
        // flag and the matching local account name and type.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        Uri calendar = resolver.insert(uri, values);
        return calendar == null ? -1 : Long.parseLong(calendar.getLastPathSegment());
    }
}
