/*
 * Lets the user set up a repeating holiday by choosing how it repeats (weekly, monthly or yearly),
 * the interval, the weekdays for weekly repeats, a start date, and either an end date or a number
 * of occurrences, and then saves it as a calendar event. Each button opens a managed dialog built
 * in onCreateDialog, and each dialog writes into the shared fields. The type, interval and weekday
 * choices are also written to PreferenceManager, and the matching update methods then refresh the
 * button labels. Which of mEndDate or mCount limits the rule depends on whether mEndDate is null.
 * Done turns the fields into a ScheduleObject with a RecurrenceRule, saves it, and returns it to
 * the caller.
 */
package jp.co.welmedex.Scheduler;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import jp.co.cytedex.takarazuka2013.calendar.CalendarManager;
import jp.co.cytedex.takarazuka2013.calendar.RecurrenceRule;
import jp.co.cytedex.takarazuka2013.customui.NumberPicker;
import jp.co.cytedex.takarazuka2013.utility.DateUtility;
import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;

public class RepeatHolidayActivity extends BaseFragmentActivity {

	/**
	 * Index i stands for the weekday that DateUtility.weekDay reports as i+1, which
	 * createRecurrenceRule maps to Calendar.SUNDAY through Calendar.SATURDAY. The code keeps at
	 * least one entry true.
	 */
	private boolean[] mWeekdays = new boolean[7];
	/**
	 * Each date array holds year, month (1 to 12) and day.
	 */
	private int[] mStartDate;
	/**
	 * A null value means the rule is limited by mCount instead of by an end date. The count button
	 * sets it to null, and the end button sets it again.
	 */
	private int[] mEndDate = new int[3];
	/**
	 * Refers to the same array as mStartDate or mEndDate, so the date dialog's Set button writes
	 * straight into whichever date is being edited.
	 */
	private int[] mSelectDate;
	/**
	 * mMaxDate and mMinDate are the inclusive bounds that enable the date dialog's Set button.
	 * They are refilled each time that dialog is built.
	 */
	private int[] mMaxDate = new int[3];
	private int[] mMinDate = new int[3];
	/**
	 * mRepeat is one of the kRepeat_ values. mInterval is a zero-based list index, so 0 means
	 * every 1 period. mCount is used only while mEndDate is null.
	 */
	private int mRepeat, mInterval, mCount, mCalendarId;
	private NumberPicker mPicker;
	/**
	 * Kept so the picker's change listener can enable or disable this dialog's positive button.
	 */
	private AlertDialog mDatePickerDialog;

	/**
	 * Intent extra keys. The start day is read as an int array in the same year, month, day form
	 * as mStartDate.
	 */
	public static final String dIntent_StartDay = "Intent_StartDay";
	public static final String dIntent_CalendarId = "Intent_CalendarId";

	/**
	 * These values double as the row indexes of the repeat dialog's list.
	 */
	private static final int kRepeat_Weekly = 0;
	private static final int kRepeat_Monthly = 1;
	private static final int kRepeat_Yearly = 2;

	/**
	 * IDs passed to showDialog and switched on in onCreateDialog.
	 */
	private static final int kDialogType_Repeat = 1;
	private static final int kDialogType_Interval = 2;
	private static final int kDialogType_Weekdays = 3;
	private static final int kDialogType_Date = 4;
	private static final int kDialogType_Count = 5;
	private static final int kDialogType_SaveError = 6;

	/**
	 * dIntervalMax is the number of interval rows (1 to 30). dCountMax is the upper bound of the
	 * count picker.
	 */
	private static final int dIntervalMax = 30;
	private static final int dCountMax = 999;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repeat_holiday_activity);

		Intent intent = getIntent();
		// -1 is kept when the caller passes no calendar id.
		mCalendarId = intent.getIntExtra(dIntent_CalendarId, -1);

		// With no start day in the intent, today's year, month and day are copied into a new
		// three-element array.
		mStartDate = intent.getIntArrayExtra(dIntent_StartDay);
		if (mStartDate == null) {
			Calendar today = GregorianCalendar.getInstance();
			int[] date = DateUtility.convertIntArrayFromDate(today);
			mStartDate = new int[3];
			mStartDate[0] = date[0];
			mStartDate[1] = date[1];
			mStartDate[2] = date[2];
		}

		// The default limit is an end date of December 31 of next year, so mCount stays 0 until
		// the count button is pressed.
		initEndDate();

		// If the stored weekdays are all false, the start date's weekday is switched on. That
		// check happens only at the last index, after no earlier break.
		mWeekdays = PreferenceManager.sharedManager().getWeekdays();
		for (int i = 0; i < mWeekdays.length; i++) {
			if (mWeekdays[i] == true) {
				break;
			}
			if (i == mWeekdays.length-1) {
				int wd = DateUtility.weekDay(mStartDate[0], mStartDate[1], mStartDate[2]);
				mWeekdays[wd-1] = true;
			}
		}
		// The stored repeat type and interval must match the kRepeat_ values and the zero-based
		// interval index, because both are used directly as list selections.
		mRepeat = PreferenceManager.sharedManager().getRepeatType();
		mInterval = PreferenceManager.sharedManager().getRepeatInterval();

		Button done = (Button)findViewById(R.id.doneBtn);
		done.setOnClickListener(mClickListener);
		Button repeat = (Button)findViewById(R.id.repeatBtn);
		repeat.setOnClickListener(mClickListener);
		Button interval = (Button)findViewById(R.id.intervalBtn);
		interval.setOnClickListener(mClickListener);
		Button weekDays = (Button)findViewById(R.id.weekDaysBtn);
		weekDays.setOnClickListener(mClickListener);
		Button startDay = (Button)findViewById(R.id.startBtn);
		startDay.setOnClickListener(mClickListener);
		Button endDay = (Button)findViewById(R.id.endBtn);
		endDay.setOnClickListener(mClickListener);
		Button count = (Button)findViewById(R.id.countBtn);
		count.setOnClickListener(mClickListener);

		// Labels are filled only after the fields and listeners are set, because each update
		// method reads the fields.
		reloadViews();
		updateStartDate();
		updateEndDate();
		updateCount();
	}

	@Override
	public void onDestroy() {
		// Drops the background drawable's callback and the references held in fields before the
		// activity is torn down.
		ViewGroup v = (ViewGroup)findViewById(R.id.scrollView);
		if (v != null) {
			Drawable d = v.getBackground();
			if (d != null) {
				d.setCallback(null);
			}
			v.setBackgroundDrawable(null);
		}

		mWeekdays = null;
		mStartDate = null;
		mEndDate = null;
		mSelectDate = null;
		mMaxDate = null;
		mMinDate = null;

		mPicker = null;
		mDatePickerDialog = null;

		mClickListener = null;

		super.onDestroy();
	}

	/**
	 * Routes every button on the screen. Done saves the event, and each of the others opens its
	 * dialog after any mode switch between end date and count.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final int id = v.getId();
			switch (id) {
			case R.id.doneBtn:
				// saveEvent returning a value above 0 is taken as success. The saved object is
				// then returned under "Intent_HolidayEvent" and the activity finishes. Otherwise
				// the error dialog is shown and the screen stays open.
				CalendarManager.ScheduleObject rspObj = getHolidaySchedule();
				if(0 < CalendarManager.saveEvent(getApplicationContext(), rspObj)){
					Intent intent = new Intent();
					intent.putExtra("Intent_HolidayEvent", rspObj);
					RepeatHolidayActivity.this.setResult(Activity.RESULT_OK, intent);
					RepeatHolidayActivity.this.finish();
				}else{
					RepeatHolidayActivity.this.showDialog(kDialogType_SaveError);
				}
				break;
			case R.id.repeatBtn:
				showDialog(kDialogType_Repeat);
				break;
			case R.id.intervalBtn:
				showDialog(kDialogType_Interval);
				break;
			case R.id.weekDaysBtn:
				showDialog(kDialogType_Weekdays);
				break;
			case R.id.startBtn:
				// mSelectDate is aliased, not copied, so the date dialog can tell from identity
				// which date it is editing.
				mSelectDate = mStartDate;
				showDialog(kDialogType_Date);
				break;
			case R.id.endBtn:
				// Leaving count mode resets mCount to 0 and restores the default end date before
				// the picker opens on it.
				if (mEndDate == null) { /* 現在無期限だったら期日をセット */
					initEndDate();
					mCount = 0;
				}
				mSelectDate = mEndDate;
				showDialog(kDialogType_Date);
				break;
			case R.id.countBtn:
				// Entering count mode clears the end date and starts the count at 1, the picker's
				// lower bound. The case then falls through to default, which only breaks.
				if (mEndDate != null) {
					mEndDate = null;
					mCount = 1;
				}
				showDialog(kDialogType_Count);
			default:
				break;
			}
		}
	};

	/**
	 * Builds each dialog from the current field values. Every positive, cancel or negative handler
	 * calls removeDialog, so the next showDialog rebuilds the dialog with fresh values instead of
	 * reusing the cached one.
	 */
	@Override
	public Dialog onCreateDialog(int id)
	{
		Dialog dialog = super.onCreateDialog(id);

		// Consumes the search key's release so it has no effect while these dialogs are shown.
		OnKeyListener keyListener = new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getAction() == KeyEvent.ACTION_UP) {
					return true;
				}
				return false;
			}
		};

		switch (id) {
		case kDialogType_Repeat:
		{
			// A row tap only records the index. Nothing is saved or relabelled until OK is
			// pressed, and the dialog cannot be cancelled.
			OnClickListener clickListener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mRepeat = which;
				}
			};
			OnClickListener positiveListener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					PreferenceManager.sharedManager().setRepeatType(mRepeat);
					reloadViews();
					// reloadViews runs because switching to monthly or yearly hides the weekday
					// row.
					RepeatHolidayActivity.this.removeDialog(kDialogType_Repeat);
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.IDS_LBL_REPEAT_HOLIDAY_REPEAT);
			builder.setSingleChoiceItems(R.array.IDS_LBL_REPEAT_HOLIDAY_REPEAT_TITLES_2, /*selectedIndex*/mRepeat, clickListener);
			builder.setPositiveButton(R.string.IDS_BTN_OK, positiveListener);
			builder.setCancelable(false);
			builder.setOnKeyListener(keyListener);
			dialog = builder.create();
		}
		break;
		case kDialogType_Interval:
		{
			OnClickListener clickListener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The row index is stored as is, so picking "3" stores 2. createRecurrenceRule
					// adds 1 back, and updateRepeat shows "3週間ごと" when weekly.
					mInterval = which;
				}
			};
			OnClickListener positiveListener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					PreferenceManager.sharedManager().setRepeatInterval(mInterval);
					updateRepeat();
					updateInterval();
					RepeatHolidayActivity.this.removeDialog(kDialogType_Interval);
				}
			};

			// Builds rows "1" to "30" so that row index i reads as i+1.
			String[] items = new String[dIntervalMax];
			for (int i = 0; i < dIntervalMax; i++) {
				items[i] = "" + (i+1);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.IDS_LBL_REPEAT_HOLIDAY_INTERVAL);
			builder.setSingleChoiceItems(items, /*selectedIndex*/mInterval, clickListener);
			builder.setPositiveButton(R.string.IDS_BTN_OK, positiveListener);
			builder.setCancelable(false);
			builder.setOnKeyListener(keyListener);
			dialog = builder.create();
		}
		break;
		case kDialogType_Weekdays:
		{
			// Each tap is written into mWeekdays at once. OK is disabled whenever no day is
			// checked, which keeps at least one weekday selected.
			OnMultiChoiceClickListener clickListener = new OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					mWeekdays[which] = isChecked;

					// Disables first, then re-enables on the first checked day found.
					Button button = ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE);
					button.setEnabled(false);
					for (int i = 0; i < mWeekdays.length; i++) {
						if (mWeekdays[i] == true) {
							button.setEnabled(true);
							break;
						}
					}
				}
			};
			OnClickListener positiveListener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					PreferenceManager.sharedManager().setWeekdays(mWeekdays);
					// The start date is moved to a chosen weekday first, so the start and end
					// labels refreshed after it show the shifted dates.
					applyWeekToSDate();
					updateWeekdays();
					updateStartDate();
					updateEndDate();
					RepeatHolidayActivity.this.removeDialog(kDialogType_Weekdays);
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.IDS_LBL_REPEAT_HOLIDAY_WEEKDAYS);
			builder.setMultiChoiceItems(R.array.IDS_LBL_REPEAT_HOLIDAY_WEEKDAYS_TITLES, mWeekdays, clickListener);
			builder.setPositiveButton(R.string.IDS_BTN_OK, positiveListener);
			builder.setCancelable(false);
			builder.setOnKeyListener(keyListener);
			dialog = builder.create();
		}
		break;
		case kDialogType_Date:
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			/* mSelectDate/mMaxDate/mMinDate by index */
			/* 0 - Year, 1 - Month, 2 - Day */
			if (mSelectDate == null) {
				// With no date chosen beforehand, the dialog edits the start date.
				mSelectDate = mStartDate;
			}
			// int[] equals is identity, so this and the later branch match only when mSelectDate
			// is the same array object as mStartDate or mEndDate.
			if (mSelectDate.equals(mStartDate)) {
				builder.setTitle(R.string.IDS_LBL_REPEAT_HOLIDAY_START);
				// The start date may reach the end date when one is set. In count mode it may
				// reach December 31 of next year. The lowest allowed year comes from
				// DateUtility.getMinYear.
				if (mEndDate != null) {
					mMaxDate[0] = mEndDate[0]; /* 現在期日が設定されていたら最大はそこまで */
					mMaxDate[1] = mEndDate[1];
					mMaxDate[2] = mEndDate[2];
				} else {
					Calendar today = GregorianCalendar.getInstance();
					int[] date = DateUtility.convertIntArrayFromDate(today);
					mMaxDate[0] = date[0] + 1;  /* 最大は取り合えず現在以降の来年まで */
					mMaxDate[1] = 12;
					mMaxDate[2] = 31;
				}
				mMinDate[0] = DateUtility.getMinYear();
				mMinDate[1] = 1;
				mMinDate[2] = 1;
			} else if (mSelectDate.equals(mEndDate)) {
				builder.setTitle(R.string.IDS_LBL_REPEAT_HOLIDAY_END);
				Calendar today = GregorianCalendar.getInstance();
				int[] date = DateUtility.convertIntArrayFromDate(today);
				mMaxDate[0] = date[0] + 1;  /* 最大は取り合えず現在以降の来年まで */
				mMaxDate[1] = 12;
				mMaxDate[2] = 31;
				mMinDate[0] = mStartDate[0];  /* 最小は開始日以降 */
				mMinDate[1] = mStartDate[1];
				mMinDate[2] = mStartDate[2];
			}

			// Cancelling also discards the dialog so that its bounds are recalculated next time.
			OnCancelListener cancelListener = new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface openDialog) {
					RepeatHolidayActivity.this.removeDialog(kDialogType_Date);
				}
			};

			// DatePicker months are zero-based, hence the -1 here and the +1 when reading the
			// picker back.
			DatePicker picker = new DatePicker(getApplicationContext());
			picker.init(
					mSelectDate[0],
					(mSelectDate[1]-1),
					mSelectDate[2],
					new DatePicker.OnDateChangedListener() {
						@Override
						public void onDateChanged(DatePicker view, int year, int month, int day) {
							/* 1969年の表示をなくすため下限を1970年にする */
							if (year == 1969) { /* Java時間の底 */
								year = 1970;
								view.updateDate(year, month, day);
							} else if (year < 1969) {
								year = DateUtility.getMaxYear(getApplicationContext());
								view.updateDate(year, month, day);
							}

							// All three calendars are set to midnight with zero milliseconds, so
							// the bounds check compares whole days only.
							GregorianCalendar select = (GregorianCalendar)GregorianCalendar.getInstance();
							select.set(year, month, day, 0, 0, 0);
							select.set(Calendar.MILLISECOND, 0);
							GregorianCalendar maxDate = (GregorianCalendar)GregorianCalendar.getInstance();
							maxDate.set(mMaxDate[0], mMaxDate[1]-1, mMaxDate[2], 0, 0, 0);
							maxDate.set(Calendar.MILLISECOND, 0);
							GregorianCalendar minDate = (GregorianCalendar)GregorianCalendar.getInstance();
							minDate.set(mMinDate[0], mMinDate[1]-1, mMinDate[2], 0, 0, 0);
							minDate.set(Calendar.MILLISECOND, 0);

							// The listener can fire before create() assigns mDatePickerDialog, so
							// the check is skipped until then.
							if (mDatePickerDialog != null) {
								Button positive = mDatePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE);
								if (select.getTimeInMillis() < minDate.getTimeInMillis() ||
										select.getTimeInMillis() > maxDate.getTimeInMillis()) {
									positive.setEnabled(false);
								} else {
									positive.setEnabled(true);
								}
							}
						}
					});
			picker.setCalendarViewShown(false);
			// The deprecated Date constructor counts years from 1900 and months from 0. These two
			// set the picker's hard range to 1970-01-01 through December 31 of
			// DateUtility.getMaxYear.
			Date mindate = new Date(70,0,1);
			Date maxdate = new Date(DateUtility.getMaxYear(getApplicationContext())-1900,11,31);
			picker.setMinDate(mindate.getTime());
			picker.setMaxDate(maxdate.getTime());
			builder.setView(picker); // pickerとBuilderを接続する

			builder.setOnCancelListener(cancelListener);
			builder.setOnKeyListener(keyListener);
			builder.setPositiveButton(getResources().getString(R.string.IDS_BTN_SET), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Writes through the alias into mStartDate or mEndDate. Only the matching
					// labels are refreshed, and the count label is refreshed with the end date.
					mSelectDate[0] = picker.getYear();
					mSelectDate[1] = picker.getMonth()+1;
					mSelectDate[2] = picker.getDayOfMonth();
					if (mSelectDate.equals(mStartDate)) {
						updateStartDate();
					} else if (mSelectDate.equals(mEndDate)) {
						updateEndDate();
						updateCount();
					}
					RepeatHolidayActivity.this.removeDialog(kDialogType_Date);
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.IDS_BTN_CANCEL_JA), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					RepeatHolidayActivity.this.removeDialog(kDialogType_Date);
				}
			});

			dialog = builder.create();
			// Stored after creation so the change listener can reach the Set button.
			mDatePickerDialog = (AlertDialog)dialog;
		}
		break;
		case kDialogType_Count:
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.IDS_LBL_REPEAT_HOLIDAY_COUNT);
			builder.setCancelable(false);
			builder.setOnKeyListener(keyListener);

			LayoutInflater factory = getLayoutInflater();
			View field = factory.inflate(R.layout.picker_dialog_view, null);

			mPicker = (NumberPicker)field.findViewById(R.id.numberPicker);
			mPicker.setMargin(1);
			mPicker.setRange(1, dCountMax);
			// In count mode, mCount is at least 1 here because the count button sets it before
			// opening this dialog.
			mPicker.setCurrent(mCount);

			OnClickListener positiveListener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// The chosen count is kept while mEndDate is null. The end label then shows
					// "—" and the count label shows the number.
					mCount = mPicker.getCurrent();

					updateEndDate();
					updateCount();

					RepeatHolidayActivity.this.removeDialog(kDialogType_Count);
				}
			};

			builder.setView(field);
			builder.setPositiveButton(R.string.IDS_BTN_OK, positiveListener);
			dialog = builder.create();
		}
		break;
		case kDialogType_SaveError:
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.IDS_MSG_REPEAT_HOLIDAY_SAVE_ERROR);
			// A null listener means OK only dismisses the message.
			builder.setPositiveButton(R.string.IDS_BTN_OK, null);
			dialog = builder.create();
		}
		break;
		}
		return dialog;
	}

	/**
	 * Back ends the screen with RESULT_CANCELED on key release, without saving and without asking.
	 */
	@Override
	public boolean dispatchKeyEvent (KeyEvent event){
		if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			/* キャンセルダイアログを表示させず、即終了 */
			setResult(RESULT_CANCELED);
			finish();
			// 戻るキーを操作すると現状の「繰り返し休日」設定状態に関わらずイベントを終了
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private void reloadViews() {
		TextView weekTitle = (TextView)findViewById(R.id.weekDaysTitle);
		Button weekDays = (Button)findViewById(R.id.weekDaysBtn);

		// The weekday row is shown only for weekly repeats. Any other mRepeat value leaves
		// visibility unchanged.
		switch (mRepeat) {
		case kRepeat_Weekly:
			weekTitle.setVisibility(View.VISIBLE);
			weekDays.setVisibility(View.VISIBLE);
			break;
		case kRepeat_Monthly:
		case kRepeat_Yearly:
			weekTitle.setVisibility(View.GONE);
			weekDays.setVisibility(View.GONE);
			break;
		}

		updateRepeat();
		updateInterval();
		updateWeekdays();
	}

	/**
	 * Sets the end date to December 31 of next year, which is also the usual upper bound in the
	 * date dialog.
	 */
	private void initEndDate() {
		mEndDate = new int[3];
		Calendar cal = GregorianCalendar.getInstance();
		mEndDate[0] = cal.get(Calendar.YEAR) + 1;
		mEndDate[1] = 12;
		mEndDate[2] = 31;
		cal.clear();
	}

	/**
	 * Moves the start date to the first chosen weekday on or after it, caps the result at December
	 * 31 of next year, and pulls the end date up to the start if the start now falls after it.
	 */
	private void applyWeekToSDate() {
		/* 開始日を繰り返しの曜日に合わせる */
		GregorianCalendar first = getFirstEventDate();
		mStartDate[0] = first.get(Calendar.YEAR);
		mStartDate[1] = first.get(Calendar.MONTH) + 1;
		mStartDate[2] = first.get(Calendar.DAY_OF_MONTH);

		// Example: if the shifted start lands in the year after next, it becomes December 31 of
		// next year.
		int[] date = DateUtility.convertIntArrayFromDate(GregorianCalendar.getInstance());
		if (mStartDate[0] > date[0] + 1) {
			mStartDate[0] = date[0] + 1;
			mStartDate[1] = 12;
			mStartDate[2] = 31;
		}
		GregorianCalendar s = (GregorianCalendar)GregorianCalendar.getInstance();
		s.set(mStartDate[0], mStartDate[1]-1, mStartDate[2], 0, 0, 0);
		s.set(Calendar.MILLISECOND, 0);

		// In count mode there is no end date to adjust.
		if (mEndDate != null) {
			GregorianCalendar e = (GregorianCalendar)GregorianCalendar.getInstance();
			e.set(mEndDate[0], mEndDate[1]-1, mEndDate[2], 0, 0, 0);
			e.set(Calendar.MILLISECOND, 0);

			if (s.getTimeInMillis() > e.getTimeInMillis()) {
				mEndDate[0] = mStartDate[0]; /* さらに期日を開始日に合わせる */
				mEndDate[1] = mStartDate[1];
				mEndDate[2] = mStartDate[2];
			}
		}
	}

	/**
	 * Builds the repeat button's text. An interval of 1 uses the title array entry for the type.
	 * Otherwise the interval is followed by a unit, so mInterval 1 with monthly gives "2か月ごと".
	 */
	private void updateRepeat() {
		Button repeat = (Button)findViewById(R.id.repeatBtn);

		Resources res = getResources();
		/* 0 - Weekly, 1 - Monthly, 2 - Yearly */
		String intervalText = null;
		String[] items = res.getStringArray(R.array.IDS_LBL_REPEAT_HOLIDAY_REPEAT_TITLES);
		switch (mRepeat) {
		case kRepeat_Weekly:
			// Interval 0 means every period, so the plain title is used.
			if (mInterval == 0) {
				intervalText = items[mRepeat];
			} else {
				intervalText = mInterval+1 + "週間ごと";
			}
			break;
		case kRepeat_Monthly:
			if (mInterval == 0) {
				intervalText = items[mRepeat];
			} else {
				intervalText = mInterval+1 + "か月ごと";
			}
			break;
		case kRepeat_Yearly:
			if (mInterval == 0) {
				intervalText = items[mRepeat];
			} else {
				intervalText = mInterval+1 + "年ごと";
			}
			break;
		}

		repeat.setText(intervalText);
	}

	/**
	 * Shows the one-based interval for any known repeat type. An unknown type leaves the text
	 * null.
	 */
	private void updateInterval() {
		Button interval = (Button)findViewById(R.id.intervalBtn);

		String intervalText = null;
		/* 0 - Weekly, 1 - Monthly, 2 - Yearly */
		switch (mRepeat) {
		case kRepeat_Weekly:
		case kRepeat_Monthly:
		case kRepeat_Yearly:
			intervalText = ""+(mInterval+1);
			break;
		}

		interval.setText(intervalText);
	}

	/**
	 * Joins the titles of the checked weekdays with single spaces, in index order.
	 */
	private void updateWeekdays() {
		Button weekDays = (Button)findViewById(R.id.weekDaysBtn);

		String weekdaysText = "";
		Resources res = getResources();
		String[] items = res.getStringArray(R.array.IDS_LBL_REPEAT_HOLIDAY_WEEKDAYS_TITLES);

		for (int i = 0; i < mWeekdays.length; i++) {
			if (mWeekdays[i] == true) {
				if (weekdaysText.length() > 0) {
					weekdaysText += " ";
					weekdaysText += items[i];
				} else {
					weekdaysText = items[i];
				}
			}
		}

		weekDays.setText(weekdaysText);
	}

	/**
	 * Formats the start date with the weekday title at weekDay-1. For example, year Y, month 3,
	 * day 5 reads as "Y年3月5日(" followed by that weekday's title and ")".
	 */
	private void updateStartDate() {
		Button sDate = (Button)findViewById(R.id.startBtn);

		int week = DateUtility.weekDay(mStartDate[0], mStartDate[1], mStartDate[2]);
		Resources res = getResources();
		String[] items = res.getStringArray(R.array.IDS_LBL_REPEAT_HOLIDAY_WEEKDAYS_TITLES);
		String label = String.format("%d年%d月%d日(%s)",
				mStartDate[0], mStartDate[1], mStartDate[2],
				items[week-1]);

		sDate.setText(label);
	}

	/**
	 * In count mode the label is "—". Otherwise it is the end date in the same form as the start
	 * label.
	 */
	private void updateEndDate() {
		Button eDate = (Button)findViewById(R.id.endBtn);

		String label = "—";
		if (mEndDate != null) {
			int week = DateUtility.weekDay(mEndDate[0], mEndDate[1], mEndDate[2]);
			Resources res = getResources();
			String[] items = res.getStringArray(R.array.IDS_LBL_REPEAT_HOLIDAY_WEEKDAYS_TITLES);
			label = String.format("%d年%d月%d日(%s)",
					mEndDate[0], mEndDate[1], mEndDate[2],
					items[week-1]);
		}

		eDate.setText(label);
	}

	/**
	 * The count is shown only in count mode. With an end date set, "ー" is shown instead.
	 */
	private void updateCount() {
		Button count = (Button)findViewById(R.id.countBtn);

		if (mEndDate == null) {
			count.setText(""+mCount);
		} else {
			count.setText("ー");
		}
	}

	/**
	 * Converts the fields into a RecurrenceRule with a frequency, a one-based interval, weekdays
	 * for weekly repeats, and either an until time or a count.
	 */
	private RecurrenceRule createRecurrenceRule() {
		RecurrenceRule rule = new RecurrenceRule();

		switch (mRepeat) {
		case kRepeat_Weekly:
			rule.setFreq(RecurrenceRule.kFREQ_WEEKLY);
			break;
		case kRepeat_Monthly:
			rule.setFreq(RecurrenceRule.kFREQ_MONTHLY);
			break;
		case kRepeat_Yearly:
			rule.setFreq(RecurrenceRule.kFREQ_YEARLY);
			break;
		}

		int interval = mInterval;
		interval++;  /* 繰り返し、1から始まる */
		rule.setInterval(interval);

		if (mRepeat == kRepeat_Weekly) {
			List<RecurrenceRule.DayOfWeek> mWeekList = new ArrayList<RecurrenceRule.DayOfWeek>();

			RecurrenceRule.DayOfWeek day = null;
			for (int i = 0; i < mWeekdays.length; i++) {
				if (mWeekdays[i] == true) {
					// Index i+1 is matched against the Calendar weekday constants to pick the
					// two-letter weekday code.
					switch (i + 1) {
					case Calendar.SUNDAY:
						day = rule.new DayOfWeek("SU");
						break;
					case Calendar.MONDAY:
						day = rule.new DayOfWeek("MO");
						break;
					case Calendar.TUESDAY:
						day = rule.new DayOfWeek("TU");
						break;
					case Calendar.WEDNESDAY:
						day = rule.new DayOfWeek("WE");
						break;
					case Calendar.THURSDAY:
						day = rule.new DayOfWeek("TH");
						break;
					case Calendar.FRIDAY:
						day = rule.new DayOfWeek("FR");
						break;
					case Calendar.SATURDAY:
						day = rule.new DayOfWeek("SA");
						break;
					}
					mWeekList.add(day);
				}
			}

			rule.setByDay(mWeekList);
		}

		// The until time is 23:59:59 on the end date so that the end date's own occurrence is
		// included. The count is used only when no end date is set.
		if (mEndDate != null) {
			Calendar c = new GregorianCalendar();
			c.set(mEndDate[0], mEndDate[1]-1, mEndDate[2], 23, 59, 59);
			rule.setUntil(c);
		} else {
			rule.setCount(mCount);
		}

		rule.setWkst(1);
		return rule;
	}

	/**
	 * Builds the first occurrence from mStartDate. The hour is set to
	 * DateUtility.timeDifferenceFromGMT(). For weekly repeats the day moves forward to the next
	 * checked weekday.
	 */
	private GregorianCalendar getFirstEventDate() {
		int timeZone_offset = DateUtility.timeDifferenceFromGMT();
		GregorianCalendar start = new GregorianCalendar(mStartDate[0], mStartDate[1]-1, mStartDate[2], timeZone_offset, 0, 0);

		/* 毎週の場合、開始日が繰り返しの曜日外なら次の該当曜日へずらす */
		if (mRepeat == kRepeat_Weekly) {
			// weekDay returns 1 to 7, so w-1 is the start day's own index, and the search starts
			// at index w, the day after.
			int w = DateUtility.weekDay(mStartDate[0], mStartDate[1], mStartDate[2]);
			if (mWeekdays[w-1] == true) {
				return start;
			}

			int offset = 0;
			boolean found = false;
			// Later in the same week: with w=3 and index 4 checked, offset = 5-3 = 2 days.
			for (int i = w; i < mWeekdays.length; i++) {
				if (mWeekdays[i] == true) {
					offset = ++i - w;
					found = true;
					break;
				}
			}
			// Wraps to the next week: with w=6 and only index 1 checked, offset = 7-6+2 = 3 days.
			if (found == false) {
				for (int i = 0; i < w-1; i++) {
					if (mWeekdays[i] == true) {
						offset = 7 - w + ++i;
						break;
					}
				}
			}

			start.add(Calendar.DAY_OF_MONTH, offset);
		}

		return start;
	}

	/**
	 * Fills a holiday ScheduleObject with the calendar id, first event date and recurrence rule.
	 */
	private CalendarManager.ScheduleObject getHolidaySchedule() {
		CalendarManager.ScheduleObject holiday = CalendarManager.scheduleObjectForHoliday();
		holiday.calendarId = mCalendarId;
		holiday.dtStart = getFirstEventDate(); /* 開始日の時間はGMT基準 */
		holiday.recurrenceRule = createRecurrenceRule();
		// "P1D" is an ISO 8601 duration of one day, used with dtEnd set to null.
		holiday.duration = "P1D";
		holiday.dtEnd = null;
		return holiday;
	}
}
