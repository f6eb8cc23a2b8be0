/*
 * Loads a native library before the parent activity is created, then asks for OBB access when
 * needed and finishes if that request does not return the OK code.
 */
package com.calvolia;

import android.content.Intent;
import android.os.Bundle;

import com.android.app.Activity.Viewloge;

public class MainActivitySplit extends MainActivity {

    private static final int PERMISSIONS_REQUEST_CODE = 69;

    private native void init();

    public boolean Start() {
        System.loadLibrary("APKMODY");
        // init is native, so calling it before loadLibrary would throw UnsatisfiedLinkError.
        init();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled request, or any code besides the OK one, closes this activity.
        if (requestCode == PERMISSIONS_REQUEST_CODE && resultCode != ObbPermissionActivity.PERMISSIONS_RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Start();
        super.onCreate(savedInstanceState);
        
        if (!ObbPermissionActivity.canAccessObb(this)) {
            startActivityForResult(new Intent(this, ObbPermissionActivity.class), PERMISSIONS_REQUEST_CODE);
        }
        Viewloge.c(this, 25952);
    }
}
