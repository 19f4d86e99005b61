/*
 * Fetches performance detail data through PfmsDetailDataParser when the DataManager date calls for
 * it compared with the date saved in preferences. Unlike the card and cover controllers, it merges
 * rows with insertOrUpdatePfmsDetailData instead of clearing the table. It also sets
 * DataManager.mIsUpdatePfms so that other code holding that shared instance can see that details
 * changed. The subclass gets true in onFinishedMethod only when a fetched list was stored.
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
import jp.co.cytedex.takarazuka2013.parseer.PfmsDetailDataParser;
import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;

public abstract class PfmsDetailController {
    /************************************************
     * Methods
     ***********************************************/
    public abstract void onFinishedMethod(boolean isFinished);
    
    /*-----------------------------------------------
     * 公演詳細データ取得＋DB格納するメソッド
     * 
     * パラメータ：アクティビティインスタンス
     * 
     * データ取得は更新がある場合のみ行う。
     * そのタイミングに副ってDBへの格納も行う。
     * 格納されたかどうかはBOOLでViewに伝える。
     *----------------------------------------------*/
    public void getAndDBSetPfmsDetailData(Context context){
        // Becomes true only when DataManager has a date and either no date has been saved or
        // compareCalendar returns 1.
        boolean updateFlag = false;
        
        //保存日付がnull=>（はじめて起動) or 保存日付がdataでの日付よりも古い
        String persistentDate = PreferenceManager.sharedManager().getPfmsDetailUpdateDate();
        final String updateDate = DataManager.sharedInstance().mPfmsDetailUpdateDate;
        if(updateDate != null){
            if(persistentDate == null){
                updateFlag = true;
            }else{
                Calendar currentCalendar = null;
                Calendar updateCalendar = null;
                try {
                    currentCalendar = UtilCalendar.convertStr2CalendarWithAuto(persistentDate);
                    // The second parse is skipped if the first throws, so both calendars stay null
                    // and no fetch follows.
                    updateCalendar = UtilCalendar.convertStr2CalendarWithAuto(updateDate);
                } catch (ParseException e1) {
                }
                // Both calendars must exist before they are compared; otherwise the flag stays
                // false.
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
            PfmsDetailDataParser.getData(context, new PfmsDetailDataParser.PfmsDetailParserListener() {
                @Override
                public void onFinishParse(List<DatabaseObject.tblPfmsDetailData> dataList, int state) {
                    boolean result = false;
                    // A null list stores nothing and keeps the previous saved date, so the same
                    // comparison is made again on the next call.
                    if(dataList != null){
                        result = true;
                        // This flag is set to true here and is never reset in this method; whoever
                        // reads it decides when it is cleared.
                        DataManager.sharedInstance().mIsUpdatePfms = true;
                        // Rows are inserted or updated without deleting first, so detail rows
                        // missing from the feed stay in the table.
                        DatabaseManager.getInstance().insertOrUpdatePfmsDetailData(dataList);
                        //Preferencesで日付を格納する
                        PreferenceManager.sharedManager().setPfmsDetailUpdateDate(updateDate);
                    }
                    // Parser data is released before onFinishedMethod runs, whatever the result.
                    PfmsDetailDataParser.releaseData();
                    onFinishedMethod(result);
                }
            });
        }else{
            // Reached when DataManager has no date or the comparison did not return 1.
            onFinishedMethod(false);
        }
    }
}
