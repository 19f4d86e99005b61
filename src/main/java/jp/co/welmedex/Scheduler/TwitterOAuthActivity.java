/*
 * Runs the Twitter OAuth sign-in inside a WebView and ends with RESULT_OK or RESULT_CANCELED for
 * the caller. onCreate starts an OAuthTask and shows a progress dialog that cannot be dismissed.
 * The public loadURL and didFinishCreateOAuthURL methods take a page to open or an error to
 * report. The WebViewClient checks every page start with the shared TwitterOAuthManager; when it
 * sees a completion URL, it hands it to finishCertify, whose listener closes the activity on
 * success. mTask also marks that the first progress dialog is still open, and mErrMsg holds the
 * text for the error dialog built in onCreateDialog.
 */
package jp.co.welmedex.Scheduler;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.cytedex.takarazuka2013.twitter.OAuthTask;
import jp.co.cytedex.takarazuka2013.twitter.TwitterOAuthManager;
import jp.co.cytedex.takarazuka2013.twitter.TwitterOAuthManager.OnfinishCertifyListener;
import jp.co.cytedex.takarazuka2013.utility.DialogUtility;

public class TwitterOAuthActivity extends BaseFragmentActivity
{
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog. The progress dialog is
	 * removed after each dismissal, so the next showDialog builds a new instance.
	 */
	private static final int kDialogType_Error = 1;
	private static final int kDialogType_Progress = 2;

	/**
	 * Non-null from onCreate until the first page finishes or fails. Whichever of those callbacks
	 * runs first closes the initial progress dialog and clears this field, so later page loads
	 * leave the dialogs alone.
	 */
	private OAuthTask mTask = null;
	/**
	 * Read by onCreateDialog when the error dialog is built, so it must be set before
	 * showDialog(kDialogType_Error).
	 */
	private String mErrMsg = null;
	private WebViewClient mWebViewClient = new WebViewClient() {

		// The base WebViewClient returns false, so redirects, including the completion URL, load
		// in this WebView and pass through onPageStarted.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler,
				SslError error) {

			// On a certificate error the user decides. The yes button lets the load go on through
			// proceed; the no button, or releasing back, cancels it.
			AlertDialog.Builder builder = new AlertDialog.Builder(TwitterOAuthActivity.this);
			builder.setMessage(getString(R.string.SSL_ERROR_CHECK_MESSAGE));

			builder.setPositiveButton(getString(R.string.SSL_ERROR_CHECK_YES),
					new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							handler.proceed();
						}
					});

			builder.setNegativeButton(getString(R.string.SSL_ERROR_CHECK_NO),
					new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							handler.cancel();
						}
					});

			builder.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {

					// Only the release of back cancels, so one press is not handled twice. Other
					// keys return false and get normal dialog handling.
					if ((event.getAction() == KeyEvent.ACTION_UP)
							&& (keyCode == KeyEvent.KEYCODE_BACK)) {

						handler.cancel();
						dialog.dismiss();
						return true;
					}

					return false;
				}
			});

			builder.create().show();
		}

		@Override
		public void onPageStarted(final WebView view, final String url, final Bitmap favicon)
		{
			// The URL is checked at page start, so a completion URL is handled before that page is
			// shown.
			if(TwitterOAuthManager.sharedManager().isFinishOAuthCertify(url))
			{
				// One-element array used as an out-parameter, through which finishCertify can
				// report an error message.
				String[] errorMessages = new String[1];

				// If this returns true, certification continues asynchronously and answers through
				// mOnFinishCertifyListener, so a progress dialog covers the wait. If it returns
				// false, it failed at once and the reason is in errorMessages[0].
				if(TwitterOAuthManager.sharedManager().finishCertify(url, errorMessages, mOnFinishCertifyListener))
				{
					showDialog(kDialogType_Progress);
				}
				else
				{
					mErrMsg = errorMessages[0];
					showDialog(kDialogType_Error);
				}
			}
			else
			{
				super.onPageStarted(view, url, favicon);
			}
		}

		public void onLoadResource(WebView view, String url)
		{
			super.onLoadResource(view, url);
		}

		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			// Only the first load that finishes after onCreate closes the progress dialog opened
			// there. mTask is nulled so this runs only once.
			if(mTask != null)
			{
				DialogUtility.dismissDialogWithTry(TwitterOAuthActivity.this, kDialogType_Progress);
				DialogUtility.removeDialogWithTry(TwitterOAuthActivity.this, kDialogType_Progress);
				mTask = null;
			}
		}

		@Override
		public void onReceivedError(final WebView view, final int errorCode,
				final String description, final String failingUrl)
		{

			if(mTask != null)
			{
				DialogUtility.dismissDialogWithTry(TwitterOAuthActivity.this, kDialogType_Progress);
				DialogUtility.removeDialogWithTry(TwitterOAuthActivity.this, kDialogType_Progress);
				mTask = null;
			}

			// For example, a description "Host not found" with errorCode -2 gives the message
			// "Host not found(-2)".
			mErrMsg = description + "(" + errorCode + ")";
			showDialog(kDialogType_Error);
		}
	};

	/**
	 * Listener passed to finishCertify. Both callbacks first close the progress dialog shown in
	 * onPageStarted.
	 */
	OnfinishCertifyListener mOnFinishCertifyListener = new OnfinishCertifyListener() {

		@Override
		public void OnFinish(final TwitterOAuthManager manager)
		{
			DialogUtility.dismissDialogWithTry(TwitterOAuthActivity.this, kDialogType_Progress);
			DialogUtility.removeDialogWithTry(TwitterOAuthActivity.this, kDialogType_Progress);
			Intent intent = new Intent();

			// RESULT_OK with an empty intent tells the caller that sign-in completed.
			setResult(RESULT_OK, intent);
			finish();
		}

		@Override
		public void OnError(final TwitterOAuthManager manager,final String message)
		{
			DialogUtility.dismissDialogWithTry(TwitterOAuthActivity.this, kDialogType_Progress);
			DialogUtility.removeDialogWithTry(TwitterOAuthActivity.this, kDialogType_Progress);

			mErrMsg = message;
			showDialog(kDialogType_Error);
		}
	};

	/**
	 * Consumes every key, back included, so the user cannot dismiss the progress dialog.
	 */
	DialogInterface.OnKeyListener mProgressKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		{
			return true;
		}
	};

	/**
	 * Pressing OK on the error dialog ends the activity with RESULT_CANCELED.
	 */
	DialogInterface.OnClickListener mAlertDialogClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oauth_activity);

		// JavaScript is enabled for the sign-in pages. The client is attached before any loadUrl
		// so that completion URLs are caught.
		WebView mWebView = (WebView) findViewById(R.id.oauth_webview);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		mWebView.setWebViewClient(mWebViewClient);

		// The progress dialog shown right after the task starts stays up until a page finishes, a
		// load fails, or didFinishCreateOAuthURL reports an error.
		mTask = new OAuthTask(this);
		mTask.execute("");

		showDialog(kDialogType_Progress);
	}

	@Override
	public Dialog onCreateDialog(int id)
	{
		// Ids other than the two handled here return the framework's result unchanged.
		Dialog dialog = super.onCreateDialog(id);

		switch(id)
		{
		 case kDialogType_Progress:
		 {
			dialog = new ProgressDialog(TwitterOAuthActivity.this);
			dialog.setOnKeyListener(mProgressKeyListener);
			((ProgressDialog)dialog).setMessage("読み込み中...");
		 }
		 break;
		 case kDialogType_Error:
		 {
			AlertDialog.Builder builder = new AlertDialog.Builder(TwitterOAuthActivity.this);
			builder.setMessage(mErrMsg);
			builder.setPositiveButton(R.string.IDS_BTN_OK, mAlertDialogClickListener);
			dialog = builder.create();
		 }
		 break;
		}
		return dialog;
	}
	 @Override
	 public void onDestroy()
	 {
		 super.onDestroy();

		 // The WebView is stopped, its cache cleared, its clients detached and then destroyed, so
		 // it does no further loading or callbacks after the activity ends.
		 WebView webView = (WebView) findViewById(R.id.oauth_webview);
			if(webView != null)
			{
				webView.stopLoading();
				webView.clearCache(true);
				webView.clearView();
				webView.setWebChromeClient(null);
				webView.setWebViewClient(null);
				webView.destroy();
			}

		mTask = null;
		mErrMsg = null;
		mWebViewClient = null;
		mOnFinishCertifyListener = null;
		mProgressKeyListener = null;
		mAlertDialogClickListener = null;
	 }

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		  // Back is consumed on both press and release. The release ends the activity, and the
		  // press returns true so the default back handling never runs.
		  if ((event.getAction() == KeyEvent.ACTION_UP)
		    && (event.getKeyCode() == KeyEvent.KEYCODE_BACK))
		  {
		   Intent intent = new Intent();
		   setResult(RESULT_OK, intent);
		   finish();
		   return true;
		  }

		  if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		  {
		   return true;
		  }

		  return super.dispatchKeyEvent(event);
	 }

	 /**
	  * A null errMsg means no error and leaves the progress dialog open. Otherwise the progress
	  * dialog is dismissed and removed, and the error dialog replaces it.
	  */
	 public void didFinishCreateOAuthURL(final String errMsg)
	 {
		 if(errMsg == null)
		 {
			 return;
		 }
		mErrMsg = errMsg;
		DialogUtility.dismissDialogWithTry(TwitterOAuthActivity.this, kDialogType_Progress);
		DialogUtility.removeDialogWithTry(TwitterOAuthActivity.this, kDialogType_Progress);
		showDialog(kDialogType_Error);
	}

	 /**
	  * Opens the given URL in the WebView. Its page start, finish and error events then go through
	  * mWebViewClient.
	  */
	 public void loadURL(final String oAuthURL)
	 {
		 WebView mWebView = (WebView) findViewById(R.id.oauth_webview);
		 mWebView.loadUrl(oAuthURL);
	 }
}
