/*
 * Base for managers that show a full-screen, untitled dialog with a transparent background through
 * a DialogFragment. Subclasses supply the layout, cancelability and view setup through an
 * OnBaseDialogListener, plus hooks that run before and after showing and hiding. A shown flag
 * makes repeated showDialog calls do nothing. A shared clickable flag lets only the first click or
 * back-key release through the default listeners, until setClickable or releaseData turns it back
 * on.
 */
package jp.co.telvivio.android.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public abstract  class CustomDlgBaseManager {

    private FragmentManager dFrgmManager;
    private String dDialogName;

    private CustomDlg mDialog = null;
    private boolean mIsShowDialog = false;
    private boolean mIsClickable = true;

    /**
     * Gives the layout resource, whether back cancels the dialog, and a callback that runs after
     * the content view is set.
     */
    public interface OnBaseDialogListener {
        int getContentID();
        boolean isCancelable();
        void drawView(Dialog dlg);
    }

    /**
     * The listener is set only through setListener and is not kept in the fragment's saved state.
     * When mListener is null, onCreateDialog sets no content and skips both cancelability and
     * drawView.
     */
    public static class CustomDlg extends DialogFragment {

        private OnBaseDialogListener mListener;

        public CustomDlg() {
            mListener = null;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Dialog dialog = new Dialog(getActivity());
            // Window features have to be requested before setContentView, so this step comes
            // first.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (null != mListener) {
                dialog.setContentView(mListener.getContentID());
            }

            // ダイアログの画面背景を透明化
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(false);


            if (null != mListener) {
                // Applies to the back key; touches outside are already blocked on the line above.
                setCancelable(mListener.isCancelable());
                mListener.drawView(dialog);
            }

            return dialog;
        }

        public void setListener(OnBaseDialogListener listener) {
            mListener = listener;
        }

    }

    public CustomDlgBaseManager(FragmentManager manager, String name) {
        dFrgmManager = manager;
        dDialogName = name;
    }


    // ----------------------------------------------------
    // ダイアログ用インターフェース
    // ----------------------------------------------------
    abstract public void startShowDlg();
    abstract public void finishedShowDlg();

    abstract public void startHiddenDlg();
    abstract public void finishedHiddenDlg();

    // 既定の処理で呼ばれるフック（必要に応じてオーバーライド）
    public void getDefClicked(boolean isSound) {}
    public void getDefKey() {}

    /**
     * Each showDialog call uses this to get the listener for a new fragment.
     */
    abstract public OnBaseDialogListener setOnBaseDialogListener();

    // ----------------------------------------------------
    // 表示モード制御
    // ----------------------------------------------------
    public boolean isClickable() {
        return mIsClickable;
    }
    public void setClickable(boolean val) {
        mIsClickable = val;
    }
    /**
     * Order is startShowDlg, create the fragment, show, set the flag, then finishedShowDlg. show
     * commits a fragment transaction, so onCreateDialog may run after finishedShowDlg.
     */
    public void showDialog() {

        if (true == mIsShowDialog) {
            /**
             * 表示中はなにもしない
             */
            return ;
        }

        startShowDlg();

        mDialog = new CustomDlg();
        mDialog.setListener(setOnBaseDialogListener());

        // ダイアログ表示
        mDialog.show(dFrgmManager, dDialogName);
        mIsShowDialog = true;

        finishedShowDlg();

    }
    /**
     * Both hooks run and the flag is cleared even when no fragment is held.
     */
    public void hideDialog() {
        startHiddenDlg();

        if (null != mDialog) {
            mDialog.dismiss();
            mDialog = null;

        }
        mIsShowDialog = false;

        finishedHiddenDlg();
    }

    /**
     * 戻るキーなどで復帰した時に管理フラグを戻す
     */
    public void backKeyMethod() {
        mIsShowDialog = false;
        finishedHiddenDlg();
    }

    public boolean isShowDlg() {
        return mIsShowDialog;
    }
    public CustomDlg getDialog() {
        return mDialog;
    }

    /**
     * Turns clicks back on and forgets the fragment without dismissing it; the shown flag is left
     * as it is.
     */
    public void releaseData() {
        mIsClickable = true;
        if (null != mDialog) {
            mDialog = null;
        }
    }


    // ----------------------------------------------------
    // 既定の処理を使う部分
    // ----------------------------------------------------
    public View.OnClickListener getDefClickListener(final boolean isOKSound) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (false == mIsClickable) return ;
                mIsClickable = false;

                getDefClicked(isOKSound);
            }
        };
    }

    /**
     * Reacts only to the back key's release. Returns false so the dialog's own back handling still
     * runs.
     */
    public DialogInterface.OnKeyListener getDefKeyListener() {
        return new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == keyCode && KeyEvent.ACTION_UP == event.getAction()) {
                    if (false == mIsClickable) return false;
                    mIsClickable = false;

                    getDefKey();
                    backKeyMethod();
                }
                return false;
            }
        };
    }

}
