/*
 * Robolectric tests of the login screen against the server that AppDriver starts for this class.
 * Each attempt builds MainActivity, types an ID, taps login and settles its tasks, then checks the
 * toast, the saved preferences and the next screen. A known ID is expected to store the employee's
 * fields, mark LOGINSTATUS and open AudioActivity. An empty ID, no network, a stopped server and
 * an unknown ID are each expected to toast and stay on login.
 */
package com.aldevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppDriver {

    /**
     * The login reply comes back through an AsyncTask, so without settle the toast, preferences
     * and next activity would still be unset when asserted.
     */
    private MainActivity tryLogin(String id) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.userid)).setText(id);
        main.findViewById(R.id.login).performClick();
        AppDriver.settle();
        return main;
    }

    @Test
    public void knownIdLogsInAndOpensAudio() throws Exception {
        MainActivity main = tryLogin("E1002");

        // Status "1" in LOGINSTATUS is the value SplashTest sets to make the splash open
        // AudioActivity, so a login here also decides the next launch.
        assertEquals("1", main.getSharedPreferences("LOGINSTATUS", Context.MODE_PRIVATE).getString("status", ""));
        SharedPreferences login = main.getSharedPreferences("login", Context.MODE_PRIVATE);
        // These values come from the E1002 row of stubs/employees.csv, which the server returns
        // field by field; changing that row changes these assertions.
        assertEquals("E1002", login.getString("userid", ""));
        assertEquals("Delhi", login.getString("hq", ""));
        assertEquals("Area Manager", login.getString("desig", ""));
        assertEquals("Ravi Kumar", login.getString("name", ""));
        assertEquals("9800000002", login.getString("mobileno", ""));
        assertEquals(AudioActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void emptyIdNoNetworkServerDownAndUnknownIdStayOnLogin() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = tryLogin("");
        assertEquals("Enter Employee ID", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Offline means no active network in the shadowed ConnectivityManager; it is turned back
        // on before the next step, which needs the network.
        AppDriver.online(false);
        main = tryLogin("E1001");
        assertEquals("Check you Internet Connection", ShadowToast.getTextOfLatestToast());
        AppDriver.online(true);

        // Destroying the server process leaves the proxy port closed, so the request fails to
        // connect; it must be started again, or the following attempt and later tests in this
        // class would find no server.
        AppDriver.stopServer();
        tryLogin("E1001");
        assertEquals("Login failed, try again", ShadowToast.getTextOfLatestToast());
        AppDriver.startServer();

        // E9999 has no row in the employee list, so the server answers status "0" with this
        // message, and the app is expected to show that message unchanged.
        main = tryLogin("E9999");
        assertEquals("No employee with ID E9999", ShadowToast.getTextOfLatestToast());
        // getAll().isEmpty() covers every key, so no partial write from any of the four failed
        // attempts may remain.
        assertTrue(main.getSharedPreferences("LOGINSTATUS", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(main.getSharedPreferences("login", Context.MODE_PRIVATE).getAll().isEmpty());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void deniedStoragePermissionIsToasted() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The activity asks for the permission with request code 102 on start, and the result is
        // fed back with the same code.
        assertEquals(102, shadowOf(main).getLastRequestedPermission().requestCode);

        main.onRequestPermissionsResult(102, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
    }
}
