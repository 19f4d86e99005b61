/*
 * Converts between Calendar values and plain year, month and day integers, with 1-based months at
 * every public entry point. It also maps Calendar weekday numbers to one-character Japanese labels
 * and reports date limits for pickers. weekDay, convertDayOfWeekString and getWeekStr chain
 * together to build labels such as "(月)". getMaxYear computes its result once by probing a real
 * DatePicker and caches it in a static field.
 */
package jp.co.cytedex.takarazuka2013.utility;

import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateUtility {

	/**
	 * 年
	 */
	public final static int kYEAR = 0;
	
	/**
	 * 月
	 */
	public final static int kMONTH = 1;

	/**
	 * 日
	 */
	public final static int kDAY = 2;

	/**
	 * 時
	 */
	public final static int kHOUR = 3;

	/**
	 * 分
	 */
	public final static int kMINUTE = 4;

	/**
	 * 秒
	 */
	public final static int kSECOND = 5;

	/**
	 * ミリ秒
	 */
	public final static int kMILISEC = 6;

	/**
	 * 年リミット
	 */
	private static final int mMinYear = 1970;
	

	/**
	 * 年リミット
	 */
	private static int mMaxYear = 0;

	
	
	/*********************************************************************/
	/***  Public                                                       ***/
	/*********************************************************************/

	/**
	 * Calendar型から配列の形で年月日時分秒を返す DateUtility.kYEAR 年
	 * DateUtility.kMONTH 月 DateUtility.kDAY 日 DateUtility.kHOUR 時
	 * DateUtility.kMINUTE 分 DateUtility.kSECOND 秒 DateUtility.kMILISEC ミリ秒
	 * 
	 * @param inCal
	 *            Calendar
	 * @return 年月日時分秒の形で値を取り出した配列
	 */
	public static int[] convertIntArrayFromDate(Calendar inCal) {
		// Slots follow the k constants, so callers index with kYEAR through kMILISEC rather than
		// raw positions.
		int tArray[] = new int[7];

		tArray[kYEAR] = inCal.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so January, stored as 0, is returned as 1.
		tArray[kMONTH] = inCal.get(Calendar.MONTH) + 1;
		tArray[kDAY] = inCal.get(Calendar.DAY_OF_MONTH);
		tArray[kHOUR] = inCal.get(Calendar.HOUR_OF_DAY);
		tArray[kMINUTE] = inCal.get(Calendar.MINUTE);
		tArray[kSECOND] = inCal.get(Calendar.SECOND);
		tArray[kMILISEC] = inCal.get(Calendar.MILLISECOND);

		return tArray;
	}

	/**
	 * 指定した年月の月の長さを返す
	 * 
	 * @param inYear
	 * @param inMonth
	 * @return 月の長さ
	 */
	public static int dayLength(final int inYear, final int inMonth) {
		// The month argument is 1-based and converted back to 0-based. For example,
		// dayLength(2012, 2) builds 1 Feb 2012 and returns 29.
		GregorianCalendar tCal = new GregorianCalendar(inYear, inMonth - 1, 1);
		return tCal.getActualMaximum(Calendar.DAY_OF_MONTH);

	}

	/**
	 * 曜日を集得
	 * 
	 * @param inYear
	 *            年
	 * @param inMonth
	 *            月
	 * @param inDay
	 *            日
	 * @return 曜日
	 */
	public static int weekDay(final int inYear, final int inMonth,
			final int inDay) {
		GregorianCalendar tCal = new GregorianCalendar(inYear, inMonth - 1,
				inDay);
		// The result uses Calendar numbering, 1 for Sunday through 7 for Saturday, which is what
		// convertDayOfWeekString expects.
		return tCal.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * GMT+時間を取得する
	 * 
	 * @return GMTからの時差
	 */
	public static int timeDifferenceFromGMT() {
		// TODO:サマータイムを加味して見ないと
		TimeZone tTZ = TimeZone.getDefault();
		int tIntvl = tTZ.getRawOffset();
		// Milliseconds become whole hours by integer division, so fractions are cut off. +9:00
		// gives 32400000 → 9, while +5:30 gives 19800000 → 5.
		tIntvl = (tIntvl / 3600 / 1000);
		return tIntvl;
	}

	/**
	 * エポックカレンダーを作成して返す("1970")
	 * 
	 * @return エポックカレンダー
	 */
	public static Calendar epochCalendar() {
		Calendar tCal = GregorianCalendar.getInstance();
		// Time 0 is 1970-01-01 00:00 UTC, but the fields read back in the default zone, so in
		// UTC+9 the hour reads as 9.
		tCal.setTimeInMillis(0);
		return tCal;
	}

	public static String convertDayOfWeekString(int inWeekDay) {
		String tDayOfWeekStr;
		switch (inWeekDay) {
		case 1: // 日曜日
			tDayOfWeekStr = "日";
			break;
		case 2: // 月曜日
			tDayOfWeekStr = "月";
			break;
		case 3: // 火曜日
			tDayOfWeekStr = "火";
			break;
		case 4: // 水曜日
			tDayOfWeekStr = "水";
			break;
		case 5: // 木曜日
			tDayOfWeekStr = "木";
			break;
		case 6: // 金曜日
			tDayOfWeekStr = "金";
			break;
		case 7: // 土曜日
			tDayOfWeekStr = "土";
			break;
		default:
			// Any value outside 1–7 gives an empty label, which getWeekStr turns into "()".
			tDayOfWeekStr = "";
		}

		return tDayOfWeekStr;

	}

	/**
	 * すべてのコントロールが設定出来るようにAndroidで許可されている範囲で日付の上限を取得します
	 */
	public static int getMaxYear(Context context) {
		// 0 marks the limit as not yet computed; after the first call the cached year is returned
		// without touching the context.
		if (mMaxYear == 0) {
			DatePicker dp = new DatePicker(context);
			GregorianCalendar calendar = (GregorianCalendar) Calendar
					.getInstance();
			// The search starts at 2100 with today's month and day, and drops one year each time
			// DatePicker.init throws. It ends at the first year the picker accepts.
			calendar.set(Calendar.YEAR, 2100);
			boolean isCheck = false;
			while (!isCheck) {
				try {
					dp.init(calendar.get(Calendar.YEAR),
							calendar.get(Calendar.MONTH),
							calendar.get(Calendar.DATE), null);
					isCheck = true;
				} catch (Exception e) {
					calendar.add(Calendar.YEAR, -1);
				}
			}
			mMaxYear = calendar.get(Calendar.YEAR);
		}

		return mMaxYear;
	}

	public static String getWeekStr(int year, int month, int day) {
		String tStr;
		// For example, getWeekStr(2013, 1, 1) gives weekDay 3 and returns "(火)".
		tStr = String.format("(%s)",
				DateUtility.convertDayOfWeekString(DateUtility.weekDay(year,
						month, day)));
		return tStr;
	}

	/**
	 * すべてのコントロールが設定出来るようにAndroidで許可されている範囲で
	 * 日付の下限を取得します
	 */
	public static int getMinYear() {
		// The fixed lower limit 1970 matches the epoch used by epochCalendar.
		return mMinYear;
	}

}
