package jp.co.cytedex.takarazuka2013.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import jp.co.cytedex.takarazuka2013.database.DatabaseObject.MemberData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.MyStampData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.RefillData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.TeamData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.UserData;
import jp.co.cytedex.takarazuka2013.utility.DebugLog;

public class DatabaseManager {

	
	/*----------------------------------------------------------------------------------------------------*/
	/*																									  */
	/*			マイスタンプ																				  */
	/*																									  */
	/*----------------------------------------------------------------------------------------------------*/
	
	public int getMyStampNum() {
		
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
			String sql = "SELECT count(*) FROM tblMyStamp;";
			Cursor cursor = db.rawQuery(sql, null);
			// count(*) yields a single row. If the database can't be opened, 0 is returned.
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
				// Rows with a null No are skipped.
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
				// teamStamNum[i] matches teamDatas.get(i); a team whose query fails keeps a count
				// of 0.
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

	/**
	 * Here month is taken as 1-based, unlike Calendar.MONTH.
	 */
	public boolean registMyStampWithDate(int stampNo, int year, int month, int day) {
		
		boolean result = false;
		SQLiteDatabase db = null;
		try {
			db = getUsrDBHelper().getWritableDatabase();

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
			// The user database is attached as userData so its tblMyStamp can be joined with
			// tblStamp from the essence database. If attaching returns false, an empty list is
			// returned.
			if (attachUserInfoDataBase(db)){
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
			// If attaching fails, the refill list comes back empty.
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
			// Empties the member master; insertMemberData then fills it again.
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
		db.beginTransaction();
		for (MemberData mem : memberData) {
			try {
				Integer no = mem.no; 
				Integer team = mem.team; 
				Integer studentNo = mem.studentNo; 
				// Single quotes are doubled so the text stays inside its SQL literal. A null field
				// is stored as an empty string.
				String name = (mem.name != null) ? mem.name.replace("'", "''") : ""; 
				String kana = (mem.kana != null) ? mem.kana.replace("'", "''") : ""; 
				String birthDay = (mem.birthDay != null) ? mem.birthDay.replace("'", "''") : ""; 
				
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
				// BirthDay must match exactly. The Calendar overload looks up values in MM-dd
				// form.
				String sql = "SELECT Team, StudentNo, Name, Kana, BirthDay FROM tblMember WHERE BirthDay = ? ORDER BY No ASC;";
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
		
		HashMap<String, List<MemberData>> memberData = new HashMap<String, List<MemberData>>();
		// Works on a clone, so the caller's calendar is never advanced or cleared by this loop.
		Calendar cal_loop = (Calendar)selectDate.clone();
		SQLiteDatabase db = null;
		try {
			db = getEssenceDBHelper().getReadableDatabase();
			for(int i = 0;i<loopNum;i++){
				// BirthDay is looked up as month-day only, while the map key carries the full
				// date. Starting on 12-31 with loopNum 2 queries "12-31" then "01-01", and the
				// second key falls in the next year, because Calendar.add rolls the month and
				// year.
				String sql = String.format("SELECT Team, StudentNo, Name, Kana, BirthDay FROM tblMember WHERE BirthDay = '%s' ORDER BY No ASC;", String.format("%02d-%02d", cal_loop.get(Calendar.MONTH) + 1,cal_loop.get(Calendar.DATE)));
				Cursor cursor = db.rawQuery(sql, null);
				
				List<MemberData> member = new ArrayList<MemberData>();
				while (cursor.moveToNext()) {
					member.add(createMember(cursor));
				}
				String key = String.format("%04d-%02d-%02d", cal_loop.get(Calendar.YEAR), cal_loop.get(Calendar.MONTH) + 1, cal_loop.get(Calendar.DATE));
				// Every day in the range gets a key, even when no member matches and the list is
				// empty. If loopNum is 0 or less, the map stays empty.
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
		
		// Deleting is done as an update with whatever values the caller put in userData; no row is
		// removed here.
		boolean ret =  updateUserData(userData);
		return ret;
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
		StringBuilder memo = new StringBuilder();
		StringBuilder updateDate = new StringBuilder();
		// Only non-empty memos and dates are joined, each with the separator token, so entry i of
		// Memo need not line up with entry i of UpdateDate.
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
			// A UserData with no of 0 gets a new row. Otherwise the existing row is updated,
			// matched by PfmsDetailID rather than by No.
			if (userData.no == 0) {
				sql = String.format("INSERT INTO tblUserData (PfmsDetailID, Memo, WatchNum, UpdateDate) " +
						"VALUES (%d, '%s', %d, '%s')", 
						userData.detailID, 
						memo.toString().replace("'", "''"), 
						userData.watchNum, 
						updateDate.toString());
			}
    		else {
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

		// The flags are written to tblPfmsDetail in the essence database, which is opened
		// separately from the user database written above.
		try {
			db = getEssenceDBHelper().getWritableDatabase();
			// 情報あり
			boolean infoFlag = false;
			// infoFlag turns true at the first entry with a non-empty memo and stays true.
			for (int i = 0; i < userData.objDatas.size(); i++) {
				if (infoFlag || !userData.objDatas.get(i).memo.equals("")) {
					infoFlag = true;
				}
			}
			// 観劇
			boolean watchFlag = false;
			if (userData.watchNum > 0) {
				watchFlag = true;
			}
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
		
		// The returned value is the outcome of the flag update on tblPfmsDetail.
		return ret2;
	}
	
	/**
	 * 対象公演のユーザーデータ取得
	 * @param detailID int
	 * @return UserData
	 */
	public UserData selectUserDataAtDetailID(int detailID) {
		
		SQLiteDatabase db = null;
		UserData userData = (new DatabaseObject()).new UserData();
		try {
			db = getUsrDBHelper().getReadableDatabase();
			String sql = String.format("SELECT No, PfmsDetailID, Memo, WatchNum, UpdateDate FROM tblUserData WHERE PfmsDetailID = %d;",
					detailID);
			sql = new StringBuilder(sql).toString();
			Cursor cursor = db.rawQuery(sql, null);
			
			// If no row matches, the empty UserData created above is returned; if several match,
			// the last one wins.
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
}
