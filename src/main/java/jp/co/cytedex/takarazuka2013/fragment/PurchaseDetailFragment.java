/*
 * Shows the paid-content purchase screen: a course switch (standard or lite), a WebView describing
 * the selected course, an agree-to-terms checkbox with a tappable terms link, and purchase and
 * restore buttons. The shared index mCurrentPurchaseItemIndex picks the course; it decides the
 * page, the price label and which entry of the billing helper's predefinedSkus list is bought.
 * Purchasing runs in order: check the saved purchase list, require agreement and network,
 * initialize billing, then start the purchase in onConnectionSuccess. The acknowledge and failure
 * callbacks use one-shot counters so each attempt toasts once. Restore shows existing purchase
 * info or hands off to the activity's inventory check.
 */
package jp.co.cytedex.takarazuka2013.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;

import java.io.InputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.telvivio.android.common.CustomToast;
import jp.co.cytedex.takarazuka2013.billing.TakarazukaBillingImpl;
import jp.co.cytedex.takarazuka2013.utility.AnalyticsUtil;
import jp.co.cytedex.takarazuka2013.utility.DebugLog;
import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;
import jp.co.welmedex.Scheduler.CommonUtilities;
import jp.co.welmedex.Scheduler.MainActivity;
import jp.co.welmedex.Scheduler.R;

public class PurchaseDetailFragment extends ParentLayout implements TakarazukaBillingImpl.ItemBillingConnectionEstablished, TakarazukaBillingImpl.ItemNewSubscriptionPurchaseSuccess {
    private static final String TAG = PurchaseDetailFragment.class.getSimpleName();
    /**
     * Set by onReceivedError, read by onPageFinished to keep the page hidden, and cleared by
     * setCourse before each new page load.
     */
    private boolean mWebViewReceivedError;
    private WebView mWebView;
    private Button mBtnLiteCourse, mBtnStandardCourse;
    private Button mBtnPurchase;
    private TakarazukaBillingImpl mBilling;
    /**
     * 0 means standard and 1 means lite; it indexes mBilling.predefinedSkus and is read again when
     * billing reports the connection ready.
     */
    private int mCurrentPurchaseItemIndex;

    /**
     * One-shot guards reset at the start of each purchase attempt, so the success and failure
     * toasts fire at most once per attempt.
     */
    private int count = 0;
    private int countFailed = 0;

    public PurchaseDetailFragment(Context context) {
        super(context);
    }

    public PurchaseDetailFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initViews() {
        super.initViews();
        AnalyticsUtil.sendView(getClass().getSimpleName(), "有料コンテンツ画面");
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.fragment_purchase_detail, null, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addView(v, params);

        //billing初期化
        mBilling = new TakarazukaBillingImpl(getActivity());

        TextView headerTitleTV = (TextView) this.findViewById(R.id.HeaderTitleTV);
        if (headerTitleTV != null) headerTitleTV.setText("有料コンテンツとは？");

        View menuBtn = this.findViewById(R.id.MenuBtn);
        if (menuBtn != null) menuBtn.setOnClickListener(mClickListener);

        //スタンダード/ライトボタン
        mBtnLiteCourse = (Button) v.findViewById(R.id.BtnLiteCourse);
        mBtnLiteCourse.setOnClickListener(mClickListener);
        mBtnStandardCourse = (Button) v.findViewById(R.id.BtnStandardCourse);
        mBtnStandardCourse.setOnClickListener(mClickListener);


        //WebView設定
        mWebView = (WebView) v.findViewById(R.id.WebView);

        if (mWebView != null) {

            mWebView.setWebViewClient(new WebViewClient() {
                // Any link inside the page is handed to an ACTION_VIEW intent; returning true
                // stops the WebView from loading it itself.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    //リンクは外部ブラウザで開く
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    getActivity().startActivity(intent);
                    return true;
                }

                // The page stays invisible while it loads (setCourse hides it) and is shown only
                // if no error was reported during the load.
                @Override
                public void onPageFinished(WebView view, String url) {
                    //エラー時にはWebViewを非表示に
                    view.setVisibility(mWebViewReceivedError ? View.INVISIBLE : View.VISIBLE);
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    CustomToast.makeText(getActivity(), "ネットワークに接続されていません",
                            android.widget.Toast.LENGTH_SHORT).show();
                    // Keeps the blank or error page hidden when onPageFinished fires afterwards.
                    mWebViewReceivedError = true;
                    super.onReceivedError(view, errorCode, description, failingUrl);

                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    super.onReceivedSslError(view, handler, error);
                }
            });

            WebSettings ws = mWebView.getSettings();
            ws.setUseWideViewPort(true);
            ws.setLoadWithOverviewMode(true);
            mWebView.setVerticalScrollbarOverlay(true);
            ws.setBuiltInZoomControls(false);
            ws.setSupportZoom(false);
            ws.setJavaScriptEnabled(true);

            // This load is replaced at once, because setCourse(false) at the end of initViews
            // loads the lite page.
            mWebView.loadUrl("http://app-server.example:50051/android/purchase.html");
        }

        //AgreeBtn・Title
        View agreeBtn = this.findViewById(R.id.AgreeB);
        if (agreeBtn != null) {
            // The selected state of this view is the agreement flag that purchase and restore
            // check.
            agreeBtn.setSelected(false);
            agreeBtn.setOnClickListener(mClickListener);
        }

        TextView agreeTV = (TextView) this.findViewById(R.id.AgreeTV);
        if (agreeTV != null) {
            //「利用規約」の部分をクリック可能なリンクにする
            Spannable spannableText = Spannable.Factory.getInstance().newSpannable("利用規約に同意します。");
            // The term sits at offsets 0 to 4 of the sentence, so the loop sets exactly one
            // clickable span over it.
            Pattern r = Pattern.compile("(利用規約)");
            Matcher m = r.matcher("利用規約に同意します。");
            while (m.find())
                spannableText.setSpan(
                        new OnClickableText(m.group(1)),
                        m.start(1), m.end(1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );

            agreeTV.setText(spannableText);
            agreeTV.setLinkTextColor(getResources().getColor(R.color.color_stdTxtColor));
            // Without LinkMovementMethod, taps on the ClickableSpan would not reach its onClick.
            agreeTV.setMovementMethod(LinkMovementMethod.getInstance());
        }


        //購入する・復元する
        mBtnPurchase = (Button) this.findViewById(R.id.PurchaseBtn);
        mBtnPurchase.setOnClickListener(mClickListener);
        Button restoreBtn = (Button) this.findViewById(R.id.RestoreBtn);
        if (restoreBtn != null) restoreBtn.setOnClickListener(mClickListener);

        Button writeBtn = (Button) this.findViewById(R.id.WriteB);
        if (writeBtn != null) writeBtn.setVisibility(View.GONE);

        mCurrentPurchaseItemIndex = 0;
        // The index starts at 0, so setCourse(false) does not return early; it shows the lite
        // course and sets the index to 1.
        setCourse(false);
    }


    @Override
    public void releaseData() {
        // Drops this fragment's reference to the listener before the parent releases its own data.
        mClickListener = null;
        super.releaseData();
    }

    /**
     * Reads an asset file into a buffer sized by available(), decodes it with the given charset
     * name, and closes the stream in finally; an IOException from open or read reaches the caller.
     */
    public String getAssetsHTMLString(String path, String encoding) throws java.io.IOException {
        InputStream is = null;
        try {
            is = getActivity().getAssets().open(path);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            return new String(buffer, encoding);
        } catch (java.io.IOException e) {
            throw e;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * One listener serves every button, and the view id chooses the action.
     */
    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.MenuBtn:
                    menuBtnClicked(v);
                    break;

                case R.id.AgreeB:
                    checkBtnClicked(v);
                    break;

                case R.id.BtnLiteCourse:
                    setCourse(false);
                    break;

                case R.id.BtnStandardCourse:
                    setCourse(true);
                    break;

                case R.id.PurchaseBtn:
                    onPurchaseClicked();
                    break;

                case R.id.RestoreBtn:
                    onRestoreClicked();
                    break;
            }
        }
    };

    private void checkBtnClicked(View v) {
        // Flips the checkbox state that startNewSubscriptionBillingProcedure and onRestoreClicked
        // later read as agreement.
        v.setSelected(!v.isSelected());
    }

    private void onPurchaseClicked() {
        DebugLog.i(TAG, "PurchaseBtn - onPurchaseClicked");
        // Re-arms the one-shot toast guards for this new attempt.
        countFailed = 0;
        count = 0;
        if (mBilling != null) {
            //今までの購入状況を調べて、スタンダードを購入済みなら購入情報を表示する
            //未購入なら購入処理を行う
            List< Purchase> purchases =  PreferenceManager.sharedManager().getPreviousPurchaseList();
            DebugLog.i(TAG, "queryPurchases purchase size : " + purchases.size());

            // If any saved purchase contains the first predefined SKU, purchase info is shown
            // instead of buying. The standard SKU is shown when isOwnedItem(0) holds, otherwise
            // the lite one.
            if (purchases.size() > 0) {
                for (Purchase purchase : purchases) {
                    if (purchase.getProducts().size() > 0) {
                        for (String skuDetails : purchase.getProducts()) {
                            DebugLog.i(TAG, "queryPurchases purchase : " + skuDetails);
                            if (skuDetails.equals(mBilling.predefinedSkus.get(0))) {
                                boolean isStandard = mBilling.isOwnedItem(0);
                                String msg = mBilling.getPurchaseInfoMessage(isStandard ? mBilling.predefinedSkus.get(0) : mBilling.predefinedSkus.get(1));
                                showCommonDialogs("購入情報", msg, false);
                                return;
                            }
                        }
                    }
                }
            }
        } else {
            DebugLog.e(TAG, "mBilling : null");
        }

        // Reached when billing is null or no saved purchase matched; the next method checks
        // billing again.
        startNewSubscriptionBillingProcedure();
    }

    //新規購入処理（購入処理）
    private void startNewSubscriptionBillingProcedure() {
        DebugLog.i(TAG, "startNewSubscriptionBillingProcedure");
        View agree = findViewById(R.id.AgreeB);
        //購入処理を開始
        boolean isAgreed = agree != null && agree.isSelected();
        if (isAgreed) {

            boolean isNetworkAvailable = CommonUtilities.isConnected(getActivity().getApplicationContext());
            if (isNetworkAvailable) {
                if (mBilling != null) {
                    //billing初期化（接続完了後に購入処理を開始）
                    DebugLog.i(TAG, "mBilling.initialize");
                    // The purchase does not start here; it starts in onConnectionSuccess once
                    // billing reports the connection ready.
                    mBilling.initialize(this);
                }
            } else {
                showCommonDialogs(getActivity().getString(R.string.app_name), "購入にはネットワーク接続が必要です。", true);
            }

        } else {

            showCommonDialogs(getActivity().getString(R.string.app_name), "利用規約に同意してください", true);
        }
    }

    @Override
    public void onConnectionSuccess() {
        // Buys the SKU for the course selected at that moment, so the index must not change
        // between the click and this callback.
        mBilling.startNewPurchaseOperation(mBilling.predefinedSkus.get(mCurrentPurchaseItemIndex), this);
    }

    /**
     * Only the first acknowledgement of an attempt re-initializes billing, queries purchases and
     * then passes the acknowledged purchase to updatePeriodMonth, in that nested order.
     */
    @Override
    public void onAcknowledgeResponseSuccess(final Purchase purchase) {
        //Acknowledged
        if (mBilling != null && count == 0) {
            mBilling.initialize(() -> mBilling.queryPurchases(list -> mBilling.updatePeriodMonth(purchase)));
            showToast("購入に成功");
            count = 1;
        }
    }

    @Override
    public void onPurchaseFailed(String errorMessage) {
        // Shows only the first failure message of an attempt; countFailed is reset by the next
        // purchase click.
        if (countFailed == 0) {
            showToast(errorMessage);
            countFailed = 1;
        }
    }

    private void onRestoreClicked() {
        DebugLog.i(TAG, "PurchaseDetail - onRestoreClicked");
        if (mBilling != null) {
            // Standard takes priority when both items are owned, as the message choice below
            // shows.
            boolean isOwnedStandard = mBilling.isOwnedItem(0);
            boolean isOwnedLite = mBilling.isOwnedItem(1);
            DebugLog.i(TAG, "isOwnedStandard : " + isOwnedStandard + " || isOwnedLite : " + isOwnedLite);
            if (isOwnedStandard || isOwnedLite) {
                String msg = mBilling.getPurchaseInfoMessage(isOwnedStandard ? mBilling.predefinedSkus.get(0) : mBilling.predefinedSkus.get(1));
                showCommonDialogs("購入情報", msg, false);
                return;
            }

            View agree = findViewById(R.id.AgreeB);
            boolean isAgree = agree != null && agree.isSelected();
            if (isAgree) {
                boolean isNetworkAvailable = CommonUtilities.isConnected(getActivity().getApplicationContext());
                // With nothing owned, agreement and a connection are required before the
                // activity's inventory check runs.
                if (isNetworkAvailable) {
                    ((MainActivity) getActivity()).checkInventory();
                } else {
                    showCommonDialogs(getActivity().getString(R.string.app_name), "購入にはネットワーク接続が必要です。", true);
                }

            } else {
                showCommonDialogs(getActivity().getString(R.string.app_name), "利用規約に同意してください", true);
            }
        } else {
            DebugLog.e(TAG, "PurchaseDetail - onRestoreClicked : billing null");
        }
    }

    private void setCourse(boolean standard) {
        // Returns early when the requested course is already selected, so the page is not reloaded
        // and the checkbox is not cleared.
        if ((mCurrentPurchaseItemIndex == 0 && standard) || (mCurrentPurchaseItemIndex == 1 && !standard))
            return;

        // Resets the error flag and hides the WebView, so only a clean load of the new page makes
        // it visible again.
        mWebViewReceivedError = false;
        mWebView.setVisibility(View.INVISIBLE);

        int price = 0;
        if (standard) {
            mBtnLiteCourse.setBackgroundColor(Color.TRANSPARENT);
            mBtnLiteCourse.setTextColor(getResources().getColor(R.color.color_stdTxtColor));
            mBtnStandardCourse.setBackgroundColor(0xffF0364C);
            mBtnStandardCourse.setTextColor(Color.WHITE);
            // Standard uses price index 0 and lite uses 1, matching the SKU indices.
            price = mBilling.getPrice(0);
            mWebView.loadUrl("http://app-server.example:50051/android/purchase.html");
        } else {
            mBtnLiteCourse.setBackgroundColor(0xffF0364C);
            mBtnLiteCourse.setTextColor(Color.WHITE);
            mBtnStandardCourse.setBackgroundColor(Color.TRANSPARENT);
            mBtnStandardCourse.setTextColor(getResources().getColor(R.color.color_stdTxtColor));
            price = mBilling.getPrice(1);
            mWebView.loadUrl("http://app-server.example:50051/android/purchase_lite.html");
        }

        View agree = findViewById(R.id.AgreeB);
        // Agreement is cleared on every course change, so the user must agree again for the newly
        // chosen course.
        agree.setSelected(false);

        // Example: if getPrice(1) returns 480, choosing lite sets the index to 1 and the button
        // reads "購入する(¥480/月)".
        mCurrentPurchaseItemIndex = standard ? 0 : 1;
        //0はスタンダード 1はライト
        mBtnPurchase.setText(String.format("購入する(¥%d/月)", price));
    }

    private void showCommonDialogs(String title, String message, boolean isError) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK",
                (dialog, which) -> {
                    if (dialog != null) dialog.dismiss();
                });
        alertDialog.setIcon(isError ? android.R.drawable.ic_dialog_alert : android.R.drawable.ic_dialog_info);
        // Not cancelable, so only the OK button closes the dialog.
        alertDialog.setCancelable(false);
        alertDialog.show();

    }

    private void showToast(String message) {
        // Posts the toast to the UI thread, so it also works when called from the billing
        // callbacks.
        getActivity().runOnUiThread(() -> CustomToast.makeText(getActivity(), message, android.widget.Toast.LENGTH_SHORT).show());
    }


    //オプションリンクテキスト（テキストクリックで発生）
    private class OnClickableText extends ClickableSpan {
        /**
         * Tapping the terms word opens the rule screen through MainActivity.
         */
        @Override
        public void onClick(View view) {
            ((MainActivity) getActivity()).startPurchaseRuluActivity();

        }

        /**
         * The keyword is accepted but not stored or used.
         */
        public OnClickableText(String keyword) {
        }
    }
}
