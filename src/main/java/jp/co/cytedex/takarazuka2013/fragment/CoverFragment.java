/*
 * Shows a paged grid of cover images, two cells per row, with one page per index of the cover
 * lists loaded from DatabaseManager. initViews sets the cells-per-row count, the cover lists and
 * an image fetcher before calling the base initialisation. updateView rebuilds one page's rows
 * from those lists; releaseView and releaseData tear rows and data down again. A fetched image
 * that did not come from cache is replaced by a local asset thumbnail keyed by the cell's tag. A
 * click reads the list index stored in the cell's tag, puts the current page's cover list into
 * DataManager and opens the detail screen.
 */
package jp.co.cytedex.takarazuka2013.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.uphyca.imageloadlib.ImageFetcher;
import com.uphyca.imageloadlib.Utils;

import common.util.UtilBitmap;
import common.util.UtilRelease;

import java.util.List;

import jp.co.telvivio.android.common.CustomToast;
import jp.co.cytedex.takarazuka2013.database.DataManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject;
import jp.co.cytedex.takarazuka2013.utility.AnalyticsUtil;
import jp.co.welmedex.Scheduler.MainActivity;
import jp.co.welmedex.Scheduler.R;

public class CoverFragment extends CardCoverBaseFragment 
{
	//表紙最大数
	private int[] mMaxImgs = DatabaseManager.getInstance().getCoverMaxNum();

    //表紙データ
    private List<List<DatabaseObject.MyCoverData>> mMyCoverDatas = null;
    
    //イメージ取得
    private ImageFetcher mImageFetcher = null;
    
    public CoverFragment(Context c)
	{
		super(c);
	}
	public CoverFragment(Context c, AttributeSet attrs)
	{
		super(c, attrs);
	}
	public CoverFragment(Context c, AttributeSet attrs, int defStyle)
	{
		super(c, attrs, defStyle);
	}
	
	//----------------------------------------------------------------------------------------------------
	@Override
	public void initViews() 
	{
		//1セットにつき表示させる画像の数をセット
		mImgNum = 2;
		//表示データ取得
		mMyCoverDatas = DatabaseManager.getInstance().selectMyCoverData();
		
		//画像読み込み
		mImageFetcher = Utils.getImageFetcher((FragmentActivity) getActivity());
		// Runs after each load; cached results and untagged views are left alone, otherwise the
		// bitmap is replaced with the asset art/<key>_thumb.jpg, and a null decode keeps the
		// fetched image.
		mImageFetcher.setOnImageFetcherListener(new ImageFetcher.OnImageFetcherListener() 
		{
			@Override
			public void onLoadImage(ImageFetcher imagefetcher, ImageView imgView, boolean loadFromCache) 
			{
				// カード読み込み処理
				if (imgView == null || loadFromCache==true) 
				{
					return;
				}
				// The tag is the cover's fileName, set in updateView only for cells that have
				// cover data.
				String artKey = (String) imgView.getTag();
				if (artKey == null) 
				{
					return;
				}
				
				//アートパッケージより読込
		    	BitmapFactory.Options options = new BitmapFactory.Options();
				Bitmap bmp = UtilBitmap.createBmpFromAsset(getActivity().getResources(), String.format("art/%s_thumb.jpg", artKey), options);
				if ( null != bmp )
				{
					imgView.setImageBitmap( bmp );
				}
			}
		});
		
		// mImgNum, mMyCoverDatas and mImageFetcher are all set before this call, so anything the
		// base does during initialisation already sees them.
		super.initViews();
		
		//アナリティクス
		AnalyticsUtil.sendView("CoverFragment", "\u30a2\u30fc\u30c8\u30b3\u30ec\u30af\u30b7\u30e7\u30f3\u753b\u9762");
		
		//ヘッダータイトル
		TextView title = (TextView)findViewById(R.id.HeaderTitleTV);
		if ( null != title )
		{
			title.setText( "\u30a2\u30fc\u30c8\u30fb\u30b3\u30ec\u30af\u30b7\u30e7\u30f3" );
		}
		//未購読ダイアログ
		if ( !DataManager.sharedInstance().isPurchase(getActivity(), DataManager.ITEM_TYPE_STANDARD) )
		{
			// The screen is still built when the standard item is not purchased; only a short
			// notice is shown.
			CustomToast.makeText(getActivity(), getActivity().getString(R.string.COVER_DIALOG_MESSAGE_SUBSCRIBE), 500).show();
		}
	}
	//----------------------------------------------------------------------------------------------------
	@Override
	public void releaseData() 
	{
		//bgImageを解放
        ViewGroup root = (ViewGroup)findViewById(R.id.scrollV);
        if ( null != root )
        {
		    Drawable d = root.getBackground();
		    if ( null != d )
		    {
		    	// The callback is cleared so the drawable no longer refers to the view once the
		    	// background is dropped.
		    	d.setCallback( null );//これが重要
		    	root.setBackgroundDrawable(null);
		    }
        }

        //セルを解放
		LinearLayout lin;
        for ( int i = 0; i < dCellViewIDs.length; i++ )
        {
            lin = (LinearLayout)findViewById(dCellViewIDs[i]);
            if ( null != lin )
            {
            	// Removing from the last index down keeps every remaining index valid while
            	// children are removed.
            	int _size = lin.getChildCount() - 1;
            	for( int j = _size; j >= 0; j--)
            	{
            		lin.removeViewAt(j);
            	}
            }
        }

        //表紙データを解放
        if ( null != mMyCoverDatas )
        {
        	// Each cover object is released and each inner list cleared before the outer list is
        	// dropped.
        	for ( List<DatabaseObject.MyCoverData> coverDatas : mMyCoverDatas )
        	{
        		for ( DatabaseObject.MyCoverData coverData : coverDatas )
        		{
        			coverData.releaseData();
        		}
        		coverDatas.clear();
        	}
        	mMyCoverDatas.clear();
        	mMyCoverDatas = null;
        }
        // After this, updateView and cell clicks can no longer index mMaxImgs or the cover lists,
        // so releaseData has to be the last call on this instance.
        mMaxImgs = null;
		if ( null != cellClickAction )
		{
			cellClickAction = null;
		}
        
		if ( null != mImageFetcher )
		{
			mImageFetcher.setOnImageFetcherListener(null);
			mImageFetcher = null;
		}
		
		//表紙データを破棄
		DataManager.sharedInstance().releaseMyCoverDatas();
		
	    // Local state is cleared first, then the base releases its own state.
	    super.releaseData();
		
        System.gc();
	}
	//----------------------------------------------------------------------------------------------------
	@Override
	public void reloadData() 
	{
		super.reloadData();
	}
	//----------------------------------------------------------------------------------------------------
	@Override
	public void releaseView(int page_no)
	{
		super.releaseView(page_no);
		
		// Negative pages stop after the base release; otherwise page_no modulo the ID count picks
		// the recycled container, e.g. with three IDs page 4 maps to dCellViewIDs[1].
		if ( page_no < 0 )
		{
			return;
		}
		
		// view id
		int nViewID = dCellViewIDs[page_no % dCellViewIDs.length];
		
		//レイアウトがNullならreturn
		View view = findViewById( nViewID );
		if ( null == view )
		{
			return;
		}
		
		//画像セル親
		LinearLayout cellLayout = (LinearLayout)view.findViewById(R.id.ContentsLayer);
		if ( null == cellLayout )
		{
			return;
		}
		//---------表紙セル解放開始---------
		
		int _size = cellLayout.getChildCount() - 1;
		// Only direct ImageView children get their bitmaps released; every child is removed, last
		// index first.
		for( int i = _size; i >= 0; i-- )
		{
			//その行の画像を解放
			View v = cellLayout.getChildAt(i);
			if ( v instanceof ImageView )
			{
				UtilRelease.releaseBmp( (ImageView)v );
			}
			//親セルを解放
			cellLayout.removeViewAt( i );
		}
		
        System.gc();
				
		//---------表紙セル解放終了---------
	}
	//----------------------------------------------------------------------------------------------------
	@Override
	public void updateView(int page_no)
	{
		super.updateView(page_no);
		
		// Same page-to-container mapping as releaseView, but there is no negative check here, so
		// page_no must be 0 or more.
		int nViewID = dCellViewIDs[page_no % dCellViewIDs.length];
		//レイアウトがNullならreturn
		final View view = findViewById( nViewID );
		if ( null == view )
		{
			return;
		}
		
		if ( null != view )
		{
			final ScrollView sv = (ScrollView)view.findViewById(R.id.scrollV);//スクロールビューをゲット
			// The posted runnable runs after layout and scrolls every page container to the top,
			// not only this page.
			if ( null != sv )
			{
				//ビューの読み込み後にフルスクロールさせる
				if ( null != sv )
				{
					//view.post()を使うとビューの読み込み完了後、runnableで画面を更新出来る
					sv.post(new Runnable() 
					{
						@Override
						public void run() 
						{
							//全ての画面をフルスクロール
							for(int i = 0; i<dCellViewIDs.length; i++)
							{
								View v = findViewById(dCellViewIDs[i]);

								if ( null != v )
								{
									ScrollView scroll = (ScrollView)v.findViewById(R.id.scrollV);
									if( null != scroll )
									{
										scroll.fullScroll(View.FOCUS_UP);
									}
								}
							}
						}
					});
				}
			}
		}
		
		//画像セル親
		LinearLayout cellLayout = (LinearLayout)view.findViewById(R.id.ContentsLayer);//ビューからセルのレイアウトを取得
		if ( null == cellLayout )//セルのレイアウトがNullならreturn
		{
			return;
		}
		
		//---------表紙セル生成開始---------
		
		int _size = cellLayout.getChildCount() - 1;
		// Old rows are cleared first so that calling updateView again on the same container does
		// not stack rows.
		for( int i = _size; i >= 0; i-- )
		{
			//その行の画像を解放
			View v = cellLayout.getChildAt(i);
			if ( v instanceof ImageView )
			{
				UtilRelease.releaseBmp( (ImageView)v );
			}
			//親セルを解放
			cellLayout.removeViewAt( i );
		}
		
        System.gc();
		
		//セルコンテナ
		final int[] l_container = {R.id.Cell1,
			R.id.Cell2};
		
		// セルのコンテナオブジェクト
		View container;
		View rel;
		// セルの画像
		ImageView imageView;

		//表紙最大数の分だけセルを生成
		int cellNum = 0;
		// Builds (max-1)/mImgNum+1 rows, e.g. max 5 with two per row gives j = 0..2 and a last row
		// with one cell. With max 0, (0-1)/2 truncates to 0, so one empty row is still added.
		for( int j = 0; (j <= (mMaxImgs[page_no]-1) / mImgNum); j++ )
		{
			//セルの画像を配置するコンテナを生成
			container = View.inflate(getContext(), R.layout.container_cover, null );
			if ( null != container )
			{
				// セルを生成
				for (int k = 0; k < 2; k++)
				{
					// Cell k of row j is slot j*mImgNum+k; slots at or past the maximum keep the
					// layout's default content and get no tag or listener.
					if ( mMaxImgs[page_no] > (j * mImgNum) + k )
					{
						rel = container.findViewById(l_container[k]);
						if ( null != rel )
						{
							//セルが押された時のイベントで使うタグがわりの値（表紙データのインデックス、無い場合は-1）
							int cellIndex = -1;
							imageView = (ImageView)rel.findViewById(R.id.CellIV);
							if ( null != imageView )
							{
								// cellNum walks this page's cover list in order, and an entry is
								// used only when dispNo-1 equals the slot. The list must therefore
								// be sorted by dispNo, and gaps become placeholders. E.g. dispNos
								// 1,3: slot 0 takes entry 0, slot 1 sees 3-1=2 and shows
								// art_nodata, slot 2 takes entry 1.
								int coverID = -1;
								int teamID = 0;
								int coverNo = -1;
								String art = null;
								
								//coverDataが正常に取得できるかチェック
								if ( mMyCoverDatas.size() > page_no &&
									 mMyCoverDatas.get(page_no).size() > cellNum && 
									 mMyCoverDatas.get(page_no).get(cellNum).coverData.dispNo -1  == (j * mImgNum) + k )
								{
									coverID = mMyCoverDatas.get(page_no).get(cellNum).coverID;
									teamID  = mMyCoverDatas.get(page_no).get(cellNum).coverData.teamID;
									coverNo = mMyCoverDatas.get(page_no).get(cellNum).coverData.dispNo;
									art     = mMyCoverDatas.get(page_no).get(cellNum).coverData.fileName;
									
									//画像サイズ取得
									DisplayMetrics metrics = new DisplayMetrics();
									getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

									// The fetch size is half the screen width capped at 360 and
									// the full height capped at 1280, while the view itself uses
									// the uncapped half width at a 1.5 ratio. E.g. a 1080x1920
									// screen fetches at 360x1280 and lays out at 540x810.
									int cw = metrics.widthPixels/2;
									int ch = metrics.heightPixels;
									cw = cw > 360  ? 360  : cw;
									ch = ch > 1280 ? 1280 : ch;

									//画像サイズを設定
									imageView.setLayoutParams( new RelativeLayout.LayoutParams( metrics.widthPixels/2, (int) (metrics.widthPixels/2 * 1.5)) );
									//コレクションデータキー
									imageView.setTag(art);
									//表紙画像パス生成
									String urlStr = String.format("%s/getCollectionImage?no=%d&kind=1&thum=1", "http://service.example:18080/Service.asmx", coverID);
									//表紙画像読み込み	
									try 
									{
										// art_nodata is shown while loading; any exception from
										// the fetcher is swallowed and leaves the cell as it is.
										mImageFetcher.loadImage(urlStr, imageView, R.drawable.art_nodata, cw, ch, true);
									} catch (Exception e) {
									}

									// The tag holds the index into this page's list, not dispNo;
									// placeholder cells keep -1, which the click handler ignores.
									cellIndex = cellNum;
									++cellNum;
								}
								else
								{
									imageView.setImageResource( R.drawable.art_nodata );
								}
							}
							
							//セルが押された時のイベントで使うタグがわりの値を設定
							rel.setTag(cellIndex);
							rel.setOnClickListener(cellClickAction);
						}
					}
				}
			}
			//行をレイアウトに追加
			cellLayout.addView(container);
		}
		//---------表紙セル生成終了---------
	}
	
	//----------------------------------------------------------------------------------------------------
	private View.OnClickListener cellClickAction = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			//クリックされたセルのタグから、選択された表紙のインデックス値取得
			int coverID = -1;
			try
			{
				// The tag is turned into text and parsed, so -1 and anything non-numeric both end
				// the click without moving.
				coverID = Integer.parseInt(String.valueOf( v.getTag() ));
				if ( coverID < 0 )
				{
					return;
				}
			} catch ( NumberFormatException e) {
			    return;
			}
			
			//選択された表紙のインデックスを渡して詳細画面に移動
			moveToDetail(coverID);
		}
	};
	//----------------------------------------------------------------------------------------------------
	private void moveToDetail(int coverID)
	{
		//表紙データがあれば共有データにセット
		if ( null != mMyCoverDatas && mMyCoverDatas.size() > mCurrentPageNo )
		{
			// The detail screen receives the index, the page's maximum minus one, and the team
			// number at the same page index in DataManager's team list.
			DataManager.sharedInstance().mMyCoverDatas = mMyCoverDatas.get(mCurrentPageNo);
		}
		
		//表紙詳細画面に遷移
		((MainActivity) getActivity()).showCoverDetail(coverID, mMaxImgs[mCurrentPageNo]-1, DataManager.sharedInstance().getTeamDatas().get(mCurrentPageNo).no);
	}
}
