package com.kakao.util.helper.log;

import android.util.Log;

/**
 * Stand-in for the Kakao login SDK's Logger: writes to the Android log.
 */
public class Logger {
    private static final String TAG = "KakaoSDK";

    /**
     * Only e(Throwable) exists here; the SDK's Logger has further methods.
     */
    public static int e(Throwable t) {
        return Log.e(TAG, String.valueOf(t.getMessage()), t);
    }
}
