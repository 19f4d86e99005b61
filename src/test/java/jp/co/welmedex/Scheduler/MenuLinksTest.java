/*
 * Checks that slide-menu rows leave the app by starting a view intent: the schedule PDF, the
 * ticket guide and the privacy policy. Each row is reached with AppHost.openMenu on a main screen
 * that setUp starts fresh for every test. The PDF row also falls back to an install message when
 * no app can open it.
 */
package jp.co.welmedex.Scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Slide-menu rows that open outside the app: yearly schedule PDF, how to buy tickets, privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class MenuLinksTest {

    /**
     * JUnit makes a new instance per test, so every test gets its own main screen.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        AppHost.prepare();
        main = AppHost.startToMain(true, null).get();
    }

    @Test
    public void yearlyScheduleOpensThePdfOrSaysToInstallAViewer() {
        AppHost.openMenu(main, 13);
        // getNextStartedActivity takes the intent off the queue, so the null check after the
        // second choice sees only what that choice started.
        Intent pdf = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("http://api.example:50051/pdf/schedule.pdf", pdf.getDataString());
        assertEquals("application/pdf", pdf.getType());
        // The headers bundle under the browser key carries cache-control max-age=0 alongside the
        // PDF type.
        assertEquals("max-age=0", pdf.getBundleExtra("com.android.browser.headers").getString("cache-control"));

        // With no app to open a PDF, picking it again shows the install message.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AppHost.openMenu(main, 13);
        // Nothing was started, and the latest dialog holds the install message instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("端末上にPDFビューワーが存在しません。\nPDFを閲覧可能なアプリをインストールしてください。",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void ticketGuideOpensInTheBrowser() {
        AppHost.openMenu(main, 15);
        Intent browse = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://web-b.example/ticket/index.html", browse.getDataString());
    }

    @Test
    public void privacyPolicyOpensInTheBrowser() {
        AppHost.openMenu(main, 19);
        Intent browse = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://web-a.example/APP_01/privacy.html", browse.getDataString());
    }
}
