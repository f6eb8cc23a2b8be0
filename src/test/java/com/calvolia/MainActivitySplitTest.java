/*
 * Checks with Robolectric that the package's launch intent resolves to MainActivitySplit, and that
 * on start it prints an init marker, logs one Viewloge call and starts nothing when the OBB folder
 * is readable. Without a readable OBB folder it instead starts ObbPermissionActivity for a result
 * with request code 69, and it keeps running only when that screen answers PERMISSIONS_RESULT_OK.
 */
package com.calvolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivitySplitTest {

    @Test
    public void launcherStartsApp() throws Exception {
        // The launcher class comes from the launch intent the package manager resolves, not from a
        // name in the test, so the test follows whatever activity the manifest marks as launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.calvolia");
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // Start skips the permission screen only because this folder makes the OBB directory
        // listable, which the null check at the end relies on.
        ShadowEnvironment.addExternalDir("storage"); // a readable OBB folder
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush is on so printed text reaches the buffer before the check reads it.
        System.setOut(new PrintStream(printed, true));
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Restored before the asserts so a failing assert does not leave System.out captured for
        // later tests.
        System.setOut(stdout);
        assertTrue(activity instanceof MainActivitySplit);
        assertTrue(printed.toString().contains("APKMODY: init"));
        // Only the first Viewloge entry is compared, so the expected call must be logged before
        // any other under that tag.
        assertEquals("c(com.calvolia.MainActivitySplit, 25952)", ShadowLog.getLogsForTag("Viewloge").get(0).msg);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unreadableObbOpensPermissionScreenAndOnlyOkKeepsApp() {
        // Both an explicit not-OK code and a plain cancel, as from the back key, must end the
        // activity.
        for (int refusal : new int[]{ObbPermissionActivity.PERMISSIONS_RESULT_NOT_OK, Activity.RESULT_CANCELED}) {
            // No external dir is added here, so the OBB folder cannot be read and start must ask
            // for access.
            MainActivitySplit refused = Robolectric.buildActivity(MainActivitySplit.class).setup().get();
            ShadowActivity.IntentForResult request = shadowOf(refused).getNextStartedActivityForResult();
            assertEquals(69, request.requestCode);
            assertEquals(ObbPermissionActivity.class.getName(), request.intent.getComponent().getClassName());
            shadowOf(refused).receiveResult(request.intent, refusal, null);
            assertTrue(refused.isFinishing());
        }

        // Only PERMISSIONS_RESULT_OK, fed the same way, must leave the activity running.
        MainActivitySplit kept = Robolectric.buildActivity(MainActivitySplit.class).setup().get();
        shadowOf(kept).receiveResult(shadowOf(kept).getNextStartedActivityForResult().intent,
                ObbPermissionActivity.PERMISSIONS_RESULT_OK, null);
        assertFalse(kept.isFinishing());
    }
}
