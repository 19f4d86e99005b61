/*
 * Fetches the cover list from the web service and turns its XML into CoverData items, keeping all
 * state in static fields shared by every caller. getData checks connectivity and then runs a
 * DownloadTask. The task's background step posts the form in requestPost and feeds the reply to
 * doXMLPerse, which fills mDatas. onPostExecute, on the main thread, hands mDatas and mHttpStatus
 * to the listener and then frees the list. releaseData cancels a running task and drops the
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
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import jp.co.cytedex.takarazuka2013.database.DataManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.CoverData;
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

public class CoverDataParser {
	
	/**
	 * Receives the parsed list and a status code: 0 after a 200 reply, 1 with no network, a 408
	 * reply or a connect failure, otherwise 2. The list may be null, and it is cleared right after
	 * the call returns.
	 */
	public interface CoverParserListener{
		public void onFinishParse(List<CoverData> pCoverData, int pParseStat);
	}
	
	/**
	 * Filled by doXMLPerse on the worker thread, then read and emptied by onPostExecute on the
	 * main thread.
	 */
	private static List<CoverData> mDatas;
	/**
	 * Item being built between a Cover start tag and its end tag; the end tag adds this same
	 * object to mDatas.
	 */
	private static CoverData mTmpData;
	/**
	 * Holds the dTag_ value of the child element opened last. The next TEXT event writes into the
	 * matching field and resets this to dTag_None, so whitespace between tags is not stored.
	 */
	private static int mCurrentStatus;
	/**
	 * Set from the third attribute, index 2, of the getCoverList element by doCheckXMLPerse, and
	 * cleared by releaseData.
	 */
	private static String mUpdateDate;
	
	
	/**
	 * requestPost sets this to 2 before sending, then to 0 on a 200 reply or to 1 on a 408 reply
	 * or a connect failure.
	 */
	private static int mHttpStatus;
	
	/**
	 * Held here so setDownloadTask and releaseData can cancel it.
	 */
	private static DownloadTask mDownloadTask;
	
	private static CoverParserListener mListener;
	
	private final static int dTag_None = 0;
	private final static int dTag_getCoverList = 1;
	private final static int dTag_Cover = 2;
	private final static int dTag_CoverID = 3;
	private final static int dTag_TeamID = 4;
	private final static int dTag_DispNo = 5;
	private final static int dTag_FileName = 6;
	private final static int dTag_Type = 7;
	private final static int dTag_DispStartDate = 8;
	private final static int dTag_DispEndDate = 9;
	private final static int dTag_ReDispFlg = 10;
	private final static int dTag_UpdateDate = 11;
	
	private final static String dURL_Server = "http://api.example:18080/Service.asmx/getCoverList";

	/**
	 * Cancels any earlier task, with interrupt, before storing the new one. A cancelled AsyncTask
	 * does not reach onPostExecute, so only the new task reports.
	 */
	public static void setDownloadTask(DownloadTask tDownLoadTask){
		if(mDownloadTask != null){
			mDownloadTask.cancel(true);
			mDownloadTask = null;
		}
		
		mDownloadTask = tDownLoadTask;
	}
	
	/**
	 * The listener is stored before the check so the offline case can reach it. Without a
	 * connection it reports null and status 1 and starts no task.
	 */
	public static void getData(Context tContext, CoverParserListener tListener){
		mListener = tListener;
		
		if (!UtilConnect.isConnectable(tContext)) {
			if(mListener != null){
				mListener.onFinishParse(null, 1);
			}
			return;
		}
		
		// A task given earlier through setDownloadTask is used as it is; otherwise a new one is
		// made.
		if(mDownloadTask == null){
			mDownloadTask = new DownloadTask();
		}
		
		mDownloadTask.execute("");
	}
		
	/**
	 * After the cancel, onPostExecute does not run, and clearing mListener means no result is
	 * delivered.
	 */
	public static void releaseData(){
		mUpdateDate = null;
		
		if(mDownloadTask != null){
			mDownloadTask.cancel((true));
			mDownloadTask = null;
		}
		
		mListener = null;
	}

	/**
	 * Posts the OS, version and premium values from WebAPIManager as a UTF-8 form. It returns the
	 * decoded body on a 200 reply, null on any other status, and the text set before the call
	 * (normally "") when execute throws an IOException.
	 */
	private static String requestPost(boolean tRelease) {
		HttpPost httpPost;
		URI uri = null;
		String response_text = "";
		try {
			uri = new URI(dURL_Server);
		} catch (URISyntaxException e) {
			DebugLog.e(e.getMessage());
			response_text = e.toString();
		}
		
		httpPost = new HttpPost(uri);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("intOS", String.format("%d", WebAPIManager.getInstance().getOS())));
		nvps.add(new BasicNameValuePair("strVersion", WebAPIManager.getInstance().getVersion()));
		nvps.add(new BasicNameValuePair("intPremium", String.format("%d", WebAPIManager.getInstance().getPremium())));
		
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e1) {
			DebugLog.e(e1.getMessage());
		}
		nvps.clear();
		
		DefaultHttpClient httpClient = new DefaultHttpClient();
		final HttpParams params = httpClient.getParams();
		// Allows 3 s to connect and 10 s to wait for data; a connect timeout lands in the
		// IOException branch with status 1.
		HttpConnectionParams.setConnectionTimeout(params, 3000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		
		try {
			// Stays 2 for failures not matched below, such as a reply other than 200 or 408.
			mHttpStatus = 2;
			response_text = httpClient.execute(httpPost, new ResponseHandler<String>() {  
				
	            @Override  
	            public String handleResponse(HttpResponse response) throws IOException {  
	            	int status = response.getStatusLine().getStatusCode();
	            	switch(status){
	            	case HttpStatus.SC_OK:
	            		// skip the first 3 bytes (byte order mark) of the body
	            		byte[] byteVal = EntityUtils.toByteArray(response.getEntity());
		                byte[] byteVal2;
		                // For a 10-byte body the copy is 7 bytes: bytes 3 to 9 move to 0 to 6. The
		                // first three are dropped without being checked.
		                byteVal2 = new byte[byteVal.length - 3];
		                int i2 = 0;
		                for (int i = 3; i < byteVal.length; i++) {
		                    byteVal2[i2] = byteVal[i];
		                    i2++;
		                }
		                String strData = new String(byteVal2, "UTF-8");
		                mHttpStatus = 0;
		                return strData;
	            	case HttpStatus.SC_REQUEST_TIMEOUT:
	            		mHttpStatus = 1;
		                return null;
	            	}
	            	return null; 
	            }  
	        });
		} catch (IOException e) {
			DebugLog.e(e.getMessage());
			if(e instanceof ConnectTimeoutException || e instanceof HttpHostConnectException){
				mHttpStatus = 1;
			}
		} finally {
			// Runs whether the request worked or threw, freeing this per-call client's
			// connections.
			httpClient.getConnectionManager().shutdown();
		}
		return response_text;
	}
	
	/**
	 * Looks only for the getCoverList start tag and saves its third attribute as mUpdateDate. At
	 * the matching end tag it forces eventType to END_DOCUMENT, so the rest of the input is never
	 * read.
	 */
	private static void doCheckXMLPerse(String pXMLdata){
		XmlPullParser serializer = Xml.newPullParser();
		
		if(serializer == null || pXMLdata == null){
			DebugLog.e("null\u3063\u3066\u305f");
			return;
		}
		
		try {
			serializer.setInput(new StringReader(pXMLdata));
		} catch (XmlPullParserException e) {
			DebugLog.e(e.getMessage());
			return;
		}
		
		try{
	        int eventType = serializer.getEventType();
	        while (eventType != XmlPullParser.END_DOCUMENT) {
	        	switch (eventType) {
	        	case XmlPullParser.START_TAG:
	        		if (serializer.getName().equals("getCoverList")) {
	        			mUpdateDate = serializer.getAttributeValue(2);
	        		}
	        		break;
	        	case XmlPullParser.END_TAG:
	        		if (serializer.getName().equals("getCoverList")) {
	        			eventType = XmlPullParser.END_DOCUMENT;
	        			continue;
	        		}
	        		break;
	        	}
	        	eventType = serializer.next();
	        }
		} catch(Exception e){
            DebugLog.e(e.getMessage());
        }
	}
	
	/**
	 * A start tag picks a field through mCurrentStatus, the next text event fills that field on
	 * mTmpData, and a Cover end tag appends the item. Integer fields that fail Integer.parseInt
	 * are logged and left as the CoverData had them. Parsing ends at the getCoverList end tag or
	 * at the first exception, and items added so far stay in mDatas.
	 */
	private static void doXMLPerse(String pXMLdata){
		XmlPullParser serializer = Xml.newPullParser();
		
		if(serializer == null || pXMLdata == null){
			mHttpStatus = 1;
			DebugLog.e("null\u3063\u3066\u305f - CoverDataParser");
			return;
		}
		
		
		try {
			serializer.setInput(new StringReader(pXMLdata));
		} catch (XmlPullParserException e) {
			DebugLog.e(e.getMessage());
			return;
		}
		
		try{
	        int eventType = serializer.getEventType();
	        while (eventType != XmlPullParser.END_DOCUMENT) {
	            String name = null;
	            switch (eventType) {
	            case XmlPullParser.TEXT:
	                switch (mCurrentStatus) {
	                case dTag_CoverID:
	                	// Creates an item when field text arrives before any Cover start tag, so
	                	// the field is not written to null.
	                	if (mTmpData == null){
	                		mTmpData = new CoverData();
	                	}
	                	try{
	                		mTmpData.coverID = Integer.parseInt(serializer.getText());
	                	} catch (NumberFormatException e) {
	                		DebugLog.e(e.getMessage());
	                	}
	                	break;
	                case dTag_TeamID:
	                	if (mTmpData == null){
	                		mTmpData = new CoverData();
	                	}
	                	try {
		                	mTmpData.teamID = Integer.parseInt(serializer.getText());
	                	} catch (NumberFormatException e) {
	                		DebugLog.e(e.getMessage());
	                	}
	                	break;
	                case dTag_DispNo:
	                	if (mTmpData == null){
	                		mTmpData = new CoverData();
	                	}
	                	try{
	                		mTmpData.dispNo = Integer.parseInt(serializer.getText());
	                	} catch (NumberFormatException e) {
	                		DebugLog.e(e.getMessage());
	                	}
	                	break;
	                case dTag_FileName:
	                	if (mTmpData == null){
	                		mTmpData = new CoverData();
	                	}
	                	mTmpData.fileName = serializer.getText();
	                	break;
	                case dTag_Type:
	                	if (mTmpData == null){
	                		mTmpData = new CoverData();
	                	}
	                	try {
	                		mTmpData.type = Integer.parseInt(serializer.getText());
	                	} catch (NumberFormatException e) {
	                		DebugLog.e(e.getMessage());
	                	}
	                	break;
	                case dTag_DispStartDate:
	                	if (mTmpData == null){
	                		mTmpData = new CoverData();
	                	}
	                	mTmpData.setDispStartDate(serializer.getText());
	                	break;
	                case dTag_DispEndDate:
	                	if (mTmpData == null){
	                		mTmpData = new CoverData();
	                	}
	                	mTmpData.setDispEndDate(serializer.getText());
	                	break;
	                case dTag_ReDispFlg:
	                	if (mTmpData == null){
	                		mTmpData = new CoverData();
	                	}
	                	try{
	                		mTmpData.reDispFlg = Integer.parseInt(serializer.getText());
	                	} catch (NumberFormatException e) {
	                		DebugLog.e(e.getMessage());
	                	}
	                	break;
	                case dTag_UpdateDate:
	                	if (mTmpData == null){
	                		mTmpData = new CoverData();
	                	}
	                	// UpdateDate text goes to DataManager, not onto the item.
	                	DataManager.sharedInstance().mCoverUpdateDate = serializer.getText();
	                	break;
	                default:
	                	break;
	                }
	                // Reset after every text event, including whitespace, so only the first text
	                // event after a start tag is stored.
	                mCurrentStatus = dTag_None;
	                break;
	            case XmlPullParser.START_TAG:
	                name = serializer.getName();
	                if (name.equals("getCoverList")) {
	                	mCurrentStatus = dTag_getCoverList;
	                	// A new getCoverList start tag frees the items of any earlier list before
	                	// an empty one is made.
	                	if(mDatas != null){
                		for(CoverData tmpData : mDatas){
                			if(tmpData != null){
                				tmpData.releaseData();
                			}
                		}
                		mDatas.clear();
                		mDatas = null;
                	}
                	mDatas = new ArrayList<CoverData>();
	                } else if (name.equals("Cover")) {
	                	mCurrentStatus = dTag_Cover;
	                	mTmpData = new CoverData();
	                } else if (name.equals("CoverID")) {
	                	mCurrentStatus = dTag_CoverID;	                	
	                } else if (name.equals("TeamID")) {
	                	mCurrentStatus = dTag_TeamID;
	                } else if (name.equals("DispNo")) {
	                	mCurrentStatus = dTag_DispNo;
	                } else if (name.equals("FileName")) {
	                	mCurrentStatus = dTag_FileName;
	                } else if (name.equals("Type")) {
	                	mCurrentStatus = dTag_Type;
	                } else if (name.equals("DispStartDate")) {
	                	mCurrentStatus = dTag_DispStartDate;
	                }else if (name.equals("DispEndDate")) {
	                	mCurrentStatus = dTag_DispEndDate;
	                }else if (name.equals("ReDispFlg")) {
	                	mCurrentStatus = dTag_ReDispFlg;
	                }else if (name.equals("UpdateDate")) {
	                	mCurrentStatus = dTag_UpdateDate;
	                } else if (name.equals("DispStartDate")) {
	                	mCurrentStatus = dTag_DispStartDate;
	                } else if (name.equals("DispStartDate")) {
	                	mCurrentStatus = dTag_DispStartDate;
	                }
	                break;
	            case XmlPullParser.END_TAG:
	                name = serializer.getName();
	                if(name.equals("Cover")) {
	                	if(mDatas == null){
	                		mDatas = new ArrayList<CoverData>();
	                	}
	                	// Appends the mTmpData object itself; the next Cover start tag makes a new
	                	// one, so items are not shared.
	                	mDatas.add(mTmpData);
	                } else if(name.equals("getCoverList")) {
	                	// Returning here ignores anything after the list element.
	                	return;
	                }
	                break;
	            }
	            eventType = serializer.next();
	        }
		} catch(Exception e){
            DebugLog.e(e.getMessage());
        }
	}
	
	
	// Parse Task
		
	public static class DownloadTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... params) {
			// A null reply, from any status other than 200, skips parsing and leaves mDatas as it
			// was for the listener.
			String responseXml = requestPost(false);
			if(responseXml != null){
				doXMLPerse(responseXml);
			}
        	
        	return null;
		}

		@Override
        protected void onPostExecute(String result) {
			// The listener sees the list before it is emptied below, so it must copy any data it
			// keeps.
			if(mListener != null){
				mListener.onFinishParse(mDatas, mHttpStatus);
			}
        	// Calls releaseData on each item and drops the list, so the next run starts from null.
        	if(mDatas != null){
        		for(CoverData tmpData : mDatas){
        			if(tmpData != null){
        				tmpData.releaseData();
        			}
        		}
        		mDatas.clear();
        		mDatas = null;
        	}
        	
        	// Clears the last built item so the next run does not start from it.
        	mTmpData = null;
        }
		
	}
}
