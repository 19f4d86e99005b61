/*
 * A Robolectric test of UtilCheckVersionNum.isNeedUpdate: given the installed version 2.5.7, an
 * update is required only when the server's version is newer.
 */
package jp.co.cytedex.takarazuka2013.utility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The forced-update rule: the server's newest version against the installed 2.5.7. */
@RunWith(RobolectricTestRunner.class)
public class UtilCheckVersionNumTest {

    @Test
    public void updatesOnlyForANewerVersion() {
        Context context = RuntimeEnvironment.getApplication();
        // An update is required for 2.10.0, which shows that parts are compared as numbers (10 >
        // 5), whereas as text "2.10.0" would sort before "2.5.7".
        assertTrue(UtilCheckVersionNum.isNeedUpdate(context, "2.10.0"));
        assertFalse(UtilCheckVersionNum.isNeedUpdate(context, "2.5.6"));
        assertFalse(UtilCheckVersionNum.isNeedUpdate(context, "2.5.7"));
        // An extra fourth part makes an otherwise equal version count as newer.
        assertTrue(UtilCheckVersionNum.isNeedUpdate(context, "2.5.7.1"));
    }
}
