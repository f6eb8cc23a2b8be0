package com.calvolia;

import android.app.Activity;

/**
 * The app's main activity. MainActivitySplit extends it and calls only what Activity holds:
 * onCreate and onActivityResult.
 */
public class MainActivity extends Activity {
}
