/*
 * Runs the three-legged OAuth flow for Twitter and keeps the resulting access token in
 * preferences. createOAuthURL, called off the UI thread, fetches a request token and keeps the
 * consumer and provider in fields. The caller loads the returned URL, checks each loaded URL with
 * isFinishOAuthCertify, and passes the callback URL to finishCertify, which exchanges the verifier
 * for an access token in the background. Afterwards, isAuthorized and consumer read the stored
 * token pair to sign requests.
 */
package jp.co.cytedex.takarazuka2013.twitter;

import android.net.Uri;
import android.os.AsyncTask;

import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;

import oauth.signpost.OAuth;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

/**
 * TwitterのOAuth認証とアクセストークンの保持
 */
public class TwitterOAuthManager {

	/**
	 * アクセストークン取得の終了を通知するリスナー(UIスレッドで呼ばれる)
	 */
	public interface OnfinishCertifyListener {
		public void OnFinish(TwitterOAuthManager manager);
		public void OnError(TwitterOAuthManager manager, String message);
	}

	private static final String dConsumerKey = "YOUR_CONSUMER_KEY";
	private static final String dConsumerSecret = "YOUR_CONSUMER_SECRET";
	private static final String dCallbackURL = "http://twitter-oauth.example/callback";

	private static final String kTokenKey = "TwitterToken";
	private static final String kTokenSecretKey = "TwitterTokenSecret";

	private static TwitterOAuthManager mSharedManager = new TwitterOAuthManager();

	/**
	 * Set only by createOAuthURL; finishCertify needs the same instance that obtained the request
	 * token.
	 */
	private CommonsHttpOAuthConsumer mConsumer = null;		// 認証中のコンシューマー
	private OAuthProvider mProvider = null;

	public static TwitterOAuthManager sharedManager() {
		return mSharedManager;
	}

	/**
	 * リクエストトークンを取得し、認証ページのURLを返す(通信するためUIスレッド以外から呼ぶ)
	 */
	public String createOAuthURL() throws Exception {
		mConsumer = new CommonsHttpOAuthConsumer(dConsumerKey, dConsumerSecret);
		mProvider = new CommonsHttpOAuthProvider(
				"https://api.twitter.com/oauth/request_token",
				"https://api.twitter.com/oauth/access_token",
				"https://api.twitter.com/oauth/authorize");
		return mProvider.retrieveRequestToken(mConsumer, dCallbackURL);
	}

	/**
	 * @param url WebViewが読み込むURL
	 * @return true:認証後のコールバックURL
	 */
	public boolean isFinishOAuthCertify(String url) {
		// A prefix match, so the callback URL is recognised with its query string (the verifier)
		// attached.
		return (url != null) && url.startsWith(dCallbackURL);
	}

	/**
	 * コールバックURLからアクセストークンの取得を開始する
	 * @param url コールバックURL
	 * @param errorMessages 開始できない場合、[0]にエラーメッセージを入れる
	 * @param listener 終了通知
	 * @return true:取得開始 / false:失敗
	 */
	public boolean finishCertify(String url, String[] errorMessages, final OnfinishCertifyListener listener) {
		final String verifier = Uri.parse(url).getQueryParameter(OAuth.OAUTH_VERIFIER);
		// Fails if the callback has no verifier or if createOAuthURL never ran in this process;
		// errorMessages must have at least one slot.
		if ((verifier == null) || (mConsumer == null)) {
			errorMessages[0] = "Twitterの認証ができませんでした。";
			return false;
		}

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					mProvider.retrieveAccessToken(mConsumer, verifier);
				} catch (Exception e) {
					return e.toString();
				}
				// The token and secret are stored only after the exchange succeeds; on failure the
				// preferences keep their previous values.
				PreferenceManager.sharedManager().setKeyAndValue(kTokenKey, mConsumer.getToken());
				PreferenceManager.sharedManager().setKeyAndValue(kTokenSecretKey, mConsumer.getTokenSecret());
				return null;
			}

			@Override
			protected void onPostExecute(String errMsg) {
				if (errMsg == null) {
					listener.OnFinish(TwitterOAuthManager.this);
				} else {
					listener.OnError(TwitterOAuthManager.this, errMsg);
				}
			}
		}.execute();
		return true;
	}

	/**
	 * @return true:アクセストークンを保持している
	 */
	public boolean isAuthorized() {
		// Both halves must be present; if either is missing, the user is not authorized.
		return (PreferenceManager.sharedManager().getStringValue(kTokenKey) != null)
				&& (PreferenceManager.sharedManager().getStringValue(kTokenSecretKey) != null);
	}

	/**
	 * @return 保存済みトークンで署名するコンシューマー / 未認証ならnull
	 */
	public CommonsHttpOAuthConsumer consumer() {
		if (!isAuthorized()) {
			return null;
		}
		// Builds a fresh consumer on each call from the stored pair, separate from the one used
		// during sign-in.
		CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(dConsumerKey, dConsumerSecret);
		consumer.setTokenWithSecret(PreferenceManager.sharedManager().getStringValue(kTokenKey),
				PreferenceManager.sharedManager().getStringValue(kTokenSecretKey));
		return consumer;
	}
}
