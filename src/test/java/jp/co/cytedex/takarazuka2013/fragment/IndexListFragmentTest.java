/*
 * Tests for the performance tab, which is opened by touching tabButton_Business and is found by
 * tag 1003. Its expandable list has one group per team and one child per run. openTab is called
 * once for an unpaid user and once, after prepare and subscribe, for a paying one; the two runs of
 * the list differ in how many runs they show.
 */
package jp.co.cytedex.takarazuka2013.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jp.co.welmedex.Scheduler.AppHost;
import jp.co.welmedex.Scheduler.MainActivity;
import jp.co.welmedex.Scheduler.R;

/** The performance tab on the performances the start downloads. */
@RunWith(RobolectricTestRunner.class)
public class IndexListFragmentTest {

    @Before
    public void setUp() {
        AppHost.prepare();
    }

    private ExpandableListView openTab() {
        // Starts the app fresh each time it is called, so the subscription state has to be set
        // before the call.
        MainActivity main = AppHost.startToMain(true, null).get();
        AppHost.touch(main.findViewById(R.id.tabButton_Business));
        return main.findViewById(R.id.fragmentView).findViewWithTag(1003).findViewById(R.id.listView);
    }

    private static String title(ExpandableListView list, int group, int child) {
        // Builds the child row fresh from the adapter, so the title can be read without the group
        // being expanded on screen.
        TextView row = (TextView) list.getExpandableListAdapter().getChildView(group, child, false, null, list).findViewById(R.id.textView);
        return row.getText().toString();
    }

    @Test
    public void unpaidUsersSeeOnlyRunsFromBeforeTheFreePlanDateWithAToast() {
        ExpandableListView list = openTab();
        // Unpaid users get a toast saying that all performance information needs a paid
        // subscription.
        assertEquals("すべての公演情報は有料コンテンツを定期購入するとご覧いただけます", ShadowToast.getTextOfLatestToast());
        ExpandableListAdapter teams = list.getExpandableListAdapter();
        // Seven team groups; for an unpaid user the first team lists nothing and the last team
        // lists one run.
        assertEquals(7, teams.getGroupCount());
        assertEquals(0, teams.getChildrenCount(0));
        assertEquals(1, teams.getChildrenCount(6));
        assertEquals("『永遠の舞踏会』", title(list, 6, 0));

        // Resets the app and subscribes before opening the tab again, so the second list is built
        // for a paying user.
        AppHost.prepare();
        AppHost.subscribe(0);
        list = openTab();
        teams = list.getExpandableListAdapter();
        // The first team's run that has ended is left out; the others come by start date.
        assertEquals(2, teams.getChildrenCount(0));
        assertEquals("『風のソナタ』", title(list, 0, 0));
        assertEquals("『月影のワルツ』『ステップ・オン・スター』", title(list, 0, 1));
        assertEquals("花組", ((TextView) teams.getGroupView(0, false, null, list).findViewById(R.id.textView)).getText().toString());
        TextView theatre = teams.getChildView(0, 0, false, null, list).findViewById(R.id.theaterView);
        assertEquals("中央シアター", theatre.getText().toString());
        // A paying user sees three runs in the last team, against one when unpaid.
        assertEquals(3, teams.getChildrenCount(6));
    }
}
