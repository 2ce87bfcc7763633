package app.device;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * Holds the application context and app id for the device classes.
 */
final class DeviceSdk {
    @SuppressLint("StaticFieldLeak")
    static Context appContext;
    static String appId;

    static void init(Context context, String id) {
        appContext = context.getApplicationContext();
        appId = id;
    }
}
