/*
 * Groups the in-memory records that the app's database and screen code pass around. These cover
 * schedule days and their entries, ticket and flex windows, cards, covers and stamps and the
 * user's owned copies of them, news, periodical issues, performance details and lists, friends,
 * members and per-performance user notes. Most nested types are inner classes, so each instance
 * needs an enclosing DatabaseObject, and createUserObjData builds a throwaway one for that. Date
 * setters keep the raw text and also parse it into a Calendar, ignoring parse failures. The
 * releaseData or release methods null the fields and clear owned Calendars and lists, so an object
 * whose list was released cannot be appended to again.
 */
package jp.co.cytedex.takarazuka2013.database;

import common.util.UtilCalendar;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.telvivio.android.common.UtilDateFormatToCalendar;
import jp.co.cytedex.takarazuka2013.utility.DateUtility;
import jp.co.cytedex.takarazuka2013.utility.DebugLog;

/**
 * データベース用オブジェクトを管理するクラス
 */
public class DatabaseObject implements Serializable {

	/** シリアライズID */
	private static final long serialVersionUID = -5503180451750639300L;

	/** チーム情報を管理するクラス */
	public class TeamData {
		/** チームID */
		public int no;
		/** チーム名 */
		public String teamName;

		/**
		 * 文字列データの解放
		 */
		public void releaseData() {
			// Only the name is dropped; the int id keeps its value.
			teamName = null;
		}

	}

	/** 日付毎のスケジュール情報を管理するクラス */
	public class TmpScheduleData {
		/** アイコン表示フラグ */
		public boolean isIcon;
		/** 公演ID */
		public int pfmsID;
		/** 劇場名 */
		public String theater;
		/** チーム毎のアイコン表示順ID */
		public int troupe;
		/** 公演タイトル */
		public String title;
		/** 初日・千秋楽判別用 */
		public int bothEnd;

		/**
		 * データーの解放
		 */
		public void releaseData() {
			// Both String fields are dropped; the int and boolean fields are left as they were, so
			// a released instance still reports its ids and flag.
			title = null;
			theater = null;
		}
	}

	/** スケジュール情報を管理するクラス */
	public class ScheduleData {
		/** ScheduleObjDataクラスを持っています */
		public List<ScheduleObjData> objData = new ArrayList<DatabaseObject.ScheduleObjData>();
		/** チケットデータの保持 */
		public List<TicketObjData> ticketData;
		/** 日付 */
		public String date;
		/** フレックス表示チケットデータ */
		public List<FrTicketScheduleObjData> frticketData;
		/** フレックスリザルト表示データ */
		public List<FrResultScheduleObjData> frResultObjDatas;
		/** 公演数 */
		public int pfmsNum;
		/** セルに表示するアイコンのリスト */
		public List<Integer> cellIcons = new ArrayList<Integer>();
		/** カレンダーオブジェクト */
		public Calendar cal;

		/**
		 * 日付のセット
		 * 
		 * @param date
		 */
		public void setDate(String date) {
			// The text is stored before parsing, so it survives a failed parse. A ParseException
			// is swallowed and cal keeps whatever it held before, which is null on a fresh
			// instance, so readers of cal must allow for null.
			this.date = date;
			try {
				cal = UtilCalendar.convertStr2CalendarWithAuto(date);
			} catch (ParseException e) {
			}
		}

		/**
		 * 1公演毎のデータセット
		 * 
		 * @param title
		 * @param theater
		 * @param troupe
		 * @param pfmsID
		 * @param bothEnd
		 * @param date
		 *            未使用
		 */
		public void setObjData(String title, String theater, int troupe,
				int pfmsID, int bothEnd, String date) {
			// Each call appends one entry, with no duplicate check. The date argument is not read.
			ScheduleObjData data = new ScheduleObjData();
			// The new entry is an inner-class instance created through this ScheduleData's
			// enclosing DatabaseObject, so both share that outer instance.
			data.title = title;
			data.theater = theater;
			data.troupe = troupe;
			data.pfmsID = pfmsID;
			data.bothEnd = bothEnd;
			objData.add(data);
		}

		/**
		 * データの解放
		 */
		public void releaseData() {
			// Each child entry is released before its list is cleared and the reference set to
			// null, so setObjData afterward throws NullPointerException. frticketData and
			// frResultObjDatas are not touched here and keep their contents.
			date = null;
			if (objData != null) {
				for (ScheduleObjData data : objData) {
					data.releaseData();
				}
				objData.clear();
				objData = null;
			}
			if (ticketData != null) {
				for (TicketObjData data : ticketData) {
					data.releaseData();
				}
				ticketData.clear();
				ticketData = null;
			}
			if (cellIcons != null) {
				cellIcons.clear();
				cellIcons = null;
			}
			// Calendar.clear resets the Calendar object itself, so any other holder of the same
			// reference sees it emptied, not just this field; the same holds for every clear call
			// below.
			if (cal != null) {
				cal.clear();
				cal = null;
			}
		}
	}

	/**
	 * スケジュールチケット表示データ
	 */
	public class TicketObjData {
		/** 公演タイトル */
		public String title;
		/** 公演ID */
		public int pfmsID;
		/** チーム情報 */
		public int troupe;
		/** 劇場名 */
		public String theater;
		/** 開始日 */
		public String startDate;
		/** 終了日 */
		public String endDate;
		/** 開始日のカレンダーオブジェクト */
		public Calendar sCal;
		/** 終了日のカレンダーオブジェクト */
		public Calendar eCal;

		/**
		 * 解放処理
		 */
		public void releaseData() {
			// Clears the four strings and both Calendars; pfmsID and troupe stay set.
			title = null;
			theater = null;
			startDate = null;
			endDate = null;
			if (sCal != null) {
				sCal.clear();
				sCal = null;
			}
			if (eCal != null) {
				eCal.clear();
				eCal = null;
			}
		}

		/**
		 * カレンダーオブジェクトセットも一緒にやる
		 * 
		 * @param sDate
		 */
		public void setStartDate(String sDate) {
			// The string is kept even if convertStr2CalendarWithAuto throws ParseException, and
			// sCal then keeps its earlier value, null if never set.
			this.startDate = sDate;
			try {
				this.sCal = UtilCalendar.convertStr2CalendarWithAuto(sDate);
			} catch (ParseException e) {
			}
		}

		/**
		 * カレンダーオブジェクトセットも一緒にやる
		 * 
		 * @param eDate
		 */
		public void setEndDate(String eDate) {
			// eCal follows the same rule as sCal in setStartDate: a failed parse leaves it
			// unchanged while endDate still takes the new text.
			this.endDate = eDate;
			try {
				this.eCal = UtilCalendar.convertStr2CalendarWithAuto(eDate);
			} catch (ParseException e) {
			}
		}
	}

	/** スケジュールで分解された後の表示データ情報クラス */
	public class ScheduleObjData {
		public String title;
		public int pfmsID;
		public int troupe;
		public String theater;
		public int bothEnd;

		/**
		 * データの解放
		 */
		public void releaseData() {
			// These fields are filled by ScheduleData.setObjData; release drops only the two
			// strings.
			title = null;
			theater = null;
		}
	}

	/**
	 * スケジュール用フレックスチケットスケジュールオブジェクトデータ
	 */
	public class FrTicketScheduleObjData {
		/** 公演ID */
		public int pfmsID;
		/** タイトル */
		public String title;
		/** 劇場名 */
		public String theater;
		/** チーム識別用 */
		public int troupe;
		/** 開始日 */
		public String startDate;
		/** 終了日 */
		public String endDate;
		/** チケット申し込み開始日 */
		public String saleStartDate;
		/** チケット申し込み終了日 */
		public String saleEndDate;
		/** チケットサイトURL */
		public String ticketURL;

		/**
		 * データの解放
		 */
		public void releaseData() {
			// Every String field is nulled; pfmsID and troupe survive.
			title = null;
			theater = null;
			startDate = null;
			endDate = null;
			saleStartDate = null;
			saleEndDate = null;
			ticketURL = null;
		}
	}

	/**
	 * スケジュール用フレックスリザルトスケジュールオブジェクトデータ
	 */
	public class FrResultScheduleObjData {
		/** 公演ID */
		public int pfmsID;
		/** タイトル */
		public String title;
		/** 劇場名 */
		public String theater;
		/** チームid */
		public int troupe;
		/** 開始日 */
		public String startDate;
		/** 終了日 */
		public String endDate;
		/** フレックスリザルト申し込み期間開始 */
		public String inquiryStartDate;
		/** フレックスリザルト申し込み期間終了 */
		public String inquiryEndDate;
		/** フレックス申し込みURL */
		public String ticketURL;

		/**
		 * データの解放
		 */
		public void releaseData() {
			// As in FrTicketScheduleObjData, every String field is dropped and the two ints
			// remain.
			title = null;
			theater = null;
			startDate = null;
			endDate = null;
			inquiryStartDate = null;
			inquiryEndDate = null;
			ticketURL = null;
		}
	}

	/** 本日の公演情報を管理するクラス */
	public class ScheduleTodayData {
		/** チーム毎の表示時のアイコン切り変えID */
		public int troupe;
		/** 開始時間のリスト */
		public List<String> startTimes;
		/** 公演ID */
		public int pfmsID;
		/** 公演タイトル */
		public String title;
		/** 劇場名 */
		public String theater;
		/** チーム毎のアイコン表示順ID */
		public int icon;
	}

	/** チケット用アイテム一時保持クラス */
	public class TicketTodayData {
		/** 公演ID */
		public int pfmsID;
		/** チケット種別 */
		public int mtype;
	}

	/** チーム情報 */
	public class PfmsTroupeDataObj {
		/** アイコンファイル名 */
		public String icon;
		/** チーム名 */
		public String name;
		/** 紹介ページURL */
		public String url;

		/**
		 * 文字列のリリース
		 */
		public void releaseData() {
			// url is not among the fields dropped here and keeps its value.
			icon = null;
			name = null;
		}
	}

	/** カードデータ */
	public static class CardData {
		/** カードID */
		public int cardID;
		/** 種別 */
		public int type;
		/** タイトル */
		public String title;
		/** カード説明 */
		public String caption;
		/** 表示写真名 */
		public String fileName;
		/** 表示番号 */
		public int dispNo;
		/** チームID */
		public int teamID;
		/** 再表示フラグ */
		public int reDispFlg;
		/** 表示開始日 */
		public String dispStartDate;
		/** 表示終了日 */
		public String dispEndDate;

		/** 表示開始日のカレンダーオブジェクト */
		public Calendar dsCal;
		/** 表示終了日のカレンダーオブジェクト */
		public Calendar deCal;

		/**
		 * 解放処理
		 */
		public void releaseData() {
			// Releases the strings and the two display Calendars. Being static, CardData can be
			// created without a DatabaseObject, unlike the inner types in this class.
			title = null;
			caption = null;
			fileName = null;
			dispStartDate = null;
			dispEndDate = null;
			if (dsCal != null) {
				dsCal.clear();
				dsCal = null;
			}
			if (deCal != null) {
				deCal.clear();
				deCal = null;
			}
		}

		/**
		 * カレンダーオブジェクトセットも一緒にやる
		 * 
		 * @param sDate
		 */
		public void setDispStartDate(String sDate) {
			// dispStartDate is kept on a failed parse, and dsCal then keeps its earlier value.
			this.dispStartDate = sDate;
			try {
				this.dsCal = UtilCalendar.convertStr2CalendarWithAuto(sDate);
			} catch (ParseException e) {
			}
		}

		/**
		 * カレンダーオブジェクトセットも一緒にやる
		 * 
		 * @param eDate
		 */
		public void setDispEndDate(String eDate) {
			// Same rule for the end date: deCal is unchanged when parsing throws.
			this.dispEndDate = eDate;
			try {
				this.deCal = UtilCalendar.convertStr2CalendarWithAuto(eDate);
			} catch (ParseException e) {
			}
		}
	}

	/** 取得済みカードデータ */
	public class MyCardData {
		/** カードID */
		public int cardID;
		/** 所持数 */
		public int haveNum;
		/** 取得日 */
		public String getDate;
		/** 取得日のカレンダーオブジェクト */
		public Calendar getCal;
		/** カードデータ本体 */
		public CardData cardData;

		/**
		 * 解放処理
		 */
		public void releaseData() {
			// cardData.releaseData nulls the fields of the referenced CardData itself, so any
			// other holder of that same CardData sees them cleared too.
			getDate = null;
			if (cardData != null) {
				cardData.releaseData();
				cardData = null;
			}
			if (getCal != null) {
				getCal.clear();
				getCal = null;
			}
		}

		/**
		 * 取得日のカレンダーオブジェクトをセット
		 * 
		 * @param date
		 */
		public void setGetDate(String date) {
			// Only getCal is assigned; the getDate field is not written here, so callers that need
			// the text set it separately. On a parse failure getCal keeps its earlier value.
			try {
				this.getCal = UtilCalendar.convertStr2CalendarWithAuto(date);
			} catch (ParseException e) {
			}
		}
	}

	/** カバーデータ */
	public static class CoverData {
		/** カバーID */
		public int coverID;
		/** 種別 */
		public int type;
		/** 表示写真名 */
		public String fileName;
		/** 表示番号 */
		public int dispNo;
		/** チームID */
		public int teamID;
		/** 再表示フラグ */
		public int reDispFlg;
		/** 表示開始日 */
		public String dispStartDate;
		/** 表示終了日 */
		public String dispEndDate;

		/** 表示開始日のカレンダーオブジェクト */
		public Calendar dsCal;
		/** 表示終了日のカレンダーオブジェクト */
		public Calendar deCal;

		/**
		 * Mirrors CardData without title and caption: drops the file name, both date strings and
		 * both Calendars, leaving the int fields.
		 */
		public void releaseData() {
			fileName = null;
			dispStartDate = null;
			dispEndDate = null;
			if (dsCal != null) {
				dsCal.clear();
				dsCal = null;
			}
			if (deCal != null) {
				deCal.clear();
				deCal = null;
			}
		}

		/**
		 * カレンダーオブジェクトセットも一緒にやる
		 * 
		 * @param sDate
		 */
		public void setDispStartDate(String sDate) {
			// dispStartDate is stored even when parsing fails; dsCal then stays as before.
			this.dispStartDate = sDate;
			try {
				this.dsCal = UtilCalendar.convertStr2CalendarWithAuto(sDate);
			} catch (ParseException e) {
			}
		}

		/**
		 * カレンダーオブジェクトセットも一緒にやる
		 * 
		 * @param eDate
		 */
		public void setDispEndDate(String eDate) {
			// deCal stays as before when the end date cannot be parsed.
			this.dispEndDate = eDate;
			try {
				this.deCal = UtilCalendar.convertStr2CalendarWithAuto(eDate);
			} catch (ParseException e) {
			}
		}
	}

	/** 取得済みカバーデータ */
	public class MyCoverData {
		/** カバーID */
		public int coverID;
		/** 取得日 */
		public String getDate;
		/** 取得日のカレンダーオブジェクト */
		public Calendar getCal;
		/** カバーデータ本体 */
		public CoverData coverData;

		public void releaseData() {
			// Like MyCardData, releasing here also empties the referenced CoverData object in
			// place.
			getDate = null;
			if (coverData != null) {
				coverData.releaseData();
				coverData = null;
			}
			if (getCal != null) {
				getCal.clear();
				getCal = null;
			}
		}

		/**
		 * 取得日のカレンダーオブジェクトをセット
		 * 
		 * @param date
		 */
		public void setGetDate(String date) {
			// Only getCal is written; getDate is left as it was, and a failed parse leaves getCal
			// unchanged.
			try {
				this.getCal = UtilCalendar.convertStr2CalendarWithAuto(date);
			} catch (ParseException e) {
			}
		}
	}

	/** スタンプデータ */
	public class StampData {
		/** スタンプタイプ */
		public int type;
		/** ファイル名 */
		public String fileName;

		/** データの解放 */
		public void releaseData() {
			// fileName is the only String field; type keeps its value.
			fileName = null;
		}
	}


	/** 取得済みスタンプデータ */
	public class MyStampData {
		/** stampID */
		public int stampID;
		/** 取得日 */
		public String getDate;
		/** 取得日のカレンダーオブジェクト */
		public Calendar getCal;
		/** StampDataクラスを保持 */
		public StampData stampData;

		public void releaseData() {
			// Releases the referenced StampData in place, so every MyStampData pointing at it sees
			// fileName become null.
			getDate = null;
			if (stampData != null) {
				stampData.releaseData();
				stampData = null;
			}
			if (getCal != null) {
				getCal.clear();
				getCal = null;
			}
		}

		/**
		 * 取得日のカレンダーオブジェクトをセット
		 * 
		 * @param date
		 */
		public void setGetDate(String date) {
			// Only getCal is written; getDate is not, and a failed parse leaves getCal unchanged.
			try {
				this.getCal = UtilCalendar.convertStr2CalendarWithAuto(date);
			} catch (ParseException e) {
			}
		}
	}

	/** リフィル画面用公演タイトルクラス */
	public class RefillData {
		/** ID */
		public int no;
		/** リフィル対象公演名 */
		public String name;

		/** リリース */
		public void releaseData() {
			// The int no survives release.
			name = null;
		}
	}

	/** ニュースカテゴリー(お知らせカテゴリー) */
	public class NewsCateData {
		/** カテゴリーID */
		public int no;
		/** カテゴリー名 */
		public String categoryName;

		public void releaseData() {
			categoryName = null;
		}
	}

	/** ニュースカテゴリー別大枠クラス */
	public class NewsBigData {
		/** 大カテゴリー名 */
		public String categoryName;
		/** NewsDataクラスのリストを持っています */
		public List<NewsData> topicList;

		public void releaseData() {
			// The category name goes first, then each NewsData in topicList is released before the
			// list is cleared and dropped.
			categoryName = null;
			if (topicList != null) {
				for (NewsData data : topicList) {
					data.releaseData();
				}
				topicList.clear();
				topicList = null;
			}
		}
	}

	/** ニュースクラス */
	public class NewsData {
		/** カテゴリー別大枠ID */
		public int newsTypeID;
		/** ニュースID */
		public int topicID;
		/** 更新日時 */
		public String updateDate;
		/** 対象日 */
		public String targetDate;
		/** 公開日 */
		public String publicDate;
		/** 件名 */
		public String topicTitle;
		/** 本文 */
		public String topicBody;
		/** ニュースURL */
		public String url;
		/** 公開日のカレンダーオブジェクト */
		public Calendar pubCalendar;
		/** NEWアイコン表示フラグ */
		public boolean isNew;

		/**
		 * データの解放
		 */
		public void releaseData() {
			// Drops the date strings, title, body and the publish Calendar; url, the ids and isNew
			// keep their values.
			updateDate = null;
			targetDate = null;
			publicDate = null;
			topicTitle = null;
			topicBody = null;
			if (pubCalendar != null) {
				pubCalendar.clear();
				pubCalendar = null;
			}
		}

		/**
		 * カレンダーオブジェクトセットも一緒にやる
		 * 
		 * @param date
		 */
		public void setPubDate(String date) {
			// publicDate is kept even when parsing fails, and pubCalendar then keeps its earlier
			// value.
			this.publicDate = date;
			try {
				this.pubCalendar = UtilCalendar.convertStr2CalendarWithAuto(date);
			} catch (ParseException e) {
			}
		}

	}

	/** 定期刊行物データ */
	public static class PeriodicalData {
		/** 年月 (yyyymm) */
		public int yearMonth;
		/** ページ名(カンマ区切り) */
		// ここは直接使わないでgetterのみの利用にしてください
		public String pageNames;
		/** ページ数 */
		public int pageCount;
		/** 非表示フラグ */
		public int hiddenFlag;
		/** 更新日 */
		public String updateDate;
		/** タイトル */
		public String title;
		/** ページのベースURL */
		public String pageBaseURL;
		/** ZipURL */
		public String zipURL;
		public int no;

		/**
		 * pageName配列を取得(カンマ区切り)
		 * 
		 * @return
		 */
		public String[] getPageNames() {
			// Returns a new array on each call, and never null: null or empty pageNames gives a
			// zero-length array. Otherwise split with limit 0 drops trailing empty pieces, so
			// "a.jpg,b.jpg," gives two elements while "a.jpg,,b.jpg" gives three with an empty
			// middle one.
			String[] pages = new String[0];
			if (pageNames == null || pageNames.length() <= 0) {
				return pages;
			}
			pages = pageNames.split(",", 0);
			return pages;
		}

		/**
		 * 画像URL配列取得
		 * 
		 * @return
		 */
		public String[] getPageURLs() {
			// Because getPageNames returns a fresh array, rewriting its entries in place leaves
			// pageNames untouched. With pageBaseURL "base" and pageNames "p1,p2" the result is
			// "base/p1" and "base/p2"; a null pageBaseURL is concatenated as the text null.
			String[] names = getPageNames();
			for (int i = 0; i < names.length; i++) {
				names[i] = pageBaseURL + "/" + names[i];
			}

			return names;
		}

		/**
		 * キャッシュキーを取得 何月号の何ページ目をキャッシュキーとするか
		 * 
		 * @param index
		 * @return
		 */
		public String getImageCacheKey(int index) {
			// Builds periodical_ plus yearMonth, an underscore and the page name: for yearMonth 5
			// and pageNames "a,b", index 1 yields periodical_5_b. The names are re-split on every
			// call, and an index outside the split array throws ArrayIndexOutOfBoundsException, as
			// does any index once pageNames is null or empty.
			StringBuilder sb = new StringBuilder();
			sb.append("periodical_").append(yearMonth);
			sb.append("_").append(getPageNames()[index]);
			return sb.toString();
		}

		/** リリース */
		public void releaseData() {
			// All String fields go null; after this getPageNames returns an empty array, so
			// getImageCacheKey throws for every index.
			title = null;
			zipURL = null;
			pageBaseURL = null;
			pageNames = null;
			updateDate = null;
		}
	}

	/**
	 * 公演詳細データクラス
	 */
	public static class tblPfmsDetailData {
		/**
		 * The pfms1, pfms2 and pfms3 prefixes each repeat one group of main, sub, head and
		 * cooperation titles plus director, comment, role and cast fields.
		 */
		public int no;
		public String leadingActress_Heading;
		public String leadingActress;
		public String pfms1_MainTitle;
		public String pfms1_SubTitle;
		public String pfms1_Director;
		public String pfms1_HeadTitle;
		public String pfms1_Comment;
		public String pfms2_MainTitle;
		public String pfms2_SubTitle;
		public String pfms2_Director;
		public String pfms2_HeadTitle;
		public String pfms2_Comment;
		public String pfms3_MainTitle;
		public String pfms3_SubTitle;
		public String pfms3_Director;
		public String pfms3_HeadTitle;
		public String pfms3_Comment;
		public String performer;
		public String pfms1_Role;
		public String pfms1_Cast;
		public String pfms2_Role;
		public String pfms2_Cast;
		public String pfms3_Role;
		public String pfms3_Cast;
		public String rookie_Role;
		public String rookie_Cast;
		public int memoFlg;
		public String poster;
		public int watchFlg;
		public String pfms1_CooperationTitle;
		public String pfms2_CooperationTitle;
		public String pfms3_CooperationTitle;
		public String pfms_News;

		/**
		 * Every String field is set to null; no, memoFlg and watchFlg keep their values.
		 */
		public void releaseData() {
			leadingActress_Heading = null;
			leadingActress = null;
			pfms1_Comment = null;
			pfms2_Comment = null;
			pfms3_Comment = null;
			performer = null;
			pfms1_Role = null;
			pfms1_Cast = null;
			pfms2_Role = null;
			pfms2_Cast = null;
			pfms3_Role = null;
			pfms3_Cast = null;
			rookie_Role = null;
			rookie_Cast = null;
			poster = null;
			pfms1_CooperationTitle = null;
			pfms1_HeadTitle = null;
			pfms1_MainTitle = null;
			pfms1_SubTitle = null;
			pfms1_Director = null;
			pfms2_CooperationTitle = null;
			pfms2_HeadTitle = null;
			pfms2_MainTitle = null;
			pfms2_SubTitle = null;
			pfms2_Director = null;
			pfms3_CooperationTitle = null;
			pfms3_HeadTitle = null;
			pfms3_MainTitle = null;
			pfms3_SubTitle = null;
			pfms3_Director = null;
			pfms_News = null;
		}

	}

	/**
	 * 公演詳細表示用データ
	 */
	public class PfmsDetailData {
		/** 詳細ID */
		public int detailNo;
		/** 公演タイトル */
		public String title;
		/** ポスター画像ファイル名 */
		public String imgPath;
		/** 劇場名 */
		public String theater;
		/** 公演ニュース */
		public String pfmsNews;
		/** 開始日 */
		public String sDate;
		/** 開始日保持オブジェクト */
		public Calendar sCal;
		/** 終了日 */
		public String eDate;
		/** 終了日保持オブジェクト */
		public Calendar eCal;

		/** チームID */
		public int teamID;

		/** チケット一般発売日 */
		public String ticketSale;
		/** チケット一般発売日保持オブジェクト */
		public Calendar tCal;
		/** チケット価格 */
		public String ticketFee;
		/** 公演詳細オブジェクトのリスト */
		public List<PfmsDetailObjData> objDatas;

		/** 開始日のセット(カレンダーオブジェクトも) */
		public void setStartDate(String date) {
			// sDate is kept on a failed parse, and sCal then keeps its earlier value.
			this.sDate = date;
			try {
				this.sCal = UtilCalendar.convertStr2CalendarWithAuto(date);
			} catch (ParseException e) {
			}
		}

		/** 終了日のセット(カレンダーオブジェクトも) */
		public void setEndDate(String date) {
			// eDate is kept on a failed parse, and eCal then keeps its earlier value.
			this.eDate = date;
			try {
				this.eCal = UtilCalendar.convertStr2CalendarWithAuto(date);
			} catch (ParseException e) {
			}
		}

		/** 一般発売日のセット(カレンダーオブジェクトも) */
		public void setTicketSaleDate(String date) {
			// ticketSale is kept on a failed parse, and tCal then keeps its earlier value.
			this.ticketSale = date;
			try {
				this.tCal = UtilCalendar.convertStr2CalendarWithAuto(date);
			} catch (ParseException e) {
			}
		}

		/**
		 * リリース
		 */
		public void releaseData() {
			// Releases each PfmsDetailObjData before clearing and dropping objDatas, then clears
			// the three Calendars; ticketFee and the int ids are not changed here.
			title = null;
			imgPath = null;
			theater = null;
			pfmsNews = null;
			sDate = null;
			eDate = null;
			if (objDatas != null) {
				for (PfmsDetailObjData data : objDatas) {
					data.releaseData();
				}
				objDatas.clear();
				objDatas = null;
			}
			if (sCal != null) {
				sCal.clear();
				sCal = null;
			}
			if (eCal != null) {
				eCal.clear();
				eCal = null;
			}
			if (tCal != null) {
				tCal.clear();
				tCal = null;
			}
		}
	}

	/** 1公演分の詳細情報 */
	public class PfmsDetailObjData {
		/** 協力タイトル */
		public String pfm1CpTitle;
		/** ヘッドタイトル */
		public String pfm1HeadTitle;
		/** メインタイトル */
		public String pfm1MainTitle;
		/** サブタイトル */
		public String pfm1SubTitle;
		/** 演出情報 */
		public String pfm1Director;
		/** 解説コメント */
		public String pfm1Comment;

		public void releaseData() {
			// Drops all six strings; the object holds no other state.
			pfm1CpTitle = null;
			pfm1HeadTitle = null;
			pfm1MainTitle = null;
			pfm1SubTitle = null;
			pfm1Director = null;
			pfm1Comment = null;
		}

	}

	/**
	 * 公演リスト表示に使用されるデータ
	 */
	public class PfmsTopData implements Serializable {

		/** シリアライズID */
		private static final long serialVersionUID = -8764490589356896827L;
		/** タイトル */
		public String title;
		/** 公演詳細ID */
		public int detailNo;
		/** 劇場名 */
		public String theater;
		/** チームID */
		public int troupe;
		/** 開始日 */
		public String startDate;
		/** 開始日保持オブジェクト */
		public Calendar sCal;
		/** 終了日 */
		public String endDate;
		/** 終了日保持オブジェクト */
		public Calendar eCal;

		/** 開始日のセット(カレンダーオブジェクトも) */
		public void setStartDate(String date) {
			// As an inner Serializable class, a serialized PfmsTopData also carries its enclosing
			// DatabaseObject. startDate is kept on a failed parse, and sCal then keeps its earlier
			// value.
			this.startDate = date;
			try {
				this.sCal = UtilCalendar.convertStr2CalendarWithAuto(date);
			} catch (ParseException e) {
			}
		}

		/** 終了日のセット(カレンダーオブジェクトも) */
		public void setEndDate(String date) {
			// endDate is kept on a failed parse, and eCal then keeps its earlier value.
			this.endDate = date;
			try {
				this.eCal = UtilCalendar.convertStr2CalendarWithAuto(date);
			} catch (ParseException e) {
			}
		}

		/** リリース */
		public void releaseData() {
			// Drops the date texts, title and theater, then clears both Calendars; detailNo and
			// troupe stay.
			startDate = null;
			endDate = null;
			title = null;
			theater = null;
			if (sCal != null) {
				sCal.clear();
				sCal = null;
			}
			if (eCal != null) {
				eCal.clear();
				eCal = null;
			}
		}
	}

	/** スケジュール追加用データ */
	public class AddScheduleData implements Serializable {
		/** タイトル */
		public String title;
		/** 劇場名 */
		public String theater;
		/** 開始日 */
		public String sDate;
		/** 終了日 */
		public String eDate;
		/** 開始日保持オブジェクト */
		public Calendar sCal;
		/** 終了日保持オブジェクト */
		public Calendar eCal;

		/** リリース */
		public void releaseData() {
			// No method here fills sCal and eCal from sDate and eDate, so the two pairs are set
			// independently and released together here.
			title = null;
			theater = null;
			sDate = null;
			eDate = null;
			if (sCal != null) {
				sCal.clear();
				sCal = null;
			}
			if (eCal != null) {
				eCal.clear();
				eCal = null;
			}
		}
	}

	/** フレンド情報 */
	public static class FriendData {
		/** フレンド日付 */
		public Calendar frinedCal;
		/** フレンドフラグ */
		public boolean isFriend;

		/** リリース */
		public void release() {
			// FriendData and MemberData name their cleanup release, not releaseData, so generic
			// releaseData calls do not reach them.
			if (frinedCal != null) {
				frinedCal.clear();
				frinedCal = null;
			}
		}

		/** 日付文字列からカレンダーオブジェクトをセット(時刻付きにも対応) */
		public void setFriendDate(String date) {
			// The format is chosen by whether the text contains a space. "04-05 13:30" uses "MM-dd
			// HH:mm", and "04-05" uses "MM-dd". A null date throws NullPointerException.
			String format = date.split(" ").length > 1 ? "MM-dd HH:mm" : "MM-dd";
			// Unlike the UtilCalendar setters, a ParseException here is logged through DebugLog.e;
			// frinedCal then keeps its earlier value.
			try {
				frinedCal = UtilDateFormatToCalendar.convert(format, date);
			} catch (ParseException e) {
				DebugLog.e("ParseException" + e.getMessage());
			}
		}
	}

	/** メンバー情報 */
	public static class MemberData {
		/** 誕生日のカレンダーオブジェクト */
		public Calendar birthCal;
		/** 誕生日 */
		public String birthDay;
		/** 読み */
		public String kana;
		/** 名前 */
		public String name;
		/** ID */
		public int no;
		/** 期生 */
		public int studentNo;
		/** チーム */
		public int team;

		/** リリース */
		public void release() {
			// Drops name, kana, the birthday text and birthCal; no, studentNo and team stay.
			name = null;
			kana = null;
			birthDay = null;
			if (birthCal != null) {
				birthCal.clear();
				birthCal = null;
			}
		}

		/** 誕生日のセット(カレンダーオブジェクトも) */
		public void setBirthDate(String birthDay) {
			// birthDay is stored first. The format is picked as in setFriendDate: text with a
			// space uses "MM-dd HH:mm", otherwise "MM-dd". A null argument throws
			// NullPointerException at the split, after the field was already set to null, and a
			// ParseException is logged with birthCal left as before.
			this.birthDay = birthDay;
			String format = birthDay.split(" ").length > 1 ? "MM-dd HH:mm" : "MM-dd";
			try {
				birthCal = UtilDateFormatToCalendar.convert(format, birthDay);
			} catch (ParseException e) {
				DebugLog.e("ParseException" + e.getMessage());
			}
		}
	}

	/**
	 * ユーザーの公演毎の登録情報
	 */
	public class UserData implements Serializable {

		/** 公演詳細ID */
		public int detailID;
		/** 観劇回数 */
		public int watchNum;
		/** ID */
		public int no;
		/** 詳細情報用のデータクラスのリスト */
		public List<UserObjData> objDatas = new ArrayList<DatabaseObject.UserObjData>();

		/** 情報をセットします */
		public void setObjData(String memo, String strDate) {
			// 情報をセットし、リストに入れる
			UserObjData data = DatabaseObject.createUserObjData(memo, strDate);
			// Entries append in call order with no duplicate check; after releaseData objDatas is
			// null and this throws NullPointerException.
			objDatas.add(data);
		}

		/** リリース */
		public void releaseData() {
			// Each UserObjData is released before the list is cleared and dropped.
			if (objDatas != null) {
				for (UserObjData data : objDatas) {
					data.releaseData();
				}
				objDatas.clear();
				objDatas = null;
			}
		}
	}

	/**
	 * UserDataの詳細情報
	 */
	public class UserObjData implements Serializable {
		/** メモ */
		public String memo;
		/** 日付 */
		public String date;
		/** 年 */
		public int year;
		/** 月 */
		public int month;
		/** 日 */
		public int day;
		/** 曜日 */
		public String dayOfWeek;
		/** 時 */
		public int hour;
		/** 分 */
		public int minute;

		/** リリース */
		public void releaseData() {
			// Drops the three strings; the parsed year, month, day, hour and minute remain.
			memo = null;
			date = null;
			dayOfWeek = null;
		}
	}

	/**
	 * 各公演の登録フラグを持つ
	 */
	public class TmpFlgData {
		/**
		 * Plain holder of a detail number and two flags; nothing in this class reads them.
		 */
		public int detailNo;
		public int watchFlg;
		public int memoFlg;
	}

	/**
	 * Static, so it runs without an outer instance; it creates a fresh DatabaseObject only to
	 * construct the inner UserObjData, giving each returned object its own enclosing instance.
	 */
	public static UserObjData createUserObjData(String memo, String strDate) {
		DatabaseObject obj = new DatabaseObject();
		UserObjData data = obj.new UserObjData();
		data.memo = memo;
		data.date = strDate;

		// 以下日付処理 ("yyyy-MM-dd HH:mm" 形式)
		String[] dateAndTime = strDate.split(" ");
		// Text before the first space is the date, after it the time: "1-2-3 4:05" yields year 1,
		// month 2, day 3, hour 4, minute 5. A null strDate throws NullPointerException at the
		// first split, before any parsing.
		String[] dates = dateAndTime[0].split("-");
		// Fewer than three date pieces leaves year, month and day at 0 and dayOfWeek null. A
		// NumberFormatException inside the try is swallowed: fields assigned before the bad piece
		// keep their values and the rest stay at default, so "1-x-3" gives year 1, month 0, day 0.
		if (dates.length >= 3) {
			try {
				data.year = Integer.parseInt(dates[0]);
				data.month = Integer.parseInt(dates[1]);
				data.day = Integer.parseInt(dates[2]);
				data.dayOfWeek = DateUtility.getWeekStr(
						Integer.parseInt(dates[0]),
						Integer.parseInt(dates[1]), Integer.parseInt(dates[2]));
			} catch (NumberFormatException e) {

			}
		}
		// Time parsing has no try, so "4:xx" throws NumberFormatException to the caller after hour
		// is set. Only the first two colon pieces are read, so "4:05:30" gives hour 4 and minute
		// 5, and a missing time part leaves both at 0.
		if (dateAndTime.length > 1) {
			String[] times = dateAndTime[1].split(":");
			if (times.length >= 2) {
				data.hour = Integer.parseInt(times[0]);
				data.minute = Integer.parseInt(times[1]);
			}
		}
		return data;
	}

	/** 公演リスト情報クラス */
	public static class PfmsListData {
		/** 劇場 */
		public String hall;
		/** 開始日 */
		public String startDate;
		/** 終了日 */
		public String endDate;
		/** 公演詳細ID */
		public int pfmsDetailID;
		/** 順番 */
		public int no;
		/** その他のチーム情報 */
		public String teamOther;
		/** チーム区分 */
		public int teamId;
		/** 公演種別 */
		public int pfmsType;
		/** ステータス */
		public int status;
		/** 公演日 */
		public String pfmsDates;
		/** 情報URL */
		public String infoURL;
		/** 一般販売日 */
		public String ticketSale;
		/** 一般販売料金 */
		public String ticketFee;
		/** 一般発売のURL */
		public String ticketURL;
		/** フレックスチケット販売開始日 */
		public String frTicketSale;
		/** フレックスチケット販売終了日 */
		public String frTicketSaleEnd;
		/** フレックスチケットURL */
		public String frTicketURL;
		/** フレックスリザルト開始日 */
		public String frResult;
		/** フレックスリザルト終了日 */
		public String frResultEnd;

		/**
		 * Every String field is nulled; pfmsDetailID, no, teamId, pfmsType and status keep their
		 * values.
		 */
		public void releaseData() {
			teamOther = null;
			hall = null;
			startDate = null;
			endDate = null;
			infoURL = null;
			ticketSale = null;
			ticketFee = null;
			ticketURL = null;
			pfmsDates = null;
			frTicketSale = null;
			frTicketSaleEnd = null;
			frTicketURL = null;
			frResult = null;
			frResultEnd = null;
		}

	}
}
