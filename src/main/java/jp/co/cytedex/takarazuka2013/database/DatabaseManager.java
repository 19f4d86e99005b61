/*
 * Gives the app one way into its two SQLite databases: a content database opened through
 * EssenceDBHelper (troupes, performance runs and details, news, periodicals, cards, covers,
 * stamps, members) and a per-user database opened through UserDBHelper (owned cards, covers,
 * stamps, memos and auth codes). Callers take the shared instance and call init with a Context
 * before anything else. Each public method then opens its own connection, runs SQL built with
 * String.format or bound arguments, and turns cursor rows into DatabaseObject holders through the
 * private create* builders. Queries that join user rows to content rows open the content database
 * and ATTACH the user database as userData on that connection. Most methods log an SQLException
 * and hand back an empty, partial, null or false result instead of throwing.
 */
package jp.co.cytedex.takarazuka2013.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.CardData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.FrResultScheduleObjData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.FrTicketScheduleObjData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.MyCardData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.NewsData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.PeriodicalData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.PfmsDetailData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.PfmsDetailObjData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.PfmsTopData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.TeamData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.TicketObjData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.TmpScheduleData;
import jp.co.cytedex.takarazuka2013.utility.DebugLog;
import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.CoverData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.MemberData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.MyCoverData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.MyStampData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.RefillData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.ScheduleData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.ScheduleTodayData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.TmpFlgData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.UserData;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.NewsBigData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.NewsCateData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.PfmsTroupeDataObj;
import android.database.sqlite.SQLiteDiskIOException;
import java.util.Random;

/**
 * The SQL template strings and column-index fields below record the shapes of the queries; the
 * methods build the same statements inline. Many methods double single quotes ('' inside '...')
 * before splicing text into a quoted literal; values passed as bound rawQuery arguments skip that
 * step. The one instance is created eagerly and getInstance returns that same object, so mContext
 * is shared by every caller.
 */
public class DatabaseManager {

//-DB文字列操作-----------------------------------------------------_//-
	private final String dSeparateStr = "#SepaDOLrate1212071529#";	//-区切り文字
//------------------------------------------------------------------_//-
	//SQL文
	private final String dSelectAllTeamDatas				= "SELECT No, TeamName FROM tblTeam ORDER BY NO ASC;";
	//スケジュール
	//第一引数：現在日時、第２引数：現在日時得、第３引数：現在日時、第４引数：現在日時
	private final String dSelectScheduleData				= "SELECT t2.TeamID, (t3.Pfms1_MainTitle||(CASE WHEN t3.Pfms2_MainTitle IS NOT NULL THEN t3.Pfms2_MainTitle ELSE '' END)||(CASE WHEN t3.Pfms3_MainTitle IS NOT NULL THEN t3.Pfms3_MainTitle ELSE '' END)) AS Title, t2.Hall, t2.No, CASE WHEN date(t2.StartDate) = date('%s') THEN 1 WHEN date(t2.EndDate) = date('%s') THEN 2 ELSE 0 END FROM tblPfmsList t2 LEFT JOIN tblPfmsDetail t3 ON t2.PfmsDetailID = t3.No WHERE date(t2.StartDate) <= date('%s') AND date(t2.EndDate) >= date('%s');";
	//全ての公演のチケット発売情報取得
	//第一引数は現在日時
	private final String dSelectTicketData				= "SELECT t2.TeamID, (t3.Pfms1_MainTitle||(CASE WHEN t3.Pfms2_MainTitle IS NOT NULL THEN t3.Pfms2_MainTitle ELSE '' END)||(CASE WHEN t3.Pfms3_MainTitle IS NOT NULL THEN t3.Pfms3_MainTitle ELSE '' END)) AS Title, t2.Hall, t2.PfmsDetailID, t2.startDate, t2.endDate FROM tblPfmsList t2 LEFT JOIN tblPfmsDetail t3 ON t2.PfmsDetailID = t3.No WHERE date(t2.ticketSale) = date('%s')";
	//各チーム毎の公演予定取得
	//第一引数～第４引数は現在日時
	private final String dSelectPfmsTime = "SELECT t1.TeamID, t1.Hall, (t2.Pfms1_MainTitle||(CASE WHEN t2.Pfms2_MainTitle IS NOT NULL THEN t2.Pfms2_MainTitle ELSE '' END)||(CASE WHEN t2.Pfms3_MainTitle IS NOT NULL THEN t2.Pfms3_MainTitle ELSE '' END)), t1.PfmsDates, CASE WHEN t1.PfmsType != 2 AND date(t1.StartDate) = date('%s') THEN 1 WHEN t1.PfmsType != 2 AND date(t1.EndDate) = date('%s') THEN 2 ELSE 0 END, t1.pfmsDetailID FROM tblPfmsList t1 LEFT JOIN tblPfmsDetail t2 ON t1.pfmsDetailID = t2.No WHERE date(t1.startDate) <= date('%s') AND date(t1.endDate) >= date('%s');";
	//全ての公演の抽選申込情報取得
	//第一引数は現在日時
	private final String dSelectFrTicketData				= "SELECT t2.TeamID, (t3.Pfms1_MainTitle||(CASE WHEN t3.Pfms2_MainTitle IS NOT NULL THEN t3.Pfms2_MainTitle ELSE '' END)||(CASE WHEN t3.Pfms3_MainTitle IS NOT NULL THEN t3.Pfms3_MainTitle ELSE '' END)) AS Title, t2.Hall, t2.PfmsDetailID, t2.startDate, t2.endDate, t2.FrTicketSale, t2.FrTicketSaleEnd, t2.FrTicketURL FROM tblPfmsList t2 LEFT JOIN tblPfmsDetail t3 ON t2.PfmsDetailID = t3.No WHERE date(t2.FrTicketSale) <= date('%s') AND date(t2.FrTicketSaleEnd) >= date('%s')";
	//全ての公演の抽選申込情報(リスト用)取得
	private final String dSelectFrTicketListData				= "SELECT t2.TeamID, (t3.Pfms1_MainTitle||(CASE WHEN t3.Pfms2_MainTitle IS NOT NULL THEN t3.Pfms2_MainTitle ELSE '' END)||(CASE WHEN t3.Pfms3_MainTitle IS NOT NULL THEN t3.Pfms3_MainTitle ELSE '' END)) AS Title, t2.Hall, t2.PfmsDetailID, t2.startDate, t2.endDate, t2.FrTicketSale, t2.FrTicketSaleEnd, t2.FrTicketURL FROM tblPfmsList t2 LEFT JOIN tblPfmsDetail t3 ON t2.PfmsDetailID = t3.No WHERE t2.FrTicketSale != '' AND date(t2.FrTicketSaleEnd) >= date('now')";
	//全ての公演当選発表情報取得
	private final String dSelectFrResultData				= "SELECT t2.TeamID, (t3.Pfms1_MainTitle||(CASE WHEN t3.Pfms2_MainTitle IS NOT NULL THEN t3.Pfms2_MainTitle ELSE '' END)||(CASE WHEN t3.Pfms3_MainTitle IS NOT NULL THEN t3.Pfms3_MainTitle ELSE '' END)) AS Title, t2.Hall, t2.PfmsDetailID, t2.startDate, t2.endDate, t2.FrResult, t2.FrResultEnd, t2.FrTicketURL FROM tblPfmsList t2 LEFT JOIN tblPfmsDetail t3 ON t2.PfmsDetailID = t3.No WHERE date(t2.FrResult) <= date('%s') AND date(t2.FrResultEnd) >= date('%s')";
	//tblPfmsList確認
	private final String dCheckPfmsListData				= "SELECT count(*) FROM tblPfmsList WHERE NO = %d";
	//tblPfmsList Insert
	private final String dInsertPfmsListData				= "INSERT INTO tblPfmsList (NO, Status, TeamID, TeamOther, Hall, StartDate, EndDate, InfoURL, TicketSale, TicketFee, TicketURL, PfmsDetailID, PfmsDates, PfmsType, FrTicketSale, FrTicketSaleEnd, FrTicketURL, FrResult, FrResultEnd) VALUES (%d, %d, %d, '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', %d, '%s', %d, '%s', '%s', '%s', '%s', '%s');";
	//tblPfmsList Update
	private final String dUpdatePfmsListData				= "UPDATE tblPfmsList SET Status = %d, TeamID = %d, TeamOther = '%s', Hall = '%s', StartDate = '%s', EndDate = '%s', InfoURL = '%s', TicketSale = '%s', TicketFee = '%s', TicketURL = '%s', PfmsDetailID = %d, PfmsDates = '%s', PfmsType = %d, FrTicketSale = '%s', FrTicketSaleEnd = '%s', FrTicketURL = '%s', FrResult = '%s', FrResultEnd = '%s'  WHERE no = %d;";
	//現在日時以降のすべての公演をStartDate順で取得
	private final String dSelectPfmsTopData = "SELECT t1.StartDate, t1.EndDate, (t2.Pfms1_MainTitle||(CASE WHEN t2.Pfms2_MainTitle IS NOT NULL THEN t2.Pfms2_MainTitle ELSE '' END)||(CASE WHEN t2.Pfms3_MainTitle IS NOT NULL THEN t2.Pfms3_MainTitle ELSE '' END)) AS Title, t1.Hall, t1.TeamID ,t1.PfmsDetailID FROM tblPfmsList t1 LEFT JOIN tblPfmsDetail t2 ON t1.pfmsDetailID = t2.No WHERE date('now') <= date(t1.EndDate) ORDER BY date(t1.StartDate) ASC;";
	//メモの付いたすべての公演取得
	private final String dSelectPfmsTopMemoData				= "SELECT t1.StartDate, t1.EndDate, (t2.Pfms1_MainTitle||(CASE WHEN t2.Pfms2_MainTitle IS NOT NULL THEN t2.Pfms2_MainTitle ELSE '' END)||(CASE WHEN t2.Pfms3_MainTitle IS NOT NULL THEN t2.Pfms3_MainTitle ELSE '' END)) AS Title, t1.Hall, t1.TeamID, t1.PfmsDetailID FROM tblPfmsList t1 LEFT JOIN tblPfmsDetail t2 ON t1.pfmsDetailID = t2.No WHERE t2.MemoFlg = 1 ORDER BY date(t1.StartDate) ASC;";
	//気になる公演の全ての公演取得
	private final String dSelectPfmsTopWatchData				= "SELECT t1.StartDate, t1.EndDate, (t2.Pfms1_MainTitle||(CASE WHEN t2.Pfms2_MainTitle IS NOT NULL THEN t2.Pfms2_MainTitle ELSE '' END)||(CASE WHEN t2.Pfms3_MainTitle IS NOT NULL THEN t2.Pfms3_MainTitle ELSE '' END)) AS Title, t1.Hall, t1.TeamID ,t1.PfmsDetailID FROM tblPfmsList t1 LEFT JOIN tblPfmsDetail t2 ON t1.pfmsDetailID = t2.No WHERE t2.WatchFlg = 1 ORDER BY date(t1.StartDate) ASC;";
	//tblPfmsDetail確認
	private final String dCheckPfmsDetailData				= "SELECT count(*) FROM tblPfmsDetail WHERE NO = %d";
	/**
	 *tblPfmsDetail Insert
	 * @value1 int pfmsDetailID
	 * @value2 String leadingActrHeading
	 * @value3 String leadingActr
	 * @value4 String pfm1Comment
	 * @value5 String pfm2Comment
	 * @value6 String pfm3Comment
	 * @value7 String performer
	 * @value8 String pfm1Role
	 * @value9 String pfm1Cast
	 * @value10 String pfm2Role
	 * @value11 String pfm2Cast
	 * @value12 String pfm3Role
	 * @value13 String pfm3Cast
	 * @value14 String RookieRole
	 * @value15 String RookieCast
	 * @value16 String poster
	 * @value17 String Pfm1CpName 　共演名
	 * @value18 String Pfm1HeadName　Head名
	 * @value19 String Pfm1MainTitle　本編名
	 * @value20 String Pfm1SubTitle　副編名
	 * @value21 String Pfm1Director　演出家
	 * @value22 String Pfm2CpName
	 * @value23 String Pfm2HeadName
	 * @value24 String Pfm2MainTitle
	 * @value25 String Pfm2SubTitle
	 * @value26 String Pfm2Director
	 * @value27 String Pfm3CpName
	 * @value28 String Pfm3HeadName
	 * @value29 String Pfm3MainTitle
	 * @value30 String Pfm3SubTitle
	 * @value31 String Pfm3Director
	 * @value32 String pfmNews
	 */
	private final String dInsertPfmsDetailData = "INSERT INTO tblPfmsDetail (NO, " +
			"LeadingActress_Heading, LeadingActress, Pfms1_Comment, Pfms2_Comment, " +
			"Pfms3_Comment, Performer, Pfms1_Role, Pfms1_Cast, Pfms2_Role, Pfms2_Cast, " +
			"Pfms3_Role, Pfms3_Cast, Rookie_Role, Rookie_Cast, Poster, MemoFlg, WatchFlg, " +
			"Pfms1_CooperationTitle, Pfms1_HeadTitle, Pfms1_MainTitle, Pfms1_SubTitle, Pfms1_Director, " +
			"Pfms2_CooperationTitle, Pfms2_HeadTitle, Pfms2_MainTitle, Pfms2_SubTitle, Pfms2_Director, " +
			"Pfms3_CooperationTitle, Pfms3_HeadTitle, Pfms3_MainTitle, Pfms3_SubTitle, Pfms3_Director, Pfms_News) " +
			"VALUES (%d, '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', " +
			"'%s', '%s', '%s', '%s', 0, 0, '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', " +
			"'%s', '%s', '%s', '%s', '%s', '%s', '%s')";

	/**
	 * tblPfmsDetail Update
	 * @value1 　String leadingActrHeading
	 * @value2　 String leadingActr
	 * @value3　 String pfm1Comment
	 * @value4　 String pfm2Comment
	 * @value5   String pfm3Comment
	 * @value6 String performer
	 * @value7 String pfm1Role
	 * @value8 String pfm1Cast
	 * @value9 String pfm2Role
	 * @value10 String pfm2Cast
	 * @value11 String pfm3Role
	 * @value12 String pfm3Cast
	 * @value13 String rookieRole
	 * @value14 String rookieCast
	 * @value15 String poster
	 * @value16 String Pfm1CpName
	 * @value17 String Pfm1HeadName
	 * @value18 String Pfm1MainTitle
	 * @value19 String Pfm1SubTitle
	 * @value20 String Pfm1Director
	 * @value21 String Pfm2CpName
	 * @value22 String Pfm2HeadName
	 * @value23 String Pfm2MainTitle
	 * @value24 String Pfm2SubTitle
	 * @value25 String Pfm2Director
	 * @value26 String Pfm3CpName
	 * @value27 String Pfm3HeadName
	 * @value28 String Pfm3MainTitle
	 * @value29 String Pfm3SubTitle
	 * @value30 String Pfm3Director
	 * @value31 String pfmNews
	 * @value32 int pfmDetailID
	 */
	private final String dUpdatePfmsDetailData				= "UPDATE tblPfmsDetail SET " +
			"LeadingActress_Heading = '%s', LeadingActress = '%s', Pfms1_Comment = '%s', " +
			"Pfms2_Comment = '%s', Pfms3_Comment = '%s', Performer = '%s', Pfms1_Role = '%s', " +
			"Pfms1_Cast = '%s', Pfms2_Role = '%s', Pfms2_Cast = '%s', Pfms3_Role = '%s', " +
			"Pfms3_Cast = '%s', Rookie_Role = '%s', Rookie_Cast = '%s', Poster = '%s', Pfms1_CooperationTitle = '%s', " +
			"Pfms1_HeadTitle = '%s', Pfms1_MainTitle = '%s', Pfms1_SubTitle = '%s', " +
			"Pfms1_Director = '%s', Pfms2_CooperationTitle = '%s', Pfms2_HeadTitle = '%s', " +
			"Pfms2_MainTitle = '%s', Pfms2_SubTitle = '%s', Pfms2_Director = '%s', Pfms3_CooperationTitle = '%s', " +
			"Pfms3_HeadTitle = '%s', Pfms3_MainTitle = '%s', Pfms3_SubTitle = '%s', Pfms3_Director = '%s', Pfms_News = '%s' WHERE No = %d";
	//MemoFlg Update
	private final String dUpdateMemoFlg					= "UPDATE tblPfmsDetail SET MemoFlg = %d, WatchFlg = %d WHERE no = %d;";
	//公演詳細
	private final String dSelectPfmsDetailData				= "SELECT t2.No, t2.Poster, t1.Hall, t1.StartDate, t1.EndDate, t1.ticketSale, t1.ticketFee, t2.Pfms1_CooperationTitle, t2.Pfms1_HeadTitle, t2.Pfms1_MainTitle, t2.Pfms1_SubTitle, t2.Pfms1_Director, t2.Pfms1_Comment, t2.Pfms2_CooperationTitle, t2.Pfms2_HeadTitle, t2.Pfms2_MainTitle, t2.Pfms2_SubTitle, t2.Pfms2_Director, t2.Pfms2_Comment, t2.Pfms3_CooperationTitle, t2.Pfms3_HeadTitle, t2.Pfms3_MainTitle, t2.Pfms3_SubTitle, t2.Pfms3_Director, t2.Pfms3_Comment, t1.TeamID, t2.Pfms_News FROM tblPfmsList t1 LEFT JOIN tblPfmsDetail t2 ON t1.PfmsDetailID = t2.No WHERE t1.PfmsDetailID = %d;";
	//tblNews全Delete
	private final String dDeleteNewsData					= "DELETE FROM tblNews;";
	//tblNews Primarykey reset
	private final String dResetNewsData					= "UPDATE sqlite_sequence SET seq=0 where NAME='tblNews';";
	//tblNews全 Insert
	//第一引数は TopicTypeID、第２引数は　TargetDate、第３引数はUpdateDate、第４引数はPublicDate、第５引数はNewsTitle、
	//第６引数はNewsInfo,第７引数はNewMarkFlg,第８引数はTopicURL
	private final String dInsertNewsData					= "INSERT INTO tblNews (topicTypeID, targetDate, updateDate, publicDate, newsTitle, newsInfo, NewMarkFlg, TopicURL) VALUES (%d, '%s', '%s', '%s', '%s', '%s', %d, '%s');";
	//tblNewsType全Delete
	private final String dDeleteNewsCateData					= "DELETE FROM tblNewsType;";
	//tblNewsType Primarykey reset
	private final String dResetNewsCateData					= "UPDATE sqlite_sequence SET seq=0 where NAME='tblNewsType';";
	//tblNewsType全 Insert
	//第一引数TypeNo,第２引数　title
	private final String dInsertNewsCateData					= "INSERT INTO tblNewsType (TypeNo, title) VALUES (%d, '%s');";
	//お知らせリスト用（対象日が今日以降のもの）
	private final String dSelectNewsCateData				= "SELECT t2.Title, t1.TopicTypeID, t1.TargetDate, t1.UpdateDate, t1.NewsTitle, t1.NewsInfo, t1.PublicDate, t1.NewMarkFlg, t1.TopicURL, t1.No FROM tblNews t1 LEFT JOIN tblNewsType t2 ON t2.TypeNo = t1.TopicTypeID WHERE date(t1.TargetDate) >= date('now') ORDER BY t1.TopicTypeID ASC, date(t1.UpdateDate) DESC;";
	//キャンペーン・お知らせリスト用（全件）
	private final String dSelectCampaignCateData				= "SELECT t2.Title, t1.TopicTypeID, t1.TargetDate, t1.UpdateDate, t1.NewsTitle, t1.NewsInfo, t1.PublicDate, t1.NewMarkFlg, t1.TopicURL, t1.No FROM tblNews t1 LEFT JOIN tblNewsType t2 ON t2.TypeNo = t1.TopicTypeID ORDER BY t1.TopicTypeID ASC, date(t1.UpdateDate) DESC;";
	//tblPeriodical全Delete
	private final String dDeletePeriodicalData					= "DELETE FROM tblPeriodical;";
	//tblPeriodical　Primarykey reset
	private final String dResetPeriodicalData					= "UPDATE sqlite_sequence SET seq=0 where NAME='tblPeriodical';";
	//tblPeriodical全　Insert
	//第一引数はYearMonth,第２引数はTitle,第３引数はZipURL,第４引数はPageBaseURL,第５引数はPageNames
	//第６引数はPageCount,第７引数はUpdateDate,第８引数はHiddenFlag
	private final String dInsertPeriodicalData		= "INSERT INTO tblPeriodical (YearMonth, Title, ZipURL, PageBaseURL, PageNames, PageCount, UpdateDate, HiddenFlag) VALUES (%d, '%s', '%s', '%s', '%s', %d, '%s', %d);";
	//tblPeriodical　全部select
	private final String dSelectPeriodicalData		= "SELECT NO, YearMonth, Title, ZipURL, PageBaseURL, PageNames, PageCount, UpdateDate, HiddenFlag FROM tblPeriodical %s ORDER BY YearMonth DESC;";
	//tblPeriodicalLite全Delete
	private final String dDeletePeriodicalLiteData					= "DELETE FROM tblPeriodicalLite;";
	//tblPeriodicalLite　Primarykey reset
	private final String dResetPeriodicalLiteData					= "UPDATE sqlite_sequence SET seq=0 where NAME='tblPeriodicalLite';";
	//tblPeriodicalLite全　Insert
	//第一引数はYearMonth,第２引数はTitle,第３引数はZipURL,第４引数はPageBaseURL,第５引数はPageNames
	//第６引数はPageCount,第７引数はUpdateDate,第８引数はHiddenFlag
	private final String dInsertPeriodicalLiteData		= "INSERT INTO tblPeriodicalLite (YearMonth, Title, ZipURL, PageBaseURL, PageNames, PageCount, UpdateDate, HiddenFlag) VALUES (%d, '%s', '%s', '%s', '%s', %d, '%s', %d);";
	//tblPeriodicalLite　全部select
	private final String dSelectPeriodicalLiteData		= "SELECT NO, YearMonth, Title, ZipURL, PageBaseURL, PageNames, PageCount, UpdateDate, HiddenFlag FROM tblPeriodicalLite %s ORDER BY YearMonth DESC;";
	//tblCard全Delete
	private final String dDeleteCardData = "DELETE FROM tblCard;";
	//tblCard　全Insert
	//第一引数はNo, 第二引数はTeamID, 第三引数はTitle　第四引数はCaption,
	//第五引数はFileName,第六引数はType,第七引数はDispNo,
	//第八引数はDispStartDate,第九引数はDispEndDate,第十引数はReDispFlg
	private final String dInsertCardData				= "INSERT INTO tblCard (No, TeamID, Title, Caption, FileName, Type, DispNo, DispStartDate, DispEndDate, ReDispFlg) VALUES (%d, %d, '%s', '%s', '%s', %d, %d, '%s', '%s', %d);";
	// 所有カード情報 select
	private final String dSelectMyCardData			= "SELECT t2.TeamID, t2.Title, t2.Caption, t2.FileName, t2.Type, t2.DispNo, t2.DispStartDate, t2.DispEndDate, t2.ReDispFlg, t1.CardID, t1.HaveNum, t1.GetDate FROM userData.tblMyCard t1 LEFT JOIN tblCard t2 ON t1.CardID = t2.No ORDER BY t2.TeamID ASC, t2.DispNo ASC;";
	// 指定されたチーム毎のカードMaxNo取得
	private final String dSelectCardMaxNumForTeam		= "SELECT count(*) FROM tblCard WHERE TeamID = %d;";
	//チーム毎のカード最初No取得
	private final String dSelectCardFirstIDs				= "SELECT No FROM tblCard WHERE TeamID = %d AND DispNo = 1";
	//全カード数取得
	private final String dSelectAllCardNum				= "SELECT count(*) FROM tblCard";
	//付録パス取得
	private final String dSelectCardImgName		 = "SELECT FileName FROM tblCard WHERE No = %d;";
	//カード枚数確認
	private final String dSelectCardHaveNum = "SELECT HaveNum FROM tblMyCard WHERE CardID = %d;";
	//全カード　Insert
	//第一引数はCardID<physicalID>,第２引数はHaveNum,第３引数はGetDate_year,第４引数はGetDate_month,
	//第五引数はGetDate_day
	private final String dInsertCard				= "INSERT INTO tblMyCard (CardID, HaveNum, GetDate) VALUES (%d, %d, '%04d-%02d-%02d');";
	//全カード　Update
	//第一引数はHaveNum,第２引数はGetDate__year,第３引数はGetDate_month,第４引数はGetDate_day,第５引数はCarID<physicalID>
	private final String dUpdateCard				= "UPDATE tblMyCard SET HaveNum = %d, GetDate = '%04d-%02d-%02d' WHERE CardID = %d;";
	// カードのTeamID・DispNo select
	private final String dSelectTeamDispNoFrmCard		= "SELECT TeamID, DispNo FROM tblCard WHERE No = %d";
	//tblCover全Delete
	private final String dDeleteCoverData				= "DELETE FROM tblCover;";
	//tblCover　全Insert
	//第一引数はNo, 第二引数はTeamID,
	//第三引数はFileName,第四引数はType,第五引数はDispNo,
	//第六引数はDispStartDate,第七引数はDispEndDate,第八引数はReDispFlg
	private final String dInsertCoverData				= "INSERT INTO tblCover (No, TeamID, FileName, Type, DispNo, DispStartDate, DispEndDate, ReDispFlg) VALUES (%d, %d, '%s', %d, %d, '%s', '%s', %d);";
	// チーム毎の表紙最初No取得
	private final String dSelectCoverFirstIDs				= "SELECT No FROM tblCover WHERE TeamID = %d AND DispNo = 1";
	// 指定されたチーム毎の表紙数取得
	private final String dSelectCoverNum				= "SELECT count(*) FROM tblCover WHERE TeamID = %d;";
	//付録パス取得
	private final String dSelectCoverImg		= "SELECT FileName FROM tblCover WHERE No = %d;";
	//自分のもつカバーを取得
	private final String dSelectAllMyCoverForCom		= "SELECT CoverID FROM tblMyCover;";
	// 表紙獲得済み確認
	private final String dSelectExistCover		= "SELECT count(*) FROM tblMyCover WHERE CoverID = %d";
	// 表紙獲得表示用
	private final String dSelectTeamDispNoFrmCover		= "SELECT TeamID, DispNo FROM tblCover WHERE No = %d";
	//表紙　Insert
	//第一引数はCoverID,第２引数はGetDate__year,第３引数はGetDate_month,第４引数はGetDate_day
	private final String dInsertCover				= "INSERT INTO tblMyCover (CoverID, GetDate) VALUES (%d, '%04d-%02d-%02d');";
	//すべての表紙のGetDate取得
	private final String dSelectMyCover			= "SELECT t1.CoverID, t1.GetDate, t2.TeamID, t2.FileName, t2.Type, t2.DispNo, t2.DispStartDate, t2.DispEndDate, t2.ReDispFlg FROM userData.tblMyCover t1 LEFT JOIN  tblCover t2 ON t1.CoverID = t2.No ORDER BY t2.TeamID ASC, t2.DispNo ASC;";
	//今日のスタンプを既に取得しているか確認
	//第一引数は現在の年、第２引数は上記の月、第３引きすう現在の日
	private final String dSelectAlreadyGet				= "SELECT count(*) FROM tblMyStamp WHERE date(GetDate) = date('%04d-%02d-%02d');";
	//すでに獲得ずみが数を取得
	private final String dSelectMyStampNum				= "SELECT count(*) FROM tblMyStamp;";
	//すべてのStampID取得
	private final String dSelectAllStampID				= "SELECT No FROM tblStamp;";
	//指定StampIDの獲得数取得
	private final String dSelectTeamStampNum				= "SELECT count(*) FROM tblMyStamp WHERE StampID = %d;";
	//Stamp　Insert
	//第一引数はStampID,第２引数はGetDate_year,第３引数はGetDate_month,第４引数はGetDate_day
	private final String dInsert_MyStamp	= "INSERT INTO tblMyStamp (StampID, GetDate) VALUES (%d, '%04d-%02d-%02d');";
	//すべてのStampのGetDate取得
	private final String dSelectMyStamp	= "SELECT t1.StampID, t1.GetDate, t2.Type, t2.FileName FROM userData.tblMyStamp t1 LEFT JOIN tblStamp t2 ON t1.StampID = t2.No ORDER BY date(t1.GetDate);";
	//refill画像リスト
	private final String dSelectRefill				= "SELECT No, Name FROM tblRefill ORDER BY No ASC;";
	//認証コードDelete
	private final String dDelete_MyCode = "DELETE FROM tblMyCord;";
	//認証コードInsert
	//第１ true or false　第２年　第３月　第４日　第５年　第６月　第７日　第８認証コード
	private final String dInsert_MyCode = "INSERT INTO tblMyCord(Bool, StartDate, EndDate, AuthCode) VALUES (%d, '%04d-%02d-%02d', '%04d-%02d-%02d', %s);";
	//認証コードboolgetData
	private final String dSelectMyCodeBool = "SELECT Bool FROM tblMyCord WHERE No = '0'; ";
	//tblMemberDelete
	private final String dDeleteMemberData = "DELETE FROM tblMember;";
	//tblMemberInsert
	//第１　No,第２　Team,第３　StudentNo,第４　Name,第５　Kana,第６　BirthDay
	private final String dInsertMemberData = "INSERT INTO tblMember (No, Team, StudentNo, Name, Kana, BirthDay) VALUES (%d, %d, %d, '%s', '%s', '%s');";
	//今日が誕生日の人　BirthDay '2010-12-31'
	private final String dSelectBirthDate = "SELECT Team, StudentNo, Name, Kana, BirthDay FROM tblMember WHERE BirthDay = '%s' ORDER BY No ASC;";
	//tblUserDataInsert
	//第１　PfmsDetailID,第２　Memo,第３　WatchNum,第４　UpdateDate
	private final String dInsertUserData = "INSERT INTO tblUserData (PfmsDetailID, Memo, WatchNum, UpdateDate) VALUES (%d, '%s', %d, '%s')";
	//tblUserDataUpdate
	//第１ Memo,第２ WatchNum,第３ UpdateDate,第４ PfmsDetailID
	private final String dUpdateUserData = "UPDATE tblUserData SET Memo = '%s', WatchNum = %d, UpdateDate = '%s' WHERE PfmsDetailID = %d;";
	//tblUserDataSelect
	//第１ PfmsDetailID
	private final String dSelectUserData = "SELECT No, PfmsDetailID, Memo, WatchNum, UpdateDate FROM tblUserData WHERE PfmsDetailID = %d;";
	//絞込用簡易検索　劇団取得
	private final String dSelectTroupe = "SELECT CASE WHEN TeamID = 1 THEN '花組' WHEN TeamID = 2 THEN '月組' WHEN TeamID = 3 THEN '雪組' WHEN TeamID = 4 THEN '星組' WHEN TeamID = 5 THEN '宙組' ELSE 'その他' END AS TeamName, TeamID FROM (%s) GROUP BY TeamName ORDER BY TeamID ASC;";
	//絞込用簡易検索　劇場取得
	private final String dSelectTheater = "SELECT Hall FROM (%s) GROUP BY hall ORDER BY Hall ASC;";
	//絞込用簡易検索　タイトル取得
	private final String dSelectTitle = "SELECT Title FROM (SELECT Pfms1_Title AS Title FROM (%s) WHERE Title IS NOT NULL GROUP BY Pfms1_Title UNION ALL SELECT Pfms2_Title AS Title FROM (%s) WHERE Title IS NOT NULL GROUP BY Pfms2_Title UNION ALL SELECT Pfms3_Title AS Title FROM (%s) WHERE Title IS NOT NULL GROUP BY Pfms3_Title) GROUP BY Title;";
	//絞込用簡易検索　出演者取得
	private final String dSelectActor = "SELECT Performer FROM (%s) WHERE Performer IS NOT NULL AND Performer != '' GROUP BY Performer;";

	/**
	 * Column positions of NO, MemoFlg and WatchFlg in the flag SELECT run by selectUpdateDBData,
	 * which reads the same positions 0, 1 and 2.
	 */
	private final int dUpdateDBData_No = 0;
	private final int dUpdateDBData_MemoFlg = 1;
	private final int dUpdateDBData_WatchFlg = 2;

	//tblTeam
	private final int dTeam_TeamID = 0;
	/**
	 * TeamName is column 1, after No at column 0; createTeamData reads these two positions.
	 */
	private final int dTeam_TeamName = 1;

	//よくわかんねえやつ。スケジュールリスト
	private final int dScheduleData_TeamID = 0;
	/**
	 * Same column order as the per-day query in selectTodayData: TeamID, Hall, joined title,
	 * PfmsDates, the start/end flag, then PfmsDetailID.
	 */
	private final int dScheduleData_Hall = 1;
	private final int dScheduleData_Title = 2;
	private final int dScheduleData_PfmsTimes = 3;
	private final int dScheduleData_Flag = 4;
	private final int dScheduleData_DetailID = 5;


	//スケジュール予定情報
	private final int dSchedule_TeamID = 0;
	/**
	 * Same column order as the first query in selectScheduleData: TeamID, joined title, Hall, the
	 * list row No, then the CASE flag that drives the icon.
	 */
	private final int dSchedule_Title 			= 1;
	private final int dSchedule_Hall 				= 2;
	private final int dSchedule_PfmsID		   = 3;
	private final int dSchedule_IconNeed 	   = 4;

	//公演チケット予定情報
	private final int dTicket_TeamID = 0;
	/**
	 * Same column order as the ticket-sale query: TeamID, title, Hall, PfmsDetailID, then the
	 * run's start and end dates.
	 */
	private final int dTicket_Title 			= 1;
	private final int dTicket_Hall 				= 2;
	private final int dTicket_PfmsID		   = 3;
	private final int dTicket_StartDate 	   = 4;
	private final int dTicket_EndDate		   = 5;

	//当選発表情報
	private final int dFrResult_TeamID = 0;
	/**
	 * Lottery-result rows share their first six columns with the ticket rows; 6 and 7 are the
	 * FrResult window and 8 is the ticket URL.
	 */
	private final int dFrResult_Title 			= 1;
	private final int dFrResult_Hall 				= 2;
	private final int dFrResult_PfmsID		   		= 3;
	private final int dFrResult_StartDate 	   	= 4;
	private final int dFrResult_EndDate		   	= 5;
	private final int dFrResult_InquiryStartDate = 6;
	private final int dFrResult_InquiryEndDate   = 7;
	private final int dFrResult_URL					= 8;

	//抽選申込情報
	private final int dFrTicket_TeamID = 0;
	/**
	 * Lottery-application rows follow the same layout, with FrTicketSale and FrTicketSaleEnd at 6
	 * and 7 and the URL at 8.
	 */
	private final int dFrTicket_Title 			= 1;
	private final int dFrTicket_Hall 				= 2;
	private final int dFrTicket_PfmsID		   		= 3;
	private final int dFrTicket_StartDate 	   	= 4;
	private final int dFrTicket_EndDate		   	= 5;
	private final int dFrTicket_SaleStartDate   = 6;
	private final int dFrTicket_SaleEndDate   = 7;
	private final int dFrTicket_URL					= 8;

	//tblPfmsList等の本日以降すべてのリスト
	private final int dPfmsTop_StartDate		= 0;
	private final int dPfmsTop_EndDate			= 1;
	private final int dPfmsTop_PfmsTitle			= 2;
	private final int dPfmsTop_Hall				= 3;
	private final int dPfmsTop_TeamID		   = 4;
	private final int dPfmsTop_PfmsDetailID       = 5;

	// 検索結果の列番号（コンストラクタで設定）
	private int dPfmsDetail_No, dPfmsDetail_Poster, dPfmsDetail_Hall, dPfmsDetail_SDate, dPfmsDetail_EDate, dTicketSale,
			dTicketFee, dPfmsDetail_Pfm1CpName, dPfmsDetail_Pfm1HeadName, dPfmsDetail_Pfm1MainTitle, dPfmsDetail_Pfm1SubTitle, dPfmsDetail_Pfm1Director,
			dPfmsDetail_Pfm1Comm, dPfmsDetail_Pfm2MainTitle, dPfmsDetail_Pfm3MainTitle, dPfmsDetail_TeamID, dPfmsDetail_PfmsNews, dNewsType_Title,
			dNewsType_TypeID, dNewsType_TargetDate, dNewsType_UpdateDate, dNewsType_TopicsTitle, dNewsType_TopicsBody, dNewsType_PublicDate,
			dNewsType_NewMarkFlg, dNewsType_TopicURL, dPeriodical_NO, dPeriodical_YearMonth, dPeriodical_Title, dPeriodical_ZipURL,
			dPeriodical_PageBaseURL, dPeriodical_PageNames, dPeriodical_PageCount, dPeriodical_UpdateDate, dPeriodical_HiddenFlag, dCardCoverData_No,
			dMyCard_TeamID, dMyCard_Title, dMyCard_Caption, dMyCard_FileName, dMyCard_Type, dMyCard_DispNo,
			dMyCard_DispStartDate, dMyCard_DispEndDate, dMyCard_ReDispFlg, dMyCard_CardID, dMyCard_HaveNum, dMyCard_GetDate,
			dMyCover_CoverID, dMyCover_GetDate, dMyCover_TeamID, dMyCover_FileName, dMyCover_Type, dMyCover_DispNo,
			dMyCover_DispStartDate, dMyCover_DispEndDate, dMyCover_ReDispFlg, dStamp_No, dMyStamp_StampID, dMyStamp_GetDate,
			dMyStamp_Type, dMyStamp_FileName, dRefill_No, dRefill_Name, dMember_Team, dMember_StudentNo,
			dMember_Name, dMember_Kana, dMember_BirthDay, dUser_No, dUser_PfmsDetailID, dUser_Memo,
			dUser_WatchNum, dUser_UpdateDate;

	/**
	 * Private, so the eager static instance is the only one; it fills the column-index fields for
	 * SELECTs whose column order the create* builders also spell out as literal numbers.
	 */
	private DatabaseManager() {
		//tblPfmsDetail 検索結果の列番号
		dPfmsDetail_No = 0;
		dPfmsDetail_Poster = 1;
		dPfmsDetail_Hall = 2;
		dPfmsDetail_SDate = 3;
		dPfmsDetail_EDate = 4;
		dTicketSale = 5;
		dTicketFee = 6;
		dPfmsDetail_Pfm1CpName = 7;
		dPfmsDetail_Pfm1HeadName = 8;
		dPfmsDetail_Pfm1MainTitle = 9;
		dPfmsDetail_Pfm1SubTitle = 10;
		dPfmsDetail_Pfm1Director = 11;
		dPfmsDetail_Pfm1Comm = 12;
		// The second and third programmes' main titles sit six columns after the one before (9,
		// 15, 21), the same stride createPfmsDetailData walks; the columns between them have no
		// field here.
		dPfmsDetail_Pfm2MainTitle = 15;
		dPfmsDetail_Pfm3MainTitle = 21;
		dPfmsDetail_TeamID = 25;
		dPfmsDetail_PfmsNews = 26;

		//tblNews
		dNewsType_Title = 0;
		// Follows the news SELECT, where column 0 is the category title from tblNewsType; column
		// 9, the news No, has no field.
		dNewsType_TypeID = 1;
		dNewsType_TargetDate = 2;
		dNewsType_UpdateDate = 3;
		dNewsType_TopicsTitle = 4;
		dNewsType_TopicsBody = 5;
		dNewsType_PublicDate = 6;
		dNewsType_NewMarkFlg = 7;
		dNewsType_TopicURL = 8;

		//tblPeriodical
		dPeriodical_NO = 0;
		// Same nine columns, in the same order, that createPeriodical reads through getNvlInt and
		// getNvlString.
		dPeriodical_YearMonth = 1;
		dPeriodical_Title = 2;
		dPeriodical_ZipURL = 3;
		dPeriodical_PageBaseURL = 4;
		dPeriodical_PageNames = 5;
		dPeriodical_PageCount = 6;
		dPeriodical_UpdateDate = 7;
		dPeriodical_HiddenFlag = 8;

		// Column 0 is the only column of the SELECT No ... DispNo = 1 queries that
		// getCardCoverFirstIDs runs.
		dCardCoverData_No = 0;

		//tblMyCard
		dMyCard_TeamID = 0;
		// Columns 0 to 8 come from the joined tblCard row and 9 to 11 from the userData.tblMyCard
		// row, matching createMyCardData.
		dMyCard_Title = 1;
		dMyCard_Caption = 2;
		dMyCard_FileName = 3;
		dMyCard_Type = 4;
		dMyCard_DispNo = 5;
		dMyCard_DispStartDate = 6;
		dMyCard_DispEndDate = 7;
		dMyCard_ReDispFlg = 8;
		dMyCard_CardID = 9;
		dMyCard_HaveNum = 10;
		dMyCard_GetDate = 11;

		//tblMyCover
		dMyCover_CoverID = 0;
		// Columns 0 and 1 come from userData.tblMyCover and 2 to 8 from the joined tblCover row,
		// matching createMyCoverData.
		dMyCover_GetDate = 1;
		dMyCover_TeamID = 2;
		dMyCover_FileName = 3;
		dMyCover_Type = 4;
		dMyCover_DispNo = 5;
		dMyCover_DispStartDate = 6;
		dMyCover_DispEndDate = 7;
		dMyCover_ReDispFlg = 8;

		// Column 0 of the SELECT No FROM tblStamp query that getAllStampID reads.
		dStamp_No = 0;

		//tblMyStamp
		dMyStamp_StampID = 0;
		// Follows the owned-stamp join: StampID and GetDate from the user table, then Type and
		// FileName from tblStamp.
		dMyStamp_GetDate = 1;
		dMyStamp_Type = 2;
		dMyStamp_FileName = 3;

		//tblRefill
		dRefill_No = 0;
		// No and Name, in the order selectRefillData selects them.
		dRefill_Name = 1;

		//tblMember
		dMember_Team = 0;
		// Team, StudentNo, Name, Kana, BirthDay, in the order the birthday queries select them.
		dMember_StudentNo = 1;
		dMember_Name = 2;
		dMember_Kana = 3;
		dMember_BirthDay = 4;

		//tblUserData
		dUser_No = 0;
		// Same order as the tblUserData SELECT in selectUserDataAtDetailID, which createUserData
		// reads by these positions.
		dUser_PfmsDetailID = 1;
		dUser_Memo = 2;
		dUser_WatchNum = 3;
		dUser_UpdateDate = 4;
	}
	
	/** DatabaseManager インスタンス */
	private static DatabaseManager instance = new DatabaseManager();
	/** インスタンスを返します */
	public static DatabaseManager getInstance() { return instance; }
	/** アプリケーションのContext（nullなら再初期化が必要） */
	private Context mContext;
	
	/** DBMSですぐに使用することが出来るDateFormat */
	public static String createDate(int year, int month, int date) {
		// Zero-pads to yyyy-MM-dd, a layout SQLite's date() accepts, so the result can go straight
		// into a date comparison; month 3 and day 7 are written as 03 and 07. month is used as
		// given, so a Calendar.MONTH value needs +1 first.
		return String.format("%04d-%02d-%02d", year, month, date);
	}
	
	/** DBMSですぐに使用することが出来るDateFormat */
	public static String createDate(int year, int month, int date, int hour, int minute) {
		// Same date layout plus a 24-hour HH:mm part; hour 9 and minute 5 become 09:05.
		return String.format("%04d-%02d-%02d %02d:%02d", year, month, date, hour, minute);
	}
	
	/**
	 * アプリケーション環境を取得する為のContextを設定します。
	 * また初期化に必要なデータはすべてこのメソッドの呼び出しにより自動設定されます。
	 * @param context コンテキスト
	 * @return なし
	 */
	public void init(Context context) {
		// The Context is stored first because both helpers built below, and every later helper
		// from getEssenceDBHelper and getUsrDBHelper, take mContext.
		mContext = context;
		
		// アップデートバージョン5
		
		// DBアップデートバージョン保持
		int dbVerUpdate = PreferenceManager.sharedManager().getDBUpdate();
		
		// バージョン5未満なら
		if(dbVerUpdate < 5) {
			// This block runs only while getDBUpdate returns a value below 5; setDBUpdate(5) is
			// called only after both helper steps finish, so a later init that reads 5 or more
			// skips it.
			try {
				// 空のデータベースを作成する
				DatabaseHelper helper = new DatabaseHelper();
				// EssenceDBHelper is an inner class of DatabaseHelper, so an outer DatabaseHelper
				// must exist before helper.new can build one.
				DatabaseHelper.EssenceDBHelper essenceDB = helper.new EssenceDBHelper(mContext);
				essenceDB.createEmptyDataBase();
				// The user-database step runs only after createEmptyDataBase returns without an
				// IOException; an IOException from either step skips setDBUpdate, so the block is
				// tried again on the next init.
				DatabaseHelper.UserDBHelper usrDB = getUsrDBHelper();
				usrDB.createAddTable();
				// バージョン保持
				PreferenceManager.sharedManager().setDBUpdate(5);
			} catch (IOException e) {
				DebugLog.e("Unable to create database");
			}
		}
	}
	
	/**
	 * インスタンスの再初期化が必要か判定する
	 * 
	 * @param なし
	 * @return 再初期化フラグ（true:要）
	 */
	public boolean isNeedReInit() {
		// True before the first init and after release; callers must then call init again, since
		// every helper these methods build takes mContext.
		if(mContext == null) return true;
		else return false;
	}
	
	/**
	 * 保持しているContextを解放する
	 * 
	 * @param なし
	 * @return なし
	 */
	public void release() {
		// Releasing drops the Context reference only; no connection is held between calls, so
		// nothing else needs closing.
		mContext = null;
	}
	
	/**
	 * EssenceDBHelperを取得します。
	 * @param なし
	 * @return 取得したDBHelper
	 */
	private DatabaseHelper.EssenceDBHelper getEssenceDBHelper() {
		// A new DatabaseHelper and EssenceDBHelper are built on every call, and each caller closes
		// the connection it gets, so no connection survives a method call. mContext must already
		// be set by init.
		DatabaseHelper dbhelper = new DatabaseHelper();
		return dbhelper.new EssenceDBHelper(mContext);
	}
	
	/**
	 * UserDBHelperを取得します。
	 * @param なし
	 * @return 取得したDBHelper
	 */
	private DatabaseHelper.UserDBHelper getUsrDBHelper() {
		// Same pattern for the per-user database; attachUserInfoDataBase also uses this helper's
		// getDBPath as the file to ATTACH.
		DatabaseHelper dbhelper = new DatabaseHelper();
		return dbhelper.new UserDBHelper(mContext);
	}
	
	/**
	 * 特殊変換文字Listを受け取りList<String>に格納して返す
	 * @param string 分解元文字列
	 * @return 全値が格納されたList
	 */
	public List<String> separateStringToArray(String string) {
		// Splits on plain commas and then turns each <C> marker back into a comma, so a comma
		// inside a value must be stored as <C>.
		List<String> array = new ArrayList<String>();
		// Example: the text a,b<C>c gives [a, b,c]. String.split drops trailing empty pieces, and
		// an empty input gives a list with one empty string.
		String[] stringArray = string.split("\\,");
		for (int index = 0; index < stringArray.length; index++) {
			// 修復プロセス
			// "<C>"を","に置換すれば復元される
			array.add(stringArray[index].replaceAll("<C>", "\\,"));
		}
		return array;
	}
	
	/**
	 * 特殊変換文字Listを受け取りList<Integer>に格納して返す
	 * @param string 分解元文字列
	 * @return 全値が格納されたList
	 */
	public List<Integer> separateStringToIntArray(String string) {
		List<Integer> array = new ArrayList<Integer>();
		// The regex is a backslash followed by a comma, the separator separatedIntArrayToString
		// writes; the text 1\,2\,3 gives [1, 2, 3]. A piece that is not an integer makes
		// Integer.parseInt throw NumberFormatException, which is not caught here.
		String[] stringArray = string.split("\\\\,");
		for (int index = 0; index < stringArray.length; index++) {
			// 修復プロセス
			// "<C>"を","に置換すれば復元される
			array.add(Integer.parseInt(stringArray[index].replaceAll("<C>", ",")));
		}
		return array;
	}
	
	/**
	 * 組み上げに必要な文字をつなげるメソッド
	 * @param array つなげたい文字列Array
	 * @return つなげられたString
	 */
	public String separatedArrayToString(List<String> array) {
		// つなげる
		String str = "";
		// Builds the text left to right; an empty list skips the loop and yields the empty string.
		for(int i = 0 ; i < array.size(); i++) {
			// 2つ目からは区切りを入れる
			if (i != 0) {
				// The separator is a backslash followed by a comma, written before every element
				// except the first.
				str += "\\,";
			}
			str = str + array.get(i).replaceAll("<C>", "\\,").replaceAll("'", "\\,");
		}
		return str;
	}
	
	/**
	 * 組み上げに必要な文字をつなげるメソッド
	 * @param array つなげたい文字列Array
	 * @return つなげられたString
	 */
	public String separatedIntArrayToString(List<Integer> array) {
		// つなげる
		String str = "";
		// Joins with the same backslash-comma separator that separateStringToIntArray splits on,
		// so [1, 2, 3] becomes 1\,2\,3 and reads back unchanged.
		for(int i = 0 ; i < array.size(); i++) {
			// 2つ目からは区切りを入れる
			if (i != 0) {
				// Only positions after the first get a separator, so a one-element list comes back
				// as that element alone.
				str += "\\,";
			}
			str = str + array.get(i).toString().replaceAll("<C>", "\\,").replaceAll("'", "\\'");
		}
		return str;
	}
	
	/**
	 * 既に存在するデータか判定
	 * @param database DB 
	 * @param query SELECT文
	 * @return 判定結果(true == 存在している)
	 */
	public boolean isExistedData(SQLiteDatabase database , String query) {
		// Only whether the query yields a row matters, not what it holds. A SELECT count(*) always
		// yields one row and would always report true, so pass a query that returns rows only when
		// matching data exists.
		boolean result = false;
		try {
			// An SQLException is swallowed and the method reports false, the same answer as for no
			// rows.
			Cursor cursor = database.rawQuery(query, null);
			while(cursor.moveToNext()) {
				result = true;
			}
			cursor.close();
		} catch (SQLException e) {
		}
		return result;
	}
	
	/**
	 * データ削除 (ユーザーデータDBも同時実行可能)
	 * @param database 内部データベース
	 * @param tableName 外部DBの場合は userData.[TABLE_NAME] と必ず書くこと
	 * @param where WHERE句の条件（空文字の場合は全件削除）
	 * @return false 削除失敗 true 削除成功
	 */
	public boolean deleteData(SQLiteDatabase database, String tableName, String where) {
		boolean result = false;
		
		// where is appended raw after WHERE, so it must be complete SQL; it must not be null,
		// since length() is called on it, and an empty string deletes every row.
		String sql = "DELETE FROM " + tableName;
		if(where.length() != 0) {
			sql += " WHERE " + where;
		}
		
		// 実行
		try {
			// The result is true whenever execSQL throws nothing; the number of rows removed is
			// not reported, so deleting zero rows also returns true.
			database.execSQL(sql);
			result = true;
		} catch (SQLException e) {
			result = false;
		}
		return result;
	}
	
	/**
	 * データの配列をもとにデータの削除を行う
	 * @param sqlList SQL文Array
	 * @return true 成功 / false 失敗
	 */
	public boolean deleteDataAtArray(List<String> sqlList) {
		boolean result = false;
		
		// 接続処理
		SQLiteDatabase database = null;
		try {
			// Statements run in list order on the user database without a transaction; when one
			// fails, the earlier ones stay applied, the rest never run and the result is false.
			database = getUsrDBHelper().getWritableDatabase();
			
			// 実行
			for(String sql : sqlList) {
				database.execSQL(sql);
			}
			// すべて終わったらtrue
			result = true;
		} catch (SQLException e) {
			result = false;
		}
		
		// 接続解除
		if (database != null) {
			// Closing sits outside the try so it also runs after a failure; database stays null
			// when getWritableDatabase itself threw.
			database.close();
		}
		
		return result;
	}
	
	/**
	 * 別DBとして動かせるようにするメソッド
	 * @param sqlite 繋げ元になるSQLiteDatabase
	 * @return ユーザーDBが開けてATTACHに成功した場合true
	 */
	public boolean attachUserInfoDataBase(SQLiteDatabase sqlite) {
		boolean result = false;
		boolean readResult = false;
		// The user database is opened here only to learn whether it can be opened at all;
		// readResult records that, and the connection is closed again at once.
		DatabaseHelper.UserDBHelper database = getUsrDBHelper();
		
		SQLiteDatabase database_r = null;
		try {
			database_r = database.getReadableDatabase();
			readResult = true;
		} catch (SQLException e) {
			readResult = false;
		}
		
		// The probe connection is closed before the ATTACH, so the user file is not held open by
		// this method while the caller's connection attaches it.
		if (database_r != null) {
			database_r.close();
		}
		
		// 実行
		String sql = String.format("ATTACH DATABASE \"%s\" AS userData", getUsrDBHelper().getDBPath());
		// ATTACH makes the user file visible as userData on the caller's connection, which is why
		// the joined SELECTs name userData.tblMyCard and the like. SQLite refuses a second ATTACH
		// under the same name on one connection, so call this once per connection; each caller
		// here does so on a fresh connection.
		try {
			sqlite.execSQL(sql);
			// A successful ATTACH still returns false when the read probe failed.
			result = readResult;
		} catch (SQLException e) {
			result = false;
		}
		
		return result;
	}
	
	
	/**
	 * データベースの更新が必要かチェックして必要なら更新する
	 * 
	 * @param なし
	 * @return なし
	 */
	public void  updateDataBaseIFNeeds() {
		// 現在のスキーマをチェックし、不足しているカラム・テーブルを追加する
		SQLiteDatabase essenceDatabase = getEssenceDBHelper().getReadableDatabase();
		// FrTicketSaleカラムの確認
		try {
			// Each probe selects one column and closes the cursor at once; SQLite rejects an
			// unknown column when preparing the statement, so the SQLException means the column is
			// missing and ALTER TABLE adds it with a NULL default. Existing rows then hold NULL,
			// and date(NULL) is NULL, so the Fr* window filters never match them until real values
			// are written.
			essenceDatabase.rawQuery("SELECT FrTicketSale FROM tblPfmsList;", null).close();
		} catch (SQLException exception) {
			// クエリが失敗した場合はカラムが存在しないとみなして追加する
			essenceDatabase.execSQL("ALTER TABLE tblPfmsList ADD COLUMN FrTicketSale TEXT DEFAULT NULL");
		}
		// FrTicketSaleEndカラムの確認
		try {
			essenceDatabase.rawQuery("SELECT FrTicketSaleEnd FROM tblPfmsList;", null).close();
		} catch (SQLException exception) {
			essenceDatabase.execSQL("ALTER TABLE tblPfmsList ADD COLUMN FrTicketSaleEnd TEXT DEFAULT NULL");
		}
		// FrTicketURLカラムの確認
		try {
			essenceDatabase.rawQuery("SELECT FrTicketURL FROM tblPfmsList;", null).close();
		} catch (SQLException exception) {
			essenceDatabase.execSQL("ALTER TABLE tblPfmsList ADD COLUMN FrTicketURL TEXT DEFAULT NULL");
		}
		// FrResultカラムの確認
		try {
			essenceDatabase.rawQuery("SELECT FrResult FROM tblPfmsList;", null).close();
		} catch (SQLException exception) {
			essenceDatabase.execSQL("ALTER TABLE tblPfmsList ADD COLUMN FrResult TEXT DEFAULT NULL");
		}
		// FrResultEndカラムの確認
		try {
			essenceDatabase.rawQuery("SELECT FrResultEnd FROM tblPfmsList;", null).close();
		} catch (SQLException exception) {
			essenceDatabase.execSQL("ALTER TABLE tblPfmsList ADD COLUMN FrResultEnd TEXT DEFAULT NULL");
		}
		
		// tblPeriodicalLiteテーブルの確認
		try {
			// The table is detected by selecting from it with LIMIT 1; the columns created here
			// match those that insertPeriodicalData and selectPeriodical use for liteType 1.
			essenceDatabase.rawQuery("SELECT NO FROM tblPeriodicalLite LIMIT 1;", null).close();
		} catch (SQLException exception) {
			essenceDatabase.execSQL("CREATE TABLE [tblPeriodicalLite] (" +
					"[NO] INTEGER NOT NULL UNIQUE," +
					"[YearMonth] INTEGER," +
					"[Title] TEXT," +
					"[ZipURL] TEXT," +
					"[PageBaseURL] TEXT," +
					"[PageNames] TEXT," +
					"[PageCount] INTEGER," +
					"[UpdateDate] TEXT," +
					"[HiddenFlag] INTEGER NOT NULL DEFAULT 0," +
					"PRIMARY KEY(NO));");
		}

		// Run this before any query that names FrTicketSale, FrResult, the other added columns or
		// tblPeriodicalLite, since such statements fail against a schema without them.
		essenceDatabase.close();
	}
	
	/**
	 * 複雑なSQLを実行する必要があるときに使うメソッド
	 * 
	 * @param query QUERY文
	 * @return 成否（true = 1件以上取得できた)
	 */
	public boolean executeSQLDatabase(String query) {
		// Runs on the user database and counts rows by stepping the cursor to the end; any row at
		// all makes the result true.
		boolean result = false;
		
		// A null query returns false without opening a connection.
		if(query != null) {
			// 接続処理
			SQLiteDatabase database = null;
			// SQLから値を取得
			try {
				database = getUsrDBHelper().getReadableDatabase();
				// カーソル作製
				Cursor cursor = database.rawQuery(query, null);
				// 取得件数を数える
				int size = 0;
				// The count stops mattering beyond 1; it is kept only to compare with zero.
				while(cursor.moveToNext()) {
					size++;
				}
				cursor.close();
				
				// 取得件数が1件以上あれば成功
				if(size > 0) {
					result = true;
				}
			} catch (SQLException e) {
				result = false;
			}
			// 接続解除
			if (database != null) {
				database.close();
			}
		}
		return result;
	}
	
	/**
	 * カーソルから参照した値を取り出す (NULL値特定動作)
	 * @param cursor カーソル
	 * @param index 参照index
	 * @return 空白（NULL値が設定されていた場合）または値がはいったString値
	 */
	private String getNvlString(Cursor cursor, int index) {
		// Same as the three-argument form with the empty string as the NULL value.
		return getNvlString(cursor, index, "");
	}
	
	/**
	 * カーソルから参照した値を取り出す (NULL値特定動作)
	 * (初期値は設定自由)
	 * 
	 * @param cursor カーソル
	 * @param index 参照index
	 * @param init 初期値
	 * @return 初期値（NULL値が設定されていた場合）または値がはいったString値
	 */
	private String getNvlString(Cursor cursor, int index, String init) {
		String value = init; 
		// init is returned only for SQL NULL; an empty string stored in the column comes back as
		// the empty string.
		if(!cursor.isNull(index)) {
			value = cursor.getString(index);
		}
		return value;
	}
	
	/**
	 * カーソルから参照した値を取り出す (NULL値特定動作)
	 * @param cursor カーソル
	 * @param index 参照index
	 * @return 0（NULL値が設定されていた場合）または値がはいったint値
	 */
	private int getNvlInt(Cursor cursor, int index) {
		// Same as the three-argument form with 0 as the NULL value.
		return getNvlInt(cursor, index, 0);
	}
	
	/**
	 * カーソルから参照した値を取り出す (NULL値特定動作)
	 * (初期値は設定自由)
	 * 
	 * @param cursor カーソル
	 * @param index 参照index
	 * @param init 初期値
	 * @return 初期値（NULL値が設定されていた場合）または値がはいったint値
	 */
	private int getNvlInt(Cursor cursor, int index, int init) {
		int value = init;
		// The int is read only for a non-NULL column, so NULL yields init rather than
		// Cursor.getInt's conversion.
		if(!cursor.isNull(index)) {
			value = cursor.getInt(index);
		}
		return value;
	}
	
	/**
	 * チームデータ作製
	 * @param cursor カーソル
	 * @return チームデータ
	 */
	private TeamData createTeamData(Cursor cursor) {
		// Reads positions 0 and 1, so the query must select No and then TeamName; a NULL column
		// leaves that field at its initial value.
		DatabaseObject databaseObj = new DatabaseObject();
		TeamData teamData = databaseObj.new TeamData();
		
		if(!cursor.isNull(0)) {
			teamData.no = cursor.getInt(0);
		}
		if(!cursor.isNull(1)) {
			teamData.teamName = cursor.getString(1);
		}
		return teamData;
	}
	
	/**
	 * 一時的な取得スケジュール用
	 * @param cursor カーソル
	 * @return 一時的な取得スケジュール用オブジェクト
	 */
	private TmpScheduleData createScheduleData(Cursor cursor) {
		// Reads TeamID, title, hall, list row No and the CASE flag of the day's schedule query by
		// position.
		DatabaseObject databaseObj = new DatabaseObject();
		TmpScheduleData scheduleData = databaseObj.new TmpScheduleData();
		if(!cursor.isNull(0)) {
			scheduleData.troupe = cursor.getInt(0);
		}
		if(!cursor.isNull(1)) {
			scheduleData.title = cursor.getString(1);
		}
		if(!cursor.isNull(2)) {
			scheduleData.theater = cursor.getString(2);
		}
		if(!cursor.isNull(3)) {
			scheduleData.pfmsID = cursor.getInt(3);
		}
		if(!cursor.isNull(4)) {
			// bothEnd carries the CASE flag: 1 when the day is the run's start date, 2 when it is
			// the end date, 0 otherwise.
			scheduleData.bothEnd = cursor.getInt(4);
			// isIcon is true for flag 1 or 2; when the flag column is NULL both fields keep their
			// initial values.
			scheduleData.isIcon = (scheduleData.bothEnd > 0) ? true : false;
		}
		return scheduleData;
	}
	
	/**
	 * チケット札情報番号からスケジュール情報に関する一時的な格納オブジェクト作製
	 * @param cursor カーソル
	 * @return DeatabaseObject
	 */
	private TicketObjData createTicketObjData(Cursor cursor) {
		// Column order TeamID, title, hall, PfmsDetailID, start date, end date, as in the
		// ticket-sale query of selectScheduleData.
		DatabaseObject databaseObj = new DatabaseObject();
		TicketObjData ticketObjData = databaseObj.new TicketObjData();
		if(!cursor.isNull(0)) {
			ticketObjData.troupe = cursor.getInt(0);
		}
		if(!cursor.isNull(1)) {
			ticketObjData.title = cursor.getString(1);
		}
		if(!cursor.isNull(2)) {
			ticketObjData.theater = cursor.getString(2);
		}
		if(!cursor.isNull(3)) {
			ticketObjData.pfmsID = cursor.getInt(3);
		}
		if(!cursor.isNull(4)) {
			// The run dates go through the setters rather than straight field writes, unlike the
			// lottery builders below.
			ticketObjData.setStartDate(cursor.getString(4));
		}
		if(!cursor.isNull(5)) {
			ticketObjData.setEndDate(cursor.getString(5));
		}
		return ticketObjData;
	}
	
	/**
	 * チケット札情報番号からスケジュール情報に関する一時的な格納オブジェクト作製
	 * @param cursor カーソル
	 * @return DeatabaseObject
	 */
	private FrTicketScheduleObjData createFrTicketScheduleObjData(Cursor cursor) {
		// Reads the nine columns of the lottery-application queries; 6 and 7 are the application
		// start and end dates, and 8 is the ticket URL.
		DatabaseObject databaseObj = new DatabaseObject();
		FrTicketScheduleObjData ticketObjData = databaseObj.new FrTicketScheduleObjData();
		if(!cursor.isNull(0)) {
			ticketObjData.troupe = cursor.getInt(0);
		}
		if(!cursor.isNull(1)) {
			ticketObjData.title = cursor.getString(1);
		}
		if(!cursor.isNull(2)) {
			ticketObjData.theater = cursor.getString(2);
		}
		if(!cursor.isNull(3)) {
			ticketObjData.pfmsID = cursor.getInt(3);
		}
		if(!cursor.isNull(4)) {
			ticketObjData.startDate = cursor.getString(4);
		}
		if(!cursor.isNull(5)) {
			ticketObjData.endDate = cursor.getString(5);
		}
		// Column 8 is read before 6 and 7; order does not matter since each read is by position.
		if(!cursor.isNull(8)) {
			ticketObjData.ticketURL = cursor.getString(8);
		}
		if(!cursor.isNull(6)) {
			ticketObjData.saleStartDate = cursor.getString(6);
		}
		if(!cursor.isNull(7)) {
			ticketObjData.saleEndDate = cursor.getString(7);
		}
		return ticketObjData;
	}
	
	/**
	 * Same nine-column layout as the application rows, but columns 6 and 7 are FrResult and
	 * FrResultEnd, stored as inquiryStartDate and inquiryEndDate, and column 8 is still the ticket
	 * URL.
	 */
	private FrResultScheduleObjData createFrResultScheduleObjData(Cursor cursor) {
		DatabaseObject databaseObj = new DatabaseObject();
		FrResultScheduleObjData ticketObjData = databaseObj.new FrResultScheduleObjData();
		if(!cursor.isNull(0)) {
			ticketObjData.troupe = cursor.getInt(0);
		}
		if(!cursor.isNull(1)) {
			ticketObjData.title = cursor.getString(1);
		}
		if(!cursor.isNull(2)) {
			ticketObjData.theater = cursor.getString(2);
		}
		if(!cursor.isNull(3)) {
			ticketObjData.pfmsID = cursor.getInt(3);
		}
		if(!cursor.isNull(4)) {
			ticketObjData.startDate = cursor.getString(4);
		}
		if(!cursor.isNull(5)) {
			ticketObjData.endDate = cursor.getString(5);
		}
		if(!cursor.isNull(6)) {
			ticketObjData.inquiryStartDate = cursor.getString(6);
		}
		if(!cursor.isNull(7)) {
			ticketObjData.inquiryEndDate = cursor.getString(7);
		}
		if(!cursor.isNull(8)) {
			ticketObjData.ticketURL = cursor.getString(8);
		}
		return ticketObjData;
	}
	
	/**
	 * Expects StartDate, EndDate, title, Hall, TeamID and PfmsDetailID at positions 0 to 5;
	 * getSearchSQLStr keeps this order so its rows can reuse this builder, with only the first
	 * programme title in column 2.
	 */
	private PfmsTopData createPfmsTopData(Cursor cursor) {
		DatabaseObject databaseObj = new DatabaseObject();
		PfmsTopData pfmsTopData = databaseObj.new PfmsTopData();
		if(!cursor.isNull(0)) {
			pfmsTopData.setStartDate(cursor.getString(0));
		}
		if(!cursor.isNull(1)) {
			pfmsTopData.setEndDate(cursor.getString(1));
		}
		if(!cursor.isNull(2)) {
			pfmsTopData.title = cursor.getString(2);
		}
		if(!cursor.isNull(3)) {
			pfmsTopData.theater = cursor.getString(3);
		}
		if(!cursor.isNull(4)) {
			pfmsTopData.troupe = cursor.getInt(4);
		}
		if(!cursor.isNull(5)) {
			pfmsTopData.detailNo = cursor.getInt(5);
		}
		return pfmsTopData;
	}
	
	/**
	 * Turns one list-and-detail row into a PfmsDetailData whose title joins the three main titles
	 * and whose objDatas holds one entry per programme.
	 */
	private PfmsDetailData createPfmsDetailData(Cursor cursor) {
		DatabaseObject databaseObj = new DatabaseObject();
		PfmsDetailData pfmsDetailData = databaseObj.new PfmsDetailData();
		if(!cursor.isNull(0)) {
			pfmsDetailData.detailNo = cursor.getInt(0);
		}
		if(!cursor.isNull(1)) {
			pfmsDetailData.imgPath = cursor.getString(1);
		}
		if(!cursor.isNull(2)) {
			pfmsDetailData.theater = cursor.getString(2);
		}
		if(!cursor.isNull(3)) {
			pfmsDetailData.setStartDate(cursor.getString(3));
		}
		if(!cursor.isNull(4)) {
			pfmsDetailData.setEndDate(cursor.getString(4));
		}
		if(!cursor.isNull(5)) {
			pfmsDetailData.setTicketSaleDate(cursor.getString(5));
		}
		if(!cursor.isNull(6)) {
			pfmsDetailData.ticketFee = cursor.getString(6);
		}
		String mainTitle1 = "", mainTitle2 = "", mainTitle3 = "";
		if(!cursor.isNull(9)) {
			mainTitle1 = cursor.getString(9);
		}
		if(!cursor.isNull(15)) {
			mainTitle2 = cursor.getString(15);
		}
		if(!cursor.isNull(21)) {
			mainTitle3 = cursor.getString(21);
		}
		// A NULL part counts as empty here, e.g. titles A, NULL, C give AC; the list queries' ||
		// instead yield NULL when the first title is NULL.
		pfmsDetailData.title = mainTitle1 + mainTitle2 + mainTitle3;
		
		// 取得キー処理（公演ごとに6カラム、メインタイトルが無い公演は追加しない）
		pfmsDetailData.objDatas = new ArrayList<PfmsDetailObjData>();
		// Each programme occupies six columns: cooperation title, head title, main title, sub
		// title, director, comment, with the main title at 9 + key * 6. For key 0, 1 and 2 that is
		// column 9, 15 and 21, and the groups span 7 to 12, 13 to 18 and 19 to 24.
		int key = -1;
		for(int i = 0; i < 3; i++) {
			key++;
			
			// A programme whose main title is NULL adds no entry, so objDatas holds zero to three
			// items and its index does not always equal the programme number.
			if(!cursor.isNull(9 + key * 6)) {
				DatabaseObject objDatabase = new DatabaseObject();
				PfmsDetailObjData objData = objDatabase.new PfmsDetailObjData();
				
				// Offsets -2 and -1 reach the cooperation and head titles before the main title,
				// and +1 to +3 the sub title, director and comment; the fields keep their pfm1
				// names for every programme.
				if(!cursor.isNull(9 + key * 6 - 2)) {
					objData.pfm1CpTitle = cursor.getString(9 + key * 6 - 2);
				}
				if(!cursor.isNull(9 + key * 6 - 1)) {
					objData.pfm1HeadTitle = cursor.getString(9 + key * 6 - 1);
				}
				if(!cursor.isNull(9 + key * 6)) {
					objData.pfm1MainTitle = cursor.getString(9 + key * 6);
				}
				if(!cursor.isNull(9 + key * 6 + 1)) {
					objData.pfm1SubTitle = cursor.getString(9 + key * 6 + 1);
				}
				if(!cursor.isNull(9 + key * 6 + 2)) {
					objData.pfm1Director = cursor.getString(9 + key * 6 + 2);
				}
				if(!cursor.isNull(9 + key * 6 + 3)) {
					objData.pfm1Comment = cursor.getString(9 + key * 6 + 3);
				}
				pfmsDetailData.objDatas.add(objData);
			}
		}
		// Columns 25 and 26 come after the three six-column groups.
		if(!cursor.isNull(25)) {
			pfmsDetailData.teamID = cursor.getInt(25);
		}
		if(!cursor.isNull(26)) {
			pfmsDetailData.pfmsNews = cursor.getString(26);
		}
		
		return pfmsDetailData;
	}
	
	/**
	 * Column 0, the category title, and column 9, the news No, are not read here; the callers read
	 * column 0 themselves to group rows.
	 */
	private NewsData createNewsData(Cursor cursor) {
		DatabaseObject databaseObj = new DatabaseObject();
		NewsData newsData = databaseObj.new NewsData();
		if(!cursor.isNull(1)) {
			newsData.newsTypeID = cursor.getInt(1);
		}
		if(!cursor.isNull(2)) {
			newsData.targetDate = cursor.getString(2);
		}
		if(!cursor.isNull(3)) {
			newsData.updateDate = cursor.getString(3);
		}
		if(!cursor.isNull(4)) {
			newsData.topicTitle = cursor.getString(4);
		}
		if(!cursor.isNull(5)) {
			newsData.topicBody = cursor.getString(5);
		}
		if(!cursor.isNull(6)) {
			newsData.setPubDate(cursor.getString(6));
		}
		if(!cursor.isNull(7)) {
			// NewMarkFlg 1 sets isNew and any other non-NULL value clears it; NULL leaves the
			// initial value.
			newsData.isNew = (cursor.getInt(7) == 1) ? true : false;
		}
		if(!cursor.isNull(8)) {
			newsData.url = cursor.getString(8);
		}
		
		return newsData;
	}
	
	// PeriodicalLite用データ作製
	private PeriodicalData createPeriodical(Cursor cursor) {
		// Each column goes through getNvlInt or getNvlString, so NULL becomes 0 or the empty
		// string. The same builder serves tblPeriodical and tblPeriodicalLite because both SELECTs
		// list the same columns.
		PeriodicalData periodicalData = new PeriodicalData();
		periodicalData.no = getNvlInt(cursor, 0);
		periodicalData.yearMonth = getNvlInt(cursor, 1);
		periodicalData.title = getNvlString(cursor, 2);
		periodicalData.zipURL = getNvlString(cursor, 3);
		periodicalData.pageBaseURL = getNvlString(cursor, 4);
		periodicalData.pageNames = getNvlString(cursor, 5);
		periodicalData.pageCount = getNvlInt(cursor, 6);
		periodicalData.updateDate = getNvlString(cursor, 7);
		periodicalData.hiddenFlag = getNvlInt(cursor, 8);
		return periodicalData;
	}
	
	/**
	 * Columns 9 to 11 come from the owned-card row and 0 to 8 from the joined tblCard row; when
	 * the LEFT JOIN finds no card, columns 0 to 8 are NULL and the cardData fields keep their
	 * initial values.
	 */
	private MyCardData createMyCardData(Cursor cursor) {
		DatabaseObject database = new DatabaseObject();
		MyCardData myCardData = database.new MyCardData();
		myCardData.cardData = new CardData();
		if(!cursor.isNull(9)) {
			myCardData.cardID = cursor.getInt(9);
		}
		if(!cursor.isNull(10)) {
			myCardData.haveNum = cursor.getInt(10);
		}
		if(!cursor.isNull(11)) {
			myCardData.getDate = cursor.getString(11);
		}
		if(!cursor.isNull(0)) {
			myCardData.cardData.teamID = cursor.getInt(0);
		}
		if(!cursor.isNull(1)) {
			myCardData.cardData.title = cursor.getString(1);
		}
		if(!cursor.isNull(2)) {
			myCardData.cardData.caption = cursor.getString(2);
		}
		if(!cursor.isNull(3)) {
			myCardData.cardData.fileName = cursor.getString(3);
		}
		if(!cursor.isNull(4)) {
			myCardData.cardData.type = cursor.getInt(4);
		}
		if(!cursor.isNull(5)) {
			myCardData.cardData.dispNo = cursor.getInt(5);
		}
		if(!cursor.isNull(6)) {
			// Each display date is stored both as the raw string and through its setter, filling
			// both from the same text.
			myCardData.cardData.dispStartDate = cursor.getString(6);
			myCardData.cardData.setDispStartDate(cursor.getString(6));
		}
		if(!cursor.isNull(7)) {
			myCardData.cardData.dispEndDate = cursor.getString(7);
			myCardData.cardData.setDispEndDate(cursor.getString(7));
		}
		if(!cursor.isNull(8)) {
			myCardData.cardData.reDispFlg = cursor.getInt(8);
		}
		
		return myCardData;
	}


    /**
     * 表紙データ作成.
     * 
     * @param cursor
     *            Cursor.
     * @return MyCoverData.
     */
    private MyCoverData createMyCoverData(Cursor cursor) {
        // Columns 0 and 1 are the owned cover's ID and date, 2 to 8 the joined tblCover row;
        // unlike the card builder, the display dates are kept only as raw strings.
        DatabaseObject object = new DatabaseObject();
        MyCoverData data = object.new MyCoverData();
        data.coverData = new CoverData();
        if (!cursor.isNull(0)) {
            data.coverID = cursor.getInt(0);
        }
        if (!cursor.isNull(1)) {
            data.getDate = cursor.getString(1);
            data.setGetDate(cursor.getString(1));
        }
        if (!cursor.isNull(2)) {
            data.coverData.teamID = cursor.getInt(2);
        }
        if (!cursor.isNull(3)) {
            data.coverData.fileName = cursor.getString(3);
        }
        if (!cursor.isNull(4)) {
            data.coverData.type = cursor.getInt(4);
        }
        if (!cursor.isNull(5)) {
            data.coverData.dispNo = cursor.getInt(5);
        }
        if (!cursor.isNull(6)) {
            data.coverData.dispStartDate = cursor.getString(6);
        }
        if (!cursor.isNull(7)) {
            data.coverData.dispEndDate = cursor.getString(7);
        }
        if (!cursor.isNull(8)) {
            data.coverData.reDispFlg = cursor.getInt(8);
        }
        return data;
    }

    /**
     * スタンプデータ作成.
     * 
     * @param cursor
     *            Cursor.
     * @return MyStampData.
     */
    private MyStampData createMyStampData(Cursor cursor) {
        // The StampData is created from the same DatabaseObject as its owner; columns 2 and 3 are
        // NULL when the LEFT JOIN finds no tblStamp row.
        DatabaseObject object = new DatabaseObject();
        MyStampData data = object.new MyStampData();
        data.stampData = object.new StampData();
        if (!cursor.isNull(0)) {
            data.stampID = cursor.getInt(0);
        }
        if (!cursor.isNull(1)) {
            data.getDate = cursor.getString(1);
            data.setGetDate(cursor.getString(1));
        }
        if (!cursor.isNull(2)) {
            data.stampData.type = cursor.getInt(2);
        }
        if (!cursor.isNull(3)) {
            data.stampData.fileName = cursor.getString(3);
        }
        return data;
    }

    /**
     * リフィルデータ作成.
     * 
     * @param cursor
     *            Cursor.
     * @return RefillData.
     */
    private RefillData createRefillData(Cursor cursor) {
        // No and Name by position; NULL leaves the field at its initial value.
        DatabaseObject object = new DatabaseObject();
        RefillData data = object.new RefillData();

        if (!cursor.isNull(0)) {
            data.no = cursor.getInt(0);
        }

        if (!cursor.isNull(1)) {
            data.name = cursor.getString(1);
        }
        return data;
    }

    /**
     * メンバー情報作成.
     * 
     * @param cursor
     *            Cursor.
     * @return MemberData.
     */
    private MemberData createMember(Cursor cursor) {
        // Reads Team, StudentNo, Name, Kana and BirthDay in that order.
        MemberData data = new MemberData();

        if (!cursor.isNull(0)) {
            data.team = cursor.getInt(0);
        }

        if (!cursor.isNull(1)) {
            data.studentNo = cursor.getInt(1);
        }

        if (!cursor.isNull(2)) {
            data.name = cursor.getString(2);
        }

        if (!cursor.isNull(3)) {
            data.kana = cursor.getString(3);
        }

        if (!cursor.isNull(4)) {
            // BirthDay is kept raw and also passed to setBirthDate.
            data.birthDay = cursor.getString(4);
            data.setBirthDate(cursor.getString(4));
        }

        return data;
    }

    /**
     * ユーザーデータ作成.
     * 
     * @param cursor
     *            Cursor.
     * @return UserData.
     */
    private UserData createUserData(Cursor cursor) {
        // Memo and UpdateDate each hold several entries joined with the separator that
        // updateUserData writes; they are split back here and paired by position.
        DatabaseObject object = new DatabaseObject();
        UserData data = object.new UserData();

        if (!cursor.isNull(0)) {
            data.no = cursor.getInt(0);
        }

        if (!cursor.isNull(1)) {
            data.detailID = cursor.getInt(1);
        }

        if (!cursor.isNull(3)) {
            data.watchNum = cursor.getInt(3);
        }

        String[] obj1 = null;
        if (!cursor.isNull(2)) {
            // The split text is the same literal as dSeparateStr; String.split treats it as a
            // regex, which matches it literally because it has no regex metacharacters.
            obj1 = cursor.getString(2).split("#SepaDOLrate1212071529#");
        }

        String[] obj2 = null;
        if (!cursor.isNull(4)) {
            obj2 = cursor.getString(4).split("#SepaDOLrate1212071529#");
        }

        // Example: Memo a<sep>b with UpdateDate d1 yields entries (a, d1) and (b, null). A NULL
        // Memo adds no entries, whatever UpdateDate holds.
        for (int i = 0; obj1 != null && i < obj1.length; i++) {
            if (obj2 == null || obj2.length <= i) {
                data.setObjData(obj1[i], null);
            } else {
                data.setObjData(obj1[i], obj2[i]);
            }
        }

        return data;
    }

    /**
     * メモ・観劇フラグデータ選択.
     * 
     * @return List<TmpFlgData>.
     */
    public List<TmpFlgData> selectUpdateDBData() {
        // Collects only details with at least one flag set, each as a TmpFlgData with the detail
        // NO and both flags; this list is the input updateUpdateDBData writes back.
        List<TmpFlgData> dataList = new ArrayList<TmpFlgData>();
        SQLiteDatabase database = null;
        try {
            database = getEssenceDBHelper().getReadableDatabase();
            String sql = "SELECT NO, MemoFlg, WatchFlg FROM tblPfmsDetail WHERE MemoFlg = 1 OR WatchFlg = 1;";
            Cursor cursor = database.rawQuery(sql, null);
            DatabaseObject object = new DatabaseObject();
            while (cursor.moveToNext()) {
                TmpFlgData data = object.new TmpFlgData();

                if (!cursor.isNull(0)) {
                    data.detailNo = cursor.getInt(0);
                }

                if (!cursor.isNull(1)) {
                    data.memoFlg = cursor.getInt(1);
                }

                if (!cursor.isNull(2)) {
                    data.watchFlg = cursor.getInt(2);
                }

                dataList.add(data);
            }
            cursor.close();
        } catch (SQLException e) {
            DebugLog.e(e.getMessage());
        } finally {
            if (database != null) {
                database.close();
            }
        }

        return dataList;
    }

    /**
     * メモ・観劇フラグデータ更新.
     * 
     * @param dataList
     *            List<TmpFlgData>.
     * @return true:成功、false:失敗.
     */
    public boolean updateUpdateDBData(List<TmpFlgData> dataList) {
        SQLiteDatabase database = null;
        try {
            database = getEssenceDBHelper().getWritableDatabase();
            for (int i = 0; i < dataList.size(); i++) {
                // Each entry becomes one UPDATE keyed by detailNo, in list order and without a
                // transaction; the first failure returns false with earlier rows already written.
                // A detailNo with no row changes nothing and still counts as success.
                String sql = "UPDATE tblPfmsDetail SET MemoFlg = %d, WatchFlg = %d WHERE no = %d;";
                sql = String.format(sql, dataList.get(i).memoFlg, dataList.get(i).watchFlg, dataList.get(i).detailNo);
                database.execSQL(sql);
            }
        } catch (SQLException e) {
            DebugLog.e(e.getMessage());
            return false;
        } finally {
            if (database != null) {
                database.close();
            }
        }

        return true;
    }

    /**
     * 出演組テーブルデータ選択.
     * 
     * @return List<TeamData>.
     */
    public List<TeamData> selectTeamData() {
        // Rows come ordered by NO; on an SQLException the rows read so far are returned.
        List<TeamData> dataList = new ArrayList<TeamData>();
        SQLiteDatabase database = null;
        try {
            database = getEssenceDBHelper().getReadableDatabase();
            String sql = "SELECT No, TeamName FROM tblTeam ORDER BY NO ASC;";
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                TeamData data = createTeamData(cursor);
                dataList.add(data);
            }
            cursor.close();
        } catch (SQLException e) {
            DebugLog.e(e.getMessage());
        } finally {
            if (database != null) {
                database.close();
            }
        }

        return dataList;
    }

    /**
     * 指定日のスケジュールデータ選択.
     * 
     * @param inDate
     *            対象日付.
     * @return ScheduleData.
     */
    public ScheduleData selectScheduleData(String inDate) {
        // Fills one ScheduleData for a yyyy-MM-dd day from four queries on one connection: runs
        // covering the day, tickets on sale that day, lottery applications open that day and
        // lottery results open that day. inDate is bound as a parameter, so it needs no quoting.
        DatabaseObject object = new DatabaseObject();
        ScheduleData schedule = object.new ScheduleData();
        SQLiteDatabase database = null;
        try {
            database = getEssenceDBHelper().getReadableDatabase();
            
            int pfmsNum = 0;

            // 今日公演タイトルデータ.
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT t2.TeamID, ");
            sql.append("(t3.Pfms1_MainTitle");
            sql.append("||(CASE WHEN t3.Pfms2_MainTitle IS NOT NULL THEN t3.Pfms2_MainTitle ELSE '' END)");
            sql.append("||(CASE WHEN t3.Pfms3_MainTitle IS NOT NULL THEN t3.Pfms3_MainTitle ELSE '' END))");
            sql.append(" AS Title, t2.Hall, t2.No, ");
            // The CASE yields 1 when the run starts on inDate and 2 when it ends on it; a one-day
            // run whose start and end are both inDate gets 1, since the first WHEN wins.
            sql.append("CASE WHEN date(t2.StartDate) = date(?) THEN 1 WHEN date(t2.EndDate) = date(?) THEN 2 ELSE 0 END");
            sql.append(" FROM tblPfmsList t2 ");
            sql.append("LEFT JOIN tblPfmsDetail t3 ON t2.PfmsDetailID = t3.No ");
            // date() on both sides compares whole days, so a time part in the stored dates does
            // not exclude the first or last day.
            sql.append("WHERE date(t2.StartDate) <= date(?) AND date(t2.EndDate) >= date(?);");
            String query = sql.toString();

            Cursor cursor = database.rawQuery(query, new String[] { inDate, inDate, inDate, inDate });
            while (cursor.moveToNext()) {
                TmpScheduleData data = createScheduleData(cursor);
                schedule.setObjData(data.title, data.theater, data.troupe, data.pfmsID, data.bothEnd, inDate);
                // cellIcons gets each troupe at most once, and only from runs that start or end on
                // this day.
                if (data.isIcon) {
                    if (!schedule.cellIcons.contains(data.troupe)) {
                        schedule.cellIcons.add(data.troupe);
                    }
                }
                // pfmsNum counts every run covering the day, with or without an icon.
                pfmsNum++;
            }
            cursor.close();
            
            // 発売公演データ.
            sql = new StringBuilder();
            sql.append("SELECT t2.TeamID, ");
            sql.append("(t3.Pfms1_MainTitle");
            sql.append("||(CASE WHEN t3.Pfms2_MainTitle IS NOT NULL THEN t3.Pfms2_MainTitle ELSE '' END)");
            sql.append("||(CASE WHEN t3.Pfms3_MainTitle IS NOT NULL THEN t3.Pfms3_MainTitle ELSE '' END))");
            sql.append(" AS Title, t2.Hall, t2.PfmsDetailID, t2.startDate, t2.endDate ");
            sql.append("FROM tblPfmsList t2 ");
            sql.append("LEFT JOIN tblPfmsDetail t3 ON t2.PfmsDetailID = t3.No ");
            // The ticket query matches the sale day exactly, not a range.
            sql.append("WHERE date(t2.ticketSale) = date(?)");
            query = sql.toString();

            cursor = database.rawQuery(query, new String[] { inDate });
            List<TicketObjData> ticketList = new ArrayList<TicketObjData>();
            while (cursor.moveToNext()) {
                TicketObjData data = createTicketObjData(cursor);
                ticketList.add(data);
            }
            cursor.close();
            schedule.ticketData = ticketList;

            // 日付・公演数セット.
            // The date and run count are set only after the first two queries succeed.
            schedule.setDate(inDate);
            schedule.pfmsNum = pfmsNum;
            
            // FR 前売公演データ.
            sql = new StringBuilder();
            sql.append("SELECT t2.TeamID, ");
            sql.append("(t3.Pfms1_MainTitle");
            sql.append("||(CASE WHEN t3.Pfms2_MainTitle IS NOT NULL THEN t3.Pfms2_MainTitle ELSE '' END)");
            sql.append("||(CASE WHEN t3.Pfms3_MainTitle IS NOT NULL THEN t3.Pfms3_MainTitle ELSE '' END))");
            sql.append(" AS Title, t2.Hall, t2.PfmsDetailID, t2.startDate, t2.endDate, t2.FrTicketSale, t2.FrTicketSaleEnd, t2.FrTicketURL ");
            sql.append("FROM tblPfmsList t2 ");
            sql.append("LEFT JOIN tblPfmsDetail t3 ON t2.PfmsDetailID = t3.No ");
            // The day must lie within FrTicketSale to FrTicketSaleEnd, both ends included; a row
            // with either date NULL never matches.
            sql.append("WHERE date(t2.FrTicketSale) <= date(?) AND date(t2.FrTicketSaleEnd) >= date(?)");
            query = sql.toString();

            cursor = database.rawQuery(query, new String[] { inDate, inDate });
            List<FrTicketScheduleObjData> frticketList = new ArrayList<FrTicketScheduleObjData>();
            while (cursor.moveToNext()) {
                FrTicketScheduleObjData data = createFrTicketScheduleObjData(cursor);
                frticketList.add(data);
            }
            schedule.frticketData = frticketList;
            cursor.close();
            
            // FR 結果公演データ.
            sql = new StringBuilder();
            sql.append("SELECT t2.TeamID, ");
            sql.append("(t3.Pfms1_MainTitle");
            sql.append("||(CASE WHEN t3.Pfms2_MainTitle IS NOT NULL THEN t3.Pfms2_MainTitle ELSE '' END)");
            sql.append("||(CASE WHEN t3.Pfms3_MainTitle IS NOT NULL THEN t3.Pfms3_MainTitle ELSE '' END))");
            sql.append(" AS Title, t2.Hall, t2.PfmsDetailID, t2.startDate, t2.endDate, t2.FrResult, t2.FrResultEnd, t2.FrTicketURL ");
            sql.append("FROM tblPfmsList t2 ");
            sql.append("LEFT JOIN tblPfmsDetail t3 ON t2.PfmsDetailID = t3.No ");
            sql.append("WHERE date(t2.FrResult) <= date(?) AND date(t2.FrResultEnd) >= date(?)");
            query = sql.toString();

            cursor = database.rawQuery(query, new String[] { inDate, inDate });
            List<FrResultScheduleObjData> frResultList = new ArrayList<FrResultScheduleObjData>();
            while (cursor.moveToNext()) {
                FrResultScheduleObjData data = createFrResultScheduleObjData(cursor);
                frResultList.add(data);
            }
            schedule.frResultObjDatas = frResultList;
            cursor.close();
        } catch (SQLException e) {
            DebugLog.e(e.getMessage());
        } finally {
            if (database != null) {
                database.close();
            }
        }

        return schedule;
    }

    /**
     * 当日公演詳細テーブルデータ選択.
     * 
     * @param date
     *            現在日付.
     * @return List<ScheduleTodayData>.
     */
    public List<ScheduleTodayData> selectTodayData(String date) {
        // Returns one ScheduleTodayData per run covering the given yyyy-MM-dd day, with the start
        // times listed for that day.
        List<ScheduleTodayData> dataList = new ArrayList<ScheduleTodayData>();
        // No day (the panel is being hidden): nothing to bind, so no rows.
        if (date == null) return dataList;
        SQLiteDatabase database = null;
        try {
            database = getEssenceDBHelper().getReadableDatabase();
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT t1.TeamID, t1.Hall, ");
            sql.append("(t2.Pfms1_MainTitle");
            sql.append("||(CASE WHEN t2.Pfms2_MainTitle IS NOT NULL THEN t2.Pfms2_MainTitle ELSE '' END)");
            sql.append("||(CASE WHEN t2.Pfms3_MainTitle IS NOT NULL THEN t2.Pfms3_MainTitle ELSE '' END)), ");
            // Here the start/end flag is forced to 0 when PfmsType is 2, so such runs never get a
            // start or end icon.
            sql.append("t1.PfmsDates, CASE WHEN t1.PfmsType != 2 AND date(t1.StartDate) = date(?) THEN 1 WHEN t1.PfmsType != 2 AND date(t1.EndDate) = date(?) THEN 2 ELSE 0 END, t1.pfmsDetailID");
            sql.append(" FROM tblPfmsList t1 ");
            sql.append("LEFT JOIN tblPfmsDetail t2 ON t1.pfmsDetailID = t2.No ");
            sql.append("WHERE date(t1.startDate) <= date(?) AND date(t1.endDate) >= date(?);");

            String query = sql.toString();
            Cursor cursor = database.rawQuery(query, new String[] { date, date, date, date });
            while (cursor.moveToNext()) {
                DatabaseObject object = new DatabaseObject();
                ScheduleTodayData data = object.new ScheduleTodayData();

                if (!cursor.isNull(0)) {
                    data.troupe = cursor.getInt(0);
                }

                if (!cursor.isNull(1)) {
                    data.theater = cursor.getString(1);
                }

                if (!cursor.isNull(2)) {
                    data.title = cursor.getString(2);
                }

                // PfmsDates holds slash-separated entries of the form day,time; only entries whose
                // text contains date give a time.
                String dates = null;
                int icon = 0;
                if (!cursor.isNull(3)) {
                    dates = cursor.getString(3);
                }
                if (!cursor.isNull(4)) {
                    icon = cursor.getInt(4);
                    data.icon = cursor.getInt(4);
                }

                if (!cursor.isNull(5)) {
                    data.pfmsID = cursor.getInt(5);
                }

                data.startTimes = new ArrayList<String>();
                // A run with no PfmsDates but a start or end flag still gets one empty start time,
                // so it shows a single slot.
                if (dates == null && icon != 0) {
                    data.startTimes.add("");
                } else if (dates != null) {
                    String[] parseDates = dates.split("/");
                    for (int i = 0; i < parseDates.length; i++) {
                        // The match uses contains, not equality, so any entry whose text includes
                        // the date string counts.
                        if (parseDates[i].contains(date)) {
                            String[] time = parseDates[i].split(",");
                            // Example: for day D and PfmsDates D,11:00/D,15:00/E,11:00 the times
                            // are [11:00, 15:00]. An entry with no comma is skipped, and one whose
                            // time is the fixed rest-day marker is left out.
                            if (time.length >= 2) {
                                if (!time[1].equals("休演日")) {
                                    data.startTimes.add(time[1]);
                                }
                            }
                        }
                    }
                }
                // The row is added even when startTimes ends up empty.
                dataList.add(data);
            }
            cursor.close();
        } catch (SQLException e) {
            DebugLog.e(e.getMessage());
        } finally {
            if (database != null) {
                database.close();
            }
        }

        return dataList;
    }


/**
 * DBに関する処理をまとめたクラス
 *
 */

	public void insertOrUpdatePfmsListData(List<DatabaseObject.PfmsListData> dataList) {
		
		// A null list is ignored. A read pass records, per index, whether tblPfmsList already has
		// that NO, and a write pass then turns each entry into an UPDATE or an INSERT to match.
		if (dataList == null) return;
		
		// 既存データ調査
		boolean[] isExist = new boolean[dataList.size()];
		SQLiteDatabase db = null;
		try {
			db = getEssenceDBHelper().getReadableDatabase();
			// The read pass runs in a transaction that is committed with nothing written; any
			// SQLException returns here, before anything is written.
			db.beginTransaction();
			
			for (int i = 0; i < dataList.size(); i++) {
				String sql = String.format(
						"SELECT count(*) FROM tblPfmsList WHERE NO = %d",
						dataList.get(i).no);
				Cursor cursor = db.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					// count(*) returns one row, so isExist[i] depends only on whether that count
					// is above 0. Existence is fixed before any write, so two entries with the
					// same new NO both take the INSERT branch.
					isExist[i] = (0 < cursor.getInt(0));
				}
				cursor.close();
			}
			
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (SQLException e) {
			DebugLog.e(e.getMessage());
			return;
		} finally {
			if (db != null) {
				db.close();
				db = null;
			}
		}
		
		// データ投入
		try {
			// A new writable connection is opened after the reading one is closed; all statements
			// share one transaction, marked successful only after the last execSQL.
			db = getEssenceDBHelper().getWritableDatabase();
			db.beginTransaction();
			
			for (int i = 0; i < dataList.size(); i++) {
				// レコードの追加 or 更新
				String sql = "";
				DatabaseObject.PfmsListData data = dataList.get(i);
				// NULL text fields are written as empty strings, not NULL, and single quotes are
				// doubled. An UPDATE rewrites every list column from the entry, so a field the
				// entry leaves null becomes an empty string in the row.
				if (isExist[i]) {
					// 既存データ更新
					sql = String.format("UPDATE tblPfmsList " +
							"SET Status = %d, " +
							"TeamID = %d, " +
							"TeamOther = '%s', " +
							"Hall = '%s', " +
							"StartDate = '%s', " +
							"EndDate = '%s', " +
							"InfoURL = '%s', " +
							"TicketSale = '%s', " +
							"TicketFee = '%s', " + 
							"TicketURL = '%s', " +
							"PfmsDetailID = %d, " +
							"PfmsDates = '%s', " +
							"PfmsType = %d, " + 
							"FrTicketSale = '%s', " + 
							"FrTicketSaleEnd = '%s', " + 
							"FrTicketURL = '%s', " + 
							"FrResult = '%s', " +
							"FrResultEnd = '%s' " +
							" WHERE no = %d;",
							data.status,
							data.teamId,
							(data.teamOther != null) ? data.teamOther.replace("'", "''") : "",
							(data.hall != null) ? data.hall.replace("'", "''") : "",
							(data.startDate != null) ? data.startDate.replace("'", "''") : "",
							(data.endDate != null) ? data.endDate.replace("'", "''") : "",
							(data.infoURL != null) ? data.infoURL.replace("'", "''") : "",
							(data.ticketSale != null) ? data.ticketSale.replace("'", "''") : "",
							(data.ticketFee != null) ? data.ticketFee.replace("'", "''") : "",
							(data.ticketURL != null) ? data.ticketURL.replace("'", "''") : "",
							data.pfmsDetailID,
							(data.pfmsDates != null) ? data.pfmsDates.replace("'", "''") : "",
							data.pfmsType,
							(data.frTicketSale != null) ? data.frTicketSale.replace("'", "''") : "",
							(data.frTicketSaleEnd != null) ? data.frTicketSaleEnd.replace("'", "''") : "",
							(data.frTicketURL != null) ? data.frTicketURL.replace("'", "''") : "",
							(data.frResult != null) ? data.frResult.replace("'", "''") : "",
							(data.frResultEnd != null) ? data.frResultEnd.replace("'", "''") : "",
							data.no);
				} else {
					// 新規データ追加
					sql = String.format("INSERT INTO tblPfmsList " +
							"(NO, Status, TeamID, TeamOther, Hall, StartDate, EndDate, InfoURL, " +
							"TicketSale, TicketFee, TicketURL, PfmsDetailID, PfmsDates, PfmsType, " +
							"FrTicketSale, FrTicketSaleEnd, FrTicketURL, FrResult, FrResultEnd) " +
							"VALUES (%d, %d, %d, '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', " +
							"%d, '%s', %d, '%s', '%s', '%s', '%s', '%s');",
							data.no,
							data.status,
							data.teamId,
							(data.teamOther != null) ? data.teamOther.replace("'", "''") : "",
							(data.hall != null) ? data.hall.replace("'", "''") : "",
							(data.startDate != null) ? data.startDate.replace("'", "''") : "",
							(data.endDate != null) ? data.endDate.replace("'", "''") : "",
							(data.infoURL != null) ? data.infoURL.replace("'", "''") : "",
							(data.ticketSale != null) ? data.ticketSale.replace("'", "''") : "",
							(data.ticketFee != null) ? data.ticketFee.replace("'", "''") : "",
							(data.ticketURL != null) ? data.ticketURL.replace("'", "''") : "",
							data.pfmsDetailID,
							(data.pfmsDates != null) ? data.pfmsDates.replace("'", "''") : "",
							data.pfmsType,
							(data.frTicketSale != null) ? data.frTicketSale.replace("'", "''") : "",
							(data.frTicketSaleEnd != null) ? data.frTicketSaleEnd.replace("'", "''") : "",
							(data.frTicketURL != null) ? data.frTicketURL.replace("'", "''") : "",
							(data.frResult != null) ? data.frResult.replace("'", "''") : "",
							(data.frResultEnd != null) ? data.frResultEnd.replace("'", "''") : "");
				}
				// Each statement is logged in full before it runs.
				DebugLog.i(sql);
				// An SQLException here ends the loop; later entries are not written and
				// setTransactionSuccessful is not reached.
				db.execSQL(sql);
			}
			
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (SQLException e) {
			DebugLog.e(e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/** トップページ用データ選択
	 * @return トップページ用データ */
	public List<List<DatabaseObject.PfmsTopData>> selectPfmsTopDatas() {
		// The outer list gets exactly seven inner lists, one per troupe ID 1 to 7 in that order,
		// so troupe n's list sits at index n - 1; it stays empty when an SQLException strikes
		// before they are added.
		List<List<DatabaseObject.PfmsTopData>> pfmsTopDataGroupList = new ArrayList<List<DatabaseObject.PfmsTopData>>();
		SQLiteDatabase db = null;
		try {
			db = getEssenceDBHelper().getReadableDatabase();
			
			// 終了日が今日以降
			String sql = String.format(
					"SELECT t1.StartDate, t1.EndDate, " +
					"(t2.Pfms1_MainTitle||(CASE WHEN t2.Pfms2_MainTitle IS NOT NULL THEN t2.Pfms2_MainTitle ELSE '' END)" +
					"||(CASE WHEN t2.Pfms3_MainTitle IS NOT NULL THEN t2.Pfms3_MainTitle ELSE '' END)) AS Title, " +
					"t1.Hall, t1.TeamID ,t1.PfmsDetailID FROM tblPfmsList t1 LEFT JOIN tblPfmsDetail t2 ON t1.pfmsDetailID = t2.No " +
					"WHERE date('now') <= date(t1.EndDate) " +
					"ORDER BY date(t1.StartDate) ASC;");
			// Only runs ending today or later are read, earliest start first; SQLite's date('now')
			// is the UTC date.
			Cursor cursor = db.rawQuery(sql, null);
			
			// 組ID(1～7)ごとのリスト
			List<DatabaseObject.PfmsTopData> pfmsTopDataList1 = new ArrayList<DatabaseObject.PfmsTopData>();
			List<DatabaseObject.PfmsTopData> pfmsTopDataList2 = new ArrayList<DatabaseObject.PfmsTopData>();
			List<DatabaseObject.PfmsTopData> pfmsTopDataList3 = new ArrayList<DatabaseObject.PfmsTopData>();
			List<DatabaseObject.PfmsTopData> pfmsTopDataList4 = new ArrayList<DatabaseObject.PfmsTopData>();
			List<DatabaseObject.PfmsTopData> pfmsTopDataList5 = new ArrayList<DatabaseObject.PfmsTopData>();
			List<DatabaseObject.PfmsTopData> pfmsTopDataList6 = new ArrayList<DatabaseObject.PfmsTopData>();
			List<DatabaseObject.PfmsTopData> pfmsTopDataList7 = new ArrayList<DatabaseObject.PfmsTopData>();
			
			while (cursor.moveToNext()) {
				DatabaseObject.PfmsTopData pfmsTopData = createPfmsTopData(cursor);
				// The title is built with ||, which yields NULL when the first programme has no
				// main title or no detail row joins; such rows and blank titles are skipped.
				if (pfmsTopData.title == null) continue;
				if (pfmsTopData.title.trim().equals("")) continue;
				
				// A troupe ID outside 1 to 7 drops the row.
				switch (pfmsTopData.troupe) {
				case 1:
					pfmsTopDataList1.add(pfmsTopData);
					break;
					
				case 2:
					pfmsTopDataList2.add(pfmsTopData);					
					break;
					
				case 3:
					pfmsTopDataList3.add(pfmsTopData);					
					break;
					
				case 4:
					pfmsTopDataList4.add(pfmsTopData);					
					break;
					
				case 5:
					pfmsTopDataList5.add(pfmsTopData);					
					break;
					
				case 6:
					pfmsTopDataList6.add(pfmsTopData);
					break;
					
				case 7:
					pfmsTopDataList7.add(pfmsTopData);					
					break;
				}
			}
			
			// Lists are added after the loop, so even troupes with no runs keep their slot.
			pfmsTopDataGroupList.add(pfmsTopDataList1);
			pfmsTopDataGroupList.add(pfmsTopDataList2);
			pfmsTopDataGroupList.add(pfmsTopDataList3);
			pfmsTopDataGroupList.add(pfmsTopDataList4);
			pfmsTopDataGroupList.add(pfmsTopDataList5);
			pfmsTopDataGroupList.add(pfmsTopDataList6);
			pfmsTopDataGroupList.add(pfmsTopDataList7);
			
			cursor.close();
		} catch (SQLException e) {
			DebugLog.e(e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return pfmsTopDataGroupList;
	}
	
	
	/**
	 * Lists runs by flag, earliest start first, with the same row layout as the top list.
	 */
	public List<DatabaseObject.PfmsTopData> selectPfmsTopMemoWatchDatas(int dataType) {
		List<DatabaseObject.PfmsTopData> list = new ArrayList<DatabaseObject.PfmsTopData>();
		SQLiteDatabase db = null;
		try {
			db = getEssenceDBHelper().getReadableDatabase();
			
			StringBuilder builder = null;

			// dataType 0 lists runs whose detail has MemoFlg 1 and any other value lists WatchFlg
			// 1; neither filter looks at dates, and rows with a NULL title are kept, unlike in
			// selectPfmsTopDatas.
			if (dataType == 0) {
				// メモ
				builder = new StringBuilder(String.format(
						"SELECT t1.StartDate, t1.EndDate, " +
						"(t2.Pfms1_MainTitle||(CASE WHEN t2.Pfms2_MainTitle IS NOT NULL THEN t2.Pfms2_MainTitle ELSE '' END)" +
						"||(CASE WHEN t2.Pfms3_MainTitle IS NOT NULL THEN t2.Pfms3_MainTitle ELSE '' END)) AS Title, " +
						"t1.Hall, t1.TeamID, t1.PfmsDetailID FROM tblPfmsList t1 LEFT JOIN tblPfmsDetail t2 ON t1.pfmsDetailID = t2.No " +
						"WHERE t2.MemoFlg = 1 " +
						"ORDER BY date(t1.StartDate) ASC;"));
			} else {
				// ウォッチ
				builder = new StringBuilder(String.format(
						"SELECT t1.StartDate, t1.EndDate, " +
						"(t2.Pfms1_MainTitle||(CASE WHEN t2.Pfms2_MainTitle IS NOT NULL THEN t2.Pfms2_MainTitle ELSE '' END)" +
						"||(CASE WHEN t2.Pfms3_MainTitle IS NOT NULL THEN t2.Pfms3_MainTitle ELSE '' END)) AS Title, " +
						"t1.Hall, t1.TeamID ,t1.PfmsDetailID FROM tblPfmsList t1 LEFT JOIN tblPfmsDetail t2 ON t1.pfmsDetailID = t2.No " +
						"WHERE t2.WatchFlg = 1 " +
						"ORDER BY date(t1.StartDate) ASC;"));
			}
			
			Cursor cursor = db.rawQuery(builder.toString(), null);
			
			while (cursor.moveToNext()) {
				DatabaseObject.PfmsTopData pfmsTopData = createPfmsTopData(cursor);
				list.add(pfmsTopData);
			}
			
			cursor.close();
		} catch (SQLException e) {
			DebugLog.e(e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return list;
	}

/** DBアクセス管理 */

    public void insertOrUpdatePfmsDetailData(List<DatabaseObject.tblPfmsDetailData> data){
        // Same two-pass pattern as insertOrUpdatePfmsListData: the existence of each NO is read
        // first, then each entry is written as an INSERT or an UPDATE in one transaction.
        if (data == null) {
            return;
        }
        
        Cursor cursor;
        
        boolean[] isDataExist = new boolean[data.size()];
        
        SQLiteDatabase sqlDB = null;
        
        try {
            sqlDB = getEssenceDBHelper().getReadableDatabase();
            
            StringBuilder sql;
            
            // 読み込みトランザクション開始
            sqlDB.beginTransaction();
            
            for (int i = 0; i < data.size(); i++) {
                // チェック用SQLを生成
                sql = new StringBuilder()
                        .append(String.format("SELECT count(*) FROM tblPfmsDetail WHERE NO = %d",
                                data.get(i).no));

                // DBから指定のデータを取得
                cursor = sqlDB.rawQuery(sql.toString(), null);
                
                // count(*) gives one row, so isDataExist[i] is set from whether it is above 0; a
                // repeated new NO in the list takes the INSERT branch twice.
                while (cursor.moveToNext()) {
                    // countが0より大きい場合そのフラグを立てる
                    isDataExist[i] = cursor.getInt(0) > 0;
                }
                
                // cursorを閉じる
                cursor.close();
            }
            
            // トランザクションを正常終了
            sqlDB.setTransactionSuccessful();
            // トランザクションを終了する
            sqlDB.endTransaction();
        } catch (SQLException e) {
            DebugLog.e(e.getMessage());
            return;
        } finally {
            if (sqlDB != null) {
                // 読み込み専用DBを閉じる
                sqlDB.close();
            }
        }
        
        // PFMS詳細データ挿入、更新SQLを生成
        try {
            // Opened only after the read connection is closed, and only if the read pass
            // succeeded.
            sqlDB = getEssenceDBHelper().getWritableDatabase();

            // 挿入、更新トランザクション開始

            sqlDB.beginTransaction();
             
            for (int i = 0; i < data.size(); i++) {
                 
                StringBuilder sql = null;
                             
                // データが存在しない場合
                 
                if (!isDataExist[i]) {
                       
                    // NO
                 
                    int no = data.get(i).no;
                       
                    // 主演女優見出し
                 
                    String leadingActressHeading = data.get(i).leadingActress_Heading != null ? data.get(i).leadingActress_Heading
                            .replace("'", "''") : "";
                       
                    // 主演女優
                 
                    String leadingActress = data.get(i).leadingActress != null ? data.get(i).leadingActress
                            .replace("'", "''") : "";
                       
                    // 1コメント
                 
                    String pfms1Comment = data.get(i).pfms1_Comment != null ? data.get(i).pfms1_Comment
                            .replace("'", "''") : "";
                       
                    // 2コメント
                 
                    String pfms2Comment = data.get(i).pfms2_Comment != null ? data.get(i).pfms2_Comment
                            .replace("'", "''") : "";
                       
                    // 3コメント
                 
                    String pfms3Comment = data.get(i).pfms3_Comment != null ? data.get(i).pfms3_Comment
                            .replace("'", "''") : "";
                    
                    // 出演者
                 
                    String performer = data.get(i).performer != null ? data.get(i).performer
                            .replace("'", "''") : "";
                       
                    // 1の配役名
                 
                    String pfms1Role = data.get(i).pfms1_Role != null ? data.get(i).pfms1_Role
                            .replace("'", "''") : "";
                       
                    // 1の配役
                 
                    String pfms1Cast = data.get(i).pfms1_Cast != null ? data
                            .get(i).pfms1_Cast.replace("'", "''") : "";
                       
                    // 2の配役名
                 
                    String pfms2Role = data.get(i).pfms2_Role != null ? data
                            .get(i).pfms2_Role.replace("'", "''") : "";
                       
                    // 2の配役
                 
                    String pfms2Cast = data.get(i).pfms2_Cast != null ? data
                            .get(i).pfms2_Cast.replace("'", "''") : "";
                       
                    // 3の配役名
                 
                    String pfms3Role = data.get(i).pfms3_Role != null ? data
                            .get(i).pfms3_Role.replace("'", "''") : "";
                       
                    // 3の配役
                 
                    String pfms3Cast = data.get(i).pfms3_Cast != null ? data
                            .get(i).pfms3_Cast.replace("'", "''") : "";
                       
                    // 新人の配役名
                 
                    String rookieRole = data.get(i).rookie_Role != null ? data
                            .get(i).rookie_Role.replace("'", "''") : "";
                       
                    // 新人の配役
                 
                    String rookieCast = data.get(i).rookie_Cast != null ? data
                            .get(i).rookie_Cast.replace("'", "''") : "";
                       
                    // ポスター
                 
                    String poster = data.get(i).poster != null ? data.get(i).poster
                            .replace("'", "''") : "";
                    
                    // The programme title parts follow the same rule as the cast fields above:
                    // null becomes empty text and single quotes are doubled.
                    String pfms1CooperationTitle = data.get(i).pfms1_CooperationTitle != null ? data.get(i).pfms1_CooperationTitle.replace("'", "''") : "";
                    
                    String pfms1HeadTitle = data.get(i).pfms1_HeadTitle != null ? data.get(i).pfms1_HeadTitle .replace("'", "''") : "";
                    
                    String pfms1MainTitle = data.get(i).pfms1_MainTitle != null ? data.get(i).pfms1_MainTitle .replace("'", "''") : "";
                    
                    String pfms1SubTitle = data.get(i).pfms1_SubTitle != null ? data.get(i).pfms1_SubTitle .replace("'", "''") : "";
                    
                    String pfms1Director = data.get(i).pfms1_Director != null ? data.get(i).pfms1_Director .replace("'", "''") : "";
                    
                    String pfms2CooperationTitle = data.get(i).pfms2_CooperationTitle != null ? data.get(i).pfms2_CooperationTitle.replace("'", "''") : "";
                    
                    String pfms2HeadTitle = data.get(i).pfms2_HeadTitle != null ? data.get(i).pfms2_HeadTitle .replace("'", "''") : "";
                    
                    String pfms2MainTitle = data.get(i).pfms2_MainTitle != null ? data.get(i).pfms2_MainTitle .replace("'", "''") : "";
                    
                    String pfms2SubTitle = data.get(i).pfms2_SubTitle != null ? data.get(i).pfms2_SubTitle .replace("'", "''") : "";
                    
                    String pfms2Director = data.get(i).pfms2_Director != null ? data.get(i).pfms2_Director .replace("'", "''") : "";
                    
                    String pfms3CooperationTitle = data.get(i).pfms3_CooperationTitle != null ? data.get(i).pfms3_CooperationTitle.replace("'", "''") : "";
                    
                    String pfms3HeadTitle = data.get(i).pfms3_HeadTitle != null ? data.get(i).pfms3_HeadTitle .replace("'", "''") : "";
                    
                    String pfms3MainTitle = data.get(i).pfms3_MainTitle != null ? data.get(i).pfms3_MainTitle .replace("'", "''") : "";
                    
                    String pfms3SubTitle = data.get(i).pfms3_SubTitle != null ? data.get(i).pfms3_SubTitle .replace("'", "''") : "";
                    
                    String pfms3Director = data.get(i).pfms3_Director != null ? data.get(i).pfms3_Director .replace("'", "''") : "";
                    
                    String pfmsNews = data.get(i).pfms_News != null ? data.get(i).pfms_News .replace("'", "''") : "";

                    // 挿入SQLを生成（MemoFlg、WatchFlgは0で登録）
                    sql = new StringBuilder()
                            .append(String.format(
                                    "INSERT INTO tblPfmsDetail (NO, LeadingActress_Heading, LeadingActress, Pfms1_Comment, Pfms2_Comment, Pfms3_Comment, Performer, Pfms1_Role, Pfms1_Cast, Pfms2_Role, Pfms2_Cast, Pfms3_Role, Pfms3_Cast, Rookie_Role, Rookie_Cast, Poster, MemoFlg, WatchFlg, Pfms1_CooperationTitle, Pfms1_HeadTitle, Pfms1_MainTitle, Pfms1_SubTitle, Pfms1_Director, Pfms2_CooperationTitle, Pfms2_HeadTitle, Pfms2_MainTitle, Pfms2_SubTitle, Pfms2_Director, Pfms3_CooperationTitle, Pfms3_HeadTitle, Pfms3_MainTitle, Pfms3_SubTitle, Pfms3_Director, Pfms_News) VALUES (%d, '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', 0, 0, '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s')",
                                    no, leadingActressHeading, leadingActress,
                                    pfms1Comment, pfms2Comment, pfms3Comment,
                                    performer, pfms1Role, pfms1Cast, pfms2Role,
                                    pfms2Cast, pfms3Role, pfms3Cast,
                                    
                                    rookieRole,
                                    rookieCast,
                                    poster,
                                    pfms1CooperationTitle,
                                    pfms1HeadTitle,
                                    pfms1MainTitle,
                                    pfms1SubTitle,
                                    pfms1Director,
                                    
                                    pfms2CooperationTitle,
                                    pfms2HeadTitle,
                                    pfms2MainTitle,
                                    pfms2SubTitle,
                                    pfms2Director,
                                    
                                    pfms3CooperationTitle,
                                    pfms3HeadTitle,
                                    pfms3MainTitle,
                                    pfms3SubTitle,
                                    pfms3Director,
                                    
                                    pfmsNews));

                } else {

                    // 更新SQLを生成
                   
                    // 主演女優見出し
                 
                    String leadingActressHeading = data.get(i).leadingActress_Heading != null ? data.get(i).leadingActress_Heading
                            .replace("'", "''") : "";
                       
                    // 主演女優
                 
                    String leadingActress = data.get(i).leadingActress != null ? data.get(i).leadingActress
                            .replace("'", "''") : "";
                       
                    // 1コメント
                 
                    String pfms1Comment = data.get(i).pfms1_Comment != null ? data.get(i).pfms1_Comment
                            .replace("'", "''") : "";
                       
                    // 2コメント
                 
                    String pfms2Comment = data.get(i).pfms2_Comment != null ? data.get(i).pfms2_Comment
                            .replace("'", "''") : "";
                       
                    // 3コメント
                 
                    String pfms3Comment = data.get(i).pfms3_Comment != null ? data.get(i).pfms3_Comment
                            .replace("'", "''") : "";
                    
                    // 出演者
                 
                    String performer = data.get(i).performer != null ? data.get(i).performer
                            .replace("'", "''") : "";
                       
                    // 1の配役名
                 
                    String pfms1Role = data.get(i).pfms1_Role != null ? data.get(i).pfms1_Role
                            .replace("'", "''") : "";
                       
                    // 1の配役
                 
                    String pfms1Cast = data.get(i).pfms1_Cast != null ? data.get(i).pfms1_Cast
                            .replace("'", "''") : "";
                       
                    // 2の配役名
                 
                    String pfms2Role = data.get(i).pfms2_Role != null ? data.get(i).pfms2_Role
                            .replace("'", "''") : "";
                       
                    // 2の配役
                 
                    String pfms2Cast = data.get(i).pfms2_Cast != null ? data.get(i).pfms2_Cast
                            .replace("'", "''") : "";
                       
                    // 3の配役名
                 
                    String pfms3Role = data.get(i).pfms3_Role != null ? data.get(i).pfms3_Role
                            .replace("'", "''") : "";
                       
                    // 3の配役
                 
                    String pfms3Cast = data.get(i).pfms3_Cast != null ? data.get(i).pfms3_Cast
                            .replace("'", "''") : "";
                       
                    // 新人の配役名
                 
                    String rookieRole = data.get(i).rookie_Role != null ? data.get(i).rookie_Role
                            .replace("'", "''") : "";
                       
                    // 新人の配役
                 
                    String rookieCast = data.get(i).rookie_Cast != null ? data.get(i).rookie_Cast
                            .replace("'", "''") : "";
                       
                    // ポスター
                 
                    String poster = data.get(i).poster != null ? data.get(i).poster
                            .replace("'", "''") : "";
                    
                    // The UPDATE rewrites every content column but leaves MemoFlg and WatchFlg
                    // untouched, so flags set by updateUserData survive a content refresh; only a
                    // new row starts with both at 0.
                    String pfms1CooperationTitle = data.get(i).pfms1_CooperationTitle != null ? data.get(i).pfms1_CooperationTitle.replace("'", "''") : "";
                    
                    String pfms1HeadTitle = data.get(i).pfms1_HeadTitle != null ? data.get(i).pfms1_HeadTitle .replace("'", "''") : "";
                    
                    String pfms1MainTitle = data.get(i).pfms1_MainTitle != null ? data.get(i).pfms1_MainTitle .replace("'", "''") : "";
                    
                    String pfms1SubTitle = data.get(i).pfms1_SubTitle != null ? data.get(i).pfms1_SubTitle .replace("'", "''") : "";
                    
                    String pfms1Director = data.get(i).pfms1_Director != null ? data.get(i).pfms1_Director .replace("'", "''") : "";
                    
                    String pfms2CooperationTitle = data.get(i).pfms2_CooperationTitle != null ? data.get(i).pfms2_CooperationTitle.replace("'", "''") : "";
                    
                    String pfms2HeadTitle = data.get(i).pfms2_HeadTitle != null ? data.get(i).pfms2_HeadTitle .replace("'", "''") : "";
                    
                    String pfms2MainTitle = data.get(i).pfms2_MainTitle != null ? data.get(i).pfms2_MainTitle .replace("'", "''") : "";
                    
                    String pfms2SubTitle = data.get(i).pfms2_SubTitle != null ? data.get(i).pfms2_SubTitle .replace("'", "''") : "";
                    
                    String pfms2Director = data.get(i).pfms2_Director != null ? data.get(i).pfms2_Director .replace("'", "''") : "";
                    
                    String pfms3CooperationTitle = data.get(i).pfms3_CooperationTitle != null ? data.get(i).pfms3_CooperationTitle.replace("'", "''") : "";
                    
                    String pfms3HeadTitle = data.get(i).pfms3_HeadTitle != null ? data.get(i).pfms3_HeadTitle .replace("'", "''") : "";
                    
                    String pfms3MainTitle = data.get(i).pfms3_MainTitle != null ? data.get(i).pfms3_MainTitle .replace("'", "''") : "";
                    
                    String pfms3SubTitle = data.get(i).pfms3_SubTitle != null ? data.get(i).pfms3_SubTitle .replace("'", "''") : "";
                    
                    String pfms3Director = data.get(i).pfms3_Director != null ? data.get(i).pfms3_Director .replace("'", "''") : "";
                    
                    String pfmsNews = data.get(i).pfms_News != null ? data.get(i).pfms_News .replace("'", "''") : "";

                       // No is the last argument, matching the WHERE placeholder at the end of the
                       // template.
                       sql = new StringBuilder()
                               .append(String
                                       .format("UPDATE tblPfmsDetail SET LeadingActress_Heading = '%s', LeadingActress = '%s', Pfms1_Comment = '%s', Pfms2_Comment = '%s', Pfms3_Comment = '%s', Performer = '%s', Pfms1_Role = '%s', Pfms1_Cast = '%s', Pfms2_Role = '%s', Pfms2_Cast = '%s', Pfms3_Role = '%s', Pfms3_Cast = '%s', Rookie_Role = '%s', Rookie_Cast = '%s', Poster = '%s', Pfms1_CooperationTitle = '%s', Pfms1_HeadTitle = '%s', Pfms1_MainTitle = '%s', Pfms1_SubTitle = '%s', Pfms1_Director = '%s', Pfms2_CooperationTitle = '%s', Pfms2_HeadTitle = '%s', Pfms2_MainTitle = '%s', Pfms2_SubTitle = '%s', Pfms2_Director = '%s', Pfms3_CooperationTitle = '%s', Pfms3_HeadTitle = '%s', Pfms3_MainTitle = '%s', Pfms3_SubTitle = '%s', Pfms3_Director = '%s', Pfms_News = '%s' WHERE No = %d",
                                               leadingActressHeading,
                                               leadingActress,
                                               pfms1Comment,
                                               pfms2Comment,
                                               pfms3Comment,
                                               performer,
                                               pfms1Role,
                                               pfms1Cast,
                                               pfms2Role,
                                               pfms2Cast,
                                               pfms3Role,
                                               pfms3Cast,
                                               rookieRole,
                                               rookieCast,
                                               poster,
                                               pfms1CooperationTitle,
                                               pfms1HeadTitle,
                                               pfms1MainTitle,
                                               pfms1SubTitle,
                                               pfms1Director,
                                               pfms2CooperationTitle,
                                               pfms2HeadTitle,
                                               pfms2MainTitle,
                                               pfms2SubTitle,
                                               pfms2Director,
                                               pfms3CooperationTitle,
                                               pfms3HeadTitle,
                                               pfms3MainTitle,
                                               pfms3SubTitle,
                                               pfms3Director,
                                               pfmsNews,

                                               data.get(i).no));

                   }

                   // Each statement is logged in full before it runs.
                   DebugLog.i(sql.toString());

                   // DBにSQLを実行する（DB挿入、更新）

                   sqlDB.execSQL(sql.toString());

               }

               // トランザクションを正常終了

               sqlDB.setTransactionSuccessful();

               // トランザクションを終了する

               sqlDB.endTransaction();

           } catch (SQLException e) {

               // An SQLException from any statement ends the loop; the statements after it are not
               // run and setTransactionSuccessful is not reached.
               DebugLog.e(e.getMessage());

           } finally {

               if (sqlDB != null) {

                   // DB接続を閉じる

                    sqlDB.close();

                   sqlDB = null;

               }

           }

    }

	/**
	 * PFMS詳細IDよりPFMS詳細を取得する.
	 * 
	 * @return PfmsDetailData
	 */
	public PfmsDetailData selectPfmsDetailDataAtDetailID(int _id) {
		// Joins each list row for the detail ID to its detail; when several runs share the ID, the
		// last row read wins, and null comes back when none match or the query fails.
		PfmsDetailData resData = null;

		SQLiteDatabase db = null;
		String selSql = String
				.format("SELECT t2.No, t2.Poster, t1.Hall, t1.StartDate, t1.EndDate, t1.ticketSale, t1.ticketFee, "
						+ "t2.Pfms1_CooperationTitle, t2.Pfms1_HeadTitle, t2.Pfms1_MainTitle, t2.Pfms1_SubTitle, t2.Pfms1_Director, t2.Pfms1_Comment, "
						+ "t2.Pfms2_CooperationTitle, t2.Pfms2_HeadTitle, t2.Pfms2_MainTitle, t2.Pfms2_SubTitle, t2.Pfms2_Director, t2.Pfms2_Comment, "
						+ "t2.Pfms3_CooperationTitle, t2.Pfms3_HeadTitle, t2.Pfms3_MainTitle, t2.Pfms3_SubTitle, t2.Pfms3_Director, t2.Pfms3_Comment, "
						+ "t1.TeamID, t2.Pfms_News "
						+ "FROM tblPfmsList t1 LEFT JOIN tblPfmsDetail t2 ON t1.PfmsDetailID = t2.No "
						+ "WHERE t1.PfmsDetailID = %d;", _id);
		try {
			db = getEssenceDBHelper().getReadableDatabase();
			Cursor cs = db.rawQuery(new StringBuilder(selSql).toString(), null);
			while (cs.moveToNext()) {
				// Each row is rebuilt in full, so only the final row's values remain.
				resData = createPfmsDetailData(cs);
			}
			cs.close();
		} catch (SQLException e) {
			DebugLog.e(e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return resData;
	}

	/********* News *********/
	/**
	 * お知らせデータを削除する.
	 * 
	 */
	public void deleteNewsData() {
		SQLiteDatabase db = null;

		String delSql = String.format("DELETE FROM tblNews;");
		StringBuilder sb = new StringBuilder(delSql);
		String resetSeq = String
				.format("UPDATE sqlite_sequence SET seq=0 where NAME='tblNews';");
		StringBuilder sb02 = new StringBuilder(resetSeq);

		try {
			db = getEssenceDBHelper().getWritableDatabase();
			// Deleting rows does not reset an AUTOINCREMENT counter; setting seq to 0 in
			// sqlite_sequence makes the next insert get No 1 again.
			db.execSQL(sb.toString());
			// The reset runs only if the DELETE succeeded, since a failure jumps to the catch.
			db.execSQL(sb02.toString());

		} catch (SQLException e) {
			DebugLog.e(e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * お知らせデータを登録.
	 * 
	 * @param _list
	 */
	public void insertNewsData(List<NewsData> _list) {
		SQLiteDatabase db = null;

		try {
			// If the connection cannot be opened the method returns at once, before any
			// transaction starts.
			db = getEssenceDBHelper().getWritableDatabase();
		}catch(SQLException e){
			DebugLog.e(e.getMessage());
			return;
		}
		// All inserts share one transaction, and each row has its own try, so a failing row is
		// logged and skipped while the others still commit.
		db.beginTransaction();

		for(NewsData nData : _list) {
			try {
				Integer _typ = nData.newsTypeID;
				// String.valueOf turns a null date into the text null rather than the empty
				// string; title, body and URL use empty text instead.
				String _tget = String.valueOf(nData.targetDate).replace("'", "''");
				String _updt = String.valueOf(nData.updateDate).replace("'", "''");
				String _pubt = String.valueOf(nData.publicDate).replace("'", "''");
				String _ttl = (nData.topicTitle != null) ? nData.topicTitle.replace("'", "''") : "";
				String _info = (nData.topicBody != null) ? nData.topicBody.replace("'", "''") : "";
				// isNew is stored in NewMarkFlg as 1 or 0.
				Integer _newflg = nData.isNew ? 1 : 0;
				String _url = (nData.url != null) ? nData.url.replace("'", "''") : "";
				// 追加するSQLを生成
				String addSQL = String.format("INSERT INTO tblNews (topicTypeID, targetDate, updateDate, publicDate, newsTitle, newsInfo, NewMarkFlg, TopicURL) VALUES (%d, '%s', '%s', '%s', '%s', '%s', %d, '%s');",
						_typ, _tget, _updt, _pubt, _ttl, _info, _newflg, _url);
				StringBuilder sb = new StringBuilder(addSQL);
				
				// アップデート実行
				db.execSQL(sb.toString());
			} catch (SQLException e) {
				DebugLog.e(e.getMessage());
			}
		}
		
		// The transaction is always marked successful, since per-row failures were already caught.
		db.setTransactionSuccessful();
		db.endTransaction();
		if(db!=null) {
			db.close();
		}
	}

	/**
	 * Orders news newest first by publicDate.
	 */
	private class PubDateComparator implements Comparator {
		@Override
		public int compare(Object obj0, Object obj1) {
			String data0 = ((NewsData)obj0).publicDate;
			String data1 = ((NewsData)obj1).publicDate;
			// The arguments are swapped so larger strings come first. The comparison is on raw
			// strings, so it orders by date only when they share a fixed layout such as
			// yyyy-MM-dd; a null publicDate throws NullPointerException.
			return data1.compareTo(data0);
		}
	}
	
	/**
	 * お知らせカテゴリを全て消去.
	 */
	public void deleteNewsCateData() {
		SQLiteDatabase db = null;

		// Same reset pattern as deleteNewsData: rows go first, then sqlite_sequence restarts
		// tblNewsType's counter.
		String delSql = String.format("DELETE FROM tblNewsType;");
		StringBuilder sb = new StringBuilder(delSql);
		String resetSeq = String
				.format("UPDATE sqlite_sequence SET seq=0 where NAME='tblNewsType';");
		StringBuilder sb02 = new StringBuilder(resetSeq);

		try {
			db = getEssenceDBHelper().getWritableDatabase();
			db.execSQL(sb.toString());
			db.execSQL(sb02.toString());
		} catch (SQLException e) {
			DebugLog.e(e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}

	/**
	 * お知らせカテゴリの登録.
	 * 
	 * @param _list
	 */
	public void insertNewsCateData(List<NewsCateData> _list) {
		SQLiteDatabase db = null;

		try {
			db = getEssenceDBHelper().getWritableDatabase();
			db.beginTransaction();
		}catch(SQLException e){
			DebugLog.e(e.getMessage());
		}

		// Each category row has its own try, so one bad row does not stop the rest; TypeNo comes
		// from no, and a null categoryName is stored as the text null.
		for(NewsCateData nData : _list) {
			try {
				// 追加するSQLを生成
				String addSQL = String.format(
						"INSERT INTO tblNewsType (TypeNo, title) VALUES (%d, '%s');",
						nData.no, String.valueOf(nData.categoryName).replace("'", "''"));
				StringBuilder sb = new StringBuilder(addSQL);
				// アップデート実行
				db.execSQL(sb.toString());
			} catch (SQLException e) {
				DebugLog.e(e.getMessage());
			}
		}

		db.setTransactionSuccessful();
		db.endTransaction();
		if(db!=null) {
			db.close();
		}
	}

	/**
	 * お知らせカテゴリごとのお知らせデータを取得(終了日があるデータは、終了日を過ぎているものを除く).
	 * 
	 * @return NewsBigDataのリスト
	 */
	public List<NewsBigData> selectNewsCateData() {
		// Groups news ending today or later into one NewsBigData per category, leaving out
		// campaign categories.
		List<NewsBigData> resList = new ArrayList<NewsBigData>();
		resList.clear();

		SQLiteDatabase db = null;
		String selSql = String
				.format("SELECT t2.Title, t1.TopicTypeID, t1.TargetDate, t1.UpdateDate, t1.NewsTitle, t1.NewsInfo, t1.PublicDate, t1.NewMarkFlg, t1.TopicURL, t1.No FROM tblNews t1 "
						+ "LEFT JOIN tblNewsType t2 ON t2.TypeNo = t1.TopicTypeID "
						+ "WHERE date(t1.TargetDate) >= date('now') ORDER BY t1.TopicTypeID ASC, date(t1.UpdateDate) DESC;");
		try {
			db = getEssenceDBHelper().getReadableDatabase();
			Cursor cs = db.rawQuery(new StringBuilder(selSql).toString(), null);
			
			// bfTyp starts at a sentinel that no real category title equals, so the first kept row
			// always opens a new group.
			String bfTyp = "xxxDOLxxxStartxxx";
			// カテゴリ名がNULLの行は直前のカテゴリ名を引き継ぐ
			String _tyt = "";
			List<NewsData> getList = null;
			while (cs.moveToNext()) {
				// When the category title is NULL, _tyt keeps the previous row's title, starting
				// from the empty string.
				if(!cs.isNull(0)) {
					_tyt = cs.getString(0);
				}

				// Rows whose category title contains the campaign word are skipped here;
				// selectCampaignCateData returns them instead.
				if(_tyt.matches(".*キャンペーン.*")) {
					continue;
				}
				
				NewsData rData = createNewsData(cs);
				
				// Groups form from runs of consecutive rows with the same title; the query orders
				// by TopicTypeID, so two type IDs sharing one title become two groups. Example:
				// titles A, A, B give group A with 2 items and group B with 1.
				if(!bfTyp.equals(_tyt)) {
					// 変更したのでいれる
					if(getList!=null) {
						// A group is emitted only when the next title starts; the last one is
						// emitted after the loop.
						NewsBigData infData = new DatabaseObject().new NewsBigData();
						infData.categoryName = bfTyp;
						infData.topicList = getList;
						resList.add(infData);
					}
					
					// 次のチェック
					bfTyp = _tyt;
					getList = new ArrayList<NewsData>();
				}
				// getList is never null here, since the first row always passes the title-change
				// branch.
				getList.add(rData);
			}
			// An empty result, with no kept rows, adds no group.
			if(getList!=null && getList.size()>0) {
				NewsBigData infData = new DatabaseObject().new NewsBigData();
				infData.categoryName = bfTyp;
				infData.topicList = getList;
				resList.add(infData);
			}
			cs.close();
		} catch (SQLException e) {
			DebugLog.e(e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}

		// 各リスト内をpublicDateで逆順ソートする
		for(int i=0; i<resList.size(); i++) {
			// Sorting runs after the connection is closed and reorders each group by publicDate,
			// newest first, replacing the UpdateDate order from the query.
			NewsBigData tmp = resList.get(i);
			Collections.sort(tmp.topicList, new PubDateComparator());
		}
		
		return resList;
	}

	/**
	 * キャンペーンカテゴリのデータを取得.
	 * 
	 * @param _stand スタンダードを含める
	 * @param _light ライトを含める
	 * @return NewsBigDataのリスト
	 */
	public List<NewsBigData> selectCampaignCateData(boolean _stand, boolean _light) {
		// Returns campaign news as a single group, with no date filter, unlike selectNewsCateData.
		List<NewsBigData> resList = new ArrayList<NewsBigData>();
		resList.clear();

		SQLiteDatabase db = null;
		String selSql = String
				.format("SELECT t2.Title, t1.TopicTypeID, t1.TargetDate, t1.UpdateDate, t1.NewsTitle, t1.NewsInfo, t1.PublicDate, t1.NewMarkFlg, t1.TopicURL, t1.No FROM tblNews t1 "
						+ "LEFT JOIN tblNewsType t2 ON t2.TypeNo = t1.TopicTypeID "
						 + "ORDER BY t1.TopicTypeID ASC, date(t1.UpdateDate) DESC;");
		try {
			db = getEssenceDBHelper().getReadableDatabase();
			Cursor cs = db.rawQuery(new StringBuilder(selSql).toString(), null);
			
			List<NewsData> getList = new ArrayList<NewsData>();
			// カテゴリ名がNULLの行は直前のカテゴリ名を引き継ぐ
			String _tyt = "";
			while (cs.moveToNext()) {
				// As in selectNewsCateData, a NULL category title keeps the previous row's title.
				if(!cs.isNull(0)) {
					_tyt = cs.getString(0);
				}

				// String.matches must match the whole title, so only three exact titles qualify:
				// the plain campaign title always, the lite one when _light is set and the
				// standard one when _stand is set.
				if(_tyt.matches("キャンペーン") || (_tyt.matches("キャンペーンライト") && _light) || (_tyt.matches("キャンペーンスタンダード") && _stand)) {
					NewsData rData = createNewsData(cs);
					getList.add(rData);
				}
			}
			// All matches go into one group named with the same sentinel selectNewsCateData starts
			// from; with no matches the list is empty.
			if(getList!=null && getList.size()>0) {
				NewsBigData infData = new DatabaseObject().new NewsBigData();
				infData.categoryName = "xxxDOLxxxStartxxx";
				infData.topicList = getList;
				resList.add(infData);
			}
			cs.close();
		} catch (SQLException e) {
			DebugLog.e(e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}

		// 各リスト内をpublicDateで逆順ソートする
		for(int i=0; i<resList.size(); i++) {
			NewsBigData tmp = resList.get(i);
			Collections.sort(tmp.topicList, new PubDateComparator());
		}
		
		return resList;
	}


	/********* 申込 *********/

	/**
	 * 申込種別一覧データを取得.
	 * 
	 * @return
	 */
	public List<PfmsTroupeDataObj> selectFrTicketInfos() {
		// Builds seven fixed entries in troupe order 1 to 7, each with an icon name pfms_icoN, a
		// display name and a URL; nothing is read from the database.
		List<PfmsTroupeDataObj> retList = new ArrayList<PfmsTroupeDataObj>();
		retList.clear();

		DatabaseObject dbObj = new DatabaseObject();
		PfmsTroupeDataObj rData;
		rData = dbObj.new PfmsTroupeDataObj();
		rData.icon = "pfms_ico1";
		rData.name = "花組";
		rData.url = "http://tickets.example/tomonokai/1flower.html";
		retList.add(rData);

		rData = dbObj.new PfmsTroupeDataObj();
		rData.icon = "pfms_ico2";
		rData.name = "月組";
		rData.url = "http://tickets.example/tomonokai/2moon.html";
		retList.add(rData);

		rData = dbObj.new PfmsTroupeDataObj();
		rData.icon = "pfms_ico3";
		rData.name = "雪組";
		rData.url = "http://tickets.example/tomonokai/3snow.html";
		retList.add(rData);

		rData = dbObj.new PfmsTroupeDataObj();
		rData.icon = "pfms_ico4";
		rData.name = "星組";
		rData.url = "http://tickets.example/tomonokai/4star.html";
		retList.add(rData);

		rData = dbObj.new PfmsTroupeDataObj();
		rData.icon = "pfms_ico5";
		rData.name = "宙組";
		rData.url = "http://tickets.example/tomonokai/5cosmos.html";
		retList.add(rData);

		rData = dbObj.new PfmsTroupeDataObj();
		rData.icon = "pfms_ico6";
		rData.name = "専科";
		rData.url = "http://tickets.example/tomonokai/6special.html";
		retList.add(rData);

		rData = dbObj.new PfmsTroupeDataObj();
		rData.icon = "pfms_ico7";
		rData.name = "その他";
		rData.url = "http://tickets.example/tomonokai/7other.html";
		retList.add(rData);

		return retList;
	}

	/**
	 * インナーチケット情報を一定期間取得する.
	 * 
	 * @param _date
	 *            日付データ
	 */
	public HashMap<String, List<FrTicketScheduleObjData>> getDateFrTicketInfos(
			Calendar _date, int _days) {

		// Maps each of _days consecutive days, as yyyy-MM-dd, to the runs whose lottery
		// application window covers that day.
		HashMap<String, List<FrTicketScheduleObjData>> retData = new HashMap<String, List<FrTicketScheduleObjData>>();
		// The start day is cloned so the caller's Calendar is not moved; Calendar.add rolls months
		// and years over, so three days from the 30th of a 30-day month give the 30th, the 1st and
		// the 2nd.
		Calendar newDate = (Calendar)_date.clone();

		SQLiteDatabase db = null;
		try {
			db = getEssenceDBHelper().getReadableDatabase();
			// _days of 0 or less gives an empty map. Each day's list is stored even when empty,
			// and Calendar.MONTH is zero-based, hence the +1 in both the query and the key.
			for (int i = 0; i < _days; i++) {
				String selSql = String
						.format("SELECT t2.TeamID, (t3.Pfms1_MainTitle||(CASE WHEN t3.Pfms2_MainTitle IS NOT NULL THEN t3.Pfms2_MainTitle ELSE '' END)||(CASE WHEN t3.Pfms3_MainTitle IS NOT NULL THEN t3.Pfms3_MainTitle ELSE '' END)) AS Title, "
								+ "t2.Hall, t2.PfmsDetailID, t2.startDate, t2.endDate, t2.FrTicketSale, t2.FrTicketSaleEnd, t2.FrTicketURL "
								+ "FROM tblPfmsList t2 LEFT JOIN tblPfmsDetail t3 ON t2.PfmsDetailID = t3.No "
								+ "WHERE date(t2.FrTicketSale) <= date('%s') AND date(t2.FrTicketSaleEnd) >= date('%s')",
								String.format("%04d-%02d-%02d",
										newDate.get(Calendar.YEAR),
										newDate.get(Calendar.MONTH) + 1,
										newDate.get(Calendar.DAY_OF_MONTH)),
										String.format("%04d-%02d-%02d",
												newDate.get(Calendar.YEAR),
												newDate.get(Calendar.MONTH) + 1,
												newDate.get(Calendar.DAY_OF_MONTH)));

				Cursor cs = db.rawQuery(selSql, null);
				List<FrTicketScheduleObjData> getData = new ArrayList<FrTicketScheduleObjData>();
				while (cs.moveToNext()) {
					getData.add(createFrTicketScheduleObjData(cs));
				}
				// The key uses the same yyyy-MM-dd text as the query, so callers look days up in
				// that layout.
				retData.put(String.format("%04d-%02d-%02d",
						newDate.get(Calendar.YEAR),
						newDate.get(Calendar.MONTH) + 1,
						newDate.get(Calendar.DAY_OF_MONTH)),
						getData);
				cs.close();
				newDate.add(Calendar.DATE, 1);
			}
		} catch (SQLException e) {
			DebugLog.e(e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}

		// Clearing touches only the clone.
		newDate.clear();

		return retData;
	}

//--------------------------------------------------------------
// SQLite DB用管理クラス
//--------------------------------------------------------------

	// ------------------------------------------------------
	// 日程結果用
	// ------------------------------------------------------

	// 日付のリストで結果払い出しの公演情報の設定
	public HashMap<String, List<DatabaseObject.FrResultScheduleObjData>>getDateFrResultInfo(Calendar baseDate, int days) {
		HashMap<String, List<DatabaseObject.FrResultScheduleObjData>> results = new HashMap<String, List<DatabaseObject.FrResultScheduleObjData>>();// 戻り値

		// 日付をインクリメント
		Calendar sDate = (Calendar)baseDate.clone();

		// Same day-by-day walk as getDateFrTicketInfos but over the FrResult window; an
		// SQLException keeps the days already stored and drops the rest.
		SQLiteDatabase database = null;
		try {
			database = getEssenceDBHelper().getReadableDatabase();
			// 複数日付分の情報を持たすためのループ
			for (int i = 0; i < days; i++) {
				// 日付に対する情報を取得
				Cursor cursor =  database.rawQuery(String.format("SELECT t2.TeamID, (t3.Pfms1_MainTitle||(CASE WHEN t3.Pfms2_MainTitle IS NOT NULL THEN t3.Pfms2_MainTitle ELSE '' END)||(CASE WHEN t3.Pfms3_MainTitle IS NOT NULL THEN t3.Pfms3_MainTitle ELSE '' END)) AS Title, t2.Hall, t2.PfmsDetailID, t2.startDate, t2.endDate, t2.FrResult, t2.FrResultEnd, t2.FrTicketURL FROM tblPfmsList t2 LEFT JOIN tblPfmsDetail t3 ON t2.PfmsDetailID = t3.No WHERE date(t2.FrResult) <= date('%s') AND date(t2.FrResultEnd) >= date('%s')",
						String.format("%04d-%02d-%02d", sDate.get(Calendar.YEAR), (sDate.get(Calendar.MONTH) + 1), sDate.get(Calendar.DATE)),
						String.format("%04d-%02d-%02d", sDate.get(Calendar.YEAR), (sDate.get(Calendar.MONTH) + 1), sDate.get(Calendar.DATE))
						), null);

				// データを取得
				List<DatabaseObject.FrResultScheduleObjData> scheduleDatas = new ArrayList<DatabaseObject.FrResultScheduleObjData>();
				// Each row goes through createFrResultScheduleObjData, which reads the same nine
				// columns in this order.
				while (cursor.moveToNext()) {
					// データの設定
					DatabaseObject.FrResultScheduleObjData data = createFrResultScheduleObjData(cursor);

					//テーブルに設定
					scheduleDatas.add(data);
				}

				//mapに設定
				results.put(String.format("%04d-%02d-%02d", sDate.get(Calendar.YEAR), (sDate.get(Calendar.MONTH) + 1), sDate.get(Calendar.DATE)), scheduleDatas);

				// カーソルを閉じ
				cursor.close();
				// 次の日付に移行
				sDate.add(Calendar.DATE, 1);
			}
		} catch (SQLException e) {
            DebugLog.e( e.getMessage());
		}  finally {
			if (database != null) {
				database.close();
			}
		}
		// Clearing touches only the clone.
		sDate.clear();
		return results;
	}

	// ------------------------------------------------------
	// カレンダー掲載誌
	// ------------------------------------------------------
	public void replaceAllPeriodicalData(List<DatabaseObject.PeriodicalData> periodicalDatas) {
		// Delete and re-insert use separate connections, not one transaction, so a reader in
		// between sees an empty table; liteType 0 is tblPeriodical and 1 is tblPeriodicalLite.
		deleteAllPeriodicalData(0);
		insertPeriodicalData(periodicalDatas , 0);
	}
	/**
	 * Same replacement against tblPeriodicalLite.
	 */
	public void replaceAllPeriodicalLiteData(List<DatabaseObject.PeriodicalData> periodicalLiteDatas) {
		deleteAllPeriodicalData(1);
		insertPeriodicalData(periodicalLiteDatas , 1);
	}

	// 全削除
	private void deleteAllPeriodicalData(int liteType) {
		SQLiteDatabase writableDatabase = null;
		try {
		    writableDatabase = getEssenceDBHelper().getWritableDatabase();

		    // Any liteType other than 0 targets the Lite table.
		    writableDatabase.execSQL(liteType == 0 ? "DELETE FROM tblPeriodical;" : "DELETE FROM tblPeriodicalLite;");
		    // Resets the table's sequence so new rows get NO from 1 again.
		    writableDatabase.execSQL(liteType == 0 ? "UPDATE sqlite_sequence SET seq=0 where NAME='tblPeriodical';" : "UPDATE sqlite_sequence SET seq=0 where NAME='tblPeriodicalLite';");// シーケンス初期化

		} catch (SQLException e) {
            DebugLog.e(e.getMessage());
		}finally {
			if (writableDatabase != null) {
				writableDatabase.close();
			}
		}
	}

	// データの登録
	private void insertPeriodicalData(List<DatabaseObject.PeriodicalData> periodicalDatas , int liteType) {
		SQLiteDatabase writableDatabase = null;
		try {
		    writableDatabase = getEssenceDBHelper().getWritableDatabase();
		} catch (SQLException e) {
            DebugLog.e(e.getMessage());
		}

		// daoデータを追加
		for (DatabaseObject.PeriodicalData data : periodicalDatas) {
			// Each row has its own try, so a failing insert is logged and the rest continue; null
			// texts are stored as the text null by String.valueOf, and NO is left to the table's
			// primary key.
			try {
				StringBuilder sql = new StringBuilder(String.format(
						liteType == 0 ?
							  "INSERT INTO tblPeriodical (YearMonth, Title, ZipURL, PageBaseURL, PageNames, PageCount, UpdateDate, HiddenFlag) VALUES (%d, '%s', '%s', '%s', '%s', %d, '%s', %d);"
							:
							  "INSERT INTO tblPeriodicalLite (YearMonth, Title, ZipURL, PageBaseURL, PageNames, PageCount, UpdateDate, HiddenFlag) VALUES (%d, '%s', '%s', '%s', '%s', %d, '%s', %d);"
						,
						data.yearMonth,
						String.valueOf(data.title).replace("'", "''"),
						String.valueOf(data.zipURL).replace("'", "''"),
						String.valueOf(data.pageBaseURL).replace("'", "''"),
						String.valueOf(data.pageNames).replace("'", "''"),
						data.pageCount,
						String.valueOf(data.updateDate).replace("'", "''"),
						data.hiddenFlag));
				writableDatabase.execSQL(sql.toString());
			} catch (SQLException e) {
	            DebugLog.e(e.getMessage());
			}
		}
		// Closed after the loop rather than in a finally block; there is no transaction here, so
		// each insert is committed on its own.
		if (writableDatabase != null) {
			writableDatabase.close();
		}
	}

	/**
	 * Returns the first row for that YearMonth or null; a yearMonth of 0 or less means no filter,
	 * so the newest row of the whole table comes back.
	 */
	public DatabaseObject.PeriodicalData selectPeriodicalByYm(int yearMonth, int liteType) {
		List<DatabaseObject.PeriodicalData> periodicals = selectPeriodical(yearMonth, liteType);

		if (periodicals.size() > 0) {
			return periodicals.get(0);
		}
		return null;
	}

	/**
	 * yearMonth 0 means every row, newest YearMonth first.
	 */
	public List<DatabaseObject.PeriodicalData> selectPeriodical(int liteType) {
		return selectPeriodical(0, liteType);
	}
	// 取得
	private List<DatabaseObject.PeriodicalData> selectPeriodical(int yearMonth, int liteType) {
		SQLiteDatabase database = null;
		List<DatabaseObject.PeriodicalData> periodicalDatas = new ArrayList<DatabaseObject.PeriodicalData>();// 戻り値
		try {
			database = getEssenceDBHelper().getReadableDatabase();
			// The user database is attached even though only content tables are read; if the
			// ATTACH fails no query runs and the list is empty.
			if (attachUserInfoDataBase(database)) {
				// 掲載誌情報を取得
				Cursor cursor =  database.rawQuery(String.format(
						liteType == 0 ?
							"SELECT NO, YearMonth, Title, ZipURL, PageBaseURL, PageNames, PageCount, UpdateDate, HiddenFlag FROM tblPeriodical %s ORDER BY YearMonth DESC;"
							:
							"SELECT NO, YearMonth, Title, ZipURL, PageBaseURL, PageNames, PageCount, UpdateDate, HiddenFlag FROM tblPeriodicalLite %s ORDER BY YearMonth DESC;"
							,
						yearMonth > 0 ? " WHERE YearMonth = " + yearMonth : ""), null);

				// データを取得
				while (cursor.moveToNext()) {
					//テーブルに設定
					periodicalDatas.add(createPeriodical(cursor));
				}
				// カーソルを閉じる
				cursor.close();
			}
		} catch (SQLException e) {
            DebugLog.e(e.getMessage());
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return periodicalDatas;
	}

	// ------------------------------------------------------
	// 各カード情報
	// ------------------------------------------------------
	public void deleteCardData() {
		SQLiteDatabase writableDatabase = null;
		try {
		    writableDatabase = getEssenceDBHelper().getWritableDatabase();
		    StringBuilder sql = new StringBuilder(String.format("DELETE FROM tblCard;"));
		    writableDatabase.execSQL(sql.toString());
		} catch (SQLException e) {
            DebugLog.e(e.getMessage());
		}finally {
			if (writableDatabase != null) {
				writableDatabase.close();
			}
		}
	}

	/**
	 * All inserts share one transaction, each row with its own try, so a failing row is skipped
	 * and the rest commit.
	 */
	public void insertCardData(List<DatabaseObject.CardData> cardDatas) {
		SQLiteDatabase writableDatabase = null;
		try {
		    writableDatabase = getEssenceDBHelper().getWritableDatabase();
		} catch (SQLException e) {
            DebugLog.e(e.getMessage());
		}

		// daoデータを追加
		writableDatabase.beginTransaction();
		for (DatabaseObject.CardData data : cardDatas) {
			try {
				// No comes from cardID; null texts become empty strings with single quotes
				// doubled.
				StringBuilder sql = new StringBuilder(String.format(
						"INSERT INTO tblCard (No, TeamID, Title, Caption, FileName, Type, DispNo, DispStartDate, DispEndDate, ReDispFlg) VALUES (%d, %d, '%s', '%s', '%s', %d, %d, '%s', '%s', %d);",
						data.cardID,
						data.teamID,
						data.title != null ? data.title.replace("'", "''") : "",
						data.caption != null ? data.caption.replace("'", "''") : "",
						data.fileName != null ? data.fileName.replace("'", "''") : "",
						data.type,
						data.dispNo,
						data.dispStartDate != null ? data.dispStartDate.replace("'", "''") : "",
						data.dispEndDate != null ? data.dispEndDate.replace("'", "''"): "",
						data.reDispFlg));
				DebugLog.i(sql.toString());
				writableDatabase.execSQL(sql.toString());
			} catch (SQLException e) {
                DebugLog.e(e.getMessage());
			}
		}
		// The transaction is marked successful after the loop, since per-row failures were already
		// caught.
		writableDatabase.setTransactionSuccessful();
		writableDatabase.endTransaction();
		if (writableDatabase != null) {
			writableDatabase.close();
		}
	}

	// 各組ごとのカード数を取得してint配列へ挿入
	public int[] getCardMaxNum() {
		SQLiteDatabase database = null;
		// The result is indexed like DataManager's team list, not by team number: dataCount[i] is
		// the card count for teamDatas.get(i).no.
		List<DatabaseObject.TeamData> teamDatas = DataManager.sharedInstance().getTeamDatas();// マスターデータからチーム情報を取得
		int dataCount[] = new int[teamDatas.size()];
		try {
			database = getEssenceDBHelper().getReadableDatabase();
		} catch (SQLException e) {
            DebugLog.e(e.getMessage());
			return dataCount;
		}

		// A failing query leaves 0 at that index and the loop goes on with the next team.
		for (int i = 0; i < teamDatas.size(); i++) {
			String sql = String.format("SELECT count(*) FROM tblCard WHERE TeamID = %d;", teamDatas.get(i).no);
			try {
				// 組のカード数を取得
				Cursor cursor =  database.rawQuery(sql, null);

				while (cursor.moveToNext()) {
					if (!cursor.isNull(0)) {
						dataCount[i] = cursor.getInt(0);
					}
				}
				// カーソルを閉じる
				cursor.close();
			} catch (SQLException e) {
                DebugLog.e(e.getMessage());
			}
		}
		if (database != null) {
			database.close();
		}
		return dataCount;
	}

	// 各組ごとのDispNoが1のカード（表紙）のNoを取得してint配列へ挿入
	public int[] getCardCoverFirstIDs(boolean isCard) {
		// Returns, per team in DataManager's list order, the No of the entry whose DispNo is 1.
		SQLiteDatabase database = null;
		List<DatabaseObject.TeamData> teamDatas = DataManager.sharedInstance().getTeamDatas();// マスターデータからチーム情報を取得
		int dataID[] = new int[teamDatas.size()];

		try {
			database = getEssenceDBHelper().getReadableDatabase();
		} catch (SQLException e) {
            DebugLog.e(e.getMessage());
			return dataID;
		}

		for (int i = 0; i < teamDatas.size(); i++) {
			DatabaseObject.TeamData teamData = teamDatas.get(i);
			// isCard picks tblCard or tblCover.
			String sql = isCard ? String.format("SELECT No FROM tblCard WHERE TeamID = %d AND DispNo = 1", teamData.no) : String.format("SELECT No FROM tblCover WHERE TeamID = %d AND DispNo = 1", teamData.no);

			try {
				// 先頭のNoを取得
				Cursor cursor =  database.rawQuery(sql, null);

				while (cursor.moveToNext()) {
					if (!cursor.isNull(0)) {
						// A No of 0 is not stored, so 0 stays when there is no DispNo 1 entry; if
						// several rows match, the last one wins.
						if (cursor.getInt(0) != 0) {
							dataID[i] = cursor.getInt(0);
						}
					}
				}
				// カーソルを閉じる
				cursor.close();
			} catch (SQLException e) {
                DebugLog.e(e.getMessage());
			}
		}
		if (database != null) {
			database.close();
		}
		return dataID;
	}

	// カードIDから組と番号を取得
	public int[] getCoverTeamAndDispNo(int id, boolean isCard) {
		SQLiteDatabase database = null;
		// The result is {TeamID, DispNo}; both stay 0 when the ID is unknown, the columns are NULL
		// or the query fails.
		int dataID[] = new int[2];

		try {
			database = getEssenceDBHelper().getReadableDatabase();
		} catch (SQLException e) {
            DebugLog.e(e.getMessage());
			return dataID;
		}

		// isCard picks tblCard or tblCover, the same choice as getCardCoverFirstIDs.
		String sql = isCard ? String.format("SELECT TeamID, DispNo FROM tblCard WHERE No = %d", id) : String.format("SELECT TeamID, DispNo FROM tblCover WHERE No = %d", id);

		try {
			// 組と番号を取得
			Cursor cursor =  database.rawQuery(sql, null);

			while (cursor.moveToNext()) {
				if (!cursor.isNull(0)) {
					dataID[0] = cursor.getInt(0);
				}
				if (!cursor.isNull(1)) {
					dataID[1] = cursor.getInt(1);
				}
			}
			// カーソルを閉じる
			cursor.close();
		} catch (SQLException e) {
            DebugLog.e(e.getMessage());
		}

		if (database != null) {
			database.close();
		}
		return dataID;
	}

	// カード全体の枚数を取得
	public int getAllCardMaxNum() {
		SQLiteDatabase database = null;

		try {
			database = getEssenceDBHelper().getReadableDatabase();
		} catch (SQLException e) {
            DebugLog.e(e.getMessage());
			return 0;
		}

		// Counts every card in tblCard regardless of team; 0 on failure.
		String sql = String.format("SELECT count(*) FROM tblCard");
		int dataID = 0;

		try {
			// カード数を取得
			Cursor cursor =  database.rawQuery(sql, null);

			while (cursor.moveToNext()) {
				if (!cursor.isNull(0)) {
					dataID = cursor.getInt(0);
				}
			}
			// カーソルを閉じる
			cursor.close();
		} catch (SQLException e) {
            DebugLog.e(e.getMessage());
		}

		if (database != null) {
			database.close();
		}
		return dataID;
	}

	// 組Noから組名を取得
	public String getTeamName(int teamNo) {
		SQLiteDatabase database = null;

		try {
			database = getEssenceDBHelper().getReadableDatabase();
		} catch (SQLException e) {
            DebugLog.e(e.getMessage());
			return "";
		}

		// An unknown team number gives the empty string.
		String sql = String.format("SELECT TeamName FROM tblTeam WHERE NO=%d;", teamNo);
		String teamName = "";

		try {
			// 組名を取得
			Cursor cursor =  database.rawQuery(sql, null);

			while (cursor.moveToNext()) {
				if (!cursor.isNull(0)) {
					teamName = cursor.getString(0);
				}
			}
			// カーソルを閉じる
			cursor.close();
		} catch (SQLException e) {
            DebugLog.e(e.getMessage());
		}

		if (database != null) {
			database.close();
		}
		return teamName;
	}

	// カードNoからFileNameを取得
	public String getFileName(int cardNo, boolean isCardCover) {
		SQLiteDatabase database = null;
		String dbName = "";
		try {
			database = getEssenceDBHelper().getReadableDatabase();
			// isCardCover true reads tblCover and false reads tblCard.
			dbName = isCardCover ? "tblCover" : "tblCard";
		} catch (SQLException e) {
            DebugLog.e(e.getMessage());
			return "";
		}

		// The table name fills the %s, so only the two fixed names chosen above reach the SQL.
		String sql = String.format("SELECT FileName FROM %s WHERE NO=%d;", dbName, cardNo);
		String fileName = "";

		try {
			// ファイル名を取得
			Cursor cursor =  database.rawQuery(sql, null);

			while (cursor.moveToNext()) {
				if (!cursor.isNull(0)) {
					fileName = cursor.getString(0);
				}
			}
			// カーソルを閉じる
			cursor.close();
		} catch (SQLException e) {
            DebugLog.e(e.getMessage());
		}

		if (database != null) {
			database.close();
		}
		return fileName;
	}

	// カードIDからカード画像ファイル名を取得
	public String getCardImgName(int cardID) {
		SQLiteDatabase database = null;

		try {
			database = getEssenceDBHelper().getReadableDatabase();
		} catch (SQLException e) {
            DebugLog.e(e.getMessage());
			return "";
		}

		// Returns tblCard's FileName for that No, or the empty string when none is found.
		String sql = String.format("SELECT FileName FROM tblCard WHERE No = %d;", cardID);
		String fileName = "";

		try {
			// ファイル名を取得
			Cursor cursor =  database.rawQuery(sql, null);

			while (cursor.moveToNext()) {
				if (!cursor.isNull(0)) {
					fileName = cursor.getString(0);
				}
			}
			// カーソルを閉じる
			cursor.close();
		} catch (SQLException e) {
            DebugLog.e(e.getMessage());
		}
		if (database != null) {
			database.close();
		}
		return fileName;
	}

	/**
	 * Registered means a tblMyCard row exists with HaveNum above 0.
	 */
	public boolean isRegisteredMyCard(int cardID) {
		boolean result = false;
		SQLiteDatabase database = null;

		try {
			database = getUsrDBHelper().getReadableDatabase();

			String sql = String.format("SELECT HaveNum FROM tblMyCard WHERE CardID = %d;", cardID);
			Cursor cursor =  database.rawQuery(sql, null);

			while (cursor.moveToNext()) {
				if (!cursor.isNull(0)) {
					// A missing row, a NULL count or a count of 0 all give false.
					if (cursor.getInt(0) > 0) {
						result = true;
					}
				}
			}
			// カーソルを閉じる
			cursor.close();
		} catch (SQLException e) {
            DebugLog.e(e.getMessage());
		}
		if (database != null) {
			database.close();
		}

		return result;
	}

    /**
     * マイカードにカード登録する
     * @param cardId  id
     * @return        登録成功ならばtrue
     */
    public boolean registMyCard(int cardId) {
        // Adds one to the owned count of a card, or creates its row with a count of 1.
        boolean result = false;

        SQLiteDatabase ddb = null;
        SQLiteDatabase db = null;
        try {
            ddb = getUsrDBHelper().getReadableDatabase();
            // 所持数を取得
            {
                // The current count is read on a readable connection that is closed before the
                // writable one opens, so the two are never open at once.
                Cursor cursor = ddb.rawQuery(String.format("SELECT HaveNum FROM tblMyCard WHERE CardID = %d;", cardId), null);
                int cnt = 0;
                while (cursor.moveToNext()) {
                    if (!cursor.isNull(0)) {
                        cnt = cursor.getInt(0);
                    }
                }

                // CURSOR CLOSE
                cursor.close();
                // ddb is set to null so the closing code after the try does not close it again.
                if (ddb != null) {
                    ddb.close();
                    ddb = null;
                }

                db = getUsrDBHelper().getWritableDatabase();

                // The date stamped on the card is the server calendar when DataManager has one,
                // otherwise the device clock.
                Calendar cal = DataManager.sharedInstance().mServerCal;
                if (cal == null) {
                    cal = Calendar.getInstance();
                }

                // カードを持っているかどうかで処理分岐
                if (cnt <= 0) {
                    // カードがない場合
                    String sql = String.format("INSERT INTO tblMyCard (CardID, HaveNum, GetDate) VALUES (%d, %d, '%04d-%02d-%02d');"
                            , cardId, 1, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
                    // A count of 0 or less inserts a row with HaveNum 1.
                    db.execSQL(sql);
                } else {
                    // カードがある場合はインクリメント
                    String sql = String.format("UPDATE tblMyCard SET HaveNum = %d, GetDate = '%04d-%02d-%02d' WHERE CardID = %d;"
                            , cnt + 1, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE), cardId);
                    // Otherwise HaveNum becomes cnt + 1 and GetDate is overwritten, so a count of
                    // 2 becomes 3 with the current date.
                    db.execSQL(sql);
                }
                result = true;
            }
        } catch (SQLException e) {
            DebugLog.e(e.getMessage());
        }

        // DB CLOSE
        if (ddb != null) {
            ddb.close();
        }
        if (db != null) {
            db.close();
        }
        return result;
    }

    /**
     * マイカードデータをすべて取得
     * @return        マイカードリスト
     */
    public List<List<DatabaseObject.MyCardData>> selectMyCardData() {

        // Team rows are read first on their own connection; they decide which owned cards are
        // kept.
        List<DatabaseObject.TeamData> teamList = selectTeamData();
        List<List<DatabaseObject.MyCardData>> res = new ArrayList<List<DatabaseObject.MyCardData>>();

        DatabaseObject.MyCardData data;
        SQLiteDatabase db = null;
        try {
            db = getEssenceDBHelper().getReadableDatabase();
            // Owned cards live in the user database, so it is attached as userData to join them
            // with tblCard; if the ATTACH fails the result is empty.
            if (attachUserInfoDataBase(db)) {
                String sql = "SELECT t2.TeamID, t2.Title, t2.Caption, t2.FileName, t2.Type, t2.DispNo, t2.DispStartDate, t2.DispEndDate, t2.ReDispFlg, t1.CardID, t1.HaveNum, t1.GetDate " +
                        "FROM userData.tblMyCard t1 " +
                        "LEFT JOIN tblCard t2 ON t1.CardID = t2.No " +
                        "ORDER BY t2.TeamID ASC, t2.DispNo ASC;";
                Cursor cursor = db.rawQuery(sql, null);
                int beforeTeamId = -1;
                List<DatabaseObject.MyCardData> dataList = null;
                // Rows arrive ordered by team, then DispNo, and a change of team closes the
                // current inner list, so there is one inner list per team that owns cards, in team
                // order. Example: owned cards of teams 1 and 3 give two lists, and index 1 holds
                // team 3.
                while (cursor.moveToNext()) {
                    data = createMyCardData(cursor);
                    // A row is kept only if its team ID matches a tblTeam row; a card with no
                    // tblCard match is therefore dropped.
                    for (DatabaseObject.TeamData tmp : teamList) {
                        if (tmp.no == data.cardData.teamID) {
                            if (beforeTeamId != data.cardData.teamID) {
                                if (dataList != null) {
                                    res.add(dataList);
                                    dataList = null;
                                }
                                beforeTeamId = data.cardData.teamID;
                            }

                            if (dataList == null) {
                                dataList = new ArrayList<DatabaseObject.MyCardData>();
                            }
                            dataList.add(data);
                            break;
                        }
                    }
                }
                // The last team's list is added after the loop.
                if (dataList != null) {
                    res.add(dataList);
                }

                // CURSOR CLOSE
                cursor.close();
            }
        } catch (SQLException e) {
            DebugLog.e(e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return res;
    }



    /**
     * カバーデータのすべて削除
     */
    public void deleteCoverData() {
        // Clears tblCover without touching sqlite_sequence; insertCoverData supplies No
        // explicitly.
        SQLiteDatabase db = null;
        try {
            db = getEssenceDBHelper().getWritableDatabase();

            StringBuilder sql = new StringBuilder(String.format("DELETE FROM tblCover;"));
            db.execSQL(sql.toString());
        } catch (SQLException e) {
            DebugLog.e(e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }

    }



    /**
     * カバーデータを追加
     */
    public void insertCoverData(List<DatabaseObject.CoverData> data_list) {
        SQLiteDatabase db = null;
        try {
            db = getEssenceDBHelper().getWritableDatabase();
        } catch (SQLException e) {
            DebugLog.e(e.getMessage());
        }

        // All inserts share one transaction, each row with its own try, as in insertCardData.
        db.beginTransaction();
        for (DatabaseObject.CoverData data : data_list) {
            try {
                Integer fcId = data.coverID;
                Integer teamId = data.teamID;
                String fileName = (data.fileName != null ? data.fileName.replace("'", "''") : "");
                Integer type = data.type;
                Integer dispNo = data.dispNo;
                String dispStart = (data.dispStartDate != null ? data.dispStartDate.replace("'", "''") : "");
                String dispEnd = (data.dispEndDate != null ? data.dispEndDate.replace("'", "''") : "");

                // No comes from coverID; null texts become empty strings with single quotes
                // doubled.
                String sql = String.format(
                            "INSERT INTO tblCover (No, TeamID, FileName, Type, DispNo, DispStartDate, DispEndDate, ReDispFlg) " +
                            "VALUES (%d, %d, '%s', %d, %d, '%s', '%s', %d);"
                            , fcId, teamId, fileName, type, dispNo, dispStart, dispEnd, data.reDispFlg);
                StringBuilder sb = new StringBuilder(sql);
                DebugLog.i(sb.toString());
                db.execSQL(sb.toString());
            } catch (SQLException e) {
                DebugLog.e(e.getMessage());
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        if (db!=null) {
            db.close();
        }
    }

    /**
     * Per-team cover counts, indexed like DataManager's team list; a failed query leaves 0 for
     * that team.
     */
    public int[] getCoverMaxNum() {
        List<DatabaseObject.TeamData> teamDatas = DataManager.sharedInstance().getTeamDatas();
        int[] coverNums = new int[teamDatas.size()];

        SQLiteDatabase db = null;
        try {
            db = getEssenceDBHelper().getReadableDatabase();
        } catch (SQLException e) {
            DebugLog.e(e.getMessage());
            return coverNums;
        }

        for (int i = 0 ; i < teamDatas.size() ; i++ ) {
            String sql = String.format("SELECT count(*) FROM tblCover WHERE TeamID = %d;", teamDatas.get(i).no);
            try{
                Cursor c = db.rawQuery(sql, null);
                while(c.moveToNext()) {
                    if (!c.isNull(0)) coverNums[i] = c.getInt(0);
                }
                c.close();

            } catch (SQLException e) {
                DebugLog.e(e.getMessage());
            }
        }

        if (db != null) {
            db.close();
        }

        return coverNums;
    }

    /**
     * Returns tblCover's FileName for that No, or the empty string.
     */
    public String getCoverImgName(int cardId){
        SQLiteDatabase db = null;
        try {
            db = getEssenceDBHelper().getReadableDatabase();
        } catch (SQLException e) {
            DebugLog.e(e.getMessage());
            return "";
        }

        String str = "";
        String sql = String.format("SELECT FileName FROM tblCover WHERE No = %d;", cardId);
        try{
            Cursor c = db.rawQuery(sql, null);
            while(c.moveToNext()) {
                if (!c.isNull(0)) {
                    str = c.getString(0);
                }
            }
            c.close();
        } catch (SQLException e) {
            DebugLog.e(e.getMessage());
        }
        if (db != null) db.close();

        return str;
    }


    /**
     * IDがKeyのマイカバーデータの文字列をすべて取得
     * @return        マイカバーリスト
     */
    public String selectAllMyCoverForCommunication() {
        // Joins the IDs of all owned covers with commas in table order, e.g. 3,7,12; with no rows
        // the result is the empty string.
        StringBuilder res = new StringBuilder();
        SQLiteDatabase db = null;
        try {
            db = getUsrDBHelper().getReadableDatabase();
        } catch (SQLException e) {
            DebugLog.e(e.getMessage());
            return "";
        }


        String sql = String.format("SELECT CoverID FROM tblMyCover;");
        try {
            Cursor c = db.rawQuery(sql, null);
            int i = 0;
            while (c.moveToNext()) {
                // The comma goes in before every value but the first, so a NULL CoverID still
                // leaves its comma.
                if (i != 0) {
                    res.append(",");
                }
                // Only non-NULL IDs are appended.
                if (!c.isNull(0)) res.append(c.getInt(0));
                i++;
            }
            c.close();
        } catch (SQLException e) {
            DebugLog.e(e.getMessage());
        }

        if (db != null) {
            db.close();
        }

        return res.toString();
    }



    /**
     * マイカバーに登録済みかどうかをチェック
     * @param   coverId  id
     * @return           登録済みならばtrue
     */
    public boolean isRegisteredMyCover(int coverId) {
        // true when at least one tblMyCover row has this ID; false on no row or on failure.
        SQLiteDatabase db = null;
        boolean exist = false;
        try {
            db = getUsrDBHelper().getReadableDatabase();
            Cursor cursor = db.rawQuery(String.format("SELECT count(*) FROM tblMyCover WHERE CoverID = %d", coverId), null);
            while (cursor.moveToNext()) {
                if (!cursor.isNull(0)) {
                    if(cursor.getInt(0) != 0) {
                        exist = true;
                    }
                }
            }
            cursor.close();
        } catch (SQLException e) {
            DebugLog.e(e.getMessage());
        }

        // DBクローズ
        if (db != null) {
            db.close();
            db = null;
        }
        return exist;
    }

    /**
     * マイカバーにカバー登録される
     * @param coverId  id
     * @return         登録成功ならばtrue
     */
    public boolean registMyCover(int coverId) {
        // Adds a cover to the user's covers, at most once per ID.
        boolean result = false;

        SQLiteDatabase ddb = null;
        boolean registFlg = true;
        try {
            ddb = getUsrDBHelper().getReadableDatabase();

            // すでに登録されているかどうか
            Cursor cursor = ddb.rawQuery(String.format("SELECT count(*) FROM tblMyCover WHERE CoverID = %d", coverId), null);
            while (cursor.moveToNext()) {
                if (!cursor.isNull(0)) {
                    if(cursor.getInt(0) != 0) {
                        registFlg = false;
                    }
                }
            }
            cursor.close();
        } catch (SQLException e) {
            DebugLog.e(e.getMessage());
        }

        // DBのクローズ
        if (ddb != null) {
            ddb.close();
            ddb = null;
        }

        // Stops here for an already owned cover, after the read connection is closed.
        if (!registFlg) return result;

        SQLiteDatabase db = null;
        try {
            db = getUsrDBHelper().getWritableDatabase();

            // The date stamped on the cover is the server calendar when DataManager has one,
            // otherwise the device clock.
            Calendar cal = DataManager.sharedInstance().mServerCal;
            if (cal == null) {
                cal = Calendar.getInstance();
            }

            String sql = String.format("INSERT INTO tblMyCover (CoverID, GetDate) VALUES (%d, '%04d-%02d-%02d');",
                    coverId, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
            db.execSQL(sql);
            result = true;
        } catch (SQLException e) {
            DebugLog.e(e.getMessage());
        }

        // DBのクローズ
        if (db != null) {
            db.close();
        }
        return result;
    }


    /**
     * マイカバーデータをすべて取得
     * @return        マイカバーリスト
     */
    public List<List<DatabaseObject.MyCoverData>> selectMyCoverData() {

        // Same read-then-group pattern as selectMyCardData, over owned covers joined to tblCover.
        List<DatabaseObject.TeamData> teamList = selectTeamData();
        List<List<DatabaseObject.MyCoverData>> res = new ArrayList<List<DatabaseObject.MyCoverData>>();

        DatabaseObject.MyCoverData data;
        SQLiteDatabase db = null;
        try {
            db = getEssenceDBHelper().getReadableDatabase();
            // If the user database cannot be attached the result is empty.
            if (attachUserInfoDataBase(db)) {
                String sql =    "SELECT t1.CoverID, t1.GetDate, t2.TeamID, t2.FileName, t2.Type, t2.DispNo, t2.DispStartDate, t2.DispEndDate, t2.ReDispFlg " +
                                "FROM userData.tblMyCover t1 " +
                                "LEFT JOIN  tblCover t2 ON t1.CoverID = t2.No " +
                                "ORDER BY t2.TeamID ASC, t2.DispNo ASC;";
                Cursor cursor = db.rawQuery(sql, null);
                int beforeTeamId = -1;
                List<DatabaseObject.MyCoverData> dataList = null;
                // Rows are grouped into one inner list per team in team order, keeping only teams
                // found in tblTeam.
                while (cursor.moveToNext()) {
                    data = createMyCoverData(cursor);
                    for (DatabaseObject.TeamData tmp : teamList) {
                        if (tmp.no == data.coverData.teamID) {
                            if (beforeTeamId != data.coverData.teamID) {
                                if (dataList != null) {
                                    res.add(dataList);
                                    dataList = null;
                                }
                                beforeTeamId = data.coverData.teamID;
                            }

                            if (dataList == null) {
                                dataList = new ArrayList<DatabaseObject.MyCoverData>();
                            }
                            dataList.add(data);
                            break;
                        }
                    }
                }

                if (dataList != null) {
                    res.add(dataList);
                }

                // CURSOR CLOSE
                cursor.close();
            }
        } catch (SQLException e) {
            DebugLog.e(e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return res;
    }

    /**
     * サーバー日付のスタンプを取得済みかを確認する
     * @return  取得済みならばtrue
     */
    public boolean isAlreadyGet() {
        // With no server calendar the answer is true.
        if(DataManager.sharedInstance().mServerCal == null) {
            return true;
        }

        SQLiteDatabase db = null;

        try {
            db = getUsrDBHelper().getReadableDatabase();
        } catch (SQLException e) {
            DebugLog.e(e.getMessage());

            // A database that cannot be opened also counts as already taken.
            return true;
        }

        boolean result = true;

        Calendar date = DataManager.sharedInstance().mServerCal;

        // Counts stamps whose GetDate falls on the server date; date() on both sides ignores any
        // time part.
        String sql = String.format("SELECT " +
                "count(*) " +
                "FROM tblMyStamp " +
                "WHERE date(GetDate) = date('%04d-%02d-%02d');",

                date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DATE));
        try {
            Cursor c = db.rawQuery(sql, null);
            while (c.moveToNext()) {
                if (!c.isNull(0)) {
                    if (c.getInt(0) > 0) {
                        result = true;
                    } else {
                        // A count of 0 gives false, the only path that reports a stamp not yet
                        // taken.
                        result = false;
                    }
                }
            }

            c.close();
        } catch (SQLException e) {
            DebugLog.e(e.getMessage());
        }


        if (db != null) {
            db.close();
        }
        return result;
    }


    /**
     * スタンプを押していない日付を返す
     * @param  start  '年月日のCalendarのインスタンス
     * @param  end    '年月日のCalendarのインスタンス
     * @return        スタンプを押していない日付のCalendarのインスタンスのList
     */
    public List<Calendar> getNotGiveStameDatesWithRange(Calendar start, Calendar end) {
        // null comes back when there is no server calendar, when either bound is null or when a
        // query fails; an empty list means every day in the range has a stamp.
        if(DataManager.sharedInstance().mServerCal == null) {
            return null;
        }

        if(start==null || end==null){
            return null;
        }

        List<Calendar> list = new ArrayList<Calendar>();
        // The start is cloned so the caller's Calendar is not moved.
        Calendar tmp = (Calendar)start.clone();
        SQLiteDatabase db = null;
        try {
            db = getUsrDBHelper().getReadableDatabase();

            // The day queries run inside one transaction on the readable connection, and it is
            // marked successful on both exit paths.
            db.beginTransaction();

            // The condition compares year, then month, then day, so end's own day is included and
            // time of day is ignored. Example: start on day 1 and end on day 3 with a stamp only
            // on day 2 give [day 1, day 3]; a start after end gives an empty list.
            while(
                    tmp.get(Calendar.YEAR) < end.get(Calendar.YEAR) ||
                    (tmp.get(Calendar.YEAR) == end.get(Calendar.YEAR) &&
                        tmp.get(Calendar.MONTH) < end.get(Calendar.MONTH)) ||
                    (tmp.get(Calendar.YEAR) == end.get(Calendar.YEAR) &&
                        tmp.get(Calendar.MONTH) == end.get(Calendar.MONTH) &&
                        tmp.get(Calendar.DATE) <= end.get(Calendar.DATE)) )
            {
                String sql = String.format("SELECT " +
                        "count(*) " +
                        "FROM tblMyStamp " +
                        "WHERE date(GetDate) = date('%04d-%02d-%02d');",

                        tmp.get(Calendar.YEAR), tmp.get(Calendar.MONTH) + 1, tmp.get(Calendar.DATE));

                Cursor c = db.rawQuery(sql, null);
                while (c.moveToNext()) {
                    if (!c.isNull(0)) {
                        if (c.getInt(0) <= 0) {
                            // A clone is stored because tmp keeps moving forward.
                            list.add((Calendar)tmp.clone());
                        }
                    }
                }

                c.close();

                tmp.add(Calendar.DATE, 1);
            }
        } catch (SQLException e) {
            DebugLog.e(e.getMessage());

            if (db != null) {
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            }

            return null;
        }

        if (db != null) {
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }



        return list;
    }


	
	/*----------------------------------------------------------------------------------------------------*/
	/*																									  */
	/*			マイスタンプ																				  */
	/*																									  */
	/*----------------------------------------------------------------------------------------------------*/
	
	public int getMyStampNum() {
		
		// Total number of stamps owned; 0 when the database cannot be opened.
		int stampNum = 0;
		SQLiteDatabase db = null;
		try {
			db = getUsrDBHelper().getReadableDatabase();
		}
		catch (SQLException e) {
			DebugLog.e(e.getMessage());
			return stampNum;
		}
		try {
			// count(*) returns one row, so stampNum is always read when the query succeeds.
			String sql = "SELECT count(*) FROM tblMyStamp;";
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				if (!cursor.isNull(0)) {
					stampNum = cursor.getInt(0);
				}
			}
			cursor.close();
		}
		catch (SQLException e) {
			DebugLog.e(e.getMessage());
		}
		if (db != null) {
			db.close();
		}
		return stampNum;
	}
	
	public List<Integer> getAllStampID() {
		
		// Every No from tblStamp in table order; empty on failure.
		List<Integer> stampID = new ArrayList<Integer>();
		SQLiteDatabase db = null;
		try {
			db = getEssenceDBHelper().getReadableDatabase();
		}
		catch (SQLException e) {
			DebugLog.e(e.getMessage());
			return stampID;
		}
		try {
			String sql = "SELECT No FROM tblStamp;";
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				if (!cursor.isNull(0)) {
					stampID.add(cursor.getInt(0));
				}
			}
			cursor.close();
		}
		catch (SQLException e) {
			DebugLog.e(e.getMessage());
		}
		if (db != null) {
			db.close();
		}
		return stampID;
	}

	/**
	 * 組別のスタンプ取得枚数を配列に格納して返す
	 * @return int[]
	 */
	public int[] getTeamStampNum() {
		
		// Stamps are counted by StampID equal to each team's number, and the counts are indexed
		// like DataManager's team list.
		List<TeamData> teamDatas = DataManager.sharedInstance().getTeamDatas();
		int[] teamStamNum = new int[teamDatas.size()];
		SQLiteDatabase db = null;
		try {
			db = getUsrDBHelper().getReadableDatabase();
		}
		catch (SQLException e) {
			DebugLog.e(e.getMessage());
			return teamStamNum;
		}
		for (int i = 0; i < teamDatas.size(); i++) {
			try {
				// A failing query leaves 0 for that team and the loop continues.
				String sql = String.format("SELECT count(*) FROM tblMyStamp WHERE StampID = %d;", teamDatas.get(i).no);
				Cursor cursor = db.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					if (!cursor.isNull(0)) {
						teamStamNum[i] = cursor.getInt(0);
					}
				}
				cursor.close();
			}
			catch (SQLException e) {
				DebugLog.e(e.getMessage());
			}
		}
		if (db != null) {
			db.close();
		}
		return teamStamNum;
	}

	/**
	 * マイスタンプ登録
	 * @param stampNo int
	 * @return boolean
	 */
	public boolean registMyStamp(int stampNo) {
		
		boolean result = false;
		SQLiteDatabase db = null;
		try {
			db = getUsrDBHelper().getWritableDatabase();

			// GetDate is the server calendar's day, with Calendar.MONTH raised by 1.
			String sql = String.format("INSERT INTO tblMyStamp (StampID, GetDate) VALUES (%d, '%04d-%02d-%02d');",
					stampNo, 
					DataManager.sharedInstance().mServerCal.get(Calendar.YEAR), 
					(DataManager.sharedInstance().mServerCal.get(Calendar.MONTH) + 1), 
					DataManager.sharedInstance().mServerCal.get(Calendar.DAY_OF_MONTH));
			
			DebugLog.i(sql);
			db.execSQL(sql);
			result = true;
		}
		catch (SQLException e) {
			DebugLog.e(e.getMessage());
		}
		if (db != null) {
			db.close();
		}

		return result;
	}

	public boolean registMyStampWithDate(int stampNo, int year, int month, int day) {
		
		boolean result = false;
		SQLiteDatabase db = null;
		try {
			db = getUsrDBHelper().getWritableDatabase();

			// month is written as given, so it must already be 1-based, e.g. 3 for the third
			// month; the three ints are zero-padded into yyyy-MM-dd.
			String sql = String.format("INSERT INTO tblMyStamp (StampID, GetDate) VALUES (%d, '%04d-%02d-%02d');", stampNo, year, month, day);
			DebugLog.i(sql);
			db.execSQL(sql);
			result = true;
		}
		catch (SQLException e) {
			DebugLog.e(e.getMessage());
		}
		if (db != null) {
			db.close();
		}
		
		return result;
	}

	/**
	 * マイスタンプ一覧取得
	 * @return List<MyStampData>
	 */
	public List<MyStampData> selectMyStampData() {
		
		List<MyStampData> myStampData = new ArrayList<MyStampData>();
		SQLiteDatabase db = null;
		try {
			db = getEssenceDBHelper().getReadableDatabase();
			if (attachUserInfoDataBase(db)){
				// Rows come oldest first by GetDate; a stamp ID with no tblStamp row keeps its
				// type and file name unset.
				String sql = "SELECT " +
						"t1.StampID, " +
						"t1.GetDate, " +
						"t2.Type, " +
						"t2.FileName " +
						"FROM userData.tblMyStamp t1 " +
						"LEFT JOIN tblStamp t2 ON t1.StampID = t2.No " +
						"ORDER BY date(t1.GetDate);";
				Cursor cursor = db.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					myStampData.add(createMyStampData(cursor));
				}
				cursor.close();
			}
		}
		catch (SQLException e) {
			DebugLog.e(e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return myStampData;
	}

	/*----------------------------------------------------------------------------------------------------*/
	/*																									  */
	/*			リフィル																					  */
	/*																									  */
	/*----------------------------------------------------------------------------------------------------*/
	
	/**
	 * リフィル一覧取得
	 * 
	 * @return List<RefillData>
	 */
	public List<RefillData> selectRefillData() {

		List<RefillData> refillData = new ArrayList<RefillData>();
		SQLiteDatabase db = null;
		try {
			db = getEssenceDBHelper().getReadableDatabase();
			// The user database is attached though only tblRefill is read; an ATTACH failure
			// yields an empty list.
			if (attachUserInfoDataBase(db)){
				String sql = "SELECT No, Name FROM tblRefill ORDER BY No ASC;";
				Cursor cursor = db.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					refillData.add(createRefillData(cursor));
				}
				cursor.close();				
			}
		}
		catch (SQLException e) {
			DebugLog.e(e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return refillData;
	}
	
	/*----------------------------------------------------------------------------------------------------*/
	/*																									  */
	/*			生年月日																					  */
	/*																									  */
	/*----------------------------------------------------------------------------------------------------*/
	/**
	 * メンバーマスタの既存レコードを削除する
	 */
	public void deleteMemberData(){
		
		SQLiteDatabase db = null;
		try {
			db = getEssenceDBHelper().getWritableDatabase();
			// Clears the member master; no sequence reset is needed since insertMemberData writes
			// No explicitly.
			db.execSQL("DELETE FROM tblMember;");
		}
		catch (SQLException e) {
			DebugLog.e(e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * メンバーマスタをインサート
	 * 
	 * @param memberData List<MemberData>
	 */
	public void insertMemberData(List<MemberData> memberData){
		
		SQLiteDatabase db = null;
		try {
			db = getEssenceDBHelper().getWritableDatabase();
		}
		catch (SQLException e) {
			DebugLog.e(e.getMessage());
		}
		// All members are inserted in one transaction, each with its own try, so a failing row is
		// skipped and the rest commit.
		db.beginTransaction();
		for (MemberData mem : memberData) {
			try {
				Integer no = mem.no; 
				Integer team = mem.team; 
				Integer studentNo = mem.studentNo; 
				String name = (mem.name != null) ? mem.name.replace("'", "''") : ""; 
				String kana = (mem.kana != null) ? mem.kana.replace("'", "''") : ""; 
				String birthDay = (mem.birthDay != null) ? mem.birthDay.replace("'", "''") : ""; 
				
				// Null texts become empty strings with single quotes doubled; the three numbers
				// are written as given.
				String sql = String.format("INSERT INTO tblMember (No, Team, StudentNo, Name, Kana, BirthDay) VALUES (%d, %d, %d, '%s', '%s', '%s');",
						no, 
						team,
						studentNo,
						name,
						kana,
						birthDay);
				
				StringBuilder builder = new StringBuilder(sql);
				DebugLog.i(builder.toString());
				db.execSQL(builder.toString());
			}
			catch (SQLException e) {
				DebugLog.e(e.getMessage());
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();

		if (db != null){
			db.close();
		}
	}
	
	/**
	 * メンバーマスタを生年月日から抽出
	 * 
	 * @param sb String
	 * @return 当日生まれのメンバー
	 */
	public List<MemberData> selectMemberFromBirthDay(String sb){
		
		List<MemberData> memberData = new ArrayList<MemberData>();
		SQLiteDatabase db = null;
		try {
			db = getEssenceDBHelper().getReadableDatabase();
			if (attachUserInfoDataBase(db)){
				// The text is bound as a parameter and must equal BirthDay exactly, in whatever
				// layout the table holds.
				String sql = "SELECT Team, StudentNo, Name, Kana, BirthDay FROM tblMember WHERE BirthDay = ? ORDER BY No ASC;";
				// String.valueOf turns a null argument into the text null, which then matches no
				// ordinary row.
				Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(sb) });
				while (cursor.moveToNext()) {
					memberData.add(createMember(cursor));
				}
				cursor.close();				
			}
		}
		catch (SQLException e) {
			DebugLog.e(e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return memberData;
	}
	
	
	/**
	 * 指定日から loopNum 日分、各日が誕生日のメンバーを取得する
	 * @param selectDate 開始日
	 * @param loopNum 日数
	 * @return 日付（yyyy-MM-dd）ごとのメンバー
	 */
	public HashMap<String, List<MemberData>> selectMemberFromBirthDay(Calendar selectDate, int loopNum){
		
		// Maps each of loopNum consecutive days to the members whose birthday falls on it.
		HashMap<String, List<MemberData>> memberData = new HashMap<String, List<MemberData>>();
		// The start day is cloned so the caller's Calendar is not moved.
		Calendar cal_loop = (Calendar)selectDate.clone();
		SQLiteDatabase db = null;
		try {
			db = getEssenceDBHelper().getReadableDatabase();
			for(int i = 0;i<loopNum;i++){
				// Only month and day (MM-dd) are queried, so a birthday matches every year; a
				// Calendar at month index 2, day 7 queries BirthDay 03-07.
				String sql = String.format("SELECT Team, StudentNo, Name, Kana, BirthDay FROM tblMember WHERE BirthDay = '%s' ORDER BY No ASC;", String.format("%02d-%02d", cal_loop.get(Calendar.MONTH) + 1,cal_loop.get(Calendar.DATE)));
				Cursor cursor = db.rawQuery(sql, null);
				
				List<MemberData> member = new ArrayList<MemberData>();
				while (cursor.moveToNext()) {
					member.add(createMember(cursor));
				}
				// The key still carries the year, so the same birthday can appear under keys of
				// different years.
				String key = String.format("%04d-%02d-%02d", cal_loop.get(Calendar.YEAR), cal_loop.get(Calendar.MONTH) + 1, cal_loop.get(Calendar.DATE));
				memberData.put(key, member);
				cursor.close();
				cal_loop.add(Calendar.DATE, 1);
			}

		}
		catch (SQLException e) {
			DebugLog.e(e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
			// Clearing touches only the clone and runs even after a failure.
			cal_loop.clear();
		}
		return memberData;
	}
	
	/*----------------------------------------------------------------------------------------------------*/
	/*																									  */
	/*			ユーザーデータ																				  */
	/*																									  */
	/*----------------------------------------------------------------------------------------------------*/
	
	/**
	 * ユーザーデータ削除
	 * @param userData
	 * @return boolean
	 */
	public boolean deleteUserData(UserData userData) {
		
		// Deleting is an update with whatever memos, dates and watch count the caller left in
		// userData; emptying them clears the stored text and, with watchNum 0, both flags.
		return updateUserData(userData);
	}
	
	/**
	 * ユーザーデータ更新
	 * @param userData UserData
	 * @return boolean
	 */
	public boolean updateUserData(UserData userData) {
		
		SQLiteDatabase db = null;
		boolean ret = false;
		boolean ret2 = false;
		// Non-empty memos are joined with the separator, and non-empty dates separately.
		StringBuilder memo = new StringBuilder();
		StringBuilder updateDate = new StringBuilder();
		// An empty memo or date is skipped only in its own string, while createUserData pairs the
		// two back by position.
		if (userData.objDatas != null && userData.objDatas.size() > 0) {
			for (int i = 0; i < userData.objDatas.size(); i++) {
				if (userData.objDatas.get(i).memo != null && !userData.objDatas.get(i).memo.equals("")) {
					if (memo.length() > 0) {
						memo.append("#SepaDOLrate1212071529#");
					}
					memo.append(userData.objDatas.get(i).memo);
				}
				if (userData.objDatas.get(i).date != null && !userData.objDatas.get(i).date.equals("")) {
					if (updateDate.length() > 0) {
						updateDate.append("#SepaDOLrate1212071529#");
					}
					updateDate.append(userData.objDatas.get(i).date);
				}
			}
		}

		try {
			db = getUsrDBHelper().getWritableDatabase();
			String sql = null;
			// no 0 means no row yet, so an INSERT is built; otherwise the row is UPDATEd by
			// PfmsDetailID.
			if (userData.no == 0) {
				sql = String.format("INSERT INTO tblUserData (PfmsDetailID, Memo, WatchNum, UpdateDate) " +
						"VALUES (%d, '%s', %d, '%s')", 
						userData.detailID, 
						memo.toString().replace("'", "''"), 
						userData.watchNum, 
						updateDate.toString());
			}
    		else {
    			// Memo has its single quotes doubled; UpdateDate is written as joined.
    			sql = String.format("UPDATE tblUserData SET Memo = '%s', WatchNum = %d, UpdateDate = '%s' WHERE PfmsDetailID = %d;",
    					memo.toString().replace("'", "''"), 
    					userData.watchNum, 
    					updateDate.toString(),
    					userData.detailID);
    		}
	    	if (sql != null) {
				db.execSQL(sql);
				ret = true;
	    	}
    	}
		catch (SQLException e) {
			DebugLog.e(e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}

		// The second step mirrors the user data into the content database, setting the flags that
		// selectPfmsTopMemoWatchDatas filters on.
		try {
			db = getEssenceDBHelper().getWritableDatabase();
			// 情報あり
			boolean infoFlag = false;
			// MemoFlg becomes 1 as soon as one memo is non-empty, and infoFlag stays true after
			// that.
			for (int i = 0; i < userData.objDatas.size(); i++) {
				if (infoFlag || !userData.objDatas.get(i).memo.equals("")) {
					infoFlag = true;
				}
			}
			// 観劇
			boolean watchFlag = false;
			// WatchFlg becomes 1 for any watch count above 0.
			if (userData.watchNum > 0) {
				watchFlag = true;
			}
			// The flags go to the detail row named by detailID, the same ID the user row is keyed
			// on.
			String sql = String.format("UPDATE tblPfmsDetail SET MemoFlg = %d, WatchFlg = %d WHERE no = %d;", 
					infoFlag ? 1 : 0, 
					watchFlag ? 1 : 0,
					userData.detailID);
			if (sql != null) {
				db.execSQL(sql);
				ret2 = true;
	    	}
			else {
				ret2 = ret;
			}
    	}
		catch (SQLException e) {
			DebugLog.e(e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		
		// The value returned is ret2, set by the flag UPDATE in the content database.
		return ret2;
	}
	
	/**
	 * 対象公演のユーザーデータ取得
	 * @param detailID int
	 * @return UserData
	 */
	public UserData selectUserDataAtDetailID(int detailID) {
		
		SQLiteDatabase db = null;
		// A blank UserData is returned when no row matches or the query fails.
		UserData userData = (new DatabaseObject()).new UserData();
		try {
			db = getUsrDBHelper().getReadableDatabase();
			String sql = String.format("SELECT No, PfmsDetailID, Memo, WatchNum, UpdateDate FROM tblUserData WHERE PfmsDetailID = %d;",
					detailID);
			sql = new StringBuilder(sql).toString();
			Cursor cursor = db.rawQuery(sql, null);
			
			// When several rows share the detail ID, the last one read wins.
			while (cursor.moveToNext()) {
				userData = createUserData(cursor);
			}
			cursor.close();
		}
		catch (SQLException e) {
			DebugLog.e(e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return userData;
	}

	public List<DatabaseObject.PfmsTopData> selectPfmsTopSearchResult(
			String teamStr, String hallStr, Calendar dateCal, String performStr, String actorStr)
	{
		SQLiteDatabase essenceDB = null;
		List<DatabaseObject.PfmsTopData> listPfms = new ArrayList<DatabaseObject.PfmsTopData>();

		try
		{
			essenceDB = getEssenceDBHelper().getReadableDatabase();
			// The filter SQL from getSearchSQLStr is run as is, and each row is read through
			// createPfmsTopData.
			String sql = getSearchSQLStr(teamStr, hallStr, dateCal, performStr, actorStr);
			// The search SELECT's first six columns line up with createPfmsTopData, so each title
			// is the first programme title only.
			Cursor searchCursor = essenceDB.rawQuery(sql, null);

			while (searchCursor.moveToNext()) {
				listPfms.add(createPfmsTopData(searchCursor));
			}
			searchCursor.close();
		}
		catch (SQLException e) {
			DebugLog.e(e.getMessage());
		}
		finally
		{
			if (essenceDB != null)
				essenceDB.close();
		}

		return listPfms;
	}

	public List<String> selectTroupe(
			String hallStr, Calendar dateCal, String performStr, String actorStr)
	{
		SQLiteDatabase essenceDB = null;
		List<String> listTroupe = null;

		try
		{
			essenceDB = getEssenceDBHelper().getReadableDatabase();
			// The troupe facet passes an empty team so that only the other filters decide which
			// troupes are offered; the hall, title and actor facets below leave out their own
			// filter the same way.
			String teamSearch = getSearchSQLStr("", hallStr, dateCal, performStr, actorStr);
			// TeamIDs 1 to 5 get their names and everything else becomes one other row, because
			// GROUP BY merges on the mapped name; rows come ordered by TeamID.
			String toupeSelect = String.format(
					"SELECT CASE " +
							"WHEN TeamID = 1 THEN '花組' " +
							"WHEN TeamID = 2 THEN '月組' " +
							"WHEN TeamID = 3 THEN '雪組' " +
							"WHEN TeamID = 4 THEN '星組' " +
							"WHEN TeamID = 5 THEN '宙組' " +
							"ELSE 'その他' END AS TeamName, TeamID FROM (%s) GROUP BY TeamName ORDER BY TeamID ASC;",
					teamSearch);
			Cursor searchCursor = essenceDB.rawQuery(toupeSelect, null);
			// The list is created only after the query succeeds, so a failure returns null, not an
			// empty list.
			listTroupe = new ArrayList<String>();

			while (searchCursor.moveToNext())
				if (!searchCursor.isNull(0))
					listTroupe.add(searchCursor.getString(0));
			searchCursor.close();
		}
		catch (SQLException e) {
			DebugLog.e(e.getMessage());
		}
		finally
		{
			if (essenceDB != null)
				essenceDB.close();
		}

		return listTroupe;
	}

	public List<String> selectTheater(
			String teamStr, Calendar dateCal, String performStr, String actorStr)
	{
		SQLiteDatabase essenceDB = null;
		List<String> listTheater = null;

		try
		{
			essenceDB = getEssenceDBHelper().getReadableDatabase();
			// Halls offered under the other filters, one row per distinct hall, sorted by name;
			// null on failure.
			String teamSearch = getSearchSQLStr(teamStr, "", dateCal, performStr, actorStr);
			String theaterSelect = String.format(
					"SELECT Hall FROM (%s) GROUP BY hall ORDER BY Hall ASC;",
					teamSearch);
			Cursor searchCursor = essenceDB.rawQuery(theaterSelect, null);
			listTheater = new ArrayList<String>();

			while (searchCursor.moveToNext())
				if (!searchCursor.isNull(0))
					listTheater.add(searchCursor.getString(0));
			searchCursor.close();
		}
		catch (SQLException e) {
			DebugLog.e(e.getMessage());
		}
		finally
		{
			if (essenceDB != null)
				essenceDB.close();
		}

		return listTheater;
	}

	public List<String> selectTitle(
			String teamStr, String hallStr, Calendar dateCal, String actorStr)
	{
		SQLiteDatabase essenceDB = null;
		List<String> listTitle = null;

		try
		{
			essenceDB = getEssenceDBHelper().getReadableDatabase();
			// The title facet leaves out only the title filter.
			String sub = getSearchSQLStr(teamStr, hallStr, dateCal, "", actorStr);
			// The subquery runs three times, once per programme title column, so a title in any of
			// the three slots is listed; the outer GROUP BY removes repeats across slots.
			String sql = String.format(
					"SELECT Title FROM " +
							"(SELECT Pfms1_Title AS Title FROM (%s) WHERE Title IS NOT NULL GROUP BY Pfms1_Title " +
							"UNION ALL " +
							"SELECT Pfms2_Title AS Title FROM (%s) WHERE Title IS NOT NULL GROUP BY Pfms2_Title " +
							"UNION ALL " +
							"SELECT Pfms3_Title AS Title FROM (%s) WHERE Title IS NOT NULL GROUP BY Pfms3_Title" +
							") GROUP BY Title;",
					sub, sub, sub);
			Cursor searchCursor = essenceDB.rawQuery(sql, null);
			listTitle = new ArrayList<String>();

			while (searchCursor.moveToNext())
				if (!searchCursor.isNull(0))
					listTitle.add(searchCursor.getString(0));
			searchCursor.close();
		}
		catch (SQLException e) {
			DebugLog.e(e.getMessage());
		}
		finally
		{
			if (essenceDB != null)
				essenceDB.close();
		}

		return listTitle;
	}

	public List<String> selectActor(
			String teamStr, String hallStr, Calendar dateCal, String performStr)
	{
		SQLiteDatabase essenceDB = null;
		List<String> listPerformer = null;

		try
		{
			essenceDB = getEssenceDBHelper().getReadableDatabase();
			String searchSql = getSearchSQLStr(teamStr, hallStr, dateCal, performStr, "");
			String sql = String.format(
					"SELECT Performer FROM " +
							"(%s) WHERE Performer IS NOT NULL AND Performer != '' GROUP BY Performer;",
					searchSql);
			Cursor searchCursor = essenceDB.rawQuery(sql, null);
			listPerformer = new ArrayList<String>();

			while (searchCursor.moveToNext())
				if (!searchCursor.isNull(0))
				{
					// "/" 区切りの各項目から、先頭を除く "," 区切りの要素を出演者名として重複なく集める
					String[] performers = searchCursor.getString(0).split("/");
					// Example: Performer r1,A,B/r2,C yields A, B and C.
					for (int i = 0; i < performers.length; i++)
					{
						String[] roles = performers[i].split(",");
						// The piece at index 0 of each slash part is skipped; names already seen
						// are not added again, so first-seen order is kept.
						for (int j = 1; j < roles.length; j++)
						{
							if (!roles[j].equals("")
									&& !listPerformer.contains(roles[j]))
								listPerformer.add(roles[j]);
						}
					}
				}
			searchCursor.close();
		}
		catch (SQLException e) {
			DebugLog.e(e.getMessage());
		}
		finally
		{
			if (essenceDB != null)
				essenceDB.close();
		}

		return listPerformer;
	}

	private String getSearchSQLStr(
			String teamStr, String hallStr, Calendar dateCal, String performStr, String actorStr)
	{
		StringBuilder sb = new StringBuilder();
		// Selects the three programme title columns, and joins tblTeam so teams can be filtered by
		// name.
		sb.append("SELECT t1.StartDate, t1.EndDate, t2.Pfms1_Title, t1.Hall, t1.TeamID ,t1.PfmsDetailID, t2.Performer, t2.Pfms2_Title, t2.Pfms3_Title " +
				"FROM tblPfmsList t1 " +
				"LEFT JOIN tblPfmsDetail t2 ON t1.pfmsDetailID = t2.No " +
				"LEFT JOIN tblTeam t3 ON t1.TeamID = t3.No ");

		// Only runs ending today or later, in SQLite's UTC date('now'), are candidates, whatever
		// the other filters say.
		sb.append("WHERE date('now') <= date(t1.EndDate)");

		if (teamStr != null && !teamStr.equals(""))
		{
			// The other choice matches either of two fixed team names, the same grouping
			// selectTroupe uses for IDs above 5.
			if (teamStr.equals("その他"))
			{
				sb.append(" AND (t3.teamName = '専科' OR t3.teamName = 'その他')");
			}
			else
			{
				sb.append(String.format(" AND t3.teamName = '%s'", teamStr.replace("'", "''")));
			}
		}

		if (hallStr != null && !hallStr.equals(""))
		{
			sb.append(String.format(" AND t1.Hall = '%s'", hallStr.replace("'", "''")));
		}

		// dateCal keeps runs still on at or after that day; Calendar.MONTH is raised by 1 for the
		// SQL date.
		if (dateCal != null)
		{
			sb.append(String.format(" AND date(t1.EndDate) >= date('%04d-%02d-%02d')",
					dateCal.get(Calendar.YEAR), dateCal.get(Calendar.MONTH) + 1, dateCal.get(Calendar.DAY_OF_MONTH)));
		}

		if (performStr != null && !performStr.equals(""))
		{
			// A title filter matches any of the three programme slots.
			sb.append(String.format(" AND (t2.Pfms1_Title = '%s' OR t2.Pfms2_Title = '%s' OR t2.Pfms3_Title = '%s')",
					performStr.replace("'", "''"), performStr.replace("'", "''"), performStr.replace("'", "''")));
		}

		if (actorStr != null && !actorStr.equals("")) {
			// %% in the format becomes a literal %, so this is a substring match: actor X gives
			// LIKE '%X%'.
			sb.append(String.format(" AND t2.Performer LIKE '%%%s%%'", actorStr.replace("'", "''")));
		}

		// Results come earliest start first.
		sb.append(" ORDER BY date(t1.StartDate) ASC");

		return sb.toString();
	}

	// 認証コードを保存
	public void setAuthCode(int isNum, String auth){
		Calendar cal = DataManager.sharedInstance().getSeverCalendar();
		// EndDate takes its date from cal after 30 minutes are added.
		cal.add(Calendar.MINUTE, 30);

		SQLiteDatabase usrDB = null;
		try {
			usrDB = getUsrDBHelper().getReadableDatabase();
			// Creates tblMyCord in the user database when sqlite_master lists no table of that
			// name.
			Cursor cursor = usrDB.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='tblMyCord';", null);
			cursor.moveToFirst();
			if (cursor.getString(0).equals("0"))
			{
				usrDB.execSQL("CREATE TABLE tblMyCord(No INTEGER PRIMARY KEY, Bool INTEGER, StartDate TEXT,  EndDate TEXT, AuthCode TEXT)");

			}
			cursor.close();
			// Probing the AuthCode column and adding it on failure gives a tblMyCord without that
			// column the column the INSERT needs.
			try
			{
				Cursor column = usrDB.rawQuery("SELECT AuthCode FROM tblMyCord;", null);
				column.close();
			} catch (SQLException e)
			{
				usrDB.execSQL("ALTER TABLE tblMyCord ADD COLUMN AuthCode TEXT DEFAULT NULL");
			}
			// Each call appends a row, and earlier rows stay until delAuthCode; auth is bound as a
			// parameter, so it needs no quoting.
			usrDB.execSQL(String.format("INSERT INTO tblMyCord(Bool, StartDate, EndDate, AuthCode) VALUES (%d, '%04d-%02d-%02d', '%04d-%02d-%02d', ?);",
					isNum, DataManager.sharedInstance().getSeverCalendar().get(Calendar.YEAR) , DataManager.sharedInstance().getSeverCalendar().get(Calendar.MONTH)+1, DataManager.sharedInstance().getSeverCalendar().get(Calendar.DATE),
					cal.get(Calendar.YEAR) , cal.get(Calendar.MONTH)+1, cal.get(Calendar.DATE)), new Object[] { auth });
		} catch (SQLiteDiskIOException e) {
			DebugLog.e(e.getMessage());
		} catch (SQLException e) {
			DebugLog.e(e.getMessage());
		}
		usrDB.close();

	}

	// 認証コードがあるか確認
	public boolean boolAuthCode(){
		SQLiteDatabase usrDB = null;
		try {
			usrDB = getUsrDBHelper().getReadableDatabase();
			// Reads Bool from the row whose No is 0; no such row, or Bool 0, gives false.
			String sql = String.format("SELECT Bool FROM tblMyCord WHERE No = '0'; ");

			Cursor cursor = usrDB.rawQuery(sql, null);
			int bool = 0;
			// Only the first row is read.
			if (cursor.moveToFirst()) {
				bool = cursor.getInt(0);
			}
			cursor.close();
			usrDB.close();
			if(bool == 0){
				return false;
			}else{
				return true;
			}
		} catch (SQLiteDiskIOException e) {
			DebugLog.e(e.getMessage());
			return false;
		} catch (SQLException e) {
			DebugLog.e(e.getMessage());
			return false;
		}
	}

	// 認証コードを削除
	public void delAuthCode(){
		SQLiteDatabase usrDB = null;
		try {
			usrDB = getUsrDBHelper().getReadableDatabase();
			// Removes every auth-code row.
			usrDB.execSQL(String.format("DELETE FROM tblMyCord;"));
		} catch (SQLiteDiskIOException e) {
			DebugLog.e(e.getMessage());
		} catch (SQLException e) {
			DebugLog.e(e.getMessage());
		}

		usrDB.close();
	}

	// 認証コードを取得
	public String getAuthCode(){
		String auth ="";
		SQLiteDatabase usrDB = null;
		try {
			usrDB = getUsrDBHelper().getReadableDatabase();
			String sql = "SELECT AuthCode FROM tblMyCord";

			// Only the first row returned is used; with no row the result is the empty string.
			Cursor cursor = usrDB.rawQuery(sql,null);
			if (cursor.moveToFirst()) {
				auth = cursor.getString(0);
			}
			cursor.close();
		} catch (SQLiteDiskIOException e) {
			DebugLog.e(e.getMessage());
		} catch (SQLException e) {
			DebugLog.e(e.getMessage());
		}

		usrDB.close();
		return auth;
	}

	// 開始or終了日付を取得
	public String getAuthCodeDate(int num){
		String date = null;
		SQLiteDatabase usrDB = null;
		try {
			usrDB = getUsrDBHelper().getReadableDatabase();
			String sql = null;
			// num 0 reads StartDate and any other value EndDate, from the first row; with no row
			// the result is null.
			if(num == 0){
				sql = "SELECT StartDate FROM tblMyCord";
			}else{
				sql = "SELECT EndDate FROM tblMyCord";
			}

			Cursor cursor = usrDB.rawQuery(sql,null);
			if (cursor.moveToFirst()) {
				date = cursor.getString(0);
			}
			cursor.close();
		} catch (SQLiteDiskIOException e) {
			DebugLog.e(e.getMessage());
		} catch (SQLException e) {
			DebugLog.e(e.getMessage());
		}
		usrDB.close();
		return date;
	}

	//ダミーのスタンプデータ
	public List<DatabaseObject.MyStampData> getDummyMyStampData(int count){
		List<DatabaseObject.MyStampData> listMy = new ArrayList<DatabaseObject.MyStampData>();

		// count is the number of entries to create.
		for(int i = 0; i < count; i++){
			DatabaseObject db = new DatabaseObject();
			DatabaseObject.MyStampData stamp = db.new MyStampData();
			stamp.stampData = db.new StampData();
			// nextInt(5) gives 0 to 4, so the stamp IDs fall in 1 to 5; each entry gets the same
			// fixed date, type 0 and an empty file name, and a new Random is made per entry.
			stamp.stampID = new Random().nextInt(5)+ 1;
			stamp.getDate = "2015-03-05";
			stamp.setGetDate("2015-03-05");
			stamp.stampData.type = 0;
			stamp.stampData.fileName = "";
			listMy.add(stamp);
		}
		return listMy;
	}

}
