package jp.co.cytedex.takarazuka2013.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import java.util.List;

import jp.co.cytedex.takarazuka2013.utility.DebugLog;

/** DBアクセス管理 */
public class DatabaseManager {

    /**
     * Stores each item as a row of tblPfmsDetail keyed by NO. The first pass only reads and
     * records whether each NO already exists; the second pass then issues an INSERT or an UPDATE
     * per item. A null list returns without opening the database. An empty list opens and commits
     * both transactions with no statements.
     */
    public void insertOrUpdatePfmsDetailData(List<DatabaseObject.tblPfmsDetailData> data){
        if (data == null) {
            return;
        }
        
        Cursor cursor;
        
        // One flag per list position, filled in the first pass and read in the second, so both
        // passes must walk the list in the same order. A flag stays false (insert) unless the
        // count query reports a row. Existence reflects the table before this call: two entries
        // sharing one NO both see the same flag.
        boolean[] isDataExist = new boolean[data.size()];
        
        // Null until a handle is obtained, so the finally block skips closing when opening the
        // database itself failed.
        SQLiteDatabase sqlDB = null;
        
        try {
            // All existence checks run inside one transaction, so the per-item queries are grouped
            // into a single batch instead of one transaction each.
            sqlDB = getEssenceDBHelper().getReadableDatabase();
            
            StringBuilder sql;
            
            // 読み込みトランザクション開始
            sqlDB.beginTransaction();
            
            // One count query per item, built from the int NO with %d.
            for (int i = 0; i < data.size(); i++) {
                // チェック用SQLを生成
                sql = new StringBuilder()
                        .append(String.format("SELECT count(*) FROM tblPfmsDetail WHERE NO = %d",
                                data.get(i).no));

                // DBから指定のデータを取得
                cursor = sqlDB.rawQuery(sql.toString(), null);
                
                // count(*) yields exactly one row, so this loop body runs once and sets the flag
                // when at least one matching row exists.
                while (cursor.moveToNext()) {
                    // countが0より大きい場合そのフラグを立てる
                    isDataExist[i] = cursor.getInt(0) > 0;
                }
                
                // cursorを閉じる
                cursor.close();
            }
            
            // トランザクションを正常終了
            sqlDB.setTransactionSuccessful();
            // トランザクションを終了する
            sqlDB.endTransaction();
        } catch (SQLException e) {
            // A read failure returns before the write phase, so no row is inserted or updated for
            // any item in the list.
            DebugLog.e(e.getMessage());
            // The finally block below still runs on this return and closes the readable database.
            return;
        } finally {
            // Closed here so the writable handle opened next starts from a fresh connection.
            if (sqlDB != null) {
                // 読み込み専用DBを閉じる
                sqlDB.close();
            }
        }
        
        // PFMS詳細データ挿入、更新SQLを生成
        try {
            // Opened only after the readable handle was closed in the previous finally block. All
            // inserts and updates share one transaction and are marked successful only after every
            // statement in the loop has run.
            sqlDB = getEssenceDBHelper().getWritableDatabase();

            // 挿入、更新トランザクション開始

            sqlDB.beginTransaction();
             
            // The flag recorded in the first pass chooses between INSERT and UPDATE for the entry
            // at the same position.
            for (int i = 0; i < data.size(); i++) {
                 
                // Assigned in both branches below, so it is never null when logged and executed.
                StringBuilder sql = null;
                             
                // データが存在しない場合
                 
                if (!isDataExist[i]) {
                       
                    // NO
                 
                    int no = data.get(i).no;
                       
                    // 主演女優見出し
                 
                    String leadingActressHeading = data.get(i).leadingActress_Heading != null ? data.get(i).leadingActress_Heading
                            .replace("'", "''") : "";
                       
                    // 主演女優
                 
                    String leadingActress = data.get(i).leadingActress != null ? data.get(i).leadingActress
                            .replace("'", "''") : "";
                       
                    // 1コメント
                 
                    String pfms1Comment = data.get(i).pfms1_Comment != null ? data.get(i).pfms1_Comment
                            .replace("'", "''") : "";
                       
                    // 2コメント
                 
                    String pfms2Comment = data.get(i).pfms2_Comment != null ? data.get(i).pfms2_Comment
                            .replace("'", "''") : "";
                       
                    // 3コメント
                 
                    String pfms3Comment = data.get(i).pfms3_Comment != null ? data.get(i).pfms3_Comment
                            .replace("'", "''") : "";
                    
                    // 出演者
                 
                    String performer = data.get(i).performer != null ? data.get(i).performer
                            .replace("'", "''") : "";
                       
                    // 1の配役名
                 
                    String pfms1Role = data.get(i).pfms1_Role != null ? data.get(i).pfms1_Role
                            .replace("'", "''") : "";
                       
                    // 1の配役
                 
                    String pfms1Cast = data.get(i).pfms1_Cast != null ? data
                            .get(i).pfms1_Cast.replace("'", "''") : "";
                       
                    // 2の配役名
                 
                    String pfms2Role = data.get(i).pfms2_Role != null ? data
                            .get(i).pfms2_Role.replace("'", "''") : "";
                       
                    // 2の配役
                 
                    String pfms2Cast = data.get(i).pfms2_Cast != null ? data
                            .get(i).pfms2_Cast.replace("'", "''") : "";
                       
                    // 3の配役名
                 
                    String pfms3Role = data.get(i).pfms3_Role != null ? data
                            .get(i).pfms3_Role.replace("'", "''") : "";
                       
                    // 3の配役
                 
                    String pfms3Cast = data.get(i).pfms3_Cast != null ? data
                            .get(i).pfms3_Cast.replace("'", "''") : "";
                       
                    // 新人の配役名
                 
                    String rookieRole = data.get(i).rookie_Role != null ? data
                            .get(i).rookie_Role.replace("'", "''") : "";
                       
                    // 新人の配役
                 
                    String rookieCast = data.get(i).rookie_Cast != null ? data
                            .get(i).rookie_Cast.replace("'", "''") : "";
                       
                    // ポスター
                 
                    String poster = data.get(i).poster != null ? data.get(i).poster
                            .replace("'", "''") : "";
                    
                    // Doubling each single quote keeps the value inside its quoted SQL literal,
                    // e.g. it's becomes it''s. A null field becomes '', so the column stores an
                    // empty string, not NULL.
                    String pfms1CooperationTitle = data.get(i).pfms1_CooperationTitle != null ? data.get(i).pfms1_CooperationTitle.replace("'", "''") : "";
                    
                    String pfms1HeadTitle = data.get(i).pfms1_HeadTitle != null ? data.get(i).pfms1_HeadTitle .replace("'", "''") : "";
                    
                    String pfms1MainTitle = data.get(i).pfms1_MainTitle != null ? data.get(i).pfms1_MainTitle .replace("'", "''") : "";
                    
                    String pfms1SubTitle = data.get(i).pfms1_SubTitle != null ? data.get(i).pfms1_SubTitle .replace("'", "''") : "";
                    
                    String pfms1Director = data.get(i).pfms1_Director != null ? data.get(i).pfms1_Director .replace("'", "''") : "";
                    
                    String pfms2CooperationTitle = data.get(i).pfms2_CooperationTitle != null ? data.get(i).pfms2_CooperationTitle.replace("'", "''") : "";
                    
                    String pfms2HeadTitle = data.get(i).pfms2_HeadTitle != null ? data.get(i).pfms2_HeadTitle .replace("'", "''") : "";
                    
                    String pfms2MainTitle = data.get(i).pfms2_MainTitle != null ? data.get(i).pfms2_MainTitle .replace("'", "''") : "";
                    
                    String pfms2SubTitle = data.get(i).pfms2_SubTitle != null ? data.get(i).pfms2_SubTitle .replace("'", "''") : "";
                    
                    String pfms2Director = data.get(i).pfms2_Director != null ? data.get(i).pfms2_Director .replace("'", "''") : "";
                    
                    String pfms3CooperationTitle = data.get(i).pfms3_CooperationTitle != null ? data.get(i).pfms3_CooperationTitle.replace("'", "''") : "";
                    
                    String pfms3HeadTitle = data.get(i).pfms3_HeadTitle != null ? data.get(i).pfms3_HeadTitle .replace("'", "''") : "";
                    
                    String pfms3MainTitle = data.get(i).pfms3_MainTitle != null ? data.get(i).pfms3_MainTitle .replace("'", "''") : "";
                    
                    String pfms3SubTitle = data.get(i).pfms3_SubTitle != null ? data.get(i).pfms3_SubTitle .replace("'", "''") : "";
                    
                    String pfms3Director = data.get(i).pfms3_Director != null ? data.get(i).pfms3_Director .replace("'", "''") : "";
                    
                    // The INSERT format holds %d for NO and then 31 '%s' slots, with the literal
                    // 0, 0 for MemoFlg and WatchFlg after Poster. Adding a column means adding it
                    // to the column list, the VALUES list and the arguments at matching positions.
                    String pfmsNews = data.get(i).pfms_News != null ? data.get(i).pfms_News .replace("'", "''") : "";

                    // 挿入SQLを生成（MemoFlg、WatchFlgは0で登録）
                    sql = new StringBuilder()
                            .append(String.format(
                                    "INSERT INTO tblPfmsDetail (NO, LeadingActress_Heading, LeadingActress, Pfms1_Comment, Pfms2_Comment, Pfms3_Comment, Performer, Pfms1_Role, Pfms1_Cast, Pfms2_Role, Pfms2_Cast, Pfms3_Role, Pfms3_Cast, Rookie_Role, Rookie_Cast, Poster, MemoFlg, WatchFlg, Pfms1_CooperationTitle, Pfms1_HeadTitle, Pfms1_MainTitle, Pfms1_SubTitle, Pfms1_Director, Pfms2_CooperationTitle, Pfms2_HeadTitle, Pfms2_MainTitle, Pfms2_SubTitle, Pfms2_Director, Pfms3_CooperationTitle, Pfms3_HeadTitle, Pfms3_MainTitle, Pfms3_SubTitle, Pfms3_Director, Pfms_News) VALUES (%d, '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', 0, 0, '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s')",
                                    no, leadingActressHeading, leadingActress,
                                    pfms1Comment, pfms2Comment, pfms3Comment,
                                    performer, pfms1Role, pfms1Cast, pfms2Role,
                                    pfms2Cast, pfms3Role, pfms3Cast,
                                    
                                    rookieRole,
                                    rookieCast,
                                    poster,
                                    pfms1CooperationTitle,
                                    pfms1HeadTitle,
                                    pfms1MainTitle,
                                    pfms1SubTitle,
                                    pfms1Director,
                                    
                                    pfms2CooperationTitle,
                                    pfms2HeadTitle,
                                    pfms2MainTitle,
                                    pfms2SubTitle,
                                    pfms2Director,
                                    
                                    pfms3CooperationTitle,
                                    pfms3HeadTitle,
                                    pfms3MainTitle,
                                    pfms3SubTitle,
                                    pfms3Director,
                                    
                                    pfmsNews));

                } else {

                    // 更新SQLを生成
                   
                    // 主演女優見出し
                 
                    String leadingActressHeading = data.get(i).leadingActress_Heading != null ? data.get(i).leadingActress_Heading
                            .replace("'", "''") : "";
                       
                    // 主演女優
                 
                    String leadingActress = data.get(i).leadingActress != null ? data.get(i).leadingActress
                            .replace("'", "''") : "";
                       
                    // 1コメント
                 
                    String pfms1Comment = data.get(i).pfms1_Comment != null ? data.get(i).pfms1_Comment
                            .replace("'", "''") : "";
                       
                    // 2コメント
                 
                    String pfms2Comment = data.get(i).pfms2_Comment != null ? data.get(i).pfms2_Comment
                            .replace("'", "''") : "";
                       
                    // 3コメント
                 
                    String pfms3Comment = data.get(i).pfms3_Comment != null ? data.get(i).pfms3_Comment
                            .replace("'", "''") : "";
                    
                    // 出演者
                 
                    String performer = data.get(i).performer != null ? data.get(i).performer
                            .replace("'", "''") : "";
                       
                    // 1の配役名
                 
                    String pfms1Role = data.get(i).pfms1_Role != null ? data.get(i).pfms1_Role
                            .replace("'", "''") : "";
                       
                    // 1の配役
                 
                    String pfms1Cast = data.get(i).pfms1_Cast != null ? data.get(i).pfms1_Cast
                            .replace("'", "''") : "";
                       
                    // 2の配役名
                 
                    String pfms2Role = data.get(i).pfms2_Role != null ? data.get(i).pfms2_Role
                            .replace("'", "''") : "";
                       
                    // 2の配役
                 
                    String pfms2Cast = data.get(i).pfms2_Cast != null ? data.get(i).pfms2_Cast
                            .replace("'", "''") : "";
                       
                    // 3の配役名
                 
                    String pfms3Role = data.get(i).pfms3_Role != null ? data.get(i).pfms3_Role
                            .replace("'", "''") : "";
                       
                    // 3の配役
                 
                    String pfms3Cast = data.get(i).pfms3_Cast != null ? data.get(i).pfms3_Cast
                            .replace("'", "''") : "";
                       
                    // 新人の配役名
                 
                    String rookieRole = data.get(i).rookie_Role != null ? data.get(i).rookie_Role
                            .replace("'", "''") : "";
                       
                    // 新人の配役
                 
                    String rookieCast = data.get(i).rookie_Cast != null ? data.get(i).rookie_Cast
                            .replace("'", "''") : "";
                       
                    // ポスター
                 
                    String poster = data.get(i).poster != null ? data.get(i).poster
                            .replace("'", "''") : "";
                    
                    // Same escaping as the insert branch. The placeholder order in the format
                    // string must match the argument order: 31 text values followed by the NO for
                    // the WHERE clause.
                    String pfms1CooperationTitle = data.get(i).pfms1_CooperationTitle != null ? data.get(i).pfms1_CooperationTitle.replace("'", "''") : "";
                    
                    String pfms1HeadTitle = data.get(i).pfms1_HeadTitle != null ? data.get(i).pfms1_HeadTitle .replace("'", "''") : "";
                    
                    String pfms1MainTitle = data.get(i).pfms1_MainTitle != null ? data.get(i).pfms1_MainTitle .replace("'", "''") : "";
                    
                    String pfms1SubTitle = data.get(i).pfms1_SubTitle != null ? data.get(i).pfms1_SubTitle .replace("'", "''") : "";
                    
                    String pfms1Director = data.get(i).pfms1_Director != null ? data.get(i).pfms1_Director .replace("'", "''") : "";
                    
                    String pfms2CooperationTitle = data.get(i).pfms2_CooperationTitle != null ? data.get(i).pfms2_CooperationTitle.replace("'", "''") : "";
                    
                    String pfms2HeadTitle = data.get(i).pfms2_HeadTitle != null ? data.get(i).pfms2_HeadTitle .replace("'", "''") : "";
                    
                    String pfms2MainTitle = data.get(i).pfms2_MainTitle != null ? data.get(i).pfms2_MainTitle .replace("'", "''") : "";
                    
                    String pfms2SubTitle = data.get(i).pfms2_SubTitle != null ? data.get(i).pfms2_SubTitle .replace("'", "''") : "";
                    
                    String pfms2Director = data.get(i).pfms2_Director != null ? data.get(i).pfms2_Director .replace("'", "''") : "";
                    
                    String pfms3CooperationTitle = data.get(i).pfms3_CooperationTitle != null ? data.get(i).pfms3_CooperationTitle.replace("'", "''") : "";
                    
                    String pfms3HeadTitle = data.get(i).pfms3_HeadTitle != null ? data.get(i).pfms3_HeadTitle .replace("'", "''") : "";
                    
                    String pfms3MainTitle = data.get(i).pfms3_MainTitle != null ? data.get(i).pfms3_MainTitle .replace("'", "''") : "";
                    
                    String pfms3SubTitle = data.get(i).pfms3_SubTitle != null ? data.get(i).pfms3_SubTitle .replace("'", "''") : "";
                    
                    String pfms3Director = data.get(i).pfms3_Director != null ? data.get(i).pfms3_Director .replace("'", "''") : "";
                    
                    String pfmsNews = data.get(i).pfms_News != null ? data.get(i).pfms_News .replace("'", "''") : "";

                       // This UPDATE never touches MemoFlg or WatchFlg, so values stored in those
                       // columns survive a refresh; only the INSERT branch sets them, and always
                       // to 0. Every text column is rewritten, so a null field in the new data
                       // clears the stored text to ''. SQLite column names are case-insensitive,
                       // so No here is the NO column checked in the first pass.
                       sql = new StringBuilder()
                               .append(String
                                       .format("UPDATE tblPfmsDetail SET LeadingActress_Heading = '%s', LeadingActress = '%s', Pfms1_Comment = '%s', Pfms2_Comment = '%s', Pfms3_Comment = '%s', Performer = '%s', Pfms1_Role = '%s', Pfms1_Cast = '%s', Pfms2_Role = '%s', Pfms2_Cast = '%s', Pfms3_Role = '%s', Pfms3_Cast = '%s', Rookie_Role = '%s', Rookie_Cast = '%s', Poster = '%s', Pfms1_CooperationTitle = '%s', Pfms1_HeadTitle = '%s', Pfms1_MainTitle = '%s', Pfms1_SubTitle = '%s', Pfms1_Director = '%s', Pfms2_CooperationTitle = '%s', Pfms2_HeadTitle = '%s', Pfms2_MainTitle = '%s', Pfms2_SubTitle = '%s', Pfms2_Director = '%s', Pfms3_CooperationTitle = '%s', Pfms3_HeadTitle = '%s', Pfms3_MainTitle = '%s', Pfms3_SubTitle = '%s', Pfms3_Director = '%s', Pfms_News = '%s' WHERE No = %d",
                                               leadingActressHeading,
                                               leadingActress,
                                               pfms1Comment,
                                               pfms2Comment,
                                               pfms3Comment,
                                               performer,
                                               pfms1Role,
                                               pfms1Cast,
                                               pfms2Role,
                                               pfms2Cast,
                                               pfms3Role,
                                               pfms3Cast,
                                               rookieRole,
                                               rookieCast,
                                               poster,
                                               pfms1CooperationTitle,
                                               pfms1HeadTitle,
                                               pfms1MainTitle,
                                               pfms1SubTitle,
                                               pfms1Director,
                                               pfms2CooperationTitle,
                                               pfms2HeadTitle,
                                               pfms2MainTitle,
                                               pfms2SubTitle,
                                               pfms2Director,
                                               pfms3CooperationTitle,
                                               pfms3HeadTitle,
                                               pfms3MainTitle,
                                               pfms3SubTitle,
                                               pfms3Director,
                                               pfmsNews,

                                               data.get(i).no));

                   }

                   // Logs the complete statement, including every text value, before it runs.
                   DebugLog.i(sql.toString());

                   // DBにSQLを実行する（DB挿入、更新）

                   sqlDB.execSQL(sql.toString());

               }

               // トランザクションを正常終了

               sqlDB.setTransactionSuccessful();

               // トランザクションを終了する

               sqlDB.endTransaction();

           } catch (SQLException e) {

               // The error is logged and not rethrown, so the caller gets no signal that the write
               // failed.
               DebugLog.e(e.getMessage());

           } finally {

               // Runs on success and on failure alike, closing the writable handle.
               if (sqlDB != null) {

                   // DB接続を閉じる

                    sqlDB.close();

                   // Cleared so this local no longer points at the closed handle.
                   sqlDB = null;

               }

           }

    }
}
