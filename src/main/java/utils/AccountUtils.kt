package utils

import com.zm.common.BaseApplication
import configs.DeviceIdHelper

/** The account of this device. */
object AccountUtils {
    /** True once the back end has named a user for this device (a stored user id); a visitor has none. */
    @JvmStatic
    fun isLoggedIn(): Boolean = DeviceIdHelper.getUserId(BaseApplication.app).isNotEmpty()
}
