/*
 * Robolectric test that opens the main screen, touches the tabs in turn and compares the event
 * names the Firebase Analytics stub recorded, in order. Events from start-up are cleared first, so
 * only the touches are counted.
 */
package jp.co.welmedex.Scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Screens reached from the tab bar reach the analytics service under the code's names. */
@RunWith(RobolectricTestRunner.class)
public class UsageAnalyticsTest {

    @Before
    public void setUp() {
        AppHost.prepare();
    }

    @Test
    public void eachTabOpenedIsSentUnderItsName() {
        MainActivity main = AppHost.startToMain(true, null).get();
        // getInstance returns one shared stub, so this list holds every event logged in the
        // process so far.
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(main).events;
        assertTrue(names(events).contains("CalendarFragment"));
        events.clear();

        // The tab already shown is disabled, so touching it sends nothing.
        for (int tab : new int[] {R.id.tabButton_Schedule, R.id.tabButton_Life, R.id.tabButton_MyList, R.id.tabButton_Setting, R.id.tabButton_Schedule}) {
            // Only a down event is sent, at (1,1); the expected names show that the tab acts on
            // it.
            main.findViewById(tab).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            // The condition is never true, so this just lets 100 pass while posted work runs.
            AppHost.runUntil(() -> false, 100);
        }
        // The calendar sends its own screen as it reloads.
        assertEquals(List.of("tabButton_Life", "tabButton_MyList", "tabButton_Setting", "CalendarFragment", "tabButton_Schedule"), names(events));
        // After the clear, the first event is the Life tab's, and its bundle carries that screen's
        // content type.
        assertEquals("お知らせ画面", events.get(0).second.getString(FirebaseAnalytics.Param.CONTENT_TYPE));
    }

    /**
     * Keeps order and duplicates, so the comparison checks the sequence of events, not just the
     * set.
     */
    private static List<String> names(List<Pair<String, Bundle>> events) {
        List<String> names = new ArrayList<>();
        for (Pair<String, Bundle> event : events) names.add(event.first);
        return names;
    }
}
