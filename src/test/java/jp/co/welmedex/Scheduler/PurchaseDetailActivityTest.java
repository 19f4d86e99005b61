/*
 * Opens the standard pack's detail screen through MainActivity.startPurchaseDetailActivity and
 * checks its title. It then checks that Restore and Purchase both open PurchaseRuluActivity for a
 * result. A cancelled result leaves the detail open, and an OK result finishes it.
 */
package jp.co.welmedex.Scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The pack-detail screen, opened through MainActivity.startPurchaseDetailActivity. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseDetailActivityTest {

    @Before
    public void setUp() {
        AppHost.prepare();
    }

    @Test
    public void thePackDetailNamesThePackAndLeadsToItsTerms() {
        MainActivity main = AppHost.startToMain(true, null).get();
        // Robolectric only queues the intent, so the detail activity is built from it next.
        main.startPurchaseDetailActivity(PurchaseDetailActivity.dPurchaseStdPack);
        PurchaseDetailActivity detail = Robolectric.buildActivity(PurchaseDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("基本パック", ((TextView) detail.findViewById(R.id.HeaderTitleTV)).getText().toString());

        // Restore opens the terms for a result with a current status of 0 in the extra.
        detail.findViewById(R.id.RestoreBtn).performClick();
        IntentForResult terms = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(PurchaseRuluActivity.class.getName(), terms.intent.getComponent().getClassName());
        assertEquals(0, terms.intent.getIntExtra(PurchaseDetailActivity.dIT_CurStatus, -1));
        // Backing out of the terms leaves the pack detail open; finishing them closes it too.
        shadowOf(detail).receiveResult(terms.intent, Activity.RESULT_CANCELED, null);
        assertFalse(detail.isFinishing());
        // Purchase opens the terms as well; the test answers only this newer request.
        detail.findViewById(R.id.PurchaseBtn).performClick();
        terms = shadowOf(detail).getNextStartedActivityForResult();
        shadowOf(detail).receiveResult(terms.intent, Activity.RESULT_OK, null);
        assertTrue(detail.isFinishing());
    }
}
