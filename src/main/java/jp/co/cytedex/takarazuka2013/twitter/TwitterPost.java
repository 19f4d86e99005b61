/*
 * Sends one signed form POST to the Twitter REST API (post a status, retweet, or delete a status)
 * and returns either the HTTP status code or one of two local error codes. All three methods
 * follow the same sequence: build the request and its UTF-8 form body, get the OAuth consumer from
 * TwitterOAuthManager, sign, execute on a fresh DefaultHttpClient, drain the response body, then
 * shut the client down. The numeric constants are shared with TwitterTask, which offsets and maps
 * them to user messages. The local codes 1000 and 1001 sit above every HTTP status, so they cannot
 * collide with a real response.
 */
package jp.co.cytedex.takarazuka2013.twitter;

import java.util.ArrayList;
import java.util.List;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;

public class TwitterPost {


	/**
	 * HTTP Response 200
	 */
	public static final int TW_SUCCESS = 200;

	/**
	 * HTTP Response 304
	 */
	public static final int TW_NOT_MODIFIED = 304;

	/**
	 * HTTP Response 400
	 */
	public static final int TW_BAD_REQUEST = 400;

	/**
	 * HTTP Response 401
	 */
	public static final int TW_UNAUTHORIZED = 401;

	/**
	 * HTTP Response 403
	 */
	public static final int TW_FORBIDDEN = 403;

	/**
	 * HTTP Response 404
	 */
	public static final int TW_NOT_FOUND = 404;

	/**
	 * HTTP Response 406
	 */
	public static final int TW_NOT_ACCEPTABLE = 406;

	/**
	 * HTTP Response 420
	 */
	public static final int TW_ENHANCE_YOUR_CALM = 420;

	/**
	 * HTTP Response 500
	 */
	public static final int TW_INTERNAL_SVR_ERR = 500;

	/**
	 * HTTP Response 502
	 */
	public static final int TW_BAD_GATE_WAY = 502;

	/**
	 * HTTP Response 503
	 */
	public static final int TW_SERVICE_UNAVAILABLE = 503;

	/**
	 * No OAuth consumer available
	 */
	public static final int TW_ERR_TOKEN = 1000;

	/**
	 * Request failed with an exception
	 */
	public static final int TW_ERR_CONNECT = 1001;


	/**
	 * UpdateStatus
	 *
	 * @param inMessage	message
	 * @return    statusCode
	 */
	public static int updateStatus(String inMessage) {

		HttpPost httpPost = null;
		HttpClient httpClient = null;
		// Every normal path overwrites this with the real response code, so the initial 200 is
		// never returned by itself.
		int statusCode = TW_SUCCESS;

		try {
			httpPost = new HttpPost("https://api.twitter.com/1/statuses/update.xml");
			List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
			postParams.add(new BasicNameValuePair("status", inMessage));
			// The status text travels as the form field "status", URL-encoded as UTF-8 so
			// non-ASCII text keeps its meaning.
			httpPost.setEntity(new UrlEncodedFormEntity(postParams, HTTP.UTF_8));
			// Turns off Expect: 100-continue, so the body goes out with the headers instead of
			// waiting for an interim reply from the server.
			httpPost.getParams().setBooleanParameter(
					CoreProtocolPNames.USE_EXPECT_CONTINUE, false);


			CommonsHttpOAuthConsumer consumer = TwitterOAuthManager.sharedManager().consumer();
			// Returning from inside the try still runs the finally block, but httpClient is still
			// null there, so nothing is shut down.
			if(consumer == null){
				return TW_ERR_TOKEN;
			}
			// Signing comes after the entity is attached, so the form parameters are already on
			// the request when it is signed. Any signing exception falls into the catch below and
			// becomes TW_ERR_CONNECT.
			consumer.sign(httpPost);

			httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(httpPost);
			// Any status the server sends is passed through unchanged, including codes with no TW_
			// constant; TwitterTask turns those into a generic message.
			statusCode = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// Draining the body lets the connection be released before the connection manager
				// is shut down.
				entity.consumeContent();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Every exception is collapsed into the single code 1001, covering network, encoding
			// and OAuth failures alike.
			statusCode = TW_ERR_CONNECT;
		} finally {
			if (httpClient != null) {
				// A new client is created per call, so its connection manager is shut down here on
				// success and on failure.
				httpClient.getConnectionManager().shutdown();
			}
		}

		return statusCode;
	}


	/**
	 * ReTweet
	 * 
	 * @param inTweetId		tweetId
	 * @return    statusCode
	 */
	public static int retweet(String inTweetId) {
		HttpPost httpPost = null;
		HttpClient httpClient = null;
		int statusCode = TW_SUCCESS;

		try {
			String tPath = "https://api.twitter.com/1/statuses/retweet/%s.json";
			// The id is inserted into the URL path with %s exactly as given, with no encoding;
			// TwitterTask skips the call when the id is null.
			String tUrlStr = String.format(tPath, inTweetId);
			httpPost = new HttpPost(tUrlStr);
			List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
			// An empty form list still gives a form-encoded body, so the request has an entity to
			// sign and send.
			httpPost.setEntity(new UrlEncodedFormEntity(postParams, HTTP.UTF_8));
			httpPost.getParams().setBooleanParameter(
					CoreProtocolPNames.USE_EXPECT_CONTINUE, false);


			CommonsHttpOAuthConsumer consumer = TwitterOAuthManager.sharedManager().consumer();
			if(consumer == null){
				return TW_ERR_TOKEN;
			}
			consumer.sign(httpPost);

			httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(httpPost);
			statusCode = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				entity.consumeContent();
			}

		} catch (Exception e) {
			e.printStackTrace();
			statusCode = TW_ERR_CONNECT;
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}

		return statusCode;
	}

	
	/**
	 * Remove Message
	 * 
	 * @param inMessageId	messageId
	 * @return    statusCode
	 */
	public static int removeMessage(String inMessageId) {
		HttpPost httpPost = null;
		HttpClient httpClient = null;
		int statusCode = TW_SUCCESS;

		try {
			String tPath = "https://api.twitter.com/1/statuses/destroy/%s.json";
			// This uses the same path templating as retweet; here the id names the status to
			// delete.
			String tUrlStr = String.format(tPath, inMessageId);
			httpPost = new HttpPost(tUrlStr);
			List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
			httpPost.setEntity(new UrlEncodedFormEntity(postParams, HTTP.UTF_8));
			httpPost.getParams().setBooleanParameter(
					CoreProtocolPNames.USE_EXPECT_CONTINUE, false);


			CommonsHttpOAuthConsumer consumer = TwitterOAuthManager.sharedManager().consumer();
			if(consumer == null){
				return TW_ERR_TOKEN;
			}
			consumer.sign(httpPost);

			httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(httpPost);
			statusCode = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				entity.consumeContent();
			}

		} catch (Exception e) {
			e.printStackTrace();
			statusCode = TW_ERR_CONNECT;
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}

		return statusCode;
	}


}
