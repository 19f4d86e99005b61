/*
 * Fetches the Twitter authorization URL off the UI thread. Back on the UI thread it either loads
 * the URL in the activity or, when creation failed, hands the activity the exception text.
 */
package jp.co.cytedex.takarazuka2013.twitter;

import android.os.AsyncTask;

import jp.co.welmedex.Scheduler.TwitterOAuthActivity;

/**
 * 認証ページのURLをバックグラウンドで取得し、TwitterOAuthActivityに渡す
 */
public class OAuthTask extends AsyncTask<String, Void, String> {

	private TwitterOAuthActivity mActivity;
	private String mErrMsg = null;

	public OAuthTask(TwitterOAuthActivity activity) {
		mActivity = activity;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			return TwitterOAuthManager.sharedManager().createOAuthURL();
		} catch (Exception e) {
			mErrMsg = e.toString();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String oAuthURL) {
		if (oAuthURL != null) {
			mActivity.loadURL(oAuthURL);
		} else {
			mActivity.didFinishCreateOAuthURL(mErrMsg);
		}
	}
}
