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

/**
 * A process-wide singleton holding the application Context. Helpers are built from mContext on
 * each call, so init must run first. Call isNeedReInit after release.
 */
public class DatabaseManager {
	
	/** DatabaseManager インスタンス */
	private static DatabaseManager instance = new DatabaseManager();
	/** インスタンスを返します */
	public static DatabaseManager getInstance() { return instance; }
	/** アプリケーションのContext（nullなら再初期化が必要） */
	private Context mContext;
	
	/** DBMSですぐに使用することが出来るDateFormat */
	public static String createDate(int year, int month, int date) {
		// createDate(2013, 4, 5) gives "2013-04-05".
		return String.format("%04d-%02d-%02d", year, month, date);
	}
	
	/** DBMSですぐに使用することが出来るDateFormat */
	public static String createDate(int year, int month, int date, int hour, int minute) {
		// createDate(2013, 4, 5, 9, 7) gives "2013-04-05 09:07".
		return String.format("%04d-%02d-%02d %02d:%02d", year, month, date, hour, minute);
	}
	
	/**
	 * アプリケーション環境を取得する為のContextを設定します。
	 * また初期化に必要なデータはすべてこのメソッドの呼び出しにより自動設定されます。
	 * @param context コンテキスト
	 * @return なし
	 */
	public void init(Context context) {
		// This must be set before the helpers below are built, because getUsrDBHelper reads
		// mContext.
		mContext = context;
		
		// アップデートバージョン5
		
		// DBアップデートバージョン保持
		int dbVerUpdate = PreferenceManager.sharedManager().getDBUpdate();
		
		// バージョン5未満なら
		if(dbVerUpdate < 5) {
			// The version is stored only after both steps succeed. On IOException it stays below
			// 5, so the next init tries again.
			try {
				// 空のデータベースを作成する
				DatabaseHelper helper = new DatabaseHelper();
				DatabaseHelper.EssenceDBHelper essenceDB = helper.new EssenceDBHelper(mContext);
				essenceDB.createEmptyDataBase();
				DatabaseHelper.UserDBHelper usrDB = getUsrDBHelper();
				usrDB.createAddTable();
				// バージョン保持
				PreferenceManager.sharedManager().setDBUpdate(5);
			} catch (IOException e) {
				// Failure is only logged, and init still returns normally.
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
		mContext = null;
	}
	
	/**
	 * EssenceDBHelperを取得します。
	 * @param なし
	 * @return 取得したDBHelper
	 */
	private DatabaseHelper.EssenceDBHelper getEssenceDBHelper() {
		// A new helper is made on every call from the current mContext, which is null after
		// release.
		DatabaseHelper dbhelper = new DatabaseHelper();
		return dbhelper.new EssenceDBHelper(mContext);
	}
	
	/**
	 * UserDBHelperを取得します。
	 * @param なし
	 * @return 取得したDBHelper
	 */
	private DatabaseHelper.UserDBHelper getUsrDBHelper() {
		// A new helper is made on every call from the current mContext, which is null after
		// release.
		DatabaseHelper dbhelper = new DatabaseHelper();
		return dbhelper.new UserDBHelper(mContext);
	}
	
	/**
	 * 特殊変換文字Listを受け取りList<String>に格納して返す
	 * @param string 分解元文字列
	 * @return 全値が格納されたList
	 */
	public List<String> separateStringToArray(String string) {
		List<String> array = new ArrayList<String>();
		// The regex "\\," matches a plain comma, so "a,b" gives [a, b]. An empty input gives one
		// empty element, and trailing empty elements are dropped by split.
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
		// The regex "\\\\," matches a backslash followed by a comma, which is the separator
		// separatedIntArrayToString writes. For example "1\,23" gives [1, 23]. A non-numeric
		// element, including the single "" that an empty input splits into, throws
		// NumberFormatException.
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
		// An empty list returns "". The separator is the two characters backslash and comma, so
		// ["a", "b"] gives "a\,b".
		for(int i = 0 ; i < array.size(); i++) {
			// 2つ目からは区切りを入れる
			if (i != 0) {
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
		// [1, 23] gives "1\,23", which separateStringToIntArray splits back into [1, 23].
		for(int i = 0 ; i < array.size(); i++) {
			// 2つ目からは区切りを入れる
			if (i != 0) {
				str += "\\,";
			}
			// Integer text holds neither "<C>" nor quotes, so the digits pass through these
			// replacements unchanged.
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
		boolean result = false;
		try {
			// The query runs as given with no bind arguments, and any returned row makes the
			// result true. An SQLException yields false.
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
		
		// tableName and where are concatenated unescaped, so callers must pass valid SQL. A
		// "userData." table works only after attachUserInfoDataBase on this same connection. An
		// empty where deletes every row, and a null one throws NullPointerException.
		String sql = "DELETE FROM " + tableName;
		if(where.length() != 0) {
			sql += " WHERE " + where;
		}
		
		// 実行
		try {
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
			// Statements run in list order with no transaction here. A failing statement stops the
			// loop, and the earlier ones stay applied.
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
		DatabaseHelper.UserDBHelper database = getUsrDBHelper();
		
		SQLiteDatabase database_r = null;
		try {
			// Opening and at once closing the user DB only checks that it can be opened, and the
			// outcome feeds only the return value.
			database_r = database.getReadableDatabase();
			readResult = true;
		} catch (SQLException e) {
			readResult = false;
		}
		
		if (database_r != null) {
			database_r.close();
		}
		
		// 実行
		String sql = String.format("ATTACH DATABASE \"%s\" AS userData", getUsrDBHelper().getDBPath());
		try {
			sqlite.execSQL(sql);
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
			// rawQuery compiles the statement, so a missing column throws SQLException before any
			// row is read. Each column is checked on its own, so a partly upgraded DB gets only
			// the columns it lacks.
			essenceDatabase.rawQuery("SELECT FrTicketSale FROM tblPfmsList;", null);
		} catch (SQLException exception) {
			// クエリが失敗した場合はカラムが存在しないとみなして追加する
			essenceDatabase.execSQL("ALTER TABLE tblPfmsList ADD COLUMN FrTicketSale TEXT DEFAULT NULL");
		}
		// FrTicketSaleEndカラムの確認
		try {
			essenceDatabase.rawQuery("SELECT FrTicketSaleEnd FROM tblPfmsList;", null);
		} catch (SQLException exception) {
			essenceDatabase.execSQL("ALTER TABLE tblPfmsList ADD COLUMN FrTicketSaleEnd TEXT DEFAULT NULL");
		}
		// FrTicketURLカラムの確認
		try {
			essenceDatabase.rawQuery("SELECT FrTicketURL FROM tblPfmsList;", null);
		} catch (SQLException exception) {
			essenceDatabase.execSQL("ALTER TABLE tblPfmsList ADD COLUMN FrTicketURL TEXT DEFAULT NULL");
		}
		// FrResultカラムの確認
		try {
			essenceDatabase.rawQuery("SELECT FrResult FROM tblPfmsList;", null);
		} catch (SQLException exception) {
			essenceDatabase.execSQL("ALTER TABLE tblPfmsList ADD COLUMN FrResult TEXT DEFAULT NULL");
		}
		// FrResultEndカラムの確認
		try {
			essenceDatabase.rawQuery("SELECT FrResultEnd FROM tblPfmsList;", null);
		} catch (SQLException exception) {
			essenceDatabase.execSQL("ALTER TABLE tblPfmsList ADD COLUMN FrResultEnd TEXT DEFAULT NULL");
		}
		
		// tblPeriodicalLiteテーブルの確認
		try {
			// LIMIT 1 keeps this to an existence probe of the table.
			essenceDatabase.rawQuery("SELECT NO FROM tblPeriodicalLite LIMIT 1;", null);
		} catch (SQLException exception) {
			// The column order here matches the indexes 0..8 read by createPeriodical.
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

		essenceDatabase.close();
	}
	
	/**
	 * 複雑なSQLを実行する必要があるときに使うメソッド
	 * 
	 * @param query QUERY文
	 * @return 成否（true = 1件以上取得できた)
	 */
	public boolean executeSQLDatabase(String query) {
		// This runs only against the user DB. A null query returns false, and every row is counted
		// though only "more than zero" matters.
		boolean result = false;
		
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
		// A NULL column returns "".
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
		// A NULL column returns 0.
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
		// Fields whose column is NULL keep their DatabaseObject defaults.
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
			scheduleData.bothEnd = cursor.getInt(4);
			// Any positive value turns the icon on. When column 4 is null, isIcon keeps its
			// default.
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
		// The expected layout is 6 sale start, 7 sale end and 8 ticket URL.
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
	 * Expects columns 0..8, where 6 and 7 are the inquiry period and 8 is the URL.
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
	 * Unlike the ticket rows, the dates come first here: 0 start, 1 end, then title, theater,
	 * troupe and detail number.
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
	 * Expects at least 27 columns: 0..6 header fields, 7..24 three performance blocks, 25 team ID
	 * and 26 news.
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
		// The combined title joins the three main titles at 9, 15 and 21, and a null one adds
		// nothing.
		String cphead1 = "", cphead2 = "", cphead3 = "";
		if(!cursor.isNull(9)) {
			cphead1 = cursor.getString(9);
		}
		if(!cursor.isNull(15)) {
			cphead2 = cursor.getString(15);
		}
		if(!cursor.isNull(21)) {
			cphead3 = cursor.getString(21);
		}
		pfmsDetailData.title = cphead1 + cphead2 + cphead3;
		
		// 取得キー処理（公演ごとに6カラム、メインタイトルが無い公演は追加しない）
		pfmsDetailData.objDatas = new ArrayList<PfmsDetailObjData>();
		// key starts at -1 and is incremented before use, so it equals i (0, 1, 2). Each
		// performance occupies 6 columns around base 9 + key * 6, from base-2 to base+3: key 0
		// uses 7..12, key 1 uses 13..18 and key 2 uses 19..24. A block is added only when its main
		// title at 9, 15 or 21 is non-null, so objDatas holds 0 to 3 entries.
		int key = -1;
		for(int i = 0; i < 3; i++) {
			key++;
			
			if(!cursor.isNull(9 + key * 6)) {
				DatabaseObject objDatabase = new DatabaseObject();
				PfmsDetailObjData objData = objDatabase.new PfmsDetailObjData();
				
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
		if(!cursor.isNull(25)) {
			pfmsDetailData.teamID = cursor.getInt(25);
		}
		if(!cursor.isNull(26)) {
			pfmsDetailData.pfmsNews = cursor.getString(26);
		}
		
		return pfmsDetailData;
	}
	
	private NewsData createNewsData(Cursor cursor) {
		DatabaseObject databaseObj = new DatabaseObject();
		NewsData newsData = databaseObj.new NewsData();
		// Column 0 is not read.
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
			// Only exactly 1 counts as new.
			newsData.isNew = (cursor.getInt(7) == 1) ? true : false;
		}
		if(!cursor.isNull(8)) {
			newsData.url = cursor.getString(8);
		}
		
		return newsData;
	}
	
	// PeriodicalLite用データ作製
	private PeriodicalData createPeriodical(Cursor cursor) {
		// A null integer column becomes 0 and a null text column becomes "".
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
	
	private MyCardData createMyCardData(Cursor cursor) {
		DatabaseObject database = new DatabaseObject();
		MyCardData myCardData = database.new MyCardData();
		myCardData.cardData = new CardData();
		// Columns 9..11 hold the owned-card fields and 0..8 the card definition, so the query must
		// return at least 12 columns.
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
			myCardData.cardData.dispStartDate = cursor.getString(6);
			// Both the raw field and the setter are filled from the same column value.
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

}
