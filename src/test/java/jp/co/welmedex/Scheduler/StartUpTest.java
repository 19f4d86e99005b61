/*
 * Runs the app's start-up under Robolectric, from the launcher screen to the main screen. The
 * tests cover the first-start date preference, the first-run database and splash, and the start-up
 * downloads and a second start. They also check the main screen's tabs and menu and a subscriber's
 * cover art. topOfASubscriberWithArt sets up a subscriber with a chosen art and runs the start
 * screen until it queues the main screen. The last two tests then build that main screen through
 * different lifecycle steps.
 */
package jp.co.welmedex.Scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.uphyca.imageloadlib.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

import jp.co.cytedex.takarazuka2013.customui.SplashView;
import jp.co.cytedex.takarazuka2013.database.DataManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseManager;
import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;

/** Start-up from the launcher to the main screen, through the start's own path. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Before
    public void setUp() {
        // Prepares the app host before each test.
        AppHost.prepare();
    }

    @Test
    public void firstLaunchRecordsTheFirstStartDateOnce() {
        Calendar today = Calendar.getInstance();
        // Robolectric creates the application before the test body, so the first-start date is
        // already recorded as year, 1-based month and day.
        int[] first = PreferenceManager.sharedManager().getFirstStart();
        assertEquals(today.get(Calendar.YEAR), first[0]);
        assertEquals(today.get(Calendar.MONTH) + 1, first[1]);
        assertEquals(today.get(Calendar.DAY_OF_MONTH), first[2]);

        PreferenceManager.sharedManager().setFirstStart(2020, 4, 1);
        // Running the application's onCreate again leaves an already stored first-start year in
        // place.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(2020, PreferenceManager.sharedManager().getFirstStart()[0]);
    }

    @Test
    public void firstRunCopiesThePresetDatabaseSeedsCollectionsAndShowsTheSplash() {
        Activity top = AppHost.launchTop().get();
        // Lets the start screen's posted work run for 200 ms so the splash can be added.
        AppHost.runUntil(() -> false, 200);
        ViewGroup parent = top.findViewById(R.id.parentView);
        // The splash is the last child of the parent view, so it is drawn over the rest.
        assertTrue(parent.getChildAt(parent.getChildCount() - 1) instanceof SplashView);
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("TakarazukaDB").exists());
        // One card and one art of each team are owned from the first run.
        assertEquals(6, DatabaseManager.getInstance().selectMyCardData().size());
    }

    @Test
    public void startUpDownloadsFillTheTablesAndASecondStartBringsNothingNew() {
        assertNotNull(AppHost.startToMain(true, null));
        // The performance-list update date is only set once the start-up downloads have stored
        // their data.
        String pfmsDate = PreferenceManager.sharedManager().getPfmsListUpdateDate();
        assertNotNull(pfmsDate);
        assertTrue(DatabaseManager.getInstance().selectPfmsTopDatas().size() > 1);
        assertTrue(DataManager.sharedInstance().getTeamDatas().size() > 1);

        int runs = DatabaseManager.getInstance().selectPfmsTopDatas().size();
        // A second start must keep both the update date and the row count unchanged.
        assertNotNull(AppHost.startToMain(true, null));
        assertEquals(pfmsDate, PreferenceManager.sharedManager().getPfmsListUpdateDate());
        assertEquals(runs, DatabaseManager.getInstance().selectPfmsTopDatas().size());
    }

    @Test
    public void mainScreenOpensWithItsTabsAndTwentyRowMenu() {
        MainActivity main = AppHost.startToMain(true, null).get();
        // The schedule tab is the one shown, so its button is the disabled one.
        assertTrue(main.findViewById(R.id.tabButton_Life).isEnabled());
        assertFalse(main.findViewById(R.id.tabButton_Schedule).isEnabled());
        // The side menu's list.
        ListView menu = main.findViewById(R.id.MenuList);
        // One section header, then the 20 menu rows.
        assertEquals(21, menu.getAdapter().getCount());
        assertFalse(menu.getAdapter().isEnabled(0));
    }

    /** Start-up of a paying user who chose art 151, run until it starts the main screen. */
    private static TopActivity topOfASubscriberWithArt() {
        // The app is put in a subscribed state and art 151 is chosen as the cover before the start
        // screen launches.
        AppHost.subscribe(2);
        PreferenceManager.sharedManager().setCover(151);
        TopActivity top = AppHost.launchTop().get();
        // peekNextStartedActivity leaves the intent queued, so callers can still take it with
        // getNextStartedActivity.
        AppHost.runTop(top, true, () -> shadowOf(top).peekNextStartedActivity() != null);
        return top;
    }

    @Test
    public void subscribersSeeTheirArtFirstAndABackupIsRequested() {
        TopActivity top = topOfASubscriberWithArt();
        // Only create() runs here, so the cover is checked before the screen starts or resumes.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(top).getNextStartedActivity()).create();
        View cover = main.get().findViewById(R.id.CoverView);
        assertEquals(View.VISIBLE, cover.getVisibility());
        // The remaining lifecycle steps run, after which the cover must hide within 5 s.
        main.start().postCreate(null).resume().visible();
        assertTrue(AppHost.runUntil(() -> cover.getVisibility() == View.GONE, 5000));
        String art = "http://api.example:18080/Service.asmx/getCollectionImage?no=151&kind=1&thum=0";
        // The art's image URL, with no=151 matching the chosen cover, has a file in the image
        // cache.
        assertNotNull(Utils.getImageFetcher(main.get()).getImageCache().getCacheFile(art));
        assertTrue(shadowOf(new BackupManager(main.get())).isDataChanged());
        // The start's art callback is spent: the art loaded here does not start a second main screen.
        assertNull(shadowOf(top).getNextStartedActivity());
    }

    @Test
    public void theArtCoverStillHidesWhenTheMainScreenIsLeftAndResumedAtOnce() {
        TopActivity top = topOfASubscriberWithArt();
        // The screen is fully set up and then paused and resumed straight away, before the cover's
        // timer has run.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(top).getNextStartedActivity()).setup();
        View cover = main.get().findViewById(R.id.CoverView);
        assertEquals(View.VISIBLE, cover.getVisibility());
        main.pause().resume();
        assertTrue(AppHost.runUntil(() -> cover.getVisibility() == View.GONE, 5000));
    }
}
