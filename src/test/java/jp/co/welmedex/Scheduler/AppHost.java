package jp.co.welmedex.Scheduler;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.CalendarContract.Events;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import com.android.billingclient.api.StoreAccount;
import com.android.billingclient.api.Purchase;

import server.ServiceStub;
import standin.calendar.CalendarProviderStandIn;

/** The host's part of starting the app under Robolectric, shared by the start and the tests. */
public final class AppHost {

    private AppHost() {
    }

    /**
     * Starts the app as in a new process and brings up what it reaches outside itself: the
     * web-service replacement and the calendar stand-in.
     */
    public static void prepare() {
        newProcess();
        ServiceStub.ensureStarted();
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarProviderStandIn.AUTHORITY);
    }

    /**
     * Robolectric keeps one class loader for every test, so the app's singletons would outlive the
     * test's application; a new process starts without them. Drops them and runs the Application's
     * onCreate again on this test's application.
     */
    private static void newProcess() {
        try {
            for (String[] single : SINGLETONS) {
                Field field = Class.forName(single[0]).getDeclaredField(single[1]);
                field.setAccessible(true);
                Object fresh = field.getType() == boolean.class ? Boolean.FALSE : null;
                if (single.length > 2) {
                    Constructor<?> make = field.getType().getDeclaredConstructor();
                    make.setAccessible(true);
                    fresh = make.newInstance();
                }
                field.set(null, fresh);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        StoreAccount.hold(new ArrayList<>());
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** Static fields holding process state: class, field, and "new" where the class makes it eagerly. */
    private static final String[][] SINGLETONS = {
            {"jp.co.cytedex.takarazuka2013.utility.PreferenceManager", "sSharedManager"},
            {"jp.co.cytedex.takarazuka2013.database.DataManager", "mSharedInstance", "new"},
            {"jp.co.cytedex.takarazuka2013.database.DatabaseManager", "instance", "new"},
            {"jp.co.cytedex.takarazuka2013.parseer.WebAPIManager", "mInstance", "new"},
            {"jp.co.cytedex.takarazuka2013.twitter.TwitterOAuthManager", "mSharedManager", "new"},
            {"jp.co.cytedex.takarazuka2013.facebook.FacebookHalper", "instance", "new"},
            {"jp.co.cytedex.takarazuka2013.ar.ARCollectionManager", "instance"},
            {"jp.co.cytedex.takarazuka2013.parseer.ServerInfoParser", "mNewestVersion"},
            {"jp.co.cytedex.takarazuka2013.utility.NotificationCenter", "sNotificationCenter"},
            {"jp.co.welmedex.Scheduler.PassionApplication", "mReloadFlg"},
    };

    /** A standard subscription bought monthsAgo, handed to the billing stand-in as only test code may. */
    public static void subscribe(int monthsAgo) {
        Calendar bought = Calendar.getInstance();
        bought.add(Calendar.MONTH, -monthsAgo);
        StoreAccount.hold(List.of(StoreAccount.purchase("item.paid_content", "GPA.1", bought.getTimeInMillis())));
    }

    /** Runs the main looper, letting background threads and tasks work, until done holds; false on timeout. */
    public static boolean runUntil(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /**
     * Answers the activity's last permission request as a user would: allow or deny all. As on
     * Android, the request is no longer pending then, and after a denial a rationale shows.
     */
    public static boolean answerPermissions(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) return false;
        Application app = RuntimeEnvironment.getApplication();
        if (allow) shadowOf(app).grantPermissions(request.requestedPermissions);
        for (String permission : request.requestedPermissions) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, !allow);
        }
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    /** Closes a showing alert dialog as a user who goes on: its negative button, else its positive one. */
    public static boolean closeDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) return false;
        Button close = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
        if (close == null || close.getVisibility() != View.VISIBLE) close = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        close.performClick();
        return true;
    }

    /** Runs start-up on top until done holds (false on timeout), answering the calendar request as the user chooses. */
    public static boolean runTop(TopActivity top, boolean allowCalendar, BooleanSupplier done) {
        ShadowActivity shadow = shadowOf(top);
        return runUntil(() -> {
            Intent started = shadow.peekNextStartedActivity();
            if (started != null && started.getComponent() == null && started.getData() == null) {
                // Robolectric shows the permission request as a started activity.
                shadow.getNextStartedActivity();
                answerPermissions(top, allowCalendar);
                return false;
            }
            return done.getAsBoolean();
        }, 30000);
    }

    /** Starts to the main screen as a user whose store account holds this subscription, bought 40 days ago. */
    public static MainActivity startSubscribed(String product) {
        StoreAccount.hold(List.of(
                StoreAccount.purchase(product, "GPA.1", System.currentTimeMillis() - 40L * 86400000)));
        return startToMain(true, null).get();
    }

    /** Opens the slide menu with a page header's menu button and picks the row of a dMenu index. */
    public static void openMenu(MainActivity main, int index) {
        main.findViewById(R.id.MenuBtn).performClick();
        ListView menu = main.findViewById(R.id.MenuList);
        menu.performItemClick(null, index + 1, 0);
        runUntil(() -> false, 700);
    }

    /** A finger down and up on a view, for views that take touches rather than clicks (day cells, tabs). */
    public static void touch(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
        runUntil(() -> false, 100);
    }

    /** A horizontal finger stroke across a view, in ten moves stepMillis apart; then the app reacts. */
    public static void stroke(View view, float fromX, float toX, int stepMillis) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * stepMillis, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, 200, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 11 * stepMillis, MotionEvent.ACTION_UP, toX, 200, 0));
        runUntil(() -> false, 1000);
    }

    /**
     * An event another app put in the device calendar (calendar 1): two hours from hour, or all day
     * (from UTC midnight, as Android keeps them); more holds extra column/value pairs. Returns its id.
     */
    public static long deviceEvent(String title, String memo, Calendar day, int hour, boolean allDay, String... more) {
        Calendar start = Calendar.getInstance(allDay ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
        start.clear();
        start.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), allDay ? 0 : hour, 0);
        ContentValues v = new ContentValues();
        v.put(Events.CALENDAR_ID, 1);
        v.put(Events.TITLE, title);
        v.put(Events.DESCRIPTION, memo);
        v.put(Events.DTSTART, start.getTimeInMillis());
        v.put(Events.ALL_DAY, allDay ? 1 : 0);
        for (int i = 0; i < more.length; i += 2) v.put(more[i], more[i + 1]);
        if (!v.containsKey(Events.DURATION)) v.put(Events.DTEND, start.getTimeInMillis() + (allDay ? 24 : 2) * 3600000L);
        return Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver().insert(Events.CONTENT_URI, v).getLastPathSegment());
    }

    /**
     * The intents of activities started from now on, copied through a Parcel as Android copies them;
     * Robolectric hands on the starter's own objects, which the app may change after the start.
     */
    public static List<Intent> keepStartedIntents() {
        List<Intent> kept = new ArrayList<>();
        InstrumentationRegistry.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                Parcel parcel = Parcel.obtain();
                intent.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                kept.add(Intent.CREATOR.createFromParcel(parcel));
                parcel.recycle();
                return null;
            }
        });
        return kept;
    }

    /** The main screen's tab view of this type (CalendarFragment, SettingFragment, ...), or null. */
    public static <T extends View> T tab(MainActivity main, Class<T> type) {
        ViewGroup tabs = main.findViewById(R.id.fragmentView);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (type.isInstance(tabs.getChildAt(i))) return type.cast(tabs.getChildAt(i));
        }
        return null;
    }

    /** The detail page a BookContentView shows: the one in the front filled slot. */
    public static View shownPage(ViewGroup content) {
        ViewGroup slots = content.findViewById(R.id.gestureView);
        for (int i = slots.getChildCount() - 1; ; i--) {
            View shown = ((ViewGroup) slots.getChildAt(i)).getChildAt(0);
            if (shown != null) return shown;
        }
    }

    /** The text a TextView of the screen shows. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The alert dialog shown last. */
    public static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the dialog shown last; its listener runs from the main looper. */
    public static void press(int which) {
        dialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** TopActivity started from the launcher, as Android starts the app. */
    public static ActivityController<TopActivity> launchTop() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), TopActivity.class.getName());
        return Robolectric.buildActivity(TopActivity.class, launcher).setup();
    }

    /**
     * Runs start-up from the launcher to the main screen: splash, downloads, billing check and the
     * calendar permission request (answered as the user chooses); a dialog on the way is closed as
     * a user who goes on would close it. Returns the MainActivity that
     * TopActivity starts, or null when start-up does not reach it in time. Each screen reached is
     * handed to onScreen (may be null) once it shows.
     */
    public static ActivityController<MainActivity> startToMain(boolean allowCalendar, Consumer<Activity> onScreen) {
        ActivityController<TopActivity> top = launchTop();
        ShadowActivity shadow = shadowOf(top.get());
        runUntil(() -> false, 200);
        if (onScreen != null) onScreen.accept(top.get());
        runTop(top.get(), allowCalendar, () -> {
            Intent started = shadow.peekNextStartedActivity();
            closeDialog();
            return started != null;
        });
        Intent next = shadow.getNextStartedActivity();
        if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName())) return null;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        runUntil(() -> false, 500);
        if (onScreen != null) onScreen.accept(main.get());
        return main;
    }
}
