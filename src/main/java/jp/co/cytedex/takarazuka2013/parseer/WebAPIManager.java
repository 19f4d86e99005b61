/*
 * Eagerly created singleton holding values sent with API requests: a fixed OS code, the installed
 * version name and a 0/1 premium flag. The version stays empty until init is called with a
 * context, and it also stays empty if the package lookup fails.
 */
package jp.co.cytedex.takarazuka2013.parseer;

import android.content.Context;
import android.content.pm.PackageManager;

import jp.co.cytedex.takarazuka2013.utility.DebugLog;
import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;

/**
 * 各APIに共通で送る値(OS・バージョン・課金状態)を提供する
 */
public class WebAPIManager {

    private static final int dOS_Android = 2;                   // OS種別(Android)

    private static WebAPIManager mInstance = new WebAPIManager();

    private String mVersion = "";                               // インストール済みのバージョン名

    public static WebAPIManager getInstance() {
        return mInstance;
    }

    /**
     * @param context アプリケーションコンテキスト
     */
    public void init(Context context) {
        try {
            mVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.e(e.getMessage());
        }
    }

    public int getOS() {
        return dOS_Android;
    }

    public String getVersion() {
        return mVersion;
    }

    /**
     * @return 1:スタンダードかライトを購読中 / 0:非購読
     */
    public int getPremium() {
        PreferenceManager pref = PreferenceManager.sharedManager();
        // Returns 1 if subscription slot 0 or 1 is marked as 1 in the preferences, else 0; the
        // value is read fresh on every call.
        return (pref.getPurchaseSubscript(0) == 1 || pref.getPurchaseSubscript(1) == 1) ? 1 : 0;
    }
}
