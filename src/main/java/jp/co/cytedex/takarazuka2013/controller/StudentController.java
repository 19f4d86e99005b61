/*
 * Keeps the member table current by comparing the student date saved in preferences with
 * DataManager.mMemberUpdateDate. When a refresh is due, StudentDataParser is asked for the data.
 * Its listener clears the member table, inserts the fetched list, saves the new date, releases the
 * parser and then reports the outcome. Subclasses receive that outcome in onFinishedMethod, where
 * true means new member data was stored. They receive false when no fetch was due or the fetch
 * gave a null list.
 */
package jp.co.cytedex.takarazuka2013.controller;

import android.content.Context;

import common.util.UtilCalendar;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

import jp.co.cytedex.takarazuka2013.database.DataManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject;
import jp.co.cytedex.takarazuka2013.parseer.StudentDataParser;
import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;

public abstract class StudentController {
    
    /************************************************
     * Methods
     ***********************************************/
    public abstract void onFinishedMethod(boolean isFinished);
    
    /*-----------------------------------------------
     * ジェンヌデータ取得＋DB格納するメソッド
     * 
     * パラメータ：アクティビティインスタンス
     * 
     * データ取得は更新がある場合のみ行う。
     * そのタイミングに副ってDBへの格納も行う。
     * 格納されたかどうかはBOOLでViewに伝える。
     *----------------------------------------------*/
    
    public void getAndDBSetStudentData(Context context){
        // Stays false unless DataManager holds a member date and the saved date is missing or
        // compares with a result of 1.
        boolean updateFlag = false;
        
        //データ保存日付
        String saveUpdateDate = PreferenceManager.sharedManager().getStudentUpdateDate();
        // The stored preference key is the student date, but the value compared is DataManager's
        // member date. Both are written and read as the same pair.
        final String updateDate = DataManager.sharedInstance().mMemberUpdateDate;
        
        //保存日付がnull=>（はじめて起動) or 保存日付がdataでの日付よりも古い
        if(updateDate != null){
            // A missing saved date, as on a first run, always triggers a fetch.
            if(saveUpdateDate == null){
                updateFlag = true;
            }else{
                Calendar currentCalendar = null;
                Calendar updateCalendar = null;
                try {
                    currentCalendar = UtilCalendar.convertStr2CalendarWithAuto(saveUpdateDate);
                    updateCalendar = UtilCalendar.convertStr2CalendarWithAuto(updateDate);
                } catch (ParseException e) {
                }
                // If either string fails to parse, the exception is ignored, a calendar stays null
                // and the flag is left false.
                if(currentCalendar != null && updateCalendar != null){
                    if(UtilCalendar.compareCalendar(2, currentCalendar, updateCalendar) == 1){
                        updateFlag = true;
                    }
                }
                
                if(currentCalendar != null) currentCalendar.clear();
                if(updateCalendar != null) updateCalendar.clear();
            }
        }    
       
        //データが存在しない、又は更新の必要が有る場合
        if(updateFlag){
            StudentDataParser.getData(context, new StudentDataParser.StudentParserListener() {
                
                @Override
                public void onFinishParse(List<DatabaseObject.MemberData> dataList, int state) {
                    //０：データ待ち　１：データ解析終了　２：エラー
                    boolean result = false;
                    // With a null list, the state value is not consulted; the table and saved date
                    // stay as they were, and the next call repeats the comparison.
                    if(dataList != null){
                        result = true;
                        DatabaseManager dbManager = DatabaseManager.getInstance();
                        // All member rows are deleted before the insert, so the table holds
                        // exactly the fetched list.
                        dbManager.deleteMemberData();
                        dbManager.insertMemberData(dataList);
                        //Preferencesで日付を格納する
                        PreferenceManager.sharedManager().setStudentUpdateDate(updateDate);
                    }
                    // Parser data is released before the subclass is notified, on both success and
                    // failure.
                    StudentDataParser.releaseData();
                    onFinishedMethod(result);
                }
            });
        }else{
            // False here means that no fetch was needed, which the subclass cannot tell apart from
            // a failed fetch.
            onFinishedMethod(false);
        }
    }    
    
}
