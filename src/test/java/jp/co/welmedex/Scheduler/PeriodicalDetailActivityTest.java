/*
 * Covers the newsletter flow from the slide menu: which issues each plan lists, opening an issue
 * in PeriodicalDetailActivity, paging with buttons and strokes, refreshing the cached page online
 * and offline, the error text for an unreachable page, and the zoom preview. Issues are opened by
 * clicking a list row and then building the activity from the intent MainActivity queued, because
 * Robolectric records started activities without launching them. Months are compared as yyyyMM
 * integers from month(), and page files are looked up in the image loader's cache by URL.
 */
package jp.co.welmedex.Scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.uphyca.imageloadlib.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** The newsletter lists, reading an issue and zooming a page. */
@RunWith(RobolectricTestRunner.class)
public class PeriodicalDetailActivityTest {

    @Before
    public void setUp() {
        AppHost.prepare();
    }

    @Test
    public void listsShowTheMonthsPaidForOrThePlansMessage() {
        MainActivity main = AppHost.startSubscribed("item.lite_pack");
        // On the lite pack, menu row 8, the standard list, hides its list and shows a message
        // naming the standard plan.
        AppHost.openMenu(main, 8);
        View standard = main.findViewById(R.id.fragmentBaseView);
        assertEquals(View.GONE, standard.findViewById(R.id.listView).getVisibility());
        assertTrue(((TextView) standard.findViewById(R.id.nullMsgTV)).getText().toString().contains("スタンダードプラン"));

        AppHost.openMenu(main, 7);
        ListView lite = main.findViewById(R.id.fragmentBaseView).findViewById(R.id.listView);
        // Menu row 7, the lite list, holds two rows, and row 1 is last month's issue, as the
        // intent below shows.
        assertEquals(2, lite.getAdapter().getCount());
        // Position and id are both 1.
        lite.performItemClick(null, 1, 1);
        Intent issue = shadowOf(main).getNextStartedActivity();
        assertEquals(PeriodicalDetailActivity.class.getName(), issue.getComponent().getClassName());
        // The month extra is an int in yyyyMM form, so it is compared with month(-1).
        assertEquals(month(-1), issue.getIntExtra(PeriodicalDetailActivity.kTag_YearMonth, 0));
        assertEquals(PeriodicalDetailActivity.PERIODIC_TYPE_LITE, issue.getIntExtra(PeriodicalDetailActivity.kTag_PeriodicType, -1));
    }

    @Test
    public void anIssueTurnsItsPagesRefreshesOnlineAndShowsTheErrorTextForAPageItCannotFetch() {
        MainActivity main = AppHost.startSubscribed("item.paid_content");
        // Row 0 of the standard list is this month's issue, as the header check shows.
        PeriodicalDetailActivity issue = openIssue(main, 0);
        assertEquals("会報 " + month(0), ((TextView) issue.findViewById(R.id.headerTitleTV)).getText().toString());
        // Pages load asynchronously; the first frame's drawable being set means page one has
        // arrived.
        assertTrue(AppHost.runUntil(() -> page(issue, R.id.ImgFrameV1).getDrawable() != null, 10000));
        ViewFlipper flipper = issue.findViewById(R.id.baseFlipper);
        // Next switches the flipper; slide then plays the animation so its end frees the buttons.
        issue.findViewById(R.id.nextImgBtn).performClick();
        slide(flipper);
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals(View.VISIBLE, issue.findViewById(R.id.prevImgBtn).getVisibility());
        // On this page prev is visible and next is hidden.
        assertEquals(View.INVISIBLE, issue.findViewById(R.id.nextImgBtn).getVisibility());
        // A stroke across the gesture view turns back to the first page.
        AppHost.stroke(issue.findViewById(R.id.gestureView), 40, 300, 10);
        slide(flipper);
        assertEquals(0, flipper.getDisplayedChild());

        // Refresh downloads the page shown again; offline it keeps the cached one.
        String firstPage = "http://www-a.service-host.example:50051/periodical/s2/p01.png";
        // Setting the time to 0 marks the cached file, so a fresh download shows up as a later
        // time.
        cached(issue, firstPage).setLastModified(0);
        issue.findViewById(R.id.refreshBtn).performClick();
        // The cache file can be missing for a moment while it is rewritten, hence the null check
        // before reading its time.
        assertTrue(AppHost.runUntil(() -> cached(issue, firstPage) != null && cached(issue, firstPage).lastModified() > 0, 10000));
        cached(issue, firstPage).setLastModified(0);
        // With no active network, refresh leaves the cached file alone, so its time stays 0.
        shadowOf((ConnectivityManager) issue.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        issue.findViewById(R.id.refreshBtn).performClick();
        AppHost.runUntil(() -> false, 500);
        assertEquals(0, cached(issue, firstPage).lastModified());
        issue.findViewById(R.id.backBtn).performClick();
        assertTrue(issue.isFinishing());

        // A page whose host cannot be reached, as when offline, shows the error text.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("TakarazukaDB").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE tblPeriodical SET PageBaseURL = ? WHERE YearMonth = ?", new Object[] {"http://offline.invalid", month(-1)});
        db.close();
        // Row 1 of the standard list is last month's issue, now pointed at the host that can't be
        // reached.
        PeriodicalDetailActivity old = openIssue(main, 1);
        assertTrue(AppHost.runUntil(() -> old.findViewById(R.id.ImgFrameV1).findViewById(R.id.errMsgTV).getVisibility() == View.VISIBLE, 10000));
    }

    @Test
    public void tappingAPageOpensTheZoomPreviewOfItsCachedImage() {
        PeriodicalDetailActivity issue = openIssue(AppHost.startSubscribed("item.paid_content"), 0);
        assertTrue(AppHost.runUntil(() -> page(issue, R.id.ImgFrameV1).getDrawable() != null, 10000));
        // Tapping the loaded page starts the preview with the path of the page's cached file.
        page(issue, R.id.ImgFrameV1).performClick();
        Intent zoom = shadowOf(issue).getNextStartedActivity();
        assertEquals(ActImgPreview.class.getName(), zoom.getComponent().getClassName());
        // The path must name an existing file, not only be set.
        assertTrue(new File(zoom.getStringExtra(ActImgPreview.dIT_FilePath)).isFile());
        ActImgPreview preview = Robolectric.buildActivity(ActImgPreview.class, zoom).setup().get();
        assertNotNull(preview.findViewById(R.id.previewIV));
        assertFalse(preview.isFinishing());
    }

    /** Opens the standard newsletter list and the issue in that row, as the list's tap starts it. */
    private static PeriodicalDetailActivity openIssue(MainActivity main, int row) {
        // Menu row 8 is the standard newsletter list; the row is passed as both position and id.
        AppHost.openMenu(main, 8);
        ListView list = main.findViewById(R.id.fragmentBaseView).findViewById(R.id.listView);
        list.performItemClick(null, row, row);
        // The intent the row click queued is used to build the issue activity.
        return Robolectric.buildActivity(PeriodicalDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static ImageView page(PeriodicalDetailActivity issue, int frame) {
        // Each page frame holds its own pageIV; ImgFrameV1 is the first frame.
        return issue.findViewById(frame).findViewById(R.id.pageIV);
    }

    private static File cached(PeriodicalDetailActivity issue, String url) {
        // Gives the file the image loader's cache uses for that URL; tests read whether it exists
        // and when it was last modified.
        return Utils.getImageFetcher(issue).getImageCache().getCacheFile(url);
    }

    /** Robolectric's ViewFlipper switches pages without the slide a device plays; play it, as its end frees the buttons. */
    private static void slide(ViewFlipper flipper) {
        // Starting the in-animation on the view now shown plays the slide, and the fixed wait lets
        // it end.
        flipper.getCurrentView().startAnimation(flipper.getInAnimation());
        AppHost.runUntil(() -> false, 500);
    }


    private static int month(int offset) {
        // LocalDate handles the year change, so in January an offset of -1 gives December of the
        // year before, and the result is parsed as a yyyyMM int.
        return Integer.parseInt(LocalDate.now().plusMonths(offset).format(DateTimeFormatter.ofPattern("yyyyMM")));
    }
}
