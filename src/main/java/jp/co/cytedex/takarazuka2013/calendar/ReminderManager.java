/*
 * Reads and writes an event's reminder rows through the Android calendar content provider. It also
 * converts between preset index constants, minute counts and Japanese display labels. eventFetch
 * and saveEvent both check calendar permission first and set the provider URI before using it.
 * saveEvent replaces an event's reminders by deleting them all and then inserting each entry of
 * the schedule's alarm list.
 */
package jp.co.cytedex.takarazuka2013.calendar;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Reminders;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReminderManager {
	
	/**
	 * Preset indexes run from 0 to 13 in this order, each one more than the one before it.
	 * convertTypeToTime and convertTimeToType map them to and from minute counts, so a new preset
	 * needs a case in both switches.
	 */
	public static final int k10Minute = 0;		//10分
	public static final int k15Minute = k10Minute + 1;		//15分
	public static final int k20Minute = k15Minute + 1;		//20分
	public static final int k25Minute = k20Minute + 1;		//25分
	public static final int k30Minute = k25Minute + 1;		//30分
	public static final int k45Minute = k30Minute + 1;		//45分
	public static final int k1Hour    = k45Minute + 1;		//1時間
	public static final int k2Hour    = k1Hour + 1;		//2時間
	public static final int k3Hour    = k2Hour + 1;		//3時間
	public static final int k12Hour   = k3Hour + 1;		//12時間
	public static final int k24Hour   = k12Hour + 1;		//24時間
	public static final int k2Day     = k24Hour + 1;		//2日
	public static final int k1Week    = k2Day + 1;		//1週間
	/**
	 * kOthers maps to 0 minutes. Any minute count that has no preset maps back to kOthers.
	 */
	public static final int kOthers  = k1Week + 1;			//なし

	/**
	 * Provider URI string. setProvName assigns it at the start of eventFetch and saveEvent, and it
	 * stays null until one of them runs.
	 */
	private static String reminderProveName;
	
	private static void setProvName(){
		reminderProveName = "content://com.android.calendar/reminders";
	}
	
	/**
	 * One reminder row: the delivery method, which defaults to Reminders.METHOD_ALERT, and the
	 * minutes before the event, which default to 0.
	 */
	public static class ReminderObject implements Serializable{

		private static final long serialVersionUID = 2946183572553288184L;
		
		public int mMethod = Reminders.METHOD_ALERT;
		public int mMinites = 0;
		
		public ReminderObject(){
			
		}
		public ReminderObject(int minites){
			mMinites = minites;
		}
		
		public ReminderObject(int minites, int method){
			mMethod = method;
			mMinites = minites;
		}
		
		public void releaseData(){
			
		}
	}
	
	
	/**
	 * Returns one ReminderObject per reminder row whose event id matches, in cursor order. It
	 * returns an empty list without a query when permission is missing, and an empty list when the
	 * query gives a null cursor.
	 */
	public static List<ReminderObject> eventFetch(Context context, long eventId){
		List<ReminderObject> result = new ArrayList<ReminderObject>();
		if(!CalendarManager.hasCalendarPermission(context)){
			return result;
		}
		
		setProvName();
		Uri.Builder builder = Uri.parse(reminderProveName).buildUpon();
		ContentResolver cr = context.getContentResolver();
		
		// The id is concatenated into the selection text, so eventId 42 gives "event_id=42", with
		// no selection arguments.
		String where = Reminders.EVENT_ID + "=" + eventId;
		String[] prams = new String[]{Reminders.METHOD, Reminders.MINUTES};
		Cursor cursor = cr.query(builder.build(), prams, where, null, null);
		if(cursor == null){
			return result;
		}
		
		// Column indexes are looked up once, before the loop reads each row.
		int colNumMethod  = cursor.getColumnIndex(Reminders.METHOD);
		int colNumMinites = cursor.getColumnIndex(Reminders.MINUTES);
		
		while(cursor.moveToNext()){
			int nMethod = cursor.getInt(colNumMethod);
			int nMinutes = cursor.getInt(colNumMinites);
			
			ReminderObject res = new ReminderObject(nMinutes, nMethod);
			
			result.add(res);
		}
		
		cursor.close();
		return result;
	}
	
    /**
	 * イベントのリマインダー保存
	 * @param context
	 * @param schObj
	 * @return
	 */
	public static boolean saveEvent(Context context, CalendarManager.ScheduleObject schObj){
		// Without permission, nothing is deleted or inserted and the method returns false.
		if(!CalendarManager.hasCalendarPermission(context)){
			return false;
		}
		
		setProvName();
		ContentResolver cr = context.getContentResolver();
		String where = "event_id=" + schObj.eventId;
		String[] prams = null;
        Uri uriRes = null;
		CalendarManager.isOS4orMore();
		List<ReminderObject> list = schObj.alarms;

		// Every existing reminder of the event is deleted first, so schObj.alarms becomes the full
		// set of reminders. A null or empty list leaves the event with none.
		cr.delete(Uri.parse(reminderProveName), where, prams);
		if(list != null){
			for(int i = 0; i < list.size(); i++){
				ContentValues reminderContentValue = new ContentValues();
				ReminderObject re = list.get(i);
				reminderContentValue.put(Reminders.EVENT_ID, schObj.eventId);
				reminderContentValue.put(Reminders.METHOD, re.mMethod);
				reminderContentValue.put(Reminders.MINUTES , re.mMinites);
				
				// An insert that throws is printed, and the loop goes on with the next reminder.
				try {
					uriRes = cr.insert(Uri.parse(reminderProveName), reminderContentValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// uriRes holds the result of the latest insert that did not throw. A null or empty list
		// returns false even though the delete ran.
		return uriRes != null;
	}
	
	/**
	 * Maps a preset index to minutes; for example, k2Hour (7) gives 60 * 2 = 120. kOthers and any
	 * index outside 0 to 13 give 0.
	 */
	public static int convertTypeToTime(int type){
		int alarm = 0;
		
		switch(type){
		case k10Minute:{
			alarm = 10;
		}break;
		case k15Minute:{
			alarm = 15;
		}break;
		case k20Minute:{
			alarm = 20;
		}break;
		case k25Minute:{
			alarm = 25;
		}break;
		case k30Minute:{
			alarm = 30;
		}break;
		case k45Minute:{
			alarm = 45;
		}break;
		case k1Hour:{
			alarm = 60;
		}break;
		case k2Hour:{
			alarm = 60 * 2;
		}break;
		case k3Hour:{
			alarm = 60 * 3;
		}break;
		case k12Hour:{
			alarm = 60 * 12;
		}break;
		case k24Hour:{
			alarm = 60 * 24;
		}break;
		case k2Day:{
			alarm = 60 * 24 * 2;
		}break;
		case k1Week:{
			alarm = 60 * 24 * 7;
		}break;
		case kOthers:{
			alarm = 0;
		}break;
		}
		
		return alarm;
	}
	
	/**
	 * Maps exact preset minute counts back to indexes; for example, 1440 gives k24Hour (10). Any
	 * other value, including 0, gives kOthers.
	 */
	public static int convertTimeToType(int alarm){
		int type = 0;
		
		switch(alarm){
		case 10:{
			type = k10Minute;
		}break;
		case 15:{
			type = k15Minute;
		}break;
		case 20:{
			type = k20Minute;
		}break;
		case 25:{
			type = k25Minute;
		}break;
		case 30:{
			type = k30Minute;
		}break;
		case 45:{
			type = k45Minute;
		}break;
		case 60:{
			type = k1Hour;
		}break;
		case 60 * 2:{
			type = k2Hour;
		}break;
		case 60 * 3:{
			type = k3Hour;
		}break;
		case 60 * 12:{
			type = k12Hour;
		}break;
		case 60 * 24:{
			type = k24Hour;
		}break;
		case 60 * 24 * 2:{
			type = k2Day;
		}break;
		case 60 * 24 * 7:{
			type = k1Week;
		}break;
		default:{
			type = kOthers;
		}break;
		}
		
		return type;
	}
	
	/**
	 * Labels the count in its largest whole unit using integer division: minutes below 60, hours
	 * below 1440, days below 10080, and weeks from there. For example, 90 gives "1時間" and 2880
	 * gives "2日".
	 */
	public static String convertAlarmString(int alarm){
		String alarmString = "";
		// 0 is labelled "0日". A negative value matches no branch and returns the empty string.
		if(alarm == 0){
			alarmString = String.format("%d日", alarm);
		}
		
		if(alarm > 0 && alarm < 60){
			alarmString = String.format("%d分", alarm);
		}else if(60 <= alarm && alarm < 1440){
			int hour = alarm / 60;
			alarmString = String.format("%d時間", hour);
		}else if(1440 <= alarm && alarm < 10080){
			int day = alarm / 1440;
			alarmString = String.format("%d日", day);
		}else if(10080 <= alarm){
			int week = alarm / 10080;
			alarmString = String.format("%d週間", week);
		}
		
		return alarmString;
	}
}
