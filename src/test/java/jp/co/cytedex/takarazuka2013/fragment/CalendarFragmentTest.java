/*
 * Robolectric tests that drive the schedule tab through AppHost. Each test resets state in setUp
 * and starts a paying user's MainActivity. Device calendar events are added before the start, and
 * rows are written into the app's SQLite file after it. The tests then find views by id and assert
 * on what they show. A runUntil call whose condition is always false can only end at its timeout,
 * so it serves as a plain wait for pending UI work.
 */
package jp.co.cytedex.takarazuka2013.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Locale;

import jp.co.cytedex.takarazuka2013.customui.CalendarView;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.FrTicketScheduleObjData;
import jp.co.cytedex.takarazuka2013.utility.DateUtility;
import jp.co.cytedex.takarazuka2013.utility.NotificationCenter;
import jp.co.welmedex.Scheduler.AppHost;
import jp.co.welmedex.Scheduler.MainActivity;
import jp.co.welmedex.Scheduler.R;

/** The schedule tab: months, a day's agenda and panel, and the pages the panel opens. */
@RunWith(RobolectricTestRunner.class)
public class CalendarFragmentTest {

    /**
     * Taken once per test instance, so every expected day number and date string in a test comes
     * from the same instant.
     */
    private final Calendar today = Calendar.getInstance();

    @Before
    public void setUp() {
        // Runs before every test, so each test starts from the state AppHost prepares rather than
        // from the previous test's database and preferences.
        AppHost.prepare();
    }

    /** A paying user's start up to the schedule tab. */
    private static MainActivity paidStart() {
        // The subscription is set before the start so that startToMain already sees a paying user
        // when it reaches the main screen.
        AppHost.subscribe(0);
        return AppHost.startToMain(true, null).get();
    }

    /** The schedule tab's view; other tabs reuse some of its view ids. */
    private static void seed(String sql, Object... args) {
        // OPEN_READWRITE without the create flag needs the database file to exist, so seed may
        // only be called after the app has started and created TakarazukaDB.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("TakarazukaDB").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // The args fill the ? placeholders in order, so the first date(...) value becomes
        // StartDate, the second EndDate, and so on.
        db.execSQL(sql, args);
        db.close();
    }

    private static String text(View parent, int id) {
        // Throws ClassCastException if the id belongs to a view that is not a TextView, and
        // NullPointerException if the parent has no view with that id.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int position) {
        // Builds the row fresh from the adapter with no recycled view, so it works for positions
        // that are not currently laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static int background(View v) {
        // Assumes a ColorDrawable background; callers that may meet another drawable check with
        // instanceof first, as the wait on day 11 does.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private static String date(Calendar c) {
        // %tF formats as yyyy-MM-dd, for example 2024-05-10, which is the form the seeded
        // StartDate and EndDate columns are given.
        return String.format("%tF", c);
    }

    @Test
    public void monthButtonsBrowseAndDayCellsShowIconsAndMarkers() {
        Calendar next = (Calendar) today.clone();
        // The day is fixed at 10 before the month is added so that Calendar never clamps it; from
        // a January 31 the add would otherwise land on the last day of February.
        next.set(Calendar.DAY_OF_MONTH, 10);
        next.add(Calendar.MONTH, 1);
        Calendar holiday = (Calendar) next.clone();
        // The holiday is the 11th of that same next month, the day after the seeded run opens.
        holiday.set(Calendar.DAY_OF_MONTH, 11);
        AppHost.deviceEvent("休日", "宝塚歌劇スケジューラ 休日設定", holiday, 0, true);
        MainActivity main = paidStart();
        // A team-3 run opening on the 10th of next month, with a fan-club lottery that day.
        seed("INSERT INTO tblPfmsList (NO, TeamID, Hall, StartDate, EndDate, PfmsDetailID, PfmsType, FrTicketSale, FrTicketSaleEnd)"
                + " VALUES (900, 3, '試験ホール', ?, ?, 10, 1, ?, ?)", date(next), date(next), date(next), date(next));
        View tab = AppHost.tab(main, CalendarFragment.class);
        TextView month = tab.findViewById(R.id.monthText);
        // Kept so the today button can later be shown to return to this month.
        String thisMonth = month.getText().toString();

        // A second tap within 500 ms is ignored.
        tab.findViewById(R.id.nextMonthBtn).performClick();
        tab.findViewById(R.id.nextMonthBtn).performClick();
        CalendarView cv = tab.findViewById(R.id.calendarView);
        // Waits up to 5000 ms for day 11 to be painted; the instanceof check comes first so
        // background() never casts a drawable that is not yet a ColorDrawable.
        AppHost.runUntil(() -> cv.dayViewAtDay(11).getBackground() instanceof ColorDrawable
                && background(cv.dayViewAtDay(11)) == main.getColor(R.color.color_bg_holiday), 5000);
        // Calendar.MONTH is zero-based, so a next month of May (4) is expected to show "5"; this
        // also proves the ignored second tap moved nothing.
        assertEquals(String.valueOf(next.get(Calendar.MONTH) + 1), month.getText().toString());
        // %tB with Locale.ENGLISH gives the full English month name, such as "May".
        assertEquals(String.format(Locale.ENGLISH, "%tB", next), ((TextView) tab.findViewById(R.id.monthEnText)).getText().toString());

        View tenth = cv.dayViewAtDay(10);
        boolean team3 = false;
        // The team icon may sit in any of the three icon slots, so the check ORs over all of them.
        for (int id : new int[]{R.id.scheduleIcon1, R.id.scheduleIcon2, R.id.scheduleIcon3}) {
            ImageView icon = tenth.findViewById(id);
            team3 |= icon.getDrawable() != null && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.cal_ico3;
        }
        assertTrue(team3);
        assertEquals(View.VISIBLE, tenth.findViewById(R.id.privateIcon).getVisibility());
        assertEquals(main.getColor(R.color.color_bg_holiday), background(cv.dayViewAtDay(11)));

        tab.findViewById(R.id.todayBtn).performClick();
        // A fixed 200 ms wait so the month change triggered by the click has been applied.
        AppHost.runUntil(() -> false, 200);
        assertEquals(thisMonth, month.getText().toString());

        // As after adding an entry in the last month shown: the next button is off there.
        NotificationCenter.defaultCenter().postNotification(CalendarFragment.dReloadScheduleNotification,
                new int[]{DateUtility.getMaxYear(main), 12, 1});
        AppHost.runUntil(() -> false, 200);
        assertFalse(tab.findViewById(R.id.nextMonthBtn).isEnabled());
        assertTrue(tab.findViewById(R.id.prevMonthBtn).isEnabled());
    }

    @Test
    public void pickingADayListsItsEventsOrNoScheduleAndShowsTheDayPanel() {
        // A timed event at hour 10, expected to show as "10:00", and next an all-day event; both
        // are on today.
        AppHost.deviceEvent("稽古", "", today, 10, false);
        AppHost.deviceEvent("遠征", "", today, 0, true);
        MainActivity main = paidStart();
        View tab = AppHost.tab(main, CalendarFragment.class);
        CalendarView cv = tab.findViewById(R.id.calendarView);
        ListView list = tab.findViewById(R.id.listView);
        // Waits until both events are listed before any day is picked.
        AppHost.runUntil(() -> list.getAdapter().getCount() == 2, 5000);

        // Any other day of the current month works; it is 1, or 2 when today is the 1st.
        int otherDay = today.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1;
        AppHost.touch(cv.dayViewAtDay(otherDay));
        // For a day without events, the row at position 1 shows the empty-day message view.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.nullMsgView).getVisibility());
        View todayCell = cv.dayViewAtDay(today.get(Calendar.DAY_OF_MONTH));
        // Today's cell keeps the today colour even while another day is the selected one.
        assertEquals(main.getColor(R.color.color_bg_todayCell), background(todayCell));

        AppHost.touch(todayCell);
        // After touching today again, the all-day event is listed first and the timed event after
        // it.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("遠征", text(row(list, 0), R.id.titleView));
        assertEquals(main.getString(R.string.EDIT_SCHEDULE_LABEL_ALLDAY), text(row(list, 0), R.id.dateView));
        assertEquals("稽古", text(row(list, 1), R.id.titleView));
        assertEquals("10:00", text(row(list, 1), R.id.dateView));

        View panel = tab.findViewById(R.id.todaysWordView);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // DateTxt starts with the date as yyyy/MM/dd, for example 2024/05/10.
        assertTrue(text(panel, R.id.DateTxt).startsWith(String.format("%tY/%<tm/%<td", today)));
        ViewGroup rows = panel.findViewById(R.id.ContainerLayer);
        int runs = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Rows tagged with an Integer are counted as performance runs; other rows carry other
            // tags.
            if (rows.getChildAt(i).getTag() instanceof Integer) runs++;
        }
        assertTrue(runs > 1);
    }

    @Test
    public void panelRowsOpenThePerformanceDetailAndTheFanClubTicketPage() {
        MainActivity main = paidStart();
        // A run whose list row number differs from its detail number, with a fan-club sale today.
        seed("INSERT INTO tblPfmsDetail (NO, Pfms1_MainTitle) VALUES (950, '試験公演')");
        seed("INSERT INTO tblPfmsList (NO, TeamID, Hall, StartDate, EndDate, PfmsDetailID, PfmsType, FrTicketSale, FrTicketSaleEnd, FrTicketURL)"
                + " VALUES (900, 3, '試験ホール', ?, ?, 950, 1, ?, ?, 'http://ticket.example/fr')",
                date(today), date(today), date(today), date(today));
        View tab = AppHost.tab(main, CalendarFragment.class);
        // The today button brings up today's panel, where the seeded run and its fan-club sale
        // appear.
        tab.findViewById(R.id.todayBtn).performClick();
        ViewGroup rows = tab.findViewById(R.id.todaysWordView).findViewById(R.id.ContainerLayer);
        // An array is used because the polling lambda cannot assign local variables.
        View[] found = new View[2];
        AppHost.runUntil(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                View r = rows.getChildAt(i);
                TextView theater = r.findViewById(R.id.theaterTxt);
                // A run row is recognised by its theaterTxt text.
                if (theater != null && "試験ホール".equals(theater.getText().toString())) found[0] = r;
                // A fan-club ticket row is recognised by its FrTicketScheduleObjData tag and its
                // TheaterTxt view, which has a different id from the run row's.
                if (r.getTag() instanceof FrTicketScheduleObjData
                        && "試験ホール".equals(text(r, R.id.TheaterTxt))) found[1] = r;
            }
            return found[0] != null && found[1] != null;
        }, 5000);

        ViewGroup content = main.getContentView();
        found[0].performClick();
        // The performance detail page is added to the content view and found by its tag.
        View page = content.findViewWithTag("BookContentView");
        assertNotNull(page);
        assertEquals("試験公演", text(page, R.id.pfmsTitleTxt));

        found[1].performClick();
        // The ticket page is taken as the last child of the content view, which is the view added
        // most recently.
        View ticketPage = content.getChildAt(content.getChildCount() - 1);
        WebView web = ticketPage.findViewById(R.id.webViewTopics);
        assertEquals("http://ticket.example/fr", shadowOf(web).getLastLoadedUrl());
    }
}
