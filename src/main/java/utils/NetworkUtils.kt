package utils

import com.cp.sdk.common.utils.NetWorkTypeHelper
import com.zm.common.BaseApplication

/**
 * Whether the phone is online.
 */
object NetworkUtils {
    fun isNetworkAvailable(): Boolean = NetWorkTypeHelper.getInstance(BaseApplication.app).networkType != 0
}
