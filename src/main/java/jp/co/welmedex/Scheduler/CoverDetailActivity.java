/*
 * Shows a paged view of collected cover images taken from the shared data manager's cover list,
 * one cover per page, and lets a purchaser set the current page's cover. onInitData reads the team
 * number and start page from the intent, sets the last page index from the list size, and shows
 * the set button only after a standard-item purchase. updateView picks one of the reused cell
 * views for a page and asks the image fetcher to load that cover's remote image at screen size,
 * capped at 720x1280. It first tags the ImageView with the cover's file name, and the fetcher
 * listener uses that tag to decode an asset image into the view. onDestroy releases every cell
 * bitmap and detaches the fetcher listener.
 */
package jp.co.welmedex.Scheduler;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.uphyca.imageloadlib.ImageFetcher;
import com.uphyca.imageloadlib.Utils;

import common.util.UtilBitmap;
import common.util.UtilRelease;

import java.util.List;

import jp.co.telvivio.android.common.CustomToast;
import jp.co.cytedex.takarazuka2013.database.Consts;
import jp.co.cytedex.takarazuka2013.database.DataManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject;
import jp.co.cytedex.takarazuka2013.utility.AnalyticsUtil;
import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;

/**
 * アートコレクション詳細画面
 */
public class CoverDetailActivity extends CardCoverDetailBaseActivity {
	
	// Extraキー
	static public final String dIntentTagTeamNo = "CoverDetailActivity_IntentTag_TeamNumber";	/** チーム番号 */
	/**
	 * Zero-based start page; onInitData falls back to page 0 when this extra is absent, and to
	 * team 1 when the team extra is absent.
	 */
	static public final String dIntentTagCurNo = "CoverDetailActivity_IntentTag_CurrentNumber";	/** ページ開始番号 */
	static public final String dIntentTagMaxNo = "CoverDetailActivity_IntentTag_MaxNumber";		/** ページ最大値	*/

	/** マイコレクションデータ */
	private List<DatabaseObject.MyCoverData> mMyCoverDatas = null;
	
	/** チーム番号 */
	private int mTeamNo = 0;

	/** 画像読み込み */
	private ImageFetcher mImageFetcher = null;
	
	/**
	 * 画面開始
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
	    // Sent on every onStart, so each return to this screen is reported again.
	    AnalyticsUtil.sendView("CoverDetailActivity", "アートコレクション詳細画面");
	}	
	
	/***
	 * 開放処理
	 * 
	 */
	@Override
	protected void onDestroy() {
		
		// 詳細画面セルのBitmapを開放
		for(int viewId: dCellViewIDs){
			// 詳細画面セルのView取得
			View cellView = findViewById(viewId);
			// A cell ID may not resolve to a view in this layout, so it is skipped rather than
			// dereferenced.
			if(cellView != null){
				// カバー画像ImageView取得・画像解放
                UtilRelease.releaseBmp((ImageView)cellView.findViewById(R.id.CellIV));
            }
		}
		
		// Drops only this field's reference; the set button still holds the listener it was given
		// in onInitData.
		mSetClickAct = null;
		
		if(mImageFetcher != null){
			// Detached so the fetcher stops calling back into an activity that is being destroyed.
			mImageFetcher.setOnImageFetcherListener(null);
			mImageFetcher = null;
		}
		
		super.onDestroy();
	}	
	
    @Override
    public int setLayoutID(){
    	return R.layout.act_cover_detail;
    }
    
    /**
     * データ初期化
     */
    @Override
    public void onInitData(){
    	Intent intent = this.getIntent();
    	if (intent != null) {
    		Bundle bundle = intent.getExtras();
    		if (bundle != null) {
    			mTeamNo = bundle.getInt(dIntentTagTeamNo , 1);
    			mCurrentPageNo = bundle.getInt(dIntentTagCurNo, 0);
    		}
    	}
		
		mMyCoverDatas = DataManager.sharedInstance().mMyCoverDatas;
		if (mMyCoverDatas != null) { 
			// mMaxPage is the last valid page index, e.g. 5 covers give 4; with a null list it
			// keeps its inherited value.
			mMaxPage = mMyCoverDatas.size() - 1;
		}
		
		// 設定ボタン
		View mSetB = findViewById(R.id.SetB);
		if (mSetB != null) {
			if (	// 購入済みの場合のみ、設定ボタンを表示する
					DataManager.sharedInstance().isPurchase(
						getApplicationContext(), 
						DataManager.ITEM_TYPE_STANDARD)) {
				mSetB.setVisibility(View.VISIBLE);
				// mSetClickAct is a field initializer, so it is already assigned when this runs.
				mSetB.setOnClickListener(mSetClickAct);
			}
			else {
				mSetB.setVisibility(View.GONE);
			}
		}
    }
    
	/**
	 * 設定クリック処理
	 */
	private View.OnClickListener mSetClickAct = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			
			switch (view.getId()) {
			
			case R.id.SetB:	// カバー設定ボタン
				// Guards the page index against the list, e.g. with 3 covers, page 3 is ignored
				// instead of throwing.
				if (mMyCoverDatas != null && mMyCoverDatas.size() > mCurrentPageNo) {
					boolean isApplied = PreferenceManager.sharedManager().setCover(mMyCoverDatas.get(mCurrentPageNo).coverID);
					/* 設定完了表示 */
					if (isApplied) {
						CustomToast.makeText(CoverDetailActivity.this,
								"カバーに設定しました", 500).show();

					}
				}
				break;
			}
		}
	};
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // updateView checks mImageFetcher for null, so it only loads images once this assignment
        // has run.
        mImageFetcher = Utils.getImageFetcher(this);
        mImageFetcher.setOnImageFetcherListener(new ImageFetcher.OnImageFetcherListener() {
			
			@Override
			public void onLoadImage(ImageFetcher imageFetcher, ImageView imageView, boolean recycled) {
				
				// Loads reported as recycled are ignored, so no bitmap is put into a view that has
				// since been reused.
				if(imageView != null && !recycled){
					
					String tag = (String)imageView.getTag();
					if(tag != null){
						BitmapFactory.Options options = new BitmapFactory.Options();
						// The tag holds the cover file name set by updateView, so a tag of "abc"
						// decodes the asset "art/abc.jpg".
						Bitmap bitmap = UtilBitmap.createBmpFromAsset(getResources(), String.format("art/%s.jpg", tag), options);
						if(bitmap != null){
							imageView.setImageBitmap(bitmap);
						}
					}
				}
			}
		});
	}
    
    /**
     * ビューのリソース開放
     */
    @Override
    public void releaseView(int position){
    	
    	super.releaseView(position);
    	
    	// Positions outside 0..mMaxPage have no cover, so only the inherited release runs for
    	// them.
    	if (position < 0 || position > mMaxPage) {
    		return;
    	}
    	
    	// Pages share cells by position modulo the cell count, e.g. with 3 cells, page 4 uses cell
    	// 1.
    	View view = findViewById(dCellViewIDs[position % dCellViewIDs.length]);
    	if (view != null) {
    		// カバー画像ImageView取得
    		ImageView iv = (ImageView) view.findViewById(R.id.CellIV);
    	}
    
		// フィニライズとG/C
		System.runFinalization();
		System.gc();
    }
    
    /**
     * 描画
     */
    @Override
    public void updateView(int position){
    	
    	super.updateView(position);
    	
    	// Same range guard as releaseView: out-of-range positions draw nothing here.
    	if (position < 0 || position > mMaxPage) {
    		return;
    	}
    	
    	View view = findViewById(dCellViewIDs[position % dCellViewIDs.length]);
    	if (view != null) {
    	
			// カバー画像ImageView取得
			ImageView iv = (ImageView)view.findViewById(R.id.CellIV);
			if (iv != null) {
				
				// ガベコレ
				System.gc();
				
				// With no cover list, the cell shows the built-in no-data image instead of making
				// a network request.
				if (mMyCoverDatas == null) {
					// 画像生成
					Bitmap bmp = UtilBitmap.createBmpFromRes(getResources(), R.drawable.art_nodata, null);
					// 画像設定
					iv.setImageBitmap(bmp);
				}
				else {
					// Only the cover ID goes into the request; the file name read below becomes
					// the view's tag.
					int id = mMyCoverDatas.get(position).coverID;	// 画像定義ID
					int teamID = mMyCoverDatas.get(position).coverData.teamID;
					int dispNo = mMyCoverDatas.get(position).coverData.dispNo;
					String fName = mMyCoverDatas.get(position).coverData.fileName;

					// ここでサーバから画像DL

					// 画面サイズ取得
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					int width = dm.widthPixels;
					int height = dm.heightPixels;
					
					// Caps the requested size, e.g. a 1080x1920 display asks for 720x1280, while
					// 480x800 is passed unchanged.
					if (width > 720) {
						width = 720;
					}
					if (height > 1280) {
						height = 1280;
					}
					
					// Set before loadImage so the fetcher listener can read the file name back
					// from the view.
					iv.setTag(fName);
					
					// The request is keyed by the cover ID passed as the no parameter, with fixed
					// kind and thum values.
					String imageUrl = String.format("%s/getCollectionImage?no=%d&kind=1&thum=0", "http://api.example:18080/Service.asmx", id);
					if(mImageFetcher != null){
						mImageFetcher.loadImage(imageUrl, iv, 0, width, height, false);
					}
				}
			}
    	}
    }

    /**
     * タイトル更新処理
     */
    @Override
    public void updateTitle(){
		
        super.updateTitle();
        
		TextView title = (TextView)findViewById(R.id.headerTitle);
		if(title != null){
			try {
				// Page numbers are shown one-based, e.g. index 0 with mMaxPage 4 gives "team -
				// 1/5".
				title.setText(String.format("%s - %d/%d"
						, Consts.ConvertTeamNameForCover(DataManager.sharedInstance().getTeamName(mTeamNo))
						, (mCurrentPageNo + 1)
						, mMaxPage + 1));
				TextView detailTitle = title;
				if (detailTitle != null) {
					detailTitle.setSingleLine();
					detailTitle.setEllipsize(TextUtils.TruncateAt.END);
				}
			} catch (Exception e) {
				// Any exception from building or styling the title is caught, so a title update
				// never throws to the caller.
				e.getStackTrace();
			}
		}
    }
}
