// Stand-in for the device's calendar provider (authority com.android.calendar), which Robolectric
// lacks. Keeps one local calendar, its events (RRULE, exceptions by original id and instance time)
// and reminders in SQLite, and answers instances/when/<begin>/<end> by expanding the events over
// that range with lib-recur. Registered by the tests and the start, not by the app's manifest.
package standin.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import org.dmfs.rfc5545.recur.RecurrenceRule;
import org.dmfs.rfc5545.recur.RecurrenceRuleIterator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves calendars, events and reminders from SQLite tables through a URI matcher that maps each
 * path to a table, narrowing events/<id> to that one row, and builds instance rows in memory by
 * expanding each non-cancelled event's RRULE over the requested range while skipping occurrences
 * that an exception row names by original id and instance time.
 */
public class CalendarProviderStandIn extends ContentProvider {

    public static final String AUTHORITY = "com.android.calendar";
    private static final int CALENDARS = 1, EVENTS = 2, EVENT_ID = 3, REMINDERS = 4, INSTANCES = 5;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(AUTHORITY, "calendars", CALENDARS);
        MATCHER.addURI(AUTHORITY, "events", EVENTS);
        MATCHER.addURI(AUTHORITY, "events/#", EVENT_ID);
        MATCHER.addURI(AUTHORITY, "reminders", REMINDERS);
        MATCHER.addURI(AUTHORITY, "instances/when/#/#", INSTANCES);
    }
    /** Upper bound of occurrences looked at per event and query. */
    private static final int MAX_OCCURRENCES = 5000;
    private static final int STATUS_CANCELED = 2;

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // The null name makes an in-memory database, so every calendar, event and reminder is lost
        // when this provider is created again, unlike the device provider, which keeps its data in
        // a file.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, calendar_displayName TEXT,"
                        + " maxReminders INTEGER, account_name TEXT, account_type TEXT, calendar_access_level INTEGER)");
                db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER,"
                        + " title TEXT, description TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER,"
                        + " duration TEXT, eventTimezone TEXT, allDay INTEGER DEFAULT 0, hasAlarm INTEGER DEFAULT 0,"
                        + " rrule TEXT, rdate TEXT, exdate TEXT, eventStatus INTEGER, original_id INTEGER,"
                        + " original_sync_id TEXT, originalInstanceTime INTEGER, originalAllDay INTEGER,"
                        + " _sync_id TEXT, hasAttendeeData INTEGER, hasExtendedProperties INTEGER)");
                db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
                        + " method INTEGER, minutes INTEGER)");
                ContentValues local = new ContentValues();
                local.put("calendar_displayName", "端末のカレンダー");
                local.put("maxReminders", 5);
                local.put("account_name", "local");
                local.put("account_type", "LOCAL");
                local.put("calendar_access_level", 700);
                db.insert("calendars", null, local);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(int match) {
        switch (match) {
            case CALENDARS: return "calendars";
            case EVENTS: case EVENT_ID: return "events";
            case REMINDERS: return "reminders";
            default: throw new IllegalArgumentException("unknown calendar uri");
        }
    }

    private static String byId(Uri uri, int match, String selection) {
        if (match != EVENT_ID) return selection;
        String id = "_id=" + ContentUris.parseId(uri);
        return (selection == null) ? id : id + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        // Instance queries here ignore selection, selectionArgs and sortOrder and always sort by
        // start, whereas the device provider applies the selection and the given order.
        if (match == INSTANCES) {
            List<String> segments = uri.getPathSegments();
            return instances(projection, Long.parseLong(segments.get(2)), Long.parseLong(segments.get(3)));
        }
        return helper.getReadableDatabase().query(table(match), projection, byId(uri, match, selection),
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        // Nothing checks the event columns here, while the device provider rejects an event insert
        // from a normal app that lacks dtstart, eventTimezone, or both dtend and duration.
        long id = helper.getWritableDatabase().insert(table(match), null, values);
        return (id < 0) ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        return helper.getWritableDatabase().update(table(match), values, byId(uri, match, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        if (match == EVENT_ID) {
            String[] id = {String.valueOf(ContentUris.parseId(uri))};
            db.delete("reminders", "event_id=?", id);
            db.delete("events", "original_id=?", id);
        }
        return db.delete(table(match), byId(uri, match, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // The device provider returns a MIME type for each of its URIs; this stub always gives
        // null.
        return null;
    }

    /** One row per occurrence that overlaps [begin, end), sorted by its start. */
    private Cursor instances(String[] projection, long begin, long end) {
        SQLiteDatabase db = helper.getReadableDatabase();
        // Occurrences replaced or cancelled by an exception row: "<original_id>:<instance time>".
        Set<String> replaced = new HashSet<>();
        Cursor ex = db.rawQuery("SELECT original_id, originalInstanceTime FROM events WHERE original_id IS NOT NULL", null);
        while (ex.moveToNext()) replaced.add(ex.getLong(0) + ":" + ex.getLong(1));
        ex.close();

        List<Object[]> rows = new ArrayList<>();
        Cursor ev = db.rawQuery("SELECT * FROM events WHERE eventStatus IS NULL OR eventStatus != ?",
                new String[]{String.valueOf(STATUS_CANCELED)});
        String[] columns = ev.getColumnNames();
        while (ev.moveToNext()) {
            long id = ev.getLong(ev.getColumnIndexOrThrow("_id"));
            long start = ev.getLong(ev.getColumnIndexOrThrow("dtstart"));
            String rrule = ev.getString(ev.getColumnIndexOrThrow("rrule"));
            String duration = ev.getString(ev.getColumnIndexOrThrow("duration"));
            int endIndex = ev.getColumnIndexOrThrow("dtend");
            long length = (duration != null && duration.length() > 0) ? durationMillis(duration)
                    : ev.isNull(endIndex) ? 0 : ev.getLong(endIndex) - start;
            if (rrule == null || rrule.length() == 0) {
                if (overlaps(start, start + length, begin, end)) rows.add(instanceRow(ev, columns, projection, start, start + length));
                continue;
            }
            String zone = ev.getString(ev.getColumnIndexOrThrow("eventTimezone"));
            RecurrenceRuleIterator it;
            try {
                it = new RecurrenceRule(rrule, RecurrenceRule.RfcMode.RFC5545_LAX)
                        .iterator(start, zone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(zone));
            } catch (Exception e) {
                continue;
            }
            for (int n = 0; n < MAX_OCCURRENCES && it.hasNext(); n++) {
                long occurrence = it.nextMillis();
                if (occurrence >= end) break;
                if (!replaced.contains(id + ":" + occurrence) && overlaps(occurrence, occurrence + length, begin, end)) {
                    rows.add(instanceRow(ev, columns, projection, occurrence, occurrence + length));
                }
            }
        }
        ev.close();
        rows.sort((a, b) -> Long.compare((Long) a[a.length - 1], (Long) b[b.length - 1]));
        MatrixCursor cursor = new MatrixCursor(projection);
        long instanceId = 1;
        for (Object[] row : rows) {
            Object[] values = new Object[projection.length];
            System.arraycopy(row, 0, values, 0, projection.length);
            for (int i = 0; i < projection.length; i++) {
                if ("_id".equals(projection[i])) values[i] = instanceId;
            }
            instanceId++;
            cursor.addRow(values);
        }
        return cursor;
    }

    private static boolean overlaps(long start, long stop, long begin, long end) {
        return start < end && (stop > begin || start >= begin);
    }

    /** The projected values of one occurrence, followed by its start for sorting. */
    private static Object[] instanceRow(Cursor ev, String[] columns, String[] projection, long start, long stop) {
        Object[] row = new Object[projection.length + 1];
        for (int i = 0; i < projection.length; i++) {
            String name = projection[i];
            if ("begin".equals(name)) row[i] = start;
            else if ("end".equals(name)) row[i] = stop;
            else if ("event_id".equals(name)) row[i] = ev.getLong(ev.getColumnIndexOrThrow("_id"));
            else {
                int index = ev.getColumnIndex(name);
                row[i] = (index < 0 || ev.isNull(index)) ? null : ev.getString(index);
            }
        }
        row[projection.length] = start;
        return row;
    }

    private static final Pattern DURATION = Pattern.compile("P(?:(\\d+)W)?(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?)?(?:(\\d+)S)?");

    /** RFC 5545 durations as the app writes them ("P2D", "P5400S") and the common "PT1H" forms. */
    static long durationMillis(String duration) {
        Matcher m = DURATION.matcher(duration);
        if (!m.matches()) return 0;
        long[] unit = {7 * 86400L, 86400L, 3600L, 60L, 1L, 1L};
        long seconds = 0;
        for (int i = 0; i < unit.length; i++) {
            if (m.group(i + 1) != null) seconds += Long.parseLong(m.group(i + 1)) * unit[i];
        }
        return seconds * 1000;
    }
}
