/*
 * Startup screen that waits for a fixed splash delay and several downloads to finish in parallel,
 * then checks billing and calendar access before opening MainActivity. onCreate posts a runnable
 * that starts a 1.5-second splash thread, a data thread, the server-info request and the
 * user-policy request. The data thread chains a topic download, a periodical download and a lite
 * periodical download, and server info in turn starts five parse controllers. Every completion
 * sets one of eight mIsFin flags and calls moveToMainAct, which moves on only once all eight are
 * set. From there the flow runs through checkInventory, finishedBillingCheck,
 * checkCalendarPermission and CalcTask to moveMethod, which shows a dialog or launches
 * MainActivity.
 */
package jp.co.welmedex.Scheduler;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.android.billingclient.api.Purchase;
import com.uphyca.imageloadlib.ImageFetcher;
import com.uphyca.imageloadlib.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.co.telvivio.android.common.CustomToast;
import jp.co.telvivio.android.common.UtilAsset;
import jp.co.telvivio.android.common.UtilGetRandNumWithRange;
import jp.co.cytedex.takarazuka2013.billing.TakarazukaBillingImpl;
import jp.co.cytedex.takarazuka2013.calendar.CalendarManager;
import jp.co.cytedex.takarazuka2013.controller.CardController;
import jp.co.cytedex.takarazuka2013.controller.CoverController;
import jp.co.cytedex.takarazuka2013.controller.PfmsDetailController;
import jp.co.cytedex.takarazuka2013.controller.PfmsListController;
import jp.co.cytedex.takarazuka2013.controller.StudentController;
import jp.co.cytedex.takarazuka2013.customui.SplashView;
import jp.co.cytedex.takarazuka2013.database.DataManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseObject;
import jp.co.cytedex.takarazuka2013.dialog.ForcedUpdateDlgManager;
import jp.co.cytedex.takarazuka2013.parseer.PeriodicalDataParser;
import jp.co.cytedex.takarazuka2013.parseer.ServerInfoParser;
import jp.co.cytedex.takarazuka2013.parseer.TopicBigTitleAndTopicListParser;
import jp.co.cytedex.takarazuka2013.parseer.TopicListParser;
import jp.co.cytedex.takarazuka2013.parseer.UserPolicyParser;
import jp.co.cytedex.takarazuka2013.utility.DebugLog;
import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;
import jp.co.cytedex.takarazuka2013.utility.UtilCheckVersionNum;
import jp.co.cytedex.takarazuka2013.utility.UtilIntent;

/** 
* 起動画面スタート 
*/  
public class TopActivity extends BaseFragmentActivity { 
	private final static String TAG = "TopActivity";

	/**
	 * Both tasks are created in the posted startup runnable and handed to their parsers. Each is
	 * cancelled and nulled once its step finishes or in onDestroy, and mPeriodicalTask is replaced
	 * by a fresh task before the lite request.
	 */
	private TopicBigTitleAndTopicListParser.DownloadTask mTopicTask = null;
	private PeriodicalDataParser.DownloadTask mPeriodicalTask = null;
	/**
	 * Each worker reports completion by sending an empty message to its handler. The handler nulls
	 * its own field, so the worker's null check will not send a second message.
	 */
	private Thread mSplashThread = null;
	private Thread mDataThread = null;
	private Handler mSplashHandler = null;
	private Handler mDataHandler = null;
	
	/**
	 * Completion flags read together by moveToMainAct. The five controller flags are reset to
	 * false just before each controller starts in getServerInfo.
	 */
	private boolean mIsFinSplash = false;
	private boolean mIsFinData = false;
	private boolean mIsFinUserPolicyParse = false;
	private boolean mIsFinCardParse = false;
	private boolean mIsFinCoverParse = false;
	private boolean mIsFinStudentParse = false;
	private boolean mIsFinPfmsListParse = false;
	private boolean mIsFinPfmsDetailParse = false;
	
	/**
	 * True when the stored DB update level is below 4; both news dialog buttons clear it.
	 */
	private boolean mIsInitV2 = false;
	private boolean mIsNeedConfirm = false;
	private boolean mIsShowableTimeoutDlg = false;
	/**
	 * Set by the timeout dialog's OK button and reset to false each time moveToMainAct passes its
	 * gate.
	 */
	private boolean mIsActionedTimeoutDlg = false;
	/**
	 * Lets moveMethod show the news dialog at most once per activity instance, so the call made
	 * from a dialog button goes straight on to navigation.
	 */
	private boolean mIsAnnounceDlgOpened = false;
	/**
	 * Set by the news dialog's positive button; moveMethod then adds the purchase-view extra to
	 * the MainActivity intent.
	 */
	private boolean mShowPurchaseView = false;
	private Handler mHandler = null;
	
	private TakarazukaBillingImpl mBilling;
	/**
	 * Request code that onRequestPermissionsResult matches to recognise the calendar request.
	 */
	private final int kCalendarPermissionRequestCode = 20;
	/**
	 * Counts consecutive failed server-info requests. It is reset to 0 after a success or after
	 * retries are exhausted.
	 */
	private int mServerInfoRetryCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_top);

		// Registers the notification channel before any other startup work.
		createNotificationChannel();

		// One-shot image cache clear. The flag is cleared right after, so later launches skip it.
		if (PreferenceManager.sharedManager().getInit215()) {
			final ImageFetcher imageFetcher = Utils.getImageFetcher(this);
			imageFetcher.getImageCache().clearCache();

			PreferenceManager.sharedManager().setInit215(false);
		}

		final Intent intent = getIntent();
		final String action = intent.getAction();
		// A VIEW intent whose "type" query parameter ends with "billing" is only logged; startup
		// proceeds the same way.
		if (Intent.ACTION_VIEW.equals(action)) {
			final Uri data = intent.getData();
			if (data != null) {
				final String type = data.getQueryParameter("type");
				if (type != null && type.endsWith("billing")) {
					DebugLog.i("clean?type=billing");
				}
			}
		}

		// Defers the heavy startup work until after onCreate returns, on this thread's looper. The
		// runnable removes itself and drops the handler so it runs only once.
		mHandler = new Handler();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mHandler.removeCallbacks(this);
				mHandler = null;
				
				// DB更新が必要かを判定する
				mIsInitV2 = (PreferenceManager.sharedManager().getDBUpdate() < 4) ? true : false;
				DebugLog.i("initV2 = " + mIsInitV2 + ", dbUpdate = " + PreferenceManager.sharedManager().getDBUpdate()
						+ ", d200Version = " + 4);  
				DebugLog.i("initV213 = " + PreferenceManager.sharedManager().getInit213());

				DebugLog.i("Clash", "TopActivity");  
				// Initialises the database and preference singletons that the parsers, controllers
				// and CalcTask use later.
				DatabaseManager.getInstance().init(getApplicationContext());
				PreferenceManager.sharedManager().init(getApplicationContext());

				// スケールサイズ一括設定
				DataManager.sharedInstance().mCoverThumbSampleSize = getResources().getInteger(R.integer.CoverThumb_SampleSize);
				DataManager.sharedInstance().mCoverSampleSize = getResources().getInteger(R.integer.Cover_SampleSize);

				// PDFを保存する 
				File parentDir = new File(Environment.getExternalStorageDirectory(),".data");
				File file = new File(parentDir,".psd");
				UtilAsset.copyFiles(getApplicationContext(),null,"pdf",file);

				// スプラッシュを表示
				SplashView splashView = new SplashView(getApplicationContext());
				// Lays the splash over parentView while the background work runs.
				splashView.showInViewGroup(getContentView(), false);

				// スプラッシュ用スレッド
				mSplashThread = new Thread(mSplashRunnable);
				// Bound to the main looper, so moveToMainAct runs on the UI thread even though the
				// message comes from a worker thread.
				mSplashHandler = new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);

						// スレッドを解放する
						mSplashHandler = null;
						mIsFinSplash = true;

						// メイン画面へ移動する
						moveToMainAct();
					}
				};
				// データ処理用スレッド
				mDataThread = new Thread(mDataRunnable);
				mDataHandler = new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						// スレッドを解放する
						mDataHandler = null;
						mIsFinData = true;

						// メイン画面へ移動する 
						moveToMainAct();
					}
				};

				// 番組/トピックス更新タスク
				mTopicTask = new TopicBigTitleAndTopicListParser.DownloadTask();
				mPeriodicalTask = new PeriodicalDataParser.DownloadTask();

				// スレッドを開始する
				mSplashThread.start();
				mDataThread.start();

				// スプラッシュ中にサーバ関係情報を取得する。
				getServerInfo();
				// 利用規約情報をGetする
				UserPolicyParser.UserPolicyListener listener = new UserPolicyParser.UserPolicyListener() {
					@Override
					public void onFinishParse(boolean func, int returnCode) {
						// 取得用タスクを解放する
						UserPolicyParser.releaseData(); 

						// タイムアウトエラー
						if (returnCode == 1) {
							DebugLog.i("timeout");
						}

						// メイン画面へ移動する 
						mIsFinUserPolicyParse = true;
						moveToMainAct();
					}
				};
				UserPolicyParser.setDownloadTask(null);
				UserPolicyParser.getData(getApplicationContext(), listener);
			}
		});
		// Created in onCreate itself, so it already exists when checkInventory or CalcTask first
		// use it.
		mBilling = new TakarazukaBillingImpl(this);
	} 

	private void startCalendarTask() {
		new CalcTask().execute("");
	}

	/**
	 * If calendar permission is held, the task starts at once. If not, and no rationale is due (as
	 * on a first request or after "don't ask again"), permission is requested and the task starts
	 * from onRequestPermissionsResult. When a rationale is due, the task starts without asking.
	 */
	private void checkCalendarPermission() {
		if (!CalendarManager.hasCalendarPermission(this)) {
			final boolean isShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CALENDAR)
					|| ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CALENDAR);

			if (!isShowRationale) {
				requestCalendarPermission();
			} else {
				startCalendarTask();
			}
		} else {
			startCalendarTask();
		}
	}

	private void requestCalendarPermission() {
		ActivityCompat.requestPermissions(
				this,
				new String[] {
						Manifest.permission.WRITE_CALENDAR,
						Manifest.permission.READ_CALENDAR
				},
				kCalendarPermissionRequestCode
		);
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The result is not read from grantResults. The task starts whatever the outcome,
		// running with whatever access exists.
		if (requestCode == kCalendarPermissionRequestCode) {
			startCalendarTask();
		}
	}

	/**
	 * Requests server info and, once it succeeds or retries run out, starts the card, cover,
	 * student, PFMS list and PFMS detail controllers. Each controller sets its own flag and calls
	 * moveToMainAct.
	 */
	private void getServerInfo() {
		// 静的パラメータを設定する
		ServerInfoParser.ServerInfoListener serverInfoListener = new ServerInfoParser.ServerInfoListener() 
		{
			// 強制アップデーター
			private ForcedUpdateDlgManager mDlgMgr = null;
			@Override 
			public void onFinishParse(int returnCode) 
			{
				ServerInfoParser.releaseData();

				// タイムアップエラー -> 5回リトライ
				if (returnCode != 0)
				{
					DebugLog.i("timeout");

					++mServerInfoRetryCount;

					// 取得用データを解放する
					ServerInfoParser.releaseData();

					// 5回リトライを試みる
					if (mServerInfoRetryCount <= 5) 
					{
						DebugLog.i( "serverInfo", "リトライ - " + mServerInfoRetryCount );
					    getServerInfo();
						return;
					}
					else
					{
						DebugLog.i( "serverInfo", "リトライ終了 - " + mServerInfoRetryCount );

						// Fills mServerCal with the device time and marks it as local. Because
						// mServerCal is then non-null, moveToMainAct takes the checkInventory
						// path.
						DataManager.sharedInstance().mServerCal			= Calendar.getInstance();
						DataManager.sharedInstance().isLocalCal			= true;
					}
				}

				DebugLog.i( "serverInfo", "データ取得 - " + mServerInfoRetryCount );


				// Reset so that a later getServerInfo call starts with a full set of retries.
				mServerInfoRetryCount = 0;

				// カードを解析 -> DBにデータを登録
				{
					// Each flag is cleared before its controller starts and set in that
					// controller's callback, whatever isParseSuccess reports.
					mIsFinCardParse = false;
					CardController c = new CardController(){
						@Override
						public void onFinishedMethod(boolean isParseSuccess) {
							mIsFinCardParse = true;
							moveToMainAct();
						}
					};
					c.getAndDBSetCardData(getApplicationContext());
				}
				// カバーを解析 -> DBにデータを登録
				{
					mIsFinCoverParse = false;
					CoverController c = new CoverController(){
						@Override
						public void onFinishedMethod(boolean isParseSuccess) {
							mIsFinCoverParse = true;
							moveToMainAct();
						}
					};
					c.getAndDBSetCoverDataIfNeed(getApplicationContext());
				}
				// 生徒データを解析 -> DBにデータを登録
				{
					mIsFinStudentParse = false;
					StudentController c = new StudentController(){
						@Override
						public void onFinishedMethod(boolean isParseSuccess) {
							mIsFinStudentParse = true;
							moveToMainAct();
						}
					};
					c.getAndDBSetStudentData(getApplicationContext());
				}
				// PFMSリストを解析 -> DBにデータを登録
				{
					mIsFinPfmsListParse = false;
					new PfmsListController(){
						@Override
						public void onFinishedMethod(boolean isParseSuccess) {
							mIsFinPfmsListParse = true;
							moveToMainAct();
						}
					}.getAndDBSetPfmsListData(getApplicationContext());
				}
				// PFMS詳細を解析 -> DBにデータを登録
				{
					mIsFinPfmsDetailParse = false;
					new PfmsDetailController(){
						@Override
						public void onFinishedMethod(boolean isParseSuccess) {
							mIsFinPfmsDetailParse = true;
							moveToMainAct();
						}
					}.getAndDBSetPfmsDetailData(getApplicationContext());
				}

			}

			@Override
			public void onRequestForcedUpdate() {
				// Shows the forced-update dialog. The hide callback releases the manager, and
				// returning null from getHardwareBackClicked installs no back-key handler.
				mDlgMgr = new ForcedUpdateDlgManager(getSupportFragmentManager(), "ForcedUpdateDialog")
				{
					@Override
					public void finishedShowDlg() 
					{	
					}

					@Override
					public void startShowDlg() 
					{	
					}

					@Override
					public void finishedHiddenDlg() 
					{	
						if (mDlgMgr != null) {
							mDlgMgr.releaseData();
							mDlgMgr = null;
						}
					}

					@Override
					public void startHiddenDlg() 
					{	
					}

					@Override
					public View.OnClickListener getOKBtnClicked() 
					{
						View.OnClickListener listener = new View.OnClickListener()
						{
							@Override
							public void onClick(View v) 
							{
								// ストアへ遷移
								try{
									Intent i = UtilIntent.createGooglePlayIntent(getApplicationContext());
									if (i != null) {
										// Opens the store only when UtilIntent returns an intent.
										// A missing store app raises ActivityNotFoundException,
										// which is ignored.
										startActivity(i);
									}
								}catch (ActivityNotFoundException e) {
									// ストアが無い場合は何もしない
								}
								// The activity finishes whether or not the store opened, so
								// startup never continues past a forced update.
								TopActivity.this.finish();
							}
						};
						return listener;
					}

					@Override
					public DialogInterface.OnKeyListener getHardwareBackClicked() 
					{
						return null;
					}};
					mDlgMgr.showDialog();
			}

			@Override
			public boolean isNeedForcedUpdate(String version) {
				// 強制バージョンアップが必要かをチェックする
				return UtilCheckVersionNum.isNeedUpdate(getApplicationContext(), version);
			}
		};


		ServerInfoParser.setDownloadTask( null );
		ServerInfoParser.getData(getApplicationContext(), serverInfoListener);
	} 

	protected void onStart() {
		super.onStart();
	}


	protected void onStop() {
		super.onStop();
	}


	/**
	 * Interrupts both workers and nulls their handlers, so a worker that finishes late skips its
	 * completion message. It also releases all parser data and cancels any running download task
	 * with interruption.
	 */
	protected void onDestroy() {
		if(mSplashThread != null) {
			mSplashThread.interrupt();
		}
		mSplashThread = null;
		mSplashHandler = null;
		mSplashRunnable = null;

		if(mDataThread != null) {
			mDataThread.interrupt();
		}
		mDataThread = null;
		mDataHandler = null;
		mDataRunnable = null;

		mBTLListener = null;
		mPPListener = null;

		TopicListParser.releaseData();
		TopicBigTitleAndTopicListParser.releaseData();
		ServerInfoParser.releaseData();
		UserPolicyParser.releaseData();
		PeriodicalDataParser.releaseData();
		// タスクが実行中なら中止
		if(mTopicTask != null) {
			mTopicTask.cancel(true);
			mTopicTask = null;
		}
		if(mPeriodicalTask != null) {
			mPeriodicalTask.cancel(true);
			mPeriodicalTask = null;
		}

		super.onDestroy();
	} 

	private ViewGroup getContentView() {
		return (ViewGroup) findViewById(R.id.parentView);
	}

	// 起動画面と通信画面の完了時に実行される。
	// 両方とも通ったら、メイン画面へ移動する。
	private void moveToMainAct() {
		// Each caller sets its own flag first, so only the last completion to arrive passes this
		// gate and starts the next step. Example: if the splash ends after all data, the splash
		// handler's call is the one that proceeds.
		if(mIsFinSplash
				&& mIsFinData 
				&& mIsFinUserPolicyParse
				&& mIsFinCardParse 
				&& mIsFinCoverParse
				&& mIsFinStudentParse 
				&& mIsFinPfmsListParse 
				&& mIsFinPfmsDetailParse
				) {
			mIsActionedTimeoutDlg = false;
			// Without a server calendar, the purchase query is skipped and the billing result is
			// evaluated directly.
			if(DataManager.sharedInstance().mServerCal != null) {
				mRestoreRetryCount = 0;
				this.checkInventory();
			} else {
				DebugLog.i("Don't ServerCal");
				finishedBillingCheck();
			}
		}
	}
	
	/**
	 * The OK button and cancelling (for example with back) both open MainActivity and finish, so
	 * dismissing the dialog has the same result as confirming it.
	 */
	private void showConfDlg() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage("規約が変更になりました。\nサイドメニューの [ 有料コンテンツ ] - [ 利用規約 ] より内容を確認してください。");
    	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			final Intent intent = new Intent();
	    		intent.setClass(getApplicationContext(), MainActivity.class);
	    		startActivity(intent);
	    		finish();
    		}
    	});
    	final AlertDialog dialog = builder.create();
    	dialog.setCancelable(true);
    	dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
    		@Override
    		public void onCancel(DialogInterface dialog) {
    			final Intent intent = new Intent();
	    		intent.setClass(getApplicationContext(), MainActivity.class);
	    		startActivity(intent);
	    		finish();
    		}
    	});
    	dialog.show();
	}

	// スプラッシュ用スレッド
	private Runnable mSplashRunnable = new Runnable() 
	{	
		// Sleeps 1.5 seconds. An interrupt from onDestroy ends the sleep early, and the handler
		// null check then skips the message. Afterwards the thread interrupts itself and clears
		// its own field.
		public void run() {
			// 1.5秒スレッドを停止させる。
			try {Thread.sleep(1500);} 
			catch (InterruptedException e) {DebugLog.e(e.getMessage());}

			// スプラッシュの完了を通知する。
			if(mSplashHandler != null) {                    
				mSplashHandler.sendEmptyMessage(0);
			}
			// スレッドを解放する
			if(mSplashThread != null) {                    
				mSplashThread.interrupt();
				mSplashThread = null;
			}
		}
	};

	// データ解析用スレッド
	private Runnable mDataRunnable = new Runnable() 
	{	
		// Only starts the topic request. The rest of the data chain runs in the listeners below,
		// and mDataHandler is signalled at the chain's end or on a timeout.
		public void run() 
		{
			TopicBigTitleAndTopicListParser.setDownloadTask(mTopicTask);
			TopicBigTitleAndTopicListParser.getData(getApplicationContext(), mBTLListener);
		}
	};

	private TopicBigTitleAndTopicListParser.BigTopicListListener mBTLListener = 
		new TopicBigTitleAndTopicListParser.BigTopicListListener() {
		// A timeout (code 1) signals data completion at once and skips both periodical steps. Any
		// other code takes the success path.
		@Override
		public void onFinishParse(List<DatabaseObject.NewsCateData> newsCates, List<DatabaseObject.NewsData> news, int returnCode) {
			// タイムアウトエラー
			if(returnCode == 1) {
				DebugLog.i("timeout");

				// トピック取得用タスクを解放する
				TopicBigTitleAndTopicListParser.releaseData();

				if (mDataHandler != null) {                    
					mDataHandler.sendEmptyMessage(0);
				}
				return;
			}

			// Nullならば処理しない
			if(newsCates!=null) {
				// DBから削除する
				DatabaseManager.getInstance().deleteNewsCateData();
				// ニュースカテゴリ情報を追加する。
				DatabaseManager.getInstance().insertNewsCateData(newsCates);
			}

			if(news!=null) {
				// DBから削除する
				DatabaseManager.getInstance().deleteNewsData();
				// 最終ニュース情報を追加する。
				DatabaseManager.getInstance().insertNewsData(news);
			}
			// 番組情報を取得させる。
			PeriodicalDataParser.setParam(
					"http://www-a.service-api.example:18080/Service.asmx/getPeriodicalList",
					"getPeriodicalList");
			// Chains into the periodical download and hands that step mPeriodicalTask.
			PeriodicalDataParser.setDownloadTask(mPeriodicalTask);
			PeriodicalDataParser.getData(getApplicationContext(), mPPListener);
			// データを破棄する
			if(mTopicTask != null) {
				mTopicTask.cancel(true);
				mTopicTask = null;
			}
			TopicBigTitleAndTopicListParser.releaseData();
		} 
	}; 

	private PeriodicalDataParser.PeriodicalParserListener mPPListener = new PeriodicalDataParser.PeriodicalParserListener()
	{
		// A timeout signals data completion and skips the lite request. On success the periodical
		// data replaces the stored set, and then any pending database update runs.
		public void onFinishParse(List<DatabaseObject.PeriodicalData> pds, int returnCode) { 
			DebugLog.i("finishParse");
			// タイムアウトエラー
			if(returnCode == 1) {
				DebugLog.i("timeout");

				// 取得したデータを解放する
				PeriodicalDataParser.releaseData();

				if (mDataHandler != null) {                    
					mDataHandler.sendEmptyMessage(0);
				}
				// データを破棄する
				if(mPeriodicalTask != null) {
					mPeriodicalTask.cancel(true);
					mPeriodicalTask = null;
				}
				return;
			}

			if(pds!=null) {
				DatabaseManager.getInstance().replaceAllPeriodicalData(pds);
			}

			// データを破棄する
			PeriodicalDataParser.releaseData();

			// データベースを更新しなければならない場合はここで処理する。
			DatabaseManager.getInstance().updateDataBaseIFNeeds();
			if(mPeriodicalTask != null) {
				mPeriodicalTask.cancel(true);
				mPeriodicalTask = null;
			}
			
			// 簡易版の番組情報を取得させる。
			mPeriodicalTask = new PeriodicalDataParser.DownloadTask();
			PeriodicalDataParser.setParam(
					"http://www-a.service-api.example:18080/Service.asmx/getPeriodicalLiteList",
					"getPeriodicalLiteList");
			PeriodicalDataParser.setDownloadTask(mPeriodicalTask);
			PeriodicalDataParser.getData(getApplicationContext(), mPPLiteListener);
		}
	};

	private PeriodicalDataParser.PeriodicalParserListener mPPLiteListener = new PeriodicalDataParser.PeriodicalParserListener()
	{
		// Last step of the data chain. Lite data replaces the stored set only on a non-timeout
		// result, and completion is signalled either way.
		public void onFinishParse(List<DatabaseObject.PeriodicalData> pds, int returnCode) { 
			DebugLog.i("finishParse");
			// タイムアウトエラー
			if(returnCode == 1) {
				DebugLog.i("timeout");
			} else {
				if(pds!=null) {
					DatabaseManager.getInstance().replaceAllPeriodicalLiteData(pds);
				}
			}
			// データを破棄する
			PeriodicalDataParser.releaseData();
			
			// 最終処理
			// データ処理の完了を通知する
			if (mDataHandler != null) {                    
				mDataHandler.sendEmptyMessage(0);
			}
			// データを破棄する
			if(mPeriodicalTask != null) {
				mPeriodicalTask.cancel(true);
				mPeriodicalTask = null;
			}
		}
	};

	private int mRestoreRetryCount = 0;
	/**
	 * Runs in the background only for subscribers. It computes stamp and present counts into
	 * DataManager fields for later screens, and logs and swallows any exception. onPostExecute
	 * always continues to moveMethod on the UI thread.
	 */
	private class CalcTask extends AsyncTask<String,Void,String> {
		@Override
		protected String doInBackground(String... parameters) {
			try {
				final boolean isPurchase = DataManager.sharedInstance().isPurchase(getApplicationContext(), DataManager.ITEM_TYPE_STANDARD);
				if(isPurchase) {
					boolean isGet = false;
					int getID = -1;
					
					/* 2013年7月21日以前に会員になった場合、スタンプを補填する */
					int[] getStampNums = DatabaseManager.getInstance().getTeamStampNum();
					
					// 会員になった日時を取得する
					long buyTime = 0;
					// Membership time is taken from the first stored previous purchase. With no
					// records the current time is used.
					List<Purchase> recs = PreferenceManager.sharedManager().getPreviousPurchaseList();
					if(recs.size() > 0) {
						final Purchase rec = recs.get(0);	
						buyTime = rec.getPurchaseTime();
					} else {
						buyTime = System.currentTimeMillis();
					}
					
					final Calendar buyCal = mBilling.getPurchaseTime(buyTime);
					
					// Stamp filling runs only when buyCal exists, the Init213 preference flag is
					// set and the purchase date passes the cutoff checks. Each date returned for
					// the range gets a random team ID that is recorded in DataManager and adds one
					// stamp to that team's count.
					if(buyCal != null && PreferenceManager.sharedManager().getInit213()) {
						if (buyCal.get(Calendar.YEAR) < 2013
							|| (buyCal.get(Calendar.YEAR) == 2013 && buyCal.get(Calendar.MONTH) + 1 < 7)
							|| (buyCal.get(Calendar.YEAR) == 2013 && buyCal.get(Calendar.MONTH) + 1 == 7 && buyCal.get(Calendar.DAY_OF_MONTH) <= 21)) {
							
							final Calendar start = Calendar.getInstance();
							start.set(Calendar.YEAR, 2013);
							start.set(Calendar.MONTH, 7);
							start.set(Calendar.DAY_OF_MONTH, 18);
							
							final Calendar end = Calendar.getInstance();
							end.set(Calendar.YEAR, 2013);
							end.set(Calendar.MONTH, 7);
							end.set(Calendar.DAY_OF_MONTH, 21);
							
							final List<Calendar> fillingDates = DatabaseManager.getInstance().getNotGiveStameDatesWithRange(start, end);
							
							if(fillingDates != null && fillingDates.size() > 0) {
								for(int i = 0; i < fillingDates.size(); i++) {
									final int rand = UtilGetRandNumWithRange.getVal(1, DataManager.sharedInstance().getTeamNumWithoutOther());
									
									if(DataManager.sharedInstance().mFillingStampIDs == null) {
										DataManager.sharedInstance().mFillingStampIDs = new ArrayList<Integer>();
									}
									DataManager.sharedInstance().mFillingStampIDs.add(rand);
									
									if(DataManager.sharedInstance().mFillingStampDates == null) {
										DataManager.sharedInstance().mFillingStampDates = new ArrayList<Calendar>();
									}
									DataManager.sharedInstance().mFillingStampDates.add(fillingDates.get(i));
									
									// The random ID is 1-based, so rand - 1 is its index in
									// getStampNums.
									getStampNums[rand - 1] += 1;
									DataManager.sharedInstance().isExistFilling = true;
								}
								isGet = true;
							}
							
							start.clear();
							end.clear();
						}
					}
					
					if(buyCal != null && PreferenceManager.sharedManager().getInitFilling20131026_20131028()) {
					}
					
					// Today's stamp is drawn only if it has not yet been taken, as a random ID
					// between 1 and length - 1. When it is skipped, getID stays -1 and no index
					// matches it below.
					if (!DatabaseManager.getInstance().isAlreadyGet()) {
						// 当日スタンプを取得
						getID = UtilGetRandNumWithRange.getVal(1, getStampNums.length - 1);
						isGet = true;
						
						DataManager.sharedInstance().mGetStamp = getID;
					}
					
					// A card present is due for ID i+1 when its count reaches 5 × (presents
					// already given + 1). Example: ID 3 with 2 presents given needs 15. If its
					// count was 14 and today's stamp is ID 3, tmp becomes 15 and a present is
					// added.
					if (isGet) {
						int all = 0;
						int presentNum = 0;
						for (int i = 0; i < getStampNums.length; i++) {
							final int val = getStampNums[i];
							all += val;
							
							if (i + 1 == getID) {
								final int tmp = val + 1;
								getStampNums[i] = tmp;
								all++;
								if (tmp >= 5 * (PreferenceManager.sharedManager() .getPresentNumAtID(i + 1) + 1)) {
									// カードtypeを+1する
									if(DataManager.sharedInstance().mGetCardPresents == null) {
										DataManager.sharedInstance().mGetCardPresents = new ArrayList<Integer>();
									}
									DataManager.sharedInstance().mGetCardPresents.add(i + 1);
									presentNum++;
								}
							} else {
								// For IDs other than today's stamp, only indices below length - 2
								// are checked for card presents.
								if(i < getStampNums.length - 2) {
									if (val >= 5 * (PreferenceManager.sharedManager().getPresentNumAtID(i + 1) + 1)) {
										// カードtypeを+1する
										if(DataManager.sharedInstance().mGetCardPresents == null) {
											DataManager.sharedInstance().mGetCardPresents = new ArrayList<Integer>();
										}
										DataManager.sharedInstance().mGetCardPresents.add(i + 1);
										presentNum++;
									}
								}
							}
						}

						// カバーのプレゼント数を計算する
						DataManager.sharedInstance().mGetCoverPresents = new ArrayList<Integer>();
						// A cover present is due for each multiple of 7 reached by the total.
						// Example: all = 23 and n = 1 gives 23 ≥ 14, then 23 ≥ 21, then stops at
						// 28, so two covers are added.
						int n = PreferenceManager.sharedManager().getPresentNumAtID(0);
						while (all >= 7 * (n + 1)) {
							// カバーを+1する
							if(DataManager.sharedInstance().mGetCoverPresents != null) {
								DataManager.sharedInstance().mGetCoverPresents.add(1);
							}
							n++;
							presentNum++;
						}

						DataManager.sharedInstance().mGetPresentNum = presentNum;
					}
				}
			} catch(Exception e) {
				DebugLog.e(e.getMessage());
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String parameter) {
			super.onPostExecute(parameter);
			moveMethod();
		}
	}
	
	/**
	 * The guard keeps dialogs from stacking. The dialog is not cancelable, so one of the two
	 * buttons must be pressed, and both run moveMethod again. The positive button also requests
	 * the purchase view.
	 */
	private void showNewsDlg() {
		if(isVisibleNewsDlg) {
			return;
		}
		isVisibleNewsDlg = true;
    	final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(R.string.DIALOG_MESSAGE_NEWS);
    	builder.setPositiveButton(R.string.IDS_BTN_SELECT, new AlertDialog.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			mIsInitV2 = false;
    			isVisibleNewsDlg = false;
    			mShowPurchaseView = true;
    			moveMethod();
    		}
    	});
    	builder.setNegativeButton(R.string.IDS_BTN_CLOSE, new AlertDialog.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			mIsInitV2 = false;
    			isVisibleNewsDlg = false;
    			moveMethod();
    		}
    	});
    	final AlertDialog dialog = builder.create();
    	dialog.setCancelable(false);
    	dialog.show();
	}
	
	private boolean isVisibleNewsDlg = false;
	
	/**
	 * Not cancelable. OK marks the dialog as handled and re-runs the gate in moveToMainAct.
	 */
	private void showTimeoutErrDlg() {
		DebugLog.i("showTimeoutErr");
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage("通信エラー\n定期購入されている場合、有料コンテンツの一部がご利用になれない可能性がございます。\n通信環境の良いところでアプリを再起動してください。");
    	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			mIsActionedTimeoutDlg = true;
    			moveToMainAct();
    		}
    	});
    	final AlertDialog dialog = builder.create();
    	dialog.setCancelable(false);
    	dialog.show();
	}

	/**
	 * For subscribers, loads the chosen cover image and starts the calendar check from the image
	 * fetcher callback. Non-subscribers, and any exception, go straight to the calendar check.
	 */
	private void finishedBillingCheck() {
		int purchaseID = 0;
		final boolean isPurchase = DataManager.sharedInstance().isPurchase(getApplicationContext(), DataManager.ITEM_TYPE_STANDARD);
		DebugLog.i(String.format(Locale.ENGLISH, "finishedBillingCheck - %d", isPurchase ? 1 : 0));
		try {
			if(isPurchase) {
				purchaseID = PreferenceManager.sharedManager().getCover();

				final DisplayMetrics	dm		= new DisplayMetrics();
				this.getWindowManager().getDefaultDisplay().getMetrics(dm);

				// 画像のサイズ取得
				int width	= dm.widthPixels;
				int height	= dm.heightPixels;

				// 生成する画像の解像度は最大720*1280 とする
				if( width > 720 ) 	width	= 720;
				if( height > 1280 ) 	height	= 1280;

				final ImageFetcher imageFetcher	= Utils.getImageFetcher( this );
				imageFetcher.loadImage(
						String.format("%s/getCollectionImage?no=%d&kind=1&thum=0", 
								"http://www-a.service-api.example:18080/Service.asmx",
								purchaseID), 
								null,
						R.drawable.art_nodata,
						width, 
						height,
						false);

				imageFetcher.setOnImageFetcherListener((view,str,bitmap) -> checkCalendarPermission());
			} else {
				checkCalendarPermission();
			}
		} catch(Exception e) {
			checkCalendarPermission();
		}
	}
	
	/**
	 * Decides the final screen. For non-subscribers the news dialog may appear first, and it calls
	 * back here after a button press.
	 */
	private void moveMethod() {
		final boolean isPurchase = DataManager.sharedInstance().isPurchase(this);
		if(!isPurchase && !mIsAnnounceDlgOpened) {
			final long lastRetrieved = PreferenceManager.sharedManager().getLastAnnouncedMillis();
			final long current = System.currentTimeMillis();
			// The 7-day window is 604,800,000 ms, which still fits in an int before being added to
			// the long. With a stored time of 0, any current clock exceeds it, so the dialog
			// shows.
			if(current > (lastRetrieved + 1000 * 60 * 60 * 24 * 7)) {
				showNewsDlg();
				mIsAnnounceDlgOpened = true;
				PreferenceManager.sharedManager().setLastAnnouncedMillis(current);
				return;
			}
		} else if(isPurchase) {
			// Subscribers reset the stored time to 0, so the dialog is due again at the next
			// launch without a subscription.
			PreferenceManager.sharedManager().setLastAnnouncedMillis(0);
		}
		
		// The confirmation dialog replaces direct navigation only when mIsNeedConfirm is set and
		// either subscription slot reports 1.
		if(mIsNeedConfirm && (PreferenceManager.sharedManager().getPurchaseSubscript(0) == 1
				|| PreferenceManager.sharedManager().getPurchaseSubscript(1) == 1)) {
			showConfDlg();
		} else {
			final Intent intent = new Intent();
			intent.setClass(getApplicationContext(), MainActivity.class);
			if(mShowPurchaseView) {
				intent.putExtra("INTENT_EXTRA_SHOW_PURCHASE_VIEW", true);
			}
			startActivity(intent);
			finish();
		}
		
	}

	public void checkInventory() {
		CustomToast.makeText(this, "購入情報を取得します。" , 0).show();
		DebugLog.d(TAG, "checkInventory : 購入情報を取得します。");
		// 購入済み情報を取得する。
		if (mBilling != null) {
			// The purchase query runs only after billing initialisation completes.
			// onFinishCheckInventory runs whether the result is null, empty or not.
			mBilling.initialize(() ->
				mBilling.queryPurchases( purchases -> {
					if (purchases != null) {
						DebugLog.i(TAG, "previous purchases size : " + purchases.size());
						if (purchases.size() > 0) {
							for (final Purchase purchase : purchases) {
								// Each returned purchase is passed to updatePeriodMonth.
								mBilling.updatePeriodMonth( purchase );
							}
						}
					}
					onFinishCheckInventory();
				})
			);
		} else {
			DebugLog.e(TAG, "checkInventory billing : null");
		}

	}

	/**
	 * Push registration follows the refreshed purchase state and is posted to the UI thread.
	 * finishedBillingCheck is called directly on the thread that delivered the result, so it can
	 * run before the posted work does.
	 */
	private void onFinishCheckInventory() {
		runOnUiThread(() -> {
			if(DataManager.sharedInstance().isPurchase(getApplicationContext())) {
				PushManager.registPush(getApplicationContext());
			} else {
				CustomToast.makeText(this, "購入情報を取得できませんでした。" , 0).show();
				PushManager.unregistPush(getApplicationContext());
			}
		});
		finishedBillingCheck();
	}

	private void createNotificationChannel() {
		// Channels exist only from API 26. The channel id, name and description come from
		// resources, with high importance and red lights.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			final CharSequence name = getString(R.string.notification_channel_name);
			final String description = getString(R.string.notification_channel_description);
			final int importance = NotificationManager.IMPORTANCE_HIGH;
			final NotificationChannel channel = new NotificationChannel (getString(R.string.notification_channel_id), name, importance);
			channel.enableLights(true);
			channel.setLightColor(Color.RED);
			channel.setDescription(description);
			final NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}
	}
}
