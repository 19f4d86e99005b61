/*
 * Screen that creates a new calendar event or edits an existing one, collecting title, location,
 * memo, start and end, an all-day flag, a repeat rule, reminder rows and an optional category
 * before writing through CalendarManager. onCreate binds the views and reads the launching Intent,
 * updateViews fills the form for the chosen mode, and onResume makes sure a target calendar is
 * set. Dialogs built in onCreateDialog change shared fields such as mSCalendar, mECalendar,
 * mRecurrenceRule, mEditType and mSaveCalendar. createScheduleObject reads those fields when the
 * done or delete flow saves, edits or removes the event, and the outcome returns to the caller
 * through setResult.
 */
package jp.co.welmedex.Scheduler;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import jp.co.cytedex.takarazuka2013.calendar.CalendarManager;
import jp.co.cytedex.takarazuka2013.calendar.RecurrenceRule;
import jp.co.cytedex.takarazuka2013.calendar.ReminderManager;
import jp.co.cytedex.takarazuka2013.calendar.ReminderManager.ReminderObject;
import jp.co.cytedex.takarazuka2013.customui.ReminderView;
import jp.co.cytedex.takarazuka2013.database.DataManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.AddScheduleData;
import jp.co.cytedex.takarazuka2013.utility.DateUtility;

/**
 * Uses the id-based showDialog/onCreateDialog/removeDialog scheme, so every kDialog_ constant
 * below must be unique and must have its own case in onCreateDialog.
 */
public class AddScheduleActivity extends BaseFragmentActivity {

	//***Constant***
	// String
	public static final String	kTag_AddSchedule = "Tag_AddSchedule";
	/**
	 * With kTag_AddSchedule, these are the Intent extra keys read in onCreate: a ScheduleObject to
	 * edit, a GregorianCalendar giving the day to add on, or an AddScheduleData to prefill from. A
	 * non-null edit object alone puts the screen in edit mode.
	 */
	public static final String	kTag_EditSchedule = "Tag_EditSchedule";
	public static final String	kTag_AddDetailSchedule = "Tag_AddDetailSchedule";
	
	/**
	 * Result extras. A new save returns an int[3] of {year, month 1-12, day} of the stored start,
	 * and a successful edit returns the ScheduleObject that was written.
	 */
	public static final String	dFinish_NewScheduleDate = "Finish_NewScheduleDate";
	public static final String	dFinish_NewScheduleObject = "Finish_NewScheduleObject";
	
	/**
	 * Only the start and end calendars go into the saved Bundle; the rest of the form is rebuilt
	 * by onCreate when the activity is recreated.
	 */
	public static final String	dSave_SCalendar = "Save_SCalendar";
	public static final String	dSave_ECalendar = "Save_ECalendar";
	
	// Dialog ID
	static private final int	kDialog_SelectCalendar = 1;
	/**
	 * Each id selects one case in onCreateDialog; passing the same id to removeDialog makes the
	 * next showDialog build that dialog again from current field values.
	 */
	static private final int	kDialog_SDatePicker = 2;
	static private final int	kDialog_EDatePicker = 3;
	static private final int	kDialog_STimePicker = 4;
	static private final int	kDialog_ETimePicker = 5;
	static private final int	kDialog_SaveFailed = 6;
	static private final int	kDialog_RemoveFailed = 7;
	static private final int	kDialog_ExistFailed = 8;
	static private final int	kDialog_ConfirmDalete = 9;
	static private final int	kDialog_EditRecur = 11;
	static private final int	kDialog_RepeatSetting = 12;
	static private final int	kDialog_AlarmSetting = 13;
	static private final int	kDialog_SchduleRemoved = 14;
	static private final int	kDialog_SelectEditType = 15;
	static private final int	kDialog_NoAddCalendar = 16;
	static private final int	kDialog_NoSelectCalendar = 17;
	static private final int	kDialog_FailSaveEditEvent = 18;
	static private final int	kDialog_CategorySetting = 19;
	
	// Edit Type
	static private final int	kEditType_All = 0;
	/**
	 * When the edited event has a syncId, these values are also the item indexes of the edit-type
	 * list, so the tapped index is stored in mEditType unchanged: 0 whole series, 1 this day only,
	 * 2 this day onward.
	 */
	static private final int	kEditType_OnlyDay = 1;
	static private final int	kEditType_FromDay = 2;	
	
	//***Variables***
	// Object
	private CalendarManager.GoogleCalendarInfo[]	mCalendars = null;
	/**
	 * Target calendar. Its id is used when saving a new event, and its reminder maximum decides
	 * when the add-reminder row is hidden. In edit mode it is looked up by the event's calendarId,
	 * or is an empty placeholder when no match is found.
	 */
	private CalendarManager.GoogleCalendarInfo		mSaveCalendar = null;
	/**
	 * Non-null only in edit mode; its begin and end stay the tapped instance's own times, which
	 * the from-day and only-day paths rely on.
	 */
	private CalendarManager.ScheduleObject			mScheduleObj = null;
	private AddScheduleData							mAddScheduleData = null;


	// Input View
	private EditText	 				mTitleText = null;
	private EditText 					mLocationText = null;
	private EditText 					mMemoText = null;
	private CheckBox 					mAllDay = null;
	
	// Calendar
	private GregorianCalendar			mSCalendar = null;
	private GregorianCalendar			mECalendar = null;
	/**
	 * Points at the same object as mSCalendar or mECalendar, whichever the open picker edits, so
	 * the picker's Set button writes straight into that field.
	 */
	private GregorianCalendar			mTimePickerCal = null;
	
	// Repeat Data
	private RecurrenceRule			mRecurrenceRule = null;
	/**
	 * Set by the edit-type dialog and read by createScheduleObject, editEvent, removeEvent and
	 * updateDateBtnEnable.
	 */
	private int						mEditType = kEditType_All;
	
	// Flags
	private boolean 					mIsDeleted = false;
	
	// Reminder
	private List<ReminderObject>		mAlarms = null;
	
	// View
	private Button						mSDateBtn = null;
	private Button						mEDateBtn = null;
	private Button						mSTimeBtn = null;
	private Button						mETimeBtn = null;
	private Button						mCateBtn = null;
	private Button						mRepeatBtn = null;
	/**
	 * The reminder row whose alarm dialog is open; the alarm dialog case reads it and returns
	 * early while it is null.
	 */
	private ReminderView				mSelectReminderView = null;
	
	// Dialog
	private AlertDialog					mPickerDialog = null;
	
	// Date Data
	private int[]					mMaxDate = new int[3];
	/**
	 * Held as {year, month 1-12, day}; the date picker subtracts 1 from the month when building
	 * its bound calendars.
	 */
	private int[]					mMinDate = new int[3];
	
	
	//*****************************************
	// onSaveInstanceState
	//*****************************************
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// GregorianCalendar is Serializable, so both moments go into the Bundle as they are and
		// come back as new instances.
		outState.putSerializable(dSave_SCalendar, mSCalendar);
		outState.putSerializable(dSave_ECalendar, mECalendar);
	}	

	//*****************************************
	// onRestoreInstanceState
	//*****************************************
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate, so these restored values replace whatever updateViews set;
		// updateBtnText then re-applies the end-after-start rule and refreshes every label.
		mSCalendar = (GregorianCalendar) savedInstanceState.getSerializable(dSave_SCalendar);
		mECalendar = (GregorianCalendar) savedInstanceState.getSerializable(dSave_ECalendar);
		updateBtnText();
		updateTBtnVisibility();
	}
	
	
	//*****************************************
	// onCreate
	//*****************************************
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_schedule_activity);
		
		// Input View
		mTitleText = (EditText) findViewById(R.id.titleText);
		mLocationText = (EditText) findViewById(R.id.locationText);
		mMemoText = (EditText) findViewById(R.id.memoText);
		// Only the location field gets the editor listener, so Enter or Next there hides the soft
		// keyboard.
		mLocationText.setOnEditorActionListener(mEditorActionListener);
		mAllDay = (CheckBox) findViewById(R.id.allDayCheckBox);
		// A click listener rather than a change listener: tapping the box shows or hides the time
		// buttons through updateTBtnVisibility.
		mAllDay.setOnClickListener(mOnClickListener);

		// Button
		Button doneBtn = (Button) findViewById(R.id.doneBtn);
		// Each lookup is null-checked, so a layout without one of these buttons still works for
		// the rest.
		if (null != doneBtn)
		{
			doneBtn.setOnClickListener(mOnClickListener);
		}
		mSDateBtn = (Button) findViewById(R.id.sDateBtn);
		if (null != mSDateBtn)
		{
			mSDateBtn.setOnClickListener(mOnClickListener);
		}
		mEDateBtn = (Button) findViewById(R.id.eDateBtn);
		if (null != mEDateBtn)
		{
			mEDateBtn.setOnClickListener(mOnClickListener);
		}
		mSTimeBtn = (Button) findViewById(R.id.sTimeBtn);
		if (null != mSTimeBtn)
		{
			mSTimeBtn.setOnClickListener(mOnClickListener);
		}
		mETimeBtn = (Button) findViewById(R.id.eTimeBtn);
		if (null != mETimeBtn)
		{
			mETimeBtn.setOnClickListener(mOnClickListener);
		}
		
		// カテゴリタイトル
		TextView categoryTitle = (TextView) findViewById(R.id.categoryTitle);
		if(categoryTitle != null) {
			// The category title and button are shown only when the purchase check passes;
			// getCatePos, updateViews and createScheduleObject all test the button's visibility to
			// decide whether a category applies.
			if (DataManager.sharedInstance().isPurchase(getApplicationContext())) {
				categoryTitle.setVisibility(View.VISIBLE);
			} else {
				categoryTitle.setVisibility(View.GONE);
			}
		}		
		
		// カテゴリ
		mCateBtn = (Button) findViewById(R.id.categoryBtn);
		if(mCateBtn != null) {
			// カテゴリ購入済みの場合
			// 表示更新
			if (DataManager.sharedInstance().isPurchase(getApplicationContext())) {
				mCateBtn.setVisibility(View.VISIBLE);
				mCateBtn.setOnClickListener(mOnClickListener);
			} else {
				// 未購入の場合は非表示
				mCateBtn.setVisibility(View.GONE);
			}
		}
		
		mRepeatBtn = (Button) findViewById(R.id.repeatBtn);
		if (null != mRepeatBtn)
		{
			mRepeatBtn.setOnClickListener(mOnClickListener);
		}
		Button deleteBtn = (Button) findViewById(R.id.deleteBtn);
		if (null != deleteBtn)
		{
			deleteBtn.setOnClickListener(mOnClickListener);
		}
		Button addNotifiBtn = (Button) findViewById(R.id.addNotifiBtn);
		if (null != addNotifiBtn)
		{
			addNotifiBtn.setOnClickListener(mOnClickListener);
		}
		View backBtn = findViewById(R.id.BackBtn);
		if (null != backBtn) {
			backBtn.setOnClickListener(mOnClickListener);
		}
		
		// Get Parameter
		Intent intent = this.getIntent();
		// Which extras are present decides the mode: a schedule object means edit, otherwise
		// add-detail data prefills the form, otherwise mSCalendar carries the day picked by the
		// caller.
		mScheduleObj = (CalendarManager.ScheduleObject) intent.getSerializableExtra(kTag_EditSchedule);
		mSCalendar = (GregorianCalendar) intent.getSerializableExtra(kTag_AddSchedule);
		mAddScheduleData = (AddScheduleData) intent.getSerializableExtra(kTag_AddDetailSchedule);

		// Update Views
		updateViews();
	}
	
	// カテゴリ位置
	private int getCatePos() {
		// Gives the preselected index for the category dialog, whose list starts with the "指定なし"
		// entry. A name matching refill entry i returns i + 1, so with names [A, B] and button
		// text B the result is 2. A hidden button or no match returns 0.
		if(mCateBtn != null &&
				mCateBtn.getVisibility() == View.VISIBLE) {
			
			List<DatabaseObject.RefillData> cates = DataManager.sharedInstance().getRefillDatas();
			for(int i = 0; i < cates.size(); i++) {
				if(cates.get(i).name.equals(mCateBtn.getText().toString())) {
					return i + 1;
				}
			}
		}
		
		return 0;
	}
	
	
	//*****************************************
	// onResume
	//*****************************************
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// The calendar list is re-read on every resume, so a calendar removed while the screen was
		// paused is noticed here.
		mCalendars = CalendarManager.getMyCalendars(this);

		// Show Dialog
		if (null != mScheduleObj)
		{
			// Check Calendar ID
			boolean realExist = false;
			// In edit mode the target calendar must still appear in the list by id; if it does
			// not, the NoSelectCalendar dialog ends the screen.
			if ((null != mCalendars) && (null != mSaveCalendar) )
			{
				for (int idx = 0; idx < mCalendars.length; idx++)
				{
					if (mCalendars[idx].id == mSaveCalendar.id)
					{
						realExist = true;
						break;
					}
				}
			}
			
			if (false == realExist)
			{
				this.showDialog(kDialog_NoSelectCalendar);
			}
		}
		else if (null == mSaveCalendar)
		{
			// A new schedule picks its calendar on resume until one is chosen: none shows an error,
			// one is used directly, and more than one opens a choice dialog.
			selectCalendar();
		}

	}
	
	//*****************************************
	// onDestroy
	//*****************************************
	@Override
	public void onDestroy()
	{
		// BackGround Drawable Garbage Collection
		ViewGroup scrollView = (ViewGroup) this.findViewById(R.id.scrollView);
		if (scrollView != null) {
			// Clearing the drawable callback and the background drops the links between view and
			// drawable before the activity goes away.
			Drawable background = scrollView.getBackground();
			if (background != null) {
				background.setCallback(null);
			}
			scrollView.setBackgroundDrawable(null);
		}
		
		// Object
		if (mCalendars != null)
		{
			for (CalendarManager.GoogleCalendarInfo calendar : mCalendars)
			{
				if (calendar != null)
				{
					calendar.releaseData();
				}
			}
			mCalendars = null;
		}
		if (mSaveCalendar != null)
		{
			mSaveCalendar.releaseData();
			mSaveCalendar = null;
		}
		if (mScheduleObj != null)
		{
			mScheduleObj.releaseData();
			mScheduleObj = null;
		}
		
		// Input View
		mTitleText = null;
		mLocationText = null;
		mMemoText = null;
		mAllDay = null;
		
		// Calendar
		if (mSCalendar != null)
		{
			mSCalendar.clear();
			mSCalendar = null;
		}
		if (mECalendar != null)
		{
			mECalendar.clear();
			mECalendar = null;
		}
		if (mTimePickerCal != null)
		{
			mTimePickerCal.clear();
			mTimePickerCal = null;
		}
		
		// Recurrence Rule
		if (mRecurrenceRule != null)
		{
			mRecurrenceRule.releaseData();
			mRecurrenceRule = null;
		}
		
		// Reminder
		if (mAlarms != null)
		{
			for (ReminderObject reminder : mAlarms)
			{
				if (reminder != null)
				{
					reminder.releaseData();
				}
			}
			mAlarms.clear();
			mAlarms = null;
		}
		
		// View
		mSDateBtn = null;
		mEDateBtn = null;
		mSTimeBtn = null;
		mETimeBtn = null;
		mRepeatBtn = null;
		if (mSelectReminderView != null)
		{
			mSelectReminderView.releaseData();
			mSelectReminderView = null;
		}

		// Dialog
		mPickerDialog = null;
		
		// Date
		mMaxDate = null;
		mMinDate = null;
		
		// UI Listener
		mEditorActionListener = null;
		mOnClickListener = null;
		mReminderListener = null;

		
		super.onDestroy();
	}
	
	//*****************************************
	// onCreateDialog
	//*****************************************
	@Override
	public Dialog onCreateDialog(int id)
	{
		// Consumes the release of the SEARCH key so it does nothing while any of these dialogs is
		// shown; every other key returns false and gets normal handling.
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				boolean isCatch = false;
				
				if ((KeyEvent.KEYCODE_SEARCH == keyCode) &&
						(KeyEvent.ACTION_UP == event.getAction()))
				{
					isCatch = true;
				}

				return isCatch;
			}
		};
		
		Dialog dialog = null;
		switch (id)
		{
		case kDialog_SelectCalendar:
			
			// Names are listed in mCalendars order, so the tapped index picks the matching
			// calendar directly.
			String calendarNames[] = new String[mCalendars.length];
			for (int idx = 0; idx < calendarNames.length; idx++)
			{
				calendarNames[idx] = mCalendars[idx].name;
			}
			
			DialogInterface.OnClickListener onClickCalendar = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Once a calendar is chosen, any reminders already loaded into mAlarms set
					// that calendar's maximum to their count and each gets a row.
					mSaveCalendar = mCalendars[which];
					removeDialog(kDialog_SelectCalendar);
					if (null != mAlarms)
					{
						mSaveCalendar.setMaxReminders(mAlarms.size());
						for (int idx = 0; idx < mAlarms.size(); idx++)
						{
							ReminderObject reminder = mAlarms.get(idx);
							addReminderView(reminder);
						}
					}
				}
			};
			DialogInterface.OnCancelListener mOnCancel = new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					// Cancelling the calendar choice leaves the screen with RESULT_CANCELED,
					// because a new event cannot be saved without a calendar.
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
			};
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getText(R.string.DIALOG_MESSAGE_EDIT_SCHEDULE_SELECT_CALENDAR));
			builder.setItems(calendarNames, onClickCalendar);
			builder.setOnCancelListener(mOnCancel);
			builder.setOnKeyListener(keyListener);
			dialog = builder.create();
			break;
			
		case kDialog_SDatePicker:
			dialog = createDatePickerDialog(true);
			dialog.setOnKeyListener(keyListener);
			break;
			
		case kDialog_EDatePicker:
			dialog = createDatePickerDialog(false);
			dialog.setOnKeyListener(keyListener);
			break;
		
		case kDialog_STimePicker:
			dialog = createTimePickerDialog(true);
			dialog.setOnKeyListener(keyListener);
			break;
			
		case kDialog_ETimePicker:
			dialog = createTimePickerDialog(false);
			dialog.setOnKeyListener(keyListener);
			break;
			
		case kDialog_SaveFailed:
			
			AlertDialog.Builder addErrorBuilder = new AlertDialog.Builder(this);
			addErrorBuilder.setTitle(getText(R.string.OK_ALERT_MESSAGE_EDIT_SCHEDULE_SAVE_ERROR));
			addErrorBuilder.setPositiveButton(getString(R.string.IDS_BTN_OK), null);
			addErrorBuilder.setOnKeyListener(keyListener);
			dialog = addErrorBuilder.create();
			break;
			
		case kDialog_RemoveFailed:
			
			AlertDialog.Builder removeErrorBuilder = new AlertDialog.Builder(this);
			removeErrorBuilder.setTitle(getText(R.string.OK_ALERT_MESSAGE_EDIT_SCHEDULE_DELETE_ERROR));
			removeErrorBuilder.setPositiveButton(getString(R.string.IDS_BTN_OK), null);
			removeErrorBuilder.setOnKeyListener(keyListener);
			dialog = removeErrorBuilder.create();
			break;
			
		case kDialog_ExistFailed:
			
			AlertDialog.Builder exsistErrorBuilder = new AlertDialog.Builder(this);
			exsistErrorBuilder.setTitle(getText(R.string.OK_ALERT_MESSAGE_EDIT_SCHEDULE_EXIST_ERROR));
			exsistErrorBuilder.setPositiveButton(getString(R.string.IDS_BTN_OK), null);
			exsistErrorBuilder.setOnKeyListener(keyListener);
			dialog = exsistErrorBuilder.create();
			break;
			
		case kDialog_ConfirmDalete:
			
			DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener()
			{					
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Deleting goes through removeEvent, which picks the removal path from
					// mEditType and always finishes the screen.
					removeEvent();
				}						
			};
			
			AlertDialog.Builder deleteObjBuilder = new AlertDialog.Builder(this);
			deleteObjBuilder.setMessage(getText(R.string.DIALOG_MESSAGE_EDIT_SCHEDULE_DELETE));
			deleteObjBuilder.setPositiveButton(getString(R.string.IDS_BTN_YES), deleteListener);
			deleteObjBuilder.setNegativeButton(getString(R.string.IDS_BTN_NO), null);
			deleteObjBuilder.setOnKeyListener(keyListener);
			dialog = deleteObjBuilder.create();
			break;
			
		case kDialog_EditRecur:
			
			String[] strings = getResources().getStringArray(R.array.IDS_MSG_EDIT_SCHEDULE_RECUR);
			String[] labelsEr;
			// When the edited instance starts at the series start (begin equals dtStart), only the
			// first label is offered; otherwise the whole array is.
			if (mScheduleObj.begin.equals(mScheduleObj.dtStart))
			{
				labelsEr = new String[]{strings[0]};
			}
			else
			{
				labelsEr = strings;
			}
			
			DialogInterface.OnClickListener onClickEditRecur = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
				}						
			};
			
			AlertDialog.Builder recurBuilder = new AlertDialog.Builder(this);
			recurBuilder.setTitle(getText(R.string.IDS_TITLE_EDITSCHEDULE_RECUR_DIALOG));
			recurBuilder.setItems(labelsEr, onClickEditRecur);
			recurBuilder.setOnKeyListener(keyListener);
			dialog = recurBuilder.create();
			break;
			
		case kDialog_RepeatSetting:
			
			String[] labels = getResources().getStringArray(R.array.IDS_MSG_EDIT_SCHEDULE_REPEAT);
			// Preset labels are adapted to the current start date by convertProperListString
			// before they are shown.
			labels = CalendarManager.convertProperListString(labels, mSCalendar);
			
			AlertDialog.Builder builderRepeat = new AlertDialog.Builder(this);
			
			// 繰り返しタイプによる表示文字列位置調整
			int initType = 0;
			// A rule with type 0 matches no preset, so a custom label is appended and preselected.
			// With seven preset labels the custom entry lands at index 7.
			if (null != mRecurrenceRule)
			{
				initType = mRecurrenceRule.getType();
				if (0 == initType)
				{
					labels = addCustomRepeatInStrings(labels);
					initType = labels.length - 1;
				}
			}
			builderRepeat
				.setTitle(R.string.EDIT_SCHEDULE_LABEL_REPEAT)
				.setSingleChoiceItems(labels, initType, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						// The raw preset array is re-read to find its length. A tap on the
						// appended custom item, whose index equals that length, leaves the rule as
						// it is.
						String[] items = getResources().getStringArray(R.array.IDS_MSG_EDIT_SCHEDULE_REPEAT);
						// カスタム以外を選択した場合のみ更新
						if(items.length != which) {
							// Index 0 is no repeat and clears the rule; indexes 1 to 6 build a
							// preset rule through updateRecurrenceRule.
							if (0 != which)
							{
								updateRecurrenceRule(which);
							}
							else
							{
								mRecurrenceRule = null;
							}
							updateBtnText();
							updateDateBtnEnable();
						}
						// Removed rather than dismissed, so the next open rebuilds the labels and
						// the preselected item from the current rule and start date.
						removeDialog(kDialog_RepeatSetting);
					}
				});
			builderRepeat.setOnKeyListener(keyListener);
			dialog = builderRepeat.create();
			break;
			
		case kDialog_AlarmSetting:
			// A dialog restored after recreation has no reminder row to set, so it is not shown again.
			if (mSelectReminderView == null) {
				break;
			}
			String[] labelsAlarm = null;
			
			// A special-type reminder has minutes outside the preset list. A label built from
			// those minutes goes first, shifting every preset label down by one.
			if (!mSelectReminderView.getHasSpecialType())
			{
				labelsAlarm = getResources().getStringArray(R.array.IDS_MSG_EDIT_SCHEDULE_ALARM);
			}
			else
			{
				String[] head = new String[] {
					ReminderManager.convertAlarmString(mSelectReminderView.getMinutes())
				};
				String[] tail = getResources().getStringArray(R.array.IDS_MSG_EDIT_SCHEDULE_ALARM);
				
				labelsAlarm = new String[head.length + tail.length];
				System.arraycopy(head, 0, labelsAlarm, 0, 1);
				System.arraycopy(tail, 0, labelsAlarm, 1, tail.length);
			}
			
			DialogInterface.OnClickListener onClickAlarmId = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{	
					if (mSelectReminderView.getHasSpecialType())
					{
						// Undoes that shift. Tapping the leading item (which 0, then -1) sets type
						// 13, and tapping the third item (which 2) sets preset type 1.
						which--;
						if (0 > which)
						{
							mSelectReminderView.setType(13);
						}
						else
						{
							mSelectReminderView.setType(which);
						}
					}
					else
					{
						mSelectReminderView.setType(which);
					}
				}
			};
			
			DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					removeDialog(kDialog_AlarmSetting);
				}
			};
			
			AlertDialog.Builder builderAlarm = new AlertDialog.Builder(this);
			builderAlarm.setTitle(R.string.EDIT_SCHEDULE_LABEL_NOTIFICATION);
			if (mSelectReminderView.getHasSpecialType())
			{
				// The initial check follows the same shift: a kOthers reminder preselects the
				// leading label at 0, any other type is preselected at type + 1.
				if (ReminderView.kOthers == mSelectReminderView.getType())
				{
					builderAlarm.setSingleChoiceItems(labelsAlarm, 0, onClickAlarmId);
				}
				else
				{
					builderAlarm.setSingleChoiceItems(labelsAlarm, mSelectReminderView.getType() + 1, onClickAlarmId);
				}
			}
			else
			{
				builderAlarm.setSingleChoiceItems(labelsAlarm, mSelectReminderView.getType(), onClickAlarmId);
			}
			builderAlarm.setOnKeyListener(keyListener);
			builderAlarm.setPositiveButton(R.string.IDS_BTN_OK, okListener);
			builderAlarm.setOnKeyListener(keyListener);
			// The type is applied on every tap, so OK only removes the dialog; making it
			// non-cancelable leaves OK as the only way to close it.
			builderAlarm.setCancelable(false);
			
			dialog = builderAlarm.create();
			break;
			
		case kDialog_SchduleRemoved:
			
			DialogInterface.OnClickListener onClickYes = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Yes keeps the form open for editing with the delete button hidden; No ends
					// the screen with RESULT_OK.
					Button deleteBtn = (Button) findViewById(R.id.deleteBtn);
					deleteBtn.setVisibility(View.GONE);
				}
			};
			
			DialogInterface.OnClickListener onClickNo = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					setResult(RESULT_OK);
					finish();
				}
			};
					
			AlertDialog.Builder removedBuilder = new AlertDialog.Builder(this);
			removedBuilder.setTitle(R.string.IDS_TITLE_SCHEDULE_REMOVED_WARN);
			removedBuilder.setMessage(R.string.IDS_MSG_SCHEDULE_REMOVED);
			removedBuilder.setPositiveButton(R.string.IDS_BTN_YES, onClickYes);
			removedBuilder.setNegativeButton(R.string.IDS_BTN_NO, onClickNo);
			removedBuilder.setOnKeyListener(keyListener);
			dialog = removedBuilder.create();
			break;
			
		case kDialog_SelectEditType:
			
			boolean isStartDay = false;
			if (mScheduleObj.begin.equals(mScheduleObj.dtStart))
			{
				isStartDay = true;
			}
			
			AlertDialog.Builder selectEditBuilder = new AlertDialog.Builder(this);
			selectEditBuilder.setTitle(getText(R.string.IDS_TITLE_EDITSCHEDULE_RECUR_DIALOG));
			// With a syncId the tapped index becomes mEditType directly. Choosing only-this-day
			// sets the copied rule's type to 0 and, through updateDateBtnEnable, disables the
			// repeat button.
			if (null != mScheduleObj.syncId)
			{
				String[] labelsSet;
				
				if (isStartDay)
				{
					labelsSet = getResources().getStringArray(R.array.IDS_MSG_EDIT_SCHEDULE_STARTDAY);
				}
				else
				{
					labelsSet = getResources().getStringArray(R.array.IDS_MSG_EDIT_SCHEDULE_MIDDLEDAY);
				}
				
				DialogInterface.OnClickListener onClickItem = new DialogInterface.OnClickListener()
				{					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						mEditType = which;
						
						if (mEditType == kEditType_OnlyDay)
						{
							mRecurrenceRule.setType(0);
						}
						
						updateDateBtnEnable();
					}											
				};
				selectEditBuilder.setItems(labelsSet, onClickItem);
				DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						finish();
					}
				};
				selectEditBuilder.setOnCancelListener(onCancel);
			}
			else
			{
				// Without a syncId, editing from the series start offers only a yes or no on
				// editing the whole series. No, or cancelling, ends the screen.
				if (isStartDay)
				{
					selectEditBuilder.setMessage(R.string.DIALOG_MESSAGE_SCHEDULE_ALLEDIT);
					DialogInterface.OnClickListener allEdit = new DialogInterface.OnClickListener()
					{					
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							mEditType = kEditType_All;
						}											
					};
					selectEditBuilder.setPositiveButton(R.string.IDS_BTN_YES, allEdit);
					DialogInterface.OnClickListener cancelEdit = new DialogInterface.OnClickListener()
					{					
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							finish();
						}											
					};
					selectEditBuilder.setNegativeButton(R.string.IDS_BTN_NO, cancelEdit);
					DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							finish();
						}
					};
					selectEditBuilder.setOnCancelListener(onCancel);
				}
				else
				{
					// From a middle instance, item 0 selects the whole series and item 1 this day
					// onward; any other index leaves mEditType as it was.
					String[] labelsSet = getResources().getStringArray(R.array.IDS_MSG_EDIT_SCHEDULE_RECUR);
					
					DialogInterface.OnClickListener onClickItem = new DialogInterface.OnClickListener()
					{					
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							if (which == 0)
							{
								mEditType = kEditType_All;
							}
							else
							{
								if (which == 1)
								{
									mEditType = kEditType_FromDay;
								}
							}
						}											
					};
					
					selectEditBuilder.setTitle(getText(R.string.IDS_TITLE_EDITSCHEDULE_RECUR_DIALOG));
					selectEditBuilder.setItems(labelsSet, onClickItem);
					DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							finish();
						}
					};
					selectEditBuilder.setOnCancelListener(onCancel);
				}
			}
			dialog = selectEditBuilder.create();
			break;

		case kDialog_NoAddCalendar:
			
			// Shown when there is no calendar to add to; OK ends the screen with RESULT_OK.
			DialogInterface.OnClickListener finish = new DialogInterface.OnClickListener()
			{					
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					setResult(RESULT_OK);
					finish();
				}						
			};
			
			AlertDialog.Builder noAddCalendarBuilder = new AlertDialog.Builder(this);
			noAddCalendarBuilder.setTitle(R.string.IDS_TITLE_NO_SELECT_CALENDAR);
			noAddCalendarBuilder.setMessage(R.string.IDS_MSG_NO_SELECT_CALENDAR);
			noAddCalendarBuilder.setPositiveButton(R.string.IDS_BTN_OK, finish);
			noAddCalendarBuilder.setOnKeyListener(keyListener);
			dialog = noAddCalendarBuilder.create();
			break;
			
		case kDialog_NoSelectCalendar:
			
			DialogInterface.OnClickListener finishNo = new DialogInterface.OnClickListener()
			{					
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					setResult(RESULT_OK);
					finish();
				}						
			};
			DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					setResult(RESULT_OK);
					finish();
				}
			};
			
			AlertDialog.Builder noSelectCalendarBuilder = new AlertDialog.Builder(this);
			noSelectCalendarBuilder.setTitle(R.string.IDS_TITLE_NO_SELECT_CALENDAR);
			noSelectCalendarBuilder.setMessage(R.string.IDS_MSG_NO_EDITING_CALENDAR);
			noSelectCalendarBuilder.setPositiveButton(R.string.IDS_BTN_OK, finishNo);
			noSelectCalendarBuilder.setOnCancelListener(onCancel);
			noSelectCalendarBuilder.setOnKeyListener(keyListener);
			dialog = noSelectCalendarBuilder.create();
			break;
			
		case kDialog_FailSaveEditEvent:
			
			// After a failed edit, Yes tries again as a fresh save into the original calendarId.
			// createScheduleObject then sees mIsDeleted and applies the edit type.
			DialogInterface.OnClickListener saveDailog = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) {
					saveEvent((int) mScheduleObj.calendarId);					
				}				
			};
			DialogInterface.OnClickListener cancelDailog = new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setResult(Activity.RESULT_OK);
					finish();
				}
			};
			
			AlertDialog.Builder removedBuilderFail = new AlertDialog.Builder(this);
			removedBuilderFail.setTitle(R.string.IDS_TITLE_SCHEDULE_REMOVED_WARN);
			removedBuilderFail.setMessage(R.string.IDS_MSG_SCHEDULE_REMOVED);
			removedBuilderFail.setPositiveButton(R.string.IDS_BTN_YES, saveDailog);
			removedBuilderFail.setNegativeButton(R.string.IDS_BTN_NO, cancelDailog);
			removedBuilderFail.setOnKeyListener(keyListener);
			dialog = removedBuilderFail.create();
			break;
			
		case kDialog_CategorySetting:
			
			// The "指定なし" entry takes index 0, so list index i + 1 stands for refill entry i;
			// getCatePos and the click handler below use the same offset.
			List<String> cateStrs = new ArrayList<String>();
			// ダミーの指定なし
			cateStrs.add("指定なし");
			for (DatabaseObject.RefillData cate : DataManager.sharedInstance().getRefillDatas())
			{
				cateStrs.add(cate.name);
			}
			
			AlertDialog.Builder builderCategory = new AlertDialog.Builder(this);
			builderCategory
				.setTitle("カテゴリ")
				.setSingleChoiceItems(cateStrs.toArray(new String[0]), getCatePos(), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						String cate = "";
						
						if(which == 0) {
							// 0は指定なし
							cate = "指定なし";
						}else {
							cate = DataManager.sharedInstance().getRefillDatas().get(which - 1).name;
						}
						
						// The chosen category is kept only as the button text, and
						// createScheduleObject reads it back from there when saving.
						mCateBtn.setText(cate);
						removeDialog(kDialog_CategorySetting);
					}
				});
			builderCategory.setOnKeyListener(keyListener);
			dialog = builderCategory.create();
			break;
			
		default:
			dialog = null;
			break;
		}
		
		return dialog;
	}

	//*****************************************
	// onPrepareDialog
	//*****************************************
	@Override
	public void onPrepareDialog(int id, Dialog dialog, Bundle args)
	{
		
	}
	
	//*****************************************
	// updateHeaderTitle
	//*****************************************
	private void updateHeaderTitle()
	{
		TextView textView = (TextView) findViewById(R.id.headerTitle);
		if (textView != null)
		{
			// The header shows the edit title whenever a schedule object was passed in, otherwise
			// the add title.
			if (mScheduleObj != null)
			{
				textView.setText(R.string.EDIT_SCHEDULE_HEADER_TITLE_EDIT);
			}
			else
			{
				textView.setText(R.string.EDIT_SCHEDULE_HEADER_TITLE);
			}
		}
	}
	
	//*****************************************
	// updateViews
	//*****************************************
	private void updateViews() {
		// The reminder container also holds other children, such as the add-reminder row, so only
		// ReminderView rows are removed; going from the end keeps the remaining indexes valid
		// while removing.
		ViewGroup groupReminder = (ViewGroup) findViewById(R.id.itemsView);
		// 末尾から消さないと動作しないので注意
		for (int idx = groupReminder.getChildCount() - 1; idx >= 0; idx--) {
			View view = groupReminder.getChildAt(idx);
			if (view instanceof ReminderView) {
				groupReminder.removeView(view);
			}
		}
		
		ViewGroup addReminderView = (ViewGroup) findViewById(R.id.addReminderViews);
		// The add row is shown again here; addReminderView hides it once the number of rows
		// reaches the calendar's maximum.
		addReminderView.setVisibility(View.VISIBLE);

		// The rule is cleared before each fill and is only rebuilt from the edited schedule, so
		// add mode always starts with no repeat.
		mRecurrenceRule = null;
		updateHeaderTitle();

		if (null != mScheduleObj) {
			mTitleText.setText(mScheduleObj.title);
			mLocationText.setText(mScheduleObj.location);
			mMemoText.setText(mScheduleObj.memo);
			// Copies, so mScheduleObj.begin and end keep the instance's own times for the series
			// split and the day exception, whatever the user edits.
			mSCalendar = (GregorianCalendar) mScheduleObj.begin.clone();
			mECalendar = (GregorianCalendar) mScheduleObj.end.clone();
			mAllDay.setChecked(mScheduleObj.allDay);
			// カテゴリ
			if (mCateBtn != null
					&& mCateBtn.getVisibility() == View.VISIBLE) {
				// A null or empty stored category name shows the "指定なし" label.
				String cate = "指定なし";
				// カテゴリ名が設定されている場合
				if(mScheduleObj.customCateName != null && !mScheduleObj.customCateName.equals("")) {
					cate = mScheduleObj.customCateName;
				}				
				mCateBtn.setText(cate);
			}
			
			if (mScheduleObj.recurrenceRule != null) {
				// A copy, so repeat changes made on this screen never touch
				// mScheduleObj.recurrenceRule, which removeEventOfSubsequent later shortens with
				// an UNTIL.
				mRecurrenceRule = mScheduleObj.recurrenceRule.getCopy();
			}

			// All-Day
			if (mScheduleObj.allDay) {
				// allDayのendは次の日になってしまうため、前日を表示する
				mECalendar.add(Calendar.DAY_OF_MONTH, -1);
			}
			
			// The calendar owning the event is looked up by id; if none matches, an empty
			// GoogleCalendarInfo is used so later reads of mSaveCalendar do not meet null.
			mCalendars = CalendarManager.getMyCalendars(this);
			
			for (int idx = 0; idx < mCalendars.length; idx++) {
				CalendarManager.GoogleCalendarInfo calendar = mCalendars[idx];
				if(mScheduleObj.calendarId == calendar.id) {
					mSaveCalendar = calendar;
					break;
				}
			}
			if (null == mSaveCalendar) {
				mSaveCalendar = new CalendarManager.GoogleCalendarInfo();
			}
			
			if (mScheduleObj.hasAlarm) {
				mAlarms = ReminderManager.eventFetch(getApplicationContext(), mScheduleObj.eventId);
				mScheduleObj.alarms = mAlarms;
				if (mAlarms != null) {
					// The maximum is raised to at least the number of loaded alarms, so every one
					// of them gets a row. With a maximum of 5 and 2 alarms it stays 5.
					mSaveCalendar.setMaxReminders(Math.max(mSaveCalendar.getMaxReminders(), mAlarms.size()));
					for(int idx = 0; idx < mAlarms.size(); idx++) {
						ReminderObject reminder = mAlarms.get(idx);
						addReminderView(reminder);
					}
				}
			}
			
			updateBtnText();
			updateTBtnVisibility();
			updateDateBtnEnable();
			// A recurring event asks right away how the edit applies, before the user changes
			// anything.
			if (null != mScheduleObj.recurrenceRule) {
				showDialog(kDialog_SelectEditType);
			}
		} else {
			Button deleteBtn = (Button) findViewById(R.id.deleteBtn);
			if (deleteBtn != null) {
				deleteBtn.setVisibility(View.GONE);
			}
			Calendar currentDate = GregorianCalendar.getInstance();
			
			// 追加データの日付の取得
			if (null != mAddScheduleData) 
			{
				mTitleText.setText(mAddScheduleData.title);
				mLocationText.setText(mAddScheduleData.theater);
				// Only the year, month and day of the add data are kept; the three-argument
				// constructor sets the time to midnight.
				mSCalendar = new GregorianCalendar(mAddScheduleData.sCal.get(Calendar.YEAR),
						mAddScheduleData.sCal.get(Calendar.MONTH),
						mAddScheduleData.sCal.get(Calendar.DAY_OF_MONTH));
				mSCalendar.set(Calendar.MILLISECOND, 0);
				mECalendar = new GregorianCalendar(mAddScheduleData.eCal.get(Calendar.YEAR),
						mAddScheduleData.eCal.get(Calendar.MONTH),
						mAddScheduleData.eCal.get(Calendar.DAY_OF_MONTH));
			} 
			
			// 渡された日付の取得
			else 
			{
				if ((null != mSCalendar)) 
				{
					// Keeps the passed day but takes the current hour with zero minutes, then adds
					// an hour. At 14:35 the start becomes 15:00 and the end 16:00; during the 23
					// o'clock hour both roll into the next day.
					mSCalendar.set(mSCalendar.get(Calendar.YEAR), mSCalendar.get(Calendar.MONTH),
							mSCalendar.get(Calendar.DATE), currentDate.get(Calendar.HOUR_OF_DAY),
							0, 0);
					mSCalendar.set(Calendar.MILLISECOND, 0);
					mSCalendar.add(Calendar.HOUR_OF_DAY, 1);
					
					// The end is a separate instance one hour after the start, so later edits to
					// one calendar never move the other.
					mECalendar = new GregorianCalendar();
					mECalendar.setTimeInMillis(mSCalendar.getTimeInMillis());
					mECalendar.add(Calendar.HOUR_OF_DAY, 1);
				}
			}
			
			if(mCateBtn != null
					&& mCateBtn.getVisibility() == View.VISIBLE) {
				mCateBtn.setText("指定なし");
			}
			
			updateBtnText();
			currentDate.clear();
		}
	}
	
	//*****************************************
	// addCustomRepeatInStrings
	//*****************************************
	private String[] addCustomRepeatInStrings(String[] array)
	{
		// Returns a new array one longer with the custom-repeat label last; the input array is
		// left unchanged.
		String[] newArray = new String[array.length + 1];
		newArray[array.length] = getString(R.string.IDS_MSG_CUSTOM_REPEAT);
		System.arraycopy(array, 0, newArray, 0, array.length);
		return newArray;
	}

	//*****************************************
	// createByDayObject
	//*****************************************
	private RecurrenceRule.DayOfWeek createByDayObject(int dayOfWeek, String prefix)
	{
		// Maps a Calendar weekday constant to its two-letter RRULE code after the prefix, for
		// example Tuesday with prefix "2" gives "2TU". DayOfWeek is an inner class, so a throwaway
		// rule instance is needed to create it. Any other value returns null.
		RecurrenceRule rrRef = new RecurrenceRule();
		RecurrenceRule.DayOfWeek byDayObj = null;
		
		switch (dayOfWeek)
		{
		case Calendar.SUNDAY:
			byDayObj = rrRef.new DayOfWeek(prefix + "SU");
			break;
			
		case Calendar.MONDAY:
			byDayObj = rrRef.new DayOfWeek(prefix + "MO");
			break;
			
		case Calendar.TUESDAY:
			byDayObj = rrRef.new DayOfWeek(prefix + "TU");
			break;
			
		case Calendar.WEDNESDAY:
			byDayObj = rrRef.new DayOfWeek(prefix + "WE");
			break;
			
		case Calendar.THURSDAY:
			byDayObj = rrRef.new DayOfWeek(prefix + "TH");
			break;
			
		case Calendar.FRIDAY:
			byDayObj = rrRef.new DayOfWeek(prefix + "FR");
			break;
			
		case Calendar.SATURDAY:
			byDayObj = rrRef.new DayOfWeek(prefix + "SA");
			break;
		}
		
		return byDayObj;
	}
	
	//*****************************************
	// updateRecurrenceRule
	//*****************************************
	private void updateRecurrenceRule(int which)
	{
		// Reset Current-Info.
		RecurrenceRule rrRef = new RecurrenceRule();
		
		// Preset indexes: 1 daily, 2 weekly on Monday to Friday, 3 weekly on the start's weekday,
		// 4 monthly on the start's nth weekday, 5 monthly on the start's day of month, 6 yearly.
		// Any other index sets no frequency but still stores the type.
		switch (which)
		{
		case 1:
			rrRef.setFreq(RecurrenceRule.kFREQ_DAILY);
			break;
			
		case 2:
			rrRef.setFreq(RecurrenceRule.kFREQ_WEEKLY);
			List<RecurrenceRule.DayOfWeek> byDays = new ArrayList<RecurrenceRule.DayOfWeek>();
			byDays.add(rrRef.new DayOfWeek("MO"));
			byDays.add(rrRef.new DayOfWeek("TU"));
			byDays.add(rrRef.new DayOfWeek("WE"));
			byDays.add(rrRef.new DayOfWeek("TH"));
			byDays.add(rrRef.new DayOfWeek("FR"));
			rrRef.setByDay(byDays);
			break;
			
		case 3:
			rrRef.setFreq(RecurrenceRule.kFREQ_WEEKLY);
			int dayOfWeek = mSCalendar.get(Calendar.DAY_OF_WEEK);
			RecurrenceRule.DayOfWeek byDay = createByDayObject(dayOfWeek, "");
			byDays = new ArrayList<RecurrenceRule.DayOfWeek>();
			if (null != byDay)
			{
				byDays.add(byDay);	
			}
			rrRef.setByDay(byDays);
			break;
			
		case 4:
			rrRef.setFreq(RecurrenceRule.kFREQ_MONTHLY);
			byDays = new ArrayList<RecurrenceRule.DayOfWeek>();
			// DAY_OF_WEEK_IN_MONTH counts occurrences of that weekday in the month, so a start on
			// the third Wednesday gives the byDay value "3WE".
			int weekOfMonth = mSCalendar.get(Calendar.DAY_OF_WEEK_IN_MONTH);
			dayOfWeek = mSCalendar.get(Calendar.DAY_OF_WEEK);
			byDay = createByDayObject(dayOfWeek, weekOfMonth + "");
			if (null != byDay)
			{
				byDays.add(byDay);	
			}
			rrRef.setByDay(byDays);
			break;
			
		case 5:
			rrRef.setFreq(RecurrenceRule.kFREQ_MONTHLY);
			int[] byMouthDay = {mSCalendar.get(Calendar.DAY_OF_MONTH)};
			rrRef.setByMonthDay(byMouthDay);
			break;
			
		case 6:
			rrRef.setFreq(RecurrenceRule.kFREQ_YEARLY);
			break;
		}
		
		// The preset index is stored as the rule type, so updateBtnText and the repeat dialog can
		// turn the rule back into a label index. Weeks start on Sunday.
		rrRef.setType(which);
		rrRef.setWkst(Calendar.SUNDAY);
	
		mRecurrenceRule = rrRef;
	}

	
	//*****************************************
	// createDatePickerDialog
	//*****************************************
	private Dialog createDatePickerDialog(boolean isStart)
	{
		if (isStart)
		{
			mTimePickerCal = mSCalendar;
		}
		else
		{
			mTimePickerCal = mECalendar;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (isStart)
		{
			builder.setTitle(R.string.IDS_TITLE_START_DATE);
		}
		else
		{
			builder.setTitle(R.string.IDS_TITLE_END_DATE);
		}
		// The Set button is enabled only for dates from January 1 of the minimum year to December
		// 31 of the maximum year given by DateUtility.
		mMaxDate[0] = DateUtility.getMaxYear(getApplicationContext());
		mMaxDate[1] = 12;
		mMaxDate[2] = 31;
		mMinDate[0] = DateUtility.getMinYear();
		mMinDate[1] = 1;
		mMinDate[2] = 1;
		
		DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface paramDialogInterface)
			{
				removePickerDialog(kDialog_SDatePicker);
				removePickerDialog(kDialog_EDatePicker);
			}
		};
		DatePicker datePicker = new DatePicker(getApplicationContext());
		DatePicker.OnDateChangedListener onDateChanged = new DatePicker.OnDateChangedListener()
		{					
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				// Year 1969 is moved up to 1970, and any earlier year jumps to the maximum year,
				// so rolling the year below the lower end comes back inside the allowed range.
				if (1969 == year)
				{
					// １９６９年は１９７０年に補正する
					year = 1970;
					view.updateDate(year, monthOfYear, dayOfMonth);
				}
				else if (year < 1969)
				{
					year = DateUtility.getMaxYear(getApplicationContext());
					view.updateDate(year, monthOfYear, dayOfMonth);
				}
				
				// Compares day-precision millisecond values against the two bounds; all three
				// calendars are built with zero time and zero milliseconds, so only the date
				// decides.
				GregorianCalendar inputCal = (GregorianCalendar) GregorianCalendar.getInstance();
				inputCal.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
				inputCal.set(Calendar.MILLISECOND, 0);
				GregorianCalendar maxCal = (GregorianCalendar) GregorianCalendar.getInstance();
				maxCal.set(mMaxDate[0], mMaxDate[1] - 1, mMaxDate[2], 0, 0, 0);
				maxCal.set(Calendar.MILLISECOND, 0);
				GregorianCalendar minCal = (GregorianCalendar) GregorianCalendar.getInstance();
				minCal.set(mMinDate[0], mMinDate[1] - 1, mMinDate[2], 0, 0, 0);
				minCal.set(Calendar.MILLISECOND, 0);
				
				// mPickerDialog is set only by this method, so during init, before the dialog
				// exists, the check is skipped.
				if (null != mPickerDialog)
				{
					if ((inputCal.getTimeInMillis() >= minCal.getTimeInMillis()) && (inputCal.getTimeInMillis() <= maxCal.getTimeInMillis()))
					{
						mPickerDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);						
					}
					else
					{
						mPickerDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);						
					}
				}
			}
		};
		datePicker.init(mTimePickerCal.get(Calendar.YEAR), mTimePickerCal.get(Calendar.MONTH),
				mTimePickerCal.get(Calendar.DAY_OF_MONTH), onDateChanged);
		datePicker.setCalendarViewShown(false);
		// Date(year - 1900, month 0-11, day): 70, 0, 1 is January 1, 1970 at local midnight, and
		// the max is December 31 of the maximum year.
		Date min = new Date(70, 0, 1);
		Date max = new Date(DateUtility.getMaxYear(getApplicationContext()) - 1900, 11, 31);
		datePicker.setMinDate(min.getTime());
		datePicker.setMaxDate(max.getTime());
		builder.setView(datePicker);
		builder.setOnCancelListener(onCancel);
		builder.setPositiveButton(getResources().getString(R.string.IDS_BTN_SET), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface paramDialogInterface, int paramInt)
			{
				int year = datePicker.getYear();
				int month = datePicker.getMonth();
				int day = datePicker.getDayOfMonth();
				// Only year, month and day change; the hour and minute of the edited calendar stay
				// as they were.
				mTimePickerCal.set(year, month, day);

				// True only when the start was edited, so an end before the start then moves to
				// start plus one hour; editing the end snaps an earlier end to the start instead.
				updateBtnText(mTimePickerCal.equals(mSCalendar));
				// Both ids are removed because the caller does not track which one is showing, so
				// the next open of either picker rebuilds it from the current values.
				removePickerDialog(kDialog_SDatePicker);
				removePickerDialog(kDialog_EDatePicker);
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.IDS_BTN_CANCEL_JA), 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface paramDialogInterface, int paramInt) {
				removePickerDialog(kDialog_SDatePicker);
				removePickerDialog(kDialog_EDatePicker);
			}
		});
		mPickerDialog = builder.create();
		
		return mPickerDialog;
	}

	//*****************************************
	// createTimePickerDialog
	//*****************************************
	private Dialog createTimePickerDialog(boolean isStart)
	{
		if (isStart)
		{
			mTimePickerCal = mSCalendar;
		}
		else
		{
			mTimePickerCal = mECalendar;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (isStart)
		{
			builder.setTitle(R.string.IDS_TITLE_START_TIME);
		}
		else
		{
			builder.setTitle(R.string.IDS_TITLE_END_TIME);
		}
		
		DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface paramDialogInterface)
			{
				removePickerDialog(kDialog_STimePicker);
				removePickerDialog(kDialog_ETimePicker);
			}
		};
		TimePicker timePicker = new TimePicker(getApplicationContext());
		// A 24-hour picker matches the HH:mm text that updateBtnText writes on the time buttons.
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(mTimePickerCal.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(mTimePickerCal.get(Calendar.MINUTE));

		builder.setView(timePicker);
		builder.setOnCancelListener(onCancel);
		builder.setPositiveButton(getResources().getString(R.string.IDS_BTN_SET), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface paramDialogInterface, int paramInt)
			{
				// Only hour and minute are replaced; the date, seconds and milliseconds of the
				// edited calendar stay as they were.
				mTimePickerCal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
				mTimePickerCal.set(Calendar.MINUTE, timePicker.getCurrentMinute());
				
				updateBtnText(mTimePickerCal.equals(mSCalendar));
				removePickerDialog(kDialog_STimePicker);
				removePickerDialog(kDialog_ETimePicker);
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.IDS_BTN_CANCEL_JA),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface paramDialogInterface, int paramInt) {
				removePickerDialog(kDialog_STimePicker);
				removePickerDialog(kDialog_ETimePicker);
			}
		});
		
		return builder.create();
	}

	
	//*****************************************
	// removePickerDialog
	//*****************************************
	private void removePickerDialog(int id)
	{
		// Any exception from removeDialog is ignored, so callers can remove both the start and the
		// end id whichever one was created.
		try
		{
			removeDialog(id);
		}
		catch (Exception e)
		{
			// nothing
		}
	}
	

	//*****************************************
	// createScheduleObject
	//*****************************************
	private CalendarManager.ScheduleObject createScheduleObject()
	{
		CalendarManager.ScheduleObject object = new CalendarManager.ScheduleObject();
		object.title = mTitleText.getText().toString();
		object.location = mLocationText.getText().toString();
		// メモ
		StringBuilder memoBuilder = new StringBuilder();
		// カテゴリが購入済、かつ表示の場合は保存する
		if(mCateBtn.getVisibility() == View.VISIBLE
				&& !mCateBtn.getText().toString().equals("指定なし")) {
			memoBuilder.append(CalendarManager.createCategoryMemo(mCateBtn.getText().toString()));
			memoBuilder.append("---");
		}
		memoBuilder.append(mMemoText.getText().toString());
		object.memo = memoBuilder.toString();
		// dtStart and begin share the mSCalendar instance, and dtEnd and end share mECalendar,
		// until the branches below replace them.
		object.dtStart = mSCalendar;
		object.dtEnd = mECalendar;
		object.allDay = mAllDay.isChecked();
		object.begin = mSCalendar;
		object.end = mECalendar;
		object.accountName = mSaveCalendar.accountName;
		object.accountType = mSaveCalendar.accountType;
		object.recurrenceRule = mRecurrenceRule;
		object.alarms = getReminderValues();
		object.hasAlarm = (object.alarms.size() != 0);
		
		// mIsDeleted is set only after a failed edit. The retry then saves a new event:
		// this-day-only drops the rule so a single event is written, and from-day keeps the tapped
		// instance's original begin and end.
		if (mIsDeleted)
		{
			if (mEditType == kEditType_OnlyDay)
			{
				object.recurrenceRule = null;
			}
			else
			{
				if (mEditType == kEditType_FromDay)
				{
					object.dtStart = mScheduleObj.begin;
					object.dtEnd = mScheduleObj.end;
				}
			}
		}
		
		if (object.allDay)
		{
			// An all-day event is rebuilt from the calendar dates at hour timeDifferenceFromGMT(),
			// and the end moves one day past the last shown day, reversing the minus one day
			// applied in updateViews.
			int timezone = DateUtility.timeDifferenceFromGMT();
			object.dtStart = new GregorianCalendar(mSCalendar.get(Calendar.YEAR),
					mSCalendar.get(Calendar.MONTH), mSCalendar.get(Calendar.DAY_OF_MONTH),
					timezone, 0, 0);
			object.dtEnd = new GregorianCalendar(mECalendar.get(Calendar.YEAR),
					mECalendar.get(Calendar.MONTH), mECalendar.get(Calendar.DAY_OF_MONTH),
					timezone, 0, 0);
			// The end is exclusive: an all-day event shown as ending on day D is stored ending on
			// D + 1.
			object.dtEnd.add(Calendar.DATE, 1);
			object.begin = object.dtStart;
			object.end = object.dtEnd;
		}
		
		if (null != object.recurrenceRule)
		{
			// A repeating event carries a duration between start and end in place of dtEnd, so
			// dtEnd is cleared once the duration is computed.
			object.duration = CalendarManager.createDuration(object.allDay, object.dtStart, object.dtEnd);
			object.dtEnd = null;
		}
		
		return object;
	}
	
	
	//*****************************************
	// getReminderValues
	//*****************************************
	private List<ReminderObject> getReminderValues()
	{
		ViewGroup itemsView = (ViewGroup) findViewById(R.id.itemsView);
		List<ReminderObject> reminders = new ArrayList<ReminderObject>();
		
		// Rows are collected in on-screen order and other children are skipped; the list size is
		// the current reminder count used against the calendar's maximum.
		for (int idx = 0; idx < itemsView.getChildCount(); idx++) {
			View childView = itemsView.getChildAt(idx);
			
			if (childView instanceof ReminderView) {
				ReminderView reminderView = (ReminderView) childView;
				
				ReminderObject editReminder = reminderView.getReminder();
				reminders.add(editReminder);
			}
		}
		
		return reminders;
	}

	
	//*****************************************
	// addReminderView
	//*****************************************
	private void addReminderView(ReminderObject reminder)
	{
		ViewGroup itemsView = (ViewGroup) findViewById(R.id.itemsView);
		ViewGroup addReminderView = (ViewGroup) findViewById(R.id.addReminderViews);
		
		// The new row is inserted at the add row's index, just above it. If the add row is not
		// found, index -1 makes addView append at the end.
		int freeId = -1;
		for (int idx = 0; idx < itemsView.getChildCount(); idx++)
		{
			View child = itemsView.getChildAt(idx);
			if (child.equals(addReminderView) == true)
			{
				freeId = idx;
				break;
			}
		}
		
		ReminderView reminderView = new ReminderView(getApplicationContext());
		reminderView.setOnActionListener(mReminderListener);
		reminderView.setReminder(reminder);
		itemsView.addView(reminderView, freeId);
		                
		// Once the row count reaches the calendar's maximum, the add row is hidden until onRemove
		// drops the count below it again.
		int currentReminder = getReminderValues().size();
		if (currentReminder == mSaveCalendar.getMaxReminders())
		{
			addReminderView.setVisibility(View.GONE);
		}
	}
	
	//*****************************************
	// saveEvent
	//*****************************************
	private void saveEvent(int calendarId)
	{
		CalendarManager.ScheduleObject object = createScheduleObject();
		object.calendarId = calendarId;
		
		// A positive return counts as success; anything else keeps the form open and shows the
		// save-error dialog.
		long result = CalendarManager.saveEvent(getApplicationContext(), object);
		
		if (result > 0)
		{
			// The month is 0-11 in Calendar, so 1 is added for the result; the caller receives a
			// 1-based month.
			int[] date = new int[3];
			date[0] = object.dtStart.get(Calendar.YEAR);
			date[1] = object.dtStart.get(Calendar.MONTH) + 1;
			date[2] = object.dtStart.get(Calendar.DAY_OF_MONTH);
			
			Intent intent = new Intent();
			intent.putExtra(dFinish_NewScheduleDate, date);
			setResult(RESULT_OK, intent);
			finish();
		}
		else
		{
			showDialog(kDialog_SaveFailed);
		}
		
		if (object != null)
		{
			object.releaseData();
		}
	}
	
	//*****************************************
	// editEvent
	//*****************************************
	private void editEvent(int editType)
	{
		CalendarManager.ScheduleObject object = createScheduleObject();
		
		boolean result = false;
		
		// Whole series: the new object takes the original event, calendar and row ids, so
		// CalendarManager updates the event in place.
		if (editType == kEditType_All)
		{
			object.eventId = mScheduleObj.eventId;
			object.calendarId = mScheduleObj.calendarId;
			object.id = mScheduleObj.id;
			result = CalendarManager.editEvent(getApplicationContext(), object);
		}
		else if (editType == kEditType_FromDay)
		{
			// From this day: the old series is first cut to end before this instance, then the
			// form is saved as a new event. Both steps must succeed for the edit to count.
			object.calendarId = mScheduleObj.calendarId;
			object.id = mScheduleObj.id;
			result = removeEventOfSubsequent();
			if (result != false)
			{
				if (CalendarManager.saveEvent(getApplicationContext(), object) <= 0)
				{
					result = false;
				}
			}
		}
		else if (editType == kEditType_OnlyDay)
		{
			// Only this day: exceptOnlyDayEvent receives both the new object and the original
			// instance, with false where removeEvent passes true.
			result = CalendarManager.exceptOnlyDayEvent(getApplicationContext(), object, mScheduleObj, false);
		}
		
		if (result != false)
		{
			Intent intent = new Intent();
			intent.putExtra(dFinish_NewScheduleObject, object);
			setResult(RESULT_OK, intent);
			finish();
		}
		else
		{
			// On failure mIsDeleted is set, so the retry offered by the FailSaveEditEvent dialog
			// saves through createScheduleObject's fallback rules.
			mIsDeleted = true;
			showDialog(kDialog_FailSaveEditEvent);
		}
		
		if (object != null)
		{
			object.releaseData();
		}
	}

	//*****************************************
	// removeEventOfSubsequent
	//*****************************************
	private boolean removeEventOfSubsequent()
	{
		// Ends the original series one second before the tapped instance begins. An instance at
		// 10:00:00 gets an UNTIL of 09:59:59 the same day. The rule changed is mScheduleObj's own,
		// not the form's copy.
		long endPoint = mScheduleObj.begin.getTimeInMillis();
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.setTimeInMillis(endPoint - 1000L);
		mScheduleObj.recurrenceRule.setUntil(calendar);
		return CalendarManager.removeEvent(getApplicationContext(), mScheduleObj, false);
	}

	//*****************************************
	// removeEvent
	//*****************************************
	private void removeEvent()
	{
		// A non-repeating event is deleted outright; a repeating one follows mEditType: all
		// removes the series, this-day-only excepts the one instance, and from-day shortens the
		// series.
		if (null == mScheduleObj.recurrenceRule)
		{
			CalendarManager.removeEvent(getApplicationContext(), mScheduleObj, true);
		}
		else
		{
			switch (mEditType)
			{
			case kEditType_All:
				CalendarManager.removeEvent(getApplicationContext(), mScheduleObj, true);
				break;
				
			case kEditType_OnlyDay:
				CalendarManager.ScheduleObject object = createScheduleObject();
				CalendarManager.exceptOnlyDayEvent(getApplicationContext(), object, mScheduleObj, true);
				break;
				
			case kEditType_FromDay:
				removeEventOfSubsequent();
				break;
			}
		}

		// The screen finishes with RESULT_OK whatever the removal calls returned.
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	//*****************************************
	// selectCalendar
	//*****************************************
	private void selectCalendar()
	{
		// Decides from the calendar count: zero or a missing list shows NoAddCalendar, exactly one
		// is used without asking, and more than one opens the chooser.
		if ( (null == mCalendars) || (0 == mCalendars.length) )
		{
			showDialog(kDialog_NoAddCalendar);
		}
		else if (1 == mCalendars.length)
		{
			// The single calendar is used without a dialog, and any reminders already loaded get
			// rows capped at their count, as the chooser does.
			mSaveCalendar = mCalendars[0];
			if (null != mAlarms)
			{
				mSaveCalendar.setMaxReminders(mAlarms.size());
				for (int idx = 0; idx < mAlarms.size(); idx++)
				{
					ReminderObject reminder = mAlarms.get(idx);
					addReminderView(reminder);
				}
			}
		}
		else
		{
			showDialog(kDialog_SelectCalendar);
		}
	}
	
	
	//*****************************************
	// updateBtnText
	//*****************************************
	private void updateBtnText()
	{
		updateBtnText(false);
	}
	private void updateBtnText(boolean modifyEndDate)
	{
		// 終了日時が開始日時より前に設定された場合、終了日時を開始日時に変更する
		if (mSCalendar.compareTo(mECalendar) > 0)
		{
			if (modifyEndDate)
			{
				mECalendar.setTimeInMillis(mSCalendar.getTimeInMillis());
				mECalendar.add(Calendar.HOUR_OF_DAY, 1);			
			}
			else
			{
				mECalendar.setTimeInMillis(mSCalendar.getTimeInMillis());				
			}
		}
		// An end past the maximum year is clamped to December 31, 23:59 of that year; the start is
		// not clamped here.
		if (mECalendar.get(Calendar.YEAR) > DateUtility.getMaxYear(getApplicationContext()))
		{
			mECalendar.set(DateUtility.getMaxYear(getApplicationContext()), Calendar.DECEMBER, 31, 23, 59, 0);
		}
		
		// Dates are written as year, month and day with the 年/月/日 suffixes, and times as
		// zero-padded 24-hour HH:mm.
		Integer sYear = mSCalendar.get(Calendar.YEAR);
		Integer sMonth = mSCalendar.get(Calendar.MONTH) + 1;		// 月は0-11なので+1
		Integer sDay = mSCalendar.get(Calendar.DAY_OF_MONTH);
		String sDate = String.format("%d年%d月%d日",sYear, sMonth, sDay);
	
		Integer eYear = mECalendar.get(Calendar.YEAR);
		Integer eMonth = mECalendar.get(Calendar.MONTH) + 1;	// 月は0-11なので+1
		Integer eDay = mECalendar.get(Calendar.DAY_OF_MONTH);
		String eDate = String.format("%d年%d月%d日",eYear, eMonth, eDay);
		
		Integer sHour = mSCalendar.get(Calendar.HOUR_OF_DAY);
		Integer sMinute = mSCalendar.get(Calendar.MINUTE);
		String sTime = String.format("%02d:%02d", sHour, sMinute);
		Integer eHour = mECalendar.get(Calendar.HOUR_OF_DAY);
		Integer eMinute = mECalendar.get(Calendar.MINUTE);
		String eTime = String.format("%02d:%02d", eHour, eMinute);
		
		mSDateBtn.setText(sDate);
		mEDateBtn.setText(eDate);
		mSTimeBtn.setText(sTime);
		mETimeBtn.setText(eTime);
		updateTBtnVisibility();

		// 繰り返しの表示の更新
		String[] labels = getResources().getStringArray(R.array.IDS_MSG_EDIT_SCHEDULE_REPEAT);
		labels = CalendarManager.convertProperListString(labels, mSCalendar);
		int index = 0;
		if (null != mRecurrenceRule)
		{
			index = mRecurrenceRule.getType();
			if (0 == index)
			{
				labels = addCustomRepeatInStrings(labels);
				index = labels.length - 1;
			}
		}
		
		// The repeat label index is the rule type, or the appended custom label when the type is
		// 0; with no rule it is index 0, no repeat.
		mRepeatBtn.setText(labels[index]);
	}


	//*****************************************
	// updateTBtnVisibility
	//*****************************************
	private void updateTBtnVisibility()
	{
		// All-day events hide both time buttons; the stored times are still kept in the calendars.
		if (mAllDay.isChecked())
		{
			mSTimeBtn.setVisibility(View.GONE);
			mETimeBtn.setVisibility(View.GONE);
		}
		else
		{
			mSTimeBtn.setVisibility(View.VISIBLE);
			mETimeBtn.setVisibility(View.VISIBLE);
		}
	}
	
	//*****************************************
	// updateDateBtnEnable
	//*****************************************
	private void updateDateBtnEnable()
	{
		// Only the this-day-only edit type disables the repeat button, because that path writes a
		// single instance.
		if (mEditType == kEditType_OnlyDay)
		{
			mRepeatBtn.setEnabled(false);
		}
		else
		{
			mRepeatBtn.setEnabled(true);
		}
	}
	
	//*****************************************
	// Listener
	//*****************************************
	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener()
	{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			boolean result = false;
			
			// Returns true and hides the keyboard when actionId equals the value of KEYCODE_ENTER
			// or IME_ACTION_NEXT; any other action returns false.
			if ( (KeyEvent.KEYCODE_ENTER == actionId) ||
					(EditorInfo.IME_ACTION_NEXT == actionId) )
			{
				InputMethodManager inputManager = (InputMethodManager) getSystemService(
						Activity.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				
				result = true;
			}
			
			return result;
		}
	};
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			switch (v.getId())
			{
			// 保存
			case R.id.doneBtn:
				// A new event is saved only once a calendar is chosen, otherwise the tap does
				// nothing. Edits of repeating events use the chosen mEditType, and non-repeating
				// ones always use the whole-event path.
				if (null == mScheduleObj) {
					if (null != mSaveCalendar) {
						saveEvent(mSaveCalendar.id);
					}
				} else {
					if (mScheduleObj.recurrenceRule != null) {
						editEvent(mEditType);
					} else {
						editEvent(kEditType_All);
					}
				}
				break;
				
			case R.id.sDateBtn:
				showDialog(kDialog_SDatePicker);
				break;
				
			case R.id.eDateBtn:
				showDialog(kDialog_EDatePicker);
				break;
				
			case R.id.sTimeBtn:
				showDialog(kDialog_STimePicker);
				break;
				
			case R.id.eTimeBtn:
				showDialog(kDialog_ETimePicker);
				break;
				
			case R.id.allDayCheckBox:
				updateTBtnVisibility();
				break;
				
			case R.id.repeatBtn:
				showDialog(kDialog_RepeatSetting);
				break;
				
			case R.id.deleteBtn:
				showDialog(kDialog_ConfirmDalete);
				break;
				
			case R.id.addNotifiBtn:
				// Each tap adds a row built from ReminderObject(10) and may hide the add row once
				// the maximum is reached.
				addReminderView(new ReminderObject(10));
				break;
				
			case R.id.categoryBtn:
				showDialog(kDialog_CategorySetting);
				break;
				
			// 戻る
			case R.id.BackBtn:
				AddScheduleActivity.this.finish();
				break;
			}
		}
	};
	
	private ReminderView.OnActionListener mReminderListener = new ReminderView.OnActionListener()
	{
		@Override
		public void onRemove(ReminderView reminderView)
		{
			// Removing a row shows the add row again whenever the remaining count is below the
			// calendar's maximum.
			ViewGroup itemsView = (ViewGroup) findViewById(R.id.itemsView);
			itemsView.removeView(reminderView);
			
			if (getReminderValues().size() < mSaveCalendar.getMaxReminders())
			{
				ViewGroup addReminderView = (ViewGroup) findViewById(R.id.addReminderViews);
				addReminderView.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void onShowDialog(ReminderView reminderView)
		{
			// The row is remembered before showDialog, because the alarm dialog case in
			// onCreateDialog reads mSelectReminderView to build its labels and selection.
			mSelectReminderView = reminderView;
			showDialog(kDialog_AlarmSetting);
		}
	};
}
