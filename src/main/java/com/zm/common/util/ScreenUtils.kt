/*
 * Screen size and dp conversion, read fresh from the application's display metrics on each access.
 */
package com.zm.common.util

import com.zm.common.BaseApplication

object ScreenUtils {
    private val metrics get() = BaseApplication.app.resources.displayMetrics

    val screenWidth: Int
        get() = metrics.widthPixels

    val screenHeight: Int
        get() = metrics.heightPixels

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.625 gives 26.25
     * + 0.5 = 26.75, so 26.
     */
    fun dpToPx(dp: Float): Int = (dp * metrics.density + 0.5f).toInt()
}
