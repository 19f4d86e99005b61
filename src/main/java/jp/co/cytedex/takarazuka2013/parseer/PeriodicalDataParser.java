/*
 * Fetches a list of periodicals by posting a form to a URL set at run time, then pull-parses the
 * XML reply into DatabaseObject.PeriodicalData records and passes the list with a status code to
 * one listener. setParam must supply the URL and root element name before getData starts the
 * stored DownloadTask. That task's doInBackground calls requestPost, and its onPostExecute calls
 * doXMLPerse on the main thread. All state is static: mHttpStatus carries the request outcome to
 * the callback, and mDatas and mTmpData gather records while parsing. releaseData cancels the task
 * and clears every field, including the values from setParam.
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

public class PeriodicalDataParser { 
	/**
	 * Tag codes only select where the next TEXT event is stored; dTag_GetPeriodicalList stands for
	 * whatever root name setParam gave.
	 */
	private static final int dTag_None 				= 0x0000;
	private static final int dTag_GetPeriodicalList 	= 0x0001;
	private static final int dTag_Periodical 			= 0x0002;
	private static final int dTag_YearMonth 			= 0x0003;
	private static final int dTag_Title 			= 0x0004;
	private static final int dTag_ZipURL			= 0x0005;
	private static final int dTag_PageBaseURL				= 0x0006;
	private static final int dTag_PageNames			= 0x0007;
	private static final int dTag_PageCount			= 0x0008;
	private static final int dTag_UpdateDate			= 0x0009;
	
    
    /**
     * Status passed to the callback: 2 before each request, 0 after a 200 reply, 1 on a 408 reply,
     * a connect timeout or a host-connect failure. The no-network case passes 1 directly without
     * touching this field.
     */
    private static int mHttpStatus = 0;
    
    private static String mUrlServer = "";
    
    private static int mCurrentStatus 		= dTag_None;
    /**
     * Records parsed since the last root start tag; handed to the listener at the root end tag,
     * then released and dropped.
     */
    private static List<DatabaseObject.PeriodicalData> mDatas = null;
    /**
     * Record being filled; created at each Periodical start tag, or by a field's TEXT event if
     * none exists yet.
     */
    private static DatabaseObject.PeriodicalData mTmpData = null;
    
    private static PeriodicalParserListener mListener = null;
    private static DownloadTask mDownloadTask = null;
    
    /**
     * Element whose start tag resets the list and whose end tag triggers the callback.
     */
    private static String mRootElementName = "";
    
    public interface PeriodicalParserListener{
    	/**
    	 * パース終了後に呼び出される
    	 * @param datas データリスト
    	 * @param httpStatus ステータス
    	 */
    	public void onFinishParse(List<DatabaseObject.PeriodicalData> datas, int httpStatus);
    }
    
    /**
     * Must be called before getData, and again after releaseData, which resets both values.
     */
    public static void setParam(String urlServer, String rootElementName) {
    	mUrlServer = urlServer;
    	mRootElementName = rootElementName;
    }
    
	public static void setDownloadTask(DownloadTask task) {
		if (mDownloadTask != null) {
			mDownloadTask.cancel(true);
			mDownloadTask = null;
		}
		mDownloadTask = task;
	}

    /**
     * Reuses the stored task and creates one only when none is stored.
     */
    public static void getData(Context context, PeriodicalParserListener listener) {
    	mListener = listener;
    	
    	if (!UtilConnect.isConnectable(context)) {
    		if (mListener != null)
    			mListener .onFinishParse(null, 1);
    		return;
    	}
    	
    	if (mDownloadTask == null)
    		mDownloadTask = new DownloadTask();
    	mDownloadTask.execute("");
    }
    
    /**
     * Cancelling keeps onPostExecute from running, so no callback follows; the parse fields are
     * cleared so the next parse starts from an empty state.
     */
    public static void releaseData() {
    	if (mDownloadTask != null) {
			mDownloadTask.cancel(true);
			mDownloadTask = null;
		}
    	
    	mCurrentStatus 		= dTag_None;
    	mListener = null;
    	mDatas = null;
    	mTmpData = null;
    	
    	mRootElementName = "";
    	mUrlServer = "";
    }
    
    public static class DownloadTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return requestPost();
		}
		@Override
		protected void onPostExecute(String result) {
			// Receives null when the request failed; doXMLPerse turns that into a callback with a
			// null list.
			doXMLPerse(result);
		}
    }
    
	private static String requestPost() {
		String body = "";
		
		URI uri = null;
		try {
			uri = new URI(mUrlServer);
		} catch (URISyntaxException e) {
			DebugLog.e(e.getMessage());
			body = e.toString();
		}
		
		HttpPost postMethod = new HttpPost(uri);

		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        // Only the OS, version and premium fields are sent; the endpoint comes entirely from
        // mUrlServer.
        postParams.add(new BasicNameValuePair("intOS",String.format("%d", WebAPIManager.getInstance().getOS())));
        postParams.add(new BasicNameValuePair("strVersion", WebAPIManager.getInstance().getVersion()));
        postParams.add(new BasicNameValuePair("intPremium",String.format("%d", WebAPIManager.getInstance().getPremium())));
        
		try{
			postMethod.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			DebugLog.e(e.getMessage());
		}
		postParams.clear();

		DefaultHttpClient httpClient = new DefaultHttpClient();
		//タイムアウト設定
		final HttpParams httpParams = 	httpClient.getParams();
		// Waits 3000 ms to connect and 10000 ms for data; only a connect timeout maps to status 1
		// below.
		HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);
		
		try {
	        // Preset to 2 so a 404, a read timeout or any other unmatched outcome reports 2.
	        mHttpStatus = 2;
			body = httpClient.execute(postMethod, new ResponseHandler<String>(){
				@Override
				public String handleResponse(HttpResponse responseBody) throws IOException{
					String body= null;
					
					switch (responseBody.getStatusLine().getStatusCode()) {
					case 200:
						byte[] bytBody = EntityUtils.toByteArray(responseBody.getEntity());
						//要約：先頭３バイトのBOM文字をカットしてStringに変換します
						byte[] strArr = new byte[bytBody.length - 3];
						for(int i =3, j = 0; i < bytBody.length; i++, j++){
							strArr[j] = bytBody[i];
						}		
						body = new String(strArr,"UTF-8");
						mHttpStatus = 0;
						break;
						
					case 404:
						break;
					case 408:
						mHttpStatus = 1;
						break;
						
					default:
						break;
					}
					
					return body;
				}
			});
		}catch (IOException ioe){
			DebugLog.e(ioe.getMessage());
			if ((ioe instanceof ConnectTimeoutException) ||
		            (ioe instanceof HttpHostConnectException)) {
				mHttpStatus = 1;
			}
			
			body = null;
		}finally{
			// Shutting down in finally releases the connection whether the request returned or
			// threw.
			httpClient.getConnectionManager().shutdown();
		}	
		return body;
	}
	  
	/**
	 * XMLパース
	 * @param xmlStr XMLストリーム
	 */
	private static void doXMLPerse(String xmlStr){
		XmlPullParser xmlPullParser = Xml.newPullParser();
		// A null body skips parsing and reaches the else branch, which still reports through
		// callOnFinishParse.
		if (xmlPullParser != null && xmlStr != null) {
			try{
		        xmlPullParser.setInput(new StringReader(xmlStr));
		    }catch(XmlPullParserException e){
		    	DebugLog.e(e.getMessage());
		    	
		    	callOnFinishParse(null);	
		    	return;
		    }
		    
			try{
		        // A recognised start tag sets mCurrentStatus and every TEXT event resets it, so
		        // only the first text chunk after a field tag is stored and whitespace between
		        // elements is ignored.
		        int eventType = xmlPullParser.getEventType();
		        while (eventType != XmlPullParser.END_DOCUMENT) {
		            switch (eventType) {
		            case XmlPullParser.START_DOCUMENT:
		                // DO Nothing
		                break;

		            case XmlPullParser.START_TAG:
		                if (xmlPullParser.getName().equals(mRootElementName)) {
		                    mCurrentStatus = dTag_GetPeriodicalList;
		                    // Releases records left by a parse that never reached its root end tag
		                    // before a new list is started.
		                    if (mDatas != null) {
		                    	for (DatabaseObject.PeriodicalData data : mDatas) {
									if (data != null)
										data.releaseData();
								}
		                    	mDatas.clear();
		                    	mDatas = null;
		                    }
		                    mDatas = new ArrayList<DatabaseObject.PeriodicalData>();
		                } else if (xmlPullParser.getName().equals("Periodical")) {
		                	mCurrentStatus = dTag_Periodical;
		                	mTmpData = new DatabaseObject.PeriodicalData();
		                }else if (xmlPullParser.getName().equals("YearMonth")) {
		                	mCurrentStatus = dTag_YearMonth;
		                }else if (xmlPullParser.getName().equals("Title")) {
		                	mCurrentStatus = dTag_Title;
		                }else if (xmlPullParser.getName().equals("ZipURL")) {
		                	mCurrentStatus = dTag_ZipURL;
		                }else if (xmlPullParser.getName().equals("PageBaseURL")) {
		                	mCurrentStatus = dTag_PageBaseURL;
		                }else if (xmlPullParser.getName().equals("PageNames")) {
		                	mCurrentStatus = dTag_PageNames;
		                }else if (xmlPullParser.getName().equals("PageCount")) {
		                	mCurrentStatus = dTag_PageCount;
		                }else if (xmlPullParser.getName().equals("UpdateDate")) {
		                	mCurrentStatus = dTag_UpdateDate;
		                }
		            		break;

		            case XmlPullParser.END_TAG:
		                if (xmlPullParser.getName().equals(mRootElementName)) {
		                    // The listener receives the live list, whose records are released and
		                    // cleared right after onFinishParse returns, so it must copy anything
		                    // it keeps. Parsing then runs on to END_DOCUMENT, and a reply without
		                    // the root end tag gets no callback.
		                    callOnFinishParse(mDatas);

 		                    if (mDatas != null) {
		                    	for (DatabaseObject.PeriodicalData data : mDatas) {
									if (data != null)
										data.releaseData();
								}
		                    	mDatas.clear();
		                    	mDatas = null;
		                    }
		                    mTmpData = null;
		                } else if (xmlPullParser.getName().equals("Periodical")) {
		                	// A Periodical closed before any root start tag still gets a list to
		                	// join, but only the root end tag sends that list to the listener.
		                	if (mDatas == null) {
		                		mDatas = new ArrayList<DatabaseObject.PeriodicalData>();
		                	}
		                	// mTmpData stays set here; the next Periodical start tag replaces it
		                	// with a fresh record.
		                	mDatas.add(mTmpData);
		                }
		                break;

		            case XmlPullParser.TEXT:
		        		switch(mCurrentStatus){
			        		case dTag_YearMonth:
			        			// Text for a field outside any Periodical element creates a record
			        			// to hold it; that record joins the list only at a Periodical end
			        			// tag.
			        			if (mTmpData == null) {
			                		mTmpData = new DatabaseObject.PeriodicalData();
			                	}
			        			try {
			        				// Unparsable numbers here and in PageCount are logged and
			        				// leave the field at its previous value.
			        				mTmpData.yearMonth = Integer.parseInt(xmlPullParser.getText());
								} catch (NumberFormatException e) {
									DebugLog.e(e.getMessage());
								}
			        			break;

			        		case dTag_Title:
			        			if (mTmpData == null) {
			                		mTmpData = new DatabaseObject.PeriodicalData();
			                	}
			        			mTmpData.title = xmlPullParser.getText();
			    				break;
			    				
			        		case dTag_ZipURL:
			        			if (mTmpData == null) {
			                		mTmpData = new DatabaseObject.PeriodicalData();
			                	}
			        			mTmpData.zipURL = xmlPullParser.getText();
			    				break;
			    				
			        		case dTag_PageBaseURL:
			        			if (mTmpData == null) {
			                		mTmpData = new DatabaseObject.PeriodicalData();
			                	}
			        			mTmpData.pageBaseURL = xmlPullParser.getText();
			    				break;
			    				
			        		case dTag_PageNames:
			        			if (mTmpData == null) {
			                		mTmpData = new DatabaseObject.PeriodicalData();
			                	}
			        			mTmpData.pageNames = xmlPullParser.getText();
			    				break;
			    				
			        		case dTag_PageCount:
			        			if (mTmpData == null) {
			                		mTmpData = new DatabaseObject.PeriodicalData();
			                	}
			        			try {
			        				mTmpData.pageCount = Integer.parseInt(xmlPullParser.getText());
								} catch (NumberFormatException e) {
									DebugLog.e(e.getMessage());
								}
			    				break;
			    				
			        		case dTag_UpdateDate:
			        			if (mTmpData == null) {
			                		mTmpData = new DatabaseObject.PeriodicalData();
			                	}
			        			mTmpData.updateDate = xmlPullParser.getText();
			    				break;
			    				
							default:
								break;
						}
		        		mCurrentStatus = dTag_None;
		                break;

		            default:
		                break;
		            }
		           
		            eventType = xmlPullParser.next();
		        }
			}
		    catch(Exception e){
		    	// Any error while parsing reports a null list and discards what was gathered;
		    	// mDatas is left for the next root start tag or releaseData to release.
		    	DebugLog.e(e.getMessage());
				callOnFinishParse(null);
		    }
		}else{
			// Keeps a missing body from being reported with status 0.
			if (mHttpStatus == 0) {
				mHttpStatus = 1;
			}
			DebugLog.e("nullってた - PeriodicalDataParser");
			callOnFinishParse(null);
		}
	}
	
	/**
	 * Each callback passes the current mHttpStatus; datas is null on every failure path, and only
	 * the root end tag passes the parsed list.
	 */
	private static void callOnFinishParse(List<DatabaseObject.PeriodicalData> datas) {
		// コールバック
		if (mListener != null) {
			DebugLog.i("callOnFinishParse");
			mListener.onFinishParse(datas, mHttpStatus);
		}
	}
}
