// Stand-in for the private update SDK class android.zhanmeng.sdk.updatesdk.UpdateUtils (not served
// anywhere). It asks the check URL whether a newer version exists and reports the check to the report URL,
// both by a plain HTTP POST on the calling thread; it shows no dialog and never downloads or installs.
//
// Both requests send the form fields device_id, udi, device_token, package_name, version_name,
// version_code, timestamp and sign = lowercase hex MD5 of (device_id + timestamp + secret); the report adds
// event=check, need_update and new_version. Both answer JSON with "code" 0 on success; the check answer
// carries "data": {"need_update": bool, "version": "x.y.z", "update_type": int}.
package android.zhanmeng.sdk.updatesdk

import android.graphics.drawable.Drawable
import android.zhanmeng.sdk.updatesdk.liseners.UpdateLisener
import androidx.core.content.pm.PackageInfoCompat
import com.android.sdk.lib.common.BaseApplication
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.io.IOException
import java.security.MessageDigest

object UpdateUtils {

    private val client by lazy { OkHttpClient() }

    private var checkUrl = ""
    private var reportUrl = ""
    private var secret = ""
    private var deviceId = ""
    private var udi: String? = null
    private var deviceToken: String? = null
    private var appIcon: Drawable? = null
    private var listener: UpdateLisener? = null

    /** Keeps the settings for later checks; the builder adds the icon and the listener. */
    class Builder internal constructor() {
        /** Kept for the update dialog and notification of the real SDK; the stand-in shows neither. */
        fun setAppIcon(icon: Drawable?): Builder {
            appIcon = icon
            return this
        }

        fun setUpdateListener(listener: UpdateLisener?): Builder {
            UpdateUtils.listener = listener
            return this
        }
    }

    @JvmStatic
    fun setup(checkUrl: String, reportUrl: String, secret: String, deviceId: String, udi: String?, deviceToken: String?): Builder {
        this.checkUrl = checkUrl
        this.reportUrl = reportUrl
        this.secret = secret
        this.deviceId = deviceId
        this.udi = udi
        this.deviceToken = deviceToken
        return Builder()
    }

    /**
     * Checks, then reports the check. [manual] tells the real SDK's dialogs apart; the stand-in has none.
     * Any failure of the check reaches the listener's onError.
     */
    @JvmStatic
    fun checkUpdate(manual: Boolean) {
        val listener = listener
        val data = try {
            val answer = post(checkUrl, emptyMap())
            if (answer.optInt("code", -1) != 0) throw IOException("update check failed: " + answer.optString("msg"))
            answer.getJSONObject("data")
        } catch (e: Exception) {
            listener?.onError(e)
            return
        }
        val needUpdate = data.optBoolean("need_update")
        val newVersion = data.optString("version")
        listener?.onCheckResult(needUpdate, newVersion, data.optInt("update_type"))
        val reported = try {
            post(reportUrl, mapOf("event" to "check", "need_update" to needUpdate.toString(), "new_version" to newVersion))
                .optInt("code", -1) == 0
        } catch (e: Exception) {
            false
        }
        listener?.onReportResult(reported, reportUrl)
    }

    private fun post(url: String, extra: Map<String, String>): JSONObject {
        val app = BaseApplication.application
        val info = app?.packageManager?.getPackageInfo(app.packageName, 0)
        val timestamp = System.currentTimeMillis().toString()
        val form = FormBody.Builder()
            .add("device_id", deviceId)
            .add("udi", udi ?: "")
            .add("device_token", deviceToken ?: "")
            .add("package_name", app?.packageName ?: "")
            .add("version_name", info?.versionName ?: "")
            .add("version_code", info?.let { PackageInfoCompat.getLongVersionCode(it).toString() } ?: "")
            .add("timestamp", timestamp)
            .add("sign", md5(deviceId + timestamp + secret))
        extra.forEach { (name, value) -> form.add(name, value) }
        client.newCall(Request.Builder().url(url).post(form.build()).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP " + response.code() + " from " + url)
            return JSONObject(response.body()?.string() ?: "")
        }
    }

    private fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
