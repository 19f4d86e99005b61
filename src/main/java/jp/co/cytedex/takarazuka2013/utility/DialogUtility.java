/*
 * Provides static helpers for Activity-managed dialogs and a simple one-button message box. The
 * two WithTry methods wrap the platform dismiss and remove calls so a dialog id that was never
 * shown does not propagate an exception to the caller. showSimpleDialog builds, configures and
 * shows an untitled alert in one call.
 */
package jp.co.cytedex.takarazuka2013.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

/**
 * ダイアログユーティリティ
 * 
 * 
 */
public class DialogUtility {

	/**
	 * ダイアログを消す(例外処理付き)
	 * 
	 * @param inActivity
	 *            Activity
	 * @param inDialogId
	 *            DialogId
	 */
	public static void dismissDialogWithTry(Activity inActivity, int inDialogId) {
		try {
			 // Activity.dismissDialog throws IllegalArgumentException for an id that was never
			 // created with showDialog; that exception and any other are discarded here.
			 inActivity.dismissDialog(inDialogId);
		}
		catch (Exception e) {}
	}
	
	public static void removeDialogWithTry(Activity inActivity, int inDialogId) {
		try {
			 // The same swallowing applies here: removing an unknown id, or removing after the
			 // activity state is gone, is silently ignored.
			 inActivity.removeDialog(inDialogId);
		}
		catch (Exception e) {}
	}
	
	/**
	 * 単純なダイアログを表示する
	 * @param context	Activity
	 * @param message	Message
	 * @param listener	DismissListener
	 */
	public static void showSimpleDialog(Context context, String message, DialogInterface.OnDismissListener listener){

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setMessage(message);
		// A null click listener means OK only closes the dialog.
		builder.setPositiveButton("OK", null);
		builder.setCancelable(true);
		AlertDialog alert = builder.create();

		// The title feature must be requested before the window content is installed, which
		// happens during show, so this call has to come first.
		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (listener != null) {
			// The dismiss listener fires however the dialog closes: OK, back key, or a touch
			// outside, since the dialog is cancelable.
			alert.setOnDismissListener(listener);
	    }
		
	    alert.show();
	}
	

}
