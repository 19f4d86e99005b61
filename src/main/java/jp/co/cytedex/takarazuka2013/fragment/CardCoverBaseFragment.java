/*
 * Shows a paged card-cover screen with one team name per page, moved with next/previous buttons or
 * a horizontal flick. initViews inflates the layout, wires the header, arrow buttons and gesture
 * overlay, and builds the four slide animations. gotoNext and gotoBack share mCurrentPageNo and
 * mMaxPage: they check the bounds, pick the animations, refresh the team label and arrow
 * visibility, then show flipper child mCurrentPageNo % 3. initViews must run before any
 * navigation, because the flipper and animations are created there. releaseData drops the
 * listeners and animations.
 */
package jp.co.cytedex.takarazuka2013.fragment;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.GestureStroke;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;

import jp.co.cytedex.takarazuka2013.database.Consts;
import jp.co.cytedex.takarazuka2013.database.DataManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject;
import jp.co.welmedex.Scheduler.R;

public class CardCoverBaseFragment extends ParentLayout
{
	private final int dMinPage = 0;

	private final int ANIM_MODE = 2;

	private final long ANIM_DURATION = 150;

	private final int kBookBodyFlickState_None = 0;
	private final int kBookBodyFlickState_Right = 1;
	private final int kBookBodyFlickState_Left = 2;
	/**
	 * Minimum horizontal travel of a flick, in gesture point units; a stroke from x=50 to x=120
	 * travels 70 and is ignored.
	 */
	private final float dFlickMinDistance = 100.0f;
	/**
	 * Largest vertical spread allowed during a flick; any spread at or above this cancels it.
	 */
	private final float dFlickMaxAmplitude = 100.0f;


	private ViewFlipper mFlipper;
	private Animation mInFromLeft;
	private Animation mInFromRight;
	private Animation mOutToLeft;
	private Animation mOutToRight;


	public final int[] dCellViewIDs = 
	{
		R.id.ImgFrameV1, R.id.ImgFrameV2, R.id.ImgFrameV3
	};

	public int mImgNum = 3;

	public int mCurrentPageNo = 0;

	/**
	 * Highest reachable page index, computed once from the team list size when the object is
	 * constructed; with 10 teams it is 8, so pages 0 to 8 can be shown.
	 */
	private int mMaxPage = DataManager.sharedInstance().getTeamDatas().size() - 2;


	public CardCoverBaseFragment(Context context)
	{
		super(context);
	}

	public CardCoverBaseFragment(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CardCoverBaseFragment(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	
	@Override
	public void initViews()
	{
		super.initViews();
		
		LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.fragment_card_cover, null, false);
		addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		
		//ヘッダ部分
		TextView titleTV = (TextView)findViewById(R.id.HeaderTitleTV);
		if (titleTV != null) {
			titleTV.setText("カード・コレクション");
		}
		
		View btn = findViewById(R.id.MenuBtn);
		if (btn != null) {
			btn.setOnClickListener(mClickListener);
		}
		
		
		
		// Sets the team label for the current mCurrentPageNo before the arrows are shown.
		refreshIndex();

		btn = findViewById(R.id.nextImgBtn);
		if(btn != null){
			btn.setOnClickListener(mClickListener);
		}
		btn = findViewById(R.id.prevImgBtn);
		if(btn != null){
			btn.setOnClickListener(mClickListener);
		}
		// Hides the previous arrow on page 0 and the next arrow on mMaxPage.
		refreshBtn();
		
		
		// フリック/スワイプを受け付ける
		GestureOverlayView gestureView = (GestureOverlayView)findViewById(R.id.gestureView);
		// The overlay only captures strokes for flick detection, so the drawn stroke is hidden.
		gestureView.setFadeOffset(10);
		gestureView.setGestureVisible(false);
		gestureView.addOnGesturePerformedListener(mGesturePerformedListener);
		gestureView.addOnGestureListener(mGestureListener);
		
		
		mFlipper = (ViewFlipper)view.findViewById(R.id.baseFlipper);
		
		// 画面インのアニメーション
		mInFromRight = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
			Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f
		);
		mInFromRight.setDuration(ANIM_DURATION);

		// 画面アウトのアニメーション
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

		mOutToRight = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, +1.0f,
			Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f
		);
		mOutToRight.setDuration(ANIM_DURATION);
		
	}

	@Override
	public void releaseData()
	{
		mFlipper = null;
		mInFromLeft = null;
		mOutToRight = null;
		mInFromRight = null;
		mOutToLeft = null;
		mClickListener = null;
		mGestureListener = null;
		mGesturePerformedListener = null;
		
		super.releaseData();
	}
	@Override
	public void reloadData() {
		super.reloadData();
	}
	
	
	

	public void setCurrentPos(int pos)
	{
		mCurrentPageNo = pos;
	}

	public void drawView(int slot)
	{
		View view = this.getView();

		// refreshView bounds-checks the slot and ignores its view argument.
		refreshView(view, slot);
	}
	

	/**
	 * Empty here; gotoNext and gotoBack call it for the slots on each side of the new page.
	 */
	public void releaseView(int slot)
	{

	}

	public void updateView(int slot)
	{
	}


	//次ページへ
	private void gotoNext()
	{
		// Stops at the last page so the team lookup in refreshIndex stays in range.
		if (mCurrentPageNo >= mMaxPage) {
			return;
		}

		// The new page enters from the right while the old one leaves to the left, matching
		// forward movement.
		mFlipper.setInAnimation(mInFromRight);
		mFlipper.setOutAnimation(mOutToLeft);

		mCurrentPageNo = mCurrentPageNo + 1;
		refreshIndex();
		refreshBtn();

		// ひとつ前のデータを削除
		this.releaseView(mCurrentPageNo - 1);

		// ひとつ先のデータを削除
		this.releaseView(mCurrentPageNo + 1);
		

		// 背景画像を可視化する
		refreshView(this, mCurrentPageNo);

		// The flipper reuses three children cyclically, so page 4 is shown in child 1.
		mFlipper.setDisplayedChild(mCurrentPageNo % 3);
	}

	//前ページへ
	private void gotoBack()
	{
		// Stops at page 0; dMinPage is 0.
		if (mCurrentPageNo <= dMinPage) {
			return;
		}

		mFlipper.setInAnimation(mInFromLeft);
		mFlipper.setOutAnimation(mOutToRight);

		mCurrentPageNo = mCurrentPageNo - 1;
		refreshIndex();
		refreshBtn();
		
		// ひとつ前のデータを削除
		this.releaseView(mCurrentPageNo - 1);

		// ひとつ先のデータを削除
		this.releaseView(mCurrentPageNo + 1);
		
		// 背景画像を可視化する
		refreshView(this, mCurrentPageNo);

		mFlipper.setDisplayedChild(mCurrentPageNo % 3);
	}

	// 指定スロットの背景イメージを設定する
	private void refreshView(View view, int slot)
	{
		// Slots outside 0..mMaxPage are skipped, so updateView only receives valid pages.
		if ((slot < 0) || (slot > mMaxPage)) {
			return;
		}

		this.updateView(slot);
	}
	
	

	private void refreshIndex() {
		TextView pageNumTV = (TextView)findViewById(R.id.TeamTV);
		if(pageNumTV != null) {
			
			// Looks up the team at mCurrentPageNo and converts its name for the cover label.
			pageNumTV.setText(Consts.ConvertTeamNameForCover(DataManager.sharedInstance().getTeamDatas().get(mCurrentPageNo).teamName));
		}
	}
	
	private void refreshBtn()
	{
		
		View btn = findViewById(R.id.nextImgBtn);
		if(btn != null){
			if(mCurrentPageNo == mMaxPage)
			{   
				
				btn.setVisibility(View.INVISIBLE);

			}
			else
			{
				btn.setVisibility(View.VISIBLE);
			}
		}
		btn = findViewById(R.id.prevImgBtn);
		if(btn != null){
			if(mCurrentPageNo == 0)
			{   
				
				btn.setVisibility(View.INVISIBLE);

			}
			else
			{
				btn.setVisibility(View.VISIBLE);
			}
		}
		
	}

	
	
	
	/**
	 * Dispatches by view id; ids not listed fall through and do nothing.
	 */
	private OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int viewId = v.getId();

			switch (viewId) {
			case R.id.nextImgBtn:
				gotoNext();
				break;
			case R.id.prevImgBtn:
				gotoBack();
				break;
			case R.id.MenuBtn:
				menuBtnClicked(v);
				break;
			}
		}
		
	};


	//-------------
	//フリックイベント
	private GestureOverlayView.OnGestureListener mGestureListener = new GestureOverlayView.OnGestureListener()
	{
		@Override
		public void onGestureStarted(final GestureOverlayView overlay, final MotionEvent event) {
		}
		@Override
		public void onGestureEnded(final GestureOverlayView overlay, final MotionEvent event) {
		}
		@Override
		public void onGestureCancelled(final GestureOverlayView overlay, final MotionEvent event) {
		}
		@Override
		public void onGesture(final GestureOverlayView overlay, final MotionEvent event) {
		}
	};
	
	/**
	 * Turns a drawn stroke into page navigation when it is a nearly straight, one-direction
	 * horizontal swipe.
	 */
	private GestureOverlayView.OnGesturePerformedListener mGesturePerformedListener = new GestureOverlayView.OnGesturePerformedListener()
	{
		@Override
		public void onGesturePerformed(final GestureOverlayView overlay, final Gesture gesture) {
			
			ArrayList<GestureStroke> strokes = gesture.getStrokes();
			if (strokes.size() <= 0) {
				return;
			}

			GestureStroke stroke = strokes.get(0);
			// Points are stored interleaved as x, y pairs, so fewer than 4 values means fewer than
			// two points.
			float[] points = stroke.points;
			if( points.length < 4) return;
			//水平方向の始まりと終わりの位置を取得
			float xs = points[0];
			// points.length - 2 is the x of the last point.
			float xe = points[points.length-2];

			//xの移動量が規定値以上かつyのずれが規定値未満の場合は水平方向にフリックされたと判断
			if ( Math.abs( xs - xe ) < dFlickMinDistance ) return;
			// Right means the finger moved rightward; an equal x cannot reach here because of the
			// distance check.
			int state = xs <= xe ? kBookBodyFlickState_Right : kBookBodyFlickState_Left;

			//移動軌跡をチェック
			float minY = Float.MAX_VALUE;
			// Float.MIN_VALUE serves as the "no previous point" marker for prevX.
			float prevX = Float.MIN_VALUE;
			float maxY = Float.MIN_VALUE;
			for ( int i = 0; i < points.length; i += 2 )
			{
				//x,yの変化方向をチェック
				float xx = points[i];
				float xy = points[i+1];
				if ( prevX != Float.MIN_VALUE )
				{
					// Any step against the chosen direction cancels the flick, so a back-and-forth
					// stroke does nothing.
					if ( (state == kBookBodyFlickState_Right) && ( xx < prevX ) ) return;
					else if ( (state == kBookBodyFlickState_Left) && ( prevX < xx ) ) return;
				}

				//最小値最大値の更新
				if ( xy < minY ) minY = xy;
				if ( maxY < xy ) maxY = xy;

				//規定値以上のずれがある場合には終了
				if ( dFlickMaxAmplitude <= Math.abs( minY - maxY ) ) return; 

				prevX = xx;
			}

			// A rightward swipe goes to the previous page and a leftward swipe to the next, like
			// turning a page.
			if ( state == kBookBodyFlickState_Right )
			{
				gotoBack();
			}
			else if ( state == kBookBodyFlickState_Left )
			{
				gotoNext();
			}
			
		}
	};

}
