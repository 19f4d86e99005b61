/*
 * Terms-of-use screen that gates buying and restoring a subscription. The agreement flag is the
 * selected state of AgreeB, and both actions also need a network connection. Purchase shows the
 * purchase info when the pack is already owned or appears in stored previous purchases; otherwise
 * it initializes billing with this activity as the connection callback, and onConnectionSuccess
 * starts the flow for the first predefined SKU. Restore queries the purchases, updates the period
 * for each one, then onFinishCheckInventory registers or unregisters push depending on ownership.
 * The count and countFailed fields let each purchase attempt handle only its first acknowledgment
 * and its first failure.
 */
package jp.co.welmedex.Scheduler;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;

import java.util.List;
import java.util.Locale;

import jp.co.telvivio.android.common.CustomToast;
import jp.co.cytedex.takarazuka2013.billing.TakarazukaBillingImpl;
import jp.co.cytedex.takarazuka2013.utility.DebugLog;
import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;

public class PurchaseRuluActivity extends BaseFragmentActivity implements
TakarazukaBillingImpl.ItemNewSubscriptionPurchaseSuccess, TakarazukaBillingImpl.ItemBillingConnectionEstablished
{
    private static final String TAG = "PurchaseRuluActivity";

    /**
     * Always true, so the billing branches in the click handlers always run.
     */
    private static final boolean mBuildNewVer = true;

    /*
     *  intentパラメータの　tag id (int型)
     */
    public final static String dIT_CurStatus = "xxxIT_CurStatusxxx";

    /**
     * Status from the intent; 0 makes refreshView show the user policy text.
     */
    private int mCurrentStatus = -1;

    private TakarazukaBillingImpl mBilling;
    /**
     * Per-attempt guards reset in onPurchaseClicked: count limits acknowledgment handling to one,
     * and countFailed limits the failure toast to one.
     */
    private int count = 0;
    private int countFailed = 0;
    private boolean mIsSetupBillingHelper = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        setContentView(R.layout.act_rule);
        mBilling = new TakarazukaBillingImpl(this);

        Intent intent = getIntent();
        if ( intent != null ) {
            Bundle extras = intent.getExtras();
            if ( extras != null ) {
                mCurrentStatus = extras.getInt( dIT_CurStatus );
            }
        }

        TextView title_tv = (TextView)this.findViewById(R.id.HeaderTitleTV);
        if (title_tv != null) {
            title_tv.setText("利用規約");
        }
        View view = this.findViewById(R.id.AgreeB);
        if (view != null) {
            // Agreement starts unselected and the agreement details are hidden, so the user must
            // tap onChecked before buying.
            view.setSelected(false);
        }
        view = this.findViewById(R.id.AgreeContentLL);
        if (view != null) {
            view.setVisibility( View.GONE );
        }

        refreshView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    public void onBackClicked(View v) {
        finish();
    }

    public void onPurchaseClicked(View v) {
        // Resetting here lets the first callback of this new attempt be handled even after an
        // earlier attempt set the guards.
        countFailed = 0;
        count = 0;

        View checkBox = this.findViewById(R.id.AgreeB);
        boolean isChecked = false;
        if (checkBox != null) {
            isChecked = checkBox.isSelected();
        }
        if(isChecked) {
            if (CommonUtilities.isConnected(getApplicationContext())) {
                if (mBuildNewVer) {

                    // An owned pack shows its purchase info instead of starting another purchase.
                    if (mBilling.isOwnedItem(PurchaseDetailActivity.dPurchaseStdPack)) {
                        showPurchaseDlg();
                    } else {
                        requestPurchase();
                    }

                }
            } else {
                showNetworkErrorDlg();
            }
        } else {
            showCheckErrorDlg();
        }

    }

    public void onRestoreClicked(View v) {
        View checkBox = this.findViewById(R.id.AgreeB);
        boolean isChecked = false;
        if (checkBox != null) {
            isChecked = checkBox.isSelected();
        }
        if (isChecked) {
            if (CommonUtilities.isConnected(getApplicationContext())) {
                if (mBuildNewVer) {
                    checkInventory();
                }
            } else {
                showNetworkErrorDlg();
            }
        } else {
            showCheckErrorDlg();
        }
    }
    /**
     * Toggles AgreeB's selected state, which is the agreement flag every purchase path checks.
     */
    public void onChecked(View v) {

        View checkBox = this.findViewById(R.id.AgreeB);
        if (checkBox != null) {
            checkBox.setSelected(!checkBox.isSelected());
        }
    }
    private void refreshView() {
        // Only status 0 fills in the rule text, taken from the stored user policy.
        switch (mCurrentStatus) {
            case 0:
                String rule = PreferenceManager.sharedManager().getUserPolicy();
                TextView ruleView = (TextView) findViewById(R.id.RuleTV);
                if (ruleView != null) {
                    ruleView.setText(rule);
                }
                break;

            default:
                break;
        }
    }
    private void showNetworkErrorDlg(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("購入にはネットワーク接続が必要です。");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            // OKボタンクリック処理
            public void onClick(DialogInterface dialog, int which) {}
        });
        builder.create().show();
    }
    private void showCheckErrorDlg(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("利用規約に同意してください");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            // OKボタンクリック処理
            public void onClick(DialogInterface dialog, int which) {}
        });
        builder.create().show();
    }
    /**
     * The message describes the first predefined SKU, the same SKU the purchase flow buys.
     */
    private void showPurchaseDlg(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("購入情報");
        builder.setMessage(mBilling.getPurchaseInfoMessage(mBilling.predefinedSkus.get(0)));
        builder.setPositiveButton("OK",null);
        builder.create().show();
    }
    /**
     * Builds a warning dialog that cannot be cancelled; "learn more" opens the help URL after its
     * language and region placeholders are filled in.
     */
    private Dialog createDialog(String title, String message) {
        final Uri helpUri = Uri.parse(replaceLanguageAndRegion(getString(R.string.help_url)));
        AlertDialog.Builder bld;
        bld = new AlertDialog.Builder(this);
        return bld.setTitle(title)
                .setIcon(android.R.drawable.stat_sys_warning)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(Intent.ACTION_VIEW, helpUri));
                    }
                }).create();
    }
    /**
     * Fills placeholders from the default locale in lower case; for example, a Japanese locale in
     * Japan turns "%lang%" into "ja" and "%region%" into "jp", and strings without either
     * placeholder come back unchanged.
     */
    private String replaceLanguageAndRegion(String str) {
        if (str.contains("%lang%") || str.contains("%region%")) {
            Locale locale = Locale.getDefault();
            str = str.replace("%lang%", locale.getLanguage().toLowerCase())
                    .replace("%region%", locale.getCountry().toLowerCase());
        }
        return str;
    }
    /**
     * Restore flow: a toast first, then the purchase query once billing connects. A null list
     * skips the period updates but still reaches onFinishCheckInventory.
     */
    private void checkInventory() {
        CustomToast.makeText(this, "購入情報を取得します。", Toast.LENGTH_SHORT).show();
        if (mBilling != null) {
            mBilling.initialize(() -> {
                mBilling.queryPurchases(list -> {
                    if (list != null) {
                        DebugLog.i(TAG, "previous purchases size : " + list.size());
                        if (list.size() > 0) {
                            for (Purchase purchase : list) {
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
    /**
     * Checks the stored previous purchases for the first predefined SKU; a match shows the info
     * dialog and stops, and anything else, including null billing, goes on to a new purchase.
     */
    private void requestPurchase(){
        DebugLog.i(TAG, "PurchaseBtn - onPurchaseClicked");
        if (mBilling != null) {
            List<Purchase> previousPurchaseList = PreferenceManager.sharedManager().getPreviousPurchaseList();
            DebugLog.i(TAG,"queryPurchases purchase size : " + previousPurchaseList.size());
            if (previousPurchaseList.size() > 0) {
                for (Purchase purchase : previousPurchaseList) {
                    if(purchase.getProducts().size() > 0) {
                        for (String strPurchase : purchase.getProducts()) {
                            DebugLog.i(TAG, "queryPurchases purchase : " + strPurchase);
                            if(strPurchase.equals(mBilling.predefinedSkus.get(0))){
                                showPurchaseDlg();
                                return;
                            }
                        }
                    }
                }
            }
        } else {
            DebugLog.e(TAG, "requestPurchase billing : null");
        }
        startNewSubscriptionBillingProcedure();
    }
    /**
     * Repeats the agreement and connection checks, then initialize(this), whose success arrives in
     * onConnectionSuccess.
     */
    private void startNewSubscriptionBillingProcedure(){
        View checkBox = this.findViewById(R.id.AgreeB);
        boolean isChecked = false;
        if (checkBox != null) {
            isChecked = checkBox.isSelected();
        }
        if (isChecked) {
            if (CommonUtilities.isConnected(this)) {
                if (mBilling != null) {
                    mBilling.initialize(this);
                }
            } else {
                showNetworkErrorDlg();
            }
        } else {
            showCheckErrorDlg();
        }
    }

    @Override
    public void onConnectionSuccess() {
        // Starts the purchase of the first predefined SKU, with this activity receiving the
        // outcome callbacks.
        mBilling.startNewPurchaseOperation(mBilling.predefinedSkus.get(0), this );
    }

    @Override
    public void onAcknowledgeResponseSuccess(Purchase p) {
        // Only the first acknowledgment after a purchase click runs the inventory check; later
        // ones are ignored until the next click resets count.
        if(count == 0) {
            onFinishCheckInventory();
            count = 1;
        }
    }

    @Override
    public void onPurchaseFailed(final String errMessage) {
        // Shows only the first failure message of an attempt.
        if(countFailed == 0){
            showToast(errMessage);
            countFailed = 1;
        }
    }

    private void onFinishCheckInventory() {
        // Posts to the UI thread so the toast can be shown whichever thread delivers the callback.
        runOnUiThread(() -> {
            if (mBilling.isOwnedItem(PurchaseDetailActivity.dPurchaseStdPack)) {
                DebugLog.d(TAG, "onFinishCheckInventory : 商品を購入済み");

                // 購入済みの場合
                PushManager.registPush(this.getApplicationContext());

            } else {
                DebugLog.d(TAG, "onFinishCheckInventory : 購入してないor課金切れ");
                // Not owned or expired: the user is told and the token is unregistered.
                CustomToast.makeText(this, "購入情報を取得できませんでした。", Toast.LENGTH_SHORT).show();
                PushManager.unregistPush(this.getApplicationContext());
            }
        });
    }

    private void showToast(final String str) {
        runOnUiThread(() -> CustomToast.makeText(this, str, Toast.LENGTH_SHORT).show());
    }
}
