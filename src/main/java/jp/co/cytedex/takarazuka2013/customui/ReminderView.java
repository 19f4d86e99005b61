/*
 * A row that shows a reminder's lead time on a button and forwards taps to an OnActionListener:
 * the notification button asks for a dialog, and the delete button asks for removal. The time is
 * held either as a type index from k10Minute to k1Week or, when ReminderManager.convertTimeToType
 * maps the minutes to kOthers, as a raw minute count. update writes the matching label after each
 * change. getReminder turns the current state back into a ReminderObject, carrying the method
 * value over unchanged from setReminder.
 */
package jp.co.cytedex.takarazuka2013.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.EventListener;

import jp.co.cytedex.takarazuka2013.calendar.ReminderManager;
import jp.co.welmedex.Scheduler.R;

/**
 * リマインダー設定の変更用View!
 * xmlのreminder_view.xmlを参照して修正を!
 *
 */
public class ReminderView extends RelativeLayout {

	/**
	 * Method codes; in this class they only pass through mMethodType.
	 */
	public static final int kMethod_Default = 0;
	public static final int kMethod_Alert = 1;
	public static final int kMethod_EMail = 2;
	public static final int kMethod_SMS = 3;
	public static final int kMethod_ALarm = 4;

	/**
	 * Time types double as indexes into the IDS_MSG_EDIT_SCHEDULE_ALARM string array read by
	 * update, so their order must match that array; kOthers is never looked up there.
	 */
	public static final int k10Minute = 0;
	public static final int k15Minute = 1;
	public static final int k20Minute = 2;
	public static final int k25Minute = 3;
	public static final int k30Minute = 4;
	public static final int k45Minute = 5;
	public static final int k1Hour = 6;
	public static final int k2Hour = 7;
	public static final int k3Hour = 8;
	public static final int k12Hour = 9;
	public static final int k24Hour = 10;
	public static final int k2Day = 11;
	public static final int k1Week = 12;
	public static final int kOthers = 13;

	private OnActionListener mListener;
	private boolean mHasSpecialType;
	/**
	 * Minute count, used only when mTimeType is kOthers; the other setters leave it as it was.
	 */
	private int mSpecialMinutes;
	/**
	 * Defaults to 0 (k10Minute) until a setter runs, so initViews shows the first label of the
	 * array.
	 */
	private int mTimeType;
	private int mMethodType;

	public ReminderView(Context context) {
		super(context);
		initViews();
	}
	
	public ReminderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	public ReminderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}
	
	public void releaseData() {
		mListener = null;
		mClickListener = null;
	}
	
	public void setType(int type) {
		// Unlike setTime, this leaves mHasSpecialType and mSpecialMinutes untouched; passing
		// kOthers here labels the button from whatever mSpecialMinutes holds.
		mTimeType = type;
		update();
	}
		
	public void setTime(int time) {
		mTimeType = ReminderManager.convertTimeToType(time);
		if (mTimeType == kOthers) {
			mSpecialMinutes = time;
			mHasSpecialType = true;
		} else {
			mHasSpecialType = false;
		}
		update();
	}
	
	public void setReminder(ReminderManager.ReminderObject reminder) {
		mTimeType = ReminderManager.convertTimeToType(reminder.mMinites);
		mMethodType = reminder.mMethod;
		if (mTimeType == kOthers) {
			mSpecialMinutes = reminder.mMinites;
			mHasSpecialType = true;
		} else {
			mHasSpecialType = false;
		}
		update();
	}
	
	public boolean getHasSpecialType() {
		return mHasSpecialType;
	}
	
	public int getMinutes() {
		return mSpecialMinutes;
	}
	
	public int getType() {
		return mTimeType;
	}
	
	public int getTime() {
		return ReminderManager.convertTypeToTime(mTimeType);
	}
	
	public ReminderManager.ReminderObject getReminder() {
		if (mTimeType == kOthers) {
			return new ReminderManager.ReminderObject(mSpecialMinutes, mMethodType);
		}
		// For example, k1Hour is turned back into minutes by ReminderManager.convertTypeToTime;
		// kOthers instead returns mSpecialMinutes, as above.
		return new ReminderManager.ReminderObject(ReminderManager.convertTypeToTime(mTimeType), mMethodType);
	}
	
	public void setOnActionListener(OnActionListener listener) {
		mListener = listener;
	}
	
	private void initViews() {
		LayoutInflater factory = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = factory.inflate(R.layout.reminder_view, null, false);

		addView(contentView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		// ボタン
		Button deleteBtn = (Button)findViewById(R.id.deleteNotifiBtn);
		// mClickListener is set by a field initializer, which runs before the constructor body
		// calls initViews, so it is already set here.
		deleteBtn.setOnClickListener(mClickListener);

		// ボタン
		Button btn = (Button)findViewById(R.id.notifiBtn);
		btn.setOnClickListener(mClickListener);

		update();
	}
	
	private void update() {
		Button btn = (Button)findViewById(R.id.notifiBtn);
		if (mTimeType == ReminderView.kOthers) {
			btn.setText(ReminderManager.convertAlarmString(mSpecialMinutes));
		} else {
			// mTimeType indexes the array directly; for example, k2Hour (7) reads element 7, and a
			// value outside the array throws.
			btn.setText(getContext().getResources().getStringArray(R.array.IDS_MSG_EDIT_SCHEDULE_ALARM)[mTimeType]);
		}
	}

	private OnClickListener mClickListener = new OnClickListener() {
		
		public void onClick(View v) {
			// One listener serves both buttons, which are told apart by view id.
			switch (v.getId())
			{
			case R.id.notifiBtn:
				if (mListener != null) {
					mListener.onShowDialog(ReminderView.this);
				}
				break;
				
			case R.id.deleteNotifiBtn:
				if (mListener != null) {
					mListener.onRemove(ReminderView.this);
				}
				break;
			}
		}
	};
	
	public interface OnActionListener extends EventListener {
		public void onShowDialog(ReminderView view);
		public void onRemove(ReminderView view);
	}
}
