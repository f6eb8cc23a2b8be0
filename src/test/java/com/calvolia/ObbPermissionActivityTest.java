/*
 * Drives ObbPermissionActivity through each outcome the tests show: an immediate OK when the write
 * permission is held or the OBB folder is listable, a non-cancelable dialog whose positive button
 * requests that permission with code 321, and after a denial a second dialog whose positive button
 * retries when a rationale should be shown and opens the app's settings page otherwise. Results
 * are checked as a result code plus finishing, since the caller only sees a result once the
 * activity finishes. Button presses go through click, which drains the main looper so listeners
 * run before the next check. canAccessObb is also tested directly against folder states.
 */
package com.calvolia;

import static com.calvolia.ObbPermissionActivity.PERMISSIONS_RESULT_NOT_OK;
import static com.calvolia.ObbPermissionActivity.PERMISSIONS_RESULT_OK;
import static com.calvolia.ObbPermissionActivity.canAccessObb;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ObbPermissionActivityTest {

    private static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * Single-entry arrays match what the activity requests, so request and result arrays compare
     * element by element.
     */
    private static final String[] PERMISSIONS = {WRITE};
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED};

    /**
     * Permission grants and denials are set on this shared application, so each test sets the
     * state it needs before starting the activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static ActivityController<ObbPermissionActivity> start() {
        return Robolectric.buildActivity(ObbPermissionActivity.class).setup();
    }

    private static void assertResult(ObbPermissionActivity activity, int resultCode) {
        assertEquals(resultCode, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    // The dialog's buttons reach their listeners through the main looper.
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    // Refuses the request and checks the dialog that follows: text_1, the given button, and close.
    private AlertDialog refuse(ObbPermissionActivity activity, int positiveButton) {
        // Code 321 is the request code the activity uses; with a denial it must answer with the
        // refusal dialog.
        activity.onRequestPermissionsResult(321, PERMISSIONS, DENIED);
        // The latest dialog is the refusal one, not the earlier request dialog that opened at
        // start.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.premissions_text_1), shadowOf(dialog).getMessage());
        assertEquals(app.getString(positiveButton), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals(app.getString(R.string.premissions_close_btn), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        return dialog;
    }

    @Test
    public void accessAlreadyThereReturnsOkAtOnce() {
        // First route to OK: permission granted with no external storage, so the OBB folder plays
        // no part.
        shadowOf(app).grantPermissions(WRITE);
        assertResult(start().get(), PERMISSIONS_RESULT_OK);
        shadowOf(app).denyPermissions(WRITE);
        // Second route: permission denied but a listable OBB folder is enough on its own.
        ShadowEnvironment.addExternalDir("storage");
        assertResult(start().get(), PERMISSIONS_RESULT_OK);
        // Neither route may show a dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void dialogAsksForStorageAndGrantReturnsOk() {
        ObbPermissionActivity activity = start().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.premissions_title), shadowOf(dialog).getTitle());
        assertEquals(app.getString(R.string.premissions_text_2), shadowOf(dialog).getMessage());
        // Not cancelable, so the dialog can only end through one of its buttons.
        assertFalse(shadowOf(dialog).isCancelable());

        click(dialog, AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(321, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // A result under another request code, here 320, is ignored and the activity stays open.
        activity.onRequestPermissionsResult(320, PERMISSIONS, GRANTED);
        assertFalse(activity.isFinishing());
        activity.onRequestPermissionsResult(321, PERMISSIONS, GRANTED);
        assertResult(activity, PERMISSIONS_RESULT_OK);
    }

    @Test
    public void refusalWithRationaleOffersRetryAndClose() {
        // With a rationale to show, the refusal dialog offers retry rather than settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        ObbPermissionActivity activity = start().get();
        click(refuse(activity, R.string.premissions_retry_btn), AlertDialog.BUTTON_POSITIVE);
        // Retry asks again with the same code 321.
        assertEquals(321, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A second denial followed by close ends the activity with NOT_OK.
        click(refuse(activity, R.string.premissions_retry_btn), AlertDialog.BUTTON_NEGATIVE);
        assertResult(activity, PERMISSIONS_RESULT_NOT_OK);
    }

    @Test
    public void refusalWithoutRationaleOpensSettingsAndChecksOnReturn() {
        ActivityController<ObbPermissionActivity> controller = start();
        ObbPermissionActivity activity = controller.get();
        // With no rationale, the default, the positive button opens settings.
        click(refuse(activity, R.string.premissions_settings_btn), AlertDialog.BUTTON_POSITIVE);

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data URI names this package, so settings opens this app's details page.
        assertEquals(Uri.parse("package:com.calvolia"), settings.getData());
        shadowOf(app).grantPermissions(WRITE);
        // Granting while away changes nothing until the activity comes back to the front.
        assertFalse(activity.isFinishing());
        // Resuming rechecks access and, now granted, returns OK.
        controller.pause().resume();
        assertResult(activity, PERMISSIONS_RESULT_OK);
    }

    @Test
    public void canAccessObbNeedsAListableFolder() throws Exception {
        // Without external storage the app has no OBB folder.
        assertFalse(canAccessObb(app)); // no external storage: no OBB folder
        ShadowEnvironment.addExternalDir("storage");
        File obb = app.getObbDir();
        assertTrue(canAccessObb(app)); // empty and readable
        // The empty folder is deleted and a plain file put at the same path, so the check sees
        // something that exists but cannot be listed.
        assertTrue(obb.delete() && obb.createNewFile());
        assertFalse(canAccessObb(app)); // a plain file cannot be listed
    }
}
