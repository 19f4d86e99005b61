/*
 * Shows one performance's detail page, with poster, dates, cast cells, a memo list and a watch
 * counter, or else a WebView with a topic or notice text; the constructor chooses which layout is
 * inflated. For the detail page, a caller sets the record through one of the reloadData overloads,
 * which fill title, column, memos and tab in that order. Memo and counter edits are written to
 * DatabaseManager and then re-read by reloadMemoData, which also feeds the list adapter through
 * mUserData and mMemoCount. User actions go out through the two listener interfaces. The
 * memo-reload observer is added in initViews and must be removed with release or releaseData.
 */
package jp.co.cytedex.takarazuka2013.customui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.uphyca.imageloadlib.ImageFetcher;
import com.uphyca.imageloadlib.Utils;

import common.util.UtilBitmap;
import common.util.UtilConnect;
import common.util.UtilRelease;

import java.util.Calendar;
import java.util.EventListener;
import java.util.GregorianCalendar;
import java.util.HashMap;

import jp.co.cytedex.takarazuka2013.customlistener.OnBackListener;
import jp.co.cytedex.takarazuka2013.database.DataManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.AddScheduleData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.PfmsDetailData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.PfmsDetailObjData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.UserData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.UserObjData;
import jp.co.cytedex.takarazuka2013.utility.DateUtility;
import jp.co.cytedex.takarazuka2013.utility.DisplayUtility;
import jp.co.cytedex.takarazuka2013.utility.NotificationCenter;
import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;
import jp.co.welmedex.Scheduler.R;

/**
 * A PageView subclass; releaseData tears down this class's own state first and calls the PageView
 * version last.
 */
public class BookDetailView extends PageView{
	
	/**
	 * Callbacks for leaving the page and for moving to the purchase screen.
	 */
	public interface OnDetailListener {
		/**
		 * Called from backAction when the back button is tapped.
		 */
		public void onFinish();
		/**
		 * Called only from the OK button of PremiumDialogFragment, which gets this listener from
		 * the link handler in reloadData or FriendReloaData.
		 */
		public void onShowPurchaseContentView();
	}
	
	/**
	 * Receives user intents from the detail page; each call passes this view so the receiver can
	 * call back into it, for example removeMemo after a delete.
	 */
	public interface OnBookDetailListener extends EventListener {
		/**
		 * index is the list row position, and it is also used as the index into userData.objDatas.
		 */
		public void onEditMemo(BookDetailView view, UserData userData, int index);
		public void onAddMemo(BookDetailView view, UserData userData);
		public void onAddSchedule(BookDetailView view, AddScheduleData scheduleData);
		/**
		 * index comes from the delete button's tag, which getView sets to the row position.
		 */
		public void onRemoveMemo(BookDetailView view, int index);
		public void onShowTwitter(BookDetailView bookDetailView);
		public void onShowFacebook(BookDetailView bookDetailView);
	}
	
	/**
	 * Current performance record. reloadColumn and reloadMemoData read it without a null check, so
	 * it must be set before they run.
	 */
	private PfmsDetailData mColumnObj;
	/**
	 * Memo entries and watch count for mColumnObj; it is replaced on every reloadMemoData.
	 */
	private UserData mUserData;
	/**
	 * Number of entries whose memo text is not empty; zero makes the adapter show one placeholder
	 * row.
	 */
	private int mMemoCount;
	private OnDetailListener mDetailListener;
	private OnBookDetailListener mBookDetailListener;
	/**
	 * Kept in fields so the animation listeners can tell, through equals, which of the
	 * shared-listener animations has ended.
	 */
	private TranslateAnimation mFooterAnim, mMemoListAnim, mFootersAnim, mFavoriteAnim, mDummyAnim;
	private ScaleAnimation		mTextAnim;
	/**
	 * Toggle flags: true means the part is currently hidden, so the next showFoooter or hideMenu
	 * call will show it.
	 */
	private boolean mHideMemoList, mHideInfo;
	
	/**
	 * Title and body text for the topics and friend layouts; they are only set by the constructors
	 * that take strings.
	 */
	private String mTitleTxt,mSentenceTxt;
	private boolean mIsTopics;
	
	/**
	 * Length in milliseconds of every slide and scale animation in this view.
	 */
	private static final int dAnimationDuration = 200;
	/**
	 * Font sizes chosen by getCharSize from the stored preference; 13, 16 and 22 px or dip
	 * depending on where they are used.
	 */
	private static final float dCharSizeSmall = 13.0f;
	private static final float dCharSizeMediam = 16.0f;
	private static final float dCharSizeLarge = 22.0f;
	
	/**
	 * NotificationCenter name that makes every registered detail view re-read its memos.
	 */
	public static final String dReloadMemoNotification = "ReloadMemoNotification";

	/**
	 * Inflation constructor; mIsTopics keeps its default false here, so the full detail layout is
	 * built.
	 */
	public BookDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The listener fields used by initViews are already assigned at this point, because
		// instance field initializers run right after super returns.
		initViews(context);
	}

	public BookDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		initViews(context);
	}
	/**
	 * isTopics true builds the topics layout and leaves mTitleTxt and mSentenceTxt null.
	 */
	public BookDetailView(Context context, boolean isTopics) {
		super(context);
		
		// Set before either init method runs, because initViews reads mIsTopics.
		mIsTopics = isTopics;
		
		if (mIsTopics == true) {
			initTopicsView(context);
		} else {
			initViews(context);
		}

	}
	/**
	 * Stores the strings before init so reloadData can later render them in the WebView.
	 */
	public BookDetailView(Context context, boolean isTopics, String title, String sentence) {
		super(context);
		mTitleTxt = title;
		mSentenceTxt = sentence;
		
		mIsTopics = isTopics;
		
		if (mIsTopics == true) {
			initTopicsView(context);
		} else {
			initViews(context);
		}

	}

	/**
	 * Builds the same topics layout; FriendReloaData is the method meant to fill it.
	 */
	public BookDetailView(Context context, String title, String sentence) {
		super(context);
		mTitleTxt = title;
		mSentenceTxt = sentence;

		initFriendView(context);
	}

	
	/**
	 * Releases the poster bitmap, the record and all listener references so the view holds nothing
	 * after it is removed.
	 */
	@Override
	public void releaseData() {
		// Runs while mReloadMemoNotification is still set; once it is nulled below, the observer
		// could no longer be found and removed.
		release();
		
		// Drops the bitmap currently shown in the poster view, if any.
		ImageView imageView = (ImageView)findViewById(R.id.PfmsPosterView);
		UtilRelease.releaseBmp(imageView);
		
		if (mColumnObj != null) {
			mColumnObj.releaseData();
			mColumnObj = null;
		}
		
		// mDetailListener is left as it is, so getOnDetailListener still returns it after release.
		mBookDetailListener = null;
		
		mFooterAnim = null;
		mMemoListAnim = null;
		mTextAnim = null;
		
		mFootersAnim = null;
		mFavoriteAnim = null;
		mDummyAnim = null;

		mMemoDelOnClickListener = null;
		mOcOnClickListener = null;
		
		mInfoAnimationListener = null;
		mFooterOnClickListener = null;
		mFooterAnimationListener = null;
		
		mReloadMemoNotification = null;
		mItemClickListener = null;
		mAddMemoListener = null;
		mNumBtnClickAction = null;
		
		// The parent class is released last, after this class's own state.
		super.releaseData();
	}
	
	
	/**
	 * Builds the rectangle from getLeft, getTop, getRight and getBottom, so it is in the parent's
	 * coordinates, not the screen's.
	 */
	public Rect rectOfView(View view) {
		int dLeft = view.getLeft();
		int dRight = view.getRight();
		int dTop = view.getTop();
		int dBottom = view.getBottom();
		
		return new Rect(dLeft, dTop, dRight, dBottom);
	}
	
	/**
	 * Only unregisters the memo-reload observer; safe to call before releaseData, which calls it
	 * again.
	 */
	public void release() {
		NotificationCenter.defaultCenter().removeObserver(dReloadMemoNotification, mReloadMemoNotification);
	}

	public PfmsDetailData getColumnObject() {
	    return mColumnObj;
	}
	
	/**
	 * Shows a record the caller already has; all four steps read mColumnObj.
	 */
	public void reloadData(PfmsDetailData obj) {
		mColumnObj = obj;
		
		// reloadMemoData dereferences mColumnObj, so passing null here fails at that step even
		// though reloadTitle and reloadTab accept null.
		reloadTitle();
		
		reloadColumn();
		
		reloadMemoData();
		
		reloadTab();
	}
	/**
	 * Same as the overload above, but first loads the record for detailID from the database.
	 */
	public void reloadData(int detailID) {
		DatabaseManager dbManager = DatabaseManager.getInstance();
		// The four steps below need a record to come back; a null result would fail in
		// reloadColumn.
		mColumnObj = dbManager.selectPfmsDetailDataAtDetailID(detailID);
		
		reloadTitle();
		
		reloadColumn();
		
		reloadMemoData();
		
		reloadTab();
	}
	
	/**
	 * Renders mTitleTxt and mSentenceTxt as HTML in the topics WebView and sets up link handling;
	 * meant for the topics layout.
	 */
	public void reloadData() {

		TextView titleView = (TextView) findViewById(R.id.titleView);
        if (titleView != null) {
            titleView.setText("詳細");
        }
        
        TabView tabView = (TabView) findViewById(R.id.tabView);
        if (tabView != null) {
        	tabView.setName("お知らせ");
        }
        
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		WebView webView = (WebView) findViewById(R.id.webViewTopics);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		// Handles taps on links inside the rendered text; the same client is built again in
		// FriendReloaData.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri data = Uri.parse(url);
				if (data != null) {
					String scheme = data.getScheme();
					String host = data.getHost();
					
					String query = data.getQuery();
					
					// Query parameters: a later duplicate key overwrites an earlier one.
					HashMap<String, String> params = new HashMap<String, String>();
					
					// query parsing
					if (query != null) {
						// Each piece is split on "=": "url=a&premium=1" gives url→a and premium→1;
						// a piece with no "=" keeps its key with a null value, and only the text
						// before a second "=" is kept as the value.
						String[] queryParams = query.split("&");
						if (queryParams != null) {
							for(String queryParam : queryParams) {
								String[] keyvalue = queryParam.split("=");
								if (keyvalue != null) {
									String key = keyvalue.length > 0 ? keyvalue[0] : null;
									String value = keyvalue.length > 1 ? keyvalue[1] : null;
									if (key != null) {
										params.put(key, value);
									}
								}
							}
						}
					}
					
					// Every native link is consumed here, even one whose host is not link; such a
					// link does nothing.
					if (scheme != null && scheme.equals("native")) {
						if (host != null && host.equals("link")) {
							String viewUrl = (String)params.get("url");
							// Premium only when the parameter is exactly "1"; a missing or other
							// value loads the url directly.
							boolean isPremium = params.get("premium") != null
								? ((String)params.get("premium")).equals("1") : false;
							if (isPremium) {
								boolean isContract = DataManager.sharedInstance().isPurchase(getContext());
								if (isContract) {
									loadUrlInnerWebView(viewUrl);
								} else {
									// Non-purchasers get the premium dialog instead; its OK button
									// calls mDetailListener.onShowPurchaseContentView.
									DialogFragment premiumDialogFragment = new PremiumDialogFragment();
									((PremiumDialogFragment)premiumDialogFragment).setOnDetailListener(mDetailListener);
									premiumDialogFragment.show(((FragmentActivity) getActivity()).getSupportFragmentManager(), "PremiumDialogFragment");
								}
							} else {
								loadUrlInnerWebView(viewUrl);
							}
						}
						return true;
					} else if (scheme != null && (scheme.equals("http") || scheme.equals("https"))) {
						Intent intent = new Intent(Intent.ACTION_VIEW, data);
						getActivity().startActivity(intent);
						
						return true;
					}
				}
				// Any other scheme returns false, so the WebView loads it itself.
				return false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				
				view.loadUrl("file:///android_asset/html/internet_connection_error.html");
			}
			
			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setMessage(getContext().getString(R.string.SSL_ERROR_CHECK_MESSAGE));
				builder.setPositiveButton(getContext().getString(R.string.SSL_ERROR_CHECK_YES),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								handler.proceed();
							}
						});
				builder.setNegativeButton(getContext().getString(R.string.SSL_ERROR_CHECK_NO),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								handler.cancel();
							}
						});
				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Back on key-up cancels the load as No would and closes the dialog, so
						// the handler is not left without an answer.
						if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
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
		
		WebSettings settings = webView.getSettings();
		// Script is enabled on this WebView before the HTML below is loaded.
		settings.setJavaScriptEnabled(true);
		// The text is wrapped in a page whose font size is getCharSize cut to an int, e.g. 16.0
		// becomes 16px; title and body are joined by a blank line, and every newline becomes <br
		// />.
		webView.loadDataWithBaseURL("", "<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />"
				 +String.format("<meta name=\"viewport\" content=\"width=device-width, user-scalable=no, target-densitydpi=device-dpi\" />")
				 +String.format("<body style=\"background-color: #fcf7eb; font-size:%dpx; -webkit-touch-callout:none; -webkit-user-select:none; \">", (int)getCharSize())
				 +String.format("%s\n\n%s",mTitleTxt,mSentenceTxt).replace("\n", "<br />")
				 +"</body></html>", "text/html", "utf-8", null);
	}
	
	/**
	 * Variant of reloadData for the friend layout: the body text is loaded as a page when it is a
	 * web address, and otherwise rendered as HTML.
	 */
	public void FriendReloaData(){
		TextView titleView = (TextView) findViewById(R.id.titleView);
        if (titleView != null) {
            titleView.setText("詳細");
        }

		TabView tabView = (TabView) findViewById(R.id.tabView);
		if (tabView != null) {
			tabView.setName("チケット");
		}

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		WebView webView = (WebView) findViewById(R.id.webViewTopics);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri data = Uri.parse(url);
				if (data != null) {
					String scheme = data.getScheme();
					String host = data.getHost();

					String query = data.getQuery();

					HashMap<String, String> params = new HashMap<String, String>();

					// query parsing
					if (query != null) {
						String[] queryParams = query.split("&");
						if (queryParams != null) {
							for(String queryParam : queryParams) {
								String[] keyvalue = queryParam.split("=");
								if (keyvalue != null) {
									String key = keyvalue.length > 0 ? keyvalue[0] : null;
									String value = keyvalue.length > 1 ? keyvalue[1] : null;
									if (key != null) {
										params.put(key, value);
									}
								}
							}
						}
					}

					if (scheme != null && scheme.equals("native")) {
						if (host != null && host.equals("link")) {
							String viewUrl = (String)params.get("url");
							boolean isPremium = params.get("premium") != null
									? ((String)params.get("premium")).equals("1") : false;
							if (isPremium) {
								boolean isContract = DataManager.sharedInstance().isPurchase(getContext());
								if (isContract) {
									loadUrlInnerWebView(viewUrl);
								} else {
									DialogFragment premiumDialogFragment = new PremiumDialogFragment();
									((PremiumDialogFragment)premiumDialogFragment).setOnDetailListener(mDetailListener);
									premiumDialogFragment.show(((FragmentActivity) getActivity()).getSupportFragmentManager(), "PremiumDialogFragment");
								}
							} else {
								loadUrlInnerWebView(viewUrl);
							}
						}
						return true;
					} else if (scheme != null && (scheme.equals("http") || scheme.equals("https"))) {
						Intent intent = new Intent(Intent.ACTION_VIEW, data);
						getActivity().startActivity(intent);

						return true;
					}
				}
				return false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

				view.loadUrl("file:///android_asset/html/internet_connection_error.html");
			}

			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setMessage(getContext().getString(R.string.SSL_ERROR_CHECK_MESSAGE));
				builder.setPositiveButton(getContext().getString(R.string.SSL_ERROR_CHECK_YES),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								handler.proceed();
							}
						});
				builder.setNegativeButton(getContext().getString(R.string.SSL_ERROR_CHECK_NO),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								handler.cancel();
							}
						});
				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
										 KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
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
		// This call replaces the client set just above. Only this one takes effect: it keeps every
		// navigation inside this WebView by returning false, and it adds the same SSL prompt.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setMessage(getContext().getString(R.string.SSL_ERROR_CHECK_MESSAGE));
				builder.setPositiveButton(getContext().getString(R.string.SSL_ERROR_CHECK_YES),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								handler.proceed();
							}
						});
				builder.setNegativeButton(getContext().getString(R.string.SSL_ERROR_CHECK_NO),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								handler.cancel();
							}
						});
				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
										 KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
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
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});

		if (mSentenceTxt.startsWith("https://") || mSentenceTxt.startsWith("http://")){
			WebSettings settings = webView.getSettings();
			settings.setUseWideViewPort(true); //Viewportを有効
			settings.setLoadWithOverviewMode(true); //ズームを縮小
			settings.setBuiltInZoomControls(true); // 表示倍率変更機能を隠さない
			settings.setSupportZoom(true); // 表示倍率変更機能を隠さない
			settings.setJavaScriptEnabled(true);
			webView.loadUrl(mSentenceTxt);
		} else {
			// Plain text gets the same HTML wrapping and font size as in reloadData.
			webView.loadDataWithBaseURL("", "<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />"
					+ String.format("<meta name=\"viewport\" content=\"width=device-width, user-scalable=no, target-densitydpi=device-dpi\" />")
					+ String.format("<body style=\"background-color: #fcf7eb; font-size:%dpx; -webkit-touch-callout:none; -webkit-user-select:none; \">", (int) getCharSize())
					+ String.format("%s\n\n%s", mTitleTxt, mSentenceTxt).replace("\n", "<br />")
					+ "</body></html>", "text/html", "utf-8", null);
		}
	}

	/**
	 * Loads a native-link url into the topics WebView only when UtilConnect reports a connection;
	 * otherwise a dialog says there is no network.
	 */
	private void loadUrlInnerWebView(String url) {
		if (UtilConnect.isConnectable(getContext())) {
			WebView webView = (WebView)findViewById(R.id.webViewTopics);
			webView.loadUrl(url);
		} else {
			DialogFragment networkDialogFragment = new NetworkDialogFragment();
			networkDialogFragment.show(((FragmentActivity) getActivity()).getSupportFragmentManager(), "NetworkDialogFragment");
		}
	}
	
	/**
	 * Maps the stored size preference 0, 1 or 2 to small, medium or large; any other value falls
	 * back to medium (16).
	 */
	public static float getCharSize() {
		float size = dCharSizeMediam;
		switch (PreferenceManager.sharedManager().getCharsize()) {
			case 0:
				size = dCharSizeSmall;
				break;
			case 1:
				size = dCharSizeMediam;
				break;
			case 2:
				size = dCharSizeLarge;
				break;
		}
		
		return size;
	}
	
	/**
	 * Must be set for memo edits, schedule adds and deletes to have any effect, because each
	 * handler checks for null and does nothing without it.
	 */
	public void setOnBookDetailListener(OnBookDetailListener listener) {
		mBookDetailListener = listener;
	}

	/**
	 * Used by the back button and passed on to the premium dialog.
	 */
	public void setOnDetailListener(OnDetailListener listener) {
		mDetailListener = listener;
	}
	
	public OnDetailListener getOnDetailListener() {
		return mDetailListener;
	}
	
	public void setBackListener(OnBackListener listener) {

	}

	
	/**
	 * index must be valid for mUserData.objDatas; the entry is removed in memory before the record
	 * goes to deleteUserData.
	 */
	public void removeMemo(int index) {
		mUserData.objDatas.remove(index);
		DatabaseManager dbManager = DatabaseManager.getInstance();
		dbManager.deleteUserData(mUserData);
		
		// Re-reads from the database, so the list and mMemoCount show the stored result, not the
		// in-memory removal.
		reloadMemoData();
	}
	
	/**
	 * Returns an empty string, never null, when no record is loaded.
	 */
	public String getDetailTitle() {
		if (mColumnObj != null) {
			return mColumnObj.title;
		} else {
			return "";
		}
	}
	
	/**
	 * Inflates the WebView-based topics layout, which has no memo list or counter; only the back
	 * button is wired.
	 */
	private void initTopicsView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(
				R.layout.topics_detail_view, null, false);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		addView(view, layoutParams);

		
		View button = view.findViewById(R.id.BackBtn);
		if (button != null) {
			button.setOnClickListener(backAction);
		}
	}


		/**
		 * Builds the same topics layout as initTopicsView; the content comes later from
		 * FriendReloaData.
		 */
		private void initFriendView(Context context) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(
					R.layout.topics_detail_view, null, false);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			addView(view, layoutParams);


			View button = view.findViewById(R.id.BackBtn);
			if (button != null) {
				button.setOnClickListener(backAction);
			}
		}

	/**
	 * Inflates the detail layout and wires each control found in it; every lookup is null-checked,
	 * so a layout without a control just skips its wiring.
	 */
	private void initViews(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(
				R.layout.book_detail_view, null, false);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		addView(view, layoutParams);
		
		View button = view.findViewById(R.id.BackBtn);
		if (button != null) {
			button.setOnClickListener(backAction);
		}

        // The counter area and its two buttons are shown and wired only for non-topics pages.
        View favoriteArea = findViewById(R.id.favoriteArea);
        if (favoriteArea != null) {
            if (mIsTopics == true) {
                favoriteArea.setVisibility(View.GONE);
            } else {
                favoriteArea.setVisibility(View.VISIBLE);

                View minusBtn = findViewById(R.id.MinusBtn);
                if (minusBtn != null) {
                    minusBtn.setOnClickListener(mNumBtnClickAction);
                }

                View plusBtn = findViewById(R.id.PlusBtn);
                if (plusBtn != null) {
                    plusBtn.setOnClickListener(mNumBtnClickAction);
                }
            }
        }

		View footerArea = findViewById(R.id.footerArea);
		if (footerArea != null) {
			if (mIsTopics == true) {
				footerArea.setVisibility(View.GONE);
			} else {
				footerArea.setVisibility(View.VISIBLE);
			}
		}
		
		ImageButton ocBtn = (ImageButton)findViewById(R.id.ocBtn);
		if (ocBtn != null) {
			if (mIsTopics == true) {
				ocBtn.setVisibility(View.GONE);
			} else {
				ocBtn.setVisibility(View.VISIBLE);
				ocBtn.setOnClickListener(mOcOnClickListener);
			}

		}
		
		Button footerBtn = (Button)findViewById(R.id.footerBtn);
		if (footerBtn != null) {
			footerBtn.setOnClickListener(mFooterOnClickListener);
		}
		
		ImageButton memoBtn = (ImageButton)findViewById(R.id.memoBtn);
		if (memoBtn != null) {
			memoBtn.setOnClickListener(mAddMemoListener);
		}
		
		// The adapter reads mMemoCount and mUserData, which stay empty until the first reloadData,
		// so getCount returns 1 and shows the placeholder row.
		ListView listView = (ListView)findViewById(R.id.listView);
		if (listView != null) {
			ListAdapter adapter = new CustomtAdapter();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(mItemClickListener);
			listView.setFocusable(false);
			// Lets the delete button inside each row get focus and clicks while the row itself
			// stays clickable.
			listView.setItemsCanFocus(true);
			listView.setAnimationCacheEnabled(false);
			listView.setScrollingCacheEnabled(false);
		}
		
		// Registered here and removed in release; every view built this way must be released, or
		// the center keeps a reference to it.
		NotificationCenter.defaultCenter().addObserver(dReloadMemoNotification, mReloadMemoNotification);
		
		// The stored show flag is put into the hidden flag and then toggled at once: a stored true
		// becomes hidden true, showFoooter shows the list and flips the flag to false, and true is
		// saved again.
		mHideMemoList = PreferenceManager.sharedManager().getBookDetailMemoShow();
		showFoooter(false);
		// The same load-then-toggle step restores whether the info area was shown.
		mHideInfo = PreferenceManager.sharedManager().getBookDetailMenuShow();
		hideMenu(false);
	}
	
	/**
	 * Toggles the footer, favorite and dummy areas: with animation the flag flips when
	 * mFootersAnim ends; without it, the flag flips and is saved at once.
	 */
	private void hideMenu(boolean isAnim) {
		ViewGroup footerViews = (ViewGroup)findViewById(R.id.footerViews);
		ViewGroup favorateViews = (ViewGroup)findViewById(R.id.favoriteViews);
		ViewGroup dummyView = (ViewGroup)findViewById(R.id.dummyView);
		ScrollView scrollView = (ScrollView)findViewById(R.id.scrollView);
		
		int footersHeight = footerViews.getHeight();
		int favoriteHeght = favorateViews.getHeight();
		int dummyWidh = dummyView.getWidth();
		
		int textHeight = scrollView.getHeight();
		int textWidth = scrollView.getWidth();
		
		// Showing: the views become visible first so they can slide in from below, above and the
		// side while the text area scales back to normal size.
		if (mHideInfo) {
			footerViews.setVisibility(View.VISIBLE);
			favorateViews.setVisibility(View.VISIBLE);
			dummyView.setVisibility(View.VISIBLE);
			
			// The sizes are read from the current layout; the non-animated path does not use them.
			if (isAnim) {
				mFootersAnim = new TranslateAnimation(0, 0, footersHeight, 0);
				mFavoriteAnim = new TranslateAnimation(0, 0, favoriteHeght * -1 , 0);
				mDummyAnim = new TranslateAnimation(dummyWidh, 0, 0, 0);
				
				float textToWidth = (textWidth + dummyWidh) / textWidth;
				float textToHeight = (textHeight  + footersHeight + favoriteHeght) / textHeight ;
				mTextAnim = new ScaleAnimation(textToWidth, 1, textToHeight, 1);
			}
		} else {
			// Hiding: the views slide out by their own size while the text area scales up to cover
			// the space they leave.
			if (isAnim) {
				mFootersAnim = new TranslateAnimation(0, 0, 0, footersHeight);
				mFavoriteAnim = new TranslateAnimation(0, 0, 0, favoriteHeght * -1);
				mDummyAnim = new TranslateAnimation(0, dummyWidh, 0, 0);
				
				float textToWidth = (textWidth + dummyWidh) / textWidth;
				float textToHeight = (textHeight + footersHeight + favoriteHeght) / textHeight;
				mTextAnim = new ScaleAnimation(1, textToWidth, 1, textToHeight);
			}
		}
		
		if (isAnim) {
			mFootersAnim.setDuration(dAnimationDuration);
			mFavoriteAnim.setDuration(dAnimationDuration);
			mDummyAnim.setDuration(dAnimationDuration);
			mTextAnim.setDuration(dAnimationDuration);
			
			// One listener serves all four animations, but it acts only when mFootersAnim ends, so
			// the toggle runs once.
			mFootersAnim.setAnimationListener(mInfoAnimationListener);
			mFavoriteAnim.setAnimationListener(mInfoAnimationListener);
			mDummyAnim.setAnimationListener(mInfoAnimationListener);
			mTextAnim.setAnimationListener(mInfoAnimationListener);
			
			footerViews.startAnimation(mFootersAnim);
			favorateViews.startAnimation(mFavoriteAnim);
			dummyView.startAnimation(mDummyAnim);
			
			scrollView.startAnimation(mTextAnim);
			
		} else {
			// Non-animated path: a hidden flag means show, so the views stay visible; otherwise
			// they are set to GONE.
			if (mHideInfo == true) {
				mHideInfo = false;
			} else {
				footerViews.setVisibility(View.GONE);
				favorateViews.setVisibility(View.GONE);
				dummyView.setVisibility(View.GONE);
				
				mHideInfo = true;
			}
			
			// The preference stores the shown state, the opposite of mHideInfo.
			PreferenceManager.sharedManager().setBookDetailMenuShow(!mHideInfo);
		}

	}
	
	/**
	 * Toggles the memo list; works like hideMenu, but the list height is taken from its layout
	 * params, not its measured height.
	 */
	private void showFoooter(boolean isAnim) {

		((ImageButton)findViewById(R.id.memoBtn)).setTranslationZ(DisplayUtility
				.convertDipToFloat(getContext(), 2));
		
		ListView listView = (ListView)findViewById(R.id.listView);
		ScrollView scrollView = (ScrollView)findViewById(R.id.scrollView);
		ViewGroup footer = (ViewGroup)findViewById(R.id.footer);
		Button footerBtn = (Button)findViewById(R.id.footerBtn);
		
		// Uses the height from the layout params, so it has a value before layout; the text height
		// is 0 until the view is measured.
		int listlHeight = listView.getLayoutParams().height;
		int textHeight = scrollView.getHeight();
		
		// Showing: the list slides up from its own height while the text area scales from enlarged
		// to normal; e.g. list 300 and text 600 give a start scale of 900/600 = 1.5.
		if (mHideMemoList) {
			listView.setVisibility(View.VISIBLE);
			footerBtn.setBackgroundResource(R.xml.btn_memo_open);
			
			if (isAnim) {
				mMemoListAnim = new TranslateAnimation(0, 0, listlHeight, 0);
				mFooterAnim = new TranslateAnimation(0, 0, listlHeight, 0);
				mTextAnim = new ScaleAnimation(1, 1, (float)(listlHeight + textHeight) / textHeight, 1);
			}
			
		} else {
			// Hiding: the button gets the closed background, and the list and footer slide down by
			// the list height.
			footerBtn.setBackgroundResource(R.xml.btn_memo_close);
			
			if (isAnim) {
				mTextAnim = new ScaleAnimation(1, 1, 1, (float)(listlHeight + textHeight) / textHeight);
				mMemoListAnim = new TranslateAnimation(0, 0, 0, listlHeight);
				mFooterAnim = new TranslateAnimation(0, 0, 0, listlHeight);
			}
		}
		
		if (isAnim) {
			mMemoListAnim.setDuration(dAnimationDuration);
			mFooterAnim.setDuration(dAnimationDuration);
			mTextAnim.setDuration(dAnimationDuration);
			
			// One listener serves all three animations; it acts only when mMemoListAnim ends.
			mMemoListAnim.setAnimationListener(mFooterAnimationListener);
			mFooterAnim.setAnimationListener(mFooterAnimationListener);
			mTextAnim.setAnimationListener(mFooterAnimationListener);
			
			listView.startAnimation(mMemoListAnim);
			footer.startAnimation(mFooterAnim);
			scrollView.startAnimation(mTextAnim);
		} else {
			// Non-animated path used at init: it flips the flag and hides the list when it was
			// shown.
			if (mHideMemoList) {
				mHideMemoList = false;
			}else {
				listView.setVisibility(View.GONE);
				mHideMemoList = true;
			}
			
			PreferenceManager.sharedManager().setBookDetailMemoShow(!mHideMemoList);
		}

	}
	
	/**
	 * Re-reads memos and watch count for mColumnObj, refreshes the list and counter, and enables
	 * the +/- buttons; needs mColumnObj to be set.
	 */
	private void reloadMemoData() {
		// Releases the previous record before it is replaced.
		if (mUserData != null) {
			mUserData.releaseData();
			mUserData = null;
		}
		
		mUserData = DatabaseManager.getInstance().selectUserDataAtDetailID(mColumnObj.detailNo);
		mUserData.detailID = mColumnObj.detailNo;
		
		// Only entries with non-empty memo text are counted; null or "" entries do not add to the
		// list size.
		mMemoCount = 0;
		for (UserObjData objData : mUserData.objDatas) {
			if (objData.memo != null && objData.memo.equals("") == false) {
				mMemoCount++;
			}
		}
		
		// The list keeps the same adapter; notifying it makes it re-read mMemoCount and mUserData.
		ListView listView = (ListView)findViewById(R.id.listView);
		if (listView != null) {
			ListAdapter adapterObj = listView.getAdapter();
			CustomtAdapter adapter = (CustomtAdapter)adapterObj;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		
		TextView watchNumTxt = (TextView)findViewById(R.id.WatchNumTxt);
		if (watchNumTxt != null) {
			watchNumTxt.setText(String.format("観劇回数: %d回", mUserData.watchNum));
		}
		
		// Today's date, as year, month (1 to 12) and day, is compared with the start date field by
		// field.
		GregorianCalendar calendar = new GregorianCalendar();
		int nowYear = calendar.get(Calendar.YEAR);
		int nowMonth = calendar.get(Calendar.MONTH) + 1;
		int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
		
		View minusBtn = findViewById(R.id.MinusBtn);
		View plusBtn = findViewById(R.id.PlusBtn);

		// the watch count can be changed only from the first performance day on
		boolean enabledBtn = false;
		if (nowYear > mColumnObj.sCal.get(Calendar.YEAR)) {
			enabledBtn = true;
		} else if (nowYear == mColumnObj.sCal.get(Calendar.YEAR)) {
			if (nowMonth > mColumnObj.sCal.get(Calendar.MONTH) + 1) {
				enabledBtn = true;
			} else if (nowMonth == mColumnObj.sCal.get(Calendar.MONTH) + 1) {
				if (nowDay >= mColumnObj.sCal.get(Calendar.DAY_OF_MONTH)) {
					enabledBtn = true;
				}
			}
		}

		// Once enabled, the buttons follow the 0 to 99 range: minus is off at 0 and plus is off at
		// 99.
		if (enabledBtn) {
			if (minusBtn != null) {
				minusBtn.setEnabled(mUserData.watchNum > 0);
			}
			if (plusBtn != null) {
				plusBtn.setEnabled(mUserData.watchNum < 99);
			}
		} else {
			if (minusBtn != null) {
				minusBtn.setEnabled(false);
			}
			if (plusBtn != null) {
				plusBtn.setEnabled(false);
			}
		}
		
		calendar.clear();
	}
	

	
	/**
	 * Picks the header text by whether a record is loaded.
	 */
	private void reloadTitle() {
		TextView titleView = (TextView)findViewById(R.id.titleView);
		if (titleView != null) {
			if (mColumnObj != null) {
				titleView.setText("詳細情報");
			} else {
				titleView.setText("詳細");
			}
		}	
	}
	
	/**
	 * Fills the poster and all text fields from mColumnObj; after the poster block it reads
	 * mColumnObj without a null check.
	 */
	private void reloadColumn() {
		ImageView posterView = (ImageView)findViewById(R.id.PfmsPosterView);
		if (posterView != null) {
			if (mColumnObj != null) {
				// A record without an image path has its poster hidden and its old bitmap freed.
				if (mColumnObj.imgPath == null) {
					UtilRelease.releaseBmp(posterView);
					
					posterView.setVisibility(View.GONE);
				} else {
					posterView.setVisibility(View.VISIBLE);
					
					GregorianCalendar calendar = new GregorianCalendar();
					int year = calendar.get(Calendar.YEAR);
					int month = calendar.get(Calendar.MONTH) + 1;
					int day = calendar.get(Calendar.DAY_OF_MONTH);
					
					GregorianCalendar invalidCal = new GregorianCalendar(mColumnObj.eCal.get(Calendar.YEAR),
																		mColumnObj.eCal.get(Calendar.MONTH),
																		mColumnObj.eCal.get(Calendar.DATE));
					// The server image is requested only while today is on or before the end date
					// (eCal); after that the local placeholder is shown instead.
					if (year < mColumnObj.eCal.get(Calendar.YEAR)) {
						String imgName = mColumnObj.imgPath;
						if (imgName != null) {
							DisplayMetrics displaymetrics = new DisplayMetrics();
							getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
							int width = displaymetrics.widthPixels;
							int height = displaymetrics.heightPixels;
							// The request size is capped: a 1080×1920 screen asks for 720×1280,
							// while a 480×800 screen keeps its own size.
							if (width > 720) width = 720; 
							if (height > 1280) height = 1280; 
							// The URL passes imgPath as the no parameter; the fetcher shows
							// poster_now_printing until the image arrives.
							String imgUrl = String.format("%s/getPosterImage?no=%s", "http://service.example:18080/Service.asmx", imgName);

                            ImageFetcher imageFetcher = Utils
                                    .getImageFetcher((FragmentActivity) getActivity());
                            if (imageFetcher != null) {
                                imageFetcher.loadImage(imgUrl, posterView,
                                        R.drawable.poster_now_printing, width, height, false);
                            }
						}
					} else if (year == mColumnObj.eCal.get(Calendar.YEAR)) {
						if (month < mColumnObj.eCal.get(Calendar.MONTH) + 1) {
							String imgName = mColumnObj.imgPath;
							if (imgName != null) {
								DisplayMetrics displaymetrics = new DisplayMetrics();
								getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
								int width = displaymetrics.widthPixels;
								int height = displaymetrics.heightPixels;
								
								if(width > 720) width = 720;
								if(height > 1280) height = 1280;
								String imgUrl = String.format("%s/getPosterImage?no=%s", "http://service.example:18080/Service.asmx", imgName);

                                ImageFetcher imageFetcher = Utils
                                        .getImageFetcher((FragmentActivity) getActivity());
                                if (imageFetcher != null) {
                                    imageFetcher.loadImage(imgUrl, posterView,
                                            R.drawable.poster_now_printing, width, height, false);
                                }
							}
						} else if (month == mColumnObj.eCal.get(Calendar.MONTH) + 1) {
							if (day <= mColumnObj.eCal.get(Calendar.DAY_OF_MONTH)) {
								String imgName = mColumnObj.imgPath;
								if (imgName != null) {
									DisplayMetrics displaymetrics = new DisplayMetrics();
									getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
									int width = displaymetrics.widthPixels;
									int height = displaymetrics.heightPixels;
									
									if(width > 720) width = 720;
									if(height > 1280) height = 1280;
									
									String imgUrl = String.format("%s/getPosterImage?no=%s", "http://service.example:18080/Service.asmx", imgName);


                                    ImageFetcher imageFetcher = Utils
                                            .getImageFetcher((FragmentActivity) getActivity());
                                    if (imageFetcher != null) {
                                        imageFetcher.loadImage(imgUrl, posterView,
                                                R.drawable.poster_now_printing, width, height, false);
                                    }
								}
							} else {
								// Past the end day of the end month, the placeholder drawable is
								// decoded and shown.
								Bitmap bmp = UtilBitmap.createBmpFromRes(
										getResources(),R.drawable.poster_now_printing, null);
								if (bmp != null) {
									posterView.setImageBitmap(bmp);
								}
							}
						} else {
							Bitmap bmp = UtilBitmap.createBmpFromRes(
									getResources(), R.drawable.poster_now_printing, null);
							if (bmp != null) {
								posterView.setImageBitmap(bmp);
							}
						}
					} else {
						Bitmap bmp = UtilBitmap.createBmpFromRes(
								getResources(), R.drawable.poster_now_printing, null);
						if (bmp != null) {
							posterView.setImageBitmap(bmp);
						}
					}
					
					calendar.clear();
					invalidCal.clear();
				}
			} else {
				UtilRelease.releaseBmp(posterView);
				
				posterView.setVisibility(View.GONE);
			}
		}
		
		// From here on mColumnObj must be non-null; the poster block above is the only
		// null-checked part.
		TextView theaterTxt = (TextView)findViewById(R.id.theaterTxt);
		if (theaterTxt != null) {
			theaterTxt.setText(mColumnObj.theater + "公演");
		}
		
		TextView pfmsTitleTxt = (TextView)findViewById(R.id.pfmsTitleTxt);
		if (pfmsTitleTxt != null) {
			pfmsTitleTxt.setText(mColumnObj.title);
		}
		
		TextView dateTxt = (TextView)findViewById(R.id.dateTxt);
		if (dateTxt != null) {
			dateTxt.setText(String.format("%d月%d日(%s) 〜 %d月%d日(%s)"
					, (mColumnObj.sCal.get(Calendar.MONTH) + 1)
					, mColumnObj.sCal.get(Calendar.DAY_OF_MONTH)
					, DateUtility.convertDayOfWeekString(mColumnObj.sCal.get(Calendar.DAY_OF_WEEK))
					, (mColumnObj.eCal.get(Calendar.MONTH) + 1)
					, mColumnObj.eCal.get(Calendar.DAY_OF_MONTH)
					, DateUtility.convertDayOfWeekString(mColumnObj.eCal.get(Calendar.DAY_OF_WEEK))));
		}
		
		// ippanImg and ippanTxt are shown only when tCal is set; the text then gives its month,
		// day and weekday.
		View ippanImg = findViewById(R.id.ippanImg);
		if (ippanImg != null) {
			
			if (mColumnObj.tCal != null) {
				ippanImg.setVisibility(View.VISIBLE);
			} else {
				ippanImg.setVisibility(View.GONE);
			}
		}
		
		TextView ippanTxt = (TextView)findViewById(R.id.ippanTxt);
		if (ippanTxt != null) {
			if (mColumnObj.tCal != null) {
				ippanTxt.setVisibility(View.VISIBLE);
				ippanTxt.setText(String.format("%d月%d日(%s)"
						, (mColumnObj.tCal.get(Calendar.MONTH) + 1)
						, mColumnObj.tCal.get(Calendar.DAY_OF_MONTH)
						, DateUtility.convertDayOfWeekString(mColumnObj.tCal.get(Calendar.DAY_OF_WEEK))));
			} else {
				ippanTxt.setVisibility(View.GONE);
			}
		}
		
		TextView zasekiTxt = (TextView)findViewById(R.id.zasekiTxt);
		if (zasekiTxt != null) {
			zasekiTxt.setText(mColumnObj.ticketFee);
		}
		
		// One cell is added for each entry with a non-empty main title; entries without one are
		// skipped.
		LinearLayout containerLayer = (LinearLayout)findViewById(R.id.ContainerLayer);
		if (containerLayer != null) {
			int idx = 0; 

			for (PfmsDetailObjData obj : mColumnObj.objDatas) {
				if (obj.pfm1MainTitle != null && obj.pfm1MainTitle.equals("") == false) {
					View view = View.inflate(getContext(), R.layout.cell_pfms_detail, null);
					// idx counts added cells, not entries, so only the second and later shown
					// cells get the dotted divider; e.g. entries (empty, A, B) give A without a
					// divider and B with one.
					if (idx > 0) {
						View dottedView = view.findViewById(R.id.dividerDot);
						if (dottedView != null) {
							dottedView.setVisibility(View.VISIBLE);
						}
					}
					idx++;
					
					TextView pfmsDetailCpTitle = (TextView)view.findViewById(R.id.PfmsDetailCpTitle);
					if (pfmsDetailCpTitle != null) {
						// Each optional line is made visible only when its text is non-empty;
						// otherwise it keeps the state set in cell_pfms_detail.
						if (obj.pfm1CpTitle != null && obj.pfm1CpTitle.equals("") == false) {
							pfmsDetailCpTitle.setVisibility(View.VISIBLE);
							pfmsDetailCpTitle.setText(obj.pfm1CpTitle);
						}
					}
					
					TextView pfmsDetailHeadTitle = (TextView)view.findViewById(R.id.PfmsDetailHeadTitle);
					if (pfmsDetailHeadTitle != null) {
						if (obj.pfm1HeadTitle != null && obj.pfm1HeadTitle.equals("") == false) {
							pfmsDetailHeadTitle.setVisibility(View.VISIBLE);
							pfmsDetailHeadTitle.setText(obj.pfm1HeadTitle);
						}
					}
					
					TextView pfmsDetailMainTitle = (TextView)view.findViewById(R.id.PfmsDetailMainTitle);
					if (pfmsDetailMainTitle != null) {
						if (obj.pfm1MainTitle != null && obj.pfm1MainTitle.equals("") == false) {
							pfmsDetailMainTitle.setVisibility(View.VISIBLE);
							pfmsDetailMainTitle.setText(obj.pfm1MainTitle);
						}
					}
					
					TextView pfmsDetailSubTitle = (TextView)view.findViewById(R.id.PfmsDetailSubTitle);
					if (pfmsDetailSubTitle != null) {
						if (obj.pfm1SubTitle != null && obj.pfm1SubTitle.equals("") == false) {
							pfmsDetailSubTitle.setVisibility(View.VISIBLE);
							pfmsDetailSubTitle.setText(obj.pfm1SubTitle);
						}
					}
					
					TextView pfmsDetailDirector = (TextView)view.findViewById(R.id.PfmsDetailDirector);
					if (pfmsDetailDirector != null) {
						if (obj.pfm1Director != null && obj.pfm1Director.equals("") == false) {
							pfmsDetailDirector.setVisibility(View.VISIBLE);
							pfmsDetailDirector.setText(obj.pfm1Director);
						}
					}
					
					TextView pfmsDetailComment = (TextView)view.findViewById(R.id.PfmsDetailComment);
					if (pfmsDetailComment != null) {
						if (obj.pfm1Comment != null && obj.pfm1Comment.equals("") == false) {
							pfmsDetailComment.setVisibility(View.VISIBLE);
							pfmsDetailComment.setText(obj.pfm1Comment);
						}
					}
					
					containerLayer.addView(view);
				}
			}
		}
		
		// Always shown, even when pfmsNews is empty.
		TextView pfmsDetailTime = (TextView)findViewById(R.id.PfmsDetailTime);
		if (pfmsDetailTime != null ) {
			pfmsDetailTime.setVisibility(View.VISIBLE);
			pfmsDetailTime.setText(mColumnObj.pfmsNews);
		}
		
	}
	
	/**
	 * Puts the team name for the record's teamID on the tab, or a fixed label when no record is
	 * loaded.
	 */
	private void reloadTab() {
		TabView tabView = (TabView)findViewById(R.id.tabView);
		if (tabView != null ) {
			if (mColumnObj != null) {
				tabView.setName(DataManager.sharedInstance().getTeamName(mColumnObj.teamID));
			} else {
				tabView.setName("お知らせ");
			}
		}
	}
	
	/**
	 * Used by both the minus and the plus button; setNumText tells them apart by view id.
	 */
	private OnClickListener mNumBtnClickAction = new OnClickListener() {

		@Override
		public void onClick(View view) {
			setNumText(view.getId());
		}
		
	};

	/**
	 * Delete button in each memo row; the row position comes from the tag set in getView.
	 */
	private OnClickListener mMemoDelOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// With no memos the only row is the placeholder, whose button is hidden, so this
			// return guards the click anyway.
			if (mMemoCount == 0) {
				return;
			}
			
			int index = (Integer)view.getTag();
			
			if (mBookDetailListener != null) {
				mBookDetailListener.onRemoveMemo(BookDetailView.this, index);
			}
		}
		
	};
	
	/**
	 * Builds an AddScheduleData from the current record and hands it to the listener. sCal and
	 * eCal are the record's own Calendar objects, not copies.
	 */
	private OnClickListener mOcOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			if (mBookDetailListener != null) {
				DatabaseObject refDbObj = new DatabaseObject();
				AddScheduleData scheduleData = refDbObj.new AddScheduleData();
				scheduleData.title = mColumnObj.title;
				scheduleData.theater = mColumnObj.theater;
				scheduleData.sDate = mColumnObj.sDate;
				scheduleData.eDate = mColumnObj.eDate;
				scheduleData.sCal = mColumnObj.sCal;
				scheduleData.eCal = mColumnObj.eCal;
				mBookDetailListener.onAddSchedule(BookDetailView.this, scheduleData);
			}
		}
	};
	
	/**
	 * Finishes the animated hideMenu toggle once the footer slide ends.
	 */
	private Animation.AnimationListener mInfoAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Only mFootersAnim triggers the toggle; the other three animations share this
			// listener and are ignored.
			if (animation.equals(mFootersAnim)) {
				ViewGroup footerViews = (ViewGroup)findViewById(R.id.footerViews);
				ViewGroup favorateView = (ViewGroup)findViewById(R.id.favoriteViews);
				ViewGroup dummyView = (ViewGroup)findViewById(R.id.dummyView);
				
				// A hidden flag means the views were just shown, so only the flag flips; otherwise
				// they are set to GONE after sliding out.
				if (mHideInfo == true) {
					mHideInfo = false;
				} else {
					footerViews.setVisibility(View.GONE);
					favorateView.setVisibility(View.GONE);
					dummyView.setVisibility(View.GONE);
					
					mHideInfo = true;
				}
				
				PreferenceManager.sharedManager().setBookDetailMenuShow(!mHideInfo);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
	};
	
	/**
	 * The footer button toggles the memo list with animation.
	 */
	private OnClickListener mFooterOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			showFoooter(true);
		}
		
	};
	
	/**
	 * Finishes the animated showFoooter toggle once the list slide ends.
	 */
	private Animation.AnimationListener mFooterAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Only the list animation acts, so the footer and text animations sharing this
			// listener do not toggle a second time.
			if (animation.equals(mMemoListAnim)) {
				if (mHideMemoList) {
					mHideMemoList = false;
				} else {
					ListView listView = (ListView)findViewById(R.id.listView);
					
					if (listView != null) {
						listView.setVisibility(View.GONE);
					}

					mHideMemoList = true;
				}
				// The preference stores the shown state, the opposite of mHideMemoList.
				PreferenceManager.sharedManager().setBookDetailMemoShow(!mHideMemoList);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
	};
	
	/**
	 * Runs whenever dReloadMemoNotification is posted, so this page picks up memo changes made
	 * elsewhere.
	 */
	private NotificationCenter.OnNotification mReloadMemoNotification = new NotificationCenter.OnNotification() {

		@Override
		public void onReciveNotification(String name, Object object) {
			reloadMemoData();
		}
		
	};

	/**
	 * Changes the watch count by one within 0 to 99, saves it, then reloads so the text and button
	 * states match the stored value.
	 */
	private void setNumText(int id) {

		switch (id){
			case R.id.MinusBtn:
				// At 0 the tap is ignored, and nothing is written or reloaded.
				if(mUserData.watchNum  <= 0) return;
				mUserData.watchNum--;
				DatabaseManager.getInstance().updateUserData(mUserData);
				reloadMemoData();
				break;
			case R.id.PlusBtn:
				// At 99 the tap is ignored, matching the plus button being disabled at 99.
				if(mUserData.watchNum  >= 99) return;
				mUserData.watchNum++;
				DatabaseManager.getInstance().updateUserData(mUserData);
				reloadMemoData();
				break;
		}

	}


	/**
	 * Opens the memo at the tapped position for editing; the placeholder row is disabled, so it
	 * never reaches here.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			
			if (mBookDetailListener != null) {
				mBookDetailListener.onEditMemo(BookDetailView.this, mUserData, position);
			}
			
		}
		
	};
	
	/**
	 * Asks the listener to add a memo to the current record.
	 */
	private OnClickListener mAddMemoListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			if (mBookDetailListener != null) {
				mBookDetailListener.onAddMemo(BookDetailView.this, mUserData);
			}
		}
		
	};

	/**
	 * Back button on every layout; without a detail listener it does nothing.
	 */
	private OnClickListener backAction = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mDetailListener != null) {
				mDetailListener.onFinish();
			}
			

		}
	};

	
	/**
	 * Tells the user there is no network; OK just closes the dialog.
	 */
	public static class NetworkDialogFragment extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("ネットワークに接続されていません。")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});

			return builder.create();
		}
	}

	/**
	 * Memo list adapter. Every row reads the shared mUserData and mMemoCount, so it shows whatever
	 * the last reloadMemoData loaded.
	 */
	private class CustomtAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Zero memos still give one row, the "no memo" placeholder.
			if (mMemoCount == 0) {
				return 1;
			} else {
				return mMemoCount;
			}
		}

		@Override
		public Object getItem(int position) {
			// Each position returns the whole UserData record; getView then picks
			// objDatas.get(position).
			return mUserData;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public boolean isEnabled(int position) {
			// The placeholder row cannot be clicked; real rows use the default.
			if (mMemoCount == 0) {
				return false;
			}
			
			return super.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused, so each branch below resets visibility, gravity and color
			// instead of relying on the inflated state.
			View cell = convertView;
			if (cell == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getApplicationContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				cell = inflater.inflate(R.layout.memolist_item, null);
			}

			TextView dateView = (TextView)cell.findViewById(R.id.dateView);
			if (dateView != null) {
				// The date is 3 smaller than the memo text, e.g. 13 dip beside 16.
				dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getCharSize() - 3);
			}
			
			TextView txtView = (TextView)cell.findViewById(R.id.textView);
			if (txtView != null) {
				txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getCharSize());
			}
			
			MemoDelButton memoDelBtn = (MemoDelButton)cell.findViewById(R.id.memoDelBtn);
			DotLineView dotLineView = (DotLineView)cell.findViewById(R.id.dotLine);
			
			// The placeholder hides the date, delete button and divider, and shows centered "no
			// memo" text in the no-event color.
			if (mMemoCount == 0) {
				memoDelBtn.setVisibility(View.GONE);
				dateView.setVisibility(View.GONE);
				dotLineView.setVisibility(View.GONE);
				
				if (position == 0) {
					txtView.setText(R.string.DETAIL_LABEL_NOMEMO);
					txtView.setGravity(Gravity.CENTER);
					txtView.setTextColor(getResources().getColor(R.color.color_textNoEvent));
				}
			} else {
				memoDelBtn.setVisibility(View.VISIBLE);
				dateView.setVisibility(View.VISIBLE);
				dotLineView.setVisibility(View.VISIBLE);
				
				UserData userData = (UserData) getItem(position);
				// The tag carries the row position to mMemoDelOnClickListener.
				memoDelBtn.setOnClickListener(mMemoDelOnClickListener);
				memoDelBtn.setTag(position);
				
				// The date line prints year/month/day, the weekday text, and then hour:minute; any
				// error while formatting is swallowed and the old text stays.
				try {
					dateView.setText(String.format("%d/%d/%d%s %d:%d", userData.objDatas.get(position).year,
							userData.objDatas.get(position).month, userData.objDatas.get(position).day,
							userData.objDatas.get(position).dayOfWeek, userData.objDatas.get(position).hour,
							userData.objDatas.get(position).minute));
				} catch (Exception e) {

				}
				// Gravity and color are set back from the placeholder style, since this cell may
				// have been the placeholder row.
				txtView.setGravity(Gravity.TOP | Gravity.LEFT);
				txtView.setTextColor(getResources().getColor(R.color.color_text));
				txtView.setText(userData.objDatas.get(position).memo);
			}

			return cell;
		}
		
	}

	/**
	 * Tells a non-purchaser that the link is for paid members, and on OK sends them to the
	 * purchase view.
	 */
	public static class PremiumDialogFragment extends DialogFragment {

		/**
		 * Held only in this field, not in the fragment arguments; when it is null, OK just closes
		 * the dialog.
		 */
		private OnDetailListener detailListener;

		public void setOnDetailListener(OnDetailListener listener) {
			detailListener = listener;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("このキャンペーンは有料会員のみご参加いただくことができます。")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if (detailListener != null) {
								detailListener.onShowPurchaseContentView();
							}
						}
					});

			return builder.create();
		}
	}
}
