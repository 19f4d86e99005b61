/*
 * Tests how the main screen's add button waits for the calendar permission, and the dialogs the
 * main screen shows only through showDialog. In the first test start-up denies the permission, so
 * the add button shows an explanation first. A second denial opens nothing, while a later grant
 * opens the schedule editor on the picked day. The other tests open the licence dialog, the three
 * website dialogs and the first-start dialog by id and check their text or the view intents they
 * start. Started activities are drained before each check, so only the action under test is seen.
 */
package jp.co.welmedex.Scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.co.cytedex.takarazuka2013.customui.LicenseDialog;
import jp.co.cytedex.takarazuka2013.fragment.CalendarFragment;
import jp.co.cytedex.takarazuka2013.utility.ResourceUtility;

/** The main screen's calendar-permission gate and its dialogs no view opens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityPermissionAndDialogsTest {

    @Before
    public void setUp() {
        // Fresh singletons and calendar provider for each test.
        AppHost.prepare();
    }

    /** The next screen started for a result, past the permission requests Robolectric records as starts. */
    private static ShadowActivity.IntentForResult nextScreen(MainActivity main) {
        ShadowActivity.IntentForResult next;
        do {
            // Robolectric records a permission request as a started activity with no component;
            // those are skipped, so null means no real screen was started.
            next = shadowOf(main).getNextStartedActivityForResult();
        } while (next != null && next.intent.getComponent() == null);
        return next;
    }

    @Test
    public void addingWaitsForTheCalendarPermissionAndExplainsAfterADenial() {
        // Denied at start, so Android now asks for an explanation first.
        MainActivity main = AppHost.startToMain(false, null).get();
        CalendarFragment tab = AppHost.tab(main, CalendarFragment.class);
        // Discards the screen start-up opened, so the later checks see only what the add button
        // leads to.
        nextScreen(main);

        tab.findViewById(R.id.addScheduleButton).performClick();
        // After the start-up denial, shouldShowRequestPermissionRationale is true, so the
        // explanation dialog comes before any request.
        AlertDialog explain = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.permission_body_home), shadowOf(explain).getMessage().toString());
        // The positive button goes on to the permission request, which is then denied again.
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppHost.answerPermissions(main, false));
        // Nothing but the request was started: the editor waits for the permission.
        assertNull(nextScreen(main));

        // The day picked is the first of next month; the editor opens on it once allowed.
        tab.findViewById(R.id.nextMonthBtn).performClick();
        tab.findViewById(R.id.addScheduleButton).performClick();
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppHost.answerPermissions(main, true));
        // Once allowed, the editor opens for a result with request code 4.
        ShadowActivity.IntentForResult opened = nextScreen(main);
        assertEquals(AddScheduleActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(4, opened.requestCode);
        // The first of next month at the current time of day, as the calendar tab picks it after
        // nextMonthBtn.
        Calendar picked = Calendar.getInstance();
        picked.set(Calendar.DAY_OF_MONTH, 1);
        picked.add(Calendar.MONTH, 1);
        AddScheduleActivity editor = Robolectric.buildActivity(AddScheduleActivity.class, opened.intent).setup().get();
        // The start is the picked day's next full hour: an editor opened at 23:xx starts on the day after.
        picked.add(Calendar.HOUR_OF_DAY, 1);
        // MONTH is zero-based, hence the + 1; the pattern matches how the editor's start-date
        // button shows the date.
        assertEquals(String.format("%d年%d月%d日", picked.get(Calendar.YEAR), picked.get(Calendar.MONTH) + 1, picked.get(Calendar.DAY_OF_MONTH)),
                AppHost.text(editor, R.id.sDateBtn));
    }

    @Test
    public void licenceDialogShowsTheAssetText() {
        MainActivity main = AppHost.startToMain(true, null).get();
        // The licence dialog is opened by id, as no view opens it.
        main.showDialog(MainActivity.kDialogType_Setting_License);
        LicenseDialog dialog = (LicenseDialog) ShadowDialog.getLatestDialog();
        TextView body = dialog.findViewById(R.id.textViewLicense2);
        // The licence text fills in later, so it is polled for up to five seconds.
        assertTrue(AppHost.runUntil(() -> body.getText().length() > 0, 5000));
        // Compared with the asset read directly through the same helper and charset.
        assertEquals(ResourceUtility.getTextFromAssets(main.getResources(), "license/signpost_LICENSE", "UTF-8"), body.getText().toString());
        assertTrue(body.getText().toString().contains("Apache License"));
        assertEquals(main.getString(R.string.IDS_DIALOG_HEADLINE_SIGNPOST),
                ((TextView) dialog.findViewById(R.id.textViewTitle2)).getText().toString());
        // The flipper that holds the licence scroll view shows the licence page.
        assertEquals(LicenseDialog.VIEW_LICENSE, ((ViewFlipper) dialog.findViewById(R.id.scrollViewLicense).getParent()).getDisplayedChild());
    }

    @Test
    public void websiteDialogsOpenTheirSiteOnYesAndTheFirstStartDialogGreets() {
        MainActivity main = AppHost.startToMain(true, null).get();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        main.showDialog(MainActivity.kDialogType_Setting_Website2);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.SETTINGS_DIALOG_WEBSITE_MESSAGE), shadowOf(ask).getMessage().toString());
        // No closes the dialog without starting anything.
        AppHost.press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(main).getNextStartedActivity());

        // sites[i] is the page the dialog with ids[i] opens on Yes.
        String[] sites = {"http://web-b.example/html/", "http://web-a.example/", "http://web-c.example/"};
        int[] ids = {MainActivity.kDialogType_Setting_Website, MainActivity.kDialogType_Setting_Website2, MainActivity.kDialogType_Setting_Website3};
        for (int i = 0; i < ids.length; i++) {
            main.showDialog(ids[i]);
            AppHost.press(DialogInterface.BUTTON_POSITIVE);
            Intent browse = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browse.getAction());
            assertEquals(sites[i], browse.getDataString());
        }

        // Dialog type 7 is checked to show the first-start message.
        main.showDialog(7);
        assertEquals(main.getString(R.string.IDS_MSG_FIRSTSTART),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
