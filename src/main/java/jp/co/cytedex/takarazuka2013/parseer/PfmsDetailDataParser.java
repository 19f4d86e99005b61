/*
 * Fetches performance-detail records from a web service and hands them to a caller-supplied
 * listener. getData starts a background AsyncTask whose worker thread runs requestPost (an HTTP
 * form POST) and then doXMLPerse (an XmlPullParser pass that fills tblPfmsDetailData objects).
 * onPostExecute then delivers the list and an HTTP status code to the listener on the UI thread,
 * and releases the records. All state is static and shared between these steps: the listener, the
 * task, the current tag, the status (0 done, 1 failure or timeout, 2 still connecting), the record
 * being built and the result list.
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

import jp.co.cytedex.takarazuka2013.database.DatabaseObject.tblPfmsDetailData;
import jp.co.cytedex.takarazuka2013.utility.DebugLog;
import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;

import org.apache.http.HttpResponse;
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
 * Every field and method is static, so instances carry no state and the empty constructor does
 * nothing; results are shared by every caller.
 */
public class PfmsDetailDataParser {

	/** クラス外から渡されたListenerの参照 */
	private static PfmsDetailParserListener mListener = null;

	/** DownloadTaskのオブジェクト */
	private static DownloadTask mDownloadTask = null;

	/** 解析中のタグ */
	private static int mCurrentStatus = 0;

	/** 通信状態 */
	private static int mHttpStatus = 0;

	/** 一時的に格納するデータ */
	private static tblPfmsDetailData mTmpData = null;

	/** 取得したデータの格納場所 */
	private static List<tblPfmsDetailData> mDatas = null;


	/**
	 * コンストラクタ
	 */
	public PfmsDetailDataParser() {

	}

	/** 定数：なし */
	private static final int dTag_None							= 0;
	/** 定数:getPfmsDetailListタグ */
	private static final int dTag_getPfmsDetailList				= 1;
	/** 定数:PfmsDetailタグ */
	private static final int dTag_PfmsDetail					= 2;
	/** 定数:NOタグ */
	private static final int dTag_NO							= 3;
	/** 定数:LeadingActress_Headingタグ */
	private static final int dTag_LeadingActress_Heading		= 4;
	/** 定数:LeadingActressタグ */
	private static final int dTag_LeadingActress				= 5;
	/** 定数:Pfms1_Commentタグ */
	private static final int dTag_Pfms1_Comment					= 6;
	/** 定数:Pfms2_Commentタグ */
	private static final int dTag_Pfms2_Comment					= 7;
	/** 定数:Pfms3_Commentタグ */
	private static final int dTag_Pfms3_Comment					= 8;
	/** 定数:Performerタグ */
	private static final int dTag_Performer						= 9;
	/** 定数:Pfms1_Roleタグ */
	private static final int dTag_Pfms1_Role					= 10;
	/** 定数:Pfms1_Castタグ */
	private static final int dTag_Pfms1_Cast					= 11;
	/** 定数:Pfms2_Roleタグ */
	private static final int dTag_Pfms2_Role					= 12;
	/** 定数:Pfms2_Castタグ */
	private static final int dTag_Pfms2_Cast					= 13;
	/** 定数:Pfms3_Roleタグ */
	private static final int dTag_Pfms3_Role					= 14;
	/** 定数:Pfms3_Castタグ */
	private static final int dTag_Pfms3_Cast					= 15;
	/** 定数:Rookie_Roleタグ */
	private static final int dTag_Rookie_Role					= 16;
	/** 定数:Rookie_Castタグ */
	private static final int dTag_Rookie_Cast					= 17;
	/** 定数:Posterタグ */
	private static final int dTag_Poster						= 18;
	/** 定数:MemoFlgタグ */
	private static final int dTag_MemoFlg						= 19;
	/** 定数:WatchFlgタグ */
	private static final int dTag_WatchFlg						= 20;
	/** 定数:Pfms1_CooperationTitleタグ */
	private static final int dTag_Pfms1_CooperationTitle		= 21;
	/** 定数:Pfms1_HeadTitleタグ */
	private static final int dTag_Pfms1_HeadTitle				= 22;
	/** 定数:Pfms1_MainTitleタグ */
	private static final int dTag_Pfms1_MainTitle				= 23;
	/** 定数:Pfms1_SubTitleタグ */
	private static final int dTag_Pfms1_SubTitle				= 24;
	/** 定数:Pfms1_Directorタグ */
	private static final int dTag_Pfms1_Director				= 25;
	/** 定数:Pfms2_CooperationTitleタグ */
	private static final int dTag_Pfms2_CooperationTitle		= 26;
	/** 定数:Pfms2_HeadTitleタグ */
	private static final int dTag_Pfms2_HeadTitle				= 27;
	/** 定数:Pfms2_MainTitleタグ */
	private static final int dTag_Pfms2_MainTitle				= 28;
	/** 定数:Pfms2_SubTitleタグ */
	private static final int dTag_Pfms2_SubTitle				= 29;
	/** 定数:Pfms2_Directorタグ */
	private static final int dTag_Pfms2_Director				= 30;
	/** 定数:Pfms3_CooperationTitleタグ */
	private static final int dTag_Pfms3_CooperationTitle		= 31;
	/** 定数:Pfms3_HeadTitleタグ */
	private static final int dTag_Pfms3_HeadTitle				= 32;
	/** 定数:Pfms3_MainTitleタグ */
	private static final int dTag_Pfms3_MainTitle				= 33;
	/** 定数:Pfms3_SubTitleタグ */
	private static final int dTag_Pfms3_SubTitle				= 34;
	/** 定数:Pfms3_Directorタグ */
	private static final int dTag_Pfms3_Director				= 35;
	/** 定数:Pfms_Newsタグ */
	private static final int dTag_Pfms_News						= 36;



	/**
	 * データ取得後に呼び出されるListener
	 */
	public interface PfmsDetailParserListener {

		/**
		 * @param outData : 受信したデータ
		 * @param outHttpStatus : HTTPの状態
		 */
		public void onFinishParse(List<tblPfmsDetailData> outData, int outHttpStatus);
	}

	/**
	 * 通信タスクを差し替える（既存のタスクはキャンセル）
	 * @param downloadTask
	 */
	public static void setDownloadTask(DownloadTask downloadTask) {

		// The held task is cancelled before the replacement is stored, so at most one task is held
		// here at a time.
		if (mDownloadTask != null) {

			mDownloadTask.cancel(true);
			mDownloadTask = null;
		}

		mDownloadTask = downloadTask;
	}

	/*******************************************************************************
	 * ★ 公演詳細データを取得
	 * @param context
	 * @param inListener
	 */
	public static void getData(Context context, PfmsDetailParserListener inListener) {

		// The listener is stored before the connectivity check so that the offline path below can
		// still notify it.
		mListener = inListener;

		// ネットワークに接続できるかチェック
		if (UtilConnect.isConnectable(context) == false) {

			// 接続出来ない時はListenerを通知する。
			if (mListener != null) {
				// When offline, no request is made: the listener gets null data and status 1, and
				// the method returns without touching the task.
				mListener.onFinishParse(null, 1);
			}

			return;
		}

		// A new task is created only when none is held; otherwise the task already stored here,
		// for example one given to setDownloadTask, is executed.
		if (mDownloadTask == null) {
			mDownloadTask = new DownloadTask();
		}

		// 非同期通信の開始
		mDownloadTask.execute("");
	}

	/*******************************************************************************
	 * ★ 破棄
	 */
	public static void releaseData() {

		// 非同期通信のキャンセル
		if (mDownloadTask != null) {
			// cancel(true) may interrupt the worker; a cancelled AsyncTask does not run
			// onPostExecute, so the listener is not called for it.
			mDownloadTask.cancel(true);
			mDownloadTask = null;
		}



		// With the listener cleared, a task that still finishes finds mListener null and reports
		// to no one.
		mListener	= null;
	}

	/**
	 * データ取得用の通信クラス
	 */
	public static class DownloadTask extends AsyncTask<String, Void, String> {

		/**
		 * Runs on the worker thread; results go into the static fields rather than the return
		 * value, which is always null.
		 */
		@Override
		protected String doInBackground(String... params) {

			// 通信及び解析
			doXMLPerse(PfmsDetailDataParser.requestPost());

			return null;
		}

		/**
		 * Runs on the UI thread after doInBackground, so the listener is called on the UI thread.
		 */
		@Override
		protected void onPostExecute(String inResult) {

			// 受信したデータをListenerに通知
			if (mListener != null) {
				// mDatas is null when no PfmsDetail element was completed, for example after a
				// non-200 response or a parse failure before the root element.
				mListener.onFinishParse(mDatas, mHttpStatus);
			}

			// データを開放
			if (mDatas != null) {
				// Each record is released and the list is cleared right after the listener
				// returns, so a listener must copy any data it needs instead of keeping the list
				// or its objects.
				for (tblPfmsDetailData data : mDatas) {

					if (data != null) {
						data.releaseData();
					}
				}

				mDatas.clear();
				mDatas = null;
			}

			// Dropping the partial record means the next parse does not reuse it.
			mTmpData = null;
		}
	}




	/** サーバーURL */

	private static final String dURL_Server = "http://api.example:18080/Service.asmx/getPfmsDetailList";
	

	/**
	 * Builds and sends the POST and returns the response body as a string. It returns null for a
	 * non-200 reply, and the error text for an I/O failure. It also sets mHttpStatus along the
	 * way.
	 */
	private static String requestPost() {


		// If the URI cannot be built, uri stays null and errorText takes the exception text, which
		// is returned later if the request fails with an IOException.
		URI uri = null;

		// 通信エラー時の戻り値
		String errorText = "";

		try {

			// Parsing the constant address is what can raise URISyntaxException.
			uri = new URI(dURL_Server);

		} catch (URISyntaxException e) {

			DebugLog.e(e.getMessage());
			errorText = e.toString();
		}


		final DefaultHttpClient httpClient = new DefaultHttpClient();

		final HttpPost method = new HttpPost(uri);
		List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();

		// リクエストPOSTパラメータの作成
		postParams.add(new BasicNameValuePair("intOS", String.format("%d", WebAPIManager.getInstance().getOS())));
		// OS, version and premium values come from the WebAPIManager singleton and are sent as
		// form fields.
		postParams.add(new BasicNameValuePair("strVersion", WebAPIManager.getInstance().getVersion()));
		postParams.add(new BasicNameValuePair("intPremium", String.format("%d", WebAPIManager.getInstance().getPremium())));

		// The stored update date is sent as datMinUpdate only when one exists, so a request made
		// with no stored date omits that field.
		String entry = PreferenceManager.sharedManager().getPfmsDetailUpdateDate();

		if (entry != null) {
			postParams.add(new BasicNameValuePair("datMinUpdate", entry));
		}

		try {

			// The parameters are form-URL-encoded in UTF-8. On UnsupportedEncodingException the
			// error is only logged and the POST is sent without a body.
			method.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));

		} catch (UnsupportedEncodingException e) {
            DebugLog.e(e.getMessage());
		}

		// UrlEncodedFormEntity encodes the pairs when it is constructed, so clearing the list
		// afterwards leaves the request body unchanged.
		postParams.clear();

		// Timeoutの設定
		HttpParams params = httpClient.getParams();

		// Connecting is limited to 3000 ms; a ConnectTimeoutException from this is handled in the
		// catch below.
		HttpConnectionParams.setConnectionTimeout(params, 3000);

		// Each socket read may wait at most 10000 ms for data.
		HttpConnectionParams.setSoTimeout(params, 10000);


		String responseText = null;

		// Status 2 is set before the call, so it stays 2 if no later step overwrites it.
		try {

			// HTTPステータス保存 = サーバーへ接続中
			mHttpStatus = 2;

			// The handler turns the HTTP response into the string returned by execute; only a 200
			// reply yields a body.
			responseText = httpClient.execute(method, new ResponseHandler<String>() {

				@Override
				public String handleResponse(HttpResponse response) throws IOException {

					// Only 200 and 408 get their own handling; every other code returns null.
					final int responseCode = response.getStatusLine().getStatusCode();

					switch (responseCode) {
					case 200:

						// The whole entity is read into memory before decoding.
						final byte[] byteData = EntityUtils.toByteArray(response.getEntity());

						// 先頭3バイトを除去
						byte[] bRemoveCode = new byte[byteData.length - 3];

						// Copies from index 3 onward, dropping the first three bytes. For example,
						// a 103-byte body becomes a 100-byte array.
						for (int i = 3, c = 0; i < byteData.length; i++, c++) {
							bRemoveCode[c] = byteData[i];
						}

						// The remaining bytes are decoded as UTF-8 for the XML parser.
						String strTest = new String(bRemoveCode, "UTF-8");


						// 取得完了
						mHttpStatus = 0;

						return strTest;


					// A 408 reply sets status 1 and then falls through to the default case,
					// returning null.
					case 408:

						// タイムアウト
						mHttpStatus = 1;

					default:

						// A null result makes doXMLPerse set status 1, so every non-200 code ends
						// up reported as 1.
						return null;
					}
				}
			});


		} catch (IOException e) {
            // Only connect timeouts and refused connections set status 1 here; other IOExceptions
            // leave it at 2.
            DebugLog.e(e.getMessage());

            if (e instanceof ConnectTimeoutException ){
            	// タイムアウト

            	mHttpStatus = 1;

            } else if (e instanceof HttpHostConnectException) {
                // 接続拒否の場合

            	mHttpStatus = 1;
            }

            // errorText is not null, so doXMLPerse's null check does not set status 1 for this
            // path.
            responseText = errorText;

		} finally {

			// Runs on every path, including exceptions, so the client's connections are released
			// after each request.
			httpClient.getConnectionManager().shutdown();
		}

		return responseText;
	}

	/*******************************************************************************
	 * ★ XML解析
	 * @param inStringXML
	 */
	private static void doXMLPerse(String inStringXML) {

		// Parses the XML string into mDatas with a small state machine. A START_TAG records which
		// field is open in mCurrentStatus. The next TEXT event writes into that field of mTmpData.
		// The END_TAG of PfmsDetail appends the record.
		XmlPullParser parser = Xml.newPullParser();

		// A null input is what requestPost returns for non-200 replies, and here it becomes status
		// 1 with no data.
		if (parser == null || inStringXML == null) {
			mHttpStatus = 1;
			DebugLog.e("nullってた - PfmsDetailDataParser");
			return;
		}

		try {

			// If setInput fails, the method returns with the status left as requestPost set it.
			parser.setInput(new StringReader(inStringXML));

		} catch (XmlPullParserException e) {

			DebugLog.e(e.getMessage());
			return;
		}

		int event = 0;

		try {

			// The loop starts from the current event (START_DOCUMENT) and advances with next()
			// until END_DOCUMENT or the root's END_TAG.
			event = parser.getEventType();

			while (event != XmlPullParser.END_DOCUMENT) {

				switch (event) {
				case XmlPullParser.START_TAG:

					// Starting the root element drops and releases any list left from an earlier
					// parse, so each response starts from an empty list.
					if (parser.getName().equals("getPfmsDetailList")){
						// Root

						mCurrentStatus = dTag_getPfmsDetailList;

						// 前回のデータを開放
						if(mDatas != null) {


							for (tblPfmsDetailData data : mDatas) {
								if (data != null) {
									data.releaseData();
								}
							}

							mDatas.clear();
							mDatas = null;
						}

						mDatas = new ArrayList<tblPfmsDetailData>();

					} else if (parser.getName().equals("PfmsDetail")){
						// Item

						mCurrentStatus = dTag_PfmsDetail;

						// Each PfmsDetail start gets a fresh record, so values from the previous
						// item do not carry over.
						mTmpData = new tblPfmsDetailData();


					} else if (parser.getName().equals("NO")) {

						mCurrentStatus = dTag_NO;

					} else if (parser.getName().equals("LeadingActress_Heading")) {

						mCurrentStatus = dTag_LeadingActress_Heading;

					} else if (parser.getName().equals("LeadingActress")) {

						mCurrentStatus = dTag_LeadingActress;

					} else if (parser.getName().equals("Pfms1_Comment")) {

						mCurrentStatus = dTag_Pfms1_Comment;

					} else if (parser.getName().equals("Pfms2_Comment")) {

						mCurrentStatus = dTag_Pfms2_Comment;

					} else if (parser.getName().equals("Pfms3_Comment")) {

						mCurrentStatus = dTag_Pfms3_Comment;

					} else if (parser.getName().equals("Performer")) {

						mCurrentStatus = dTag_Performer;

					} else if (parser.getName().equals("Pfms1_Role")) {

						mCurrentStatus = dTag_Pfms1_Role;

					} else if (parser.getName().equals("Pfms1_Cast")) {

						mCurrentStatus = dTag_Pfms1_Cast;

					} else if (parser.getName().equals("Pfms2_Role")) {

						mCurrentStatus = dTag_Pfms2_Role;

					} else if (parser.getName().equals("Pfms2_Cast")) {

						mCurrentStatus = dTag_Pfms2_Cast;

					} else if (parser.getName().equals("Pfms3_Role")) {

						mCurrentStatus = dTag_Pfms3_Role;

					} else if (parser.getName().equals("Pfms3_Cast")) {

						mCurrentStatus = dTag_Pfms3_Cast;

					} else if (parser.getName().equals("Rookie_Role")) {

						mCurrentStatus = dTag_Rookie_Role;

					} else if (parser.getName().equals("Rookie_Cast")) {

						mCurrentStatus = dTag_Rookie_Cast;

					} else if (parser.getName().equals("Poster")) {

						mCurrentStatus = dTag_Poster;

					} else if (parser.getName().equals("MemoFlg")) {
						// メモフラグ

						// 状態をメモフラグのモードに
						mCurrentStatus = dTag_MemoFlg;

					} else if (parser.getName().equals("WatchFlg")) {
						// 観劇済情報

						// 状態を観劇済情報のモードに
						mCurrentStatus = dTag_WatchFlg;

					} else if (parser.getName().equals("Pfms1_CooperationTitle")) {

						mCurrentStatus = dTag_Pfms1_CooperationTitle;

					} else if (parser.getName().equals("Pfms1_HeadTitle")) {

						mCurrentStatus = dTag_Pfms1_HeadTitle;

					} else if (parser.getName().equals("Pfms1_MainTitle")) {

						mCurrentStatus = dTag_Pfms1_MainTitle;

					} else if (parser.getName().equals("Pfms1_SubTitle")) {
						// サブタイトル

						// 状態をサブタイトルのモードに
						mCurrentStatus = dTag_Pfms1_SubTitle;

					} else if (parser.getName().equals("Pfms1_Director")) {
						// 演出家

						// 状態を演出家のモードに
						mCurrentStatus = dTag_Pfms1_Director;

					} else if (parser.getName().equals("Pfms2_CooperationTitle")) {

						mCurrentStatus = dTag_Pfms2_CooperationTitle;

					} else if (parser.getName().equals("Pfms2_HeadTitle")) {

						mCurrentStatus = dTag_Pfms2_HeadTitle;

					} else if (parser.getName().equals("Pfms2_MainTitle")) {

						mCurrentStatus = dTag_Pfms2_MainTitle;

					} else if (parser.getName().equals("Pfms2_SubTitle")) {
						// サブタイトル

						// 状態をサブタイトルのモードに
						mCurrentStatus = dTag_Pfms2_SubTitle;

					} else if (parser.getName().equals("Pfms2_Director")) {
						// 演出家

						// 状態を演出家のモードに
						mCurrentStatus = dTag_Pfms2_Director;

					} else if (parser.getName().equals("Pfms3_CooperationTitle")) {

						mCurrentStatus = dTag_Pfms3_CooperationTitle;

					} else if (parser.getName().equals("Pfms3_HeadTitle")) {

						mCurrentStatus = dTag_Pfms3_HeadTitle;

					} else if (parser.getName().equals("Pfms3_MainTitle")) {

						mCurrentStatus = dTag_Pfms3_MainTitle;

					} else if (parser.getName().equals("Pfms3_SubTitle")) {
						// サブタイトル

						// 状態をサブタイトルのモードに
						mCurrentStatus = dTag_Pfms3_SubTitle;

					} else if (parser.getName().equals("Pfms3_Director")) {
						// 演出家

						// 状態を演出家のモードに
						mCurrentStatus = dTag_Pfms3_Director;

					} else if (parser.getName().equals("Pfms_News")) {
						// お知らせ

						// 状態をお知らせのモードに
						mCurrentStatus = dTag_Pfms_News;
					}
					break;

				// Field values arrive as TEXT events between a field's start and end tags.
				case XmlPullParser.TEXT:

					// Text seen before any PfmsDetail start still has a record to write into,
					// which avoids a null dereference.
					if (mTmpData == null) {
						mTmpData = new tblPfmsDetailData();
					}

					switch (mCurrentStatus) {
					case dTag_NO:

						try {

							// NO is parsed as a decimal int; non-numeric text is logged and leaves
							// no unchanged.
							mTmpData.no = Integer.parseInt(parser.getText());

						} catch (NumberFormatException e) {
				            DebugLog.e(e.getMessage());
						}
						break;

					case dTag_LeadingActress_Heading:

						mTmpData.leadingActress_Heading = parser.getText();
						break;

					case dTag_LeadingActress:

						mTmpData.leadingActress = parser.getText();
						break;

					case dTag_Pfms1_Comment:

						mTmpData.pfms1_Comment = parser.getText();
						break;

					case dTag_Pfms2_Comment:

						mTmpData.pfms2_Comment = parser.getText();
						break;

					case dTag_Pfms3_Comment:

						mTmpData.pfms3_Comment = parser.getText();
						break;

					case dTag_Performer:

						mTmpData.performer = parser.getText();
						break;

					case dTag_Pfms1_Role:

						mTmpData.pfms1_Role = parser.getText();
						break;

					case dTag_Pfms1_Cast:

						mTmpData.pfms1_Cast = parser.getText();
						break;

					case dTag_Pfms2_Role:

						mTmpData.pfms2_Role = parser.getText();
						break;

					case dTag_Pfms2_Cast:

						mTmpData.pfms2_Cast = parser.getText();
						break;

					case dTag_Pfms3_Role:

						mTmpData.pfms3_Role = parser.getText();
						break;

					case dTag_Pfms3_Cast:

						mTmpData.pfms3_Cast = parser.getText();
						break;

					case dTag_Rookie_Role:

						mTmpData.rookie_Role = parser.getText();
						break;

					case dTag_Rookie_Cast:

						mTmpData.rookie_Cast = parser.getText();
						break;

					case dTag_Poster:

						mTmpData.poster = parser.getText();
						break;

					case dTag_MemoFlg:

						// The flag is set to 0 whatever text the element holds; the text itself is
						// not read.
						mTmpData.memoFlg = 0;
						break;


					case dTag_WatchFlg:

						// Like MemoFlg, watchFlg is always 0 for any text.
						mTmpData.watchFlg = 0;
						break;



					case dTag_Pfms1_CooperationTitle:

						mTmpData.pfms1_CooperationTitle = parser.getText();
						break;

					case dTag_Pfms1_HeadTitle:

						mTmpData.pfms1_HeadTitle = parser.getText();
						break;

					case dTag_Pfms1_MainTitle:

						mTmpData.pfms1_MainTitle = parser.getText();
						break;

					case dTag_Pfms1_SubTitle:
						// サブタイトル

						mTmpData.pfms1_SubTitle = parser.getText();
						break;

					case dTag_Pfms1_Director:
						// 演出家

						mTmpData.pfms1_Director = parser.getText();
						break;


					case dTag_Pfms2_CooperationTitle:

						mTmpData.pfms2_CooperationTitle = parser.getText();
						break;

					case dTag_Pfms2_HeadTitle:

						mTmpData.pfms2_HeadTitle = parser.getText();
						break;

					case dTag_Pfms2_MainTitle:

						mTmpData.pfms2_MainTitle = parser.getText();
						break;

					case dTag_Pfms2_SubTitle:
						// サブタイトル

						mTmpData.pfms2_SubTitle = parser.getText();
						break;

					case dTag_Pfms2_Director:
						// 演出家

						mTmpData.pfms2_Director = parser.getText();
						break;



					case dTag_Pfms3_CooperationTitle:

						mTmpData.pfms3_CooperationTitle = parser.getText();
						break;

					case dTag_Pfms3_HeadTitle:

						mTmpData.pfms3_HeadTitle = parser.getText();
						break;

					case dTag_Pfms3_MainTitle:

						mTmpData.pfms3_MainTitle = parser.getText();
						break;

					case dTag_Pfms3_SubTitle:
						// サブタイトル

						mTmpData.pfms3_SubTitle = parser.getText();
						break;

					case dTag_Pfms3_Director:
						// 演出家

						mTmpData.pfms3_Director = parser.getText();
						break;

					case dTag_Pfms_News:
						// お知らせ

						mTmpData.pfms_News = parser.getText();
						break;


					}
					// Resetting after each text means whitespace between elements, or text in tags
					// not listed above, is not written into a field.
					mCurrentStatus = dTag_None;		// 初期化
					break;

				case XmlPullParser.END_TAG:

					// Leaving at the root's end skips anything after it; mDatas already holds
					// every completed item.
					if (parser.getName().equals("getPfmsDetailList")){
						// Root

						// 取得し終わったので、ルーチンから抜ける
						return;

					} else if (parser.getName().equals("PfmsDetail")){
						// Item

						// データを追加
						if (mDatas == null) {

							// データ格納リストが生成されていなければ、生成する
							mDatas = new ArrayList<tblPfmsDetailData>();
						}
						// The same mTmpData object is added, and it is replaced only at the next
						// PfmsDetail start.
						mDatas.add(mTmpData);

					}
					break;
				}

				// next() can throw XmlPullParserException or IOException, which the outer catch
				// handles.
				event = parser.next();
			}

		} catch (Exception e) {
            // On any exception, parsing stops. Records added so far stay in mDatas and mHttpStatus
            // is unchanged, so a malformed 200 reply still reports 0 with partial data.
            DebugLog.e(e.getMessage());
		}
	}
}
