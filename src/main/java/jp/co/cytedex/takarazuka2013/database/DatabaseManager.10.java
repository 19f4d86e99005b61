package jp.co.cytedex.takarazuka2013.database;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import jp.co.cytedex.takarazuka2013.utility.DebugLog;

public class DatabaseManager {

	public List<DatabaseObject.PfmsTopData> selectPfmsTopSearchResult(
			String teamStr, String hallStr, Calendar dateCal, String performStr, String actorStr)
	{
		SQLiteDatabase essenceDB = null;
		// Unlike the select* helpers below, this returns an empty list, not null, when the query
		// fails.
		List<DatabaseObject.PfmsTopData> listPfms = new ArrayList<DatabaseObject.PfmsTopData>();

		try
		{
			essenceDB = getEssenceDBHelper().getReadableDatabase();
			String sql = getSearchSQLStr(teamStr, hallStr, dateCal, performStr, actorStr);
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
			// The team filter is left empty so the choices reflect only the other filters.
			String teamSearch = getSearchSQLStr("", hallStr, dateCal, performStr, actorStr);
			// TeamIDs outside 1–5 all map to 'その他', and grouping by name collapses them into one
			// row.
			String toupeSelect = String.format(
					"SELECT CASE " +
							"WHEN TeamID = 1 THEN '花組' " +
							"WHEN TeamID = 2 THEN '月組' " +
							"WHEN TeamID = 3 THEN '雪組' " +
							"WHEN TeamID = 4 THEN '星組' " +
							"WHEN TeamID = 5 THEN '宙組' " +
							"ELSE 'その他' END AS TeamName, TeamID FROM (%s) GROUP BY TeamName ORDER BY TeamID ASC;",
					teamSearch);
			// If the query fails, listTroupe stays null, so callers get null rather than an empty
			// list.
			Cursor searchCursor = essenceDB.rawQuery(toupeSelect, null);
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
			String sub = getSearchSQLStr(teamStr, hallStr, dateCal, "", actorStr);
			// A title may sit in any of the three columns. The outer GROUP BY removes titles
			// repeated across columns.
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
					for (int i = 0; i < performers.length; i++)
					{
						String[] roles = performers[i].split(",");
						// Index 0 is skipped. For example, "a,b,c/d,e" yields b, c, e, kept in
						// first-seen order.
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

	/**
	 * Builds the shared search query. A null or empty argument adds no filter for it. Text values
	 * have single quotes doubled so they stay inside their SQL literal.
	 */
	private String getSearchSQLStr(
			String teamStr, String hallStr, Calendar dateCal, String performStr, String actorStr)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT t1.StartDate, t1.EndDate, t2.Pfms1_Title, t1.Hall, t1.TeamID ,t1.PfmsDetailID, t2.Performer, t2.Pfms2_Title, t2.Pfms3_Title " +
				"FROM tblPfmsList t1 " +
				"LEFT JOIN tblPfmsDetail t2 ON t1.pfmsDetailID = t2.No " +
				"LEFT JOIN tblTeam t3 ON t1.TeamID = t3.No ");

		// Only runs whose end date is today or later are ever returned. SQLite's date('now') is
		// the UTC date, not the device's local date.
		sb.append("WHERE date('now') <= date(t1.EndDate)");

		if (teamStr != null && !teamStr.equals(""))
		{
			// "その他" matches both the 専科 and その他 team names.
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

		if (dateCal != null)
		{
			// Calendar.MONTH is zero-based, hence the +1. For example, 5 March 2015 becomes
			// '2015-03-05'.
			sb.append(String.format(" AND date(t1.EndDate) >= date('%04d-%02d-%02d')",
					dateCal.get(Calendar.YEAR), dateCal.get(Calendar.MONTH) + 1, dateCal.get(Calendar.DAY_OF_MONTH)));
		}

		if (performStr != null && !performStr.equals(""))
		{
			sb.append(String.format(" AND (t2.Pfms1_Title = '%s' OR t2.Pfms2_Title = '%s' OR t2.Pfms3_Title = '%s')",
					performStr.replace("'", "''"), performStr.replace("'", "''"), performStr.replace("'", "''")));
		}

		if (actorStr != null && !actorStr.equals("")) {
			// Substring match, so any Performer text containing actorStr qualifies.
			sb.append(String.format(" AND t2.Performer LIKE '%%%s%%'", actorStr.replace("'", "''")));
		}

		sb.append(" ORDER BY date(t1.StartDate) ASC");

		return sb.toString();
	}

	// 認証コードを保存
	public void setAuthCode(int isNum, String auth){
		Calendar cal = DataManager.sharedInstance().getSeverCalendar();
		// The end date is server time plus 30 minutes, stored as date only. A code saved at 23:45
		// gets the next day as its end date.
		cal.add(Calendar.MINUTE, 30);

		SQLiteDatabase usrDB = null;
		try {
			usrDB = getUsrDBHelper().getReadableDatabase();
			// Creates the table on first use.
			Cursor cursor = usrDB.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='tblMyCord';", null);
			cursor.moveToFirst();
			if (cursor.getString(0).equals("0"))
			{
				usrDB.execSQL("CREATE TABLE tblMyCord(No INTEGER PRIMARY KEY, Bool INTEGER, StartDate TEXT,  EndDate TEXT, AuthCode TEXT)");

			}
			cursor.close();
			// Tables without an AuthCode column fail this probe, and the column is then added.
			try
			{
				Cursor column = usrDB.rawQuery("SELECT AuthCode FROM tblMyCord;", null);
				column.close();
			} catch (SQLException e)
			{
				usrDB.execSQL("ALTER TABLE tblMyCord ADD COLUMN AuthCode TEXT DEFAULT NULL");
			}
			// No is left to SQLite. The start date is today's server date without the 30 minutes.
			// The code is passed as a bound argument, not spliced into the SQL.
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
			// Reads only the row whose No is 0. Any nonzero Bool gives true; no row or a failed
			// query gives false.
			String sql = String.format("SELECT Bool FROM tblMyCord WHERE No = '0'; ");

			Cursor cursor = usrDB.rawQuery(sql, null);
			int bool = 0;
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
			// Removes every stored code, not just one row.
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
		// Returns "" when no row exists. Otherwise it returns the first row's AuthCode.
		String auth ="";
		SQLiteDatabase usrDB = null;
		try {
			usrDB = getUsrDBHelper().getReadableDatabase();
			String sql = "SELECT AuthCode FROM tblMyCord";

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
			// 0 selects StartDate and any other value selects EndDate. The result is null when no
			// row exists.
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
	public List<DatabaseObject.MyStampData> getDummyMyStampData(int type){
		List<DatabaseObject.MyStampData> listMy = new ArrayList<DatabaseObject.MyStampData>();

		// type is the number of entries to create.
		for(int i = 0; i < type; i++){
			DatabaseObject db = new DatabaseObject();
			DatabaseObject.MyStampData stamp = db.new MyStampData();
			stamp.stampData = db.new StampData();
			// Random ID from 1 to 5 inclusive.
			stamp.stampID = new Random().nextInt(5)+ 1;
			stamp.getDate = "2015-03-05";
			stamp.setGetDate("2015-03-05");
			stamp.stampData.type = 0;
			stamp.stampData.fileName = "";
			listMy.add(stamp);
		}
		return listMy;
	}

	/**
	 * Sorts by publicDate in descending order.
	 */
	private class PubDateComparator implements Comparator
	{

		@Override
		public int compare(Object o1, Object o2) {
			return ((DatabaseObject.NewsData)o2).publicDate.compareTo(((DatabaseObject.NewsData)o1).publicDate);
		}
	}
}
