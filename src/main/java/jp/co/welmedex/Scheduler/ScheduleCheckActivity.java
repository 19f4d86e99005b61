/*
 * Shows one schedule entry read-only, lets the user open it in the edit screen, and reports the
 * outcome to the screen that started it. The schedule arrives as a serializable extra in onCreate.
 * onResume either renders it through updateView or, when none arrived, leaves at once. The edit
 * button starts AddScheduleActivity for a result. onActivityResult, the back key and the empty
 * case all end in backToCalendar, which turns the shared fields mScheduleObj and mDataChanged into
 * a result code and an optional date extra before finishing.
 */
package jp.co.welmedex.Scheduler;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import jp.co.cytedex.takarazuka2013.calendar.CalendarManager;
import jp.co.cytedex.takarazuka2013.calendar.CalendarManager.ScheduleObject;
import jp.co.cytedex.takarazuka2013.calendar.RecurrenceRule;
import jp.co.cytedex.takarazuka2013.calendar.ReminderManager;
import jp.co.cytedex.takarazuka2013.calendar.ReminderManager.ReminderObject;
import jp.co.cytedex.takarazuka2013.utility.DateUtility;

//=======================================================================================
public class ScheduleCheckActivity extends BaseFragmentActivity
{
	/**
	 * Key under which the caller passes the schedule; the edit screen is sent the same object
	 * under the different key "Tag_EditSchedule".
	 */
	public static final String	dTag_EditSchedule   = "dTag_EditSchedule";
	/**
	 * Request code that onActivityResult checks before it accepts an edited or deleted schedule.
	 */
	private static final int   kEditSchedule_RequestCode  = 1;

	//--------------------------------------------------------------------------------
	private ScheduleObject		mScheduleObj;
	/**
	 * Set to true only by an RESULT_OK reply from the edit screen; backToCalendar reads it to
	 * choose between RESULT_OK and RESULT_CANCELED.
	 */
	private boolean				mDataChanged;


	//--------------------------------------------------------------------------------
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
		{
			// ボタン押下時のリスナ実装
			public void onClick(View v)
			{
				switch (v.getId())
				{
					case R.id.BackBtn:	// 終了ボタン
						finish();
						break;
					case R.id.editBtn: // 変更
					{
					// Hands the currently shown object to the editor; the reply is handled in
					// onActivityResult.
					Intent intent = new Intent(ScheduleCheckActivity.this, AddScheduleActivity.class);
					intent.putExtra("Tag_EditSchedule", mScheduleObj);
					startActivityForResult( intent, kEditSchedule_RequestCode );
					}
					break;
				}
			}
		};


	//----------------------------------------------------------------------------------
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

   		this.setContentView(R.layout.schedule_check_activity);

		// ボタンの抽出
		// 変更ボタン
		Button btn_Edit = (Button) findViewById(R.id.editBtn);
		btn_Edit.setOnClickListener(mOnClickListener); // 押した時のリスナをセット

		View v = findViewById(R.id.BackBtn);
		if (v != null)
		{
			v.setOnClickListener(mOnClickListener);
		}

		// 編集対象データ
		mScheduleObj = (ScheduleObject)getIntent().getSerializableExtra(dTag_EditSchedule);
	}

	//----------------------------------------------------------------------------------
	protected void onResume()
	{
		super.onResume();

		// With no schedule there is nothing to render, so the change flag is cleared,
		// backToCalendar reports RESULT_CANCELED and the screen closes.
		if(mScheduleObj == null)
		{
			mDataChanged = false;
			backToCalendar();
		}
		else
		{
			updateView();
		}
	}

	//----------------------------------------------------------------------------------
	protected void onDestroy()
	{
	    // Releases the schedule's data and drops the reference, so any later check sees null.
	    if(mScheduleObj != null)
	    {
	        mScheduleObj.releaseData();
	        mScheduleObj = null;
	    }

		mOnClickListener = null;
		super.onDestroy();
	}

	//----------------------------------------------------------------------------------
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// After a successful edit that returns no new object (a delete), the schedule becomes null
		// and the caller gets RESULT_OK without a date.
		if(requestCode == kEditSchedule_RequestCode && resultCode == RESULT_OK)
		{
			// Marks a change even when no new object comes back, so backToCalendar still reports
			// RESULT_OK for a delete.
			mDataChanged = true;
			ScheduleObject newScheduleObj = null;
			if(data != null)
			{
				newScheduleObj = (ScheduleObject)data.getSerializableExtra("Finish_NewScheduleObject");
			}

			if(newScheduleObj != null)
			{
				mScheduleObj = newScheduleObj;
			}
			else
			{
				mScheduleObj = null;
			}
		}

		// Runs for every reply, cancelled ones included, so returning from the editor always
		// closes this screen as well.
		backToCalendar();
	}

	//----------------------------------------------------------------------------------
	// Backボタンでカレンダーへ戻る
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Handles only the key release. Returning true consumes it, so the default back handling
		// does not also run after backToCalendar has set the result.
		if(event.getAction() == KeyEvent.ACTION_UP)
		{
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			{
				backToCalendar();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	//-----------------------------------------
	private void updateView()
	{
		// Assumes mScheduleObj is non-null; onResume calls this only in that case.
		final TextView  titleText =  (TextView)findViewById(R.id.titleText);

		final TextView  locationText =  (TextView)findViewById(R.id.locationText);

		final TextView	startTimeText =  (TextView)findViewById(R.id.startTimeText);
		final TextView	endTimeText =  (TextView)findViewById(R.id.endTimeText);

		final TextView  memoText =  (TextView)findViewById(R.id.memoText);
		final LinearLayout  memoArea =  (LinearLayout)findViewById(R.id.memoArea);

		// 繰り返し
		final LinearLayout  repeatLayout =  (LinearLayout)findViewById(R.id.repeatArea);

		// 通知
		final LinearLayout  notificationLayout =  (LinearLayout)findViewById(R.id.notificationArea);

		final TextView	repeatText =  (TextView)findViewById(R.id.repeatText);

		final TextView	notificationText =  (TextView)findViewById(R.id.notificationText);


// title
		if((mScheduleObj.title != null) && !mScheduleObj.title.equals(""))
		{
			titleText.setText(mScheduleObj.title);
		}
		else
		{
			titleText.setText( R.string.CHECK_SCHEDULE_DEFAULT_TITLE );
		}

//locationの処理
		if((mScheduleObj.location != null) && !mScheduleObj.location.equals(""))
		{
			locationText.setText(mScheduleObj.location);
			locationText.setVisibility(View.VISIBLE);
		}
		else
		{
			locationText.setVisibility(View.GONE);
		}

//date処理
		int[]   beginDate = DateUtility.convertIntArrayFromDate(mScheduleObj.begin);
		// For all-day entries the end is moved back by the GMT offset, read as hours and converted
		// to milliseconds, plus one second. For example, an offset of 9 gives 9*3600*1000+1000 =
		// 32,401,000 ms. Timed entries subtract 0.
		int     allDayTimeDifferent = mScheduleObj.allDay ? (DateUtility.timeDifferenceFromGMT() * 3600 * 1000 + 1000) : 0;
		Calendar calendarForEnd = GregorianCalendar.getInstance();
		calendarForEnd.setTimeInMillis( mScheduleObj.end.getTimeInMillis() - allDayTimeDifferent);

		int[]   endDate = DateUtility.convertIntArrayFromDate(calendarForEnd);

		// Indexes 0 to 2 of the converted arrays are compared as year, month and day; indexes 3
		// and 4 are printed as hour and minute.
		if(mScheduleObj.allDay)
		{
			// An all-day entry that starts and ends on the same date shows that date once, with
			// "終日" in place of times.
			if((beginDate[0] == endDate[0]) && (beginDate[1] == endDate[1]) && (beginDate[2] == endDate[2]))
			{
				startTimeText.setText(String.format("%d年%d月%d日（%s曜日）", beginDate[0], beginDate[1], beginDate[2], getDayOfWeek(mScheduleObj.begin)));
				endTimeText.setText("終日");
			}
			else
			{
				startTimeText.setText(String.format("%d年%d月%d日（%s）から終日", beginDate[0], beginDate[1], beginDate[2], getDayOfWeek(mScheduleObj.begin)));
				endTimeText.setText(String.format("終了：%d年%d月%d日（%s）", endDate[0], endDate[1], endDate[2], getDayOfWeek((GregorianCalendar)calendarForEnd)));
			}
		}
		else
		{
			// A timed entry within one date shows the date once, followed by a start~end time
			// range.
			if((beginDate[0] == endDate[0]) && (beginDate[1] == endDate[1]) && (beginDate[2] == endDate[2]))
			{
				startTimeText.setText(String.format("%d年%d月%d日（%s曜日）", beginDate[0], beginDate[1], beginDate[2], getDayOfWeek(mScheduleObj.begin)));
				endTimeText.setText(String.format("%02d:%02d~%02d:%02d", beginDate[3], beginDate[4], endDate[3], endDate[4]));
			}
			else
			{
				startTimeText.setText(String.format("開始：%d年%d月%d日（%s） %02d:%02d", beginDate[0], beginDate[1], beginDate[2], getDayOfWeek(mScheduleObj.begin), beginDate[3], beginDate[4]));
				// Uses mScheduleObj.end for the weekday; for timed entries the shift is 0, so this
				// matches the date taken from calendarForEnd.
				endTimeText.setText(String.format("終了：%d年%d月%d日（%s） %02d:%02d", endDate[0], endDate[1], endDate[2], getDayOfWeek(mScheduleObj.end), endDate[3], endDate[4]));
			}
		}

// memo
		if((mScheduleObj.memo != null) && !mScheduleObj.memo.equals(""))
		{
			memoArea.setVisibility(View.VISIBLE);
			memoText.setText(mScheduleObj.memo);
		}
		else
		{
			memoArea.setVisibility(View.GONE);
		}

// 再発処理
		RecurrenceRule  recurrenceRule = mScheduleObj.recurrenceRule;

		if(recurrenceRule != null)
		{
			repeatLayout.setVisibility(View.VISIBLE);
			// The label array is indexed directly by the rule's type and is first passed, with the
			// begin date, through convertProperListString. Type 0 uses the custom-repeat string
			// instead.
			String[] repeatRange = getResources().getStringArray(R.array.IDS_MSG_EDIT_SCHEDULE_REPEAT);
			repeatRange = CalendarManager.convertProperListString(repeatRange, mScheduleObj.begin);

			int currentType = recurrenceRule.getType();
			if(currentType == 0)
			{
				repeatText.setText(R.string.IDS_MSG_CUSTOM_REPEAT);
			}
			else
			{
				repeatText.setText(repeatRange[currentType]);
			}
		}
		else
		{
			repeatLayout.setVisibility(View.GONE);
		}

//Alarm
		if ( mScheduleObj.hasAlarm )
		{
			// Reminders are looked up by event id. Each minute value becomes one line, joined by
			// newlines with none after the last. An empty list leaves the area visible with empty
			// text.
			final List<ReminderObject>  result =  ReminderManager.eventFetch(getApplicationContext(), mScheduleObj.eventId);

			notificationLayout.setVisibility(View.VISIBLE);

			StringBuilder   sb = new StringBuilder();
			for(int i=0; i<result.size(); i++)
			{
				sb.append( ReminderManager.convertAlarmString(result.get(i).mMinites) );
				if (i != result.size()-1)
				{
					sb.append("\n");
				}
			}
			notificationText.setText(sb);
		}
		else
		{
			notificationLayout.setVisibility(View.GONE);
		}
	}

	//----------------------------------------------
	private String getDayOfWeek(GregorianCalendar calendar)
	{
		// Stays empty if DAY_OF_WEEK falls outside 1 to 7.
		String  weekDayString = "";
		// Calendar numbers Sunday as 1, so weekList[0] is the Sunday label and weekList[6] is the
		// Saturday label.
		int     dayOfWeek = calendar.get(GregorianCalendar.DAY_OF_WEEK);

		String[] weekList = getResources().getStringArray(R.array.IDS_MSG_WEEKLIST1);

		switch(dayOfWeek)
		{
			case 1: weekDayString = weekList[0]; break;
			case 2: weekDayString = weekList[1]; break;
			case 3: weekDayString = weekList[2]; break;
			case 4: weekDayString = weekList[3]; break;
			case 5: weekDayString = weekList[4]; break;
			case 6: weekDayString = weekList[5]; break;
			case 7: weekDayString = weekList[6]; break;
		}

		return(weekDayString);
	}

    //----------------------------------------------
	private void backToCalendar()
	{
		// A result with the date is only reported when an edit succeeded and returned a new
		// object. A delete gives RESULT_OK alone, and no change RESULT_CANCELED.
		if(mDataChanged && mScheduleObj != null)
		{
			// Year, month and day of the new begin date. Calendar.MONTH is zero-based, so a MONTH
			// of 2 is sent as 3.
			int[] newMonth = new int[]{mScheduleObj.begin.get(Calendar.YEAR), mScheduleObj.begin.get(Calendar.MONTH) + 1, mScheduleObj.begin.get(Calendar.DATE)};
	        Intent intent = new Intent();
            intent.putExtra("Finish_NewScheduleDate", newMonth);
			setResult(RESULT_OK, intent);
		}
		else
		{
			setResult(mDataChanged ? RESULT_OK : RESULT_CANCELED);
		}
		// Called after setResult so that the caller receives the code and extra chosen above.
		finish();
	}
}
