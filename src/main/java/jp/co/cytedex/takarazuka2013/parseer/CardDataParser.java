/*
 * Fetches a card list from a web service with an HTTP POST on a background AsyncTask, parses the
 * XML reply into CardData objects and hands them to a listener. getData checks connectivity and
 * starts a DownloadTask, whose doInBackground calls requestPost and then doXMLPerse, and whose
 * onPostExecute passes mDatas and mHttpStatus to the listener and then releases them. All request,
 * parse and result state lives in static fields shared by every call of the class.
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

import jp.co.cytedex.takarazuka2013.database.DatabaseObject.CardData;
import jp.co.cytedex.takarazuka2013.utility.DebugLog;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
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

public class CardDataParser
{
	/**
	 * The status is 0 after a 200 reply, 1 when offline, on a 408 reply or on a connect timeout or
	 * refused connection, and 2 for other request failures. The list is cleared right after this
	 * callback returns, so a listener must copy what it needs during the call.
	 */
	public interface CardParserListener
	{
		void onFinishParse(List<CardData> in_data, int status);
	}

	/**
	 * These values are kept in mCurrentStatus and record which element's text the parser should
	 * store next; dTag_None means the text is ignored.
	 */
	private static final int dTag_None = 0;
	private static final int dTag_getCardList = 1;
	private static final int dTag_Card = 2;
	private static final int dTag_CardID = 3;
	private static final int dTag_TeamID = 4;
	private static final int dTag_DispNo = 5;
	private static final int dTag_Title = 6;
	private static final int dTag_Description = 7;
	private static final int dTag_FileName = 8;
	private static final int dTag_Type = 9;
	private static final int dTag_DispStartDate = 10;
	private static final int dTag_DispEndDate = 11;
	private static final int dTag_ReDispFlg = 12;
	private static final int dTag_UpdateDate = 13;

	private static DownloadTask			mDownloadTask		= null;
	private static CardParserListener	mListener			= null;
	/**
	 * Set only by doCheckXMLPerse from the attribute at index 2 of the getCardList element, and
	 * cleared by releaseData.
	 */
	private static String				mUpdateDate			= null;
	private static int					mCurrentStatus		= dTag_None;
	/**
	 * Written by requestPost and doXMLPerse on the background thread and read by onPostExecute.
	 */
	private static int					mHttpStatus			= 0;
	private static List<CardData>		mDatas				= null;
	/**
	 * The card currently being filled; doXMLPerse appends it to mDatas at each Card end tag.
	 */
	private static CardData				mTmpData			= null;

	private static final String dURL_Server
			= "http://api.example:18080/Service.asmx/getCardList";

	/**
	 * Cancels any task already held before storing the new one, so at most one task is referenced.
	 */
	public static void setDownloadTask(DownloadTask task)
	{
		if(mDownloadTask != null)
		{
			mDownloadTask.cancel(true);
			mDownloadTask = null;
		}

		mDownloadTask = task;
	}

	public static void getData(Context in_pcontext, CardParserListener in_plistener)
	{

		mListener = in_plistener;

		if(!UtilConnect.isConnectable(in_pcontext))
		{

			if(mListener != null)
				mListener.onFinishParse(null, 1);

			return;
		}

		// Uses the task stored by setDownloadTask if there is one, otherwise creates a new one;
		// the empty argument is not read by doInBackground.
		if(mDownloadTask == null)
			mDownloadTask = new DownloadTask();

		mDownloadTask.execute("");
	}

	/**
	 * Cancels the pending download and drops the listener, so a late result is not delivered
	 * through mListener.
	 */
	public static void releaseData()
	{
		mUpdateDate = null;

		if(mDownloadTask != null)
		{
			mDownloadTask.cancel(true);
			mDownloadTask = null;
		}

		mListener = null;
	}

	/**
	 * Posts the OS, version and premium values from WebAPIManager as a UTF-8 form and returns the
	 * reply body. It returns "" when execute throws and null when the reply is neither 200 nor
	 * handled as text.
	 */
	private static String requestPost(boolean isCheckUpdate)
	{
		String result = "";
		List<NameValuePair> listNameValuePair = new ArrayList<NameValuePair>();
		URI uri = null;

		try
		{
			uri = new URI(dURL_Server);
		} catch(URISyntaxException e)
		{
			DebugLog.e(e.getMessage());
			result = e.toString();
		}

		HttpPost httpPost = new HttpPost(uri);

		listNameValuePair.add(new BasicNameValuePair("intOS"
				, String.format("%d", WebAPIManager.getInstance().getOS())));
		listNameValuePair.add(new BasicNameValuePair("strVersion"
				, WebAPIManager.getInstance().getVersion()));
		listNameValuePair.add(new BasicNameValuePair("intPremium"
				, String.format("%d", WebAPIManager.getInstance().getPremium())));

		try
		{
			UrlEncodedFormEntity enc = new UrlEncodedFormEntity(listNameValuePair, HTTP.UTF_8);
			httpPost.setEntity(enc);
		} catch(UnsupportedEncodingException e)
		{
			DebugLog.e(e.getMessage());
		}

		// The entity has already encoded the pairs, so clearing the list does not change the
		// request body.
		listNameValuePair.clear();

		DefaultHttpClient hc = new DefaultHttpClient();
		HttpParams params = hc.getParams();
		// Connecting may take up to 3 seconds and each read may wait up to 10 seconds.
		HttpConnectionParams.setConnectionTimeout(params, 3 * 1000);
		HttpConnectionParams.setSoTimeout(params, 10 * 1000);

		try
		{
			// Preset to 2 so that any outcome the handler does not map keeps it; for example, a
			// 500 reply leaves 2 and a null result.
			mHttpStatus = 2;
			result = hc.execute(httpPost, new ResponseHandler<String>()
			{
				@Override
				public String handleResponse(HttpResponse response) throws IOException
				{
					String result = null;
					switch(response.getStatusLine().getStatusCode())
					{
						case HttpStatus.SC_OK:
							byte[] buffer = EntityUtils.toByteArray(response.getEntity());

							// 先頭の3バイトを切り捨てる
							byte[] buffer2 = new byte[buffer.length - 3];
							int index = 0;
							for(int i=3; i<buffer.length; i++)
							{
								buffer2[index++] = buffer[i];
							}

							// The first three bytes are dropped before decoding; for example, a
							// 10-byte body becomes a 7-byte UTF-8 string.
							result = new String(buffer2, "UTF-8");


							mHttpStatus = 0;
							break;

						// A 408 reply sets status 1 and returns null, so no parsing follows.
						case HttpStatus.SC_REQUEST_TIMEOUT:
							mHttpStatus = 1;
							break;
					}
					return result;
				}
			});

		} catch(IOException e)
		{
			String mess = e.getMessage();
			DebugLog.e(mess);
			// Only connect timeouts and refused connections map to 1; any other IOException keeps
			// status 2 and returns "".
			if(e instanceof ConnectTimeoutException || e instanceof HttpHostConnectException)
			{
				mHttpStatus = 1;
			}
		} finally
		{
			// Shutting down in finally frees the connection on success and on failure alike.
			ClientConnectionManager manager = hc.getConnectionManager();
			manager.shutdown();
		}

		return result;
	}

	/**
	 * Reads only the update date: it stores the attribute at index 2 of the getCardList start tag
	 * and stops at that element's end tag.
	 */
	private static void doCheckXMLPerse(String in_XML)
	{
		XmlPullParser xmlPullParser = Xml.newPullParser();

		if(xmlPullParser != null && in_XML != null)
		{
			try
			{
				xmlPullParser.setInput(new StringReader(in_XML));
			} catch(XmlPullParserException e)
			{
				DebugLog.e(e.getMessage());
				return;
			}
		} else
		{
			DebugLog.e("nullってた");
			return;
		}

		try
		{
			int eventType = xmlPullParser.getEventType();

			while(eventType != XmlPullParser.END_DOCUMENT)
			{
				switch(eventType)
				{
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
					{
						if(xmlPullParser.getName().equals("getCardList"))
						{
							mUpdateDate = xmlPullParser.getAttributeValue(2);
						}

					}
					break;

					case XmlPullParser.END_TAG:
						if(xmlPullParser.getName().equals("getCardList"))
						{
							return;
						}

						break;

				}

				eventType = xmlPullParser.next();
			}
		} catch(Exception e)
		{
			DebugLog.e(e.getMessage());
		}
	}

	/**
	 * Walks the XML with a tag-state machine. A start tag picks the field, the next text event
	 * fills it in mTmpData, and each Card end tag appends the card to mDatas. Null input sets
	 * status 1. Parse errors are logged, and mDatas keeps whatever was gathered before the error.
	 */
	private static void doXMLPerse(String in_XML)
	{
		XmlPullParser xmlPullParser = Xml.newPullParser();

		if(xmlPullParser != null && in_XML != null)
		{
			try
			{
				xmlPullParser.setInput(new StringReader(in_XML));
			} catch(XmlPullParserException e)
			{
				DebugLog.e(e.getMessage());
				return;
			}
		} else
		{
			mHttpStatus = 1;
			DebugLog.e("nullってた - CardDataParser");
			return;
		}

		try
		{
			int eventType = xmlPullParser.getEventType();

			while(eventType != XmlPullParser.END_DOCUMENT)
			{
				switch(eventType)
				{
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
					{
						if(xmlPullParser.getName().equals("getCardList"))
						{
							// A new getCardList element releases any earlier list, so results from
							// one reply never mix with older ones.
							mCurrentStatus = dTag_getCardList;

							if(mDatas != null)
							{
								for(CardData data : mDatas)
								{
									if(data != null)
										data.releaseData();
								}
								mDatas.clear();
								mDatas = null;
							}

							mDatas = new ArrayList<CardData>();

						} else if(xmlPullParser.getName().equals("Card"))
						{
							mCurrentStatus = dTag_Card;
							// Each Card start tag begins a fresh object, so fields from the
							// previous card are not carried over.
							mTmpData = new CardData();
						} else if(xmlPullParser.getName().equals("CardID"))
							mCurrentStatus = dTag_CardID;
						else if(xmlPullParser.getName().equals("TeamID"))
							mCurrentStatus = dTag_TeamID;
						else if(xmlPullParser.getName().equals("DispNo"))
							mCurrentStatus = dTag_DispNo;
						else if(xmlPullParser.getName().equals("Title"))
							mCurrentStatus = dTag_Title;
						else if(xmlPullParser.getName().equals("Description"))
							mCurrentStatus = dTag_Description;
						else if(xmlPullParser.getName().equals("FileName"))
							mCurrentStatus = dTag_FileName;
						else if(xmlPullParser.getName().equals("Type"))
							mCurrentStatus = dTag_Type;
						else if(xmlPullParser.getName().equals("DispStartDate"))
							mCurrentStatus = dTag_DispStartDate;
						else if(xmlPullParser.getName().equals("DispEndDate"))
							mCurrentStatus = dTag_DispEndDate;
						else if(xmlPullParser.getName().equals("ReDispFlg"))
							mCurrentStatus = dTag_ReDispFlg;
						else if(xmlPullParser.getName().equals("UpdateDate"))
							mCurrentStatus = dTag_UpdateDate;
					}
					break;

					case XmlPullParser.END_TAG:
						if(xmlPullParser.getName().equals("getCardList"))
							return;
						else if(xmlPullParser.getName().equals("Card"))
						{
							if(mDatas == null)
								mDatas = new ArrayList<CardData>();

							mDatas.add(mTmpData);
						}

						break;

					case XmlPullParser.TEXT:

						// Example: <CardID>12</CardID> sets dTag_CardID, the text "12" sets cardID
						// to 12, and the state then drops to none, so whitespace before the next
						// tag is ignored. UpdateDate has no case here, so its text is dropped.
						switch(mCurrentStatus)
						{
							case dTag_CardID:
								// Guards against field text that appears before any Card start tag
								// by creating a card to hold it.
								if(mTmpData == null)
									mTmpData = new CardData();

								try
								{
									mTmpData.cardID = Integer.parseInt(xmlPullParser.getText());
								} catch(NumberFormatException e)
								{
									// A value that is not a number is logged and the field keeps
									// its previous value.
									DebugLog.e(e.getMessage());
								}
								break;

							case dTag_TeamID:
								if(mTmpData == null)
									mTmpData = new CardData();

								try
								{
									mTmpData.teamID = Integer.parseInt(xmlPullParser.getText());
								} catch(NumberFormatException e)
								{
									DebugLog.e(e.getMessage());
								}
								break;

							case dTag_DispNo:
								if(mTmpData == null)
									mTmpData = new CardData();

								try
								{
									mTmpData.dispNo = Integer.parseInt(xmlPullParser.getText());
								} catch(NumberFormatException e)
								{
									DebugLog.e(e.getMessage());
								}
								break;

							case dTag_Title:
								if(mTmpData == null)
									mTmpData = new CardData();

								mTmpData.title = xmlPullParser.getText();
								break;

							case dTag_Description:
								if(mTmpData == null)
									mTmpData = new CardData();

								// The Description element is stored in the caption field.
								mTmpData.caption = xmlPullParser.getText();
								break;

							case dTag_FileName:
								if(mTmpData == null)
									mTmpData = new CardData();

								mTmpData.fileName = xmlPullParser.getText();
								break;

							case dTag_Type:
								if(mTmpData == null)
									mTmpData = new CardData();

								try
								{
									mTmpData.type = Integer.parseInt(xmlPullParser.getText());
								} catch(NumberFormatException e)
								{
									DebugLog.e(e.getMessage());
								}
								break;

							case dTag_DispStartDate:
								if(mTmpData == null)
									mTmpData = new CardData();

								mTmpData.setDispStartDate(xmlPullParser.getText());
								break;

							case dTag_DispEndDate:
								if(mTmpData == null)
									mTmpData = new CardData();

								mTmpData.setDispEndDate(xmlPullParser.getText());
								break;

							case dTag_ReDispFlg:
								if(mTmpData == null)
									mTmpData = new CardData();

								try
								{
									mTmpData.reDispFlg = Integer.parseInt(xmlPullParser.getText());
								} catch(NumberFormatException e)
								{
									DebugLog.e(e.getMessage());
								}
								break;
						}
						mCurrentStatus = dTag_None;

						break;
				}

				eventType = xmlPullParser.next();
			}

		} catch(Exception e)
		{
			DebugLog.e(e.getMessage());
		}
	}

	public static class DownloadTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			// A null body (non-200 reply) skips parsing. An empty body is still passed to the
			// parser.
			String xml = requestPost(false);
			if(xml != null)
				doXMLPerse(xml);

			// The result is not used; onPostExecute reads the static fields instead.
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Runs on the UI thread after the background work, so the listener is called on that
			// thread.
			if(mListener != null)
				mListener.onFinishParse(mDatas, mHttpStatus);

			if(mDatas != null)
			{
				// The listener holds the same list object, so after this clear it sees an empty
				// list.
				for(CardData card : mDatas)
				{
					if(card != null)
						card.releaseData();
				}
				mDatas.clear();
				mDatas = null;
			}

			// Drops the last partly built card so the next parse starts clean.
			mTmpData = null;
		}
	}
}
