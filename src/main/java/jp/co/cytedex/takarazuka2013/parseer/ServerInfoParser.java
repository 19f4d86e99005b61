/*
 * Fetches server information over HTTP and stores it for the rest of the app: getData checks
 * connectivity and starts a DownloadTask, whose background step posts a form with requestPost and
 * feeds the reply to doTopicXMLPerse. The parser writes the server clock and the last-update
 * strings into the DataManager singleton and keeps the newest Android version string, which the
 * listener judges for a forced update. All state is static, so one request runs at a time and
 * every caller shares mHttpStatus, mListener and the task. Back on the main thread, onPostExecute
 * reports either a forced update or the final status.
 */
package jp.co.cytedex.takarazuka2013.parseer;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Xml;

import common.util.UtilConnect;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.cytedex.takarazuka2013.database.DataManager;
import jp.co.cytedex.takarazuka2013.utility.DebugLog;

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
import org.xmlpull.v1.XmlPullParserException;

/**
 * サーバーの日時などを取得
 */
public class ServerInfoParser {

    /**
     * サーバーからの情報取得する際の通信状況を通知するリスナー
     */
    public interface ServerInfoListener {
        /**
         * @param status 通信状況
         */
        public void onFinishParse(int status);

        /**
         * 強制アップデートが必要な情報が来たことを通知
         */
        public void onRequestForcedUpdate();

        /**
         * 必要な強制アップデートのバージョンかを判定
         * @param newestVersion 最新のアプリケーションバージョン
         * @return true:強制アップデートが必要 / false:不要
         */
        public boolean isNeedForcedUpdate(String newestVersion);
    }

    /**
     * バックグラウンドでサーバー情報のダウンロードを行う
     */
    public static class DownloadTask extends AsyncTask<String, Void, String> {

        /**
         * 別スレッド処理
         */
        @Override
        protected String doInBackground(String... params) {
            // The result is null when the handler saw a non-200 status. It is an empty string, or
            // the URI exception text, when execute threw, so a non-null value does not by itself
            // mean success.
            String strRes = requestPost();

            if (strRes != null) {
                // 取得したXMLをパース
                if (doTopicXMLPerse(strRes)) {
                    if ((mListener != null) && (mNewestVersion != null)) {
                        // This listener call runs on the AsyncTask worker thread, not the UI
                        // thread, so isNeedForcedUpdate must not touch views.
                        if (mListener.isNeedForcedUpdate(mNewestVersion)) {
                            mIsNeedUpdate = true;
                        }
                    }
                }
            }

            // The task's String result is never used; everything is passed through the static
            // fields instead.
            return null;
        }

        /**
         * メインスレッド処理
         */
        @Override
        protected void onPostExecute(String result) {
            if (mListener != null) {
                // Exactly one callback fires: a forced update replaces onFinishParse, so the
                // status is not reported in that case. Because AsyncTask skips onPostExecute after
                // cancel, a task stopped by releaseData or setDownloadTask triggers neither
                // callback.
                if (mIsNeedUpdate) {
                    mListener.onRequestForcedUpdate();
                } else {
                    mListener.onFinishParse(mHttpStatus);
                }
            }
        }
    }

    private static final String dURL_Server = "http://service-host.example:18080/Service.asmx/getServerInfo";                // サーバー情報取得URL

    /**
     * 0 means the body was received, 1 means timeout, connect failure, no network or null input to
     * the parser, and 2 means the request was in progress or ended in any other way, such as an
     * unhandled HTTP status.
     */
    private static int mHttpStatus   = 0;                       // HTTPステータス
    /**
     * Holds which element's text the next TEXT event belongs to; it is a dTag_ value.
     */
    private static int mCurrentStatus = 0;                      // 現在のタグステータス
    private static String mNewestVersion = null;                // 新しいバージョン(強制アップデート判定用)

    /**
     * getData resets this flag and doInBackground sets it. onPostExecute reads it to choose the
     * callback.
     */
    private static boolean mIsNeedUpdate = false;               // アップデートの必要があるか

    private static DownloadTask mDownloadTask = null;           // バックグラウンド処理
    private static ServerInfoListener mListener = null;         // 通信状況が更新したことをUIスレッドに通知

    /* XML Parse */
    private static final int dTag_None = 0;
    private static final int dTag_GetServerInfo = 1;
    private static final int dTag_ServerTime = 2;
    private static final int dTag_LastUpdateCover = 3;
    private static final int dTag_LastUpdateAll = 4;
    private static final int dTag_LastUpdateCard = 5;
    private static final int dTag_LastUpdatePfmsDetail = 6;
    private static final int dTag_LastUpdatePfmsList = 7;
    private static final int dTag_LastUpdateMember = 8;
    private static final int dTag_NewestAppVerIOS = 9;
    private static final int dTag_NewestVerAndroid = 10;

    /**
     * DownloadTaskのStaticな部分の包括処理
     * @param task 新しく保持するタスク
     */
    public static void setDownloadTask(DownloadTask task) {
        // キャンセル処理
        if (mDownloadTask != null) {
            // cancel(true) may interrupt the worker thread mid-request; the cancelled task then
            // gets onCancelled rather than onPostExecute.
            mDownloadTask.cancel(true);
            mDownloadTask = null;
        }

        mDownloadTask = task;
    }

    /**
     * APIよりデータを取得開始
     * @param context コンテキスト
     * @param listener 通信状況を受け取るためのリスナー
     */
    public static void getData(Context context, ServerInfoListener listener) {
        // Cleared before each fetch so that an earlier forced-update answer cannot leak into this
        // run.
        mIsNeedUpdate  = false;
        mListener = listener;

        // 接続状況の判定
        if (!UtilConnect.isConnectable(context)) {
            if (mListener != null) {
                // With no connection, the listener is called synchronously on the caller's thread
                // with status 1, and no task is started.
                mListener.onFinishParse(1);
            }
            return;
        }

        // A task installed through setDownloadTask is executed here; otherwise a fresh one is
        // created.
        if (mDownloadTask == null) {
            mDownloadTask = new DownloadTask();
        }
        // The argument is ignored by doInBackground and only satisfies the varargs signature.
        mDownloadTask.execute(new String[] {""});
    }

    /**
     * 強制終了のリソース解放
     */
    public static void releaseData() {
        // キャンセル処理
        if (mDownloadTask != null) {
            mDownloadTask.cancel(true);
            mDownloadTask = null;
        }

        // With the listener gone, even a task that still finishes has nobody to report to.
        mListener = null;
    }

    /**
     * POSTリクエストの発行
     * HTTPステータスの判定
     * @return 取得データ
     */
    private static String requestPost() {
        URI uri = null;                                         // URI
        String strURL = dURL_Server;                            // URL
        // This initial value is what the method returns when execute throws.
        String strRes = "";                                     // 通信で取得した文字列

        try {
            uri = new URI(strURL);
        } catch (URISyntaxException e) {
            DebugLog.e(e.getMessage());
            // Execution continues even after this failure; the exception text becomes the return
            // value unless execute later overwrites it.
            strRes = e.toString();
        }

        HttpPost request = new HttpPost(uri);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The form fields are taken from WebAPIManager and formatted as decimal strings.
        params.add(new BasicNameValuePair("intOS", String.format("%d", WebAPIManager.getInstance().getOS())));
        params.add(new BasicNameValuePair("strVersion", WebAPIManager.getInstance().getVersion()));
        params.add(new BasicNameValuePair("intPremium", String.format("%d", WebAPIManager.getInstance().getPremium())));

        try {
            // The parameters are sent as an application/x-www-form-urlencoded body encoded in
            // UTF-8. If the encoding is rejected, the request goes out with no body.
            request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            DebugLog.e(e.getMessage());
        }
        // The entity already holds the encoded form, so clearing the list does not change the
        // request.
        params.clear();

        DefaultHttpClient client = new DefaultHttpClient();

        HttpParams httpParam = client.getParams();
        // Allows 3000 ms to connect and 10000 ms between bytes while reading.
        HttpConnectionParams.setConnectionTimeout(httpParam, 3000);
        HttpConnectionParams.setSoTimeout(httpParam, 10000);

        ResponseHandler<String> responseHandler = new ResponseHandler<String>() {

            @Override
            public String handleResponse(HttpResponse response) throws IOException {
                String strRes = null;

                switch (response.getStatusLine().getStatusCode()) {
                case HttpURLConnection.HTTP_OK:     // ステータス:200
                    byte[] buf   = EntityUtils.toByteArray(response.getEntity());
                    // The first three bytes are always dropped, whether or not a BOM is present.
                    // For example, a 120-byte body gives a 117-byte buffer filled from indexes 3
                    // to 119.
                    byte[] strBuf = new byte[buf.length - 3];

                    // BOM削除
                    int u = 0;
                    for(int l = 3; l < buf.length; l++) {
                        strBuf[u++] = buf[l];
                    }

                    strRes = new String(strBuf, "UTF-8");
                    mHttpStatus = 0;                // 取得成功
                    break;
                case HttpURLConnection.HTTP_CLIENT_TIMEOUT: // ステータス:408
                    // A 408 returns null and records status 1.
                    mHttpStatus = 1;                // タイムアウト
                    break;
                default:
                    // Any other status returns null and leaves mHttpStatus at 2.
                    break;
                }

                return strRes;
            }
        };

        try {
            // Set before the call so that any outcome not handled below leaves status 2.
            mHttpStatus = 2;                                    // 通信中
            strRes = client.execute(request, responseHandler);
        } catch (IOException err) {
            DebugLog.e(err.getMessage());

            // 接続タイムアウト・接続失敗の場合
            if ((err instanceof ConnectTimeoutException) || (err instanceof HttpHostConnectException)) {
                mHttpStatus = 1;
            }

        } finally {
            // Each call builds its own client, so its connection manager is shut down here on
            // every path.
            client.getConnectionManager().shutdown();
        }

        return strRes;
    }

    /**
     * DownloadTaskより受け取ったデータをXMLとしてパースする
     * 基本情報の抽出もここで行う
     * @param xmlStr DownloadTaskより受け取ったデータ
     */
    private static boolean doTopicXMLPerse(String xmlStr) {
        XmlPullParser parser = Xml.newPullParser();

        // Status 1 is reported for null input. A false return here means no DataManager fields
        // were touched.
        if (parser == null || xmlStr == null) {
            mHttpStatus = 1;
            DebugLog.e("null" + "って" + "た - ServerInfoParser");
            return false;
        }

        // 解析するXMLを設定
        try {
            parser.setInput(new StringReader(xmlStr));

        } catch (XmlPullParserException err) {
            DebugLog.e(err.getMessage());
            return false;

        }

        // XML解析
        try {
            // The pull loop walks events until END_DOCUMENT. The closing getServerInfo tag returns
            // earlier from inside the loop.
            for (int eventName = parser.getEventType(); eventName != XmlPullParser.END_DOCUMENT; eventName = parser.next()) {
                switch (eventName) {
                case XmlPullParser.START_TAG:

                    // Tags not listed here leave mCurrentStatus unchanged, so the next TEXT event
                    // is still attributed to the last recognised tag.
                    if (parser.getName().equals("getServerInfo")) {
                        mCurrentStatus = dTag_GetServerInfo;
                    } else if (parser.getName().equals("ServerTime")) {
                        mCurrentStatus = dTag_ServerTime;
                    } else if (parser.getName().equals("LastUpdateCover")) {
                        mCurrentStatus = dTag_LastUpdateCover;
                    } else if (parser.getName().equals("LastUpdateAll")) {
                        mCurrentStatus = dTag_LastUpdateAll;
                    } else if (parser.getName().equals("LastUpdateCard")) {
                        mCurrentStatus = dTag_LastUpdateCard;
                    } else if (parser.getName().equals("LastUpdatePfmsDetail")) {
                        mCurrentStatus = dTag_LastUpdatePfmsDetail;
                    } else if (parser.getName().equals("LastUpdatePfmsList")) {
                        mCurrentStatus = dTag_LastUpdatePfmsList;
                    } else if (parser.getName().equals("LastUpdateMember")) {
                        mCurrentStatus = dTag_LastUpdateMember;
                    } else if (parser.getName().equals("NewestAppVerIOS")) {
                        mCurrentStatus = dTag_NewestAppVerIOS;
                    } else if (parser.getName().equals("NewestVerAndroid")) {
                        mCurrentStatus = dTag_NewestVerAndroid;
                    }
                    break;

                case XmlPullParser.TEXT:
                    // Only the first TEXT event after a recognised start tag is used, because the
                    // state is reset to dTag_None right after. Whitespace between elements is
                    // therefore ignored.
                    switch (mCurrentStatus) {
                    case dTag_ServerTime:

                        try {
                            // The text is epoch milliseconds; for example "0" sets the calendar to
                            // 1970-01-01 UTC.
                            long mSec = Long.parseLong(parser.getText());
                            // The shared calendar is created once and reused, and isLocalCal is
                            // set to false the first time server time fills it.
                            if (DataManager.sharedInstance().mServerCal == null) {
                                DataManager.sharedInstance().mServerCal = Calendar.getInstance();
                                DataManager.sharedInstance().isLocalCal = false;
                            }
                            DataManager.sharedInstance().mServerCal.setTimeInMillis(mSec);

                        } catch (NumberFormatException err) {
                            // Non-numeric text leaves the calendar as it was.
                            DebugLog.e(err.getMessage());
                        }
                        break;

                    case dTag_LastUpdateCover:
                        // The update dates are stored as raw strings without validation.
                        DataManager.sharedInstance().mCoverUpdateDate = parser.getText();
                        break;

                    case dTag_LastUpdateAll:
                        DataManager.sharedInstance().mAllUpdateDate = parser.getText();
                        break;

                    case dTag_LastUpdateCard:
                        DataManager.sharedInstance().mCardUpdateDate = parser.getText();
                        break;

                    case dTag_LastUpdatePfmsDetail:
                        DataManager.sharedInstance().mPfmsDetailUpdateDate = parser.getText();
                        break;

                    case dTag_LastUpdatePfmsList:
                        DataManager.sharedInstance().mPfmsListUpdateDate = parser.getText();
                        break;

                    case dTag_LastUpdateMember:
                        DataManager.sharedInstance().mMemberUpdateDate = parser.getText();
                        break;

                    case dTag_NewestVerAndroid:
                        // This is the only place mNewestVersion is assigned.
                        mNewestVersion = parser.getText();
                        break;

                    }
                    mCurrentStatus = dTag_None;
                    break;

                case XmlPullParser.END_TAG:

                    if (parser.getName().equals("ServerTime")) {

                    } else if (parser.getName().equals("getServerInfo")) {
                        // Reaching the closing root tag counts as success even if no ServerTime
                        // was seen.
                        return true;
                    }
                    break;
                }
            }
        } catch (Exception err) {
            // Any failure, including a missing tag name or a DataManager error, ends the parse
            // with false. Fields already written stay set.
            DebugLog.e(err.getMessage());
            return false;
        }

        // If the document ends without the root closing tag, success depends on a server calendar
        // existing, which may have been created by an earlier fetch.
        if (DataManager.sharedInstance().mServerCal == null) {
            return false;
        }

        return true;
    }
}
