/*
 * Covers the calendar tab's agenda, the read-only view screen a row opens, and the editor reached
 * from that screen. Entries go straight into the device calendar provider through AppHost, and
 * start waits until the agenda holds the expected number of rows. openRow and edit then build each
 * next screen by hand from the last intent the app started, so they only work in that order after
 * start. Saved changes are checked by querying the Events table through count. back returns a
 * finished screen's result to the screen that launched it, innermost screen first.
 */
package jp.co.welmedex.Scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static jp.co.welmedex.Scheduler.AppHost.text;
import static jp.co.welmedex.Scheduler.AppHost.dialog;
import static jp.co.welmedex.Scheduler.AppHost.press;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import jp.co.cytedex.takarazuka2013.fragment.CalendarFragment;

/** Viewing an entry from the agenda, and editing or deleting it. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleCheckActivityTest {

    /**
     * A new test instance is made for each test method, so every date a test inserts or expects
     * comes from this one instant.
     */
    private final Calendar today = Calendar.getInstance();
    private MainActivity main;
    private View tab;
    private ListView agenda;
    /**
     * AppHost adds every intent the app starts to this list, and lastStarted reads its tail; it is
     * assigned in setUp, before any screen is launched.
     */
    private List<Intent> started;

    @Before
    public void setUp() {
        AppHost.prepare();
        started = AppHost.keepStartedIntents();
    }

    private Intent lastStarted() {
        // With nothing started yet the index is -1 and this throws.
        return started.get(started.size() - 1);
    }

    private void start(int rows) {
        main = AppHost.startToMain(true, null).get();
        // The calendar tab's root view, under which the agenda list and the today button are
        // looked up.
        tab = AppHost.tab(main, CalendarFragment.class);
        agenda = tab.findViewById(R.id.listView);
        // The agenda fills asynchronously, so this polls for up to 5000 ms; an extra or missing
        // event in the provider fails here rather than at the row checks.
        assertTrue(AppHost.runUntil(() -> agenda.getAdapter().getCount() == rows, 5000));
    }

    private String agendaTitle(int position) {
        // A fresh row view is built from the adapter rather than read from a laid-out child, so
        // any position can be read whether or not the list has drawn it.
        return ((TextView) agenda.getAdapter().getView(position, null, agenda).findViewById(R.id.titleView)).getText().toString();
    }

    /** Taps an agenda row; returns the view screen it opens for result 6. */
    private ScheduleCheckActivity openRow(int position) {
        agenda.performItemClick(null, position, 0);
        // The row tap must start the view screen for result with request code 6; the shadow's
        // entry is only inspected, and the screen is built from the captured intent.
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(6, open.requestCode);
        return Robolectric.buildActivity(ScheduleCheckActivity.class, lastStarted()).setup().get();
    }

    /** The edit button, then the editor it starts. */
    private AddScheduleActivity edit(ScheduleCheckActivity check) {
        check.findViewById(R.id.editBtn).performClick();
        Intent open = lastStarted();
        // The editor is only built after checking that the intent carries the entry to edit under
        // this extra key.
        assertTrue(open.hasExtra(AddScheduleActivity.kTag_EditSchedule));
        return Robolectric.buildActivity(AddScheduleActivity.class, open).setup().get();
    }

    /** Hands a finished screen's result back to the one that started it. */
    private static void back(Activity from, Activity to) {
        // receiveResult pairs the result with an intent that `to` actually started, so that intent
        // is taken from its shadow first.
        Intent opened = shadowOf(to).getNextStartedActivity();
        shadowOf(to).receiveResult(opened, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static int count(String where, String... args) {
        // The args fill the ? placeholders of where in order; a null projection asks for every
        // column.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Events.CONTENT_URI, null, where, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void anAgendaRowOpensTheEntryReadOnly() {
        // The description carries a category prefix before ---, and only the text after it appears
        // as the memo; a duration of P7200S is 7200 s, which is why 13:00 is shown ending at
        // 15:00.
        long id = AppHost.deviceEvent("観劇", "[カテゴリ]宝塚歌劇スケジューラ:観劇---友人と", today, 13, false,
                Events.EVENT_LOCATION, "大劇場", Events.HAS_ALARM, "1", Events.RRULE, "FREQ=WEEKLY", Events.DURATION, "P7200S");
        // Two reminders on the same event: 30 minutes, and 1440 = 24 × 60 minutes, which is
        // displayed as 1日 on its own line.
        for (int minutes : new int[]{30, 1440}) {
            ContentValues alarm = new ContentValues();
            alarm.put(Reminders.EVENT_ID, id);
            alarm.put(Reminders.METHOD, Reminders.METHOD_ALERT);
            alarm.put(Reminders.MINUTES, minutes);
            RuntimeEnvironment.getApplication().getContentResolver().insert(Reminders.CONTENT_URI, alarm);
        }
        // An untitled, undescribed event at 18:00, later than the 13:00 one, so it is the second
        // agenda row.
        AppHost.deviceEvent("", "", today, 18, false);
        start(2);

        ScheduleCheckActivity check = openRow(0);
        assertEquals("観劇", text(check, R.id.titleText));
        assertEquals("大劇場", text(check, R.id.locationText));
        // Calendar.MONTH is zero-based, hence the +1 in the expected date prefix.
        assertTrue(text(check, R.id.startTimeText).startsWith(String.format("%d年%d月%d日",
                today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH))));
        assertEquals("13:00~15:00", text(check, R.id.endTimeText));
        assertEquals("友人と", text(check, R.id.memoText));
        assertTrue(text(check, R.id.repeatText).startsWith("毎週"));
        assertEquals("30分\n1日", text(check, R.id.notificationText));

        // An entry without a title or place shows the default title and no place line.
        check = openRow(1);
        assertEquals(check.getString(R.string.CHECK_SCHEDULE_DEFAULT_TITLE), text(check, R.id.titleText));
        assertEquals(View.GONE, check.findViewById(R.id.locationText).getVisibility());
        // This event has no RRULE, so its repeat area is hidden too.
        assertEquals(View.GONE, check.findViewById(R.id.repeatArea).getVisibility());
    }

    @Test
    public void editingOnlyThisDayOfARepeatChangesThatDayAlone() {
        Calendar weekAgo = (Calendar) today.clone();
        weekAgo.add(Calendar.DAY_OF_MONTH, -7);
        // The series started a week ago at 10:00, so today's occurrence is its second one; the
        // _SYNC_ID value marks the entry as synced.
        long id = AppHost.deviceEvent("レッスン", "", weekAgo, 10, false,
                Events.RRULE, "FREQ=WEEKLY", Events.DURATION, "P3600S", Events._SYNC_ID, "sync-1", Events.HAS_ALARM, "1");
        ContentValues alarm = new ContentValues();
        alarm.put(Reminders.EVENT_ID, id);
        alarm.put(Reminders.MINUTES, 30);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Reminders.CONTENT_URI, alarm);
        // Only today's occurrence is in the agenda, so it is the single row.
        start(1);

        ScheduleCheckActivity check = openRow(0);
        AddScheduleActivity editor = edit(check);
        // A middle day of a synced repeat: all, only this day, or from this day.
        assertEquals(3, shadowOf(dialog()).getItems().length);
        // Item 1 is only this day; choosing it leaves the repeat button disabled.
        shadowOf(dialog()).clickOnItem(1);
        assertFalse(editor.findViewById(R.id.repeatBtn).isEnabled());
        // One reminder of the calendar's five: another can still be added.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.addReminderViews).getVisibility());
        ((TextView) editor.findViewById(R.id.titleText)).setText("個人レッスン");
        // The day is moved an hour earlier; the exception still replaces the 10:00 occurrence.
        editor.findViewById(R.id.sTimeBtn).performClick();
        ((TimePicker) shadowOf(dialog()).getView()).setCurrentHour(9);
        // Confirms the time dialog with 9 set as the hour.
        press(DialogInterface.BUTTON_POSITIVE);
        editor.findViewById(R.id.doneBtn).performClick();

        Calendar tenToday = (Calendar) today.clone();
        // A clone still has today's milliseconds after this set, so they are cleared on the next
        // line; the exception's ORIGINAL_INSTANCE_TIME must equal 10:00:00.000 exactly to match.
        tenToday.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 10, 0, 0);
        tenToday.set(Calendar.MILLISECOND, 0);
        // Exactly one row is an exception of the series: it points at the series through
        // ORIGINAL_ID, has the new title, and replaces the 10:00 occurrence.
        assertEquals(1, count(Events.ORIGINAL_ID + "=? AND " + Events.TITLE + "=? AND " + Events.ORIGINAL_INSTANCE_TIME + "=?",
                String.valueOf(id), "個人レッスン", String.valueOf(tenToday.getTimeInMillis())));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Robolectric hands the result intent on unparcelled, and the editor releases the entry in it,
        // so the hand-back (as in the delete below) is not followed; the today button refetches.
        tab.findViewById(R.id.todayBtn).performClick();
        assertTrue(AppHost.runUntil(() -> "個人レッスン".equals(agendaTitle(0)), 5000));
        // The series row itself keeps its old title, so the edit reached this day alone.
        assertEquals(1, count(Events._ID + "=? AND " + Events.TITLE + "=?", String.valueOf(id), "レッスン"));
    }

    @Test
    public void deletingAnEntryAsksFirstAndTheCalendarDropsIt() {
        // Two one-off events today at 10:00 and 15:00, so 面会 is row 1.
        AppHost.deviceEvent("稽古", "", today, 10, false);
        AppHost.deviceEvent("面会", "", today, 15, false);
        start(2);

        ScheduleCheckActivity check = openRow(1);
        AddScheduleActivity editor = edit(check);
        editor.findViewById(R.id.deleteBtn).performClick();
        // Declining the confirmation removes nothing.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, count(Events.TITLE + "=?", "面会"));
        editor.findViewById(R.id.deleteBtn).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count(Events.TITLE + "=?", "面会"));

        // The editor's result goes to the view screen, then the view screen's result goes to the
        // main screen, reversing the launch chain.
        back(editor, check);
        back(check, main);
        // The main screen refetches after the result, leaving only 稽古.
        assertTrue(AppHost.runUntil(() -> agenda.getAdapter().getCount() == 1, 5000));
        assertEquals("稽古", agendaTitle(0));
    }
}
