/*
 * Builds paths under the app's internal files directory or under external storage, and saves,
 * reads, checks and deletes files there. File operations join a directory and a name with "/", and
 * the public write methods create the directory first. The private byte helpers close their stream
 * on success, and also before rethrowing a failure. Two methods broadcast intents so the media
 * scanner picks up files.
 */
package jp.co.cytedex.takarazuka2013.utility;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class SDUtils {
    /**
     * アプリのfilesディレクトリパスを取得
     * 
     * @param ctx
     *            Context
     * @return ディレクトリパス
     */
    public static String getDirPath(Context ctx) {
        // A fixed string built from the package name, ending in "/"; nothing is created or checked
        // on disk.
        return String.format("/data/data/%s/files/", ctx.getPackageName());
    }

    public static String getDirPath(Context ctx, String filePath) {
        final String DIR_PATH = "%s/data/%s/%s";

        String sdDirPath = Environment.getExternalStorageDirectory().toString();
        // For example, filePath "img" gives <external root>/data/<package>/img with no trailing
        // slash; the directory is created before the path is returned.
        String dirPath = String.format(DIR_PATH, sdDirPath, ctx.getPackageName(), filePath);

        makeDirIfNeed(dirPath);

        return dirPath;
    }

    /**
     * ファイルが存在するかどうか
     * 
     * @param path
     *            ディレクトリパス
     * @param fileName
     *            ファイル名
     * @return true , false
     */
    public static boolean isExistFile(String path, String fileName) {
        String flesPath = getFileFullPath(path, fileName);

        File file = new File(flesPath);

        // Only existence is tested, so a directory with that name also gives true.
        boolean isExist = file.exists();

        return isExist;
    }

    /**
     * 画像データを同じファイル名で順に保存する
     * 
     * @param path
     *            ディレクトリパス
     * @param fileName
     *            ファイル名
     * @param bytes
     *            List<byte[]>
     * @throws IOException
     *             IOException
     */
    public static void saveImageFiles(String path, String fileName, List<byte[]> bytes) throws IOException {
        makeDirIfNeed(path);
        // Each array goes to the same path and each open truncates the file, so afterwards the
        // file holds only the last array. An empty list leaves any existing file untouched.
        for (int i = 0; i < bytes.size(); i++) {
            byte[] tempByte = bytes.get(i);
            saveFileData(path, fileName, tempByte);
        }
    }
    
    public static void saveImageFile(String path, String fileName, byte[] bytes) throws IOException {
        makeDirIfNeed(path);
        saveFileData(path, fileName, bytes);
    }

    public static void saveImageFile(String path, String fileName, Bitmap bitmap) throws IOException {
        makeDirIfNeed(path);
        String flesPath = getFileFullPath(path, fileName);
        FileOutputStream fos = new FileOutputStream(flesPath);
        // Always JPEG at quality 100, whatever extension the file name has.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.flush();
        fos.close();
    }

    /**
     * 画像ファイルを読み込む
     * 
     * @param path
     *            ディレクトリパス
     * @param fileName
     *            ファイル名
     * @return byte[]
     * @throws IOException
     *             IOException
     */
    public static byte[] readImageFile(String path, String fileName) throws IOException {
        // Returns the fixed 127-byte buffer from readFileData, not the whole file.
        return readFileData(path, fileName);
    }

    /**
     * 画像ファイルを削除する
     * 
     * @param path
     *            ディレクトリパス
     * @param fileName
     *            String
     */
    public static void removeImageFile(String path, String fileName) {

        String flesPath = getFileFullPath(path, fileName);

        File file = new File(flesPath);
        // 存在確認
        if (file.exists()) {
            // A missing file is skipped, and the boolean result of delete is not passed back to
            // callers.
            file.delete();
        }
    }

    public static void flushGalaryFrmStrage(Context context) {

        Uri uri = Uri.parse(String.format("file://%s", getDirPath(context)));

        // A MEDIA_SCANNER_SCAN_FILE broadcast for this URI asks the media scanner to scan that location.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(mediaScanIntent);
    }

    public static void flushGalaryFrmSD(Context context) {

        Uri uri = Uri.parse(String.format("file://%s", Environment.getExternalStorageDirectory()));

        // Sends ACTION_MEDIA_MOUNTED for the whole external storage root instead of a scan request
        // for one path.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_MOUNTED, uri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * ファイルのフルパスを取得
     * 
     * @param path
     *            ディレクトリパス
     * @param fileName
     *            ファイル名
     * @return フルパス
     */
    private static String getFileFullPath(String path, String fileName) {
        // For example, path "/a/b" and name "c.jpg" give "/a/b/c.jpg"; a path that already ends in
        // "/" gets a doubled slash.
        return String.format("%s/%s", path, fileName);
    }

    /**
     * 指定パスにディレクトリがなければ作成
     * 
     * @param dir
     *            ディレクトリ
     */
    public static void makeDirIfNeed(String dir) {
        File f = new File(dir);
        // mkdirs also creates missing parents. Its result is ignored, so a failure only shows
        // later, when opening a stream fails.
        if (!f.exists())
            f.mkdirs();
    }

    /**
     * byte配列をファイルに保存
     * 
     * @param bytes
     *            byte[]
     * @throws IOException
     *             IOException
     */
    private static void saveFileData(String path, String fileName, byte[] bytes) throws IOException {
        FileOutputStream fos = null;
        String flesPath = String.format("%s/%s", path, fileName);
        try {
            fos = new FileOutputStream(flesPath);
            fos.write(bytes);
            fos.flush();
        } catch (IOException e) {
            // 閉じる。
            closeFileOutputStream(fos);
            throw e;
        }
        // 成功の場合は閉じる
        closeFileOutputStream(fos);
    }

    /**
     * ファイルを先頭127バイトまで読み込む
     * 
     * @return byte[]
     * @throws IOException
     *             IOException
     */
    private static byte[] readFileData(String path, String fileName) throws IOException {
        FileInputStream fis = null;
        // The buffer is always 127 bytes. A shorter file, or a single read that returns fewer
        // bytes, leaves zeros at the tail, and a longer file is cut off. The count from read is
        // dropped, so callers cannot tell how many bytes are real.
        byte[] bytes = new byte[127];
        String flesPath = String.format("%s/%s", path, fileName);
        try {
            fis = new FileInputStream(flesPath);
            fis.read(bytes);
        } catch (IOException e) {
            // 閉じる。
            closeFileInputStream(fis);
            throw e;
        }
        // 成功の場合は閉じる
        closeFileInputStream(fis);

        return bytes;
    }

    /**
     * FileInputStreamを閉じる
     * 
     * @param fis
     *            FileInputStream
     * @throws IOException
     *             IOException
     */
    private static void closeFileInputStream(FileInputStream fis) throws IOException {
        if (fis != null) {
            fis.close();
        }
    }

    /**
     * FileOutputStreamを閉じる
     * 
     * @param fos
     *            FileOutputStream
     * @throws IOException
     *             IOException
     */
    private static void closeFileOutputStream(FileOutputStream fos) throws IOException {
        if (fos != null) {
            fos.close();
        }
    }
}
