/*
 * Tests for the slide-menu pages 14 (seat charts), 16 (links) and 18 (about). setUp starts the app
 * before every test, and openList opens a menu page and returns its list view. Taps are made with
 * performItemClick, and the started intents are read through the activity's shadow.
 */
package jp.co.cytedex.takarazuka2013.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import jp.co.cytedex.takarazuka2013.database.DataManager;
import jp.co.welmedex.Scheduler.AppHost;
import jp.co.welmedex.Scheduler.MainActivity;
import jp.co.welmedex.Scheduler.R;

/** The seat-chart, links and about pages of the slide menu. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

    private MainActivity main;

    @Before
    public void setUp() {
        AppHost.prepare();
        main = AppHost.startToMain(true, null).get();
    }

    @Test
    public void seatChartsListTheTheatresAndOpenEachOnesPdf() {
        ListView list = openList(14);
        // Twelve theatres; the first and last positions are tapped to check both ends of the URL
        // list.
        assertEquals(12, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals("http://app-server.example:50051/pdf/tg2012.pdf", shadowOf(main).getNextStartedActivity().getDataString());
        list.performItemClick(null, 11, 11);
        Intent last = shadowOf(main).getNextStartedActivity();
        assertEquals("http://app-server.example:50051/pdf/theatreorb.pdf", last.getDataString());
        // The PDF intent sets its MIME type as well as its URL.
        assertEquals("application/pdf", last.getType());
    }

    @Test
    public void linksOpenEachSiteInTheBrowser() {
        ListView list = openList(16);
        // Seven link entries; position 5 opens the video service with ACTION_VIEW.
        assertEquals(7, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals("http://www.media-shop.example/", shadowOf(main).getNextStartedActivity().getDataString());
        list.performItemClick(null, 5, 5);
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("http://video-service.example/vod/", video.getDataString());
    }

    @Test
    public void aboutShowsTheVersionAndTheServersUpdateDate() {
        AppHost.openMenu(main, 18);
        View page = main.findViewById(R.id.fragmentBaseView);
        assertEquals("〜  v2.5.7  〜", ((TextView) page.findViewById(R.id.VersionTV)).getText().toString());
        // The expected date is parsed from the first ten characters of mAllUpdateDate, that is
        // yyyy-MM-dd.
        LocalDate update = LocalDate.parse(DataManager.sharedInstance().mAllUpdateDate.substring(0, 10));
        // %d prints the month and day without zero padding, for example 2024年5月3日.
        assertEquals(String.format("※本アプリでは%d年%d月%d日時点の情報を表示しています", update.getYear(), update.getMonthValue(), update.getDayOfMonth()),
                ((TextView) page.findViewById(R.id.UpdateTV)).getText().toString());
    }

    private ListView openList(int menu) {
        AppHost.openMenu(main, menu);
        return main.findViewById(R.id.fragmentBaseView).findViewById(R.id.listView);
    }
}
