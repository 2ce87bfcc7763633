/*
 * Gathers the device facts for the device reports, reading hardware, telephony, network and
 * display values from the system on each call. It keeps the server-given udi and qid, plus a
 * derived device id, in private preferences. Every lookup goes through context(), so the getters
 * work whether or not DeviceSdk.init has stored a context. The MAC, IMEI and Wi-Fi getters catch
 * system failures and answer with an empty string instead.
 */
package app.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * What the device reports say of this device. Ids the server gives (udi, qid) and the device id
 * are kept in the "device_info" preferences. No getter returns null.
 */
public final class DeviceInfo {
    private DeviceInfo() {
    }

    private static Context context() {
        // Falls back to the application object when DeviceSdk.init has not run yet.
        return DeviceSdk.appContext != null ? DeviceSdk.appContext : com.zm.common.BaseApplication.Companion.getApp();
    }

    private static SharedPreferences prefs() {
        return context().getSharedPreferences("device_info", Context.MODE_PRIVATE);
    }

    /** Makes the device id once, so every later report sends the same one. */
    public static void init() {
        getDeviceId();
    }

    @SuppressLint("HardwareIds")
    public static String getWareId() {
        String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getMac() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0 counts; other interfaces, and any without a
                // hardware address, are skipped.
                if (!"wlan0".equalsIgnoreCase(nif.getName()) || nif.getHardwareAddress() == null) continue;
                StringBuilder sb = new StringBuilder();
                // Formats each byte as two upper-case hex digits followed by a colon, and a
                // negative byte prints unsigned. For example, bytes 0x02 and 0xAB give 02:AB:
                // before the trailing colon is cut.
                for (byte b : nif.getHardwareAddress()) sb.append(String.format("%02X:", b));
                if (sb.length() > 0) sb.setLength(sb.length() - 1);
                return sb.toString();
            }
        } catch (Exception ignored) {
        }
        // Reached when there is no wlan0 interface with an address, or when the enumeration
        // throws.
        return "";
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** Empty where the system does not give it (no permission, no phone). */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei() {
        try {
            String imei = telephony().getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("MissingPermission")
    public static String getImeiBySlot(int slot) {
        try {
            String imei = telephony().getImei(slot);
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceId() {
        String id = prefs().getString("device_id", "");
        if (TextUtils.isEmpty(id)) {
            String ware = getWareId();
            // A non-empty ANDROID_ID gives a name-based UUID, which is the same on every call for
            // the same ANDROID_ID. Only an empty ANDROID_ID falls back to a random UUID, and that
            // value stays fixed once it is stored below.
            id = TextUtils.isEmpty(ware) ? UUID.randomUUID().toString() : UUID.nameUUIDFromBytes(ware.getBytes()).toString();
            prefs().edit().putString("device_id", id).apply();
        }
        return id;
    }

    public static String getUdi() {
        return prefs().getString("udi", "");
    }

    public static void saveUdi(String udi) {
        prefs().edit().putString("udi", udi).apply();
    }

    public static String getQid() {
        return prefs().getString("qid", "");
    }

    public static void saveQid(String qid) {
        prefs().edit().putString("qid", qid).apply();
    }

    private static DisplayMetrics metrics() {
        return context().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    @SuppressWarnings("deprecation")
    public static String getWifiEssid() {
        try {
            WifiManager wifi = (WifiManager) context().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String ssid = wifi.getConnectionInfo().getSSID();
            // The system returns the SSID in double quotes; removing them turns "Office" into
            // Office.
            return ssid == null ? "" : ssid.replace("\"", "");
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isRoot() {
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/"}) {
            // True if an su file exists in any of these four directories.
            if (new File(dir + "su").exists()) return true;
        }
        return false;
    }

    public static boolean isPhone() {
        TelephonyManager tm = telephony();
        // A missing telephony service counts as not a phone.
        return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    public static String getCpu() {
        return Build.HARDWARE;
    }

    public static int getCpuCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** An id made of build fields, the same on every install of this build on this model. */
    public static String getPseudoUniqueId() {
        String fields = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        // Each 32-bit hashCode is widened to a long, with sign extension, to fill one of the
        // UUID's two halves.
        return new UUID(fields.hashCode(), Build.FINGERPRINT.hashCode()).toString();
    }

    public static String getSupportedAbis() {
        // For example, ABIs arm64-v8a and armeabi-v7a give arm64-v8a,armeabi-v7a.
        return TextUtils.join(",", Build.SUPPORTED_ABIS);
    }

    public static String getSimOperator() {
        TelephonyManager tm = telephony();
        String op = tm == null ? null : tm.getSimOperator();
        return op == null ? "" : op;
    }
}
