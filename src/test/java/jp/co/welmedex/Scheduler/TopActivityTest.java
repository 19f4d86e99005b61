/*
 * Checks the start screen's steps one by one: the forced-update dialog, the purchase check with
 * push-token registration, art preloading, the calendar permission request, daily stamps and the
 * weekly announcement. ServiceStub supplies the server's answers and records the tokens it holds.
 * stampsOfTheLastSixDays and ym are package-visible helpers that set up stamp rows and build the
 * expected purchase months. Most tests launch the start screen and run it with AppHost.runTop
 * until a condition holds, then inspect the preferences, DataManager fields or the started intent.
 */
package jp.co.welmedex.Scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.messaging.FirebaseMessaging;
import com.uphyca.imageloadlib.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;

import jp.co.cytedex.takarazuka2013.database.DataManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseManager;
import jp.co.cytedex.takarazuka2013.fragment.PurchaseDetailFragment;
import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;
import server.ServiceStub;

/** The start screen's own steps: forced update, billing check, art, permission, stamps, announcement. */
@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {

    @Before
    public void setUp() {
        // Prepares the app host before each test.
        AppHost.prepare();
    }

    /** Six stamps, one a team, on the days before today. */
    static void stampsOfTheLastSixDays() {
        // The database is opened here because no screen has launched yet to open it.
        DatabaseManager.getInstance().init(RuntimeEnvironment.getApplication());
        Calendar day = Calendar.getInstance();
        for (int team = 1; team <= 6; team++) {
            // The day steps back before each insert, so team 1 is stamped yesterday and team 6 six
            // days ago, leaving today unstamped.
            day.add(Calendar.DATE, -1);
            DatabaseManager.getInstance().registMyStampWithDate(team, day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DATE));
        }
    }

    static String ym(int monthsAgo) {
        Calendar cal = Calendar.getInstance();
        // Calendar.add rolls across year ends, so ym(1) in January gives December of the previous
        // year.
        cal.add(Calendar.MONTH, -monthsAgo);
        // MONTH is zero-based: January of year Y gives Y*100+1.
        return String.valueOf(cal.get(Calendar.YEAR) * 100 + cal.get(Calendar.MONTH) + 1);
    }

    @Test
    public void newerVersionOnTheServerAsksForTheStoreAndClosesTheStart() {
        // On its next answer the service reports 99.0 as the newest version.
        ServiceStub.newestNext("99.0");
        TopActivity top = AppHost.launchTop().get();
        // The update check runs in the background, so this polls for up to 10 s for the dialog
        // fragment.
        assertTrue(AppHost.runUntil(() -> top.getSupportFragmentManager().findFragmentByTag("ForcedUpdateDialog") != null, 10000));
        DialogFragment dialog = (DialogFragment) top.getSupportFragmentManager().findFragmentByTag("ForcedUpdateDialog");
        // Closing the dialog opens the app's store page and finishes the start screen.
        dialog.getDialog().findViewById(R.id.CloseB).performClick();
        Intent store = shadowOf(top).getNextStartedActivity();
        assertEquals("market://details?id=jp.co.welmedex.Scheduler", store.getDataString());
        assertTrue(top.isFinishing());
    }

    @Test
    public void unpaidUserGetsNoPlansAndThePushTokenIsDropped() {
        // getResult reads the token task's value directly, which requires that task to be complete
        // already.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        PreferenceManager.sharedManager().setFCMToken(token);
        // The token is registered on the service in advance, so its removal can be seen.
        ServiceStub.tokens().add(token);
        assertNotNull(AppHost.startToMain(true, null));
        // For a user without a purchase, start-up removes the token from the service.
        assertTrue(AppHost.runUntil(() -> !ServiceStub.tokens().contains(token), 5000));
        assertTrue(PreferenceManager.sharedManager().getPreviousPurchaseList().isEmpty());
        assertTrue(ShadowToast.showedToast("購入情報を取得できませんでした。"));
    }

    @Test
    public void subscriberGetsPlansMonthsAndThePushTokenRegistered() {
        // The app is put in a subscribed state.
        AppHost.subscribe(2);
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        PreferenceManager.sharedManager().setFCMToken(token);
        assertNotNull(AppHost.startToMain(true, null));
        assertTrue(AppHost.runUntil(() -> ServiceStub.tokens().contains(token), 5000));
        assertEquals("GPA.1", PreferenceManager.sharedManager().getPreviousPurchaseList().get(0).getOrderId());
        // Three months are recorded, oldest first, each followed by a comma: two months ago, last
        // month and this month.
        assertEquals(ym(2) + "," + ym(1) + "," + ym(0) + ",", PreferenceManager.sharedManager().getStdPurchaseYmHistory());
        assertFalse(ShadowToast.showedToast("購入情報を取得できませんでした。"));
    }

    /** Under the host's real graphics, as the start runs: the art is decoded and shows on the main screen's cover. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void subscribersChosenArtIsLoadedBeforeTheMainScreen() {
        AppHost.subscribe(2);
        // Art 252 is chosen as the cover.
        PreferenceManager.sharedManager().setCover(252);
        TopActivity top = AppHost.launchTop().get();
        AppHost.runTop(top, true, () -> shadowOf(top).peekNextStartedActivity() != null);
        String url = "http://www-a.service-api.example:18080/Service.asmx/getCollectionImage?no=252&kind=1&thum=0";
        // The chosen art's image URL has a file in the image cache before the main screen starts.
        assertNotNull(Utils.getImageFetcher(top).getImageCache().getCacheFile(url));
        // The cover shows for two seconds from the main screen's creation.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(top).getNextStartedActivity()).create().get();
        ImageView cover = main.findViewById(R.id.CoverIV);
        // The expected image is read from a path relative to the working directory; sameAs then
        // compares the pixels.
        Bitmap art = BitmapFactory.decodeFile("stubs/server/img/art/art_252.png");
        // The wait ends at 1500 ms, inside the cover's two seconds.
        assertTrue(AppHost.runUntil(() -> cover.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cover.getDrawable()).getBitmap().sameAs(art), 1500));
    }

    @Test
    public void calendarPermissionIsAskedAndADenialStillReachesTheMainScreen() {
        Activity[] top = new Activity[1];
        // The callback receives each screen as it is reached and keeps the last start screen seen;
        // start-up still reaches the main screen.
        assertNotNull(AppHost.startToMain(false, a -> top[0] = a instanceof TopActivity ? a : top[0]));
        ShadowActivity.PermissionsRequest request = shadowOf(top[0]).getLastRequestedPermission();
        // Both calendar permissions are requested together, write before read.
        assertEquals(List.of(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR), List.of(request.requestedPermissions));
        assertEquals(PackageManager.PERMISSION_DENIED, RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.READ_CALENDAR));
    }

    @Test
    public void aCalendarPermissionDeniedForGoodIsNotAskedAgainAndTheStartGoesOn() {
        TopActivity top = AppHost.launchTop().get();
        ShadowActivity shadow = shadowOf(top);
        int[] requests = new int[1];
        // Each poll closes any open dialog. A started intent with no component is a permission
        // request, which is answered with a denial; the loop stops at the first intent with a
        // component or at a second request.
        AppHost.runUntil(() -> {
            Intent started = shadow.peekNextStartedActivity();
            AppHost.closeDialog();
            if (started == null || started.getComponent() != null) return started != null;
            shadow.getNextStartedActivity();
            requests[0]++;
            // Denied for good: the system answers at once and shows no rationale.
            ReflectionHelpers.setField(top, "mHasCurrentPermissionsRequest", false);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            // Both requested permissions are denied.
            top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
            return requests[0] > 1;
        }, 30000);
        // Only the one request was made.
        assertEquals(1, requests[0]);
        // The start still goes on to the main screen.
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void subscriberGetsTodaysStampAndAnArtPresentAtTheSeventh() {
        AppHost.subscribe(2);
        // Six consecutive days are stamped before the start screen launches, so today is the
        // seventh.
        stampsOfTheLastSixDays();
        TopActivity top = AppHost.launchTop().get();
        AppHost.runTop(top, true, () -> shadowOf(top).peekNextStartedActivity() != null);
        // Today's stamp was granted, with exactly one cover present and a present count of 1.
        assertTrue(DataManager.sharedInstance().mGetStamp > 0);
        assertEquals(1, DataManager.sharedInstance().mGetCoverPresents.size());
        assertEquals(1, DataManager.sharedInstance().mGetPresentNum);
    }

    @Test
    public void weeklyAnnouncementLeadsUnpaidUsersToThePaidContentPage() {
        TopActivity top = AppHost.launchTop().get();
        // Runs the start screen until the latest dialog is an AlertDialog.
        assertTrue(AppHost.runTop(top, true, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(top.getString(R.string.DIALOG_MESSAGE_NEWS), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is drained so that work posted by the button click runs before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(top).getNextStartedActivity();
        assertTrue(next.getBooleanExtra(MainActivity.INTENT_EXTRA_SHOW_PURCHASE_VIEW, false));
        // The announcement time is stored, so the next announcement is measured from it.
        assertTrue(PreferenceManager.sharedManager().getLastAnnouncedMillis() > 0);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Gives the main screen 300 ms to add its purchase page.
        AppHost.runUntil(() -> false, 300);
        RelativeLayout page = main.findViewById(R.id.fragmentBaseView);
        // The page base's first child is the purchase detail.
        assertTrue(page.getChildAt(0) instanceof PurchaseDetailFragment);
    }
}
