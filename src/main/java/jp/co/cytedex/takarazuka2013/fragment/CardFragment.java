/*
 * Collection screen that shows one page of card slots per team and lets the user open the detail
 * screen for a card they own. Each page change first clears the cell that held the old page
 * (releaseView), then rebuilds the cell for the new page (updateView) in rows of three slots.
 * Owned cards are matched to slots by their display number, and images are loaded through an
 * ImageFetcher whose listener flags failed loads. The click handler reads those per-cell tags to
 * decide whether to move on. releaseData tears down every cell and drops the card lists, fetcher
 * listener and click handler.
 */
package jp.co.cytedex.takarazuka2013.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.uphyca.imageloadlib.ImageFetcher;
import com.uphyca.imageloadlib.Utils;

import common.util.UtilRelease;

import java.util.List;

import jp.co.telvivio.android.common.CustomToast;
import jp.co.cytedex.takarazuka2013.database.DataManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.MyCardData;
import jp.co.cytedex.takarazuka2013.utility.AnalyticsUtil;
import jp.co.welmedex.Scheduler.MainActivity;
import jp.co.welmedex.Scheduler.R;

/**
 * 
 * カードコレクション画面
 *
 */
public class CardFragment extends CardBaseFragment {
	
    /**
     * Slot count for each page, indexed by page number, both when rows are built and when the last
     * slot index is passed to the detail screen.
     */
    private int[] mMaxImgs = DatabaseManager.getInstance().getCardMaxNum();
	/**
	 * Owned cards grouped per page; updateView walks each inner list with one cursor, so entries
	 * must be in ascending display-number order to be matched to their slots.
	 */
	private List<List<MyCardData>> mMyCardDatas = null;
	
	//イメージフェッチャー
	private ImageFetcher mImageFetcher = null;
	
	public CardFragment(Context context) {
		super(context);
	}

	public CardFragment(Context context, AttributeSet set) {
		super(context, set);
	}

	public CardFragment(Context context, AttributeSet set, int defStyle) {
		super(context, set, defStyle);
	}

	@Override
	public void initViews() {
		// The slot width, the card data and the fetcher are all set up before super.initViews()
		// runs.
		mImgNum = 3;
		mMyCardDatas = DatabaseManager.getInstance().selectMyCardData();
		mImageFetcher = Utils.getImageFetcher((FragmentActivity) getActivity());
		mImageFetcher.setOnImageFetcherListener(new ImageFetcher.OnImageFetcherListener() {
			
			@Override
			public void onLoadImage(ImageFetcher fetcher, ImageView imageView, boolean isLoadSucceed) {
				// 画像読み込み失敗
				if (imageView != null) {
					if (!isLoadSucceed) {
						// A Boolean false tag on the image marks a failed load, and
						// cellClickAction ignores taps on such cells; a successful load leaves the
						// file-name tag set in updateView.
						imageView.setTag(Boolean.valueOf(false));
					}
				}
			}
		});
		super.initViews();
		// アナリティクスに情報を送る
    	AnalyticsUtil.sendView("CardFragment",
    			"カードコレクション画面");
    	//サブスクしていない場合は、メッセージを出す。
		if(!DataManager.sharedInstance().isPurchase(getActivity(), DataManager.ITEM_TYPE_STANDARD)){
			// Only a message is shown; the cards are still loaded and displayed when there is no
			// standard purchase.
			CustomToast.makeText(getActivity(), getActivity().getString(R.string.CARD_DIALOG_MESSAGE_SUBSCRIBE), 1).show();
		}
	}
    
    /**
     * 終了時の解放処理
     * 
     */
    @Override
    public void releaseData(){
		ViewGroup vg;

		vg = (ViewGroup)findViewById(R.id.scrollV);
		if (vg != null) {
			Drawable d = vg.getBackground();
			if (d != null) {
				d.setCallback(null);
				// Detaching the callback before removing the background lets the drawable no
				// longer refer back to this view.
				vg.setBackgroundDrawable(null);
			}
		}
		// Every cell view is stripped, not just the current page, so no card bitmap stays
		// referenced after release.
		for (int i = 0; i < dCellViewIDs.length; i++) {
			vg = (LinearLayout)findViewById(dCellViewIDs[i]);
			if (vg != null) {
				vg = (LinearLayout)vg.findViewById(R.id.ContentsLayer);
				if (vg != null) {
					// Children are walked from the end because removeViewAt shifts the indices of
					// later children.
					for (int ii = vg.getChildCount() - 1; ii >= 0; ii--) {
						View v = vg.getChildAt(ii);
						if (v instanceof ImageView) {
							UtilRelease.releaseBmp((ImageView)v);
						}
						vg.removeViewAt(ii);
					}
				}
			}
		}
		System.gc();
		// Each page's list and each card entry is released before the outer list is dropped.
		if( mMyCardDatas!=null ) {
			for(List<MyCardData> mcdsubs : mMyCardDatas ) {
				for( MyCardData mcd : mcdsubs ) {
					mcd.releaseData();
				}
				mcdsubs.clear();
			}
			mMyCardDatas.clear();
			mMyCardDatas = null;
		}
		mMaxImgs = null;
		cellClickAction = null;
		if( mImageFetcher!=null ) {
			mImageFetcher.setOnImageFetcherListener(null);
			mImageFetcher = null;
		}
		super.releaseData();
		System.gc();
    }
    
    @Override
    public void reloadData(){
    	super.reloadData();
    }
    /**
     * ページが切り替わった場合
     * 
     */
    @Override
    public void releaseView(int nPrevPageNo) {
    	super.releaseView(nPrevPageNo);
    	if (nPrevPageNo < 0) {
    		return;
    	}
		// Pages share a fixed set of cell views chosen by page number modulo their count, so this
		// clears whichever cell showed the previous page; a negative page number means there was
		// none.
		View vCell = findViewById(dCellViewIDs[nPrevPageNo % dCellViewIDs.length]);
		if (vCell != null) {
			ViewGroup vg = (LinearLayout)vCell.findViewById(R.id.ContentsLayer);
			if (vg != null) {
				for (int ii = vg.getChildCount() - 1; ii >= 0; ii--) {
					View v = vg.getChildAt(ii);
					if (v instanceof ImageView) {
						UtilRelease.releaseBmp((ImageView)v);
					}
					vg.removeViewAt(ii);
				}
			}
		}
    	// GCの実行
        System.runFinalization();
        System.gc();
    }
    
    /**
     * ページが切り替わった時の動作
     * 
     */
    @Override
    public void updateView(int nNewPageNo) {
    	super.updateView(nNewPageNo);
		View v;

        v = findViewById(dCellViewIDs[nNewPageNo % dCellViewIDs.length]);
	    if (v != null) {
	    	ScrollView sv = (ScrollView)v.findViewById(R.id.scrollV);
	    	if (sv != null && sv != null) {
	    		// Posted so the scroll-to-top runs after the rebuild below, and it resets every
	    		// cell, not only the new one.
	    		sv.post(new Runnable(){
	    			@Override
	    			public void run() {
	    				View v;

	    		        for (int i = 0; i < dCellViewIDs.length; i++) {
	    			        v = findViewById(dCellViewIDs[i]);
	    				    if (v != null) {
		    					ScrollView sv = (ScrollView)v.findViewById(R.id.scrollV);
		    					if (sv != null) {
			    					sv.fullScroll(ScrollView.FOCUS_UP);
		    					}
	    				    }
	    				}
	    			}
	    		});
	    	}
			ViewGroup vg;

			vg = (LinearLayout)v.findViewById(R.id.ContentsLayer);
			if (vg != null) {
				for (int ii = vg.getChildCount() - 1; ii >= 0; ii--) {
					View vchild = vg.getChildAt(ii);
					if (vchild instanceof ImageView) {
						UtilRelease.releaseBmp((ImageView)vchild);
					}
					vg.removeViewAt(ii);
				}
				// GCの実行
				System.gc();
				int[] nids = {R.id.Cell1,R.id.Cell2,R.id.Cell3};
				// Cursor into this page's owned-card list; it moves forward only when an entry's
				// display number matches the current slot.
				int count = 0;
			    // Row count is (slots - 1) / 3 + 1: for 7 slots, 6 / 3 = 2 gives rows 0 to 2 and
			    // slots 0 to 8, and slots 7 and 8 fail the check below and stay unset. For 0
			    // slots, -1 / 3 truncates to 0, so one empty row is still added.
			    for(int i=0;i<=(mMaxImgs[nNewPageNo] - 1)/mImgNum;i++){
			        View v1;
			        v1 = View.inflate(getContext(), R.layout.container_card, null);
			        if(v1!=null){
			        	for(int nn=0;nn<3;nn++){
					        if(mMaxImgs[nNewPageNo] > ((mImgNum*i) + nn)){
					        	v = v1.findViewById(nids[nn]);
					        	if(v!=null){
						        	int after_count = -1;
							        ImageView iv = (ImageView)v.findViewById(R.id.CellIV);
							        if(iv!=null){
								        // A slot shows a card only when the next unmatched entry
								        // has dispNo - 1 equal to the slot index (3 * row +
								        // column); any other slot gets the no-data image.
								        if(mMyCardDatas.size()>nNewPageNo && mMyCardDatas.get(nNewPageNo).size()>count && (mMyCardDatas.get(nNewPageNo).get(count).cardData.dispNo-1)==(mImgNum*i)+nn) {
					        				int cardNo     = mMyCardDatas.get(nNewPageNo).get(count).cardID;
					        				int teamNo   = mMyCardDatas.get(nNewPageNo).get(count).cardData.teamID;
					        				int cardInd    = mMyCardDatas.get(nNewPageNo).get(count).cardData.dispNo;
					        				String fileName = mMyCardDatas.get(nNewPageNo).get(count).cardData.fileName;
					        				DisplayMetrics dm = new DisplayMetrics();
									        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
									        // Size for the load request: a third of the screen
									        // width capped at 240, e.g. 1080 / 3 = 360 becomes
									        // 240, and the screen height capped at 1280.
									        int width = dm.widthPixels / 3;
									        int height = dm.heightPixels;
									        if( width>240 ) { width = 240; }
									        if( height>1280 ) { height = 1280; }
					        				iv.setTag(fileName);
					        				String url = "";
					        				//カード画像
							        		url = String.format("%s/getCollectionImage?no=%d&kind=2&thum=1","http://www-a.service.example:18080/Service.asmx", cardNo );
				        					// An exception from the load is caught and ignored,
				        					// and the cell still gets its tag and click handler.
				        					try {
							        			mImageFetcher.loadImage(url, iv, R.drawable.card_nodata, width, height, true);
				        					} catch (Exception e) {
				        					}
					        				after_count = count;
	                                        count++;
					        		} else {
					        			// No Data
							        	iv.setImageResource(R.drawable.card_nodata);
					        		}
							        int nHaveNum = 0;
					        		// Looks back at the entry just consumed (count - 1), so the
					        		// owned quantity applies only when this slot matched it.
					        		if(mMyCardDatas.size()>nNewPageNo && count>0 && mMyCardDatas.get(nNewPageNo).size()>count-1&& (mMyCardDatas.get(nNewPageNo).get(count-1).cardData.dispNo-1)==(mImgNum*i)+nn){
			                        	nHaveNum = mMyCardDatas.get(nNewPageNo).get(count-1).haveNum;
					        		}
			                        
			                        // The "x N" badge appears only for two or more copies.
			                        if(nHaveNum>1){
			                        	TextView tv = (TextView)v.findViewById(R.id.HaveNumTV);
			                        	if(tv !=null){
			                        		tv.setVisibility(View.VISIBLE);
			                        		tv.setText(String.format("x %d", nHaveNum));
			                        	}
			                        }else{
			                        	TextView tv = (TextView)v.findViewById(R.id.HaveNumTV);
			                        	if(tv !=null){
			                        		tv.setVisibility(View.GONE);
			                        	}
			                        }
							        }
						        	// The cell tag is the card's position in this page's owned
						        	// list, or -1 for an empty slot, which the click handler
						        	// ignores.
						        	v.setTag(after_count);
						        	//クリックイベントセット
						        	v.setOnClickListener(cellClickAction);
						        }
					        }
			        	}
		        		vg.addView(v1);
			        }
			    }
	        }
	    }
    }
    
    private OnClickListener cellClickAction = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int nCardIndex = -1;
			try {
				// A missing or non-numeric tag throws NumberFormatException and the tap is
				// ignored.
				nCardIndex = Integer.parseInt(String.valueOf(v.getTag()));
				if (nCardIndex < 0) {
					return;
				}
			} catch (NumberFormatException e) {
				return;
			}
			ImageView iv = (ImageView)v.findViewById(R.id.CellIV);
			Object ot = (iv != null) ? iv.getTag() : null;
			if (ot instanceof Boolean) {
				if(((Boolean)ot)==false){
					// イメージの読み込みが失敗しているので何もしない
					return;
				}
			}
			// The value passed is the position in the current page's owned list, not the slot
			// number.
			moveToDetail(nCardIndex);
		}
	};

    /**
     * 詳細画面へ移動
     * 
     */
    private void moveToDetail(int nTapNo) {
    	if( mMyCardDatas!=null ) {
    	    if( mMyCardDatas.size()>mCurrentPageNo ) {
    	        // The current page's owned list is stored on the shared DataManager for the detail
    	        // screen, which is then opened with the tapped position, the page's last slot
    	        // index and the team number at the same page index.
    	        DataManager.sharedInstance().mMyCardDatas = mMyCardDatas.get(mCurrentPageNo);
    	    }
    	}
        ((MainActivity)getActivity()).showCardDetail(nTapNo, mMaxImgs[mCurrentPageNo] - 1, DataManager.sharedInstance().getTeamDatas().get(mCurrentPageNo).no);            
    }
    
}
