/*
 * Shows the pages of one periodical issue as a flippable image book. setYearMonth pulls the
 * issue's page URLs from the database, initViews inflates the layout and wires the buttons, the
 * gesture overlay and the slide animations, and parentActivityOnResume preloads the first two
 * pages once. Three PageViewController instances are reused round-robin for the three ViewFlipper
 * cells, so page n always lives in cell n % 3, and each page move starts loading the neighbour
 * beyond the new page. The shared mIsActionLocked flag lets only one button, flick or tap action
 * run at a time. releaseData tears everything down and must come after all other use.
 */
package jp.co.cytedex.takarazuka2013.fragment;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.GestureStroke;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentActivity;

import com.uphyca.imageloadlib.ImageFetcher;
import com.uphyca.imageloadlib.Utils;

import common.util.UtilConnect;
import common.util.UtilRelease;

import java.io.File;
import java.util.ArrayList;

import jp.co.cytedex.takarazuka2013.database.DataManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject;
import jp.co.cytedex.takarazuka2013.utility.UtilWebBitmap;
import jp.co.welmedex.Scheduler.PeriodicalDetailActivity;
import jp.co.welmedex.Scheduler.R;

public class PeriodicalDetailFragment extends ParentLayout
{
	// animation
	private ViewFlipper mFlipper;
	private Animation mInFromLeft;
	private Animation mInFromRight;
	private Animation mOutToLeft;
	private Animation mOutToRight;
	
	// rule
	private final int dMinPage = 0;		// 0ページ
	private final int ANIM_MODE = 2;
	/**
	 * Shared by all four slide animations; a page move holds the action lock for roughly this plus
	 * the 100 ms delay in mFlipperAnimationListener.
	 */
	private final long ANIM_DURATION = 150;	// ms
	
	/**
	 * Result of a flick check: Right means the finger moved toward larger x and goes back a page,
	 * Left goes forward.
	 */
	private final int kBookBodyFlickState_None = 0;
	private final int kBookBodyFlickState_Right = 1;
	private final int kBookBodyFlickState_Left = 2;
	/**
	 * Minimum horizontal travel between the first and last point of a stroke for it to count as a
	 * flick.
	 */
	private final float dFlickMinDistance = 100;
	/**
	 * The stroke's vertical spread must stay below this, or the gesture is ignored.
	 */
	private final float dFlickMaxAmplitude = 100;

	
	/**
	 * Flipper cells in display order; the array length fixes how many PageViewControllers exist
	 * and the modulo used to map pages to cells.
	 */
	private final int[] dCellViewIDs = {R.id.ImgFrameV1 , R.id.ImgFrameV2 , R.id.ImgFrameV3};
	
	private int mCurrentPageNo = 0;		// ページは0発進
	/**
	 * Last valid page index, the URL count minus one; for 5 URLs it is 4.
	 */
	private int mMaxPage = 0;
	
	protected DatabaseObject.PeriodicalData mPeriodicalData = null;
	/**
	 * Starts as an empty array so refreshIndex can read its length before setYearMonth has run.
	 */
	protected String[] mDataSource = new String[0];
	
	/**
	 * mPVCs[i] drives cell dCellViewIDs[i]; page p is handled by mPVCs[p % 3].
	 */
	private PageViewController[] mPVCs = new PageViewController[dCellViewIDs.length];
	
	/**
	 * Guards the one-time preload in parentActivityOnResume.
	 */
	private boolean mIsAlreadyInit = false;
	
	// ボタン連打系の防止用変数・・・（View.setClickableisの代わり）
	private boolean mIsActionLocked = false;
	
	public int DisplayWidth = 0;
	public int DisplayHeight = 0;


	// Constructor
	public PeriodicalDetailFragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PeriodicalDetailFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PeriodicalDetailFragment(Context context) {
		super(context);
	}

	@Override
	public void initViews() {
		super.initViews();
		
		// Inflation must come first: the title, the buttons and the PageViewController
		// constructors below all look up views by id in this layout.
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.fragment_periodical_detail, null, false);
		addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		// title
		TextView headerTitleTV = (TextView)findViewById(R.id.headerTitleTV);
		// The title is set only if setYearMonth already ran before initViews.
		if (headerTitleTV != null && mPeriodicalData != null)
		{
			headerTitleTV.setText(mPeriodicalData.title);
		}
		
		// Back btn
		View backBtn = findViewById(R.id.backBtn);
		if (backBtn != null) backBtn.setOnClickListener(mBtnClickListener);
		
		// refresh btn
		View refreshBtn = findViewById(R.id.refreshBtn);
		if (refreshBtn != null) refreshBtn.setOnClickListener(mBtnClickListener);

		
		// 右下・左下の数字(ページNo) 
		refreshIndex();

		
		// Next Button
		View nextBtn = findViewById(R.id.nextImgBtn);
		if (nextBtn != null)
		{
			nextBtn.setOnClickListener(mBtnClickListener);
		}
		
		
		// Prev Button
		View prevBtn = findViewById(R.id.prevImgBtn);
		if (prevBtn != null)
		{
			prevBtn.setOnClickListener(mBtnClickListener);
		}
		
		refreshBtn();	// ページ移動ボタンの表示・非表示を処理しておく
		
		
		GestureOverlayView gestureV = (GestureOverlayView)findViewById(R.id.gestureView);
		// Strokes are captured for flick detection but never drawn, and fade out after 10 ms.
		gestureV.setFadeOffset(10);
		gestureV.setGestureVisible(false);
		gestureV.addOnGesturePerformedListener(mGesturePerformedListener);
		gestureV.addOnGestureListener(mGestureListener);

		// animation
		mFlipper = (ViewFlipper)view.findViewById(R.id.baseFlipper);
		
		// Slides the new cell in from one full parent width to the right. Only the two incoming
		// animations carry the listener, so the lock is released when the incoming slide ends.
		mInFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,  1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f
		);
		mInFromRight.setDuration(ANIM_DURATION);
		mInFromRight.setAnimationListener(mFlipperAnimationListener);
		
		mOutToLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f
		);
		mOutToLeft.setDuration(ANIM_DURATION);
		
		mInFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f
		);
		mInFromLeft.setDuration(ANIM_DURATION);
		mInFromLeft.setAnimationListener(mFlipperAnimationListener);
		
		mOutToRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  1.0f,
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f
		);
		mOutToRight.setDuration(ANIM_DURATION);
		
		
		// PageViewController の初期化
		for (int i = 0 ; i < dCellViewIDs.length ; i++)
		{
			// Created last because each controller's constructor finds its cell's image view in
			// the inflated layout.
			mPVCs[i] = new PageViewController(dCellViewIDs[i]);
		}
	}
	
	@Override
	public void reloadData()
	{
		super.reloadData();
	}
	
	@Override
	public void releaseData()
	{
		// Each controller is released before it is dropped, so pending loads are cancelled and
		// bitmaps freed.
		for (int i = 0 ; i < mPVCs.length ; i++)
		{
			mPVCs[i].releaseData();
			mPVCs[i] = null;
		}
		
		if (mPeriodicalData != null)
		{
			mPeriodicalData.releaseData();
		}
		mPeriodicalData = null;
		mDataSource = null;
		
		mFlipper = null;
		mInFromLeft = null;
		mOutToRight = null;
		mInFromRight = null;
		mOutToLeft = null;
		
		mBtnClickListener = null;
		
		mGestureListener = null;
		mGesturePerformedListener = null;
		
		super.releaseData();
	}
	
	
	// Android Events
	/**
	 * Android Event : onResume per Activity
	 * ダウンロード画面が表示された時に一回だけ処理するページインデックス対応
	 */
	public void parentActivityOnResume()
	{
		// Runs once: pages 0 and 1 are loaded into cells 0 and 1 so the first forward move already
		// has an image.
		if (!mIsAlreadyInit)
		{
			mIsAlreadyInit = true;
			
			initPVC(0);
			initPVC(1);	// アニメーションがかからない時にも画像が無い事があるので幾分か先読みしておく
		}
		// Cleared on every resume, which frees a lock left held by the back button or by opening
		// the preview.
		mIsActionLocked = false;
	}
	
	
	/**
	 * Android Event : onPause per Activity
	 * 
	 */
	public void parentActivityOnPause()
	{
	}
	
	
	/**
	 * Android Event : onDestroy per Activity
	 * 
	 */
	public void parentActivityOnDestroy()
	{
		releaseData();
	}
	
	
	// Public Method
	public void setYearMonth(int year , int month)
	{
		// On a null result mDataSource and mMaxPage keep their earlier values.
		mPeriodicalData = DatabaseManager.getInstance().selectPeriodicalByYm(year, month);
		if (mPeriodicalData != null) {
			//create dataSource
			mDataSource = mPeriodicalData.getPageURLs();
			
			//maxPage
			mMaxPage = mDataSource.length - 1;
		}
	}
	
	
	/**
	 * Loads page index into its cell. Indexes outside 0..mMaxPage are ignored, which covers the -1
	 * from gotoBack on page 0 and mMaxPage + 1 from gotoNext on the last page. Page 4 goes to cell
	 * 1, replacing whatever page that cell held before; releaseData also clears the loading flag
	 * so the new load is not skipped.
	 */
	private void initPVC(int index)
	{
		// index実在確認
		if (index >= 0 && index <= mMaxPage)
		{
			// Infoの取得
			String url = mDataSource[index];
			String cacheKey = mPeriodicalData.getImageCacheKey(index); 
		
			// PVCのInfoの更新＆Refresh
			PageViewController pvc = mPVCs[index % mPVCs.length];
			pvc.releaseData();
			pvc.setImageInfo(url, cacheKey);
			pvc.refreshView();
		}
	}

	
	
	// Control Methods
	private void backBtnClicked()
	{
		if (mGetActivityListener != null)
		{
			((PeriodicalDetailActivity)mGetActivityListener.onGetActivity()).goback();
		}
	}
	
	
	/**
	 * Does nothing while the current cell is still loading, or without a server calendar and a
	 * connection; otherwise drops the cache entry stored under the page's URL and reloads the
	 * controller's stored URL.
	 */
	private void refreshBtnClicked()
	{
		// refreshボタン
		if (!mPVCs[mCurrentPageNo % mPVCs.length].isImageLoading())
		{
			if (DataManager.sharedInstance().mServerCal != null && UtilConnect.isConnectable(getContext()))		// サーバ時刻や、ネットワークの接続状態が設定されている時
			{
				// キャッシュのリセット
				String cacheKey = mDataSource[mCurrentPageNo];
				ImageFetcher imgFetcher = Utils.getImageFetcher((FragmentActivity)getActivity());
				imgFetcher.mImageCache.removeCache(cacheKey);
				
				// キャッシュを更新する
				mPVCs[mCurrentPageNo % mPVCs.length].refreshView();
			}
		}
	}

	
	
	// Clicked Events
	private void pageImgClicked(String filePath)
	{
		if (mGetActivityListener != null)
		{
			((PeriodicalDetailActivity)mGetActivityListener.onGetActivity()).moveToPreview(filePath);
		}
	}

	

	// INDEXのアニメーション
	private void gotoNext()
	{
		// At the last page the lock is released and nothing moves. Otherwise the page advances and
		// the neighbour is preloaded. For example, going from page 1 to 2 loads page 3 into cell
		// 0, which held page 0, then shows cell 2. The end of the incoming animation releases the
		// lock.
		if (mCurrentPageNo >= mMaxPage)
		{
			// Nextが押せないくらい、最後の方のページに移動しようとした
			mIsActionLocked = false;
			return;		// 戻す
		}
		// PageNo の増加
		mFlipper.setInAnimation(mInFromRight);
		mFlipper.setOutAnimation(mOutToLeft);
		mCurrentPageNo++;
		refreshIndex();
		refreshBtn();
		
		// 裏側で次ページの画像ロード開始＆ 画面更新
		initPVC(mCurrentPageNo + 1);

		// ビューの入れ替え
		mFlipper.setDisplayedChild(mCurrentPageNo % 3);
	}
	
	
	/**
	 * Mirror of gotoNext. Going from page 3 to 2 reloads page 1 into cell 1, which held page 4,
	 * then shows cell 2.
	 */
	private void gotoBack()
	{
		if (mCurrentPageNo <= dMinPage)
		{
			// Backが押せないくらい、最初の方のページに移動しようとした
			mIsActionLocked = false;
			return;		// 戻す
		}
		
		// PageNo の減少
		mFlipper.setInAnimation(mInFromLeft);
		mFlipper.setOutAnimation(mOutToRight);
		mCurrentPageNo--;
		refreshIndex();
		refreshBtn();

		// 裏側で前ページの画像ロード開始＆ 画面更新
		initPVC(mCurrentPageNo - 1);	// 逆から攻める
		
		// ビューの入れ替え
		mFlipper.setDisplayedChild(mCurrentPageNo % 3);
	}
	
	
	/**
	 * Builds 1-based text, so page 0 of 5 reads "1 / 5", but keeps the view hidden.
	 */
	private void refreshIndex()
	{
		// 何ページ/全体ページ数 を表示する場合
		TextView pageNoTV = (TextView)findViewById(R.id.pageNoTV);
		if (pageNoTV != null)
		{
			pageNoTV.setVisibility(View.GONE);
			pageNoTV.setText(String.format("%d / %d", mCurrentPageNo + 1, mDataSource.length));
		}
	}
	
	
	/**
	 * Equality against both ends means that, with a single page, both buttons are hidden.
	 */
	private void refreshBtn()
	{
		// Next
		View nextBtn = findViewById(R.id.nextImgBtn);
		if (nextBtn != null)
		{
			if (mCurrentPageNo == mMaxPage)	// これ以上先のページへ進めない場合
			{
				nextBtn.setVisibility(View.INVISIBLE);
			}
			else
			{
				nextBtn.setVisibility(View.VISIBLE);
			}
		}
		
		// Prev
		View prevBtn = findViewById(R.id.prevImgBtn);
		if (prevBtn != null)
		{
			if (mCurrentPageNo == dMinPage)	// これ以上前のページへ戻れない場合
			{
				prevBtn.setVisibility(View.INVISIBLE);
			}
			else
			{
				prevBtn.setVisibility(View.VISIBLE);
			}
		}
	}

	
	// 連打防止関数   関数のL/Iされた時に呼び出す
	private boolean requestActionLock()
	{
		boolean canAction = false;
		
		if (!mIsActionLocked)
		{
			canAction = true;
			mIsActionLocked = true;
		}
		
		return canAction;
	}
	
	
	// 各ページのビュー制御
	private class PageViewController
	{
		private int mContainerViewID = 0;
		private String mURL = null;
		private String mCacheKey = null;
		private UtilWebBitmap mWebBmp = null;
		/**
		 * Set when a fetch starts and cleared by the load callback; while true, new loads and taps
		 * on this cell are ignored.
		 */
		private boolean mIsImageLoding = false;
		
		// constructor
		public PageViewController(int containerViewID)
		{
			mContainerViewID = containerViewID;

			// 画像のClick
			ImageView pageIV = getPageImageView();
			if (pageIV != null) pageIV.setOnClickListener(mImgClickListener);
		}


		/**
		 * After this, refreshView does nothing until setImageInfo supplies a new URL and key.
		 */
		public void releaseData()
		{
			// 通信中のクラスさえ破棄すれば良い？
			if (mWebBmp != null)
			{
				mWebBmp.releaseData();
				mWebBmp = null;
			}
			
			// ImageView
			ImageView imageView = getPageImageView();
			if (imageView != null)
			{
				UtilRelease.releaseBmp(imageView);
				System.gc();
			}
			
			// フラグ
			mIsImageLoding = false;
			
			// 情報のクリア
			mURL = null;
			mCacheKey = null;
		}
		
		
		public void setImageInfo(String url , String cacheKey)
		{
			mURL = url;
			mCacheKey = cacheKey;
		}
		
		
		/**
		 * Needs both a URL and a cache key; after a release, either is null and nothing loads.
		 */
		public void refreshView()
		{	
			if (mURL != null && mCacheKey != null)
			{
				startLoadingNewImage();
			}
		}
		
		public boolean isImageLoading()
		{
			return mIsImageLoding;
		}

		
		private ImageView getPageImageView()
		{
			ImageView returnImageView = null;
		
			View view = findViewById(mContainerViewID);
			if (view != null)
			{
				returnImageView = (ImageView)view.findViewById(R.id.pageIV);
			}
			
			return returnImageView;
		}
		
		
		/**
		 * Frees the current bitmap before showing the new one; passing null just clears the cell.
		 */
		private void setImage(Bitmap img)
		{
			ImageView imageView = getPageImageView();
			if (imageView != null)
			{
				UtilRelease.releaseBmp(imageView);
				System.gc();
				
				if (img != null)
				{
					imageView.setImageBitmap(img);
				}
			}
		}
		
		
		private void startLoadingNewImage()
		{
			// A request made while a load is running is dropped, not queued.
			if (mIsImageLoding) return;
			
			mIsImageLoding = true;
			
			if (mWebBmp != null)
			{
				mWebBmp.releaseData();
				mWebBmp = null;
			}
			
			// 前のエラーメッセージの非表示 & 前の画像を潰す
			dispErrMsg(false);
			setImage(null);
			System.gc();
			
			// LayoutPrams
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			// Image読み込みの開始
			ImageView imgView = getPageImageView();
			ImageFetcher fetcher = Utils.getImageFetcher((FragmentActivity)getActivity());
			if (fetcher != null)
			{
				fetcher.setOnImageFetcherListener(new ImageFetcher.OnImageFetcherListener() {
					
					@Override
					public void onLoadImage(ImageFetcher sender, ImageView imageView, boolean likeactual) {

						// When likeactual is false the error text is shown and the view cleared;
						// in both cases the loading flag is cleared.
						if (!likeactual)
						{
							// エラーが発生した
							dispErrMsg(true);
							
							if (imageView != null)
							{
								imageView.setImageDrawable(null);
							}
						}
						
						mIsImageLoding = false;
					}
				});
				
				fetcher.loadImage(mURL, imgView, 0);
			}
		}

	
		private void dispErrMsg(boolean isVisible)
		{
			View view = findViewById(mContainerViewID);
			if (view != null)
			{
				TextView errTV = (TextView)view.findViewById(R.id.errMsgTV);
				if (errTV != null)
				{
					// The text is rewritten on every call and asks for a network connection; the
					// flag only switches it between visible and gone.
					errTV.setText("ページを表示するためには\nネットワークに接続されている\n必要があります");
					errTV.setVisibility(isVisible ? View.VISIBLE : View.GONE);
				}
			}
		}
		
		
		// Listener
		
		// 画像のタップ処理
		private final OnClickListener mImgClickListener = new OnClickListener() {
			
			// Taps are ignored while loading. With the lock taken, it opens the preview on the
			// cached file for this URL and keeps the lock held until the next resume. If there is
			// no image or no cache file, the lock is released so later taps still work.
			@Override
			public void onClick(View v) {
				if (mIsImageLoding) return;		// 連打防止
				
				if (requestActionLock())
				{
					ImageView pageIV = getPageImageView();
					if (pageIV != null && pageIV.getDrawable() != null)
					{
						// キャッシュファイルのPathを取り出して、プレビューへ飛ぶ
						ImageFetcher imgFetcher = Utils.getImageFetcher((FragmentActivity)getActivity());
						File file = null;
						if (imgFetcher != null) file = imgFetcher.mImageCache.getCacheFile(mURL);
						if (file != null)
						{
							pageImgClicked(file.getPath());
						}
						else
						{
							mIsActionLocked = false;	// 表示がバグると復帰不可能 
						}
					}
					else
					{
						mIsActionLocked = false;	// 表示がバグると復帰不可能 
					}

				}
			}
		};

		
		/**
		 * Result handler for a UtilWebBitmap load: a bitmap is shown, and null shows the error
		 * text; either way loading ends.
		 */
		private final UtilWebBitmap.UtilWebBitmapListener mWebBmpListener = new UtilWebBitmap.UtilWebBitmapListener() {
			
			@Override
			public void onGotImg(Bitmap bmp) {
				// Imageを適用する
				if (bmp != null)
				{
					setImage(bmp);
				}
				else
				{
					dispErrMsg(true);
				}
				
				mIsImageLoding = false;
			}
		};

	}

	
	// Animationに対して
	private final Animation.AnimationListener mFlipperAnimationListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		// Releases the lock 100 ms after the incoming slide ends; the Handler posts to the looper
		// of the thread running the animation callbacks.
		@Override
		public void onAnimationEnd(Animation animation) {
			// 少し待ってからActionLockを外す
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mIsActionLocked = false;
				}
			}, 100);
		}
	};
	

	// OnClickListener
	private OnClickListener mBtnClickListener = new OnClickListener() {
		
		// Refresh has no animation, so it releases the lock at once. Back keeps the lock until the
		// next resume, and prev and next rely on the animation end or on their own early exit.
		@Override
		public void onClick(View v) {
			if (!requestActionLock()) return;	// 連打対策
			
			switch (v.getId()) {
			case R.id.backBtn:
				backBtnClicked();
				break;
			case R.id.refreshBtn:
				refreshBtnClicked();
				mIsActionLocked = false;		// ActionLockを外す
				break;
			case R.id.prevImgBtn:
				gotoBack();
				break;
			case R.id.nextImgBtn:
				gotoNext();
				break;

			default:
				break;
			}
		}
	};
	
	
	// GestureOverlayView Listener
	private GestureOverlayView.OnGestureListener mGestureListener = new GestureOverlayView.OnGestureListener() {
		
		@Override
		public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
		}
		
		@Override
		public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
		}
		
		@Override
		public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
		}
		
		@Override
		public void onGesture(GestureOverlayView overlay, MotionEvent event) {
		}
	};
	
	
	/**
	 * Only the first stroke is checked. Its points array holds x,y pairs, so at least 4 floats
	 * mean two points. The stroke must travel at least 100 horizontally, keep moving the same way
	 * at every point (equal x is allowed), and keep its vertical spread under 100. Example: from
	 * (50,200) to (300,230) with x rising throughout and y spread 30 is a Right flick, which goes
	 * back a page.
	 */
	private GestureOverlayView.OnGesturePerformedListener mGesturePerformedListener = new GestureOverlayView.OnGesturePerformedListener() {
		
		@Override
		public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
			
			// すでにアニメーション中の時は除外する     という処理も必要かも
			
			// 最終的にスピード判定はあってもいいのかも＆下の方とカサナったらダメかも
			int flickState = kBookBodyFlickState_None;
			float sX = 0.0f;
			float maxY = Float.MIN_VALUE;
			float minY = Float.MAX_VALUE;
			
			ArrayList<GestureStroke> strokes = gesture.getStrokes();
			
			if (strokes.size() > 0)
			{
				GestureStroke stroke = strokes.get(0);
				if (stroke.points.length >= 4)
				{
					sX = stroke.points[0];
					float eX = stroke.points[stroke.points.length - 2];
					float distance = Math.abs(sX - eX);
					if (distance >= dFlickMinDistance) {

						// 左・右判定
						if (sX <= eX) {
							flickState = kBookBodyFlickState_Right;
						} else {
							flickState = kBookBodyFlickState_Left;
						}

						// フリック中の全ての点を見て判定
						float preX = Float.MIN_VALUE, x = 0.0f, y = 0.0f;
						for (int i = 0; i < stroke.points.length; i += 2) {
							x = stroke.points[i];
							y = stroke.points[i + 1];

							// preX stays at its start value only for the first point, which has
							// nothing to compare against.
							if (preX != Float.MIN_VALUE) {
								if (flickState == kBookBodyFlickState_Right) {
									if (x < preX) {
										return; // 負け
									}
								} else {
									if (preX < x) {
										return; // 負け
									}
								}
							}
							preX = x;

							// minY & maxY
							if (y < minY)
								minY = y;
							if (maxY < y)
								maxY = y;
							float amp = Math.abs(minY - maxY);
							// Any point that pushes the vertical spread to 100 or more ends the
							// check with no page change.
							if (dFlickMaxAmplitude <= amp) {
								return; // 負け
							}
						}
					}
				}
			}

			
			// gotoNext gotoBackの連打防止
			if (flickState == kBookBodyFlickState_Right) {
				// The lock is taken only once a direction has been chosen, so rejected strokes
				// never hold it.
				if (!requestActionLock()) return;
				gotoBack();
			}
			else if (flickState == kBookBodyFlickState_Left) {
				if (!requestActionLock()) return;
				gotoNext();
			}
		}
	};
}
