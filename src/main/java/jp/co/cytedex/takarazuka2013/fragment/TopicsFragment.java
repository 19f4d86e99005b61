package jp.co.cytedex.takarazuka2013.fragment;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import jp.co.cytedex.takarazuka2013.controller.CardController;
import jp.co.cytedex.takarazuka2013.controller.CoverController;
import jp.co.cytedex.takarazuka2013.controller.PfmsDetailController;
import jp.co.cytedex.takarazuka2013.controller.PfmsListController;
import jp.co.cytedex.takarazuka2013.controller.StudentController;
import jp.co.cytedex.takarazuka2013.customlistener.OnBackListener;
import jp.co.cytedex.takarazuka2013.customui.BookContentView;
import jp.co.cytedex.takarazuka2013.customui.TextSizeChangeLabel;
import jp.co.cytedex.takarazuka2013.database.DataManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject;
import jp.co.cytedex.takarazuka2013.dialog.ForcedUpdateDlgManager;
import jp.co.cytedex.takarazuka2013.parseer.ServerInfoParser;
import jp.co.cytedex.takarazuka2013.parseer.TopicBigTitleAndTopicListParser;
import jp.co.cytedex.takarazuka2013.utility.DateUtility;
import jp.co.cytedex.takarazuka2013.utility.DebugLog;
import jp.co.cytedex.takarazuka2013.utility.UtilCheckVersionNum;
import jp.co.cytedex.takarazuka2013.utility.UtilIntent;
import jp.co.welmedex.Scheduler.MainActivity;
import jp.co.welmedex.Scheduler.R;

/**
 * 宝塚歌劇のお知らせ
 */
public class TopicsFragment extends ParentLayout{
    
    /**
     * Category rows from selectNewsCateData, each carrying its own topicList of notices. A list
     * group position indexes this list directly. It is assigned only by reloadList and set back to
     * null by releaseData.
     */
    private List<DatabaseObject.NewsBigData> mDataSource = null; //お知らせマスター情報

    //グループの展開状態を保持する配列
    private boolean[] mExpandItems = null; 
    
    /**
     * Set when a reload starts or when a notice opens in-app. Cleared when the posted list rebuild
     * runs, when the browser is launched, or when the detail view is closed.
     */
    private boolean isAct = false;  //処理中の排他制御用

    /**
     * Bound to the thread that constructs this view, so refreshDatas can post the list rebuild
     * there. Once releaseData nulls it, refreshDatas stops posting.
     */
    private Handler mReloadHandler = new Handler();
    /**
     * Created once in initViews and shown for the whole reload. It is not cancelable, so only
     * removeProgressDlg closes it.
     */
    private ProgressDialog mProgressDlg = null;     //読込中のメッセージダイアログ
    
    //データ読込完了判定用
    private boolean mIsFinTopicParse = false;
    /**
     * Each flag is cleared just before its download starts and set in that download's finish
     * callback, whether or not the download succeeded. refreshDatas acts only when all six are
     * true.
     */
    private boolean mIsFinCardParse = false;
    private boolean mIsFinCoverParse = false;
    private boolean mIsFinStudentParse = false;
    private boolean mIsFinPfmsListParse = false;
    private boolean mIsFinPfmsDetailParse = false;
    

//Constractor
    public TopicsFragment(Context context) {
        super(context);
    }
    
    public TopicsFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public TopicsFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
//LifeCycle
    @Override
    public void initViews() {
        // The shared index-list layout is inflated without a parent and then added here to fill
        // this view. The lookups below search inside that inflated tree.
        final View viewMain = ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_indexlist, null, false);
        this.addView(viewMain, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        
        //データ取得中ダイアログの生成
        createProgressDlg();
        
        // レイアウト・ビュー設定
        final TextView idTxtView = (TextView) viewMain.findViewById(R.id.textView);
        // The one-argument setTextSize uses scaled pixels, so the header is 9sp.
        idTxtView.setText("宝塚歌劇スケジューラからのお知らせ");
        idTxtView.setTextSize(9);
        final View searchBtn = viewMain.findViewById(R.id.searchBtn);
        // Because the layout is shared, each optional control is configured only if it exists:
        // search is hidden and reload is shown with the common click listener.
        if(searchBtn != null)
        {
            searchBtn.setVisibility(View.GONE);
        }
        
        final View reloadBtn = viewMain.findViewById(R.id.reloadBtn);
        if(reloadBtn != null)
        {
            reloadBtn.setVisibility(View.VISIBLE);
            reloadBtn.setOnClickListener(mClickListener);
        }
                
        // This lookup runs on this view, not on viewMain, so it covers the whole tree this layout
        // now holds.
        final View menuBtn = this.findViewById(R.id.MenuBtn);
        if(menuBtn != null)
        {
            menuBtn.setOnClickListener(mClickListener);
        }
        
        // The adapter reads mDataSource directly, so the list shows whatever reloadList last
        // assigned, and it has no groups while the field is null.
        ExpandableListView listView = (ExpandableListView) viewMain.findViewById(R.id.listView);
        if(listView != null)
        {
            CustomExpandableListAdapter adapter = new CustomExpandableListAdapter();
            listView.setAdapter(adapter);
            listView.setOnChildClickListener(mChildClickListener);
            listView.setOnGroupClickListener(mGroupClickListener);
            listView.setOnGroupExpandListener(mGroupExpandListener);
            listView.setFocusable(false);
            listView.setItemsCanFocus(true);
            listView.setScrollingCacheEnabled(false);
        }
    }
    
    @Override
    public Parcelable onSaveInstanceState() {
        // No extra state is saved, so the expansion flags are not kept across instance-state
        // restore.
        return super.onSaveInstanceState();
    }
    
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }
    
    @Override
    public void releaseData()
    {
        // Each category is released before the list is cleared. The handler, dialog and listeners
        // are then dropped, and the base release runs last.
        if(mDataSource != null)
        {
            final int count = mDataSource.size();
            for(int i = 0; i < count; i++)
            {
                mDataSource.get(i).releaseData();
            }
            mDataSource.clear();
            mDataSource = null;
        }
                
        removeProgressDlg();
        mProgressDlg = null;
        // With the handler null, refreshDatas no longer posts list rebuilds after this view is
        // released.
        mReloadHandler = null;
        mExpandItems = null;
        
        mGroupExpandListener = null;
        mGroupClickListener = null;
        mChildClickListener = null;
        mBookContentBackListener = null;
        mClickListener = null;

        super.releaseData();
    }
    
    @Override
    public void reloadData()
    {
        // Reloading only rebuilds the list from what is already in the database; it does not start
        // any download.
        reloadList();
    }
    
//Reload View
    private void reloadList()
    {
        // お知らせ情報取得
        if(mDataSource != null)
        {
            // The previous category objects are released before the list is replaced, so old
            // entries do not outlive the swap.
            final int count = mDataSource.size();
            for(int i = 0; i < count; i++)
            {
                mDataSource.get(i).releaseData();
            }
            mDataSource.clear();
            mDataSource = null;
        }
        // Categories are read fresh from the database on every call, including any rows the news
        // download has just replaced.
        mDataSource = DatabaseManager.getInstance().selectNewsCateData();
        
        // グループ数が変わった場合は展開状態を作り直す
        if(mExpandItems == null || (mDataSource != null && mExpandItems != null && mDataSource.size() != mExpandItems.length))
        {
            // A new array leaves every group collapsed. When the count is unchanged the old flags
            // are kept: 4 groups before and after keeps which ones were open, while 4 becoming 5
            // closes all of them.
            mExpandItems = null;
            mExpandItems = new boolean[mDataSource.size()];
        }
        
        // The list view is looked up again on every reload instead of being held in a field.
        final View viewMain = getView();
        ExpandableListView listView = (ExpandableListView) viewMain.findViewById(R.id.listView);
        if(listView != null)
        {
            // Rows are redrawn from the new data. Each group is then collapsed and re-expanded
            // only if its flag is set, so the list's expansion matches mExpandItems whatever its
            // earlier state.
            listView.invalidateViews();
            final int dataNum = mDataSource.size();
            for(int i=0; i<dataNum; i++)
            {
                listView.collapseGroup(i);
                if(mExpandItems[i])
                {
                    listView.expandGroup(i);
                }
            }
        }
    }
    
    
//Expandable list adapter
    /**
     * カスタム展開リスト.
     */
    private class CustomExpandableListAdapter extends BaseExpandableListAdapter 
    {
        /**
         * Ids of TextSizeChangeLabel views in a group row that get refresh() after binding; here
         * that is only the title label.
         */
        private final int dGroupDynmTxtIDs[] = {
                R.id.textView,
        };
        
        @Override
        public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, ViewGroup parent) 
        {
            // A fresh row is inflated on every call and the passed convertView is not reused, so
            // each child row is built from scratch.
            convertView = ((LayoutInflater)TopicsFragment.this.getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mylist_item, null);
            
            // The group position indexes mDataSource and the child position indexes that
            // category's topicList.
            final DatabaseObject.NewsData data = mDataSource.get(groupPosition).topicList.get(childPosition);
            TextView textView = (TextView) convertView.findViewById(R.id.indexView);
            // The publish date is shown as year/month/day with a weekday label from DateUtility.
            // Calendar.MONTH is zero-based, so a March date with MONTH 2 prints month 3.
            if(textView != null)
            {
                //公開年月日
                textView.setText(String.format("%d/%d/%d(%s)", 
                        data.pubCalendar.get(Calendar.YEAR),
                        data.pubCalendar.get(Calendar.MONTH) + 1,
                        data.pubCalendar.get(Calendar.DAY_OF_MONTH),
                        DateUtility.convertDayOfWeekString(data.pubCalendar.get(Calendar.DAY_OF_WEEK))));
            }
            
            ImageView newImgView = (ImageView) convertView.findViewById(R.id.newImg);
            if(newImgView != null)
            {
                // The new badge is shown only for notices flagged isNew, and it is removed from
                // layout otherwise.
                if(data.isNew)
                {
                    newImgView.setVisibility(View.VISIBLE);
                }
                else
                {
                    newImgView.setVisibility(View.GONE);
                }
            }
            
            TextView theaterView = (TextView) convertView.findViewById(R.id.theaterView);
            if(theaterView != null)
            {
                //劇場名は表示しない
                theaterView.setText("");
            }
            
            // Set the title text, then call refresh() on the label, the same step getGroupView
            // applies to its labels.
            TextSizeChangeLabel titleLabel = (TextSizeChangeLabel) convertView.findViewById(R.id.textView);
            if(mDataSource != null && titleLabel != null)
            {
                titleLabel.setText(data.topicTitle);
                titleLabel.refresh();
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Zero is returned while mDataSource is null, so an empty list is shown before the
            // first load.
            if(mDataSource != null)
            {
                return mDataSource.get(groupPosition).topicList.size();
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) 
        {
            if(mDataSource != null)
            {
                return mDataSource.get(groupPosition);
            }
            return null;
        }

        @Override
        public int getGroupCount() 
        {
            if(mDataSource != null)
            {
                return mDataSource.size();
            }
            return 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Every group id is 0 and hasStableIds is false, so the list cannot tell groups apart
            // by id.
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if(convertView == null)
            {
                // Unlike child rows, group rows reuse convertView and only inflate when none is
                // passed.
                convertView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.indexlist_group_item, null);
            }
            
            final String title = mDataSource.get(groupPosition).categoryName;
            final FrameLayout arrowImgView = (FrameLayout) convertView.findViewById(R.id.arrowImage);
            // The arrow background follows the isExpanded value the list passes in.
            if(isExpanded)
            {
                arrowImgView.setBackgroundResource(R.drawable.icon_list_open);
            }
            else
            {
                arrowImgView.setBackgroundResource(R.drawable.icon_list_close);
            }
            

            
            ImageView iconImgView = (ImageView) convertView.findViewById(R.id.iconImg);
            TextView textView = (TextView) convertView.findViewById(R.id.textView);
            
            if(iconImgView != null)
            {
                iconImgView.setVisibility(View.GONE);
            }
            
            // Only the first line of the category name is shown. For "A\nB", indexOf returns 1 and
            // the label gets "A"; with no newline the whole name is used.
            final int pos = title.indexOf("\n");
            String str = title;
            if(pos > -1)
            {
                str = str.substring(0, pos);
            }
            
            textView.setText(str);
            
            // Each listed label is refreshed after the text is set.
            final int numItem = dGroupDynmTxtIDs.length;
            for(int i = 0; i < numItem; i++)
            {
                TextSizeChangeLabel dynamicView = (TextSizeChangeLabel) convertView.findViewById(dGroupDynmTxtIDs[i]);
                if(dynamicView != null)
                {
                    dynamicView.refresh();
                }
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Children are never fetched through getChild; getChildView and the click handler read
            // mDataSource directly.
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Every child is selectable, so each notice tap reaches mChildClickListener.
            return true;
        }
    }
    
    // リストグループ展開開始時の処理定義
    private ExpandableListView.OnGroupExpandListener mGroupExpandListener = new ExpandableListView.OnGroupExpandListener() 
    {    
        // Expansion needs no extra handling here, because the state is tracked in onGroupClick.
        @Override
        public void onGroupExpand(int groupPosition) 
        {
            
        }
    };
    // リストグループクリック時の処理定義
    private ExpandableListView.OnGroupClickListener mGroupClickListener = new ExpandableListView.OnGroupClickListener(){

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // The stored flag is flipped for the tapped group. Returning false lets the list do
            // its own expand or collapse, which keeps the flag and the list in step. reloadList
            // must have run first so the array exists.
            mExpandItems[groupPosition] = !mExpandItems[groupPosition];
            return false;
        }
        
    };
    // リスト子クリック時の処理定義
    private ExpandableListView.OnChildClickListener mChildClickListener = new ExpandableListView.OnChildClickListener()
    {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id)
        {
            // A tap while isAct is set is ignored.
            if(isAct)
            {
                return false;
            }
            else
            //行クリックの排他制御
            isAct = true;

            if( mDataSource.get(groupPosition).topicList.get(childPosition).url == null || mDataSource.get(groupPosition).topicList.get(childPosition).url.length() == 0
                    || (!mDataSource.get(groupPosition).topicList.get(childPosition).url.startsWith("http://") && !mDataSource.get(groupPosition).topicList.get(childPosition).url.startsWith("https://")))
            {
                showBookDetailView(groupPosition, childPosition, true);
            }
            else
            {
                ((MainActivity)getActivity()).startBrowser(mDataSource.get(groupPosition).topicList.get(childPosition).url);
                isAct = false;
            }
            return false;
        }
    };
    
//Book content view dlg
    private void showBookDetailView(final int groupPosition, final int childPosition, final boolean isAnim)
    {
        // Nothing happens when no categories are loaded.
        if(mDataSource.size() == 0)
        {
            //既に選択したデータがない
            return;
        }
        // The detail view is built from the tapped notice's title and body and placed over the
        // activity's content view.
        BookContentView bookContent = new BookContentView(getContext(), mDataSource.get(groupPosition).topicList.get(childPosition).topicTitle, mDataSource.get(groupPosition).topicList.get(childPosition).topicBody, mGetActivityListener);
        final ViewGroup mainLayout = ((MainActivity)getActivity()).getContentView();
        bookContent.setBackListener(mBookContentBackListener);
        bookContent.showInViewGroup(mainLayout, isAnim);
    }
    
    private OnBackListener mBookContentBackListener = new OnBackListener() {
        @Override
        public void onBack(final View view) {
            // The detail view is dismissed with animation, and isAct is then cleared so notice
            // taps and reloads work again.
            final ViewGroup mainLayout = ((MainActivity)getActivity()).getContentView();
            if(view != null)
            {
                ((BookContentView)view).dismiss(mainLayout, true);
            }
            isAct = false;
        }
    };
    
//ProgressDlg
    private void createProgressDlg()
    {
        mProgressDlg = null;
        mProgressDlg = new ProgressDialog(getActivity());
        mProgressDlg.setMessage("更新しています");
        mProgressDlg.setIndeterminate(false);
        mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // These progress values are set on a spinner-style dialog.
        mProgressDlg.setMax(100);
        mProgressDlg.incrementProgressBy(30);
        mProgressDlg.incrementSecondaryProgressBy(70);
        mProgressDlg.setCancelable(false);
    }
    private void showProgressDlg()
    {
        // Both helpers do nothing once releaseData has nulled the dialog.
        if(mProgressDlg != null)
        {
            mProgressDlg.show();
        }
    }
    private void removeProgressDlg()
    {
        if(mProgressDlg != null)
        {
            mProgressDlg.dismiss();
        }
    }
    
//Refresh data
    /**
     * データの更新.
     * 全ステータス完了後に再描画する.
     */
    private void refreshDatas() {
        // Each of the six download callbacks calls this method, and it acts only when it finds
        // every flag true. The posted task then runs reloadList, closes the dialog and clears
        // isAct on the handler's thread, not the callback's.
        if(mIsFinTopicParse && mIsFinCardParse && mIsFinCoverParse && mIsFinPfmsDetailParse && mIsFinPfmsListParse && mIsFinStudentParse)
        {
            if(mReloadHandler != null)
            {
                mReloadHandler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        reloadList();
                        removeProgressDlg();
                        isAct = false;
                        if(mReloadHandler != null)
                        {
                            // The runnable removes itself from the handler's queue after running,
                            // in case it was queued more than once.
                            mReloadHandler.removeCallbacks(this);
                        }
                    }
                });
            }
        }
    }
    
//Events
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId())
            {
                case R.id.reloadBtn:
                // A reload starts only when isAct is clear. isAct stays set until the task posted
                // by refreshDatas clears it.
                if(!isAct)
                {
                    isAct = true;
                    showProgressDlg();
                    
                    ServerInfoParser.ServerInfoListener listener = new ServerInfoParser.ServerInfoListener() {

                        // Holds the forced-update dialog manager so finishedHiddenDlg can release
                        // it.
                        private ForcedUpdateDlgManager mDlgMgr = null;
                        
                        /**
                         * サーバー情報の取得完了時に呼ばれる.
                         */
                        @Override
                        public void onFinishParse(int resultId) {
                            // 情報取得完了
                            ServerInfoParser.releaseData();
                            
                            // If the server time was not obtained, the device clock is used
                            // instead, so later readers of mServerCal still get a Calendar.
                            if(DataManager.sharedInstance().mServerCal == null)
                            {
                                //時間取得失敗した場合は、本体の時刻データを使う
                                DebugLog.i("timeout");
                                DataManager.sharedInstance().mServerCal = Calendar.getInstance();
                            }
                            
                            //カードデータを取得
                            mIsFinCardParse = false;
                            // Each download is started with its own flag cleared, and reports
                            // through onFinishedMethod. isSucceed is not checked, so a failed
                            // download still counts as finished.
                            new CardController() {

                                @Override
                                public void onFinishedMethod(boolean isSucceed) {
                                    mIsFinCardParse = true;
                                    refreshDatas();
                                }
                                
                            }.getAndDBSetCardData(getContext());
                            
                            //カバーデータを取得
                            mIsFinCoverParse = false;
                            new CoverController() {

                                @Override
                                public void onFinishedMethod(boolean isSucceed) {
                                    mIsFinCoverParse = true;
                                    refreshDatas();
                                }
                                
                            }.getAndDBSetCoverDataIfNeed(getContext());
                            
                            //生徒情報を取得
                            mIsFinStudentParse = false;
                            new StudentController() {

                                @Override
                                public void onFinishedMethod(boolean isSucceed) {
                                    mIsFinStudentParse = true;
                                    refreshDatas();
                                }
                                
                            }.getAndDBSetStudentData(getContext());
                            
                            //公演スケジュールの概要一覧を取得
                            mIsFinPfmsListParse = false;
                            new PfmsListController() {

                                @Override
                                public void onFinishedMethod(boolean isSucceed) {
                                    mIsFinPfmsListParse = true;
                                    refreshDatas();
                                }
                                
                            }.getAndDBSetPfmsListData(getContext());
                            
                            //公演詳細情報一覧を取得
                            mIsFinPfmsDetailParse = false;
                            new PfmsDetailController() {

                                @Override
                                public void onFinishedMethod(boolean isSucceed) {
                                    mIsFinPfmsDetailParse = true;
                                    refreshDatas();
                                }
                                
                            }.getAndDBSetPfmsDetailData(getContext());
                            
                            //お知らせ情報を取得
                            mIsFinTopicParse = false;
                            TopicBigTitleAndTopicListParser.BigTopicListListener listener = new TopicBigTitleAndTopicListParser.BigTopicListListener() {
                                @Override
                                public void onFinishParse(List<DatabaseObject.NewsCateData> cateData, List<DatabaseObject.NewsData> topicData, int result) {
                                    // The tables are replaced only when the parser returns at
                                    // least one row. A null or empty result leaves the previous
                                    // categories and notices in place.
                                    if(cateData != null && cateData.size() > 0)
                                    {
                                        DatabaseManager.getInstance().deleteNewsCateData();
                                        DatabaseManager.getInstance().insertNewsCateData(cateData);
                                    }
                                    
                                    if(topicData != null && topicData.size() > 0)
                                    {
                                        DatabaseManager.getInstance().deleteNewsData();
                                        DatabaseManager.getInstance().insertNewsData(topicData);
                                    }
                                    TopicBigTitleAndTopicListParser.releaseData();
                                    // The flag is set only after the database writes and the
                                    // parser release, so the rebuild that refreshDatas may post
                                    // reads the new rows.
                                    mIsFinTopicParse = true;
                                    refreshDatas();
                                }
                            };
                            
                            // Any stored download task is cleared before the fetch starts, in the
                            // same order used for ServerInfoParser below.
                            TopicBigTitleAndTopicListParser.setDownloadTask(null);
                            TopicBigTitleAndTopicListParser.getData(getContext(), listener);
                            
                        }

                        /**
                         * 強制アップデート要求時の処理.
                         */
                        @Override
                        public void onRequestForcedUpdate() {
                            // The dialog manager has no show or hide hooks and no back-key
                            // listener. Only its OK button does anything, and releasing it on hide
                            // drops the reference held in mDlgMgr.
                            mDlgMgr = new ForcedUpdateDlgManager(((MainActivity)getActivity()).getSupportFragmentManager(), "ForcedUpdateDialog") {
                                
                                @Override
                                public void startShowDlg() {
                                }
                                
                                @Override
                                public void startHiddenDlg() {
                                    
                                }
                                
                                @Override
                                public DialogInterface.OnKeyListener getHardwareBackClicked() {
                                    return null;
                                }
                                
                                @Override
                                public void finishedShowDlg() {
                                    
                                }
                                
                                @Override
                                public void finishedHiddenDlg() {
                                    if(mDlgMgr != null)
                                    {
                                        mDlgMgr.releaseData();
                                        mDlgMgr = null;
                                    }
                                }
                                
                                @Override
                                public View.OnClickListener getOKBtnClicked() {
                                    return new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // If no activity can handle the store intent, the
                                            // exception is swallowed. The activity is finished
                                            // either way.
                                            try
                                            {
                                                final Intent intent = UtilIntent.createGooglePlayIntent(TopicsFragment.this.getActivity().getApplicationContext());
                                                if(intent != null)
                                                TopicsFragment.this.getActivity().startActivity(intent);
                                            }
                                            catch(ActivityNotFoundException ne)
                                            {
                                            }
                                            TopicsFragment.this.getActivity().finish();
                                        }
                                    };
                                }
                            };
                            mDlgMgr.showDialog();
                        }

                        /**
                         * 強制アップデートが必要かの判定.
                         */
                        @Override
                        public boolean isNeedForcedUpdate(String serverInfoVersion) {
                            // The server's version string is handed to UtilCheckVersionNum
                            // together with the application context.
                            return UtilCheckVersionNum.isNeedUpdate(getActivity().getApplicationContext(), serverInfoVersion);
                        }
                    };
                    
                    
                    // Only the server-info fetch starts here; the six data downloads begin from
                    // its onFinishParse callback.
                    ServerInfoParser.setDownloadTask(null);
                    ServerInfoParser.getData(getContext(), listener);
                }
                break;
                case R.id.MenuBtn:
                // Menu taps are passed to menuBtnClicked with the clicked view.
                menuBtnClicked(v);
                break;
            }
        }
    };
}
