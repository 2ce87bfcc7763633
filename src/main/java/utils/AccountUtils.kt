package utils

import configs.Constants

/** The account of this device. */
object AccountUtils {
    /** True once the back end has named a user for this device (a stored user id); a visitor has none. */
    @JvmStatic
    fun isLoggedIn(): Boolean = !Constants.isVisitor()
}
