/*
 * Screen where the user enters an authentication code and sends it to the server. A click on the
 * code button stores the text in mCodeEdit, checks that it is not empty and that the network is
 * reachable, then starts AuthCodeParser with a callback. On success the callback saves the code, a
 * validity time 30 days ahead and the months it covers, hides the keyboard, builds the menu, sets
 * the valid flag and opens a dialog whose button leads to the scheduler and a stamp award.
 */
package jp.co.cytedex.takarazuka2013.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.util.UtilConnect;

import java.util.Calendar;

import jp.co.telvivio.android.common.CustomToast;
import jp.co.telvivio.android.common.UtilGetRandNumWithRange;
import jp.co.cytedex.takarazuka2013.database.DataManager;
import jp.co.cytedex.takarazuka2013.database.DatabaseManager;
import jp.co.cytedex.takarazuka2013.parseer.AuthCodeParser;
import jp.co.cytedex.takarazuka2013.utility.AnalyticsUtil;
import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;
import jp.co.welmedex.Scheduler.R;

/**
 * 
 *  認証コード入力画面
 *
 */
public class CordFragment extends ParentLayout{

	
	public CordFragment(Context context) {
		super(context);
	}

	public CordFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initViews() {
		// The base setup runs before this screen's layout is inflated and added as a full-size
		// child.
		super.initViews();
		AnalyticsUtil.sendView("CordFragment", "認証番号画面");
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mainView = layoutInflater.inflate(R.layout.fragment_cord, null,
				false);
		this.addView(mainView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		TextView tv = (TextView)findViewById(R.id.HeaderTitleTV);
		if (tv != null) {
			tv.setText(getResources().getString(R.string.SETTINGS_MENU_CODE));
		}
		View bt = findViewById(R.id.MenuBtn);
		if (bt != null) {
			// One listener serves both buttons and branches on the view id.
			bt.setOnClickListener(mClickListener);
		}
		bt = findViewById(R.id.codebtn);
		if (bt != null) {
			bt.setOnClickListener(mClickListener);
		}
	}

	@Override
	public void releaseData() {
		// releaseData drops the listener so the anonymous class and its reference to this screen
		// are no longer held here.
		mClickListener = null;
		super.releaseData();
	}

	/**
	 * クリックのリスナー
	 * 
	 */
	private OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.MenuBtn:
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden before the menu action so it does not stay open over the
				// next screen.
				imm.hideSoftInputFromWindow(getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				menuBtnClicked(v);
				break;
			case R.id.codebtn:
				EditText editText2 = (EditText) findViewById(R.id.editCode);
				// Kept in a field, not a local, because the callback reads it after the request
				// finishes.
				mCodeEdit = editText2.getText().toString();
				if (mCodeEdit.length() > 0) {
					if (UtilConnect.isConnectable(getContext())) {
						AuthCodeParser.AuthCodeListener listener = new AuthCodeParser.AuthCodeListener() {
							@Override
							public void onFinishParse(int result, int fail) {
								AuthCodeParser.releaseData();
								// エラーの場合、Toastで表示。
								if(fail == 1){
									CustomToast.makeText(getActivity(), "ネットワークが接続されていません。", 1).show();
								} else if(result == 0){
									// 成功時の処理
									// 認証したコードをプリファレンスに入れる
									PreferenceManager.sharedManager().setAuthCode(mCodeEdit);
									mCodeEdit = null;
									// 現時刻から30日後をユーザー有効期限とする
									Calendar calMaxDate = (Calendar)DataManager.sharedInstance().getSeverCalendar().clone();	// サーバーに合わせた時間
									if(calMaxDate==null) {
										calMaxDate = Calendar.getInstance();    // そのときの時刻
									}
									Calendar calValid = (Calendar)calMaxDate.clone();
									calValid.add(Calendar.DAY_OF_MONTH, 30);
									PreferenceManager.sharedManager().setValidAuthTime(calValid);
									// 現年月から有効年月間の月を有効としておく。
									Calendar cal = (Calendar)calMaxDate.clone();
									// Records each year-month from the start up to the expiry
									// month as year * 100 + month + 1, because Calendar.MONTH
									// counts from 0. Stepping 30 days at a time from day 20 of a
									// month records that month, then the next one, and the third
									// step passes the expiry month and ends the loop.
									while( cal.get(Calendar.YEAR)<calValid.get(Calendar.YEAR)||(cal.get(Calendar.YEAR)==calValid.get(Calendar.YEAR)&&cal.get(Calendar.MONTH)<=calValid.get(Calendar.MONTH)) ) {
										PreferenceManager.sharedManager().addStdPurchaseYmHistory(cal.get(Calendar.YEAR)*100+cal.get(Calendar.MONTH)+1);
										cal.add(Calendar.DAY_OF_MONTH, 30);
									}
									// キーボードを消す
									InputMethodManager imm = (InputMethodManager) getActivity()
											.getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(getWindowToken(),
											InputMethodManager.HIDE_NOT_ALWAYS);
									// ★認証完了したのでメニュー作成
									menuCreate(v);
									//Preferenceに利用有効にする。
									PreferenceManager.sharedManager().setValidAuthFlag(true);
									// ユーザーに利用可を報告。
									showCordOKDlg(v);
								} else {
									// 認証に失敗したことをToastで表示
									CustomToast.makeText(getActivity(), "認証に失敗しました。\n認証番号をご確認ください。", 1).show();
								}
							}
						};
						// The parser's stored task is cleared before a new request is started.
						AuthCodeParser.setDownloadTask(null);
						AuthCodeParser.getData(getActivity().getApplicationContext(), listener, mCodeEdit);
					} else {
						// 接続不可のメッセージ出す
						CustomToast.makeText(getActivity(), "ネットワークが接続されていません。", 1).show();
					}
				} else {
					// 認証コード未入力
					CustomToast.makeText(getActivity(), "認証番号が入力されていません。", 1).show();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Entered code held between the click and the callback; set to null after a successful
	 * authentication.
	 */
	String mCodeEdit;

	/**
	 * The dialog cannot be cancelled, so it can only be closed with its button, which moves to the
	 * scheduler and then runs the stamp award.
	 */
	private void showCordOKDlg(final View v) {
		/**
		 * 認証結果の報告ダイアログ
		 */
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
		
		// ダイアログのタイトル・メッセージ・ボタンを設定
		alertBuilder.setTitle("【お試し期間】");
		alertBuilder.setMessage("認証に成功しました。\n有料コンテンツをお楽しみください");
		alertBuilder.setPositiveButton("スケジューラ通信へ", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// メニュー移動
				moveScheduler(v);
				//★ スタンプの処理
				int[] teamStampNum = DatabaseManager.getInstance().getTeamStampNum();
				// 未取得の場合、取得するスタンプをランダムに決める
				if(!DatabaseManager.getInstance().isAlreadyGet()){
					// If the stamp has not been taken yet, a random stamp index is chosen with 1
					// as the lower bound, so index 0 is never requested, and it is stored on
					// DataManager for getStamp.
					int index =  UtilGetRandNumWithRange.getVal(1, teamStampNum.length - 1);
					DataManager.sharedInstance().mGetStamp = index;
				}
				//★ スタンプ取得処理
				getStamp(v);
			}
		});
		alertBuilder.setCancelable(false);
		// ダイアログを作成して開く
		AlertDialog alertDialog = alertBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * 
	 * 認証NGダイアログ
	 */
	private void showCordNGDlg() {
		/**
		 * 認証エラーのダイアログ
		 */
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
		
		// ダイアログのメッセージ・ボタンを設定
		alertBuilder.setMessage("認証に失敗しました。\n認証番号をご確認ください。");
		// The close button has an empty handler, so tapping it only dismisses the dialog.
		alertBuilder.setPositiveButton("閉じる", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		// ダイアログを作成して開く
		AlertDialog alertDialog = alertBuilder.create();
		alertDialog.show();
	}

}
