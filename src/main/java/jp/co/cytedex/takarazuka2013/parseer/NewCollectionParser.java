/*
 * Posts a form request for the new collection on a background AsyncTask, then on the main thread
 * pull-parses the XML reply for a card or cover ID and a team ID, and hands them with a status
 * code to one listener. getData records the listener, category and team, then starts the stored
 * DownloadTask or a new one. In that task, requestPost runs in doInBackground and sets
 * mHttpStatus, and doXMLPerse runs from onPostExecute and reads it. All state is static, so a
 * later getData call replaces the listener of an earlier one. releaseData cancels the task and
 * drops the listener.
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

import jp.co.cytedex.takarazuka2013.database.DatabaseManager;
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

public class NewCollectionParser { 
	/**
	 * Values for the category argument of getData: dGetCover sends the stored cover IDs, and any
	 * other value sends the team ID instead.
	 */
	public static final int dGetCover = 0;
	public static final int dGetCard = 1;
	
	/**
	 * Tag codes double as indexes into dTagNames, so each constant must equal the position of its
	 * name in that array; only getNewCollection, CoverID, CardID and TeamID are matched while
	 * parsing.
	 */
	private static final int dTag_None 				= 0x0000;
	private static final int dTag_getNewCollection 	= 0x0001;
	private static final int dTag_Cover 			= 0x0002;
	private static final int dTag_CoverID 			= 0x0003;
	private static final int dTag_Card 			= 0x0004;
	private static final int dTag_CardID			= 0x0005;
	private static final int dTag_Title				= 0x0006;
	private static final int dTag_Description			= 0x0007;
	private static final int dTag_TeamID			= 0x0008;
	private static final int dTag_DispNo				= 0x0009;
	private static final int dTag_FileURL			= 0x000A;
	
    private static final String[] dTagNames = {
        "",						//dTag_None
        "getNewCollection",		//dTag_getNewCollection
        "Cover",				//dTag_Cover
        "CoverID",				//dTag_CoverID
        "Card",					//dTag_Card
        "CardID",				//dTag_CardID
        "Title",				//dTag_Title
        "Description",			//dTag_Description
        "TeamID",				//dTag_TeamID
        "DispNo",				//dTag_DispNo
        "FileURL",				//dTag_FileURL
    };
    
    /**
     * Status passed to the listener: 2 before each request, 0 after a 200 reply, 1 after a 408
     * reply, a connect timeout or a host-connect failure; a 404 or any other code leaves 2. It is
     * written on the background thread and read on the main thread.
     */
    private static int mHttpStatus;
    
	private static final String dURL_Server = "http://service.example:18080/Service.asmx/getNewCollection";

    /**
     * Last CardID or CoverID parsed; reset to -1 after each callback to a non-null listener, so a
     * reply with neither tag reports -1.
     */
    private static int mCardCoverID = -1;
    private static int mCurrentStatus 		= dTag_None;
    private static int mCategory = 0;
    /**
     * Starts as the requested team but is overwritten by a TeamID element in the reply, so the
     * callback reports the team the server sent when there is one.
     */
    private static int mTeamID = 1;

    private static NewCollectionListener mListener = null;
    private static DownloadTask mDownloadTask = null;
    
    public interface NewCollectionListener{
    	/**
    	 * パース終了後に呼び出される
    	 * @param category データ区分
    	 * @param teamid チームID
    	 * @param cardCoverID 終了時のカードIDまたはカバーID
    	 * @param httpStatus ステータス
    	 */
    	public void onFinishParse(int category, int teamid, int cardCoverID, int httpStatus);
    }
    
	/**
	 * Cancels any stored task before keeping the given one; a task passed here in PENDING state is
	 * the one getData later executes.
	 */
	public static void setDownloadTask(DownloadTask task) {
		if (mDownloadTask != null) {
			mDownloadTask.cancel(true);
			mDownloadTask = null;
		}
		mDownloadTask = task;
	}

    /**
     * Without a network connection the listener gets (-1, -1, -1, 1) at once, and the stored
     * category and team stay unchanged.
     */
    public static void getData(Context context, NewCollectionListener listener, int category, int teamid) {
    	mListener = listener;
    	
    	if (!UtilConnect.isConnectable(context)) {
    		if (mListener != null)
    			mListener.onFinishParse(-1, -1, -1, 1);
    		return;
    	}
    	
    	mCategory = category;
    	mTeamID = teamid;
    	
    	if (mDownloadTask != null) {
    		// A task that is already running reports to the listener set above.
    		if (mDownloadTask.getStatus() == AsyncTask.Status.PENDING) {
    			mDownloadTask.execute("");
    		}
    	} else {
    		mDownloadTask = new DownloadTask();
    		mDownloadTask.execute("");
    	}
    }
    
    /**
     * Cancelling keeps onPostExecute from running, so no callback reaches the old listener after
     * this call.
     */
    public static void releaseData() {
    	if (mDownloadTask != null) {
			mDownloadTask.cancel(true);
			mDownloadTask = null;
		}
    	mListener = null;
    }
    
    public static class DownloadTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return requestPost();
		}
		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread and receives null when the request failed; doXMLPerse turns
			// that into a failure callback.
			DebugLog.i(result);
			doXMLPerse(result);
		}
    }
    
	private static String requestPost() {
		String body = "";
		
		URI uri = null;
		try {
			uri = new URI(dURL_Server);
		} catch (URISyntaxException e) {
			DebugLog.e(e.getMessage());
			body = e.toString();
		}
		
		HttpPost postMethod = new HttpPost(uri);

		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        postParams.add(new BasicNameValuePair("intOS",String.format("%d", WebAPIManager.getInstance().getOS())));
        postParams.add(new BasicNameValuePair("strVersion", WebAPIManager.getInstance().getVersion()));
        postParams.add(new BasicNameValuePair("intPremium",String.format("%d", WebAPIManager.getInstance().getPremium())));
        // Cover requests send all stored cover IDs as one string from the database; card requests
        // send only the team ID.
        if (mCategory == NewCollectionParser.dGetCover) {
        	String allCoverID = DatabaseManager.getInstance().selectAllMyCoverForCommunication();
        	postParams.add(new BasicNameValuePair("strCoverIDs",allCoverID));
        } else {
        	postParams.add(new BasicNameValuePair("intTeamID",String.valueOf(mTeamID)));
        }
        
		try{
			postMethod.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			DebugLog.e(e.getMessage());
		}
		postParams.clear();

		DefaultHttpClient httpClient = new DefaultHttpClient();
		//タイムアウト設定
		final HttpParams httpParams = 	httpClient.getParams();
		// Waits 3000 ms to connect and 10000 ms for data; a connect timeout is mapped to status 1
		// below, while a read timeout is a plain IOException and leaves status 2.
		HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);
		
		try {
	        // Preset to 2 so any outcome not matched below reports 2.
	        mHttpStatus = 2;
			body = httpClient.execute(postMethod, new ResponseHandler<String>(){
				@Override
				public String handleResponse(HttpResponse responseBody) throws IOException{
					String body= null;
					
					switch (responseBody.getStatusLine().getStatusCode()) {
					case 200:
						// For a 10-byte reply, strArr gets 7 bytes and the loop copies indexes 3
						// to 9 into 0 to 6 before the UTF-8 decode.
						byte[] bytBody = EntityUtils.toByteArray(responseBody.getEntity());
						//要約：先頭３バイトのBOM文字をカットしてStringに変換します
						byte[] strArr = new byte[bytBody.length - 3];
						for(int i =3, j = 0; i < bytBody.length; i++, j++){
							strArr[j] = bytBody[i];
						}		
						body = new String(strArr,"UTF-8");
						mHttpStatus = 0;
						break;
						
					// A failure leaves body null; onPostExecute reports it on the main thread.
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
		// A null body skips parsing and goes to the else branch, which still calls the listener.
		if (xmlPullParser != null && xmlStr != null) {
			try{
		        xmlPullParser.setInput(new StringReader(xmlStr));
		    }catch(XmlPullParserException e){
		    	DebugLog.e(e.getMessage());
		    	if (mListener != null) {
					mListener.onFinishParse(mCategory, mTeamID, mCardCoverID, mHttpStatus);
					mCardCoverID = -1;
				}
		    	
		    	return;
		    }
		    
			try{
		        // A matched start tag sets mCurrentStatus, the next TEXT event is parsed by it,
		        // and every TEXT event resets it, so whitespace between other elements is ignored.
		        int eventType = xmlPullParser.getEventType();
		        while (eventType != XmlPullParser.END_DOCUMENT) {
		            switch (eventType) {
		            case XmlPullParser.START_DOCUMENT:
		                // DO Nothing
		                break;

		            case XmlPullParser.START_TAG:
		                if (xmlPullParser.getName().equals(dTagNames[dTag_CardID])) {
		                    mCurrentStatus = dTag_CardID;
		                } else if (xmlPullParser.getName().equals(dTagNames[dTag_CoverID])) {
		                    mCurrentStatus = dTag_CoverID;
		                }else if (xmlPullParser.getName().equals(dTagNames[dTag_TeamID])) {
		                	mCurrentStatus = dTag_TeamID;
		                }
		                break;

		            case XmlPullParser.END_TAG:
		                if (xmlPullParser.getName().equals(dTagNames[dTag_getNewCollection])) {
		                    // Setting END_DOCUMENT and continuing skips next() and ends the loop,
		                    // so nothing after the closing getNewCollection tag is read; a reply
		                    // without that tag ends the loop with no callback.
		                    eventType = XmlPullParser.END_DOCUMENT;
		                    if (mListener != null) {
								mListener.onFinishParse(mCategory, mTeamID, mCardCoverID, mHttpStatus);
								mCardCoverID = -1;
							}
		                    continue;
		                }
		                break;

		            case XmlPullParser.TEXT:
		        		switch(mCurrentStatus){
			        		case dTag_CardID:
			        			try {
			        				// CardID and CoverID share one field, so the last one in the
			        				// reply wins; unparsable text is logged and keeps the previous
			        				// value.
			        				mCardCoverID = Integer.parseInt(xmlPullParser.getText());
								} catch (NumberFormatException e) {
									DebugLog.e(e.getMessage());
								}
			        			break;

			        		case dTag_CoverID:
			    				try {
			    					mCardCoverID = Integer.parseInt(xmlPullParser.getText());
								} catch (NumberFormatException e) {
									DebugLog.e(e.getMessage());
								}
			    				break;
			    				
			        		case dTag_TeamID:
			    				try {
			    					mTeamID = Integer.parseInt(xmlPullParser.getText());
								} catch (NumberFormatException e) {
									DebugLog.e(e.getMessage());
								}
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
		    	DebugLog.e(e.getMessage());
		    	if (mListener != null) {
					mListener.onFinishParse(mCategory, mTeamID, mCardCoverID, mHttpStatus);
					mCardCoverID = -1;
				}
		    }
		}else{
			// Keeps a missing body from being reported with status 0.
			if (mHttpStatus == 0) {
				mHttpStatus = 1;
			}
			DebugLog.e("nullってた - NewCollectionParser");
			if (mListener != null) {
				mListener.onFinishParse(mCategory, mTeamID, mCardCoverID, mHttpStatus);
				mCardCoverID = -1;
			}
		}
	}
}
