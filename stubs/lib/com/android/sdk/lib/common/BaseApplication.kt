// Stand-in for the private SDK class com.android.sdk.lib.common.BaseApplication (not served anywhere).
// init() records the application, for the stand-ins that need the app (the update check reads its version).
package com.android.sdk.lib.common

import android.app.Application

object BaseApplication {

    @JvmStatic
    var application: Application? = null
        private set

    @JvmStatic
    fun init(application: Application) {
        this.application = application
    }
}
