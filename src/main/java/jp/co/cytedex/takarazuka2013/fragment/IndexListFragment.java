/*
 * Shows database performance lists as an expandable list with one group per category and one child
 * row per entry, and opens a detail view when a child is tapped. createDataSource builds
 * mDataSource once, as one map per group, and sizes mExpandItems to match. The adapter reads only
 * from mDataSource, while the group-click listener mirrors each expand or collapse into
 * mExpandItems so that reloadView and the saved state can reapply it. A tapped child opens a
 * BookContentView on the activity's content view; its back listener dismisses it and its page
 * listener releases it and clears mShowColumn.
 */
package jp.co.cytedex.takarazuka2013.fragment;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import jp.co.cytedex.takarazuka2013.customlistener.OnBackListener;
import jp.co.cytedex.takarazuka2013.customui.BookContentView;
import jp.co.cytedex.takarazuka2013.customui.BookDetailView;
import jp.co.cytedex.takarazuka2013.customui.DotLineView;
import jp.co.cytedex.takarazuka2013.customui.PageView;
import jp.co.cytedex.takarazuka2013.customui.TextSizeChangeLabel;
import jp.co.cytedex.takarazuka2013.database.Consts;
import jp.co.cytedex.takarazuka2013.database.DataManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.PfmsTopData;
import jp.co.cytedex.takarazuka2013.utility.DateUtility;
import jp.co.cytedex.takarazuka2013.utility.ResourceUtility;
import jp.co.welmedex.Scheduler.MainActivity;
import jp.co.welmedex.Scheduler.R;

public class IndexListFragment extends ParentLayout {

	/**
	 * Keys of each group map: the category index (Integer), the display name (String) and the
	 * group's List of PfmsTopData.
	 */
	private final static String dDS_CategoryIndexKey = "DS_CategoryIndexKey";
	private final static String dDS_Category2Key = "DS_Category2Key";
	private final static String dDS_ColumnsKey = "DS_ColumnsKey";

	public final static String dShowMovieNotification = "ShowMovieNotification";

	/**
	 * Values for mCategory1Type; 0 selects the first entry of dTitles and is passed to
	 * BookContentView as the topics flag.
	 */
	protected final static int kBookIndexType_Topics = 0;
	protected final static int kBookIndexType_Performance = 1;

	/**
	 * Element i backs group position i in the adapter and in showBookContent.
	 */
	private List<HashMap<String, Object>> mDataSource;

	// カテゴリータイプ.
	protected int mCategory1Type;

	// フラグ
	private boolean mShowColumn;
	/**
	 * One expanded flag per group, kept the same length as mDataSource by createDataSource.
	 */
	private boolean[] mExpandItems;

	/**
	 * Indexed by mCategory1Type in initViews, so that field must be 0 or 1.
	 */
	private final static String[] dTitles = { "新着情報", "公演案内" };

	// 連打防止
	private boolean isAct = false;

	public IndexListFragment(Context context) {
		super(context);
	}

	public IndexListFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndexListFragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		// The detail view is recorded only while mShowColumn is set and a view tagged
		// "BookContentView" is found under the activity's content view; its current index is
		// stored with it.
		Parcelable supState = super.onSaveInstanceState();
		SavedState savedState = new SavedState(supState);
		savedState.categoryType = mCategory1Type;
		savedState.expandItems = mExpandItems;

		BookContentView contentView = (BookContentView) ((MainActivity) getActivity())
				.getContentView().findViewWithTag("BookContentView");
		if (mShowColumn && contentView != null) {
			savedState.isBookDetailViewShowing = true;
			savedState.isTopics = (mCategory1Type == 0);
			savedState.showingIndex = contentView.getCurrentIndex();
		} else {
			savedState.isBookDetailViewShowing = false;
		}

		return savedState;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// A foreign state is ignored entirely, and super receives the unwrapped superState rather
		// than the wrapper.
		if (!(state instanceof SavedState)) {
			return;
		}
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());

		ExpandableListView listView = (ExpandableListView) getView()
				.findViewById(R.id.listView);
		// Bounded by both lengths so that a saved array of a different size restores only the
		// shared prefix; for example, 5 saved flags and 4 current groups restore groups 0 to 3.
		for (int i = 0; i < mExpandItems.length && i < savedState.expandItems.length; i++) {
			if (savedState.expandItems[i]) {
				listView.expandGroup(i);
			}
			mExpandItems[i] = savedState.expandItems[i];
		}

		// The restored detail view uses the constructor without an id list and is shown without
		// animation.
		if (savedState.isBookDetailViewShowing) {
			ViewGroup contentView = ((MainActivity) getActivity())
					.getContentView();
			mShowColumn = true;
			BookContentView bookContentView = new BookContentView(
					getActivity().getApplicationContext(),
					2, 1,
					savedState.isTopics,
					((MainActivity) getActivity()).getOnBookDetailListener(),
					mGetActivityListener);
			bookContentView.setPageListener(mPageListener);
			bookContentView.setBackListener(mBookContentBackListener);
			bookContentView.showInViewGroup(contentView, false);
		}
	}

	/**
	 * The Parcel constructor must read fields in exactly the order writeToParcel writes them; a
	 * new field has to be added at the same position in both.
	 */
	public static class SavedState extends BaseSavedState {
		public int categoryType;
		public int category1Id;
		public int category2Id;
		public boolean[] expandItems;

		public boolean isMovieViewShowing;
		public int showingIndex;
		public boolean isBookDetailViewShowing;
		public boolean isTopics;

		public boolean isShowingQuestion;

		public SavedState(Parcel in) {
			super(in);
			categoryType = in.readInt();
			category1Id = in.readInt();
			category2Id = in.readInt();
			showingIndex = in.readInt();
			// The length is read first because readBooleanArray fills an existing array, which
			// must already have the written size.
			expandItems = new boolean[in.readInt()];
			in.readBooleanArray(expandItems);
			// Booleans are stored as ints, 1 for true and 0 for false.
			isMovieViewShowing = (1 == in.readInt());
			isBookDetailViewShowing = (1 == in.readInt());
			isTopics = (1 == in.readInt());
			isShowingQuestion = (1 == in.readInt());
		};

		public SavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(categoryType);
			out.writeInt(category1Id);
			out.writeInt(category2Id);
			out.writeInt(showingIndex);
			out.writeInt(expandItems.length);
			out.writeBooleanArray(expandItems);
			out.writeInt(isMovieViewShowing ? 1 : 0);
			out.writeInt(isBookDetailViewShowing ? 1 : 0);
			out.writeInt(isTopics ? 1 : 0);
			out.writeInt(isShowingQuestion ? 1 : 0);
		}

		/**
		 * Required by Parcelable so the framework can rebuild the state from a Parcel.
		 */
		public static final Creator<SavedState> CREATOR = new Creator<IndexListFragment.SavedState>() {

			@Override
			public SavedState createFromParcel(Parcel source) {
				return new SavedState(source);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

	/**
	 * createDataSource runs before the adapter is attached, so the adapter's group and child
	 * counts see the loaded data.
	 */
	@Override
	public void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.fragment_indexlist, null, false);
		addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		createDataSource();

		TextView textView = (TextView) view.findViewById(R.id.textView);
		textView.setText(dTitles[mCategory1Type]);

		View searchView = view.findViewById(R.id.searchBtn);
		if (searchView != null) {
			searchView.setVisibility(View.GONE);
		}
		// Looked up on this layout itself, which already contains the inflated view added above.
		View btn = findViewById(R.id.MenuBtn);
		if (btn != null) {
			btn.setOnClickListener(mClickListener);
		}

		ExpandableListView listView = (ExpandableListView) view
				.findViewById(R.id.listView);
		if (listView != null) {
			listView.setAdapter(new CustomExpandableListAdapter());
			listView.setOnChildClickListener(mChildClickListener);
			listView.setOnGroupClickListener(mGroupClickListener);
			listView.setOnGroupExpandListener(mGroupExpandListener);
			// The list is not focusable but its rows are, so focus goes to items rather than to
			// the list.
			listView.setFocusable(false);
			listView.setItemsCanFocus(true);
			listView.setScrollingCacheEnabled(false);
		}
	}

	/**
	 * Empties every group map and the list, then drops the expand flags and all listeners before
	 * releasing the parent.
	 */
	@Override
	public void releaseData() {
		if (mDataSource != null) {
			for (HashMap<String, Object> map : mDataSource) {
				if (map != null) {
					map.clear();
				}
			}
			mDataSource.clear();
			mDataSource = null;
		}

		mExpandItems = null;

		// クリックリスナ
		mGroupExpandListener = null;
		mGroupClickListener = null;
		mChildClickListener = null;
		mPageListener = null;
		mBookContentBackListener = null;
		mClickListener = null;

		super.releaseData();
	}

	/**
	 * mDataSource is discarded because createDataSource builds only when it is null. The expand
	 * flags survive unless the update flag is set; that flag is consumed here, so only the first
	 * reload after an update collapses every group.
	 */
	@Override
	public void reloadData() {
		super.reloadData();

		// いったん消す
		if (mDataSource != null) {
			for (HashMap<String, Object> map : mDataSource) {
				if (map != null) {
					map.clear();
				}
			}
			mDataSource.clear();
			mDataSource = null;
		}

		if (DataManager.sharedInstance().mIsUpdatePfms) {
			DataManager.sharedInstance().mIsUpdatePfms = false;
			mExpandItems = null;
		}

		createDataSource();

		reloadView();
	}

	/**
	 * 表示を更新する
	 * */
	public void reloadView() {
		// Each group is collapsed and then re-expanded if flagged, so the list ends up exactly
		// matching mExpandItems whatever it showed before.
		ExpandableListView listView = (ExpandableListView) getView()
				.findViewById(R.id.listView);
		if (listView != null) {
			listView.invalidateViews();
			for (int i = 0; i < mDataSource.size(); i++) {
				listView.collapseGroup(i);
				if (mExpandItems[i]) {
					listView.expandGroup(i);
				}
			}
		}
	}

	/**
	 * データソースを作り出す
	 * */
	private void createDataSource() {
		// Does nothing when data already exists; callers null mDataSource to force a rebuild.
		if (mDataSource == null) {
			mDataSource = new ArrayList<HashMap<String, Object>>();
			List<List<PfmsTopData>> list = DatabaseManager.getInstance()
					.selectPfmsTopDatas();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put(dDS_CategoryIndexKey, i);
					// Team numbers start at 1, so list index 0 asks for team 1.
					map.put(dDS_Category2Key,
							DataManager.sharedInstance().getTeamName(i + 1));
					List<PfmsTopData> dataList = null;
					// Purchasers get the database list as is; others get a new list holding only
					// entries whose sCal compares less than or equal to Consts.FreePlanLimitCal.
					if (DataManager.sharedInstance().isPurchase(
							getActivity().getApplicationContext())) {
						dataList = list.get(i);
					} else {
						dataList = new ArrayList<PfmsTopData>();
						for (PfmsTopData d : list.get(i)) {
							if (d.sCal.compareTo(Consts.FreePlanLimitCal) <= 0) {
								dataList.add(d);
							}
						}
					}
					map.put(dDS_ColumnsKey, dataList);
					mDataSource.add(map);
				}
			}

			// The flags are replaced, all false, only when missing or of a different length; with
			// 4 groups before and after a reload, the existing flags are kept.
			if (mExpandItems == null
					|| (mDataSource != null && mExpandItems != null && mDataSource
							.size() != mExpandItems.length)) {
				mExpandItems = null;
				mExpandItems = new boolean[mDataSource.size()];
			}
		}
	}

	/**
	 * カスタムエキスパンドリストアダプター
	 */
	private class CustomExpandableListAdapter extends BaseExpandableListAdapter {

		/**
		 * IDs of TextSizeChangeLabel views that are refreshed after each row is bound.
		 */
		private final int[] dGroupDynmTxtIDs = { R.id.textView };
		private final int[] dChildDynmTxtIDs = { R.id.textView };

		/**
		 * Always null; the child views read entries straight from the group map instead.
		 */
		public Object getChild(int groupPosition, int childPosition) {
			return (String) null;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		/**
		 * The count comes from the group's (possibly filtered) entry list.
		 */
		public int getChildrenCount(int groupPosition) {
			return ((List<PfmsTopData>) ((HashMap<String, Object>) getGroup(groupPosition))
					.get(dDS_ColumnsKey)).size();
		}

		public Object getGroup(int groupPosition) {
			return mDataSource.get(groupPosition);
		}

		public int getGroupCount() {
			return mDataSource.size();
		}

		public long getGroupId(int groupPosition) {
			return 0;
		}

		/**
		 * The arrow background follows isExpanded. The icon is found by file name from index+1, so
		 * group 0 uses "pfms_ico1". Only the text before the first newline is shown; for example,
		 * "A\nB" shows "A".
		 */
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater cf = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = cf.inflate(R.layout.indexlist_group_item, null);
			}
			HashMap<String, Object> d = (HashMap<String, Object>) getGroup(groupPosition);
			String category2 = (String) d.get(dDS_Category2Key);
			FrameLayout arrowImage = (FrameLayout) convertView
					.findViewById(R.id.arrowImage);
			if (isExpanded) {
				arrowImage.setBackgroundResource(R.drawable.icon_list_open);
			} else {
				arrowImage.setBackgroundResource(R.drawable.icon_list_close);
			}
			ImageView iconImg = (ImageView) convertView
					.findViewById(R.id.iconImg);
			TextView tv = (TextView) convertView.findViewById(R.id.textView);
			if (iconImg != null) {
				int index = (Integer) d.get(dDS_CategoryIndexKey) + 1;
				String imgName = String.format("pfms_ico%d", index);
				iconImg.setImageResource(ResourceUtility
						.drawableResourceIdFromFileName(getContext(), imgName));
			}
			int entIndex = category2.indexOf("\n");
			if (entIndex > -1) {
				category2 = category2.substring(0, entIndex);
			}
			tv.setText(category2);
			for (int i = 0; i < dGroupDynmTxtIDs.length; i++) {
				TextSizeChangeLabel txt = (TextSizeChangeLabel) convertView
						.findViewById(dGroupDynmTxtIDs[i]);
				if (txt != null) {
					txt.refresh();
				}
			}
			return convertView;
		}

		/**
		 * Both dividers are hidden first and the dot line is shown only for a valid child, so a
		 * recycled view never keeps a stale divider. An out-of-range child leaves all three
		 * strings null.
		 */
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater cf = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = cf.inflate(R.layout.indexlist_child_item, null);
			}
			String titleStr = null;
			String indexStr = null;
			String theaterStr = null;
			DotLineView lineView = (DotLineView) convertView
					.findViewById(R.id.dividerDot);
			FrameLayout dotLayout = (FrameLayout) convertView
					.findViewById(R.id.dividerLine);
			// ライン削除
			lineView.setVisibility(View.GONE);
			dotLayout.setVisibility(View.GONE);

			HashMap<String, Object> d = (HashMap<String, Object>) getGroup(groupPosition);
			List<PfmsTopData> list = ((List<PfmsTopData>) d
					.get(dDS_ColumnsKey));
			if (childPosition >= 0 && childPosition < list.size()) {
				PfmsTopData data = list.get(childPosition);
				// Calendar.MONTH is zero-based, hence the +1; April (3) prints as 4. Each
				// parenthesis holds the weekday string from DateUtility.
				String format = "%d/%d/%d(%s) - %d/%d/%d(%s)";
				indexStr = String.format(
						format,
						data.sCal.get(Calendar.YEAR),
						data.sCal.get(Calendar.MONTH) + 1,
						data.sCal.get(Calendar.DAY_OF_MONTH),
						DateUtility.convertDayOfWeekString(data.sCal
								.get(Calendar.DAY_OF_WEEK)),
						data.eCal.get(Calendar.YEAR),
						data.eCal.get(Calendar.MONTH) + 1,
						data.eCal.get(Calendar.DAY_OF_MONTH),
						DateUtility.convertDayOfWeekString(data.eCal
								.get(Calendar.DAY_OF_WEEK)));
				titleStr = data.title;
				theaterStr = data.theater;

				// ライン表示
				lineView.setVisibility(View.VISIBLE);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.indexView);
			if (tv != null) {
				tv.setText(indexStr);
				// Index and theater use a fixed 12dip size, while the title label is resized by
				// refresh below.
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
			}
			tv = (TextView) convertView.findViewById(R.id.theaterView);
			if (tv != null) {
				tv.setText(theaterStr);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
			}
			TextSizeChangeLabel label = (TextSizeChangeLabel) convertView
					.findViewById(R.id.textView);
			if (label != null) {
				label.setText(titleStr);
			}

			for (int i = 0; i < dChildDynmTxtIDs.length; i++) {
				TextSizeChangeLabel txt = (TextSizeChangeLabel) convertView
						.findViewById(dChildDynmTxtIDs[i]);
				if (txt != null) {
					txt.refresh();
				}
			}
			return convertView;
		}

		/**
		 * False to match the constant 0 returned for all group and child ids.
		 */
		public boolean hasStableIds() {
			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	private ExpandableListView.OnGroupExpandListener mGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {

		@Override
		public void onGroupExpand(int groupPosition) {
		}
	};

	private ExpandableListView.OnGroupClickListener mGroupClickListener = new ExpandableListView.OnGroupClickListener() {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			// Returning false lets the list do the expand or collapse itself, and this toggle
			// keeps mExpandItems in step with it.
			mExpandItems[groupPosition] = !mExpandItems[groupPosition];
			return false;
		}
	};

	private ExpandableListView.OnChildClickListener mChildClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {

			// Blocks repeat taps while a detail view is up; isAct is cleared only by
			// mBookContentBackListener.
			if (isAct) {
				return false;
			}
			isAct = true;

			// Opens with showRss false and animation on.
			showBookContent(groupPosition, childPosition, false, true);
			return false;
		}
	};

	private PageView.PageListener mPageListener = new PageView.PageListener() {

		@Override
		public void onShow(PageView pageView) {
			// nothing
		}

		@Override
		public void onDismiss(PageView pageView) {
			((BookContentView) pageView).release();
			mShowColumn = false;
		}
	};

	private OnBackListener mBookContentBackListener = new OnBackListener() {

		@Override
		public void onBack(View view) {
			// The view is dismissed with animation before taps are allowed again.
			ViewGroup contentView = ((MainActivity) getActivity())
					.getContentView();
			if (view != null) {
				((BookContentView) view).dismiss(contentView, true);
			}

			isAct = false;
		}
	};

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			if (v.getId() == R.id.MenuBtn) {
				menuBtnClicked(v);
			}
		}
	};

	/**
	 * Passes true for adjustPfmsUrl.
	 */
	private void showBookContent(int groupPosition, int childPosition,
			boolean showRss, boolean animated) {
		showBookContent(groupPosition, childPosition, showRss, true, animated);
	}

	/**
	 * The detail view gets the detailNo of every entry in the group's shown list, in order, so
	 * childPosition indexes into it; for example, child 2 of a group holding 10, 11 and 12 opens
	 * 12.
	 */
	private void showBookContent(int groupPosition, int childPosition,
			boolean showRss, boolean adjustPfmsUrl, boolean animated) {

		// Set before the view is shown, so a state save during display records it.
		mShowColumn = true;

		List<Integer> ids = new ArrayList<Integer>();
		for (PfmsTopData data : (List<PfmsTopData>) mDataSource
				.get(groupPosition).get(dDS_ColumnsKey)) {
			ids.add(data.detailNo);
		}

		BookDetailView.OnBookDetailListener listener = ((MainActivity) getActivity())
				.getOnBookDetailListener();

		BookContentView bookContentView = new BookContentView(getActivity()
				.getApplicationContext(),
				2, ids, childPosition,
				(mCategory1Type == 0),
				listener, mGetActivityListener);

		ViewGroup contentView = ((MainActivity) getActivity())
				.getContentView();
		bookContentView.setPageListener(mPageListener);
		bookContentView.setBackListener(mBookContentBackListener);
		bookContentView.showInViewGroup(contentView, animated);
	}
}
