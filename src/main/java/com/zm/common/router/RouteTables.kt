package com.zm.common.router

import com.alibaba.android.arouter.core.LogisticsCenter

/**
 * Hands ARouter the route tables that arouter-compiler generated for this app (and ARouter's own),
 * as ARouter's register plugin does at build time, so that init needs no scan of the dex files.
 */
object RouteTables {
    private const val ROUTES = "com.alibaba.android.arouter.routes.ARouter$$"

    fun register() {
        val register = LogisticsCenter::class.java.getDeclaredMethod("register", String::class.java)
        register.isAccessible = true
        for (module in listOf("app", "arouterapi")) {
            for (kind in listOf("Root", "Providers", "Interceptors")) {
                val name = "$ROUTES$kind$$$module"
                try {
                    Class.forName(name)
                } catch (e: ClassNotFoundException) {
                    continue
                }
                register.invoke(null, name)
            }
        }
    }
}
