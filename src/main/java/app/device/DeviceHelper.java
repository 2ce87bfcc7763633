/*
 * Reads the device model, brand and Android release from Build, and asks NotificationManagerCompat
 * whether the given context's app may post notifications.
 */
package app.device;

import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

final class DeviceHelper {
    static String getModel() {
        return Build.MODEL;
    }

    static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    static boolean isNotificationOn(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    static String getBrand() {
        return Build.BRAND;
    }
}
