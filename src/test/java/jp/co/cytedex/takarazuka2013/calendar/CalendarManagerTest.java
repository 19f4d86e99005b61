/*
 * Exercises saving, fetching, splitting and deleting calendar events through CalendarManager and
 * ReminderManager, with calendar read and write permissions granted in setUp. Events are built as
 * ScheduleObject values whose times come from at(), and month() fetches the span from the first of
 * one month to the first of the next, so each test reads back one month of expanded occurrences.
 * weeklyOnMondays saves a repeating event that the delete tests then cut down.
 */
package jp.co.cytedex.takarazuka2013.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import jp.co.cytedex.takarazuka2013.calendar.CalendarManager.ScheduleObject;
import jp.co.welmedex.Scheduler.AppHost;

/** Schedule entries on the calendar stand-in, through CalendarManager and ReminderManager as the screens call them. */
@RunWith(RobolectricTestRunner.class)
public class CalendarManagerTest {

    private Context context;

    @Before
    public void setUp() {
        AppHost.prepare();
        // Both permissions are granted before any manager call, since the tests both query and
        // insert events.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        context = RuntimeEnvironment.getApplication();
    }

    private static GregorianCalendar at(int month, int day, int hour) {
        // Month is passed 1-based and shifted because GregorianCalendar counts months from 0:
        // at(3, 2, 10) gives month index 2, day 2, 10:00.
        return new GregorianCalendar(2026, month - 1, day, hour, 0);
    }

    private List<ScheduleObject> month(int month) {
        // The end bound is the first of the next month; month(12) would pass 13, which the lenient
        // GregorianCalendar rolls into January of the next year.
        return CalendarManager.eventFetch(context, at(month, 1, 0).getTimeInMillis(), at(month + 1, 1, 0).getTimeInMillis());
    }

    /**
     * Saves a one-hour event (duration P3600S) repeating every Monday with no end, from the first
     * Monday of month 3, and asserts a positive id came back.
     */
    private ScheduleObject weeklyOnMondays() {
        ScheduleObject o = new ScheduleObject();
        o.calendarId = 1;
        o.title = "レッスン";
        o.location = "";
        o.memo = "";
        o.dtStart = at(3, 2, 10);
        o.duration = "P3600S";
        o.recurrenceRule = new RecurrenceRule("FREQ=WEEKLY;BYDAY=MO", null);
        assertTrue(CalendarManager.saveEvent(context, o) > 0);
        return o;
    }

    @Test
    public void savedEventWithReminderIsFetchedInItsMonth() {
        // An activity is built only because getMyCalendars takes one; its first calendar supplies
        // the id.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScheduleObject o = new ScheduleObject();
        o.calendarId = CalendarManager.getMyCalendars(activity)[0].id;
        o.title = "観劇";
        o.location = "大劇場";
        o.memo = "友人と";
        o.dtStart = at(3, 10, 13);
        o.dtEnd = at(3, 10, 16);
        o.hasAlarm = true;
        o.alarms = new ArrayList<>();
        o.alarms.add(new ReminderManager.ReminderObject(30));
        long id = CalendarManager.saveEvent(context, o);

        List<ScheduleObject> march = month(3);
        assertEquals(1, march.size());
        assertEquals("観劇", march.get(0).title);
        // For a single event the occurrence's begin equals the dtStart that was saved.
        assertEquals(at(3, 10, 13).getTimeInMillis(), march.get(0).begin.getTimeInMillis());
        // The value 30 given to ReminderObject comes back as mMinites, found by the event id
        // saveEvent returned.
        assertEquals(30, ReminderManager.eventFetch(context, id).get(0).mMinites);
        // An empty following month shows the fetch stays within its span.
        assertTrue(month(4).isEmpty());
    }

    @Test
    public void weeklyRepeatExpandsAndOneDayCanBeDeleted() {
        weeklyOnMondays();
        List<ScheduleObject> march = month(3);
        // Monday falls five times in month 3 here: days 2, 9, 16, 23 and 30.
        assertEquals(5, march.size());

        ScheduleObject sixteenth = march.get(2);
        assertEquals(16, sixteenth.begin.get(Calendar.DAY_OF_MONTH));
        // exceptOnlyDayEvent gets a copy plus the occurrence itself; afterwards only day 16 should
        // be gone and the other four kept.
        assertTrue(CalendarManager.exceptOnlyDayEvent(context, sixteenth.clone(), sixteenth, true));
        march = month(3);
        assertEquals(4, march.size());
        for (ScheduleObject o : march) assertFalse(o.begin.get(Calendar.DAY_OF_MONTH) == 16);
    }

    @Test
    public void fromThisDayEndsTheRepeat() {
        weeklyOnMondays();
        ScheduleObject sixteenth = month(3).get(2);
        // As AddScheduleActivity.removeEventOfSubsequent does it.
        GregorianCalendar until = new GregorianCalendar();
        // The end is set one second before the day-16 occurrence begins, so days 16, 23 and 30
        // drop out and days 2 and 9 remain.
        until.setTimeInMillis(sixteenth.begin.getTimeInMillis() - 1000L);
        sixteenth.recurrenceRule.setUntil(until);
        assertTrue(CalendarManager.removeEvent(context, sixteenth, false));
        assertEquals(2, month(3).size());
        assertTrue(month(4).isEmpty());
    }

    @Test
    public void holidayIsRecognisedAsOne() {
        // The holiday template supplies what marks an event as a holiday; only calendar and times
        // are filled here.
        ScheduleObject holiday = CalendarManager.scheduleObjectForHoliday();
        holiday.calendarId = 1;
        holiday.dtStart = at(3, 20, 0);
        holiday.dtEnd = at(3, 21, 0);
        CalendarManager.saveEvent(context, holiday);
        // The weekly event adds five ordinary occurrences, so a count of one shows
        // isMatchHolidayEvent tells the two kinds apart.
        weeklyOnMondays();
        int holidays = 0;
        for (ScheduleObject o : month(3)) if (CalendarManager.isMatchHolidayEvent(o)) holidays++;
        assertEquals(1, holidays);
    }
}
