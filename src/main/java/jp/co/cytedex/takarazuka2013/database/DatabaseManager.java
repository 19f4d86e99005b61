package jp.co.cytedex.takarazuka2013.database;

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

	private final int dUpdateDBData_No = 0;
	private final int dUpdateDBData_MemoFlg = 1;
	private final int dUpdateDBData_WatchFlg = 2;

	//tblTeam
	private final int dTeam_TeamID = 0;
	private final int dTeam_TeamName = 1;

	//よくわかんねえやつ。スケジュールリスト
	private final int dScheduleData_TeamID = 0;
	private final int dScheduleData_Hall = 1;
	private final int dScheduleData_Title = 2;
	private final int dScheduleData_PfmsTimes = 3;
	private final int dScheduleData_Flag = 4;
	private final int dScheduleData_DetailID = 5;


	//スケジュール予定情報
	private final int dSchedule_TeamID = 0;
	private final int dSchedule_Title 			= 1;
	private final int dSchedule_Hall 				= 2;
	private final int dSchedule_PfmsID		   = 3;
	private final int dSchedule_IconNeed 	   = 4;

	//公演チケット予定情報
	private final int dTicket_TeamID = 0;
	private final int dTicket_Title 			= 1;
	private final int dTicket_Hall 				= 2;
	private final int dTicket_PfmsID		   = 3;
	private final int dTicket_StartDate 	   = 4;
	private final int dTicket_EndDate		   = 5;

	//当選発表情報
	private final int dFrResult_TeamID = 0;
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
		dPfmsDetail_Pfm2MainTitle = 15;
		dPfmsDetail_Pfm3MainTitle = 21;
		dPfmsDetail_TeamID = 25;
		dPfmsDetail_PfmsNews = 26;

		//tblNews
		dNewsType_Title = 0;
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
		dPeriodical_YearMonth = 1;
		dPeriodical_Title = 2;
		dPeriodical_ZipURL = 3;
		dPeriodical_PageBaseURL = 4;
		dPeriodical_PageNames = 5;
		dPeriodical_PageCount = 6;
		dPeriodical_UpdateDate = 7;
		dPeriodical_HiddenFlag = 8;

		dCardCoverData_No = 0;

		//tblMyCard
		dMyCard_TeamID = 0;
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
		dMyCover_GetDate = 1;
		dMyCover_TeamID = 2;
		dMyCover_FileName = 3;
		dMyCover_Type = 4;
		dMyCover_DispNo = 5;
		dMyCover_DispStartDate = 6;
		dMyCover_DispEndDate = 7;
		dMyCover_ReDispFlg = 8;

		dStamp_No = 0;

		//tblMyStamp
		dMyStamp_StampID = 0;
		dMyStamp_GetDate = 1;
		dMyStamp_Type = 2;
		dMyStamp_FileName = 3;

		//tblRefill
		dRefill_No = 0;
		dRefill_Name = 1;

		//tblMember
		dMember_Team = 0;
		dMember_StudentNo = 1;
		dMember_Name = 2;
		dMember_Kana = 3;
		dMember_BirthDay = 4;

		//tblUserData
		dUser_No = 0;
		dUser_PfmsDetailID = 1;
		dUser_Memo = 2;
		dUser_WatchNum = 3;
		dUser_UpdateDate = 4;
	}
}
