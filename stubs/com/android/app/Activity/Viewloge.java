// Stand-in for outside code that no registry serves: Viewloge.c only logs that it was called, so
// that the app's start can run and show the call.
package com.android.app.Activity;

import android.content.Context;
import android.util.Log;

public class Viewloge {

    public static void c(Context context, int value) {
        Log.i("Viewloge", "c(" + context.getClass().getName() + ", " + value + ")");
    }
}
