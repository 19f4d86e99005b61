package jp.co.welmedex.Scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Performance search: the pickers, the results list on the main screen, a result's detail. */
@RunWith(RobolectricTestRunner.class)
public class SearchPerformActivityTest {

    @Before
    public void setUp() {
        AppHost.prepare();
    }

    @Test
    public void searchingByTheatreListsItsRunsAndAResultOpensItsDetail() {
        MainActivity main = AppHost.startToMain(true, null).get();
        main.startSearchActivity();
        Intent search = shadowOf(main).getNextStartedActivity();
        SearchPerformActivity screen = Robolectric.buildActivity(SearchPerformActivity.class, search).setup().get();
        screen.findViewById(R.id.TheaterSearch).performClick();
        assertEquals(List.of("みなと大劇場", "中央シアター", "北部文化ホール", "南部芸術劇場", "東京特設劇場"), pick("中央シアター"));
        assertEquals("中央シアター", ((TextView) screen.findViewById(R.id.TheaterSearch)).getText().toString());
        // The team picker now offers only the teams playing there.
        screen.findViewById(R.id.TroupeSearch).performClick();
        assertEquals(List.of("花組", "雪組", "宙組", "その他"), pick(null));
        // Once a date is set, the title picker shows its list alone, not the date dialog again.
        screen.findViewById(R.id.sDateBtn).performClick();
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        screen.findViewById(R.id.TitleSearch).performClick();
        assertTrue(pick(null).size() > 0);
        assertEquals("出演者を選択", ((TextView) screen.findViewById(R.id.ActorSearch)).getHint().toString());
        screen.findViewById(R.id.searchBtn).performClick();
        assertTrue(screen.isFinishing());

        shadowOf(main).receiveResult(search, Activity.RESULT_OK, null);
        AppHost.runUntil(() -> false, 200);
        // The results list is laid over the tabs, as the last view of the tab area.
        ViewGroup tabs = main.findViewById(R.id.fragmentView);
        ListView results = tabs.getChildAt(tabs.getChildCount() - 1).findViewById(R.id.listView);
        assertTrue(results.isShown());
        assertEquals(4, results.getAdapter().getCount());
        View first = results.getAdapter().getView(0, null, results);
        assertEquals("中央シアター", ((TextView) first.findViewById(R.id.theaterView)).getText().toString());
        results.performItemClick(first, 0, 0);
        AppHost.runUntil(() -> false, 200);
        ViewGroup detail = main.getContentView().findViewWithTag("BookContentView");
        assertEquals("『紅の仮面』", ((TextView) first.findViewById(R.id.textView)).getText().toString());
        assertEquals("『紅の仮面』", shownTitle(detail));
        // Next and prev page through the results in their order.
        View second = results.getAdapter().getView(1, null, results);
        detail.findViewById(R.id.nextPageBtn).performClick();
        AppHost.runUntil(() -> false, 1000);
        assertEquals(((TextView) second.findViewById(R.id.textView)).getText().toString(), shownTitle(detail));
        detail.findViewById(R.id.prevPageBtn).performClick();
        AppHost.runUntil(() -> false, 1000);
        assertEquals("『紅の仮面』", shownTitle(detail));
    }

    private static String shownTitle(ViewGroup detail) {
        return ((TextView) AppHost.shownPage(detail).findViewById(R.id.pfmsTitleTxt)).getText().toString();
    }

    /** The picker's items; chooses the one with the given text, or closes the picker when it is null. */
    private static List<String> pick(String choice) {
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = picker.getListView().getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) texts.add(items.getItem(i).toString());
        if (choice == null) picker.cancel();
        else shadowOf(picker.getListView()).performItemClick(texts.indexOf(choice));
        return texts;
    }
}
