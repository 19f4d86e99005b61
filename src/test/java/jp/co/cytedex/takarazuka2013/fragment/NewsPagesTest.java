/*
 * Tests for slide-menu pages 4 (theatre news), 5 (fan-club ticket info) and 6 (campaigns). Each
 * test starts a user subscribed to item.paid_content, and some then go offline so that the plan
 * cannot be confirmed. To make a page rebuild, a test opens another menu entry and then opens the
 * page again. Detail pages are checked by building WebDetailActivity from the intent that the tap
 * recorded.
 */
package jp.co.cytedex.takarazuka2013.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jp.co.welmedex.Scheduler.AppHost;
import jp.co.welmedex.Scheduler.MainActivity;
import jp.co.welmedex.Scheduler.R;
import jp.co.welmedex.Scheduler.WebDetailActivity;

/** The theatre-news page, fan-club ticket info and campaigns from the slide menu. */
@RunWith(RobolectricTestRunner.class)
public class NewsPagesTest {

    @Before
    public void setUp() {
        AppHost.prepare();
    }

    @Test
    public void newsPageLoadsTheNewsSiteForSubscribersAndTheFreePlanPageOtherwise() {
        MainActivity main = AppHost.startSubscribed("item.paid_content");
        AppHost.openMenu(main, 4);
        // The news page adds its WebView in code, so webView() takes it as the last child of its
        // frame.
        assertEquals("http://stage-news.example/sp/news/", shadowOf(webView(main)).getLastLoadedUrl());

        // Offline the subscription cannot be confirmed, so the free-plan page is shown.
        offline(main);
        // Switching to the ticket page and back makes the news page load again in the offline
        // state.
        AppHost.openMenu(main, 5);
        AppHost.openMenu(main, 4);
        assertEquals("http://www-a.app-server.example:50051/android/news_not.html", shadowOf(webView(main)).getLastLoadedUrl());
    }

    @Test
    public void ticketInfoListsTheTeamsAndATapOpensTheTicketPageForSubscribers() {
        MainActivity main = AppHost.startSubscribed("item.paid_content");
        AppHost.openMenu(main, 5);
        ListView list = main.findViewById(R.id.fragmentBaseView).findViewById(R.id.listView);
        // One row for each of the seven teams; row 1 is checked for its name and icon.
        assertEquals(7, list.getAdapter().getCount());
        View moon = list.getAdapter().getView(1, null, list);
        assertEquals("月組", ((TextView) moon.findViewById(R.id.textTitle)).getText().toString());
        assertNotNull(((ImageView) moon.findViewById(R.id.imageGroup)).getDrawable());

        list.performItemClick(moon, 1, 1);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(WebDetailActivity.dTypeFriend, detail.getIntExtra(WebDetailActivity.dType, -1));
        // The recorded intent is started as a real activity to see which ticket page it loads.
        WebDetailActivity page = Robolectric.buildActivity(WebDetailActivity.class, detail).setup().get();
        assertEquals("http://tickets.example/tomonokai/2moon.html", shadowOf((WebView) page.findViewById(R.id.webViewDetail)).getLastLoadedUrl());

        offline(main);
        list.performItemClick(moon, 1, 1);
        // Offline, a tap starts nothing and a subscribe message is shown as a toast instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.FRIEND_INFO_DIALOG_MESSAGE_SUBSCRIBE), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void campaignsOfThePlanShowEndedOnesGreyedAndOpenTheCurrentOnes() {
        MainActivity main = AppHost.startSubscribed("item.paid_content");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("TakarazukaDB").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Moving the TargetDate of type-5 topics into the past makes that campaign count as ended.
        db.execSQL("UPDATE tblNews SET TargetDate = ? WHERE TopicTypeID = ?", new Object[] {"2020-01-01", 5});
        AppHost.openMenu(main, 6);
        ListView list = main.findViewById(R.id.fragmentBaseView).findViewById(R.id.listView);
        // The general campaign and the standard plan's one; the lite plan's is left out.
        assertEquals(2, list.getAdapter().getCount());
        TextView ended = list.getAdapter().getView(1, null, list).findViewById(R.id.SimpleCellTxt);
        assertTrue(ended.getText().toString().contains("スタンダード会員限定カード\n※このキャンペーンは終了いたしました。"));
        // An ended campaign's row shows the ended notice and is disabled, so it cannot be tapped.
        assertFalse(list.getAdapter().isEnabled(1));

        assertTrue(list.getAdapter().isEnabled(0));
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(WebDetailActivity.dTypeCampaing, detail.getIntExtra(WebDetailActivity.dType, -1));
        WebDetailActivity page = Robolectric.buildActivity(WebDetailActivity.class, detail).setup().get();
        // The campaign page is loaded from HTML data with a base URL, not from a URL, so its text
        // is checked.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webViewDetail)).getLastLoadDataWithBaseURL().data.contains("壁紙をお届けします"));

        // With no campaign stored the page says there is none.
        db.execSQL("DELETE FROM tblNews WHERE TopicTypeID IN (3, 4, 5)");
        db.close();
        // Switching away and back makes the campaign page rebuild after the deletion.
        AppHost.openMenu(main, 5);
        AppHost.openMenu(main, 6);
        View empty = main.findViewById(R.id.fragmentBaseView);
        // With no campaigns the list is hidden and nullMsgTV shows a message instead.
        assertEquals(View.GONE, empty.findViewById(R.id.listView).getVisibility());
        assertTrue(((TextView) empty.findViewById(R.id.nullMsgTV)).getText().toString().contains("ありません"));
    }

    /** The news page adds its WebView last into its frame. */
    private static WebView webView(MainActivity main) {
        ViewGroup frame = main.findViewById(R.id.fragmentBaseView).findViewById(R.id.RelativeLayout);
        return (WebView) frame.getChildAt(frame.getChildCount() - 1);
    }

    private static void offline(MainActivity main) {
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}
