// Stand-in for the private SDK class com.cp.sdk.common.utils.LogUtils (not served anywhere).
// Only debug(String), which CleanPresenter calls: a debug line in the system log.
package com.cp.sdk.common.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
