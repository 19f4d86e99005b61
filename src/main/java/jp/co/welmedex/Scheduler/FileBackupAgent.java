/*
 * Backs up and restores the app's preference XML and two database files through the Android backup
 * service, as three entities keyed by fixed strings. onCreate resolves the three paths, and both
 * onBackup and onRestore use them. onBackup streams every file in full under its key, since
 * oldState is never read, and then writes a state file that holds only the version number.
 * onRestore routes each incoming entity by key and skips unknown keys. Each known entity is
 * written to a temp file, its length is checked against the entity size, and the result is then
 * copied over the target path.
 */
package jp.co.welmedex.Scheduler;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.content.Context;
import android.os.ParcelFileDescriptor;

import androidx.core.content.ContextCompat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileBackupAgent extends BackupAgent {
    /**
     * These keys link backup entities to restore targets, so each must stay identical on both
     * sides.
     */
    private static final String KEY_PREF = "KEY_PREF";
    private static final String KEY_PRESET_DB = "KEY_PRESET_DB";
    private static final String KEY_DB = "KEY_DB";

    /**
     * File name inside the shared_prefs folder under the app data directory.
     */
    private static final String PREF_NAME = "Pref_file.xml";

    /**
     * Written as a single int to the state file after every backup and restore.
     */
    private static final int BACKUP_VERSION = 1;

    private static final int BUFFER_SIZE = 4096;

    private File mFileSetting;
    private File mFilePresetDB;
    private File mFileDB;

    @Override
    public void onCreate() {
        final Context context = this.getApplicationContext();
        // Preferences live in shared_prefs under the app data directory, which is why the path is
        // built by hand.
        final File baseDir = ContextCompat.getDataDir(this.getApplicationContext());
        final File prefDir = new File(baseDir, "shared_prefs");
        this.mFileSetting = new File(prefDir, PREF_NAME);
        this.mFilePresetDB = context.getDatabasePath("TakarazukaDB");
        this.mFileDB = context.getDatabasePath("TakarazukaDBUser");
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
        try {
            // Files go out in this order; if any step throws, the entities written so far stay in
            // the output and no state file is written.
            this.addBackupFile(data, KEY_PREF, this.mFileSetting);
            this.addBackupFile(data, KEY_PRESET_DB, this.mFilePresetDB);
            this.addBackupFile(data, KEY_DB, this.mFileDB);
            this.writeStateFile(newState);
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown after logging so the backup service sees the failure.
            throw e;
        }
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
        try {
            while (data.readNextHeader()) {
                final String key = data.getKey();
                if (KEY_PREF.equals(key)) {
                    this.restoreBackupFile(data, this.mFileSetting);
                } else if (KEY_PRESET_DB.equals(key)) {
                    this.restoreBackupFile(data, this.mFilePresetDB);
                } else if (KEY_DB.equals(key)) {
                    this.restoreBackupFile(data, this.mFileDB);
                } else {
                    // Entities with unknown keys are skipped so that reading can continue with the
                    // next header.
                    data.skipEntityData();
                }
            }
            this.writeStateFile(newState);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    private void writeStateFile(ParcelFileDescriptor newState) throws IOException {
        FileOutputStream fos = new FileOutputStream(newState.getFileDescriptor());
        DataOutputStream out = new DataOutputStream(fos);
        // Only the version goes into the state file; no file sizes or checksums are recorded.
        out.writeInt(BACKUP_VERSION);
    }

    private void addBackupFile(BackupDataOutput data, String key, File file) throws IOException {
        BufferedInputStream in = null;
        // The header takes its size from File.length() before reading, so the file must not change
        // size until the loop finishes.
        data.writeEntityHeader(key, (int) file.length());
        byte[] buf = new byte[BUFFER_SIZE];
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            int read = 0;
            // read returns -1 at end of stream, which ends the loop.
            while ((read = in.read(buf)) > 0) {
                data.writeEntityData(buf, read);
            }
        } finally {
            if (in != null) {
                in.close();
            }
        }

    }

    private void restoreBackupFile(BackupDataInput data, File file) throws IOException {
        // Staged in the default temp directory so a short or failed read never touches the live
        // file.
        File bak = File.createTempFile("backup", ".bak");
        // Entity size from the current header, checked against the staged file once it is written.
        int size = data.getDataSize();
        byte[] buf = new byte[BUFFER_SIZE];
        BufferedOutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(bak));
            int read = 0;
            while ((read = data.readEntityData(buf, 0, BUFFER_SIZE)) > 0) {
                out.write(buf, 0, read);
            }
        } finally {
            if (out != null) {
                out.close();
            }
        }
        // A length mismatch throws before the existing target is deleted, so that file stays
        // unchanged.
        if (bak.length() != size) {
            // サイズが違う
            throw new IOException("invalid file size.");
        }
        // The target is deleted only after the staged copy has passed the size check.
        if (file.exists()) {
            file.delete();
        }
        moveFile(bak, file);
    }

    /**
     * Copies byte by byte, then deletes the source only if the copy and flush finished without an
     * exception.
     */
    private static void moveFile(File source, File dest) throws IOException {
        FileOutputStream out = null;
        FileInputStream inReal = null;
        try {
            File destDir = dest.getParentFile();
            // Creates missing parent folders, such as the databases folder when the app has not
            // yet made it.
            if (null != destDir && !destDir.exists()) {
                destDir.mkdirs();
            }
            inReal = new FileInputStream(source);
            out = new FileOutputStream(dest);

            byte[] buf = new byte[BUFFER_SIZE];
            int len;
            while ((len = inReal.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown after logging, so the caller fails and the source is not deleted.
            throw e;
        } finally {
            // Errors on close are logged and not rethrown, so they never hide the outcome of the
            // copy.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                    ignored.printStackTrace();
                }
            }
            if (inReal != null) {
                try {
                    inReal.close();
                } catch (IOException ignored) {
                    ignored.printStackTrace();
                }
            }
        }
        // コピー成功時のみ元ファイルを削除
        if (source.exists()) {
            source.delete();
        }
    }
}
