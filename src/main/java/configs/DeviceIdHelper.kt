package configs

import android.content.Context
import app.device.DeviceInfo
import app.device.TokenStore
import com.zm.common.Kue

/**
 * The ids the app is known by: the device id, the signed-in user's id and token.
 */
object DeviceIdHelper {
    fun getDeviceId(context: Context?): String = DeviceInfo.getDeviceId()

    fun getUserId(context: Context?): String = Kue.kue.preferences().getString("user_id", "") ?: ""

    fun getToken(context: Context?): String = TokenStore.getToken()
}
