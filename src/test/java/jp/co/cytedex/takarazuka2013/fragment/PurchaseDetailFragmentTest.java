/*
 * Tests for the paid-content page, opened as menu entry 12. openPage stores the activity and the
 * page in fields that each test uses after the call. The tests cover switching plans, the
 * agreement needed before buying or restoring, and results that depend on what StoreAccount holds.
 * Results are read from PreferenceManager's purchase lists, toasts and alert dialogs.
 */
package jp.co.cytedex.takarazuka2013.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.StoreAccount;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;

import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;
import jp.co.welmedex.Scheduler.AppHost;
import jp.co.welmedex.Scheduler.MainActivity;
import jp.co.welmedex.Scheduler.PurchaseRuluActivity;
import jp.co.welmedex.Scheduler.R;

/** The paid-content page: plan choice, buying and restoring on the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseDetailFragmentTest {

    private MainActivity main;
    private View page;

    @Before
    public void setUp() {
        AppHost.prepare();
    }

    @Test
    public void planChoiceShowsEachPlansPriceAndPageAndTheTermsLink() {
        openPage(AppHost.startToMain(true, null).get());
        WebView web = page.findViewById(R.id.WebView);
        Button buy = page.findViewById(R.id.PurchaseBtn);
        // The lite plan is the default choice, at ¥120 a month with its own explanation page; the
        // standard button switches both the price and the page.
        assertEquals("購入する(¥120/月)", buy.getText().toString());
        assertEquals("http://app-server.example:50051/android/purchase_lite.html", shadowOf(web).getLastLoadedUrl());
        page.findViewById(R.id.BtnStandardCourse).performClick();
        assertEquals("購入する(¥350/月)", buy.getText().toString());
        assertEquals("http://app-server.example:50051/android/purchase.html", shadowOf(web).getLastLoadedUrl());

        // A link inside the explanation opens in the browser.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://web-a.example/plan");
        assertEquals("http://web-a.example/plan", shadowOf(main).getNextStartedActivity().getDataString());
        TextView agree = page.findViewById(R.id.AgreeTV);
        ((Spanned) agree.getText()).getSpans(0, agree.length(), ClickableSpan.class)[0].onClick(agree);
        assertEquals(PurchaseRuluActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buyingNeedsTheAgreementEndsUnpaidOnTheStandInAndCompletesWithAStorePurchase() {
        openPage(AppHost.startToMain(true, null).get());
        page.findViewById(R.id.BtnStandardCourse).performClick();
        page.findViewById(R.id.PurchaseBtn).performClick();
        // Without AgreeB checked, buying stops at a dialog that asks the user to agree to the
        // terms.
        assertEquals("利用規約に同意してください", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        page.findViewById(R.id.AgreeB).performClick();
        page.findViewById(R.id.PurchaseBtn).performClick();
        AppHost.runUntil(() -> false, 500);
        // While the store holds no purchase, the flow records nothing and shows no success toast.
        assertTrue(PreferenceManager.sharedManager().getPreviousPurchaseList().isEmpty());
        assertNotEquals("購入に成功", ShadowToast.getTextOfLatestToast());

        // The store completes the flow once it holds the purchase (set from test code only).
        StoreAccount.hold(Collections.singletonList(StoreAccount.purchase("item.paid_content", "GPA.7", System.currentTimeMillis())));
        page.findViewById(R.id.PurchaseBtn).performClick();
        assertTrue(AppHost.runUntil(() -> !PreferenceManager.sharedManager().getPreviousPurchaseList().isEmpty(), 5000));
        assertEquals("購入に成功", ShadowToast.getTextOfLatestToast());
        // The standard plan's purchase history gains the current month as yyyyMM, for example
        // 202405.
        assertTrue(PreferenceManager.sharedManager().getStdPurchaseYmHistory().contains(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMM"))));

        // Once a plan is owned, the purchase button shows a dialog with the stored order number
        // instead of buying again.
        page.findViewById(R.id.PurchaseBtn).performClick();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("購入情報", shadowOf(info).getTitle().toString());
        assertTrue(shadowOf(info).getMessage().toString().contains("注文番号 : GPA.7"));
    }

    @Test
    public void restoreAsksTheStoreAgainAndThenShowsTheOwnedPlan() {
        openPage(AppHost.startToMain(true, null).get());
        page.findViewById(R.id.RestoreBtn).performClick();
        // Restoring needs the agreement as well, just as buying does.
        assertEquals("利用規約に同意してください", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        page.findViewById(R.id.AgreeB).performClick();
        page.findViewById(R.id.RestoreBtn).performClick();
        AppHost.runUntil(() -> false, 500);
        // With nothing held by the store, restoring shows a message that the purchase information
        // could not be fetched.
        assertEquals("購入情報を取得できませんでした。", ShadowToast.getTextOfLatestToast());

        StoreAccount.hold(Collections.singletonList(StoreAccount.purchase("item.lite_pack", "GPA.8", System.currentTimeMillis())));
        page.findViewById(R.id.RestoreBtn).performClick();
        // After the store holds a lite-pack purchase, restoring records it.
        assertTrue(AppHost.runUntil(() -> !PreferenceManager.sharedManager().getPreviousPurchaseList().isEmpty(), 5000));
        // A further tap then shows the owned plan, named in the dialog as the lite pack.
        page.findViewById(R.id.RestoreBtn).performClick();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("購入情報", shadowOf(info).getTitle().toString());
        assertTrue(shadowOf(info).getMessage().toString().contains("ライトパック"));
    }

    private void openPage(MainActivity started) {
        // Sets the activity and page fields that the tests read after the call.
        main = started;
        AppHost.openMenu(main, 12);
        page = main.findViewById(R.id.fragmentBaseView);
    }
}
