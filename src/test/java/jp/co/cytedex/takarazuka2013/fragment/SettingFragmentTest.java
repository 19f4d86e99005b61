/*
 * Robolectric tests that drive the settings tab through the running main screen. They check that a
 * character size picked in a dialog is stored only when confirmed and is then applied to the
 * calendar list rows and to the memo screen. They also check that hiding a category stores a false
 * flag under the category's name and removes that category's device events from the schedule list.
 * Each test resets app state with AppHost.prepare() and then starts the main activity itself, so
 * it can set up device events or a subscription first. Tabs are found by their class among the
 * children of fragmentView.
 */
package jp.co.cytedex.takarazuka2013.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static jp.co.welmedex.Scheduler.AppHost.press;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;
import jp.co.welmedex.Scheduler.AppHost;
import jp.co.welmedex.Scheduler.MainActivity;
import jp.co.welmedex.Scheduler.MemoActivity;
import jp.co.welmedex.Scheduler.R;

/** The settings tab: character size and the categories shown on the calendar. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    /**
     * Set inside each test rather than in setUp, because the second test has to create events and
     * subscribe before the main screen starts.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        AppHost.prepare();
    }

    /**
     * Returns the first direct child of fragmentView that has the given type, or null if that tab
     * has not been added yet, in which case the caller fails on its next call.
     */
    private <T extends View> T tab(Class<T> type) {
        ViewGroup tabs = main.findViewById(R.id.fragmentView);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (type.isInstance(tabs.getChildAt(i))) return type.cast(tabs.getChildAt(i));
        }
        return null;
    }

    /**
     * Converts dp to pixels by multiplying by the display density; at density 1.5, for example, 22
     * dp becomes 33 px, which is the value TextView.getTextSize reports.
     */
    private static float dp(View v, float size) {
        return size * v.getResources().getDisplayMetrics().density;
    }

    @Test
    public void characterSizeIsStoredAndAppliedToTheScheduleListAndMemos() {
        main = AppHost.startToMain(true, null).get();
        AppHost.touch(main.findViewById(R.id.tabButton_Setting));
        SettingFragment settings = tab(SettingFragment.class);
        assertEquals(View.VISIBLE, settings.getVisibility());
        // Categories are for paying users only.
        assertEquals(View.GONE, settings.findViewById(R.id.CategoryV).getVisibility());

        // A choice left with Cancel is not stored.
        settings.findViewById(R.id.charSizeBtn).performClick();
        // The size chooser opened by the click is the newest alert dialog.
        AlertDialog sizes = ShadowAlertDialog.getLatestAlertDialog();
        // Three sizes are offered, and the middle one (index 1) is checked because 1 is the stored
        // default, as the next assertion shows.
        assertEquals(3, sizes.getListView().getCount());
        assertEquals(1, sizes.getListView().getCheckedItemPosition());
        // Picking the smallest size and then pressing Cancel must leave the stored value at 1.
        shadowOf(sizes).clickOnItem(0);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, PreferenceManager.sharedManager().getCharsize());

        settings.findViewById(R.id.charSizeBtn).performClick();
        // Picking index 2 and pressing OK stores 2, the largest size, which is rendered as 22 dp
        // below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, PreferenceManager.sharedManager().getCharsize());

        ListView list = tab(CalendarFragment.class).findViewById(R.id.listView);
        // A row built fresh from the adapter picks up the stored size; the row at position 1
        // carries the no-schedule message view.
        TextView noSchedule = list.getAdapter().getView(1, null, list).findViewById(R.id.nullMsgView);
        assertEquals(dp(list, 22), noSchedule.getTextSize(), 0.01f);
        // A new MemoActivity is built after the change so that it reads the stored size when it is
        // created.
        TextView memo = Robolectric.buildActivity(MemoActivity.class).setup().get().findViewById(R.id.memoView);
        assertEquals(dp(memo, 22), memo.getTextSize(), 0.01f);
    }

    @Test
    public void hidingACategoryTakesItsEventsOffTheCalendar() {
        Calendar today = Calendar.getInstance();
        // The description starts with the app's category tag and ends its category name with
        // "---"; this is what lets the settings tab filter the event. Both events fall on today,
        // at 13:00 and 16:00.
        AppHost.deviceEvent("観劇の日", "[カテゴリ]宝塚歌劇スケジューラ:観劇---", today, 13, false);
        AppHost.deviceEvent("買い物", "[カテゴリ]宝塚歌劇スケジューラ:おでかけ---", today, 16, false);
        // Makes the user a paying one, so the category section is shown, unlike in the first test.
        AppHost.subscribe(0);
        main = AppHost.startToMain(true, null).get();
        CalendarFragment schedule = tab(CalendarFragment.class);
        ListView list = schedule.findViewById(R.id.listView);
        // Events are loaded asynchronously, so the test waits up to 5 s for both rows.
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getCount() == 2, 5000));

        AppHost.touch(main.findViewById(R.id.tabButton_Setting));
        ViewGroup categories = tab(SettingFragment.class).findViewById(R.id.CategoryV);
        String[] names = {"観劇", "おでかけ", "記念日", "指定なし"};
        // The first child of the category section is not a category row, so category i sits at
        // child i + 1.
        assertEquals(names.length + 1, categories.getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) categories.getChildAt(i + 1).findViewById(R.id.CateTxt)).getText().toString());
        }
        View theatre = categories.getChildAt(1);
        theatre.performClick();
        assertEquals(View.GONE, theatre.findViewById(R.id.CateCB).getVisibility());
        // The flag is stored under the category name itself, and true is the default when nothing
        // has been stored.
        assertFalse(PreferenceManager.sharedManager().getBoolValue("観劇", true));
        // Tapped twice by mistake: shown again.
        View outing = categories.getChildAt(2);
        outing.performClick();
        outing.performClick();
        assertEquals(View.VISIBLE, outing.findViewById(R.id.CateCB).getVisibility());

        AppHost.touch(main.findViewById(R.id.tabButton_Schedule));
        schedule.findViewById(R.id.todayBtn).performClick();
        // Pressing Today reloads the list; only the 16:00 event in the still-shown category
        // remains.
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getCount() == 1, 5000));
        assertEquals("買い物", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.titleView)).getText().toString());
    }
}
