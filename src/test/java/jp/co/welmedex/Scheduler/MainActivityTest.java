/*
 * Drives MainActivity under Robolectric, starting from the user's view: the push token is stored
 * and removed from the service stub, the stamp popup fetches an art present, the offline and
 * ended-trial dialogs appear, server time is fetched, and the slide menu, tab bar and options menu
 * respond. Each test starts from AppHost.prepare in setUp, and most reach the screen through
 * AppHost.startToMain. Background work is awaited with AppHost.runUntil, which takes a condition
 * and a limit. The static helpers find tab containers by tag, the page laid over them and the
 * count of stored art, so a test can compare state before and after an action.
 */
package jp.co.welmedex.Scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import jp.co.cytedex.takarazuka2013.database.DataManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseManager;
import jp.co.cytedex.takarazuka2013.fragment.LinkFragment;
import jp.co.cytedex.takarazuka2013.fragment.PurchaseDetailFragment;
import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;
import server.ServiceStub;

/** The main screen: push token, stamp popup, start dialogs, server time, slide menu, tabs and keys. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // Runs before every test, because the tests share state through static accessors such as
        // PreferenceManager.sharedManager() and DatabaseManager.getInstance().
        AppHost.prepare();
    }

    /**
     * findViewWithTag compares tags with equals, so the int is boxed and only matches a child
     * whose tag is an equal Integer.
     */
    private static ViewGroup tab(MainActivity main, int tag) {
        return ((ViewGroup) main.findViewById(R.id.fragmentView)).findViewWithTag(tag);
    }

    /**
     * The first child of fragmentBaseView is the page shown over the tabs after a menu row or
     * dialog opens one; tests check its class or identity.
     */
    private static View overlayPage(MainActivity main) {
        return ((ViewGroup) main.findViewById(R.id.fragmentBaseView)).getChildAt(0);
    }

    /**
     * Returns the tag of the first visible child, so every child's tag must be an Integer or the
     * cast fails; 0 means no child is visible.
     */
    private static int shownTab(MainActivity main) {
        ViewGroup tabs = main.findViewById(R.id.fragmentView);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (tabs.getChildAt(i).getVisibility() == View.VISIBLE) return (Integer) tabs.getChildAt(i).getTag();
        }
        return 0;
    }

    /**
     * Sends a lone ACTION_DOWN at 0,0 with no ACTION_UP; the tab-bar test relies on this single
     * down event to switch tabs.
     */
    private static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    private static int myArtCount() {
        // Sums the sizes of every list selectMyCoverData returns, so the count covers stored art
        // across all groups, not only the first.
        return DatabaseManager.getInstance().selectMyCoverData().stream().mapToInt(List::size).sum();
    }

    /** A paying user with a stamp on each of the last six days, on the main screen with today's stamp popup. */
    private static MainActivity subscriberAtTheStampPopup() {
        // The six stamps are seeded before the activity starts, so today's stamp given at startup
        // is the seventh, which the popup test checks as 7.
        AppHost.subscribe(2);
        TopActivityTest.stampsOfTheLastSixDays();
        return AppHost.startToMain(true, null).get();
    }

    @Test
    public void pushTokenIsStoredAndDroppedOnTheServerForUnpaidUsers() {
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // The token is placed on the stub first, so the test can see the start of the main screen
        // remove it for a user who isn't paying.
        ServiceStub.tokens().add(token);
        AppHost.startToMain(true, null);
        assertEquals(token, PreferenceManager.sharedManager().getFCMToken());
        // The removal happens asynchronously, so the test polls up to the limit instead of
        // asserting at once.
        assertTrue(AppHost.runUntil(() -> !ServiceStub.tokens().contains(token), 5000));
    }

    @Test
    public void stampPopupThenItsArtPresentIsAddedToTheCollection() {
        MainActivity main = subscriberAtTheStampPopup();
        View popup = main.findViewById(R.id.StampPaperV);
        TextView caption = popup.findViewById(R.id.PopupCaptionTV);
        assertEquals(View.VISIBLE, popup.getVisibility());
        // Six seeded stamps plus the one given at this start make 7.
        assertEquals(7, DatabaseManager.getInstance().getMyStampNum());
        assertEquals("スタンプがたまりました！", caption.getText().toString());
        // Counted before closing so the present can be checked as exactly one more stored item.
        int arts = myArtCount();

        // Closing the popup starts the present fetch; the caption changes once it arrives.
        popup.findViewById(R.id.CloseB).performClick();
        assertTrue(AppHost.runUntil(() -> caption.getText().toString().startsWith("「アート・コレクション」"), 5000));
        assertEquals(arts + 1, myArtCount());
        assertEquals(1, PreferenceManager.sharedManager().getPresentNumAtID(0));
        ImageView image = popup.findViewById(R.id.PopupIV);
        // The image loads after the caption changes, so it is awaited on its own.
        assertTrue(AppHost.runUntil(() -> image.getDrawable() != null, 5000));
    }

    @Test
    public void closingTheStampPopupTwiceFetchesOnePresent() {
        MainActivity main = subscriberAtTheStampPopup();
        View popup = main.findViewById(R.id.StampPaperV);
        TextView caption = popup.findViewById(R.id.PopupCaptionTV);
        int arts = myArtCount();
        // Two closes before any wait must still give one more item and a present count of 1, so
        // the second close adds no second present.
        popup.findViewById(R.id.CloseB).performClick();
        popup.findViewById(R.id.CloseB).performClick();
        assertTrue(AppHost.runUntil(() -> caption.getText().toString().startsWith("「アート・コレクション」"), 5000));
        assertEquals(arts + 1, myArtCount());
        assertEquals(1, PreferenceManager.sharedManager().getPresentNumAtID(0));
    }

    @Test
    public void presentThatCannotBeFetchedIsLeftForTheNextTimeOnline() {
        MainActivity main = subscriberAtTheStampPopup();
        int arts = myArtCount();
        // The stub is set to answer its next call with status 408, and the present fetch is that
        // call.
        ServiceStub.failNext(408);
        main.findViewById(R.id.CloseB).performClick();
        assertTrue(AppHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        assertEquals("次回オンラインになった時点でプレゼントをゲットできます",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the failure the art count and the present counter are both unchanged, which leaves
        // the present to fetch later.
        assertEquals(arts, myArtCount());
        assertEquals(0, PreferenceManager.sharedManager().getPresentNumAtID(0));
    }

    @Test
    public void offlineSubscriberIsWarnedThatNoStampIsGiven() {
        AppHost.subscribe(2);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric reports no connection when the active network info is null; it is set before
        // startToMain because the check runs during startup.
        shadowOf(network).setActiveNetworkInfo(null);
        MainActivity main = AppHost.startToMain(true, null).get();
        assertEquals("オフラインの場合、スタンプが付与されません",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No stamp popup is shown while offline.
        assertEquals(View.GONE, main.findViewById(R.id.StampPaperV).getVisibility());
    }

    @Test
    public void endedTrialAsksForTheSubscriptionOnce() {
        Calendar ended = Calendar.getInstance();
        // Sets up the ended trial: an auth time one day back while the flag is still set.
        ended.add(Calendar.DATE, -1);
        PreferenceManager.sharedManager().setValidAuthTime(ended);
        PreferenceManager.sharedManager().setValidAuthFlag(true);
        MainActivity main = AppHost.startToMain(true, null).get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("【お試し期間が終了しました】", shadowOf(dialog).getTitle().toString());
        // The dialog cannot be dismissed with back or an outside tap, so the positive button is
        // the way forward.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click before the overlay is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(overlayPage(main) instanceof PurchaseDetailFragment);
        // The positive answer also clears the flag that was set above.
        assertFalse(PreferenceManager.sharedManager().getValidAuthFlag());
    }

    @Test
    public void mainScreenRestoredWithoutServerTimeFetchesIt() {
        // Builds MainActivity directly instead of through AppHost.startToMain, so the activity has
        // to fetch the server time itself.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(AppHost.runUntil(() -> DataManager.sharedInstance().mServerCal != null, 5000));
        // The same fetch is expected to set the update date as well.
        assertTrue(DataManager.sharedInstance().mAllUpdateDate != null);
    }

    @Test
    public void menuButtonDimLayerAndBackOpenAndCloseTheSlideMenu() {
        MainActivity main = AppHost.startToMain(true, null).get();
        // The menu button sits inside the tab tagged 1001.
        View menuButton = tab(main, 1001).findViewById(R.id.MenuBtn);
        // DontTouchLayer is visible exactly while the slide menu is open, so its visibility is
        // read as the menu's state.
        View layer = main.findViewById(R.id.DontTouchLayer);
        menuButton.performClick();
        assertEquals(View.VISIBLE, layer.getVisibility());
        layer.performClick();
        assertEquals(View.GONE, layer.getVisibility());
        menuButton.performClick();
        assertEquals(View.VISIBLE, layer.getVisibility());
        // A back key ACTION_UP on its own closes the open menu.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, layer.getVisibility());
    }

    @Test
    public void menuRowsOpenTheirPagesAndTheShownOneOnlyClosesTheMenu() {
        MainActivity main = AppHost.startToMain(true, null).get();
        ListView menu = main.findViewById(R.id.MenuList);
        // Position 0 is the section header, so row i is at position i + 1.
        tab(main, 1001).findViewById(R.id.MenuBtn).performClick();
        // Position 17 opens the link page in the overlay and closes the menu.
        menu.performItemClick(null, 17, 0);
        // A condition that is never true turns runUntil into a fixed wait, long enough for the
        // page change to land.
        AppHost.runUntil(() -> false, 500);
        View links = overlayPage(main);
        assertTrue(links instanceof LinkFragment);
        assertEquals(View.GONE, main.findViewById(R.id.DontTouchLayer).getVisibility());

        // The opened page has its own menu button, used to reopen the menu over it.
        links.findViewById(R.id.MenuBtn).performClick();
        // Position 16 starts a browser view intent instead of opening a page.
        menu.performItemClick(null, 16, 0);
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can take it
        // next.
        assertTrue(AppHost.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 2000));
        Intent ticket = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ticket.getAction());
        assertEquals("http://web-b.example/ticket/index.html", ticket.getDataString());

        links.findViewById(R.id.MenuBtn).performClick();
        // Choosing the row whose page is already shown keeps the same instance and only closes the
        // menu.
        menu.performItemClick(null, 17, 0);
        AppHost.runUntil(() -> false, 500);
        assertSame(links, overlayPage(main));
        assertEquals(View.GONE, main.findViewById(R.id.DontTouchLayer).getVisibility());
    }

    @Test
    public void tabBarShowsEachTabAndAsksUnpaidUsersToSubscribeOnPerformances() {
        MainActivity main = AppHost.startToMain(true, null).get();
        View performances = main.findViewById(R.id.tabButton_Business);
        // Shows the tab tagged 1003 and disables the performances button while that tab is shown.
        touch(performances);
        assertEquals(1003, shownTab(main));
        assertFalse(performances.isEnabled());
        // A user who isn't paying also gets the subscribe toast.
        assertEquals(main.getString(R.string.PERFORMANCE_DIALOG_MESSAGE_SUBSCRIBE), ShadowToast.getTextOfLatestToast());

        // Switching to another tab enables the previous button again and disables the new one.
        touch(main.findViewById(R.id.tabButton_Life));
        assertEquals(1002, shownTab(main));
        assertTrue(performances.isEnabled());
        assertFalse(main.findViewById(R.id.tabButton_Life).isEnabled());
    }

    @Test
    public void optionsMenuTodayBringsTheCalendarBackToThisMonth() {
        MainActivity main = AppHost.startToMain(true, null).get();
        ViewGroup calendar = tab(main, 1001);
        TextView month = calendar.findViewById(R.id.monthText);
        // Calendar.MONTH is zero-based, so in March it returns 2 and the expected label is "3",
        // with no leading zero.
        String thisMonth = String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
        assertEquals(thisMonth, month.getText().toString());
        calendar.findViewById(R.id.nextMonthBtn).performClick();
        // After one step forward the label must differ from this month.
        assertFalse(thisMonth.equals(month.getText().toString()));
        // Menu item 1 is the Today entry; idling the looper lets its work update the label.
        shadowOf(main).clickMenuItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(thisMonth, month.getText().toString());
    }
}
