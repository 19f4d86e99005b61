/*
 * Tests for the stamp book, art collection and card collection pages, opened through slide-menu
 * entries 9, 10 and 11. Each test starts a user subscribed to item.paid_content. cell() walks from
 * a page frame to its ContentsLayer rows to pick one grid cell. A tap's effect is read from the
 * next activity recorded by the shadow, where null means nothing was launched. offline() clears
 * the active network so that the paid plan cannot be confirmed.
 */
package jp.co.cytedex.takarazuka2013.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jp.co.cytedex.takarazuka2013.database.DatabaseManager;
import jp.co.welmedex.Scheduler.AppHost;
import jp.co.welmedex.Scheduler.CardDetailActivity;
import jp.co.welmedex.Scheduler.CoverDetailActivity;
import jp.co.welmedex.Scheduler.MainActivity;
import jp.co.welmedex.Scheduler.R;
import server.ServiceStub;

/** The stamp book, art collection and card collection pages. */
@RunWith(RobolectricTestRunner.class)
public class CollectionPagesTest {

    @Before
    public void setUp() {
        AppHost.prepare();
    }

    @Test
    public void stampBookShowsEachStampWithItsDateAndAPresentMarkEverySeventh() {
        MainActivity main = AppHost.startSubscribed("item.paid_content");
        // Eight stamps dated 2024/04/01 to 2024/04/08; the stamp id cycles through 1 to 6, so days
        // 7 and 8 get ids 1 and 2 again.
        for (int day = 1; day <= 8; day++) {
            DatabaseManager.getInstance().registMyStampWithDate((day - 1) % 6 + 1, 2024, 4, day);
        }
        AppHost.openMenu(main, 9);
        ListView list = main.findViewById(R.id.fragmentBaseView).findViewById(R.id.listV);
        // In the list's row 1, slot stamp2 holds the seventh stamp and slot stamp3 the eighth.
        View seventh = list.getAdapter().getView(1, null, list).findViewById(R.id.stamp2);
        // The seventh stamp carries the present mark, while the eighth, checked below, does not.
        assertEquals(View.VISIBLE, seventh.findViewById(R.id.StampPresentIV).getVisibility());
        assertEquals(View.VISIBLE, seventh.findViewById(R.id.StampIV).getVisibility());
        assertEquals("2024/04/07", ((TextView) seventh.findViewById(R.id.StampDateTV)).getText().toString());
        View eighth = list.getAdapter().getView(1, null, list).findViewById(R.id.stamp3);
        assertEquals(View.GONE, eighth.findViewById(R.id.StampPresentIV).getVisibility());
        assertEquals("8", ((TextView) eighth.findViewById(R.id.StampNumTV)).getText().toString());
        assertEquals("2024/04/08", ((TextView) eighth.findViewById(R.id.StampDateTV)).getText().toString());
        // The list opens at its last row.
        assertEquals(list.getAdapter().getCount() - 1, list.getSelectedItemPosition());

        // Without a confirmed standard plan (offline) the page asks to subscribe.
        offline(main);
        // Switching to another page and back makes the stamp book open again, now with the network
        // off.
        AppHost.openMenu(main, 10);
        AppHost.openMenu(main, 9);
        assertEquals(main.getString(R.string.STAMP_BOOK_DIALOG_MESSAGE_SUBSCRIBE), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void artCollectionShowsOwnedThumbnailsAndPlaceholdersPerTeam() {
        MainActivity main = AppHost.startSubscribed("item.paid_content");
        AppHost.openMenu(main, 10);
        View page = main.findViewById(R.id.fragmentBaseView);
        // The first cell of row 0 is expected to be owned and the second to be unowned.
        View owned = cell(page, R.id.ImgFrameV1, 0, R.id.Cell1);
        View free = cell(page, R.id.ImgFrameV1, 0, R.id.Cell2);
        // Waits up to 10 s for the owned cell's image to replace the art_nodata placeholder, which
        // the unowned cell keeps.
        assertTrue(AppHost.runUntil(() -> shadowOf(((ImageView) owned.findViewById(R.id.CellIV)).getDrawable()).getCreatedFromResId() != R.drawable.art_nodata, 10000));
        assertEquals(R.drawable.art_nodata, shadowOf(((ImageView) free.findViewById(R.id.CellIV)).getDrawable()).getCreatedFromResId());
        free.performClick();
        // A tap on a placeholder cell starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        owned.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(CoverDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The extras carry the index of the image within the team (0) and the team number (1).
        assertEquals(0, detail.getIntExtra(CoverDetailActivity.dIntentTagCurNo, -1));
        assertEquals(1, detail.getIntExtra(CoverDetailActivity.dIntentTagTeamNo, -1));

        String team1 = ((TextView) page.findViewById(R.id.TeamTV)).getText().toString();
        page.findViewById(R.id.nextImgBtn).performClick();
        // The next button changes the team label and makes the previous button visible.
        assertNotEquals(team1, ((TextView) page.findViewById(R.id.TeamTV)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.prevImgBtn).getVisibility());
    }

    @Test
    public void cardCollectionOpensOwnedCardsButNotOneWhoseImageFailed() {
        MainActivity main = AppHost.startSubscribed("item.paid_content");
        // After card 102 is registered, the second cell of row 0 opens the card detail with index
        // 1 in team 1.
        DatabaseManager.getInstance().registMyCard(102);
        AppHost.openMenu(main, 11);
        View page = main.findViewById(R.id.fragmentBaseView);
        View second = cell(page, R.id.ImgFrameV1, 0, R.id.Cell2);
        second.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(CardDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra(CardDetailActivity.dIntentTagCurNo, -1));
        assertEquals(1, detail.getIntExtra(CardDetailActivity.dIntentTagTeamNo, -1));

        // The next team's owned card cannot be fetched, so tapping it does nothing.
        ServiceStub.failNext(500);
        page.findViewById(R.id.nextImgBtn).performClick();
        // After paging, the next team's cells are in the frame ImgFrameV2.
        View failed = cell(page, R.id.ImgFrameV2, 0, R.id.Cell1);
        // A failed image load leaves Boolean.FALSE as the CellIV tag, so the test waits for that
        // tag before tapping the cell.
        assertTrue(AppHost.runUntil(() -> Boolean.FALSE.equals(failed.findViewById(R.id.CellIV).getTag()), 10000));
        failed.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** A cell of a row in the grid of a page frame. */
    private static View cell(View page, int frame, int row, int cell) {
        // Each frame keeps its grid rows under ContentsLayer, one child per row.
        ViewGroup rows = page.findViewById(frame).findViewById(R.id.ContentsLayer);
        return rows.getChildAt(row).findViewById(cell);
    }

    private static void offline(MainActivity main) {
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}
