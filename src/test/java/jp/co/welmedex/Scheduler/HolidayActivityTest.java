/*
 * Tests the day-off screen and the repeat screen against the calendar provider registered by
 * AppHost.prepare. The first test adds a second writable calendar and opens the day-off screen
 * from the settings tab. It picks that calendar, toggles the 15th on and off, and checks the saved
 * all-day event, the cell colour and the schedule tab. The second test grants the calendar
 * permissions directly and opens the day-off screen on its own. It then opens the repeat screen
 * with the intent captured at start, saves a weekly Monday and Wednesday series four times, and
 * hands the result back by hand. Finally it removes the whole series by tapping one of its later
 * days.
 */
package jp.co.welmedex.Scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static jp.co.welmedex.Scheduler.AppHost.dialog;
import static jp.co.welmedex.Scheduler.AppHost.press;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.cytedex.takarazuka2013.customui.CalendarView;
import jp.co.cytedex.takarazuka2013.fragment.CalendarFragment;
import jp.co.cytedex.takarazuka2013.fragment.SettingFragment;
import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;

/** Days off: marking days and repeating days off. */
@RunWith(RobolectricTestRunner.class)
public class HolidayActivityTest {

    /**
     * The current date on the test's clock; the two-week search for repeated days starts from the
     * 15th of this month.
     */
    private final Calendar today = Calendar.getInstance();

    @Before
    public void setUp() {
        AppHost.prepare();
    }

    /**
     * A cell counts as off only when its background is a plain ColorDrawable in the holiday
     * colour; any other background, or none, counts as not off.
     */
    private static boolean offDay(View cell) {
        return cell.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) cell.getBackground()).getColor() == cell.getContext().getColor(R.color.color_bg_holiday);
    }

    /**
     * All-day events with the day-off title, from every calendar; the caller closes the cursor.
     */
    private static Cursor holidays() {
        return RuntimeEnvironment.getApplication().getContentResolver().query(Events.CONTENT_URI, null,
                Events.TITLE + "='休日' AND " + Events.ALL_DAY + "=1", null, null);
    }

    /** The screen built from its intent, once laid out (it asks for the calendar after layout). */
    private static HolidayActivity open(Intent intent) {
        // setup runs create, start and resume; the looper run afterwards lets the screen's
        // post-layout calendar request go ahead.
        HolidayActivity holiday = Robolectric.buildActivity(HolidayActivity.class, intent).setup().get();
        AppHost.runUntil(() -> false, 200);
        return holiday;
    }

    @Test
    public void tappingADayMarksItOffInTheChosenCalendarAndTappingAgainClearsIt() {
        // Access level 700 is Calendars.CAL_ACCESS_OWNER, so this second calendar is writable and
        // is offered next to calendar 1; the provider gives it id 2.
        ContentValues work = new ContentValues();
        work.put(Calendars.CALENDAR_DISPLAY_NAME, "仕事");
        work.put(Calendars.CALENDAR_ACCESS_LEVEL, 700);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Calendars.CONTENT_URI, work);
        MainActivity main = AppHost.startToMain(true, null).get();
        // The tab views are fetched while both are still children of fragmentView, before the
        // settings tab is shown.
        View settings = AppHost.tab(main, SettingFragment.class), schedule = AppHost.tab(main, CalendarFragment.class);
        // Tab buttons react to touches, not clicks.
        AppHost.touch(main.findViewById(R.id.tabButton_Setting));
        while (shadowOf(main).getNextStartedActivityForResult() != null) ;
        settings.findViewById(R.id.holidayBtn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(9, started.requestCode);
        HolidayActivity holiday = open(started.intent);

        // Item 0 is calendar 1 and item 1 is the added calendar, saved under id 2.
        assertEquals(2, shadowOf(dialog()).getItems().length);
        shadowOf(dialog()).clickOnItem(1);
        CalendarView days = holiday.findViewById(R.id.calendarView);
        // The cell of the 15th in the month the day-off screen shows.
        View fifteenth = days.dayViewAtDay(15);
        AppHost.touch(fifteenth);
        Cursor saved = holidays();
        assertEquals(1, saved.getCount());
        saved.moveToFirst();
        assertEquals(2, saved.getInt(saved.getColumnIndexOrThrow(Events.CALENDAR_ID)));
        saved.close();
        assertTrue(offDay(fifteenth));
        CalendarView scheduleDays = schedule.findViewById(R.id.calendarView);
        // The schedule tab repaints later, off the main flow, so it is polled for up to five
        // seconds.
        assertTrue(AppHost.runUntil(() -> offDay(scheduleDays.dayViewAtDay(15)), 5000));

        // A second touch on an off day deletes its event and clears the colour.
        AppHost.touch(fifteenth);
        assertEquals(0, holidays().getCount());
        assertFalse(offDay(fifteenth));
    }

    @Test
    public void repeatScreenSavesAWeeklyDayOffAndRemovingOneDayOfItAsksHowMuch() {
        // There is no start-up here to ask for the permissions, so they are granted outright.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // Registered before the repeat button is pressed, so the started intent is copied at start
        // time, before the day-off screen can change it.
        List<Intent> started = AppHost.keepStartedIntents();
        // Opened directly, with no calendar chosen; the repeat intent shows it then uses calendar
        // 1.
        HolidayActivity holiday = open(new Intent(RuntimeEnvironment.getApplication(), HolidayActivity.class));
        CalendarView days = holiday.findViewById(R.id.calendarView);
        AppHost.touch(days.dayViewAtDay(15));
        holiday.findViewById(R.id.repeatBtn).performClick();
        Intent open = started.get(0);
        assertEquals(1, open.getIntExtra(RepeatHolidayActivity.dIntent_CalendarId, 0));
        // Index 2 of the start-day array holds the day of the month touched, 15.
        assertEquals(15, open.getIntArrayExtra(RepeatHolidayActivity.dIntent_StartDay)[2]);
        RepeatHolidayActivity repeat = Robolectric.buildActivity(RepeatHolidayActivity.class, open).setup().get();

        // Yearly hides the weekdays; back to weekly.
        repeat.findViewById(R.id.repeatBtn).performClick();
        // Item 2 is yearly; the repeat type is stored in preferences as 2.
        shadowOf(dialog()).clickOnItem(2);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, PreferenceManager.sharedManager().getRepeatType());
        assertEquals(View.GONE, repeat.findViewById(R.id.weekDaysBtn).getVisibility());
        repeat.findViewById(R.id.repeatBtn).performClick();
        // Item 0 is weekly, stored as 0, and the weekday button shows again.
        shadowOf(dialog()).clickOnItem(0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, PreferenceManager.sharedManager().getRepeatType());

        // With no weekday left OK is off; Monday and Wednesday.
        repeat.findViewById(R.id.weekDaysBtn).performClick();
        ListView weekdays = dialog().getListView();
        // Idling lets the list's checked states settle before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Unchecks every day the dialog started with, whichever weekday that is, so none is left.
        for (int i = 0; i < 7; i++) {
            if (weekdays.isItemChecked(i)) shadowOf(dialog()).clickOnItem(i);
        }
        assertFalse(dialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // Items 1 and 3 are Monday and Wednesday, so the list starts on Sunday.
        shadowOf(dialog()).clickOnItem(1);
        shadowOf(dialog()).clickOnItem(3);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("月 水", ((TextView) repeat.findViewById(R.id.weekDaysBtn)).getText().toString());

        repeat.findViewById(R.id.countBtn).performClick();
        ViewGroup picker = dialog().findViewById(R.id.numberPicker);
        // Child 2 of the picker is its increment button; three presses from 1 make 4.
        for (int i = 0; i < 3; i++) picker.getChildAt(2).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("4", ((TextView) repeat.findViewById(R.id.countBtn)).getText().toString());

        repeat.findViewById(R.id.doneBtn).performClick();
        Cursor series = RuntimeEnvironment.getApplication().getContentResolver().query(Events.CONTENT_URI,
                new String[]{Events.RRULE}, Events.RRULE + " IS NOT NULL", null, null);
        assertTrue(series.moveToFirst());
        String rule = series.getString(0);
        series.close();
        // The whole rule is passed as the failure message, so a mismatch shows what was stored.
        assertTrue(rule, rule.contains("FREQ=WEEKLY") && rule.contains("COUNT=4") && rule.contains("BYDAY=MO,WE"));
        assertEquals(Activity.RESULT_OK, shadowOf(repeat).getResultCode());
        // Robolectric does not deliver results between separately built activities, so the repeat
        // screen's result is handed to the day-off screen by hand.
        shadowOf(holiday).receiveResult(open, Activity.RESULT_OK, shadowOf(repeat).getResultIntent());

        List<Integer> repeated = new ArrayList<>();
        Calendar day = (Calendar) today.clone();
        // Collects the first two Mondays or Wednesdays from the 15th on. For example, if the 15th
        // is a Tuesday, they are the 16th and the 21st. They always fall by the 22nd, so they stay
        // in the shown month.
        for (day.set(Calendar.DAY_OF_MONTH, 15); repeated.size() < 2; day.add(Calendar.DAY_OF_MONTH, 1)) {
            int weekday = day.get(Calendar.DAY_OF_WEEK);
            if (weekday == Calendar.MONDAY || weekday == Calendar.WEDNESDAY) repeated.add(day.get(Calendar.DAY_OF_MONTH));
        }
        for (int d : repeated) assertTrue(offDay(days.dayViewAtDay(d)));

        // A later day of a local series: all of it, or from this day.
        AppHost.touch(days.dayViewAtDay(repeated.get(1)));
        assertEquals(2, shadowOf(dialog()).getItems().length);
        // Item 0 removes the whole series, so no recurring event is left and even the first day is
        // no longer off.
        shadowOf(dialog()).clickOnItem(0);
        Cursor left = RuntimeEnvironment.getApplication().getContentResolver().query(Events.CONTENT_URI,
                null, Events.RRULE + " IS NOT NULL", null, null);
        assertEquals(0, left.getCount());
        left.close();
        assertFalse(offDay(days.dayViewAtDay(repeated.get(0))));
    }
}
