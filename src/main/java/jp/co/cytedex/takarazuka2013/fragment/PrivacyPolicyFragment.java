/*
 * The privacy policy screen, built on ParentLayout. initViews inflates the screen layout into this
 * view, sets the header title and wires the menu button to menuBtnClicked. It also prepares the
 * WebView: hidden, with a transparent background and zoomed out to the page width. loadingWebView
 * later shows that WebView and loads the fixed address. The inner WebViewClient shows the WebView
 * 100 ms after a page finishes loading. On an SSL error it asks the user whether to continue.
 */
package jp.co.cytedex.takarazuka2013.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.cytedex.takarazuka2013.utility.AnalyticsUtil;
import jp.co.welmedex.Scheduler.R;

public class PrivacyPolicyFragment extends ParentLayout {

	public PrivacyPolicyFragment(Context context) {
		super(context);
	}

	public PrivacyPolicyFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The page that loadingWebView loads.
	 */
	private final String dHtmlUrl = "http://www.privacy-policy.example/app/privacy.html";

	/**
	 * Reacts only to the menu button's id; menuBtnClicked then does nothing unless an activity
	 * listener has been set.
	 */
	private OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.MenuBtn) {
				menuBtnClicked(v);
			}
		}};


	@Override
	public void initViews() {
		super.initViews();
		AnalyticsUtil.sendView("PrivacyPolicyFragment","プライバシーポリシー画面");
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null root no parent layout parameters are taken from the XML, so addView supplies
		// explicit match-parent sizes.
		View layout = inflater.inflate(R.layout.fragment_privacy_policy, null,
				false);
		this.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		// These lookups find views inside the layout added just above, so they must follow
		// addView.
		TextView tvTitle = (TextView) findViewById(R.id.HeaderTitleTV);
		if (tvTitle != null) {
			tvTitle.setText("プライバシーポリシー");
		}
		View v = findViewById(R.id.MenuBtn);
		if (v != null) {
			v.setOnClickListener(mClickListener);
		}

		WebView wv = (WebView) findViewById(R.id.WebView);
		if (wv != null) {

			// Colour 0 is fully transparent, so the layout behind shows through the WebView.
			wv.setBackgroundColor(0);
			// Kept hidden until loadingWebView, or the client's delayed task, makes it visible.
			wv.setVisibility(View.INVISIBLE);
			wv.setVerticalScrollbarOverlay(true);
			// The wide viewport and overview mode together let the page lay out at its own width
			// and then fit to the screen.
			wv.getSettings().setUseWideViewPort(true);
			wv.getSettings().setLoadWithOverviewMode(true);
			// A scale of 1 means one percent, so the page starts fully zoomed out rather than at
			// the default scale.
			wv.setInitialScale(1);
		}
	}

    /**********************************************************************
     *  release
     **********************************************************************/

	@Override
	public void releaseData() {
		// Clears this class's click listener; super.releaseData then clears the activity and touch
		// listener fields.
		mClickListener = null;
		super.releaseData();
	}

	/**
	 * Must run after initViews, because the WebView lives in the inflated layout; before that, the
	 * lookup returns null and nothing loads.
	 */
	public void loadingWebView() {
		final WebView wv = (WebView) findViewById(R.id.WebView);
		if (wv != null) {
			wv.setVisibility(View.VISIBLE);
			wv.loadUrl(dHtmlUrl);
			
			
		}
	}

	/**
	 *
	 * @brief WebViewのURLを継承クラス
	 */
	private class MyWebViewClient extends WebViewClient {


		@Override
		public void onPageFinished(WebView view, String url)
		{



			// The delayed task looks the WebView up again when it runs, so it does nothing if the
			// view is gone by then.
			super.onPageFinished(view, url);
			// 0.1秒後にWebViewを表示する
            new Handler().postDelayed(new Runnable() {


				//処理する内容
				@Override
				public void run() {
			WebView wv = (WebView) findViewById(R.id.WebView);
			if (wv != null) {
                wv.setVisibility(View.VISIBLE);
			}
				}
            }, 100); // 100は0.1秒を表す

        }
		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler,
				SslError error) { // エラーハンドラの設定
			// Three outcomes settle the SSL handler: the positive button lets loading continue,
			// and the negative button or a released back key cancels it.
			AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(getContext());
			builder.setMessage(getContext().getString(R.string.SSL_ERROR_CHECK_MESSAGE));
			builder.setPositiveButton(
					getContext().getString(
							R.string.SSL_ERROR_CHECK_YES),
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int whichButton) {
							// Continues the load despite the reported SSL error.
							handler.proceed();
						}// onClick()
					});
			builder.setNegativeButton(
					getContext().getString(R.string.SSL_ERROR_CHECK_NO),
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int whichButton) {
							// Stops the load.
							handler.cancel();
						}// onClick()
					});

			// ハードキーのリスナーを登録します
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

				// キーを押したときの処理です
				@Override
				public boolean onKey(android.content.DialogInterface dialog,
						int keyCode, android.view.KeyEvent event) {
					// 戻るキーでダイアログがキャンセルできるようにします
					boolean isBackKey = keyCode == KeyEvent.KEYCODE_BACK;

					// 戻るキーが離された場合
					if (event.getAction() == KeyEvent.ACTION_UP && isBackKey) {

						// キャンセル通知をします。
						handler.cancel();

						// ダイアログを破棄します
						dialog.dismiss();

						// 他のイベントには渡しません
						return true;
					}

					// 他のイベントは通常通り実行されます
					return false;
				}
			});

			// ダイアログの作成をします。
			AlertDialog dialog = builder.create();

			// ダイアログを表示します。
			dialog.show();

		}
	}

}
