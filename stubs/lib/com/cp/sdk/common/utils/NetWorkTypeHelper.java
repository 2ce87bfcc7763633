// Stand-in for the private SDK class com.cp.sdk.common.utils.NetWorkTypeHelper (not served anywhere).
// Reads the active network from ConnectivityManager: 0 = no network, 1 = Wi-Fi, 2 = mobile, 3 = other.
package com.cp.sdk.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkTypeHelper {
    private static volatile NetWorkTypeHelper instance;

    private Context context;

    private NetWorkTypeHelper() {
    }

    public static NetWorkTypeHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (NetWorkTypeHelper.class) {
                if (instance == null) instance = new NetWorkTypeHelper();
            }
        }
        if (context != null) instance.context = context.getApplicationContext();
        return instance;
    }

    /** 0 when there is no connected network (or no context was ever given to read it with). */
    public int getNetworkType() {
        if (context == null) return 0;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return 0;
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 1;
            case ConnectivityManager.TYPE_MOBILE:
                return 2;
            default:
                return 3;
        }
    }
}
