/*
 * Lists ticket information rows loaded from DatabaseManager through an inner adapter that reads
 * the shared mData list. initViews loads the rows and, when there are none, hides the list and
 * shows the message view instead. It then installs the adapter and shows a notice when nothing has
 * been purchased. A row click opens a web detail with the row's name and url only if a purchase
 * exists; otherwise it shows the same notice.
 */
package jp.co.cytedex.takarazuka2013.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.telvivio.android.common.CustomToast;
import jp.co.telvivio.android.common.UtilNameToResID;
import jp.co.cytedex.takarazuka2013.customui.TextSizeChangeLabel;
import jp.co.cytedex.takarazuka2013.database.DataManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject;
import jp.co.cytedex.takarazuka2013.utility.AnalyticsUtil;
import jp.co.welmedex.Scheduler.MainActivity;
import jp.co.welmedex.Scheduler.R;

public class FriendInfoListFragment extends ListFragment
{
	//本文種別
	public static final int kBookBodyType_Friend = 5;
	//リストデータ
	private List<DatabaseObject.PfmsTroupeDataObj> mData = null;
	
	public FriendInfoListFragment(Context c)
	{
		super(c);
	}
	public FriendInfoListFragment(Context c, AttributeSet attrs)
	{
		super(c, attrs);
	}
	public FriendInfoListFragment(Context c, AttributeSet attrs, int defStyle)
	{
		super(c, attrs, defStyle);
	}

	@Override
	public void initViews() 
	{
		super.initViews();
		
		//アナリティクス
		AnalyticsUtil.sendView("FriendInfoListFragment", "\u53cb\u306e\u4f1a\u30c1\u30b1\u30c3\u30c8\u5148\u884c\u8ca9\u58f2\u65e5\u7a0b\u753b\u9762");
		
		//タイトルを指定のものに設定
		setTitle("\u5b9d\u585a\u53cb\u306e\u4f1a\u30c1\u30b1\u30c3\u30c8\u60c5\u5831");
		
		//定型文の文字サイズやや大きめに
		TextView inTV = (TextView)findViewById(R.id.textView);
		inTV.setTextSize(14.0f);
		
		//リストにセットするデータを生成
		mData = DatabaseManager.getInstance().selectFrTicketInfos();
		
		//リストビュー
		View listv = findViewById(R.id.listView);
		//リストできるまでnullチェックするために生成
		if ( null == mData )
		{
			// A null result becomes an empty list, so the size checks below and the adapter work
			// without null tests.
			mData = new ArrayList<DatabaseObject.PfmsTroupeDataObj>();
		}
		
		//リストのデータが0なら表示しない
		if ( mData.size() == 0 )
		{
			// An empty list hides the list view and shows the message view in its place.
			if ( null != listv )
			{
				listv.setVisibility(View.GONE);
			}
			//nullメッセージの内容変更
			String setTxt = mData.size() == 0 ? "\u73fe\u5728\u3001\u8ca9\u58f2\u4e2d\u306e\u30c1\u30b1\u30c3\u30c8\u306f\n\u3054\u3056\u3044\u307e\u305b\u3093\u3002" : "\u6709\u6599\u30b3\u30f3\u30c6\u30f3\u30c4\u3092\u8cfc\u8aad\u3059\u308b\u3068\u3001\n\u5b9d\u585a\u53cb\u306e\u4f1a\u30c1\u30b1\u30c3\u30c8\u4f1a\u54e1\u5148\u884c\u8ca9\u58f2\u60c5\u5831\u3092\n\u3054\u78ba\u8a8d\u51fa\u6765\u307e\u3059\u3002";
			
			//nullメッセージ表示
			TextView tv = (TextView)findViewById(R.id.nullMsgTV);
			if ( null != tv )
			{
				tv.setText(setTxt);
				tv.setVisibility(View.VISIBLE);
			}
			
		}
		
		//アダプタ生成
		setAdapter( new FriendListAdapter() );
		
		//未購読ダイアログ
		if ( !DataManager.sharedInstance().isPurchase(getActivity()) )
		{
			CustomToast.makeText(getActivity(), getActivity().getString(R.string.FRIEND_INFO_DIALOG_MESSAGE_SUBSCRIBE), 500).show();
		}
	}
	
	//----------------------------------------------------------------------------------------------------
	/**
	 * 破棄
	 */
	@Override
	public void releaseData() 
	{
		// Relies on initViews having set mData to a non-null list, since it is iterated before
		// being cleared to null.
		for (DatabaseObject.PfmsTroupeDataObj data : mData)
		{
			data.releaseData();
		}
		mData = null;
		super.releaseData();
	}
	
	//----------------------------------------------------------------------------------------------------
	/**
	 * 項目クリック時イベント
	 */
	@Override
	public void onItemClicked(int position)
	{
		// Clicks after releaseData, or on an empty list, do nothing; position indexes mData
		// directly, so adapter order is the data order.
		if ( null != mData && mData.size() != 0 )
		{
			//購読済みなら
			if ( DataManager.sharedInstance().isPurchase(getActivity()) )
			{
				//Webview画面に移動
				((MainActivity) getActivity()).showWebDetail(mData.get(position).name, mData.get(position).url, 0);
			}
			else
			{
				CustomToast.makeText(getActivity(), getActivity().getString(R.string.FRIEND_INFO_DIALOG_MESSAGE_SUBSCRIBE), 500).show();
			}
		}
	}
	
	//----------------------------------------------------------------------------------------------------
	/**
	 * アダプタクラス
	 */
	private class FriendListAdapter extends BaseAdapter
	{
		/**
		 * アイテムの数
		 */
		@Override
		public int getCount() 
		{
			// After releaseData has nulled mData, the adapter reports zero rows instead of
			// failing.
			if ( mData == null )
			{
				mData = new ArrayList<DatabaseObject.PfmsTroupeDataObj>();
			}
			return mData.size();
		}
		
		/**
		 * 列を取得
		 */
		@Override
		public Object getItem(int position) 
		{
			return mData.get(position);
		}
		
		@Override
		public long getItemId(int position) 
		{
			// Row IDs are simply positions, so they change whenever mData changes.
			return position;
		}
		
		/**
		 * ビューを取得 これでリスト項目のインタラクションが行える
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			final int pos = position;
			// A recycled row view is reused as it is; only new rows are inflated, with no parent.
			if ( convertView == null )
			{
				LayoutInflater inflator = (LayoutInflater)getActivity().getApplicationContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
				convertView = inflator.inflate( R.layout.friendinfolist_item, null );
			}
			/*
			 * セルに値を設定
			 */
			ImageView imageView = (ImageView)convertView.findViewById(R.id.imageGroup);
			if ( null != imageView )
			{
				// The row's icon name is turned into a drawable resource ID by name.
				imageView.setImageResource(UtilNameToResID.convertDrawable(getContext(), String.format("%s", mData.get(pos).icon)));
			}
			
			// タイトルを挿入
			TextSizeChangeLabel titleTV = (TextSizeChangeLabel)convertView.findViewById(R.id.textTitle);
			if ( null != titleTV )
			{
				titleTV.setText(mData.get(pos).name);
				titleTV.refresh();
			}

			return convertView;
		}
		
	}//End Of FriendListAdapter
}
