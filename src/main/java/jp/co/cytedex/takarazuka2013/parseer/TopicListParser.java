/*
 * Fetches a flat topic list from a web service with a form POST and parses the XML reply into
 * NewsData items for a listener. getData checks connectivity and runs a DownloadTask whose
 * background step only makes the request. The reply reaches doTopicXMLPerse through onPostExecute,
 * so parsing and every listener call after the request happen on the UI thread. State is held in
 * static fields shared by every caller, and nothing in this class releases it after a run. The
 * list given to the listener stays live until the next parse or releaseData frees it.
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
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TopicListParser {
    /**
     * The parser reports success at the end tag named after this endpoint's last path segment.
     */
    private static final String dURL_Server = "http://api.example:18080/Service.asmx/getTopicList";

    /**
     * Kept after the task finishes. getData executes it again unless releaseData or
     * setDownloadTask has replaced it first, and an AsyncTask can execute only once.
     */
    private static DownloadTask mDownloadTask;
    /**
     * Names the element that the next text event belongs to. Each recognised start tag sets it,
     * and it goes back to dTag_None after one text event.
     */
    private static int mCurrentStatus;
    private static List<DatabaseObject.NewsData> mNewsDatas;
    /**
     * Holds the topic being filled between its Topic start and end tags.
     */
    private static DatabaseObject.NewsData mTmpData;
    private static TopicListListener mListener;

    /**
     * One parse state per recognised element name; only their distinctness matters.
     */
    private static final int dTag_None = 0;
    private static final int dTag_Topic = 1;
    private static final int dTag_TopicID = 2;
    private static final int dTag_TopicTitle = 3;
    private static final int dTag_TargetDate = 4;
    private static final int dTag_UpdateDate = 5;
    private static final int dTag_PublicDate = 6;
    private static final int dTag_TopicBody = 7;

    /**
     * Cancels any current task before storing the given one. The given task must not have been
     * executed yet, because getData calls execute on it.
     */
    public static void setDownloadTask(DownloadTask task) {
        if (null != mDownloadTask) {
            mDownloadTask.cancel(true);
            mDownloadTask = null;
        }
        mDownloadTask = task;
    }

    /**
     * When offline, the listener gets null at once on the caller's thread. Every later path gives
     * it a non-null list, because doTopicXMLPerse creates the list before any callback.
     */
    public static void getData(Context context, TopicListListener listener) {
        mListener = listener;

        if (!UtilConnect.isConnectable(context)) {
            if (null != mListener) {
                mListener.onFinishParse(null);
            }
            return;
        }
        if (null == mDownloadTask) {
            mDownloadTask = new DownloadTask();
        }
        mDownloadTask.execute("");
    }

    /**
     * Cancels and drops the task, frees the list the listener last received and any half-built
     * topic, and clears the listener so that a run still in flight reports to no one. It is not
     * synchronized and this class never calls it, so the caller decides when the delivered list
     * may be freed.
     */
    public static void releaseData() {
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
        mListener = null;
    }

    /**
     * Returns the UTF-8 body of a 200 reply, or null otherwise. No timeouts are set, so the client
     * defaults apply. Error paths return null and leave notifying the listener to doTopicXMLPerse.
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
        // Sends the same four form fields as the category request, with intExclude fixed at 1.
        params.add(new BasicNameValuePair("intExclude", "1"));
        params.add(new BasicNameValuePair("intOS", String.format("%d", WebAPIManager.getInstance().getOS())));
        params.add(new BasicNameValuePair("strVersion", WebAPIManager.getInstance().getVersion()));
        params.add(new BasicNameValuePair("intPremium", String.format("%d",WebAPIManager.getInstance().getPremium())));

        try {
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            DebugLog.e(e.getMessage());
        }
        params.clear();

        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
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
                            // For example, a 5-byte body keeps only bytes 3 and 4.
                            byte[] subByte = new byte[allByte.length - 3];

                            int ii = 0;
                            for (int i = 3; i < allByte.length; i++) {
                                subByte[ii] = allByte[i];
                                ii++;
                            }

                            responseBody = new String(subByte, HTTP.UTF_8);

                            break;
                        // Any non-200 status returns null. onPostExecute then passes that null on
                        // to doTopicXMLPerse, which notifies the listener on the UI thread.
                        case HttpStatus.SC_NOT_FOUND:
                            return null;
                        default:
                            return null;
                    }
                    return responseBody;
                }
            };
            responseBody = httpClient.execute(post, responseHandler);

        } catch (IOException e) {
            DebugLog.e(e.getMessage());
            // The null replaces the starting empty string, so onPostExecute hands the parser null
            // rather than an empty document.
            responseBody = null;
        } finally {
            // Each call builds its own client, so the manager is shut down on every path.
            httpClient.getConnectionManager().shutdown();
        }
        return responseBody;
    }

    /**
     * Runs on the UI thread from onPostExecute. It frees the previous list, starts a new empty one
     * and parses with a state machine: a start tag picks a state, the next text event fills that
     * field of the open topic, and each Topic end tag files the topic. The listener is called on
     * null input, on a setInput failure, at the getTopicList end tag and after any exception. A
     * reply that has neither that end tag nor an error ends without a callback.
     */
    private static void doTopicXMLPerse(String xml) {
        if (null != mNewsDatas) {
            for (DatabaseObject.NewsData data : mNewsDatas) {
                data.releaseData();
            }
            mNewsDatas.clear();
            mNewsDatas = null;
        }
        mNewsDatas = new ArrayList<DatabaseObject.NewsData>();
        if (null == xml) {
            if (null != mListener) {
                mListener.onFinishParse(mNewsDatas);
            }
            return;
        }
        XmlPullParser xpp = Xml.newPullParser();
        // xml is known to be non-null here, so only the parser check matters.
        if (null != xpp && null != xml) {
            try {
                xpp.setInput(new StringReader(xml));
            } catch (XmlPullParserException e) {
                DebugLog.e(e.getMessage());
                if (null != mListener) {
                    mListener.onFinishParse(mNewsDatas);
                }
                return;
            }
            try {
                int eventType = xpp.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            if (xpp.getName().equals("Topic")) {
                                mCurrentStatus = TopicListParser.dTag_Topic;
                                DatabaseObject db = new DatabaseObject();
                                mTmpData = db.new NewsData();
                            } else if (xpp.getName().equals("TopicID")) {
                                mCurrentStatus = TopicListParser.dTag_TopicID;
                            } else if (xpp.getName().equals("TopicTitle")) {
                                mCurrentStatus = TopicListParser.dTag_TopicTitle;
                            } else if (xpp.getName().equals("TargetDate")) {
                                mCurrentStatus = TopicListParser.dTag_TargetDate;
                            } else if (xpp.getName().equals("UpdateDate")) {
                                mCurrentStatus = TopicListParser.dTag_UpdateDate;
                            } else if (xpp.getName().equals("PublicDate")) {
                                mCurrentStatus = TopicListParser.dTag_PublicDate;
                            } else if (xpp.getName().equals("TopicBody")) {
                                mCurrentStatus = TopicListParser.dTag_TopicBody;
                            }
                            break;
                        case XmlPullParser.TEXT:
                            // A text event fills the field picked by the last start tag, and then
                            // the state returns to dTag_None, so whitespace text between tags is
                            // discarded. An element with no text keeps its state, and the next
                            // text event lands in its field.
                            switch (mCurrentStatus) {
                                case TopicListParser.dTag_Topic:
                                    break;
                                case TopicListParser.dTag_TopicID:
                                    try{
                                        // Text that is not a plain integer, including text with
                                        // spaces, is logged and leaves topicID unchanged.
                                        mTmpData.topicID = Integer.parseInt(xpp.getText());
                                    }catch(NumberFormatException e){
                                        DebugLog.e(e.getMessage());
                                    }
                                    break;
                                case TopicListParser.dTag_TopicTitle:
                                    mTmpData.topicTitle = xpp.getText();
                                    break;
                                case TopicListParser.dTag_TargetDate:
                                    mTmpData.targetDate = xpp.getText();
                                    break;
                                case TopicListParser.dTag_UpdateDate:
                                    mTmpData.updateDate = xpp.getText();
                                    break;
                                case TopicListParser.dTag_PublicDate:
                                    mTmpData.publicDate = xpp.getText();
                                    break;
                                case TopicListParser.dTag_TopicBody:
                                    mTmpData.topicBody = xpp.getText();
                                    break;
                            }
                            mCurrentStatus = TopicListParser.dTag_None;
                            break;
                        case XmlPullParser.END_TAG:
                            // Topics are filed at their end tag. Text under a field tag outside
                            // any Topic hits a null mTmpData and ends the parse in the catch
                            // below.
                            if (xpp.getName().equals("Topic")) {
                                if (null == mNewsDatas) {
                                    mNewsDatas = new ArrayList<DatabaseObject.NewsData>();
                                }
                                mNewsDatas.add(mTmpData);
                                mTmpData = null;
                            } else if (xpp.getName().equals("getTopicList")) {
                                // 終わり
                                if (null != mListener) {
                                    // The loop does not stop here; it carries on to END_DOCUMENT.
                                    mListener.onFinishParse(mNewsDatas);
                                }
                            }
                            break;
                    }
                    eventType = xpp.next();
                }
            } catch (Exception e) {
                // Topics filed before the failure stay in the list that is passed on.
                DebugLog.e(e.getMessage());
                if (null != mListener) {
                    mListener.onFinishParse(mNewsDatas);
                }
            }
        } else {
            // Reached only when no parser was created.
            DebugLog.e("nullってた - TopicListParser");
            if(null != mListener) {
                mListener.onFinishParse(mNewsDatas);
            }
        }
    }

    /**
     * Called on the UI thread from doTopicXMLPerse, or with null on the caller's thread when
     * offline. The list is the live static one, which the next parse or releaseData releases and
     * clears, so a listener should copy what it keeps.
     */
    public interface TopicListListener {
        public abstract void onFinishParse(List<DatabaseObject.NewsData> result);
    }

    /**
     * Only the request runs off the UI thread. The reply string is returned and parsed in
     * onPostExecute.
     */
    public static class DownloadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return TopicListParser.requestPost();
        }

        @Override
        protected void onPostExecute(final String result) {
            // A cancelled task skips onPostExecute, so no parse or callback follows a cancel.
            TopicListParser.doTopicXMLPerse(result);
        }
    }
}
