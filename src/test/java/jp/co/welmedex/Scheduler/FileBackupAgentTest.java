/*
 * Tests a full backup and restore through FileBackupAgent. The app is started to the main screen,
 * then a memo, two owned cards and a text size are written. onBackup writes them into a
 * Robolectric BackupDataOutput, and the test checks the entity keys and their order. The
 * preferences file and both databases are then wiped as on a new device. The entities are fed back
 * through onRestore with an unknown key mixed in, and the app is restarted with prepare and
 * launchTop. The test checks that each value came back and that no extra card appeared.
 */
package jp.co.welmedex.Scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.backup.BackupDataOutput;
import android.app.backup.BackupManager;
import android.content.Context;
import android.os.ParcelFileDescriptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.cytedex.takarazuka2013.database.DatabaseManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.UserData;
import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;

/** Backup and restore of the settings and both databases. */
@RunWith(RobolectricTestRunner.class)
public class FileBackupAgentTest {

    @Before
    public void setUp() {
        // Fresh singletons and calendar provider, so no state from an earlier test leaks into the
        // backup.
        AppHost.prepare();
    }

    @Test
    public void restoreOnANewDeviceBringsBackSettingsMemosAndCollections() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Non-null means start-up reached the main screen within the time limits, with the
        // calendar permission granted.
        assertNotNull(AppHost.startToMain(true, null));
        // The main screen tells the backup service that there is data to back up.
        assertTrue(shadowOf(new BackupManager(app)).isDataChanged());
        DatabaseManager db = DatabaseManager.getInstance();
        UserData memo = db.selectUserDataAtDetailID(77);
        memo.detailID = 77;
        // A memo text with a date-time, so the restore check can find it by detail 77.
        memo.setObjData("二階席から観劇", "2024-05-01 13:00");
        db.updateUserData(memo);
        db.registMyCard(102);
        db.registMyCard(203);
        // A non-default text size, so the restore can be seen in the preferences.
        PreferenceManager.sharedManager().setCharsize(2);

        // setupBackupAgent attaches the agent to the test application, so it reads the same files
        // the app wrote.
        FileBackupAgent agent = Robolectric.setupBackupAgent(FileBackupAgent.class);
        BackupDataOutput out = BackupDataOutputFactory.newInstance();
        // A null old state, as for the first backup ever; the new state goes to a temporary file.
        agent.onBackup(null, out, state());
        List<BackupDataEntity> entities = new ArrayList<>(shadowOf(out).getEntities());
        // The agent writes the preferences first, then the preset database, then the user
        // database; the restore feeds them back in this order.
        assertEquals(List.of("KEY_PREF", "KEY_PRESET_DB", "KEY_DB"), entities.stream().map(BackupDataEntity::key).toList());

        // A new device: none of the app's data is there.
        app.getSharedPreferences("Pref_file", Context.MODE_PRIVATE).edit().clear().commit();
        // deleteDatabase returns true only when the file existed and was removed, so this also
        // proves both databases were there.
        assertTrue(app.deleteDatabase("TakarazukaDB") && app.deleteDatabase("TakarazukaDBUser"));

        // An entity under a key the agent does not know is skipped.
        entities.add(1, BackupDataEntity.create("KEY_OTHER", "x"));
        BackupDataInputBuilder input = BackupDataInputBuilder.newBuilder();
        entities.forEach(input::addEntity);
        // The restore reads from a fresh temporary state file, like the backup.
        agent.onRestore(input.build(), 52, state());
        // As the backup service does after a restore, then the app starts anew.
        agent.reloadSharedPreferences();
        // Drops the singletons again, so PreferenceManager and DatabaseManager reopen the restored
        // files instead of keeping their old handles.
        AppHost.prepare();
        // Only TopActivity is launched; 200 ms of looper time lets its onCreate-time start-up run.
        AppHost.launchTop();
        AppHost.runUntil(() -> false, 200);

        assertEquals(2, PreferenceManager.sharedManager().getCharsize());
        // The earlier reference belongs to the dropped singleton, so the restored database is read
        // through a new instance.
        db = DatabaseManager.getInstance();
        assertEquals("二階席から観劇", db.selectUserDataAtDetailID(77).objDatas.get(0).memo);
        assertTrue(db.isRegisteredMyCard(102) && db.isRegisteredMyCard(203));
        // Card 104 was never registered, so the restore brings back only what was backed up.
        assertFalse(db.isRegisteredMyCard(104));
    }

    /**
     * A new empty temporary file opened read-write, used as the state descriptor by both onBackup
     * and onRestore.
     */
    private static ParcelFileDescriptor state() throws Exception {
        File file = File.createTempFile("state", null);
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
