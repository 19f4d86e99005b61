/*
 * Fetches the performance list through PfmsListDataParser and merges it into the database when the
 * DataManager date is newer by compareCalendar, when no date is saved, or when the app version
 * code has risen. On success it stores the new date and the current version code, so the version
 * check passes until the next upgrade. The subclass gets true in onFinishedMethod only when a list
 * was stored.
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
import jp.co.cytedex.takarazuka2013.parseer.PfmsListDataParser;
import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;

public abstract class PfmsListController {
	/***************************************************************************
	 * Methods
	 **************************************************************************/
	public abstract void onFinishedMethod(boolean isFinished);

	/*-----------------------------------------------
	 * 公演リストデータ取得＋DB格納するメソッド
	 * 
	 * パラメータ：アクティビティインスタンス
	 * 
	 * データ取得は更新がある場合のみ行う。
	 * そのタイミングに副ってDBへの格納も行う。
	 * 格納されたかどうかはBOOLでViewに伝える。
	 *----------------------------------------------*/
	public void getAndDBSetPfmsListData(final Context context) {
		boolean updateFlag = false;

		// 保存日付がnull=>（はじめて起動) or 保存日付がdataでの日付よりも古い
		String persistentDate = PreferenceManager.sharedManager()
				.getPfmsListUpdateDate();
		final String updateDate = DataManager.sharedInstance().mPfmsListUpdateDate;
		// A null DataManager date turns off the date check, but the version check below can still
		// force a fetch.
		if (updateDate == null) {
			updateFlag = false;
		} else {
			if (persistentDate == null) {
				updateFlag = true;
			} else {
				Calendar currentCalendar = null;
				Calendar updateCalendar = null;
				try {
					currentCalendar = UtilCalendar
							.convertStr2CalendarWithAuto(persistentDate);
					updateCalendar = UtilCalendar
							.convertStr2CalendarWithAuto(updateDate);
				} catch (ParseException e1) {
				}
				// A failed parse leaves a calendar null and so never sets the flag by itself.
				if (currentCalendar != null && updateCalendar != null) {
					if (UtilCalendar.compareCalendar(2,
							currentCalendar, updateCalendar) == 1) {
						updateFlag = true;
					}
				}
				if (currentCalendar != null)
					currentCalendar.clear();
				if (updateCalendar != null)
					updateCalendar.clear();

			}
		}

		// A version upgrade forces a fetch and clears the saved date. For example, a saved code of
		// 3 and a current code of 4 give a fetch even when DataManager has no date; on success,
		// that null date is what gets saved.
		if (PreferenceManager.sharedManager().getSaveVersionCode(context) < PreferenceManager
				.sharedManager().getVersionCode(context)) {
			PreferenceManager.sharedManager().setPfmsListUpdateDate(null);
			updateFlag = true;
		}

		// データが存在しない、又は更新の必要が有る場合
		if (updateFlag) {
			PfmsListDataParser.getData(context,
					new PfmsListDataParser.PfmsListParserListener() {
						@Override
						public void onFinishParse(final List<DatabaseObject.PfmsListData> dataList, int state) {
							final boolean[] result = { false };
							// Nothing is saved for a null list, so the version code stays old and
							// the next call forces a fetch again.
							if (dataList != null) {
								result[0] = true;
								DatabaseManager dbManager = DatabaseManager
										.getInstance();
								// updateDataBaseIFNeeds runs before the merge, so any schema
								// change it makes is in place before the rows are written.
								dbManager.updateDataBaseIFNeeds();
								dbManager.insertOrUpdatePfmsListData(dataList);
								// Preferencesで日付を格納する
								PreferenceManager.sharedManager()
										.setPfmsListUpdateDate(
												updateDate);
								// The version code is stored only after the date, so an upgrade
								// counts as handled only when data was actually stored.
								PreferenceManager.sharedManager().setVersionCode(
										context);
							}
							// The parser is released before the callback on every outcome.
							PfmsListDataParser.releaseData();
							onFinishedMethod(result[0]);
						}
					});
		} else {
			// This false means that neither the date nor the version called for a fetch.
			onFinishedMethod(false);
		}
	}
}
