/*
 * Holds one recurrence rule in RRULE key=value form, split into fields that can be read and edited
 * one by one. The two-argument constructor splits the string on ';' and '=', fills the FREQ,
 * UNTIL, COUNT, INTERVAL, WKST and BY* fields, and then calls fetchOwnRepeatType to classify the
 * rule as one of the kRepeatType values. The setters change single fields, and getRrule rebuilds
 * an RRULE string from whatever the fields hold at that moment. getOldRrule and getCopy keep
 * working from the string first passed in. RDATE is only stored and returned, never parsed.
 */
package jp.co.cytedex.takarazuka2013.calendar;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 *
 * 繰り返し情報
 *
 */
public class RecurrenceRule implements Serializable  {

    private static final long serialVersionUID = 3215765249236084327L;

    // 繰り返しタイプ：なし
    public static final int kRepeatType_None = 0;
    // 繰り返しタイプ：毎日
    public static final int kRepeatType_Daily = 1;
    // 繰り返しタイプ：平日
    public static final int kRepeatType_Weekday = 2;
    // 繰り返しタイプ：毎週
    public static final int kRepeatType_Weekly = 3;
    // 繰り返しタイプ：毎月：第n曜日
    public static final int kRepeatType_Monthly_WeekDay = 4;
    // 繰り返しタイプ：毎月：月の日付
    public static final int kRepeatType_Monthly_Day = 5;
    // 繰り返しタイプ：毎年
    public static final int kRepeatType_Yearly = 6;

    /**
     * Keys recognised in the constructor's tokens and written back by getRrule; matching is
     * case-sensitive, so a lower-case key is ignored.
     */
    private static final String dFREQ			= "FREQ";
    private static final String dUNTIL			= "UNTIL";			///end期日
    private static final String dCOUNT			= "COUNT";			/// end回数
    private static final String dINTERVAL		= "INTERVAL";		/// 繰り返し間隔
    private static final String dBYSECOND		= "BYSECOND";
    private static final String dBYMINUTE		= "BYMINUTE";
    private static final String dBYHOUR			= "BYHOUR";
    private static final String dBYDAY			= "BYDAY";
    private static final String dBYMONTHDAY		= "BYMONTHDAY";
    private static final String dBYYEARDAY		= "BYYEARDAY";		/// 12/25とか
    private static final String dBYWEEKNO		= "BYWEEKNO";
    private static final String dBYMONTH		= "BYMONTH";
    private static final String dBYSETPOS		= "BYSETPOS";		/// n番目
    private static final String dWKST			= "WKST";

    /**
     * FREQ values as text; the constructor maps each one to the kFREQ code below, and getRrule
     * maps it back.
     */
    private static final String dFREQ_SECONDLY	= "SECONDLY";
    private static final String dFREQ_MINUTELY	= "MINUTELY";
    private static final String dFREQ_HOURLY	= "HOURLY";
    private static final String dFREQ_DAILY		= "DAILY";
    private static final String dFREQ_WEEKLY	= "WEEKLY";
    private static final String dFREQ_MONTHLY	= "MONTHLY";
    private static final String dFREQ_YEARLY	= "YEARLY";

    /**
     * kFREQ_NONE remains when FREQ is missing or has an unrecognised value, and getRrule then
     * writes no FREQ part.
     */
    public static final int kFREQ_NONE			= 0;
    public static final int kFREQ_SECONDLY		= 1;
    public static final int kFREQ_MINUTELY		= 2;
    public static final int kFREQ_HOURLY		= 3;
    public static final int kFREQ_DAILY			= 4;
    public static final int kFREQ_WEEKLY		= 5;
    public static final int kFREQ_MONTHLY		= 6;
    public static final int kFREQ_YEARLY		= 7;

    /**
     * Two-letter weekday codes used for BYDAY items and for WKST.
     */
    public static final String dDAYWEEK_SU		= "SU";				///日曜日
    public static final String dDAYWEEK_MO		= "MO";				///月曜日
    public static final String dDAYWEEK_TU		= "TU";				///火曜日
    public static final String dDAYWEEK_WE		= "WE";				///水曜日
    public static final String dDAYWEEK_TH		= "TH";				///木曜日
    public static final String dDAYWEEK_FR		= "FR";				///金曜日
    public static final String dDAYWEEK_SA		= "SA";				///土曜日

    /**
     * Weekday numbers run from Sunday = 1 to Saturday = 7, the same numbering that
     * DayOfWeek.weekday() returns and java.util.Calendar uses; kDAYWEEK_NONE means no WKST is
     * written.
     */
    public static final int kDAYWEEK_NONE		= 0;
    public static final int kDAYWEEK_SU		= 1;						///日曜日
    public static final int kDAYWEEK_MO		= 2;						///月曜日
    public static final int kDAYWEEK_TU		= 3;						///火曜日
    public static final int kDAYWEEK_WE		= 4;						///水曜日
    public static final int kDAYWEEK_TH		= 5;						///木曜日
    public static final int kDAYWEEK_FR		= 6;						///金曜日
    public static final int kDAYWEEK_SA		= 7;						///土曜日

    /**
     * -1 marks COUNT or INTERVAL as absent; getRrule omits the part only for exactly -1, so a 0
     * would still be written.
     */
    public static final int kINTERVAL_NONE				= -1;
    public static final int kCOUNT_NONE                 = -1;

    /**
     * Both strings are kept verbatim: getOldRrule returns the RRULE as given and getCopy re-parses
     * it, while the RDATE is never parsed at all.
     */
    private String mOldRrule					= null;	// 旧仕様でのRRULE
    private String mOldRdate					= null;	// 旧仕様でのRDATE

    private int mFreq						= kFREQ_NONE;
    /**
     * Local wall-clock end time; a UTC UNTIL is converted to local time on parsing and back to UTC
     * by getRrule.
     */
    private Calendar mUntil					= null;	///end期日
    private int mCount						= kCOUNT_NONE;		/// end回数
    private int mInterval					= kINTERVAL_NONE;	/// 繰り返し間隔
    private int mBySecond[]					= null;
    private int mByMinute[]					= null;
    private int mByHour[]					= null;
    /**
     * BYDAY items in input order; fetchOwnRepeatType reads positions 0 and 4, so the order
     * matters.
     */
    private List<DayOfWeek> mByDay			= null;
    private int mByMonthDay[]				= null;
    private int mByYearDay[]				= null;				/// 12/25とか
    private int mByWeekNo[]					= null;
    private int mByMonth[]					= null;
    private int mBySetPos[]					= null;				/// n番目
    private int mWkst						= kDAYWEEK_NONE;

    /**
     * Set by fetchOwnRepeatType or setType; stays kRepeatType_None when the fields match no
     * supported pattern.
     */
    private int mRepeatType					= kRepeatType_None;	///繰り返しタイプ

    /**
     *
     * 曜日(mSpecは0を指定した場合、n番目の指定なし)
     *
     */
    public class DayOfWeek implements Serializable{

        private static final long serialVersionUID = -6133087959833114606L;

        /**
         * Ordinal before the weekday code, e.g. 2 in "2MO" or -1 in "-1FR"; 0 when the item has
         * none.
         */
        public int	mSpec;
        public String mDayStr;

        /**
         * Splits a BYDAY item by position, not by content: the last two characters become mDayStr
         * and anything before them goes through Integer.parseInt. So "-1FR" gives -1 and "FR", a
         * non-numeric prefix throws NumberFormatException, and an item shorter than two characters
         * leaves mDayStr null.
         */
        public DayOfWeek( String day ) {
            mSpec = 0;
            mDayStr = null;

            int len = day.length();
            if( len == 2 ) {
                mDayStr = day;
            } else if( len > 2 ) {
                mDayStr = day.substring(len-2);
                mSpec = Integer.parseInt( day.substring(0, len-2));
            }
        }

        /**
         * Only drops the code string, so weekday() returns 0 afterwards; mSpec keeps its value.
         */
        public void releaseData() {
            mDayStr = null;
        }

        public int spec() {
            return mSpec;
        }

        /**
         * Maps the code to the kDAYWEEK numbering (SU = 1 through SA = 7); a null or unknown code
         * gives 0, the same as kDAYWEEK_NONE.
         */
        public int weekday() {
            if( mDayStr == null ) return 0;
            if( mDayStr.equals("SU") ) return 1;
            else if( mDayStr.equals("MO") ) return 2;
            else if( mDayStr.equals("TU") ) return 3;
            else if( mDayStr.equals("WE") ) return 4;
            else if( mDayStr.equals("TH") ) return 5;
            else if( mDayStr.equals("FR") ) return 6;
            else if( mDayStr.equals("SA") ) return 7;

            return 0;
        }

    }

    /**
     * Leaves every field at its default, so getType is kRepeatType_None and getRrule returns null
     * until setters fill something in.
     */
    public RecurrenceRule() {

    }

    public RecurrenceRule(String rrule, String rdate) {
        // A null rrule returns before anything is stored, so even a non-null rdate is dropped and
        // the object matches one built with the no-arg constructor.
        if( rrule == null ) {
            return;
        }

        // インスタンス作成後、外部から参照されるので持っておく
        mOldRrule = rrule;
        mOldRdate = rdate;

        // RRULEの解析
        String[] token = rrule.split(";");

        // Tokens are handled in input order through an else-if chain on the key. Unknown keys are
        // skipped, and a non-numeric value for a numeric key makes Integer.parseInt throw
        // NumberFormatException out of the constructor.
        for( int i=0; i<token.length; i++ ) {
            String[] keyval = token[i].split("=");

            // freq
            if( keyval[0].equals(dFREQ) ) {
                // An unrecognised FREQ value leaves mFreq unchanged, which is kFREQ_NONE unless an
                // earlier FREQ token set it.
                if( keyval[1].equals(dFREQ_SECONDLY) ) {
                    mFreq = kFREQ_SECONDLY;
                } else if( keyval[1].equals(dFREQ_MINUTELY) ) {
                    mFreq = kFREQ_MINUTELY;
                } else if( keyval[1].equals(dFREQ_HOURLY) ) {
                    mFreq = kFREQ_HOURLY;
                } else if( keyval[1].equals(dFREQ_DAILY) ) {
                    mFreq = kFREQ_DAILY;
                } else if( keyval[1].equals(dFREQ_WEEKLY) ) {
                    mFreq = kFREQ_WEEKLY;
                } else if( keyval[1].equals(dFREQ_MONTHLY) ) {
                    mFreq = kFREQ_MONTHLY;
                } else if( keyval[1].equals(dFREQ_YEARLY) ) {
                    mFreq = kFREQ_YEARLY;
                }
            }
            // until
            else if( keyval[0].equals(dUNTIL) ) {

                // 終了日がrrule内にローカル時刻で記述されている場合もそのままの値で解釈する
                int y = 2013;
                // Parts missing from a shorter value keep these defaults, so a date-only 20131231
                // gives midnight on that day.
                int m = 1;
                int d = 1;
                int hh = 0;
                int mm = 0;
                int ss = 0;

                {
                    // Reads a fixed layout by position: year at 0-3, month at 4-5, day at 6-7, one
                    // skipped separator at 8, then hour at 9-10, minute at 11-12 and second at
                    // 13-14. Each part is read only if the string is long enough to hold it.
                    int index = 0;
                    if( keyval[1].length() >= (index + 4) ) {
                        y = Integer.parseInt( keyval[1].substring(index, index + 4) );
                    }
                    index += 4;
                    if( keyval[1].length() >= (index + 2) ) {
                        m = Integer.parseInt( keyval[1].substring(index, index + 2) );
                    }
                    index += 2;
                    if( keyval[1].length() >= (index + 2) ) {
                        d = Integer.parseInt( keyval[1].substring(index, index + 2) );
                    }
                    index += 2;
                    // Skips the single character between date and time, the T in 20131231T153000Z.
                    index += 1;
                    if( keyval[1].length() >= (index + 2) ) {
                        hh = Integer.parseInt( keyval[1].substring(index, index + 2) );
                    }
                    index += 2;
                    if( keyval[1].length() >= (index + 2) ) {
                        mm = Integer.parseInt( keyval[1].substring(index, index + 2) );
                    }
                    index += 2;
                    if( keyval[1].length() >= (index + 2) ) {
                        ss = Integer.parseInt( keyval[1].substring(index, index + 2) );
                    }

                    // 終了日がUTC時刻で表記されている場合、現地時刻に直す
                    if( keyval[1].length() == 16 ) {

                        // for UTC;
                        TimeZone rtzv = TimeZone.getTimeZone("UTC");
                        // Only a value of exactly 16 characters, as in 20131231T150000Z, takes
                        // this path. The parts are read as UTC and shifted into the device zone,
                        // so in a UTC+9 zone that example becomes 2014-01-01 00:00:00 local.
                        GregorianCalendar r = new GregorianCalendar(rtzv);
                        r.set( y, (m-1), d, hh, mm, ss);

                        // 端末のタイムゾーン
                        TimeZone l = TimeZone.getDefault();

                        Date date = r.getTime();

                        // Formatting in the device zone and splitting on '-' yields local
                        // wall-clock parts; the GregorianCalendar built from them uses the default
                        // zone, so it stands for the same instant as r.
                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                        sdf1.setTimeZone(l);
                        String localdate = sdf1.format(date);
                        String[] token2 = localdate.split("-");

                        mUntil = new GregorianCalendar(
                                Integer.parseInt(token2[0]),
                                Integer.parseInt(token2[1])-1,
                                Integer.parseInt(token2[2]),
                                Integer.parseInt(token2[3]),
                                Integer.parseInt(token2[4]),
                                Integer.parseInt(token2[5]));
                    } else {
                        // Any other length, such as a date-only value or a date-time without the
                        // trailing Z, is taken as local wall time in the device zone, as it
                        // stands.
                        mUntil = new GregorianCalendar(y,m-1,d,hh,mm,ss);
                    }
                }
            }
            // count
            else if( keyval[0].equals(dCOUNT) ) {
                // Parsing sets COUNT and UNTIL independently, so a string containing both keeps
                // both, unlike setCount and setUntil, which each clear the other.
                mCount = Integer.parseInt( keyval[1] );
            }
            // interval
            else if( keyval[0].equals(dINTERVAL) ) {
                mInterval = Integer.parseInt( keyval[1] );
            }
            // bysecond
            else if( keyval[0].equals(dBYSECOND) ) {
                // Comma-separated integers become the array in the order given; a repeated
                // BYSECOND key replaces the earlier array, and the same holds for the other int
                // lists below.
                String second[] = keyval[1].split(",");
                mBySecond = new int[second.length];
                for( int j=0; j<second.length; j++ ) {
                    mBySecond[j] = Integer.parseInt(second[j]);
                }
            }
            // byminute
            else if( keyval[0].equals(dBYMINUTE) ) {
                String minute[] = keyval[1].split(",");
                mByMinute = new int[minute.length];
                for( int j=0; j<minute.length; j++ ) {
                    mByMinute[j] = Integer.parseInt(minute[j]);
                }
            }
            // byhour
            else if( keyval[0].equals(dBYHOUR) ) {
                String hour[] = keyval[1].split(",");
                mByHour = new int[hour.length];
                for( int j=0; j<hour.length; j++ ) {
                    mByHour[j] = Integer.parseInt(hour[j]);
                }
            }
            // byday
            else if( keyval[0].equals(dBYDAY) ) {
                // Unlike the int lists, BYDAY items accumulate: the list is created only once, so
                // a second BYDAY key appends to it.
                if( mByDay == null ) {
                    mByDay = new ArrayList<DayOfWeek>();
                }
                String day[] = keyval[1].split(",");
                for( int j=0; j<day.length; j++ ) {
                    DayOfWeek d = new DayOfWeek(day[j]);
                    mByDay.add( d );
                }
            }
            // bymonthday
            else if( keyval[0].equals(dBYMONTHDAY) ) {
                String monthday[] = keyval[1].split(",");
                mByMonthDay = new int[monthday.length];
                for( int j=0; j<monthday.length; j++ ) {
                    mByMonthDay[j] = Integer.parseInt(monthday[j]);
                }
            }
            // byyearday
            else if( keyval[0].equals(dBYYEARDAY) ) {
                String yearday[] = keyval[1].split(",");
                mByYearDay = new int[yearday.length];
                for( int j=0; j<yearday.length; j++ ) {
                    mByYearDay[j] = Integer.parseInt(yearday[j]);
                }
            }
            // byweekno
            else if( keyval[0].equals(dBYWEEKNO) ) {
                String weekno[] = keyval[1].split(",");
                mByWeekNo = new int[weekno.length];
                for( int j=0; j<weekno.length; j++ ) {
                    mByWeekNo[j] = Integer.parseInt(weekno[j]);
                }
            }
            // bymonth
            else if( keyval[0].equals(dBYMONTH) ) {
                String month[] = keyval[1].split(",");
                mByMonth = new int[month.length];
                for( int j=0; j<month.length; j++ ) {
                    mByMonth[j] = Integer.parseInt(month[j]);
                }
            }
            // bysetpos
            else if( keyval[0].equals(dBYSETPOS) ) {
                String setpos[] = keyval[1].split(",");
                mBySetPos = new int[setpos.length];
                for( int j=0; j<setpos.length; j++ ) {
                    mBySetPos[j] = Integer.parseInt(setpos[j]);
                }
            }
            // wkst
            else if( keyval[0].equals(dWKST) ) {

                // An unrecognised WKST code leaves mWkst unchanged.
                if( keyval[1].equals( dDAYWEEK_SU )) {
                    mWkst = kDAYWEEK_SU;
                } else if( keyval[1].equals( dDAYWEEK_MO )) {
                    mWkst = kDAYWEEK_MO;
                } else if( keyval[1].equals( dDAYWEEK_TU )) {
                    mWkst = kDAYWEEK_TU;
                } else if( keyval[1].equals( dDAYWEEK_WE )) {
                    mWkst = kDAYWEEK_WE;
                } else if( keyval[1].equals( dDAYWEEK_TH )) {
                    mWkst = kDAYWEEK_TH;
                } else if( keyval[1].equals( dDAYWEEK_FR )) {
                    mWkst = kDAYWEEK_FR;
                } else if( keyval[1].equals( dDAYWEEK_SA )) {
                    mWkst = kDAYWEEK_SA;
                }

            }
        }

        // Classification runs after every token is read, so the order of keys in the string has no
        // effect on the repeat type.
        fetchOwnRepeatType();
    }

    /**
     * Clears the parsed lists, UNTIL and the stored strings, but mFreq, mCount, mInterval, mWkst
     * and mRepeatType keep their values, so getRrule afterwards still writes those parts. The
     * calls to mUntil.clear() and to each DayOfWeek.releaseData also reach a Calendar passed to
     * setUntil and a list shared through setByDay or getByDay.
     */
    public void releaseData() {
        mOldRrule 		= null;
        mOldRdate		= null;

        if( mUntil != null ) {
            mUntil.clear();
            mUntil	= null;
        }

        mBySecond	= null;
        mByMinute	= null;
        mByHour		= null;

        if( mByDay != null ) {
            DayOfWeek dw = null;
            for( java.util.Iterator<DayOfWeek> it = mByDay.iterator() ; it.hasNext(); ) {
                dw = it.next();
                if( dw != null ) {
                    dw.releaseData();
                }
            }
            mByDay.clear();
            mByDay	= null;
        }

        mByMonthDay = null;
        mByYearDay = null;
        mByWeekNo = null;
        mByMonth = null;
        mBySetPos = null;
    }

    /**
     * Re-parses the stored original strings, so edits made through the setters are not carried
     * over, and a rule built with the no-arg constructor or with a null rrule copies to an empty
     * rule.
     */
    public RecurrenceRule getCopy() {
        return new RecurrenceRule(mOldRrule, mOldRdate);
    }


    /* mutator */
    public void setType( int type ) {
        // Overrides the derived type without touching FREQ or the BY* fields; a later call to
        // fetchOwnRepeatType can overwrite it.
        mRepeatType = type;
    }

    /**
     * None of these setters re-runs fetchOwnRepeatType, so getType keeps its earlier value until
     * the caller sets it or re-derives it.
     */
    public void setFreq( int freq ) {
        mFreq = freq;
    }

    public void setInterval( int v ) {
        mInterval = v;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list, and releaseData, show through
     * in both places.
     */
    public void setByDay( List<DayOfWeek> day ) {
        mByDay = day;
    }

    public void setByMonthDay( int[] monthDay ) {
        mByMonthDay = monthDay;
    }

    /**
     * Clears COUNT so that getRrule writes only UNTIL; the Calendar is kept by reference and
     * converted from local time to UTC when written out.
     */
    public void setUntil( Calendar until ) {
        mCount = RecurrenceRule.kCOUNT_NONE;
        mUntil = until;
    }

    /**
     * Clears UNTIL so that getRrule writes only COUNT; passing kCOUNT_NONE removes both ends.
     */
    public void setCount( int count ) {
        mCount = count;
        mUntil = null;
    }

    public void setWkst( int wkst ) {
        mWkst = wkst;
    }

    /**
     *
     * accessor
     *
     */
    public String getOldRdate() {
        return mOldRdate;
    }
    /**
     * Returns the string passed to the constructor, unaffected by the setters; getRrule rebuilds a
     * string from the current fields instead.
     */
    public String getOldRrule() {
        return mOldRrule;
    }
    public int getType() {
        return mRepeatType;
    }
    /**
     * Returns the same stored RDATE as getOldRdate.
     */
    public String getRdate() {
        return mOldRdate;
    }

    /**
     *
     * accessor
     *
     */
    public List<DayOfWeek> getByDay() {
        // The live list, not a copy, or null when no BYDAY was parsed or set.
        return mByDay;
    }

    /**
     * rruleフォーマットの文字列を生成
     */
    public String getRrule() {
        // Parts are written in a fixed order (FREQ, WKST, UNTIL, COUNT, INTERVAL, then the BY*
        // lists) whatever order the input had, so FREQ=WEEKLY;INTERVAL=2;WKST=MO comes back as
        // FREQ=WEEKLY;WKST=MO;INTERVAL=2.
        String rrule = "";

        // freq
        switch( mFreq ) {
            case kFREQ_SECONDLY: {
                rrule += "FREQ="+dFREQ_SECONDLY;
            }
            break;
            case kFREQ_MINUTELY: {
                rrule += "FREQ="+dFREQ_MINUTELY;
            }
            break;
            case kFREQ_HOURLY: {
                rrule += "FREQ="+dFREQ_HOURLY;
            }
            break;
            case kFREQ_DAILY: {
                rrule += "FREQ="+dFREQ_DAILY;
            }
            break;
            case kFREQ_WEEKLY: {
                rrule += "FREQ="+dFREQ_WEEKLY;
            }
            break;
            case kFREQ_MONTHLY: {
                rrule += "FREQ="+dFREQ_MONTHLY;
            }
            break;
            case kFREQ_YEARLY: {
                rrule += "FREQ="+dFREQ_YEARLY;
            }
            break;
        }

        // WKST
        switch( mWkst ) {
            case kDAYWEEK_SU: {
                rrule += ";WKST="+dDAYWEEK_SU;
            }
            break;
            case kDAYWEEK_MO: {
                rrule += ";WKST="+dDAYWEEK_MO;
            }
            break;
            case kDAYWEEK_TU: {
                rrule += ";WKST="+dDAYWEEK_TU;
            }
            break;
            case kDAYWEEK_WE: {
                rrule += ";WKST="+dDAYWEEK_WE;
            }
            break;
            case kDAYWEEK_TH: {
                rrule += ";WKST="+dDAYWEEK_TH;
            }
            break;
            case kDAYWEEK_FR: {
                rrule += ";WKST="+dDAYWEEK_FR;
            }
            break;
            case kDAYWEEK_SA: {
                rrule += ";WKST="+dDAYWEEK_SA;
            }
            break;
        }

        if( mUntil != null ) {
            Date date = mUntil.getTime();

            // UNTIL is always written in UTC with a trailing Z. A date-only UNTIL=20131231 parsed
            // in a UTC+9 zone, which is local midnight, therefore comes back as
            // UNTIL=20131230T150000Z, the same instant.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

            // UTCで出力する
            TimeZone tz = TimeZone.getTimeZone("UTC");
            sdf.setTimeZone( tz );

            String dateStr = sdf.format(date);
            String[] token = dateStr.split("-");

            // UNTIL=19970829T133000Z
            rrule += (";UNTIL="+token[0]+token[1]+token[2]+"T"+token[3]+token[4]+token[5]+"Z");
        }

        // count
        if( mCount != kCOUNT_NONE ) {
            rrule += (";COUNT="+mCount);
        }

        // interval
        if( mInterval != kINTERVAL_NONE ) {
            rrule += (";INTERVAL="+mInterval);
        }

        // bysecond
        if( mBySecond != null && mBySecond.length > 0 ) {
            rrule += (";BYSECOND="+mBySecond[0]);
            for( int i=1; i<mBySecond.length; i++ ) {
                rrule += (","+mBySecond[i]);
            }
        }

        // byminute
        if( mByMinute != null && mByMinute.length > 0 ) {
            rrule += (";BYMINUTE="+mByMinute[0]);
            for( int i=1; i<mByMinute.length; i++ ) {
                rrule += (","+mByMinute[i]);
            }
        }

        // byhour
        if( mByHour != null && mByHour.length > 0 ) {
            rrule += (";BYHOUR="+mByHour[0]);
            for( int i=1; i<mByHour.length; i++ ) {
                rrule += (","+mByHour[i]);
            }
        }

        // byday
        if( mByDay != null && mByDay.size() > 0 ) {
            DayOfWeek d = mByDay.get(0);
            // The ordinal is printed only when non-zero and keeps its sign, so items come back as
            // "MO", "2MO" or "-1FR", just as they were parsed.
            String spec = (d.mSpec == 0) ? "" : (""+d.mSpec);
            rrule += (";BYDAY="+spec+d.mDayStr);
            for( int i=1; i<mByDay.size(); i++ ) {
                d = mByDay.get(i);
                spec = (d.mSpec == 0) ? "" : (""+d.mSpec);
                rrule += (","+spec+d.mDayStr);
            }
        }

        // bymonthday
        if( mByMonthDay != null && mByMonthDay.length > 0 ) {
            rrule += (";BYMONTHDAY="+mByMonthDay[0]);
            for( int i=1; i<mByMonthDay.length; i++ ) {
                rrule += (","+mByMonthDay[i]);
            }
        }

        // byyearday
        if( mByYearDay != null && mByYearDay.length > 0 ) {
            rrule += (";BYYEARDAY="+mByYearDay[0]);
            for( int i=1; i<mByYearDay.length; i++ ) {
                rrule += (","+mByYearDay[i]);
            }
        }

        // byweekno
        if( mByWeekNo != null && mByWeekNo.length > 0 ) {
            rrule += (";BYWEEKNO="+mByWeekNo[0]);
            for( int i=1; i<mByWeekNo.length; i++ ) {
                rrule += (","+mByWeekNo[i]);
            }
        }

        // bymonth
        if( mByMonth != null && mByMonth.length > 0 ) {
            rrule += (";BYMONTH="+mByMonth[0]);
            for( int i=1; i<mByMonth.length; i++ ) {
                rrule += (","+mByMonth[i]);
            }
        }

        // bysetpos
        if( mBySetPos != null && mBySetPos.length > 0 ) {
            rrule += (";BYSETPOS="+mBySetPos[0]);
            for( int i=1; i<mBySetPos.length; i++ ) {
                rrule += (","+mBySetPos[i]);
            }
        }

        // An empty result becomes null rather than "", e.g. for a rule from the no-arg
        // constructor.
        if( rrule.length() <= 0 ) {
            rrule = null;
        }
        return rrule;
    }

    /**
     * このオブジェクトがどの繰り返しに従うかを解析して設定する
     */
    public void fetchOwnRepeatType() {

        // Only DAILY, WEEKLY, MONTHLY and YEARLY are classified, and a case that matches no
        // pattern leaves mRepeatType as it was rather than resetting it to kRepeatType_None.
        switch( mFreq ) {
            case kFREQ_DAILY: {
                // INTERVAL and the BY* lists are not consulted, so FREQ=DAILY;INTERVAL=2 is also
                // Daily.
                mRepeatType = RecurrenceRule.kRepeatType_Daily;
            }
            break;
            case kFREQ_WEEKLY: {

                // No BYDAY, or exactly one day, counts as Weekly; any other number of days except
                // five leaves the type unchanged.
                if( mByDay == null || mByDay.size() == 1 ) {
                    mRepeatType = RecurrenceRule.kRepeatType_Weekly;
                }
                else if( mByDay.size() == 5 ) {
                    // 先頭が月曜、末尾が金曜か調べる
                    if( mByDay.get(0).mDayStr.equals( RecurrenceRule.dDAYWEEK_MO ) &&
                            mByDay.get(4).mDayStr.equals( RecurrenceRule.dDAYWEEK_FR ) ) {
                        // Only the first and last of the five entries are checked, so
                        // MO,TU,WE,TH,FR qualifies but the same days listed as FR,MO,TU,WE,TH do
                        // not.
                        mRepeatType = RecurrenceRule.kRepeatType_Weekday;
                    }
                }
            }
            break;
            case kFREQ_MONTHLY: {

                // A single BYDAY with a positive ordinal, e.g. 2TU, is Monthly_WeekDay. A single
                // BYDAY without one, such as -1FR, matches nothing, and because of the else-if,
                // BYMONTHDAY is then not looked at.
                if( mByDay != null && mByDay.size() == 1  ) {
                    if( mByDay.get(0).mSpec > 0 ) {
                        // 第Ｋ曜日（第n週の曜日）指定
                        mRepeatType = RecurrenceRule.kRepeatType_Monthly_WeekDay;
                    }
                }
                else if( mByMonthDay != null && mByMonthDay.length == 1  ) {
                    // Exactly one positive BYMONTHDAY, e.g. 15, is Monthly_Day; a negative day
                    // such as -1 leaves the type unchanged.
                    if( mByMonthDay[0] > 0 ) {
                        // 月の第Ｌ日指定
                        mRepeatType = RecurrenceRule.kRepeatType_Monthly_Day;
                    }
                }
            }
            break;
            case kFREQ_YEARLY: {
                // 年の第Ｍ日指定
                if( mByYearDay == null || mByYearDay != null && mByYearDay.length == 1  ) {
                    mRepeatType = RecurrenceRule.kRepeatType_Yearly;
                }
            }
            break;
        }
    }

}
