/*
 * Downloads the usage-policy document on a background AsyncTask and stores its text and publish
 * time through PreferenceManager. getData checks connectivity, then runs DownloadTask. Its
 * doInBackground posts the request (requestPost) and parses the reply (doXMLPerse), and
 * onPostExecute reports the outcome on the UI thread. All state is static: the task, the listener,
 * and mHttpStatus, which the background steps write and onPostExecute passes on as the return
 * code.
 */
package jp.co.cytedex.takarazuka2013.parseer;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Xml;

import common.util.UtilConnect;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import jp.co.cytedex.takarazuka2013.database.Consts;
import jp.co.cytedex.takarazuka2013.utility.DebugLog;
import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * 利用規約の本文と公開日時を取得し、PreferenceManagerに保存する
 */
public class UserPolicyParser {

    /**
     * 利用規約取得の終了を通知するリスナー
     */
    public interface UserPolicyListener {
        /**
         * @param isSuccess true:取得・保存できた
         * @param returnCode 通信状況(Consts.dStatusOK / dStatusTimeout / dStatusOther)
         */
        public void onFinishParse(boolean isSuccess, int returnCode);
    }

    /**
     * バックグラウンドで利用規約のダウンロードを行う
     */
    public static class DownloadTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            String strRes = requestPost();
            // A failed request short-circuits, so parsing runs only on a 200 body; the result is
            // true only when both values were saved.
            return (strRes != null) && doXMLPerse(strRes);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The listener may have been cleared by releaseData; after cancel(true), AsyncTask
            // calls onCancelled instead of this method.
            if (mListener != null) {
                mListener.onFinishParse(result, mHttpStatus);
            }
        }
    }

    private static final String dURL_Server = Consts.dBaseUrl + "/getUserPolicy";   // 利用規約取得URL

    /**
     * Written on the worker thread and read in onPostExecute: Other while a request runs, then OK,
     * Timeout or Other depending on the outcome.
     */
    private static int mHttpStatus = Consts.dStatusOK;           // HTTPステータス

    private static DownloadTask mDownloadTask = null;           // バックグラウンド処理
    private static UserPolicyListener mListener = null;         // 通信状況が更新したことをUIスレッドに通知

    /**
     * @param task 新しく保持するタスク(nullならgetDataで生成)
     */
    public static void setDownloadTask(DownloadTask task) {
        // The held task is cancelled with interruption before it is replaced, so a released
        // download does not report back.
        if (mDownloadTask != null) {
            mDownloadTask.cancel(true);
        }
        mDownloadTask = task;
    }

    /**
     * APIよりデータを取得開始
     * @param context コンテキスト
     * @param listener 通信状況を受け取るためのリスナー
     */
    public static void getData(Context context, UserPolicyListener listener) {
        // Stored before the connectivity check so that the early failure and the later result
        // reach the same listener.
        mListener = listener;

        // 接続状況の判定
        if (!UtilConnect.isConnectable(context)) {
            if (mListener != null) {
                // With no connected network, no request is made and the failure is reported
                // synchronously as a timeout.
                mListener.onFinishParse(false, Consts.dStatusTimeout);
            }
            return;
        }

        if (mDownloadTask == null) {
            mDownloadTask = new DownloadTask();
        }
        // doInBackground ignores the string argument.
        mDownloadTask.execute(new String[] {""});
    }

    /**
     * 強制終了のリソース解放
     */
    public static void releaseData() {
        setDownloadTask(null);
        mListener = null;
    }

    /**
     * POSTリクエストの発行
     * @return 取得データ(BOM除去済み) / 失敗時null
     */
    private static String requestPost() {
        HttpPost request = new HttpPost(dURL_Server);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The request carries the shared values from WebAPIManager: the OS code, the installed
        // version name and the premium flag, form-encoded as UTF-8.
        params.add(new BasicNameValuePair("intOS", String.format("%d", WebAPIManager.getInstance().getOS())));
        params.add(new BasicNameValuePair("strVersion", WebAPIManager.getInstance().getVersion()));
        params.add(new BasicNameValuePair("intPremium", String.format("%d", WebAPIManager.getInstance().getPremium())));

        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams httpParam = client.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParam, Consts.UserPolicyParserConnectionTimeout);
        HttpConnectionParams.setSoTimeout(httpParam, Consts.UserPolicyParserSoTimeout);

        ResponseHandler<String> responseHandler = new ResponseHandler<String>() {

            @Override
            public String handleResponse(HttpResponse response) throws IOException {
                switch (response.getStatusLine().getStatusCode()) {
                case HttpURLConnection.HTTP_OK:     // ステータス:200
                    byte[] buf = EntityUtils.toByteArray(response.getEntity());
                    mHttpStatus = Consts.dStatusOK;
                    // Drops the first three bytes, the UTF-8 byte order mark, and decodes the rest
                    // as UTF-8.
                    return new String(buf, 3, buf.length - 3, "UTF-8");    // BOM削除
                case HttpURLConnection.HTTP_CLIENT_TIMEOUT: // ステータス:408
                    mHttpStatus = Consts.dStatusTimeout;
                    break;
                // Any other status, such as 500, returns null and leaves mHttpStatus at Other.
                default:
                    break;
                }
                return null;
            }
        };

        String strRes = null;
        try {
            // Set before sending so that any failure not classified below ends as Other.
            mHttpStatus = Consts.dStatusOther;                  // 通信中
            request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            strRes = client.execute(request, responseHandler);
        } catch (Exception err) {
            DebugLog.e(err.getMessage());

            // 接続タイムアウト・接続失敗の場合
            if ((err instanceof ConnectTimeoutException) || (err instanceof HttpHostConnectException)) {
                mHttpStatus = Consts.dStatusTimeout;
            }
        } finally {
            // A new client is made for each request and shut down on every path.
            client.getConnectionManager().shutdown();
        }

        return strRes;
    }

    /**
     * 受け取ったXMLをパースし、利用規約と公開日時を保存する
     * @param xmlStr DownloadTaskより受け取ったデータ
     */
    private static boolean doXMLPerse(String xmlStr) {
        String pubTime = null;
        String text = null;
        XmlPullParser parser = Xml.newPullParser();

        try {
            parser.setInput(new StringReader(xmlStr));
            // Walks the whole document; if a tag repeats, the last value read wins.
            for (int eventName = parser.getEventType(); eventName != XmlPullParser.END_DOCUMENT; eventName = parser.next()) {
                if (eventName == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("PubTime")) {
                        pubTime = parser.nextText();
                    } else if (parser.getName().equals("Text")) {
                        text = parser.nextText();
                    }
                }
            }
        } catch (Exception err) {
            // A parse error stops the scan but keeps the values already read, so a document that
            // breaks after both tags still counts as success.
            DebugLog.e(err.getMessage());
        }

        // Both tags are required; a 200 reply missing either is reported as Other rather than OK.
        if ((pubTime == null) || (text == null)) {
            mHttpStatus = Consts.dStatusOther;
            return false;
        }
        PreferenceManager.sharedManager().setUserPolicy(text);
        PreferenceManager.sharedManager().setUserPolicyPubTime(pubTime);
        return true;
    }
}
