/*
 * Reads and writes an auth token and its expiry time in the app_token_sp preferences file. When no
 * token is stored there, it falls back to SAVE_TOKEN in a separate GLOBAL_SP file. getToken
 * returns the stored value as is, or the fallback prefixed with "Bearer ", while getTokenValue
 * returns the value without that prefix. DeviceSdk.appContext must be set before any call.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;

public class TokenStore {
    private static final String TOKEN_PREFS = "app_token_sp";
    private static final String KEY_TOKEN = "app_token_key";
    private static final String KEY_TOKEN_EXPIRE_TIME = "app_token_exp_time";

    private static SharedPreferences getGlobalPrefs() {
        return DeviceSdk.appContext.getApplicationContext()
                .getSharedPreferences("GLOBAL_SP", Context.MODE_PRIVATE);
    }

    public static String getToken() {
        SharedPreferences prefs = DeviceSdk.appContext.getSharedPreferences(TOKEN_PREFS, 0);
        String token = prefs.getString(KEY_TOKEN, "");

        if (token.isEmpty()) {
            String savedToken = getGlobalPrefs().getString("SAVE_TOKEN", "");
            if (!savedToken.isEmpty()) {
                token = "Bearer " + savedToken;
            }
        }

        return token;
    }

    /**
     * Returns 0 when no expiry has been saved.
     */
    public static long getTokenExpireTime() {
        return DeviceSdk.appContext.getSharedPreferences(TOKEN_PREFS, 0)
                .getLong(KEY_TOKEN_EXPIRE_TIME, 0);
    }

    public static String getTokenValue() {
        SharedPreferences prefs = DeviceSdk.appContext.getSharedPreferences(TOKEN_PREFS, 0);
        String tokenStr = prefs.getString(KEY_TOKEN, "");

        if (tokenStr.isEmpty()) {
            return getGlobalPrefs().getString("SAVE_TOKEN", "");
        }

        // For a stored "Bearer abc", startIndex is 0 + 7 and the result is "abc".
        int startIndex = tokenStr.indexOf("Bearer ") + "Bearer ".length();
        return tokenStr.substring(startIndex);
    }

    /**
     * Stored as given, so callers include the "Bearer " prefix that getToken returns. apply writes
     * asynchronously.
     */
    public static void saveToken(String token) {
        DeviceSdk.appContext.getSharedPreferences(TOKEN_PREFS, 0)
                .edit()
                .putString(KEY_TOKEN, token)
                .apply();
    }

    public static void saveTokenExpireTime(long expireTimeMillis) {
        DeviceSdk.appContext.getSharedPreferences(TOKEN_PREFS, 0)
                .edit()
                .putLong(KEY_TOKEN_EXPIRE_TIME, expireTimeMillis)
                .apply();
    }
}
