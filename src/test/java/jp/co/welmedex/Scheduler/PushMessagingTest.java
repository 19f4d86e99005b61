/*
 * Calls the app's messaging service directly, with a fresh service set up by Robolectric for each
 * test. The first test checks that every incoming message posts a notification whose tap opens
 * TopActivity. The second checks that onNewToken stores the token and then removes it from or adds
 * it to the service stub, depending on whether a purchase is held. Notifications are read from the
 * shadow NotificationManager, and token state is read from PreferenceManager and ServiceStub.
 */
package jp.co.welmedex.Scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.StoreAccount;
import com.android.billingclient.api.Purchase;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;
import server.ServiceStub;

/** Push messages and token refresh through the app's messaging service. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagingTest {

    private TakarazukaFirebaseMessagingService service;

    @Before
    public void setUp() {
        AppHost.prepare();
        // setupService creates the service and runs its onCreate.
        service = Robolectric.setupService(TakarazukaFirebaseMessagingService.class);
    }

    @Test
    public void pushMessagesBecomeNotificationsThatOpenTheStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The first message passes only its second argument, and the next passes only a "message"
        // data entry.
        service.onMessageReceived(new RemoteMessage(Collections.emptyMap(), "新公演のお知らせ"));
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("message", "hi"), null));
        // A data message without the "message" key still notifies, with no text.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("other", "x"), null));

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Three messages must give three notifications, so none of them replaces another.
        assertEquals(3, shown.size());
        List<String> texts = new ArrayList<>();
        for (Notification n : shown) {
            assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentTitle());
            // String.valueOf turns a null text into "null", so the third message has to produce an
            // empty text to match "".
            texts.add(String.valueOf(shadowOf(n).getContentText()));
        }
        // containsAll is used because the order of the notifications isn't fixed.
        assertTrue(texts.containsAll(List.of("新公演のお知らせ", "hi", "")));

        // From target SDK 31 a PendingIntent must state its mutability.
        assertTrue(shadowOf(shown.get(0).contentIntent).isImmutable());
        // Sending the content intent stands in for the user's tap.
        shown.get(0).contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(TopActivity.class.getName(), tapped.getComponent().getClassName());
        // Only these two flags are masked, so any other flags the intent carries don't matter.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
                tapped.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    @Test
    public void aNewTokenIsStoredAndRegisteredOnlyForAPayingUser() throws Exception {
        // Not paying: a token the service still holds is dropped.
        ServiceStub.tokens().add("t1");
        // The user here has no purchase, so the new token is stored but taken off the stub.
        newToken("t1");
        assertEquals("t1", PreferenceManager.sharedManager().getFCMToken());
        assertFalse(ServiceStub.tokens().contains("t1"));

        // Holding a purchase and then starting the main screen makes the user a paying one.
        StoreAccount.hold(List.of(StoreAccount.purchase("item.paid_content", "o1", System.currentTimeMillis())));
        assertNotNull(AppHost.startToMain(true, null));
        // The service is set up again after the main screen has started with the purchase held.
        service = Robolectric.setupService(TakarazukaFirebaseMessagingService.class);
        newToken("t2");
        assertEquals("t2", PreferenceManager.sharedManager().getFCMToken());
        assertTrue(ServiceStub.tokens().contains("t2"));
    }

    /** FCM hands a new token to the service off the main thread. */
    private void newToken(String token) throws InterruptedException {
        // join waits for onNewToken to return, and the stub checks right after it rely on
        // registration or removal being done by then.
        Thread fcm = new Thread(() -> service.onNewToken(token));
        fcm.start();
        fcm.join();
    }
}
