/*
 * Injects route arguments into SplashAdFragment: given the fragment, inject copies the
 * isHotStartBack boolean from its arguments Bundle. Bundle.getBoolean yields false when the key is
 * absent.
 */
package com.zm.clean.component

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `SplashAdFragment$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as SplashAdFragment
        // arguments!! throws if the fragment has no arguments Bundle, so the fragment has to be
        // created with one.
        substitute.isHotStartBack = substitute.arguments!!.getBoolean("isHotStartBack")
    }
}
