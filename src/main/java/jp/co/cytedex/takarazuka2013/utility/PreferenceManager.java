/*
 * Wraps one private SharedPreferences file in a lazily created process-wide singleton, with typed
 * getters and setters for settings, first-launch data, tokens, purchase history, update
 * timestamps, auth state and per-ID present counts. init(Context) must run before values are
 * stored or read. Until then most getters return a fixed fallback and most setters do nothing, and
 * isNeedReInit reports that state. Every write goes through an editor committed with apply, so
 * later getters see the change at once while the disk write happens in the background. Compound
 * values are flattened into strings: weekday flags as space-separated digits, purchase months as
 * comma-terminated lists, calendars through UtilCalendar, and purchase lists as Gson JSON.
 */
package jp.co.cytedex.takarazuka2013.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import common.util.UtilCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.cytedex.takarazuka2013.billing.TakarazukaBillingImpl;

public class PreferenceManager {

    /**
     * Holds the one instance handed out by sharedManager. It is created on the first call and kept
     * in this static field for the life of the process.
     */
    private static PreferenceManager sSharedManager;

    /**
     * Returns the shared instance. Its store stays null until init is called on it, so callers
     * must run init before relying on any stored value.
     */
    public static PreferenceManager sharedManager() {
        if (sSharedManager == null) sSharedManager = new PreferenceManager();
        return sSharedManager;
    }

    // 宣言のみ
    private SharedPreferences mSharedPreference;

    // 初期化
    public boolean init(Context context){
        // The file is opened only once. Later init calls, even with another Context, keep the
        // first store and simply return true.
        if (mSharedPreference == null){
            mSharedPreference = context.getSharedPreferences("Pref_file", Context.MODE_PRIVATE);
        }
        // If no store could be obtained, false tells the caller that every accessor is still in
        // its fallback mode.
        if(mSharedPreference == null){
            return false;
        }
        return true;
    }


    // 未初期化ならtrue
    public boolean isNeedReInit() {
        // A new process starts with the static singleton's store set to null. This lets callers
        // detect that state and call init again.
        return mSharedPreference == null;
    }

    // 初回起動日を記録
    public void setFirstStart(int year, int month, int date) {
        // All three parts go through one editor and one apply, so they are saved together. Month
        // and day are stored exactly as passed, with no range check.
        if (mSharedPreference == null) return;

        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.putInt(kFirstStart_YearKey, year);
        edit.putInt(kFirstStart_MonthKey, month);
        edit.putInt(kFirstStart_DayKey, date);
        edit.apply();
        return;
    }


    // 初回起動日を取得
    public int[] getFirstStart() {
        // Returns {year, month, day}. A part never written reads as 0, so the result is {0, 0, 0}
        // before setFirstStart. It returns null only when init has not run.
        if (mSharedPreference == null) return null;

        int[] date = new int[3];
        date[0] = mSharedPreference.getInt(kFirstStart_YearKey, 0);
        date[1] = mSharedPreference.getInt(kFirstStart_MonthKey, 0);
        date[2] = mSharedPreference.getInt(kFirstStart_DayKey, 0);

        return date;
    }


    // 初回起動日が記録済みかどうかを返す
    public boolean isFirstStart() {
        if (mSharedPreference == null) return false;

        // The date counts as recorded only if all three parts are non-zero. For example, a date
        // saved with month 0 reports false here.
        int year = mSharedPreference.getInt(kFirstStart_YearKey, 0);
        int month = mSharedPreference.getInt(kFirstStart_MonthKey, 0);
        int date = mSharedPreference.getInt(kFirstStart_DayKey, 0);

        // 未設定の場合
        if (year == 0 || month == 0 || date == 0) return false;

        return true;
    }



    // Facebookアクセストークンを記録
    public void setFacebookToken(String token) {
        if (mSharedPreference == null) return;

        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.putString(kFacebookTokenkey, token);
        edit.apply();
        return;
    }

    // Facebookアクセストークンを取得
    public String getFacebookToken() {
        // Before init this returns an empty string, but after init an unset token reads as null,
        // so callers must handle both values.
        if (mSharedPreference == null) return "";

       return mSharedPreference.getString(kFacebookTokenkey, null);
    }

    // Facebookアクセストークンを削除
    public void deleteFacebookToken() {
        // Removal goes through removeValue, which does nothing before init.
        removeValue(kFacebookTokenkey);
        return;
    }


    // FCMアクセストークンを記録
    public void setFCMToken(String token) {
        if (mSharedPreference == null) return;

        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.putString(kFCMTokenkey, token);
        edit.apply();
        return;
    }

    // FCMアクセストークンを取得
    public String getFCMToken() {
        if (mSharedPreference == null) return "";

        // Both the uninitialized case and a missing key give an empty string, so callers can test
        // the length without a null check.
        return mSharedPreference.getString(kFCMTokenkey, "");
    }

    // FCMアクセストークンを削除
    public void deleteFCMToken() {
        removeValue(kFCMTokenkey);
        return;
    }


    /**
     * There is no range check: any int is stored and handed back unchanged by getCharsize.
     */
    public void setCharsize(int charsize) {
        if (mSharedPreference == null) return;

        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.putInt(kCharSizeKey, charsize);
        edit.apply();
        return;
    }

    // CharSize(文字サイズ)を取得
    public int getCharsize() {
        // Falls back to kCharSize_Mediam (1) both before init and when no size was ever saved.
        if (mSharedPreference == null) {
            return kCharSize_Mediam;
        }


        return mSharedPreference.getInt(kCharSizeKey, kCharSize_Mediam);
    }

    public void setBookDetailMemoShow(boolean isShow) {
        if (mSharedPreference == null) return;

        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.putBoolean(kBookDetailMemoShowKey, isShow);
        edit.apply();
        return;
    }

    public boolean getBookDetailMemoShow() {
        if (mSharedPreference == null) {
            return false;
        }

        // An unset memo flag reads as false, the same value returned before init.
        return mSharedPreference.getBoolean(kBookDetailMemoShowKey, false);
    }

    public void setBookDetailMenuShow(boolean isShow) {
        if (mSharedPreference == null) return;

        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.putBoolean(kBookDetailMenuShowKey, isShow);
        edit.apply();
        return;
    }

    public boolean getBookDetailMenuShow() {
        if (mSharedPreference == null) {
            return false;
        }

        // An unset key reads as true, but an uninitialized store gives false. The result for a
        // fresh install therefore depends on whether init has run.
        return mSharedPreference.getBoolean(kBookDetailMenuShowKey, true);
    }

    public void setRepeatType(int repeatType) {
        if (mSharedPreference == null) return;

        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.putInt(kRepeatTypeKey, repeatType);
        edit.apply();
        return;
    }

    /**
     * The repeat type and the repeat interval both read 0 when unset or before init. Neither
     * setter checks its range.
     */
    public int getRepeatType() {
        if (mSharedPreference == null) return 0;

        return mSharedPreference.getInt(kRepeatTypeKey, 0);
    }

    public void setRepeatInterval(int repeatInterval) {
        if (mSharedPreference == null) return;

        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.putInt(kRepeatIntervalKey, repeatInterval);
        edit.apply();
        return;
    }

    public int getRepeatInterval() {
        if (mSharedPreference == null) return 0;

        return mSharedPreference.getInt(kRepeatIntervalKey, 0);
    }

    /**
     * Encodes each flag as the token 1 or 0, joined by single spaces; for example {true, false,
     * true} is stored as "1 0 1". The array needs at least one element, because index 0 is read
     * without a length check.
     */
    public void setWeekdays(boolean[] weekdays) {
        if (mSharedPreference == null) return;

        String data = "";

        // The first token is written without a leading space, so split(" ") in getWeekdays yields
        // exactly one token per flag.
        if (weekdays[0]) data = "1";
        else data = "0";

        for (int i = 1; i < weekdays.length; i++) {
            if (weekdays[i]) data += " 1";
            else data += " 0";
        }

        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.putString(kRepeatWeekdaysKey, data);
        edit.apply();
        return;
    }

    public boolean[] getWeekdays() {
        // The result has seven slots. Slots with no stored token stay false, so a stored "1 0 1"
        // yields {true, false, true, false, false, false, false}.
        boolean[] weekdays = new boolean[7];

        if (mSharedPreference == null) return weekdays;

        String data;
        data = mSharedPreference.getString(kRepeatWeekdaysKey, "");

        // An empty string, which is the state when nothing was stored, skips parsing and leaves
        // every day false.
        if (data.length() > 0) {

            String[] split = data.split(" ");

            for (int i = 0; i < split.length; i++) {
                // Only a token equal to exactly "1" counts as true; any other text reads as false.
                weekdays[i] = split[i].equals("1");
            }
        }

        return weekdays;
    }

    // TodaysWordの表示モードを設定
    public void setTodaysWordHeightMode(boolean isOneLineView) {
        // true stores the one-line view mode. An unset key reads as false, as does the
        // uninitialized case.
        if (mSharedPreference == null) return;

        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.putBoolean(kTodaysWordViewModeKey, isOneLineView);
        edit.apply();
        return;
    }

    // TodaysWordの表示モードを取得
    public boolean getTodaysWordHeightMode() {
        if (mSharedPreference == null) return false;

        return mSharedPreference.getBoolean(kTodaysWordViewModeKey, false);
    }


    // 初回起動かどうかを設定。true：初回。false：二回目以降。デフォルト：true
    public void setFirstAppStart(boolean isFirst) {
        if (mSharedPreference == null) return;

        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.putBoolean(kFirstAppStartKey, isFirst);
        edit.apply();
        return;
    }


    // 初回起動かどうかを取得。true：初回。false：二回目以降。デフォルト：true
    public boolean getFirstAppStart() {
        if (mSharedPreference == null) return false;

        // An unset key reads as true, so a fresh install reports a first start until
        // setFirstAppStart(false) is saved. Before init this returns false instead.
        return mSharedPreference.getBoolean(kFirstAppStartKey, true);
    }


    // 文字間隔をセット
    public void setLetterSpacing(int spacing) {
        // Stores a level index, not a rate. getLetterSpacing returns the raw index, and
        // getLetterSpacingRate maps it to a spacing fraction.
        if (mSharedPreference == null) return;

        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.putInt(kLetterSpacingKey, spacing);
        edit.apply();
        return;
    }


    // 文字間隔を取得
    public float getLetterSpacingRate() {
        if (mSharedPreference == null) return (float)0.0;

        int dexRate = mSharedPreference.getInt(kLetterSpacingKey, 0);
        float rate = 0;
        // Level 1 maps to 0.075 and level 2 to 0.15. Level 0 and any other stored value yield 0,
        // as does the uninitialized case.
        switch (dexRate)
        {
            case 0:
                rate = 0;
                break;
            case 1:
                rate = (float)0.075;
                break;
            case 2:
                rate = (float)0.15;
                break;
        }

        return rate;
    }

    public int getLetterSpacing() {
        if (mSharedPreference == null) return 0;

        return mSharedPreference.getInt(kLetterSpacingKey, 0);
    }

    // 0:非購入。1購入済
    public int getPurchaseSubscript(int itemID) {
        // Does not read the preference file at all: it asks the billing helper's isOwnedItem and
        // converts the boolean to 1 for owned or 0 for not owned.
        boolean isPurchase = new TakarazukaBillingImpl().getInstance().isOwnedItem(itemID);

        return isPurchase ? 1:0;
    }


    // 通常版の購入履歴追加
    public void addStdPurchaseYmHistory(int ym) {
        if (mSharedPreference == null) {
            return;
        }


        // The history is one string of values, each followed by a comma; for example, adding 12
        // and then 34 gives "12,34,".
        String purchaseIds = getStdPurchaseYmHistory();
        String ymStr = String.valueOf(ym);

        // Checks for a duplicate by searching the stored text for the value's digits, so calling
        // again with the same value leaves the string unchanged and skips the write.
        if (purchaseIds.indexOf(ymStr) == -1) {
            String newPurchaseIds = purchaseIds;
            newPurchaseIds += ym;
            newPurchaseIds += ",";
            SharedPreferences.Editor edit = mSharedPreference.edit();
            edit.putString(kPurchaseYmHistory, newPurchaseIds);
            edit.apply();
        }

        return;
    }

    public String getStdPurchaseYmHistory() {
        if (mSharedPreference == null) {
            return "";
        }

        return mSharedPreference.getString(kPurchaseYmHistory, "");
    }

    // Lite版の購入履歴追加
    public void addLitePurchaseYmHistory(int ym) {
        if (mSharedPreference == null) {
            return;
        }


        // Uses the same comma-terminated format and text search as the standard history, but under
        // its own key, so the two histories are kept apart.
        String purchaseIds = getLitePurchaseYmHistory();
        String ymStr = String.valueOf(ym);

        if (!purchaseIds.contains(ymStr)) {
            String newPurchaseIds = purchaseIds;
            newPurchaseIds += ymStr;
            newPurchaseIds += ",";
            SharedPreferences.Editor edit = mSharedPreference.edit();
            edit.putString(kLitePurchaseYmHistory, newPurchaseIds);
            edit.apply();
        }

        return;
    }

    public String getLitePurchaseYmHistory() {
        if (mSharedPreference == null) {
            return "";
        }

        return mSharedPreference.getString(kLitePurchaseYmHistory, "");
    }

    // バージョンアップのフラグ
    public void setDBUpdate(int value) {
        if (mSharedPreference == null) return;

        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.putInt(kDBUpdate, value);
        edit.apply();
        return;
    }

    public int getDBUpdate() {
        if (mSharedPreference == null) return 0;

        // Reads 0 when the flag was never set or before init.
        return mSharedPreference.getInt(kDBUpdate, 0);
    }


    // 表紙番号を設定するメソッド
    public boolean setCover(int number) {
        // 設定出来ない場合
        if (mSharedPreference == null) {
            return false;
        }
        // Writes only the new numeric key. Any old name-based entry is left for getCover, which
        // converts it and clears it on its next call.
        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.putInt(kCoverImgName210, number);
        edit.apply();

        return true;
    }


    // 表紙番号を取得するメソッド
    public int getCover() {
        // 設定されていない場合
        if (mSharedPreference == null) {
            // Cover number 1 is the fallback both before init and, through the final getInt, when
            // no cover was ever chosen.
            return 1;
        }
        // 旧形式の表紙名が残っていれば番号に移行する
        try {
            // Reading the old key as a string throws ClassCastException if a non-string value is
            // stored there. The catch below then skips the migration and still returns the numeric
            // setting.
            String cover = mSharedPreference.getString(kCoverImgNameOld, null);

            if(cover != null){
                int cover_id = 0;
                // Known old names map to numbers 1 to 12 in the order listed; for example, "snow1"
                // becomes 3. An unknown name leaves cover_id at 0.
                switch (cover){
                    case "flower1":
                        cover_id = 1;
                        break;
                    case "moon1":
                        cover_id = 2;
                        break;
                    case "snow1":
                        cover_id = 3;
                        break;
                    case "star1":
                        cover_id = 4;
                        break;
                    case "cosmos1":
                        cover_id = 5;
                        break;
                    case "superior1":
                        cover_id = 6;
                        break;
                    case "ranju1":
                        cover_id = 7;
                        break;
                    case "ryu1":
                        cover_id = 8;
                        break;
                    case "so1":
                        cover_id = 9;
                        break;
                    case "yuzuki1":
                        cover_id = 10;
                        break;
                    case "oki1":
                        cover_id = 11;
                        break;
                    case "todoroki1":
                        cover_id = 12;
                        break;
                    default:
                        break;
                }
                // 不明な表紙名の場合は番号を書き換えない
                if (cover_id != 0) {
                    SharedPreferences.Editor edit = mSharedPreference.edit();
                    edit.putInt(kCoverImgName210, cover_id);
                    edit.apply();
                }

                //NULLで保存する
                SharedPreferences.Editor edit = mSharedPreference.edit();
                // Passing null to putString removes the key, and this happens even for an unknown
                // name. The migration therefore runs at most once, and later calls go straight to
                // the numeric read.
                edit.putString(kCoverImgNameOld, null);
                edit.apply();
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        // Runs after any migration, so a converted old name is what gets returned. For example, a
        // stored "moon1" yields 2 on this call and on later calls until setCover changes it.
        return mSharedPreference.getInt(kCoverImgName210, 1);
    }

    // IDよりプレゼント個数を加算する（～7まで）
    public void addPresentNumAtID(int studentId){
        // Reads the current count for the ID and writes count + 1 through the matching setter. IDs
        // outside 0 to 7 fall to default and change nothing. No upper limit is applied, so a count
        // of 7 becomes 8.
        switch (studentId) {
            case 0:
                // ID 0 uses the un-suffixed key kPresentNum, while IDs 1 to 7 use the keys ending
                // in _1 to _7.
                setPresentNum(getPresentNumAtID(studentId) + 1);
                break;
            case 1:
                setPresentNum_1(getPresentNumAtID(studentId) + 1);
                break;
            case 2:
                setPresentNum_2(getPresentNumAtID(studentId) + 1);
                break;
            case 3:
                setPresentNum_3(getPresentNumAtID(studentId) + 1);
                break;
            case 4:
                setPresentNum_4(getPresentNumAtID(studentId) + 1);
                break;
            case 5:
                setPresentNum_5(getPresentNumAtID(studentId) + 1);
                break;
            case 6:
                setPresentNum_6(getPresentNumAtID(studentId) + 1);
                break;
            case 7:
                setPresentNum_7(getPresentNumAtID(studentId) + 1);
                break;
            default:
                break;
        }
    }

    // IDよりプレゼント数を取得（～7）
    public int getPresentNumAtID(int studentId){
        // num starts at 0, so an ID outside 0 to 7 reports 0 rather than failing, just as
        // addPresentNumAtID ignores such IDs.
        int num = 0;
        switch (studentId) {
            case 0:
                num = getPresentNum();
                break;
            case 1:
                num = getPresentNum_1();
                break;
            case 2:
                num = getPresentNum_2();
                break;
            case 3:
                num = getPresentNum_3();
                break;
            case 4:
                num = getPresentNum_4();
                break;
            case 5:
                num = getPresentNum_5();
                break;
            case 6:
                num = getPresentNum_6();
                break;
            case 7:
                num = getPresentNum_7();
                break;
            default:
                break;
        }
        return num;
    }

    // プレゼント数を設定するメソッド
    public boolean setPresentNum(int num) {
        // 設定出来ない場合
        if (mSharedPreference == null) {
            return false;
        }
        // Each of the eight present-count setters returns false only before init. The matching
        // getters return 0 both then and when the key is unset.
        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.putInt(kPresentNum, num);
        edit.apply();

        return true;
    }

    // プレゼント数を取得するメソッド
    public int getPresentNum() {
        // 設定されていない場合
        if (mSharedPreference == null) {
            return 0;
        }
        return mSharedPreference.getInt(kPresentNum,0);
    }

    // プレゼント数を設定するメソッド
    public boolean setPresentNum_1(int num) {
        // 設定出来ない場合
        if (mSharedPreference == null) {
            return false;
        }
        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.putInt(kPresentNum_1, num);
        edit.apply();

        return true;
    }

    // プレゼント数を取得するメソッド
    public int getPresentNum_1() {
        // 設定されていない場合
        if (mSharedPreference == null) {
            return 0;
        }
        return mSharedPreference.getInt(kPresentNum_1,0);
    }

    // プレゼント数を設定するメソッド
    public boolean setPresentNum_2(int num) {
        // 設定出来ない場合
        if (mSharedPreference == null) {
            return false;
        }
        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.putInt(kPresentNum_2, num);
        edit.apply();

        return true;
    }

    // プレゼント数を取得するメソッド
    public int getPresentNum_2() {
        // 設定されていない場合
        if (mSharedPreference == null) {
            return 0;
        }
        return mSharedPreference.getInt(kPresentNum_2,0);
    }

    // プレゼント数を設定するメソッド
    public boolean setPresentNum_3(int num) {
        // 設定出来ない場合
        if (mSharedPreference == null) {
            return false;
        }
        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.putInt(kPresentNum_3, num);
        edit.apply();

        return true;
    }

    // プレゼント数を取得するメソッド
    public int getPresentNum_3() {
        // 設定されていない場合
        if (mSharedPreference == null) {
            return 0;
        }
        return mSharedPreference.getInt(kPresentNum_3,0);
    }

    // プレゼント数を設定するメソッド
    public boolean setPresentNum_4(int num) {
        // 設定出来ない場合
        if (mSharedPreference == null) {
            return false;
        }
        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.putInt(kPresentNum_4, num);
        edit.apply();

        return true;
    }

    // プレゼント数を取得するメソッド
    public int getPresentNum_4() {
        // 設定されていない場合
        if (mSharedPreference == null) {
            return 0;
        }
        return mSharedPreference.getInt(kPresentNum_4,0);
    }

    // プレゼント数を設定するメソッド
    public boolean setPresentNum_5(int num) {
        // 設定出来ない場合
        if (mSharedPreference == null) {
            return false;
        }
        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.putInt(kPresentNum_5, num);
        edit.apply();

        return true;
    }

    // プレゼント数を取得するメソッド
    public int getPresentNum_5() {
        // 設定されていない場合
        if (mSharedPreference == null) {
            return 0;
        }
        return mSharedPreference.getInt(kPresentNum_5,0);
    }

    // プレゼント数を設定するメソッド
    public boolean setPresentNum_6(int num) {
        // 設定出来ない場合
        if (mSharedPreference == null) {
            return false;
        }
        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.putInt(kPresentNum_6, num);
        edit.apply();

        return true;
    }

    // プレゼント数を取得するメソッド
    public int getPresentNum_6() {
        // 設定されていない場合
        if (mSharedPreference == null) {
            return 0;
        }
        return mSharedPreference.getInt(kPresentNum_6,0);
    }

    // プレゼント数を設定するメソッド
    public boolean setPresentNum_7(int num) {
        // 設定出来ない場合
        if (mSharedPreference == null) {
            return false;
        }
        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.putInt(kPresentNum_7, num);
        edit.apply();

        return true;
    }

    // プレゼント数を取得するメソッド
    public int getPresentNum_7() {
        // 設定されていない場合
        if (mSharedPreference == null) {
            return 0;
        }
        return mSharedPreference.getInt(kPresentNum_7,0);
    }

    // Policyを記録
    public void setUserPolicy(String userPolicy) {
        if (mSharedPreference == null) return;
        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.putString(kUserPolicy, userPolicy);
        edit.apply();
        return;
    }

    // Policyを取得
    public String getUserPolicy() {
        // The policy text and its publish time are stored as opaque strings. Both getters return
        // null before init and when nothing is stored.
        if (mSharedPreference == null) return null;
        return mSharedPreference.getString(kUserPolicy, null);
    }

    // Policyの公開日
    public void setUserPolicyPubTime(String policyPubTime) {
        // The value is kept exactly as given; its format is not checked here.
        if (mSharedPreference == null) return;
        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.putString(kPolicyPubTime, policyPubTime);
        edit.apply();
        return;
    }

    // Policyの公開日
    public String getUserPolicyPubTime() {
        if (mSharedPreference == null) return null;
        return mSharedPreference.getString(kPolicyPubTime, null);
    }


    // 共通テーブル:card更新タイム
    public void setCardUpdateDate(String cardUpdateDate) {
        // This and the other table update markers are stored as raw strings. Their getters return
        // null when absent, so null marks a table with no recorded update.
        if (mSharedPreference == null) return;
        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.putString(kUpdateD_Card, cardUpdateDate);
        edit.apply();
        return;
    }

    // 共通テーブル:card更新を取得
    public String getCardUpdateDate() {
        if (mSharedPreference == null) return null;
        return mSharedPreference.getString(kUpdateD_Card, null);
    }

    // 共通テーブル：表紙
    public void setCoverUpdateDate(String coverUpdateDate) {
        if (mSharedPreference == null) return;
        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.putString(kUpdateD_Cover, coverUpdateDate);
        edit.apply();
        return;
    }


    public String getCoverUpdateDate() {
        if (mSharedPreference == null) return null;
        return mSharedPreference.getString(kUpdateD_Cover, null);
    }

    // 共通テーブル：団員
    public void setStudentUpdateDate(String studentUpdateDate) {
        if (mSharedPreference == null) return;
        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.putString(kUpdateD_Student, studentUpdateDate);
        edit.apply();
        return;
    }


    public String getStudentUpdateDate() {
        if (mSharedPreference == null) return null;
        return mSharedPreference.getString(kUpdateD_Student, null);
    }

    // 公演テーブル：ヘッダー
    public void setPfmsListUpdateDate(String updateDate) {
        if (mSharedPreference == null) return;
        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.putString(kUpdateD_PfmsList, updateDate);
        edit.apply();
        return;
    }


    public String getPfmsListUpdateDate() {
        if (mSharedPreference == null) return null;
        return mSharedPreference.getString(kUpdateD_PfmsList, null);
    }

    // 公演テーブル：明細
    public void setPfmsDetailUpdateDate(String date) {
        if (mSharedPreference == null) return;
        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.putString(kUpdateD_PfmsDetail, date);
        edit.apply();
        return;
    }


    public String getPfmsDetailUpdateDate() {
        if (mSharedPreference == null) return null;
        return mSharedPreference.getString(kUpdateD_PfmsDetail, null);
    }


    public void setkCheckBillengLastDate(String date) {
        if (mSharedPreference == null) return;
        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.putString(kCheckBillengLastDate, date);
        edit.apply();
        return;
    }

    public String getkCheckBillengLastDate() {
        if (mSharedPreference == null) return null;
        // Unlike the other date getters, an unset key here yields a fixed default date string
        // instead of null, while null still means init has not run.
        return mSharedPreference.getString(kCheckBillengLastDate, "1700-01-01");
    }

    // スケジューラ用の初期化フラグ
    public void setInit213(boolean bool) {
        if (mSharedPreference == null) return;
        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.putBoolean(kInit213, bool);
        edit.apply();
        return;
    }

    public boolean getInit213() {
        if (mSharedPreference == null) return true;
        // All three scheduler flags read true both when unset and before init, so a caller sees
        // true until false has been written under that key.
        return mSharedPreference.getBoolean(kInit213, true);
    }

    // スケジューラ用の初期化フラグ
    public void setInit215(boolean bool) {
        if (mSharedPreference == null) return;
        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.putBoolean(kInit215, bool);
        edit.apply();
        return;
    }

    public boolean getInit215() {
        if (mSharedPreference == null) return true;
        return mSharedPreference.getBoolean(kInit215, true);
    }

    // スケジューラ用の初期化フラグ
    public void setInitFilling20131026_20131028(boolean bool) {
        if (mSharedPreference == null) return;
        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.putBoolean(kInitFilling20131026_20131028, bool);
        edit.apply();
        return;
    }

    public boolean getInitFilling20131026_20131028() {
        if (mSharedPreference == null) return true;
        return mSharedPreference.getBoolean(kInitFilling20131026_20131028, true);
    }

    // プッシュ通知が最後に来た時間(ms)
    public void setLastAnnouncedMillis(long millis) {
        if (mSharedPreference == null) return;
        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.putLong(kLastAnnouncedMillis, millis);
        edit.apply();
        return;
    }

    public long getLastAnnouncedMillis() {
        if (mSharedPreference == null) return 0;

        // Holds milliseconds as a long. It reads 0 when unset or before init.
        return mSharedPreference.getLong(kLastAnnouncedMillis, 0);
    }

    // 有効期限チェックの最後の実行時間
    public void setLastCheckExpiredTime(Calendar calendar) {
        if (mSharedPreference == null) return;

        // The Calendar is converted to text with UtilCalendar.toString. If that returns null,
        // nothing is written and the previous value stays.
        String calendarStr = UtilCalendar.toString(calendar);
        if (calendarStr != null) {
            SharedPreferences.Editor edit = mSharedPreference.edit();
            edit.putString(kLastCheckExpiredTime, calendarStr);
            edit.apply();
        }

        return;
    }
    public Calendar getLastCheckExpiredTime() {
        if (mSharedPreference == null) return null;

        String calStr = mSharedPreference.getString(kLastCheckExpiredTime, null);
        if (calStr != null) {
            // Parsed back with UtilCalendar.toCalendar. The result is null when nothing was stored
            // or init has not run.
            return UtilCalendar.toCalendar(calStr);
        }

        return null;
    }

    //bool値の保存
    public void setKeyAndValue(String key, boolean value){
        // Lets callers use any key in the same file. A key written as a boolean must be read back
        // with getBoolValue, because SharedPreferences throws ClassCastException when a key is
        // read as a different type.
        if (mSharedPreference == null) return;
        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.putBoolean(key, value);
        edit.apply();
        return;
    }
    public void setKeyAndValue(String key, String value){
        if (mSharedPreference == null) return;
        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.putString(key, value);
        edit.apply();
        return;
    }
    public boolean getBoolValue(String key, boolean def){
        if (mSharedPreference == null) return def;
        // def is returned both before init and when the key is missing.
        return mSharedPreference.getBoolean(key, def);
    }
    public String getStringValue(String key){
        if (mSharedPreference == null) return null;
        return mSharedPreference.getString(key, null);
    }
    /**
     * Used by the token delete methods. Removing a key that does not exist has no effect.
     */
    public void removeValue(String key){
        if (mSharedPreference == null) return;
        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.remove(key);
        edit.apply();
    }


    // ---------- 認証関係
    // 認証コードを保存
    public void setAuthCode(String authCode) {
        if (mSharedPreference == null) return;

        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.putString(kAuthCode, authCode);
        edit.apply();
        return;
    }

    // 認証コードを取得
    public String getAuthCode() {
        if (mSharedPreference == null) return "";

        // A missing code and the uninitialized case both read as an empty string.
        return mSharedPreference.getString(kAuthCode, "");
    }

    // 認証プロセス開始時間
    public void setStartAuthTime(Calendar calendar) {
        if (mSharedPreference == null) return;

        // Same pattern as setLastCheckExpiredTime: the text comes from UtilCalendar.toString, and
        // a null result writes nothing. setValidAuthTime below follows the same pattern.
        String calendarStr = UtilCalendar.toString(calendar);
        if (calendarStr != null) {
            SharedPreferences.Editor edit = mSharedPreference.edit();
            edit.putString(kStartAuthTime, calendarStr);
            edit.apply();
        }

        return;
    }

    // 認証プロセス開始時間を取得
    public Calendar getStartAuthTime() {
        if (mSharedPreference == null) return null;

        String calStr = mSharedPreference.getString(kStartAuthTime, null);
        if (calStr != null) {
            return UtilCalendar.toCalendar(calStr);
        }

        return null;
    }

    // プレ会員有効期限
    public void setValidAuthTime(Calendar calendar) {
        if (mSharedPreference == null) return;

        String calendarStr = UtilCalendar.toString(calendar);
        if (calendarStr != null) {
            SharedPreferences.Editor edit = mSharedPreference.edit();
            edit.putString(kValidAuthTime, calendarStr);
            edit.apply();
        }

        return;
    }

    // プレ会員有効期限を取得
    public Calendar getValidAuthTime() {
        if (mSharedPreference == null) return null;

        String calStr = mSharedPreference.getString(kValidAuthTime, null);
        if (calStr != null) {
            return UtilCalendar.toCalendar(calStr);
        }

        return null;
    }

    // 認証タイプ
    public void setValidAuthType(int authType) {
        if (mSharedPreference == null) return;

        SharedPreferences.Editor edit = mSharedPreference.edit();
        // Stores an int under kValidAuthFlg, the key that setValidAuthFlag also writes, so the two
        // setters overwrite one shared stored value.
        edit.putInt(kValidAuthFlg, authType);
        edit.apply();
        return;
    }

    // プレ会員の認証タイプを取得
    public boolean getValidAuthType() {
        if (mSharedPreference == null) return false;

        return mSharedPreference.getBoolean(kValidAuthFlg, false);
    }

    //購読情報
    public void setValidAuthFlag(boolean authFlag) {
        if (mSharedPreference == null) return;

        SharedPreferences.Editor edit = mSharedPreference.edit();
        // Writes a boolean under kValidAuthFlg. Both getValidAuthFlag and getValidAuthType read
        // that key as a boolean and default to false.
        edit.putBoolean(kValidAuthFlg, authFlag);
        edit.apply();
        return;
    }

    //購読情報を取得
    public boolean getValidAuthFlag() {
        if (mSharedPreference == null) return false;

        return mSharedPreference.getBoolean(kValidAuthFlg, false);
    }



    // バージョンコードセット
    public void setVersionCode(Context context){
        // Saves the installed version code, so comparing getSaveVersionCode with getVersionCode
        // shows whether the running version differs from the one last saved. init must have run,
        // because the store is used here without a null check.
        int versionCode = getVersionCode(context);

        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.putInt(kVesionUpFlg, versionCode);
        edit.apply();
    }

    //  保存されたバージョンコードを取得
    public int getSaveVersionCode(Context context){
        // Returns 0 when no version code was ever saved. Like setVersionCode, it reads the store
        // without a null check.
        return mSharedPreference.getInt(kVesionUpFlg, 0);
    }

    //  現在のバージョンコードを取得
    public int getVersionCode(Context context) {
        // Asks PackageManager for this package's info. If the lookup throws NameNotFoundException,
        // the stack trace is printed and 0 is returned.
        PackageManager pm = context.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    // 開発中に使う機能
    public void setDebugSubscribePlan(int planID) {
        if (mSharedPreference == null) return;

        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.putInt(kDebugSubscribePlan, planID);
        edit.apply();
        return;
    }

    public int getDebugSubscribePlan() {
        if (mSharedPreference == null) return 0;

        // The debug plan ID reads 0 when unset or before init.
        return mSharedPreference.getInt(kDebugSubscribePlan, 0);
    }


    /**
     * Key for the Gson JSON written by setList and read back by getPreviousPurchaseList.
     */
    private static final String kAlreadySubscribedPlans = "AlreadySubscribedPlans";

    /**
     * Serializes the whole list with Gson and stores it under the single kAlreadySubscribedPlans
     * key, replacing any earlier list. getPreviousPurchaseList decodes it as Purchase objects, so
     * the elements must match that shape.
     */
    public <T> void setList(List<T> list) {
        String json = new Gson().toJson(list);
        set(json);
    }

    private void set(String json) {
        // The private write path for setList. It does nothing before init.
        if (mSharedPreference == null) return;

        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.putString(kAlreadySubscribedPlans, json);
        edit.apply();
        return;
    }

    public List<Purchase> getPreviousPurchaseList() {
        List<Purchase> list = new ArrayList<>();

        // Starts from an empty list, so a missing key yields an empty list rather than null. The
        // store is read without a null check, so init must have run.
        String json = mSharedPreference.getString(kAlreadySubscribedPlans, null);
        if (json != null) {
            // The TypeToken keeps the generic List<Purchase> type, so Gson builds Purchase
            // elements instead of generic maps.
            list = new Gson().fromJson(json, new TypeToken<List<Purchase>>(){}.getType());
        }
        return list;
    }


    // キー一覧
    // 初回起動年月日
    private static final String kFirstStart_YearKey = "FirstStart_YearKey";
    private static final String kFirstStart_MonthKey = "FirstStart_MonthKey";
    private static final String kFirstStart_DayKey = "FirstStart_DayKey";
    /**
     * Each string in this list is the key name inside the preference file. Changing one leaves the
     * value saved under the old name unread.
     */
    private static final String kFacebookTokenkey = "FacebookToken";
    private static final String kFCMTokenkey = "FirebaseCloudMessagingToken";
    private static final String kCharSizeKey = "CharSizeKey";

    // 詳細画面の表示設定
    private static final String kBookDetailMenuShowKey = "BookDetailMenuShowKey";
    private static final String kBookDetailMemoShowKey = "BookDetailMemoShowKey";

    /**
     * The size codes used by getCharsize and setCharsize. kCharSize_Mediam is the fallback.
     */
    public static final int kCharSize_Small = 0;
    public static final int kCharSize_Mediam = 1;
    public static final int kCharSize_Large = 2;

    // アラーム設定
    private static final String kRepeatTypeKey = "RepeatTypeKey";
    private static final String kRepeatIntervalKey = "RepeatIntervalKey";
    private static final String kRepeatWeekdaysKey = "RepeatWeekdaysKey";

    // TodaysWord 表示モード
    private static final String kTodaysWordViewModeKey = "TodaysWordViewModeKey";

    // アプリ起動（通常起動）の判定に使う
    private static final String kFirstAppStartKey = "FirstAppStartKey";

    // 文字間隔
    private static final String kLetterSpacingKey = "LetterSpacingKey";

    // 購入履歴
    private static final String kPurchaseYmHistory = "PurchaseYmHistory";
    private static final String kLitePurchaseYmHistory = "LitePurchaseYmHistory";

    // バージョンアップのフラグ
    private static final String kDBUpdate = "DBUpdate";

    // Policyのアップデート日
    private static final String kPolicyPubTime = "PolicyPubTime";

    // Policy
    private static final String kUserPolicy = "UserPolicy";

    // 共通テーブルの更新日付情報。
    private static final String kUpdateD_Card = "Card's Update Date";
    /**
     * These key names contain spaces and apostrophes. They are passed to SharedPreferences
     * unchanged and are valid there as they stand.
     */
    private static final String kUpdateD_Cover = "Cover's Update Date";
    private static final String kUpdateD_Student = "Student's Update Date";
    private static final String kUpdateD_PfmsList = "PfmsList's Update Date";
    private static final String kUpdateD_PfmsDetail = "PfmsDetail's Update Date";
    private static final String kCheckBillengLastDate = "CheckBillengLastDate'sKey";
    // スケジューラ用の初期化フラグ
    private static final String kInit213 = "TkzScheduler_kInit213'sKey";
    private static final String kInit215 = "TkzScheduler_kInit215'sKey";
    private static final String kInitFilling20131026_20131028 = "TkzScheduler_kInitFilling20131026_20131028'sKey";

    private static final String kLastAnnouncedMillis = "LastAnnouncedMillis";      //プッシュ通知が最後に来た時間(ms)

    private static final String kLastCheckExpiredTime = "LastCheckExpiredTime";      //有効期限チェックの最後の実行時間

    // 表紙番号
    private static final String kCoverImgName210 = "CoverImgName210";
    // 旧形式の表紙名
    private static final String kCoverImgNameOld = "CoverImgName";
    // 開発用の購入設定
    private static final String kDebugSubscribePlan = "DebugSubscribePlan";

    // 認証関係
    private static final String kAuthCode = "AuthCode'sKey";
    private static final String kStartAuthTime = "StartAuthTime"; // 認証プロセス開始時間
    private static final String kValidAuthTime = "ValidAuthTime"; // プレ会員の有効期限
    private static final String kValidAuthFlg = "ValidAuthFlag"; // プレ会員の認証タイプ
    /**
     * Holds the int written by setVersionCode, which getSaveVersionCode reads back.
     */
    private static final String kVesionUpFlg = "VersionUpFlag"; // 保存したバージョンコード

    // プレゼント数
    private static final String kPresentNum = "PresentNum";
    /**
     * Keys for the present counts of IDs 1 to 7. ID 0 uses kPresentNum above.
     */
    private static final String kPresentNum_1 = "PresentNum_1";
    private static final String kPresentNum_2 = "PresentNum_2";
    private static final String kPresentNum_3 = "PresentNum_3";
    private static final String kPresentNum_4 = "PresentNum_4";
    private static final String kPresentNum_5 = "PresentNum_5";
    private static final String kPresentNum_6 = "PresentNum_6";
    private static final String kPresentNum_7 = "PresentNum_7";
}
