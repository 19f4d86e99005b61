package jp.co.telvivio.android.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 書式付き日付文字列→Calendar変換
 */
public class UtilDateFormatToCalendar {

    /**
     * @param format SimpleDateFormatの書式
     * @param text 日付文字列
     * @return 変換結果
     * @throws ParseException 書式に合わない場合
     */
    public static Calendar convert(String format, String text) throws ParseException {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new SimpleDateFormat(format, Locale.JAPAN).parse(text));
        return cal;
    }
}
