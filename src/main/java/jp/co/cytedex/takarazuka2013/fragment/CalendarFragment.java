/*
 * Drives a month-calendar screen with a date grid, a summary panel for the selected day and a list
 * of that day's device-calendar events. The selected date lives in mYear/mMonth/mDay.
 * setScheduleData fills per-day database records for the shown month plus a week on each side.
 * reloadEvent loads birthday, friend-ticket and result maps for purchased users, then fetches
 * device events asynchronously and sorts them into per-day lists through inputEventList.
 * CalendarView pulls each cell through mCalendarListener, and CustomAdapter reads mEvents for the
 * list; month buttons, day taps and notifications change the date and call reloadCalendar, and
 * releaseData tears everything down.
 */
package jp.co.cytedex.takarazuka2013.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import jp.co.cytedex.takarazuka2013.calendar.CalendarEventFetcher;
import jp.co.cytedex.takarazuka2013.calendar.CalendarManager;
import jp.co.cytedex.takarazuka2013.calendar.CalendarManager.ScheduleObject;
import jp.co.cytedex.takarazuka2013.customlistener.OnBackListener;
import jp.co.cytedex.takarazuka2013.customui.BookContentView;
import jp.co.cytedex.takarazuka2013.customui.BookDetailView;
import jp.co.cytedex.takarazuka2013.customui.CalendarView;
import jp.co.cytedex.takarazuka2013.customui.DayCell;
import jp.co.cytedex.takarazuka2013.customui.PageView;
import jp.co.cytedex.takarazuka2013.customui.TodaysWordView;
import jp.co.cytedex.takarazuka2013.database.Consts;
import jp.co.cytedex.takarazuka2013.database.DataManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.FrTicketScheduleObjData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.MemberData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.ScheduleData;
import jp.co.cytedex.takarazuka2013.utility.AnalyticsUtil;
import jp.co.cytedex.takarazuka2013.utility.DateUtility;
import jp.co.cytedex.takarazuka2013.utility.DebugLog;
import jp.co.cytedex.takarazuka2013.utility.NotificationCenter;
import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;
import jp.co.welmedex.Scheduler.MainActivity;
import jp.co.welmedex.Scheduler.R;

/**
 * スケジュール画面
 *
 */
public class CalendarFragment extends ParentLayout {

	/**
	 * Text sizes in dip for list rows. getCharSize picks one from the preference value 0, 1 or 2,
	 * and any other value falls back to the medium size.
	 */
	private static final float dCharSizeSmall = 13;
	private static final float dCharSizeMediam = 16;
	private static final float dCharSizeLarge = 22;

	// おもて: 本スケジュール. Event
	// SQLite: PFMS のダウンロードデータ. ScheduleData
	private int mYear = 0;
	/**
	 * mMonth is 1-based (1–12), unlike Calendar.MONTH. A zero in these fields means "not set":
	 * initViews replaces zero with today, and changeCalendar treats mDay == 0 as a request to
	 * choose a default day.
	 */
	private int mMonth = 0;
	private int mDay = 0;
	/**
	 * Cell currently drawn as selected. Day clicks reset it, and onDayView sets it again when a
	 * redrawn cell matches the selected date.
	 */
	private DayCell mSelectDay = null;
	/**
	 * Keyed by "%d%02d%02d" (for example "20150305"). Each list holds the device events shown for
	 * that day, including the per-day copies of multi-day events made by inputEventList.
	 */
	private HashMap<String, List<ScheduleObject>> mEvents = new HashMap<String, List<ScheduleObject>>();
	/**
	 * Same key format as mEvents but holds holidays only. isHoliday reports true when the day's
	 * list is non-empty.
	 */
	private HashMap<String, List<ScheduleObject>> mHolidayEvents = new HashMap<String, List<ScheduleObject>>();
	/**
	 * Keyed by "%04d/%02d/%02d" and filled by setPfmsData with one database record per day. A
	 * stored value may be null, so readers check for it.
	 */
	private HashMap<String, ScheduleData> mPfmsEvents = new HashMap<String, ScheduleData>();
	/**
	 * Per-day list position where inputEventList inserts the next first-day or single-day event.
	 * Continuation copies of multi-day events go in at 0 and set this to 1, so plain events land
	 * after the latest copy; days with no entry use 0.
	 */
	private HashMap<String, Integer> mInsertIndexs = new HashMap<String, Integer>();
	/**
	 * Keyed by "%04d-%02d-%02d". Lists the members whose birthday falls on that date, and is
	 * filled only for purchased users.
	 */
	private HashMap<String, List<MemberData>> mBirthDic = new HashMap<String, List<MemberData>>();
	/**
	 * Friend ticket entries keyed like mBirthDic. Loaded only for purchased users; an empty list
	 * or no key means no friend marker on the cell.
	 */
	private HashMap<String, List<FrTicketScheduleObjData>> mFrinedDic = new HashMap<String, List<FrTicketScheduleObjData>>();
    /**
     * Friend result entries keyed like mBirthDic, loaded under the same purchase check as the
     * friend ticket data.
     */
    private HashMap<String, List<DatabaseObject.FrResultScheduleObjData>> mResultDic = new HashMap<String, List<DatabaseObject.FrResultScheduleObjData>>();
	/**
	 * True while a BookContentView opened from the summary panel is on screen.
	 * mPageListener.onDismiss clears it, and onSaveInstanceState reads it.
	 */
	private boolean mIsShowColumn = false;
	/**
	 * Number of performance records plus birthday groups for the selected day. reloadTodaysWord
	 * hides the summary panel when this is zero or less.
	 */
	private int mColumnCount = 0;
	/**
	 * Throttle for changeCalendar: set on entry and cleared by waitRunnable 500 ms later, so
	 * repeated taps in that window are dropped.
	 */
	private boolean isAct = false;
	private Handler mWaitHandler = new Handler();
	/**
	 * Clears the throttle flag; removeCallbacks also drops any other pending post of this
	 * runnable.
	 */
	private Runnable waitRunnable = new Runnable() {

		@Override
		public void run() {
			isAct = false;
			if(null != mWaitHandler)
			{
				mWaitHandler.removeCallbacks(waitRunnable);
			}
		}
	};
    /**
     * Set by the Context-only constructor and stopped in releaseData. reloadEvent uses it to load
     * device events off the calling path.
     */
    private CalendarEventFetcher calendarEventFetcher;
	/**
	 * Body type passed to BookContentView when opening a friend ticket or result page.
	 */
	public static final int kBookBodyType_Friend = 5;
	/**
	 * Year and month last requested from reloadEvent, which returns early when asked for the same
	 * pair. The notification handlers zero both to force a new fetch.
	 */
	private int mInYear = 0;
	private int mInMonth = 0;

	/**
	 * スケジュール変更要の通知
	 */
	public final static String dReloadScheduleNotification = "ReloadScheduleNotification";
	/**
	 * 今日のスケジュール表示
	 */
	public final static String dDisplayTodayNotification = "DisplayTodayNotification";

	/**
	 * コンストラクタ
	 */
	public CalendarFragment(Context context) {
		super(context);
        calendarEventFetcher = new CalendarEventFetcher();
	}

	public CalendarFragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CalendarFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Inflates the layout, wires every button and the grid to the shared listeners, and registers
	 * both notifications. It then defaults the date to today, loads data for that month and
	 * attaches the list adapter. setScheduleData must run before reloadTodaysWord, because the
	 * panel reads mPfmsEvents.
	 */
	@Override
	public void initViews() {

		// Google Analytics トラッキング計測
		AnalyticsUtil.sendView("CalendarFragment", "スケジュール画面");

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View view = null;
		view = inflater.inflate(R.layout.fragment_calendar, null, false);
		addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		TodaysWordView todaysWordView =
				(TodaysWordView) view.findViewById(R.id.todaysWordView);
		if (todaysWordView != null) {
			todaysWordView.setOnClickListener(mClickListener);
		}

		ImageButton addScheBtn = (ImageButton) view.findViewById(R.id.addScheduleButton);
		if( addScheBtn != null) {
			addScheBtn.setOnClickListener(mClickListener);
		}

		ImageButton btn = (ImageButton) view.findViewById(R.id.prevMonthBtn);
		if (btn != null) {
			btn.setOnClickListener(mClickListener);
		}
		btn = (ImageButton) view.findViewById(R.id.nextMonthBtn);
		if (btn != null) {
			btn.setOnClickListener(mClickListener);
		}

		CalendarView cv = (CalendarView) view.findViewById(R.id.calendarView);
		if (cv != null) {
			cv.setOnCalendarListener(mCalendarListener);
		}

		// Searched on this layout rather than on the inflated view; the inflated view is already
		// added as a child, so it is still found.
		View btnGr = findViewById(R.id.MenuBtn);
		if(btnGr != null){
			btnGr.setOnClickListener(mClickListener);
		}

		btnGr = findViewById(R.id.todayBtn);
		if(btnGr != null){
			btnGr.setOnClickListener(mClickListener);
		}

		// These registrations are undone in releaseData; without that the center would keep
		// calling into a released screen.
		NotificationCenter.defaultCenter().addObserver(dReloadScheduleNotification, mReloadScheduleNotification);
		NotificationCenter.defaultCenter().addObserver(dDisplayTodayNotification, mDisplayTodayNotification);

		//今日の日にち情報
		if(mYear == 0 || mMonth == 0 || mDay == 0) {
			Calendar cal = Calendar.getInstance();
			mYear = cal.get(Calendar.YEAR);
			mMonth = cal.get(Calendar.MONTH) + 1;
			mDay = cal.get(Calendar.DAY_OF_MONTH);
		}

		// Device events arrive later through the fetch callback, which calls reloadTodaysWord and
		// reloadSchedule again once mEvents is filled.
		setScheduleData(mYear, mMonth);

		// カレンダー部分の再読み込み
		reloadTitle(view);
		reloadEvent(mYear, mMonth);

		// 今日の言葉部分を再読み込み
		reloadTodaysWord(view, mYear, mMonth, mDay);

		// The adapter holds no data of its own. It reads mEvents for the current mYear/mMonth/mDay
		// each time the list asks.
		ListView listView = (ListView)view.findViewById(R.id.listView);
		if ( listView != null ) {
			CustomAdapter adapter = new CustomAdapter();
			listView.setAdapter(adapter );
			listView.setOnItemClickListener(mItemClickListener);

			/* ListView内にスクロールUIを表示させる */
			listView.setFocusable(false);
			listView.setItemsCanFocus(true);
			listView.setScrollingCacheEnabled(false);
		}
	}

	/**
	 * Empties and nulls the maps, cancels a pending throttle reset, unregisters both observers,
	 * drops the listeners and stops the fetcher before the parent releases. Code that reads the
	 * maps without a null check, such as getEventCount, must not run after this.
	 */
	@Override
	public void releaseData() {
		if (mSelectDay != null) {
			mSelectDay.releaseData();
			mSelectDay = null;
		}
		if (mEvents != null) {
			mEvents.clear();
			mEvents = null;
		}
		if (mBirthDic != null) {
			mBirthDic.clear();
			mBirthDic = null;
		}
		if (mHolidayEvents != null) {
			mHolidayEvents.clear();
			mHolidayEvents = null;
		}
		if (mPfmsEvents != null) {
			mPfmsEvents.clear();
			mPfmsEvents = null;
		}
		if (mInsertIndexs != null) {
			mInsertIndexs.clear();
			mInsertIndexs = null;
		}
		if (mFrinedDic != null) {
			mFrinedDic.clear();
			mFrinedDic = null;
		}
		if (null != mWaitHandler) {
			mWaitHandler.removeCallbacks(waitRunnable);
			mWaitHandler = null;
		}
		if (null != mReloadScheduleNotification) {
			NotificationCenter.defaultCenter().removeObserver(
					dReloadScheduleNotification, mReloadScheduleNotification);
			mReloadScheduleNotification = null;
		}
		if (null != mDisplayTodayNotification) {
			NotificationCenter.defaultCenter().removeObserver(
					dDisplayTodayNotification, mDisplayTodayNotification);
			mDisplayTodayNotification = null;
		}
		waitRunnable = null;
		mItemClickListener = null;
		mCalendarListener = null;
		mDayLongClickListener = null;
		mDayClickListener = null;
		mClickListener = null;
		mPageListener = null;
		mBookContentBackListener = null;
        calendarEventFetcher.stop();
		super.releaseData();
	}

	@Override
	public void reloadData() {
		// The parent's reload runs first, then this screen rebuilds its data for the current
		// month.
		super.reloadData();
		DebugLog.i("reloadData");
		reloadCalendar();
	}

	/**
	 * スケジュールを再読み込みする。
	 */
	public void reloadSchedule() {
		// notifyDataSetChanged makes the list call getCount again, which re-reads mEvents for the
		// selected day and decides between real rows and the placeholder rows.
		ListView listView = (ListView)getView().findViewById(R.id.listView);
		if ( listView != null ) {
			CustomAdapter adapter = (CustomAdapter)listView.getAdapter();
			if ( adapter != null ) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 現在選択中の日付の内容に、今日の言葉部分を再読み込みする。
	 */
	public void reloadTodaysWord() {
		// Uses the fields as they stand, so callers set mYear/mMonth/mDay first.
		reloadTodaysWord(getView(), mYear, mMonth, mDay);
	}

	/**
	 * カレンダーを再読み込みする。
	 */
	public void reloadCalendar() {

		// Google Analytics トラッキング計測
		AnalyticsUtil.sendView("CalendarFragment", "スケジュール画面");

		setScheduleData(mYear, mMonth);
		reloadEvent(mYear, mMonth);

		View view = getView();
		if (view != null) {
			reloadTitle(view);

			ImageButton btn = (ImageButton) view.findViewById(R.id.prevMonthBtn);
			if (btn != null) {
				boolean isYearEnable = false;
				boolean isMonthEnable = false;
				if (mYear == DateUtility.getMinYear() && mMonth == 1) {
					isYearEnable = false;
				}
				else {
					isYearEnable = true;
				}
				btn.setEnabled(isYearEnable || isMonthEnable);
			}
			btn = (ImageButton) view.findViewById(R.id.nextMonthBtn);
			if (btn != null) {
				boolean isYearEnable = false;
				boolean isMonthEnable = false;
				Context context = getContext();
				// With no context the next-month button keeps its previous enabled state.
				if (context == null) {
					return;
				}
				if (mYear == DateUtility.getMaxYear(context) && mMonth == 12) {
					isYearEnable = false;
				}
				else {
					isYearEnable = true;
				}
				btn.setEnabled(isYearEnable || isMonthEnable);
			}
		}
	}

	/**
	 * カレンダー部分のタイトルを再読み込みする。
	 * @param view
	 */
	private void reloadTitle(View view) {

		// Works on copies so that a month of 13 can be shown without changing the fields: year
		// 2014, month 13 is displayed as 2015 and 1.
		int year  =  mYear;
		int month =  mMonth;

		// mMonthが 13 だったなら、1にする。
		if ( mMonth == 13 ) {
			year++;
			month = 1;
		}

		// Indexed with month - 1, so month must be 1–12 after the 13 roll-over above.
		String[] monthStr = getResources().getStringArray(R.array.IDS_MSG_MONTH_EN_LONG);

		TextView tv = (TextView)view.findViewById(R.id.yearText);
		if ( tv != null ) {
			tv.setText( String.valueOf(year) );
		}
		tv = (TextView)view.findViewById(R.id.monthText);
		if ( tv != null ) {
			tv.setText(String.valueOf(month));
		}
		tv = (TextView)view.findViewById(R.id.monthEnText);
		if (tv != null) {
			tv.setText(monthStr[month - 1]);
		}
	}

	/**
	 * 今日の言葉部分を再読み込みする。
	 * @param view
	 * @param year
	 * @param month
	 * @param day
	 */
	private void reloadTodaysWord(View view, int year, int month, int day) {
		// 今日の言葉を生成する
		List<MemberData> birthdayGroups = null;

		// 無料ユーザの場合、表示期限時当日なら表示、期限を超えていたら表示しない
		GregorianCalendar cal = new GregorianCalendar(year, month - 1, day);
		// Free users see the panel up to and including the plan's limit date; only dates strictly
		// after it (compareTo > 0) hide it.
		boolean isShowComment = true;
		if (!(DataManager.sharedInstance().isPurchase(getActivity().getApplicationContext()))){
			if (cal.compareTo(Consts.FreePlanLimitCal) > 0) {
				isShowComment = false;
			}
		}

		ScheduleData sd = mPfmsEvents.get(String.format("%04d/%02d/%02d", year, month, day));
		// With no record for the date the method returns before touching the panel, so the panel
		// keeps whatever it showed before.
		if (sd == null) return;
		birthdayGroups = new ArrayList<MemberData>();
		List<MemberData> birthDayList = mBirthDic.get(String.format("%04d-%02d-%02d", year, month, day));

		// Merges consecutive members of the same team into one MemberData whose name joins them
		// with " / ". For example A(team 1), B(team 1), C(team 2) gives "A / B" for team 1 and "C"
		// for team 2. Only adjacent entries merge, so the order from the database matters.
		if (birthDayList != null) {
			// 組ごとに名前を " / " でまとめる
			StringBuilder sb = null;
			int team = -1;
			for (int i = 0 ; i < birthDayList.size();i++ ) {
				MemberData member = birthDayList.get(i);
					// A new team starts: the finished builder is stored as a group before a fresh
					// one begins.
					if(team != member.team){
						if(sb != null) {
							MemberData m = new MemberData();
							m.team = team;
							m.name = sb.toString();
							birthdayGroups.add(m);
						}
						sb = new StringBuilder();
						team = member.team;
					}
				if (sb.length( ) > 0) {
					sb.append(" / ");
				}
				sb.append(member.name);
			}
			// The last group is still in the builder when the loop ends, so it is added here.
			if ( sb != null) {
				MemberData m = new MemberData();
				m.team = team;
				m.name = sb.toString();
				birthdayGroups.add(m);
			}
		}

		// 本数の計算
		mColumnCount = sd.pfmsNum + birthdayGroups.size();

		TodaysWordView todaysWordView =
				(TodaysWordView)view.findViewById(R.id.todaysWordView);
		View splitLine = view.findViewById(R.id.splitLine);
		if (mColumnCount <= 0 || isShowComment == false) {
			if (todaysWordView != null) {
				// Clearing the info before hiding keeps stale data out of the view when it is
				// shown again.
				todaysWordView.setInfo(null, null, null, null, null, null, null);
				todaysWordView.setVisibility(View.GONE);
			}
			if ( splitLine != null ) {
				splitLine.setVisibility(View.GONE);
			}
		}
		else {
			if (todaysWordView != null) {
				todaysWordView.setVisibility(View.VISIBLE);
				// The first argument is the hyphenated date key, and the second is the slashed
				// display date with the weekday text appended.
				todaysWordView.setInfo(
						String.format("%04d-%02d-%02d", year, month, day),
					String.format("%04d/%02d/%02d%s", year, month, day,
						DateUtility.getWeekStr(year, month, day)), sd.objData,
						sd.ticketData, sd.frticketData, sd.frResultObjDatas, birthdayGroups);
			}
			if ( splitLine != null ) {
				splitLine.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Returns 0 for a day that has no continuation copies placed yet.
	 */
	private int insertIndexOfEvents(String key) {
		Integer i = mInsertIndexs.get(key);
		if (i == null) return 0;
		return i.intValue();
	}

	/**
	 * カレンダーのイベント情報の読み込み。
	 * @param year
	 * @param month
	 */
	private void reloadEvent(final int year, final int month) {

		// The fetch and database queries run once per month shown; only the notification handlers
		// reset the guard.
		if(mInYear == year && mInMonth == month) return;

		mInYear = year;
		mInMonth = month;

		final Activity activity = getActivity();
		if(activity == null) return;

		// The query window starts on the Sunday on or before the 1st and spans 7 days for each
		// week row of the month. For a month starting on Wednesday (DAY_OF_WEEK 4), the start
		// moves back 3 days; if the last day is in week 5, 35 days are read.
		mBirthDic = new HashMap<String, List<MemberData>>();
		if(DataManager.sharedInstance().isPurchase(getContext())) {
			DebugLog.i("getBirthData");
			int days = DateUtility.dayLength(year, month);
			GregorianCalendar startCal = new GregorianCalendar(year, month - 1, 1, 0, 0);
			GregorianCalendar endCal = new GregorianCalendar(year, month - 1, days, 23, 59);
			int startWeekDay = startCal.get(Calendar.DAY_OF_WEEK) - 1;
			int lines = endCal.get(Calendar.WEEK_OF_MONTH);
			startCal.add(Calendar.DATE, startWeekDay * -1);
			mBirthDic = DatabaseManager.getInstance()
					.selectMemberFromBirthDay(startCal, 7 * lines);
		}

		// Uses the same grid-shaped window as the birthday query.
		mFrinedDic = new HashMap<String, List<FrTicketScheduleObjData>>();
		if(DataManager.sharedInstance().isPurchase(getContext())) {
			DebugLog.i("getFriendData");
			int days = DateUtility.dayLength(year, month);
			GregorianCalendar startCal = new GregorianCalendar(year, month - 1, 1, 0, 0);
			GregorianCalendar endCal = new GregorianCalendar(year, month - 1, days, 23, 59);
			int startWeekDay = startCal.get(Calendar.DAY_OF_WEEK) - 1;
			int lines = endCal.get(Calendar.WEEK_OF_MONTH);
			startCal.add(Calendar.DATE, startWeekDay * -1);
			mFrinedDic = DatabaseManager.getInstance()
					.getDateFrTicketInfos(startCal, 7 * lines);
		}

        // Uses the same grid-shaped window as the birthday query.
        mResultDic = new HashMap<String, List<DatabaseObject.FrResultScheduleObjData>>();
        if(DataManager.sharedInstance().isPurchase(getContext())) {
            DebugLog.i("getResultData");
            int days = DateUtility.dayLength(year, month);
            GregorianCalendar startCal = new GregorianCalendar(year, month - 1, 1, 0, 0);
            GregorianCalendar endCal = new GregorianCalendar(year, month - 1, days, 23, 59);
            int startWeekDay = startCal.get(Calendar.DAY_OF_WEEK) - 1;
            int lines = endCal.get(Calendar.WEEK_OF_MONTH);
            startCal.add(Calendar.DATE, startWeekDay * -1);
            mResultDic = DatabaseManager.getInstance()
                    .getDateFrResultInfo(startCal, 7 * lines);
        }

		// Device events are requested for the month widened by 7 days on each side, matching the
		// range setScheduleData covers.
		int days = DateUtility.dayLength(year, month);
		GregorianCalendar startCal = new GregorianCalendar(year, month - 1, 1, 0, 0);
		GregorianCalendar endCal = new GregorianCalendar(year, month - 1, days, 23, 59);

		// 前後1週間分のデータも取得する
		startCal.add(Calendar.DATE, -7);
		endCal.add(Calendar.DATE, 7);

		// The callback reads the neighbouring months' year and month from these copies; the
		// originals only supply the millisecond bounds.
		final GregorianCalendar s_startCal = (GregorianCalendar) startCal.clone();
		final GregorianCalendar s_endCal = (GregorianCalendar) endCal.clone();


        // The callback runs after the fetch completes and returns at once if the screen has been
        // detached meanwhile.
        calendarEventFetcher.fetchEvents(activity, startCal.getTimeInMillis(), endCal.getTimeInMillis(), eventList -> {
            if (getContext() == null || !isAttachedToWindow()) return;

            // Fresh maps for each fetch, so entries from the previously shown month do not linger.
            mEvents = new HashMap<String, List<ScheduleObject>>();
            mHolidayEvents = new HashMap<String, List<ScheduleObject>>();
            mInsertIndexs = new HashMap<String, Integer>();

            // 当月分
            inputEventList(eventList, year, month, 1, days);

            // 先月分
            // 先月の最後1週間を含むだけの日数を、選別させる
            int prevDays = DateUtility.dayLength(s_startCal.get(Calendar.YEAR),
                    s_startCal.get(Calendar.MONTH) + 1);
            // Fills the last 8 days of the previous month (prevDays - 7 through prevDays). For
            // March, the start is February 22, and a 28-day February gives days 21–28.
            inputEventList(eventList, s_startCal.get(Calendar.YEAR),
                    s_startCal.get(Calendar.MONTH) + 1, prevDays - 7, prevDays);

            // 来月分
            // 来月の最初の1週間が必ず含まれれば良い
            inputEventList(eventList, s_endCal.get(Calendar.YEAR),
                    s_endCal.get(Calendar.MONTH) + 1, 1, 7);

            // Redraws the grid cells, then the panel and the list, now that mEvents and
            // mHolidayEvents are filled.
            CalendarView cv = (CalendarView) getView().findViewById(R.id.calendarView);
            if (cv != null) {
                cv.reloadData();
            }
            reloadTodaysWord(getView(), mYear, mMonth, mDay);
            reloadSchedule();

        });

	}

	/**
	 * ボタン、リストなどのクリックリスナー。
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.prevMonthBtn:
			case R.id.nextMonthBtn:
					// Zeroing the day makes changeCalendar pick today when the new month is the
					// current month, and the 1st otherwise.
					mDay = 0;
					changeCalendar(v.getId());
				break;
			case R.id.addScheduleButton:
				{
					GregorianCalendar cal = (GregorianCalendar) Calendar
							.getInstance();
					// Keeps the current time of day and sets only the selected date before opening
					// the schedule editor.
					cal.set(mYear, mMonth - 1, mDay);

					((MainActivity) getActivity()).startScheduleActivity(cal);
				    if (cal != null) {
				    	cal.clear();
			        }
				}
				break;
			// The panel's tag picks the target. A friend ticket or result opens its detail page;
			// otherwise the tag must parse as an integer performance id, and a non-numeric tag
			// does nothing.
			case R.id.todaysWordView:{
				Object tag = v.getTag();
				if(tag instanceof DatabaseObject.FrTicketScheduleObjData){
					DatabaseObject.FrTicketScheduleObjData data = (DatabaseObject.FrTicketScheduleObjData)tag;
					showFriendBookDetailView(data.title, data.ticketURL, true);
					return;
				}
                else if(tag instanceof DatabaseObject.FrResultScheduleObjData){
                    DatabaseObject.FrResultScheduleObjData data = (DatabaseObject.FrResultScheduleObjData)tag;
                    showFriendBookDetailView(data.title, data.ticketURL, true);
                    return;
                }
				int id2 = -1;
				try{
					id2 = Integer.parseInt(String.valueOf(v.getTag()));
				}
				catch(NumberFormatException e){
					return;
				}

				// Marked so onSaveInstanceState can record that a detail page is open.
				mIsShowColumn = true;
				BookContentView lContentView;
				BookDetailView.OnBookDetailListener listener = ((MainActivity)getActivity()).getOnBookDetailListener();
				lContentView = new BookContentView(getActivity().getApplicationContext(),
						1, id2, false, listener,
						new OnGetActivityListener() {
							@Override
							public Activity onGetActivity() {
								return getActivity();
							}
						});
				lContentView.setOnGetActivityListener(mGetActivityListener);
				ViewGroup contentView = ((MainActivity)getActivity()).getContentView();
				lContentView.setPageListener(mPageListener);
				lContentView.setBackListener(mBookContentBackListener);
				lContentView.showInViewGroup(contentView, true);
			}
			break;
			// Goes through the notification center, so every observer of this name reacts,
			// including mDisplayTodayNotification here.
			case R.id.todayBtn:
				NotificationCenter.defaultCenter().postNotification(
						CalendarFragment.dDisplayTodayNotification, null);
				break;
			case R.id.MenuBtn:
				menuBtnClicked(v);
				break;
			}
		}
	};

	/**
	 * 本文ビューのページリスナー。
	 */
	private PageView.PageListener mPageListener = new PageView.PageListener() {
		@Override
		public void onShow(PageView view) {
		}

		@Override
		public void onDismiss(PageView view) {
			// Only BookContentView instances are given this listener, which makes the cast hold.
			BookContentView bookContentView = (BookContentView) view;
			bookContentView.release();
			mIsShowColumn = false;
		}
	};

	@Override
	public Parcelable onSaveInstanceState() {
		// Saves the selected date and whether a detail page tagged "BookContentView" is open while
		// the flag is set.
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.year  = mYear;
		ss.month = mMonth;
		ss.day   = mDay;

		View contentView = ((MainActivity)getActivity()).getContentView();
		View child = contentView.findViewWithTag("BookContentView");
		if ( mIsShowColumn && child != null ) {
			ss.isBookDetailViewShowing = true;
		}
		else {
			ss.isBookDetailViewShowing = false;
		}
		return ss;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state){

	    // A state of any other type is ignored entirely, including the parent's part.
	    if (!(state instanceof SavedState)) {
	    	return;
	    }

		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());

		mYear  = ss.year;
		mMonth = ss.month;
		mDay   = ss.day;
		// After restoring the date, the calendar is rebuilt, and a detail page that was open is
		// reopened on the day's first performance without animation.
		reloadCalendar();
		if ( ss.isBookDetailViewShowing ) {
			showBookDetailView(0, false);
		}
	}


    /*
     * SaveState
     *     年月をセーブして復帰できるようにする。
     */
	static public class SavedState extends BaseSavedState {
		public int year;
		public int month;
		public int day;
		public boolean isBookDetailViewShowing;

	    /**
	     * Fields are read in the order writeToParcel writes them: year, month, day, then the flag
	     * as 1 or 0.
	     */
	    public SavedState(Parcel in) {
	        super(in);
	        year  = in.readInt();
	        month = in.readInt();
	        day   = in.readInt();
	        isBookDetailViewShowing = (in.readInt() == 1) ? true : false;
	    }

		public SavedState(Parcelable superState) {
			super(superState);
		}

		/**
		 * This order must stay in step with the Parcel constructor above.
		 */
		@Override
	    public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(year);
			out.writeInt(month);
			out.writeInt(day);
			out.writeInt(isBookDetailViewShowing ? 1 : 0);
		}

	    public static final Parcelable.Creator<SavedState> CREATOR
	            = new Parcelable.Creator<SavedState>() {
	        public SavedState createFromParcel(Parcel in) {
	            return new SavedState(in);
	        }

	        public SavedState[] newArray(int size) {
	            return new SavedState[size];
	        }
	    };
	}

	/**
	 * カレンダーのリスナー。
	 */
	private CalendarView.OnCalendarListener mCalendarListener = new CalendarView.OnCalendarListener() {

		// The grid asks for the month to draw through these two methods.
		@Override
		public int onShowYear(CalendarView v) {
			return mYear;
		}

		@Override
		public int onShowMonth(CalendarView v) {
			return mMonth;
		}

		// Builds or reuses a DayCell, then sets its markers from the maps. Each map uses its own
		// key format: slashes for database records, hyphens for birthday, friend and result data,
		// and plain digits for device events.
		@Override
		public View onDayView(CalendarView cv, View convertView, int year, int month, int day,
				int cellIndex, int weekIndex, int drawWeekDay){
			DayCell cell = (DayCell) convertView;
			if(cell == null){
				cell = new DayCell(getActivity().getApplicationContext());
				cell.setOnClickListener(mDayClickListener);
				cell.setOnLongClickListener(mDayLongClickListener);
			}
			cell.setDate(year, month, day, cellIndex);
			ScheduleData sd = null;
			if(mPfmsEvents != null) {
				sd = mPfmsEvents.get(String.format("%04d/%02d/%02d", year, month, day));
			}
			boolean isBirth = false;
			if(mBirthDic != null) {
				// A marker needs a non-empty list; an empty list or missing key counts as none.
				isBirth = (mBirthDic.get(String.format("%04d-%02d-%02d", year, month, day)) != null && mBirthDic.get(String.format("%04d-%02d-%02d", year, month, day)).size() > 0);
			}

			boolean isFriend = false;
			if(mFrinedDic != null) {
				isFriend = (mFrinedDic.get(String.format("%04d-%02d-%02d", year, month, day)) != null && mFrinedDic.get(String.format("%04d-%02d-%02d", year, month, day)).size() > 0);
			}

            boolean isResult = false;
            if(mResultDic != null) {
                isResult = (mResultDic.get(String.format("%04d-%02d-%02d", year, month, day)) != null && mResultDic.get(String.format("%04d-%02d-%02d", year, month, day)).size() > 0);
            }

			// 無料ユーザの場合、有効期限が当日なら表示、期限を超えていたらアイコンを無視
			boolean isDrawPfmsIcon = true;
			// GregorianCalendar months are 0-based, hence month - 1.
			GregorianCalendar cal = new GregorianCalendar(year, month - 1, day);
			if (!(DataManager.sharedInstance().isPurchase(getActivity().getApplicationContext()))){
				if (cal.compareTo(Consts.FreePlanLimitCal) > 0) {
					isDrawPfmsIcon = false;
				}
			}

			DebugLog.i( String.format("%04d-%02d-%02d isBirth=%d", year, month, day, isBirth ? 1:0) );
			// おもて: 予定あり
			// SQLite: PFMSあり -> アイコン（無料プランの期限を超えた日は除く）
			cell.setHasEvents( getEventCount(year, month, day) != 0,
				isBirth, isFriend,isResult, (sd != null && isDrawPfmsIcon) ? sd.cellIcons : new ArrayList<>() );

			DebugLog.i( String.format("%04d-%02d-%02d isHolday=%d", year, month, day, isHoliday(year, month, day) ? 1:0) );
			cell.setIsHoliday(isHoliday(year, month, day));
			cell.setIsToday(isToday(year, month, day));
			// Only years within the minimum and maximum range can be touched.
			cell.setTouchable(isValidYear(year));
			cell.setSelected(false);
			// Cells from the neighbouring months are drawn with enable false.
			cell.setEnable(mYear == year && mMonth == month);
			// The cell matching the selected date is recorded and highlighted, because cells are
			// recycled and the previous reference may now show another day.
			if (year == mYear && month == mMonth && day == mDay) {
				mSelectDay = cell;
				mSelectDay.updateHighlightState();
				mSelectDay.setSelected(true);
			}

			return cell;
		}

		@Override
		public void onChangedHeight(CalendarView v, int height) {
			// The new height is applied on a later pass of the message loop rather than inside
			// this callback.
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					ViewGroup.LayoutParams lp = v.getLayoutParams();
					lp.height = height;
					v.setLayoutParams(lp);
					handler.removeCallbacks(this);
				}
			});
		}

		@Override
		public void onFinishDrawing() {
		}
	};

	/**
	 * 日付のクリックリスナー
	 */
	private View.OnClickListener mDayClickListener =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The previously selected cell is redrawn and unselected unless it is the cell that
			// was tapped.
			if (mSelectDay != null) {
				if ( ! mSelectDay.equals(v) ) {
					mSelectDay.updateCell();
					mSelectDay.setSelected(false);
				}
			}

			mSelectDay = null;
			// The tapped day is kept even when the cell belongs to another month, so
			// changeCalendar skips its default-day choice.
			mDay = ((DayCell) v).getDay();

		    if (mYear == ((DayCell) v).getYear() && mMonth == ((DayCell) v).getMonth()) {
		    	mSelectDay = (DayCell) v;
				mSelectDay.setSelected(true);

				int year = mSelectDay.getYear();
				int month = mSelectDay.getMonth();
				reloadTodaysWord(getView(), year, month, mDay);
				reloadSchedule();
		    } else {
		    	// Cells of the next month only appear after the last week, so days 1–7 there mean
		    	// next month, and larger days mean the previous month. Tapping 28 shown in March's
		    	// grid moves to February with day 28 selected.
		    	if (mDay <= 7) {
		    		changeCalendar(R.id.nextMonthBtn);
		    	} else {
		    		changeCalendar(R.id.prevMonthBtn);
		    	}
		    }
		}
	};

	// 日付長押しで予定作成画面へとぶ
	private View.OnLongClickListener mDayLongClickListener =new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if ( mSelectDay != null ) {
				if ( ! mSelectDay.equals(v) ) {
					mSelectDay.updateCell();
				}
			}
			// The long-pressed cell becomes the selection and the panel shows its day, but mDay is
			// left as it was.
			mSelectDay = (DayCell) v;

			int day = mSelectDay.getDay();

			int year = mSelectDay.getYear();
			int month = mSelectDay.getMonth();
			reloadTodaysWord(getView(), year, month, day);
			reloadSchedule();

			GregorianCalendar cal = (GregorianCalendar) Calendar
			.getInstance();
			cal.set(year, month - 1, day);

			((MainActivity) getActivity()).startScheduleActivity(cal);
		    if (cal != null) {
		    	cal.clear();
	        }

			// Returning false leaves the long press unconsumed, so the click listener above also
			// runs on release.
			return false;
		}
	};

	/**
	 * カレンダーを切り替える。
	 *  R.id.nextMonthBtn : 次の月
	 *  R.id.prevMonthBtn : 前の月
	 * @param id
	 */
	private void changeCalendar(int id) {

		// Calls within 500 ms of the previous one are ignored.
		if (isAct) return;
		isAct = true;

		// Month arithmetic wraps the year: December 2014 plus one gives January 2015, and January
		// minus one gives December of the previous year.
		if (id == R.id.nextMonthBtn) {
			mMonth++;
			if (12 < mMonth) {
				mMonth = 1;
				mYear++;
			}
		} else if (id == R.id.prevMonthBtn) {
			mMonth--;
			if (mMonth < 1) {
				mMonth = 12;
				mYear--;
			}
		}

		setScheduleData(mYear, mMonth);

		// mDay is zero only when a month button started this call; day taps arrive with the tapped
		// day already set.
		if (mDay == 0) {
			mDay = 1;
			Calendar cal = Calendar.getInstance();
			int y = cal.get(Calendar.YEAR);
			int m = cal.get(Calendar.MONTH) + 1;
			if (y == mYear && m == mMonth) {
				mDay = cal.get(Calendar.DAY_OF_MONTH);
			}
		    if (cal != null) {
		    	cal.clear();
	        }
		}

		reloadCalendar();

		// イベント連打をスリープ
		mWaitHandler.postDelayed(waitRunnable, 500);
	}

	/**
	 * 選択日の公演の本文ビューを表示する。
	 *
	 * @param bookBodyContext	表示する公演のインデックス
	 */
	private void showBookDetailView(int bookBodyContext, boolean isAnimate) {
		// Opens the detail page for the performance at index bookBodyContext in the selected day's
		// record. The day key is built with %d, which matches %04d for four-digit years.
		mIsShowColumn = true;
		BookContentView bookContentView;
		BookDetailView.OnBookDetailListener listener = ((MainActivity)getActivity()).getOnBookDetailListener();

		// SQLiteから情報を取り出し、モデルを作る
		if (mPfmsEvents == null) {
			return;
		}
		ScheduleData sd = mPfmsEvents.get(String.format("%d/%02d/%02d", mYear, mMonth, mDay));

		bookContentView = new BookContentView(getActivity().getApplicationContext(),
				1,
				(sd != null) ? (Integer)sd.objData.get(bookBodyContext).pfmsID: null,
				false,
				listener,
				new ParentLayout.OnGetActivityListener() {
					@Override
					public Activity onGetActivity() {
						return getActivity();
					}
				});
		ViewGroup contentView = ((MainActivity)getActivity()).getContentView();
		bookContentView.setPageListener(mPageListener);
		bookContentView.setBackListener(mBookContentBackListener);
		bookContentView.showInViewGroup(contentView,isAnimate);

	}

	/**
	 * イベントの数をカウントさせる。
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	private int getEventCount(int year, int month, int day) {
		// Uses the digit-only key of mEvents; a day with no list counts as 0.
		String date = String.format("%d%02d%02d", year, month, day);

		List<ScheduleObject> list = mEvents.get(date);
		if (list != null) {
			return list.size();
		} else {
			return 0;
		}
	}

	/**
	 * スケジュール情報を設定
	 * @param year 年
	 * @param month 月
	 */
	private void setScheduleData(int year, int month) {
		// Rebuilds the map from scratch: the whole month, the previous month's last 8 days and the
		// next month's first 7. For January 2015 that is December 24–31, January 1–31 and February
		// 1–7.
		if (mPfmsEvents != null) {
			mPfmsEvents.clear();
			mPfmsEvents = null;
		}
		// 当月は必ず取得 各月最初と最後の1週間分も取得
		mPfmsEvents = new HashMap<String, ScheduleData>();
		int days = DateUtility.dayLength(year, month);
		GregorianCalendar startCal = new GregorianCalendar(year, month - 1, 1, 0, 0);
		GregorianCalendar endCal = new GregorianCalendar(year, month - 1, days, 23, 59);

		startCal.add(Calendar.DATE, -7);
		endCal.add(Calendar.DATE, 7);

		// 当月情報取得
		setPfmsData(year, month, 1, days);

		// 先月の最後1週間分
		days = DateUtility.dayLength(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH) + 1);
		setPfmsData(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH) + 1, days - 7, days);

		// 来月の最初の1週間分
		days = DateUtility.dayLength(endCal.get(Calendar.YEAR), endCal.get(Calendar.MONTH) + 1);
		setPfmsData(endCal.get(Calendar.YEAR), endCal.get(Calendar.MONTH) + 1, 1, 7);

		startCal.clear();
		endCal.clear();
	}

	/**
	 * SQLiteから指定期間のスケジュール情報を取得して設定する
	 * @param year 年
	 * @param month 月
	 * @param fromDay 開始日
	 * @param toDay 終了日
	 */
	private void setPfmsData(int year, int month, int fromDay, int toDay) {
		// Runs one database query per day and stores the result even when it is null.
		for(int day = fromDay; day <= toDay; ++day) {
			mPfmsEvents.put(String.format("%04d/%02d/%02d", year, month, day),
					DatabaseManager.getInstance().selectScheduleData(String.format("%04d-%02d-%02d", year, month, day)));
		}
	}

	/**
	 * 祝日があるかどうかの取得
	 * @param year 年
	 * @param month 月
	 * @param day 日
	 * @return 祝日なら true、そうでないなら falseを返す。
	 */
	private boolean isHoliday(int year, int month, int day) {
		// A day with no holiday list, or an empty one, is not a holiday.
		String date = String.format("%d%02d%02d", year, month, day);

		List<ScheduleObject> list = mHolidayEvents.get(date);
		if (list != null) {
			return (list.size() != 0);
		} else {
			return false;
		}
	}

	/**
	 * 今日の日付どうかの取得
	 * @param year 年
	 * @param month 月
	 * @param day 日
	 * @return 今日の日付なら true、そうでないなら falseを返す。
	 */
	private boolean isToday(int year, int month, int day) {
		// Compares against the device's current date on every call, so a cell drawn after midnight
		// reflects the new day.
		Calendar cal = Calendar.getInstance();
		int y = cal.get(Calendar.YEAR);
		int m = cal.get(Calendar.MONTH) + 1;
		int d = cal.get(Calendar.DAY_OF_MONTH);
	    if (cal != null) {
	    	cal.clear();
        }

		return (year != y || month != m || day != d) ? false : true;
	}

	/**
	 * イベントを登録させる。
	 * @param list
	 * @param year
	 * @param month
	 */
	private void inputEventList(List<ScheduleObject> list, int year, int month, int fromDay, int toDay) {
		// Places events from list onto each day fromDay..toDay of the given month. It resets each
		// day's holiday list and walks list backwards so list.remove(j) leaves the unvisited
		// indices intact. Inserting each match at the same index then keeps the original list
		// order. The passed list is modified.
		DebugLog.i("inputEvent-Holiday");
		for (int i = fromDay; i <= toDay; i++) {

			String key = String.format("%d%02d%02d", year, month, i);
			List<ScheduleObject> days_list_new = new ArrayList<ScheduleObject>();
			List<ScheduleObject> days_list = mEvents.get(key);

			if (days_list == null) {
				days_list = new ArrayList<ScheduleObject>();
				mEvents.put(key, days_list);
			}
			// The holiday list for each day in range is replaced, so holidays from an earlier pass
			// on the same key are discarded.
			mHolidayEvents.put(key, days_list_new);

			for (int j = list.size() - 1; j >= 0; j--) {
				// リストを逆から読込む
				ScheduleObject d = list.get(j);
				// Matched events are removed at the end of this block whether they are holidays or
				// not.
				if ( CalendarManager.isMatchEvent(d, year, month, i) ) {

					if ( CalendarManager.isMatchHolidayEvent(d) ) {
						days_list_new.add(0, d);
					}
					else {

						long adjust = 0;

						if (d.allDay) {
							// For all-day events the end is moved earlier by the GMT offset plus
							// one second. If timeDifferenceFromGMT returns 9, the adjustment is
							// 32,401,000 ms, so an end at the next midnight UTC lands on 23:59:59
							// of the last local day.
							adjust = (1 + 60 * 60 * DateUtility.timeDifferenceFromGMT()) * 1000;
						}

						Calendar tmpEnd = Calendar.getInstance();
						tmpEnd.setTimeInMillis(d.end.getTimeInMillis() - adjust);

						int[] st = DateUtility.convertIntArrayFromDate(d.begin);
						int[] et = DateUtility.convertIntArrayFromDate(tmpEnd);

						// 同じ日に収まるもの
						if (st[0] == et[0] && st[1] == et[1] && st[2] == et[2]) {

							days_list.add(insertIndexOfEvents(key), d);

						} else {

							// 複数日のもの：開始日と終了日の0時で日単位に回す
							Calendar stc = Calendar.getInstance();
							stc.set(d.begin.get(Calendar.YEAR), d.begin.get(Calendar.MONTH), d.begin.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
							stc.set(Calendar.MILLISECOND, 0);
							Calendar etc = Calendar.getInstance();
							etc.set(tmpEnd.get(Calendar.YEAR), tmpEnd.get(Calendar.MONTH), tmpEnd.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
							etc.set(Calendar.MILLISECOND, 0);

							ScheduleObject lastObject = null;
							int days = 0;
							long ms = etc.getTimeInMillis();
							// These keys can fall outside fromDay..toDay, so spans reach days the
							// neighbouring-month passes cover.
							for (long timems = stc.getTimeInMillis(); timems <= ms; timems += 1000 * 3600 * 24) {

								Calendar temp = Calendar.getInstance();
								temp.setTimeInMillis(timems);
								int[] dt = DateUtility.convertIntArrayFromDate(temp);
								String datekey = String.format("%d%02d%02d", dt[0], dt[1], dt[2]);

								List<ScheduleObject> days_list2 = mEvents.get(datekey);
								if (days_list2 == null) {
									days_list2 = new ArrayList<ScheduleObject>();
									mEvents.put(datekey, days_list2);
								}
								ScheduleObject e = d;
								int index = 0;
								if (days == 0) {
									// 1日目
									index = insertIndexOfEvents(datekey);
								} else {
									e = d.clone();
									e.dispAllDay = true;
								}
								days_list2.add(index, e);
								if (days != 0) {
									mInsertIndexs.put(datekey, index + 1);
								}

								lastObject = e;

								days++;

							    if (temp != null) {
							    	temp.clear();
							    }

						    }

						    if (etc != null) {
						    	etc.clear();
						    }
						    if (stc != null) {
						    	stc.clear();
						    }

							// The last day's entry is flagged so the list shows its end time,
							// unless the event is all-day, in which case dispAllDay keeps the
							// all-day label.
							if (lastObject != null) {
								lastObject.lastDay = true;
								lastObject.dispAllDay = lastObject.allDay;
							}
						}
					    if (tmpEnd != null) {
					    	tmpEnd.clear();
				        }
					}
					// 登録してリストから削除
					list.remove(j);
				}
			}
		}
	}

	/**
	 * 表示可能な年かどうかを返す。
	 * @param year
	 */
	private boolean isValidYear(int year) {
		// Both bounds are inclusive: the maximum and minimum years themselves are valid.
		if (year > DateUtility.getMaxYear(getContext())) {
			return false;
		}
		if (year < DateUtility.getMinYear()) {
			return false;
		}
		return true;
	}

	/**
	 * フレンドの詳細画面を表示。
	 * @param title		タイトル
	 * @param url		URL
	 */
	private void showFriendBookDetailView(String title, String url, boolean isAnimate) {
		// Opens a friend ticket or result page. No page listener is set here, so mIsShowColumn is
		// not changed.
		BookContentView bookContentView;
		bookContentView = new BookContentView(
				getContext(),
				kBookBodyType_Friend,
				title, url, mGetActivityListener);
		ViewGroup contentView = ((MainActivity) getActivity())
				.getContentView();
		bookContentView.setBackListener(mBookContentBackListener);
		bookContentView.showInViewGroup(contentView, isAnimate);
	}

	/**
	 * 本文ビューの戻るリスナー。
	 */
	private OnBackListener mBookContentBackListener = new OnBackListener() {
		@Override
		public void onBack(View view) {
			// Dismisses the page that requested back, with animation, from the activity's content
			// view.
			ViewGroup contentView = ((MainActivity)getActivity()).getContentView();
			if ( view != null) {
				((BookContentView)view).dismiss(contentView, true);
			}
		}
	};

	/**
	 * カレンダーのイベントのリスナー。
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Rows are disabled while the placeholder rows are shown, so getItem here always reads
			// a real event of the selected day.
			ListView listView = (ListView)getView().findViewById(R.id.listView);
			CustomAdapter adapter = (CustomAdapter)listView.getAdapter();
			ScheduleObject obj = (ScheduleObject)adapter.getItem(position);
			((MainActivity)getActivity()).startScheduleActivity(obj);
		}
	};

	/**
	 * カレンダーのイベントを再読み込みする為の通知。
	 */
	private NotificationCenter.OnNotification mReloadScheduleNotification = new NotificationCenter.OnNotification() {
		public void onReciveNotification(String name, java.lang.Object object) {
			// コールバック後にActivity終了処理が実行された場合の対応
			if(getContext() == null || !isAttachedToWindow()) return;

			// A null payload reloads the current month. Otherwise the payload is an int array of
			// year, month and day, and the screen jumps to that date. Zeroing mInYear/mInMonth
			// forces reloadEvent to fetch again.
			if ( object == null ) {
				mInYear = 0;
				mInMonth = 0;
				reloadCalendar();
			}
			else {
				int[] date = (int[])object;
				mYear  = date[0];
				mMonth = date[1];
				mDay   = date[2];
				mInYear = 0;
				mInMonth = 0;
				reloadCalendar();
			}

		}
	};

	/**
	 * スケジュールを表示する為の通知。
	 */
	private NotificationCenter.OnNotification mDisplayTodayNotification = new NotificationCenter.OnNotification() {
		public void onReciveNotification(String name, java.lang.Object object) {
			// Moves the selection to today and forces a fresh fetch by zeroing the loaded month.
			Calendar cal = Calendar.getInstance();
			mYear = cal.get(Calendar.YEAR);
			mMonth = cal.get(Calendar.MONTH) + 1;
			mDay = cal.get(Calendar.DAY_OF_MONTH);
		    if (cal != null) {
		    	cal.clear();
	        }
			mInYear = 0;
			mInMonth = 0;
			setScheduleData(mYear, mMonth);
			reloadCalendar();
		}
	};

	/**
	 * イベントの内容をセットするカスタムクラス。
	 *
	 */
	private class CustomAdapter extends BaseAdapter {

		/**
		 * Set by getCount: true when the selected day has no events and placeholder rows are
		 * shown.
		 */
		private boolean mIsNull;

		/* (非 Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {

			// getCount also switches the list's enabled state and mIsNull, so getView relies on it
			// having run for the current data.
			int count = getEventCount(mYear, mMonth, mDay);

			ListView listView = (ListView)findViewById(R.id.listView);

			if ( count == 0 ) {
				mIsNull = true;
				listView.setEnabled(false);

				// 「予定はありません」と表示させるため、とりあえずアイテムを挿入させる。
				count = 7;
			}
			else {
				mIsNull = false;
				listView.setEnabled(true);
			}

			return count;
		}

		/* (非 Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			// Reads the selected day's list directly; callers only ask for positions below
			// getCount when mIsNull is false.
			String date = String.format("%d%02d%02d",mYear , mMonth, mDay);
			List<ScheduleObject> list = mEvents.get(date);
			return list.get(position);
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		/*
		 * (非 Javadoc)
		 * @see android.widget.Adapter#isEnabled(int)
		 */
		@Override
		public boolean isEnabled(int position) {
			// Placeholder rows cannot be clicked; real rows can.
			return mIsNull ? false : true;
		}

		private float getCharSize(){
			int setChar = PreferenceManager.sharedManager().getCharsize();
			float size;
			switch (setChar) {
			case 0:  size = dCharSizeSmall;	break;
			case 1:  size = dCharSizeMediam;	break;
			case 2:  size = dCharSizeLarge;	break;
			default: size = dCharSizeMediam;    break;
			}
			return size;
		}

		/* (非 Javadoc) 
		 * 
		 * イベントを取得
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater inflater =
					(LayoutInflater)getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.schedulelist_item, null);
			}

			//偶数リストだけ、ベージュ色にしてみる
			FrameLayout lo = (FrameLayout)v.findViewById(R.id.background);
			// Even positions get the beige background and odd ones a transparent one, giving
			// alternating stripes.
			if(position %2 == 0){
				lo.setBackgroundResource(R.xml.bg_list_beige_dark);
			}else{
				lo.setBackgroundColor(Color.TRANSPARENT);
			}

			TextView title;
			TextView date;
			TextView nullMsgView = (TextView)v.findViewById(R.id.nullMsgView);
			// Hidden first because rows are recycled and may still show the message from an
			// earlier use.
			if ( nullMsgView != null ) {
				nullMsgView.setVisibility(View.GONE);
			}

			date = (TextView)v.findViewById(R.id.dateView);
			title = (TextView)v.findViewById(R.id.titleView);

			if(mIsNull){
				// 2番目にテキストを表示
				if (position == 1) {
					nullMsgView.setVisibility(View.VISIBLE);
					float size = getCharSize();
					nullMsgView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
				}
				date.setText("");
				title.setText("");
			}
			else{
				ScheduleObject obj = (ScheduleObject)getItem(position);

				String dd = "";

				// Chooses the time label. Continuation days and all-day events show the all-day
				// text, a span's last day shows its end time (an event ending 15:30 shows
				// "15:30(終了)"), and other events show their start time. Elements 3 and 4 of
				// convertIntArrayFromDate are used as hour and minute.
				if (obj.dispAllDay) {
					// 2日目以降 もしくは 終日
					dd = getContext().getString(R.string.EDIT_SCHEDULE_LABEL_ALLDAY);
					} else if (obj.lastDay) {
						// 最終日
						int[] endDate = DateUtility.convertIntArrayFromDate(obj.end);
						dd = String.format("%02d:%02d(終了)", endDate[3], endDate[4]);
					} else {
						// 初日、単純に no end
						int[] startDate = DateUtility.convertIntArrayFromDate(obj.begin);
						dd = String.format("%02d:%02d", startDate[3], startDate[4]);
					}

				// The same preference-based size is applied to both the time and the title.
				if ( date != null ) {
					date.setText(dd);
					float size = getCharSize();
					date.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
				}
				if (title != null) {
					title.setText(obj.title);
					float size = getCharSize();
					title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
				}
			}
			return v;
		}
	}

}
