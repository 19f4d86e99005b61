/*
 * Copies data out of the app's assets: a recursive copy of an asset tree to storage, extraction of
 * a zip stream, stream-to-stream copying, and reading an HTML asset as text. copyFiles uses
 * isDirectory to choose between recursing and copying through copyData, which wraps writeData.
 * unzip writes each entry with writeData after checking that it resolves inside the destination.
 */
package jp.co.telvivio.android.common;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UtilAsset {

    private static final int BUFFER_SIZE = 1024;

    /**
     * assets以下にあるディレクトリを確認
     *
     * ディレクトリはtrue
     * ファイルはfalse
     *
     */
    public static boolean isDirectory (Context context, String root) {
        try {
            AssetManager assetMgr = context.getAssets();
            if(0< assetMgr.list(root).length) {
                return true;
            }
            assetMgr.open(root).close();
            return false;
        } catch (FileNotFoundException e) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * ファイルコピー(再帰的)
     *
     * Assets内のファイルを再帰的にコピープログラム
     */
    public static void copyFiles(Context context, String parent, String name, File targetDir) {
        AssetManager assetMgr = context.getAssets();
        String assetName;

        if (parent != null) {
            assetName = parent + File.separator + name;
        } else {
            assetName = name;
        }
        try {
            if (isDirectory(context, assetName)) {
                if (!targetDir.exists()) {
                    targetDir.mkdirs();
                }
                for (String child : assetMgr.list(assetName)) {
                    copyFiles(context, assetName, child, new File(targetDir, child));
                }
            } else {
                InputStream is = assetMgr.open(assetName);
                try {
                    // The output stream is closed inside writeData, and the input is closed by
                    // copyData before this finally closes it again.
                    copyData(is, new FileOutputStream(new File(targetDir.getParentFile(), name)));
                } finally {
                    is.close();
                }
            }
        } catch (IOException e) {
        }
    }

    /**
     * zip解凍
     * @param zipFile
     * @param dstDir
     * @throws IOException
     */
    public static void unzip(final InputStream zipFile, final File dstDir) throws IOException {
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(zipFile);
            ZipEntry entry = null;
            while ((entry = zis.getNextEntry()) != null) {

                String entryName = entry.getName();
                entryName = entryName.replace('\\', File.separatorChar);
                File file = new File(dstDir, entryName);
                if (!isInsideDir(dstDir, file)) {
                    throw new IOException("Zip entry outside of target directory: " + entry.getName());
                }

                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    writeData(zis, new FileOutputStream(file));
                    zis.closeEntry();
                }
            }
        } finally {
            try {
                if (zis != null) zis.close();
            } catch (IOException ignore) {
                // ignore.
            }
        }
    }

    /**
     * A separator is added to the base so a sibling such as /data/out2 does not count as inside
     * /data/out. dstDir itself, lacking the trailing separator, is rejected.
     */
    private static boolean isInsideDir(final File dir, final File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return target.startsWith(base);
    }

    /**
     * データ複製
     *
     * @param is
     * @param os
     * @throws IOException
     */
    public static void copyData(final InputStream is, final OutputStream os) throws IOException {
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(is);
            writeData(bis, os);
        } finally {
            try {
                bis.close();
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * データ書き込み
     *
     * @param is
     * @param os
     * @throws IOException
     */
    public static void writeData(final InputStream is, final OutputStream os) throws IOException {
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(os);
            byte[] data = new byte[BUFFER_SIZE];
            for (int size; (size = is.read(data, 0, BUFFER_SIZE)) > 0; ) {
                bos.write(data, 0, size);
            }
            bos.flush();
        } finally {
            try {
                bos.close();
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * Reads assets/html/<filename> line by line with the platform default charset and ends each
     * line with "\n", so CRLF becomes LF. Returns null if opening, reading or closing fails.
     */
    public static String getHTMLString(Context context, String filename){
        AssetManager as = context.getApplicationContext().getResources().getAssets();
        StringBuilder sb = new StringBuilder();
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            is = as.open("html/"+filename);
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if(br!=null)br.close();
                if(isr!=null)isr.close();
                if(is!=null) is.close();
            } catch (IOException i) {
                return null;
            }

        }
        return sb.toString();
    }

}
