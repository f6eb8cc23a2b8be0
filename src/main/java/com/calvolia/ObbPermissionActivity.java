package com.calvolia;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.io.File;

/**
 * Gets access to the OBB directory, reports PERMISSIONS_RESULT_OK or PERMISSIONS_RESULT_NOT_OK to
 * the caller, then finishes.
 */
public class ObbPermissionActivity extends Activity {

    // allow this activity to return different values
    public static final int PERMISSIONS_RESULT_OK = 123; // if permissions acquired successfully
    public static final int PERMISSIONS_RESULT_NOT_OK = 456; // if permissions not acquired

    // permission we want to get
    private static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    // specific request code for requesting permissions
    private static final int PERMISSIONS_REQUEST_CODE = 321;

    // testify, that we have used settings to add permissions
    private static boolean wasInSettings = false;

    // helper to simple test for OBB files
    public static boolean canAccessObb(Context context) {

        // try to get obb dir
        try {
            // A null directory or any exception here counts as no access.
            File obbDir = context.getObbDir();

            // try to get files in obb dir if already exist
            if (obbDir.listFiles() != null) {
                // listFiles gives null when the directory is missing or unreadable; an empty but
                // readable directory still counts as access.
                return true;
            }

            // ignore any exception
        } catch (Exception e) {
        }

        // return false if not ok
        return false;
    }

    // check permissions, and ask for right if not authorised before
    private void checkPermission() {

        // check if already have premissions
        if (canAccessObb(this) || (checkCallingOrSelfPermission(WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            // Either a readable OBB directory or the granted permission is enough; the dialog
            // cannot be dismissed, so the ask button is the only way on.
            returnSuccess();
        } else {

            // build dialog for premission
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(this)
                            .setTitle(getString(getStringId("premissions_title")))
                            .setMessage(getString(getStringId("premissions_text_2")))
                            .setPositiveButton(getString(getStringId("premissions_ok_btn")), btnListenerAsk)
                            .setCancelable(false);

            // show dialog
            builder.show();
        }
    }

    // helper to get string id resource from name
    private int getStringId(String resource) {
        // A missing name gives 0, and getString then throws Resources.NotFoundException.
        return getResources().getIdentifier(resource, "string", getApplicationContext().getPackageName());
    }

    // button listener for dialog
    private final DialogInterface.OnClickListener btnListenerAsk = new DialogInterface.OnClickListener() {
        // requestPermissions exists only from API 23.
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onClick(DialogInterface dialog, int which) {

            // if dialog button is pressed, ask for permission
            requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_CODE);
        }
    };

    // button listener for dialog
    private final DialogInterface.OnClickListener btnListenerFail = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            // finish with NOK result code
            Intent intent = getIntent();
            // The caller checks only the result code; the launching intent is handed back
            // unchanged.
            setResult(PERMISSIONS_RESULT_NOT_OK, intent);
            finish();
        }
    };

    // button listener for dialog
    private final DialogInterface.OnClickListener btnListenerSettings = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            // set intent to show settings
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The "package:" URI for this app opens its own details page in settings.
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);

            // open settings
            startActivityForResult(intent, PERMISSIONS_REQUEST_CODE);

            // testify, that we have used settings
            wasInSettings = true;
        }
    };

    // return result, and finish this activity
    private void returnSuccess() {
        Intent intent = getIntent();
        setResult(PERMISSIONS_RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is static and outlives any single instance, so it is cleared here to stop a
        // first resume from re-checking.
        super.onCreate(savedInstanceState);

        // reset settings flag
        wasInSettings = false;

        // check permissions and ask if needed
        checkPermission();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {

        // check for right result
        if (requestCode != PERMISSIONS_REQUEST_CODE) {
            return;
        }

        boolean havePermission = false;

        // check for access
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(WRITE_EXTERNAL_STORAGE)) {
                // Only the WRITE_EXTERNAL_STORAGE entry counts; an interrupted request gives empty
                // arrays and so means not granted.
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    havePermission = true;
                    break;
                }
            }
        }

        // check if we have permission
        if (havePermission) {
            returnSuccess();
        } else {

            // ask user again
            if (shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE)) {
                // Here the user has denied once; true means asking again can still show the system
                // prompt, false means it would be refused silently, so only settings can grant it.
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(this)
                                .setTitle(getString(getStringId("premissions_title")))
                                .setMessage(getString(getStringId("premissions_text_1")))
                                .setPositiveButton(getString(getStringId("premissions_retry_btn")), btnListenerAsk)
                                .setNegativeButton(getString(getStringId("premissions_close_btn")), btnListenerFail)
                                .setCancelable(false);

                builder.show();

            } else {

                // open settings
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(this)
                                .setTitle(getString(getStringId("premissions_title")))
                                .setMessage(getString(getStringId("premissions_text_1")))
                                .setPositiveButton(getString(getStringId("premissions_settings_btn")), btnListenerSettings)
                                .setNegativeButton(getString(getStringId("premissions_close_btn")), btnListenerFail)
                                .setCancelable(false);

                builder.show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (wasInSettings) {
            // Cleared first so each trip to settings leads to one re-check.
            wasInSettings = false;
            checkPermission();
        }
    }
}
