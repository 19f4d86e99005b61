/*
 * Registers or unregisters the saved FCM token with the server, starting a new background thread
 * for each call so the caller's thread does not wait on the server. An empty token skips the work.
 * releaseData cancels the stored AsyncTask, if there is one.
 */
package jp.co.welmedex.Scheduler;

import android.content.Context;
import android.os.AsyncTask;

import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;

public class PushManager {
    private static AsyncTask<Void, Void, Void> mRegisterTask;
    public static void registPush(final Context context){
        PreferenceManager pref = PreferenceManager.sharedManager();
        //セーブ済みのTokenを取り出す
        final String token = pref.getFCMToken();

        //Tokenが空の場合は登録処理を行わない
        if(!token.isEmpty()){
            Thread th = new Thread(() -> {
                try {
                    //サーバへTokenを登録する
                    ServerUtilities.register(context, token);
                } catch (Exception e) {
                    // A failed registration is only printed; the caller is never told.
                    e.printStackTrace();
                }
            });
            th.start();
        }
    }

    public static void unregistPush(final Context context){
        final String token = PreferenceManager.sharedManager().getFCMToken();
        if(!token.isEmpty()){
            // Unlike registPush, this thread catches nothing.
            new Thread(() -> ServerUtilities.unregister(context, token)).start();
        }
    }
    /**
     * Cancels the stored task, interrupting it if it is running, and clears the reference so a
     * second call does nothing.
     */
    public static void releaseData(){
        if(mRegisterTask != null){
            mRegisterTask.cancel(true);
            mRegisterTask = null;
        }
    }
}
