/*
 * Shows the AR explanation screen: initViews inflates a full-size layout, wires the menu and
 * launch buttons to one shared click listener, and loads a bundled HTML page into a WebView. The
 * launch button starts the AR image-target activity through the hosting activity, and the menu
 * button defers to the parent's menuBtnClicked. reloadData clears the listener reference before
 * delegating to the parent.
 */
package jp.co.cytedex.takarazuka2013.fragment;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import jp.co.cytedex.takarazuka2013.ar.ImageTargetsWrapper;
import jp.co.welmedex.Scheduler.MainActivity;
import jp.co.welmedex.Scheduler.R;

/**
 * Aboutメニュー画面の表示用Fragment
 */
public class AboutARFragment extends ParentLayout {
  /**
   * タッチイベントリスナ
   */
  private OnClickListener mClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      // The action is chosen by the clicked view's id; ids other than the two buttons fall through
      // with no action.
      int id = v.getId();
      switch (id) {
      case R.id.runchBtn:
        Intent intent = new Intent();
        intent.setClass(getActivity(), ImageTargetsWrapper.class);
        // The result goes to the hosting activity's onActivityResult, not to this view.
        getActivity().startActivityForResult(intent, MainActivity.kARReader_RequestCode);
        break;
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
   * @param defStyle
   *          スタイル定義
   */
  public AboutARFragment(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * コンストラクタ
   *
   * @param context
   *          コンテキスト
   * @param attrs
   *          XMLで定義されたAttributeSet
   */
  public AboutARFragment(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * コンストラクタ
   *
   * @param context
   *          コンテキスト
   */
  public AboutARFragment(Context context) {
    super(context);
  }

  /**
   * 各種ビューを初期化する際にコールされるメソッド.使う場合はこちらのメソッドを使う
   */
  @Override
  public void initViews() {
    LayoutInflater inflater = (LayoutInflater) getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // With a null root the XML root's own layout params are dropped, so addView supplies
    // MATCH_PARENT for both dimensions explicitly.
    View layout = inflater.inflate(R.layout.fragment_about_ar, null, false);
    addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT));

    // findViewById searches this view's subtree, so these lookups only find the buttons after the
    // inflated layout has been added; the null checks let a layout without a button still load.
    View menuBtn = findViewById(R.id.MenuBtn);
    if (menuBtn != null) {
      menuBtn.setOnClickListener(mClickListener);
    }
    // The same variable is reused for the launch button, which shares the listener and is told
    // apart in onClick by its id.
    menuBtn = findViewById(R.id.runchBtn);
    if (menuBtn != null) {
      menuBtn.setOnClickListener(mClickListener);
    }

    WebView view = (WebView) findViewById(R.id.webView);
    if (view != null) {
      // Lets the page lay itself out at its own width instead of the WebView's width.
      view.getSettings().setUseWideViewPort(true);
      view.loadUrl("file:///android_asset/html/aboutAR.html");
    }

  }

  /**
   * データ解放する際にコールされるメソッド
   */
  @Override
  public void releaseData() {
    super.releaseData();
  }

  @Override
  public void reloadData() {
    mClickListener = null;
    super.reloadData();
  }
}
