/*
 * Shows detail pages inside a page view and lets the user step through a list of detail IDs with
 * next/previous buttons or a horizontal flick. Four constructors pick a setup: a notice page from
 * title and text, a friend page, one record loaded from the database by ID, or a list of IDs with
 * a start position. Only the list setup can change page, because nextPage and prevPage need
 * mDetailIDs. Each page is a BookDetailView placed in whichever of two container views is empty. A
 * page change builds the new view in the free container, and the shared page listener swaps
 * mNextView into mCurrentView once the old page is dismissed. mFlickState blocks further page
 * changes until that swap finishes.
 */
package jp.co.cytedex.takarazuka2013.customui;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.GestureStroke;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.cytedex.takarazuka2013.customlistener.OnBackListener;
import jp.co.cytedex.takarazuka2013.database.DatabaseManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject;
import jp.co.cytedex.takarazuka2013.fragment.ParentLayout;
import jp.co.cytedex.takarazuka2013.utility.AnalyticsUtil;
import jp.co.welmedex.Scheduler.MainActivity;
import jp.co.welmedex.Scheduler.R;

public class BookContentView extends PageView {
	public static final String dTag = "BookContentView";

	/**
	 * A flick is dropped once the stroke's vertical spread (highest y minus lowest y) reaches this
	 * value.
	 */
	private static final float dFlickMaxAmplitude = 100;
	/**
	 * Minimum horizontal gap between the stroke's first and last x for it to count as a flick; a
	 * gap of 100 or more passes.
	 */
	private static final float dFlickMinDistance = 100;

	/**
	 * Body types passed in by callers. Only shows one page with no paging controls, and Favorite
	 * and Achievement also lose paging when they hold a single entry. Friend is set by the friend
	 * constructor.
	 */
	public static final int kBookBodyType_Only = 1;
	public static final int kBookBodyType_Index = 2;
	public static final int kBookBodyType_Favorite = 3;
	public static final int kBookBodyType_Achievement = 4;
	public static final int kBookBodyType_Friend = 5;
	
	private OnBackListener mBackListener;
	
	/**
	 * Transition state: None means idle, Right means a move to the previous page is running, and
	 * Left a move to the next page. Any value other than None blocks new page changes.
	 */
	private static final int kBookBodyFlickState_None = 0;
	private static final int kBookBodyFlickState_Right = 1;
	private static final int kBookBodyFlickState_Left = 2;

	/**
	 * Records loaded by the single-ID setup; null in the other setups.
	 */
	private List<DatabaseObject.PfmsDetailData> mDataSource;
	/**
	 * Position of the shown page in mDetailIDs for the list setup, or in mDataSource for the
	 * single-ID setup.
	 */
	private int mCurrentIndex;
	/**
	 * mCurrentView is the page on screen; mNextView is the page being brought in and is set only
	 * from the start of a transition until onDismiss.
	 */
	private View mCurrentView;
	private View mNextView;
	private BookDetailView.OnBookDetailListener mBookDetailListener;

	private int mFlickState;
	private int mType;
	private boolean mIsTopics;
	/**
	 * Detail IDs the list setup pages through; null unless that constructor was used, which makes
	 * nextPage and prevPage return at once.
	 */
	private List<Integer> mDetailIDs;
	
	public BookContentView(Context context, int type, List<Integer> detailIDs, 
						   int startIndex, boolean isTopics, 
						   BookDetailView.OnBookDetailListener bookDetailListener, ParentLayout.OnGetActivityListener getActivityListener) {
		super(context);
		initViewsForList(context, type, detailIDs, startIndex, isTopics, bookDetailListener, getActivityListener);
	}
	/**
	 * お知らせ画面用のviewコンストラクター
	 * 
	 * @param context
	 * @param title
	 * @param detail
	 * @param getActivityListener
	 */
	public BookContentView(Context context, String title, String detail,
			ParentLayout.OnGetActivityListener getActivityListener) {
		super(context);
		initTopicView(context, title, detail, getActivityListener);
	}
	/**
	 * 友達用のviewコンストラクター
	 * 
	 * @param context
	 * @param detail
	 * @param author
	 * @param time
	 * @param getActivityListener
	 */
	public BookContentView(Context context, int detail, String author,
			String time, ParentLayout.OnGetActivityListener getActivityListener) {
		super(context);
		initFriendView(context, detail, author, time, getActivityListener);
	}

	public BookContentView(Context context, int type, int detailID,
						   boolean isTopics, 
						   BookDetailView.OnBookDetailListener bookDetailListener, ParentLayout.OnGetActivityListener getActivityListener) {
		super(context);
		initViews(context, type, detailID, isTopics, bookDetailListener, getActivityListener);
	}
	
	
	/**
	 * Returns an empty bundle, so no page position is kept across a save and restore.
	 */
	@Override
	public Bundle onSaveInstanceState() {
		Bundle savedState = new Bundle();
		return savedState;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
	}

	/**
	 * Every case of the switch only breaks, so each key event goes to the superclass unchanged.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event, ViewGroup parentViewGroup) {
		
		if(event.getAction() == KeyEvent.ACTION_UP) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_SEARCH: {
				break;
			}
			case KeyEvent.KEYCODE_MENU: {
				break;
			}
			default: {
				break;
			}
			}
		}
		return super.dispatchKeyEvent(event, parentViewGroup);
	}

	/**
	 * release() runs first because it needs mCurrentView and mNextView, which are cleared right
	 * after. Each loaded record releases its own data before the list is emptied, and the listener
	 * fields are nulled before the superclass releases.
	 */
	@Override
	public void releaseData() {
		
		release();
		
		mCurrentView = null;
		mNextView = null;
		
		if(mDataSource != null) {
			for (DatabaseObject.PfmsDetailData pfmsDetailData : mDataSource) {
				if(pfmsDetailData != null) {
					pfmsDetailData.releaseData();
				}
			}
			mDataSource.clear();
			mDataSource = null;
		}
		
		mBackListener = null;
		mBookDetailListener = null;
		mGestureListener = null;
		mGesturePerformedListener = null;
		mNextPageListener = null;
		mPrevPageListener = null;
		mPageListener = null;
		
		super.releaseData();
	}

	/**
	 * After the superclass dismisses this view, the back listener, if one is set, is called with a
	 * null argument.
	 */
	@Override
	public void dismiss(ViewGroup parentViewGroup, boolean animated) {
		super.dismiss(parentViewGroup, animated);

		if (mBackListener != null) {
			mBackListener.onBack(null);
		}
	}
	
	public void setBackListener(OnBackListener backListener) {
		mBackListener = backListener;
	}

	/**
	 * Lets both held detail views release their data without clearing the references to them.
	 */
	public void release() {
		if(mCurrentView != null && mCurrentView instanceof BookDetailView) {
			((BookDetailView)mCurrentView).releaseData();
		}
		if(mNextView != null && mNextView instanceof BookDetailView) {
			((BookDetailView)mNextView).releaseData();
		}
	}
	
	public int getCurrentIndex() {
		return mCurrentIndex;
	}
	
	//お知らせ詳細画面用
	private void initTopicView(Context context, String title, String detail, 
			  ParentLayout.OnGetActivityListener getActivityListener) {

		// Notice setup: marked as topics with type Only, with the paging buttons hidden and no
		// gesture listeners attached, so the single page can't be changed.
		mIsTopics = true;
		mType = kBookBodyType_Only;
		
		setOnGetActivityListener(getActivityListener);
		
		setTag(dTag);
		
		AnalyticsUtil.sendView(dTag, "お知らせ詳細画面");
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The inflated layout supplies the two page containers, the gesture overlay and the paging
		// buttons that findViewById looks up below; -1 is MATCH_PARENT in both directions.
		addView(inflater.inflate(R.layout.book_content_view, null, false),
				new LinearLayout.LayoutParams(-1, -1));

		Button nextpageButton = (Button) findViewById(R.id.nextPageBtn);
		Button prevpageButton = (Button) findViewById(R.id.prevPageBtn);

		nextpageButton.setVisibility(View.GONE);
		prevpageButton.setVisibility(View.GONE);
		
		mCurrentIndex = 0;

		// The notice view loads itself from the title and text and is shown in the first empty
		// container without animation.
		mCurrentView = new BookDetailView(getContext(),mIsTopics,title,detail);
		((BookDetailView) mCurrentView).setOnDetailListener(detailListener);
		((BookDetailView) mCurrentView).setOnGetActivityListener(mGetActivityListener);
		((BookDetailView) mCurrentView).reloadData();
		
		
		// The layout was just inflated and both containers are empty, so this returns the first
		// one.
		ViewGroup parentViewGroup = getParentViewOfSubviewsEmpty();
		((BookDetailView) mCurrentView).showInViewGroup(parentViewGroup, false);
	}
	//友達用のpage
	private void initFriendView(Context context, int toid, String author, 
			  String time, ParentLayout.OnGetActivityListener getActivityListener) {

		// Friend setup follows the notice setup but stores type Friend, builds the view from
		// author and time, and loads it through FriendReloaData.
		mIsTopics = true;
		mType = kBookBodyType_Friend;
		
		setOnGetActivityListener(getActivityListener);
		
		setTag(dTag);
		
		AnalyticsUtil.sendView(dTag, "友の会チケット先行販売詳細画面");
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		addView(inflater.inflate(R.layout.book_content_view, null, false),
				new LinearLayout.LayoutParams(-1, -1));

		Button nextpageButton = (Button) findViewById(R.id.nextPageBtn);
		Button prevpageButton = (Button) findViewById(R.id.prevPageBtn);

		nextpageButton.setVisibility(View.GONE);
		prevpageButton.setVisibility(View.GONE);
		
		mCurrentIndex = 0;

		mCurrentView = new BookDetailView(getContext(),mIsTopics,author,time);
		((BookDetailView) mCurrentView).setOnDetailListener(detailListener);
		((BookDetailView) mCurrentView).setOnGetActivityListener(mGetActivityListener);
		((BookDetailView) mCurrentView).FriendReloaData();
		
		
		ViewGroup parentViewGroup = getParentViewOfSubviewsEmpty();
		((BookDetailView) mCurrentView).showInViewGroup(parentViewGroup, false);
	}

	private void initViews(Context context, int type, int detailID, 
						   boolean isTopics, BookDetailView.OnBookDetailListener bookDetailListener,
						   ParentLayout.OnGetActivityListener getActivityListener) {
		// Single-record setup: one record is fetched by detail ID, so mDataSource holds exactly
		// one entry.
		mType = type;
		mBookDetailListener = bookDetailListener;
		mIsTopics = isTopics;
		
		mDataSource = new ArrayList<DatabaseObject.PfmsDetailData>();
		DatabaseObject.PfmsDetailData data = DatabaseManager.getInstance().selectPfmsDetailDataAtDetailID(detailID);
		mDataSource.add(data);
		
		setOnGetActivityListener(getActivityListener);
		
		setTag(dTag);
		
		AnalyticsUtil.sendView(dTag, "マイメモ詳細画面");
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		addView(inflater.inflate(R.layout.book_content_view, null, false),
				new LinearLayout.LayoutParams(-1, -1));

		GestureOverlayView gestureOverlayView = (GestureOverlayView) findViewById(R.id.gestureView);
		// Unlike the list setup, the overlay here hides the drawn stroke and uses a short fade
		// offset.
		gestureOverlayView.setFadeOffset(10);
		gestureOverlayView.setGestureVisible(false);
		gestureOverlayView.addOnGesturePerformedListener(mGesturePerformedListener);
		gestureOverlayView.addOnGestureListener(mGestureListener);
		
		createDataSource();

		Button nextpageButton = (Button) findViewById(R.id.nextPageBtn);
		Button prevpageButton = (Button) findViewById(R.id.prevPageBtn);

		// Buttons are hidden for Only, or for Favorite/Achievement with one record, which is the
		// count loaded above. Other types get the page listeners, but nextPage and prevPage return
		// at once here because mDetailIDs is null.
		if(mType == kBookBodyType_Only || 
				((mType == kBookBodyType_Favorite || mType == kBookBodyType_Achievement) && 
						mDataSource.size() == 1)) {
			nextpageButton.setVisibility(View.GONE);
			prevpageButton.setVisibility(View.GONE);
		}
		else {
			nextpageButton.setOnClickListener(mNextPageListener);
			prevpageButton.setOnClickListener(mPrevPageListener);
		}

		// The detail ID is used as a position and then clamped to the last index of mDataSource.
		// With its single record, any ID of 1 or more becomes 0.
		mCurrentIndex = detailID;

		// Only always shows position 0; other types show the clamped position.
		if(mType == kBookBodyType_Only) {
			mCurrentView = new BookDetailView(getContext(), mIsTopics);
			// 0番目のDetailを表示する
			setDataWithDetailView((BookDetailView) mCurrentView, 0);
		}
		else {
			// 一覧から選択されたdetailを表示する
			mCurrentView = new BookDetailView(getContext(), mIsTopics);

			if(mDataSource.size()-1 < mCurrentIndex) {
				// 末尾のDetailを表示する
				mCurrentIndex = mDataSource.size()-1;
			}
			setDataWithDetailView((BookDetailView) mCurrentView, mCurrentIndex);
		}
		((BookDetailView) mCurrentView).setOnDetailListener(detailListener);
		
		ViewGroup parentViewGroup = getParentViewOfSubviewsEmpty();
		((BookDetailView) mCurrentView).showInViewGroup(parentViewGroup, false);
	}

	private void initViewsForList(Context context, int type, List<Integer> detailIDs, 
						   int startIndex, boolean isTopics, BookDetailView.OnBookDetailListener bookDetailListener,
						   ParentLayout.OnGetActivityListener getActivityListener) {
		// List setup: the only setup that stores mDetailIDs, so the only one whose pages can be
		// changed.
		mType = type;
		mBookDetailListener = bookDetailListener;
		mIsTopics = isTopics;
		mDetailIDs = detailIDs;

		setOnGetActivityListener(getActivityListener);
		
		setTag(dTag);
		
		AnalyticsUtil.sendView(dTag, "公演案内詳細画面");
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		addView(inflater.inflate(R.layout.book_content_view, null, false),
				new LinearLayout.LayoutParams(-1, -1));

		GestureOverlayView gestureOverlayView = (GestureOverlayView) findViewById(R.id.gestureView);
		// Flicks on the overlay reach mGesturePerformedListener, which calls prevPage or nextPage.
		gestureOverlayView.addOnGesturePerformedListener(mGesturePerformedListener);
		gestureOverlayView.addOnGestureListener(mGestureListener);
		
		createDataSource();

		Button nextpageButton = (Button) findViewById(R.id.nextPageBtn);
		Button prevpageButton = (Button) findViewById(R.id.prevPageBtn);

		// With 3 IDs and type Index, both buttons get their listeners; with type Favorite and 1
		// ID, both are hidden.
		if(mType == kBookBodyType_Only || 
				((mType == kBookBodyType_Favorite || mType == kBookBodyType_Achievement) && 
						mDetailIDs.size() == 1)) {
			nextpageButton.setVisibility(View.GONE);
			prevpageButton.setVisibility(View.GONE);
		}
		else {
			nextpageButton.setOnClickListener(mNextPageListener);
			prevpageButton.setOnClickListener(mPrevPageListener);
		}

		// startIndex is a position in mDetailIDs and is clamped to the last one. With 3 IDs,
		// startIndex 5 becomes 2.
		mCurrentIndex = startIndex;

		// Only shows position 0 whatever startIndex was.
		if(mType == kBookBodyType_Only) {
			mCurrentView = new BookDetailView(getContext(), mIsTopics);
			// 0番目のDetailを表示する
			setDataWithDetailViewForList((BookDetailView) mCurrentView, 0);
		}
		else {
			// 一覧から選択されたdetailを表示する
			mCurrentView = new BookDetailView(getContext(), mIsTopics);

			if(mDetailIDs.size()-1 < mCurrentIndex) {
				// 末尾のDetailを表示する
				mCurrentIndex = mDetailIDs.size()-1;
			}
			setDataWithDetailViewForList((BookDetailView) mCurrentView, mCurrentIndex);
		}
		((BookDetailView) mCurrentView).setOnDetailListener(detailListener);
		
		ViewGroup parentViewGroup = getParentViewOfSubviewsEmpty();
		((BookDetailView) mCurrentView).showInViewGroup(parentViewGroup, false);
	}
	private void createDataSource() {
	}
	
	/**
	 * Binds one record to a detail view. An index past the end falls back to the last record, and
	 * the page listener is attached so the view reports show and dismiss back to this class.
	 */
	private void setDataWithDetailView(BookDetailView detailView, int currentIndex) {
		
		if(mDataSource == null) {
			return;
		}
		
		detailView.setOnGetActivityListener(mGetActivityListener);
		
		if(mDataSource.size() -1 < currentIndex) {
			detailView.reloadData(mDataSource.get(mDataSource.size()-1));
		}
		else {
			detailView.reloadData(mDataSource.get(currentIndex));
		}
		
		detailView.setPageListener(mPageListener);
		detailView.setOnBookDetailListener(mBookDetailListener);
	}
	/**
	 * Works like setDataWithDetailView but hands the view a detail ID from mDetailIDs instead of a
	 * loaded record; does nothing when no ID list was given.
	 */
	private void setDataWithDetailViewForList(BookDetailView detailView, int currentIndex) {
		
		if(mDetailIDs == null) {
			return;
		}
		
		detailView.setOnGetActivityListener(mGetActivityListener);
		
		if(mDetailIDs.size() -1 < currentIndex) {
			detailView.reloadData(mDetailIDs.get(mDataSource.size()-1));
		}
		else {
			detailView.reloadData(mDetailIDs.get(currentIndex));
		}
		
		detailView.setPageListener(mPageListener);
		detailView.setOnBookDetailListener(mBookDetailListener);
	}

	/**
	 * Moves forward one page. It returns without change while a transition runs, for type Only,
	 * when no ID list exists, or for Favorite/Achievement with one ID. At the last position the
	 * index stays put and the same detail is loaded into the new view.
	 */
	private void nextPage() {

		if(mFlickState != kBookBodyFlickState_None) {
			return;
		}
		if(mType == kBookBodyType_Only || mDetailIDs == null) {
			return;
		}
		if(((mType == kBookBodyType_Favorite) || (mType == kBookBodyType_Achievement)) && mDetailIDs.size() == 1) {
			return;
		}
		mFlickState = kBookBodyFlickState_Left;

		if(mCurrentIndex < mDetailIDs.size() - 1) {
			mCurrentIndex++;
		}

		// The new page goes into the empty container without animation, beneath the current one.
		// The current page's container is then raised and dismissed with animation, uncovering the
		// new page, and mPageListener.onDismiss finishes the swap.
		mNextView = new BookDetailView(getContext().getApplicationContext(), mIsTopics);
		setDataWithDetailViewForList((BookDetailView) mNextView, mCurrentIndex);
		((BookDetailView) mNextView).setOnDetailListener(detailListener);

		ViewGroup parentViewGroup = getParentViewOfSubviewsEmpty();
		((BookDetailView) mNextView).showInViewGroup(parentViewGroup, false);

		ViewGroup fromViewGroup = getParentViewOfView(mCurrentView);
		fromViewGroup.bringToFront();
		((BookDetailView) mCurrentView).dismiss(fromViewGroup, true);
	}

	/**
	 * Moves back one page with the same guards as nextPage. Here the new page is shown animated in
	 * the empty container, which is raised on top. mPageListener.onShow then dismisses the old
	 * page without animation, which leads to the swap in onDismiss. At position 0 the index stays
	 * at 0.
	 */
	private void prevPage() {

		if(mFlickState != kBookBodyFlickState_None) {
			return;
		}
		if(mType == kBookBodyType_Only || mDetailIDs == null) {
			return;
		}
		if(((mType == kBookBodyType_Favorite) || (mType == kBookBodyType_Achievement)) && mDetailIDs.size() == 1) {
			return;
		}
		mFlickState = kBookBodyFlickState_Right;

		if(mCurrentIndex > 0) {
			mCurrentIndex--;
		}

		mNextView = new BookDetailView(getContext().getApplicationContext(), mIsTopics);
		setDataWithDetailViewForList((BookDetailView) mNextView, mCurrentIndex);
		((BookDetailView) mNextView).setOnDetailListener(detailListener);

		ViewGroup parentViewGroup = getParentViewOfSubviewsEmpty();
		((BookDetailView) mNextView).showInViewGroup(parentViewGroup, true);
		parentViewGroup.bringToFront();
	}

	/**
	 * Handles requests from the shown detail view: finish closes this view from the activity's
	 * content view, and the purchase request closes it and then opens the purchase screen.
	 */
	private BookDetailView.OnDetailListener detailListener = new BookDetailView.OnDetailListener() {

		@Override
		public void onFinish() {
			ViewGroup parentViewGroup = 
					((MainActivity)getActivity()).getContentView();
			dismiss(parentViewGroup, true);
		}

		@Override
		public void onShowPurchaseContentView() {
			// 本棚を閉じる
			ViewGroup parentViewGroup = 
					((MainActivity)getActivity()).getContentView();
			dismiss(parentViewGroup, true);
			
			((MainActivity)getActivity()).showPurchaseContentView();
		}
		
	};

	/**
	 * Only onGestureStarted has a body, and it returns without acting in every case, so flicks are
	 * handled only by mGesturePerformedListener.
	 */
	GestureOverlayView.OnGestureListener mGestureListener = new GestureOverlayView.OnGestureListener() {

		@Override
		public void onGestureCancelled(final GestureOverlayView overlay,
				final MotionEvent event) {
		}

		@Override
		public void onGestureEnded(final GestureOverlayView overlay,
				final MotionEvent event) {
		}

		@Override
		public void onGesture(final GestureOverlayView overlay,
				final MotionEvent event) {
		}

		@Override
		public void onGestureStarted(final GestureOverlayView overlay,
				final MotionEvent event) {

			if (mCurrentView != null) {
				boolean eventIsEnable = false;
				
				if (mCurrentView instanceof BookDetailView) {
				}
				
				if(!eventIsEnable) {
					return;
				}
			}
		}
	};
	
	private GestureOverlayView.OnGesturePerformedListener mGesturePerformedListener = new GestureOverlayView.OnGesturePerformedListener() {

		@Override
		public void onGesturePerformed(final GestureOverlayView overlay, final Gesture gesture) {

			// Only the first stroke is examined; its points array alternates x and y values.
			ArrayList<GestureStroke> gestureStrokes = gesture.getStrokes();
			
			if (gestureStrokes.size() <= 0) {
				return;
			}
			
			GestureStroke gestureStroke = gestureStrokes.get(0);
			
			// Fewer than 4 values means fewer than two points, too few to measure a flick.
			if (gestureStroke.points.length < 4) {
				return;
			}
			
			float startX = gestureStroke.points[0];
			// length - 2 is the x of the last point.
			float endX = gestureStroke.points[gestureStroke.points.length - 2];
			
			if (Math.abs(startX - endX) < dFlickMinDistance) {
				return;
			}
			
			int flickState = kBookBodyFlickState_None;
			
			// A finger moving right is a Right flick and goes to the previous page; a finger
			// moving left goes to the next page.
			if (startX <= endX) {
				flickState = kBookBodyFlickState_Right;
			}
			else {
				flickState = kBookBodyFlickState_Left;
			}
			
			// Float.MIN_VALUE marks that no previous x has been seen yet; baseY and maxY track the
			// lowest and highest y so far.
			float prevX = Float.MIN_VALUE;
			float baseY= Float.MAX_VALUE;
			float maxY = Float.MIN_VALUE;
			
			// 一方向への水平な動きのみをフリックとして扱う
			for (int i = 0; i < gestureStroke.points.length; i=i+2) {
				float x = gestureStroke.points[i];
				float y = gestureStroke.points[i+1];
				
				if (prevX != Float.MIN_VALUE) {
					if (flickState == kBookBodyFlickState_Right && x < prevX) {
						return;
					}
					if (flickState == kBookBodyFlickState_Left && prevX < x) {
						return;
					}
				}
				if (y < baseY) {
					baseY = y;
				}
				if (maxY < y) {
					maxY = y;
				}
				
				if (dFlickMaxAmplitude <= Math.abs(baseY - maxY)) {
					return;
				}
				prevX = x;
			}
			
			if (flickState == kBookBodyFlickState_Right) {
				prevPage();
			}
			else if (flickState == kBookBodyFlickState_Left) {
				nextPage();
			}
		}
	};

	private View.OnClickListener mNextPageListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			nextPage();
		}
	};

	private View.OnClickListener mPrevPageListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			prevPage();
		}
	};

	/**
	 * Receives show and dismiss reports from the detail views that the setData methods attached it
	 * to.
	 */
	private PageView.PageListener mPageListener = new PageView.PageListener() {

		@Override
		public void onShow(PageView pageView) {

			// During a backward move the new page is now on screen, so the old page is removed
			// without animation; that dismissal leads to onDismiss.
			if (mFlickState == kBookBodyFlickState_Right) {
				ViewGroup viewGroup = getParentViewOfView(mCurrentView);
				((PageView) mCurrentView).dismiss(viewGroup, false);
			}

			// Button visibility follows the position. With 3 IDs, position 2 hides next, position
			// 0 hides previous, and position 1 shows both.
			if(mDetailIDs != null) {
				if(mDetailIDs.size()-1 <= mCurrentIndex) {
					Button nextPageBtn = (Button) findViewById(R.id.nextPageBtn);
					if(nextPageBtn != null) {
						nextPageBtn.setVisibility(View.GONE);
					}
				}
				else {
					Button nextPageBtn = (Button) findViewById(R.id.nextPageBtn);
					if(nextPageBtn != null) {
						nextPageBtn.setVisibility(View.VISIBLE);
					}
				}
				if(mCurrentIndex <= 0) {
					Button prevPageBtn = (Button) findViewById(R.id.prevPageBtn);
					if(prevPageBtn != null) {
						prevPageBtn.setVisibility(View.GONE);
					}
				}
				else {
					Button prevPageBtn = (Button) findViewById(R.id.prevPageBtn);
					if(prevPageBtn != null) {
						prevPageBtn.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		@Override
		public void onDismiss(PageView pageView) {

			// Completes a transition: the old page releases, mNextView becomes current, and for a
			// forward move its container is raised. Resetting mFlickState last allows page changes
			// again.
			if (mCurrentView instanceof BookDetailView) {
				((BookDetailView) mCurrentView).release();
			}
			
			mCurrentView = mNextView;
			mNextView = null;
			
			if (mFlickState == kBookBodyFlickState_Left) {
				ViewGroup viewGroup = getParentViewOfView(mCurrentView);
				viewGroup.bringToFront();
			}
			
			mFlickState = kBookBodyFlickState_None;
		}
	};
	
	/**
	 * Returns the first of the two page containers that has no child, or null when both hold a
	 * page.
	 */
	private ViewGroup getParentViewOfSubviewsEmpty() {
		
		ViewGroup parentView = (ViewGroup) findViewById(R.id.parent1View);
		if (parentView.getChildCount() == 0) {
			return parentView;
		}

		parentView = (ViewGroup) findViewById(R.id.parent2View);
		if (parentView.getChildCount() == 0) {
			return parentView;
		}
		return null;
	}
	
	/**
	 * Checks only the container's direct children, compared with equals.
	 */
	private boolean getSubParentViewOfView(ViewGroup parentView, View view) {
		
		for (int i = 0; i < parentView.getChildCount(); i++) {
			View child = parentView.getChildAt(i);
			if (child.equals(view)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Finds which of the two containers directly holds the view; returns null if neither does.
	 */
	private ViewGroup getParentViewOfView(View view) {
		
		ViewGroup parentViewGroup = (ViewGroup) findViewById(R.id.parent1View);
		
		if (getSubParentViewOfView(parentViewGroup, view)) {
			return parentViewGroup;
		}
		
		parentViewGroup = (ViewGroup) findViewById(R.id.parent2View);
		
		if (getSubParentViewOfView(parentViewGroup, view)) {
			return parentViewGroup;
		}
		return null;
	}
}
