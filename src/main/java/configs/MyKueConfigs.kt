package configs

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.zm.common.BaseApplication
import com.zm.common.Kue
import com.zm.common.repository.http.okhttp.HttpResponse
import com.zm.common.repository.http.okhttp.KueOkHttp

/**
 * The app's settings store: every preference accessor of the app reads and writes this one file.
 */
fun Kue.preferences(): SharedPreferences =
    BaseApplication.app.getSharedPreferences("kue_configs", Context.MODE_PRIVATE)

@JvmName("preferencesOf")
fun preferences(kue: Kue): SharedPreferences = kue.preferences()

val Kue.preferences: SharedPreferences
    get() = preferences()

/** Ad-strategy JSON per scene, kept apart from the settings. */
val Kue.adSp: SharedPreferences
    get() = BaseApplication.app.getSharedPreferences("kue_ad_strategy", Context.MODE_PRIVATE)

private val client = KueOkHttp { ApiConfig.baseUrl() }

/** The app's HTTP client; its interceptors are set through the same object. */
val Kue.http: KueOkHttp
    get() = client

fun http(kue: Kue): KueOkHttp = kue.http

/** The "code" of a JSON answer such as {"code":0,"data":{...}}; -1 when the body is not such an answer. */
fun responseCode(response: HttpResponse): Int = try {
    JsonParser.parseString(response.body()).asJsonObject.get("code").asInt
} catch (e: Exception) {
    -1
}

@JvmName("responseCodeOf")
fun HttpResponse.responseCode(): Int = responseCode(this)

val HttpResponse.responseCode: Int
    get() = responseCode(this)

/** The "data" of a JSON answer read as [cls]. */
fun <T> HttpResponse.toEntity(cls: Class<T>): T =
    Gson().fromJson(JsonParser.parseString(body()).asJsonObject.get("data"), cls)

@JvmName("toEntityOf")
fun <T> toEntity(response: HttpResponse, cls: Class<T>): T = response.toEntity(cls)

/** The "data" array of a JSON answer read as a list of [cls]. */
fun <T> HttpResponse.toEntityList(cls: Class<T>): MutableList<T> =
    JsonParser.parseString(body()).asJsonObject.getAsJsonArray("data").map { Gson().fromJson(it, cls) }.toMutableList()
