/*
 * Shows the user's stamp book as a ListView of five-stamp rows. initViews loads stamp bitmaps from
 * assets into mStampImgs, inflates the layout, wires the header menu button, shows a subscribe
 * toast when the standard item isn't purchased, and reads the stamp records into mStampDatas.
 * drawStamp must run after initViews: it slices those records into rows, attaches
 * StampListAdapter, scrolls to the last row and shows a progress view. The adapter hides that
 * progress view once it builds the last row. releaseData recycles the bitmaps and releases each
 * stamp record.
 */
package jp.co.cytedex.takarazuka2013.fragment;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import jp.co.telvivio.android.common.CustomToast;
import jp.co.cytedex.takarazuka2013.database.DataManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject;
import jp.co.cytedex.takarazuka2013.utility.AnalyticsUtil;
import jp.co.welmedex.Scheduler.R;

public class StampRecyclerFragment extends jp.co.cytedex.takarazuka2013.fragment.ParentLayout {

	////////////////////////////////////////////////////////////////////////////////////////////////
	/// インナークラス
	////////////////////////////////////////////////////////////////////////////////////////////////
	public class StampListData {
		public DatabaseObject.MyStampData[] datas = new DatabaseObject.MyStampData[255];
		
		public StampListData() {
			for (int index = 0; index < 255; ++index) {
				datas[index] = null;
			}
		}
	};
	
	/**
	 * Builds one row view per StampListData, reusing convertView when the list hands one back.
	 */
	public class StampListAdapter extends ArrayAdapter<StampListData> {

		private LayoutInflater layoutInflater_;
		
		public StampListAdapter(Context context, int textViewResourceId, List<StampListData> objects) {
			super(context, textViewResourceId, objects);
			layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			StampListData stampListData = getItem(position);
	        View view = null;
	        
	        if (convertView == null) {
	        	view = layoutInflater_.inflate(R.layout.cell_stamp_list, null);
	        } else {
	        	view = convertView;
	        }
	        
	        //ビューIDを事前に固定配列で持ってくる
	        int[] dCellIDsNumber = {
	        		R.id.stamp1,
	        		R.id.stamp2,
	        		R.id.stamp3,
	        		R.id.stamp4,
	        		R.id.stamp5,
	        };
			int viewNumInRow = 5;
	        for (int index = 0; viewNumInRow > index; ++index) {
	        	
	        	//tagを取得
	        	int viewID = -1;
	        	if (dCellIDsNumber.length > index) {
	        		viewID = dCellIDsNumber[index];
	        	}else {
	        		break;
	        	}
	        	if (viewID != -1) {
	        		View cellView = view.findViewById(viewID);
	        		
		        	//スタンプをdraw
		        	int row = position;
		        	int column = index;
		        	// Stamps are numbered across the whole book: row 2, column 3 gives 2*5+3 = 13,
		        	// which is shown as 14.
		        	int stampNum = row * viewNumInRow + column;
		        	DatabaseObject.MyStampData stampData = (stampListData.datas.length > column) ? stampListData.datas[column] : null;
					
					//スタンプ番号を入力
		        	TextView textView = (TextView) cellView.findViewById(R.id.StampNumTV);
					if (textView != null) {
						// Every seventh square (stamps 7, 14, 21 and so on) hides its number and
						// shows the present icon instead; for example, row 1, column 1 is stamp
						// 6+1 = 7.
						if ((stampNum + 1) % 7 == 0) {
							textView.setVisibility(View.GONE);
						} else {
							textView.setVisibility(View.VISIBLE);
							textView.setText(String.valueOf(stampNum + 1));
						}
					}
					//贈り物スタンプの処理
					View presentView = cellView.findViewById(R.id.StampPresentIV);
					if (presentView != null) {
						if ((stampNum + 1) % 7 == 0) {
							presentView.setVisibility(View.VISIBLE);
						} else {
							presentView.setVisibility(View.GONE);
						}
					}
					//スタンプ画像を貼る
					ImageView imageView = (ImageView) cellView.findViewById(R.id.StampIV);
					if (imageView != null) {
						if (stampData != null) {
							imageView.setVisibility(View.VISIBLE);
							// stampID indexes mStampImgs from 1, so stamp id 3 uses the image at
							// index 2. An id past the loaded images, or an image list already
							// released, leaves the square without an image.
							if (mStampImgs != null && mStampImgs.size() > stampData.stampID - 1) {
								imageView.setImageBitmap(mStampImgs.get(stampData.stampID - 1));
							} else{
								imageView.setVisibility(View.GONE);
							}
							
						} else	{
							imageView.setVisibility(View.GONE);
						}
					}
					//スタンプ日付を表示する
					TextView dateView = (TextView) cellView.findViewById(R.id.StampDateTV);
					if (dateView != null) {
						if (stampData != null) {
							dateView.setVisibility(View.VISIBLE);
							// Calendar months count from 0, hence the +1 in the zero-padded
							// year/month/day text.
							dateView.setText(String.format("%04d/%02d/%02d",
									stampData.getCal.get(Calendar.YEAR),
									stampData.getCal.get(Calendar.MONTH) + 1,
									stampData.getCal.get(Calendar.DAY_OF_MONTH)));
						} else {
							dateView.setVisibility(View.GONE);
						}
					}
	        	}
	        }
        
			// Hides the progress view once the final row is built. drawStamp scrolls to that row,
			// so this normally fires soon after the list appears.
			if (this.getCount() - 1 == position) {
				stopProgress();
			}
	        return view;
		}
	};
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	/// 定数
	////////////////////////////////////////////////////////////////////////////////////////////////
	final private int dNumOfStampsInRow 		= 5;
	final private int dMinCells					= 20;
	/**
	 * 20 cells at 5 per row gives 4 rows. The division is done in integers before Math.ceil, which
	 * still yields 4 here because 20 is a multiple of 5.
	 */
	final private int dMinRows					= (int) Math.ceil((double) (dMinCells / dNumOfStampsInRow));
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	/// メンバ変数
	////////////////////////////////////////////////////////////////////////////////////////////////
	private List<DatabaseObject.MyStampData> mStampDatas 					= null;
	/**
	 * Indexed by stamp id minus one; an entry is null where its asset could not be opened.
	 */
	private List<Bitmap> mStampImgs											= null;
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	/// コンストラクタ
	////////////////////////////////////////////////////////////////////////////////////////////////
	public StampRecyclerFragment(Context context) {
		super(context);
	}
	
	public StampRecyclerFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public StampRecyclerFragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	/// オーバーライド
	////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 子のクラスで継承して、初期化処理を実装する
	 */
	public void initViews() {
		super.initViews();
		
		jp.co.cytedex.takarazuka2013.utility.AnalyticsUtil.sendView("StampRecyclerFragment","スタンプ画面");
		
		//メモリの解放をする為に強制的に一度解放しておく
		System.gc();
		
		//画像リソースを一度全てload
		mStampImgs = new ArrayList<Bitmap>();
		int[] counts = DatabaseManager.getInstance().getTeamStampNum();
		// Loads counts.length - 1 images from asset names numbered from 1. The image for id n
		// therefore sits at index n-1, and a failed open stores null to keep the later indices
		// aligned.
		for (int index = 0; index < counts.length - 1; ++index) {
			
			AssetManager assetManager = getResources().getAssets();
			try {
				InputStream stream = assetManager.open(String.format("stamp/ico%d_for_stamp.png", index + 1));
				Bitmap bitmap = BitmapFactory.decodeStream(stream);
				stream.close();
				mStampImgs.add(bitmap);
				if (bitmap != null && bitmap.isRecycled()) {
					bitmap.recycle();
				}
			} catch (IOException e) {
				mStampImgs.add(null);
			}
		}
		
		LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View self = layoutInflater.inflate(R.layout.fragment_stamp_recycler, null, false);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		addView(self, params);
		
		//ヘッダー部を初期化
		{
			//タイトルテキスト
			TextView textView = (TextView) findViewById(R.id.HeaderTitleTV);
			if (textView != null) {
				textView.setText("スタンプ帳");
			}
			
			//ヘッダーのメニューボタン
			View button = findViewById(R.id.MenuBtn);
			if (button != null) {
				button.setOnClickListener(mClickListener);
			}
		}
		
		//未購入の場合は購読を促すメッセージを表示
		if (!DataManager.sharedInstance().isPurchase(getContext(), DataManager.ITEM_TYPE_STANDARD)) {
			CustomToast.makeText(this.getActivity(), this.getActivity().getString(R.string.STAMP_BOOK_DIALOG_MESSAGE_SUBSCRIBE),
					500).show();
		}
		
		//スタンプデータを取得
		mStampDatas = DatabaseManager.getInstance().selectMyStampData();
		
	}
	
	public void releaseData() {

		// Recycles each bitmap not already recycled. After this, mStampImgs is null and getView
		// shows no stamp images.
		if (mStampImgs != null) {
			for (int index = 0; index < mStampImgs.size(); ++index) {
				Bitmap bitmap = mStampImgs.get(index);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				System.gc();
			}
			mStampImgs.clear();
			mStampImgs = null;
		}
		
		if (mStampDatas != null) {
			
			// Each record's own releaseData runs before the list is cleared.
			Iterator<DatabaseObject.MyStampData> iterator = mStampDatas.iterator();
			while (iterator.hasNext())
			{
				DatabaseObject.MyStampData data = iterator.next();
				data.releaseData();
			}
			mStampDatas.clear();
			mStampDatas = null;
		}
		
		mClickListener = null;
		
		super.releaseData();
		
		System.gc();
	}
	
	/**
	 * 子のクラスで継承して、初期化時データの設定処理を実装する
	 */
	public void reloadData() {
		super.reloadData();
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	/// ヘルパーメソッド
	////////////////////////////////////////////////////////////////////////////////////////////////
	public void drawStamp() {

		//リストを構築（末尾に空行を1行含める）
		int rowNum = (mStampDatas.size() - 1) / dNumOfStampsInRow + 2;
		if (rowNum < dMinRows) {
			rowNum = dMinRows;
		}
		
		List<StampListData> listItems = new ArrayList<StampListData>();
		for (int row = 0; row < rowNum; ++row) {
			
			StampListData stampListData = new StampListData();
			for (int column = 0; column < dNumOfStampsInRow; ++column) {
				int arrayIndex = row * dNumOfStampsInRow + column;
				// Slots past the last stamp are null and render as empty squares.
				stampListData.datas[column] = mStampDatas.size() > arrayIndex ? mStampDatas.get(arrayIndex) : null;
			}
			
			listItems.add(stampListData);
		}
		
		//リストを表示
		ListView listView = (ListView) findViewById(R.id.listV);
		StampListAdapter listAdapter = new StampListAdapter(getActivity(), 0, listItems);
		listView.setAdapter(listAdapter);
		// Jumps to the last row, where the highest-numbered squares are.
		listView.setSelection(rowNum - 1);
		
		//描画完了までプログレスを表示
		startProgress();
	}
	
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

	private void startProgress() {
		// The findViewById result is not null-checked, so the layout must contain ProgressV.
		this.findViewById(R.id.ProgressV).setVisibility(View.VISIBLE);
	}
	
	private void stopProgress() {
		this.findViewById(R.id.ProgressV).setVisibility(View.GONE);
	}
}
