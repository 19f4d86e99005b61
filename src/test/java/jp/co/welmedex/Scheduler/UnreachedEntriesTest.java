/*
 * Robolectric tests that drive the main and start screens through AppHost and check what the user
 * would see. One test opens the movie overlay and closes it with the back key. The other calls
 * private dialog and link methods by reflection, then checks each dialog's text and buttons and
 * the intent it starts. Dialogs are read back as whichever alert Robolectric saw shown last, so
 * each call must come right before the assertions on its dialog.
 */
package jp.co.welmedex.Scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.VideoView;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import jp.co.cytedex.takarazuka2013.customui.MovieView;

/** Entries of the main and start screens that nothing calls: the movie overlay, dialogs and links. */
@RunWith(RobolectricTestRunner.class)
public class UnreachedEntriesTest {

    @Before
    public void setUp() {
        AppHost.prepare();
    }

    @Test
    public void theMovieOverlayPlaysAndBackDismissesIt() {
        MainActivity main = AppHost.startToMain(true, null).get();
        // A one-slot array lets the lambda record the view that the dismiss callback passes, since
        // a local variable cannot be assigned from inside a lambda.
        MovieView[] dismissed = {null};
        main.showMovieView(false, view -> dismissed[0] = view);
        MovieView movie = main.getContentView().findViewWithTag(MovieView.dTag);
        assertTrue(movie.isShown());
        VideoView video = movie.findViewById(R.id.videoView);
        // runUntil returns whether the condition became true within the limit, so a video that
        // never starts fails here rather than hanging.
        assertTrue(AppHost.runUntil(() -> shadowOf(video).getCurrentVideoState() == ShadowVideoView.START, 2000));
        // Only the key-up event is dispatched; that alone must close the overlay.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The callback must receive the very MovieView that was shown, not just any view.
        assertTrue(AppHost.runUntil(() -> dismissed[0] == movie, 2000));
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
        // The overlay is found by its tag, so a null result shows it was removed from the content
        // view.
        assertNull(main.getContentView().findViewWithTag(MovieView.dTag));
    }

    @Test
    public void theUnshownDialogsAndLinksSayAndOpenWhatTheyCarry() throws Exception {
        // This runs before the screens start; the receipt check below expects order number GPA.1,
        // and no other step in this test supplies it.
        AppHost.subscribe(0);
        TopActivity[] top = {null};
        // The callback catches the start screen as it passes by, because the test needs that
        // activity later to call its private dialogs.
        MainActivity main = AppHost.startToMain(true, screen -> {
            if (screen instanceof TopActivity) top[0] = (TopActivity) screen;
        }).get();

        // The start's timeout warning cannot be cancelled; OK goes on to the main screen.
        AlertDialog timeout = show(top[0], "showTimeoutErrDlg");
        assertTrue(shadowOf(timeout).getMessage().toString().startsWith("通信エラー\n定期購入されている場合"));
        assertFalse(shadowOf(timeout).isCancelable());
        timeout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.runUntil(() -> shadowOf(top[0]).peekNextStartedActivity() != null, 10000));
        // getNextStartedActivity removes the intent from the queue, so the check after the terms
        // dialog sees only the intent that dialog starts.
        assertEquals(MainActivity.class.getName(), shadowOf(top[0]).getNextStartedActivity().getComponent().getClassName());
        AlertDialog terms = show(top[0], "showConfDlg");
        assertTrue(shadowOf(terms).getMessage().toString().startsWith("規約が変更になりました。"));
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work posted by the click before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(top[0]).getNextStartedActivity().getComponent().getClassName());

        // The receipt names the subscription; "cancel it" opens its store page.
        AlertDialog receipt = show(main, "plfrg_showReceiptDialog");
        assertEquals("現在課金中です", shadowOf(receipt).getTitle().toString());
        assertTrue(shadowOf(receipt).getMessage().toString().contains("注文番号 : GPA.1"));
        // The negative button is the "cancel it" choice, which opens the app's store page.
        receipt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=jp.co.welmedex.Scheduler", shadowOf(main).getNextStartedActivity().getDataString());
        // moveDVDLink shows no dialog, so the helper's return value is ignored and only the
        // started intent is checked.
        show(main, "moveDVDLink");
        assertEquals("http://web-a.example/shop/", shadowOf(main).getNextStartedActivity().getDataString());

        // An SNS error is shown with its message; after OK the next error shows its own.
        main.showSNSErrorDialog("投稿できませんでした");
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("投稿できませんでした", shadowOf(error).getMessage().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first error is closed and idled before the second is shown, so the second dialog
        // must show its own message rather than the first one again.
        shadowOf(Looper.getMainLooper()).idle();
        main.showSNSErrorDialog("ログインできませんでした");
        assertEquals("ログインできませんでした", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Calls the screen's private method that no path calls; returns the dialog it shows, if any. */
    private static AlertDialog show(Activity screen, String method) throws Exception {
        // getDeclaredMethod finds only methods with no arguments that are declared on the screen's
        // own runtime class, not inherited ones.
        Method call = screen.getClass().getDeclaredMethod(method);
        call.setAccessible(true);
        call.invoke(screen);
        // If the method shows no dialog, this returns the last one shown earlier, or null if none
        // has been shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
