-- Preset database: the tables and columns DatabaseManager reads and writes, and the rows needed
-- before the first download. Build the asset from it as the README says ("Preset database").
-- The search reads each title as PfmsN_Title, which the download writes as PfmsN_MainTitle.
PRAGMA page_size = 1024;

CREATE TABLE tblTeam (No INTEGER PRIMARY KEY, TeamName TEXT);

CREATE TABLE tblRefill (No INTEGER PRIMARY KEY, Name TEXT);

CREATE TABLE tblStamp (No INTEGER PRIMARY KEY, Type INTEGER, FileName TEXT);

CREATE TABLE tblCard (No INTEGER PRIMARY KEY, TeamID INTEGER, Title TEXT, Caption TEXT, FileName TEXT,
	Type INTEGER, DispNo INTEGER, DispStartDate TEXT, DispEndDate TEXT, ReDispFlg INTEGER);

CREATE TABLE tblCover (No INTEGER PRIMARY KEY, TeamID INTEGER, FileName TEXT, Type INTEGER, DispNo INTEGER,
	DispStartDate TEXT, DispEndDate TEXT, ReDispFlg INTEGER);

CREATE TABLE tblMember (No INTEGER PRIMARY KEY, Team INTEGER, StudentNo INTEGER, Name TEXT, Kana TEXT,
	BirthDay TEXT);

CREATE TABLE tblPfmsList (NO INTEGER PRIMARY KEY, Status INTEGER, TeamID INTEGER, TeamOther TEXT, Hall TEXT,
	StartDate TEXT, EndDate TEXT, InfoURL TEXT, TicketSale TEXT, TicketFee TEXT, TicketURL TEXT,
	PfmsDetailID INTEGER, PfmsDates TEXT, PfmsType INTEGER, FrTicketSale TEXT, FrTicketSaleEnd TEXT,
	FrTicketURL TEXT, FrResult TEXT, FrResultEnd TEXT);

CREATE TABLE tblPfmsDetail (NO INTEGER PRIMARY KEY, LeadingActress_Heading TEXT, LeadingActress TEXT,
	Performer TEXT, Poster TEXT, MemoFlg INTEGER DEFAULT 0, WatchFlg INTEGER DEFAULT 0,
	Pfms1_CooperationTitle TEXT, Pfms1_HeadTitle TEXT, Pfms1_MainTitle TEXT, Pfms1_SubTitle TEXT,
	Pfms1_Director TEXT, Pfms1_Comment TEXT, Pfms1_Role TEXT, Pfms1_Cast TEXT,
	Pfms1_Title TEXT AS (Pfms1_MainTitle),
	Pfms2_CooperationTitle TEXT, Pfms2_HeadTitle TEXT, Pfms2_MainTitle TEXT, Pfms2_SubTitle TEXT,
	Pfms2_Director TEXT, Pfms2_Comment TEXT, Pfms2_Role TEXT, Pfms2_Cast TEXT,
	Pfms2_Title TEXT AS (Pfms2_MainTitle),
	Pfms3_CooperationTitle TEXT, Pfms3_HeadTitle TEXT, Pfms3_MainTitle TEXT, Pfms3_SubTitle TEXT,
	Pfms3_Director TEXT, Pfms3_Comment TEXT, Pfms3_Role TEXT, Pfms3_Cast TEXT,
	Pfms3_Title TEXT AS (Pfms3_MainTitle),
	Rookie_Role TEXT, Rookie_Cast TEXT, Pfms_News TEXT);

CREATE TABLE tblNewsType (No INTEGER PRIMARY KEY AUTOINCREMENT, TypeNo INTEGER, Title TEXT);

CREATE TABLE tblNews (No INTEGER PRIMARY KEY AUTOINCREMENT, TopicTypeID INTEGER, TargetDate TEXT,
	UpdateDate TEXT, PublicDate TEXT, NewsTitle TEXT, NewsInfo TEXT, NewMarkFlg INTEGER, TopicURL TEXT);

CREATE TABLE tblPeriodical (NO INTEGER PRIMARY KEY AUTOINCREMENT, YearMonth INTEGER, Title TEXT, ZipURL TEXT,
	PageBaseURL TEXT, PageNames TEXT, PageCount INTEGER, UpdateDate TEXT, HiddenFlag INTEGER NOT NULL DEFAULT 0);

-- As DatabaseManager.updateDataBaseIFNeeds creates it.
CREATE TABLE [tblPeriodicalLite] ([NO] INTEGER NOT NULL UNIQUE, [YearMonth] INTEGER, [Title] TEXT,
	[ZipURL] TEXT, [PageBaseURL] TEXT, [PageNames] TEXT, [PageCount] INTEGER, [UpdateDate] TEXT,
	[HiddenFlag] INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(NO));

-- Team names as the search (DatabaseManager.getSearchSQLStr) and Consts.ConvertTeamNameForCover match them.
INSERT INTO tblTeam VALUES (1, '花組'), (2, '月組'), (3, '雪組'), (4, '星組'), (5, '宙組'), (6, '専科'), (7, 'その他');

-- Schedule categories.
INSERT INTO tblRefill VALUES (1, '観劇'), (2, 'おでかけ'), (3, '記念日');

-- One stamp per team without "other"; its No is the team number (getTeamStampNum).
INSERT INTO tblStamp VALUES (1, 0, 'ico1'), (2, 0, 'ico2'), (3, 0, 'ico3'), (4, 0, 'ico4'), (5, 0, 'ico5'), (6, 0, 'ico6');

-- DispNo 1 of each team: the card and the art seeded as owned on the first run.
INSERT INTO tblCard VALUES
	(101, 1, 'サンプルカード1', 'サンプル', 'card_101', 0, 1, '2013-01-01 00:00:00', '2099-12-31 23:59:59', 0),
	(201, 2, 'サンプルカード2', 'サンプル', 'card_201', 0, 1, '2013-01-01 00:00:00', '2099-12-31 23:59:59', 0),
	(301, 3, 'サンプルカード3', 'サンプル', 'card_301', 0, 1, '2013-01-01 00:00:00', '2099-12-31 23:59:59', 0),
	(401, 4, 'サンプルカード4', 'サンプル', 'card_401', 0, 1, '2013-01-01 00:00:00', '2099-12-31 23:59:59', 0),
	(501, 5, 'サンプルカード5', 'サンプル', 'card_501', 0, 1, '2013-01-01 00:00:00', '2099-12-31 23:59:59', 0),
	(601, 6, 'サンプルカード6', 'サンプル', 'card_601', 0, 1, '2013-01-01 00:00:00', '2099-12-31 23:59:59', 0);

INSERT INTO tblCover VALUES
	(151, 1, 'art_151', 0, 1, '2013-01-01 00:00:00', '2099-12-31 23:59:59', 0),
	(251, 2, 'art_251', 0, 1, '2013-01-01 00:00:00', '2099-12-31 23:59:59', 0),
	(351, 3, 'art_351', 0, 1, '2013-01-01 00:00:00', '2099-12-31 23:59:59', 0),
	(451, 4, 'art_451', 0, 1, '2013-01-01 00:00:00', '2099-12-31 23:59:59', 0),
	(551, 5, 'art_551', 0, 1, '2013-01-01 00:00:00', '2099-12-31 23:59:59', 0),
	(651, 6, 'art_651', 0, 1, '2013-01-01 00:00:00', '2099-12-31 23:59:59', 0);
