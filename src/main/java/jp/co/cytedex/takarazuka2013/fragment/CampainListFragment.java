/*
 * Lists campaign topics. initViews checks whether the standard and lite items are purchased,
 * fetches campaign categories from DatabaseManager with those flags, and flattens each category's
 * topicList into mData. SimpleAdapter then reads mData for row count, row contents and enabled
 * state. When nothing is collected, the list is hidden and a message is shown, chosen by whether
 * any categories came back. A tap opens the topic's URL or body in MainActivity's web detail when
 * the user is a purchaser and shows a subscribe toast otherwise. releaseData releases each topic
 * and nulls mData, so the adapter and tap handler rely on mData being set by initViews and not yet
 * released.
 */
package jp.co.cytedex.takarazuka2013.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.telvivio.android.common.CustomToast;
import jp.co.cytedex.takarazuka2013.customlistener.OnBackListener;
import jp.co.cytedex.takarazuka2013.customui.BookContentView;
import jp.co.cytedex.takarazuka2013.customui.TextSizeChangeLabel;
import jp.co.cytedex.takarazuka2013.database.DataManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject;
import jp.co.cytedex.takarazuka2013.utility.AnalyticsUtil;
import jp.co.welmedex.Scheduler.MainActivity;
import jp.co.welmedex.Scheduler.R;

/**
 * キャンペーン一覧Fragment
 */
public class CampainListFragment extends ListFragment {
  /** 一覧のリスト */
  private List<DatabaseObject.NewsData> mData = null;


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
  public CampainListFragment(Context context, AttributeSet attrs, int defStyle) {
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
  public CampainListFragment(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * コンストラクタ
   *
   * @param context
   *          コンテキスト
   */
  public CampainListFragment(Context context) {
    super(context);
  }

  /**
   * 各種ビューを初期化する際にコールされるメソッド.使う場合はこちらのメソッドを使う
   */
  @Override
  public void initViews() {
    super.initViews();

    //アクセス解析
    AnalyticsUtil.sendView("CampainListFragment", "キャンペーン一覧画面");

    setTitle("キャンペーン");

    // A fresh list is built on each initViews, so entries from an earlier run are not carried
    // over.
    mData = new ArrayList<DatabaseObject.NewsData>();

    // DBからキャンペーンのデータを取得する
    boolean isPurchaseStandard = DataManager.sharedInstance().isPurchase(
        getActivity().getApplicationContext(),
        DataManager.ITEM_TYPE_STANDARD);
    boolean isPurchaseLite= DataManager.sharedInstance().isPurchase(
            getActivity().getApplicationContext(),
            DataManager.ITEM_TYPE_LITE);
    // Both purchase flags go to the campaign category query, and every category it returns is
    // flattened below.
    List<DatabaseObject.NewsBigData> cateData = DatabaseManager.getInstance()
        .selectCampaignCateData(isPurchaseStandard, isPurchaseLite);

    // カテゴリテーブルからキャンペーンのトピックを取得し、forで回す
    for (int i = 0; cateData.size() > i; i++) {
      // Rows follow category order, then each category's topic order; for example, categories
      // holding 2 and 3 topics give 5 rows, with indices 0 and 1 from the first category.
      for (int n = 0; cateData.get(i).topicList.size() > n; n++) {
        mData.add(cateData.get(i).topicList.get(n));
      }
    }

    View listview = findViewById(R.id.listView);

    // DBからデータが取得できなかった場合は空のViewを表示する
    if (mData.size() == 0) {
      if (listview != null) {
        listview.setVisibility(GONE);
      }
      String msg = "";
      // No categories at all gives the "nothing available" message; categories whose topic lists
      // are all empty give the message asking the user to subscribe to paid content.
      if (cateData.size() == 0) {
        msg = "購読可能な\n『プレゼントキャンペーン』は\nありません。";
      } else {
        msg = "有料コンテンツを購読すると、\nプレゼントキャンペーンを\nご確認出来ます。";
      }
      TextView nullMessage = (TextView) findViewById(R.id.nullMsgTV);
      if (nullMessage != null) {
        nullMessage.setText(msg);
        nullMessage.setVisibility(VISIBLE);
      }
    }
    // The adapter is set even when mData is empty, in which case getCount returns 0 and the hidden
    // list shows no rows.
    SimpleAdapter listAdapter = new SimpleAdapter();
    this.setAdapter(listAdapter);

    // 閲覧禁止期間中のキャンペーン一覧画面表示
    DataManager dm = DataManager.sharedInstance();
    // When DataManager's isAuthEndDlg check is true, the parent's moveEndTimeDlg is run.
    if(dm.isAuthEndDlg(getContext())){
        moveEndTimeDlg();
    }
    /// 無料会員のキャンペーン画面表示
    if(!DataManager.sharedInstance().isPurchase(getActivity())){
        // The single-argument isPurchase check decides whether the subscribe message is shown as
        // soon as the screen opens; 500 is the duration passed to CustomToast.
        android.widget.Toast toast = CustomToast.makeText(getActivity(), getActivity().getString(R.string.CAMPAIGN_DIALOG_MESSAGE_SUBSCRIBE), 500);
        toast.show();
    }
  }

  /**
   * データ解放する際にコールされるメソッド
   */
  @Override
  public void releaseData() {
    // mData starts null and is only set in initViews, so this loop requires initViews to have run.
    // Each topic releases its own data before the list reference is dropped.
    for (DatabaseObject.NewsData data : mData) {
      data.releaseData();
    }
    mData = null;
    super.releaseData();
  }

  // リストがタップされた場合の処理
  @Override
  public void onItemClicked(int index) {
    // データ取得できていない場合は何もしない
    if (mData.size() == 0) {
      return;
    }

    // Purchase is checked again at tap time. A non-empty url opens that URL; otherwise the topic
    // body is passed in the url's place. Both calls pass 1 as the third argument.
    if(DataManager.sharedInstance().isPurchase(getActivity())){
        // url
        if (mData.get(index).url.length() > 0) {
          ((MainActivity)getActivity()).showWebDetail(mData.get(index).topicTitle, mData.get(index).url, 1);
        }
        else {
          ((MainActivity)getActivity()).showWebDetail(mData.get(index).topicTitle, mData.get(index).topicBody, 1);
        }
    }
    else{
        // Non-purchasers get the same subscribe toast as on screen open, and nothing is opened.
        android.widget.Toast toast = CustomToast.makeText(getActivity(), getActivity().getString(R.string.CAMPAIGN_DIALOG_MESSAGE_SUBSCRIBE), 500);
        toast.show();
    }

  }

  /**
   * BookDatailviewを表示する
   *
   * @param index
   *          選択されたインデックス
   * @param animated
   *          アニメーション有無
   */
  private void showBookDetailView(int index, boolean animated) {
    // データ取得できていない場合は何もしない
    if (mData.size() == 0) {
      return;
    }

    // The detail view is built from the row's title and body, plus the parent's
    // mGetActivityListener.
    BookContentView detail = new BookContentView(getContext(),
        mData.get(index).topicTitle, mData.get(index).topicBody,
        mGetActivityListener);

    ViewGroup contentView = ((MainActivity) getActivity()).getContentView();
    detail.setBackListener(mBookContentBackListener);
    // The view is shown inside MainActivity's content view, the same group the back listener later
    // dismisses it from.
    detail.showInViewGroup(contentView, animated);
  }

  /**
   * 各リストに渡すアダプタ
   */
  private class SimpleAdapter extends BaseAdapter {
    /** 行ラベルの初期文字色 */
    private ColorStateList mDefaultTextColors = null;

    @Override
    public int getCount() {
      return mData.size();
    }

    @Override
    public Object getItem(int position) {
      return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
      // The row id is its position in mData.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;

      if (view == null) {
        // Rows are inflated with the application context and a null parent, so the cell layout's
        // root params come from the ListView.
        Context context = getActivity().getApplicationContext();
        LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        view = inflater.inflate(R.layout.cell_campaing_list, null);
      }

      TextSizeChangeLabel label = (TextSizeChangeLabel) view
          .findViewById(R.id.SimpleCellTxt);
      if (label != null) {
        // Default colors are captured once, from the first freshly inflated label before any
        // ended-style color is set. This lets a recycled row that was last shown as ended get its
        // normal color back.
        if (convertView == null && mDefaultTextColors == null) {
          mDefaultTextColors = label.getTextColors();
        }
        // isAvailableTopic on the topic's targetDate decides the style: active topics show the
        // plain title, and ended ones add a second line saying the campaign has ended and use the
        // disabled color.
        if( DataManager.sharedInstance().isAvailableTopic(mData.get(position).targetDate) ){
            label.setText(mData.get(position).topicTitle);
            if (mDefaultTextColors != null) {
              label.setTextColor(mDefaultTextColors);
            }
        }
        else{
            String str = String.format("%s\n※このキャンペーンは終了いたしました。", mData.get(position).topicTitle);
            label.setText(str);
            label.setTextColor(getResources().getColor(R.color.color_campaingDisabled));
        }
        label.refresh();
      }
      return view;
    }

    @Override
    public boolean isEnabled(int position) {
      // Uses the same isAvailableTopic check as getView, so rows shown as ended are also reported
      // as disabled.
      if( DataManager.sharedInstance().isAvailableTopic(mData.get(position).targetDate) ){
        return true;
      }
      return false;
    }
  }

  /**
   * 本モードで開きたいデータを表示するViewのリスナ
   */
  private OnBackListener mBookContentBackListener = new OnBackListener() {
    @Override
    public void onBack(View view) {
      // A back press dismisses the BookContentView from MainActivity's content view with
      // animation; a null view is ignored.
      ViewGroup contentView = ((MainActivity) getActivity()).getContentView();
      if (view != null) {
        ((BookContentView) view).dismiss(contentView, true);
      }
    }
  };
}
