package jp.co.cytedex.takarazuka2013.facebook;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

/**
 * Facebookダイアログリスナーのベースクラス
 * @name BaseDialogListener
 */
public abstract class BaseDialogListener implements DialogListener {

    /**
     * The error callbacks only print the stack trace and a cancel does nothing, so subclasses
     * need to implement just onComplete.
     */
    public void onFacebookError(FacebookError e) {
        e.printStackTrace();
    }

    public void onError(DialogError e) {
        e.printStackTrace();
    }

    public void onCancel() {
    }
}
