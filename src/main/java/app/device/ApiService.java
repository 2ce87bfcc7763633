/*
 * Declares the Retrofit calls to the device server: four POSTs with JSON object bodies, two of
 * which also send an app_key header, and one GET with a ware_id query. Every call returns the
 * answer as raw text.
 */
package app.device;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The device server's calls; answers are JSON text {"code":..,"data":{..}}.
 */
interface ApiService {
    @POST("udi")
    Call<String> uploadUdi(@Body JSONObject body);

    @POST("info")
    Call<String> reportDeviceInfo(@Header("app_key") String appKey, @Body JSONObject body);

    @POST("detail")
    Call<String> uploadDeviceDetail(@Body JSONObject body);

    @POST("heartbeat")
    Call<String> sendHeartbeat(@Header("app_key") String appKey, @Body JSONObject body);

    @GET("channel")
    Call<String> fetchChannel(@Query("ware_id") String wareId);
}
