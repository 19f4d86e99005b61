package jp.co.cytedex.takarazuka2013.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.cytedex.takarazuka2013.utility.DebugLog;

public class DatabaseManager {

    /**
     * マイカードにカード登録する
     * @param cardId  id
     * @return        登録成功ならばtrue
     */
    public boolean registMyCard(int cardId) {
        // Adds one copy of the card to the user's collection. A card not yet held gets a new row
        // with HaveNum 1. A held card has its HaveNum raised by one, and its GetDate is reset to
        // today.
        boolean result = false;

        SQLiteDatabase ddb = null;
        SQLiteDatabase db = null;
        try {
            ddb = getUsrDBHelper().getReadableDatabase();
            // 所持数を取得
            {
                // If no row matches, cnt stays 0 and the insert branch runs. If several rows
                // match, the last non-null HaveNum wins.
                Cursor cursor = ddb.rawQuery(String.format("SELECT HaveNum FROM tblMyCard WHERE CardID = %d;", cardId), null);
                int cnt = 0;
                while (cursor.moveToNext()) {
                    if (!cursor.isNull(0)) {
                        cnt = cursor.getInt(0);
                    }
                }

                // CURSOR CLOSE
                cursor.close();
                // The readable handle is closed and nulled before the writable one is opened, so
                // the close at the end of the method does not close it a second time.
                if (ddb != null) {
                    ddb.close();
                    ddb = null;
                }

                db = getUsrDBHelper().getWritableDatabase();

                // The server date is used when one has been received. Otherwise the device clock
                // is used.
                Calendar cal = DataManager.sharedInstance().mServerCal;
                if (cal == null) {
                    cal = Calendar.getInstance();
                }

                // カードを持っているかどうかで処理分岐
                if (cnt <= 0) {
                    // カードがない場合
                    String sql = String.format("INSERT INTO tblMyCard (CardID, HaveNum, GetDate) VALUES (%d, %d, '%04d-%02d-%02d');"
                            , cardId, 1, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
                    db.execSQL(sql);
                } else {
                    // カードがある場合はインクリメント
                    String sql = String.format("UPDATE tblMyCard SET HaveNum = %d, GetDate = '%04d-%02d-%02d' WHERE CardID = %d;"
                            , cnt + 1, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE), cardId);
                    // HaveNum is set to the value read above plus one, so 2 becomes 3.
                    db.execSQL(sql);
                }
                // This is reached only when both the read and the write finished without an
                // SQLException.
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

        List<DatabaseObject.TeamData> teamList = selectTeamData();
        List<List<DatabaseObject.MyCardData>> res = new ArrayList<List<DatabaseObject.MyCardData>>();

        DatabaseObject.MyCardData data;
        SQLiteDatabase db = null;
        try {
            db = getEssenceDBHelper().getReadableDatabase();
            // The user database is attached as the schema userData, so tblMyCard can be joined
            // with tblCard in one query. If the attach fails, the result is an empty list.
            if (attachUserInfoDataBase(db)) {
                String sql = "SELECT t2.TeamID, t2.Title, t2.Caption, t2.FileName, t2.Type, t2.DispNo, t2.DispStartDate, t2.DispEndDate, t2.ReDispFlg, t1.CardID, t1.HaveNum, t1.GetDate " +
                        "FROM userData.tblMyCard t1 " +
                        "LEFT JOIN tblCard t2 ON t1.CardID = t2.No " +
                        "ORDER BY t2.TeamID ASC, t2.DispNo ASC;";
                Cursor cursor = db.rawQuery(sql, null);
                // Rows arrive sorted by TeamID, and each run of one team's rows becomes one inner
                // list. For example, cards A and B of team 1 and card C of team 2 give [[A, B],
                // [C]]. The value -1 only marks that no team has been seen yet.
                int beforeTeamId = -1;
                List<DatabaseObject.MyCardData> dataList = null;
                while (cursor.moveToNext()) {
                    data = createMyCardData(cursor);
                    // A row whose team ID matches no entry in teamList is dropped.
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
                // The last team's list is only added here, after the loop ends.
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

        // All rows go into one transaction. A row that fails is logged and skipped, and the
        // transaction is still marked successful, so the other rows are committed.
        db.beginTransaction();
        for (DatabaseObject.CoverData data : data_list) {
            try {
                Integer fcId = data.coverID;
                Integer teamId = data.teamID;
                // Single quotes are doubled so the text fits inside an SQL string literal; for
                // example, it's becomes it''s. A null value is stored as an empty string.
                String fileName = (data.fileName != null ? data.fileName.replace("'", "''") : "");
                Integer type = data.type;
                Integer dispNo = data.dispNo;
                String dispStart = (data.dispStartDate != null ? data.dispStartDate.replace("'", "''") : "");
                String dispEnd = (data.dispEndDate != null ? data.dispEndDate.replace("'", "''") : "");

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

    public int[] getCoverMaxNum() {
        List<DatabaseObject.TeamData> teamDatas = DataManager.sharedInstance().getTeamDatas();
        // There is one slot per team, in getTeamDatas order. A slot stays 0 when its count fails,
        // and every slot stays 0 when the database cannot be opened.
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

    public String getCoverImgName(int cardId){
        SQLiteDatabase db = null;
        try {
            db = getEssenceDBHelper().getReadableDatabase();
        } catch (SQLException e) {
            DebugLog.e(e.getMessage());
            return "";
        }

        String str = "";
        // The lookup matches tblCover.No. The result is an empty string when no row matches, the
        // value is null, or the database cannot be opened.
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
            // A comma goes before every row except the first, giving for example "3,7,12". A row
            // with a null CoverID still adds its comma, which leaves an empty entry. An empty
            // table gives an empty string.
            int i = 0;
            while (c.moveToNext()) {
                if (i != 0) {
                    res.append(",");
                }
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
        SQLiteDatabase db = null;
        // This stays false when the count is 0 or the query fails.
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
        boolean result = false;

        SQLiteDatabase ddb = null;
        // This starts as true, so if the check query fails the insert is still tried.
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

        // An existing row means nothing is written and false is returned. So false means either
        // already registered or a failure.
        if (!registFlg) return result;

        SQLiteDatabase db = null;
        try {
            db = getUsrDBHelper().getWritableDatabase();

            Calendar cal = DataManager.sharedInstance().mServerCal;
            if (cal == null) {
                cal = Calendar.getInstance();
            }

            // The date is formatted the same way as in registMyCard: zero-based month +1,
            // zero-padded.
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

        // Rows are grouped by team exactly as in selectMyCardData.
        List<DatabaseObject.TeamData> teamList = selectTeamData();
        List<List<DatabaseObject.MyCoverData>> res = new ArrayList<List<DatabaseObject.MyCoverData>>();

        DatabaseObject.MyCoverData data;
        SQLiteDatabase db = null;
        try {
            db = getEssenceDBHelper().getReadableDatabase();
            if (attachUserInfoDataBase(db)) {
                String sql =    "SELECT t1.CoverID, t1.GetDate, t2.TeamID, t2.FileName, t2.Type, t2.DispNo, t2.DispStartDate, t2.DispEndDate, t2.ReDispFlg " +
                                "FROM userData.tblMyCover t1 " +
                                "LEFT JOIN  tblCover t2 ON t1.CoverID = t2.No " +
                                "ORDER BY t2.TeamID ASC, t2.DispNo ASC;";
                Cursor cursor = db.rawQuery(sql, null);
                int beforeTeamId = -1;
                List<DatabaseObject.MyCoverData> dataList = null;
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
        // With no server date, or when the database cannot be opened, this reports true, as if a
        // stamp were already taken today.
        if(DataManager.sharedInstance().mServerCal == null) {
            return true;
        }

        SQLiteDatabase db = null;

        try {
            db = getUsrDBHelper().getReadableDatabase();
        } catch (SQLException e) {
            DebugLog.e(e.getMessage());

            return true;
        }

        // The result stays true if the query fails. It becomes false only when the count is read
        // as 0.
        boolean result = true;

        Calendar date = DataManager.sharedInstance().mServerCal;

        // date() on both sides compares only the calendar day, so a GetDate that carries a time of
        // day still matches.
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
        // Returns null when there is no server date or either bound is null. An empty list instead
        // means every day in the range is stamped.
        if(DataManager.sharedInstance().mServerCal == null) {
            return null;
        }

        if(start==null || end==null){
            return null;
        }

        List<Calendar> list = new ArrayList<Calendar>();
        // The start date is cloned so the caller's Calendar is not advanced by the loop.
        Calendar tmp = (Calendar)start.clone();
        SQLiteDatabase db = null;
        try {
            db = getUsrDBHelper().getReadableDatabase();

            // The per-day queries share one transaction. The transaction is ended and the database
            // closed on both the error path and the normal path.
            db.beginTransaction();

            // Only year, month and day are compared, so the time of day is ignored and the end
            // date itself is included. For example, the 1st to the 3rd checks three days. If start
            // is after end, the list is empty.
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
                            // A copy is stored because tmp keeps moving forward.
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

            // Any SQL error gives null rather than a partial list.
            return null;
        }

        if (db != null) {
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }



        return list;
    }

}
