/*
 * Robolectric tests of AddScheduleActivity for a new entry. The calendar tab's plus button opens
 * the editor with the first day of the month on screen. The editor asks which calendar to use when
 * there is more than one, and it stores the title, location, and description with the category and
 * memo in the platform Events table. Its result carries the new date, which moves the calendar tab
 * to that month. Reminders added in the editor are stored as alert rows in the Reminders table.
 */
package jp.co.welmedex.Scheduler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static jp.co.welmedex.Scheduler.AppHost.text;
import static jp.co.welmedex.Scheduler.AppHost.dialog;
import static jp.co.welmedex.Scheduler.AppHost.press;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import jp.co.cytedex.takarazuka2013.customui.ReminderView;
import jp.co.cytedex.takarazuka2013.fragment.CalendarFragment;

/** The schedule editor for a new entry and the reminders it stores with the event. */
@RunWith(RobolectricTestRunner.class)
public class AddScheduleActivityTest {

    @Before
    public void setUp() {
        AppHost.prepare();
    }

    /**
     * Queries with all columns and moves to the first row; callers read columns straight away and
     * close the cursor.
     */
    private static Cursor query(android.net.Uri uri, String where, String... args) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, where, args, null);
        c.moveToFirst();
        return c;
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    @Test
    public void plusButtonOpensTheEditorWhichSavesInTheChosenCalendarAndTheCalendarJumpsThere() {
        ContentValues work = new ContentValues();
        work.put(Calendars.CALENDAR_DISPLAY_NAME, "仕事");
        // 700 is the owner access level in CalendarContract, so this calendar can be written to
        // and is offered in the chooser.
        work.put(Calendars.CALENDAR_ACCESS_LEVEL, 700);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Calendars.CONTENT_URI, work);
        AppHost.subscribe(0);
        MainActivity main = AppHost.startToMain(true, null).get();
        CalendarFragment tab = AppHost.tab(main, CalendarFragment.class);
        TextView month = tab.findViewById(R.id.monthText);
        String thisMonth = month.getText().toString();
        // Moves to the next month so that the editor is opened for a month other than today's.
        tab.findViewById(R.id.nextMonthBtn).performClick();
        String nextMonth = month.getText().toString();
        // Collects started intents so the test can start the editor itself from the same intent.
        List<Intent> started = AppHost.keepStartedIntents();
        tab.findViewById(R.id.addScheduleButton).performClick();

        Intent open = started.get(0);
        // The extra is cloned so that date arithmetic below cannot change the calendar held in the
        // intent. Calendar.MONTH is zero-based, hence the + 1 when comparing with the month label.
        Calendar first = (Calendar) ((Calendar) open.getSerializableExtra(AddScheduleActivity.kTag_AddSchedule)).clone();
        assertEquals(nextMonth, String.valueOf(first.get(Calendar.MONTH) + 1));
        assertEquals(1, first.get(Calendar.DAY_OF_MONTH));
        ActivityController<AddScheduleActivity> opened = Robolectric.buildActivity(AddScheduleActivity.class, open).setup();
        AddScheduleActivity editor = opened.get();
        // The start is the picked day's next full hour: an editor opened at 23:xx starts on the day after.
        Calendar start = (Calendar) first.clone();
        // HOUR_OF_DAY is lenient here: if the current hour is 23, 24 rolls over to 0:00 on the
        // next day, and the date expected in the result follows.
        start.set(Calendar.HOUR_OF_DAY, Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1);
        // Two calendars: the user picks the second.
        assertEquals(2, shadowOf(dialog()).getItems().length);
        shadowOf(dialog()).clickOnItem(1);
        type(editor, R.id.titleText, "お茶会");
        type(editor, R.id.locationText, "ロビー");
        type(editor, R.id.memoText, "差し入れ");
        // Back from another app, the chosen calendar and the entry stay.
        opened.pause().resume();
        // Resuming must not open the chooser again.
        assertFalse(dialog().isShowing());
        editor.findViewById(R.id.categoryBtn).performClick();
        assertEquals(4, shadowOf(dialog()).getItems().length);
        shadowOf(dialog()).clickOnItem(1);
        assertEquals("観劇", text(editor, R.id.categoryBtn));

        // An end date before the start is moved back to the start.
        editor.findViewById(R.id.eDateBtn).performClick();
        // The end-date dialog's view is a DatePicker; setting it to the day before the start date
        // must pull the end date and time back to match the start.
        DatePicker picker = (DatePicker) shadowOf(dialog()).getView();
        Calendar dayBefore = (Calendar) first.clone();
        dayBefore.add(Calendar.DAY_OF_MONTH, -1);
        picker.updateDate(dayBefore.get(Calendar.YEAR), dayBefore.get(Calendar.MONTH), dayBefore.get(Calendar.DAY_OF_MONTH));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(editor, R.id.sDateBtn), text(editor, R.id.eDateBtn));
        assertEquals(text(editor, R.id.sTimeBtn), text(editor, R.id.eTimeBtn));

        editor.findViewById(R.id.doneBtn).performClick();
        Cursor saved = query(Events.CONTENT_URI, Events.TITLE + "=?", "お茶会");
        assertEquals(2, saved.getLong(saved.getColumnIndexOrThrow(Events.CALENDAR_ID)));
        assertEquals("ロビー", saved.getString(saved.getColumnIndexOrThrow(Events.EVENT_LOCATION)));
        // The description is the category tag, the category name, "---" and then the memo.
        assertEquals("[カテゴリ]宝塚歌劇スケジューラ:観劇---差し入れ", saved.getString(saved.getColumnIndexOrThrow(Events.DESCRIPTION)));
        saved.close();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        // The result holds the start's year, 1-based month and day.
        assertArrayEquals(new int[]{start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH)},
                result.getIntArrayExtra(AddScheduleActivity.dFinish_NewScheduleDate));

        // Going back to today first shows that the later month change comes from the result alone.
        tab.findViewById(R.id.todayBtn).performClick();
        AppHost.runUntil(() -> false, 200);
        assertEquals(thisMonth, month.getText().toString());
        // Delivering the editor's result to the main screen moves the calendar to the month of the
        // new entry.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, result);
        AppHost.runUntil(() -> false, 200);
        assertEquals(nextMonth, month.getText().toString());
    }

    @Test
    public void remindersAddedInTheEditorAreStoredAsAlertsWithTheEvent() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AddScheduleActivity.class)
                .putExtra(AddScheduleActivity.kTag_AddSchedule, new GregorianCalendar());
        AddScheduleActivity editor = Robolectric.buildActivity(AddScheduleActivity.class, open).setup().get();
        type(editor, R.id.titleText, "千秋楽");
        // Two taps add two reminder rows; the loop keeps the last ReminderView, which is the
        // second one.
        editor.findViewById(R.id.addNotifiBtn).performClick();
        editor.findViewById(R.id.addNotifiBtn).performClick();
        ViewGroup items = editor.findViewById(R.id.itemsView);
        ReminderView second = null;
        for (int i = 0; i < items.getChildCount(); i++) {
            if (items.getChildAt(i) instanceof ReminderView) second = (ReminderView) items.getChildAt(i);
        }
        second.findViewById(R.id.notifiBtn).performClick();
        // The second reminder is set to one hour, shown as 60 minutes in the stored rows.
        shadowOf(dialog()).clickOnItem(ReminderView.k1Hour);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1時間", ((Button) second.findViewById(R.id.notifiBtn)).getText().toString());

        editor.findViewById(R.id.doneBtn).performClick();
        Cursor event = query(Events.CONTENT_URI, Events.TITLE + "=?", "千秋楽");
        // Saving with reminders marks the event as having alarms.
        assertEquals(1, event.getInt(event.getColumnIndexOrThrow(Events.HAS_ALARM)));
        String id = event.getString(event.getColumnIndexOrThrow(Events._ID));
        event.close();
        // Sorting by minutes puts the first reminder's default of 10 minutes before the 60 minutes
        // set here; both rows use the alert method.
        Cursor alarms = RuntimeEnvironment.getApplication().getContentResolver().query(Reminders.CONTENT_URI,
                new String[]{Reminders.MINUTES, Reminders.METHOD}, Reminders.EVENT_ID + "=?", new String[]{id}, Reminders.MINUTES);
        assertEquals(2, alarms.getCount());
        alarms.moveToFirst();
        assertEquals(10, alarms.getInt(0));
        assertEquals(Reminders.METHOD_ALERT, alarms.getInt(1));
        alarms.moveToNext();
        assertEquals(60, alarms.getInt(0));
        assertEquals(Reminders.METHOD_ALERT, alarms.getInt(1));
        alarms.close();
    }
}
