package jp.co.cytedex.takarazuka2013.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;
import java.util.List;

import jp.co.cytedex.takarazuka2013.database.DatabaseObject.CoverData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.FrResultScheduleObjData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.FrTicketScheduleObjData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.MemberData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.MyCoverData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.MyStampData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.RefillData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.ScheduleData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.ScheduleTodayData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.TeamData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.TicketObjData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.TmpFlgData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.TmpScheduleData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.UserData;
import jp.co.cytedex.takarazuka2013.utility.DebugLog;

public class DatabaseManager {

    /**
     * 表紙データ作成.
     * 
     * @param cursor
     *            Cursor.
     * @return MyCoverData.
     */
    private MyCoverData createMyCoverData(Cursor cursor) {
        DatabaseObject object = new DatabaseObject();
        MyCoverData data = object.new MyCoverData();
        data.coverData = new CoverData();
        // Columns are read by position, so the select feeding this must list cover ID, get date,
        // then the cover columns from team ID to redisplay flag. A null column leaves the field at
        // its default.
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
        DatabaseObject object = new DatabaseObject();
        MyStampData data = object.new MyStampData();
        data.stampData = object.new StampData();
        // Expected column order is stamp ID, get date, type, file name.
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
        MemberData data = new MemberData();

        // Expected column order is team, student number, name, kana, birthday.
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
        DatabaseObject object = new DatabaseObject();
        UserData data = object.new UserData();

        if (!cursor.isNull(0)) {
            data.no = cursor.getInt(0);
        }

        if (!cursor.isNull(1)) {
            data.detailID = cursor.getInt(1);
        }

        // Columns 0, 1 and 3 are plain ints. Columns 2 and 4 hold lists joined by the same
        // separator and are split below.
        if (!cursor.isNull(3)) {
            data.watchNum = cursor.getInt(3);
        }

        String[] obj1 = null;
        if (!cursor.isNull(2)) {
            obj1 = cursor.getString(2).split("#SepaDOLrate1212071529#");
        }

        String[] obj2 = null;
        if (!cursor.isNull(4)) {
            obj2 = cursor.getString(4).split("#SepaDOLrate1212071529#");
        }

        // Splits are paired by index: obj1[i] goes with obj2[i]. If column 4 is null or has fewer
        // parts, the value is null. Extra parts in column 4 are ignored. For example, "a", "b"
        // against "x" gives (a,x) and (b,null). A null column 2 leaves UserData without object
        // data.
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
        List<TmpFlgData> dataList = new ArrayList<TmpFlgData>();
        SQLiteDatabase database = null;
        try {
            database = getEssenceDBHelper().getReadableDatabase();
            // Only details with a memo flag or a watch flag equal to 1 are returned. This is the
            // set that updateUpdateDBData later writes back.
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
            // On failure the error is logged and the rows read so far are returned, possibly an
            // empty list. Null is never returned.
            DebugLog.e(e.getMessage());
        } finally {
            // The database is closed even after an exception, so every call opens a fresh one from
            // the helper.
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
            // Each row is its own UPDATE with no enclosing transaction. An SQLException stops the
            // loop with the earlier rows already written, and the method returns false. An empty
            // list writes nothing and returns true.
            for (int i = 0; i < dataList.size(); i++) {
                String sql = "UPDATE tblPfmsDetail SET MemoFlg = %d, WatchFlg = %d WHERE no = %d;";
                // Values are formatted with %d, so only the int fields reach the SQL text.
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
        List<TeamData> dataList = new ArrayList<TeamData>();
        SQLiteDatabase database = null;
        try {
            database = getEssenceDBHelper().getReadableDatabase();
            // Teams are returned in ascending No order.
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
        // The schedule object is created before the queries. If one query fails, the caller still
        // gets it with only the earlier sections filled.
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
            // Null second and third titles are replaced with '' so the concatenation continues. A
            // null Pfms1_MainTitle, or a list row with no matching detail row under the LEFT JOIN,
            // still makes the whole Title null.
            sql.append("||(CASE WHEN t3.Pfms2_MainTitle IS NOT NULL THEN t3.Pfms2_MainTitle ELSE '' END)");
            sql.append("||(CASE WHEN t3.Pfms3_MainTitle IS NOT NULL THEN t3.Pfms3_MainTitle ELSE '' END))");
            sql.append(" AS Title, t2.Hall, t2.No, ");
            // The four ? placeholders are bound in order, so inDate is passed four times. The flag
            // is 1 when the run starts on inDate and 2 when it ends on inDate. A one-day run
            // matches the first WHEN, so it gets 1. Every other row gets 0.
            sql.append("CASE WHEN date(t2.StartDate) = date(?) THEN 1 WHEN date(t2.EndDate) = date(?) THEN 2 ELSE 0 END");
            sql.append(" FROM tblPfmsList t2 ");
            sql.append("LEFT JOIN tblPfmsDetail t3 ON t2.PfmsDetailID = t3.No ");
            sql.append("WHERE date(t2.StartDate) <= date(?) AND date(t2.EndDate) >= date(?);");
            String query = sql.toString();

            Cursor cursor = database.rawQuery(query, new String[] { inDate, inDate, inDate, inDate });
            while (cursor.moveToNext()) {
                TmpScheduleData data = createScheduleData(cursor);
                schedule.setObjData(data.title, data.theater, data.troupe, data.pfmsID, data.bothEnd, inDate);
                // Each troupe is added to cellIcons at most once, however many of its runs start
                // or end on inDate.
                if (data.isIcon) {
                    if (!schedule.cellIcons.contains(data.troupe)) {
                        schedule.cellIcons.add(data.troupe);
                    }
                }
                // pfmsNum counts every run active on inDate, flagged or not.
                pfmsNum++;
            }
            
            // 発売公演データ.
            sql = new StringBuilder();
            sql.append("SELECT t2.TeamID, ");
            sql.append("(t3.Pfms1_MainTitle");
            sql.append("||(CASE WHEN t3.Pfms2_MainTitle IS NOT NULL THEN t3.Pfms2_MainTitle ELSE '' END)");
            sql.append("||(CASE WHEN t3.Pfms3_MainTitle IS NOT NULL THEN t3.Pfms3_MainTitle ELSE '' END))");
            sql.append(" AS Title, t2.Hall, t2.PfmsDetailID, t2.startDate, t2.endDate ");
            sql.append("FROM tblPfmsList t2 ");
            sql.append("LEFT JOIN tblPfmsDetail t3 ON t2.PfmsDetailID = t3.No ");
            // Ticket sales match only on the exact day. The FR queries below instead match when
            // inDate falls inclusively between their start and end columns.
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
            cursor.close();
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
        List<ScheduleTodayData> dataList = new ArrayList<ScheduleTodayData>();
        SQLiteDatabase database = null;
        try {
            database = getEssenceDBHelper().getReadableDatabase();
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT t1.TeamID, t1.Hall, ");
            sql.append("(t2.Pfms1_MainTitle");
            sql.append("||(CASE WHEN t2.Pfms2_MainTitle IS NOT NULL THEN t2.Pfms2_MainTitle ELSE '' END)");
            sql.append("||(CASE WHEN t2.Pfms3_MainTitle IS NOT NULL THEN t2.Pfms3_MainTitle ELSE '' END)), ");
            // Rows with PfmsType 2 always get flag 0, even on their first or last date.
            sql.append("t1.PfmsDates, CASE WHEN t1.PfmsType != 2 AND date(t1.StartDate) = date(?) THEN 1 WHEN t1.PfmsType != 2 AND date(t1.EndDate) = date(?) THEN 2 ELSE 0 END, t1.pfmsDetailID");
            sql.append(" FROM tblPfmsList t1 ");
            sql.append("LEFT JOIN tblPfmsDetail t2 ON t1.pfmsDetailID = t2.No ");
            sql.append("WHERE date(t1.startDate) <= date(?) AND date(t1.endDate) >= date(?);");

            String query = sql.toString();
            // The date is bound four times, matching the four placeholders in the flag expression
            // and the range check.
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
                // A row with no PfmsDates but a start or end flag still gets one empty start time.
                // With both absent, startTimes stays empty.
                if (dates == null && icon != 0) {
                    data.startTimes.add("");
                } else if (dates != null) {
                    // PfmsDates is a "/"-separated list of "date,time" entries. Only entries whose
                    // text contains the date are used, by substring match, and their second field
                    // becomes a start time. For example, "D1,13:00/D1,18:00/D2,休演日" with date "D1"
                    // yields [13:00, 18:00]. Entries with 休演日 as the time, or without a comma, add
                    // nothing.
                    String[] parseDates = dates.split("/");
                    for (int i = 0; i < parseDates.length; i++) {
                        if (parseDates[i].contains(date)) {
                            String[] time = parseDates[i].split(",");
                            if (time.length >= 2) {
                                if (!time[1].equals("休演日")) {
                                    data.startTimes.add(time[1]);
                                }
                            }
                        }
                    }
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

}
