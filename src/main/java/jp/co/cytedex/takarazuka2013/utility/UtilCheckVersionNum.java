/*
 * Decides whether a server-side version string is newer than the installed version name by
 * comparing dot-separated numeric parts from left to right.
 */
package jp.co.cytedex.takarazuka2013.utility;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * アプリのバージョン番号の比較
 */
public class UtilCheckVersionNum {

    /**
     * サーバーの最新バージョンがインストール済みのものより新しいかを判定(ドット区切りの数値を順に比較)
     * @param context コンテキスト
     * @param newestVersion サーバーの最新バージョン
     * @return true:アップデートが必要 / false:不要
     */
    public static boolean isNeedUpdate(Context context, String newestVersion) {
        String[] installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName.split("\\.");
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.e(e.getMessage());
            // If the app's own package cannot be found, no update is reported.
            return false;
        }
        String[] newest = newestVersion.trim().split("\\.");

        // The first differing part decides: installed 1.2 against newest 1.10 compares 1=1, then
        // 10>2, so true; 1.2 against 1.2.0 pads with 0 and returns false.
        for (int i = 0; i < Math.max(installed.length, newest.length); i++) {
            int diff = toNum(newest, i) - toNum(installed, i);
            if (diff != 0) {
                return diff > 0;
            }
        }
        return false;
    }

    // 足りない桁・数値でない桁は0とみなす
    private static int toNum(String[] nums, int index) {
        try {
            return (index < nums.length) ? Integer.parseInt(nums[index].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
