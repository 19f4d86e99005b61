/*
 * Connects the app to the Android calendar content provider. It lists writable calendars, reads
 * event instances in a time range into ScheduleObject values, and inserts, updates or deletes
 * events, including exception rows for single occurrences of a recurring event. Each provider
 * method first requires both calendar permissions and returns an empty, false or zero result
 * without them. It then calls setProvName, which fills the static URI strings the method parses.
 * Category names travel inside event descriptions as a prefix followed by "---", which eventFetch
 * splits back out. New event ids are passed on to ReminderManager.saveEvent for alarms.
 */
package jp.co.cytedex.takarazuka2013.calendar;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import jp.co.cytedex.takarazuka2013.database.DataManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject;
import jp.co.cytedex.takarazuka2013.utility.DateUtility;
import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;

@SuppressLint("DefaultLocale")
public class CalendarManager {
	/**
	 * Separator between the category header and the user's memo text; eventFetch splits
	 * descriptions on it, and the dashes carry no regex meaning.
	 */
	public static final String dCategorySplit = "---";
	/**
	 * The %s is filled by createCategoryMemo; the result begins with dCategoryMemo, so
	 * eventFetch's startsWith check recognises it.
	 */
	public static final String dCategoryMemoFormat = "[カテゴリ]宝塚歌劇スケジューラ:%s";
	public static final String dCategoryMemo = "[カテゴリ]宝塚歌劇スケジューラ:";
	/**
	 * isMatchHolidayEvent needs both this title and dHolidayMemo, plus allDay, to treat an event
	 * as a holiday marker.
	 */
	private static final String dHolidayTitle = "休日";
	private static final String dHolidayMemo = "宝塚歌劇スケジューラ 休日設定";

	/**
	 * Shared static URI strings, rewritten by setProvName at the start of every provider method
	 * before they are parsed.
	 */
	private static String calendarProveName;
	private static String eventsProveName;
	private static String whenProveName;

	/**
	 * Column names of the calendars table, used as the projection and the access-level filter in
	 * getMyCalendars.
	 */
	public class ICSCalendars {
		public  static final String _ID = "_id";
		public static final String CALENDAR_DISPLAY_NAME = "calendar_displayName";
		public static final String MAXREMINDERS = "maxReminders";
		public static final String ACCOUNT_TYPE = "account_type";
		public static final String ACCOUNT_NAME = "account_name";
		public static final String CALENDAR_ACCESS_LEVEL = "calendar_access_level";
	}
	
	/**
	 * Builds the calendars, events and instances-by-time URIs under the com.android.calendar
	 * authority; the instances URI still needs start and end path segments appended.
	 */
	private static void setProvName() {
		calendarProveName = "content://" + "com.android.calendar" + "/calendars";
		eventsProveName = "content://" + "com.android.calendar" + "/events";
		whenProveName = "content://" + "com.android.calendar" + "/instances/when";
	}
	
	/**
	 * Returns the calendars whose access level equals the value in args, as an array; rows without
	 * a display name are dropped, so the array can be shorter than the cursor.
	 */
	public static GoogleCalendarInfo[] getMyCalendars(Activity context) {
		// An empty array, not null, lets callers iterate without a check when permission is
		// missing.
		if (!hasCalendarPermission(context)) return new GoogleCalendarInfo[0];

		setProvName();
		
		ContentResolver cr = context.getContentResolver();
		String[] projection = new String[] {
				ICSCalendars._ID,
				ICSCalendars.CALENDAR_DISPLAY_NAME,
				ICSCalendars.MAXREMINDERS,
				ICSCalendars.ACCOUNT_NAME,
				ICSCalendars.ACCOUNT_TYPE};
		// カレンダーの編集権限のある書き込み可能なカレンダーのみ取得する
		// 検索
		String[] args = new String[] { "700" };
		Cursor cur = null;
		try {
		  // A SQLiteException leaves cur null, which falls through to the empty array below.
		  cur = cr.query(Uri.parse(calendarProveName), projection, ICSCalendars.CALENDAR_ACCESS_LEVEL+"=?",args, null);
		} catch (SQLiteException e) {
		    e.printStackTrace();
		}

		GoogleCalendarInfo[] arrays = new GoogleCalendarInfo[0];
		// moveToFirst is false for an empty result, so no calendars yields a zero-length array.
		if (cur != null && cur.moveToFirst()) {
			List<GoogleCalendarInfo> cals = new ArrayList<GoogleCalendarInfo>();
			
			int colmIdIndex = cur.getColumnIndex(ICSCalendars._ID);
			int colmNameIndex = cur.getColumnIndex(ICSCalendars.CALENDAR_DISPLAY_NAME);
			int colmRemindersIndex = cur.getColumnIndex(ICSCalendars.MAXREMINDERS);
			int colmTypeName = cur.getColumnIndex(ICSCalendars.ACCOUNT_TYPE);
			int colmAccountName = cur.getColumnIndex(ICSCalendars.ACCOUNT_NAME);
			do {
				GoogleCalendarInfo cal = new GoogleCalendarInfo();
				cal.id = cur.getInt(colmIdIndex);
				cal.name = cur.getString(colmNameIndex);
				cal.accountName = cur.getString(colmAccountName);
				cal.accountType = cur.getString(colmTypeName);
				// If the provider has no maxReminders column the index is -1, and the default of 1
				// in GoogleCalendarInfo stays.
				if (colmRemindersIndex != -1)
					cal.maxReminders = cur.getInt(colmRemindersIndex);
				if (cal.name != null) cals.add(cal);
			}while (cur.moveToNext());
			// カレンダーを配列に変換
			arrays = new GoogleCalendarInfo[cals.size()];
			for (int i = 0; i < cals.size(); i++) {
				arrays[i] = cals.get(i);
			}
		}
		// Closed on every path once the rows have been copied out.
		if (cur != null) cur.close();
		
		return arrays;
	}
	
	/**
	 * Inserts an exception row that replaces one occurrence of the recurring event `to` with the
	 * content of `from`. The ORIGINAL_* values tie it to the parent: its id, sync id, all-day
	 * flag, and the begin time of the replaced instance. Returns true only if the insert succeeds
	 * and, when from.hasAlarm is set, the reminders save too.
	 */
	public static boolean exceptOnlyDayEvent(Context context, ScheduleObject from, ScheduleObject to, boolean deleted) {
		if (!hasCalendarPermission(context)) return false;

		setProvName();
		
		ContentResolver cr = context.getContentResolver();
		ContentValues args = new ContentValues();
		
		Uri uri = Uri.parse(eventsProveName);
		// 除外イベントは予定の参照を設定する必要がある
		args.put(Events.CALENDAR_ID, to.calendarId);
		args.put(Events.TITLE, from.title);
		args.put(Events.DESCRIPTION, from.memo);
		args.put(Events.EVENT_LOCATION, from.location);
		args.put(Events.DTSTART, from.begin.getTimeInMillis());
		args.put(Events.DTEND, from.end.getTimeInMillis());
		args.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		args.put(Events.ALL_DAY, (from.allDay) ? "1" : "0");
		args.put(Events.HAS_ALARM, from.hasAlarm); 
		args.put(Events.ORIGINAL_ALL_DAY, (to.allDay) ? "1" : "0");
		args.put(Events.ORIGINAL_INSTANCE_TIME, to.begin.getTimeInMillis());
		args.put(Events.ORIGINAL_SYNC_ID, to.syncId);
		// A canceled exception hides that one occurrence. An edited occurrence is confirmed, as
		// saveEvent writes new events.
		args.put(Events.STATUS, (deleted) ? Events.STATUS_CANCELED : Events.STATUS_CONFIRMED);
		args.put(Events.ORIGINAL_ID, to.eventId);
		// 繰り返しカレンダーの除外イベントを登録する
		try {
			// Any provider exception is caught and turned into a null uri, so the method returns
			// false instead of throwing.
			uri = cr.insert(uri, args);
		}catch(Exception ex) {
			ex.printStackTrace();
			uri = null;
		}		
		if (uri != null) {
			// The new row id is stored in from.eventId so ReminderManager attaches reminders to
			// the exception row, not to the parent.
			from.eventId = Long.parseLong(uri.getLastPathSegment());
			// 通知カレンダーは別途保存する
			if (from.hasAlarm) {
				// This branch tests the hasAlarm field, not the alarms list that hasAlarm()
				// checks.
				return ReminderManager.saveEvent(context, from);
			}else{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 休日設定イベントオブジェクト生成
	 * @return イベントオブジェクト
	 */
	public static ScheduleObject scheduleObjectForHoliday() {
		// イベントオブジェクト生成
		ScheduleObject scheObj = new ScheduleObject();
		// スケジュール情報生成
		scheObj.title = dHolidayTitle;
		// dtEnd設定
		scheObj.dtEnd = (GregorianCalendar) DateUtility.epochCalendar();
		// allDay 設定
		scheObj.allDay = true;
		// 紐付け用のテキスト入力
		scheObj.memo = dHolidayMemo;
		return scheObj;
	}
	
	/**
	 * For example, category "A" yields dCategoryMemo followed by "A".
	 */
	public static String createCategoryMemo(String category) {
		return String.format(dCategoryMemoFormat, category);
	}
	
	/**
	 * True when the event begins on the given date. It is also true when the date is the 1st and
	 * the event began in an earlier month and its adjusted end falls in that month or later, so
	 * events carried over from the previous month still show on the first day.
	 */
	public static boolean isMatchEvent(ScheduleObject obj, int year, int month, int day) {
		// オールデイ開始終了は時間が+1される
		long diff = 0;
		if (obj.allDay)
			diff = DateUtility.timeDifferenceFromGMT() * 60 * 60 * 1000 + 1000;
		Calendar end = GregorianCalendar.getInstance();
		end.setTimeInMillis(obj.end.getTimeInMillis() - diff);
		int[] beg = DateUtility.convertIntArrayFromDate(obj.begin);
		int[] fin = DateUtility.convertIntArrayFromDate(end);
		// 開始終了がその日の場合
		if (beg[0] == year && beg[1] == month && beg[2] == day)
			return true;

		// 終了日が翌月
		if (day == 1 &&  (beg[0] < year || (beg[0] == year && beg[1] < month))) {
			if (fin[0] > year || (fin[0] == year && fin[1] >= month)) 
				return true;
		}

		return false;
	}
	
	public static boolean isMatchHolidayEvent(ScheduleObject evt) {
		if (evt.title != null && evt.memo != null &&
				evt.title.equals(dHolidayTitle) && evt.memo.equals(dHolidayMemo) && evt.allDay) 
			return true;
		return false;
	}
	
	private static String stringWithString(String org) {
		return (org == null) ? "" : org;
	}
	
	/**
	 * Queries the instances table between start and end (milliseconds, appended as path segments),
	 * ordered by start day and minute. It maps each instance to a ScheduleObject, where id is the
	 * instance row and eventId the parent event, and filters the results by category visibility.
	 */
	public static List<ScheduleObject> eventFetch(Context context, long start, long end) {
		List<ScheduleObject> list = new ArrayList<ScheduleObject>();

		if (!hasCalendarPermission(context)) return list;

		setProvName();
		
		Uri.Builder builder = Uri.parse(whenProveName).buildUpon();
		ContentResolver cr = context.getContentResolver();
		ContentUris.appendId(builder, start);
		ContentUris.appendId(builder, end);

		String[] projection = new String[] {
			Instances.CALENDAR_ID,
		    Instances._ID,
	    	Instances.EVENT_LOCATION, 
	    	Instances.EVENT_ID,	
			Instances.BEGIN, 
			Instances.END,
			Instances.ALL_DAY,
			Instances.DESCRIPTION,
			Instances.TITLE,
			Instances.RRULE,
			Instances.RDATE,
			Instances.DURATION,
			Instances.HAS_ALARM,
			Instances.DTSTART,
			Instances.DTEND,
			};

		// A null cursor gives an empty list; the list is also returned empty without permission.
		Cursor cur = cr.query(builder.build(), projection, null, null, "startDay ASC, startMinute ASC");
		if (cur == null) return list;
		
		int colmEventIdIndex = cur.getColumnIndex(Instances.EVENT_ID);
		int colmIdIndex = cur.getColumnIndex(Instances._ID);
		int colmCalIdIndex = cur.getColumnIndex(Instances.CALENDAR_ID);
		int colmTitleIndex = cur.getColumnIndex(Instances.TITLE);
		int colmLocalIndex = cur.getColumnIndex(Instances.EVENT_LOCATION);
		int colmBeginIndex = cur.getColumnIndex(Instances.BEGIN);
		int colmEndIndex = cur.getColumnIndex(Instances.END);
		int colmAllDayIndex = cur.getColumnIndex(Instances.ALL_DAY);
		int colmDescriptionIndex = cur.getColumnIndex(Instances.DESCRIPTION);
		int colmRuleIndex = cur.getColumnIndex(Instances.RRULE);
		int colmOldRuleIndex = cur.getColumnIndex(Instances.RDATE);
		int colmDurationIndex = cur.getColumnIndex(Instances.DURATION);
		int colmHasAlarmIndex = cur.getColumnIndex(Instances.HAS_ALARM);
		int colmDtStartIndex = cur.getColumnIndex(Instances.DTSTART);
		int colmDtEndIndex = cur.getColumnIndex(Instances.DTEND);
		
		while (cur.moveToNext()) {
			ScheduleObject obj = new ScheduleObject();
			obj.id = cur.getLong(colmIdIndex);
			obj.eventId = cur.getLong(colmEventIdIndex);
			obj.calendarId = cur.getLong(colmCalIdIndex);
			obj.title = stringWithString(cur.getString(colmTitleIndex));
			obj.begin = calendarFromTime(cur.getLong(colmBeginIndex));
			obj.end = calendarFromTime(cur.getLong(colmEndIndex));
			obj.location = stringWithString(cur.getString(colmLocalIndex));
			String memo = stringWithString(cur.getString(colmDescriptionIndex));
			// Example: description "[カテゴリ]宝塚歌劇スケジューラ:Cat---note" splits into the header and
			// "note". customCateName becomes "Cat" and memo becomes "note". Any further "---"
			// pieces are joined with no separator.
			if (memo.startsWith(dCategoryMemo)) {
				String[] categoryStrArr = memo.split(dCategorySplit);
				if (categoryStrArr.length > 0) {
					memo = "";
					for (int i = 1; i < categoryStrArr.length; i++) {
						memo += categoryStrArr[i];
					}
					obj.customCateName = categoryStrArr[0].substring(dCategoryMemo.length());
				}
			}
			obj.memo = memo;

			// Any ALL_DAY value other than "0" counts as all-day; dispAllDay below starts from the
			// same value.
			obj.allDay = (!cur.getString(colmAllDayIndex).equals("0"));

			obj.dtStart = calendarFromTime(cur.getLong(colmDtStartIndex));
			obj.dtEnd = calendarFromTime(cur.getLong(colmDtEndIndex));
			obj.hasAlarm = (!cur.getString(colmHasAlarmIndex).equals("0"));
			obj.duration = stringWithString(cur.getString(colmDurationIndex));
			obj.dispAllDay = obj.allDay;
			String rule = cur.getString(colmRuleIndex);
			String oldRule = cur.getString(colmOldRuleIndex);
	        // A recurrence rule is built only when RRULE is present; an RDATE alone is not kept.
	        if (rule != null) {
				obj.recurrenceRule = new RecurrenceRule(rule, oldRule);
			}
	        // A second query per instance fetches the parent event's _SYNC_ID, which
	        // exceptOnlyDayEvent later writes as ORIGINAL_SYNC_ID; if several rows come back, the
	        // last one wins.
	        Cursor ex_cur = cr.query(ContentUris.withAppendedId(
	            Uri.parse(eventsProveName), obj.eventId), new String[] { Events._SYNC_ID }, null, null, null);
			int syncIdx = ex_cur.getColumnIndex(Events._SYNC_ID);
			while (ex_cur.moveToNext()) {
				obj.syncId = ex_cur.getString(syncIdx);
			}
			ex_cur.close();
	              
			// カテゴリの表示設定で絞り込む
			boolean bValid = true;

			// Filtering runs only when DataManager reports a purchase. A named category is hidden
			// only if it matches a refill entry whose preference (default true) is false. An
			// unknown name stays visible, and events without a category use the "指定なし" preference.
			if(DataManager.sharedInstance().isPurchase(context)) {
				if( obj.customCateName!=null && !obj.customCateName.equals("")) {
					for( DatabaseObject.RefillData item : DataManager.sharedInstance().getRefillDatas()) {
						if( obj.customCateName.equals(item.name)) {
							 	bValid = PreferenceManager.sharedManager().getBoolValue(item.name, true);
							 	break;
							}
					}
				}
				else {
					bValid = PreferenceManager.sharedManager().getBoolValue("指定なし", true);
				}
			}
			if(bValid==true) {
				list.add(obj);
			}
		}
		cur.close();
		
		return list;
	}
	
	/**
	 * Builds an RFC 5545-style duration string. Example for all-day: begin on the 1st 00:00 and
	 * end on the 3rd 00:00 gives cal on the 2nd, one day apart, plus 1, so "P2D". A timed
	 * 90-minute event gives "P5400S".
	 */
	public static String createDuration(boolean allDay, Calendar begin, Calendar end) {
		String duration = null;
		if (allDay) {
			Calendar cal = GregorianCalendar.getInstance();
			cal.setTimeInMillis(end.getTimeInMillis());
			// 終日予定の終了日時は翌日になるため1日戻す
			cal.add(Calendar.DATE, -1);
			duration = "P" + ((cal.getTimeInMillis() - begin.getTimeInMillis()) / (24 * 60 * 60 * 1000) + 1) + "D";
		} else {
			duration = "P" + (end.getTimeInMillis() - begin.getTimeInMillis()) / 1000 + "S";
		}
		return duration;
	}
	
	/**
	 * Creates the calendar in the default time zone and locale, so fields read later reflect the
	 * device settings.
	 */
	private static GregorianCalendar calendarFromTime(long time) {
		GregorianCalendar cal = new GregorianCalendar();

		cal.setTimeInMillis(time);
		return cal;
	}
	
	/**
	 * Inserts a new event row and returns obj.eventId. It returns 0 without permission, and it
	 * also yields 0 when reminder saving fails. The id is taken from the new row only when
	 * obj.eventId was still 0.
	 */
	public static long saveEvent(Context context, ScheduleObject obj) {
		if (!hasCalendarPermission(context)) return 0;
		
		setProvName();
		
		ContentResolver cr = context.getContentResolver();
		ContentValues args = new ContentValues();

		boolean version4 = isOS4orMore();
		// isOS4orMore always returns true, so the status written is always STATUS_CONFIRMED.
		int status = (version4) ? Events.STATUS_CONFIRMED: 0;
		String timezone = TimeZone.getDefault().getID();
		
		// DURATION and DTEND are written only when set, letting recurring events use a duration
		// instead of an end time.
		if (obj.duration != null)
			args.put(Events.DURATION, obj.duration);
		
		args.put(Events.EVENT_TIMEZONE, timezone);
		args.put(Events.CALENDAR_ID, obj.calendarId);
		args.put(Events.TITLE, obj.title);
		args.put(Events.DESCRIPTION, obj.memo);
		args.put(Events.EVENT_LOCATION, obj.location);
		args.put(Events.DTSTART, obj.dtStart.getTimeInMillis());
		args.put(Events.HAS_ALARM, obj.hasAlarm); 
		args.put(Events.ALL_DAY, (obj.allDay) ? "1" : "0");
		args.put(Events.STATUS, status);
		args.put(Events.HAS_ATTENDEE_DATA, 0);
		args.put(Events.HAS_EXTENDED_PROPERTIES, 0);
		// DTStartは必須項目
		if (obj.dtEnd != null)
			args.put(Events.DTEND, obj.dtEnd.getTimeInMillis());
		
		// Empty rule strings are skipped so the provider never receives a blank RRULE or RDATE.
		if (obj.recurrenceRule != null) {
			String rule = obj.recurrenceRule.getRrule();
			if (rule != null && rule.length() > 0) args.put(Events.RRULE, rule);
			String oldRule = obj.recurrenceRule.getRdate();
			if (oldRule != null && oldRule.length() > 0) args.put(Events.RDATE, oldRule);
		}
		Uri uri = null;
		
		try {
			// A thrown insert is logged and leaves uri null, which skips both the id assignment
			// and the reminders.
			uri = cr.insert(Uri.parse(eventsProveName), args);
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		
		if (uri != null) {
			if (obj.eventId == 0)
				obj.eventId = Long.parseLong(uri.getLastPathSegment());
		}
		
        // 通知カレンダーは別途保存する リマインダー登録に失敗する場合、イベント登録を失敗と見なす
		if (uri != null && obj.hasAlarm()) {
			// This uses hasAlarm(), which checks the alarms list. On failure the returned id is
			// reset to 0, but the inserted event row is not removed here.
			if(!ReminderManager.saveEvent(context, obj)) obj.eventId = 0;
		}
		
		return obj.eventId;
	}

	/**
	 * Updates the event row for obj.eventId. DTEND, DURATION, RRULE and RDATE are explicitly
	 * nulled when absent, so values left from the old definition are cleared. Returns true if at
	 * least one row changed; an exception gives false.
	 */
	public static boolean editEvent(Context context, ScheduleObject obj) {
		if (!hasCalendarPermission(context)) return false;
		setProvName();
		
		ContentResolver cr = context.getContentResolver();
		ContentValues values = new ContentValues();
		
		Uri updateUri = null;
		updateUri = ContentUris.withAppendedId(Uri.parse(eventsProveName), obj.eventId);

		String timezone = TimeZone.getDefault().getID();

		values.put(Events.EVENT_TIMEZONE, timezone);
		values.put(Events.TITLE, obj.title);
		values.put(Events.STATUS, Events.STATUS_CONFIRMED);

		values.put(Events.DESCRIPTION, obj.memo);
		values.put(Events.EVENT_LOCATION, obj.location);
		values.put(Events.DTSTART, obj.dtStart.getTimeInMillis());
		if (obj.dtEnd != null)
			values.put(Events.DTEND, obj.dtEnd.getTimeInMillis());
		else
			values.putNull(Events.DTEND);
		values.put(Events.ALL_DAY, (obj.allDay) ? "1" : "0" );
		values.put(Events.HAS_ALARM, obj.hasAlarm); 
		if (obj.duration != null)
			values.put(Events.DURATION, obj.duration);
		else
			values.putNull(Events.DURATION);
		if (obj.recurrenceRule != null) {
			String rrule = obj.recurrenceRule.getRrule();
			if (rrule != null) {
				values.put(Events.RRULE, rrule);	
			}
			String oldRule = obj.recurrenceRule.getRdate();
			if (oldRule != null)
				values.put(Events.RDATE, oldRule);
		}else{
			values.putNull(Events.RRULE);
			values.putNull(Events.RDATE);
		}
		
		// Reminders are saved before the update, and their result does not affect the return
		// value.
		ReminderManager.saveEvent(context, obj);
		int resultCount = 0;
		try {
			resultCount = cr.update(updateUri, values, null, null);
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return (resultCount > 0);
	}
	
	/**
	 * With allEvent the whole event row is deleted. Otherwise the parent row is rewritten with
	 * obj's dtStart and recurrence rule, so the caller must already have adjusted them and
	 * recurrenceRule must be non-null. Returns whether any row was affected.
	 */
	public static boolean removeEvent(Context context, ScheduleObject obj, boolean allEvent) {
		if (!hasCalendarPermission(context)) return false;
		setProvName();
		
		ContentResolver cr = context.getContentResolver();
		int deleteCount = 0;
		if (allEvent) {
			Uri deleteUri = null;
			deleteUri = ContentUris.withAppendedId(Uri.parse(eventsProveName), obj.eventId);
			deleteCount = cr.delete(deleteUri, null, null);
		}else{
			Uri updateUri = null;
			updateUri = ContentUris.withAppendedId(Uri.parse(eventsProveName), obj.eventId);
			ContentValues values = new ContentValues();
			values.put(Events.DTSTART, obj.dtStart.getTimeInMillis());
			String rrule = obj.recurrenceRule.getRrule();
			if (rrule != null) {
				values.put(Events.RRULE, rrule);				
			}
			String oldRule = obj.recurrenceRule.getRdate();
			if (oldRule != null)
				values.put(Events.RDATE, oldRule);
			deleteCount = cr.update(updateUri, values, null, null);
		}
		
		return (deleteCount > 0);
	}

	/**
	 * Copies the repeat-option labels and appends date details from cal to entries 3 to 6. For
	 * March 15, entry 5 gets "（15日）", entry 6 "（3月15日）" (MONTH is zero-based, hence +1), and entry
	 * 4 shows "第3" because day 15 is the third such weekday. Other entries are copied as they are.
	 */
	public static String[] convertProperListString(String[] strs, Calendar cal) {
		String[] result = new String[strs.length];
		int dayOfMonth = cal.get(Calendar.DATE);
		int month = cal.get(Calendar.MONTH);
		int weekOfMonth = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		for (int i = 0; i < strs.length; i++) {
			if (i == 3) { // 週
				result[i] = strs[i] + "（" + DateUtility.convertDayOfWeekString(dayOfWeek) + "）";
			}else if (i == 4) { // 月第何週
				result[i] = strs[i] + "（" + "第" + weekOfMonth + " " + DateUtility.convertDayOfWeekString(dayOfWeek) + "）";
			}else if (i == 5) { // 毎月
				result[i] = strs[i] + "（" + dayOfMonth + "日）";
			}else if (i == 6) { // 毎年
				result[i] = strs[i] + "（" + (month + 1) + "月" + dayOfMonth + "日）";				
			}else{
				result[i] = strs[i];				
			}
		}
		return result;
	}
	
	/**
	 * One calendar row read by getMyCalendars.
	 */
	public static class GoogleCalendarInfo {
		public int id;
		public String name;
		public String accountType;
		public String accountName;
		/**
		 * Default kept when the provider offers no maxReminders column.
		 */
		private int maxReminders = 1;
		
		public int getMaxReminders() {
			return maxReminders;
		}
		public void setMaxReminders(int maxReminders) {
			this.maxReminders = maxReminders;
		}

		/**
		 * Clears only the strings; id and maxReminders remain.
		 */
		public void releaseData() {
			name = null;
			accountType = null;
			accountName = null;
		}
	}
	
	/**
	 * One event or event instance, filled by eventFetch and written back by saveEvent, editEvent
	 * and exceptOnlyDayEvent.
	 */
	public static class ScheduleObject implements Serializable {
		private static final long serialVersionUID = 5728766135254377009L;
		/**
		 * Instance row id from the instances table, distinct from eventId, which identifies the
		 * parent event row.
		 */
		public long id;
		public long eventId;
		public String syncId;
		public long calendarId;
		public String title;
		public String accountName;
		public String accountType;
		public String location;
		public String typeTxt;
		/**
		 * begin and end are this instance's times; dtStart and dtEnd describe the whole event
		 * definition.
		 */
		public GregorianCalendar begin;
		public GregorianCalendar end;
		public GregorianCalendar dtStart;
		public GregorianCalendar dtEnd;
		public boolean allDay;
		public String memo;
		public RecurrenceRule recurrenceRule;
		public String duration;
		/**
		 * Stored flag read from the provider; hasAlarm() instead tests whether the alarms list has
		 * entries.
		 */
		public boolean hasAlarm;
		public List<ReminderManager.ReminderObject> alarms;
		public boolean dispAllDay;
		public boolean lastDay;
        // カテゴリ名
        public String customCateName;

		/**
		 * The calendars are cleared before being dropped. Because clone shares references,
		 * releasing one object also clears the Calendar objects its clones hold.
		 */
		public void releaseData() {
			syncId = null;
			title = null;
			location = null;
			typeTxt = null;
			if (begin != null) {
				begin.clear();
				begin = null;
			}
			if (end != null) {
				end.clear();
				end = null;
			}				
			if (dtStart != null) {
				dtStart.clear();
				dtStart = null;
			}				
			if (dtEnd != null) {
				dtEnd.clear();
				dtEnd = null;
			}
			memo = null;
			if (recurrenceRule != null) {
				recurrenceRule.releaseData();
				recurrenceRule = null;
			}
			duration = null;
			if (alarms != null) {
				for (ReminderManager.ReminderObject item : alarms) {
					if (item != null)
						item.releaseData();
				}
				alarms.clear();
				alarms = null;
			}
			accountName = null;
			accountType = null;

            customCateName = null;
		}

		public boolean hasAlarm() {
			if (alarms != null && alarms.size() > 0) return true;
			return false;
		}
		
		/**
		 * Field-by-field comparison. It expects compObj's title, location, calendars, memo and
		 * duration to be non-null. Alarms are compared against the reminders stored for
		 * compObj.eventId, fetched from the provider, not against compObj.alarms.
		 */
		public boolean equalsToScheduleObject(Context context, ScheduleObject compObj) {
			if (compObj.eventId != eventId) return false;
			if (compObj.calendarId != calendarId) return false;
			if (!compObj.title.equals(title)) return false;
			if (!compObj.location.equals(location)) return false;
			if (compObj.begin.compareTo(begin) != 0) return false;
			if (compObj.end.compareTo(end) != 0) return false;
			if (compObj.dtStart.compareTo(dtStart) != 0) return false;
			if (compObj.dtEnd.compareTo(dtEnd) != 0) return false;
			if (compObj.allDay != allDay) return false;
			if (!compObj.memo.equals(memo)) return false;
			// Equal only if both or neither have a recurrence rule.
			if ((compObj.recurrenceRule != null && this.recurrenceRule == null) ||(compObj.recurrenceRule == null && this.recurrenceRule != null)) return false;
			if (compObj.recurrenceRule != null) {
				// 新しい仕様のrdateと、旧の仕様のrdateが同時に存在して一致しなくてはならない
				if ((compObj.recurrenceRule.getOldRdate() != null && this.recurrenceRule.getOldRdate() == null) || (compObj.recurrenceRule.getOldRdate() == null && this.recurrenceRule.getOldRdate() != null)) return false;
				if (compObj.recurrenceRule.getOldRdate() != null) {
					if (!compObj.recurrenceRule.getOldRdate().equals(this.recurrenceRule.getOldRdate())) return false;
				}
				if (!compObj.recurrenceRule.getOldRrule().equals(this.recurrenceRule.getOldRrule())) return false;
			}
			if (!compObj.duration.equals(duration)) return false;
			if (compObj.hasAlarm != hasAlarm) return false;
			if (hasAlarm) {
				List<ReminderManager.ReminderObject> compAlarms = ReminderManager.eventFetch(context, compObj.eventId);
				if (alarms.size() != compAlarms.size()) return false;
				// Each matching stored reminder, equal in method and minutes, is removed once, so
				// duplicates must pair up; any reminder left over means the sets differ.
				for (int i = 0; i < alarms.size(); i++) {
					ReminderManager.ReminderObject alarm = alarms.get(i);
					for (int j = compAlarms.size() - 1; j >= 0; j--) {
						ReminderManager.ReminderObject compAlarm = compAlarms.get(j);
						if ((alarm.mMethod == compAlarm.mMethod)
							&& (alarm.mMinites == compAlarm.mMinites)) {
							compAlarms.remove(j);
							break;
						}
					}
				}
				if (compAlarms.size() > 0) return false;
			}

			return true;
		}
		
		/**
		 * A shallow copy: Calendar objects, the recurrence rule and the alarms list are shared.
		 * customCateName, typeTxt, lastDay and syncId-independent fields not listed here keep
		 * their defaults.
		 */
		@Override
		public ScheduleObject clone() {
			ScheduleObject obj = new ScheduleObject();
			obj.id = id;
			obj.eventId = eventId;
			obj.syncId = syncId;
			obj.calendarId = calendarId;
			obj.title = title;
			obj.location = location;
			obj.begin = begin;
			obj.end = end;
			obj.dtStart = dtStart;
			obj.dtEnd = dtEnd;
			obj.allDay = allDay;
			obj.memo = memo;
			obj.recurrenceRule = recurrenceRule;
			obj.duration = duration;
			obj.hasAlarm = hasAlarm;
			obj.alarms = alarms;
			obj.dispAllDay = dispAllDay;
			obj.accountName = accountName;
			obj.accountType = accountType;
			
			return obj;
		}
	}
	
	/**
	 * Both WRITE_CALENDAR and READ_CALENDAR must be granted; every provider method above returns
	 * early otherwise.
	 */
	public static boolean hasCalendarPermission(Context context) {
		return (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) ==  PermissionChecker.PERMISSION_GRANTED &&
			(ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) ==  PermissionChecker.PERMISSION_GRANTED));
	}

	/**
	 * Always true, so saveEvent always uses the confirmed status.
	 */
	public static boolean isOS4orMore() {
		return true;
	}
}
