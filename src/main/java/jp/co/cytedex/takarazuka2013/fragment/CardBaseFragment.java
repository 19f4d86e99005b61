/*
 * Shows team cards one page at a time and moves between pages with next and previous buttons or a
 * horizontal swipe. Both inputs call gotoNext or gotoBack, which change mCurrentPageNo and then
 * refresh the team label, the button visibility and the flipper child in step. The page range
 * comes from the size of DataManager's team list, read once in each constructor. initViews must
 * run before any page change, because it creates the flipper and the animations that gotoNext and
 * gotoBack use.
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

public class CardBaseFragment extends ParentLayout {
	private final int dMinPage = 0;
	
	/**
	 * With the value 2, every `ANIM_MODE >= 2` check passes, so page changes always set the slide
	 * animations and switch the flipper child.
	 */
	private final int ANIM_MODE = 2;
	private final long ANIM_DURATION = 150;
	
	private final int kBookBodyFlickState_None   = 0;
	private final int kBookBodyFlickState_Right  = 1;
	private final int kBookBodyFlickState_Left   = 2;
	private final float dFlickMinDistance = 100.0f;
	private final float dFlickMaxAmplitude = 100.0f;
	
	/**
	 * Three cells, matching mImgNum, so one page covers three consecutive teams.
	 */
	public final int[] dCellViewIDs = new int[]{R.id.ImgFrameV1, R.id.ImgFrameV2, R.id.ImgFrameV3};
	
	public int mImgNum = 3;
	
	public int mCurrentPageNo = 0;
	
	/**
	 * Highest allowed page index, inclusive; pages run from dMinPage (0) to this value.
	 */
	private int mMaxPage = 0;
	
	private ViewFlipper mFlipper = null;
	private Animation mInFromRight = null;
	private Animation mOutToLeft = null;
	private Animation mInFromLeft = null;
	private Animation mOutToRight = null;
	
	/**
	 * Routes the next, previous and menu button taps; any other view id is ignored.
	 */
	private OnClickListener mClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.nextImgBtn:
	    		{
	    			gotoNext();
	                
	    			break;
	    		}
	    		
	    		case R.id.prevImgBtn:
	    		{
	    			gotoBack();
	    			
	    			break;
	    		}
	    		
	    		case R.id.MenuBtn:
	    		{
	    			menuBtnClicked(v);
	    			break;
	    		}
	    		default:
	    			break;
			}
		}
	};
	
	private GestureOverlayView.OnGestureListener mGestureListener = new GestureOverlayView.OnGestureListener() {
		
		@Override
		public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
			
		}
		
		@Override
		public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
			
		}
		
		@Override
		public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
			
		}
		
		@Override
		public void onGesture(GestureOverlayView overlay, MotionEvent event) {
			
		} 
		
	};
	
	/**
	 * Turns one stroke drawn on the gesture overlay into a page change, and only when it is a
	 * long, steady, horizontal stroke.
	 */
	private GestureOverlayView.OnGesturePerformedListener mGesturePerformedListener = new GestureOverlayView.OnGesturePerformedListener() {
		@Override
		public void onGesturePerformed(final GestureOverlayView v, final Gesture gesture) {
			ArrayList<GestureStroke> strokes = gesture.getStrokes();
			int strokesize = strokes.size();
			if (strokesize <= 0) return;
			
			GestureStroke stroke = strokes.get(0);
			
			// points holds x,y pairs one after another, so fewer than 4 values means fewer than
			// two points.
			if (stroke.points.length < 4) return;
			
			float x1 = stroke.points[0];
			// The second-to-last value is the x of the last point, so x1 and x2 are the stroke's
			// first and last x.
			float x2 = stroke.points[stroke.points.length - 1 - 1];
			int state = kBookBodyFlickState_None;
			
			// A stroke must travel at least 100 horizontally; for example, a start of 50 and an
			// end of 120 gives 70, which is ignored.
			if (Math.abs(x1 - x2) < dFlickMinDistance){
				return;
			}
			if (x1 <= x2) {
				state = kBookBodyFlickState_Right;
			}
			else {
				state = kBookBodyFlickState_Left;
			}
			// Float.MIN_VALUE marks that there is no previous point yet, so the first point skips
			// the direction test.
			float _x = Float.MIN_VALUE;
			float ming = Float.MAX_VALUE;
			float maxg = Float.MIN_VALUE;
			// Rejects the stroke if any step runs against the overall direction, or if its
			// vertical spread reaches 100, for example y values between 40 and 145.
			for (int i = 0; i < stroke.points.length; i += 2) {
				float x = stroke.points[i];
				float y = stroke.points[i + 1];
				if (_x != Float.MIN_VALUE) {
					if (state == kBookBodyFlickState_Right && x < _x) return;
					if (state == kBookBodyFlickState_Left && _x < x) return;
				}
				if (y < ming) ming = y;
				if (maxg < y) maxg = y;
				if (dFlickMaxAmplitude <= Math.abs(ming - maxg)) return;
				
				_x = x;
			}
			
			// A rightward swipe drags the earlier page into view, so it goes back; a leftward
			// swipe goes forward.
			if (state == kBookBodyFlickState_Right) {
				gotoBack();
			}
			else if (state == kBookBodyFlickState_Left) {
				gotoNext();
			}
		}
	};
	
	public CardBaseFragment(Context context) {
		super(context);
		// With 5 teams this gives 5 - 3 + 1 = 3, so pages 0 to 3 are reachable and every index
		// passed to getTeamDatas().get() stays inside the list.
		mMaxPage = DataManager.sharedInstance().getTeamDatas().size() - mImgNum + 1;
	}

	public CardBaseFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxPage = DataManager.sharedInstance().getTeamDatas().size() - mImgNum + 1;
	}

	public CardBaseFragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mMaxPage = DataManager.sharedInstance().getTeamDatas().size() - mImgNum + 1;
	}
	
	@Override
	public void initViews()
	{
		super.initViews();
		
		Context context = getContext();
		LayoutInflater infalter = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The layout must be added before the findViewById calls below, or they would not find its
		// views.
		View view = infalter.inflate(R.layout.fragment_card, null, false);
		addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		// Set Header Title String
    	TextView headerTitleView = (TextView)findViewById(R.id.HeaderTitleTV);
    	if (headerTitleView != null)
    	{
    		headerTitleView.setText("カード・コレクション");
    	}
		
	    View menuBtn = findViewById(R.id.MenuBtn);
		if (menuBtn != null)
		{
			menuBtn.setOnClickListener(mClickListener);
		}
		
		// Sets the team label for the starting page before the buttons are wired.
		refreshIndex();
		
		View nextBtnView = findViewById(R.id.nextImgBtn);
		if (nextBtnView != null)
		{
			nextBtnView.setOnClickListener(mClickListener);
		}
		
		View prevBtnView = findViewById(R.id.prevImgBtn);
		if (prevBtnView != null)
		{
			prevBtnView.setOnClickListener(mClickListener);
		}
		
		refreshBtn();
		
		GestureOverlayView gesture = (GestureOverlayView)findViewById(R.id.gestureView);

		// The overlay waits only 10 ms before fading and never draws the stroke, so it reads
		// swipes without showing a trace.
		gesture.setFadeOffset(10l);
		gesture.setGestureVisible(false);
		
		gesture.addOnGesturePerformedListener(mGesturePerformedListener);
		gesture.addOnGestureListener(mGestureListener);
		
		// Page slide animations
		mFlipper = (ViewFlipper) view.findViewById(R.id.baseFlipper);
		// RELATIVE_TO_PARENT with +1.0 starts one full parent width to the right; each slide lasts
		// ANIM_DURATION (150 ms).
		mInFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		mInFromRight.setDuration(ANIM_DURATION);
	    mOutToLeft = new TranslateAnimation( Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
	    mOutToLeft.setDuration(ANIM_DURATION);
	    mInFromLeft = new TranslateAnimation( Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
	    mInFromLeft.setDuration(ANIM_DURATION);
	    mOutToRight = new TranslateAnimation( Animation.RELATIVE_TO_PARENT, +0.0f, Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
	    mOutToRight.setDuration(ANIM_DURATION);
	}
	
	@Override
	public void releaseData()
	{
		// Drops the views, animations and listeners held by this object before the parent class
		// releases its own data.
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
	public void reloadData()
	{
		super.reloadData();
	}
	
	public void setCurrentPos(int pos) {
		mCurrentPageNo = pos;
	}
	
	public void releaseView(int pos) {
		
	}

	public void updateView(int pos) {
		
	}
	
	/**
	 * Goes through refreshView, so an out-of-range pos is ignored.
	 */
	public void drawView(int pos) {
		refreshView(getView(), pos);
	}
	
	private void gotoNext() {
    	// Already on the last page; refreshBtn hides the next button at this point, but a swipe
    	// can still reach here.
    	if (mCurrentPageNo >= mMaxPage) {return;}
    	
    	if (ANIM_MODE >= 2) {
    		// The animations are set before the displayed child changes, so the slide runs in the
    		// direction of travel.
    		mFlipper.setInAnimation(mInFromRight);
    		mFlipper.setOutAnimation(mOutToLeft);
    	}
        mCurrentPageNo++;

        refreshIndex();
    	refreshBtn();
    	
    	releaseView(mCurrentPageNo - 1);
    	releaseView(mCurrentPageNo + 1);
    	
    	refreshView(this, mCurrentPageNo);
    	
    	if (ANIM_MODE >= 2) {
	    	// The flipper reuses its three children in turn; page 4 shows child 1 and page 5 shows
	    	// child 2.
	    	mFlipper.setDisplayedChild(mCurrentPageNo % 3);
    	}
    }
    
    private void gotoBack() {
    	if (mCurrentPageNo <= dMinPage) {return;}
    	
    	if (ANIM_MODE >= 2) {
    		mFlipper.setInAnimation(mInFromLeft);
    		mFlipper.setOutAnimation(mOutToRight);
    	}
        mCurrentPageNo--;

        refreshIndex();
    	refreshBtn();
    	
    	releaseView(mCurrentPageNo - 1);
    	releaseView(mCurrentPageNo + 1);
    	
    	refreshView(this, mCurrentPageNo);
    	
    	if (ANIM_MODE >= 2) {
	    	mFlipper.setDisplayedChild(mCurrentPageNo % 3);
    	}
    }
	
	private void refreshView(View root, int pageNo) {
		// Pages outside 0 to mMaxPage are skipped; valid ones go to the public updateView hook.
		if (pageNo < dMinPage || pageNo > mMaxPage) return;
		updateView(pageNo);
	}
	
	
	private void refreshIndex()
	{
		TextView indexView = (TextView)findViewById(R.id.TeamTV);
		if (indexView != null)
		{
			// mCurrentPageNo also indexes the team list directly, so the label names the first
			// team on the page.
			DatabaseObject.TeamData data = DataManager.sharedInstance().getTeamDatas().get(mCurrentPageNo);
			String teamName = Consts.ConvertTeamNameForCover(data.teamName);

			indexView.setText(teamName);
		}
	}
	
	private void refreshBtn()
	{
		View nextBtnView = findViewById(R.id.nextImgBtn);
    	if (nextBtnView != null)
    	{
    		// Each button is hidden, not removed, at its end of the range, so the layout keeps its
    		// shape.
    		if (mCurrentPageNo == mMaxPage)
    		{
    			nextBtnView.setVisibility(View.INVISIBLE);
    		}
    		else
    		{
    			nextBtnView.setVisibility(View.VISIBLE);
    		}
    	}
    	
    	View prevBtnView = findViewById(R.id.prevImgBtn);
    	if (prevBtnView != null)
    	{
    		if (mCurrentPageNo == dMinPage)
    		{
    			prevBtnView.setVisibility(View.INVISIBLE);
    		}
    		else
    		{
    			prevBtnView.setVisibility(View.VISIBLE);
    		}
    	}
	}
	
}
