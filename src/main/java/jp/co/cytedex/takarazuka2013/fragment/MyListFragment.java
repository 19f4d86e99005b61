/*
 * Shows one of two user lists read from DatabaseManager, chosen by mMode: mode 1 loads
 * selectPfmsTopMemoWatchDatas(0) and mode 2 loads it with 1. CustomAdapter shows the list, with a
 * placeholder message row when it is empty. The two mode buttons carry their mode in their tag and
 * call changeMode, which updates the buttons and reloads; a ReloadListNotification carrying 1 or 2
 * also reloads. Tapping a row opens a BookContentView for that item, and isAct blocks a second one
 * until the back listener clears it. SavedState keeps the mode and, while the detail view is up,
 * its current index, so restore can reopen it without animation.
 */
package jp.co.cytedex.takarazuka2013.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.cytedex.takarazuka2013.customlistener.OnBackListener;
import jp.co.cytedex.takarazuka2013.customui.BookContentView;
import jp.co.cytedex.takarazuka2013.customui.BookDetailView;
import jp.co.cytedex.takarazuka2013.customui.DotLineView;
import jp.co.cytedex.takarazuka2013.customui.PageView;
import jp.co.cytedex.takarazuka2013.customui.TextSizeChangeLabel;
import jp.co.cytedex.takarazuka2013.database.DatabaseManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.PfmsTopData;
import jp.co.cytedex.takarazuka2013.utility.DateUtility;
import jp.co.cytedex.takarazuka2013.utility.NotificationCenter;
import jp.co.welmedex.Scheduler.MainActivity;
import jp.co.welmedex.Scheduler.R;

public class MyListFragment extends ParentLayout {
	/**
	 * Name under which initViews registers mReloadListNotification and releaseData removes it.
	 */
	public static String dReloadListNotification = "ReloadListNotification";
	
	public static final int kFavoriteViewMode_Favorite = 1;
	public static final int kFavoriteViewMode_Achievement = 2;
	/**
	 * Starts at 0, which matches neither mode; createDataSource gives an empty list for it, and
	 * initViews turns it into kFavoriteViewMode_Favorite.
	 */
	private int mMode = 0;

	private List<PfmsTopData> mDataSource = null;
	/**
	 * True while a detail view opened by showBookDetailView is up; cleared in the page listener's
	 * onDismiss and read by onSaveInstanceState.
	 */
	private boolean mShowColumn = false;
	/**
	 * Guards row taps: set on the first tap so later taps are ignored, and cleared by the back
	 * listener or when the tapped position has no item.
	 */
	private boolean isAct = false;
	
	private NotificationCenter.OnNotification mReloadListNotification = new NotificationCenter.OnNotification() {
		
		@Override
		public void onReciveNotification(String name, Object o) {
			// A payload of 1 or 2 reloads the list for the current mMode, whichever value came;
			// null or any other number is ignored.
			Integer integer = (Integer)o;
			
			if( integer != null )
			{
				if(integer.intValue() == 1)
				{
					//お気に入り
					reloadList();
				}
				else if( integer.intValue() == 2)
				{
					//登録済み
					reloadList();
				}
			}
		}
	};
	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(
			AdapterView<?> parent,
			View view, 					// クリックされたView
			int position, 				// クリックされたViewの親AdapterView内の位置
			long id						// クリックされたViewの行ID
		)
		{
			if( isAct )
			{
				return;
			}
			isAct = true;
			//詳細へ
			if( mDataSource != null && mDataSource.size() > position )
			{
				PfmsTopData ptd = mDataSource.get(position);
				// The row's detailNo, not its position, is passed on, and showBookDetailView
				// forwards it as the single data number.
				showBookDetailView(ptd.detailNo, true);
			}
			else
			{
				// Reached for the placeholder row of an empty list: getCount reports 1 row for 0
				// items, so position 0 has no item and the guard is released at once.
				isAct = false;
			}
		}
	};
	
	private PageView.PageListener mPageListener = new PageView.PageListener() {
		
		@Override
		public void onShow(PageView view) {
		}
		
		@Override
		public void onDismiss(PageView view) {
			((BookContentView)view).release();
			MyListFragment.this.mShowColumn = false;
		}
	};
	
	private OnBackListener mBookContentBackListener = new OnBackListener()
	{
		public void onBack(View view)
		{
			ViewGroup viewgroup = ((MainActivity)getActivity()).getContentView();

			if( view != null )
			{
				((BookContentView)view).dismiss(viewgroup, true);
			}
			// Cleared after dismissing so the next row tap can open a detail view again.
			MyListFragment.this.isAct = false;
		}
	};
	
	private View.OnClickListener mChangeModeListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// The tag is the mode constant set on each button in initViews; views without a tag
			// are ignored.
			Integer integer = (Integer)v.getTag();
			if( integer != null )
			{
				changeMode(integer);
			}
		}
	};
	
	private View.OnClickListener mClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if( v.getId() == R.id.MenuBtn )
			{
				menuBtnClicked(v);
			}
		}
	};
	
	public MyListFragment( Context context)
	{
		super(context);
	}
	
	public MyListFragment( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}
	
	public MyListFragment( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
	}
	
	@Override
	public Parcelable onSaveInstanceState() {
		// The parent's state is wrapped so onRestoreInstanceState can hand it back through
		// getSuperState.
		Parcelable superState = super.onSaveInstanceState();
		SavedState savedState = new SavedState(superState);
		
		savedState.mode = mMode;
		
		MainActivity activity = (MainActivity)getActivity();
		ViewGroup viewgroup = activity.getContentView();
		
		// The detail view is found by its tag in the activity's content view; its index is saved
		// only if this fragment opened it (mShowColumn) and it is still attached.
		BookContentView bcv = (BookContentView)viewgroup.findViewWithTag("BookContentView");
		if( mShowColumn && bcv != null )
		{
			savedState.isBookDetailViewShowing = true;
			savedState.showingIndex = bcv.getCurrentIndex();
		}
		else
		{
			savedState.isBookDetailViewShowing = false;
		}
		
		return savedState;
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// A state not produced by onSaveInstanceState is ignored entirely, the parent's part
		// included.
		if (!(state instanceof SavedState)) {
			return;
		}
		
		SavedState savedState = (SavedState)state;
		super.onRestoreInstanceState(savedState.getSuperState());
		
		changeMode(savedState.mode);
		if( savedState.isBookDetailViewShowing )
		{
			// createDataSource runs here because changeMode returns early when the saved mode
			// equals the current one, and showBookDetailView shows nothing for an empty data
			// source.
			createDataSource();
			// Reopened without animation since it was already on screen when the state was saved.
			showBookDetailView(savedState.showingIndex, false);
		}
	}
	
	/**
	 * ビューをセットアップする。XMLからレイアウトを読み込んでViewを追加する。
	 */
	@Override
	public void initViews(){
		//画面構築
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.fragment_mylist, null, false);
		addView(view, new LinearLayout.LayoutParams(	LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		//モードチェック
		if( mMode != kFavoriteViewMode_Favorite && mMode != kFavoriteViewMode_Achievement )
		{
			//初期化
			mMode = kFavoriteViewMode_Favorite;
		}
		
		//各ラベルやビューにデータを流しこむ
		Button button = (Button)view.findViewById(R.id.favoriteBtn);
		if( button != null )
		{
			// Autoboxed to Integer, which mChangeModeListener casts back from getTag.
			button.setTag(kFavoriteViewMode_Favorite);
			button.setOnClickListener(mChangeModeListener);
		}
		
		button = (Button)view.findViewById(R.id.achievementBtn);
		if( button != null )
		{
			button.setTag(kFavoriteViewMode_Achievement);
			button.setOnClickListener(mChangeModeListener);
		}
		
		View menuBtn = findViewById(R.id.MenuBtn);
		if( menuBtn != null )
		{
			menuBtn.setOnClickListener(mClickListener);
		}
		
		// Registered on every initViews call and removed only in releaseData.
		NotificationCenter.defaultCenter().addObserver(dReloadListNotification, mReloadListNotification);
		
		// The data is created before the adapter is bound, so the first getCount already sees the
		// current mode's rows.
		createDataSource();
		
		reloadTitle(view);
		
		final ListView listView = (ListView) view.findViewById(R.id.listView);
		if( listView != null )
		{
			listView.setAdapter(new CustomAdapter());
			listView.setOnItemClickListener(mItemClickListener);
			listView.setFocusable(false);
			listView.setItemsCanFocus(true);
			listView.setScrollingCacheEnabled(false);
		}
	}
	
	//状態解放
	@Override
	public void releaseData() 
	{
		if( mDataSource != null )
		{
			for( PfmsTopData ptd : mDataSource)
			{
				if( ptd != null )
				{
					ptd.releaseData();
				}
			}
			if( mDataSource != null )
			{
				mDataSource.clear();
				mDataSource = null;
			}
		}
		if( mReloadListNotification != null )
		{
			// Removing the observer stops later notifications from calling reloadList on a
			// released view.
			NotificationCenter.defaultCenter().removeObserver(dReloadListNotification, mReloadListNotification);
			mReloadListNotification = null;
		}
		
		mItemClickListener = null;
		mPageListener = null;
		mBookContentBackListener = null;
		mChangeModeListener = null;
		mClickListener = null;
		
		super.releaseData();
	}
	
	//データ再取得
	@Override
	public void reloadData(){
		// The parent's reload runs first, then this list is rebuilt for the current mode.
		super.reloadData();
		reloadList();
	}
	
	public void setListVisibility( boolean isVisible )
	{
		ListView listView = (ListView) findViewById(R.id.listView);
		if( listView != null )
		{
			if( isVisible )
			{
				listView.setVisibility(View.VISIBLE);
			}
			else
			{
				//ユーザーデータが存在しない
				TextView textView = (TextView) findViewById(R.id.nullTextView);
				if( textView != null )
				{
					if( mMode == kFavoriteViewMode_Favorite )
					{
						textView.setText(R.string.MYLIST_MSG_NOFAVORITE);
					}
					else
					{
						textView.setText(R.string.MYLIST_MSG_NOACHIEVE);
					}
				}
				listView.setVisibility(View.GONE);
			}
		}

	}
	
	/**
	 * リストの再データ取得
	 */
	public void reloadList()
	{
		createDataSource();
		
		//リスト:更新
		ListView listView = (ListView) getView().findViewById(R.id.listView);
		if( listView != null )
		{
			// The cast assumes the adapter bound in initViews; notifying it makes getCount and
			// getView read the new mDataSource.
			CustomAdapter adapter = (CustomAdapter)listView.getAdapter();
			if( adapter != null )
			{
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * データソースを生成する。
	 */
	private void createDataSource()
	{
		//破棄
		if( mDataSource != null )
		{
			// Old items are released and the list emptied before the new list replaces it.
			for( PfmsTopData ptd : mDataSource)
			{
				if( ptd != null )
				{
					ptd.releaseData();
				}
			}
			if( mDataSource != null )
			{
				mDataSource.clear();
				mDataSource = null;
			}
		}
		
		//生成
		if( mMode == kFavoriteViewMode_Favorite )
		{
			//お気に入りの取得
			mDataSource = DatabaseManager.getInstance().selectPfmsTopMemoWatchDatas( 0 );
		}
		else if( mMode == kFavoriteViewMode_Achievement )
		{
			//登録済み
			mDataSource = DatabaseManager.getInstance().selectPfmsTopMemoWatchDatas( 1 );
		}
		else
		{
			// A mode other than 1 or 2 gives an empty list rather than null, so the size checks
			// elsewhere still work.
			mDataSource = new ArrayList<DatabaseObject.PfmsTopData>();
		}
	}
	
	private void reloadTitle( View listView )
	{
		Button button1 = (Button)listView.findViewById(R.id.favoriteBtn);
		Button button2 = (Button)listView.findViewById(R.id.achievementBtn);
		
		if( button1 != null && button2 != null)
		{
			// The button for the current mode is disabled and the other enabled, e.g. mode 2
			// disables achievementBtn; for any other mode both buttons keep their state.
			if( mMode == kFavoriteViewMode_Favorite )
			{
				button1.setEnabled(false);
				button2.setEnabled(true);
			}
			else if( mMode == kFavoriteViewMode_Achievement )
			{
				button1.setEnabled(true);
				button2.setEnabled(false);
			}
		}
	}
	
	/**
	 * 選択された公演の詳細画面を表示する。
	 */
	private void showBookDetailView( int index, boolean isAnimate )
	{
		// Nothing is shown for an empty data source, and mShowColumn stays false in that case.
		if( mDataSource.size() == 0 )
		{
			return;
		}
		
		int mode;
		int dataNo;
		// Mode 4 for the achievement list and 3 otherwise is passed to BookContentView as is.
		if( mMode == kFavoriteViewMode_Achievement )
		{
			mode = 4;
		} else {
			mode = 3;
		}
		// index is used directly as the data number: a row tap passes the item's detailNo, and
		// restore passes the value saved from getCurrentIndex.
		dataNo = index;
		// Set before showing so onSaveInstanceState can record this view; the page listener's
		// onDismiss clears it.
		mShowColumn = true;
		MainActivity activity = (MainActivity)getActivity();
		BookDetailView.OnBookDetailListener listener = activity.getOnBookDetailListener();
		
		BookContentView bcv = new BookContentView( getActivity().getApplicationContext(), mode, dataNo, false
				, listener, new OnGetActivityListener() {
					
					@Override
					public Activity onGetActivity() {
						return getActivity();
					}
				}  );
		bcv.setOnGetActivityListener(mGetActivityListener);

		MainActivity main = (MainActivity)getActivity();
		ViewGroup viewgroup = main.getContentView();

		bcv.setPageListener(mPageListener);
		bcv.setBackListener(mBookContentBackListener);
		bcv.showInViewGroup(viewgroup, isAnimate);
	}
	
	private void changeMode( int mode )
	{
		// Selecting the current mode again does nothing, so a repeated tap triggers no reload.
		if( mode == mMode )
		{
			return;
		}
		
		mMode = mode;

		// Both the titles and the list are refreshed on this view, so it must already have been
		// built by initViews.
		View view = getView();
		
		//タイトルの変更
		reloadTitle(view);
		
		reloadList();
	}
	
	public static class SavedState extends BaseSavedState {
		public int mode;
		public boolean isBookDetailViewShowing;
		public int showingIndex;

		/**
		 * Used by the framework to rebuild a SavedState from a Parcel.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR
		= new Parcelable.Creator<SavedState>() {
			
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}
			
			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
		
		public SavedState(Parcel source) {
			super(source);
			
			// Fields are read in the order writeToParcel writes them: mode, showingIndex, then the
			// flag as an int, so changing one side means changing the other.
			mode = source.readInt();
			showingIndex = source.readInt();
			isBookDetailViewShowing = source.readInt() == 1;
		}
		public SavedState(Parcelable superState) {
			super(superState);
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);

			dest.writeInt(mode);
			dest.writeInt(showingIndex);
			// The boolean is stored as 1 or 0, and the reading constructor treats only 1 as true.
			dest.writeInt(isBookDetailViewShowing ? 1 : 0);
		}
	}

	private class CustomAdapter extends BaseAdapter
	{
		private static final int kCell = 2;
		
		@Override
		public int getCount() {
			int count = (mDataSource != null)? mDataSource.size() : 0;
			// An empty or null data source still reports one row so the placeholder message
			// appears: 0 items gives a count of 1, 3 items gives 3.
			return ( count == 0 )? 1 : count;
		}

		@Override
		public Object getItem(int position) {
			// The placeholder row, or any position past the end, yields null.
			if( mDataSource != null && mDataSource.size() > position )
			{
				return mDataSource.get(position);
			}
			
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Every row has this one type, so isEnabled is true for every row, the placeholder
			// included; taps on it are handled by the click listener's range check.
			return kCell;
		}

		@Override
		public boolean isEnabled(int position) {
			return getItemViewType(position) == kCell;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through convertView, so each branch below sets every visibility
			// and background it depends on rather than relying on the layout's defaults.
			View view = convertView;
			if( view == null )
			{
				LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = layoutInflater.inflate(R.layout.indexlist_child_item, null);
			}
			
			DotLineView dotline = (DotLineView)view.findViewById(R.id.dividerDot);
			FrameLayout frameLayout = (FrameLayout)view.findViewById(R.id.dividerLine);
			// By default every row shows the dotted divider and hides the solid one.
			dotline.setVisibility(View.VISIBLE);
			frameLayout.setVisibility(View.GONE);
			
			if( mDataSource == null || ( mDataSource != null && mDataSource.size() == 0 ) )
			{
				// Placeholder branch: beige background, cell content and dotted divider hidden,
				// and a hint for the current mode shown.
				view.setBackgroundColor(getContext().getResources().getColor(R.color.color_bg_beige));
				
				View v = view.findViewById(R.id.CellLayer);
				if( v != null )
				{
					v.setVisibility(View.GONE);
				}
				
				if( dotline != null )
				{
					dotline.setVisibility(View.GONE);
				}
				
				TextView textView = (TextView)view.findViewById(R.id.nullMsgView);
				if( textView != null )
				{
					textView.setVisibility(View.VISIBLE);
					String string;
					if( mMode == kFavoriteViewMode_Favorite ) {
						string = new String("[公演案内] - [詳細情報]画面で\nメモを追加した公演が表示されます。");
					} else {
						string = new String("[公演案内] - [詳細情報]画面で\n観劇回数を登録した公演が表示されます。");
					}
					textView.setText(string);
				}
			}
			else
			{
				// A recycled placeholder row comes back beige with its content hidden, so these
				// settings undo that.
				view.setBackgroundColor(Color.TRANSPARENT);
				
				View v = view.findViewById(R.id.CellLayer);
				if( v != null )
				{
					v.setVisibility(View.VISIBLE);
				}
				
				TextView textView = (TextView)view.findViewById(R.id.nullMsgView);
				if( textView != null )
				{
					textView.setVisibility(View.GONE);
				}
				
				// For a position past the end of the data, the row keeps whatever text it already
				// had.
				if( mDataSource.size() > position )
				{
					PfmsTopData ptd = mDataSource.get(position);
					// The run's start and end dates each print as year/month/day(weekday); MONTH
					// is shifted by one because Calendar months start at 0, so a MONTH of 11
					// prints as 12.
					String s = String.format("%d/%d/%d(%s) - %d/%d/%d(%s)", ptd.sCal.get(Calendar.YEAR), ptd.sCal.get(Calendar.MONTH)+1, ptd.sCal.get(Calendar.DATE)
							, DateUtility.convertDayOfWeekString(ptd.sCal.get(Calendar.DAY_OF_WEEK)), ptd.eCal.get(Calendar.YEAR), ptd.eCal.get(Calendar.MONTH)+1, ptd.eCal.get(Calendar.DATE)
							, DateUtility.convertDayOfWeekString(ptd.eCal.get(Calendar.DAY_OF_WEEK)));
					
					String title = ptd.title;
					String theater = ptd.theater;
					
					textView = (TextView)view.findViewById(R.id.indexView);
					if( textView != null )
					{
						textView.setText(s);
						// Both text views are set to 12dip on every bind, whatever size a recycled
						// row had.
						textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
					}
					
					textView = (TextView)view.findViewById(R.id.theaterView);
					if( textView != null )
					{
						textView.setText(theater);
						textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
					}
					
					TextSizeChangeLabel label = (TextSizeChangeLabel)view.findViewById(R.id.textView);
					if( label != null )
					{
						label.setText(title);
						label.refresh();
					}
				}
			}
			
			return view;
		}
		
	}
}
