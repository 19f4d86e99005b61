/*
 * Shows one detail entry in a WebView. An http or https value from the intent is loaded as a page;
 * any other value is shown as text under its title. onInitData takes the text, title and type from
 * the intent, onStart reports a screen view named after the type, and WebViewCreate chooses
 * between the page and the text. The text page's font size comes from getCharSize, which follows
 * the stored character-size preference, and is scaled by the display's scaledDensity.
 */
package jp.co.welmedex.Scheduler;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import common.util.UtilConnect;

import jp.co.telvivio.android.common.CustomToast;
import jp.co.cytedex.takarazuka2013.utility.AnalyticsUtil;
import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;

public class WebDetailActivity extends WebDetailBaseActivity
{
	/**
	 * Intent extra keys. dType picks the analytics screen name and falls back to dTypeFriend when
	 * absent.
	 */
	public static final String dWebText = "WebUrl";
	public static final String dTitle = "dTitle";
	public static final String dType = "dType";
	public static final int dTypeFriend = 0;
	public static final int dTypeCampaing = 1;

    /**
     * Font sizes returned by getCharSize, before they are multiplied by the display density.
     */
    private static final float dCharSizeSmall = 13f;
    private static final float dCharSizeMediam = 16f;
    private static final float dCharSizeLarge = 22f;

	/**
	 * The empty defaults remain when the intent carries no extras.
	 */
	private String mWebText = "";
	private String mTitle = "";
	private int mType = dTypeFriend;

	@Override
	protected void onStart() {
		super.onStart();
		// Any type other than dTypeFriend, unknown values included, is reported as the campaign
		// screen.
		if (mType == dTypeFriend) {
			AnalyticsUtil.sendView("WebDetailActivity", "友の会チケット先行販売詳細画面");
		} else {
			AnalyticsUtil.sendView("WebDetailActivity", "キャンペーン詳細画面");
		}
	}

	@Override
	public void onInitData()
	{
		Intent intent;

		intent = getIntent();
		// The fields are overwritten only when extras exist. A missing dType extra still yields
		// dTypeFriend.
		if(intent != null && intent.getExtras() != null)
		{
			mWebText = intent.getStringExtra(dWebText);
			mTitle = intent.getStringExtra(dTitle);
			mType = intent.getIntExtra(dType, dTypeFriend);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy()
	{
        super.onDestroy();
    }

	@Override
	public int setLayoutID()
	{
		return R.layout.web_detail;
	}

	@Override
	public void releaseView(int index)
	{
		super.releaseView(index);
		// After the base release, asks the VM to run finalizers and collect garbage. Both calls
		// are requests, not guarantees.
		System.runFinalization();
		System.gc();
	}

	@Override
	public void updateView(int index)
	{
		super.updateView(index);
	}
	@Override
	public void updateTitle()
	{
		super.updateTitle();
		TextView titleView = (TextView) findViewById(R.id.headerTitle);
		if(titleView != null)
		{
			// Sets a fixed header text, replacing whatever the base class set.
			titleView.setText("詳細");
		}
	}

	@Override
	public void WebViewCreate()
	{
		WebView mWebView = (WebView) findViewById(R.id.webViewDetail);
		DisplayMetrics mMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		// Returning false keeps link navigation inside this WebView instead of handing it to
		// another app.
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				return false;
			}

			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

				// On a certificate error the user decides. Yes proceeds with the load; no, or
				// releasing back, cancels it.
				AlertDialog.Builder builder = new AlertDialog.Builder(WebDetailActivity.this);
				builder.setMessage(getString(R.string.SSL_ERROR_CHECK_MESSAGE));

				builder.setPositiveButton(getString(R.string.SSL_ERROR_CHECK_YES),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								handler.proceed();
							}
						});

				builder.setNegativeButton(getString(R.string.SSL_ERROR_CHECK_NO),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								handler.cancel();
							}
						});

				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event)
					{
						if ((event.getAction() == KeyEvent.ACTION_UP)
								&& (keyCode == KeyEvent.KEYCODE_BACK))
						{
							handler.cancel();
							dialog.dismiss();
							return true;
						}
						return false;
					}
				});

				builder.create().show();
			}

		});

		// Only values starting with an http or https prefix are treated as URLs. Everything else,
		// an empty string included, goes to the text branch below.
		if(mWebText.startsWith("https://") || mWebText.startsWith("http://")) {
			// Without a connection, a toast is shown and an empty page with the same background
			// and font styling is loaded instead of the site.
			if (UtilConnect.isConnectable(getApplicationContext())) {
				WebSettings webSettings = mWebView.getSettings();
				webSettings.setUseWideViewPort(true); 			// 表示をビューポートに合わせて
	            webSettings.setLoadWithOverviewMode(true);
	            webSettings.setBuiltInZoomControls(true);
				webSettings.setSupportZoom(true);				// ズームコントロール
				webSettings.setJavaScriptEnabled(true);
				webSettings.setDomStorageEnabled(true);
				webSettings.setPluginState(WebSettings.PluginState.ON);
				// LOAD_NO_CACHE fetches fresh content each time. Initial scale 1, together with
				// overview mode and wide viewport, starts the page zoomed out to fit the screen.
				webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
				webSettings.setUseWideViewPort(true); 			// 表示をビューポートに合わせて
				mWebView.setInitialScale(1);

				mWebView.setWebChromeClient(new WebChromeClient());
				mWebView.loadUrl(mWebText);
			} else {
				CustomToast.makeText(this, "ネットワークに接続されていません。", 1).show();
				mWebView.loadDataWithBaseURL("",
						"<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />"
								+ String.format(
								"<meta name=\"viewport\" content=\"width=device-width, user-scalable=no, target-densitydpi=device-dpi\" />")
								+ String.format("<body style=\"background-color: #fcf7eb; font-size:%dpx; -webkit-touch-callout:none; -webkit-user-select:none; \">",
								(int) (getCharSize() * mMetrics.scaledDensity))
								+ "".replace("\n", "<br />")
								+ "</body></html>", "text/html", "utf-8", null);
			}
		} else {
			// Newlines become line breaks. For example, title "A" and text "b\nc" give "A<br /><br
			// />b<br />c". The font size is getCharSize times scaledDensity, truncated by the int
			// cast: 13 × 1.5 = 19.5 becomes 19px.
			mWebView.loadDataWithBaseURL("",
					"<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />"
							+ String.format(
							"<meta name=\"viewport\" content=\"width=device-width, user-scalable=no, target-densitydpi=device-dpi\" />")
							+ String.format("<body style=\"background-color: #fcf7eb; font-size:%dpx; -webkit-touch-callout:none; -webkit-user-select:none; \">",
							(int) (getCharSize() * mMetrics.scaledDensity))
							+ String.format("%s\n\n%s", mTitle, mWebText).replace("\n", "<br />")
							+ "</body></html>", "text/html", "utf-8", null);
		}
	}

    /**
     * A preference value of 0 gives 13 and 2 gives 22. Any other value, including 1 or an
     * unexpected number, gives 16.
     */
    public static float getCharSize() {
    	float size;
    	//フォントサイズの取得
    	int mSize = PreferenceManager.sharedManager().getCharsize();
    	switch(mSize) {
    	case 0:
    		size = dCharSizeSmall;
    		break;
    	case 2:
    		size = dCharSizeLarge;
    		break;
    	default:
    		size = dCharSizeMediam;
    		break;
    	}

    	return size;
    }
}
