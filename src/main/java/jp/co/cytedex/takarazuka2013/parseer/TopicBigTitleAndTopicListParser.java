/*
 * Fetches category titles and their topics from a web service with a form POST and parses the XML
 * reply into two lists for a listener. getData checks connectivity and then runs a DownloadTask.
 * The task's background step calls requestPost and, when a body comes back, doTopicXMLPerse;
 * onPostExecute then hands both lists and a status code to the listener and calls releaseData. All
 * state is held in static fields shared by every caller, so a new getData replaces the listener of
 * a fetch that is still running. The status is 0 after a parsed 200 reply and 1 for no connection,
 * a 408, a connect timeout or a refused connection; most other failures keep the 2 set before the
 * request.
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
import java.util.List;

import jp.co.cytedex.takarazuka2013.database.DatabaseObject;
import jp.co.cytedex.takarazuka2013.utility.DebugLog;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TopicBigTitleAndTopicListParser {
    /**
     * The parser stops at the end tag named after this endpoint's last path segment.
     */
    private static final String dURL_Server = "http://api.example:18080/Service.asmx/getTopicBigTitleAndTopicList";

    /**
     * Holds the current fetch and is set back to null by releaseData, so getData builds a fresh
     * task for each run. An AsyncTask can execute only once.
     */
    private static DownloadTask mDownloadTask;
    /**
     * Names the element that the next text event belongs to. Each recognised start tag sets it,
     * and it goes back to dTag_None after one text event.
     */
    private static int mCurrentStatus;
    private static BigTopicListListener mListener;
    private static List<DatabaseObject.NewsCateData> mCateTitles;
    private static List<DatabaseObject.NewsData> mNewsDatas;
    /**
     * Holds the topic or category being filled between its start and end tags. At the end tag it
     * is moved into its list and set to null.
     */
    private static DatabaseObject.NewsData mTmpData;
    private static DatabaseObject.NewsCateData mTmpCateData;
    /**
     * Stamped onto each topic at its end tag. It starts at 1, so topics seen before any parsed
     * TopicBigTitleID get 1, and releaseData does not reset it between fetches.
     */
    private static int mCurrentCateID = 1;
    /**
     * Written on the background thread during the request and the parse, and read by onPostExecute
     * on the UI thread.
     */
    private static int mHttpStatus;

    /**
     * One parse state per recognised element name; only their distinctness matters.
     */
    private static final int dTag_None = 0;
    private static final int dTag_BigTitle = 1;
    private static final int dTag_TopicBigTitleID = 2;
    private static final int dTag_TopicBigTitle = 3;
    private static final int dTag_Topic = 4;
    private static final int dTag_TopicID = 5;
    private static final int dTag_TopicTitle = 6;
    private static final int dTag_TargetDate = 7;
    private static final int dTag_UpdateDate = 8;
    private static final int dTag_PublicDate = 9;
    private static final int dTag_TopicBody = 10;
    private static final int dTag_NewMarkFlag = 11;
    private static final int dTag_TopicURL = 12;

    /**
     * Cancels any current task before storing the given one. The given task must not have been
     * executed yet, because getData calls execute on whatever is stored here.
     */
    public static void setDownloadTask(DownloadTask task) {
        if (null != mDownloadTask) {
            mDownloadTask.cancel(true);
            mDownloadTask = null;
        }
        mDownloadTask = task;
    }

    /**
     * Stores the listener first so the offline path can report to it. With no connection the
     * listener gets null lists and status 1 at once on the caller's thread, and no request is
     * made.
     */
    public static void getData(Context context, BigTopicListListener listener) {
        mListener = listener;

        if (!UtilConnect.isConnectable(context)) {
            if (null != mListener) {
                mListener.onFinishParse(null, null, 1);
            }
            return;
        }
        if (null == mDownloadTask) {
            mDownloadTask = new DownloadTask();
        }
        mDownloadTask.execute("");
    }

    /**
     * Cancels the task and frees both result lists and any half-built items. onPostExecute calls
     * this right after the listener, so the lists passed there are cleared on return and a
     * listener has to copy what it keeps. It waits for a parse that is under way, which a cancel
     * does not stop.
     */
    public static synchronized void releaseData() {
        if (null != mDownloadTask) {
            mDownloadTask.cancel(true);
            mDownloadTask = null;
        }
        if (null != mNewsDatas) {
            for (DatabaseObject.NewsData data : mNewsDatas) {
                data.releaseData();
            }
            mNewsDatas.clear();
            mNewsDatas = null;
        }
        if (null != mTmpData) {
            mTmpData.releaseData();
            mTmpData = null;
        }
        if (null != mCateTitles) {
            for (DatabaseObject.NewsCateData data : mCateTitles) {
                data.releaseData();
            }
            mCateTitles.clear();
            mCateTitles = null;
        }
        if (null != mTmpCateData) {
            mTmpCateData.releaseData();
            mTmpCateData = null;
        }
    }

    /**
     * Returns the reply body after its first three bytes, decoded as UTF-8. A 408 or any other
     * non-200 status returns null, and an IOException returns the starting empty string. As a side
     * effect it records the outcome in mHttpStatus.
     */
    private static String requestPost() {
        URI uri = null;
        String responseBody = "";
        try {
            uri = new URI(dURL_Server);
        } catch (URISyntaxException e) {
            DebugLog.e(e.getMessage());
            responseBody = e.toString();
        }
        HttpPost post = new HttpPost(uri);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // intExclude is fixed at 1. The other three values come from WebAPIManager, with the
        // integers written in decimal by %d.
        params.add(new BasicNameValuePair("intExclude", "1"));
        params.add(new BasicNameValuePair("intOS", String.format("%d", WebAPIManager.getInstance().getOS())));
        params.add(new BasicNameValuePair("strVersion", WebAPIManager.getInstance().getVersion()));
        params.add(new BasicNameValuePair("intPremium", String.format("%d", WebAPIManager.getInstance().getPremium())));

        try {
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            DebugLog.e(e.getMessage());
        }
        // The entity encodes the pairs into its content when it is constructed, so clearing the
        // list leaves the body unchanged.
        params.clear();

        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams lParam = httpClient.getParams();
        // Allows 3000 ms to connect and 10000 ms between reads. A connect timeout maps to status 1
        // below, but a read timeout is neither of the two exception types checked, so it leaves
        // status 2.
        HttpConnectionParams.setConnectionTimeout(lParam, 3000);
        HttpConnectionParams.setSoTimeout(lParam, 10000);
        try {
            // Set before the call so that any outcome the handler or the catch does not map stays
            // at 2.
            mHttpStatus = 2;

            ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
                @Override
                public String handleResponse(final HttpResponse response) throws IOException {
                    String responseBody = null;
                    int status = 0;
                    status = response.getStatusLine().getStatusCode();

                    switch (status) {
                        case HttpStatus.SC_OK:
                            // 先頭3バイトを読み飛ばす
                            byte[] allByte = EntityUtils.toByteArray(response.getEntity());
                            // For example, a 10-byte body gives a 7-byte array holding bytes 3 to
                            // 9.
                            byte[] subByte = new byte[allByte.length - 3];

                            int ii = 0;
                            for (int i = 3; i < allByte.length; i++) {
                                subByte[ii] = allByte[i];
                                ii++;
                            }

                            responseBody = new String(subByte, HTTP.UTF_8);

                            // Only a decoded 200 reply sets status 0.
                            mHttpStatus = 0;
                            break;
                        case HttpStatus.SC_REQUEST_TIMEOUT:
                            mHttpStatus = 1;
                            return null;
                    }
                    return responseBody;
                }
            };
            // execute returns whatever the handler returns. A 408 or another status therefore
            // yields null here, and doInBackground then skips the parse.
            responseBody = httpClient.execute(post, responseHandler);

        } catch (IOException e) {
            DebugLog.e(e.getMessage());
            if ((e instanceof ConnectTimeoutException) || (e instanceof HttpHostConnectException)) {
                mHttpStatus = 1;
            }
        } finally {
            // Each call builds its own client, so the manager is shut down on every path.
            httpClient.getConnectionManager().shutdown();
        }
        return responseBody;
    }

    /**
     * Runs on the background thread and holds the class lock, which releaseData also takes, so the
     * lists cannot be freed in the middle of a parse. It frees both earlier lists, leaves
     * categories null until the first BigTitle ends, and starts an empty topic list. It then works
     * as a state machine: a start tag picks a state, the next text event writes into the open
     * item, and an end tag files that item.
     */
    private static synchronized void doTopicXMLPerse(String xml) {
        if (null != mCateTitles) {
            for (DatabaseObject.NewsCateData data : mCateTitles) {
                data.releaseData();
            }
            mCateTitles.clear();
            mCateTitles = null;
        }
        if (null != mNewsDatas) {
            for (DatabaseObject.NewsData data : mNewsDatas) {
                data.releaseData();
            }
            mNewsDatas.clear();
            mNewsDatas = null;
        }
        mNewsDatas = new ArrayList<DatabaseObject.NewsData>();
        // A null reply leaves an empty topic list and null categories.
        if (null == xml) {
            return;
        }
        XmlPullParser xpp = Xml.newPullParser();
        if (null != xpp && null != xml) {
            try {
                xpp.setInput(new StringReader(xml));
            } catch (XmlPullParserException e) {
                DebugLog.e(e.getMessage());
                return;
            }
            try {
                int eventType = xpp.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            // Only BigTitle and Topic start tags create objects. The other tags
                            // just choose which field the following text fills.
                            if (xpp.getName().equals("BigTitle")) {
                                mCurrentStatus = TopicBigTitleAndTopicListParser.dTag_BigTitle;
                                DatabaseObject db = new DatabaseObject();
                                mTmpCateData = db.new NewsCateData();
                            } else if (xpp.getName().equals("TopicBigTitleID")) {
                                mCurrentStatus = TopicBigTitleAndTopicListParser.dTag_TopicBigTitleID;
                            } else if (xpp.getName().equals("TopicBigTitle")) {
                                mCurrentStatus = TopicBigTitleAndTopicListParser.dTag_TopicBigTitle;
                            } else if (xpp.getName().equals("Topic")) {
                                mCurrentStatus = TopicBigTitleAndTopicListParser.dTag_Topic;
                                DatabaseObject db = new DatabaseObject();
                                mTmpData = db.new NewsData();
                            } else if (xpp.getName().equals("TopicID")) {
                                mCurrentStatus = TopicBigTitleAndTopicListParser.dTag_TopicID;
                            } else if (xpp.getName().equals("TopicTitle")) {
                                mCurrentStatus = TopicBigTitleAndTopicListParser.dTag_TopicTitle;
                            } else if (xpp.getName().equals("TargetDate")) {
                                mCurrentStatus = TopicBigTitleAndTopicListParser.dTag_TargetDate;
                            } else if (xpp.getName().equals("UpdateDate")) {
                                mCurrentStatus = TopicBigTitleAndTopicListParser.dTag_UpdateDate;
                            } else if (xpp.getName().equals("PublicDate")) {
                                mCurrentStatus = TopicBigTitleAndTopicListParser.dTag_PublicDate;
                            } else if (xpp.getName().equals("TopicBody")) {
                                mCurrentStatus = TopicBigTitleAndTopicListParser.dTag_TopicBody;
                            } else if (xpp.getName().equals("NewMarkFlag")) {
                                mCurrentStatus = TopicBigTitleAndTopicListParser.dTag_NewMarkFlag;
                            } else if (xpp.getName().equals("TopicURL")) {
                                mCurrentStatus = TopicBigTitleAndTopicListParser.dTag_TopicURL;
                            }
                            break;
                        case XmlPullParser.TEXT:
                            // A text event fills the field chosen by the last start tag, and then
                            // the state returns to dTag_None, so whitespace text between tags
                            // falls into no case. An element with no text keeps its state, and the
                            // next text event is stored in its field. Text under a field tag with
                            // no open item throws a NullPointerException, which the outer catch
                            // logs.
                            switch (mCurrentStatus) {
                                // BigTitle and Topic consume the text right after their start tag
                                // without storing it.
                                case TopicBigTitleAndTopicListParser.dTag_BigTitle:
                                    break;
                                case TopicBigTitleAndTopicListParser.dTag_TopicBigTitleID:
                                    try {
                                        // The same number goes to the category and to
                                        // mCurrentCateID, so every topic that ends after it, up to
                                        // the next ID, is tagged with it. For example, ID 3
                                        // followed by two Topics gives both a newsTypeID of 3.
                                        // Text that is not a plain integer, including one with
                                        // surrounding spaces, is logged and leaves both values
                                        // unchanged.
                                        mTmpCateData.no = Integer.parseInt(xpp.getText());
                                        mCurrentCateID = Integer.parseInt(xpp.getText());
                                    } catch (NumberFormatException e) {
                                        DebugLog.e(e.getMessage());
                                    }
                                    break;
                                case TopicBigTitleAndTopicListParser.dTag_TopicBigTitle:
                                    mTmpCateData.categoryName = xpp.getText();
                                    break;
                                case TopicBigTitleAndTopicListParser.dTag_Topic:
                                    break;
                                case TopicBigTitleAndTopicListParser.dTag_TopicID:
                                    try {
                                        mTmpData.topicID = Integer.parseInt(xpp.getText());
                                    } catch (NumberFormatException e) {
                                        DebugLog.e(e.getMessage());
                                    }
                                    break;
                                case TopicBigTitleAndTopicListParser.dTag_TopicTitle:
                                    mTmpData.topicTitle = xpp.getText();
                                    break;
                                case TopicBigTitleAndTopicListParser.dTag_TargetDate:
                                    mTmpData.targetDate = xpp.getText();
                                    break;
                                case TopicBigTitleAndTopicListParser.dTag_UpdateDate:
                                    mTmpData.updateDate = xpp.getText();
                                    break;
                                case TopicBigTitleAndTopicListParser.dTag_PublicDate:
                                    mTmpData.publicDate = xpp.getText();
                                    break;
                                case TopicBigTitleAndTopicListParser.dTag_TopicBody:
                                    mTmpData.topicBody = xpp.getText();
                                    break;
                                case TopicBigTitleAndTopicListParser.dTag_NewMarkFlag:
                                    try {
                                        // Only the number 1 sets true and any other integer sets
                                        // false. Non-numeric text keeps the item's existing value.
                                        mTmpData.isNew = Integer.parseInt(xpp.getText()) == 1 ? true : false;
                                    } catch (NumberFormatException e) {
                                        // 数値でなければ無視
                                    }
                                    break;
                                case TopicBigTitleAndTopicListParser.dTag_TopicURL:
                                    mTmpData.url = xpp.getText();
                                    break;
                            }
                            mCurrentStatus = TopicBigTitleAndTopicListParser.dTag_None;
                            break;
                        case XmlPullParser.END_TAG:
                            // The category list is created at the first BigTitle end, so a reply
                            // with no BigTitle passes null categories to the listener. The root
                            // end tag returns at once; without it the loop runs on to
                            // END_DOCUMENT.
                            if (xpp.getName().equals("BigTitle")) {
                                if (null == mCateTitles) {
                                    mCateTitles = new ArrayList<DatabaseObject.NewsCateData>();
                                }
                                mCateTitles.add(mTmpCateData);
                                mTmpCateData = null;
                            } else if (xpp.getName().equals("Topic")) {
                                if (null == mNewsDatas) {
                                    mNewsDatas = new ArrayList<DatabaseObject.NewsData>();
                                }
                                mTmpData.newsTypeID = mCurrentCateID;
                                mNewsDatas.add(mTmpData);
                                mTmpData = null;
                            } else if (xpp.getName().equals("getTopicBigTitleAndTopicList")) {
                                // 終わり
                                return;
                            }
                            break;
                    }
                    eventType = xpp.next();
                }
            } catch (Exception e) {
                // Any failure, in the XML or from a missing item, is logged. The items filed so
                // far are kept for the listener, and mHttpStatus is left as it was.
                DebugLog.e(e.getMessage());
            }
        } else {
            // Reached only when no parser was created, because xml is non-null here. Status 1 is
            // then reported even though a body was received.
            mHttpStatus = 1;
            DebugLog.e("nullってた - TopicBigTitleAndTopicListParser");
        }
    }

    /**
     * Called on the UI thread by onPostExecute, or on the caller's thread by getData when offline.
     * Either list may be null.
     */
    public interface BigTopicListListener {
        public abstract void onFinishParse(List<DatabaseObject.NewsCateData> resultCateData, List<DatabaseObject.NewsData> resultData, int mHttpStatus);
    }

    /**
     * Ignores its string argument and result. It works only through the outer class's static
     * fields.
     */
    public static class DownloadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // When the response is null the parse is skipped, and the listener gets whatever lists
            // the fields hold, which releaseData leaves null.
            String response = TopicBigTitleAndTopicListParser.requestPost();
            if (null != response) {
                TopicBigTitleAndTopicListParser.doTopicXMLPerse(response);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String result) {
            // A cancelled task never reaches this point. In that case the listener hears nothing,
            // and the lists from a finished parse stay until the next parse or releaseData.
            if (null != mListener) {
                mListener.onFinishParse(TopicBigTitleAndTopicListParser.mCateTitles, TopicBigTitleAndTopicListParser.mNewsDatas, TopicBigTitleAndTopicListParser.mHttpStatus);
            }
            TopicBigTitleAndTopicListParser.releaseData();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            cancel(true);
        }

    }
}
