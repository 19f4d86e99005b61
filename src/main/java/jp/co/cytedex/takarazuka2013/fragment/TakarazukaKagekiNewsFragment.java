/*
 * Shows a news page in a WebView that initViews creates in code and adds to the inflated layout's
 * RelativeLayout. The progress bar stays visible and the WebView hidden until the page finishes.
 * If the WebViewClient reported an error before then, the WebView stays hidden and a toast asks
 * the user to retry. A certificate error opens a dialog where the user chooses to proceed with or
 * cancel the load, and the back key cancels it. Which URL loads depends on DataManager's purchase
 * check, and releaseData stops and destroys the WebView.
 */
package jp.co.cytedex.takarazuka2013.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import jp.co.telvivio.android.common.CustomToast;
import jp.co.cytedex.takarazuka2013.database.DataManager;
import jp.co.cytedex.takarazuka2013.utility.AnalyticsUtil;
import jp.co.welmedex.Scheduler.R;

public class TakarazukaKagekiNewsFragment extends ParentLayout {

	////////////////////////////////////////////////////////////////////////////////////////////////
	/// コンストラクタ
	////////////////////////////////////////////////////////////////////////////////////////////////
	public TakarazukaKagekiNewsFragment(Context context) {
		super(context);
	}

	public TakarazukaKagekiNewsFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	/// オーバーライド
	////////////////////////////////////////////////////////////////////////////////////////////////
	public void initViews() {
		super.initViews();
		jp.co.cytedex.takarazuka2013.utility.AnalyticsUtil.sendView("TakarazukaKagekiNewsFragment","宝塚歌劇ニュース");
		//レイアウトを生成
		LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View self = layoutInflater.inflate(R.layout.fragment_takarazuka_kageki_news, null, false);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		addView(self, params);
		
		//ヘッダー部を初期化
		{
			//タイトルテキスト
			TextView textView = (TextView) findViewById(R.id.HeaderTitleTV);
			if (textView != null) {
				textView.setText("宝塚歌劇ニュース");
			}
			
			//ヘッダーのメニューボタン
			View button = findViewById(R.id.MenuBtn);
			if (button != null) {
				button.setOnClickListener(mClickListener);
			}
		}
		
		//プログレスバー
		progressBar = (ProgressBar) self.findViewById(R.id.progressBar);
		progressBar.setVisibility(ProgressBar.GONE);
		progressBar.setVisibility(ProgressBar.VISIBLE);
		
		//WebView
		webView = new WebView(this.getActivity());
		webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
		
		RelativeLayout relativeLayout = (RelativeLayout) self.findViewById(R.id.RelativeLayout);
		relativeLayout.addView(webView);
		// Kept invisible until onPageFinished decides whether the load succeeded.
		webView.setVisibility(WebView.INVISIBLE);
		
		//url読み込み完了時のイベント定義登録
		mReceivedError = false;
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				
				//webViewのロードに失敗した場合はWebViewを表示しない
				webView.setVisibility(mReceivedError ? WebView.INVISIBLE : WebView.VISIBLE);
				progressBar.setVisibility(ProgressBar.GONE);
				super.onPageFinished(view, url);
			};
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Nothing resets the flag during this load, so once set, this page stays hidden
				// even if a later page finishes.
				mReceivedError = true;
				
				//読み込み失敗のトースト通知
				CustomToast.makeText( TakarazukaKagekiNewsFragment.this.getActivity(),
						"通信失敗\n電波の良いところでリトライして下さい", 0).show();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

				// The load waits until a dialog button or the back key calls proceed or cancel on
				// the handler.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(TakarazukaKagekiNewsFragment.this.getContext());
				alertDialog.setMessage(TakarazukaKagekiNewsFragment.this.getContext().getString(R.string.SSL_ERROR_CHECK_MESSAGE));
				
				// OK、Cancel時の処理の追加。
				alertDialog.setPositiveButton(TakarazukaKagekiNewsFragment.this.getContext().getString(R.string.SSL_ERROR_CHECK_YES),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.proceed();
					}
				});
				alertDialog.setNegativeButton(TakarazukaKagekiNewsFragment.this.getContext().getString(R.string.SSL_ERROR_CHECK_NO),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
					}
				});
				
				// 戻るボタンで読み込みをキャンセルして閉じる
				alertDialog.setOnKeyListener(new AlertDialog.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Acts only on key release, so one back press cancels once; returning true
						// consumes the event.
						if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
							handler.cancel();
							
							dialog.dismiss();
							return true;
						}
						return false;
					}
				});
				
				// ctreate()は初期化生成、show()は画面表示
				alertDialog.create().show();
			}
		});
		WebSettings webSettings = webView.getSettings();
		// A wide viewport with overview mode scales the page to the screen width; zoom is turned
		// off and JavaScript on.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webView.setVerticalScrollbarOverlay(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);
		webSettings.setJavaScriptEnabled(true);
		
		//購入状況により表示するページを切り替える
		if (DataManager.sharedInstance().isPurchase(this.getActivity())) {
			webView.loadUrl("http://stage-news.example/sp/news/");
		} else {
			webView.loadUrl("http://www-a.app-server.example:50051/android/news_not.html");
		}
	}
	
	public void releaseData() {
		mClickListener = null;
		
		if (webView != null) {
			//リソースを一度解放

			webView.stopLoading();
			
			// Clients are detached before destroy so no page callback reaches this object after
			// release.
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			
			webView.destroy();
			webView = null;
		}

		super.releaseData();
	}
	
    /**
     * Reads a whole asset file into a string in the given charset, with the buffer sized from
     * available() and filled by a single read call. IOExceptions from opening or reading reach the
     * caller, while a failure on close is only printed.
     */
    public String getAssetsHTMLString(String filePath, String charsetName) throws IOException {
        InputStream inputStream = null;
        try {
            inputStream = this.getActivity().getAssets().open(filePath);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);

            return new String(buffer, charsetName);
        } catch(IOException e) {
            throw e;
        }
        finally {
            try {
                if(inputStream != null) inputStream.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	/// メンバ変数
	////////////////////////////////////////////////////////////////////////////////////////////////
	private WebView webView;
	private ProgressBar progressBar;
	private boolean mReceivedError;
	
	/**
	 * Only the header menu button uses this listener.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.MenuBtn:
			{
				//Menuのクリック処理
				menuBtnClicked(v);
			}
			break;
			}
		}
	};

}
