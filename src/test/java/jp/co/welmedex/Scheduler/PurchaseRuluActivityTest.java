/*
 * Opens the terms screen from the paid-content page on menu row 12 by invoking the link span in
 * its agree text. It checks that the screen shows the user policy stored in PreferenceManager and
 * that Buy refuses until the agree row is ticked. With no purchase held, Restore ends in a failure
 * toast. Once StoreAccount holds a purchase, Restore saves it to the previous-purchase list and
 * Buy shows its order number in a purchase-info dialog.
 */
package jp.co.welmedex.Scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.StoreAccount;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;

/** The terms screen reached from the paid-content page, with its Buy and Restore. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRuluActivityTest {

    @Before
    public void setUp() {
        AppHost.prepare();
    }

    @Test
    public void termsScreenShowsTheDownloadedTermsAndItsBuyAndRestoreReachTheStore() {
        MainActivity main = AppHost.startToMain(true, null).get();
        AppHost.openMenu(main, 12);
        TextView agreeText = main.findViewById(R.id.fragmentBaseView).findViewById(R.id.AgreeTV);
        ((Spanned) agreeText.getText()).getSpans(0, agreeText.length(), ClickableSpan.class)[0].onClick(agreeText);
        PurchaseRuluActivity terms = Robolectric.buildActivity(PurchaseRuluActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        String policy = ((TextView) terms.findViewById(R.id.RuleTV)).getText().toString();
        // The shown text must equal the stored user policy; here that policy holds the sample
        // terms heading.
        assertEquals(PreferenceManager.sharedManager().getUserPolicy(), policy);
        assertTrue(policy.contains("利用規約（サンプル）"));

        terms.findViewById(R.id.PurchaseBtn).performClick();
        // Buy before agreeing only shows the please-agree message.
        assertEquals("利用規約に同意してください", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((View) terms.findViewById(R.id.AgreeB).getParent()).performClick();
        // After agreeing, Buy and Restore run against a store with no purchase; the fixed wait
        // lets the failure toast appear.
        terms.findViewById(R.id.PurchaseBtn).performClick();
        terms.findViewById(R.id.RestoreBtn).performClick();
        AppHost.runUntil(() -> false, 500);
        assertEquals("購入情報を取得できませんでした。", ShadowToast.getTextOfLatestToast());

        // Once the store holds a purchase (set from test code only), Restore takes it and Buy shows it.
        StoreAccount.hold(Collections.singletonList(StoreAccount.purchase("item.paid_content", "GPA.9", System.currentTimeMillis())));
        terms.findViewById(R.id.RestoreBtn).performClick();
        // Restore stores the held purchase asynchronously, so the test polls until the
        // previous-purchase list is not empty.
        assertTrue(AppHost.runUntil(() -> !PreferenceManager.sharedManager().getPreviousPurchaseList().isEmpty(), 5000));
        terms.findViewById(R.id.PurchaseBtn).performClick();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("購入情報", shadowOf(info).getTitle().toString());
        // The dialog lists the order id passed to StoreAccount.purchase.
        assertTrue(shadowOf(info).getMessage().toString().contains("注文番号 : GPA.9"));
    }
}
