/*
 * Runs the app's main screen: a fan-style slide menu over a tab area of page views, plus a second
 * base view that holds content pages opened from the menu over the tabs. Startup builds the menu
 * and, for standard purchasers, shows a touch-blocking cover image that a timer thread hides. Then
 * setFragment creates the tab pages and decides on stamp, filling-stamp and present popups, which
 * hand off to each other through click listeners and shared DataManager counters. Memo, schedule,
 * SNS and detail screens are launched for results that come back as reload notifications, and
 * calendar launches first wait for the calendar permission through a stashed intent.
 */
package jp.co.welmedex.Scheduler;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.backup.BackupManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.android.billingclient.api.Purchase;
import com.deaux.fan.FanView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.uphyca.imageloadlib.ImageFetcher;
import com.uphyca.imageloadlib.Utils;

import common.util.UtilRelease;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.co.telvivio.android.common.CustomToast;
import jp.co.telvivio.android.common.InflateListAdapter;
import jp.co.telvivio.android.common.OpenFileForIntent;
import jp.co.telvivio.android.common.SectionedAdapter;
import jp.co.telvivio.android.common.animation.AnimationDescription;
import jp.co.telvivio.android.common.animation.AnimationsFinishListener;
import jp.co.telvivio.android.common.animation.SequentialAnimationsRunner;
import jp.co.cytedex.takarazuka2013.billing.TakarazukaBillingImpl;
import jp.co.cytedex.takarazuka2013.calendar.CalendarManager;
import jp.co.cytedex.takarazuka2013.customui.BookContentView;
import jp.co.cytedex.takarazuka2013.customui.BookDetailView;
import jp.co.cytedex.takarazuka2013.customui.LicenseDialog;
import jp.co.cytedex.takarazuka2013.customui.MovieView;
import jp.co.cytedex.takarazuka2013.database.DataManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject;
import jp.co.cytedex.takarazuka2013.dialog.ForcedUpdateDlgManager;
import jp.co.cytedex.takarazuka2013.fragment.AboutFragment;
import jp.co.cytedex.takarazuka2013.fragment.CalendarFragment;
import jp.co.cytedex.takarazuka2013.fragment.CampainListFragment;
import jp.co.cytedex.takarazuka2013.fragment.CardFragment;
import jp.co.cytedex.takarazuka2013.fragment.CordFragment;
import jp.co.cytedex.takarazuka2013.fragment.CoverFragment;
import jp.co.cytedex.takarazuka2013.fragment.FriendInfoListFragment;
import jp.co.cytedex.takarazuka2013.fragment.LinkFragment;
import jp.co.cytedex.takarazuka2013.fragment.ListFragment;
import jp.co.cytedex.takarazuka2013.fragment.MyListFragment;
import jp.co.cytedex.takarazuka2013.fragment.ParentLayout;
import jp.co.cytedex.takarazuka2013.fragment.PerformanceFragment;
import jp.co.cytedex.takarazuka2013.fragment.PeriodicalListFragment;
import jp.co.cytedex.takarazuka2013.fragment.PeriodicalLiteListFragment;
import jp.co.cytedex.takarazuka2013.fragment.PurchaseDetailFragment;
import jp.co.cytedex.takarazuka2013.fragment.SeatFragment;
import jp.co.cytedex.takarazuka2013.fragment.SettingFragment;
import jp.co.cytedex.takarazuka2013.fragment.StampRecyclerFragment;
import jp.co.cytedex.takarazuka2013.fragment.TakarazukaKagekiNewsFragment;
import jp.co.cytedex.takarazuka2013.fragment.TopicsFragment;
import jp.co.cytedex.takarazuka2013.parseer.NewCollectionParser;
import jp.co.cytedex.takarazuka2013.parseer.ServerInfoParser;
import jp.co.cytedex.takarazuka2013.parseer.UserPolicyParser;
import jp.co.cytedex.takarazuka2013.twitter.TwitterOAuthManager;
import jp.co.cytedex.takarazuka2013.utility.AnalyticsUtil;
import jp.co.cytedex.takarazuka2013.utility.DebugLog;
import jp.co.cytedex.takarazuka2013.utility.NotificationCenter;
import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;
import jp.co.cytedex.takarazuka2013.utility.UtilCheckVersionNum;
import jp.co.cytedex.takarazuka2013.utility.UtilIntent;

/**
 * <p>
 * メイン画面
 * </p>
 * .
 */
public class MainActivity extends BaseFragmentActivity {
    private static final String TAG = "MainActivity";
    /**
     * Boolean intent extra. When it is true, setFragment opens the purchase page after building
     * the tabs. onRestoreInstanceState removes it, so a recreated activity does not open that page
     * a second time.
     */
    public static final String INTENT_EXTRA_SHOW_PURCHASE_VIEW = "INTENT_EXTRA_SHOW_PURCHASE_VIEW";

    /**
     * Result code the AR reader screen can return. onActivityResult switches to the schedule page
     * only for this value; RESULT_OK and a cancel lead to no change.
     */
    public static final int RESULT_BACKTOCALENDAR = 1;

    /**
     * Id of the one options-menu item. It shares the value 1 with kAddMemo_RequestCode, but menu
     * ids and request codes are compared in different callbacks, so the two are never matched
     * against each other.
     */
    private static final int kMenu_Today = 1;
    /**
     * Request codes for startActivityForResult; each picks a branch in onActivityResult. Results
     * under kTwFb_RequestCode, kHoliday_RequestCode and kWeb_RequestCode lead to no action there.
     */
    private static final int kTwOAuth_RequestCode = 2;
    private static final int kTwFb_RequestCode = 3;

    private static final int kAddMemo_RequestCode = 1;

    private static final int kTwOAuthOnly_RequestCode = 5;
    private static final int kEditSchedule_RequestCode = 4;
    private static final int kHoliday_RequestCode = 9;
    private static final int kSearchPerform_Code = 10;

    private static final int kCoverDetail_RequestCode = 11;
    private static final int kCardDetail_RequestCode = 12;
    public static final int kARReader_RequestCode = 13;
    private static final int kWeb_RequestCode = 14;

    /**
     * Handled in the same onActivityResult branch as kEditSchedule_RequestCode: on RESULT_OK both
     * post a schedule reload that carries any new dates the child screen returned.
     */
    private static final int kCheckSchedule_RequestCode = 6;
    /**
     * Ids for the legacy showDialog/onCreateDialog mechanism. The public ones can be passed to
     * showDialog from outside this class; an id without a case in onCreateDialog gets whatever
     * super returns.
     */
    public static final int kDialogType_Setting_CharSize = 2;
    public static final int kDialogType_Setting_License = 5;

    public static final int kDialogType_Setting_Website = 8;
    public static final int kDialogType_Setting_Website2 = 9;
    public static final int kDialogType_Setting_Website3 = 10;


    private static final int kDialogType_FacebookLoginFailed = 1;
    private static final int kDialogType_Column_RemoveMemo = 6;
    public static final int kDialogType_SDMountError = 11;
    private static final int kDialogType_FirstStart = 7;

    /**
     * Tags set on the page views inside fragmentView. showMainView finds pages by these values and
     * onSaveInstanceState reads the visible page's tag back. setFragment creates no CORD or FRIEND
     * page, and FRIEND has no case in showMainView at all.
     */
    private static final int TAG_FRAGMENT_CALENDAR = 1001;
    private static final int TAG_FRAGMENT_WHATISNEW = 1002;
    private static final int TAG_FRAGMENT_PERFORMANCE = 1003;
    private static final int TAG_FRAGMENT_MYLIST = 1004;
    private static final int TAG_FRAGMENT_SETTING = 1005;
    private static final int TAG_FRAGMENT_SIMPLELIST = 1006;
    private static final int TAG_FRAGMENT_CORD = 1007;

    private static final int TAG_FRAGMENT_CAMPAIGN = 1008;
    private static final int TAG_FRAGMENT_FRIEND = 1009;

    /**
     * Bundle keys for saved state. The LifeList key holds the notices page
     * (TAG_FRAGMENT_WHATISNEW) and the BusinessList key the performance page
     * (TAG_FRAGMENT_PERFORMANCE).
     */
    private static final String dSaveInstance_CalendarFragment = "SaveInstance_CalendarFragment";
    private static final String dSaveInstance_LifeListFragment = "SaveInstance_LifeListFragment";
    private static final String dSaveInstance_BusinessListFragment = "SaveInstance_BusinessListFragment";
    private static final String dSaveInstance_MyListFragment = "SaveInstance_MyListFragment";
    private static final String dSaveInstance_BookContentView = "SaveInstance_BookContentView";
    private static final String dSaveInstance_SelectTab = "SaveInstance_SelectTab";
    private static final String dSaveInstance_MemoColumnObj = "SaveInstance_MemoColumnObj";

    // Menu
    private final int dMenu_HomeSchedule = 0;
    private final int dMenu_HomeNews = 1;
    private final int dMenu_HomePfms = 2;
    private final int dMenu_HomeMemo = 3;
    private final int dMenu_TakarazukaNews = 4;
    private final int dMenu_ColFriends = 5;
    private final int dMenu_HomeCampaign = 6;
    private final int dMenu_ConPeriodicalLite = 7;
    private final int dMenu_ConPeriodical = 8;
    private final int dMenu_ColStamp = 9;
    private final int dMenu_ColCover = 10;
    private final int dMenu_ColCard = 11;
    private final int dMenu_ConPurchase = 12;
    private final int dMenu_GoodsSchedule = 13;
    private final int dMenu_GoodsSheet = 14;
    private final int dMenu_GoodsTicket = 15;
    private final int dMenu_OthSite = 16;
    private final int dMenu_HomeSetting = 17;
    private final int dMenu_OthAbout = 18;
    private final int dMenu_OthPrivacyPolicy = 19;
    /**
     * Each dMenu_ value above is the position of its entry in dMenuContents and
     * dMenuContentsResID, because MenuCreate numbers items in array order. Reordering an array
     * without renumbering the constants sends taps to the wrong handler; for example the entry at
     * position 14 must stay the one handled as dMenu_GoodsSheet.
     */
    private final String[] dMenuTitles = {"メニュー"};
    /**
     * One inner array per section title; with the single title here all twenty items form one
     * section. Titles, contents and icon IDs must keep matching shapes, since MenuCreate indexes
     * all three with the same i and j.
     */
    private final String[][] dMenuContents = {{"スケジュール", "お知らせ", "公演案内", "マイメモ", "宝塚歌劇ニュース", "宝塚友の会", "キャンペーン", "スケジューラ通信ライト", "スケジューラ通信", "スタンプ帳", "アート・コレクション", "カード・コレクション", "有料コンテンツとは？", "年間公演スケジュール", "座席表", "チケット購入方法", "リンク", "設定", "このアプリについて", "プライバシーポリシー"}};
    private final int[][] dMenuContentsResID = {
            {R.drawable.icon_schedule, R.drawable.icon_information, R.drawable.icon_pfms,
                    R.drawable.icon_mymemo, R.drawable.icon_tkznews, R.drawable.icon_tomonokai, R.drawable.icon_campaign,
                    R.drawable.icon_book, R.drawable.icon_book, R.drawable.icon_stamp, R.drawable.icon_artcollection,
                    R.drawable.icon_cardcollection, R.drawable.icon_paid_contents, R.drawable.icon_yeary_pfms_schedule, R.drawable.icon_seat, R.drawable.icon_ticket, R.drawable.icon_link, R.drawable.icon_settings, R.drawable.icon_about, R.drawable.icon_kiyaku}
    };

    /**
     * Set by onActivityResult and setFragment. While it is set, the next onResume skips its
     * schedule reload unless the application's reload flag asks for one; onResume clears it again,
     * so the skip lasts one resume.
     */
    private boolean mResultFlg;
    private FanView mFanView = null;
    /**
     * Performance column behind the memo being edited. startMemoActivity sets it, and after a
     * recreate it is rebuilt holding only its detailNo.
     */
    private DatabaseObject.PfmsDetailData mMemoColumnObj = null;
    private DatabaseObject.UserData mMemoObj = null;
    private String mErrMsg = null;
    /**
     * Detail view that asked for a memo removal. The remove-memo dialog acts on it when Yes is
     * pressed and is not built while this is null.
     */
    private BookDetailView mBookDetailView = null;
    /**
     * Memo number for the pending edit or removal; startMemoActivity receives -1 for a new memo.
     */
    private int mMemoNo;
    /**
     * Start of the tweet text. startTweetActivity appends a space and a fixed string, so with this
     * empty default the tweet begins with a space.
     */
    private String mTweetText = "";

    /**
     * Tab page shown after setFragment builds the pages. onCreate restores it from the saved
     * state, falling back to the calendar.
     */
    private int selectTabTag = TAG_FRAGMENT_CALENDAR;

    /**
     * Choice highlighted in the character-size dialog; it reaches preferences only when OK is
     * pressed.
     */
    private int mSelectedCharSize;

    /**
     * Menu index of the page currently shown. menuSelect compares a tap against it so that
     * choosing the current item again just closes the fan; showMainView and the purchase methods
     * also update it.
     */
    private int mCurrentSelectedMenu = 0;

    /**
     * Menu index waiting for the fan's close animation. fanAction reads it when the animation ends
     * and then resets it to -1; showMainView also writes it for tab pages.
     */
    private int mRequestAction = 0;

    /**
     * Timer threads and main-looper handlers for the startup cover and the delayed page build.
     * Each handler field is nulled once its work is done (by the cover handler itself and by
     * setFragment), and the threads check the field before sending, so nothing is sent twice.
     */
    private Thread mCoverThread = null;
    private Thread mInitThread = null;
    private Handler mCoverHandler = null;
    private Handler mInitHandler = null;

    /**
     * Stamp popup animation built by setChildAnim; each popup that calls setChildAnim replaces the
     * previous runner.
     */
    private SequentialAnimationsRunner mStampAnim = null;
    private boolean mIsAnimating = false;

    /**
     * Billing helper used by checkInventory and by the receipt dialog's message.
     */
    private TakarazukaBillingImpl mBilling;
    private boolean mIsSetupBillingHelper = false;
    /**
     * Launch waiting for the calendar permission and its request code. The starters reset the code
     * to -1, meaning nothing is waiting; checkCalendarPermission starts the intent once permission
     * is held and the code is above 0.
     */
    private Intent mIntentNavigateAfterPermission = null;
    private int kRequestCodeAfterPermission = 0;
    private static final int kCalendarPermissionRequestCode = 20;
    /**
     * Running stamp count in the filling chain: set to the stored count before filled stamps are
     * written, then raised by one as each filled-stamp popup shows, so captions and the present
     * check count toward the next multiple of seven.
     */
    private int mStampNumBefFilling = 0;

    /**
     * アクティビティ初期化
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.i("Clash", "onCreate");
        this.setContentView(R.layout.fan_base_view);
        mFanView = (FanView) this.findViewById(R.id.fan_view);
        // FanView receives the main-screen layout and the menu layout; MenuList, fragmentView, the
        // tab buttons and the popup views looked up later all come from this hierarchy.
        mFanView.setViews(R.layout.main_activity, R.layout.fan);
        mFanView.setOnFanListener(fanAction);
        // Restores singleton state and starts a server-time fetch before the menu or pages read
        // them.
        reInitIfNeed();
        // Only standard purchasers get the cover. The cover view consumes every touch through
        // coverTouchAct, so the screen underneath cannot be used until the cover handler hides it.
        if (DataManager.sharedInstance().isPurchase(getApplicationContext(), DataManager.ITEM_TYPE_STANDARD)) {
            View coverView = this.findViewById(R.id.CoverView);
            if (coverView != null) {
                coverView.setVisibility(View.VISIBLE);
                coverView.setOnTouchListener(coverTouchAct);
                ImageView coverImage = (ImageView) findViewById(R.id.CoverIV);
                if (coverImage != null) {
                    coverImage.setVisibility(View.VISIBLE);
                    int cover = PreferenceManager.sharedManager().getCover();

                    // The full display size is passed to the image fetcher as the target size for
                    // the cover picture, with art_nodata as the placeholder while it loads or if
                    // it fails.
                    DisplayMetrics metrics = new DisplayMetrics();
                    this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int w = metrics.widthPixels;
                    int h = metrics.heightPixels;
                    ImageFetcher fetcher = Utils.getImageFetcher(this);
                    String url = String.format("%s/getCollectionImage?no=%d&kind=1&thum=0",
                            "http://api.example:18080/Service.asmx", cover);
                    fetcher.loadImage(url, coverImage, R.drawable.art_nodata, w, h, false);

                    // Started at the end of onCreate, after both handlers exist; mCoverRunnable
                    // decides when the cover hides.
                    mCoverThread = new Thread(mCoverRunnable);

                    // Runs on the main looper. It nulls itself first so no second message is acted
                    // on, frees the cover bitmap, hides the cover, then posts the stamp animation
                    // start; a stamp popup prepared by setFragment behind the cover therefore
                    // animates only after the cover is gone.
                    mCoverHandler = new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            mCoverHandler = null;
                            UtilRelease.releaseBmp((ImageView) findViewById(R.id.CoverIV));
                            System.gc();
                            View coverView = findViewById(R.id.CoverView);
                            if (coverView != null) {
                                coverView.setVisibility(View.GONE);
                            }
                            Handler handler = new Handler();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mStampAnim != null) {
                                        mStampAnim.start();
                                    }
                                }
                            });
                        }
                    };
                    System.gc();
                }
            }
        }
        // Only the selected tab is read here; each page's own saved state is handed back in
        // onRestoreInstanceState.
        if (savedInstanceState != null) {
            selectTabTag = savedInstanceState.getInt(dSaveInstance_SelectTab, TAG_FRAGMENT_CALENDAR);
        }
        MenuCreate();
        // With the cover showing, the page build waits about 50 ms on a worker thread and then
        // runs setFragment on the main looper. Without the cover, mInitRunnable is posted straight
        // to the main thread's queue, so the build runs after onCreate has returned.
        if (DataManager.sharedInstance().isPurchase(getApplicationContext(), DataManager.ITEM_TYPE_STANDARD)) {
            mInitThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // setFragment nulls mInitHandler, so once the pages exist this send is
                    // skipped.
                    if (mInitHandler != null) {
                        mInitHandler.sendEmptyMessage(0);
                    }
                    // The thread clears its own field when done; onPause may already have done so.
                    if (mInitThread != null) {
                        mInitThread.interrupt();
                        mInitThread = null;
                    }
                }

            });

            mInitHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    setFragment();
                }
            };
        } else {
            mInitHandler = new Handler();
            mInitHandler.post(mInitRunnable);
        }

        // Both threads start only now, after their handlers are assigned, because the runnables
        // read the handler fields when they wake.
        if (mCoverThread != null) {
            mCoverThread.start();
        }
        if (mInitThread != null) {
            mInitThread.start();
        }
        // From API 33 registerReceiver takes an explicit export flag; older releases use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mHandleMessageReceiver, new IntentFilter("jp.co.welmedex.Scheduler.app.DISPLAY_MESSAGE"), RECEIVER_EXPORTED);
        } else {
            registerReceiver(mHandleMessageReceiver, new IntentFilter("jp.co.welmedex.Scheduler.app.DISPLAY_MESSAGE"));
        }
        // Takarazuka Billing
        mBilling = new TakarazukaBillingImpl(this);
        // Tells the backup service that app data changed so a backup gets scheduled; any failure
        // is printed and ignored.
        try {
            BackupManager bm = new BackupManager(getApplicationContext());
            bm.dataChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        getFCMRegistrationToken();
    }

    /**
     * Fetches the FCM token asynchronously. Only a token that differs from the stored one is saved
     * and sent to the app server, so later launches with the same token make no server call; a
     * failed fetch is logged and nothing changes.
     */
    private void getFCMRegistrationToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                        return;
                    }
                    // Get new FCM registration token
                    String token = task.getResult();
                    Log.d(TAG, "Obtained FCM Token");
                    if (!PreferenceManager.sharedManager().getFCMToken().equals(token)) {
                        PreferenceManager.sharedManager().setFCMToken(token);
                        // Server calls run on a new thread because the task's completion listener
                        // runs on the main thread. Purchasers are registered with the token;
                        // non-purchasers are unregistered unless subscription slot 0 or 1 in
                        // preferences holds 1.
                        new Thread(() -> {
                            try {
                                if (DataManager.sharedInstance().isPurchase(getApplicationContext())) {
                                    ServerUtilities.register(getApplicationContext(), token);
                                } else {
                                    if (PreferenceManager.sharedManager().getPurchaseSubscript(0) != 1 &&
                                            PreferenceManager.sharedManager().getPurchaseSubscript(1) != 1) {
                                        ServerUtilities.unregister(getApplicationContext(), token);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }).start();
                    }
                });
    }

    /**
     * スライドメニュー作成
     */
    public void MenuCreate() {

        // Builds the side-menu adapter: one section per title, with items numbered in order across
        // all sections so that an item's no equals its dMenu_ constant. showCordEndDlg calls this
        // again to rebuild the list.
        SectionedAdapter mSectionedAdapter = new SectionedAdapter() {
            @Override
            protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
                // Section headers reuse convertView when given and only set the caption text.
                if (convertView == null) {
                    convertView = View.inflate(MainActivity.this.getApplicationContext(), R.layout.index_menu, null);
                }
                TextView result = (TextView) convertView.findViewById(R.id.IndexTitle);
                if (result != null) {
                    result.setText(caption);
                }
                return (convertView);
            }
        };
        // メニューデータ作成
        for (int i = 0, index = 0; i < dMenuTitles.length; i++) {
            // index runs across sections, not per section: with two sections of three items, the
            // second section's items would get no 3, 4 and 5.
            List<SlideMenuData> categoryList = new ArrayList<SlideMenuData>();
            for (int j = 0; j < dMenuContents[i].length; j++) {
                SlideMenuData menuData = new SlideMenuData();
                menuData.no = index;
                index++;
                menuData.title = dMenuContents[i][j];
                menuData.iconResID = dMenuContentsResID[i][j];
                // 最後のセクション以外で、セクション内の最後の項目の場合
                boolean lastMenuInCategory = (i != (dMenuTitles.length - 1)) && (j == (dMenuContents[i].length - 1));
                // The divider is hidden on the last item of every section except the final one.
                // With the single title here i is always the last section, so isEnd is false for
                // all items and every cell shows its divider.
                menuData.isEnd = lastMenuInCategory;

                categoryList.add(menuData);
            }
            // メニューアダプタを作成
            MenuAdapter menuAdapter = new MenuAdapter(getApplicationContext(), R.layout.cell_menu, categoryList
                    .toArray(new SlideMenuData[0]));
            // 追加
            mSectionedAdapter.addSection(dMenuTitles[i], menuAdapter);
        }
        // リストビューの設定
        ListView listView = (ListView) this.findViewById(R.id.MenuList);
        // Taps go to menuSelectAct, which reads back the no assigned above.
        if (listView != null) {
            listView.setAdapter(mSectionedAdapter);
            listView.setOnItemClickListener(menuSelectAct);
        }
    }

    /**
     * State保存
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // タグ保存
        Integer tag = null;
        // The selected tab is the first visible child of fragmentView, read from the Integer tag
        // that showMainView set on it.
        RelativeLayout fragmentView = (RelativeLayout) this.findViewById(R.id.fragmentView);
        for (int i = 0; i < fragmentView.getChildCount(); i++) {
            View target = fragmentView.getChildAt(i);
            int visibility = target.getVisibility();
            if (visibility == View.VISIBLE) {
                tag = (Integer) target.getTag();
                break;
            }
        }
        // With no visible page nothing is saved, and onCreate then falls back to the calendar tab.
        if (tag != null) {
            outState.putInt(dSaveInstance_SelectTab, tag);
        }
        // スケジュール
        CalendarFragment calenderFragment = (CalendarFragment) fragmentView.findViewWithTag(TAG_FRAGMENT_CALENDAR);
        if (calenderFragment != null) {
            Parcelable parcelable = calenderFragment.onSaveInstanceState();
            outState.putParcelable(dSaveInstance_CalendarFragment, parcelable);
        }
        // お知らせ
        try {
            // Each cast sits in a try so that a view of another class under that tag is skipped
            // instead of aborting the save.
            ListFragment listFragment = (ListFragment) fragmentView.findViewWithTag(TAG_FRAGMENT_WHATISNEW);
            if (listFragment != null) {
                Parcelable parcelable = listFragment.onSaveInstanceState();
                outState.putParcelable(dSaveInstance_LifeListFragment, parcelable);
            }
        } catch (ClassCastException e) {
        }
        // 公演案内
        try {
            PerformanceFragment performanceFragment = (PerformanceFragment) fragmentView.findViewWithTag(TAG_FRAGMENT_PERFORMANCE);
            if (performanceFragment != null) {
                Parcelable parcelable = performanceFragment.onSaveInstanceState();
                outState.putParcelable(dSaveInstance_BusinessListFragment, parcelable);
            }
        } catch (ClassCastException e) {
        }
        // マイメモ
        try {
            MyListFragment listFragment = (MyListFragment) fragmentView.findViewWithTag(TAG_FRAGMENT_MYLIST);
            if (listFragment != null) {
                Parcelable parcelable = listFragment.onSaveInstanceState();
                outState.putParcelable(dSaveInstance_MyListFragment, parcelable);
            }
        } catch (ClassCastException e) {
        }
        // Only the detail number is kept; onRestoreInstanceState rebuilds a PfmsDetailData around
        // it.
        if (mMemoColumnObj != null) {
            outState.putIntArray(dSaveInstance_MemoColumnObj, new int[]{mMemoColumnObj.detailNo});
        }
        // 本コラムビューの保存
        BookContentView bookContentView = getBookContentView();
        // The book overlay saves its own bundle; it is found by its string tag inside parentView,
        // and null means no overlay is open.
        if (bookContentView != null) {
            Bundle bookBundle = bookContentView.onSaveInstanceState();
            outState.putBundle(dSaveInstance_BookContentView, bookBundle);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * State保存からの復元
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only pages already present in fragmentView at this point receive their saved state.
        RelativeLayout fragmentView = (RelativeLayout) this.findViewById(R.id.fragmentView);
        if (fragmentView != null) {
            // スケジュール
            CalendarFragment calenderFragment = (CalendarFragment) fragmentView.findViewWithTag(TAG_FRAGMENT_CALENDAR);
            if (calenderFragment != null) {
                Parcelable parcelable = savedInstanceState.getParcelable(dSaveInstance_CalendarFragment);
                calenderFragment.onRestoreInstanceState(parcelable);
            }
            // お知らせ
            ListFragment listFragment = (ListFragment) fragmentView.findViewWithTag(TAG_FRAGMENT_WHATISNEW);
            if (listFragment != null) {
                Parcelable parcelable = savedInstanceState.getParcelable(dSaveInstance_LifeListFragment);
                listFragment.onRestoreInstanceState(parcelable);
            }
            // 公演案内
            PerformanceFragment performanceFragment = (PerformanceFragment) fragmentView.findViewWithTag(TAG_FRAGMENT_PERFORMANCE);
            if (performanceFragment != null) {
                Parcelable parcelable = savedInstanceState.getParcelable(dSaveInstance_BusinessListFragment);
                performanceFragment.onRestoreInstanceState(parcelable);
            }
            // マイメモ
            MyListFragment myListFragment = (MyListFragment) fragmentView.findViewWithTag(TAG_FRAGMENT_MYLIST);
            if (myListFragment != null) {
                Parcelable parcelable = savedInstanceState.getParcelable(dSaveInstance_MyListFragment);
                myListFragment.onRestoreInstanceState(parcelable);
            }
            // The memo column is rebuilt only when nothing has set it since creation, so a live
            // value is not replaced by the bare saved number.
            if (mMemoColumnObj == null) {
                int[] pfmsData = savedInstanceState.getIntArray(dSaveInstance_MemoColumnObj);
                if (pfmsData != null) {
                    mMemoColumnObj = (new DatabaseObject()).new PfmsDetailData();
                    mMemoColumnObj.detailNo = pfmsData[0];
                }
            }
            // 本コラムビューの復元
            BookContentView bookContentView = getBookContentView();
            if (bookContentView != null) {
                Bundle bookContentViewBundle = savedInstanceState.getBundle(dSaveInstance_BookContentView);
                bookContentView.onRestoreInstanceState(bookContentViewBundle);
            }

        }
        // Removes the purchase extra because setFragment reads it, so a restored activity does not
        // open the purchase page again.
        this.getIntent().removeExtra(INTENT_EXTRA_SHOW_PURCHASE_VIEW);
    }

    /**
     * 再開時の処理
     */
    @Override
    public void onResume() {
        super.onResume();
        DebugLog.i("Clash", "onResume");
        // Posts a schedule reload unless a returning result or setFragment set mResultFlg since
        // the last resume; the application reload flag overrides the skip. Both flags are cleared
        // afterwards, and the reload is only sent once a calendar page exists.
        if (!mResultFlg || PassionApplication.isReloadFlg()) {
            RelativeLayout fragmentView = (RelativeLayout) this.findViewById(R.id.fragmentView);
            if (fragmentView != null) {
                CalendarFragment calenderFragment = (CalendarFragment) fragmentView.findViewWithTag(TAG_FRAGMENT_CALENDAR);
                if (calenderFragment != null) {
                    NotificationCenter.defaultCenter().postNotification("ReloadScheduleNotification", null);
                }
            }
        }
        PassionApplication.setReloadFlg(false);
        mResultFlg = false;
    }

    /**
     * 画面開始
     */
    @Override
    protected void onStart() {
        super.onStart();
        DebugLog.i("Clash", "MainActivity");
        // Runs on every start, so singletons that report they need it are re-initialised and a
        // missing server time is fetched again when the activity comes back.
        reInitIfNeed();
    }

    /**
     * Re-initialises DatabaseManager and PreferenceManager when they report it. If no server time
     * is known, server info is fetched; its callbacks fall back to the device time, reload the
     * schedule, or show a forced-update dialog. Last, the trial-end dialog is shown when
     * DataManager says it is due.
     */
    private void reInitIfNeed() {
        if (DatabaseManager.getInstance().isNeedReInit() == true) {
            DatabaseManager.getInstance().init(getApplicationContext());
        }
        if (PreferenceManager.sharedManager().isNeedReInit() == true) {
            PreferenceManager.sharedManager().init(getApplicationContext());
        }
        if (DataManager.sharedInstance().mServerCal == null) {
            ServerInfoParser.setDownloadTask(new ServerInfoParser.DownloadTask());
            ServerInfoParser.getData(getApplicationContext(), new ServerInfoParser.ServerInfoListener() {
                private ForcedUpdateDlgManager mDlgMgr = null;

                @Override
                public void onFinishParse(int year) {
                    ServerInfoParser.releaseData();
                    // A finished parse that left no server time is treated as a timeout, and the
                    // device's current time is stored instead, so later checks do not fetch again.
                    if (DataManager.sharedInstance().mServerCal == null) {
                        DebugLog.i("timeout");
                        DataManager.sharedInstance().mServerCal = Calendar.getInstance();
                    }
                    // The reload is only posted when a calendar page exists; before setFragment
                    // has run there is none and nothing is sent.
                    RelativeLayout fragmentView = (RelativeLayout) findViewById(R.id.fragmentView);
                    if (fragmentView != null) {
                        CalendarFragment calenderFragment = (CalendarFragment) fragmentView.findViewWithTag(TAG_FRAGMENT_CALENDAR);
                        if (calenderFragment != null) {
                            DebugLog.i("FinishedParser");
                            NotificationCenter.defaultCenter().postNotification("ReloadScheduleNotification", null);
                        }
                    }
                }

                /**
                 * 強制アップデートダイアログを表示する.
                 */
                @Override
                public void onRequestForcedUpdate() {
                    // The dialog manager holds itself through mDlgMgr until it reports being
                    // hidden, then releases its data and clears the field.
                    mDlgMgr = new ForcedUpdateDlgManager(getSupportFragmentManager(), "ForcedUpdateDialog") {

                        @Override
                        public void startShowDlg() {
                        }

                        @Override
                        public void startHiddenDlg() {
                        }

                        @Override
                        public void finishedShowDlg() {
                        }

                        @Override
                        public void finishedHiddenDlg() {
                            if (mDlgMgr != null) {
                                mDlgMgr.releaseData();
                                mDlgMgr = null;
                            }
                        }

                        @Override
                        public View.OnClickListener getOKBtnClicked() {
                            // OK opens the store page when an intent is available and finishes the
                            // activity in every case, including when no app can open it, so this
                            // version cannot be used past the dialog.
                            return new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent;
                                    try {
                                        intent = UtilIntent.createGooglePlayIntent(MainActivity.this.getApplicationContext());
                                        if (intent != null) {
                                            MainActivity.this.startActivity(intent);
                                        }
                                    } catch (ActivityNotFoundException ex) {
                                    }
                                    MainActivity.this.finish();
                                }
                            };
                        }

                        @Override
                        public DialogInterface.OnKeyListener getHardwareBackClicked() {
                            return null;
                        }
                    };
                    mDlgMgr.showDialog();
                }

                /**
                 * サーバ更新情報からバージョンチェック.
                 */
                @Override
                public boolean isNeedForcedUpdate(String serverVersionStr) {
                    return UtilCheckVersionNum.isNeedUpdate(getApplicationContext(), serverVersionStr);
                }
            });
        }
        if (DataManager.sharedInstance().isAuthEndDlg(getApplicationContext())) {
            showCordEndDlg();
        }
    }

    /**
     * 停止時の処理
     */
    @Override
    protected void onPause() {
        // Cover and stamp bitmaps are freed on every pause, and the timer threads are interrupted.
        // An interrupted sleep ends early, so a pending page build still goes out at once if
        // mInitHandler is set.
        UtilRelease.releaseBmp((ImageView) findViewById(R.id.CoverIV));
        UtilRelease.releaseBmp((ImageView) findViewById(R.id.StampIV));
        if (mCoverThread != null) {
            mCoverThread.interrupt();
            mCoverThread = null;
        }
        if (mInitThread != null) {
            mInitThread.interrupt();
            mInitThread = null;
        }
        // Drops a posted mInitRunnable that has not run yet.
        if (mInitHandler != null) {
            mInitHandler.removeCallbacks(mInitRunnable);
        }
        // These are never recreated, so the runnable and touch listener serve one cover per
        // activity instance. The cover handler is kept until onDestroy so the cover still hides.
        mCoverRunnable = null;
        coverTouchAct = null;
        super.onPause();
    }

    /**
     * 画面終了時の処理
     */
    @Override
    protected void onStop() {

        super.onStop();
    }

    /**
     * アクティビティ破棄時の処理
     */
    @Override
    public void onDestroy() {
        // Frees the page views' data, the memo and detail objects and the listener references,
        // unregisters the broadcast receiver, and resets DataManager's present and stamp fields so
        // a new instance starts with nothing pending.
        UtilRelease.releaseBmp((ImageView) findViewById(R.id.CoverIV));
        UtilRelease.releaseBmp((ImageView) findViewById(R.id.StampIV));
        RelativeLayout fragmentView = (RelativeLayout) this.findViewById(R.id.fragmentView);
        if (fragmentView != null) {
            CalendarFragment calenderFragment = (CalendarFragment) fragmentView.findViewWithTag(TAG_FRAGMENT_CALENDAR);
            if (calenderFragment != null) {
                calenderFragment.releaseData();
            }
            try {
                ListFragment listFragment = (ListFragment) fragmentView.findViewWithTag(TAG_FRAGMENT_WHATISNEW);
                if (listFragment != null) {
                    listFragment.releaseData();
                }
            } catch (ClassCastException e) {
            }
            try {
                PerformanceFragment businessListFragment = (PerformanceFragment) fragmentView.findViewWithTag(TAG_FRAGMENT_PERFORMANCE);
                if (businessListFragment != null) {
                    businessListFragment.releaseData();
                }
            } catch (ClassCastException e) {
            }
            try {
                MyListFragment myListFragment = (MyListFragment) fragmentView.findViewWithTag(TAG_FRAGMENT_MYLIST);
                if (myListFragment != null) {
                    myListFragment.releaseData();
                }
            } catch (ClassCastException e) {
            }
            try {
                SettingFragment settingFragment = (SettingFragment) fragmentView.findViewWithTag(TAG_FRAGMENT_SETTING);
                if (settingFragment != null) {
                    settingFragment.releaseData();
                }
            } catch (ClassCastException e) {
            }
        }
        if (mMemoColumnObj != null) {
            mMemoColumnObj.releaseData();
            mMemoColumnObj = null;
        }
        if (mMemoObj != null) {
            mMemoObj.releaseData();
            mMemoObj = null;
        }
        mErrMsg = null;
        if (mBookDetailView != null) {
            mBookDetailView.release();
            mBookDetailView.releaseData();
            mBookDetailView = null;
        }
        mTweetText = null;
        mCoverHandler = null;
        coverTouchAct = null;
        mGetActivityListener = null;
        mBookDetailListener = null;
        menuSelectAct = null;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that case is only logged.
        try {
            unregisterReceiver(mHandleMessageReceiver);
        } catch (IllegalArgumentException e) {
            DebugLog.e(e.getMessage());
        }
        DataManager.sharedInstance().releaseAll();
        DataManager.sharedInstance().mGetCoverPresents = null;
        DataManager.sharedInstance().mGetCardPresents = null;
        DataManager.sharedInstance().mGetPresentNum = 0;
        DataManager.sharedInstance().mGetStamp = 0;
        super.onDestroy();
    }

    // #####################################################
    // ActivityResult
    // #####################################################
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Sets mResultFlg first so the onResume that follows a returning activity skips its own
        // schedule reload; branches below that need a reload post it themselves.
        super.onActivityResult(requestCode, resultCode, data);
        mResultFlg = true;
        switch (requestCode) {
            // A saved memo comes back in the result; finishMemoActicity stores it and asks memo
            // lists to reload.
            case kAddMemo_RequestCode: {
                if (resultCode == RESULT_OK) {
                    finishMemoActicity(data);
                }
            }
            break;
            // After a successful login the tweet screen opens at once; the login-only code below
            // just reports the login.
            case kTwOAuth_RequestCode: {
                if (resultCode == RESULT_OK) {
                    if (TwitterOAuthManager.sharedManager().isAuthorized()) {
                        NotificationCenter.defaultCenter().postNotification("SNSLoginNotification", null);
                        startTweetActivity(false);
                    }
                }
            }
            break;
            case kEditSchedule_RequestCode:
            // The child may return the dates it added under Finish_NewScheduleDate; they travel
            // with the reload notification, or null when there is no intent or no extra.
            case kCheckSchedule_RequestCode: {
                if (resultCode == RESULT_OK) {
                    int[] newScheduleDates = null;
                    if (data != null) {
                        newScheduleDates = data.getIntArrayExtra("Finish_NewScheduleDate");
                    }
                    NotificationCenter.defaultCenter().postNotification("ReloadScheduleNotification", newScheduleDates);
                }
            }
            break;
            // Posted whatever the result code, so listeners refresh their login state even after a
            // cancel.
            case kTwOAuthOnly_RequestCode:
                NotificationCenter.defaultCenter().postNotification("SNSLoginNotification", null);
                break;
            // A confirmed search shows the search result page in the tab area.
            case kSearchPerform_Code:
                if (resultCode == RESULT_OK) {
                    showMainView(TAG_FRAGMENT_SIMPLELIST);
                }
                break;
            case kCoverDetail_RequestCode:
            case kCardDetail_RequestCode:
                break;

            // Only RESULT_BACKTOCALENDAR leads back to the schedule page.
            case kARReader_RequestCode:
                if (resultCode == RESULT_BACKTOCALENDAR) {
                    showMainView(TAG_FRAGMENT_CALENDAR);
                }
                break;
            case kWeb_RequestCode:
                break;

            default:
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the calendar request is handled. When the first result (write calendar) is granted,
        // checkCalendarPermission runs again and now starts the intent stashed by the schedule or
        // holiday starter; a denial leaves it stashed and does nothing.
        if (requestCode == kCalendarPermissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkCalendarPermission();
            }
        }
    }

    // #####################################################
    // Dialog
    // #####################################################
    @Override
    protected Dialog onCreateDialog(int id) {
        // Legacy managed dialogs: the framework keeps a built dialog for its id until
        // removeDialog. That is why the handlers below call removeDialog, so the next showDialog
        // rebuilds with current values such as mErrMsg or the stored size. Ids with no case return
        // super's value.
        Dialog dialog = super.onCreateDialog(id);
        switch (id) {
            // Shows the message stored by showSNSErrorDialog; OK discards the dialog so the next
            // error rebuilds it with its own message.
            case kDialogType_FacebookLoginFailed: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                /* インナークラスでボタンの動作定義 */
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(kDialogType_FacebookLoginFailed);
                    }
                };

                /* ダイアログレイアウト */
                builder.setMessage(mErrMsg);
                builder.setPositiveButton(R.string.IDS_BTN_OK, clickListener);
                // 検索キーの無効化
                DialogInterface.OnKeyListener listener = new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Consumes the search key on release so it cannot act while the dialog is
                        // up; every other key passes through. The same listener is attached to
                        // each dialog below.
                        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getAction() == KeyEvent.ACTION_UP) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                };
                builder.setOnKeyListener(listener);

                dialog = builder.create();
            }
            break;
            case kDialogType_Setting_CharSize: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                /* インナークラスでアイテムクリックの動作定義 */
                DialogInterface.OnClickListener selectListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Only records the choice; nothing is saved until OK.
                        mSelectedCharSize = whichButton;
                    }
                };
                /* インナークラスでボタンの動作定義 */
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        switch (id) {
                            // Saves the size, then reloads the schedule and its daily text on the
                            // calendar page so they pick up the new size.
                            case DialogInterface.BUTTON_POSITIVE: {
                                PreferenceManager.sharedManager().setCharsize(mSelectedCharSize);
                                removeDialog(kDialogType_Setting_CharSize);
                                RelativeLayout fragmentView = (RelativeLayout) findViewById(R.id.fragmentView);
                                CalendarFragment calenderFragment = (CalendarFragment) fragmentView.findViewWithTag(TAG_FRAGMENT_CALENDAR);
                                if (calenderFragment != null) {
                                    calenderFragment.reloadSchedule();
                                    calenderFragment.reloadTodaysWord();
                                }
                            }
                            break;
                            case DialogInterface.BUTTON_NEGATIVE: {
                                removeDialog(kDialogType_Setting_CharSize);
                            }
                            break;
                        }
                    }
                };
                /* アイテム選択肢 */
                String[] items = {(String) getText(R.string.SETTINGS_DIALOG_CHARSIZE_SMALL), (String) getText(R.string.SETTINGS_DIALOG_CHARSIZE_MEDIAM), (String) getText(R.string.SETTINGS_DIALOG_CHARSIZE_LARGE),};
                // Stored sizes 0 to 2 preselect the matching item; any other stored value leaves
                // checkItem at -1, so no item is preselected.
                int checkItem = -1;
                mSelectedCharSize = PreferenceManager.sharedManager().getCharsize();
                switch (mSelectedCharSize) {
                    case 0: {
                        checkItem = 0;
                    }
                    break;
                    case 1: {
                        checkItem = 1;
                    }
                    break;
                    case 2: {
                        checkItem = 2;
                    }
                    break;
                }

                /* ダイアログレイアウト */
                builder.setTitle(getText(R.string.SETTINGS_DIALOG_CHARSIZE_TITLE));
                builder.setSingleChoiceItems(items, checkItem, selectListener);
                builder.setPositiveButton(R.string.IDS_BTN_OK, clickListener);
                builder.setNegativeButton(R.string.IDS_BTN_CANCEL, clickListener);
                // 検索キーの無効化
                DialogInterface.OnKeyListener listener = new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getAction() == KeyEvent.ACTION_UP) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                };
                builder.setOnKeyListener(listener);
                dialog = builder.create();
            }
            break;
            case kDialogType_Setting_License: {
                // LicenseDialog is built directly and never removed here, so later showDialog
                // calls reuse the same instance.
                dialog = new LicenseDialog(this);
            }
            break;
            case kDialogType_Setting_Website: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                /* インナークラスでボタンの動作定義 */
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                // Yes opens the site in a browser; No has a null listener and only
                                // closes.
                                String s = "http://web-b.example/html/";
                                Uri uri = Uri.parse(s);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                            break;
                            case DialogInterface.BUTTON_NEGATIVE: {

                            }
                            break;
                        }
                    }
                };

                /* ダイアログレイアウト */
                builder.setMessage(R.string.SETTINGS_DIALOG_WEBSITE_MESSAGE);
                builder.setPositiveButton(R.string.IDS_BTN_YES, clickListener);
                builder.setNegativeButton(R.string.IDS_BTN_NO, null);
                // 検索キーの無効化
                DialogInterface.OnKeyListener listener = new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getAction() == KeyEvent.ACTION_UP) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                };
                builder.setOnKeyListener(listener);
                dialog = builder.create();
            }
            break;

            case kDialogType_Setting_Website2: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                /* インナークラスでボタンの動作定義 */
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                // Same flow as the first website dialog, with a different address.
                                String s = "http://web-a.example/";
                                Uri uri = Uri.parse(s);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                            break;
                            case DialogInterface.BUTTON_NEGATIVE: {

                            }
                            break;
                        }
                    }
                };

                /* ダイアログレイアウト */
                builder.setMessage(R.string.SETTINGS_DIALOG_WEBSITE_MESSAGE);
                builder.setPositiveButton(R.string.IDS_BTN_YES, clickListener);
                builder.setNegativeButton(R.string.IDS_BTN_NO, null);
                // 検索キーの無効化
                DialogInterface.OnKeyListener listener = new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getAction() == KeyEvent.ACTION_UP) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                };
                builder.setOnKeyListener(listener);
                dialog = builder.create();
            }
            break;
            case kDialogType_Setting_Website3: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                /* インナークラスでボタンの動作定義 */
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                // Same flow as the first website dialog, with a different address.
                                String s = "http://web-c.example/";
                                Uri uri = Uri.parse(s);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                            break;
                            case DialogInterface.BUTTON_NEGATIVE: {

                            }
                            break;
                        }
                    }
                };

                /* ダイアログレイアウト */
                builder.setMessage(R.string.SETTINGS_DIALOG_WEBSITE_MESSAGE);
                builder.setPositiveButton(R.string.IDS_BTN_YES, clickListener);
                builder.setNegativeButton(R.string.IDS_BTN_NO, null);
                // 検索キーの無効化
                DialogInterface.OnKeyListener listener = new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getAction() == KeyEvent.ACTION_UP) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                };
                builder.setOnKeyListener(listener);
                dialog = builder.create();
            }
            break;
            case kDialogType_Column_RemoveMemo: {
                // Without a detail view to act on, the case breaks out and the value from super is
                // returned.
                if (mBookDetailView == null) {
                    break;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                /* インナークラスでボタンの動作定義 */
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes removes the stored memo number from the stored detail view; both
                        // fields are read when pressed, not when the dialog was built.
                        if (mBookDetailView != null) {
                            mBookDetailView.removeMemo(mMemoNo);
                        }
                        removeDialog(kDialogType_Column_RemoveMemo);
                    }
                };

                /* ダイアログレイアウト */
                builder.setMessage(R.string.DETAIL_MESSAGE_REMOVE_MEMO);
                builder.setPositiveButton(R.string.IDS_BTN_YES, clickListener);
                builder.setNegativeButton(R.string.IDS_BTN_NO, null);
                // 検索キーの無効化
                DialogInterface.OnKeyListener listener = new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getAction() == KeyEvent.ACTION_UP) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                };
                builder.setOnKeyListener(listener);
                dialog = builder.create();
            }
            break;
            // One-button notice; OK discards it so it is rebuilt if shown again.
            case kDialogType_FirstStart: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                /* インナークラスでボタンの動作定義 */
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                removeDialog(kDialogType_FirstStart);
                            }
                            break;
                        }
                    }
                };

                /* ダイアログレイアウト */
                builder.setMessage(R.string.IDS_MSG_FIRSTSTART);
                builder.setPositiveButton(R.string.IDS_BTN_OK, clickListener);
                // 検索キーの無効化
                DialogInterface.OnKeyListener listener = new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getAction() == KeyEvent.ACTION_UP) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                };
                builder.setOnKeyListener(listener);
                dialog = builder.create();
            }
            break;
        }
        return dialog;
    }

    // #####################################################
    // Menu
    // #####################################################
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds one Today item; selecting it posts DisplayTodayNotification for listening pages to
        // act on.
        super.onCreateOptionsMenu(menu);
        MenuItem item;
        item = menu.add(0, kMenu_Today, 0, getResources().getString(R.string.CALENDAR_OPTIONMENU_TODAY));
        if (item != null) {
            item.setIcon(android.R.drawable.ic_menu_today);
        }
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case kMenu_Today: {
                NotificationCenter.defaultCenter().postNotification("DisplayTodayNotification", null);
            }
            break;
        }
        // Every item is reported as handled, including ids this switch does not know.
        return true;
    }

    // #####################################################
    // Key Event
    // #####################################################
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back on release closes the top layer in this order: the book content view (which
        // receives the event), the movie view, then an open fan. With none of them the event goes
        // on to super.
        if ((event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            BookContentView bookContentView = getBookContentView();
            if (bookContentView != null) {
                bookContentView.dispatchKeyEvent(event, getContentView());
                return true;
            } else {
                MovieView movieView = getMovieView();
                if (movieView != null) {
                    movieView.dismiss();
                    return true;
                } else {
                    if (mFanView.isOpen() == true) {
                        showFan();
                        return true;
                    }
                }
            }
        }
        // Finds the visible page's tag the same way onSaveInstanceState does; if no page is
        // visible selectTag stays 0, which also blocks the key.
        if ((event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_MENU)) {
            RelativeLayout fragmentView = (RelativeLayout) this.findViewById(R.id.fragmentView);
            int selectTag = 0;
            for (int i = 0; i < fragmentView.getChildCount(); i++) {
                View target = fragmentView.getChildAt(i);
                int visibility = target.getVisibility();
                if (visibility == View.VISIBLE) {
                    Integer tag = (Integer) target.getTag();
                    selectTag = tag.intValue();
                    break;
                }
            }

            RelativeLayout frameLayout = (RelativeLayout) this.findViewById(R.id.fragmentBaseView);
            // スケジュール画面を単独表示している時以外はメニューキーを無効にする
            if (selectTag != TAG_FRAGMENT_CALENDAR || frameLayout.getVisibility() == View.VISIBLE
                    || getBookContentView() != null || getMovieView() != null) {
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Takes a View so it can serve as a click handler; it toggles the fan, which closes it while
     * the blocking layer is showing.
     */
    public void onLayerClicked(View v) {
        showFan();
    }

    // #####################################################
    // Actions
    // #####################################################
    public void showSNSErrorDialog(String msg) {
        // The message must be stored before showDialog, because onCreateDialog reads mErrMsg when
        // it builds the dialog.
        mErrMsg = msg;
        showDialog(kDialogType_FacebookLoginFailed);
    }

    public void showTwitter(boolean oauthOnly) {
        // Already authorised and not login-only: the tweet screen opens at once. Otherwise the
        // login screen opens, and its request code decides whether the tweet screen follows
        // (kTwOAuth_RequestCode) or only a login notice is posted (kTwOAuthOnly_RequestCode).
        boolean isAuthorized = TwitterOAuthManager.sharedManager().isAuthorized();
        int requestCode;
        if (oauthOnly == true) {
            requestCode = kTwOAuthOnly_RequestCode;
        } else {
            requestCode = kTwOAuth_RequestCode;
        }
        Intent intent;
        if (isAuthorized == true && oauthOnly == false) {
            startTweetActivity(false);
        } else {
            intent = new Intent(this, TwitterOAuthActivity.class);
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Detail screens take the current index, the count and a team number; results under
     * kCoverDetail_RequestCode lead to no action.
     */
    public void showCoverDetail(int currentNumber, int maxNumber, int teamNumber) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), CoverDetailActivity.class);
        intent.putExtra("CoverDetailActivity_IntentTag_CurrentNumber", currentNumber);
        intent.putExtra("CoverDetailActivity_IntentTag_MaxNumber", maxNumber);
        intent.putExtra("CoverDetailActivity_IntentTag_TeamNumber", teamNumber);
        startActivityForResult(intent, kCoverDetail_RequestCode);
    }

    /**
     * Uses the cover screen's CoverDetailActivity_ extra keys, so the card screen has to read
     * those same names.
     */
    public void showCardDetail(int currentNumber, int maxNumber, int teamNumber) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), CardDetailActivity.class);
        intent.putExtra("CoverDetailActivity_IntentTag_CurrentNumber", currentNumber);
        intent.putExtra("CoverDetailActivity_IntentTag_MaxNumber", maxNumber);
        intent.putExtra("CoverDetailActivity_IntentTag_TeamNumber", teamNumber);
        startActivityForResult(intent, kCardDetail_RequestCode);
    }

    public void showWebDetail(String title, String url, int type) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), WebDetailActivity.class);
        intent.putExtra("dTitle", title);
        intent.putExtra("WebUrl", url);
        intent.putExtra("dType", type);
        startActivityForResult(intent, kWeb_RequestCode);
    }

    /**
     * The movie view is added to parentView; dispatchKeyEvent later finds it by its MovieView tag
     * to dismiss it on back.
     */
    public void showMovieView(final boolean isDummy, final MovieView.OnMovieDismissListener onMovieDismissListener) {
        ViewGroup parent = getContentView();
        MovieView movieView = new MovieView(getApplicationContext(), isDummy, this);
        movieView.setOnMovieDismissListener(onMovieDismissListener);
        movieView.showInViewGroup(parent);
    }

    public BookDetailView.OnBookDetailListener getOnBookDetailListener() {
        return mBookDetailListener;
    }

    /**
     * Consumes every touch so the cover blocks the screen beneath while visible.
     */
    private View.OnTouchListener coverTouchAct = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    /**
     * Runs on mCoverThread. An interrupt only cuts the 2000 ms wait short; the message still goes
     * out if mCoverHandler is set, which onDestroy clears.
     */
    private Runnable mCoverRunnable = new Runnable() {
        @Override
        public void run() {
            // 2秒後にコールバック
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                DebugLog.e(e.getMessage());
            }
            if (mCoverHandler != null) {
                mCoverHandler.sendEmptyMessage(0);
            }
            // Clears the field so onPause does not interrupt a thread that has finished.
            if (mCoverThread != null) {
                mCoverThread.interrupt();
                mCoverThread = null;
            }
        }

    };

    /**
     * Posted on the main thread when no cover is shown; it builds the pages directly without the
     * worker-thread delay.
     */
    private Runnable mInitRunnable = new Runnable() {
        @Override
        public void run() {
            setFragment();
            if (mInitHandler != null) {
                mInitHandler.removeCallbacks(mInitRunnable);
            }
        }

    };

    // #####################################################
    // Delegate
    // #####################################################
    private ParentLayout.OnGetActivityListener mGetActivityListener = new ParentLayout.OnGetActivityListener() {

        // Hands the page views this activity, since they are constructed with the application
        // context and cannot reach the activity through it.
        @Override
        public Activity onGetActivity() {
            return MainActivity.this;
        }
    };


    /**
     * Callbacks from a book detail view: adding or editing a memo opens the memo screen, removal
     * asks first through a dialog, Twitter goes through showTwitter, and adding a schedule opens
     * the add-schedule screen. The Facebook callback has no body.
     */
    private BookDetailView.OnBookDetailListener mBookDetailListener = new BookDetailView.OnBookDetailListener() {

        @Override
        public void onAddMemo(BookDetailView bookDetailView, DatabaseObject.UserData memoColumn) {
            // -1 marks a new memo, so startMemoActivity sends no Memo2Key extra.
            startMemoActivity(bookDetailView, memoColumn, -1);
        }

        @Override
        public void onEditMemo(BookDetailView bookDetailView, DatabaseObject.UserData memoColumn, int memoNo) {
            startMemoActivity(bookDetailView, memoColumn, memoNo);
        }

        @Override
        public void onShowFacebook(BookDetailView bookDetailView) {
        }

        @Override
        public void onShowTwitter(BookDetailView bookDetailView) {
            showTwitter(false);
        }

        @Override
        public void onRemoveMemo(BookDetailView bookDetailView, int memoNo) {
            // Both fields are set before showDialog because the dialog's Yes handler reads them
            // when it is pressed.
            mMemoNo = memoNo;
            mBookDetailView = bookDetailView;
            showDialog(kDialogType_Column_RemoveMemo);
        }

        @Override
        public void onAddSchedule(BookDetailView bookDetailView, DatabaseObject.AddScheduleData addScheduleData) {
            startScheduleActivity(addScheduleData);
        }

    };

    /**
     * Each menu tap refreshes server info in the background. When the parse ends, a still-missing
     * server time falls back to the device time and the trial-end dialog shows if due; this path
     * never asks for a forced update. The tapped item goes to menuSelect right away without
     * waiting for the refresh.
     */
    private AdapterView.OnItemClickListener menuSelectAct = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ServerInfoParser.setDownloadTask(new ServerInfoParser.DownloadTask());
            ServerInfoParser.getData(getApplicationContext(), new ServerInfoParser.ServerInfoListener() {

                @Override
                public void onFinishParse(int i) {
                    ServerInfoParser.releaseData();
                    if (DataManager.sharedInstance().mServerCal == null) {
                        DebugLog.i("timeout");
                        DataManager.sharedInstance().mServerCal = Calendar.getInstance();
                    }
                    if (DataManager.sharedInstance().isAuthEndDlg(getApplicationContext())) {
                        showCordEndDlg();
                    }
                }

                @Override
                public void onRequestForcedUpdate() {
                }

                @Override
                public boolean isNeedForcedUpdate(String serverVersionStr) {
                    return false;
                }
            });
            // menuSelect receives the item's stored no, not the list position.
            SlideMenuData menuData = (SlideMenuData) parent.getItemAtPosition(position);
            int requestAction = menuData.no;
            menuSelect(requestAction, true, true);
        }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy; its onReceive has no body.
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    // #####################################################
    // public / protected Method
    // #####################################################
    public void startSearchActivity() {
        // A RESULT_OK from the search screen makes onActivityResult show the search result page.
        Intent intent = null;
        intent = new Intent(getApplicationContext(), SearchPerformActivity.class);
        startActivityForResult(intent, kSearchPerform_Code);
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
    }

    public void startScheduleActivity(CalendarManager.ScheduleObject schedule) {
        // Clears any stash first, so an intent left over from an earlier ungranted request is
        // replaced; then it either launches now or stashes the intent and asks for calendar
        // permission.
        mIntentNavigateAfterPermission = null;
        kRequestCodeAfterPermission = -1;
        Intent intent = new Intent(this, ScheduleCheckActivity.class);
        if (schedule != null) {
            intent.putExtra("dTag_EditSchedule", schedule);
        }
        // A null schedule opens the check screen with no edit target.
        if (CalendarManager.hasCalendarPermission(this)) {
            startActivityForResult(intent, kCheckSchedule_RequestCode);
        } else {
            mIntentNavigateAfterPermission = intent;
            kRequestCodeAfterPermission = kCheckSchedule_RequestCode;
            checkCalendarPermission();
        }
    }

    /**
     * Passes a clone of the date, so later changes to the caller's Calendar do not reach the
     * extra.
     */
    public void startScheduleActivity(Calendar calendar) {

        mIntentNavigateAfterPermission = null;
        kRequestCodeAfterPermission = -1;

        Intent intent = new Intent(this, AddScheduleActivity.class);
        if (calendar != null) {
            intent.putExtra("Tag_AddSchedule", (Calendar) calendar.clone());
        }
        // Calendar permission
        if (CalendarManager.hasCalendarPermission(this)) {
            startActivityForResult(intent, kEditSchedule_RequestCode);
        } else {
            mIntentNavigateAfterPermission = intent;
            kRequestCodeAfterPermission = kEditSchedule_RequestCode;
            checkCalendarPermission();
        }
    }

    /**
     * Same permission flow, carrying detail data under Tag_AddDetailSchedule; both add-schedule
     * variants return under kEditSchedule_RequestCode and trigger a schedule reload.
     */
    public void startScheduleActivity(DatabaseObject.AddScheduleData addScheduleData) {
        mIntentNavigateAfterPermission = null;
        kRequestCodeAfterPermission = -1;

        Intent intent = new Intent(this, AddScheduleActivity.class);
        if (addScheduleData != null) {
            intent.putExtra("Tag_AddDetailSchedule", addScheduleData);
        }
        // Calendar permission
        if (CalendarManager.hasCalendarPermission(this)) {
            startActivityForResult(intent, kEditSchedule_RequestCode);
        } else {
            mIntentNavigateAfterPermission = intent;
            kRequestCodeAfterPermission = kEditSchedule_RequestCode;
            checkCalendarPermission();
        }
    }

    /**
     * Same permission flow; holiday results come back under kHoliday_RequestCode, which
     * onActivityResult does not act on.
     */
    public void startHolidayActivity() {

        mIntentNavigateAfterPermission = null;
        kRequestCodeAfterPermission = -1;

        Intent intent = new Intent(this, HolidayActivity.class);
        // Calendar permission
        if (CalendarManager.hasCalendarPermission(this)) {
            startActivityForResult(intent, kHoliday_RequestCode);
        } else {
            mIntentNavigateAfterPermission = intent;
            kRequestCodeAfterPermission = kHoliday_RequestCode;
            checkCalendarPermission();
        }
    }

    /**
     * The status travels under the xxxIT_CurStatusxxx key; the rule screen below sends 0 under the
     * same key. Neither screen returns a result here.
     */
    public void startPurchaseDetailActivity(int currentStatus) {
        Intent intent = null;
        intent = new Intent(this, PurchaseDetailActivity.class);
        intent.putExtra("xxxIT_CurStatusxxx", currentStatus);
        startActivity(intent);
    }

    public void startPurchaseRuluActivity() {
        Intent intent = null;
        intent = new Intent(this, PurchaseRuluActivity.class);
        intent.putExtra("xxxIT_CurStatusxxx", 0);
        startActivity(intent);
    }

    /**
     * Passes parentView's current size for the detail screen to lay out with; before the first
     * layout both values are 0.
     */
    public void startPeriodicalDateilActivity(int selectedYearMonth, int selectedPeriodicType) {
        Intent intent = null;
        intent = new Intent(this, PeriodicalDetailActivity.class);
        intent.putExtra("kTag_YearMonth", selectedYearMonth);
        intent.putExtra("kTag_DisplayWidth", getContentView().getWidth());
        intent.putExtra("kTag_DisplayHeight", getContentView().getHeight());
        intent.putExtra("kTag_PeriodicType", selectedPeriodicType);
        startActivity(intent);
    }

    /**
     * Without an app for the URI the failure is logged and nothing opens.
     */
    public void startBrowser(String uri) {
        Uri browseUri = Uri.parse(uri);
        Intent intent = null;
        intent = new Intent(Intent.ACTION_VIEW, browseUri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugLog.e(e.getMessage());
        }
    }

    /**
     * Adds a cache-control header bundle under the browser headers extra, so a browser that
     * honours it fetches the PDF afresh. With no viewer installed a cancellable notice is shown
     * instead; cancelling it runs plfrg_mCancelAct.
     */
    public void startPDFViewer(String uri) {
        Intent intent = OpenFileForIntent.openPDF(uri);
        Bundle headers = new Bundle();
        headers.putString("cache-control", "max-age=0");
        intent.putExtra("com.android.browser.headers", headers);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // PDFビューワーが無い場合のダイアログ表示
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle(null);
            builder.setMessage("端末上にPDFビューワーが存在しません。\nPDFを閲覧可能なアプリをインストールしてください。");
            builder.setPositiveButton("OK", null);
            builder.setOnCancelListener(plfrg_mCancelAct);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Tries the store's market scheme first and falls back to the web address when no app handles
     * that scheme.
     */
    public void startMarket() {
        String mStrTmp = "market://details?id=jp.co.welmedex.Scheduler";
        Uri mUri = Uri.parse(mStrTmp);
        Intent mInt = new Intent(Intent.ACTION_VIEW, mUri);
        try {
            startActivity(mInt);
        } catch (ActivityNotFoundException ex) {
            mStrTmp = "http://market.android.com/details?id=jp.co.welmedex.Scheduler";
            mUri = Uri.parse(mStrTmp);
            mInt = new Intent(Intent.ACTION_VIEW, mUri);
            startActivity(mInt);
        }
    }

    /**
     * parentView is the container for overlays found by tag and the source of the size passed to
     * the periodical screen.
     */
    public ViewGroup getContentView() {
        ViewGroup parentView = (ViewGroup) findViewById(R.id.parentView);
        return parentView;
    }

    /**
     * showMenu toggles the fan; the blocking layer is then matched to the new state, visible while
     * the fan is open so it covers the main screen.
     */
    public void showFan() {
        if (mFanView != null) {
            mFanView.showMenu();
            View view = this.findViewById(R.id.DontTouchLayer);
            if (view != null) {
                if (mFanView.isOpen() == true) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Runs after the fan finishes closing and acts on mRequestAction. Content pages added by
     * menuSelect are drawn now that the slide is over, and items that leave the app (ticket page,
     * privacy policy, yearly PDF) launch here, since menuSelect has no case for them.
     */
    private FanView.FanListener fanAction = new FanView.FanListener() {
        @Override
        public void onFinishedCloseAnimation() {
            switch (mRequestAction) {
                case dMenu_ColCover:  // アート・コレクション
                {
                    // Draws any cover page that showContentView added to the base view; the card
                    // and stamp cases below do the same for their pages.
                    RelativeLayout frameLayout = (RelativeLayout) findViewById(R.id.fragmentBaseView);
                    if (frameLayout != null) {
                        for (int i = 0; i < frameLayout.getChildCount(); i++) {
                            View target = frameLayout.getChildAt(i);
                            if (target instanceof CoverFragment) {
                                CoverFragment coverFragment = (CoverFragment) target;
                                coverFragment.drawView(0);
                            }
                        }
                    }
                }
                break;
                case dMenu_ColStamp:  // スタンプ帳
                {
                    RelativeLayout frameLayout = (RelativeLayout) findViewById(R.id.fragmentBaseView);
                    if (frameLayout != null) {
                        for (int i = 0; i < frameLayout.getChildCount(); i++) {
                            View target = frameLayout.getChildAt(i);
                            if (target instanceof StampRecyclerFragment) {
                                StampRecyclerFragment stampFragment = (StampRecyclerFragment) target;
                                stampFragment.drawStamp();
                            }
                        }
                    }
                }
                break;
                // 12 is the value of dMenu_ConPurchase; this branch only walks the base view's
                // children.
                case 12: // 有料コンテンツ
                {
                    RelativeLayout frameLayout = (RelativeLayout) findViewById(R.id.fragmentBaseView);
                    if (frameLayout != null) {
                        for (int i = 0; i < frameLayout.getChildCount(); i++) {
                        }
                    }
                }
                break;
                case dMenu_GoodsTicket: //チケット購入方法
                {
                    moveTicketLink();
                }
                break;
                case dMenu_OthPrivacyPolicy: { //プライバシーポリシー
                    startBrowser("http://web-a.example/APP_01/privacy.html");
                }
                break;
                case dMenu_ColCard: //カード・コレクション
                {
                    RelativeLayout frameLayout = (RelativeLayout) findViewById(R.id.fragmentBaseView);
                    if (frameLayout != null) {
                        for (int i = 0; i < frameLayout.getChildCount(); i++) {
                            View target = frameLayout.getChildAt(i);
                            if (target instanceof CardFragment) {
                                CardFragment cardFragment = (CardFragment) target;
                                cardFragment.drawView(0);
                            }
                        }
                    }

                }
                break;
                case dMenu_GoodsSchedule: //年間公演スケジュール
                {
                    // The yearly schedule PDF opens in an external viewer and the view is reported
                    // to analytics.
                    String url = "http://api.example:50051/pdf/schedule.pdf";
                    startPDFViewer(url);
                    AnalyticsUtil.sendView("GoodsSchedule", "年間スケジュール");
                }
                break;
                // The seat page was already added by menuSelect, so nothing is left to do here.
                case dMenu_GoodsSheet: //座席表
                {
                }
                break;
                default: {
                }
            }
            // Reset after every case, so a later close of the fan with no new choice does nothing.
            mRequestAction = -1;
        }
    };

    /**
     * Each call creates its page if missing and makes it visible, so after this sequence all seven
     * pages exist in fragmentView. The final call with selectTabTag leaves the chosen page visible
     * and, for a tab page, its button disabled and raised.
     */
    private void setFragment() {
        showMainView(TAG_FRAGMENT_SETTING);
        showMainView(TAG_FRAGMENT_MYLIST);
        showMainView(TAG_FRAGMENT_PERFORMANCE);
        showMainView(TAG_FRAGMENT_WHATISNEW);
        showMainView(TAG_FRAGMENT_CALENDAR);
        showMainView(TAG_FRAGMENT_SIMPLELIST);
        showMainView(TAG_FRAGMENT_CAMPAIGN);

        showMainView(selectTabTag);
        // Tab buttons act through a touch listener: TabbarClickListener switches pages and returns
        // false so the buttons' own press handling continues.
        TabbarClickListener tabbarClickListener = new TabbarClickListener();
        Button schedule = (Button) findViewById(R.id.tabButton_Schedule);
        if (schedule != null) {
            schedule.setOnTouchListener(tabbarClickListener);
        }
        Button life = (Button) findViewById(R.id.tabButton_Life);
        if (life != null) {
            life.setOnTouchListener(tabbarClickListener);
        }
        Button business = (Button) findViewById(R.id.tabButton_Business);
        if (business != null) {
            business.setOnTouchListener(tabbarClickListener);
        }
        Button myList = (Button) findViewById(R.id.tabButton_MyList);
        if (myList != null) {
            myList.setOnTouchListener(tabbarClickListener);
        }
        Button setting = (Button) findViewById(R.id.tabButton_Setting);
        if (setting != null) {
            setting.setOnTouchListener(tabbarClickListener);
        }
        // Marks the build so the next onResume skips its reload; the pages were just loaded by
        // showMainView.
        mResultFlg = true;
        // With the handler gone, mInitThread and mInitRunnable treat the build as done.
        mInitHandler = null;
        getStamp();
        // Subscribers (slot 0 or 1 holding 1) who are offline are told no stamp will be granted.
        if (PreferenceManager.sharedManager().getPurchaseSubscript(0) == 1 ||
                PreferenceManager.sharedManager().getPurchaseSubscript(1) == 1) {
            if (CommonUtilities.isConnected(getApplicationContext()) == false) {
                showConErrorDlg();
            }
        }
        // Opened last so the purchase page sits in the base view over the built pages.
        if (getIntent().getBooleanExtra(INTENT_EXTRA_SHOW_PURCHASE_VIEW, false)) {
            showPurchaseView();
        }
    }

    /**
     * Chooses between two popup chains. The filling chain needs a purchase, at least one filling
     * flag, and filling ID and date lists of equal size; it records the stamp count, writes every
     * filled stamp with its date and shows the filling notice, whose close starts the per-stamp
     * popups. Otherwise a standard purchaser with a received stamp (mGetStamp above 0) gets the
     * single stamp popup.
     */
    public void getStamp() {
        // スタンプ補填ID存在時
        if (DataManager.sharedInstance().isPurchase(getApplicationContext()) == true
                && ((DataManager.sharedInstance().isExistFilling == true) ||
                DataManager.sharedInstance().isExistFilling20131026_20131028 == true)
                && (DataManager.sharedInstance().mFillingStampIDs != null) &&
                (DataManager.sharedInstance().mFillingStampDates != null) &&
                (DataManager.sharedInstance().mFillingStampIDs.size() ==
                        DataManager.sharedInstance().mFillingStampDates.size())) {
            // スタンプ補填処理
            mStampNumBefFilling = DatabaseManager.getInstance().getMyStampNum();
            // Walks the lists from the end. Calendar.MONTH counts from 0, hence the +1: a stored
            // MONTH of 0 is written as month 1.
            for (int i = DataManager.sharedInstance().mFillingStampIDs.size() - 1; i >= 0; i--) {
                DatabaseManager.getInstance().registMyStampWithDate(
                        DataManager.sharedInstance().mFillingStampIDs.get(i),
                        DataManager.sharedInstance().mFillingStampDates.get(i).get(Calendar.YEAR),
                        DataManager.sharedInstance().mFillingStampDates.get(i).get(Calendar.MONTH) + 1,
                        DataManager.sharedInstance().mFillingStampDates.get(i).get(Calendar.DATE));
            }
            // メッセージリスト作成
            final List<String> msgArray = new ArrayList<String>();
            // One message per raised flag; the popup shows the first, and the close button pages
            // through the rest.
            if (DataManager.sharedInstance().isExistFilling == true) {
                msgArray.add("8/18～21に発生しました不具合のため\nお届けできなかったスタンプを本日お届けします。\nスタンプ帳をご確認ください。");
            }
            if (DataManager.sharedInstance().isExistFilling20131026_20131028 == true) {
                msgArray.add("10/26～28に発生しました不具合のため\nお届けできなかったスタンプを本日お届けします。\nスタンプ帳をご確認ください。");
            }
            // スタンプ補填ポップアップ表示
            PreferenceManager.sharedManager().setInit213(false);
            PreferenceManager.sharedManager().setInitFilling20131026_20131028(false);
            final View view = this.findViewById(R.id.FillingPaperV);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                // Swallows touches so the notice blocks the screen underneath.
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                ImageView popupIV = (ImageView) view.findViewById(R.id.PopupIV);
                if (popupIV != null) {
                    AssetManager am = getResources().getAssets();
                    // A missing asset hides the image; the animation is still prepared for the
                    // image view.
                    try (InputStream is = am.open("stamp/ico1_naname_528.png")) {
                        Bitmap bmp = BitmapFactory.decodeStream(is);
                        popupIV.setImageBitmap(bmp);
                        if (bmp != null) {
                            if (bmp.isRecycled()) {
                                bmp.recycle();
                            }
                        }
                    } catch (IOException e) {
                        popupIV.setVisibility(View.GONE);
                    }
                    setChildAnim(popupIV);
                }
                final TextView msgTV = (TextView) view.findViewById(R.id.PopupCaptionTV);
                if ((msgTV != null) && (msgArray.size() > 0)) {
                    msgTV.setText(msgArray.get(0));
                }
                final View closeBtn = view.findViewById(R.id.CloseB);
                if (closeBtn != null) {
                    // With two messages the tag starts at 0; the first tap shows message 1, stores
                    // tag 1, and since the next index (2) reaches the end, swaps in
                    // mFillingCloseAct, so the second tap closes. With one message the close
                    // action is attached at once.
                    if (1 < msgArray.size()) {
                        closeBtn.setTag(0);
                        closeBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int index = (Integer) v.getTag();
                                index++;
                                if (index < msgArray.size()) {
                                    if (msgTV != null) {
                                        msgTV.setText(msgArray.get(index));
                                    }
                                    closeBtn.setTag(index);
                                }
                                index++;
                                if (index >= msgArray.size()) {
                                    closeBtn.setOnClickListener(mFillingCloseAct);
                                }
                            }
                        });
                    } else {
                        closeBtn.setOnClickListener(mFillingCloseAct);
                    }
                }
                // The flags are cleared only when the notice view exists; without it the filling
                // stays pending in DataManager.
                DataManager.sharedInstance().isExistFilling = false;
                DataManager.sharedInstance().isExistFilling20131026_20131028 = false;
            }
        } else if ((DataManager.sharedInstance().isPurchase(getApplicationContext(),
                DataManager.ITEM_TYPE_STANDARD) == true) &&
                DataManager.sharedInstance().mGetStamp > 0) {
            // スタンプ取得時
            showStamp();
        }

    }

    /**
     * Shows one filled stamp. The counter goes up by one first, the image is the asset named by
     * the stamp ID, and the caption counts down to the next multiple of seven: at 10, 10 % 7 is 3
     * and the caption says 4 remain; at 14 the remainder is 0, surplus becomes 7 and the collected
     * message shows. Close goes to mFillingStampCloseAct.
     */
    private void showFillingStamp(int amount) {
        this.mStampNumBefFilling++;
        View view = this.findViewById(R.id.StampPaperV);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            ImageView popupIV = (ImageView) view.findViewById(R.id.PopupIV);
            if (popupIV != null) {
                AssetManager am = getResources().getAssets();
                try (InputStream is = am.open(String.format("stamp/ico%d_naname_528.png", amount))) {
                    Bitmap bmp = BitmapFactory.decodeStream(is);
                    popupIV.setImageBitmap(bmp);
                    if (bmp != null) {
                        if (bmp.isRecycled()) {
                            bmp.recycle();
                        }
                    }
                } catch (IOException e) {
                    popupIV.setVisibility(View.GONE);
                }
                setChildAnim(popupIV);
                if (mStampAnim != null) {
                    mStampAnim.start();
                }
            }
            TextView title = (TextView) this.findViewById(R.id.PopupTitleTV);
            if (title != null) {
                title.setText("スタンプゲット！");
            }
            TextView caption = (TextView) view.findViewById(R.id.PopupCaptionTV);
            if (caption != null) {
                int surplus = 7 - mStampNumBefFilling % 7;
                if (surplus >= 7) {
                    caption.setText(String.format("スタンプがたまりました！"));
                } else {
                    caption.setText(String.format("プレゼントゲットまで\nあと %d つです", surplus));
                }
            }
            View ok = view.findViewById(R.id.CloseB);
            if (ok != null) {
                ok.setOnClickListener(mFillingStampCloseAct);
            }
        }
    }

    /**
     * Writes the received stamp to the database first, so the caption's count includes it. Close
     * then offers a cover present (tag 0) when one is pending, otherwise a card (tag 1).
     */
    private void showStamp() {
        DatabaseManager.getInstance().registMyStamp(DataManager.sharedInstance().mGetStamp);
        View view = this.findViewById(R.id.StampPaperV);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            ImageView popupIV = (ImageView) view.findViewById(R.id.PopupIV);
            if (popupIV != null) {
                AssetManager am = getResources().getAssets();
                try (InputStream is = am.open(String.format("stamp/ico%d_naname_528.png",
                        DataManager.sharedInstance().mGetStamp))) {
                    Bitmap bmp = BitmapFactory.decodeStream(is);
                    popupIV.setImageBitmap(bmp);
                    if (bmp != null) {
                        if (bmp.isRecycled()) {
                            bmp.recycle();
                        }
                    }
                } catch (IOException e) {
                    popupIV.setVisibility(View.GONE);
                }
                setChildAnim(popupIV);
                if (mStampAnim != null) {
                    mStampAnim.start();
                }
            }
            TextView title = (TextView) this.findViewById(R.id.PopupTitleTV);
            if (title != null) {
                title.setText("スタンプゲット！");
            }
            TextView caption = (TextView) view.findViewById(R.id.PopupCaptionTV);
            if (caption != null) {
                // For example, with 20 stamps stored including this one, 20 % 7 is 6 and the
                // caption says 1 remains.
                int surplus = 7 - (DatabaseManager.getInstance().getMyStampNum()) % 7;
                if (surplus >= 7) {
                    caption.setText(String.format("スタンプがたまりました！"));
                } else {
                    caption.setText(String.format("プレゼントゲットまで\nあと %d つです", surplus));
                }
            }
            View ok = view.findViewById(R.id.CloseB);
            if (ok != null) {
                if (DataManager.sharedInstance().mGetPresentNum > 0 &&
                        DataManager.sharedInstance().mGetCoverPresents != null &&
                        DataManager.sharedInstance().mGetCoverPresents.size() > 0) {
                    ok.setTag(0);
                } else {
                    ok.setTag(1);
                }
                ok.setOnClickListener(mCloseAct);
            }
        }
        // -1 marks the stamp as shown, so the mGetStamp > 0 checks in the close handlers skip it
        // from now on.
        DataManager.sharedInstance().mGetStamp = -1;
    }

    /**
     * Same popup as showStamp, reached from the filling chain after the filled stamps; its close
     * also goes to mCloseAct.
     */
    private void showStampForFilling() {
        DatabaseManager.getInstance().registMyStamp(DataManager.sharedInstance().mGetStamp);
        View view = this.findViewById(R.id.StampPaperV);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            ImageView popupIV = (ImageView) view.findViewById(R.id.PopupIV);
            if (popupIV != null) {
                AssetManager am = getResources().getAssets();
                try (InputStream is = am.open(String.format("stamp/ico%d_naname_528.png",
                        DataManager.sharedInstance().mGetStamp))) {
                    Bitmap bmp = BitmapFactory.decodeStream(is);
                    popupIV.setImageBitmap(bmp);
                    if (bmp != null) {
                        if (bmp.isRecycled()) {
                            bmp.recycle();
                        }
                    }
                } catch (IOException e) {
                    popupIV.setVisibility(View.GONE);
                }
                setChildAnim(popupIV);
                if (mStampAnim != null) {
                    mStampAnim.start();
                }
            }
            TextView title = (TextView) this.findViewById(R.id.PopupTitleTV);
            if (title != null) {
                title.setText("スタンプゲット！");
            }
            TextView caption = (TextView) view.findViewById(R.id.PopupCaptionTV);
            if (caption != null) {
                int surplus = 7 - (DatabaseManager.getInstance().getMyStampNum()) % 7;
                if (surplus >= 7) {
                    caption.setText(String.format("スタンプがたまりました！"));
                } else {
                    caption.setText(String.format("プレゼントゲットまで\nあと %d つです", surplus));
                }
            }
            View ok = view.findViewById(R.id.CloseB);
            if (ok != null) {
                if (DataManager.sharedInstance().mGetPresentNum > 0 &&
                        DataManager.sharedInstance().mGetCoverPresents != null &&
                        DataManager.sharedInstance().mGetCoverPresents.size() > 0) {
                    ok.setTag(0);
                } else {
                    ok.setTag(1);
                }
                ok.setOnClickListener(mCloseAct);
            }
        }
        DataManager.sharedInstance().mGetStamp = -1;
    }

    /**
     * Reads the tag set by the popup that attached it: 0 asks getPresent for a cover present, 1
     * for a card. A tag that is not a number, including a missing one (String.valueOf turns null
     * into the text null), frees the image and hides the popup instead.
     */
    private View.OnClickListener mCloseAct = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = 0;
            try {
                id = Integer.parseInt(String.valueOf(v.getTag()));
            } catch (NumberFormatException e) {
                UtilRelease.releaseBmp((ImageView) findViewById(R.id.PopupIV));
                System.gc();
                View view = findViewById(R.id.StampPaperV);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
                return;
            }
            getPresent(id);
        }
    };

    /**
     * Close handler of a present popup in the filling chain: the next filled stamp comes first,
     * then a received stamp, then any remaining present (cover before card); with nothing left the
     * popup image is freed and the popup hidden.
     */
    private View.OnClickListener mPresentColseAct = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if ((DataManager.sharedInstance().mFillingStampIDs != null) &&
                    (DataManager.sharedInstance().mFillingStampIDs.size() > 0)) {
                // スタンプ補填時
                showFillingStamp(DataManager.sharedInstance().mFillingStampIDs.get(0));
            } else {
                if ((DataManager.sharedInstance().isPurchase(getApplicationContext(),
                        DataManager.ITEM_TYPE_STANDARD) == true) &&
                        DataManager.sharedInstance().mGetStamp > 0) {
                    // スタンプ取得時
                    showStamp();
                } else {
                    if (DataManager.sharedInstance().mGetPresentNum > 0) {
                        int id;
                        if (DataManager.sharedInstance().mGetCoverPresents == null ||
                                DataManager.sharedInstance().mGetCoverPresents.size() <= 0) {
                            id = 1;
                        } else {
                            id = 0;
                        }
                        getPresent(id);
                    } else {
                        UtilRelease.releaseBmp((ImageView) findViewById(R.id.PopupIV));
                        System.gc();
                        View view = findViewById(R.id.StampPaperV);
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    };

    /**
     * Drops the filled stamp just shown, then checks whether it completed a block of seven; if so
     * the cover present is fetched before anything else. Example: four stored and three filled
     * give popups counting 5, 6 and 7, and closing the third triggers the present.
     */
    private View.OnClickListener mFillingStampCloseAct = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if ((DataManager.sharedInstance().mFillingStampIDs != null) &&
                    (DataManager.sharedInstance().mFillingStampIDs.size() > 0)) {
                // スタンプ補填時
                DataManager.sharedInstance().mFillingStampIDs.remove(0);
            }
            // A remainder of 0 makes this expression 7, the same test the caption uses for its
            // collected message.
            if ((7 - (mStampNumBefFilling % 7)) >= 7) {
                getPresentForFilling(0);
            } else {
                if ((DataManager.sharedInstance().mFillingStampIDs != null) &&
                        (DataManager.sharedInstance().mFillingStampIDs.size() > 0)) {
                    // スタンプ補填時１つでもあれば実行
                    showFillingStamp(DataManager.sharedInstance().mFillingStampIDs.get(0));
                } else {
                    if ((DataManager.sharedInstance().isPurchase(getApplicationContext(),
                            DataManager.ITEM_TYPE_STANDARD) == true) &&
                            DataManager.sharedInstance().mGetStamp > 0) {
                        // スタンプ取得時
                        showStampForFilling();
                    } else {
                        if (DataManager.sharedInstance().mGetPresentNum > 0) {
                            int id;
                            if (DataManager.sharedInstance().mGetCoverPresents == null ||
                                    DataManager.sharedInstance().mGetCoverPresents.size() <= 0) {
                                id = 1;
                            } else {
                                id = 0;
                            }
                            getPresentForFilling(id);
                        } else {
                            UtilRelease.releaseBmp((ImageView) findViewById(R.id.PopupIV));
                            System.gc();
                            View view = findViewById(R.id.StampPaperV);
                            if (view != null) {
                                view.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Closes the filling notice and starts the per-stamp chain with the first filled ID. If none
     * remain, the received stamp follows, and otherwise a present through getPresent's cover (0)
     * or card (1) path.
     */
    private View.OnClickListener mFillingCloseAct = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            View view = findViewById(R.id.FillingPaperV);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            if ((DataManager.sharedInstance().isPurchase(getApplicationContext(),
                    DataManager.ITEM_TYPE_STANDARD) == true) &&
                    DataManager.sharedInstance().mFillingStampIDs != null &&
                    DataManager.sharedInstance().mFillingStampIDs.size() > 0) {
                // スタンプ補填時１つでもあれば実行
                showFillingStamp(DataManager.sharedInstance().mFillingStampIDs.get(0));
            } else if ((DataManager.sharedInstance().isPurchase(getApplicationContext(),
                    DataManager.ITEM_TYPE_STANDARD) == true) &&
                    DataManager.sharedInstance().mGetStamp > 0) {
                // スタンプ取得時
                showStamp();
            } else {
                int id;
                if (DataManager.sharedInstance().mGetPresentNum > 0 &&
                        DataManager.sharedInstance().mGetCoverPresents != null &&
                        DataManager.sharedInstance().mGetCoverPresents.size() > 0) {
                    id = 0;
                } else {
                    id = 1;
                }
                getPresent(id);
            }
        }
    };

    /**
     * Switches the tab area to the page for a tag. For a tab tag it disables and raises that tab's
     * button and records its menu index in both mCurrentSelectedMenu and mRequestAction. The base
     * view is emptied and hidden first, so any open menu content page closes. Pages are created on
     * first use and reused by tag afterwards.
     */
    private void showMainView(int tag) {
        RelativeLayout fragmentView = (RelativeLayout) findViewById(R.id.fragmentView);
        Button tabButton_Schedule = (Button) findViewById(R.id.tabButton_Schedule);
        Button tabButton_Life = (Button) findViewById(R.id.tabButton_Life);
        Button tabButton_Business = (Button) findViewById(R.id.tabButton_Business);
        Button tabButton_MyList = (Button) findViewById(R.id.tabButton_MyList);
        Button tabButton_Setting = (Button) findViewById(R.id.tabButton_Setting);
        ParentLayout selectLayout = null;
        // fragmentBaseView削除
        RelativeLayout frameLayout = (RelativeLayout) findViewById(R.id.fragmentBaseView);
        if (frameLayout != null) {
            // Removes from the last child down so the remaining indices stay valid, releasing each
            // content page's data before removal.
            for (int i = frameLayout.getChildCount() - 1; i >= 0; i--) {
                View target = frameLayout.getChildAt(i);
                releaseContentView(target);
                frameLayout.removeViewAt(i);
            }
            frameLayout.setVisibility(View.GONE);
        }

        // The search result page is shown without hiding the other pages or marking a tab; every
        // tab stays enabled.
        if (tag != TAG_FRAGMENT_SIMPLELIST) {
            // タブ表示する内容 : TAG_FRAGMENT_SIMPLELIST 以外

            selectLayout = (ParentLayout) fragmentView.findViewWithTag(tag);
            for (int i = fragmentView.getChildCount() - 1; i >= 0; i--) {
                View target = fragmentView.getChildAt(i);
                target.setVisibility(View.GONE);
            }
            tabButton_Schedule.setEnabled(true);
            tabButton_Life.setEnabled(true);
            tabButton_Business.setEnabled(true);
            tabButton_MyList.setEnabled(true);
            tabButton_Setting.setEnabled(true);
            // Campaign has no tab button, so only the menu index is recorded. A tag with no case
            // here, such as TAG_FRAGMENT_FRIEND, hides all pages and enables every tab without
            // touching the menu fields.
            if (tag != TAG_FRAGMENT_CAMPAIGN) {
                switch (tag) {
                    case TAG_FRAGMENT_CALENDAR: {
                        tabButton_Schedule.setEnabled(false);
                        tabButton_Schedule.bringToFront();
                        mCurrentSelectedMenu = dMenu_HomeSchedule;
                        mRequestAction = dMenu_HomeSchedule;
                    }
                    break;
                    case TAG_FRAGMENT_WHATISNEW: {
                        tabButton_Life.setEnabled(false);
                        tabButton_Life.bringToFront();
                        mCurrentSelectedMenu = dMenu_HomeNews;
                        mRequestAction = dMenu_HomeNews;
                    }
                    break;
                    case TAG_FRAGMENT_PERFORMANCE: {
                        tabButton_Business.setEnabled(false);
                        tabButton_Business.bringToFront();
                        mCurrentSelectedMenu = dMenu_HomePfms;
                        mRequestAction = dMenu_HomePfms;
                    }
                    break;
                    case TAG_FRAGMENT_MYLIST: {
                        tabButton_MyList.setEnabled(false);
                        tabButton_MyList.bringToFront();
                        mCurrentSelectedMenu = dMenu_HomeMemo;
                        mRequestAction = dMenu_HomeMemo;
                    }
                    break;
                    case TAG_FRAGMENT_SETTING: {
                        tabButton_Setting.setEnabled(false);
                        tabButton_Setting.bringToFront();
                        mCurrentSelectedMenu = dMenu_HomeSetting;
                        mRequestAction = dMenu_HomeSetting;
                    }
                    break;

                }
            } else {
                mCurrentSelectedMenu = dMenu_HomeCampaign;
                mRequestAction = dMenu_HomeCampaign;
            }
        } else {
            // 検索結果 : TAG_FRAGMENT_SIMPLELIST
            tabButton_Schedule.setEnabled(true);
            tabButton_Life.setEnabled(true);
            tabButton_Business.setEnabled(true);
            tabButton_MyList.setEnabled(true);
            tabButton_Setting.setEnabled(true);
        }
        {
            // Redraws the tab bar after the enabled states change.
            View v = this.findViewById(R.id.tabLayout);
            if (v != null) {
                v.invalidate();
            }
        }
        // No page with this tag yet, so one is created; a tag with no case (FRIEND) leaves it null
        // and nothing becomes visible.
        if (selectLayout == null) {
            switch (tag) {
                case TAG_FRAGMENT_CALENDAR: {
                    selectLayout = new CalendarFragment(getApplicationContext());
                }
                break;
                case TAG_FRAGMENT_WHATISNEW: {
                    selectLayout = new TopicsFragment(getApplicationContext());
                }
                break;
                case TAG_FRAGMENT_PERFORMANCE: {
                    selectLayout = new PerformanceFragment(getApplicationContext());
                }
                break;
                case TAG_FRAGMENT_MYLIST: {
                    selectLayout = new MyListFragment(getApplicationContext());
                }
                break;
                case TAG_FRAGMENT_SETTING: {
                    // A new settings page is reloaded before initViews as well as at the end of
                    // this method.
                    selectLayout = new SettingFragment(getApplicationContext());
                    selectLayout.reloadData();
                }
                break;
                case TAG_FRAGMENT_SIMPLELIST: {
                    selectLayout = new ListFragment(getApplicationContext());
                }
                break;
                case TAG_FRAGMENT_CORD: {
                    selectLayout = new CordFragment(getApplicationContext());
                }
                break;
                // The campaign tag gets a SettingFragment page; the campaign list itself is added
                // to the base view by showContentView.
                case TAG_FRAGMENT_CAMPAIGN: {
                    selectLayout = new SettingFragment(getApplicationContext());
                }
                break;

            }
            if (selectLayout != null) {
                // This tag is what findViewWithTag and onSaveInstanceState match on later; the int
                // is boxed to Integer.
                selectLayout.setTag(tag);
                selectLayout.setOnGetActivityListener(mGetActivityListener);
                selectLayout.initViews();

                // Layout Params
                LinearLayout.LayoutParams myParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT);
                // Layout追加
                fragmentView.addView(selectLayout, myParams);
            }
        }
        // Whether new or reused, the page is made visible and reloaded on every call.
        if (selectLayout != null) {
            selectLayout.setVisibility(View.VISIBLE);
            selectLayout.reloadData();
        }
    }

    /**
     * Opens a menu content page in the base view over the tab pages: the base view is made
     * visible, emptied with each page released, and a new page for the menu index is created,
     * linked to the activity and added at full size.
     */
    private void showContentView(int requestCode) {
        // fragmentBaseView削除
        RelativeLayout frameLayout = (RelativeLayout) findViewById(R.id.fragmentBaseView);
        if (frameLayout != null) {
            frameLayout.setVisibility(View.VISIBLE);
            for (int i = frameLayout.getChildCount() - 1; i >= 0; i--) {
                View target = frameLayout.getChildAt(i);
                releaseContentView(target);
                frameLayout.removeViewAt(i);
            }
        }
        // 作成
        ParentLayout selectLayout = null;
        // The labelled block lets the privacy-policy and yearly-schedule values leave with no
        // page, as fanAction opens those externally. This method is private, and its only callers
        // here, menuSelect and showPurchaseContentView, never pass those two values.
        handle:
        {
            switch (requestCode) {
                case dMenu_ColFriends: { //宝塚友の会
                    selectLayout = new FriendInfoListFragment(getApplicationContext());
                }
                break;
                case dMenu_ColStamp: { //スタンプ帳
                    selectLayout = new StampRecyclerFragment(getApplicationContext());
                }
                break;
                case dMenu_ColCover: { //アート・コレクション
                    selectLayout = new CoverFragment(getApplicationContext());
                }
                break;
                case dMenu_ColCard: { //カード・コレクション
                    selectLayout = new CardFragment(getApplicationContext());
                }
                break;
                case dMenu_GoodsSheet: { //座席表
                    selectLayout = new SeatFragment(getApplicationContext());
                }
                break;
                case dMenu_OthSite: { //リンク
                    selectLayout = new LinkFragment(getApplicationContext());
                }
                break;
                case dMenu_HomeCampaign: //キャンペーン
                {
                    selectLayout = new CampainListFragment(getApplicationContext());
                }
                break;
                case dMenu_TakarazukaNews: { //宝塚歌劇ニュース
                    selectLayout = new TakarazukaKagekiNewsFragment(getApplicationContext());
                }
                break;
                case dMenu_ConPurchase: { //有料コンテンツ
                    selectLayout = new PurchaseDetailFragment(getApplicationContext());
                }
                break;
                case dMenu_ConPeriodical: { //スケジューラ通信
                    selectLayout = new PeriodicalListFragment(getApplicationContext());
                }
                break;
                case dMenu_ConPeriodicalLite: { //スケジューラ通信ライト
                    selectLayout = new PeriodicalLiteListFragment(getApplicationContext());
                }
                break;
                case dMenu_OthAbout: { //このアプリについて
                    selectLayout = new AboutFragment(getApplicationContext());
                }
                break;
                case dMenu_OthPrivacyPolicy: { //プライバシーポリシー
                    break handle;
                }
                case dMenu_GoodsSchedule: { //年間公演スケジュール
                    break handle;
                }
            }
        }

        if (selectLayout != null) {
            selectLayout.setOnGetActivityListener(mGetActivityListener);
        }
        if (selectLayout != null) {
            selectLayout.initViews();
        }
        // Layout Params
        LinearLayout.LayoutParams myParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        // Layout追加
        if (frameLayout != null) {
            frameLayout.addView(selectLayout, myParams);
        }
    }

    /**
     * Opens the periodical list in the base view like the menu item, but leaves
     * mCurrentSelectedMenu unchanged, so choosing that item from the menu afterwards still
     * rebuilds the page.
     */
    public void showSchedulerView(){
        // fragmentBaseView削除
        RelativeLayout frameLayout = (RelativeLayout) findViewById(R.id.fragmentBaseView);
        if (frameLayout != null) {
            frameLayout.setVisibility(View.VISIBLE);
            for (int i = frameLayout.getChildCount() - 1; i >= 0; i--) {
                View target = frameLayout.getChildAt(i);
                releaseContentView(target);
                frameLayout.removeViewAt(i);
            }
        }
        ParentLayout selectLayout = null;
        selectLayout = new PeriodicalListFragment(getApplicationContext());
        selectLayout.setOnGetActivityListener(mGetActivityListener);
        selectLayout.initViews();
        // Layout Params
        LinearLayout.LayoutParams myParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        // Layout追加
        if (frameLayout != null) {
            frameLayout.addView(selectLayout, myParams);
        }
    }

    // #####################################################
    // Action
    // #####################################################
    private void showConErrorDlg() {
        // Shown by setFragment to subscribers without a connection; OK only closes.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("オフラインの場合、スタンプが付与されません");
        builder.setPositiveButton("OK", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * OK and cancel both move on to the card present path, so a failed fetch still lets any queued
     * card presents be tried.
     */
    private void showPresentErrDlg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("通信失敗");
        builder.setMessage("次回オンラインになった時点でプレゼントをゲットできます");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                getPresent(1);
            }
        });
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getPresent(1);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * ダイアログ作成
     *
     * @param title
     * @param message
     * @return
     */
    @SuppressWarnings("unused")
    private Dialog createDialog(final String title, final String message) {
        // Builds a non-cancellable warning. OK only closes; the learn-more button opens the help
        // page after its placeholders are filled by replaceLanguageAndRegion.
        final Uri helpUri = Uri.parse(replaceLanguageAndRegion(getString(R.string.help_url)));
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setIcon(android.R.drawable.stat_sys_warning).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        final Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
                        startActivity(intent);
                    }
                });
        return builder.create();
    }

    /**
     * 文字列置換
     *
     * @param url
     * @return
     */
    private String replaceLanguageAndRegion(final String url) {
        // Fills %lang% and %region% with the default locale's language and country, both
        // lower-cased; with an English US locale, a/%lang%_%region% becomes a/en_us. A string with
        // neither placeholder is returned unchanged.
        if (url.contains("%lang%") || url.contains("%region%")) {
            final Locale locale = Locale.getDefault();
            return url.replace("%lang%", locale.getLanguage().toLowerCase()).replace("%region%",
                    locale.getCountry().toLowerCase());
        } else
            return url;
    }

    /**
     * フラグメント解放
     *
     * @param view
     */
    private void releaseContentView(View view) {
        // Frees data for the content page classes listed here; any other view is removed by the
        // caller without a release call.
        if (view instanceof StampRecyclerFragment) {
            StampRecyclerFragment fragment = (StampRecyclerFragment) view;
            fragment.releaseData();
        } else if (view instanceof CardFragment) {
            CardFragment fragment = (CardFragment) view;
            fragment.releaseData();
        } else if (view instanceof FriendInfoListFragment) {
            FriendInfoListFragment fragment = (FriendInfoListFragment) view;
            fragment.releaseData();
        } else if (view instanceof CoverFragment) {
            CoverFragment fragment = (CoverFragment) view;
            fragment.releaseData();
        } else if (view instanceof AboutFragment) {
            AboutFragment fragment = (AboutFragment) view;
            fragment.releaseData();
        } else if (view instanceof PeriodicalListFragment) {
            PeriodicalListFragment fragment = (PeriodicalListFragment) view;
            fragment.releaseData();
        }
    }

    /**
     * メモ入力
     */
    private void startMemoActivity(BookDetailView bookDetailView, DatabaseObject.UserData memoColumn, int memoNo) {
        // Remembers the column, the memo and its number for the result. The memo goes along as
        // MemoKey when present, and Memo2Key only for an existing memo, meaning a number of 0 or
        // more.
        mMemoColumnObj = bookDetailView.getColumnObject();
        mMemoObj = memoColumn;
        mMemoNo = memoNo;
        Intent intent = null;
        intent = new Intent(this, MemoActivity.class);
        if (mMemoObj != null) {
            intent.putExtra("MemoKey", mMemoObj);
        }
        if (mMemoNo >= 0) {
            intent.putExtra("Memo2Key", mMemoNo);
        }
        startActivityForResult(intent, kAddMemo_RequestCode);
    }

    /**
     * ツイッター
     *
     * @param isFacebook
     */
    private void startTweetActivity(boolean isFacebook) {
        // The tweet text is mTweetText, a space and the fixed tweet string; FacebookMode tells the
        // screen which mode to use. Results under kTwFb_RequestCode get no handling in
        // onActivityResult.
        Intent intent = null;
        intent = new Intent(this, TwitterTweetActivity.class);
        intent.putExtra("Tweet", mTweetText + " " + this.getString(R.string.IDS_MSG_TWEET));
        intent.putExtra("FacebookMode", isFacebook);
        startActivityForResult(intent, kTwFb_RequestCode);
    }

    /**
     * チケット購入方法
     */
    private void moveTicketLink() {
        // Opens the ticket page in a browser; fanAction calls this once the fan has closed.
        Uri uri = Uri.parse("http://web-b.example/ticket/index.html");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * DVD
     */
    private void moveDVDLink() {
        // Opens the shop page in a browser.
        Uri uri = Uri.parse("http://web-a.example/shop/");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * メモアクティビティ終了
     *
     * @param data
     */
    private void finishMemoActicity(Intent data) {
        // Reads the edited memo back from MemoKey, saves it, tells memo lists to reload and drops
        // the pending memo; onActivityResult calls this only for RESULT_OK.
        DatabaseObject.UserData memoObj = (DatabaseObject.UserData) data.getSerializableExtra("MemoKey");
        DatabaseManager.getInstance().updateUserData(memoObj);
        NotificationCenter.defaultCenter().postNotification("ReloadMemoNotification", null);

        mMemoObj = null;
    }

    /**
     * ブックコンテンツのViewを取得
     *
     * @return
     */
    private BookContentView getBookContentView() {
        // Overlays are found by string tag inside parentView. null means none is open, and
        // dispatchKeyEvent and onSaveInstanceState use that as their test.
        ViewGroup parent = getContentView();
        BookContentView bookContentView = (BookContentView) parent.findViewWithTag("BookContentView");
        return bookContentView;
    }

    private MovieView getMovieView() {
        ViewGroup parent = getContentView();
        MovieView movieView = (MovieView) parent.findViewWithTag("MovieView");
        return movieView;
    }

    /**
     * スライドメニュー項目データ
     */
    public class SlideMenuData {
        /**
         * no is the item's position across the whole menu and equals its dMenu_ constant; isEnd
         * hides the cell's divider.
         */
        public int no;
        public int iconResID;
        public String title;
        public boolean isEnd;

        public void releaseData() {
            title = null;
        }
    }

    /**
     * メニューリストクラス
     *
     */
    public class MenuAdapter extends InflateListAdapter<SlideMenuData> {

        private final Context mContext;

        /**
         * コンストラクタ
         *
         * @param context
         * @param itemResId
         */
        public MenuAdapter(Context context, int itemResId, SlideMenuData[] item) {
            super(context, itemResId, item);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder pattern: a new cell gets a holder for its three views, a reused cell takes
            // the holder from its tag, and the tag is set on every call so new cells carry it the
            // next time they are reused.
            MenuHolder menuHolder;
            View cellView = null;
            if (convertView == null) {
                cellView = View.inflate(mContext, R.layout.cell_menu, null);
                menuHolder = new MenuHolder();
                menuHolder.mMenuTitleTV = (TextView) cellView.findViewById(R.id.CellTitle);
                menuHolder.mMenuIconIV = (ImageView) cellView.findViewById(R.id.MenuIconIV);
                menuHolder.mDividerV = cellView.findViewById(R.id.DividerV);
            } else {
                cellView = convertView;
                menuHolder = (MenuHolder) convertView.getTag();
            }

            menuHolder.mMenuIconIV.setImageResource(getItem(position).iconResID);
            menuHolder.mMenuTitleTV.setText(getItem(position).title);
            // The divider shows unless the item ends a section.
            menuHolder.mDividerV.setVisibility(getItem(position).isEnd == true ? View.GONE : View.VISIBLE);
            cellView.setTag(menuHolder);

            return cellView;
        }
    }

    /**
     * スライドメニューリストViewHolder
     *
     */
    public static class MenuHolder {
        /**
         * Cached child views of one menu cell, stored as the cell's tag.
         */
        public TextView mMenuTitleTV;
        public ImageView mMenuIconIV;
        public View mDividerV;
    }

    public class TabbarClickListener implements View.OnTouchListener {


        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Runs for each touch event the button delivers, without checking the action. A
            // matched button shows its page and reports the screen to analytics.
            switch (view.getId()) {
                case R.id.tabButton_Schedule: {
                    showMainView(TAG_FRAGMENT_CALENDAR);
                    AnalyticsUtil.sendView("tabButton_Schedule", "スケジュール画面");
                }
                break;
                case R.id.tabButton_Life: {
                    showMainView(TAG_FRAGMENT_WHATISNEW);
                    AnalyticsUtil.sendView("tabButton_Life", "お知らせ画面");
                }
                break;
                case (R.id.tabButton_Business): {
                    showMainView(TAG_FRAGMENT_PERFORMANCE);
                    // Non-purchasers still see the performance page but also get a subscribe
                    // toast.
                    if (DataManager.sharedInstance().isPurchase(getApplicationContext()) == false) {
                        CustomToast.makeText(MainActivity.this,
                                getString(R.string.PERFORMANCE_DIALOG_MESSAGE_SUBSCRIBE),
                                Toast.LENGTH_SHORT).show();
                    }
                    AnalyticsUtil.sendView("tabButton_Business", "公演案内画面");
                }
                break;
                case R.id.tabButton_MyList: {
                    showMainView(TAG_FRAGMENT_MYLIST);
                    AnalyticsUtil.sendView("tabButton_MyList", "マイメモ画面");
                }
                break;
                case R.id.tabButton_Setting: {
                    showMainView(TAG_FRAGMENT_SETTING);
                    AnalyticsUtil.sendView("tabButton_Setting", "設定画面");
                }
                break;

            }
            return false;
        }

    }

    private NewCollectionParser.NewCollectionListener mBCListener = new NewCollectionParser.NewCollectionListener() {

        @Override
        public void onFinishParse(int type, int no, final int collectionNo,
                                  int resultCD) {
            // Result of a present fetch. A negative collection number means failure: one present
            // is still used up and dropped from the head of its list before the error dialog. On
            // success the item is stored, the per-ID present counter grows (ID 0 for covers, the
            // card ID for cards), the head entry is removed, analytics get one event, and the open
            // popup is refilled with the new image and text.
            boolean isArt = (type == NewCollectionParser.dGetCover ? true : false);
            if (collectionNo < 0) {
                DataManager.sharedInstance().mGetPresentNum--;
                if (isArt == false) {
                    if (DataManager.sharedInstance().mGetCardPresents != null &&
                            DataManager.sharedInstance().mGetCardPresents.size() > 0) {
                        DataManager.sharedInstance().mGetCardPresents.remove(0);
                    }
                } else {
                    if (DataManager.sharedInstance().mGetCoverPresents != null &&
                            DataManager.sharedInstance().mGetCoverPresents.size() > 0) {
                        DataManager.sharedInstance().mGetCoverPresents.remove(0);
                    }
                }
                NewCollectionParser.releaseData();
                showPresentErrDlg();
            } else {

                if (isArt == true) {
                    DatabaseManager.getInstance().registMyCover(collectionNo);

                    PreferenceManager.sharedManager().addPresentNumAtID(0);
                    DataManager.sharedInstance().mGetPresentNum--;
                    DataManager.sharedInstance().mGetCoverPresents.remove(0);

                    //GoogleAnalytics
                    String gaCategory = String.format("[%d] %s",
                            no,
                            DatabaseManager.getInstance().getTeamName(no));
                    // Category and label take the form [number] name; for example collection
                    // number 42 gives a label starting with [42].
                    String gaLabel = String.format("[%d] %s",
                            collectionNo,
                            DatabaseManager.getInstance().getFileName(collectionNo, isArt));
                    DebugLog.i(String.format("gaCategory:%s gaLabel:%s", gaCategory, gaLabel));
                    long gaVal = 1;
                    AnalyticsUtil.sendEvent(gaCategory, "アート", gaLabel, gaVal);
                } else {
                    DatabaseManager.getInstance().registMyCard(collectionNo);

                    PreferenceManager.sharedManager().addPresentNumAtID(DataManager.sharedInstance().mGetCardPresents.get(0));
                    DataManager.sharedInstance().mGetPresentNum--;
                    DataManager.sharedInstance().mGetCardPresents.remove(0);
                    //GoogleAnalytics
                    String gaCategory = String.format("[%d] %s",
                            no,
                            DatabaseManager.getInstance().getTeamName(no));
                    String gaLabel = String.format("[%d] %s",
                            collectionNo,
                            DatabaseManager.getInstance().getFileName(collectionNo, isArt));
                    DebugLog.i(String.format("gaCategory:%s gaLabel:%s", gaCategory, gaLabel));
                    long gaVal = 1;
                    AnalyticsUtil.sendEvent(gaCategory, "カード", gaLabel, gaVal);
                }
                TextView title = (TextView) MainActivity.this.findViewById(R.id.PopupTitleTV);
                if (title != null) {
                    title.setText((isArt == true ? "プレゼントゲット！" : "シークレットプレゼント\nゲット！"));
                    title.setTextSize((isArt == true ? 18 : 15));
                }
                ImageView image = (ImageView) MainActivity.this.findViewById(R.id.PopupIV);
                if (image != null) {
                    UtilRelease.releaseBmp(image);
                    System.gc();
                    ImageFetcher fetcher = Utils.getImageFetcher(MainActivity.this);
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    if (isArt == true) {
                        // Thumbnail size: covers get half the screen width capped at 360, cards a
                        // third capped at 240, and the height is capped at 1280. On a 1080 x 2340
                        // screen that gives 360 or 240 wide and 1280 high.
                        int sw = metrics.widthPixels / 2;
                        int sh = metrics.heightPixels;
                        if (sw > 360) {
                            sw = 360;
                        }
                        if (sh > 1280) {
                            sh = 1280;
                        }
                        String url = String.format("%s/getCollectionImage?no=%d&kind=1&thum=1", "http://api.example:18080/Service.asmx", collectionNo);
                        fetcher.loadImage(url, image, 0, sw, sh, false);
                    } else {
                        int sw = metrics.widthPixels / 3;
                        int sh = metrics.heightPixels;
                        if (sw > 240) {
                            sw = 240;
                        }
                        if (sh > 1280) {
                            sh = 1280;
                        }
                        String url = String.format("%s/getCollectionImage?no=%d&kind=2&thum=1", "http://api.example:18080/Service.asmx", collectionNo);
                        fetcher.loadImage(url, image, 0, sw, sh, false);
                    }
                }
                TextView caption = (TextView) MainActivity.this.findViewById(R.id.PopupCaptionTV);
                if (caption != null) {
                    caption.setText((isArt == true ? "「アート・コレクション」に\n画像が追加されました。" : "「カード・コレクション」に\nカードが追加されました。"));
                }
                View close = MainActivity.this.findViewById(R.id.CloseB);
                if (close != null) {
                    // Close offers another cover (tag 0) while covers remain, otherwise a card
                    // (tag 1); getPresent then checks the count itself.
                    if (DataManager.sharedInstance().mGetCoverPresents != null &&
                            DataManager.sharedInstance().mGetCoverPresents.size() > 0) {
                        close.setTag(0);
                    } else {
                        close.setTag(1);
                    }
                    close.setOnClickListener(mCloseAct);
                }
                NewCollectionParser.releaseData();
            }

        }

    };

    private NewCollectionParser.NewCollectionListener mBCListenerForFilling = new NewCollectionParser.NewCollectionListener() {

        @Override
        public void onFinishParse(int type, int no, final int collectionNo,
                                  int resultCD) {
            // Same handling as mBCListener for the filling chain, without the analytics event.
            // Close moves on through mPresentColseAct instead of mCloseAct, so any remaining
            // filled stamps come before further presents.
            boolean isArt = (type == NewCollectionParser.dGetCover ? true : false);
            if (collectionNo < 0) {
                DataManager.sharedInstance().mGetPresentNum--;
                if (isArt == false) {
                    DataManager.sharedInstance().mGetCardPresents.remove(0);
                } else {
                    DataManager.sharedInstance().mGetCoverPresents.remove(0);
                }
                NewCollectionParser.releaseData();
                showPresentErrDlg();
            } else {

                if (isArt == true) {
                    DatabaseManager.getInstance().registMyCover(collectionNo);

                    PreferenceManager.sharedManager().addPresentNumAtID(0);
                    DataManager.sharedInstance().mGetPresentNum--;
                    DataManager.sharedInstance().mGetCoverPresents.remove(0);
                } else {
                    DatabaseManager.getInstance().registMyCard(collectionNo);

                    PreferenceManager.sharedManager().addPresentNumAtID(DataManager.sharedInstance().mGetCardPresents.get(0));
                    DataManager.sharedInstance().mGetPresentNum--;
                    DataManager.sharedInstance().mGetCardPresents.remove(0);
                }
                TextView title = (TextView) MainActivity.this.findViewById(R.id.PopupTitleTV);
                if (title != null) {
                    title.setText((isArt == true ? "プレゼントゲット！" : "シークレットプレゼント\nゲット！"));
                    title.setTextSize((isArt == true ? 18 : 15));
                }
                ImageView image = (ImageView) MainActivity.this.findViewById(R.id.PopupIV);
                if (image != null) {
                    UtilRelease.releaseBmp(image);
                    System.gc();
                    ImageFetcher fetcher = Utils.getImageFetcher(MainActivity.this);
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    if (isArt == true) {
                        int sw = metrics.widthPixels / 2;
                        int sh = metrics.heightPixels;
                        if (sw > 360) {
                            sw = 360;
                        }
                        if (sh > 1280) {
                            sh = 1280;
                        }
                        String url = String.format("%s/getCollectionImage?no=%d&kind=1&thum=1", "http://api.example:18080/Service.asmx", collectionNo);
                        fetcher.loadImage(url, image, 0, sw, sh, false);
                    } else {
                        int sw = metrics.widthPixels / 3;
                        int sh = metrics.heightPixels;
                        if (sw > 240) {
                            sw = 240;
                        }
                        if (sh > 1280) {
                            sh = 1280;
                        }
                        String url = String.format("%s/getCollectionImage?no=%d&kind=2&thum=1", "http://api.example:18080/Service.asmx", collectionNo);
                        fetcher.loadImage(url, image, 0, sw, sh, false);
                    }
                }
                TextView caption = (TextView) MainActivity.this.findViewById(R.id.PopupCaptionTV);
                if (caption != null) {
                    caption.setText((isArt == true ? "「アート・コレクション」に\n画像が追加されました。" : "「カード・コレクション」に\nカードが追加されました。"));
                }
                View close = MainActivity.this.findViewById(R.id.CloseB);
                if (close != null) {
                    close.setOnClickListener(mPresentColseAct);
                }
                NewCollectionParser.releaseData();
            }

        }

    };

    /**
     * Type 0 fetches the next cover present when the count is positive and covers are queued;
     * otherwise the popup hides and the cover list is dropped. Type 1 fetches the first queued
     * card; with a positive count but no cards nothing happens, and with a zero count the popup
     * hides and the card list is dropped.
     */
    private void getPresent(int type) {
        switch (type) {
            case 0:
                if (DataManager.sharedInstance().mGetPresentNum > 0 &&
                        DataManager.sharedInstance().mGetCoverPresents != null &&
                        DataManager.sharedInstance().mGetCoverPresents.size() > 0) {
                    View view = this.findViewById(R.id.StampPaperV);
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    setPresentPopupView(0);
                } else {
                    View view = this.findViewById(R.id.StampPaperV);
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }

                    DataManager.sharedInstance().mGetCoverPresents = null;
                }
                break;
            case 1:
                if (DataManager.sharedInstance().mGetPresentNum > 0) {
                    if (DataManager.sharedInstance().mGetCardPresents != null &&
                            DataManager.sharedInstance().mGetCardPresents.size() > 0) {
                        View view = this.findViewById(R.id.StampPaperV);
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        setPresentPopupView(DataManager.sharedInstance().mGetCardPresents.get(0));
                    }
                } else {
                    View view = this.findViewById(R.id.StampPaperV);
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }

                    DataManager.sharedInstance().mGetCardPresents = null;
                }
                break;
        }
    }

    /**
     * Same rules as getPresent, but the fetch reports to the filling listener so the chain
     * continues afterwards.
     */
    private void getPresentForFilling(int type) {
        switch (type) {
            case 0:
                if (DataManager.sharedInstance().mGetPresentNum > 0 &&
                        DataManager.sharedInstance().mGetCoverPresents != null &&
                        DataManager.sharedInstance().mGetCoverPresents.size() > 0) {
                    View view = this.findViewById(R.id.StampPaperV);
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    setPresentPopupViewForFilling(0);
                } else {
                    View view = this.findViewById(R.id.StampPaperV);
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }

                    DataManager.sharedInstance().mGetCoverPresents = null;
                }
                break;
            case 1:
                if (DataManager.sharedInstance().mGetPresentNum > 0) {
                    if (DataManager.sharedInstance().mGetCardPresents != null &&
                            DataManager.sharedInstance().mGetCardPresents.size() > 0) {
                        View view = this.findViewById(R.id.StampPaperV);
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        setPresentPopupViewForFilling(DataManager.sharedInstance().mGetCardPresents.get(0));
                    }
                } else {
                    View view = this.findViewById(R.id.StampPaperV);
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }

                    DataManager.sharedInstance().mGetCardPresents = null;
                }
                break;
        }
    }

    /**
     * 0 selects the cover request with number 0; any other value is sent as the card number in the
     * card request. Results arrive on mBCListener.
     */
    private void setPresentPopupView(int no) {
        if (no == 0) {
            NewCollectionParser.getData(getApplicationContext(),
                    mBCListener,
                    NewCollectionParser.dGetCover,
                    0);
        } else {
            NewCollectionParser.getData(getApplicationContext(),
                    mBCListener,
                    NewCollectionParser.dGetCard,
                    no);
        }
    }

    private void setPresentPopupViewForFilling(int no) {
        if (no == 0) {
            NewCollectionParser.getData(getApplicationContext(),
                    mBCListenerForFilling,
                    NewCollectionParser.dGetCover,
                    0);
        } else {
            NewCollectionParser.getData(getApplicationContext(),
                    mBCListenerForFilling,
                    NewCollectionParser.dGetCard,
                    no);
        }
    }

    /**
     * null の場合に例外を投げる
     *
     * @param t
     * @param errorMessage
     */
    private void checkNotNull(Object t, String errorMessage) {
        // Throws NullPointerException with a message naming the missing constant.
        if (t == null) {
            throw new NullPointerException(String.format("Please set the %1$s constant and recompile the app.",
                    errorMessage));
        }
    }

    /* スケール変化アニメーション設定 */
    private AnimationDescription createScaleDownAnim(final View view) {
        // Shrinks from twice to normal size about the view's centre over 300 ms. The centre is
        // read when describe runs, so it uses the view's size at that moment, not when this method
        // is called.
        return new AnimationDescription() {
            @Override
            protected Animation describe() {
                return new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f,
                        view.getWidth() / 2.0f,
                        view.getHeight() / 2.0f);
            }
        }.waitBefore(0).duration(300).waitAfter(0);
    }

    /* Right アニメーション設定 */
    private AnimationDescription createTraRightAnim() {
        // Moves the view 30 px right of its resting place over 50 ms; the left variant mirrors it,
        // and the centre variant stays at 0 so the shake ends where it started.
        return new AnimationDescription() {
            @Override
            protected Animation describe() {
                return new TranslateAnimation(
                        Animation.ABSOLUTE, 0.0f,
                        Animation.ABSOLUTE, 30f,
                        Animation.ABSOLUTE, 0.0f,
                        Animation.ABSOLUTE, 0.0f);
            }
        }.waitBefore(0).duration(50).waitAfter(0);
    }

    /* Left アニメーション設定 */
    private AnimationDescription createTraLeftAnim() {
        return new AnimationDescription() {
            @Override
            protected Animation describe() {
                return new TranslateAnimation(
                        Animation.ABSOLUTE, 0.0f,
                        Animation.ABSOLUTE, -30f,
                        Animation.ABSOLUTE, 0.0f,
                        Animation.ABSOLUTE, 0.0f);
            }
        }.waitBefore(0).duration(50).waitAfter(0);
    }

    /* Center アニメーション設定 */
    private AnimationDescription createTraCenterAnim() {
        return new AnimationDescription() {
            @Override
            protected Animation describe() {
                return new TranslateAnimation(
                        Animation.ABSOLUTE, 0.0f,
                        Animation.ABSOLUTE, 0.0f,
                        Animation.ABSOLUTE, 0.0f,
                        Animation.ABSOLUTE, 0.0f);
            }
        }.waitBefore(0).duration(50).waitAfter(0);
    }

    /**
     * Prepares, but does not start, the stamp animation: scale-down, then left, right, left and
     * centre shifts on the given view. Callers start mStampAnim themselves; while the cover is up,
     * the cover handler starts it after hiding the cover.
     */
    private void setChildAnim(View view) {
        AnimationDescription traLeft = createTraLeftAnim();
        AnimationDescription traRight = createTraRightAnim();
        AnimationDescription traCenter = createTraCenterAnim();
        AnimationDescription scaleDown = createScaleDownAnim(view);

        mStampAnim = new SequentialAnimationsRunner(this)
                .add(new AnimationDescription().targetViews(view),
                        scaleDown,
                        traLeft,
                        traRight,
                        traLeft,
                        traCenter
                ).onFinish(new AnimationsFinishListener() {
                    @Override
                    protected void exec() {
                        mIsAnimating = false;
                    }
                });
    }

    /**
     * Handles a menu choice. The first purchase tap from the menu goes through
     * checkAndShowPurchaseDetail, which calls back here with gaFlg false. Otherwise the fan is
     * toggled closed, and unless the item is already shown or ishowFusenBtn is false, the page for
     * the index is opened. Items with no case below, such as tickets or the privacy policy, are
     * handled in fanAction once the close animation ends.
     */
    private void menuSelect(int position, boolean gaFlg, boolean ishowFusenBtn) {
        if (gaFlg == true &&
                mCurrentSelectedMenu != position &&
                dMenu_ConPurchase == position) {
            mRequestAction = -1;
            checkAndShowPurchaseDetail();
            return;
        }
        mRequestAction = position;
        showFan();
        // A repeat of the current item only closes the fan.
        if (mCurrentSelectedMenu == mRequestAction) {
            mRequestAction = -1;
            return;
        }

        // False is passed after a failed server check: the fan still closes but nothing opens.
        if (ishowFusenBtn == false) {
            mRequestAction = -1;
            return;
        }

        switch (mRequestAction) {
            case dMenu_HomeSchedule: {
                mCurrentSelectedMenu = mRequestAction;
                showMainView(TAG_FRAGMENT_CALENDAR);
                AnalyticsUtil.sendView("dMenu_HomeSchedule", "スケジュール画面");
            }
            break;
            case dMenu_HomeNews: {
                mCurrentSelectedMenu = mRequestAction;
                showMainView(TAG_FRAGMENT_WHATISNEW);
                AnalyticsUtil.sendView("dMenu_HomeNews", "お知らせ画面");
            }
            break;
            // TAG_FRAGMENT_FRIEND matches no page, so this call hides every tab page before the
            // content page is added to the base view.
            case dMenu_TakarazukaNews: {
                mCurrentSelectedMenu = mRequestAction;
                showMainView(TAG_FRAGMENT_FRIEND);
                showContentView(dMenu_TakarazukaNews);
            }
            break;
            case dMenu_ColFriends: {
                mCurrentSelectedMenu = mRequestAction;
                showMainView(TAG_FRAGMENT_FRIEND);
                showContentView(dMenu_ColFriends);
            }
            break;
            // The campaign tag shows its page in the tab area, then the campaign list goes into
            // the base view on top.
            case dMenu_HomeCampaign: {
                mCurrentSelectedMenu = mRequestAction;
                showMainView(TAG_FRAGMENT_CAMPAIGN);
                showContentView(dMenu_HomeCampaign);
            }
            break;
            case dMenu_HomePfms: {
                mCurrentSelectedMenu = mRequestAction;
                showMainView(TAG_FRAGMENT_PERFORMANCE);
                if (DataManager.sharedInstance().isPurchase(getApplicationContext()) == false) {
                    CustomToast.makeText(MainActivity.this,
                            getString(R.string.PERFORMANCE_DIALOG_MESSAGE_SUBSCRIBE),
                            Toast.LENGTH_SHORT).show();
                }
                AnalyticsUtil.sendView("dMenu_HomePfms", "公演案内画面");
            }
            break;
            case dMenu_HomeMemo: {
                mCurrentSelectedMenu = mRequestAction;
                showMainView(TAG_FRAGMENT_MYLIST);
                AnalyticsUtil.sendView("dMenu_HomeMemo", "マイメモ画面");
            }
            break;
            case dMenu_HomeSetting: {
                mCurrentSelectedMenu = mRequestAction;
                showMainView(TAG_FRAGMENT_SETTING);
                AnalyticsUtil.sendView("dMenu_HomeSetting", "設定画面");
            }
            break;
            case dMenu_ColStamp:
            case dMenu_ColCover:
            case dMenu_ColCard:
            case dMenu_ConPurchase:
            case dMenu_ConPeriodical:
            case dMenu_ConPeriodicalLite:
            case dMenu_GoodsSheet:
            case dMenu_OthSite:
            case dMenu_OthAbout: {
                mCurrentSelectedMenu = mRequestAction;
                showContentView(mRequestAction);
            }
            break;
        }
    }

    /**
     * Download tasks for the purchase check, kept so the listeners and releaseData can cancel
     * them.
     */
    private ServerInfoParser.DownloadTask plfrg_mSIDownloadTask = null;
    private UserPolicyParser.DownloadTask plfrg_mUPDownloadTask = null;

    /**
     * Created while the activity is constructed on the main thread, so its posts run there.
     */
    private Handler plfrg_mHandler = new Handler();
    private boolean plfrg_isDispDialog = false; // ダイアログ表示済みかどうか

    /**
     * Cancels pending download tasks and drops the dialog listeners and the handler.
     */
    public void releaseData() {
        plfrg_mDlgAct = null;
        plfrg_mCancelAct = null;
        if (plfrg_mSIDownloadTask != null) {
            plfrg_mSIDownloadTask.cancel(true);
            plfrg_mSIDownloadTask = null;
        }
        if (plfrg_mUPDownloadTask != null) {
            plfrg_mUPDownloadTask.cancel(true);
            plfrg_mUPDownloadTask = null;
        }
        plfrg_mHandler = null;
    }

    /**
     * Purchasers, and non-purchasers whose server time is known, go straight to the purchase page.
     * Otherwise server info and then user policy are fetched in sequence, and plfrg_mUPListener
     * makes the decision.
     */
    private void checkAndShowPurchaseDetail() {
        if (DataManager.sharedInstance().isPurchase(getApplicationContext()) == false) {
            if (DataManager.sharedInstance().mServerCal == null) {
                plfrg_mSIDownloadTask = new ServerInfoParser.DownloadTask();
                plfrg_mUPDownloadTask = new UserPolicyParser.DownloadTask();
                ServerInfoParser.setDownloadTask(plfrg_mSIDownloadTask);
                ServerInfoParser.getData(getApplicationContext(), plfrg_mSIListener);
            } else {
                plfrg_isDispDialog = false;
                menuSelect(dMenu_ConPurchase, false, true);
            }
        } else {
            plfrg_isDispDialog = false;
            menuSelect(dMenu_ConPurchase, false, true);
        }
    }

    private ServerInfoParser.ServerInfoListener plfrg_mSIListener = new ServerInfoParser.ServerInfoListener() {

        private ForcedUpdateDlgManager mDlgMgr = null;

        // Chains the second download: the server-info task is cancelled and cleared, then the
        // user-policy fetch runs with the task prepared in checkAndShowPurchaseDetail.
        @Override
        public void onFinishParse(int i) {
            if (plfrg_mSIDownloadTask != null) {
                plfrg_mSIDownloadTask.cancel(true);
                plfrg_mSIDownloadTask = null;
            }
            UserPolicyParser.setDownloadTask(plfrg_mUPDownloadTask);
            UserPolicyParser.getData(getApplicationContext(), plfrg_mUPListener);
        }

        /**
         * 強制アップデートダイアログを表示する.
         */
        @Override
        public void onRequestForcedUpdate() {
            // Same forced-update dialog as in reInitIfNeed: OK opens the store page if possible
            // and finishes the activity.
            mDlgMgr = new ForcedUpdateDlgManager(getSupportFragmentManager(), "ForcedUpdateDialog") {
                @Override
                public void startShowDlg() {
                }

                @Override
                public void startHiddenDlg() {
                }

                @Override
                public void finishedShowDlg() {
                }

                @Override
                public void finishedHiddenDlg() {
                    if (mDlgMgr != null) {
                        mDlgMgr.releaseData();
                        mDlgMgr = null;
                    }
                }

                @Override
                public View.OnClickListener getOKBtnClicked() {
                    return new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent intent = UtilIntent.createGooglePlayIntent(MainActivity.this.getApplicationContext());
                                if (intent != null) {
                                    MainActivity.this.startActivity(intent);
                                }
                            } catch (ActivityNotFoundException ex) {
                            }
                            MainActivity.this.finish();
                        }
                    };
                }

                @Override
                public DialogInterface.OnKeyListener getHardwareBackClicked() {
                    return null;
                }
            };
            mDlgMgr.showDialog();
        }

        /**
         * サーバ更新情報からバージョンチェック.
         */
        @Override
        public boolean isNeedForcedUpdate(String serverVersionStr) {
            return UtilCheckVersionNum.isNeedUpdate(getApplicationContext(), serverVersionStr);
        }

    };

    private UserPolicyParser.UserPolicyListener plfrg_mUPListener = new UserPolicyParser.UserPolicyListener() {

        // If the fetches produced a server time, the purchase page opens. Otherwise, through the
        // handler, the connection error shows and menuSelect runs with ishowFusenBtn false, which
        // only closes the fan.
        @Override
        public void onFinishParse(boolean isFirst, int version) {
            if (plfrg_mUPDownloadTask != null) {
                plfrg_mUPDownloadTask.cancel(true);
                plfrg_mUPDownloadTask = null;
            }
            if (DataManager.sharedInstance().mServerCal != null) {
                plfrg_isDispDialog = false;
                menuSelect(dMenu_ConPurchase, false, true);
            } else {
                // The runnable removes itself from the handler before acting, so it cannot run
                // again from the queue.
                plfrg_mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (plfrg_mHandler != null) {
                            plfrg_mHandler.removeCallbacks(this);
                        }
                        plfrg_showConErrorDlg();
                        menuSelect(dMenu_ConPurchase, false, false);
                    }
                });
            }
        }

    };

    private DialogInterface.OnClickListener plfrg_mDlgAct = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The negative button, present only in the receipt dialog, opens the store page; any
            // button then closes the dialog and clears the shown flag.
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                startMarket();
            }
            dialog.dismiss();
            plfrg_isDispDialog = false;
        }

    };

    /**
     * Also used by the missing-PDF-viewer notice, so cancelling that notice clears
     * plfrg_isDispDialog too.
     */
    private DialogInterface.OnCancelListener plfrg_mCancelAct = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            dialog.dismiss();
            plfrg_isDispDialog = false;
        }

    };

    private void plfrg_showConErrorDlg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle("通信失敗");
        builder.setMessage("電波の良いところでリトライして下さい");
        builder.setPositiveButton("OK", plfrg_mDlgAct);
        builder.setOnCancelListener(plfrg_mCancelAct);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void plfrg_showReceiptDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle("現在課金中です");
        // The message comes from the billing helper for its first predefined product ID.
        builder.setMessage(mBilling.getPurchaseInfoMessage(mBilling.predefinedSkus.get(0)));
        builder.setPositiveButton("OK", plfrg_mDlgAct);
        builder.setNegativeButton("解約", plfrg_mDlgAct);
        builder.setOnCancelListener(plfrg_mCancelAct);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void showCordEndDlg() {
        // Rebuilds the menu first, then shows a non-cancellable notice whose only button opens the
        // purchase page.
        MenuCreate();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String str = "【お試し期間が終了しました】";
        builder.setTitle(str);
        str = "このまま継続して\n"
                + "有料コンテンツサービスを\n"
                + "ご利用になりたい方は、\n"
                + "「基本パック」の定期購入を\n"
                + "お願いいたします。";
        builder.setMessage(str);
        builder.setPositiveButton("定期購入はこちら",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.this.showPurchaseView();
                    }
                });
        builder.setCancelable(false);
        builder.create().show();
    }

    public void showPurchaseView() {
        // Marks the purchase item as current, so a later menu tap on it only closes the fan, then
        // replaces the base view's contents with a new purchase page.
        mCurrentSelectedMenu = dMenu_ConPurchase;
        // fragmentBaseView削除
        RelativeLayout frameLayout = (RelativeLayout) findViewById(R.id.fragmentBaseView);
        if (frameLayout != null) {
            frameLayout.setVisibility(View.VISIBLE);
            for (int i = frameLayout.getChildCount() - 1; i >= 0; i--) {
                View target = frameLayout.getChildAt(i);
                releaseContentView(target);
                frameLayout.removeViewAt(i);
            }
        }
        // 作成
        ParentLayout selectLayout = null;
        selectLayout = new PurchaseDetailFragment(getApplicationContext());
        selectLayout.setOnGetActivityListener(mGetActivityListener);
        selectLayout.initViews();
        // Layout Params
        LinearLayout.LayoutParams myParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        // Layout追加
        if (frameLayout != null) {
            frameLayout.addView(selectLayout, myParams);
        }
    }

    public void showPurchaseContentView() {
        // 有料コンテンツリストを開く
        mCurrentSelectedMenu = dMenu_ConPurchase;
        showContentView(dMenu_ConPurchase);
    }

    // 購入情報を確認する
    public void checkInventory() {
        // Initialises billing, queries existing purchases, updates the stored period for each one,
        // then finishes on the main thread whether or not any purchases came back. Without a
        // billing helper only an error is logged.
        CustomToast.makeText(this, "購入情報を取得します。", Toast.LENGTH_SHORT).show();
        if (mBilling != null) {
            mBilling.initialize(() -> {
                mBilling.queryPurchases(purchases -> {
                    if (purchases != null) {
                        DebugLog.i(TAG, "previous purchases size : " + purchases.size());
                        if (purchases.size() > 0) {
                            for (Purchase purchase : purchases) {
                                mBilling.updatePeriodMonth(purchase);
                            }
                        }
                    }
                    onFinishCheckInventory();
                });
            });
        } else {
            DebugLog.e(TAG, "checkInventory billing : null");
        }
    }

    private void onFinishCheckInventory(){
		// Moved to the UI thread because the toast needs it; push registration follows the
		// purchase state just updated by the query.
		runOnUiThread(() -> {
			if (DataManager.sharedInstance().isPurchase(getApplicationContext())) {
				DebugLog.d(TAG, "Inventory 商品を購入済み");
				PushManager.registPush(getApplicationContext());
			} else {
				DebugLog.e(TAG, "Inventory 購入してないor課金切れ");
				CustomToast.makeText(MainActivity.this, "購入情報を取得できませんでした。", Toast.LENGTH_SHORT).show();
				// プッシュ通知解除
				PushManager.unregistPush(getApplicationContext());
			}
		});
	}
    public void showAlertForCalendarPermissionInfo() {
        // Explains the calendar permission; the dialog cannot be cancelled, and OK closes it and
        // then requests the permission.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage(getString(R.string.permission_body_home));
        builder.setPositiveButton(getString(R.string.IDS_BTN_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                requestCalendarPermission();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    private void requestCalendarPermission() {
        // Asks for write and read together; onRequestPermissionsResult checks only the first
        // result, which is the write permission.
        String[] permission = new String[]{
                Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CALENDAR
        };
        ActivityCompat.requestPermissions(this, permission, kCalendarPermissionRequestCode);
    }

    private void checkCalendarPermission() {
        // Without permission: if the system would show no rationale for either permission, the
        // request goes out directly; otherwise the explanation dialog comes first.
        if (!CalendarManager.hasCalendarPermission(this)) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CALENDAR)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CALENDAR)) {
                requestCalendarPermission();
            } else {
                showAlertForCalendarPermissionInfo();
            }
        } else {
            // start activity
            if (mIntentNavigateAfterPermission != null && kRequestCodeAfterPermission > 0) {
                // With permission held, a stashed launch (request code above 0) starts now; after
                // a reset to -1 nothing starts.
                startActivityForResult(mIntentNavigateAfterPermission, kRequestCodeAfterPermission);
            }
        }
    }


}
