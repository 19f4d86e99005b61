package jp.co.cytedex.takarazuka2013.database;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import jp.co.cytedex.takarazuka2013.utility.DebugLog;

//--------------------------------------------------------------
// SQLite DB用管理クラス
//--------------------------------------------------------------

public class DatabaseManager {

	// ------------------------------------------------------
	// 日程結果用
	// ------------------------------------------------------

	// 日付のリストで結果払い出しの公演情報の設定
	public HashMap<String, List<DatabaseObject.FrResultScheduleObjData>>getDateFrResultInfo(Calendar baseDate, int days) {
		// The map has one key per day, as "yyyy-MM-dd" with MONTH + 1 because Calendar months
		// start at 0 (e.g. 5 March 2013 gives "2013-03-05"). A day with no match still gets an
		// empty list. If days <= 0 the map is empty. After an SQLException it holds only the days
		// read before the failure.
		HashMap<String, List<DatabaseObject.FrResultScheduleObjData>> results = new HashMap<String, List<DatabaseObject.FrResultScheduleObjData>>();// 戻り値

		// 日付をインクリメント
		Calendar sDate = (Calendar)baseDate.clone();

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
				// A row is listed for a day when that day falls between FrResult and FrResultEnd,
				// both ends included and compared as dates. Title joins up to three main titles,
				// with a missing second or third title taken as empty.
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
		// This clears only the clone, so the caller's baseDate keeps its value.
		sDate.clear();
		return results;
	}

	// ------------------------------------------------------
	// カレンダー掲載誌
	// ------------------------------------------------------
	public void replaceAllPeriodicalData(List<DatabaseObject.PeriodicalData> periodicalDatas) {
		// liteType 0 means tblPeriodical, any other value means tblPeriodicalLite. The delete runs
		// first, so the given list becomes the whole table content.
		deleteAllPeriodicalData(0);
		insertPeriodicalData(periodicalDatas , 0);
	}
	public void replaceAllPeriodicalLiteData(List<DatabaseObject.PeriodicalData> periodicalLiteDatas) {
		deleteAllPeriodicalData(1);
		insertPeriodicalData(periodicalLiteDatas , 1);
	}

	// 全削除
	private void deleteAllPeriodicalData(int liteType) {
		SQLiteDatabase writableDatabase = null;
		try {
		    writableDatabase = getEssenceDBHelper().getWritableDatabase();

		    writableDatabase.execSQL(liteType == 0 ? "DELETE FROM tblPeriodical;" : "DELETE FROM tblPeriodicalLite;");
		    // The sqlite_sequence counter goes back to 0, so AUTOINCREMENT numbering starts again
		    // at 1 once the table is empty. If the table has no sequence row yet, this UPDATE
		    // changes nothing.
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
			try {
				// Each row has its own try, so a failing row is logged and skipped while the rest
				// are still inserted, each one committed on its own. String.valueOf turns a null
				// field into the text "null". Quotes are doubled so the value stays one SQL
				// literal.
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
		if (writableDatabase != null) {
			writableDatabase.close();
		}
	}

	/**
	 * Returns the first matching row, or null if there is none. With yearMonth <= 0 no filter is
	 * applied, so this is the newest row because of ORDER BY YearMonth DESC.
	 */
	public DatabaseObject.PeriodicalData selectPeriodicalByYm(int yearMonth, int liteType) {
		List<DatabaseObject.PeriodicalData> periodicals = selectPeriodical(yearMonth, liteType);

		if (periodicals.size() > 0) {
			return periodicals.get(0);
		}
		return null;
	}

	/**
	 * 0 means no YearMonth filter: every row, newest first.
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
			// Rows are read only when attachUserInfoDataBase returns true. Otherwise the result is
			// an empty list.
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
	 * All inserts share one transaction. A row that throws SQLException is logged and skipped, but
	 * the transaction is still marked successful, so the other rows are kept. Quotes are doubled
	 * for the SQL literal (O'Neil → 'O''Neil'), and null text is stored as an empty string.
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
				// Logs the full statement, including the text values.
				DebugLog.i(sql.toString());
				writableDatabase.execSQL(sql.toString());
			} catch (SQLException e) {
                DebugLog.e(e.getMessage());
			}
		}
		writableDatabase.setTransactionSuccessful();
		writableDatabase.endTransaction();
		if (writableDatabase != null) {
			writableDatabase.close();
		}
	}

	// 各組ごとのカード数を取得してint配列へ挿入
	public int[] getCardMaxNum() {
		SQLiteDatabase database = null;
		List<DatabaseObject.TeamData> teamDatas = DataManager.sharedInstance().getTeamDatas();// マスターデータからチーム情報を取得
		// Entries follow the order of teamDatas, not the team number. An entry stays 0 for a team
		// with no cards or when its query fails.
		int dataCount[] = new int[teamDatas.size()];
		try {
			database = getEssenceDBHelper().getReadableDatabase();
		} catch (SQLException e) {
            DebugLog.e(e.getMessage());
			return dataCount;
		}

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
			String sql = isCard ? String.format("SELECT No FROM tblCard WHERE TeamID = %d AND DispNo = 1", teamData.no) : String.format("SELECT No FROM tblCover WHERE TeamID = %d AND DispNo = 1", teamData.no);

			try {
				// 先頭のNoを取得
				Cursor cursor =  database.rawQuery(sql, null);

				while (cursor.moveToNext()) {
					if (!cursor.isNull(0)) {
						// An ID of 0 is never stored, so 0 in the result means no cover. If
						// several rows have DispNo 1, the last non-zero one wins.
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
		// [0] is TeamID and [1] is DispNo. Both stay 0 when no row matches or the read fails.
		int dataID[] = new int[2];

		try {
			database = getEssenceDBHelper().getReadableDatabase();
		} catch (SQLException e) {
            DebugLog.e(e.getMessage());
			return dataID;
		}

		String sql = isCard ? String.format("SELECT TeamID, DispNo FROM tblCard WHERE No = %d", id) : String.format("SELECT TeamID, DispNo FROM tblCover WHERE No = %d", id);

		try {
			// 組と番号を取得
			Cursor cursor =  database.rawQuery(sql, null);

			// If No matches more than one row, the last row's values win.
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
			// An empty string means the team was not found or the database could not be opened.
			return "";
		}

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
			// true reads tblCover, false reads tblCard.
			dbName = isCardCover ? "tblCover" : "tblCard";
		} catch (SQLException e) {
            DebugLog.e(e.getMessage());
			return "";
		}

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
	 * true only when some row for the card has HaveNum > 0. This reads the user database, not the
	 * essence database.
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
}
