/*
 * Identifies the device to a backend and reports on it through Retrofit services that init builds
 * from the configured main and backup base URLs. fetchUdi posts signed identifiers and stores the
 * returned udi. fetchChannel polls for a channel number, stored as qid, and a udi; it repeats on
 * the main thread at server-tunable intervals until ten minutes after the class is initialized.
 * scheduleDetailReport later sends a hardware and system profile once a udi is stored.
 * startPeriodicTasks and reportDeviceInfo send the base identifiers to the backup service with the
 * app key. Values go through DeviceInfo, so a udi saved by one request is what later requests
 * read.
 */
package app.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.jalvono.frame.network.NetworkApi;
import com.jalvono.frame.network.callback.DefaultCallback;
import com.jalvono.frame.utils.HashUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import magic.oaid.OAIDHelper;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class DeviceReporter {
    @SuppressLint("StaticFieldLeak")
    static Context context;
    /**
     * Supplies appKey to the backup-service calls; set by init.
     */
    static InitConfig initConfig;
    /**
     * Built from config.baseUrl and used for the udi, detail and channel requests; null until init
     * runs.
     */
    private static ApiService apiService;
    /**
     * Built from config.backupBaseUrl and used only for the heartbeat and device-info reports.
     */
    private static ApiService backupApiService;
    /**
     * fetchChannel retries are posted here, so each retry starts on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Seconds between channel fetches during the first two minutes; each parsed channel response
     * replaces it with the server's first_time value.
     */
    static long shortIntervalSec = 10;
    /**
     * Seconds between channel fetches after two minutes; each parsed channel response replaces it
     * with second_time.
     */
    static long longIntervalSec = 60;

    /**
     * Called once per fetchUdi request, after success or failure, whether or not a udi was saved.
     */
    public interface UdiCallback {
        @WorkerThread
        void onUDIReceive();
    }

    /**
     * changed is true only when a non-empty qid differs from the one already stored; data carries
     * qid and udi, and fetchChannel also adds reason.
     */
    public interface ResultCallback {
        @WorkerThread
        void onResult(boolean changed, Map<String, String> data);
    }

    private static ResultCallback syncCallback;

    /**
     * Also told each channel result (qid, udi) that fetchChannel gets.
     */
    public static void setSyncCallback(ResultCallback callback) {
        syncCallback = callback;
    }

    /**
     * Needs init first. The callback fires on both success and failure, so a caller waiting on it
     * is not left hanging when the request fails.
     */
    public static void fetchUdi(UdiCallback callback) {
        postUdi(callback);
    }

    private static void postUdi(UdiCallback callback) {
        String wareId = DeviceInfo.getWareId();
        String mac = DeviceInfo.getMac();
        String imei = DeviceInfo.getImei();
        // Only ware id, MAC and IMEI feed the sign, joined in that order with a constant suffix
        // and hashed by HashUtils; the slot IMEIs, device id and OAID are sent outside it.
        String signStr = wareId + mac + imei + "YOUR_SIGN_SECRET";
        String sign = HashUtils.hash(signStr);
        Map<String, String> params = new HashMap<>();
        params.put("ware_id", wareId);
        params.put("mac", mac);
        params.put("imei", imei);
        params.put("sign", sign);
        params.put("imei1", DeviceInfo.getImeiBySlot(0));
        params.put("imei2", DeviceInfo.getImeiBySlot(1));
        params.put("device_id", DeviceInfo.getDeviceId());
        params.put("oaid", OAIDHelper.getOaid(context));
        JSONObject json = new JSONObject(params);

        apiService.uploadUdi(json).enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                // Failure still calls back and leaves any stored udi untouched.
                callback.onUDIReceive();
            }

            @Override
            public void onResponse(@NotNull Call<String> call, @NotNull Response<String> response) {
                String body = response.body();
                if (body != null) {
                    try {
                        JsonObject root = JsonParser.parseString(body).getAsJsonObject();
                        if (root.has("data")) {
                            JsonObject data = root.getAsJsonObject("data");
                            // A missing or empty udi leaves the previously saved one in place; a body
                            // that does not parse, or a null udi, does the same.
                            String udi = data.has("udi") ? data.get("udi").getAsString() : "";
                            if (!TextUtils.isEmpty(udi)) {
                                DeviceInfo.saveUdi(udi);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Called after every parse outcome, as on the failure path.
                callback.onUDIReceive();
            }
        });
    }

    /**
     * Common identifier set for the heartbeat and device-info reports. The ware id goes under the
     * key android_id here, not ware_id as in postUdi, and idfa is always empty.
     */
    private static Map<String, String> buildBaseParams() {
        Map<String, String> params = new HashMap<>();
        params.put("android_id", DeviceInfo.getWareId());
        params.put("mac", DeviceInfo.getMac());
        params.put("imei", DeviceInfo.getImei());
        params.put("device_id", DeviceInfo.getDeviceId());
        params.put("oaid", OAIDHelper.getOaid(context));
        params.put("imei1", DeviceInfo.getImeiBySlot(0));
        params.put("imei2", DeviceInfo.getImeiBySlot(1));
        params.put("idfa", "");
        return params;
    }

    /**
     * Must run before any other method here, because the context, the config and both services are
     * assigned only here; calling it again rebuilds the services from the new config.
     */
    public static void init(Context ctx, InitConfig config) {
        context = ctx.getApplicationContext();
        initConfig = config;
        DeviceSdk.init(ctx, config.appId);
        NetworkApi.Companion companion = NetworkApi.Companion;
        apiService = companion.getInstance().createService(ApiService.class, config.baseUrl);
        backupApiService = companion.getInstance().createService(ApiService.class, config.backupBaseUrl);
    }

    /**
     * Measured from class initialization, not from init, so the two- and ten-minute windows count
     * from the first use of DeviceReporter.
     */
    final static long startTime = SystemClock.elapsedRealtime();

    // Retries with the short interval during the first two minutes, the long one afterwards, and stops after ten minutes.
    private static void scheduleFetchChannelRetry(ResultCallback callback) {
        // At 90 s elapsed the delay is shortIntervalSec, 10 s by default, so the post is 10 000 ms
        // out. At 200 s it is longIntervalSec, 60 000 ms by default. From 600 s on nothing is
        // posted and polling ends.
        long interval = (SystemClock.elapsedRealtime() - startTime) > 120_000 ? longIntervalSec : shortIntervalSec;
        if (SystemClock.elapsedRealtime() - startTime < 600_000) {
            mainHandler.postDelayed(() -> fetchChannel(callback), interval * 1000);
        }
    }

    public static void reportDeviceInfo() {
        Map<String, String> base = buildBaseParams();
        JSONObject json = new JSONObject(base);
        // The result is not read here; nothing is stored from this report.
        backupApiService.reportDeviceInfo(initConfig.appKey, json).enqueue(new DefaultCallback<>());
    }

    private static void reportDeviceDetail(ResultCallback callback) {
        // Returns without sending until a udi is stored, so scheduled runs before fetchUdi or
        // fetchChannel has saved one do nothing.
        if (DeviceInfo.getUdi().isEmpty()) return;

        Map<String, String> p = new HashMap<>();
        p.put("udi", DeviceInfo.getUdi());
        p.put("model", DeviceHelper.getModel());
        p.put("android_version", DeviceHelper.getAndroidVersion());
        // Sent as width*height, for example 1080*2340.
        p.put("ratio", DeviceInfo.getScreenWidth() + "*" + DeviceInfo.getScreenHeight());
        p.put("imei", DeviceInfo.getImei());
        p.put("imei1", DeviceInfo.getImeiBySlot(0));
        p.put("imei2", DeviceInfo.getImeiBySlot(1));
        p.put("device_id", DeviceInfo.getDeviceId());
        p.put("wifi_essid", DeviceInfo.getWifiEssid());
        p.put("per_tongzhi", String.valueOf(DeviceHelper.isNotificationOn(context)));
        p.put("brand", DeviceHelper.getBrand());
        p.put("isRoot", String.valueOf(DeviceInfo.isRoot()));
        p.put("isPhone", String.valueOf(DeviceInfo.isPhone()));
        p.put("cpu", DeviceInfo.getCpu());
        p.put("cpuCores", String.valueOf(DeviceInfo.getCpuCores()));
        p.put("psuedoUniqueID", DeviceInfo.getPseudoUniqueId());
        p.put("SupportedABIS", DeviceInfo.getSupportedAbis());
        p.put("SimOperator", DeviceInfo.getSimOperator());
        p.put("DisplayVersion", android.os.Build.DISPLAY);
        p.put("SDKVersionName", android.os.Build.VERSION.RELEASE);
        p.put("SDKVersionCode", String.valueOf(android.os.Build.VERSION.SDK_INT));

        apiService.uploadDeviceDetail(new JSONObject(p)).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NotNull Call<String> call, @NotNull Response<String> response) {
                String body = response.body();
                if (body != null) {
                    try {
                        JsonObject root = JsonParser.parseString(body).getAsJsonObject();
                        if (root.has("data")) {
                            JsonObject data = root.getAsJsonObject("data");
                            // With stored qid a1 and response qid b2, changed is true and b2 is
                            // stored. An empty qid leaves the stored value and changed false,
                            // though the result map still carries the empty string.
                            String qid = data.has("qid") ? data.get("qid").getAsString() : "";
                            boolean changed = false;
                            if (!TextUtils.isEmpty(qid)) {
                                changed = !Objects.equals(DeviceInfo.getQid(), qid);
                                DeviceInfo.saveQid(qid);
                            }
                            Map<String, String> result = new HashMap<>();
                            result.put("qid", qid);
                            // This is the stored udi, not a value from the response.
                            result.put("udi", DeviceInfo.getUdi());
                            // Reached only when the body parses and has "data". Network failures
                            // are dropped without calling back.
                            callback.onResult(changed, result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
            }
        });
    }

    /**
     * Heartbeats go out four times: once synchronously on the calling thread (delay 0), then 30,
     * 60 and 120 s after this call on the scheduler's background thread. Each delay counts from
     * this call, not from the previous run.
     */
    public static void startPeriodicTasks() {
        TaskScheduler.runWithDelays(
                DeviceReporter::reportHeartbeat,
                0, 30_000,
                60_000, 120_000
        );
    }

    private static void reportHeartbeat() {
        Map<String, String> base = buildBaseParams();

        JSONObject json = new JSONObject(base);
        backupApiService.sendHeartbeat(initConfig.appKey, json)
                .enqueue(new DefaultCallback<>());
    }

    /**
     * Three attempts at 30, 60 and 120 s after the call. Each attempt does nothing while no udi is
     * stored, so only attempts that run after a udi is saved send a report.
     */
    public static void scheduleDetailReport(ResultCallback callback) {
        TaskScheduler.runWithDelays(
                () -> reportDeviceDetail(callback),
                30_000,
                60_000, 120_000
        );
    }

    public static void fetchChannel(ResultCallback callback) {
        // The ware id is the only request input; the response arrives through the callback below.
        apiService.fetchChannel(DeviceInfo.getWareId()).enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                // A network failure keeps polling inside the ten-minute window.
                scheduleRetry();
            }

            @Override
            public void onResponse(@NotNull Call<String> call, @NotNull Response<String> response) {
                try {

                    // A null body makes the parse throw; the catch absorbs it and the retry below
                    // is still scheduled.
                    JsonObject jsonObject = JsonParser.parseString(response.body()).getAsJsonObject();

                    if (jsonObject.has("data")) {
                        JsonObject data = jsonObject.getAsJsonObject("data");
                        // channel_no is what gets stored as qid, and missing fields become empty
                        // strings. Unlike the detail report, the udi passed to the callbacks is
                        // the response value, even when empty.
                        String qid = data.has("channel_no") ? data.get("channel_no").getAsString() : "";
                        String udi = data.has("udi") ? data.get("udi").getAsString() : "";
                        String reason = data.has("channel_desc") ? data.get("channel_desc").getAsString() : "";

                        Map<String, String> result = new HashMap<>();
                        result.put("qid", qid);
                        result.put("udi", udi);
                        result.put("reason", reason);

                        boolean changed = false;
                        if (!TextUtils.isEmpty(qid)) {
                            changed = !Objects.equals(DeviceInfo.getQid(), qid);
                            DeviceInfo.saveQid(qid);
                        }
                        if (!TextUtils.isEmpty(udi)) {
                            DeviceInfo.saveUdi(udi);
                        }

                        // Both callbacks get the same map, and the stored qid has already been
                        // updated before either runs.
                        callback.onResult(changed, result);
                        if (syncCallback != null) syncCallback.onResult(changed, result);
                        // Values are in seconds. They are read after the callbacks, so if either
                        // field is missing the exception is caught after both callbacks have run,
                        // and any interval not yet replaced keeps its old value.
                        shortIntervalSec = data.get("first_time").getAsLong();
                        longIntervalSec = data.get("second_time").getAsLong();

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Every response, parsed or not, schedules the next fetch, so success does not end
                // polling; only the ten-minute limit does.
                scheduleRetry();
            }

            private void scheduleRetry() {
                scheduleFetchChannelRetry(callback);
            }
        });
    }


}
