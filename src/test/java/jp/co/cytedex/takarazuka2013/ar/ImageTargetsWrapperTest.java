/*
 * Drives the AR scan flow end to end: a subscribed user reaches the main screen, the how-to
 * fragment's launch button yields the intent that would start the scanner, and copies of that
 * intent with a target extra start ImageTargetsWrapper. Each scan is checked by polling the
 * database until the card or art row appears, then by the latest toast. Last, the scanner's
 * schedule button result is handed back to the main activity, which must switch its selected tab.
 */
package jp.co.cytedex.takarazuka2013.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.qualcomm.QCARSamples.ImageTargets.ImageTargets;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jp.co.cytedex.takarazuka2013.database.DataManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseManager;
import jp.co.cytedex.takarazuka2013.fragment.AboutARFragment;
import jp.co.welmedex.Scheduler.AppHost;
import jp.co.welmedex.Scheduler.MainActivity;
import jp.co.welmedex.Scheduler.R;

/** The AR collection scanner on the AR stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ImageTargetsWrapperTest {

    @Before
    public void setUp() {
        // Runs before each test, ahead of the subscribe and start calls the test makes.
        AppHost.prepare();
    }

    @Test
    public void aScannedCardOrArtJoinsAPayingUsersCollectionWithAToast() {
        // The subscription is set before startToMain, so the main screen opens for a paying user.
        AppHost.subscribe(0);
        MainActivity main = AppHost.startToMain(true, null).get();
        // The AR campaign ran in 2013-14: the server's date is put inside card S01's second window.
        DataManager.sharedInstance().mServerCal.set(2014, Calendar.AUGUST, 5);
        // The fragment is built by hand, so a listener returning main is set before initViews; the
        // launch click then starts the scanner through main.
        AboutARFragment howTo = new AboutARFragment(main);
        howTo.setOnGetActivityListener(() -> main);
        howTo.initViews();
        howTo.findViewById(R.id.runchBtn).performClick();
        // The intent the launch button asked main to start; each scan below copies it so only the
        // target extra differs.
        Intent started = shadowOf(main).getNextStartedActivity();
        // The camera sees card S01 (card 73).
        Intent scan = new Intent(started).putExtra(ImageTargets.EXTRA_TARGET, "S01");
        // Card 73 is first checked absent, so the poll below proves the scan registered it.
        assertFalse(DatabaseManager.getInstance().isRegisteredMyCard(73));
        ImageTargetsWrapper scanner = Robolectric.buildActivity(ImageTargetsWrapper.class, scan).setup().get();
        // Registration is not done when setup returns, so the test polls until the card shows up
        // or the 10000 bound runs out.
        assertTrue(AppHost.runUntil(() -> DatabaseManager.getInstance().isRegisteredMyCard(73), 10000));
        assertEquals(main.getString(R.string.IDS_MSG_CARD_AR_GET), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.imageview).getVisibility());
        // The same day, another scan sees the month's art target (art 33).
        assertFalse(DatabaseManager.getInstance().isRegisteredMyCover(33));
        // This second scanner is not kept; only its database row and toast are checked.
        Robolectric.buildActivity(ImageTargetsWrapper.class, new Intent(started).putExtra(ImageTargets.EXTRA_TARGET, "Naka")).setup();
        assertTrue(AppHost.runUntil(() -> DatabaseManager.getInstance().isRegisteredMyCover(33), 10000));
        assertEquals(main.getString(R.string.IDS_MSG_COVER_AR_GET), ShadowToast.getTextOfLatestToast());

        // "Schedule" goes back to the calendar tab.
        main.findViewById(R.id.tabButton_Setting).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The settings button is disabled once touched, which marks it as the selected tab; the
        // schedule button must move that selection.
        assertFalse(main.findViewById(R.id.tabButton_Setting).isEnabled());
        scanner.findViewById(R.id.scheduleBtn).performClick();
        // Robolectric does not deliver activity results by itself, so the scanner's result code is
        // passed to main with the launch intent as the request.
        shadowOf(main).receiveResult(started, shadowOf(scanner).getResultCode(), null);
        assertFalse(main.findViewById(R.id.tabButton_Schedule).isEnabled());
    }
}
