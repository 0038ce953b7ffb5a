/*
 * Checks the splash's choice of next screen by LOGINSTATUS: with no status it opens MainActivity,
 * and with status "1" it opens AudioActivity. AppDriver.afterSplash polls up to 6 s for that
 * started activity.
 */
package com.aldevia;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void freshInstallOpensLoginAndLoggedInOpensAudio() throws Exception {
        assertEquals(MainActivity.class.getName(), AppDriver.afterSplash(Robolectric.buildActivity(SplashActivity.class).setup().get()));

        // commit writes synchronously, so the value is in place before the second splash reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("LOGINSTATUS", Context.MODE_PRIVATE)
                .edit().putString("status", "1").commit();
        assertEquals(AudioActivity.class.getName(), AppDriver.afterSplash(Robolectric.buildActivity(SplashActivity.class).setup().get()));
    }
}
