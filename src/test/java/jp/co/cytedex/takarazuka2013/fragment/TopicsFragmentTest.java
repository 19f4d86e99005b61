/*
 * Robolectric tests of the notices tab, the page tagged 1002 inside fragmentView, using the
 * notices downloaded while the app starts. They cover the grouping and ordering of notices, the
 * date and "new" mark on each row, opening a notice in an in-app page or in the browser,
 * members-only links that behave differently for unpaid and paying users, and the reload button.
 * Rows are addressed by flat position in the expandable list, so expanding a group shifts every
 * later position. The row helper lets the main looper run briefly so the layout is current, and
 * the click helper waits after each tap.
 */
package jp.co.cytedex.takarazuka2013.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.co.cytedex.takarazuka2013.database.DatabaseManager;

import jp.co.welmedex.Scheduler.AppHost;
import jp.co.welmedex.Scheduler.MainActivity;
import jp.co.welmedex.Scheduler.R;

/** The notices tab on the notices the start downloads. */
@RunWith(RobolectricTestRunner.class)
public class TopicsFragmentTest {

    private MainActivity main;
    private ExpandableListView list;

    @Before
    public void setUp() {
        AppHost.prepare();
        // Every test therefore begins on the notices tab; the members test calls start again after
        // resetting state.
        start();
    }

    private void start() {
        main = AppHost.startToMain(true, null).get();
        AppHost.touch(main.findViewById(R.id.tabButton_Life));
        list = main.findViewById(R.id.fragmentView).findViewWithTag(1002).findViewById(R.id.listView);
    }

    /**
     * getChildAt indexes only the rows on screen, so the flat position is offset by the first
     * visible position. The runUntil call with a condition that is never true simply runs the
     * looper for 100 ms.
     */
    private View row(int flat) {
        AppHost.runUntil(() -> false, 100);
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    private void click(int flat) {
        // The notice list acts on the row view and flat position passed here; the id is given as
        // 0.
        list.performItemClick(row(flat), flat, 0);
        AppHost.runUntil(() -> false, 300);
    }

    @Test
    public void noticesAreGroupedDatedMarkedAndOpenInsideOrInTheBrowser() {
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("お知らせ", ((TextView) row(0).findViewById(R.id.textView)).getText().toString());
        // Expands group 0. Its two remaining children now take flat positions 1 and 2, and group 1
        // moves to position 3.
        click(0);
        // The notice past its date is left out; the newest comes first and alone has the "new" mark.
        assertEquals("アプリを更新しました", ((TextView) row(1).findViewById(R.id.textView)).getText().toString());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.newImg).getVisibility());
        assertEquals("メンテナンスのお知らせ", ((TextView) row(2).findViewById(R.id.textView)).getText().toString());
        assertEquals(View.GONE, row(2).findViewById(R.id.newImg).getVisibility());
        // The date has the form year/month/day followed by one character in parentheses.
        assertTrue(((TextView) row(2).findViewById(R.id.indexView)).getText().toString().matches("\\d+/\\d+/\\d+\\(.\\)"));

        click(1);
        View detail = main.getContentView().findViewWithTag("BookContentView");
        assertNotNull(detail);
        WebView page = detail.findViewById(R.id.webViewTopics);
        // The detail page loads HTML made of the title, two line breaks and then the body.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("アプリを更新しました<br /><br />新しい機能を追加しました。"));
        detail.findViewById(R.id.BackBtn).performClick();
        AppHost.runUntil(() -> false, 500);
        assertNull(main.getContentView().findViewWithTag("BookContentView"));

        // A notice with a web address opens the browser instead.
        click(3);
        click(4);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://web-a.example/", browser.getDataString());
    }

    /** Opens the members-only notice (third of the second group) and returns its page. */
    private WebView openPremiumNotice() {
        // With both groups collapsed, group 1 is at position 1. Once it is expanded, its three
        // children sit at positions 2 to 4, so position 4 is the third child.
        click(1);
        click(4);
        return main.getContentView().findViewWithTag("BookContentView").findViewById(R.id.webViewTopics);
    }

    /** Taps the link in the page, as the WebView hands it to its client. */
    private static void tapLink(WebView page) {
        // Takes the first href in the loaded HTML and hands it to the page's WebViewClient, which
        // must return true to show that the app handles the link itself.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(shadowOf(page).getLastLoadDataWithBaseURL().data);
        assertTrue(link.find());
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1)));
        AppHost.runUntil(() -> false, 300);
    }

    @Test
    public void membersLinkInANoticeAsksUnpaidUsersAndLoadsForPayingOnes() {
        tapLink(openPremiumNotice());
        // An unpaid user gets the members dialog instead of the page.
        DialogFragment members = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("PremiumDialogFragment");
        assertNotNull(members);
        ((AlertDialog) members.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runUntil(() -> false, 500);
        ViewGroup overlay = main.findViewById(R.id.fragmentBaseView);
        assertTrue(overlay.getChildAt(0) instanceof PurchaseDetailFragment);
        assertNull(main.getContentView().findViewWithTag("BookContentView"));

        // Resets state, subscribes and restarts, so the same link is now followed by a paying
        // user.
        AppHost.prepare();
        AppHost.subscribe(0);
        start();
        WebView page = openPremiumNotice();
        tapLink(page);
        // For a paying user, the link is loaded in the same WebView.
        assertEquals("http://web-a.example/movie/", shadowOf(page).getLastLoadedUrl());
        // A page that fails to load is replaced by the connection-error page.
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "offline", "http://web-a.example/movie/");
        assertEquals("file:///android_asset/html/internet_connection_error.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void reloadButtonShowsASpinnerAndRedrawsTheNotices() {
        // After the stored notices are deleted, leaving the tab and coming back redraws it with no
        // groups.
        DatabaseManager.getInstance().deleteNewsData();
        AppHost.touch(main.findViewById(R.id.tabButton_Schedule));
        AppHost.touch(main.findViewById(R.id.tabButton_Life));
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());

        main.findViewById(R.id.fragmentView).findViewWithTag(1002).findViewById(R.id.reloadBtn).performClick();
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner instanceof ProgressDialog && spinner.isShowing());
        // The reload runs in the background behind a ProgressDialog; the test waits up to 20 s for
        // it to close, after which the downloaded data fills both groups again.
        assertTrue(AppHost.runUntil(() -> !spinner.isShowing(), 20000));
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals(3, list.getExpandableListAdapter().getChildrenCount(1));
    }
}
