/*
 * Posts a text message to Facebook behind a progress dialog that reads 送信中... and cannot be
 * dismissed with the back or search key. In the background it passes the first argument to
 * FacebookHalper.postPhotoRequest with no image, and that call launches its own task.
 * onPostExecute does not close the dialog, so the caller must call dismissDialog.
 */
package jp.co.cytedex.takarazuka2013.facebook;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;

public class FacebookTask extends AsyncTask<String, Void, Void>{

	/** コンテキスト */
	private Context mContext = null;
	/** プログレスダイアログ */
	private ProgressDialog mPrg = null;
	
	/**
	 * コンストラクタ
	 * @param context … Context
	 */
	public FacebookTask(Context context){
		
		/* コンテキスト保持 */
		mContext = context;
	}
	
	/**
	 * 送信中プログレスダイアログの表示
	 */
	@Override
	protected void onPreExecute() {
		
		super.onPreExecute();
		
        // The dialog is built in onPreExecute, on the UI thread.
        mPrg=new ProgressDialog(mContext);
        mPrg.setOnKeyListener(mKeyListener);
        mPrg.setMessage("送信中...");
        mPrg.show();
	}
	
	/**
	 * プログレス押下不能処理
	 */
    DialogInterface.OnKeyListener mKeyListener = new DialogInterface.OnKeyListener()
    {
         public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
         {
             // Returning true consumes the back and search keys so they cannot close the dialog;
             // other keys return false and are handled normally.
             switch(keyCode)
             {
                 case KeyEvent.KEYCODE_BACK:
                 case KeyEvent.KEYCODE_SEARCH:
                     return true;
             }
             return false;
         }
    };
	
	@Override
	protected Void doInBackground(String... params) {
		
        // Expects at least one argument; calling execute with none throws
        // ArrayIndexOutOfBoundsException.
        String feed = params[0];
        FacebookHalper.getInstance().postPhotoRequest(feed, null);

        return null;
	}

    @Override
    protected void onPostExecute(Void result)
    {
        super.onPostExecute(result);
    }

    /**
     * ダイアログ消去
     */
    public void dismissDialog() {
    	// Valid only after onPreExecute has created mPrg; before that mPrg is null.
    	mPrg.dismiss();
    }
}
