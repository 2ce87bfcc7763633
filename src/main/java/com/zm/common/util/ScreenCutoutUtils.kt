/*
 * Works out whether the screen has a top notch, how tall the top inset is, and whether a
 * navigation bar is shown and how tall it is. getTopInsetHeight tries its sources in a fixed order
 * and returns the first positive result. First is the platform DisplayCutout of the current
 * activity. Then it tries the MIUI system property paired with framework dimen resources, then the
 * Huawei reflective util, then the OPPO package feature paired with a fixed 80, and then FtFeature
 * paired with 32 dp. If none applies it returns 0. hasNotch ORs the same kinds of checks. Most
 * lookups go through BaseApplication.app or BaseActivity.currentActivity and fall back to 0 or
 * false when a reflective call throws.
 */
package com.zm.common.util

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.view.DisplayCutout
import android.view.ViewConfiguration
import com.zm.common.BaseActivity
import com.zm.common.BaseApplication
import java.lang.reflect.InvocationTargetException

object ScreenCutoutUtils {

    /**使用指定key获取系统属性值*/
    private fun getMiuiInt(key: String, application: Context?): Int {
        // Stays 0 on any manufacturer other than exactly "Xiaomi", and when the lookup throws one
        // of the caught exceptions.
        var value = 0
        //只有小米才读取该属性
        if (isXiaomiDevice()) {
            //反射获取系统属性
            try {
                val c = application?.classLoader?.loadClass("android.os.SystemProperties")
                val get = c?.getMethod("getInt", String::class.java, Int::class.javaPrimitiveType)
                // SystemProperties.getInt is static, so the receiver argument is ignored, and 0 is
                // returned when the key is unset.
                value = get?.invoke(c, key, 0) as Int
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            } catch (e: NoSuchMethodException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            }
        }
        return value
    }

    /**返回是否是小米*/
    private fun isXiaomiDevice() =
        "Xiaomi" == Build.MANUFACTURER

    /**小米是否有刘海*/
    private fun hasMiuiNotch() =
        getMiuiInt("ro.miui.notch", BaseApplication.app.applicationContext) == 1

    /**
     * Prefers the framework "notch_height" dimen. If it is missing, it returns the status bar
     * height, or 0 when that dimen is also missing.
     */
    private fun getNotchHeightFromResources(): Int {
        var notchHeight = 0
        val app = BaseApplication.app
        app ?: return notchHeight

        var resourceId = 0

        // 1. 尝试 "notch_height"
        resourceId = app.resources.getIdentifier("notch_height", "dimen", "android")
        if (resourceId > 0) {
            notchHeight = app.resources.getDimensionPixelSize(resourceId)
            return notchHeight
        }

        // 2. 回退到 "status_bar_height"
        resourceId = app.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            notchHeight = app.resources.getDimensionPixelSize(resourceId)
        }

        return notchHeight
    }

    /**获取华为顶部刘海高度 */
    private fun getHuaweiNotchSize(): Int {
        var ret = 0
        try {
            val cl = BaseApplication.app.classLoader
            val huaweiNotchUtil = cl?.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            val getNotchSize = huaweiNotchUtil?.getMethod("getNotchSize")
            val propertyArray = getNotchSize?.invoke(huaweiNotchUtil) as IntArray
            // Only an array of exactly two ints is accepted, and its second element is returned.
            // Any other size, or any exception, yields 0.
            if (propertyArray.size == 2) {
                ret = propertyArray[1]
            }
        } catch (e: Exception) {
        }
        return ret
    }

    fun hasFtFeatureNotch(): Boolean {
        return try {
            val cl = BaseApplication.app?.classLoader
            val ftFeatureUtil = cl?.loadClass("android.util.FtFeature")
            val get =
                ftFeatureUtil?.getMethod("isFeatureSupport", Int::class.javaPrimitiveType!!);

            // The safe cast and elvis turn a null or non-Boolean result into false, and the catch
            // turns any throwable into false.
            get?.invoke(ftFeatureUtil, 32) as? Boolean ?: false

        } catch (e: Throwable) {
            false
        }
    }

    private fun getDpNotchHeight(): Int {
        val height = 32  // dp
        // 32 dp is converted by ScreenUtils.dpToPx and truncated with toInt.
        return ScreenUtils.dpToPx(height.toFloat()).toInt()
    }

    private fun hasHuaweiNotch(): Boolean {
        return try {
            val application = BaseApplication.app
            val hasNotchInScreen = application?.let {
                val cl = it.classLoader
                val huaweiNotchUtil = cl?.loadClass("com.huawei.android.util.HwNotchSizeUtil")
                val get = huaweiNotchUtil?.getMethod("hasNotchInScreen")
                //判断是否有凹槽
                get?.invoke(huaweiNotchUtil) as? Boolean ?: false
            } ?: false
            hasNotchInScreen

        } catch (e: Throwable) {
            false
        }
    }

    private fun hasOppoNotch(): Boolean {
        val application = BaseApplication.app
        return application?.let {
            val pm = application.packageManager
            // Uses a package-manager system feature rather than reflection. It returns false when
            // the application is null.
            pm?.hasSystemFeature("com.oppo.feature.screen.heteromorphism") ?: false
        } ?: false
    }

    private fun getFixedNotchHeight(): Int {
        // A raw value with no density scaling, unlike getDpNotchHeight.
        return 80
    }

    private fun hasDisplayCutout(): Boolean =
        getDisplayCutout() != null

    private fun getDisplayCutout(): DisplayCutout? {
        // Stays null below API 28, when there is no current activity, or when the decor view is
        // not attached and rootWindowInsets is null. Exceptions also leave it null.
        var cutout: DisplayCutout?  = null
        try {
            val decorView = BaseActivity.currentActivity()?.window?.decorView
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                cutout = decorView?.rootWindowInsets?.displayCutout
            }
        } catch (_: Exception) {
        }
        return cutout
    }

    // 获取刘海安全高度 (Cutout)
    private fun getCutoutSafeTop(): Int {
        var safeInsetTop = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getDisplayCutout()?.let { cutout ->
                safeInsetTop = cutout.safeInsetTop
            }
        }
        return safeInsetTop
    }

    /**
     * Short-circuits, so each later check runs only when the earlier ones returned false.
     */
    fun hasNotch() =
        hasHuaweiNotch() || hasOppoNotch() || hasFtFeatureNotch() || hasDisplayCutout() || hasMiuiNotch()

    /**获取刘海区域高度  */
    fun getTopInsetHeight(): Int {
        // 优先级 1: Android 9.0+ 的官方API
        val safeTop = getCutoutSafeTop()
        // A cutout whose safeInsetTop is 0 falls through to the vendor checks. For example, a
        // Xiaomi device on API 27 with ro.miui.notch = 1 has no DisplayCutout, so safeTop is 0 and
        // the height comes from notch_height or status_bar_height.
        if (safeTop > 0) {
            return safeTop
        }

        // 优先级 2: 小米 = "ro.miui.notch" 的属性值为 1 时
        if (hasMiuiNotch()) {
            return getNotchHeightFromResources()
        }

        // 优先级 3: 华为/荣耀 的私有API
        if (hasHuaweiNotch()) {
            return getHuaweiNotchSize()
        }

        // 优先级 4: OPPO
        if (hasOppoNotch() ) {
            // 返回一个固定偏移量
            return getFixedNotchHeight()
        }

        // Checked last, after the OPPO feature.
        if (hasFtFeatureNotch()) return getDpNotchHeight()

        // 兜底
        return 0
    }

    /**底部导航栏高度*/
    fun getNavigationBarHeight(): Int {
        val app = BaseApplication.app
        var height = 0
        // The height stays 0 when the application is null, no navigation bar is detected, or the
        // navigation_bar_height dimen is missing.
        if (app != null && hasNavigationBar(app)) {
            val resources = app.resources
            val heightResId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            if (heightResId > 0) {
                height = resources.getDimensionPixelSize(heightResId)
            }
        }
        return height
    }

    @TargetApi(14)
    fun hasNavigationBar(context: Context): Boolean {
        // 根据资源ID获取响应的Boolean值
        val hasNavigation: Boolean

        val resources = context.resources
        val id = resources.getIdentifier("config_showNavigationBar", "bool", "android")
        if (id != 0) {
            hasNavigation = resources.getBoolean(id)

            // 通过系统参数判断
            val navBarOverride = readMainKeysProperty()
            // qemu.hw.mainkeys overrides the config value. "1" means hardware keys, so there is no
            // bar, and "0" forces a bar. Null or any other value keeps the resource's answer.
            when {
                "1" == navBarOverride -> {
                    return false
                }

                "0" == navBarOverride -> {
                    return true
                }

                else -> {
                    return hasNavigation
                }
            }
        } else {
            // Without the config resource, a bar is assumed whenever the device reports no
            // permanent menu key.
            hasNavigation = !ViewConfiguration.get(context).hasPermanentMenuKey()
            return hasNavigation
        }
    }

    /**
     * 读取系统属性 qemu.hw.mainkeys
     */
    private fun readMainKeysProperty(): String? {
        var navBarOverride: String? = null
        // Returns null below KitKat or when the reflective get throws, which makes
        // hasNavigationBar use the resource value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                val c = Class.forName("android.os.SystemProperties")
                val m = c.getDeclaredMethod("get", String::class.java)
                m.isAccessible = true
                navBarOverride = m.invoke(null, "qemu.hw.mainkeys") as String
            } catch (e: Throwable) {
            }
        }
        return navBarOverride
    }

}
