/*
 * Serves as a single shared store for app state. It keeps cached team and refill lists loaded
 * lazily through DatabaseManager, lists of covers, cards and search results, the server time, and
 * several update and stamp fields. isPurchase and isAuthCode decide subscription access by
 * combining the flags in PreferenceManager with the server time and network availability. The
 * release methods empty the caches so the next getter reloads them, and releaseAll calls them one
 * after another.
 */
package jp.co.cytedex.takarazuka2013.database;

import android.content.Context;

import common.util.UtilCalendar;
import common.util.UtilConnect;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

import jp.co.cytedex.takarazuka2013.database.DatabaseObject.MyCardData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.MyCoverData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.PfmsTopData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.RefillData;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject.TeamData;
import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;

public class DataManager {

	/**
	 * The instance is created eagerly when the class loads. Its public fields are plain,
	 * unsynchronized state shared by every caller.
	 */
	private static DataManager mSharedInstance = new DataManager();

	public List<MyCoverData> mMyCoverDatas;
	public List<MyCardData> mMyCardDatas;
	private List<TeamData> mTeamDatas;
	private List<RefillData> mRefillDatas;
	public List<PfmsTopData> mSearchResultDatas;

	/**
	 * A null value means the server time is not known. In that state isPurchase and isAuthCode
	 * both return false, and isAvailableTopic falls back to the device clock.
	 */
	public Calendar mServerCal;
	public boolean isMountSD;

	public int mCoverThumbSampleSize = 1;
	public int mCoverSampleSize = 1;

	public int mGetStamp = -1;
	public int mGetPresentNum = -1;

	public boolean isExistFilling = false;

	public List<Integer> mGetCardPresents = null;
	public List<Integer> mGetCoverPresents = null;

	public List<Integer> mFillingStampIDs = null;

	public List<Calendar> mFillingStampDates = null;
	
	public boolean mIsUpdatePfms = false;
	
	public String mCoverUpdateDate = null;
	public String mCardUpdateDate = null;
	public String mAllUpdateDate = null;
	public String mPfmsDetailUpdateDate = null;
	public String mPfmsListUpdateDate = null;
	public String mMemberUpdateDate = null;
	
	public boolean isLocalCal = false;
	
	public boolean isExistFilling20131026_20131028 = false;

	public static int ITEM_TYPE_STANDARD = 0;
	public static int ITEM_TYPE_LITE = 1;
	public static int ITEM_TYPE_STANDARD_OR_LITE = 2;

	public static DataManager sharedInstance() {
		return mSharedInstance;
	}

	public boolean isPurchase(Context context) {
		return isPurchase(context, ITEM_TYPE_STANDARD_OR_LITE);
	}

	/**
	 * The plan selector is expanded into two wanted flags, and subscription index 0 is checked as
	 * standard and index 1 as lite. For example, plan ITEM_TYPE_LITE with only the standard
	 * subscription stored gives lite true but plan_lite false. The auth code is only tried for
	 * standard, so the result is false. Without server time and a connection, the result is false
	 * even for subscribers.
	 */
	public boolean isPurchase(Context context, int plan) {
		boolean standard = plan == ITEM_TYPE_STANDARD || plan == ITEM_TYPE_STANDARD_OR_LITE;
		boolean lite = plan == ITEM_TYPE_LITE || plan == ITEM_TYPE_STANDARD_OR_LITE;

		boolean plan_standard = (PreferenceManager.sharedManager().getPurchaseSubscript(0) == 1);
		boolean plan_lite = (PreferenceManager.sharedManager().getPurchaseSubscript(1) == 1);

		if (mServerCal != null && UtilConnect.isConnectable(context)) {

			// スタンダードで現在時刻必要な購読者はここに来る
			if (standard && plan_standard) {
				return true;
			}
			// ライトで現在時刻必要な購読者はここに来る
			if (lite && plan_lite) {
				return true;
			}
			// スタンダードタイプで認証コード使用
			if (standard && isAuthCode(context)) {
				return true;
			}

		}
		return false;
	}

	// 認証コードに対しての有効期間チェック
	public boolean isAuthCode(Context context) {
		// The result is true only when the server time and the stored expiry both exist, the
		// server time is at or before the expiry, and the device can connect. An exactly equal
		// time still counts as valid.
		Calendar now = getSeverCalendar();
		Calendar validCal = PreferenceManager.sharedManager()
				.getValidAuthTime();

		if (now != null && validCal != null) {
			if (now.compareTo(validCal) <= 0) {// 現在時刻がコードの有効期限以前の場合
				if (UtilConnect.isConnectable(context)) {
					if (mServerCal != null) {
						return true;
					}
				}
			}
		}

		return false;
	}

	// 認証コードの使用期限が切れた状況を判断
	public boolean isAuthEndDlg(Context context) {

		// Acts as a one-shot signal. The first call after the code stops being valid, while the
		// stored flag is still set, clears the flag and returns true. Later calls return false
		// until something sets the flag again.
		boolean plan = DataManager.sharedInstance().isAuthCode(context);

		if (plan == false && PreferenceManager.sharedManager().getValidAuthFlag()) {// 認証コードの有効期限フラグ
			PreferenceManager.sharedManager().setValidAuthFlag(false);
			return true;
		}

		return false;
	}

	/**
	 * Subtracts one from the loaded team count, so 7 rows give 6 and an empty list gives -1. The
	 * value 6 is used only when loading returns null.
	 */
	public int getTeamNumWithoutOther() {

		List<TeamData> teamDatas = getTeamDatas();
		if (teamDatas != null) {
			return teamDatas.size() - 1;
		} else {
			return 6;
		}
	}

	public List<TeamData> getTeamDatas() {
		if (mTeamDatas == null) {
			mTeamDatas = DatabaseManager.getInstance().selectTeamData();
		}

		return mTeamDatas;
	}

	/**
	 * Team numbers are 1-based: the number 1 reads index 0. A number outside 1..size throws
	 * IndexOutOfBoundsException, and a null result from selectTeamData throws
	 * NullPointerException. The same holds for the getters that follow.
	 */
	public TeamData getTeamData(int aTeamNo) {
		if (mTeamDatas == null) {
			mTeamDatas = DatabaseManager.getInstance().selectTeamData();
		}
		return mTeamDatas.get(aTeamNo - 1);
	}

	public String getTeamName(int aTeamNo) {
		if (mTeamDatas == null) {
			mTeamDatas = DatabaseManager.getInstance().selectTeamData();
		}

		return mTeamDatas.get(aTeamNo - 1).teamName;
	}

	/**
	 * Returns the no field of the row at position aTeamNo-1. This is a value stored in the data
	 * and need not equal the argument.
	 */
	public int getTeamNo(int aTeamNo) {
		if (mTeamDatas == null) {
			mTeamDatas = DatabaseManager.getInstance().selectTeamData();
		}

		return mTeamDatas.get(aTeamNo - 1).no;
	}

	public List<RefillData> getRefillDatas() {
		if (mRefillDatas == null) {
			mRefillDatas = DatabaseManager.getInstance().selectRefillData();
		}

		return mRefillDatas;
	}

	public RefillData getRefillData(int aTeamNo) {
		if (mRefillDatas == null) {
			mRefillDatas = DatabaseManager.getInstance().selectRefillData();
		}
		return mRefillDatas.get(aTeamNo - 1);
	}

	public String getRefillName(int aTeamNo) {
		if (mRefillDatas == null) {
			mRefillDatas = DatabaseManager.getInstance().selectRefillData();
		}

		return mRefillDatas.get(aTeamNo - 1).name;
	}

	/**
	 * Each element gets releaseData before the list is cleared and the field is nulled. For the
	 * team and refill caches, nulling is what makes the next getter query DatabaseManager again.
	 */
	public void releaseSearchResult() {
		if (mSearchResultDatas != null) {
			for (PfmsTopData pfmsTopData : mSearchResultDatas) {
				pfmsTopData.releaseData();
			}
			mSearchResultDatas.clear();
			mSearchResultDatas = null;
		}
	}

	public void releaseTeamData() {
		if (mTeamDatas != null) {
			for (TeamData teamData : mTeamDatas) {
				teamData.releaseData();
			}
			mTeamDatas.clear();
			mTeamDatas = null;
		}
	}

	/**
	 * Once this has run, isPurchase and isAuthCode return false until mServerCal is assigned
	 * again.
	 */
	public void releaseServerTime() {
		if (mServerCal != null) {
			mServerCal.clear();
			mServerCal = null;
		}
	}

	public void releaseRefillData() {
		if (mRefillDatas != null) {
			for (RefillData refill : mRefillDatas) {
				refill.releaseData();
			}
			mRefillDatas.clear();
			mRefillDatas = null;
		}
	}

	public void releaseMyCoverDatas() {
		if (mMyCoverDatas != null) {
			for (MyCoverData refill : mMyCoverDatas) {
				refill.releaseData();
			}
			mMyCoverDatas.clear();
			mMyCoverDatas = null;
		}
	}
	
	public void releaseMyCardDatas() {
		if (mMyCardDatas != null) {
			for (MyCardData refill : mMyCardDatas) {
				refill.releaseData();
			}
			mMyCardDatas.clear();
			mMyCardDatas = null;
		}
	}
	

	/**
	 * Of the update-date strings, only mCoverUpdateDate is reset here. The other dates, the stamp
	 * and present fields, and the boolean flags keep their values.
	 */
	public void releaseAll() {
		releaseFillingData();

		releaseSearchResult();
		
		releaseTeamData();
		
		releaseServerTime();
		
		releaseRefillData();
		
		releaseMyCoverDatas();
		
		releaseMyCardDatas();
		
		mCoverUpdateDate = null;
		
	}

	public void releaseFillingData() {
		if (mFillingStampIDs != null) {
			mFillingStampIDs.clear();
			mFillingStampIDs = null;
		}
		if (mFillingStampDates != null) {
			mFillingStampDates.clear();
			mFillingStampDates = null;
		}
	}

	// 現在時刻の取得
	public Calendar getSeverCalendar() {
		return mServerCal;
	}

	/**
	 * The date string is parsed through UtilCalendar. A parse failure or a null result makes the
	 * topic unavailable. The server time is preferred over the device clock when it is known.
	 */
	public boolean isAvailableTopic(String recodingDate) {
		Calendar now = getSeverCalendar();
		if (now == null) {
			now = Calendar.getInstance();
		}

		Calendar recodingCal = null;

		try {
			recodingCal = UtilCalendar.convertStr2CalendarWithAuto(recodingDate);
		} catch (ParseException e) {
			recodingCal = null;
			e.printStackTrace();
		}

		if (recodingCal == null) {
			return false;
		}

		// 収録日の翌日まで有効とする
		recodingCal.add(Calendar.DAY_OF_MONTH, 1);

		// The bound is inclusive. A recording parsed as 10:00 on some day stays available up to
		// and including 10:00 the next day.
		if (now.compareTo(recodingCal) <= 0 && recodingCal != null) {

			return true;

		} else {

			return false;
		}

	}
}
