/*
 * Sends an authentication code to a remote service and reports the outcome through a callback,
 * using static state shared by one request at a time. getData stores the listener and code and
 * fails fast with (10, 1) when offline; otherwise it executes the held DownloadTask. On a
 * background thread the task posts the form through requestPost and, when a body comes back,
 * parses it with doTopicXMLPerse to set mResult. onPostExecute then hands mResult and mHttpStatus
 * to the listener on the UI thread, while releaseData cancels the task and drops the listener.
 */
package jp.co.cytedex.takarazuka2013.parseer;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Xml;

import common.util.UtilConnect;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.cytedex.takarazuka2013.utility.DebugLog;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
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

public class AuthCodeParser
{
    /**
     * result is the service's result attribute, or 10 when offline; nStatus is 0 on success, 1 on
     * timeout, connection failure or offline, and 2 when the response code was neither 200 nor
     * 408.
     */
    public interface AuthCodeListener
    {
        public void onFinishParse(int result, int nStatus);
    }

    //サーバーのAPI
    private static final String dURL_Server = "http://www-a.auth-service.example:18080/Service.asmx/useAuthCode";

    //XMLにアクセス処理をする時のタグ状態
    private static final int dTag_None = 0;                                 //初期値
    private static final int dTag_strAuthCode = 1;                          //AuthCode

    //サーバー通信の状態
    private static int mHttpStatus = 0;

    private static Calendar mServerTime = Calendar.getInstance();           //サーバー時間
    private static DownloadTask mDownloadTask = null;
    private static int mCurrentStatus = dTag_None;                          //XMLアクセス処理のステータス

    private static AuthCodeListener mListener = null;

    /**
     * Parsed result value. It is not reset between requests, so a response without a readable
     * useAuthCode element reports the previous value.
     */
    private static int mResult = 0;
    private static String mStrAuthCode = null;

    /**
     * setDownloadTask
     */
    public static void setDownloadTask(DownloadTask task)
    {
        // The held task is cancelled first, so at most one task is kept; cancel(true) may
        // interrupt its background thread.
        if (mDownloadTask != null)
        {
            mDownloadTask.cancel(true);
            mDownloadTask = null;
        }

        mDownloadTask = task;
    }

    /*
     * getData
     */
    public static void getData(Context context, AuthCodeListener listen, String strAuthCode)
    {
        mListener = listen;

        mStrAuthCode = strAuthCode;

        if(!UtilConnect.isConnectable(context))
        {
            // In the offline case the listener is called synchronously, before getData returns.
            if(mListener != null)
            {
                //通信エラーを返す
                mListener.onFinishParse(10, 1);
            }
            return;
        }

        if(mDownloadTask == null)
        {
            mDownloadTask = new DownloadTask();
        }
        // An existing task is reused, so one stored by setDownloadTask takes priority; the string
        // argument is ignored by doInBackground.
        mDownloadTask.execute("");
    }

    public static void releaseData()
    {
        if(mDownloadTask != null)
        {
            mDownloadTask.cancel(true);
            mDownloadTask = null;
        }

        if(mServerTime != null)
        {
            mServerTime.clear();
            mServerTime = null;
        }

        mListener = null;
    }

    /**
     * サーバーにデータを取りに行く
     */
    private static String requestPost()
    {
        // This empty string is returned after an IOException, so doInBackground still parses it,
        // finds no useAuthCode element and leaves mResult unchanged.
        String result = "";

        URI uri = null;
        try
        {
            uri = new URI(dURL_Server);
        }
        catch(URISyntaxException e)
        {
            DebugLog.e(e.getMessage());
            result = e.toString();
        }

        HttpPost httpPost = new HttpPost(uri);

        //パラメータ設定
        List<NameValuePair> listNameValuePair = new ArrayList<NameValuePair>();
        // Form fields are the auth code plus the values of getOS, getVersion and getPremium,
        // form-encoded as UTF-8.
        listNameValuePair.add(new BasicNameValuePair("strAuthCode", mStrAuthCode));
        listNameValuePair.add(new BasicNameValuePair("intOS", String.format("%d", WebAPIManager.getInstance().getOS())));
        listNameValuePair.add(new BasicNameValuePair("strVersion", WebAPIManager.getInstance().getVersion()));
        listNameValuePair.add(new BasicNameValuePair("intPremium", String.format("%d", WebAPIManager.getInstance().getPremium())));

        try
        {
            httpPost.setEntity(new UrlEncodedFormEntity(listNameValuePair, "UTF-8"));
        }
        catch(UnsupportedEncodingException e)
        {
            DebugLog.e(e.getMessage());
        }
        listNameValuePair.clear();

        HttpClient httpClient = new DefaultHttpClient();

        //タイムアウト
        HttpParams httpParam = httpClient.getParams();
        // A connection attempt gives up after 3 seconds, and a read gives up after 10 seconds
        // without data.
        HttpConnectionParams.setConnectionTimeout(httpParam, 3000);
        HttpConnectionParams.setSoTimeout(httpParam, 10000);

        try
        {
            //通信中
            mHttpStatus = 2;

            ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
                public String handleResponse(HttpResponse response)
                        throws IOException
                {
                    String strResult = null;

                    int code = response.getStatusLine().getStatusCode();
                    switch (code)
                    {
                        //成功
                        case HttpStatus.SC_OK:
                            {
                                //3バイト目からUTF-8でデコード
                                byte[]  result = EntityUtils.toByteArray(response.getEntity());

                                // The first three bytes of the body are dropped before decoding;
                                // for example a 53-byte body becomes 50 bytes of text.
                                int     resultLength = result.length - 3;
                                byte[]  bytes = new byte[resultLength];
                                int     j = 0;

                                for(int i = 3; i < result.length;  ++i, ++j)
                                {
                                    bytes[j] = result[i];
                                }

                                strResult = new String(bytes, "UTF-8");
                            }

                            mHttpStatus = 0;
                            break;

                        //タイムアウト
                        case HttpStatus.SC_REQUEST_TIMEOUT:
                            mHttpStatus = 1;
                            break;
                    }

                    // The value is null for non-200 responses, and doInBackground then skips
                    // parsing.
                    return strResult;
                }
            };

            // The handler runs inside execute, so mHttpStatus is already set when this returns;
            // the finally block still shuts the connection manager down on this return path.
            return (String) httpClient.execute(httpPost, responseHandler);
        }
        catch (IOException e)
        {
            DebugLog.e(e.getMessage());

            // Other IOExceptions, such as a read timeout, leave the status at 2.
            if (e instanceof ConnectTimeoutException || e instanceof HttpHostConnectException)
            {
                mHttpStatus = 1;
            }
        }
        finally
        {
            httpClient.getConnectionManager().shutdown();
        }

        return result;
    }

    /**
     * AuthCode取得 非同期
     */
    public static class DownloadTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            // requestPost runs here, off the UI thread, because it blocks on the network.
            String xml = requestPost();

            if(xml != null)
            {
                doTopicXMLPerse(xml);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // This runs on the UI thread after doInBackground; the null check covers a listener
            // cleared by releaseData.
            if(mListener != null)
            {
                mListener.onFinishParse(mResult, mHttpStatus);
            }
        }
    }

    /**
     * XMLのパース
     */
    private static void doTopicXMLPerse(String xml) 
    {
        XmlPullParser parser = Xml.newPullParser();
        if(parser == null || xml == null)
        {
            mHttpStatus = 1;
            DebugLog.e("nullってた - AuthCode");
            return;
        }

        try
        {
            parser.setInput(new StringReader(xml));
        }
        catch (XmlPullParserException e)
        {
            DebugLog.e(e.getMessage());
            return;
        }

        try
        {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    //文書の最初
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    //テキスト
                    case XmlPullParser.TEXT:
                        mCurrentStatus = dTag_None;
                        break;

                    //タグの開始
                    case XmlPullParser.START_TAG:
                        // The result attribute of the useAuthCode start tag becomes mResult. A
                        // missing or non-numeric attribute throws, is caught below and leaves
                        // mResult unchanged.
                        if(parser.getName().equals("useAuthCode"))
                        {
                            mResult = Integer.parseInt(parser.getAttributeValue(null, "result"));

                            mCurrentStatus = dTag_strAuthCode;
                        }
                        break;

                    //タグの終了
                    case XmlPullParser.END_TAG:
                        // Parsing stops at the closing useAuthCode tag, so any later content is
                        // not read.
                        if(parser.getName().equals("useAuthCode"))
                        {
                            return;
                        }
                        break;
                }
                eventType = parser.next();
            }

        }
        catch (Exception e)
        {
            DebugLog.e(e.getMessage());
        }
    }

}
