package com.calvolia;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivitySplitTest {

    @Test
    public void launcherStartsApp() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.calvolia");
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ShadowEnvironment.addExternalDir("storage"); // a readable OBB folder
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        Activity activity;
        try {
            activity = Robolectric.buildActivity(launcher, launch).setup().get();
        } finally {
            System.setOut(stdout);
        }
        assertTrue(activity instanceof MainActivitySplit);
        assertTrue(printed.toString().contains("APKMODY: init"));
        assertEquals(1, ShadowLog.getLogsForTag("Viewloge").size());
        assertTrue(ShadowLog.getLogsForTag("Viewloge").get(0).msg.endsWith(", 25952)"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
