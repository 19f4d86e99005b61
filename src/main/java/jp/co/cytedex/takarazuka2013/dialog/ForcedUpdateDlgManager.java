/*
 * Abstract manager for a modal forced-update dialog, built on CustomDlgBaseManager. The anonymous
 * listener supplies the view_forced_update layout, wires the CloseB view to the subclass's OK
 * handler, and marks the dialog non-cancelable. Subclasses supply both click handlers. The
 * default-click path hides the dialog before running the base behaviour.
 */
package jp.co.cytedex.takarazuka2013.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import jp.co.telvivio.android.common.CustomDlgBaseManager;
import jp.co.welmedex.Scheduler.R;

/**
 * アプリ強制アップデート画面管理クラス
 * @name ForcedUpdateDlgManager
 */
public abstract class ForcedUpdateDlgManager extends CustomDlgBaseManager{

	/**
	 * コンストラクター
	 * @param manager
	 * @param className クラス名
	 */
	public ForcedUpdateDlgManager(FragmentManager manager, String className) {
		super(manager, className);
	}

	@Override
	public OnBaseDialogListener setOnBaseDialogListener() {
		return new OnBaseDialogListener() {
			
			@Override
			public int getContentID() {
				return R.layout.view_forced_update;
			}
			
			@Override
			public void drawView(Dialog dialog) {
				// CloseB may be absent from the layout, so the click handler is attached only when
				// the view is found.
				View v = dialog.findViewById(R.id.CloseB);
				if (v != null){
					v.setOnClickListener(getOKBtnClicked());
				}
				// Clears any key listener on the dialog, so getHardwareBackClicked is not
				// installed here.
				dialog.setOnKeyListener(null);
			}

			@Override
			public boolean isCancelable() {
				// false : Modalモード
				return false;
			}
		};
	}
	
	@Override
	public void getDefClicked(boolean isSound) {
		// Hides the dialog first, then lets the base class finish its default click handling.
		hideDialog();
	
		super.getDefClicked(isSound);
	}
	
	@Override
	public void getDefKey() {
		super.getDefKey();
	}
	
	/**
	 * ＯＫの押下処理を行う
	 */
	public abstract View.OnClickListener getOKBtnClicked();
	
	/**
	 * ハードウェアボタン（プログラマブルボタン）の押下処理を行う
	 */
	public abstract DialogInterface.OnKeyListener getHardwareBackClicked();
	
}
