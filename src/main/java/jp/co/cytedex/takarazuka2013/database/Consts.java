/*
 * Holds the app-wide constants: the service and web page addresses, a fixed free-plan calendar,
 * the communication status codes, the paired network timeouts, and a set of boolean test switches.
 * It also has one helper that turns a team name into the label used on covers. Everything is
 * static, so callers read the values directly and never create an instance. The only behaviour is
 * ConvertTeamNameForCover.
 */
package jp.co.cytedex.takarazuka2013.database;

import java.util.GregorianCalendar;

public class Consts {

	public static final int dPresentNum = 7;
	public static final String dTakarazukaNewsUrl = "http://news-site.example/sp/news/";
	public static final String dURL_UserPolicy = "http://policy-site.example/APP_01/privacy.html";
	public static final String dPDFPageURL = "http://www-a.service-host.example:50051/pdf/";
	public static final String dFreePlanUserUrl = "http://www-a.service-host.example:50051/android/news_not.html";
	
	/**
	 * GregorianCalendar months are zero-based, so the argument 2 selects the third month, and the
	 * time is midnight in the default time zone. The final modifier fixes only the reference; the
	 * calendar object itself can still be changed, and any change made through it would be seen by
	 * every reader.
	 */
	public static final GregorianCalendar FreePlanLimitCal = new GregorianCalendar(2016, 2, 31);

	// 通信の成功、タイムアウト、その他のエラーの定義
	public static final int dStatusOK = 0;
	/**
	 * These three status codes are distinct values, 0, 1 and 2, so callers can compare a result
	 * code against them.
	 */
	public static final int dStatusTimeout = 1;
	public static final int dStatusOther = 2;

	final private static String dBaseUrl_GlobalTest = "http://www-a.service-host.example:50034/Service.asmx";
	final private static String dBaseUrl_Test = "http://192.168.24.248:18080/Service.asmx";
	final private static String dBaseUrl_Release = "http://www-a.service-host.example:18080/Service.asmx";
	/**
	 * Every caller that reads dBaseUrl gets the endpoint chosen here. Pointing it at a different
	 * private constant switches the web service address for the whole app.
	 */
	final public static String dBaseUrl = dBaseUrl_Release;
	public static final String dBaseUrl_Purchace = "http://www-a.service-host.example:50051/android/purchase.html";
	public static final String dBaseUrl_PurchaceLite = "http://www-a.service-host.example:50051/android/purchase_lite.html";
	
	public static final boolean dIsConnectTest = false;

	// 定数　通信設定タイムアウト
	public static final int CoverDataParserConnectionTimeout = 3000;
	/**
	 * Each parser has a pair of limits: a 3000 limit for opening the connection and a 10000 limit
	 * for reading the reply. The image fetches further down keep the same connect limit but raise
	 * the read limit to 20000.
	 */
	public static final int CoverDataParserSoTimeout = 10000;
	public static final int CardDataParserConnectionTimeout = 3000;
	public static final int CardDataParserSoTimeout = 10000;
	public static final int PeriodicalDataParserConnectionTimeout= 3000;
	public static final int PeriodicalDataParserSoTimeout = 10000;
	public static final int PfmsDetailDataParserConnectionTimeout= 3000;
	public static final int PfmsDetailDataParserSoTimeout = 10000;
	public static final int AuthCodeParserConnectionTimeout= 3000;
	public static final int AuthCodeParserSoTimeout = 10000;
	public static final int PfmsListDataParserConnectionTimeout= 3000;
	public static final int PfmsListDataParserSoTimeout = 10000;
	public static final int BigTitleAndTopicParserConnectionTimeout = 3000;
	public static final int BigTitleAndTopicParserSoTimeout = 10000;
	public static final int NewCollectionParserSoTimeout = 10000;
	public static final int NewCollectionParserConnectionTimeout = 3000;
	public static final int StudentDataParserConnectionTimeout = 3000;
	public static final int StudentDataParserSoTimeout = 10000;
	public static final int UserPolicyParserConnectionTimeout = 3000;
	public static final int UserPolicyParserSoTimeout = 10000;

	public static final int ServerInfoParserConnectionTimeout = 3000;
	public static final int ServerInfoParserSoTimeout = 10000;

	public static final int GetCardThumbImageConnectionTimeout = 3000;
	public static final int GetCardThumbImageSoTimeout = 20000;
	public static final int GetCardImageConnectionTimeout = 3000;
	public static final int GetCardImageSoTimeout = 20000;

	public static final int GetCoverThumbImageConnectionTimeout = 3000;
	public static final int GetCoverThumbImageSoTimeout = 20000;
	public static final int GetCoverImageConnectionTimeout = 3000;
	public static final int GetCoverImageSoTimeout = 20000;

	public static final int GetPeriodicalImageConnectionTimeout = 3000;
	public static final int GetPeriodicalImageSoTimeout = 20000;

	public static final int GetPosterImageConnectionTimeout = 3000;
	public static final int GetPosterImageSoTimeout = 20000;

	// テスト用フラグ
	public static final boolean dIsPurchaseHTML = false;
	public static final boolean dIsPurchaseTimeTest = false;
	public static final boolean dIsCodeTimeTest = false;
	public static final boolean dIsCodeEndTest = false;
	public static final boolean dIsCodeALLOKTest = false;
	public static final boolean dIsSubscribePlanStandardTest = false;
	
	public static final boolean dIsSubscribePlanTest = false;
	public static final boolean dIsDummyStampTest = false;
	
	public static final boolean dIsStdPeriodTest = false;
	public static final boolean dIsAllCoverGetTest = false;
	public static final boolean dIsAllCardGetTest = false;
	public static final boolean dIsWriteLog = false;
	public static final boolean dIsLogTest = false;
	
	public static final boolean dIsCampaingTest = false;
	
	public static final boolean dIsBillingTest = false;
	
	public static final boolean dIsGlobalTest = false;
	
	public static final boolean dIsStampTest = false;

	public static final boolean dIsUndrawCalendarTest = false;
	
	public static final boolean dIsDOLTest = false;

	public static final boolean dIsFilling20131026_20131028 = false;
	
	public static final boolean dIsOldStampLayout = false;
	
	public static final boolean dIsServerCalTimeoutTest = false;

	public static final boolean dIsLitePeriodTest = false;

	public static final boolean dIsCalendarTest = false;
	public static final boolean dIsCalendarTestForOnlyAR = false;
	
	// 専科の場合は表紙用に「/その他」を付ける
	public static final String ConvertTeamNameForCover(String aStrTeamName) {

		// new String(aStrTeamName) throws NullPointerException for a null name before any
		// comparison runs. For any other name, the caller always gets a new String object back,
		// even when the text is unchanged.
		String strReslutTeamName = new String(aStrTeamName);

		// compareTo returns 0 only when the text matches exactly, with no trimming. "専科" becomes
		// "専科/その他", while " 専科" or "専科 " is returned unchanged.
		int result = aStrTeamName.compareTo("専科");

		if (result == 0) {
			strReslutTeamName = aStrTeamName.concat("/その他");
		}

		return strReslutTeamName;

	}

}
