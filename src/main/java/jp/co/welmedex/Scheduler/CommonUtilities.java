/*
 * Holds push registration settings (the sender ID and the register and unregister endpoints), the
 * action and extra key for push message intents, and a log tag. isConnected reports whether the
 * device's active network is connected.
 */
package jp.co.welmedex.Scheduler;

import android.content.Context;
import android.net.ConnectivityManager;

public final class CommonUtilities {

    //Push送信者ID
    static final String SENDER_ID = "YOUR_SENDER_ID";
    
    //Push登録/解除URL
    static final String SERVER_REGIST_URL = "http://api.app-service.example:18080/Service.asmx/putToken";
    static final String SERVER_UNREGIST_URL = "http://api.app-service.example:18080/Service.asmx/unregistToken";

    static void displayMessage(Context context, String message) {
    }
    
    //Pushメッセージ表示用アクション
    static final String DISPLAY_MESSAGE_ACTION = "jp.co.welmedex.Scheduler.app.DISPLAY_MESSAGE";
    //Pushメッセージ用Intentタグ
    static final String EXTRA_MESSAGE = "message";
    
    
    //ログ用
    static final String TAG = "DEBUG_LOG";
    
    /**
     * ネットワーク接続チェック
     *
     * 接続状態取得し、接続可能であれば trueを返す。
     *
     * @param context アプリケーションコンテキスト
     * @return ネットワーク接続ステータス
     */
    public static boolean isConnected(Context context) {
        // ネットワークの接続状態を取得
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 接続状態を返す
        if ( conMgr.getActiveNetworkInfo() != null )
        {
            // No active network gives false; otherwise the active network's own connected state is
            // returned, queried a second time here.
            return conMgr.getActiveNetworkInfo().isConnected();
        }
        return false;
    }
}
