/*
 * Reports whether the device currently has a connected active network by asking the
 * ConnectivityManager; having no active network at all (null info) counts as not connected.
 */
package common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * ネットワーク接続の判定
 */
public class UtilConnect {

    /**
     * @param context コンテキスト
     * @return true:接続中 / false:未接続
     */
    public static boolean isConnectable(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMgr.getActiveNetworkInfo();
        return (info != null) && info.isConnected();
    }
}
