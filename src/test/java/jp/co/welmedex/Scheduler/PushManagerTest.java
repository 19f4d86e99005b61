/*
 * Stores a token in PreferenceManager, then calls PushManager.registPush and unregistPush and
 * polls the service stub until the token appears and then disappears.
 */
package jp.co.welmedex.Scheduler;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.function.BooleanSupplier;

import jp.co.cytedex.takarazuka2013.utility.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ServiceStub;

/** Push on and off: the stored token goes as the form field strToken to putToken, then to unregistToken. */
@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    @Test
    public void registersAndUnregistersTheStoredToken() throws Exception {
        ServiceStub.ensureStarted();
        Context context = RuntimeEnvironment.getApplication();
        // The colon, space and ampersand make the token match on the stub only if the form field
        // carries it unchanged.
        String token = "fcm:token 1&x";
        PreferenceManager.sharedManager().setFCMToken(token);

        PushManager.registPush(context);
        assertTrue(waitFor(() -> ServiceStub.tokens().contains(token)));
        PushManager.unregistPush(context);
        assertTrue(waitFor(() -> !ServiceStub.tokens().contains(token)));
    }

    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 100 ms for up to 100 tries, about ten seconds, then returns the condition's
        // last value so a late success still passes.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        return done.getAsBoolean();
    }
}
