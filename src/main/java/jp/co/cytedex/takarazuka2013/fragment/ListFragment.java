/*
 * Shows the search results held by DataManager as a list titled 公演案内 and opens a paged detail view
 * for a tapped row. initViews stores the shared result list in mPfmsDatas and binds
 * Custom2Adapter, which reads that field on every call, so reloadList only has to replace the
 * field and notify the adapter. A tap goes through itemAction to onItemClicked and
 * showBookDetailView, which builds a BookContentView over the detailNo of every row. The page and
 * back listeners release and dismiss that view. releaseData releases each item, empties the list
 * and drops the listeners.
 */
package jp.co.cytedex.takarazuka2013.fragment;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.cytedex.takarazuka2013.customlistener.OnBackListener;
import jp.co.cytedex.takarazuka2013.customui.BookContentView;
import jp.co.cytedex.takarazuka2013.customui.BookDetailView;
import jp.co.cytedex.takarazuka2013.customui.PageView;
import jp.co.cytedex.takarazuka2013.customui.TextSizeChangeLabel;
import jp.co.cytedex.takarazuka2013.database.DataManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.PfmsTopData;
import jp.co.cytedex.takarazuka2013.utility.DateUtility;
import jp.co.welmedex.Scheduler.MainActivity;
import jp.co.welmedex.Scheduler.R;

public class ListFragment extends ParentLayout {
	
	/**
	 * Same list object as DataManager's mSearchResultDatas when it was read, so clearing it in
	 * releaseData also empties that shared list unless DataManager has since replaced it.
	 */
	private List<PfmsTopData> mPfmsDatas = null;
	
	private AdapterView.OnItemClickListener itemAction = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(
			AdapterView<?> parent, 		// 親AdapterView
			View view, 					// クリックされたView
			int position, 				// クリックされたViewの親AdapterView内の位置
			long id						// クリックされたViewの行ID
		)
		{
			onItemClicked(position);
		}
	};
	
	//ページャー実装用、ブックの詳細表示のデリゲート
	private PageView.PageListener mPageListener = new PageView.PageListener() {

		@Override
		public void onShow(PageView view) {
		}

		// Releases the detail view once it is dismissed; the cast holds because this listener is
		// only attached to the BookContentView built in showBookDetailView.
		@Override
		public void onDismiss(PageView view) {
			((BookContentView)view).release();
		}
	};
	
	//戻るボタンが押された時のリスナー
	private OnBackListener mBookContentBackListener = new OnBackListener () {

		@Override
		public void onBack(View view) {
			// The detail view is dismissed from the activity's content view, the same group
			// showBookDetailView added it to.
			ViewGroup viewgroup = ((MainActivity)ListFragment.this.getActivity()).getContentView();
			
			if( view != null ) {
				((BookContentView)view).dismiss(viewgroup, true);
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
	
	public ListFragment(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	public ListFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ListFragment(Context context) {
		super(context);
	}

	/**
	 * ビューをセットアップする。XMLからレイアウトを読み込んでViewを追加する。
	 */
	@Override
	public void initViews(){
		//実データ取得
		mPfmsDatas = DataManager.sharedInstance().mSearchResultDatas;
		
		//画面構築
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, then added with MATCH_PARENT params so the layout fills this
		// container.
		View view = layoutInflater.inflate(R.layout.fragment_list, null, false);
		addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		//上部ツールバーの表示を切り替え
		TextView textView = (TextView)view.findViewById(R.id.textView);
		textView.setText("公演案内");
		View searchBtn = view.findViewById(R.id.searchBtn);
		if( searchBtn != null )
		{
			// The search button is not used on this screen; the null check lets layouts without it
			// pass.
			searchBtn.setVisibility(View.GONE);
		}
		
		//各ラベルやビューにデータを流しこむ
		View menuBtn = findViewById(R.id.MenuBtn);
		if( menuBtn != null )
		{
			menuBtn.setOnClickListener(mClickListener);
		}
		
		ListView listView = (ListView) view.findViewById(R.id.listView);
		if( listView != null )
		{
			listView.setAdapter(new Custom2Adapter());
			listView.setOnItemClickListener(itemAction);
			listView.setScrollingCacheEnabled(false);
		}
	}
	
	//状態保存
	@Override
	public Parcelable onSaveInstanceState()
	{
		return super.onSaveInstanceState();
	}
	
	//状態復帰
	@Override
    public void onRestoreInstanceState(Parcelable parcelable)
	{
		super.onRestoreInstanceState(parcelable);
	}
	
	//状態解放
	@Override
	public void releaseData() 
	{
		// Each item is released, then the list is cleared and the field dropped; a null field
		// makes the adapter report zero rows.
		if( mPfmsDatas != null )
		{
			for( PfmsTopData ptd : mPfmsDatas)
			{
				ptd.releaseData();
			}
			mPfmsDatas.clear();
			mPfmsDatas = null;
		}
		itemAction = null;
		mPageListener = null;
		mBookContentBackListener = null;
		mClickListener = null;
		
		super.releaseData();
	}
	
	//データ再取得
	@Override
	public void reloadData(){
		reloadList();
	}
	
	public void setTitle( String title )
	{
		TextView textView = (TextView) findViewById(R.id.textView);
		textView.setText(title);
	}
	
	/**
	 * Clicks still go to itemAction, whose position indexes mPfmsDatas, so a replacement adapter
	 * must list its rows in the same order as that list.
	 */
	public void setAdapter( BaseAdapter adapter )
	{
		ListView listView = (ListView) findViewById(R.id.listView);
		if( listView != null )
		{
			listView.setAdapter(null);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(itemAction);
			listView.setScrollingCacheEnabled(false);
		}
	}
	
	public void onItemClicked( int index )
	{
		showBookDetailView(index, true);
	}
	
	/**
	 * リストの再データ取得
	 */
	private void reloadList()
	{
		//元データの破棄
		if( mPfmsDatas != null && mPfmsDatas != DataManager.sharedInstance().mSearchResultDatas )
		{
			// Old items are released only when DataManager now holds a different list; if it is
			// still the same object, releasing it would empty the results about to be shown again.
			for( PfmsTopData ptd : mPfmsDatas)
			{
				ptd.releaseData();
			}
			mPfmsDatas.clear();
			mPfmsDatas = null;
		}
		//新データの取得
		mPfmsDatas = DataManager.sharedInstance().mSearchResultDatas;
		//リスト:更新
		ListView listView = (ListView) findViewById(R.id.listView);
		if( listView != null )
		{
			// The adapter reads mPfmsDatas on every call; notifying it makes the list
			// rebuild its rows from the newly fetched list.
			if( listView.getAdapter() instanceof BaseAdapter )
			{
				((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
			}
			listView.invalidate();
		}
	}
	
	/**
	 * 選択された公演の詳細画面を表示する。
	 */
	private void showBookDetailView( int index, boolean isAnimate )
	{
		// Mode 2 is passed to BookContentView as is, together with the detail numbers and the
		// tapped position.
		int mode = 2;
		// The view receives the detailNo of every row and the position tapped, so paging moves
		// between the results.
		List<Integer> dataNos = new ArrayList<Integer>();
		// mPfmsDatas must be non-null here; the order matches the adapter's rows, so tapping row 3
		// opens dataNos.get(3).
		for (PfmsTopData ptd : mPfmsDatas) {
			dataNos.add(ptd.detailNo);
		}
		
		MainActivity activity = (MainActivity)getActivity();
		BookDetailView.OnBookDetailListener listener = activity.getOnBookDetailListener();
		
		BookContentView bcv = new BookContentView( getActivity().getApplicationContext(), mode, dataNos, index, false
				, listener, mGetActivityListener );
		
		MainActivity main = (MainActivity)getActivity();
		ViewGroup viewgroup = main.getContentView();
		
		// Both listeners are set before showInViewGroup, so the view already has its dismiss and
		// back handling when it appears.
		bcv.setPageListener(mPageListener);
		bcv.setBackListener(mBookContentBackListener);
		bcv.showInViewGroup(viewgroup, isAnimate);
	}

	//Adapter
	private class Custom2Adapter extends BaseAdapter
	{
		/**
		 * Every row reports this one type, so isEnabled returns true for every row and every row
		 * is clickable.
		 */
		private static final int kCell = 2;
		
		public int getCount()
		{
			// A null list, as after releaseData, shows as an empty list.
			return (mPfmsDatas != null )? mPfmsDatas.size() : 0;
		}

		public Object getItem(int position)
		{
			if( mPfmsDatas == null )
			{
				return null;
			}
			
			return mPfmsDatas.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public int getItemViewType(int position)
		{
			return kCell;
		}

		public boolean isEnabled(int position)
		{
			return (getItemViewType(position) == kCell);
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			LayoutInflater layoutInflater = (LayoutInflater)getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = null;
			if( mPfmsDatas == null )
			{
				return view;
			}
			
			if( getItemViewType(position) == kCell )
			{
				// A new row is inflated on every call; convertView is not reused.
				view = layoutInflater.inflate(R.layout.mylist_item, null);

				PfmsTopData data = mPfmsDatas.get(position);
				
				TextView textView = (TextView) view.findViewById(R.id.indexView);
				if( textView != null )
				{
					// Calendar.MONTH starts at 0, so it is shifted by one: a MONTH of 0 prints as
					// 1, giving year/month/day followed by DateUtility's weekday text in brackets.
					textView.setText(String.format("%d/%d/%d(%s)", data.sCal.get(Calendar.YEAR), data.sCal.get(Calendar.MONTH)+1, data.sCal.get(Calendar.DAY_OF_MONTH)
							, DateUtility.convertDayOfWeekString(data.sCal.get(Calendar.DAY_OF_WEEK))));
				}
				textView = (TextView) view.findViewById(R.id.theaterView);
				if( textView != null )
				{
					textView.setText(data.theater);
				}
				TextSizeChangeLabel textSizeChangeLabel = (TextSizeChangeLabel) view.findViewById(R.id.textView);
				if( mPfmsDatas != null && textSizeChangeLabel != null )
				{
					textSizeChangeLabel.setText(data.title);
					textSizeChangeLabel.refresh();
				}
			}
			
			return view;
		}

		
	}

}
