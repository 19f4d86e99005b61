/*
 * Process-wide singleton wrapping the legacy Facebook SDK, for login checks, logout, feed and
 * photo posting, likes and reading a page timeline. init must run before any other method, because
 * it creates the Facebook and AsyncFacebookRunner objects and restores the saved token. Each start
 * method builds a Graph path into the shared mRequestMethod field and launches an AsyncTask that
 * reads it later on a background thread. Results go to the single FacebookPostListener set through
 * setFacebookListener. The timeline path fetches an app access token once and caches it in
 * mPageToken.
 */
package jp.co.cytedex.takarazuka2013.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;

import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both SDK listener interfaces with empty callbacks, so the instance itself reacts to
 * nothing.
 */
public class FacebookHalper implements Facebook.DialogListener, AsyncFacebookRunner.RequestListener {

	/* FacebookのTimelineから情報を取得する時使用するキー */
	public static final String kFbTl_IconURLFormat	= "http://graph.facebook.com/%s/picture";
	/**
	 * JSON field names for reading timeline entries; both the entry ID and the user ID keys are
	 * the same "id".
	 */
	public static final String kFbTl_User			= "from";
	public static final String kFbTl_Message		= "message";
	public static final String kFbTl_Updated		= "updated_time";
	public static final String kFbTl_Actions		= "actions";
	public static final String kFbTl_Like			= "likes";
	public static final String kFbLike_Count		= "count";
	public static final String kFbTl_ID				= "id";
	public static final String kFbUser_ID			= "id";
	public static final String kFbUser_Name			= "name";
	public static final String kFbAction_link		= "link";
	public static final String kFb_pageToken		= "access_token";
	/* ----------------------------------------------------*/
	/* Facebookアプリの登録情報 */
	public static final String APP_ID		= "YOUR_FACEBOOK_APP_ID";
	/**
	 * These values are passed to String.format for the token URL and the feed path, and %s turns a
	 * null into the text null.
	 */
	public static final String APP_SECRET	= null;
	public static final String PAGE_ID		= null;
	/* 以下のHACK_ICON_URLとAPP_COMMUNITY_PAGE_URLも空欄としています。 */
	public static final String HACK_ICON_URL = null;
	public static final String APP_COMMUNITY_PAGE_URL = null;
	/* -------------------------------------------------------*/
	private static FacebookHalper instance = new FacebookHalper();

	/**
	 * The instance is created eagerly, but mFacebook stays null until init runs.
	 */
	public static FacebookHalper getInstance() {
		return instance;
	}

	private Facebook mFacebook;
	private AsyncFacebookRunner mAsyncRunner;

	public interface FacebookPostListener {
		public void FacebookPosted(String result);
		public void FacebookLikePosted(String result);
		public void onGetExecute(JSONObject result);
	}

	private FacebookPostListener mFacebookListener;
	/**
	 * Graph path for the next request. It is overwritten by each start method and read later by
	 * the task that method launches.
	 */
	String mRequestMethod = null;

	private FacebookHalper() {}

	/**
	 * URL-encoded app access token, null until a timeline task fetches one successfully.
	 */
	private String mPageToken;


	/**
	 * Facebook イニシャライザ
	 */
	public void init() {
		// The runner wraps this same Facebook object, so it must be built second. The token comes
		// from PreferenceManager and may be null.
		mFacebook = new Facebook(APP_ID);
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		mFacebook.setAccessToken(PreferenceManager.sharedManager().getFacebookToken());
	}

	/**
	 * Facebookセッションの有効判定
	 * 判定
	 * @return boolean … true:有効セッション
	 */
	public boolean isSessionValid() {
		return mFacebook.isSessionValid();
	}

	/**
	 * Facebookセッションの有効判定（Preferenceから直接判定）
	 * 判定
	 * @return boolean … true:有効セッション
	 */
	public boolean isSessionValidWithPref() {
		// Example: the SDK session is invalid but a token is still stored in preferences, so this
		// returns true while isSessionValid returns false.
		boolean valid = mFacebook.isSessionValid();
		if (valid == false) {
			/* セッションが無い場合・・・Preferenceを確認 */
			if (PreferenceManager.sharedManager().getFacebookToken() != null) {
				valid = true;
			}
		}
		return valid;
	}
	/**
	 * FacebookログアウトTask呼び出し
	 * @param parentContext … Activity
	 */
	public void performLogout(Activity parentContext) {
		// Logout runs on a background thread because it makes a network call.
		PostLogoutRequestTask postLogoutRequest = new PostLogoutRequestTask();
		postLogoutRequest.execute(parentContext);
	}

	public class PostLogoutRequestTask extends AsyncTask<Activity, Integer, String>
	{
		@Override
		protected String doInBackground(Activity... params)
		{
			if (params.length <= 0) return null;

			String response = null;

			try {
				// On MalformedURLException or IOException the response stays null, and the
				// listener still gets that null.
				response = mFacebook.logout(params[0]);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Runs on the UI thread and assumes setFacebookListener was called with a non-null
			// listener.
			mFacebookListener.FacebookPosted(result);
		}
	}

	/**
	 * Facebook有効化
	 * @param parentContext… 親Activity
	 * @param listener … 認証結果のリスナー
	 * @return true:有効セッション
	 */
	public boolean checkValidFacebook(Activity parentContext,
			final Facebook.DialogListener listener)
	{
		boolean resultValid = mFacebook.isSessionValid();
		// Any non-null token counts as valid, even an expired one, so authorize runs only when
		// both checks fail.
		resultValid = resultValid || mFacebook.getAccessToken() != null;

		if (!resultValid)
		{
			String[] permissions = new String[] { "read_stream", "offline_access",
					"publish_stream", "photo_upload", "user_photos", "user_likes",
					"sms"};
			// Runs only when false is about to be returned; the login result arrives later through
			// the passed listener, once authorizeCallback forwards the activity result.
			mFacebook.authorize(parentContext, permissions, Facebook.FORCE_DIALOG_AUTH, listener);
		}
		return resultValid;
	}

	/**
	 * Facebookにポストするためにダイアログを表示する。
	 * @param parentContext … Activity
	 */
	public void postFeed(Activity parentContext) {
		Bundle params = new Bundle();
		// Opens the SDK feed dialog with no preset fields.
		mFacebook.dialog(parentContext, "feed", params, new PostDialogListener());
	}

	public class PostDialogListener extends BaseDialogListener {
		public void onComplete(Bundle values) {
			// The dialog returns a post_id only when a post was made; the follow-up request's
			// listener ignores its response.
			final String post_id = values.getString("post_id");
			if (post_id != null) {
				mAsyncRunner.request(post_id, new WallPostRequestListener());
			}
		}
	}

	/**
	 * FacebookにポストするTaskを呼び出す。
	 * @param message … 投稿メッセージ
	 * @param bitmap … 投稿画像（nullの場合はメッセージのみ）
	 */
	public void postPhotoRequest(String message, Bitmap bitmap)
	{
		Bundle params = new Bundle();
		// Example: a null bitmap gives path me/feed?access_token=<token> with only a message;
		// otherwise me/photos is used and the image goes as JPEG bytes at quality 100 under
		// "source".
		if (bitmap == null)
		{
			mRequestMethod = String.format("me/feed?access_token=%s", mFacebook.getAccessToken());
			params.putString("message", message);
		}
		else
		{
			mRequestMethod = String.format("me/photos?access_token=%s", mFacebook.getAccessToken());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] data = baos.toByteArray();
			params.putByteArray("source", data);
			params.putString("message", message);
		}
		PostFeedRequestTask postFeedRequest = new PostFeedRequestTask();
		// The task reads mRequestMethod later, so another start method called before it runs
		// replaces this path.
		postFeedRequest.execute(params);
	}

	public void setFacebookListener(FacebookPostListener listener)
	{
		mFacebookListener = listener;
	}

	/**
	 * タイムラインリストの取得
	 * 結果はFacebookPostListener.onGetExecuteにJSONObjectで返る
	 */
	public void getFacebookTimeline() {
		/*
		 * ページのタイムラインに投稿されている内容を取得する
		 */
		// access tokenを取得する
		String pageToken = mPageToken;
		// On the first call mPageToken is null, so this path holds the text null; doInBackground
		// rebuilds it after fetching the token.
		mRequestMethod = String.format("%s/feed?access_token=%s", PAGE_ID, pageToken);
		GetTimeLineRequestTask getTLTask = new GetTimeLineRequestTask();
		getTLTask.execute(mRequestMethod);
	}

	public class GetTimeLineRequestTask extends AsyncTask<String, Integer, JSONObject> {
		/**
		 * GETs the token URL and returns the text after the first '=' in the body. Example: body
		 * "access_token=abc" returns "abc". It returns null on IO failure, non-200 status or a
		 * read error, and shuts down the client on every path.
		 */
		private String getPageToken (String url) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			HttpResponse response = null;
			try {
				response = httpClient.execute(httpGet);
			} catch (IOException e) {
			}
			if (response == null) {
				httpClient.getConnectionManager().shutdown();
				return null;
			}
			String result = null;
			if( 200 == response.getStatusLine().getStatusCode() ){
				try{
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();
					response.getEntity().writeTo(outStream);
					String[] pageToken = outStream.toString().split("=");
					if (pageToken != null && pageToken.length > 1) {
						result = pageToken[1];
					}
				} catch (Exception e){
				}
			}
			httpClient.getConnectionManager().shutdown();
			return result;
		}

		private String getTimeLine (){
			String url = String.format("https://graph.facebook.com/%s", mRequestMethod);
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			HttpResponse response = null;
			try {
				response = httpClient.execute(httpGet);
			} catch (IOException e) {
			}
			if (response == null) {
				httpClient.getConnectionManager().shutdown();
				return null;
			}
			String result = null;
			if( 200 == response.getStatusLine().getStatusCode() ){
				try{
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();
					response.getEntity().writeTo(outStream);
					result = outStream.toString();
				} catch (Exception e){
				}
			}
			httpClient.getConnectionManager().shutdown();
			return result;
		}

		private JSONObject createNetworkError ()
		{
			// Gives the listener a non-null object, {"error":"network error"}, for every failure
			// case.
			JSONObject error = new JSONObject();
			try {
				error.put("error", "network error");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return error;
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// The token is fetched only while none is cached. A null fetch result makes
			// URLEncoder.encode throw NullPointerException, which is mapped to a network error,
			// and mPageToken stays null so the next call retries.
			if(mPageToken == null){

				mPageToken = getPageToken (String.format("https://graph.facebook.com/oauth/access_token?client_id=%s&client_secret=%s&grant_type=client_credentials", APP_ID, APP_SECRET));
				try {
					mPageToken = URLEncoder.encode(mPageToken, "UTF-8");
					mRequestMethod = String.format("%s/feed?access_token=%s", PAGE_ID, mPageToken);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}catch (NullPointerException e){
					// ネットワークエラー用
					return createNetworkError ();
				}
			}

			try
			{
				String timeLine = getTimeLine();
				if (timeLine == null) {
					// 通信失敗時
					return createNetworkError ();
				}
				// A body that is not a JSON object throws JSONException and also ends in the
				// network-error object.
				return new JSONObject(timeLine);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return createNetworkError ();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (mFacebookListener != null) {
				mFacebookListener.onGetExecute(result);
			}
		}
	}

	public class PostFeedRequestTask extends AsyncTask<Bundle, Integer, String> {

		@Override
		protected String doInBackground(Bundle... params) {
			if (mRequestMethod == null) return null;
			if (params.length <= 0) return null;

			String response = null;

			try {
				// Sends the bundle as a POST to the path built by postPhotoRequest; any caught
				// exception leaves a null response.
				response = mFacebook.request(mRequestMethod, params[0], "POST");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			mFacebookListener.FacebookPosted(result);
		}
	}

	/**
	 * Facebookにいいねするポストをする。
	 * @param postId … 参照先
	 */
	public void postLikeRequest(String postId) {
		Bundle params = new Bundle();
		// This path starts with a slash, unlike the feed and photo paths. The bundle is empty
		// because the token travels in the query string.
		mRequestMethod = String.format("/%s/likes?access_token=%s", postId, mFacebook.getAccessToken());
		PostLikeRequestTask postFeedRequest = new PostLikeRequestTask();
		postFeedRequest.execute(params);
	}

	public class PostLikeRequestTask extends AsyncTask<Bundle, Integer, String> {

		@Override
		protected String doInBackground(Bundle... params) {
			if (mRequestMethod == null) return null;
			if (params.length <= 0) return null;

			String response = null;

			try {
				// Same POST flow as PostFeedRequestTask, but the result goes to
				// FacebookLikePosted.
				response = mFacebook.request(mRequestMethod, params[0], "POST");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			mFacebookListener.FacebookLikePosted(result);
		}
	}

	/**
	 * Used for the follow-up request after a feed dialog post; success is ignored and errors are
	 * printed by the base class.
	 */
	public class WallPostRequestListener extends BaseRequestListener {

		@Override
		public void onComplete(final String response, final Object state) {
		}

	}

	/*FacebookDialogListener*/

	@Override
	public void onComplete(Bundle values) {
	}

	/**
	 * All dialog and request callbacks of the singleton are empty, so only the dedicated listeners
	 * and tasks act on results.
	 */
	@Override
	public void onFacebookError(FacebookError e) {
	}

	@Override
	public void onError(DialogError e) {
	}

	@Override
	public void onCancel() {
	}

	/*RequestListener*/

	@Override
	public void onComplete(String response, Object state) {
	}

	@Override
	public void onIOException(IOException e, Object state) {
	}
	@Override
	public void onFileNotFoundException(FileNotFoundException e, Object state) {
	}
	@Override
	public void onMalformedURLException(MalformedURLException e, Object state) {
	}
	@Override
	public void onFacebookError(FacebookError e, Object state) {
	}

	/**
	 * Forwards an activity result to the SDK so that an authorize started by checkValidFacebook
	 * can finish.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data){
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}
}
