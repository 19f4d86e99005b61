/*
 * Alert dialog that shows a license text loaded from the app's assets, with a loading view until
 * that text is ready. The constructor inflates a ViewFlipper layout as the dialog content, adds an
 * OK button that dismisses it, and shows the loading child. In onCreate an AsyncTask reads the
 * headline string and the asset file into two fields in the background. onPostExecute, on the UI
 * thread, copies them into the text views through updateText and flips to the license child.
 */
package jp.co.cytedex.takarazuka2013.customui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import jp.co.cytedex.takarazuka2013.utility.ResourceUtility;
import jp.co.welmedex.Scheduler.R;

/**
 * ライセンスダイアログ。
 */
public class LicenseDialog extends AlertDialog {

    /**
     * Filled by the background task and empty until it finishes, so calling updateText earlier
     * shows empty text.
     */
    private String string_oauth_headline = "";
    private String string_oauth_body = "";

    /*
     * ローディング画像とライセンス画像を切り替え可能にする
     */
    public static final int VIEW_LOADING = 0;
    /**
     * Child indices of the inflated ViewFlipper: the layout must put the loading view first and
     * the license view second.
     */
    public static final int VIEW_LICENSE = 1;
    private ViewFlipper mViewFlipperLicense = null; // idがlicenseのview

    /**
     * コンストラクタ
     * @param context
     */
    public LicenseDialog(final Context context) {
        super(context);

        init(context);
    }

    /**
     * 初期化。
     * @param context
     */
    private void init(final Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        final ViewFlipper view = (ViewFlipper) inflater.inflate(R.layout.license, null);

        setView(view);

        setTitle(context.getString(R.string.IDS_TITLE_LICENSE));
        setButton(AlertDialog.BUTTON_POSITIVE,
                context.getString(R.string.IDS_BTN_OK),
                new OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                });
        
        mViewFlipperLicense = view;
        // Starts on the loading child so that empty text views are not shown.
        mViewFlipperLicense.setDisplayedChild(VIEW_LOADING);
    }

    /**
     * ダイアログのタイトルと表示内容を更新する。
     */
    public void updateText() {
        // Looks the views up through the dialog, so this works only once the dialog content
        // exists, as it does when onPostExecute runs.
        final View scrollViewLicense = findViewById(R.id.scrollViewLicense);
        TextView titleText = (TextView) scrollViewLicense.findViewById(R.id.textViewTitle2);
        if (titleText != null) {
            titleText.setText(string_oauth_headline);
        }

        TextView licenseText = (TextView) scrollViewLicense.findViewById(R.id.textViewLicense2);
        if (licenseText != null) {
            licenseText.setText(string_oauth_body);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ローティング画像とライセンス画像を切り替え可能にする
        mViewFlipperLicense.setDisplayedChild(VIEW_LOADING);
        // Each time the dialog is created it shows the loading view again and reloads the text.
        // The asset read runs off the UI thread, and the view updates wait for onPostExecute.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPostExecute(final Void result) {
                super.onPostExecute(result);

                updateText();
                mViewFlipperLicense.setDisplayedChild(VIEW_LICENSE);
            }

            @Override
            protected Void doInBackground(final Void... params) {
                string_oauth_headline = getContext().getString(R.string.IDS_DIALOG_HEADLINE_SIGNPOST);
                // Reads the license file under assets as UTF-8 text.
                string_oauth_body = ResourceUtility.getTextFromAssets(
                        getContext().getResources(),
                        "license/signpost_LICENSE",
                        "UTF-8");
                return null;
            }
        }.execute();
    }
}
