/*
 * Tests the collection art detail screen's set-as-cover action and the card detail screen. Each
 * test resets process state with AppHost.prepare and starts to the main screen with a paid
 * subscription. It then opens a collection page from the slide menu, taps the first cell, and
 * builds the detail activity itself from the intent the main screen started. The cover test
 * restarts the app to check that the saved cover is fetched at the next start. The card test steps
 * to the second card and follows its link line.
 */
package jp.co.welmedex.Scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.uphyca.imageloadlib.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jp.co.cytedex.takarazuka2013.database.DatabaseManager;
import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;

/** Art detail with "set as cover", and card detail. */
@RunWith(RobolectricTestRunner.class)
public class CardCoverDetailTest {

    /**
     * Image-cache key for the full cover image of collection number 151, the number the Set button
     * saves. The cache checks look it up by this exact string.
     */
    private static final String START_COVER = "http://www-a.service-api.example:18080/Service.asmx/getCollectionImage?no=151&kind=1&thum=0";

    @Before
    public void setUp() {
        // Each test needs a fresh process: without this, the app's singletons and the registered
        // calendar provider would carry over from the previous test in the same class loader.
        AppHost.prepare();
    }

    @Test
    public void artSetAsCoverIsShownAtTheNextStart() {
        // A confirmed standard plan is what makes the Set button appear, as the offline check at
        // the end shows.
        MainActivity main = AppHost.startSubscribed("item.paid_content");
        // openMenu clicks list position index + 1, so menu index 10 lands on row 11; the detail is
        // built from the captured intent, because Robolectric only records the start.
        CoverDetailActivity art = Robolectric.buildActivity(CoverDetailActivity.class, openFirstCell(main, 10)).setup().get();
        assertTrue(((TextView) art.findViewById(R.id.headerTitle)).getText().toString().endsWith(" - 1/1"));
        art.findViewById(R.id.SetB).performClick();
        assertEquals("カバーに設定しました", ShadowToast.getTextOfLatestToast());
        // The saved cover is 151, the same number as the no= value in START_COVER.
        assertEquals(151, PreferenceManager.sharedManager().getCover());
        // Setting the cover saves only its number: the image is not in the cache yet.
        assertNull(Utils.getImageFetcher(art).getImageCache().getCacheFile(START_COVER));

        // A second prepare acts as a restart. It drops the static singletons and runs onCreate
        // again, but the stored preferences stay, so the saved cover number survives.
        AppHost.prepare();
        MainActivity next = AppHost.startSubscribed("item.paid_content");
        // Start-up fetched the saved cover into the image cache.
        assertNotNull(Utils.getImageFetcher(next).getImageCache().getCacheFile(START_COVER));

        // Without a confirmed standard plan (offline) there is no Set button.
        shadowOf((ConnectivityManager) next.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The same intent as before, now with no active network, so the plan cannot be confirmed.
        CoverDetailActivity unpaid = Robolectric.buildActivity(CoverDetailActivity.class, art.getIntent()).setup().get();
        assertEquals(View.GONE, unpaid.findViewById(R.id.SetB).getVisibility());
    }

    @Test
    public void cardDetailShowsTheCaptionAndItsLinkLineOpensTheBrowser() {
        MainActivity main = AppHost.startSubscribed("item.paid_content");
        // Registers card 102 as the user's; the second card's link line points at card 102.
        DatabaseManager.getInstance().registMyCard(102);
        // Menu index 11 opens the card collection page.
        Intent open = openFirstCell(main, 11);
        CardDetailActivity card = Robolectric.buildActivity(CardDetailActivity.class, open).setup().get();
        assertEquals("星野あかり", ((TextView) card.findViewById(R.id.TitleTV)).getText().toString());
        // The first card has no link, so its link line is hidden.
        assertEquals(View.GONE, card.findViewById(R.id.LinkTV).getVisibility());

        card.findViewById(R.id.nextImgBtn).performClick();
        assertEquals("月島ゆう", ((TextView) card.findViewById(R.id.TitleTV)).getText().toString());
        assertEquals("月島ゆうのカード その2\n公演ページで紹介中", ((TextView) card.findViewById(R.id.CaptionTV)).getText().toString());
        TextView link = card.findViewById(R.id.LinkTV);
        assertEquals(View.VISIBLE, link.getVisibility());
        ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class)[0].onClick(link);
        assertEquals("http://web-a.example/card/102", shadowOf(card).getNextStartedActivity().getDataString());
    }

    /** Opens a collection page from the menu and taps its first team's first cell. */
    private static Intent openFirstCell(MainActivity main, int menu) {
        AppHost.openMenu(main, menu);
        // The rows of the collection page sit in ContentsLayer inside ImgFrameV1; child 0 is the
        // first team's row.
        ViewGroup rows = main.findViewById(R.id.fragmentBaseView).findViewById(R.id.ImgFrameV1).findViewById(R.id.ContentsLayer);
        rows.getChildAt(0).findViewById(R.id.Cell1).performClick();
        // The intent is only recorded, not run, so callers build the detail activity from it.
        return shadowOf(main).getNextStartedActivity();
    }
}
