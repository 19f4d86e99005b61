/*
 * Robolectric tests for main-screen pages that no button leads to. The auth-code page is shown by
 * calling MainActivity's showMainView through reflection with the page tag 1007. The terms and
 * privacy pages are built directly, given the activity through a listener and set up with
 * initViews. The tests check that a refused code changes no stored auth state or purchase status,
 * that the terms show the policy text held in preferences, and that the privacy WebView stays
 * invisible until loadingWebView runs.
 */
package jp.co.cytedex.takarazuka2013.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jp.co.cytedex.takarazuka2013.database.DataManager;
import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;
import jp.co.welmedex.Scheduler.AppHost;
import jp.co.welmedex.Scheduler.MainActivity;
import jp.co.welmedex.Scheduler.R;

/** Pages of the main screen that no tap opens: the auth-code trial, the terms and privacy pages. */
@RunWith(RobolectricTestRunner.class)
public class UnlinkedPagesTest {

    private MainActivity main;

    @Before
    public void setUp() {
        AppHost.prepare();
        main = AppHost.startToMain(true, null).get();
    }

    @Test
    public void anAuthCodeIsRefusedAndGrantsNothing() throws Exception {
        // Reflection is used because no tap reaches this page and the method is looked up as a
        // declared method made accessible.
        Method showMainView = MainActivity.class.getDeclaredMethod("showMainView", int.class);
        showMainView.setAccessible(true);
        showMainView.invoke(main, 1007);
        // The number passed to showMainView is also the tag used to find the page.
        View page = ((ViewGroup) main.findViewById(R.id.fragmentView)).findViewWithTag(1007);
        assertTrue(page.isShown());
        assertEquals("認証コード", text(page, R.id.HeaderTitleTV));
        // Sending with no code only asks for one.
        page.findViewById(R.id.codebtn).performClick();
        assertEquals("認証番号が入力されていません。", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.editCode)).setText("TRIAL-2024");
        page.findViewById(R.id.codebtn).performClick();
        // The code is checked asynchronously, so the test waits up to 10 s for the failure toast.
        assertTrue(AppHost.runUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("認証に失敗しました。"), 10000));
        // A refused code leaves the stored auth code empty, the valid flag false and the user not
        // purchased.
        assertEquals("", PreferenceManager.sharedManager().getAuthCode());
        assertFalse(PreferenceManager.sharedManager().getValidAuthFlag());
        assertFalse(DataManager.sharedInstance().isPurchase(main));
    }

    @Test
    public void theTermsPageShowsTheDownloadedTermsAndThePrivacyPageLoadsThePolicy() {
        RuleFragment terms = new RuleFragment(main);
        // The listener is set before initViews, in the same order the privacy page uses below.
        terms.setOnGetActivityListener(() -> main);
        terms.initViews();
        assertEquals("利用規約", text(terms, R.id.HeaderTitleTV));
        // The policy text comes from preferences, filled during startup, and must appear verbatim
        // in the terms view.
        String policy = PreferenceManager.sharedManager().getUserPolicy();
        assertFalse(policy.isEmpty());
        assertEquals(policy, text(terms, R.id.RuleTV));

        PrivacyPolicyFragment privacy = new PrivacyPolicyFragment(main);
        privacy.setOnGetActivityListener(() -> main);
        privacy.initViews();
        assertEquals("プライバシーポリシー", text(privacy, R.id.HeaderTitleTV));
        WebView web = privacy.findViewById(R.id.WebView);
        assertEquals(View.INVISIBLE, web.getVisibility());
        privacy.loadingWebView();
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("http://www.privacy-policy.example/app/privacy.html", shadowOf(web).getLastLoadedUrl());
        // Its menu button opens the slide menu.
        privacy.findViewById(R.id.MenuBtn).performClick();
        // Opening the slide menu makes the layer that blocks touches on the page visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.DontTouchLayer).getVisibility());
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
