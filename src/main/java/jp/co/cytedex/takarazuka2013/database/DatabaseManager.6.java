package jp.co.cytedex.takarazuka2013.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import jp.co.cytedex.takarazuka2013.database.DatabaseObject.FrTicketScheduleObjData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.NewsBigData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.NewsCateData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.NewsData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.PfmsDetailData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.PfmsTroupeDataObj;
import jp.co.cytedex.takarazuka2013.utility.DebugLog;

public class DatabaseManager {

	/**
	 * PFMS詳細IDよりPFMS詳細を取得する.
	 * 
	 * @return PfmsDetailData
	 */
	public PfmsDetailData selectPfmsDetailDataAtDetailID(int _id) {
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
			// If several rows match, the last one wins. If none match, null is returned.
			while (cs.moveToNext()) {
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
		// Resetting the sequence makes the next AUTOINCREMENT key start from 1 again after the
		// table is emptied.
		String resetSeq = String
				.format("UPDATE sqlite_sequence SET seq=0 where NAME='tblNews';");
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
	 * お知らせデータを登録.
	 * 
	 * @param _list
	 */
	public void insertNewsData(List<NewsData> _list) {
		SQLiteDatabase db = null;

		try {
			db = getEssenceDBHelper().getWritableDatabase();
		}catch(SQLException e){
			DebugLog.e(e.getMessage());
			return;
		}
		db.beginTransaction();

		for(NewsData nData : _list) {
			try {
				Integer _typ = nData.newsTypeID;
				// String.valueOf stores a null date as the text "null". Doubling single quotes
				// keeps the value inside the SQL literal.
				String _tget = String.valueOf(nData.targetDate).replace("'", "''");
				String _updt = String.valueOf(nData.updateDate).replace("'", "''");
				String _pubt = String.valueOf(nData.publicDate).replace("'", "''");
				String _ttl = (nData.topicTitle != null) ? nData.topicTitle.replace("'", "''") : "";
				String _info = (nData.topicBody != null) ? nData.topicBody.replace("'", "''") : "";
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
		
		// Rows that failed were logged and skipped. The transaction is still marked successful, so
		// the other rows commit.
		db.setTransactionSuccessful();
		db.endTransaction();
		if(db!=null) {
			db.close();
		}
	}

	private class PubDateComparator implements Comparator {
		@Override
		public int compare(Object obj0, Object obj1) {
			String data0 = ((NewsData)obj0).publicDate;
			String data1 = ((NewsData)obj1).publicDate;
			// Arguments are swapped, so the newest publicDate comes first. Text comparison matches
			// date order only for fixed-width values like "yyyy-MM-dd". Every publicDate must be
			// non-null.
			int result = data1.compareTo(data0);
			return result;
		}
	}
	
	/**
	 * お知らせカテゴリを全て消去.
	 */
	public void deleteNewsCateData() {
		SQLiteDatabase db = null;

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
			
			// Starting value for the previous-title marker, so the first row opens a new group
			// unless its title equals this string.
			String bfTyp = "xxxDOLxxxStartxxx";
			// カテゴリ名がNULLの行は直前のカテゴリ名を引き継ぐ
			String _tyt = "";
			List<NewsData> getList = null;
			while (cs.moveToNext()) {
				// A NULL title comes from the LEFT JOIN finding no tblNewsType row. Such a row
				// keeps the previous row's title, or "" if it is the first row.
				if(!cs.isNull(0)) {
					_tyt = cs.getString(0);
				}

				// Rows whose title contains キャンペーン are dropped before grouping and never open a
				// group. selectCampaignCateData returns them.
				if(_tyt.matches(".*キャンペーン.*")) {
					continue;
				}
				
				NewsData rData = createNewsData(cs);
				
				// Grouping relies on the query's TopicTypeID order. A group closes whenever the
				// title differs from the previous row's, so a title that comes back after a
				// different one forms a second group.
				if(!bfTyp.equals(_tyt)) {
					// 変更したのでいれる
					if(getList!=null) {
						NewsBigData infData = new DatabaseObject().new NewsBigData();
						infData.categoryName = bfTyp;
						infData.topicList = getList;
						resList.add(infData);
					}
					
					// 次のチェック
					bfTyp = _tyt;
					getList = new ArrayList<NewsData>();
				}
				getList.add(rData);
			}
			// The loop only stores a group when the title changes, so the last open group is added
			// here.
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
				if(!cs.isNull(0)) {
					_tyt = cs.getString(0);
				}

				// String.matches needs the whole title to match. キャンペーン is always kept; the light
				// and standard titles are kept only when their flag is set.
				if(_tyt.matches("キャンペーン") || (_tyt.matches("キャンペーンライト") && _light) || (_tyt.matches("キャンペーンスタンダード") && _stand)) {
					NewsData rData = createNewsData(cs);
					getList.add(rData);
				}
			}
			if(getList!=null && getList.size()>0) {
				NewsBigData infData = new DatabaseObject().new NewsBigData();
				// All campaign rows go into one group, labelled with the same starting value the
				// news grouping uses.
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
		// The list is built in code with a fixed order of seven entries. It does not come from the
		// database.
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

		HashMap<String, List<FrTicketScheduleObjData>> retData = new HashMap<String, List<FrTicketScheduleObjData>>();
		// The clone is stepped forward, so the caller's Calendar stays unchanged.
		Calendar newDate = (Calendar)_date.clone();

		SQLiteDatabase db = null;
		try {
			db = getEssenceDBHelper().getReadableDatabase();
			// One query per day, starting at _date. A _days of zero or less returns an empty map.
			// If a query fails, the map keeps the days already read.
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
				retData.put(String.format("%04d-%02d-%02d",
						newDate.get(Calendar.YEAR),
						newDate.get(Calendar.MONTH) + 1,
						newDate.get(Calendar.DAY_OF_MONTH)),
						getData);
				cs.close();
				// The date advances only after this day's list is stored under its key.
				newDate.add(Calendar.DATE, 1);
			}
		} catch (SQLException e) {
			DebugLog.e(e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}

		// Only the local clone is cleared.
		newDate.clear();

		return retData;
	}
}
