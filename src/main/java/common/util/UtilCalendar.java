/*
 * Converts, compares and formats java.util.Calendar values, and derives month lengths, weekday
 * labels and time-zone offsets. compareCalendar turns both calendars into int arrays through the
 * two convertIntArray helpers, indexed by the k constants, and compares them field by field at one
 * of three precisions. String parsing goes through convertStr2Calendar, which
 * convertStr2CalendarWithAuto feeds with a pattern chosen from the input's shape. toString and
 * toCalendar convert to and from the fixed DATE_PATTERN. getMaxYear probes a DatePicker once and
 * caches the year in a static field.
 */
package common.util;

import android.content.Context;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.telvivio.android.common.UtilDateFormatToCalendar;
import jp.co.cytedex.takarazuka2013.utility.DebugLog;

public class UtilCalendar {
    /*###################################################*/
    /******** 定数とか 定義 ********/
    public static final int kYEAR      = 0;
    /**
     * These are indices into the arrays built by convertIntArrayFromDate, which fills all seven
     * slots, and convertIntArrayFormDateWithDate, which fills year, month and day only.
     */
    public static final int kMONTH     = 1;
    public static final int kDAY       = 2;
    public static final int kHOUR      = 3;
    public static final int kMINUTE    = 4;
    public static final int kSECOND    = 5;
    public static final int kMILISEC   = 6;
    
    // バック用
    public static final int dError     = -100;
    public static final int dBefore    = -1;
    public static final int dEqual     = 0;
    public static final int dAfter     = 1;
    
    // フォーマットタイプ
    public static final int dType_FullTime     = 0;
    /**
     * These values match the codePtn cases of compareCalendar: full time, date only, and time
     * without milliseconds.
     */
    public static final int dType_Date         = 1;
    public static final int dType_WithoutMs    = 2;
    
    /**
     * Index 0 is null so that Calendar.DAY_OF_WEEK values 1 (Sunday) to 7 (Saturday) index the
     * array directly.
     */
    private static final String[] dWeekDayStr_Ja           = {null, "日", "月", "火", "水", "木", "金", "土"};
    
    private static final int mMinYear = 1970;
	private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";
    /**
     * Zero means getMaxYear has not probed yet. After the first probe, it holds the cached year
     * for the rest of the process.
     */
    private static int mMaxYear = 0;
    
    /*###################################################*/
    /******** アクセサ ********/
    public static int getMinYear() {
        return mMinYear;
    }
    
    /*###################################################*/
    /******** メソッド(Pub) ********/
    /**
     * 「レシーバー」と「引数Calendarインスタンス」を比較<br>
     * <br>
     * 比較指定パラメータ<br>
     * 0 : 年月日時分秒＋ミリ秒まで比較<br>
     * 1 : 年月日まで比較<br>
     * 2 : ミリ秒を除く年月日時分秒まで比較<br>
     * <br>
     * 返り値<br>
     * -1 : 「レシーバー」の値が大きい<br>
     * 　 :「レシーバー」が「引数Calendarインスタンス」の未来日<br>
     * 0   : 「レシーバー」と「引数Calendarインスタンス」が一緒<br>
     * 1   : 「レシーバー」の値が小さい<br>
     * 　　:「レシーバー」が「引数Calendarインスタンス」の過去日<br>
     * -100: 引数が足りない<br>
     */
    public static int compareCalendar(int codePtn, Calendar mCalendarSelf, Calendar mCalendarDest) {
        // Starts as dError, so a null argument returns -100. A self of 2013-04-01 and a dest of
        // 2013-04-02 give dAfter (1), because self is the earlier date.
        int iRet = dError;
        int[] iArrSelf;
        int[] iArrDest;
        
        if(mCalendarSelf == null
                || mCalendarDest == null) {
            return iRet;
        }
        
        // Each calendar's own get supplies the fields, so calendars in different time zones are
        // compared by their local field values.
        switch (codePtn) {
        case 0:
            iArrSelf = convertIntArrayFromDate(mCalendarSelf);
            iArrDest = convertIntArrayFromDate(mCalendarDest);
            
            // The converter always returns seven entries, so only a changed converter could make
            // this length check return dError.
            if(iArrSelf==null
                    || iArrDest == null
                    || iArrSelf.length<=kMILISEC
                    || iArrDest.length<=kMILISEC) {
                return dError;
            }
            
            // Each branch requires all higher fields to be equal and the current field to be
            // smaller, which is a lexicographic comparison from year down to millisecond. Every
            // remaining case means self is later and yields dBefore.
            if(iArrSelf[kYEAR] < iArrDest[kYEAR]) {
                iRet = dAfter;
            } else if(iArrSelf[kYEAR] == iArrDest[kYEAR]
                   && iArrSelf[kMONTH] < iArrDest[kMONTH]) {
                iRet = dAfter;
            } else if(iArrSelf[kYEAR] == iArrDest[kYEAR]
                   && iArrSelf[kMONTH] == iArrDest[kMONTH]
                   && iArrSelf[kDAY] < iArrDest[kDAY]) {
                iRet = dAfter;
            } else if(iArrSelf[kYEAR] == iArrDest[kYEAR]
                   && iArrSelf[kMONTH] == iArrDest[kMONTH]
                   && iArrSelf[kDAY] == iArrDest[kDAY]
                   && iArrSelf[kHOUR] < iArrDest[kHOUR]) {
                iRet = dAfter;
            } else if(iArrSelf[kYEAR] == iArrDest[kYEAR]
                   && iArrSelf[kMONTH] == iArrDest[kMONTH]
                   && iArrSelf[kDAY] == iArrDest[kDAY]
                   && iArrSelf[kHOUR] == iArrDest[kHOUR]
                   && iArrSelf[kMINUTE] < iArrDest[kMINUTE]) {
                iRet = dAfter;
            } else if(iArrSelf[kYEAR] == iArrDest[kYEAR]
                   && iArrSelf[kMONTH] == iArrDest[kMONTH]
                   && iArrSelf[kDAY] == iArrDest[kDAY]
                   && iArrSelf[kHOUR] == iArrDest[kHOUR]
                   && iArrSelf[kMINUTE] == iArrDest[kMINUTE]
                   && iArrSelf[kSECOND] < iArrDest[kSECOND]) {
                iRet = dAfter;
            } else if(iArrSelf[kYEAR] == iArrDest[kYEAR]
                   && iArrSelf[kMONTH] == iArrDest[kMONTH]
                   && iArrSelf[kDAY] == iArrDest[kDAY]
                   && iArrSelf[kHOUR] == iArrDest[kHOUR]
                   && iArrSelf[kMINUTE] == iArrDest[kMINUTE]
                   && iArrSelf[kSECOND] == iArrDest[kSECOND]
                   && iArrSelf[kMILISEC] < iArrDest[kMILISEC]) {
                iRet = dAfter;
            } else if(iArrSelf[kYEAR] == iArrDest[kYEAR]
                    && iArrSelf[kMONTH] == iArrDest[kMONTH]
                    && iArrSelf[kDAY] == iArrDest[kDAY]
                    && iArrSelf[kHOUR] == iArrDest[kHOUR]
                    && iArrSelf[kMINUTE] == iArrDest[kMINUTE]
                    && iArrSelf[kSECOND] == iArrDest[kSECOND]
                    && iArrSelf[kMILISEC] == iArrDest[kMILISEC]) {
                iRet = dEqual;
            } else {
                iRet = dBefore;
            }
            break;
        case 1:
            // Only year, month and day are compared, so two times on the same day give dEqual.
            iArrSelf = convertIntArrayFormDateWithDate(mCalendarSelf);
            iArrDest = convertIntArrayFormDateWithDate(mCalendarDest);
            
            if(iArrSelf==null
                    || iArrDest == null
                    || iArrSelf.length <= kDAY
                    || iArrDest.length <= kDAY) {
                
                return dError;
            }
            if(iArrSelf[kYEAR] < iArrDest[kYEAR]) {
                iRet = dAfter;
            } else if(iArrSelf[kYEAR] == iArrDest[kYEAR]
                   && iArrSelf[kMONTH] < iArrDest[kMONTH]) {
                iRet = dAfter;
            } else if(iArrSelf[kYEAR] == iArrDest[kYEAR]
                   && iArrSelf[kMONTH] == iArrDest[kMONTH]
                   && iArrSelf[kDAY] < iArrDest[kDAY]) {
                iRet = dAfter;
            } else if(iArrSelf[kYEAR] == iArrDest[kYEAR]
                   && iArrSelf[kMONTH] == iArrDest[kMONTH]
                   && iArrSelf[kDAY] == iArrDest[kDAY]) {
                iRet = dEqual;
            } else {
                iRet = dBefore;
            }
            
            break;
        case 2:
            iArrSelf = convertIntArrayFromDate(mCalendarSelf);
            iArrDest = convertIntArrayFromDate(mCalendarDest);
            
            if(iArrSelf==null
                    || iArrDest == null
                    || iArrSelf.length <= kSECOND
                    || iArrDest.length <= kSECOND) {
                return dError;
            }
            
            // Equality is tested first over six fields, so calendars that differ only in
            // milliseconds give dEqual.
            if(iArrSelf[kYEAR] == iArrDest[kYEAR]
               && iArrSelf[kMONTH] == iArrDest[kMONTH]
               && iArrSelf[kDAY] == iArrDest[kDAY]
               && iArrSelf[kHOUR] == iArrDest[kHOUR]
               && iArrSelf[kMINUTE] == iArrDest[kMINUTE]
               && iArrSelf[kSECOND] == iArrDest[kSECOND]) {
                iRet = dEqual;
            } else if(iArrSelf[kYEAR] < iArrDest[kYEAR]) {
                iRet = dAfter;
            } else if(iArrSelf[kYEAR] == iArrDest[kYEAR]
                   && iArrSelf[kMONTH] < iArrDest[kMONTH]) {
                iRet = dAfter;
            } else if(iArrSelf[kYEAR] == iArrDest[kYEAR]
                   && iArrSelf[kMONTH] == iArrDest[kMONTH]
                   && iArrSelf[kDAY] < iArrDest[kDAY]) {
                iRet = dAfter;
            } else if(iArrSelf[kYEAR] == iArrDest[kYEAR]
                   && iArrSelf[kMONTH] == iArrDest[kMONTH]
                   && iArrSelf[kDAY] == iArrDest[kDAY]
                   && iArrSelf[kHOUR] < iArrDest[kHOUR]) {
                iRet = dAfter;
            } else if(iArrSelf[kYEAR] == iArrDest[kYEAR]
                   && iArrSelf[kMONTH] == iArrDest[kMONTH]
                   && iArrSelf[kDAY] == iArrDest[kDAY]
                   && iArrSelf[kHOUR] == iArrDest[kHOUR]
                   && iArrSelf[kMINUTE] < iArrDest[kMINUTE]) {
                iRet = dAfter;
            } else if(iArrSelf[kYEAR] == iArrDest[kYEAR]
                   && iArrSelf[kMONTH] == iArrDest[kMONTH]
                   && iArrSelf[kDAY] == iArrDest[kDAY]
                   && iArrSelf[kHOUR] == iArrDest[kHOUR]
                   && iArrSelf[kMINUTE] == iArrDest[kMINUTE]
                   && iArrSelf[kSECOND] < iArrDest[kSECOND]) {
                iRet = dAfter;
            } else {
                iRet = dBefore;
            }
            
            break;
            
        default :
            // An unknown codePtn returns dBefore, not dError.
            return dBefore;
        }
        
        return iRet;
    }
    /**
     * String→Calendar型変換
     * @param mStrFormat
     * @param mStrDate
     * @return
     * @throws ParseException
     */
    public static Calendar convertStr2Calendar(String mStrFormat, String mStrDate) throws ParseException {
        
        Calendar mCalendar = null;
        
        try {
            // A ParseException is logged and rethrown, so callers still see the failure.
            mCalendar = UtilDateFormatToCalendar.convert(mStrFormat, mStrDate);
        } catch (ParseException ex) {
            DebugLog.e("ParseException" + ex.getMessage());
            throw ex;
        }
        
        return mCalendar;
    }
    public static Calendar convertStr2CalendarWithAuto(String mStrDateTime) throws ParseException {
        String mStrFormat = "";

        // A null argument throws NullPointerException here. Only the part after the first space is
        // inspected, and its colon count selects the pattern. For example, "2013-04-01 10:30" uses
        // "yyyy-MM-dd HH:mm".
        String[]  mStrValue = mStrDateTime.split(" ");
        // A string without a space is treated as a date alone.
        if(mStrValue.length>1){
            String mStrTime = mStrValue[1];
            // その値を":"で区切る
            String[] mStr = mStrTime.split(":");
            switch(mStr.length){
            case 1:
                mStrFormat = "yyyy-MM-dd HH";
                break;
            case 2:
                mStrFormat = "yyyy-MM-dd HH:mm";
                break;
            case 3:
                mStrFormat = "yyyy-MM-dd HH:mm:ss";
                break;
            default:
                // Four or more colon-separated parts leave the pattern empty, and it is still
                // passed on to convertStr2Calendar.
                mStrFormat = "";
                break;
            }
        } else {
            // 日付のみの場合
            mStrFormat = "yyyy-MM-dd";
        }

        return convertStr2Calendar(mStrFormat, mStrDateTime);
    }
    
    // カレンダー→配列 変換
    public static int[] convertIntArrayFromDate(Calendar mCalendarDest) {
        // Calendar.MONTH is zero-based, so 1 is added to give 1 to 12. HOUR_OF_DAY gives 0 to 23.
        // A null calendar throws NullPointerException.
        int[] iArrRet = {
                mCalendarDest.get(GregorianCalendar.YEAR),
                mCalendarDest.get(GregorianCalendar.MONTH)+1,
                mCalendarDest.get(GregorianCalendar.DAY_OF_MONTH),
                mCalendarDest.get(GregorianCalendar.HOUR_OF_DAY),
                mCalendarDest.get(GregorianCalendar.MINUTE),
                mCalendarDest.get(GregorianCalendar.SECOND),
                mCalendarDest.get(GregorianCalendar.MILLISECOND)
        };
        
        return iArrRet;
    }
    
    // カレンダー→配列 変換
    public static int[] convertIntArrayFormDateWithDate(Calendar mCalendarDest) {
        // Works like convertIntArrayFromDate but stops after the day, for date-only comparison.
        int[] iArrRet = {
                mCalendarDest.get(GregorianCalendar.YEAR),
                mCalendarDest.get(GregorianCalendar.MONTH)+1,
                mCalendarDest.get(GregorianCalendar.DAY_OF_MONTH)
        };
        
        return iArrRet;
    }
    
    
    /**
     *
     * 当月日数を返却
     *
     * @return
     */
    public static int dayLength(final int year, final int month) {
        // month is 1-based and converted to Calendar's zero-based month. Year 2012 with month 2
        // gives 29, and month 4 gives 30.
        GregorianCalendar cal = new GregorianCalendar(year, month - 1, 1);
        return cal.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
    }
    /**
     * 曜日数値を返却
     *
     * @return
     */
    public static int weekDay(final int year, final int month, final int day) {
        // The calendar is lenient, so out-of-range days roll over; day 32 of month 1 is read as 1
        // February. The result runs from 1 for Sunday through 7 for Saturday, matching
        // dWeekDayStr_Ja.
        GregorianCalendar cal = new GregorianCalendar(year, month - 1, day);
        return cal.get(GregorianCalendar.DAY_OF_WEEK);
    }

    /**
     * 曜日数値から曜日文字(日本語)を返却<br>
     * 
     * @param iIndex
     * @return
     */
    public static String convertDayOfWeekString(int iIndex) throws IndexOutOfBoundsException {
        // Rejects 0, which maps to the null slot, and anything past 7.
        if(iIndex<=0 || iIndex>=dWeekDayStr_Ja.length) {
            DebugLog.e("UtilCalendar#convertDayOfWeekString Error : この関数の引数の範囲は1\u301c7です");
            throw new IndexOutOfBoundsException("この関数の引数の範囲は1\u301c7です");

        }

        return dWeekDayStr_Ja[iIndex];
    }
    
    public static String getWeekStr(String mStrFormat, int year, int month, int day) throws IllegalFormatException{
    	// 曜日ゲッター
    	int weekDay = weekDay(year, month, day);
    	String mStrRet;
    	// 書式に沿って出力
		try {
			// mStrFormat needs a %s placeholder for the weekday character. A bad format throws
			// IllegalFormatException, which is logged and rethrown.
			mStrRet = String.format(mStrFormat , convertDayOfWeekString(weekDay));
		} catch (IllegalFormatException e) {
			DebugLog.e(e.getMessage());
			throw e;
		}
		return mStrRet;
    }
    
    public static String getWeekStr(String mStrFormat,Calendar mCal) throws IllegalFormatException{
        // Reads the weekday from the given calendar instead of building one from year, month and
        // day. A null calendar throws NullPointerException.
        int weekDay = mCal.get(GregorianCalendar.DAY_OF_WEEK);
        String mStrRet;
        try {
            mStrRet = String.format(mStrFormat , convertDayOfWeekString(weekDay));
        } catch (IllegalFormatException e) {
            DebugLog.e(e.getMessage());
            throw e;
        }
        return mStrRet;
    }

    // 標準フォーマットで返却
    public static String getWeekStrWithStdForm(final int year, final int month, final int day) {
        String mStrRet = "";
        try {
            // Yields text such as "(月)" for a Monday. An IllegalFormatException would leave the
            // empty string.
            mStrRet = getWeekStr("(%s)", year, month, day);
        } catch (IllegalFormatException e) {
        }
        
        return mStrRet;
    }
    // 標準フォーマットで返却
    public static String getWeekStrWithStdForm(Calendar mCal) {
        String mStrRet = "";
        try {
            // Same as the int version. A null calendar is not caught here and throws
            // NullPointerException.
            mStrRet = getWeekStr("(%s)",mCal);
        } catch (IllegalFormatException e) {
        }
        
        return mStrRet;
    }
    
    
    
    
    /**
     * デバイスでサポートされる年の範囲の最大値を取得
     * @param context
     * @return
     */
    public static int getMaxYear(Context context) {
        // Returns the cached value, so the context is used only on the first call.
        if(mMaxYear != 0){
            return mMaxYear;
        }
        
        // Starts at 2100 and walks back one year at a time until DatePicker.init accepts the date
        // without throwing. The current month and day are kept, and the year that passes is
        // cached.
        DatePicker dp = new DatePicker(context);
        GregorianCalendar cal = (GregorianCalendar) Calendar.getInstance();
        cal.set(Calendar.YEAR, 2100);
        boolean done = false;
        while(!done){
            try{
                dp.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)
                        , cal.get(Calendar.DAY_OF_MONTH) ,null);
                done = true;
            }catch (Exception e) {
                cal.add(Calendar.YEAR, -1);
            }
        }
        mMaxYear = cal.get(Calendar.YEAR);
        return mMaxYear;
    }
    
    
    // システムのタイムゾーン（端末が持っているタイムゾーン）のGMTからの時差(時間)
    public static int timeDifferenceFromGMT() {
        int diff = 0;
        TimeZone tz = TimeZone.getDefault();
        // getRawOffset excludes daylight saving, and integer division truncates. A +9:00 zone
        // gives 9, +5:30 gives 5, and -3:30 gives -3.
        diff = tz.getRawOffset() / (1000 * 60 * 60);
        return diff;
    }
    
    /**
     * Epochを1970/1/1　GMTとして取得する。
     * @return
     */
    public static Calendar epochCalendar() {
        Calendar mCal = GregorianCalendar.getInstance();
        // Millisecond 0 is the epoch instant, but the fields read in the default time zone, so in
        // a +9:00 zone HOUR_OF_DAY is 9.
        mCal.setTimeInMillis(0);
        return mCal;
    }
    
    //フォーマットのチェック
    public static boolean checkDate(Calendar mCal) {
        
        // Cloning keeps the caller's calendar lenient. With leniency off, getTime throws for
        // invalid field values such as month 13 set through set, and the catch turns that into
        // false.
        Calendar mCalendar = (Calendar) mCal.clone();
        mCalendar.setLenient(false); // 厳密に日付をチェック

        try {
            mCalendar.getTime();
            return true;
        } catch(Exception e) {
            return false;
        }
    }
    
    /**
     * Calendar→String変換
     * @param calAdverbDate
     * @return
     */
    public static String toString(Calendar calAdverbDate){
        String strAdverbDate = null;
        if (calAdverbDate != null) {
			try {
				// A new formatter is built per call, producing text such as 2013-04-01
				// 10:30:00.000 in the default time zone. A null input or a formatting failure
				// gives null.
				SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN, Locale.JAPAN);
				strAdverbDate = sdf.format(calAdverbDate.getTime());
			} catch(Exception e) {
				strAdverbDate = null;
			}
		}
        return strAdverbDate;
    }
    
    /**
     * String→Calendar変換
     * @param strAdverbDate 指定した形式のDateオブジェクトを生成する ”yyyy-MM-dd HH:mm:ss.SSS"
     * @return
     */
    public static Calendar toCalendar(String strAdverbDate){
		Calendar calAdverbDate = null;
        if(strAdverbDate != null){
        	try {
        		// Expects the DATE_PATTERN form, such as 2013-04-01 10:30:00.000. Any parse
        		// failure returns null instead of throwing, and the result uses the default time
        		// zone.
        		SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN, Locale.JAPAN);
        		Date date = sdf.parse(strAdverbDate);//strValでDate型のOKな文字列
        		calAdverbDate = Calendar.getInstance();
        		calAdverbDate.setTime(date);
        	} catch(Exception e) {
        		calAdverbDate = null;
        	}
        }
        return calAdverbDate;
    }
}
