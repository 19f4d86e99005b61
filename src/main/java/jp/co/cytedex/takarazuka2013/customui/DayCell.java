/*
 * A calendar day cell view that inflates the calendar_daycell layout into itself, shows the day
 * number and styles text and background from weekday, today, holiday, enabled and pressed state.
 * Each setter stores its value and then calls updateCell, which picks normal or disabled styling;
 * both routes finish in setCellIcon, which chooses the combined flag icon and up to three extra
 * icons. Touches go through onTouchEvent to the touches methods, which highlight the cell on down,
 * schedule a delayed long-click on mHandler and fire the click listener on an up inside the
 * bounds. releaseData drops the listeners, the icon list and any pending long-click.
 */
package jp.co.cytedex.takarazuka2013.customui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import jp.co.telvivio.android.common.UtilNameToResID;
import jp.co.cytedex.takarazuka2013.utility.DebugLog;
import jp.co.welmedex.Scheduler.R;

public class DayCell extends RelativeLayout
{
	/**
	 * Delay of 700 ms between press and long-click; touchesBegan posts with it, and a move
	 * outside, an up or a cancel removes the post first.
	 */
	private static final long dLongClickTime = 500 + 200; // ms
	/**
	 * The three extra icon slots, filled in this order by setCellIcon.
	 */
	private static final int dImg1ID = R.id.scheduleIcon1;
	private static final int dImg2ID = R.id.scheduleIcon2;
	private static final int dImg3ID = R.id.scheduleIcon3;
	
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mWeekDay;
	private boolean mEnabled;
	/**
	 * When false, onTouchEvent returns false at once so the cell neither reacts to nor consumes
	 * touches; changing it does not restyle.
	 */
	private boolean mTouchabled;
	/**
	 * When true, a move out or an up leaves the highlight in place and an up fires no click.
	 */
	private boolean mIsSelected;
	/**
	 * Public flags read by setCellIcon; writing them directly changes nothing on screen until
	 * updateCell runs.
	 */
	public boolean mHasEvents;
	public boolean mHasBirth;
	public boolean mHasFrends;
	public boolean mHasResult;
	private List<Integer> mIconList;
	
	private boolean mIsHoliday;
	private boolean mIsToday;
	

	private boolean mIsTouchHit; // A touch is end which beginning from this cell.

	private Handler mHandler;
	

	private View.OnClickListener mClickListener;
	private View.OnLongClickListener mLongClickListener;
	
	/**
	 * Clears mIsTouchHit after calling the listener so the following up is ignored and no click
	 * fires as well.
	 */
	private Runnable mDeleayLongTouch = new Runnable() {
        @Override
        public void run() {
        	if (mLongClickListener != null) {
        		mLongClickListener.onLongClick(DayCell.this);
        		mIsTouchHit = false;
        	}
        }
    };

	public DayCell(Context context) {
		super(context);
		initViews();
	}
	
	public DayCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	public DayCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}
	
	/**
	 * Overrides View.setSelected without calling super, so only the touch logic sees this flag;
	 * the view's own selected state is untouched.
	 */
	public void setSelected(boolean selected) {
		mIsSelected = selected;
	}
	
	/**
	 * Returns true for every event while touchable so the cell receives the whole gesture; super
	 * is not called, so View's built-in click handling never runs.
	 */
	public boolean onTouchEvent(MotionEvent event) {
    	if (!mTouchabled) return false;
    	
    	int	action	= event.getAction();

    	switch	(action) {
    	    case MotionEvent.ACTION_DOWN:
    	    	touchesBegan	(event);
    	        break;
    	    case MotionEvent.ACTION_MOVE:
    	    	touchesMoved	(event);
    	        break;
    	    case MotionEvent.ACTION_UP:
    	    	touchesEnd		(event);
    	        break;
    	    case MotionEvent.ACTION_CANCEL:
    	    	touchesCancelled(event);
    	        break;
    	}
    	return true;
	}
	
	/**
	 * Kept in a field rather than passed to View; only touchesEnd calls it.
	 */
	public void setOnClickListener(View.OnClickListener l) {
		mClickListener = l;
	}
	public void setOnLongClickListener(View.OnLongClickListener l) {
		mLongClickListener = l;
	}
	
	public void releaseData() {
		if (mIconList != null) {
			mIconList.clear();
			mIconList = null;
		}
		mClickListener = null;
		mLongClickListener = null;
		
		if (mHandler != null) {
			// The pending long-click is removed before the handler reference is dropped, so it
			// cannot fire after release.
			mHandler.removeCallbacks(mDeleayLongTouch);
			mHandler = null;
		}
		mDeleayLongTouch = null;
	}
	
	public void setDate(int year, int month, int day, int weekDay) {
		mYear = year;
		mMonth = month;
		mDay = day;
		mWeekDay = weekDay;
		
		// Day 5 gives "5", with no zero padding.
		String txt = "" + mDay;
		
		TextView tv = (TextView) findViewById(R.id.dayView);
		if (tv != null) tv.setText(txt);
		
		updateCell();
	}
	
	/**
	 * The list is kept by reference, so releaseData's clear() also empties the caller's list.
	 */
	public void setHasEvents(boolean hasEvents, boolean hasBirth, boolean hasFrends, boolean hasResult, List<Integer> iconList) {
		mHasEvents = hasEvents;
		mHasBirth = hasBirth;
		mHasFrends = hasFrends;
		mHasResult = hasResult;
		mIconList = iconList;
		
		updateCell();
	}
	
	public void setIsHoliday(boolean isHoliday) {
		mIsHoliday = isHoliday;
		updateCell();
	}
	
	public void setIsToday(boolean isToday) {
		mIsToday = isToday;
		updateCell();
	}

	public void setEnable(boolean enabled) {
		mEnabled = enabled;
		updateCell();
	}
	
	public void setTouchable(boolean touchabled) {
		mTouchabled = touchabled;
	}
	
	public int getYear() {
		return mYear;
	}
	public int getMonth() {
		return mMonth;
	}
	public int getDay() {
		return mDay;
	}
	public int weekDay() {
		return mWeekDay;
	}
	
	public void updateCell() {
		
		if (mEnabled) {
			updateNormalState();
		} else {
			// Disabled styling ignores the weekday colors.
			updateDisableState();
		}
	}
	
	public void updateDisableState() {
		TextView tv;
		tv = (TextView) findViewById(R.id.dayView);
		if (tv != null) {
			// Grey by default; today overrides it with white on the today background.
			tv.setTextColor(0xFF888888);
			
			if (mIsToday) {
				setBackgroundColor(getResources().getColor(R.color.color_bg_todayCell));
				tv.setTextColor(getResources().getColor(R.color.color_white));
			} else if (mIsHoliday) {
				setBackgroundColor(getResources().getColor(R.color.color_bg_holiday));
			} else {
				setBackgroundColor(0x00000000);
			}
		}
		setCellIcon();
	}
	
	public void updateNormalState() {
		TextView tv;
		tv = (TextView) findViewById(R.id.dayView);
		if (tv != null) {
			if (mWeekDay == Calendar.SUNDAY) {
				tv.setTextColor(getResources().getColor(R.color.color_textSunday));
			} else if (mWeekDay == Calendar.SATURDAY) {
				tv.setTextColor(getResources().getColor(R.color.color_textSaturday));
			} else {
				tv.setTextColor(getResources().getColor(R.color.color_text));
			}
			
			// Today wins over holiday; otherwise the background is transparent, and today's white
			// text overrides the weekday color.
			if (mIsToday) {
				setBackgroundColor(getResources().getColor(R.color.color_bg_todayCell));
				tv.setTextColor(getResources().getColor(R.color.color_white));
			} else if (mIsHoliday) {
				setBackgroundColor(getResources().getColor(R.color.color_bg_holiday));
			} else {
				setBackgroundColor(0x00000000);
			}
		}
		setCellIcon();
		
		ImageView iv;
		iv = (ImageView)findViewById(R.id.privateIcon);
		// Resets the icon's selected drawable state that updateHighlightState may have set.
		if (iv != null) iv.setSelected(false);
	}

	/**
	 * Applied on touch down; only updateCell, reached by a move out, an up outside or a cancel,
	 * restores normal styling.
	 */
	public void updateHighlightState() {
		TextView tv;
		tv = (TextView) findViewById(R.id.dayView);
		if (tv != null) {
			tv.setTextColor(0xFFFFFFFF);
		}
		
		setBackgroundColor(getResources().getColor(R.color.color_bg_selectCell));
		setCellIcon();
		
		ImageView iv;
		iv = (ImageView)findViewById(R.id.privateIcon);
		// A disabled cell's icon is never marked selected.
		if (iv != null && mEnabled) iv.setSelected(true);
	}
	
	public void setCellIcon() {
		ImageView iv;
		iv = (ImageView)findViewById(R.id.privateIcon);
		if (iv != null) {
			DebugLog.i(String.format("%04d-%02d-%02d event=%d, birth=%d", mYear, mMonth, mDay, mHasEvents ? 1 : 0, mHasBirth ? 1 : 0, mHasFrends ? 1 : 0));
			// Checks run from all four flags down to single flags, so the most specific match
			// wins: events, friends and result give icon_triple4. Events alone has no single
			// branch and falls through to icon_todo.
			if (mHasEvents || mHasBirth || mHasFrends || mHasResult) {
				
				iv.setVisibility(View.VISIBLE);
				
				// Pick the combined icon matching the set of flags
				if (mHasEvents && mHasBirth && mHasFrends && mHasResult) {
					iv.setImageResource(UtilNameToResID.convertXml(getContext(), "icon_fourth") );
				} else if (mHasEvents && mHasBirth && mHasFrends) {
					iv.setImageResource(UtilNameToResID.convertXml(getContext(), "icon_triple"));
				} else if (mHasEvents && mHasBirth && mHasResult) {
					iv.setImageResource(UtilNameToResID.convertXml(getContext(), "icon_triple2"));
				} else if (mHasBirth && mHasFrends && mHasResult) {
					iv.setImageResource(UtilNameToResID.convertXml(getContext(), "icon_triple3"));
				} else if (mHasEvents && mHasFrends && mHasResult) {
					iv.setImageResource(UtilNameToResID.convertXml(getContext(), "icon_triple4"));
				}  else if (mHasEvents && mHasBirth) {
					iv.setImageResource(UtilNameToResID.convertXml(getContext(), "icon_both"));
				} else if (mHasEvents && mHasFrends) {
					iv.setImageResource(UtilNameToResID.convertXml(getContext(), "icon_both1"));
				} else if (mHasBirth && mHasFrends) {
					iv.setImageResource(UtilNameToResID.convertXml(getContext(), "icon_both2"));
				} else if (mHasResult && mHasEvents) {
					iv.setImageResource(UtilNameToResID.convertXml(getContext(), "icon_both3"));
				} else if (mHasResult && mHasBirth) {
					iv.setImageResource(UtilNameToResID.convertXml(getContext(), "icon_both4"));
				} else if (mHasResult && mHasFrends) {
					iv.setImageResource(UtilNameToResID.convertXml(getContext(), "icon_both5"));
				}else if (mHasBirth) {
					iv.setImageResource(UtilNameToResID.convertXml(getContext(), "icon_birthday"));
				} else if (mHasFrends) {
					iv.setImageResource(UtilNameToResID.convertXml(getContext(), "icon_tomonokai"));
				} else if (mHasResult) {
					iv.setImageResource(UtilNameToResID.convertXml(getContext(), "icon_tomonokai2"));
				} else {
					iv.setImageResource(UtilNameToResID.convertXml(getContext(), "icon_todo"));
				}
				
			} else {
				// None of the four flags set, so the icon is hidden and takes no space.
				iv.setBackgroundColor(0);
				iv.setVisibility(View.GONE);
			}
		}
		
		// Caps at three; a list [4, 7] gives attachCount 2, so slots one and two show cal_ico4 and
		// cal_ico7 and slot three is cleared.
		int attachCount = mIconList == null ? 0 : Math.min(3, mIconList.size());
		int[] imgIcons = new int[] {dImg1ID, dImg2ID, dImg3ID};
		for (int i = 0; i < imgIcons.length; ++i) {
			ImageView ivIcon = (ImageView) findViewById(imgIcons[i]);
			if (ivIcon == null) continue;
			if (i < attachCount) {
				ivIcon.setVisibility(View.VISIBLE);
				int rID = UtilNameToResID.convertDrawable(getContext(), String.format("cal_ico%d", mIconList.get(i)));
				ivIcon.setImageResource(rID);
			} else {
				ivIcon.setVisibility(View.VISIBLE);
				// Resource 0 clears the image, but the slot stays visible and keeps taking up
				// space.
				ivIcon.setImageResource(0);
			}
		}
	}
	
	/**
	 * getX and getY are relative to this view, so the check is against its own bounds, edges
	 * included.
	 */
	private boolean isTouchPosIntoView(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		float w = getWidth();
		float h = getHeight();
		return 0 <= x && x <= w && 0 <= y && y <= h; 
	}
	
	private void touchesBegan(MotionEvent event) {
		updateHighlightState();
    	mHandler.postDelayed(mDeleayLongTouch, dLongClickTime);
		mIsTouchHit = true;
	}
	
	private void touchesMoved(MotionEvent event) {
		// Moves that stay inside do nothing; leaving the bounds cancels the long-click.
		if (!this.isTouchPosIntoView(event)) {
			mHandler.removeCallbacks(mDeleayLongTouch);
			if (!mIsSelected) {
				updateCell();
				mIsTouchHit = false;
			}
		}
	}
	
	private void touchesEnd(MotionEvent event) {
		// Also false when the long-click has already fired or the finger left the cell earlier.
		if (!mIsTouchHit) return;	// A touch is beginning from other cell.
		mIsTouchHit = false;
		mHandler.removeCallbacks(mDeleayLongTouch);
		
		// A selected cell keeps its highlight and fires no click.
		if (mIsSelected) return;
		if (!this.isTouchPosIntoView(event)) {
			updateCell();
		} else {
			if (mClickListener != null)
				mClickListener.onClick(this);
		}
	}
	
	private void touchesCancelled(MotionEvent event) {
		// A cancel restores styling even for a selected cell, unlike a move or an up.
		updateCell();
		mHandler.removeCallbacks(mDeleayLongTouch);
		mIsTouchHit = false;
	}
	

	private void initViews() {

		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, then added to fill the cell.
		View v = inflater.inflate(R.layout.calendar_daycell, null, false);
		this.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// The handler binds to the looper of the thread running the constructor, so the long-click
		// runs on that thread.
		mHandler = new Handler();
		// New cells start enabled and touchable, with no today or holiday styling.
		mEnabled = true;
		mTouchabled = true;
		mIsHoliday = false;
		mIsToday = false;
	}

}
