/*
 * Downloads the member list from the server and hands it to a listener as MemberData objects.
 * getData checks connectivity and starts a DownloadTask; its background step posts a form with
 * requestPost, and doXMLPerse builds mDatas, one MemberData per Member element. onPostExecute
 * delivers the list on the main thread and then releases and drops it, so listeners must copy
 * anything they keep. All fields are static, so one fetch at a time shares the status, list and
 * listener.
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
import java.util.List;

import jp.co.cytedex.takarazuka2013.database.DatabaseObject.MemberData;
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
 * サーバーから生徒の情報取得する
 */
public class StudentDataParser {

    /**
     * サーバーからの情報取得状況を通知するリスナー
     */
    public interface StudentParserListener {
        /**
         * サーバーから情報を取得後にコールバックされる
         * @param datas 生徒データ
         * @param status 通信の状態
         */
        public void onFinishParse(List<MemberData> datas, int status);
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
            // This may be null for non-200 replies, or an empty string when execute threw;
            // doXMLPerse receives either as is.
            String strRes = requestPost();

            // 取得したXMLをパース
            doXMLPerse(strRes);

            // The return value is unused; the results travel in mDatas and mHttpStatus.
            return null;
        }

        /**
         * メインスレッド処理
         */
        @Override
        protected void onPostExecute(String result) {
            if (mListener != null) {
                // The listener receives the live list, and it is released right after this call
                // returns. Data must be copied inside onFinishParse, not kept by reference.
                mListener.onFinishParse(mDatas, mHttpStatus);
            }

            if (mDatas != null) {
                for (MemberData data: mDatas) {
                    if (data != null) {
                        // Each member is released, then the list is cleared and nulled, so the
                        // next fetch starts from nothing.
                        data.release();
                    }
                }
                mDatas.clear();
                mDatas = null;
            }
            // Clears the member being built so it does not carry over into the next parse.
            mTmpData = null;
        }
    }

    private static final String dURL_Server = "http://service-host.example:18080/Service.asmx/getMemberList";                // 生徒情報取得URL

    /**
     * 0 means the body was received, 1 means timeout, connect failure, no network or null input,
     * and 2 means the request is in progress or hit an unhandled status or error.
     */
    private static int mHttpStatus   = 0;                       // HTTPステータス
    private static int mCurrentStatus = 0;                      // 現在のタグステータス

    private static DownloadTask mDownloadTask = null;           // バックグラウンド処理
    private static StudentParserListener mListener = null;      // 通信状況が更新したことをUIスレッドに通知

    /**
     * This is the member currently being filled. A Member start tag creates it, and a Member end
     * tag appends it to mDatas.
     */
    private static MemberData mTmpData = null;                  // 一時保持データ
    /**
     * The parser creates this list at the root tag. onPostExecute releases and nulls it after
     * delivery.
     */
    private static List<MemberData> mDatas = null;              // 生徒情報

    /* XML Parse */
    private static final int dTag_None = 0;
    private static final int dTag_GetMemberList = 1;
    private static final int dTag_Member = 2;
    private static final int dTag_No = 3;
    private static final int dTag_Team = 4;
    private static final int dTag_StudentNo = 5;
    private static final int dTag_Name = 6;
    private static final int dTag_Kana = 7;
    private static final int dTag_BirthDay = 8;

    /**
     * DownloadTaskのStaticな部分の包括処理
     * @param task 新しく保持するタスク
     */
    public static void setDownloadTask(DownloadTask task) {
        // キャンセル処理
        if (mDownloadTask != null) {
            // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so no list
            // is delivered and it is not released there either.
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
    public static void getData(Context context, StudentParserListener listener) {
        mListener = listener;

        // 接続状況の判定
        if (!UtilConnect.isConnectable(context)) {
            if (mListener != null) {
                // Offline, the listener is called at once on the caller's thread with a null list
                // and status 1.
                mListener.onFinishParse(null, 1);
            }
            return;
        }

        if (mDownloadTask == null) {
            mDownloadTask = new DownloadTask();
        }
        // The task set through setDownloadTask is run if present, otherwise a new one. The String
        // argument is ignored.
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

        // Clearing the listener stops delivery. A task that already finished still releases its
        // list in onPostExecute.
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
        // The method returns this value unchanged when execute throws.
        String strRes = "";                                     // 通信で取得した文字列

        try {
            uri = new URI(strURL);
        } catch (URISyntaxException e) {
            DebugLog.e(e.getMessage());
            strRes = e.toString();
        }

        HttpPost request = new HttpPost(uri);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The form fields match the server-info request, taken from WebAPIManager.
        params.add(new BasicNameValuePair("intOS", String.format("%d", WebAPIManager.getInstance().getOS())));
        params.add(new BasicNameValuePair("strVersion", WebAPIManager.getInstance().getVersion()));
        params.add(new BasicNameValuePair("intPremium", String.format("%d", WebAPIManager.getInstance().getPremium())));

        try {
            request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            DebugLog.e(e.getMessage());
        }
        params.clear();

        DefaultHttpClient client = new DefaultHttpClient();

        HttpParams httpParam = client.getParams();
        // Connection setup is limited to 3000 ms, and waiting for data to 10000 ms.
        HttpConnectionParams.setConnectionTimeout(httpParam, 3000);
        HttpConnectionParams.setSoTimeout(httpParam, 10000);

        ResponseHandler<String> responseHandler = new ResponseHandler<String>() {

            @Override
            public String handleResponse(HttpResponse response) throws IOException {
                String strRes = null;

                switch (response.getStatusLine().getStatusCode()) {
                case HttpURLConnection.HTTP_OK:     // ステータス:200
                    byte[] buf   = EntityUtils.toByteArray(response.getEntity());
                    // Three leading bytes are always skipped. For example, an 80-byte body decodes
                    // from a 77-byte copy of indexes 3 to 79.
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
                    mHttpStatus = 1;                // タイムアウト
                    break;
                // Other statuses return null with mHttpStatus left at 2.
                default:
                    break;
                }

                return strRes;
            }
        };

        try {
            mHttpStatus = 2;                                    // 通信中
            strRes = client.execute(request, responseHandler);
        } catch (IOException err) {
            DebugLog.e(err.getMessage());

            // 接続タイムアウト・接続失敗の場合
            if ((err instanceof ConnectTimeoutException) || (err instanceof HttpHostConnectException)) {
                mHttpStatus = 1;
            }

        } finally {
            // The per-call client is shut down on every path to free its connections.
            client.getConnectionManager().shutdown();
        }

        return strRes;
    }

    /**
     * DownloadTaskより受け取ったデータをXMLとしてパースする
     * 基本情報の抽出もここで行う
     * @param xmlStr DownloadTaskより受け取ったデータ
     */
    private static void doXMLPerse(String xmlStr) {
        XmlPullParser parser = Xml.newPullParser();

        // Null input means the HTTP step produced no body; status becomes 1 and mDatas keeps its
        // previous contents.
        if (parser == null || xmlStr == null) {
            mHttpStatus = 1;
            DebugLog.e("null" + "って" + "た - StudentDataParser");
            return;
        }

        // 解析するXMLを設定
        try {
            parser.setInput(new StringReader(xmlStr));

        } catch (XmlPullParserException err) {
            DebugLog.e(err.getMessage());
            return;

        }

        // XML解析
        try {
            for (int eventName = parser.getEventType(); eventName != XmlPullParser.END_DOCUMENT; eventName = parser.next()) {
                switch (eventName) {
                case XmlPullParser.START_TAG:

                    // A root start tag releases any earlier members and starts an empty list, so
                    // the result holds only this response's members.
                    if (parser.getName().equals("getMemberList")) {
                        mCurrentStatus = dTag_GetMemberList;
                        if (mDatas != null) {
                            for (MemberData data: mDatas) {
                                if (data != null) {
                                    data.release();
                                }
                            }
                            mDatas.clear();
                            mDatas = null;
                        }
                        mDatas = new ArrayList<MemberData>();
                    } else if (parser.getName().equals("Member")) {
                        mCurrentStatus = dTag_Member;
                        // Each Member start replaces the holder. A member whose closing tag never
                        // arrives is dropped.
                        mTmpData = new MemberData();
                    } else if (parser.getName().equals("NO")) {
                        mCurrentStatus = dTag_No;
                    } else if (parser.getName().equals("Team")) {
                        mCurrentStatus = dTag_Team;
                    } else if (parser.getName().equals("StudentNo")) {
                        mCurrentStatus = dTag_StudentNo;
                    } else if (parser.getName().equals("Name")) {
                        mCurrentStatus = dTag_Name;
                    } else if (parser.getName().equals("Kana")) {
                        mCurrentStatus = dTag_Kana;
                    } else if (parser.getName().equals("BirthDay")) {
                        mCurrentStatus = dTag_BirthDay;
                    }
                    break;

                case XmlPullParser.TEXT:
                    // Only the first TEXT event after a recognised tag is applied, because the
                    // state resets afterwards. Unknown tags keep the previous state.
                    switch (mCurrentStatus) {
                    case dTag_No:
                        // A field that appears outside a Member element still gets a holder,
                        // created lazily.
                        if (mTmpData == null) {
                            mTmpData = new MemberData();
                        }

                        try {
                            // Numeric fields that fail to parse keep their previous value in the
                            // holder and are only logged.
                            mTmpData.no = Integer.parseInt(parser.getText());
                        } catch (NumberFormatException err) {
                            DebugLog.e(err.getMessage());
                        }
                        break;

                    case dTag_Team:
                        if (mTmpData == null) {
                            mTmpData = new MemberData();
                        }

                        try {
                            mTmpData.team = Integer.parseInt(parser.getText());
                        } catch (NumberFormatException err) {
                            DebugLog.e(err.getMessage());
                        }
                        break;

                    case dTag_StudentNo:
                        if (mTmpData == null) {
                            mTmpData = new MemberData();
                        }

                        try {
                            mTmpData.studentNo = Integer.parseInt(parser.getText());
                        } catch (NumberFormatException err) {
                            DebugLog.e(err.getMessage());
                        }
                        break;

                    case dTag_Name:
                        if (mTmpData == null) {
                            mTmpData = new MemberData();
                        }
                        mTmpData.name = parser.getText();
                        break;

                    case dTag_Kana:
                        if (mTmpData == null) {
                            mTmpData = new MemberData();
                        }
                        mTmpData.kana = parser.getText();
                        break;

                    case dTag_BirthDay:
                        if (mTmpData == null) {
                            mTmpData = new MemberData();
                        }
                        // setBirthDate receives the raw text.
                        mTmpData.setBirthDate(parser.getText());
                        break;
                    }
                    mCurrentStatus = dTag_None;
                    break;

                case XmlPullParser.END_TAG:
                    if (parser.getName().equals("getMemberList")) {
                        // The closing root tag ends the parse early. Members seen after it are
                        // never read.
                        return;
                    } else if (parser.getName().equals("Member")) {
                        if (mDatas == null) {
                            mDatas = new ArrayList<MemberData>();
                        }
                        // The same holder is appended when its Member end tag arrives; the next
                        // Member start creates a new object.
                        mDatas.add(mTmpData);
                    }
                    break;
                }
            }
        } catch (Exception err) {
            // Any exception stops parsing, and mDatas keeps only the members appended before the
            // failure.
            DebugLog.e(err.getMessage());
        }
    }
}
