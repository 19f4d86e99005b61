package jp.co.cytedex.takarazuka2013.customui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.welmedex.Scheduler.AppHost;
import jp.co.welmedex.Scheduler.MainActivity;
import jp.co.welmedex.Scheduler.R;

/** A performance's detail page (J32 to J37), opened from the performance tab by a paying user. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailViewTest {

    private MainActivity main;

    @Before
    public void setUp() {
        AppHost.prepare();
        BillingClient.setPurchasesForTests(List.of(new Purchase("item.paid_content", "GPA.1", System.currentTimeMillis())));
        main = AppHost.startToMain(true, null).get();
        AppHost.tapTab(main, R.id.tabButton_Business);
    }

    /** Opens the first team's performance at row index child (the current run is 0, the next one 1). */
    private ViewGroup open(int child) {
        ExpandableListView list = main.findViewById(R.id.fragmentView).findViewWithTag(1003).findViewById(R.id.listView);
        if (!list.isGroupExpanded(0)) list.performItemClick(list.getChildAt(0), 0, 0);
        AppHost.runUntil(() -> false, 100);
        list.performItemClick(list.getChildAt(1 + child), 1 + child, 0);
        AppHost.runUntil(() -> false, 500);
        return main.getContentView().findViewWithTag("BookContentView");
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The detail page on show: the one in the front filled slot. */
    private static View page(ViewGroup content) {
        ViewGroup slots = content.findViewById(R.id.gestureView);
        for (int i = slots.getChildCount() - 1; ; i--) {
            View shown = ((ViewGroup) slots.getChildAt(i)).getChildAt(0);
            if (shown != null) return shown;
        }
    }

    private static void stroke(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, 200, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, toX, 200, 0));
        AppHost.runUntil(() -> false, 1000);
    }

    @Test
    public void detailPageShowsThePerformanceAndPagesThroughTheTeam() {
        ViewGroup content = open(0);
        View page = page(content);
        assertEquals("『風のソナタ』", text(page, R.id.pfmsTitleTxt));
        assertEquals("中央シアター公演", text(page, R.id.theaterTxt));
        assertEquals("S席 9,500円 / A席 5,500円 / B席 3,500円", text(page, R.id.zasekiTxt));
        assertTrue(text(page, R.id.dateTxt).matches("\\d+月\\d+日\\(.\\) 〜 \\d+月\\d+日\\(.\\)"));
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.ContainerLayer)).getChildCount());
        assertEquals("作・演出／架空太郎", text(page, R.id.PfmsDetailDirector));
        ImageView poster = page.findViewById(R.id.PfmsPosterView);
        assertTrue(AppHost.runUntil(() -> poster.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) poster.getDrawable()).getBitmap().getWidth() > 1, 10000));
        assertEquals(View.GONE, content.findViewById(R.id.prevPageBtn).getVisibility());

        content.findViewById(R.id.nextPageBtn).performClick();
        AppHost.runUntil(() -> false, 1000);
        page = page(content);
        assertEquals("『月影のワルツ』『ステップ・オン・スター』", text(page, R.id.pfmsTitleTxt));
        assertEquals(2, ((ViewGroup) page.findViewById(R.id.ContainerLayer)).getChildCount());
        assertEquals(View.GONE, content.findViewById(R.id.nextPageBtn).getVisibility());

        // A short stroke is no flick; a long one to the right turns back.
        stroke(content.findViewById(R.id.gestureView), 100, 150);
        assertEquals("『月影のワルツ』『ステップ・オン・スター』", text(page(content), R.id.pfmsTitleTxt));
        stroke(content.findViewById(R.id.gestureView), 50, 300);
        assertEquals("『風のソナタ』", text(page(content), R.id.pfmsTitleTxt));

        page(content).findViewById(R.id.BackBtn).performClick();
        AppHost.runUntil(() -> false, 1000);
        assertNull(main.getContentView().findViewWithTag("BookContentView"));
    }
}
