/*
 * Exercises the performance detail page for a subscribed user: setUp opens the main screen on the
 * business tab, open() expands the first team group and clicks a run row, and the resulting
 * BookContentView is read through the page AppHost.shownPage returns. Memo editing goes through a
 * MemoActivity that main was asked to start, whose result is handed back by hand; stored() reads
 * the UserData those edits write. Tests cover paging and flicks, memo add, edit and delete, the
 * viewing counter, the schedule editor prefill and the remembered memo panel state.
 */
package jp.co.cytedex.takarazuka2013.customui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.co.cytedex.takarazuka2013.database.DatabaseManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject;
import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;

import jp.co.welmedex.Scheduler.AddScheduleActivity;
import jp.co.welmedex.Scheduler.AppHost;
import jp.co.welmedex.Scheduler.MainActivity;
import jp.co.welmedex.Scheduler.MemoActivity;
import jp.co.welmedex.Scheduler.R;

/** A performance's detail page, opened from the performance tab by a paying user. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailViewTest {

    private MainActivity main;

    @Before
    public void setUp() {
        AppHost.prepare();
        AppHost.subscribe(0);
        main = AppHost.startToMain(true, null).get();
        // Touching the business tab shows the list fragment that open() later finds by its tag.
        AppHost.touch(main.findViewById(R.id.tabButton_Business));
    }

    /** Opens the first team's performance at row index child (the current run is 0, the next one 1). */
    private ViewGroup open(int child) {
        ExpandableListView list = main.findViewById(R.id.fragmentView).findViewWithTag(1003).findViewById(R.id.listView);
        // The group is clicked only while closed, since a click on an expanded group would
        // collapse it again.
        if (!list.isGroupExpanded(0)) list.performItemClick(list.getChildAt(0), 0, 0);
        // A condition that is never true makes runUntil simply wait out its bound; it serves as a
        // plain wait here and below.
        AppHost.runUntil(() -> false, 100);
        // Position 0 is the group header, so child row n sits at position 1 + n; open(1) clicks
        // position 2.
        list.performItemClick(list.getChildAt(1 + child), 1 + child, 0);
        AppHost.runUntil(() -> false, 500);
        // Null when no detail page is shown, which the back-button check relies on.
        return main.getContentView().findViewWithTag("BookContentView");
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }


    @Test
    public void detailPageShowsThePerformanceAndPagesThroughTheTeam() {
        ViewGroup content = open(0);
        View page = AppHost.shownPage(content);
        assertEquals("『風のソナタ』", text(page, R.id.pfmsTitleTxt));
        assertEquals("中央シアター公演", text(page, R.id.theaterTxt));
        assertEquals("S席 9,500円 / A席 5,500円 / B席 3,500円", text(page, R.id.zasekiTxt));
        // The dates are matched by shape only: month, day and a one-character weekday on each side
        // of the range sign.
        assertTrue(text(page, R.id.dateTxt).matches("\\d+月\\d+日\\(.\\) 〜 \\d+月\\d+日\\(.\\)"));
        // One container child here against two on the next page, which carries two titles.
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.ContainerLayer)).getChildCount());
        assertEquals("作・演出／架空太郎", text(page, R.id.PfmsDetailDirector));
        ImageView poster = page.findViewById(R.id.PfmsPosterView);
        // The stand-in's poster p11 (4 x 6) replaces the "now printing" placeholder.
        assertTrue(AppHost.runUntil(() -> ((BitmapDrawable) poster.getDrawable()).getBitmap().getHeight() == 6, 10000));
        // The team's first page hides the previous button, as the last page hides the next one.
        assertEquals(View.GONE, content.findViewById(R.id.prevPageBtn).getVisibility());

        content.findViewById(R.id.nextPageBtn).performClick();
        AppHost.runUntil(() -> false, 1000);
        page = AppHost.shownPage(content);
        assertEquals("『月影のワルツ』『ステップ・オン・スター』", text(page, R.id.pfmsTitleTxt));
        assertEquals(2, ((ViewGroup) page.findViewById(R.id.ContainerLayer)).getChildCount());
        assertEquals(View.GONE, content.findViewById(R.id.nextPageBtn).getVisibility());

        // A short stroke is no flick; a long one to the right turns back.
        AppHost.stroke(content.findViewById(R.id.gestureView), 100, 150, 20);
        assertEquals("『月影のワルツ』『ステップ・オン・スター』", text(AppHost.shownPage(content), R.id.pfmsTitleTxt));
        AppHost.stroke(content.findViewById(R.id.gestureView), 50, 300, 20);
        assertEquals("『風のソナタ』", text(AppHost.shownPage(content), R.id.pfmsTitleTxt));

        // Back removes the whole detail view from the main content, not only the page.
        AppHost.shownPage(content).findViewById(R.id.BackBtn).performClick();
        AppHost.runUntil(() -> false, 1000);
        assertNull(main.getContentView().findViewWithTag("BookContentView"));
    }

    /** Shows the page's memo list with the footer button (it starts hidden) and returns it. */
    private static ListView memoList(View page) {
        // The footer button toggles the list, so calling this on a shown list hides it, as
        // memoPanelTogglesAndIsRemembered relies on.
        page.findViewById(R.id.footerBtn).performClick();
        AppHost.runUntil(() -> false, 500);
        return page.findViewById(R.id.listView);
    }

    /**
     * Set by editor() and reused by done() as the request the result answers.
     */
    private Intent editorIntent;

    /** The memo editor the page asked the main screen to start. */
    private MemoActivity editor() {
        // Taking the next started intent consumes it, so each editor() call gets the latest
        // request.
        editorIntent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(MemoActivity.class, editorIntent).setup().get();
    }

    /** Writes text in the editor, taps Done, and hands its result back as Android does. */
    private void done(MemoActivity memo, String text) {
        ((EditText) memo.findViewById(R.id.memoView)).setText(text);
        memo.findViewById(R.id.doneBtn).performClick();
        // Robolectric does not return activity results itself, so the editor's code and intent go
        // to main by hand.
        shadowOf(main).receiveResult(editorIntent, shadowOf(memo).getResultCode(), shadowOf(memo).getResultIntent());
        AppHost.runUntil(() -> false, 300);
    }

    private static DatabaseObject.UserData stored() {
        // The record behind the page open(0) shows, as the memo test proves by reading what the
        // page saved.
        return DatabaseManager.getInstance().selectUserDataAtDetailID(11);
    }

    @Test
    public void memoIsAddedWithATimeStampAndEditedFromItsRow() {
        // The size is set before the page opens so the editor reads it; the field then measures 22
        // times the display density, the pixel size of 22 dp.
        PreferenceManager.sharedManager().setCharsize(PreferenceManager.kCharSize_Large);
        View page = AppHost.shownPage(open(0));
        ListView memos = memoList(page);
        // With no memos the list shows one row carrying the no-memo label.
        assertEquals(main.getString(R.string.DETAIL_LABEL_NOMEMO), text(memos.getChildAt(0), R.id.textView));

        page.findViewById(R.id.memoBtn).performClick();
        MemoActivity memo = editor();
        EditText field = memo.findViewById(R.id.memoView);
        // The float size is compared with a 0.1 tolerance.
        assertEquals(22 * main.getResources().getDisplayMetrics().density, field.getTextSize(), 0.1);
        // Nothing to save while the text is empty.
        assertFalse(memo.findViewById(R.id.doneBtn).isEnabled());
        done(memo, "初日を観劇");
        assertEquals("初日を観劇", stored().objDatas.get(0).memo);
        assertEquals("初日を観劇", text(memos.getChildAt(0), R.id.textView));
        // The row's date is checked by shape: year/month/day, some text, then hour:minute.
        assertTrue(text(memos.getChildAt(0), R.id.dateView).matches("\\d+/\\d+/\\d+.+ \\d+:\\d+"));

        // Tapping a row reopens that memo in the editor with its text filled in.
        memos.performItemClick(memos.getChildAt(0), 0, 0);
        memo = editor();
        assertEquals("初日を観劇", ((EditText) memo.findViewById(R.id.memoView)).getText().toString());
        done(memo, "千秋楽も観たい");
        // Editing replaces the memo in place instead of adding a second one.
        assertEquals(1, stored().objDatas.size());
        assertEquals("千秋楽も観たい", text(memos.getChildAt(0), R.id.textView));
    }

    @Test
    public void deletingAMemoAsksFirst() {
        // Two memos are stored before the page opens, so the list starts with two rows.
        DatabaseObject.UserData data = stored();
        data.detailID = 11;
        data.setObjData("初日を観劇", "2026-01-02 13:30");
        data.setObjData("二回目", "2026-01-09 13:30");
        DatabaseManager.getInstance().updateUserData(data);
        ListView memos = memoList(AppHost.shownPage(open(0)));
        assertEquals(2, memos.getCount());

        // This first tap is dismissed, and the count staying at 2 shows nothing is deleted without
        // confirming.
        AppHost.touch(memos.getChildAt(0).findViewById(R.id.memoDelBtn));
        AppHost.closeDialog();
        assertEquals(2, stored().objDatas.size());
        AppHost.touch(memos.getChildAt(0).findViewById(R.id.memoDelBtn));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runUntil(() -> false, 300);
        // The first row is gone, so the second memo moves to index 0.
        assertEquals("二回目", stored().objDatas.get(0).memo);
        assertEquals(1, stored().objDatas.size());
        assertEquals("二回目", text(memos.getChildAt(0), R.id.textView));
    }

    @Test
    public void viewingsAreCountedFromTheFirstDayOnly() {
        ViewGroup content = open(0);
        View page = AppHost.shownPage(content);
        // Minus starts disabled because the count is zero.
        assertFalse(page.findViewById(R.id.MinusBtn).isEnabled());
        page.findViewById(R.id.PlusBtn).performClick();
        page.findViewById(R.id.PlusBtn).performClick();
        // Each Plus click adds one viewing, saved at once to the stored record.
        assertEquals("観劇回数: 2回", text(page, R.id.WatchNumTxt));
        assertEquals(2, stored().watchNum);
        page.findViewById(R.id.MinusBtn).performClick();
        assertEquals(1, stored().watchNum);

        // The next run has not begun: no counting yet.
        content.findViewById(R.id.nextPageBtn).performClick();
        AppHost.runUntil(() -> false, 1000);
        assertFalse(AppHost.shownPage(content).findViewById(R.id.PlusBtn).isEnabled());
    }

    @Test
    public void calendarButtonOpensTheScheduleEditorFilledFromThePerformance() {
        // The calendar button asks main to start AddScheduleActivity, which is then built from
        // that intent.
        AppHost.shownPage(open(0)).findViewById(R.id.ocBtn).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(AddScheduleActivity.class.getName(), add.getComponent().getClassName());
        AddScheduleActivity editor = Robolectric.buildActivity(AddScheduleActivity.class, add).setup().get();
        assertEquals("『風のソナタ』", ((EditText) editor.findViewById(R.id.titleText)).getText().toString());
        // The location is the theater name without the suffix the detail page shows after it.
        assertEquals("中央シアター", ((EditText) editor.findViewById(R.id.locationText)).getText().toString());
    }

    @Test
    public void memoPanelTogglesAndIsRemembered() {
        View page = AppHost.shownPage(open(0));
        // The memo list starts hidden.
        assertEquals(View.GONE, page.findViewById(R.id.listView).getVisibility());
        memoList(page);
        assertEquals(View.VISIBLE, page.findViewById(R.id.listView).getVisibility());
        // Showing the list is saved to preferences, which decides the state of the next page
        // opened.
        assertTrue(PreferenceManager.sharedManager().getBookDetailMemoShow());

        page.findViewById(R.id.BackBtn).performClick();
        AppHost.runUntil(() -> false, 1000);
        // Reopened after Back, the page shows the list at once from the saved preference.
        page = AppHost.shownPage(open(0));
        assertEquals(View.VISIBLE, page.findViewById(R.id.listView).getVisibility());
        memoList(page);
        assertEquals(View.GONE, page.findViewById(R.id.listView).getVisibility());
        assertFalse(PreferenceManager.sharedManager().getBookDetailMemoShow());
    }
}
