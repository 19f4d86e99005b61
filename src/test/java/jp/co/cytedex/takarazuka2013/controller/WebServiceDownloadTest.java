/*
 * Runs the app's download controllers and parsers against the local service that ServiceStub
 * starts, with AsyncTask work run inline and the main looper idled so callbacks land before each
 * assert. Each test first fetches server info, then runs controllers whose onFinishedMethod
 * results are collected in arrays; the update dates they save in preferences decide what the next
 * request asks for. setUp resets those dates and reinitialises the database, and tearDown releases
 * shared data and the list parser's task.
 */
package jp.co.cytedex.takarazuka2013.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import jp.co.cytedex.takarazuka2013.database.DataManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.PfmsListData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.PfmsTopData;
import jp.co.cytedex.takarazuka2013.parseer.PfmsListDataParser;
import jp.co.cytedex.takarazuka2013.parseer.ServerInfoParser;
import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.ServiceStub;

/** Downloads through the app's parsers and controllers from the stand-in web service (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class WebServiceDownloadTest {

    private final DatabaseManager db = DatabaseManager.getInstance();
    private final PreferenceManager prefs = PreferenceManager.sharedManager();
    private Context context;

    @Before
    public void setUp() {
        ServiceStub.ensureStarted();
        // Runnable::run as the executor runs background work on the calling thread, so only
        // results posted to the main looper wait for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = RuntimeEnvironment.getApplication();
        // The singletons outlive each test's app data, so every test starts as a fresh install.
        prefs.setDBUpdate(0);
        db.init(context);
        // Null update dates make each controller ask for all records rather than only newer ones.
        prefs.setPfmsListUpdateDate(null);
        prefs.setPfmsDetailUpdateDate(null);
        prefs.setCardUpdateDate(null);
        prefs.setCoverUpdateDate(null);
        prefs.setStudentUpdateDate(null);
    }

    @After
    public void tearDown() {
        DataManager.sharedInstance().releaseAll();
        // Called here without its controller, the parser would leave its used task to the next test.
        PfmsListDataParser.releaseData();
    }

    @Test
    public void firstDownloadFillsTheTablesAndTheNextBringsOnlyNewerRecords() {
        // Server info must report status 0 before the controllers run; serverInfo returns -1 if
        // its callback never came.
        assertEquals(0, serverInfo());
        // One slot per controller in the order they start, each filled by that controller's
        // callback.
        boolean[] stored = new boolean[5];
        new PfmsListController() { public void onFinishedMethod(boolean done) { stored[0] = done; } }.getAndDBSetPfmsListData(context);
        new PfmsDetailController() { public void onFinishedMethod(boolean done) { stored[1] = done; } }.getAndDBSetPfmsDetailData(context);
        new CardController() { public void onFinishedMethod(boolean done) { stored[2] = done; } }.getAndDBSetCardData(context);
        new CoverController() { public void onFinishedMethod(boolean done) { stored[3] = done; } }.getAndDBSetCoverDataIfNeed(context);
        new StudentController() { public void onFinishedMethod(boolean done) { stored[4] = done; } }.getAndDBSetStudentData(context);
        // One idle delivers all five results, since the tasks already ran inline.
        idle();
        assertArrayEquals(new boolean[] {true, true, true, true, true}, stored);
        List<List<PfmsTopData>> runs = db.selectPfmsTopDatas();
        assertEquals(2, runs.get(0).size());   // the finished run is left off the top page
        assertEquals(13, db.getAllCardMaxNum());
        assertArrayEquals(new int[] {2, 2, 2, 2, 2, 2, 0}, db.getCoverMaxNum());
        // substring(5) cuts the year and hyphen from a yyyy-MM-dd text, leaving the MM-dd form the
        // birthday query takes.
        String inAWeek = LocalDate.now().plusDays(7).toString().substring(5);
        assertEquals("雪村りん", db.selectMemberFromBirthDay(inAWeek).get(0).name);

        // A run edited on the service: the saved dates bring only that one, and nothing of the rest.
        ServiceStub.touch("pfms_list", "21");
        assertEquals(0, serverInfo());
        List<PfmsListData> newer = new ArrayList<>();
        // Clearing the parser's kept task lets getData start a new download; serverInfo does the
        // same for its own parser.
        PfmsListDataParser.setDownloadTask(null);
        PfmsListDataParser.getData(context, (list, status) -> newer.addAll(list));
        idle();
        assertEquals(1, newer.size());
        assertEquals(21, newer.get(0).no);
        // On this second run the card controller reports false, with the card date still as saved
        // by the first download.
        assertFalse(card());
    }

    @Test
    public void aTimeoutStoresNothingSoTheNextLaunchAsksAgain() {
        assertEquals(0, serverInfo());
        // The next request fails with HTTP 408, a timeout; card() then returns false and leaves
        // the card date null, so the following call asks again and succeeds.
        ServiceStub.failNext(408);
        assertFalse(card());
        assertNull(prefs.getCardUpdateDate());
        assertTrue(card());
    }

    /**
     * Returns the status from onFinishParse, or -1 if no callback arrived; a forced update is
     * always declined.
     */
    private int serverInfo() {
        int[] result = {-1};
        ServerInfoParser.setDownloadTask(null);
        ServerInfoParser.getData(context, new ServerInfoParser.ServerInfoListener() {
            public void onFinishParse(int status) { result[0] = status; }
            public void onRequestForcedUpdate() { }
            public boolean isNeedForcedUpdate(String newestVersion) { return false; }
        });
        idle();
        return result[0];
    }

    private boolean card() {
        boolean[] stored = {false};
        new CardController() { public void onFinishedMethod(boolean done) { stored[0] = done; } }.getAndDBSetCardData(context);
        idle();
        return stored[0];
    }

    /**
     * Runs the tasks posted to the main looper, where the parsers deliver their results.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
