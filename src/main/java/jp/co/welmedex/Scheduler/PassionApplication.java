/*
 * Runs once at process start, before any activity, to prepare the shared singletons with the
 * application context: the web API manager, notification center, preferences, Facebook helper and
 * analytics. It records a first-start date only if none has been stored yet. It also holds a
 * process-wide reload flag that screens set and read through static methods.
 */
package jp.co.welmedex.Scheduler;

import android.app.Application;

import java.util.Calendar;

import jp.co.cytedex.takarazuka2013.facebook.FacebookHalper;
import jp.co.cytedex.takarazuka2013.parseer.WebAPIManager;
import jp.co.cytedex.takarazuka2013.utility.AnalyticsUtil;
import jp.co.cytedex.takarazuka2013.utility.NotificationCenter;
import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;

public class PassionApplication extends Application {
    /**
     * Lives only as long as the process and starts false, so a restarted process loses any earlier
     * setting.
     */
    private static boolean mReloadFlg;
    @Override
    public void onCreate(){
        super.onCreate();
        WebAPIManager.getInstance().init(getApplicationContext());
        // NotificationCenterを生成しておく
        NotificationCenter nc = NotificationCenter.defaultCenter();

        // Preferences are set up before the first-start check below, which reads them.
        PreferenceManager.sharedManager().init(getApplicationContext());
        FacebookHalper.getInstance().init();

        // When no first start is recorded, today's year, 1-based month and day are stored, so the
        // date is written only on the first launch.
        if (!PreferenceManager.sharedManager().isFirstStart()) {
            Calendar cal = Calendar.getInstance();
            PreferenceManager.sharedManager().setFirstStart(
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH) + 1,
                    cal.get(Calendar.DAY_OF_MONTH)
            );
        }

        // Analyticsの初期化処理
        AnalyticsUtil.InitTracker(this);
    }
    public static void setReloadFlg(boolean flg){
        mReloadFlg = flg;
    }
    public static boolean isReloadFlg(){
        return mReloadFlg;
    }
}
