/*
 * Decides whether card data needs a refresh by comparing the date saved in preferences with the
 * date DataManager holds. If it does, the card data is fetched through CardDataParser, the card
 * table is fully replaced and the new date is saved. Subclasses get the outcome in
 * onFinishedMethod, which reports true only when a fetched list was stored.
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
import jp.co.cytedex.takarazuka2013.parseer.CardDataParser;
import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;

public abstract class CardController {

	/************************************************
	 * Methods
	 ***********************************************/
	public abstract void onFinishedMethod(boolean isFinished);
	
	/*-----------------------------------------------
	 * カードデータ取得＋DB格納するメソッド
	 * 
	 * パラメータ：アクティビティインスタンス
	 * 
	 * データ取得は更新がある場合のみ行う。
	 * そのタイミングに副ってDBへの格納も行う。
	 * 格納されたかどうかはBOOLでViewに伝える。
	 *----------------------------------------------*/
	public void getAndDBSetCardData(Context context){
		// Stays false when DataManager has no date, so there is no fetch until that date is known.
		boolean updateFlag = false;
		
		//データ保存日付
		String saveUpdateDate = PreferenceManager.sharedManager().getCardUpdateDate();
		final String updateDate = DataManager.sharedInstance().mCardUpdateDate;
		
		//保存日付がnull=>（はじめて起動) or 保存日付がdataでの日付よりも古い
		if(updateDate != null){
			// With no saved date, such as on a first run, a fetch is always made.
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
				// Only a compareCalendar result of 1 triggers a fetch. If either parse throws, the
				// calendar stays null and no fetch is made.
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
			CardDataParser.getData(context, new CardDataParser.CardParserListener() {
				
				@Override
				public void onFinishParse(List<DatabaseObject.CardData> dataList, int state) {
					boolean result = false;
					
					// A null list leaves the table and the saved date unchanged, so the next call
					// compares against the old date again and retries.
					if(dataList != null){
						result = true;
						DatabaseManager dbManager = DatabaseManager.getInstance();
						// All existing card rows are deleted before the new list is inserted, so
						// rows missing from the feed are removed.
						dbManager.deleteCardData();
						dbManager.insertCardData(dataList);
						//Preferencesで日付を格納する
						PreferenceManager.sharedManager().setCardUpdateDate(updateDate);
					}		
					// Parser data is released on success and on failure, before the subclass is
					// notified.
					CardDataParser.releaseData();
					onFinishedMethod(result);
				}
			});
		}else{
			// No fetch is needed, so the subclass is told false at once.
			onFinishedMethod(false);
		}
	}	
}
