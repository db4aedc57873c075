package com.isseiaoki.simplecropview.util;

import android.util.Log;

/**
 * Stand-in for SimpleCropView's Logger: writes to the Android log.
 */
public class Logger {
    private static final String TAG = "SimpleCropView";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
