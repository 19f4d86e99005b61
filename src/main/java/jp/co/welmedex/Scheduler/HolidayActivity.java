package jp.co.welmedex.Scheduler;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import jp.co.cytedex.takarazuka2013.calendar.CalendarManager;
import jp.co.cytedex.takarazuka2013.calendar.CalendarManager.ScheduleObject;
import jp.co.cytedex.takarazuka2013.customui.CalendarView;
import jp.co.cytedex.takarazuka2013.customui.DayCell;
import jp.co.cytedex.takarazuka2013.utility.DateUtility;
import jp.co.cytedex.takarazuka2013.utility.NotificationCenter;

/**
 * Lets the user mark days of the shown month as holidays by tapping; a tap adds or removes a
 * holiday event in the chosen calendar.
 */
public class HolidayActivity extends BaseFragmentActivity {
	
	public static final String dIntent_HolidayEvent = "Intent_HolidayEvent";	
	private static final int dRepeatHolidayActivityRequestCode = 1;
	private static final String dSaveInstance_SaveCalendarId = "SaveInstance_SaveCalendarId";
	private static final String dSaveInstance_ShowCalendars = "SaveInstance_ShowCalendars";
		
	private static final int kDialog_SelectCalendar = 1;
	private static final int kDialog_HolidaySaveError = 2;
	private static final int kDialog_ConfirmDeleteRecur = 3;
	
	private static final int kEditType_All = 0;
	private static final int kEditType_OnlyDay = 1;
	private static final int kEditType_FromDay = 2;
	
	private int mYear;
	private int mMonth;
	private int mSaveCalendarId;//! 保存時に使用するカレンダーID
	private CalendarManager.GoogleCalendarInfo[] mCalendars;
	private boolean mShowCalendars; //!< 一度だけカレンダー選択ダイアログを表示するようにするためのフラグ
	
	private HashMap<String, List<ScheduleObject>> mHolidayEvents;//!< 祝日リスト
	/**
	 * Holds {year, 1-based month, day}. All zeros means the last tap added no holiday, so the
	 * repeat screen gets no start day.
	 */
	private int[] mLastTapDay = new int[3];//!< 直前にタップされた日にち
	private List<ScheduleObject> mDeleteEvents;//!< 削除対象となった祝日イベント
	private DayCell mSelectDayCell;
	/**
	 * Set by removeHolidayEvent and read when the recurring-delete dialog is built. True only if
	 * every recurring event on the tapped day has a syncId.
	 */
	private boolean mHasSyncId;
	/**
	 * True if any recurring event on the tapped day begins on its series' start day.
	 */
	private boolean mIsStartDay;
	
	
	//! 各イベントを生成して返却する
	private CalendarView.OnCalendarListener mCalendarListener
			= new CalendarView.OnCalendarListener() {

				public int onShowYear(CalendarView view) {
					return mYear;
				}

				public int onShowMonth(CalendarView view) {
					return mMonth;
				}
				//! カレンダーセル生成
				public View onDayView(CalendarView view, View v, int year,
						int month, int day, int week, int row, int cell) {

					// A non-null v is a recycled cell that already has the click listener; only
					// new cells get one.
					DayCell dayCell = (DayCell) v;
					
					if (v == null) {
						dayCell = new DayCell(getApplicationContext());
						dayCell.setOnClickListener(mClickListener);
					}
					dayCell.setDate(year, month, day, week);
					
					// 祝日リストの更新
					List<ScheduleObject> s = scheduleObjectOfHolidayAtDate(year, month, day);
					
					if ( s != null && s.size() > 0 ) {
						dayCell.setIsHoliday(true);
					} else {
						dayCell.setIsHoliday(false);
					}
					
					// 表示する月のセルだけ表示する
					if( (mYear == year) && (mMonth == month) ) {
						dayCell.setVisibility(View.VISIBLE);					
					} else {
						dayCell.setVisibility(View.GONE);
					}
					
					return dayCell;
				}

				//! カレンダーと下部のメニューバーの境目を修正
				public void onChangedHeight(CalendarView view, int height) {
					ViewGroup.LayoutParams lp;

					lp = view.getLayoutParams();
					lp.height = height;

					view.setLayoutParams(lp);
					// The calendar choice is asked once, after the first layout. The flag is kept
					// in saved state so recreating the activity does not ask again.
					if (!mShowCalendars) {
						selectCalendar();
						mShowCalendars = true;
					}
				}
				
				public void onFinishDrawing() {}
			};

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.nextMonthBtn:
			case R.id.prevMonthBtn:
				{
					changeCalendar(view.getId());
				}
				// The month and repeat buttons fall through to the DayCell check below, which is
				// false for them.
				break;

			case R.id.repeatBtn: {
					startRepeatHolidayActivity();
				}
				break;

			case R.id.BackBtn:  // 閉じるボタンを押した場合
				{
					// 自分を消す
					finish();
				}
				return;

			}
			
			// ここからカレンダーがタップされたときの処理
			if (view instanceof DayCell)
			{
				 boolean isReload = false;
				 
				 DayCell c = (DayCell) view;
				 
				 List<ScheduleObject> s = scheduleObjectOfHolidayAtDate(c.getYear(), c.getMonth(), c.getDay());
				 
				 // 祝日イベントがすでに存在している
				 if ( s != null && s.size() > 0) 
				 {
					 // 削除する
					 isReload = removeHolidayEvent(c.getYear(), c.getMonth(), c.getDay());
					 // Removing a holiday clears the remembered day, so the repeat screen gets no
					 // start day.
					 mLastTapDay[0] = 0; //クリア
					 mLastTapDay[1] = 0; //クリア
					 mLastTapDay[2] = 0; //クリア		
					 // Kept so that cancelling the recurring-delete dialog can redraw this cell.
					 mSelectDayCell = c;
				 
				 } else { 
					// 祝日を追加する
					isReload = saveHolidayEvent(c.getYear(), c.getMonth(), c.getDay());
					mLastTapDay[0] = isReload ? c.getYear() : 0;
					mLastTapDay[1] = isReload ? c.getMonth() : 0;
					mLastTapDay[2] = isReload ? c.getDay() : 0;
				 }
				 
				 // 再読み込みしてよい場合
				 if ( isReload ) {
					 // CalenderViewの該当するViewを変更する
					 updateDayCell(c);
				 }
			}
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(dSaveInstance_SaveCalendarId, mSaveCalendarId);
		outState.putBoolean(dSaveInstance_ShowCalendars, mShowCalendars);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mSaveCalendarId = savedInstanceState.getInt(dSaveInstance_SaveCalendarId);
		mShowCalendars = savedInstanceState.getBoolean(dSaveInstance_ShowCalendars);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.holiday_activity);

		Button repeatBtn = (Button) findViewById(R.id.repeatBtn);
		if (repeatBtn != null) {
			repeatBtn.setOnClickListener(mClickListener);
		}

		ImageButton prevMonthBtn = (ImageButton) findViewById(R.id.prevMonthBtn);
		if (prevMonthBtn != null) {
			prevMonthBtn.setOnClickListener(mClickListener);
		}

		ImageButton nextMonthBtn = (ImageButton) findViewById(R.id.nextMonthBtn);
		if (nextMonthBtn != null) {
			nextMonthBtn.setOnClickListener(mClickListener);
		}

		CalendarView calendarView = (CalendarView) findViewById(R.id.calendarView);
		if (calendarView != null) {
			calendarView.setOnCalendarListener(mCalendarListener);
		}

		Calendar today = GregorianCalendar.getInstance();
		
		int[] dateint = DateUtility.convertIntArrayFromDate(today);

		mYear = dateint[0];
		mMonth = dateint[1];
		
		reloadTitle();
		reloadEvent();

		View closeBtn = findViewById(R.id.BackBtn);
		if (closeBtn != null) {
			closeBtn.setOnClickListener(mClickListener);
		}
	}

	@Override
	public void onResume() {

		super.onResume();

		if (PassionApplication.isReloadFlg()) {
			reloadEvent();
			NotificationCenter.defaultCenter().postNotification(
					"ReloadScheduleNotification", null);
			PassionApplication.setReloadFlg(false);
		}
	}

	@Override
	public void onDestroy() {

		ViewGroup background = (ViewGroup) findViewById(R.id.background);
		if (background != null) {
			Drawable oldBackground = background.getBackground();
			if (oldBackground != null) {
				oldBackground.setCallback(null);
			}
			background.setBackgroundDrawable(null);
		}

		if (mCalendars != null)
		{
			for (CalendarManager.GoogleCalendarInfo calendar : mCalendars)
			{
				if (calendar != null)
				calendar.releaseData();
			}
			
			mCalendars = null;
		}
		
		if (mHolidayEvents != null)
		{
			mHolidayEvents.clear();
			mHolidayEvents = null;
		}
		
		mLastTapDay = null;
		
		if(mDeleteEvents != null)  {
			for (ScheduleObject event : mDeleteEvents)
				event.releaseData();
			
			mDeleteEvents.clear();
			mDeleteEvents = null;
		}
		
		if (mSelectDayCell != null) {
			mSelectDayCell.releaseData();
			mSelectDayCell = null;
		}
		
		mCalendarListener = null;
		mClickListener = null;
	
		super.onDestroy();
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog d = super.onCreateDialog(id);
		
		DialogInterface.OnKeyListener onKeyListener
			= new DialogInterface.OnKeyListener() {

				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						// Consumes only the key-up of the search key; every other key passes
						// through.
						return event.getAction() == KeyEvent.ACTION_UP;
					} else {
						return false;
					}
				}
			};
		if (id == kDialog_SelectCalendar) {
			String[] names;		

			if (mCalendars == null) {
				mCalendars = CalendarManager.getMyCalendars(this);
			}
			// With no calendars the list is empty, and only cancelling leaves the dialog.
			names = new String[mCalendars.length];
			for (int i = 0; i < mCalendars.length; i++) {
				names[i] = mCalendars[i].name;
			}

			DialogInterface.OnClickListener onListListener
				= new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						mSaveCalendarId = mCalendars[which].id;
					}
				};
			DialogInterface.OnCancelListener onCancelListener
				= new DialogInterface.OnCancelListener() {

					// Without a chosen calendar there is nowhere to save, so the screen closes.
					public void onCancel(DialogInterface dialog) {
						setResult(RESULT_CANCELED);
						finish();
					}
				};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getText(R.string.DIALOG_MESSAGE_EDIT_SCHEDULE_SELECT_CALENDAR));
			builder.setItems(names, onListListener);
			builder.setOnCancelListener(onCancelListener);
			builder.setOnKeyListener(onKeyListener);

			d = builder.create();
		
		} else if (id == kDialog_HolidaySaveError) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.IDS_LBL_HOLIDAY_ADD_HOLIDAY_ERROR);
			builder.setPositiveButton(R.string.IDS_BTN_OK, null);
			d = builder.create();
	
		} else if (id == kDialog_ConfirmDeleteRecur) {
			// A dialog restored after recreation has no events to act on, so it is not shown again.
			if (mDeleteEvents == null) {
				return null;
			}
			final String[] tempStr = this.getResources().getStringArray(
					R.array.IDS_MSG_DELETE_HOLIDAY_RECUR);

			// By the mapping in onClick below, tempStr[0] means from this day, [1] only this day
			// and [2] all. All is always offered. Only this day is offered just for synced events;
			// from this day only when not on the series start.
			String[] items = null;

			// 同期イベントであり先頭の場合
			if (mHasSyncId && mIsStartDay) {
				String[] tempS = { tempStr[2], tempStr[1] };
				items = tempS;

			}
			// 同期イベントであり先頭以外
			else if (mHasSyncId && !mIsStartDay) {
				items = tempStr;
			}
			// ローカルイベントで先頭である
			else if (!mHasSyncId && mIsStartDay) {
				String[] tempS = { tempStr[2] };
				items = tempS;
			}
			// ローカルであり先頭以外
			else if (!mHasSyncId && !mIsStartDay) {

				String[] tempS = { tempStr[2], tempStr[0] };
				items = tempS;
			}

			final String[] itemStrings = items;

			DialogInterface.OnClickListener onClickListener = 
					new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

					// 削除の範囲を取得する
					int kind = kEditType_All;
					// The choice is matched by text, so the three strings must differ; an
					// unmatched choice stays All.
					if (itemStrings[which].equals(tempStr[0])) {
						kind = kEditType_FromDay;
					} else if (itemStrings[which].equals(tempStr[1])) {
						kind = kEditType_OnlyDay;
					}
					else if (itemStrings[which].equals(tempStr[2])) {

						kind = kEditType_All;
					}

					// 削除する
					removeRecurrenceHolidayEvent(kind);
					// Removed rather than dismissed, so the next showDialog rebuilds the items
					// from the current flags instead of reusing the cached dialog.
					removeDialog(kDialog_ConfirmDeleteRecur);
				}
			};
			DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {

					updateDayCell(mSelectDayCell);
					removeDialog(kDialog_ConfirmDeleteRecur);
				}
			};

			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(this.getText(R.string.IDS_TITLE_DELETEHOLIDAY_RECUR_DIALOG));
			builder.setItems(items, onClickListener);
			builder.setOnCancelListener(onCancelListener);
			d = builder.create();
	
		}

		return d;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == dRepeatHolidayActivityRequestCode) {
			
			if (resultCode == RESULT_OK) {
				
				int[] dateTime = new int[3];
				ScheduleObject backSchedule = (ScheduleObject) intent.getExtras().getSerializable(dIntent_HolidayEvent);
				GregorianCalendar dtStart = backSchedule.dtStart;

				// Reload first so the map holds the new series before the non-recurring holiday on
				// its start day is removed.
				reloadEvent();

				dateTime[0] = dtStart.get(Calendar.YEAR);
				// Calendar months are 0-based; the map keys use 1-based months.
				dateTime[1] = dtStart.get(Calendar.MONTH) + 1;
				dateTime[2] = dtStart.get(Calendar.DATE);

				// 無駄なイベントを削除する
				List<ScheduleObject> s = scheduleObjectOfHolidayAtDate(dateTime[0], dateTime[1], dateTime[2]);
				// 存在している
				if ( s != null && s.size() > 0 ) {
					// その日を削除する
					removeSingleHolidayEvent(dateTime[0], dateTime[1], dateTime[2]);
				}

				reloadHoliday();

				NotificationCenter.defaultCenter().postNotification(
						"ReloadScheduleNotification", null);
			}
		}
	}
	
    //!< 祝日イベントの辞書に器だけ追加する
	private void setHoliday(int year, int month, int day, long eventId, boolean save, boolean deleteRecurrence) {
		
		ScheduleObject exist = null;
		
		String key = String.format("%d%02d%02d", year, month, day);
		
		List<ScheduleObject> s = mHolidayEvents.get(key);
		
		if (s == null) { // 存在していないので新たに作成
			s = new ArrayList<ScheduleObject>();
			mHolidayEvents.put(key, s);
		}
		
		// 末尾から繰り返しでない祝日イベントを探す
		for (int i = (s.size() - 1); i >= 0; i--) {
			ScheduleObject event = s.get(i);
			if ( event.recurrenceRule == null ) {
				exist = event;
				break;
			}

			if (deleteRecurrence) { // 繰り返しイベントを消す
				s.remove(event);
			}
		}
		
		// At most one non-recurring entry is added or removed, so saving twice does not add a
		// duplicate. A new entry carries only eventId.
		if (exist != null && !save) {
			s.remove(exist);
		} else if (exist == null && save) {
			ScheduleObject event = new ScheduleObject();
			
			event.eventId = eventId;
			s.add(event);
		}
	}
	
	// 祝日 CalendarEventObject 配列を取得する
	private List<ScheduleObject> scheduleObjectOfHolidayAtDate(int year, int month, int day)
	{
		// Key is the year, then month and day zero-padded to two digits; month 3, day 5 end the
		// key in "0305". Returns null for days outside the loaded month.
		String key = String.format("%d%02d%02d", year, month, day);
		return mHolidayEvents.get(key);
	}
	
	//! 祝日の辞書を作成する
	private void reloadEvent() {
		int length = DateUtility.dayLength(mYear, mMonth);
		List<ScheduleObject> events;
		Calendar start;
		Calendar end;
		
		// Covers the shown month from 00:00 on day 1 to 23:59 on its last day. mMonth is 1-based,
		// GregorianCalendar's month 0-based.
		start = new GregorianCalendar(mYear, mMonth - 1, 1, 0, 0);
		end = new GregorianCalendar(mYear, mMonth - 1, length, 23, 59);
		events = CalendarManager.eventFetch(getApplicationContext(),
				start.getTimeInMillis(), end.getTimeInMillis());

		mHolidayEvents = new HashMap<String, List<ScheduleObject>>();

		for (int i = 1; i <= length; i++) {
			
			// Every day of the month gets a list, even an empty one.
			String key = String.format("%d%02d%02d", mYear, mMonth, i);
			
			List<ScheduleObject> se = new ArrayList<ScheduleObject>();
			mHolidayEvents.put(key, se);
			
			// 対象の祝日イベントから、
			// １日ごとのイベントリストを取得する
			for (int m = events.size() - 1; m >= 0; m--) {
				ScheduleObject event = events.get(m);
				if (CalendarManager.isMatchEvent(event, mYear, mMonth, i)) {
					if (CalendarManager.isMatchHolidayEvent(event)) {
						
						// 一番前に追加される
						se.add(0, event);
						// A matched holiday is taken out, so an event that matches several days is
						// listed only under the first. Non-holiday events stay for later days.
						events.remove(m);
					}
				}
			}
		}
		
		start.clear();
		end.clear();
	}
	
	//! 該当するセルを再描画する
	private void updateDayCell(DayCell c) {
		// 祝日リストの更新
		List<ScheduleObject> s = scheduleObjectOfHolidayAtDate(c.getYear(), c.getMonth(), c.getDay());
		
		if ( s != null && s.size() > 0 ) {
			c.setIsHoliday(true);
		} else {
			c.setIsHoliday(false);
		}
	}
	
    //!< 祝日イベントを削除する
	private boolean removeHolidayEvent(int year, int month, int day) {
		boolean changed = false;
		
		// Expects the day to be in the map; callers check this first.
		List<ScheduleObject> s = scheduleObjectOfHolidayAtDate(year, month, day);
		
		mDeleteEvents = new ArrayList<ScheduleObject>();
		
		mHasSyncId = true;
		
		mIsStartDay = false;
		
		// Non-recurring events are deleted at once. Recurring ones wait for the user's choice in
		// the confirm dialog.
		for (int i = 0; i < s.size(); i++) {
			ScheduleObject event = s.get(i);
			if ( event.recurrenceRule != null ) {
				// 削除リストに追加する
				mDeleteEvents.add(event);
				
				if ( event.syncId == null ) mHasSyncId = false;
				
				if ( event.dtStart.compareTo(event.begin) == 0 ) mIsStartDay = true;
				
			} else {
				changed |= CalendarManager.removeEvent(getApplicationContext(), event, true);
			}
		}
		
		// イベントが削除された場合は
		if ( changed ) {
			
			NotificationCenter.defaultCenter().postNotification("ReloadScheduleNotification", null);
		}
		
		if ( mDeleteEvents.size() > 0 ) {
			// 削除確認ダイアログを表示する
			showDialog(kDialog_ConfirmDeleteRecur);
		} else if ( changed ) {
			// 繰り返しの祝日イベントが存在しない
			setHoliday(year, month, day, 0L, false, false);
		}
		
		// Reports whether any non-recurring event was removed; false leaves the cell
		// unchanged until the dialog is handled.
		return changed;
	}
	
    //!< 祝日イベントを削除する
	private void removeSingleHolidayEvent(int year, int month, int day) {
		List<ScheduleObject> s = scheduleObjectOfHolidayAtDate(year, month, day);
		
		// Only non-recurring events go, and an entry leaves the list only when the provider
		// removal succeeds.
		for (int i = s.size() - 1; i >= 0; i--) {
			ScheduleObject event = s.get(i);
			if ( event.recurrenceRule == null ) {
				if (CalendarManager.removeEvent(getApplicationContext(), event, true)) {
					s.remove(i);
				}
			}
		}
	}
	
	//! 祝日を保存する
	private boolean saveHolidayEvent(int year, int month, int day) {
		boolean changed = true;
		
		int TimeZone = DateUtility.timeDifferenceFromGMT();
		ScheduleObject event = CalendarManager.scheduleObjectForHoliday();

		event.calendarId = mSaveCalendarId;

		// Start and end both fall on that day at the hour given by the GMT offset.
		event.dtStart = new GregorianCalendar(year, month - 1, day, TimeZone, 0, 0);
		event.dtEnd = new GregorianCalendar(year, month - 1, day, TimeZone, 0, 0);

		// Duration is set only for platform versions below 4.0.
		if (!CalendarManager.isOS4orMore()) {
			event.duration = CalendarManager.createDuration(event.allDay, event.dtStart, event.dtEnd);
		}
		
		long id = CalendarManager.saveEvent(getApplicationContext(), event);
		// saveに失敗
		if (id<=0L)
		{
			changed = false;
			showDialog(kDialog_HolidaySaveError);
		} else {
			// 祝日イベントを追加する
			setHoliday(year, month, day, id, true, false);
			// 再読み込みを通知する
			NotificationCenter.defaultCenter().postNotification("ReloadScheduleNotification", null);
		}
		
		return changed;
	}
	
	private void removeRecurrenceHolidayEvent(int kind) {
		for (int i = 0; i < mDeleteEvents.size(); i++) {
			ScheduleObject s = mDeleteEvents.get(i);
			
			// 繰り返しイベントをすべて削除
			if ( kind == kEditType_All ) {
				CalendarManager.removeEvent(getApplicationContext(), s, true);
				
			} else if ( kind == kEditType_OnlyDay ) {
				CalendarManager.exceptOnlyDayEvent(getApplicationContext(), s, s, true);
				
			} else if ( kind == kEditType_FromDay ) {
				removeEventOfSubsequent(s);
				
			}
		}
		
		reloadHoliday();
		
		NotificationCenter.defaultCenter().postNotification("ReloadScheduleNotification", null);
	}
	
	private boolean removeEventOfSubsequent(ScheduleObject localEvent) {
		long time;

		// UNTIL is set one second before this occurrence begins, so the series ends before the
		// tapped day. A begin of 10:00:00 gives 09:59:59.
		time = localEvent.begin.getTimeInMillis() - 1000L;

		Calendar calUntil = GregorianCalendar.getInstance();
		calUntil.setTimeInMillis(time);

		localEvent.recurrenceRule.setUntil(calUntil);

		return CalendarManager.removeEvent(getApplicationContext(), localEvent, false);
	}
	
	//! カレンダーを前後する
	private void changeCalendar(int moveId) { 
		
		if ( moveId == R.id.nextMonthBtn )
		{
			mMonth++;
			// mMonth stays within 1..12; going past December moves to January of the next year,
			// and back from January to December of the previous one.
			if ( 12 < mMonth) {
				mMonth = 1;
				mYear++;
			}
		}
		else if ( moveId == R.id.prevMonthBtn )
		{
			mMonth--;
			if ( mMonth < 1) {
				mMonth = 12;
				mYear--;
			}
		}
		
		// カレンダーの年月を設定する
		reloadTitle();
		
		// 祝日辞書を更新する 
		reloadHoliday();
	}
	
	private void reloadHoliday() {
		// 祝日を再取得する
		reloadEvent();
		
		// カレンダーを再描画
		CalendarView c = (CalendarView) findViewById(R.id.calendarView);

		// Unlike onCreate, these views are assumed to exist here.
		c.reloadData();
		
		// ボタンの無効化
		ImageButton prevBtn = (ImageButton) findViewById(R.id.prevMonthBtn);
		ImageButton nextBtn = (ImageButton) findViewById(R.id.nextMonthBtn);
		
		// Month paging stops at January of the minimum year and at December of the maximum year.
		prevBtn.setEnabled( !((mYear == DateUtility.getMinYear()) && (mMonth == 1)) );
		nextBtn.setEnabled( !((mYear == DateUtility.getMaxYear(getApplicationContext())) && (mMonth == 12)) );
	}
	
	//! 年、月表示を正しく設定する
	private void reloadTitle() {

		TextView year;
		TextView month;
		TextView monthStr;
		Resources r = getResources();
		String[] monthArray = r.getStringArray(R.array.IDS_MSG_MONTH_EN_LONG);
		
		year = (TextView) findViewById(R.id.yearText);
		if (year != null) {
			year.setText(String.valueOf(mYear));
		}

		month = (TextView) findViewById(R.id.monthText);
		if (month != null) {
			month.setText(String.valueOf(mMonth));
		}
		
		monthStr = (TextView) findViewById(R.id.monthEnText);
		if(monthStr != null) {
			// Indexed by the 1-based month, so the array needs twelve entries.
			monthStr.setText(monthArray[mMonth - 1]);
		}	
	}

	private void startRepeatHolidayActivity() {

		Intent intent;
		intent = new Intent(this, RepeatHolidayActivity.class);

		intent.putExtra("Intent_CalendarId", mSaveCalendarId);

		// A start day is passed only when the last tap added a holiday.
		if ( mLastTapDay[0] != 0 && mLastTapDay[1] != 0 && mLastTapDay[2] != 0 ) {
			intent.putExtra("Intent_StartDay", mLastTapDay);
		}
		
		startActivityForResult(intent, dRepeatHolidayActivityRequestCode);
	}

	private void selectCalendar() {
		mCalendars = CalendarManager.getMyCalendars(this);
		// With exactly one calendar it is chosen without asking.
		if (mCalendars.length == 1) {
			mSaveCalendarId = mCalendars[0].id;
		} else {
			showDialog(kDialog_SelectCalendar);
		}
	}
}
