// Stand-in for the private SDK class com.cp.sdk.common.utils.AppUtils (not served anywhere).
// Only getAppIcon, which CleanPresenter calls: the installed app's icon, or the system's default
// app icon when the package is not installed.
package com.cp.sdk.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class AppUtils {
    public static Drawable getAppIcon(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        try {
            return manager.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return manager.getDefaultActivityIcon();
        }
    }
}
