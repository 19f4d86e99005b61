/*
 * Detail screen for a paid pack. The status index from the intent chooses the header title. Both
 * the purchase and restore buttons open PurchaseRuluActivity with request code 100 and the same
 * status. Any RESULT_OK coming back closes this screen as well.
 */
package jp.co.welmedex.Scheduler;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/*
 * 有料パックの詳細画面
 */
public class PurchaseDetailActivity extends BaseFragmentActivity {
    /*
     * 課金の種類
     */
    public static final int dPurchaseStdPack = 0;

    /*
     *  intentパラメータの　tag id (int型)
     */
    public final static String dIT_CurStatus = "xxxIT_CurStatusxxx";

    /*
     * 表示名
     */
    private final String dItemNames[] = new String[] {
            "基本パック"
    };

    /**
     * Index into dItemNames; it stays -1 without extras, and only 0 (dPurchaseStdPack) has a name.
     */
    private int mCurrentStatus = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_purchase_detail);

        Intent intent = getIntent();
        if ( intent != null ) {
            Bundle extras = intent.getExtras();
            if ( extras != null ) {
                // An absent dIT_CurStatus key reads as 0, the standard pack.
                mCurrentStatus = extras.getInt( dIT_CurStatus );
            }
        }

        TextView tv = (TextView)this.findViewById(R.id.HeaderTitleTV);
        if (tv != null) {
            // Out-of-range statuses, including -1, leave the layout's own title in place.
            if (mCurrentStatus >= 0 && mCurrentStatus < dItemNames.length) {
                tv.setText(dItemNames[mCurrentStatus]);
            }
        }

        refreshView();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code is checked, not requestCode, so any RESULT_OK result closes this
        // screen.
        switch (resultCode) {
            case RESULT_OK: {
                // PurchaseRuluActivityが成功した場合、
                //  Activityを閉じる
                finish();			}

        }
    }
    public void onBackClicked(View v) {
        finish();
    }

    public void onPurchaseClicked(View v) {

        moveToRule();
    }

    public void onRestoreClicked(View v) {

        moveToRule();
    }
    /**
     * Passes the current status on, so the rule screen shows the matching policy text.
     */
    private void moveToRule() {
        Intent intent = new Intent(this, PurchaseRuluActivity.class);
        intent.putExtra( dIT_CurStatus, mCurrentStatus );
        startActivityForResult( intent, 100 );
    }

    private void refreshView() {

    }

}
