/*
 * Builds the About screen after the parent's own initialization and an analytics view event. It
 * inflates the layout, sets the header title, wires the menu button, and fills two labels: the app
 * version from the package manager and the data update date from the shared DataManager. Each view
 * is looked up only after the inflate and skipped when absent. A failed package lookup or date
 * parse leaves that label with the layout's text. releaseData drops the click listener before the
 * parent releases its data.
 */
package jp.co.cytedex.takarazuka2013.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.util.UtilCalendar;

import java.text.ParseException;
import java.util.Calendar;

import jp.co.cytedex.takarazuka2013.database.DataManager;
import jp.co.cytedex.takarazuka2013.utility.AnalyticsUtil;
import jp.co.welmedex.Scheduler.R;

/**
 * Aboutメニュー画面の表示用Fragment
 */
public class AboutFragment extends ParentLayout {
  /**
   * タッチイベントリスナ
   */
  private OnClickListener mClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      // Only the menu button is handled; any other id does nothing.
      switch (v.getId()) {
      case R.id.MenuBtn:
        menuBtnClicked(v);
        break;
      }
    }
  };

  /**
   * コンストラクタ
   *
   * @param context
   *          コンテキスト
   * @param attrs
   *          XMLで定義されたAttributeSet
   */
  public AboutFragment(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * コンストラクタ
   *
   * @param context
   *          コンテキスト
   */
  public AboutFragment(Context context) {
    super(context);
  }

  /**
   * 各種ビューを初期化する際にコールされるメソッド.
   * 使う場合はこちらのメソッドを使う
   */
  @Override
  public void initViews() {
    // The parent's initialization runs before this screen's content is added.
    super.initViews();

    //アクセス解析
    AnalyticsUtil.sendView("AboutFragment", "About画面");

    LayoutInflater inflater = (LayoutInflater) getContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View layout = inflater.inflate(R.layout.about_activity, null, false);
    addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT));

    TextView headTitle = (TextView) findViewById(R.id.HeaderTitleTV);
    if (headTitle != null) {
      headTitle.setText(getResources().
              getString(R.string.SETTINGS_MENU_ABOUT));
    }

    View menuBtn = findViewById(R.id.MenuBtn);
    if (menuBtn != null) {
      menuBtn.setOnClickListener(mClickListener);
    }

    TextView version = (TextView) findViewById(R.id.VersionTV);
    if (version != null) {
      PackageInfo packageInfo = null;
      try {
        // The app's own package name is looked up. A NameNotFoundException is only logged, so
        // packageInfo stays null and the version label keeps its layout text.
        packageInfo = getContext().getPackageManager().getPackageInfo(
                getContext().getPackageName(), PackageManager.GET_META_DATA);
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
      if (packageInfo != null) {
        // The version name is wrapped in the decorative marks; for example versionName "1.2" gives
        // "〜  v1.2  〜".
        version.setText(String.format("〜  v%s  〜", packageInfo.versionName));
      }
    }

    TextView update = (TextView) findViewById(R.id.UpdateTV);
    if (update != null) {
      // The update date is read as a raw string from the shared DataManager, and a null value
      // leaves the label untouched.
      String updateDate = DataManager.sharedInstance().mAllUpdateDate;
      if (updateDate != null) {
        Calendar cal = null;
        try {
          // A ParseException is swallowed, so cal stays null and the label keeps its layout text.
          cal = UtilCalendar.convertStr2CalendarWithAuto(updateDate);
        } catch (ParseException e) {
        }

        if (cal != null) {
          // Calendar.MONTH counts from zero, hence the +1; a calendar in January has MONTH 0 and
          // is shown as 1月.
          update.setText(String.format("※本アプリでは%d年%d月%d日時点の情報を表示しています", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DATE)));
        }
      }
    }
  }

  /**
   * データ解放する際にコールされるメソッド
   */
  @Override
  public void releaseData() {
    // The listener reference is cleared before the parent releases its own data.
    mClickListener = null;
    super.releaseData();
  }

}
