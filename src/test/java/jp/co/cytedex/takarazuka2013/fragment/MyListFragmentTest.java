/*
 * Tests for the my-memo tab, found by tag 1004, which lists performances with a memo and, after
 * achievementBtn, performances that have been seen. keep() writes the user data directly through
 * DatabaseManager before the tab opens. title() reads laid-out list children, so each check waits
 * briefly first. Opening a row shows the detail page, and its back button removes that page again.
 */
package jp.co.cytedex.takarazuka2013.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.cytedex.takarazuka2013.database.DatabaseManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject;
import jp.co.welmedex.Scheduler.AppHost;
import jp.co.welmedex.Scheduler.MainActivity;
import jp.co.welmedex.Scheduler.R;

/** The my-memo tab: performances with a memo and performances seen. */
@RunWith(RobolectricTestRunner.class)
public class MyListFragmentTest {

    private MainActivity main;

    @Before
    public void setUp() {
        AppHost.prepare();
        main = AppHost.startToMain(true, null).get();
    }

    private static void keep(int detailID, String memo, int watched) {
        // Reads the stored row for the detail id, changes it, and writes it back with
        // updateUserData.
        DatabaseObject.UserData data = DatabaseManager.getInstance().selectUserDataAtDetailID(detailID);
        // The id is set explicitly so the write targets this detail even if the row read back did
        // not carry it.
        data.detailID = detailID;
        // A null memo leaves any memo already stored unchanged; only watchNum is always
        // overwritten.
        if (memo != null) data.setObjData(memo, "2026-01-02 13:30");
        data.watchNum = watched;
        DatabaseManager.getInstance().updateUserData(data);
    }

    private static String title(ListView list, int row) {
        // Uses getChildAt, which only sees rows already laid out, so callers wait before reading.
        return ((TextView) list.getChildAt(row).findViewById(R.id.textView)).getText().toString();
    }

    @Test
    public void memoAndSeenListsSwitchAndOpenADetailWithoutPaging() {
        // Details 11 and 12 get memos, and details 21 and 31 are only marked as seen, twice and
        // once.
        keep(11, "初日を観劇", 0);
        keep(12, "楽しみ", 0);
        keep(21, null, 2);
        keep(31, null, 1);
        AppHost.touch(main.findViewById(R.id.tabButton_MyList));
        View tab = main.findViewById(R.id.fragmentView).findViewWithTag(1004);
        ListView list = tab.findViewById(R.id.listView);
        // Waits 100 ms so the list has laid out its children before title() reads them.
        AppHost.runUntil(() -> false, 100);
        assertEquals(2, list.getCount());
        assertEquals("『風のソナタ』", title(list, 0));
        assertEquals("『月影のワルツ』『ステップ・オン・スター』", title(list, 1));

        tab.findViewById(R.id.achievementBtn).performClick();
        AppHost.runUntil(() -> false, 100);
        assertEquals(2, list.getCount());
        assertEquals("『雪解けの詩』", title(list, 0));
        assertEquals("『碧い海の約束』", title(list, 1));

        // Row 1 of the seen list is the performance watched twice, as the count on the detail page
        // shows.
        list.performItemClick(list.getChildAt(1), 1, 1);
        AppHost.runUntil(() -> false, 500);
        ViewGroup detail = main.getContentView().findViewWithTag("BookContentView");
        assertEquals("『碧い海の約束』", ((TextView) detail.findViewById(R.id.pfmsTitleTxt)).getText().toString());
        assertEquals("観劇回数: 2回", ((TextView) detail.findViewById(R.id.WatchNumTxt)).getText().toString());
        // A detail opened from this list hides its next-page button.
        assertEquals(View.GONE, detail.findViewById(R.id.nextPageBtn).getVisibility());
        detail.findViewById(R.id.BackBtn).performClick();
        AppHost.runUntil(() -> false, 1000);
        // After back and a wait for the page to close, no view tagged BookContentView remains.
        assertNull(main.getContentView().findViewWithTag("BookContentView"));
    }
}
