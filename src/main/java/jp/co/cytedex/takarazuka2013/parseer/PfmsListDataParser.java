/*
 * Fetches a performance list from a web service with an HTTP POST, parses the XML reply into
 * PfmsListData records, and hands the list and a status code to a listener. getData checks
 * connectivity and then runs a DownloadTask. Its doInBackground calls requestPost and then
 * doXMLPerse, and its onPostExecute reports to the listener and empties the list. All state lives
 * in static fields shared by every caller: the listener, the task, the list being built, the
 * current record, the current tag and the status. Status 0 means the body was received, 1 means no
 * connection, a timeout or no body to parse, and 2 covers the other failures.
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

import jp.co.cytedex.takarazuka2013.database.DatabaseObject.PfmsListData;
import jp.co.cytedex.takarazuka2013.utility.DebugLog;
import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;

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

public class PfmsListDataParser {
	
	/**
	 * Endpoint that receives the form-encoded POST built in requestPost.
	 */
	private static final String 	dURL_Server = "http://api.example:18080/Service.asmx/getPfmsList";
	
	// パース処理タグ
	private static final int dTag_None = 0;
	/**
	 * Tag codes for mCurrentStatus. A START_TAG sets one, the next TEXT event stores its text into
	 * the matching field, and that step resets the code to dTag_None.
	 */
	private static final int dTag_getPfmsList = 1;
	private static final int dTag_PfmsList = 2;
	private static final int dTag_NO = 3;
	private static final int dTag_Status = 4;
	private static final int dTag_TeamID = 5;
	private static final int dTag_TeamOther = 6;
	private static final int dTag_Hall = 7;
	private static final int dTag_StartDate = 8;
	private static final int dTag_EndDate = 9;
	private static final int dTag_InfoURL = 10;
	private static final int dTag_TicketSale = 11;
	private static final int dTag_TicketFee = 12;
	private static final int dTag_TicketURL = 13;
	private static final int dTag_PfmsDetailID = 14;
	private static final int dTag_PfmsDates = 15;
	private static final int dTag_PfmsType = 16;
	private static final int dTag_FrTicketSale = 17;
	private static final int dTag_FrTicketSaleEnd = 18;
	private static final int dTag_FrTicketURL = 19;
	private static final int dTag_FrResult = 20;
	private static final int dTag_FrResultEnd = 21;
	
	
	/**
	 * 結果通知リスナー
	 */
	public interface PfmsListParserListener {
		
		/**
		 * パース処理結果通知
		 */
		public void onFinishParse(List<PfmsListData> datas, int status);
	}
	
	
	/**
	 * Static state shared by the task, the parser and the listener, so only one fetch at a time
	 * keeps it consistent.
	 */
	private static PfmsListParserListener mListener = null;
	private static DownloadTask mDownloadTask = null;
	private static List<PfmsListData> 	mDatas = null;
	private static PfmsListData 		mTmpData = null;
	private static int		mCurrentStatus = dTag_None;
	/**
	 * Result code given to the listener; requestPost and doXMLPerse both write it.
	 */
	private static int		mHttpStatus = 0;

	
	/**
	 * Cancels any task already held before storing the new one, so two tasks never share the
	 * static state.
	 */
	public static void setDownloadTask(DownloadTask task) {
		if (null != mDownloadTask) {
			mDownloadTask.cancel(true);
			mDownloadTask = null;
		}
		mDownloadTask = task;
	}
	
	
	/**
	 * 公演リストデータ取得
	 * @param context
	 * @param listener
	 */
	public static void getData(Context context, PfmsListParserListener listener) {
		
		// The listener is stored before the connectivity check so that the offline case can be
		// reported to it.
		mListener = listener;
		
		// When offline, the listener is told at once with a null list and status 1, and no task
		// runs.
		if (false == UtilConnect.isConnectable(context)) {
			
			if (null != mListener) {
				mListener.onFinishParse(null, 1);
			}
			
			return ;
		}
		
		// An existing task is reused. An AsyncTask can be executed only once, so a second getData
		// needs releaseData or setDownloadTask first.
		if (null == mDownloadTask) {
			mDownloadTask = new DownloadTask();
		}

		// The argument is ignored by doInBackground.
		mDownloadTask.execute("");
	}
	
	
	/**
	 * データの開放
	 */
	public static void releaseData() {
		
		// Cancels the running task and drops the listener, so a caller that is going away gets no
		// later callback.
		if (null != mDownloadTask) {
			mDownloadTask.cancel(true);
			mDownloadTask = null;
		}

		mListener = null;
	}
	
	
	/**
	 * プリファレンスに保存されている、公演リストデータの更新日時を取得
	 * @return 更新日時
	 */
	private static String getPfmsListUpdateDate() {
		
		// A null return makes requestPost leave out the datMinUpdate field.
		return PreferenceManager.sharedManager().getPfmsListUpdateDate();
	}
	
	
	/**
	 * サーバリクエスト処理
	 * @return サーバから取得したデータ
	 */
	private static String requestPost() {
		
		// Starts as an empty string, so a request that throws returns "" rather than null.
		String	resData = "";
		
		// 接続APIのURI
		URI uri = null;
		
		try {
			uri = new URI(dURL_Server);
		} catch (URISyntaxException e) {
			DebugLog.e(e.getMessage());
			resData = e.toString();
		}
		
		HttpPost req = new HttpPost(uri);

		// 引数設定
		List<NameValuePair> postDatas = new ArrayList<NameValuePair>();
		
		// リクエストデータ作成
		String datMinUpdate = PfmsListDataParser.getPfmsListUpdateDate();
		// The stored update date is sent only when one exists.
		if (null != datMinUpdate) {
			postDatas.add(new BasicNameValuePair("datMinUpdate", datMinUpdate));
		}
		
		// OS, version and premium values come from WebAPIManager. The integers are sent as decimal
		// text.
		postDatas.add(new BasicNameValuePair("intOS", String.format("%d", WebAPIManager.getInstance().getOS())));
		postDatas.add(new BasicNameValuePair("strVersion", WebAPIManager.getInstance().getVersion()));		
		postDatas.add(new BasicNameValuePair("intPremium", String.format("%d", WebAPIManager.getInstance().getPremium())));

		try {
			// Encodes the fields as a UTF-8 form body.
			req.setEntity(new UrlEncodedFormEntity(postDatas, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			DebugLog.e(e.getMessage());
		}
		
		// 引数データ初期化
		postDatas.clear();
		// The list is no longer needed once the entity has been built from it.
		postDatas = null;
		
		// HTTPクライアント生成
		HttpClient httpClient = new DefaultHttpClient();

		// timeoutを設定する
		HttpParams httpParams = httpClient.getParams();
		// Allows 3 seconds to connect and 10 seconds between reads.
		HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);

		// ResponseHandler
		ResponseHandler responseHandler = new ResponseHandler<String>() {
			@Override
			public String handleResponse(HttpResponse res) throws IOException {

				String resData = null;
				
				// 送信結果
				switch (res.getStatusLine().getStatusCode()) {
				
					// 正常に受信
				case HttpStatus.SC_OK:

					byte[] byteData = EntityUtils.toByteArray(res.getEntity());
					// The buffer is three bytes shorter than the body. For example, a 10-byte body
					// gives a 7-byte buffer holding bytes 3 to 9.
					byte[] buff = new byte[byteData.length - 3];

					// 先頭3バイトを読み飛ばす
					for (int i = 3, cnt = 0; i < byteData.length; i++, cnt++) {
						buff[cnt] = byteData[i];
					}
					String str = null;
					// The remaining bytes are decoded as UTF-8 into the XML text.
					str = new String(buff, ("UTF-8"));

					resData = str;
					mHttpStatus = 0;
					break;

					// タイムアウト
				case HttpStatus.SC_REQUEST_TIMEOUT:
					// A 408 reply sets status 1 and returns null, so there is nothing to parse.
					mHttpStatus = 1;
					break;
				}
				// Any other status code returns null and leaves mHttpStatus at the 2 set before
				// execute. doXMLPerse then turns that null into status 1.
				return resData;
			}
		};

		try {
			// Pre-set to 2 so that an exception not classified below still reports a failure.
			mHttpStatus = 2;
			resData = (String) httpClient.execute(req, responseHandler);
		} catch (IOException e) {
			
			DebugLog.e(e.getMessage());

			// Connect timeouts and refused connections count as status 1, and other IO errors keep
			// status 2. In those cases resData stays "", which fails in the parser without
			// changing the status.
			if ((e instanceof ConnectTimeoutException) || (e instanceof HttpHostConnectException)) {
				mHttpStatus = 1;
			}
		} finally {
			// Runs on every path so the client's connections are released.
			httpClient.getConnectionManager().shutdown();
		}

		return resData;
	}
	
	/**
	 * Builds mDatas from the XML. A null input, such as a body from a non-200 reply, sets status 1
	 * and leaves any earlier list in place.
	 */
	private static void doXMLPerse(String xml) {

		XmlPullParser parser = Xml.newPullParser();
		if ((null == parser) || (null == xml)) {
			mHttpStatus = 1;
			DebugLog.e("nullってた - PfmsListDataParser");
			return ;
		}

		try {
			// If the input cannot be set, it returns with mDatas and the status unchanged.
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			DebugLog.e(e.getMessage());
			return ;
		}

		try {
			loop:
				for (int eventCode = parser.getEventType(); eventCode != XmlPullParser.END_DOCUMENT;eventCode = parser.next()) {
					switch (eventCode) {
					case XmlPullParser.START_TAG:
						// The root tag discards any list left from an earlier parse and starts an
						// empty one.
						if(parser.getName().equals("getPfmsList")){
							mCurrentStatus = dTag_getPfmsList;
							if (null != mDatas) {
								
								for (PfmsListData d : mDatas) {
									if (null != d) {
										d.releaseData();
									}
								}
								
								mDatas.clear();
								mDatas = null;
							}
							
							mDatas = new ArrayList<PfmsListData>();
						}
						else if(parser.getName().equals("PfmsList")){
							mCurrentStatus = dTag_PfmsList;
							// Each PfmsList element gets its own record, which later TEXT events
							// fill.
							mTmpData = new PfmsListData();
						}
						else if(parser.getName().equals("NO")){
							mCurrentStatus = dTag_NO;
						}
						else if(parser.getName().equals("Status")){
							mCurrentStatus = dTag_Status;
						}
						else if(parser.getName().equals("TeamID")){
							mCurrentStatus = dTag_TeamID;
						}
						else if(parser.getName().equals("TeamOther")){
							mCurrentStatus = dTag_TeamOther;
						}
						else if(parser.getName().equals("Hall")){
							mCurrentStatus = dTag_Hall;
						}
						else if(parser.getName().equals("StartDate")){
							mCurrentStatus = dTag_StartDate;
						}
						else if(parser.getName().equals("EndDate")){
							mCurrentStatus = dTag_EndDate;
						}
						else if(parser.getName().equals("InfoURL")){
							mCurrentStatus = dTag_InfoURL;
						}
						else if(parser.getName().equals("TicketSale")){
							mCurrentStatus = dTag_TicketSale;
						}
						else if(parser.getName().equals("TicketFee")){
							mCurrentStatus = dTag_TicketFee;
						}
						else if(parser.getName().equals("TicketURL")){
							mCurrentStatus = dTag_TicketURL;
						}
						else if(parser.getName().equals("PfmsDetailID")){
							mCurrentStatus = dTag_PfmsDetailID;
						}
						else if(parser.getName().equals("PfmsDates")){
							mCurrentStatus = dTag_PfmsDates;
						}
						else if(parser.getName().equals("PfmsType")){
							mCurrentStatus = dTag_PfmsType;
						}
						else if(parser.getName().equals("FrTicketSale")){
							mCurrentStatus = dTag_FrTicketSale;
						}
						else if(parser.getName().equals("FrTicketSaleEnd")){
							mCurrentStatus = dTag_FrTicketSaleEnd;
						}
						else if(parser.getName().equals("FrTicketURL")){
							mCurrentStatus = dTag_FrTicketURL;
						}
						else if(parser.getName().equals("FrResult")){
							mCurrentStatus = dTag_FrResult;
						}
						else if(parser.getName().equals("FrResultEnd")){
							mCurrentStatus = dTag_FrResultEnd;
						}
						
						break;
					case XmlPullParser.END_TAG:
						if(parser.getName().equals("getPfmsList")){
							// Parsing stops at the close of the root, and anything after it is
							// ignored.
							break loop;
						}
						else if(parser.getName().equals("PfmsList")){
							// The list is created lazily in case a PfmsList closes without a root
							// tag having opened.
							if (null == mDatas) {
								mDatas = new ArrayList<PfmsListData>();
							}
							// Appends the current record when its element closes. For example, two
							// PfmsList elements give two entries in document order.
							mDatas.add(mTmpData);
						}
						break;
					case XmlPullParser.TEXT:

						// Only the first TEXT event after a field tag is stored, because
						// mCurrentStatus is reset at the end of this case. Whitespace between
						// elements therefore falls through with dTag_None. An empty element
						// produces no TEXT, so its field keeps its default.
						switch (mCurrentStatus) {
						case dTag_NO:
							// Each field case creates a record if the text arrives before any
							// PfmsList tag, so the assignment never meets a null.
							if (null == mTmpData) {
								mTmpData = new PfmsListData();
							}
							try {
								// Text that is not a number is logged and the field keeps its
								// previous value. The same holds for the other integer fields.
								mTmpData.no = Integer.parseInt(parser.getText());
							} catch (NumberFormatException e) {
								DebugLog.e(e.getMessage());
							}

							break;
						case dTag_Status:
							if (null == mTmpData) {
								mTmpData = new PfmsListData();
							}
							try {
								mTmpData.status = Integer.parseInt(parser.getText());
							} catch (NumberFormatException e) {
								DebugLog.e(e.getMessage());
							}
							break;
						case dTag_TeamID:
							if (null == mTmpData) {
								mTmpData = new PfmsListData();
							}
							try {
								mTmpData.teamId = Integer.parseInt(parser.getText());
							} catch (NumberFormatException e) {
								DebugLog.e(e.getMessage());
							}
							break;
						case dTag_TeamOther:
							if (null == mTmpData) {
								mTmpData = new PfmsListData();
							}
							mTmpData.teamOther = parser.getText();
							break;
						case dTag_Hall:
							if (null == mTmpData) {
								mTmpData = new PfmsListData();
							}
							mTmpData.hall = parser.getText();
							break;
						case dTag_StartDate:
							if (null == mTmpData) {
								mTmpData = new PfmsListData();
							}
							mTmpData.startDate = parser.getText();
							break;
						case dTag_EndDate:
							if (null == mTmpData) {
								mTmpData = new PfmsListData();
							}
							mTmpData.endDate = parser.getText();
							break;
						case dTag_InfoURL:
							if (null == mTmpData) {
								mTmpData = new PfmsListData();
							}
							mTmpData.infoURL = parser.getText();
							break;
						case dTag_TicketSale:
							if (null == mTmpData) {
								mTmpData = new PfmsListData();
							}
							mTmpData.ticketSale = parser.getText();
							break;
						case dTag_TicketFee:
							if (null == mTmpData) {
								mTmpData = new PfmsListData();
							}
							mTmpData.ticketFee = parser.getText();
							break;
						case dTag_TicketURL:
							if (null == mTmpData) {
								mTmpData = new PfmsListData();
							}
							mTmpData.ticketURL = parser.getText();
							break;
						case dTag_PfmsDetailID:
							if (null == mTmpData) {
								mTmpData = new PfmsListData();
							}
							try {
								mTmpData.pfmsDetailID = Integer.parseInt(parser.getText());
							} catch (NumberFormatException e) {
								DebugLog.e(e.getMessage());
							}
							break;
						case dTag_PfmsDates:
							if (null == mTmpData) {
								mTmpData = new PfmsListData();
							}
							mTmpData.pfmsDates = parser.getText();
							break;
						case dTag_PfmsType:
							if (null == mTmpData) {
								mTmpData = new PfmsListData();
							}
							try {
								mTmpData.pfmsType = Integer.parseInt(parser.getText());
							} catch (NumberFormatException e) {
								DebugLog.e(e.getMessage());
							}
							break;
						case dTag_FrTicketSale:
							if (null == mTmpData) {
								mTmpData = new PfmsListData();
							}
							mTmpData.frTicketSale = parser.getText();
							break;
						case dTag_FrTicketSaleEnd:
							if (null == mTmpData) {
								mTmpData = new PfmsListData();
							}
							mTmpData.frTicketSaleEnd = parser.getText();
							break;
						case dTag_FrTicketURL:
							if (null == mTmpData) {
								mTmpData = new PfmsListData();
							}
							mTmpData.frTicketURL = parser.getText();
							break;
						case dTag_FrResult:
							if (null == mTmpData) {
								mTmpData = new PfmsListData();
							}
							mTmpData.frResult = parser.getText();
							break;
						case dTag_FrResultEnd:
							if (null == mTmpData) {
								mTmpData = new PfmsListData();
							}
							mTmpData.frResultEnd = parser.getText();
							break;
						}

						// The reset stops a later text node from being written into the same
						// field.
						mCurrentStatus = dTag_None;
						break;
					}
				}
		} catch (Exception e) {
			// Any other parse error ends the loop and keeps whatever records were already added.
			DebugLog.e(e.getMessage());
		}
	}
	
	
	/**
	 * 非同期処理用クラス
	 */
	public static class DownloadTask extends AsyncTask<String, Void, String> {

		// タスク処理
        protected String doInBackground(String... args) {
        	
        	
        	// Runs on the background thread. The results are left in mDatas and mHttpStatus
        	// instead of being returned.
        	String xmlData = PfmsListDataParser.requestPost();
            PfmsListDataParser.doXMLPerse(xmlData);
            
           
            
            // onPostExecute ignores its argument and reads the static fields.
            return null;
        }

        // 終了処理
        protected void onPostExecute(String data) {
        	
        	if (null != mListener) {
        		// Runs on the UI thread. The listener receives the shared list itself, which is
        		// emptied right after this call returns, so it must use or copy the data inside
        		// onFinishParse.
        		mListener.onFinishParse(mDatas, mHttpStatus);
        	}
        	
        	
            if (null != mDatas) {
            	
            	// Releases each record and then clears and drops the list, so the next run starts
            	// from null.
            	for (PfmsListData d : mDatas) {
					if (null != d) {
						d.releaseData();
					}
				}

            	mDatas.clear();
            	mDatas = null;
            }

            // Clears the last record so the next parse cannot write into it.
            mTmpData = null;
        }
    }
}
