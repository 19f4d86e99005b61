package jp.co.cytedex.takarazuka2013.database;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;
import java.util.List;

import jp.co.cytedex.takarazuka2013.utility.DebugLog;

/**
 * DBに関する処理をまとめたクラス
 *
 */
public class DatabaseManager {

	/**
	 * Works in two passes: it first records which NO values already exist in tblPfmsList, then
	 * writes an UPDATE for those and an INSERT for the rest. A null list returns without opening
	 * the database. If the first pass fails, it returns and writes nothing.
	 */
	public void insertOrUpdatePfmsListData(List<DatabaseObject.PfmsListData> dataList) {
		
		if (dataList == null) return;
		
		// 既存データ調査
		boolean[] isExist = new boolean[dataList.size()];
		SQLiteDatabase db = null;
		try {
			db = getEssenceDBHelper().getReadableDatabase();
			db.beginTransaction();
			
			for (int i = 0; i < dataList.size(); i++) {
				String sql = String.format(
						"SELECT count(*) FROM tblPfmsList WHERE NO = %d",
						dataList.get(i).no);
				Cursor cursor = db.rawQuery(sql, null);
				// count(*) always yields exactly one row, so this sets the flag once per entry.
				while (cursor.moveToNext()) {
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
				// The variable is reused for the writable connection, and the second finally block
				// closes that one.
				db = null;
			}
		}
		
		// データ投入
		try {
			db = getEssenceDBHelper().getWritableDatabase();
			db.beginTransaction();
			
			for (int i = 0; i < dataList.size(); i++) {
				// レコードの追加 or 更新
				String sql = "";
				DatabaseObject.PfmsListData data = dataList.get(i);
				// The UPDATE or INSERT choice rests on the state read in the first pass. Two
				// entries with the same NO both get the same choice.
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
				DebugLog.i(sql);
				db.execSQL(sql);
			}
			
			// All statements share one transaction and are committed together only after every
			// execSQL has returned.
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
				// Rows with a null or blank title are skipped, and so are rows whose troupe is
				// outside 1 to 7.
				if (pfmsTopData.title == null) continue;
				if (pfmsTopData.title.trim().equals("")) continue;
				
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
	 * A dataType of 0 selects rows with MemoFlg set, and any other value selects WatchFlg. Unlike
	 * the top page, past performances and blank titles are kept. Rows without a detail record
	 * never match, because the WHERE clause tests t2.
	 */
	public List<DatabaseObject.PfmsTopData> selectPfmsTopMemoWatchDatas(int dataType) {
		List<DatabaseObject.PfmsTopData> list = new ArrayList<DatabaseObject.PfmsTopData>();
		SQLiteDatabase db = null;
		try {
			db = getEssenceDBHelper().getReadableDatabase();
			
			StringBuilder builder = null;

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
}
